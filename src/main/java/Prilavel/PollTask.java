/*
 * Timer task that asks a MainCanvas to scroll down on each tick while its view is not atEnd, then
 * cancels the task MainCanvas.getTask returns.
 */
package Prilavel;

import java.util.TimerTask;

public final class PollTask extends TimerTask {

    private final MainCanvas owner;

    public final void run() {
        if (!MainCanvas.getView(owner).atEnd) {
            MainCanvas.triggerScrollDown(owner);
        } else {
            MainCanvas.getTask(owner).cancel();
        }
    }

    public PollTask(MainCanvas owner) {
        this.owner = owner;
    }
}
