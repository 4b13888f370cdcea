package Prilavel;

/**
 * Runnable that calls finishLoading on the tool screen.
 */
final class InvokeTask implements Runnable {
    private final ToolScreen target;

    InvokeTask(ToolScreen target) {
        this.target = target;
    }

    public final void run() {
        this.target.finishLoading();
    }
}
