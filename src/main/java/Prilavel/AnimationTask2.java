/*
 * A timer task that animates the main menu's carousel one tick at a time by pushing the menu's
 * scroll offset up toward limit. While the offset is below limit, each tick may shrink the step,
 * may set the width and offset of the item before the centre or of the centre item, adds the step,
 * schedules a fresh copy of itself 20 ms later and repaints a band. The tick that finds the offset
 * at or past limit ends the animation instead: it moves the selected and start indices back one
 * place in an eight-entry ring and refills the visible arrays. All state lives in the owning
 * MainMenu and is reached through its static accessors.
 */
package Prilavel;

import java.util.TimerTask;

final class AnimationTask2 extends TimerTask {
  /**
   * Offset at which the animation ends; each rescheduled copy gets the same value, so every tick
   * compares against one target.
   */
  private short limit;
  private final MainMenu owner;

  public final void run() {
    // A negative offset ends the chain: the task returns without rescheduling or repainting.
    if (MainMenu.getScrollX(this.owner) < 0) {
      return;
    }
    if (MainMenu.getScrollX(this.owner) < this.limit) {
      // The scroll step drops as the offset nears the limit: to 1 within the last 10 units,
      // to 3 within the last 25.
      if (MainMenu.getScrollX(this.owner) >= this.limit - 10) {
        MainMenu.setScrollStep(this.owner, (byte) 1);
      } else if (MainMenu.getScrollX(this.owner) >= this.limit - 25) {
        MainMenu.setScrollStep(this.owner, (byte) 3);
      }
      // The equality tests below depend on the step of 1 inside the last 10 units, which makes
      // every later offset come up once. With limit 60 and step 15 from 0, the offsets run 0, 15,
      // 30, 45 (step becomes 3), 48, 51 (step becomes 1), 52 … 59, so 55, 57 and 59 each fire one
      // branch before 60 ends the run.
      if (MainMenu.getScrollX(this.owner) == this.limit - 5) {
        // The item before the centre steps through its bounds row: columns 1-0 at limit-5, 2-1 at
        // limit-3 and 3-2 at limit-1, with the offset taken from the lower column each time.
        MainMenu.getItemWidths(this.owner)[MainMenu.getCenterIndex(this.owner) - 1] = MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner) - 1][1] - MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner) - 1][0];
        MainMenu.getItemOffsets(this.owner)[MainMenu.getCenterIndex(this.owner) - 1] = MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner) - 1][0];
      }
      else if (MainMenu.getScrollX(this.owner) == this.limit - 3) {
        MainMenu.getItemWidths(this.owner)[MainMenu.getCenterIndex(this.owner) - 1] = MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner) - 1][2] - MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner) - 1][1];
        MainMenu.getItemOffsets(this.owner)[MainMenu.getCenterIndex(this.owner) - 1] = MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner) - 1][1];
      }
      else if (MainMenu.getScrollX(this.owner) > this.limit - 2) {
        MainMenu.getItemWidths(this.owner)[MainMenu.getCenterIndex(this.owner) - 1] = MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner) - 1][3] - MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner) - 1][2];
        MainMenu.getItemOffsets(this.owner)[MainMenu.getCenterIndex(this.owner) - 1] = MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner) - 1][2];
      }
      else if (MainMenu.getScrollX(this.owner) == 0) {
        // At offset 0 the centre item gets its first width and offset from columns 0 and 1 of its
        // bounds.
        MainMenu.getItemWidths(this.owner)[MainMenu.getCenterIndex(this.owner)] = MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner)][1] - MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner)][0];
        MainMenu.getItemOffsets(this.owner)[MainMenu.getCenterIndex(this.owner)] = MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner)][0];
      }
      else if (MainMenu.getScrollX(this.owner) == MainMenu.getScrollStep(this.owner)) {
        // This tests the step after the step may have been changed above; with the starting step
        // of 15 it fires at offset 15.
        MainMenu.getItemWidths(this.owner)[MainMenu.getCenterIndex(this.owner)] = MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner)][0];
        MainMenu.getItemOffsets(this.owner)[MainMenu.getCenterIndex(this.owner)] = 0;
      }
      MainMenu.addScrollX(this.owner, MainMenu.getScrollStep(this.owner));
      // A java.util.TimerTask cannot be scheduled again once it has run, because Timer rejects it
      // with IllegalStateException, so each tick schedules a new instance.
      MainMenu.getAnimTimer(this.owner).schedule(new AnimationTask2(this.owner, this.limit), 20L);
      // While moving, only a 56-pixel-high band from the menu's y position is repainted; the final
      // tick repaints 107 pixels.
      this.owner.repaint(0, MainMenu.getMenuY(this.owner), ScreenConfig.screenHeight, 56);
      return;
    }

    // Clears the animating flag, sets the scroll step back to 15 and resets the scroll offset.
    MainMenu.setAnimating(this.owner, false);
    MainMenu.setScrollStep(this.owner, (byte) 15);
    MainMenu.resetScrollX(this.owner, (short) 0);

    // Moves the selected index one item back, wrapping from 0 to 7.
    if (MainMenu.getSelectedIndex(this.owner) == 0) {
      MainMenu.setSelectedIndex(this.owner, (byte) 7);
    } else {
      MainMenu.decrementSelectedIndex(this.owner);
    }
    // The title must be read after the index change so it matches the new selection.
    MainMenu.setSelectedTitle(this.owner, MainMenu.getTitleImages(this.owner)[MainMenu.getSelectedIndex(this.owner)]);

    // Moves the start index one item back the same way.
    if (MainMenu.getStartIndex(this.owner) == 0) {
      MainMenu.setStartIndex(this.owner, (byte) 7);
    } else {
      MainMenu.decrementStartIndex(this.owner);
    }

    // Refills the visible icons and their bounds from the eight-item ring.
    for (int idx = MainMenu.getStartIndex(this.owner); idx < MainMenu.getStartIndex(this.owner) + MainMenu.getItemCount(this.owner); idx++) {
      MainMenu.getCarouselImages(this.owner)[idx - MainMenu.getStartIndex(this.owner)] = MainMenu.getIconImages(this.owner)[idx % 8];
      MainMenu.getVisibleBounds(this.owner)[idx - MainMenu.getStartIndex(this.owner)] = MainMenu.getItemBounds(this.owner)[idx % 8];
      // Every slot restarts at width bounds[0] and offset 0.
      MainMenu.getItemWidths(this.owner)[idx - MainMenu.getStartIndex(this.owner)] = MainMenu.getItemBounds(this.owner)[idx % 8][0];
      MainMenu.getItemOffsets(this.owner)[idx - MainMenu.getStartIndex(this.owner)] = 0;
    }

    // The centre item takes its final width and offset.
    MainMenu.getItemWidths(this.owner)[MainMenu.getCenterIndex(this.owner)] = MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner)][3] - MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner)][2];
    MainMenu.getItemOffsets(this.owner)[MainMenu.getCenterIndex(this.owner)] = MainMenu.getVisibleBounds(this.owner)[MainMenu.getCenterIndex(this.owner)][2];
    this.owner.repaint(0, MainMenu.getMenuY(this.owner), ScreenConfig.screenHeight, 107);
  }

  public AnimationTask2(MainMenu owner, short limit) {
    this.owner = owner;
    this.limit = limit;
  }
}
