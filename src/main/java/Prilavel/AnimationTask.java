/*
 * Timer task that moves a TrackListCanvas scroll position two units per tick, wrapping to zero at
 * limit, and repaints the canvas after each step.
 */
package Prilavel;

import java.util.TimerTask;

final class AnimationTask extends TimerTask {

    private final TrackListCanvas owner;
    int position;
    int limit;
    byte[] text = null;

    public final void run() {
        TrackListCanvas.markShowSelection(this.owner, true);
        this.position += 2;
        // With limit 7 the position runs 0, 2, 4, 6, and then 8 wraps it to 0.
        if (this.position >= this.limit) {
            this.position = 0;
        }

        this.owner.repaint();
    }

    public AnimationTask(TrackListCanvas owner) {
        this.owner = owner;
        this.position = 0;
    }
}
