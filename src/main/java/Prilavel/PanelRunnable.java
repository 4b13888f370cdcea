/*
 * Runnable that, when run, calls AboutScreen.setupLayout on the panel it was built with.
 */
package Prilavel;

final class PanelRunnable implements Runnable {

    private final AboutScreen panel;

    PanelRunnable(AboutScreen panel) {
        this.panel = panel;
    }

    public final void run() {
        AboutScreen.setupLayout(this.panel);
    }
}
