/*
 * Timer task that toggles the number field's blink flag on each run and repaints its canvas, so
 * running it repeatedly makes the field blink.
 */
package Prilavel;

import java.util.TimerTask;

final class BlinkTask4 extends TimerTask {
    private final NumberField numberField;

    private BlinkTask4(NumberField field, byte unused) {
        this.numberField = field;
    }

    public final void run() {
        NumberField.setBlink(this.numberField, !NumberField.isBlink(this.numberField));
        NumberField.getCanvas(this.numberField).repaint();
    }

    BlinkTask4(NumberField field) {
        this(field, (byte)0);
    }
}
