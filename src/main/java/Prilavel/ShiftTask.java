package Prilavel;

import java.util.TimerTask;

final class ShiftTask extends TimerTask {

    private final MenuCanvas owner;
    private short delay;

    public final void run() {

        // A positive scroll means another direction is in progress, so this tick does nothing.
        if (MenuCanvas.getScrollX(owner) > 0) {
            return;
        }


        // Once the scroll reaches -delay the shift is done: state is reset and both indices wrap
        // round eight items.
        if (MenuCanvas.getScrollX(owner) <= -1 * delay) {

            MenuCanvas.setAnimating(owner, false);
            MenuCanvas.setMoveDirection(owner, (byte) 0xf);

            MenuCanvas.resetScrollX(owner, (short) 0);


            if (MenuCanvas.getSelectedIndex(owner) == 7) {
                MenuCanvas.setSelectedIndex(owner, (byte) 0);
            } else {
                MenuCanvas.incrementSelectedIndex(owner);
            }
            if (MenuCanvas.getStartIndex(owner) == 7) {
                MenuCanvas.setStartIndex(owner, (byte) 0);
            } else {
                MenuCanvas.incrementStartIndex(owner);
            }

            MenuCanvas.setSelectedTitle(owner, MenuCanvas.getTitleImages(owner)[MenuCanvas.getSelectedIndex(owner)]);


            for (int i = MenuCanvas.getStartIndex(owner); i < MenuCanvas.getStartIndex(owner) + MenuCanvas.getItemCount(owner); i++) {
                // Wrapping with i % 8 fills the visible window from the eight-item ring; with
                // start 6 and three items it uses 6, 7, 0.
                MenuCanvas.getCarouselImages(owner)[i - MenuCanvas.getStartIndex(owner)] = MenuCanvas.getIconImages(owner)[i % 8];
                MenuCanvas.getVisibleBounds(owner)[i - MenuCanvas.getStartIndex(owner)] = MenuCanvas.getItemBounds(owner)[i % 8];
                MenuCanvas.getItemWidths(owner)[i - MenuCanvas.getStartIndex(owner)] = MenuCanvas.getItemBounds(owner)[i % 8][0];
                MenuCanvas.getItemOffsets(owner)[i - MenuCanvas.getStartIndex(owner)] = 0;


            }

            // The centre item takes its final width, bound[3] - bound[2].
            MenuCanvas.getItemWidths(owner)[MenuCanvas.getCenterIndex(owner)] = MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner)][3] - MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner)][2];
            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner)] = MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner)][2];




            owner.repaint(0, MenuCanvas.getMenuY(owner), ScreenConfig.screenHeight, 56 + 51);

        } else {

            // Speed goes up near the end of the shift: the step is 1 from delay-10 on, and 3 in
            // the band before it.
            if (MenuCanvas.getScrollX(owner) <= -1 * (delay - 10)) {
                MenuCanvas.setMoveDirection(owner, (byte) 1);
            } else if (MenuCanvas.getScrollX(owner) <= -1 * (delay - 5 - 20)) {
                MenuCanvas.setMoveDirection(owner, (byte) 3);
            }

            // The item entering the centre moves through its bound pairs at fixed scroll points,
            // delay-5 and then delay-3.
            if (MenuCanvas.getScrollX(owner) == -1 * (delay - 5)) {
                MenuCanvas.getItemWidths(owner)[MenuCanvas.getCenterIndex(owner) + 1] = MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner) + 1][1] - MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner) + 1][0];
                MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner) + 1] = MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner) + 1][0];
            } else if (MenuCanvas.getScrollX(owner) == -1 * (delay - 5 + 2)) {
                MenuCanvas.getItemWidths(owner)[MenuCanvas.getCenterIndex(owner) + 1] = MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner) + 1][2] - MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner) + 1][1];
                MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner) + 1] = MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner) + 1][1];
            } else if (MenuCanvas.getScrollX(owner) < -1 * (delay - 5 + 3)) {
                MenuCanvas.getItemWidths(owner)[MenuCanvas.getCenterIndex(owner) + 1] = MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner) + 1][3] - MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner) + 1][2];
                MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner) + 1] = MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner) + 1][2];
            } else if (MenuCanvas.getScrollX(owner) == 0) {

                MenuCanvas.getItemWidths(owner)[MenuCanvas.getCenterIndex(owner)] = MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner)][1] - MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner)][0];
                MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner)] = MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner)][0];
            } else if (MenuCanvas.getScrollX(owner) == -1 * MenuCanvas.getMoveDirection(owner)) {
                MenuCanvas.getItemWidths(owner)[MenuCanvas.getCenterIndex(owner)] = MenuCanvas.getVisibleBounds(owner)[MenuCanvas.getCenterIndex(owner)][0];
                MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner)] = 0;
            }




            // Each tick reschedules itself 20 ms later, so the shift runs as a chain of one-shot
            // tasks and never as a repeating timer.
            MenuCanvas.subtractScrollX(owner, MenuCanvas.getMoveDirection(owner));
            MenuCanvas.getAnimTimer(owner).schedule(new ShiftTask(owner, delay), 20);


            owner.repaint(0, MenuCanvas.getMenuY(owner), ScreenConfig.screenHeight, 56);

        }



    }

    public ShiftTask(MenuCanvas owner, short delay) {
        this.owner = owner;
        this.delay = delay;
    }
}
