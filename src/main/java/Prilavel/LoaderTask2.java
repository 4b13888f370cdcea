/*
 * Runnable that hands its VerseCanvas to VerseCanvas.loadResources when run.
 */
package Prilavel;

final class LoaderTask2 implements Runnable {

    private final VerseCanvas owner;

    LoaderTask2(VerseCanvas canvas) {
        owner = canvas;
    }

    public final void run() {
        VerseCanvas.loadResources(owner);
    }
}
