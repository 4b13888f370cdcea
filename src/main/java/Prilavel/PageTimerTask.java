package Prilavel;

import java.util.TimerTask;

public final class PageTimerTask extends TimerTask {

    private final ReaderCanvas owner;

    /**
     * Scrolls the text one line per tick while the clip plays, then cancels the repeating task
     * held by the owner once the last line is shown.
     */
    public final void run() {
        // atEnd turns true when nextLine shows the last line, so the following tick cancels
        // instead of scrolling.
        if (!ReaderCanvas.getTextFont(owner).atEnd) {
            ReaderCanvas.scrollDownTask(owner);
        } else {
            ReaderCanvas.getPageTimerTask(owner).cancel();
        }
    }

    public PageTimerTask(ReaderCanvas owner) {
        this.owner = owner;
    }
}
