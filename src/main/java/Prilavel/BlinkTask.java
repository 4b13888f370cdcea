package Prilavel;

import java.util.TimerTask;

/**
 * Timer task that flips the caret blink state of its field group and asks the group's canvas to
 * repaint on each tick.
 */
final class BlinkTask extends TimerTask {
	private final TextFieldGroup owner;

	public final void run() {
		TextFieldGroup.setBlink(this.owner, !TextFieldGroup.isBlink(this.owner));
		TextFieldGroup.getCanvas(owner).repaint();
	}

	BlinkTask(TextFieldGroup group) {
		this(group, (byte) 0);
	}

	/**
	 * The byte argument is ignored and exists only to separate this constructor from the public
	 * one.
	 */
	private BlinkTask(TextFieldGroup group, byte unused) {
		this.owner = group;
	}
}
