package Prilavel;

import java.util.TimerTask;

/**
 * Drives the spinner by lowering its angle a little on each tick and repainting the canvas.
 */
final class ProgressTimerTask extends TimerTask {

    private final SpinnerAnimation infinite;

    public final void run() {

        // The angle drops 6 per tick and wraps back to 360 at zero or below, so a full turn takes
        // 60 ticks.
        if (SpinnerAnimation.getAngle(this.infinite) <= 0) {
            SpinnerAnimation.resetAngle(this.infinite, (short) 360);
        } else {
            SpinnerAnimation.decrementAngle(this.infinite, 6);
        }

        // Only a repaint is requested here; the drawing itself happens on the canvas's paint.
        SpinnerAnimation.getCanvas(this.infinite).repaint();
    }

    public ProgressTimerTask(SpinnerAnimation spinnerAnimation) {
        super();
        this.infinite = spinnerAnimation;
    }
}
