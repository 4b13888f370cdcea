package Prilavel;

final class TaskRunner implements Runnable {

    /**
     * Runs the {@code initResources()} method on the provided {@link TaskHost} instance.
     */
    public final void run() {
        // Runs the host's initResources step, for use as the body of a background thread.
        TaskHost.initResources(this.host);
    }

    /**
     * Constructor for the {@code TaskRunner} class.
     * Associates this runner with a specific {@link TaskHost} instance.
     *
     * @param host The host object whose logic this runnable executes.
     */
    TaskRunner(TaskHost host) {
        this.host = host;
    }

    /**
     * Reference to the {@link TaskHost} instance associated with this runnable.
     */
    private final TaskHost host;
}
