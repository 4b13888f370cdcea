/*
 * Runnable that calls InfoScreen.finishLoading on the screen it was built with.
 */
package Prilavel;

final class CallbackRunner implements Runnable {
    private final InfoScreen screen;

    CallbackRunner(InfoScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        InfoScreen.finishLoading(this.screen);
    }
}
