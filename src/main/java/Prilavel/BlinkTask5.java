/*
 * Timer task that flips the owner's cursor-visible flag on each run, marks the cursor for redraw
 * and requests a repaint, making it blink.
 */
package Prilavel;

import java.util.TimerTask;

final class BlinkTask5 extends TimerTask {
    private final TextSelectionCanvas owner;

    public final void run() {
        TextSelectionCanvas.setCursorOn(this.owner, !TextSelectionCanvas.isCursorOn(this.owner));
        TextSelectionCanvas.requestCursorRedraw(this.owner, true);
        this.owner.repaint();
    }

    public BlinkTask5(TextSelectionCanvas owner) {
        this.owner = owner;
    }
}
