package Prilavel;

final class ProgressRunner implements Runnable {

    /**
     * Runs the {@code prepare()} method on the provided {@link SmsTaskHost}.
     */
    public final void run() {
        // Runs the host's prepare step, for use as the body of a separate thread.
        SmsTaskHost.prepare(this.host);
    }

    /**
     * Constructor for {@code ProgressRunner}.
     *
     * @param host The host instance associated with this runner.
     */
    ProgressRunner(SmsTaskHost host) {
        this.host = host;
    }

    /**
     * Reference to the {@link SmsTaskHost} instance associated with this runner.
     */
    private final SmsTaskHost host;
}
