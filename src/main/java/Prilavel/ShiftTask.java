/*
 * Carries out one left shift of a MainMenu carousel as a chain of timer tasks. Each run lowers
 * scrollX by the current step, adjusts the width and offset of the centre slot and of the slot
 * entering the centre, schedules a fresh ShiftTask 20 ms later and repaints the menu strip. When
 * scrollX reaches -limit the chain stops, the selected and start indices advance modulo eight, and
 * the visible slots are rebuilt from the icon and bound tables. All of the state lives in MainMenu
 * and is read and written through its static accessors.
 */
package Prilavel;

import java.util.TimerTask;

final class ShiftTask extends TimerTask {

    private final MainMenu owner;
    /**
     * Scroll distance of one shift, passed unchanged to every rescheduled task.
     */
    private short limit;

    public final void run() {

        // A positive scrollX ends the chain with no reschedule and no repaint.
        if (MainMenu.getScrollX(owner) > 0) {
            return;
        }


        // Once the scroll reaches -limit the shift is done: state is reset and both indices wrap
        // round eight items.
        if (MainMenu.getScrollX(owner) <= -1 * limit) {

            MainMenu.setAnimating(owner, false);
            // The step returns to 15 so the next shift starts fast.
            MainMenu.setScrollStep(owner, (byte) 0xf);

            MainMenu.resetScrollX(owner, (short) 0);


            // Index 7 wraps to 0, so both indices cycle through eight items.
            if (MainMenu.getSelectedIndex(owner) == 7) {
                MainMenu.setSelectedIndex(owner, (byte) 0);
            } else {
                MainMenu.incrementSelectedIndex(owner);
            }
            if (MainMenu.getStartIndex(owner) == 7) {
                MainMenu.setStartIndex(owner, (byte) 0);
            } else {
                MainMenu.incrementStartIndex(owner);
            }

            MainMenu.setSelectedTitle(owner, MainMenu.getTitleImages(owner)[MainMenu.getSelectedIndex(owner)]);


            // Slot k takes item (start + k) mod 8 with a width from bound entry 0 and an offset of
            // 0; with start 6 and three items, slots 0 to 2 take items 6, 7 and 0.
            for (int i = MainMenu.getStartIndex(owner); i < MainMenu.getStartIndex(owner) + MainMenu.getItemCount(owner); i++) {
                MainMenu.getCarouselImages(owner)[i - MainMenu.getStartIndex(owner)] = MainMenu.getIconImages(owner)[i % 8];
                MainMenu.getVisibleBounds(owner)[i - MainMenu.getStartIndex(owner)] = MainMenu.getItemBounds(owner)[i % 8];
                MainMenu.getItemWidths(owner)[i - MainMenu.getStartIndex(owner)] = MainMenu.getItemBounds(owner)[i % 8][0];
                MainMenu.getItemOffsets(owner)[i - MainMenu.getStartIndex(owner)] = 0;


            }

            // The new centre slot is then set to the span between bound entries 2 and 3.
            MainMenu.getItemWidths(owner)[MainMenu.getCenterIndex(owner)] = MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner)][3] - MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner)][2];
            MainMenu.getItemOffsets(owner)[MainMenu.getCenterIndex(owner)] = MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner)][2];




            // The final repaint covers 56 + 51 rows from menuY, so the area below the 56-row strip
            // is redrawn as well.
            owner.repaint(0, MainMenu.getMenuY(owner), ScreenConfig.screenHeight, 56 + 51);

        } else {

            // The step drops near the end of the shift: it is 1 from limit-10 on, and 3 in
            // the band before it.
            if (MainMenu.getScrollX(owner) <= -1 * (limit - 10)) {
                MainMenu.setScrollStep(owner, (byte) 1);
            } else if (MainMenu.getScrollX(owner) <= -1 * (limit - 5 - 20)) {
                // For limit 100, scrollX at or below -90 gives step 1, from -75 to -89 gives step
                // 3, and above -75 the step stays as it was, which is 15 after a reset.
                MainMenu.setScrollStep(owner, (byte) 3);
            }

            // The item entering the centre moves through its bound pairs at fixed scroll points,
            // limit-5 and then limit-3.
            if (MainMenu.getScrollX(owner) == -1 * (limit - 5)) {
                // With limit 100 and steps 15, 3 and 1, scrollX runs 0, -15 … -75, -78 … -90, -91
                // … -99, so it lands exactly on -95 and -97; these equality tests depend on the
                // step already being 1 by then.
                MainMenu.getItemWidths(owner)[MainMenu.getCenterIndex(owner) + 1] = MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner) + 1][1] - MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner) + 1][0];
                MainMenu.getItemOffsets(owner)[MainMenu.getCenterIndex(owner) + 1] = MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner) + 1][0];
            } else if (MainMenu.getScrollX(owner) == -1 * (limit - 5 + 2)) {
                MainMenu.getItemWidths(owner)[MainMenu.getCenterIndex(owner) + 1] = MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner) + 1][2] - MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner) + 1][1];
                MainMenu.getItemOffsets(owner)[MainMenu.getCenterIndex(owner) + 1] = MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner) + 1][1];
            } else if (MainMenu.getScrollX(owner) < -1 * (limit - 5 + 3)) {
                // This branch covers the last ticks before -limit, which is -99 in the limit 100
                // trace.
                MainMenu.getItemWidths(owner)[MainMenu.getCenterIndex(owner) + 1] = MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner) + 1][3] - MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner) + 1][2];
                MainMenu.getItemOffsets(owner)[MainMenu.getCenterIndex(owner) + 1] = MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner) + 1][2];
            } else if (MainMenu.getScrollX(owner) == 0) {

                // On the first tick, at scrollX 0, the centre slot shows its span from bound entry
                // 0 to entry 1; on the next tick, at -15 with the reset step, its width becomes
                // entry 0 and its offset becomes 0.
                MainMenu.getItemWidths(owner)[MainMenu.getCenterIndex(owner)] = MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner)][1] - MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner)][0];
                MainMenu.getItemOffsets(owner)[MainMenu.getCenterIndex(owner)] = MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner)][0];
            } else if (MainMenu.getScrollX(owner) == -1 * MainMenu.getScrollStep(owner)) {
                MainMenu.getItemWidths(owner)[MainMenu.getCenterIndex(owner)] = MainMenu.getVisibleBounds(owner)[MainMenu.getCenterIndex(owner)][0];
                MainMenu.getItemOffsets(owner)[MainMenu.getCenterIndex(owner)] = 0;
            }




            MainMenu.subtractScrollX(owner, MainMenu.getScrollStep(owner));
            // A new task is scheduled on each tick because a TimerTask instance cannot be
            // scheduled twice.
            MainMenu.getAnimTimer(owner).schedule(new ShiftTask(owner, limit), 20);


            // While the carousel is moving, only the 56-row strip is repainted.
            owner.repaint(0, MainMenu.getMenuY(owner), ScreenConfig.screenHeight, 56);

        }



    }

    public ShiftTask(MainMenu owner, short limit) {
        this.owner = owner;
        this.limit = limit;
    }
}
