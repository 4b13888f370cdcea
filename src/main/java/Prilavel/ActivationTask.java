/*
 * As a Runnable, exports the owner canvas's result text, together with its target type and surah
 * number, through a new TextFileSaver. It then clears that text and reports the save's status code
 * in an alert.
 */
package Prilavel;

final class ActivationTask implements Runnable
{
	private final TextSelectionCanvas owner;
	
	ActivationTask(TextSelectionCanvas owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		TextFileSaver saver = new TextFileSaver();
		saver.setExportData(TextSelectionCanvas.getResultText(this.owner), 
				TextSelectionCanvas.getTargetType(this.owner), TextSelectionCanvas.getSurahNumber(this.owner));
		
		// The owner's result text is cleared after every save, whatever status comes back.
		byte result = saver.save();
		TextSelectionCanvas.clearResultText(this.owner, null);
		
		byte[][] dialogMessages = new byte[][] {
			{59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 54, 1, 18, 17, 113,
				-33, 21, 33, 66, 13, -33, 24, 22, 31, -33, 2, 1, 68, 11, -33, -51},
			{59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 54, 1, 18, 17, 113, -33, 5,
				110, 95, 112, -33, 29, 22, 13, 0, 28, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33, 0, 5,
				22, 1, 20, -33, 12, 15, 33, 11, -33, -51},
			{59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 102, 1, 12, 4, -33, 54, 1, 18,
				17, 113, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33, 0, 5, 22, 1, 20, -33, 12, 15, 33, 11,
				-33, -51}
		};

		// Status -1, 1 and 2 each pick one of the three messages, all shown with alert type 1; any
		// other status, such as 0, shows no alert.
		switch(result)
		{
			case -1:
				TextSelectionCanvas.showAlert(this.owner, (byte)1, dialogMessages[0]);
				break;
			case 1:
				TextSelectionCanvas.showAlert(this.owner, (byte)1, dialogMessages[1]);
				break;
			case 2:
				TextSelectionCanvas.showAlert(this.owner, (byte)1, dialogMessages[2]);
				break;
			default:
				break;
		}
	}
}
