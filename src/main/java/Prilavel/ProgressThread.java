/*
 * Slides a ScrollListPainter view into place on its own thread by hiding it, starting its scroll
 * offset at the view height and lowering it with a repaint after each step, then settling at 0 and
 * showing it again.
 */
package Prilavel;

final class ProgressThread extends Thread {
    private final ScrollListPainter owner;

    public ProgressThread(ScrollListPainter owner) {
        this.owner = owner;
    }

    public final void run() {
        ScrollListPainter.setHidden(this.owner, true);
        int viewHeight = ScrollListPainter.getViewHeight(this.owner);
        ScrollListPainter.setScrollY(this.owner, viewHeight);

        try {
            // Slide the view in, shrinking the step as the remaining distance gets smaller.
            while(ScrollListPainter.getScrollY(this.owner) > 0) {
                sleep(0L);
                this.owner.canvas.repaint();
                this.owner.canvas.serviceRepaints();
                // A third of the remaining distance, or 10 once under 30; e.g. 90 moves by 30, 20,
                // 13, then 10s.
                int step = viewHeight < 30 ? 10 : viewHeight / 3;
                System.out.println((new StringBuffer()).append(" step : ").append(step).toString());
                ScrollListPainter.decrementScrollY(this.owner, step);
                viewHeight -= step;
            }

            // The last step can go below zero, so the offset is set to exactly 0 before the view
            // is shown.
            ScrollListPainter.setScrollY(this.owner, 0);
            sleep(0L);
            this.owner.canvas.repaint();
            this.owner.canvas.serviceRepaints();
            ScrollListPainter.setHidden(this.owner, false);
            this.owner.canvas.repaint();
            this.owner.canvas.serviceRepaints();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
