package Prilavel;

import java.util.TimerTask;

final class RepaintTimerTask extends TimerTask {

    /**
     * Clears the alert and dialog flags before requesting a repaint.
     */
    final public void run() {

        ReaderCanvas2.setAlertShown(null, false);
        ReaderCanvas2.clearDialogShown(null, false);
        ((ReaderCanvas2) null).repaint();
    }
}
