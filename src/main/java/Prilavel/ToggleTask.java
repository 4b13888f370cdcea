/*
 * Each tick flips the input canvas's cursor-line flag, sets a pending redraw and repaints, so the
 * line alternates visibility.
 */
package Prilavel;

import java.util.TimerTask;

final class ToggleTask extends TimerTask {
	private final TextInputCanvas owner;

	public final void run() {
		TextInputCanvas.setShowCursorLine(owner,
				!TextInputCanvas.isCursorLineShown(this.owner));
		TextInputCanvas.setRedrawPending(this.owner, true);
		this.owner.repaint();
	}

	public ToggleTask(TextInputCanvas canvas) {
		this.owner = canvas;
	}
}
