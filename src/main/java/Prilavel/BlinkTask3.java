/*
 * Timer task that flips a TextSelectCanvas cursor's drawn flag, marks the cursor dirty and
 * repaints, so scheduling it repeatedly makes the cursor blink.
 */
package Prilavel;

import java.util.TimerTask;

final class BlinkTask3 extends TimerTask {

    private final TextSelectCanvas owner;

    public final void run() {
        TextSelectCanvas.setCursorDrawn(this.owner, !TextSelectCanvas.isCursorDrawn(this.owner));
        TextSelectCanvas.setCursorDirty(this.owner, true);
        this.owner.repaint();
    }

    public BlinkTask3(TextSelectCanvas owner) {
        this.owner = owner;
    }
}
