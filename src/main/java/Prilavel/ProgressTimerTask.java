/*
 * Animates a spinner: each tick lowers its angle by 6, resets it to 360 once it reaches zero or
 * below, then repaints the spinner's canvas.
 */
package Prilavel;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {

    private final SpinnerAnimation spinner;

    public final void run() {

        if (SpinnerAnimation.getAngle(this.spinner) <= 0) {
            SpinnerAnimation.resetAngle(this.spinner, (short) 360);
        } else {
            SpinnerAnimation.decrementAngle(this.spinner, 6);
        }

        SpinnerAnimation.getCanvas(this.spinner).repaint();
    }

    public ProgressTimerTask(SpinnerAnimation spinner) {
        super();
        this.spinner = spinner;
    }
}
