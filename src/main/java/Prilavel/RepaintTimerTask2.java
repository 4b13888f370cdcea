/*
 * Timer task that commits an ExerciseCanvas's last key: it clears the pending flag, appends that
 * key, resets the selection to 0 and repaints.
 */
package Prilavel;

import java.util.TimerTask;

final class RepaintTimerTask2 extends TimerTask {

    public final void run() {
        ExerciseCanvas.clearKeyPending(owner, false);
        ExerciseCanvas.appendKey(owner, ExerciseCanvas.getLastKey(owner));
        ExerciseCanvas.resetSelection(owner, 0);
        owner.repaint();
    }

    public RepaintTimerTask2(ExerciseCanvas canvas) {
        owner = canvas;
    }

    private final ExerciseCanvas owner;
}
