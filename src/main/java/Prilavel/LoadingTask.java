package Prilavel;

final class LoadingTask implements Runnable {

    private final QuranCanvas owner;

    LoadingTask(QuranCanvas canvas) {
        owner = canvas;
    }

    public final void run() {
        // Hands the owner to QuranCanvas.initScreen whenever this Runnable runs.
        QuranCanvas.initScreen(owner);
    }
}
