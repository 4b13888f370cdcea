/*
 * Timer task that advances an AboutScreen position by two per tick and repaints, running five
 * units past limit before wrapping.
 */
package Prilavel;

import java.util.TimerTask;

 final class PanelAnimationTask extends TimerTask {

    private final AboutScreen owner;
    int position;
    int limit;
    byte[] buffer = null;

    public final void run() {
        AboutScreen.flagHighlight(this.owner, true);
        this.position += 2;
        // With limit 10 the position climbs 0, 2 … 14, and 16 resets it to 0.
        if (this.position >= this.limit + 5) {
            this.position = 0;
        }

        this.owner.repaint();
    }

    public PanelAnimationTask(AboutScreen owner) {
        this.owner = owner;
        this.position = 0;
    }
}
