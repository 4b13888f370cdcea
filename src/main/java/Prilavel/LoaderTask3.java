/*
 * Runnable that calls MainCanvas.init on the canvas given at construction.
 */
package Prilavel;

final class LoaderTask3 implements Runnable {
    private final MainCanvas target;

    LoaderTask3(MainCanvas target) {
        this.target = target;
    }

    public final void run() {
        MainCanvas.init(this.target);
    }
}
