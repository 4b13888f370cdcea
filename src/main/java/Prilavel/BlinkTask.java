package Prilavel;

import java.util.TimerTask;

/**
 * Timer task that flips the blink state of its canvas and asks it to repaint on each tick.
 */
final class BlinkTask extends TimerTask {
	private final BlinkCanvas owner;

	public final void run() {
		BlinkCanvas.setBlink(this.owner, !BlinkCanvas.isBlink(this.owner));
		BlinkCanvas.getCanvas(owner).repaint();
	}

	BlinkTask(BlinkCanvas canvas) {
		this(canvas, (byte) 0);
	}

	/**
	 * The byte argument is ignored and exists only to separate this constructor from the public
	 * one.
	 */
	private BlinkTask(BlinkCanvas canvas, byte unused) {
		this.owner = canvas;
	}
}
