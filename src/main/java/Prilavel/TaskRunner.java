package Prilavel;

final class TaskRunner implements Runnable {

    /**
     * Runs the {@code initResources()} method on the provided {@link ExerciseCanvas2} instance.
     */
    public final void run() {
        // Runs the host's initResources step, for use as the body of a background thread.
        ExerciseCanvas2.initResources(this.host);
    }

    /**
     * Constructor for the {@code TaskRunner} class.
     * Associates this runner with a specific {@link ExerciseCanvas2} instance.
     *
     * @param host The host object whose logic this runnable executes.
     */
    TaskRunner(ExerciseCanvas2 host) {
        this.host = host;
    }

    /**
     * Reference to the {@link ExerciseCanvas2} instance associated with this runnable.
     */
    private final ExerciseCanvas2 host;
}
