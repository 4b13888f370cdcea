/*
 * Each tick marks the canvas row dirty, adds two to offset, wraps it to zero once it reaches
 * limit, and repaints.
 */
package Prilavel;

import java.util.TimerTask;

final class PageScrollTask extends TimerTask {
	int offset;
	int limit;
	byte[] data;
	private final VerseCanvas owner;

	public final void run() {
		VerseCanvas.markRowDirty(this.owner, true);
		this.offset = this.offset + 2;
		if (this.offset >= this.limit) {
			this.offset = 0;
		}

		this.owner.repaint();
	}

	public PageScrollTask(VerseCanvas canvas) {
		this.owner = canvas;
		this.offset = 0;
		this.data = null;
	}
}
