/*
 * Runnable that calls TrackListCanvas.loadImages on the view it holds when run.
 */
package Prilavel;

final class ViewRunnable implements Runnable {

    private final TrackListCanvas view;

    ViewRunnable(TrackListCanvas view) {
        this.view = view;
    }

    public final void run() {
        TrackListCanvas.loadImages(this.view);
    }
}
