package Prilavel;

final class SmsChunkSender extends Thread {

    /**
     * Thread run method that sends multiple SMS chunks sequentially.
     * It splits the message into parts, sends each chunk and waits to be
     * woken up before the next one. If waiting fails, the cursor blinking is
     * restarted and the dialog is cleared. At the end it returns to the main
     * menu in direct mode, or restarts the cursor blinking otherwise.
     */
    public final void run() {
        String remainingMessage = QuranCanvas.getMessage(owner);
        int messageLength = remainingMessage.length();
        // The text is split into 378-character parts, with the last part taking the remainder. For
        // example, 800 characters give parts of 378, 378 and 44.
        int parts = messageLength / 378 + (messageLength % 378 != 0 ? 1 : 0);
        // Sending goes ahead only while the dialog is open, or always in direct mode. The flag is
        // read before each part, so closing the dialog stops the loop.
        for (int partNumber = 1; partNumber <= parts
                && (QuranCanvas.isDialogOpen(owner) || QuranCanvas.isDirectMode(owner)); partNumber++) {
            String messagePart;
            if (partNumber == parts) {
                messagePart = remainingMessage;
            } else {
                messagePart = remainingMessage.substring(0, 378);
                remainingMessage = remainingMessage.substring(378, remainingMessage.length());
            }
            QuranCanvas.setSmsSender(owner, null);
            // A new sender is created for each part, because a Thread can be started only once.
            QuranCanvas.setSmsSender(owner, new SmsSender(owner));
            QuranCanvas.getSmsSender(owner).text = messagePart;
            // Waits until the SmsSender wakes this thread, whether the part succeeded or failed. The
            // sender starts while this lock is held, so its wakeUp cannot come before the wait.
            synchronized (this) {
                try {
                    QuranCanvas.getSmsSender(owner).start();
                    this.wait();
                }
                catch (Exception e) {
                    // An interrupted wait restarts the blink and closes the dialog, which ends the
                    // loop.
                    QuranCanvas.setBlinkTask(owner, new ToggleTask2(owner));
                    QuranCanvas.getTimer(owner).schedule(
                            QuranCanvas.getBlinkTask(owner), 500L, 500L);
                    QuranCanvas.clearDialog(owner, false);
                    owner.repaint();
                }
            }
        }
        if (QuranCanvas.isDirectMode(owner)) {
            // In direct mode, once all parts are sent, the sound level is reset and the database
            // is saved before returning to the main menu.
            ScreenConfig.soundLevel = 0;
            System.out.println(
                    "       tbm Str :  " + QuranCanvas.getPendingText(owner));
            QuranCanvas.getMidlet(owner).saveDB();
            QuranCanvas.clearDialog(owner, false);
            QuranCanvas.getMidlet(owner).display.setCurrent(
                    QuranCanvas.getMidlet(owner).mainMenu);
        } else {
            // Restarts the cursor blink that sendMessage cancelled.
            QuranCanvas.setBlinkTask(owner, new ToggleTask2(owner));
            QuranCanvas.getTimer(owner).schedule(
                    QuranCanvas.getBlinkTask(owner), 500L, 500L);
            QuranCanvas.clearDialog(owner, false);
            owner.repaint();
        }
    }

    /**
     * Wakes up the waiting thread synchronized on this object.
     * Should be called after an SMS has been sent to continue processing the next chunk.
     */
    public final synchronized void wakeUp() {
        // Only one thread waits on this object, so notify is enough.
        this.notify();
    }

    /**
     * Constructor for SmsChunkSender.
     * Initializes the sender with the provided QuranCanvas instance.
     *
     * @param canvas The QuranCanvas that owns this sender and manages SMS state.
     */
    public SmsChunkSender(QuranCanvas canvas) {
        this.owner = canvas;
    }

    /**
     * The QuranCanvas instance associated with this SmsChunkSender.
     */
    private final QuranCanvas owner;

}
