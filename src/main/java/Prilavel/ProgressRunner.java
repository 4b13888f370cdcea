package Prilavel;

final class ProgressRunner implements Runnable {

    /**
     * Runs the {@code prepare()} method on the provided {@link ReaderCanvas}.
     */
    public final void run() {
        // Runs the host's prepare step, for use as the body of a separate thread.
        ReaderCanvas.prepare(this.host);
    }

    /**
     * Constructor for {@code ProgressRunner}.
     *
     * @param host The host instance associated with this runner.
     */
    ProgressRunner(ReaderCanvas host) {
        this.host = host;
    }

    /**
     * Reference to the {@link ReaderCanvas} instance associated with this runner.
     */
    private final ReaderCanvas host;
}
