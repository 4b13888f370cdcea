package Prilavel;

final class InitTask implements Runnable {

    private final ItemListCanvas owner;

    InitTask(ItemListCanvas canvas) {
        owner = canvas;
    }

    public final void run() {
        // Hands the owner to ItemListCanvas.initLayout whenever this Runnable runs.
        ItemListCanvas.initLayout(owner);
    }
}
