/*
 * Timer task that inverts a QuranCanvas cursor-visibility flag and repaints on each run; its
 * public constructor passes an ignored byte to the private one.
 */
package Prilavel;

import java.util.TimerTask;

final class ToggleTask2 extends TimerTask {

    private final QuranCanvas owner;

    public final void run() {
        QuranCanvas.setCursorVisible(this.owner, !QuranCanvas.isCursorVisible(this.owner));
        this.owner.repaint();
    }

    private ToggleTask2(QuranCanvas owner, byte unused) {
        this.owner = owner;
    }

    ToggleTask2(QuranCanvas owner) {
        this(owner, (byte) 0);
    }
}
