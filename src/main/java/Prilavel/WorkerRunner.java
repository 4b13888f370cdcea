/*
 * Runnable whose run calls ReaderCanvas2.initLayout on the owner given at construction.
 */
package Prilavel;

final class WorkerRunner implements Runnable {
    private final ReaderCanvas2 owner;

    WorkerRunner(ReaderCanvas2 owner) {
        this.owner = owner;
    }

    public final void run() {
        ReaderCanvas2.initLayout(this.owner);
    }
}
