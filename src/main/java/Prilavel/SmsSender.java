package Prilavel;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {

    /**
     * Thread run method that handles the SMS sending logic.
     * It first checks and closes any existing message connection.
     * Then, if in direct mode, sets a predefined phone number.
     * It creates a new message connection, sends the SMS with the given text,
     * and then closes the connection. After sending, it wakes up the
     * SmsChunkSender. If an exception occurs in direct mode the application
     * exits; otherwise the dialog is cleared and the chunk sender is woken
     * up and released.
     */
    public final void run() {
        try {
            // A connection left open by an earlier part is closed before a new one is opened for
            // this part.
            if (connection != null) {
                connection.close();
                connection = null;
            }
            // In direct mode the destination is fixed, and the number typed by the user is
            // ignored.
            if (QuranCanvas.isDirectMode(owner)) {
                phoneNumber = "09000000000";
            }
            // Opens a client connection to the number on the given port. A port-addressed message
            // goes to the application listening on that port, not to the inbox.
            connection = (MessageConnection) Connector.open(
                    "sms://" + phoneNumber + ":" + port);
            TextMessage message = (TextMessage) connection.newMessage("text");
            System.out.println(" byteMessage : " + text);
            message.setPayloadText(text);
            connection.send(message);
            connection.close();
            System.out.println(" send ...  ");
            // Waking the chunk sender lets it send the next part. If this wake-up never comes, the
            // chunk sender waits forever.
            QuranCanvas.getChunkSender(owner).wakeUp();
            return;
        } catch (Exception e) {
            // The failed part's connection is released. A failure in direct mode exits the
            // application. Otherwise the dialog is closed and the chunk sender is woken and
            // dropped, so the current part's loop step can finish.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
            if (QuranCanvas.isDirectMode(owner)) {
                QuranCanvas.getMidlet(owner).exitQuran();
            } else {
                QuranCanvas.clearDialog(owner, false);
                QuranCanvas.getChunkSender(owner).wakeUp();
                QuranCanvas.clearChunkSender(owner, null);
            }
            return;
        }
    }

    /**
     * Constructor for SmsSender.
     * Takes the phone number from the pending text of the given canvas
     * and sets the port.
     *
     * @param canvas The QuranCanvas instance whose pending text is used
     *               as the phone number.
     */
    public SmsSender(QuranCanvas canvas) {
        this.owner = canvas;
        // The number is read once, when the sender is created. Digits typed later do not change
        // this part's destination.
        this.phoneNumber = QuranCanvas.getPendingText(this.owner);
        this.port = "38532";
    }

    /**
     * Reference to the owning QuranCanvas instance.
     */
    private final QuranCanvas owner;

    /**
     * The phone number to which the SMS will be sent.
     */
    private String phoneNumber;

    /**
     * The text message to be sent via SMS.
     */
    String text;

    /**
     * The port number used for sending the SMS.
     */
    private String port;

    /**
     * The connection to the messaging system for sending SMS messages.
     */
    private MessageConnection connection;

}
