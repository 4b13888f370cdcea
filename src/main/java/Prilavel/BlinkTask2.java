package Prilavel;

import java.util.TimerTask;

final class BlinkTask2 extends TimerTask {

    /**
     * Called by the timer when the scheduled time arrives. Toggles the cursor
     * line and triggers a repaint of the canvas.
     */
    public final void run() {
        // Each run flips the cursor line, so the cursor is drawn on every other tick and the blink
        // period is twice the schedule interval.
        ExerciseCanvas.setCursorLine(
                this.canvas, !ExerciseCanvas.isCursorLine(this.canvas));
        // The dirty flag is set before the repaint so the next paint redraws the cursor.
        ExerciseCanvas.markCursorDirty(this.canvas, true);
        this.canvas.repaint();
    }

    /**
     * Constructor for BlinkTask2, linking it to the given ExerciseCanvas.
     *
     * @param canvas The ExerciseCanvas instance whose cursor this task blinks.
     */
    public BlinkTask2(final ExerciseCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * The canvas whose cursor this task blinks.
     */
    private final ExerciseCanvas canvas;
}
