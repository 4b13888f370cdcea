package Prilavel;

final class LoadRunner implements Runnable {

    private final ExerciseCanvas owner;

    LoadRunner(ExerciseCanvas canvas) {
        owner = canvas;
    }

    public final void run() {
        // Hands the owner to ExerciseCanvas.loadResources whenever this Runnable runs.
        ExerciseCanvas.loadResources(owner);
    }
}
