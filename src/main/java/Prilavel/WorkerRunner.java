package Prilavel;

/**
 * Runs ReaderCanvas2 layout on a separate thread.
 */
final class WorkerRunner implements Runnable {
    private final ReaderCanvas2 worker;

    WorkerRunner(ReaderCanvas2 worker) {
        this.worker = worker;
    }

    public final void run() {
        ReaderCanvas2.initLayout(this.worker);
    }
}
