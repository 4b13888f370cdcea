package Prilavel;

import java.util.TimerTask;

/**
 * Timer task that calls the dialog panel's autoScrollStep on every tick.
 */
final class RefreshTask extends TimerTask {
    private final DialogPanel owner;

    /**
     * The byte parameter only separates this private constructor from the public one.
     */
    private RefreshTask(DialogPanel panel, byte unused) {
        this.owner = panel;
    }

    public final void run() {
        DialogPanel.autoScrollStep(this.owner);
    }

    RefreshTask(DialogPanel panel) {
        this(panel, (byte) 0);
    }
}
