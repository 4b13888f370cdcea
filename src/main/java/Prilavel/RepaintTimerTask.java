/*
 * On each tick, passes false to the canvas's setAlertShown and clearDialogShown, then repaints it.
 */
package Prilavel;

import java.util.TimerTask;

final class RepaintTimerTask extends TimerTask {

    final public void run() {

        ReaderCanvas2.setAlertShown(owner, false);
        ReaderCanvas2.clearDialogShown(owner, false);
        owner.repaint();
    }

    RepaintTimerTask(ReaderCanvas2 canvas) {
        owner = canvas;
    }

    private final ReaderCanvas2 owner;
}
