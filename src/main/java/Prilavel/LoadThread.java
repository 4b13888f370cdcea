package Prilavel;

final class LoadThread extends Thread {
    private final ReaderCanvas2 owner;

    /**
     * Runs the upload off the UI thread. The upload result picks the message of the result alert.
     */
    public final void run() {
        ReaderCanvas2.setUploadResult(this.owner, ReaderCanvas2.uploadFrom(this.owner,
                ReaderCanvas2.getInputFields(this.owner).getText(0),
                ReaderCanvas2.getInputFields(this.owner).getText(1),
                ReaderCanvas2.getPayload(this.owner)));

        // While the sending dialog is still up, it is closed and the form repainted.
        if (ReaderCanvas2.isSubmitting(this.owner)) {
            ReaderCanvas2.clearSubmitting(this.owner, false);
            ReaderCanvas2.setDialog(this.owner, null);
            this.owner.repaint();
            this.owner.serviceRepaints();
        }

        // Shows the result window.
        ReaderCanvas2.setAlertShown(this.owner, true);
        // The result alert is always shown afterwards, with a 3000 ms timeout.
        ReaderCanvas2.setDialog(this.owner, new MessageDialog(ReaderCanvas2.getApp(this.owner)));
        ReaderCanvas2.getDialog(this.owner).show(ReaderCanvas2.getPendingSelf(this.owner), (byte) 11,
                ReaderCanvas2.getResultMessage(this.owner), (byte) 2, (byte) 0, 3000);
    }

    public LoadThread(ReaderCanvas2 owner) {
        this.owner = owner;
    }
}
