package Prilavel;

import java.util.TimerTask;

/**
 * Scrolls the screen's text down a line on each tick until its end, then cancels itself.
 */
final class CheckTimerTask extends TimerTask {

    private final EditorScreen screen;

    private CheckTimerTask(EditorScreen screen, byte unused) {
        this.screen = screen;
    }

    CheckTimerTask(EditorScreen screen) {
        this(screen, (byte) 0);
    }

    final public void run() {
        // Scroll on until the text's end, then stop the task
        if (!EditorScreen.getReader(this.screen).atEnd) {
            // Not at the end yet: scroll a line and keep the task scheduled for the next tick.
            EditorScreen.scrollDownFor(this.screen);
            return;
        }

        // Cancelling and clearing the screen's task reference together stop further scrolling and
        // let the screen schedule a new task later.
        cancel();
        EditorScreen.clearAutoTask(this.screen, null);
    }

}
