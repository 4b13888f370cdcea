package Prilavel;

import java.util.TimerTask;

/**
 * Polls on a timer until the screen's session reports ready, then cancels itself.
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
        // Retry until the session is ready, then stop the task
        if (!EditorScreen.getReader(this.screen).atEnd) {
            // Not ready yet: ask the screen to retry and keep the task scheduled for the next
            // tick.
            EditorScreen.scrollDownFor(this.screen);
            return;
        }

        // Cancelling and clearing the screen's task reference together stop further retries and
        // let the screen schedule a new task later.
        cancel();
        EditorScreen.clearAutoTask(this.screen, null);
    }

}
