/*
 * Draws a vertical scroll bar from image strips and maps a scroll position to a thumb offset
 * inside the track. The position is kept in content pixels, zero at the top and negative further
 * down. setScrollData sets the content size, page size and row step and calls updateMetrics, which
 * computes the thumb length and how far the thumb moves per step. setViewHeight sets the track
 * height between the end caps, and the scroll methods move the position and call
 * updateThumbPosition. paint draws the caps, track and thumb through clip rectangles, and draws
 * nothing while the content fits in one page.
 */
package Prilavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class ScrollBar {

    /**
     * Starts true so the first paint computes the metrics; updateMetrics sets it false.
     */
    private boolean dirty = true;

    private Image topCap;

    private Image bottomCap;

    /**
     * Thumb strip tiled once to full track height; paint clips it to the thumb span instead of
     * scaling it.
     */
    private Image thumbImage;

    /**
     * Track background, tiled the same way as the thumb image.
     */
    private Image trackImage;

    /**
     * Top-left corner of the bar, where the top cap is drawn.
     */
    private int offsetX = 0;

    private int offsetY = 20;

    private int barWidth = 5;

    /**
     * Track height in pixels between the two end caps, as set by setViewHeight.
     */
    private int viewHeight = 100;

    private int reserved = 0;

    /**
     * Content pixels scrolled: 0 at the top, falling by step per row down to minScroll.
     */
    private int scrollPos = 0;

    /**
     * Content size and page size count rows; step is pixels per row.
     */
    private int contentSize = 20;

    private int pageSize = 10;

    private int step = 20;


    /**
     * Whole content height in pixels, contentSize times step.
     */
    private int scrollRange;


    /**
     * Lowest scrollPos, reached on the last page: -(step * totalLength).
     */
    private int minScroll;


    /**
     * Rows that can be scrolled past; zero or less means nothing to scroll, and the bar is not
     * drawn.
     */
    private int totalLength;


    /**
     * Page height in pixels, pageSize times step.
     */
    private int viewLength;


    /**
     * Thumb top in pixels below the top cap, kept within 0 to viewHeight - thumbLength.
     */
    private int thumbOffset;


    /**
     * Thumb height in pixels, never under 3 once computed.
     */
    private int thumbLength;


    private int scale = 1;

    /**
     * At scale 1 or 2, thumb pixels per row; at larger scales, content pixels per extra one-pixel
     * correction, or 0 for none.
     */
    private int thumbStep = 0;

    private boolean bordered = false;

    /**
     * Loads the two end-cap frames and builds the thumb and track images. Each strip is tiled down
     * one column with one extra row, so a last partial tile still covers the image height.
     * Failures are only printed, and any image not yet assigned stays null.
     */
    public ScrollBar(HablolMatin matin) {
        try {
            Image[] endCaps = matin.loader.loadImageFrames("/mth.sc/mth.ud", 2, true);
            topCap = endCaps[0];
            bottomCap = endCaps[1];
            Image strip = matin.loader.loadImage("/mth.sc/mth.sc");
            int stripWidth = strip.getWidth();
            int stripHeight = strip.getHeight();
            thumbImage = Image.createImage(stripWidth, ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight);
            Graphics g = thumbImage.getGraphics();
            TiledLayer stripLayer = new TiledLayer(1, thumbImage.getHeight() / stripHeight + 1, strip, stripWidth, stripHeight);
            stripLayer.setPosition(0, 0);
            stripLayer.fillCells(0, 0, stripLayer.getColumns(), stripLayer.getRows(), 1);
            stripLayer.paint(g);
            strip = matin.loader.loadImage("/mth.sc/mth.l");
            stripWidth = strip.getWidth();
            stripHeight = strip.getHeight();
            trackImage = Image.createImage(stripWidth, ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight);
            g = trackImage.getGraphics();
            stripLayer = new TiledLayer(1, trackImage.getHeight() / stripHeight + 1, strip, stripWidth, stripHeight);
            stripLayer.setPosition(0, 0);
            stripLayer.fillCells(0, 0, stripLayer.getColumns(), stripLayer.getRows(), 1);
            stripLayer.paint(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With 15 rows of content, a page of 10, step 10 and a 100-pixel track, this gives totalLength
     * 5, scrollRange 150, viewLength 100 and scale 1. The 50 surplus pixels give minorDiv 3 and
     * capMargin 34, so the thumb is 66 long and moves (100 - 66) / 5 = 6 pixels per row.
     */
    private void updateMetrics() {
        totalLength = contentSize - pageSize;
        if (totalLength > 0) {
            int capMargin = 0;
            minScroll = -(step * totalLength);
            scrollRange = step * contentSize;
            viewLength = step * pageSize;
            // Pixels of content per track pixel, e.g. 40*20 = 800 over 100 gives 8. Content under
            // half the track still takes 1, as the thumb is stretched to fill the track below.
            scale = divideRounded(scrollRange, viewHeight);
            scale = scale < 1 ? 1 : scale;
            int fractional;
            // Surplus content pixels past the scaled track; when nonzero, the thumb is shortened
            // by capMargin, with minorDiv at least 3.
            if ((fractional = divideRounded(scrollRange - viewHeight * scale, scale)) != 0) {
                int minorDiv;
                if ((minorDiv = Math.abs(viewLength / fractional)) < 3) {
                    minorDiv = 3;
                }
                capMargin = (fractional - fractional / minorDiv) / scale;
            }
            thumbLength = divideRounded(viewLength, scale) - capMargin;
            thumbLength = thumbLength < 3 ? 3 : thumbLength;
            // At scale 1 or 2 the thumb moves a whole number of pixels per row. At larger scales
            // updateThumbPosition uses scrollPos / scale, plus one pixel for every thumbStep
            // content pixels.
            if (scale <= 2) {
                thumbStep = (viewHeight - thumbLength) / totalLength;
            } else {
                int gaps;
                // gaps is half the unused track pixels, rounded, and is 0 when the scaled content
                // fills the track exactly.
                if ((gaps = divideRounded(viewHeight * scale - scrollRange, scale << 1)) != 0) {
                    thumbStep = divideRounded(totalLength, gaps);
                    thumbStep *= step;
                } else {
                    thumbStep = 0;
                }
            }
        }
        dirty = false;
    }

    /**
     * Both caps and the track are centred on offsetX + barWidth / 2; the bottom cap sits just
     * below the track.
     */
    public final void paint(Graphics g) {
        if (dirty) {
            updateMetrics();
        }
        if (totalLength > 0) {
            int pad = barWidth / 2;
            g.drawImage(topCap, offsetX + pad - topCap.getWidth() / 2, offsetY, 0);
            g.drawImage(bottomCap, offsetX + pad - bottomCap.getWidth() / 2, offsetY + topCap.getHeight() + viewHeight, 0);
            // The track image is drawn 3 px above and below the track so the end caps overlap it.
            g.clipRect(offsetX, offsetY + topCap.getHeight() - 3, thumbImage.getWidth(), viewHeight + 6);
            g.drawImage(trackImage, offsetX + pad - trackImage.getWidth() / 2, offsetY + topCap.getHeight() - 3, 0);
            // clipRect intersects with the clip above, so only the thumb's span of the thumb image
            // shows.
            g.clipRect(offsetX, thumbOffset + offsetY + topCap.getHeight(), thumbImage.getWidth(), thumbLength);
            g.drawImage(thumbImage, offsetX, thumbOffset + offsetY + topCap.getHeight(), 0);
            if (bordered) {
                g.setColor(0);
                g.drawRect(offsetX, offsetY, barWidth, viewHeight);
            }
            // Restores the full clip; width and height are swapped depending on the landscape
            // orientation.
            if (ScreenConfig.landscape) {
                g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            } else {
                g.setClip(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
            }
        }
    }

    public final void setBordered(boolean border) {
        bordered = false;
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * The first argument is not read, and the width goes back to 5. The given height includes the
     * caps, so their heights are subtracted, which needs both caps loaded. Always returns true.
     */
    public final boolean setViewHeight(int unused, int height) {
        barWidth = 5;
        viewHeight = height;
        viewHeight -= topCap.getHeight() + bottomCap.getHeight();
        updateThumbPosition();
        return true;
    }

    /**
     * Recomputes the metrics at once and repositions the thumb for the current scrollPos, which is
     * kept rather than reset. Always returns true.
     */
    public final boolean setScrollData(int content, int page, int delta) {
        contentSize = content;
        pageSize = page;
        step = delta;
        updateMetrics();
        updateThumbPosition();
        return true;
    }

    /**
     * Moves one row toward the top and returns false only when already at 0. A step that would
     * reach or pass 0 snaps to the top, with the thumb at offset 0.
     */
    public final boolean scrollUp() {
        if (scrollPos == 0) {
            return false;
        }
        if (scrollPos + step < 0) {
            scrollPos += step;
            updateThumbPosition();
        } else {
            scrollPos = 0;
            thumbOffset = 0;
        }
        return true;
    }

    /**
     * Moves one row down and returns false only at minScroll. A step that would reach or pass it
     * pins there, with the thumb flush against the track bottom.
     */
    public final boolean scrollDown() {
        if (scrollPos == minScroll) {
            return false;
        }
        if (scrollPos - step > minScroll) {
            scrollPos -= step;
            updateThumbPosition();
        } else {
            scrollPos = minScroll;
            thumbOffset = viewHeight - thumbLength;
        }
        return true;
    }

    /**
     * pos counts rows from the top: values above totalLength are clamped and negatives return
     * false. For example, totalLength 5, step 10 and pos 7 give scrollPos -50, the last page.
     */
    public final boolean scrollTo(int pos) {
        int clamped;
        if ((clamped = pos > totalLength ? totalLength : pos) < 0) {
            return false;
        }
        scrollPos = -(clamped * step);
        updateThumbPosition();
        return true;
    }

    /**
     * In the updateMetrics example, scrollPos -10 is row 1 and gives offset 6. At minScroll -50
     * the computed offset 30 is raised to 34, so the thumb touches the track bottom.
     */
    private void updateThumbPosition() {
        if (scale <= 2) {
            int stepIdx = scrollPos / step;
            thumbOffset = -(stepIdx * thumbStep);
        } else {
            thumbOffset = divideRounded(-scrollPos, scale);
            if (thumbStep != 0) {
                thumbOffset -= scrollPos / thumbStep;
            }
        }
        if (thumbOffset + thumbLength > viewHeight || scrollPos == minScroll) {
            thumbOffset = viewHeight - thumbLength;
        }
    }

    /**
     * Integer division rounded to nearest, with an exact half going toward zero: 8 by 3 gives 3
     * because remainder 2 exceeds 1, while 5 by 2 gives 2. A negative value has a non-positive
     * remainder, so it is never rounded away from zero.
     */
    private static int divideRounded(int value, int divisor) {
        int quotient = value / divisor;
        if (value % divisor > Math.abs(divisor) / 2) {
            quotient = divisor > 0 ? quotient + 1 : quotient - 1;
        }
        return quotient;
    }
}
