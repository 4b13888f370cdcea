/*
 * Shows a scrollable list of chapter-and-verse entries on a full-screen canvas and hands the
 * chosen entry to the main menu's quranPanel. The first paint after construction or setEntries
 * starts the loading animation and a loader thread, and loadResources builds the row highlight,
 * row counts, scroll bar and an off-screen buffer before clearing the loading flags. Each
 * selection move redraws the whole list into that buffer through drawList, and paint copies the
 * buffer to the screen when needsRedraw is set. A selected label too wide for its row is given to
 * a PageScrollTask on the timer, and while rowDirty is set paint redraws just the cursor row at
 * the task's offset. Keys, pointer gestures turned into key codes, and the message overlay share
 * the loading and overlayShown flags, which block input.
 */
package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class VerseCanvas extends Canvas {
    /**
     * Fixed byte sequences placed around the chapter name in each row label, in the same glyph
     * code space as the verse digits built in buildRowLabel.
     */
    private static final byte[] SEPARATOR_TEXT = {93, 42, 18, 53, 93};
    private static final byte[] PREFIX_TEXT = {35, 52, 46, 38};

    private HablolMatin midlet;
    private BitmapFont font;
    private ScrollBar scrollBar;

    private Timer timer;
    private PageScrollTask scrollTask;

    private MessageDialog messageBox;

    private Image buffer;
    private Image highlight = null;

    /**
     * Width of the first arrow frame; that much is kept clear at each end of the highlight bar.
     */
    private short arrowWidth;
    private short viewWidth;
    /**
     * Height of one list row, taken from the row tile image.
     */
    private int rowHeight;
    /**
     * Entry index shown on the top visible row; selectNext and selectPrevious keep selectedIndex
     * equal to firstVisibleRow plus cursorRow.
     */
    private int firstVisibleRow = 0;
    /**
     * Rows that fit between header and footer, capped at totalRows so a short list has no empty
     * rows.
     */
    private int visibleRows = 0;
    /**
     * Selection recorded when an entry is opened; updateScrollBar scrolls the shared bar back to
     * it.
     */
    private int savedIndex = 0;
    private int selectedIndex = 0;
    private int cursorRow = 0;
    private int totalRows = 0;
    /**
     * Four bytes per entry: chapter then verse, each as a two-byte short.
     */
    private byte[] entries = null;

    private boolean busy = false;
    /**
     * Stays true until loadResources has built everything; while set, paint only shows loading and
     * keys are ignored.
     */
    private boolean loading = true;
    private boolean needsRedraw = true;
    private boolean rowDirty = false;
    private boolean refreshPending = false;
    private boolean overlayShown = false;

    private Object returnScreen;

    /**
     * Title drawn centred in the header by drawList.
     */
    private byte[] titleText = {18, 43, 12, 17, 53, 93, 10, 43};


    public VerseCanvas(HablolMatin midlet, Object returnScreen) {
        this.midlet = midlet;
        this.returnScreen = returnScreen;
        this.font = this.midlet.q_font;
        // The scroll bar and font belong to the main menu, so this canvas reconfigures them each
        // time it takes them over.
        this.scrollBar = this.midlet.mainMenu.scrollBar;
        this.timer = new Timer();
        setFullScreenMode(true);
    }

    private void updateScrollBar() {
        scrollBar.setBordered(false);
        scrollBar.setOffset(7, ScreenConfig.headerHeight);
        scrollBar.setViewHeight(5, ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight - 20);
        // The range gets visibleRows minus one extra rows; for 10 entries and 4 visible rows the
        // bar spans 13 rows with a 4-row view.
        scrollBar.setScrollData(totalRows + (visibleRows - 1), visibleRows, rowHeight);
        scrollBar.scrollTo(savedIndex);
    }

    public final void paint(Graphics graphics) {
        if (loading) {
            // busy keeps a second paint during loading from starting another loader thread; it
            // only draws the animation.
            if (busy) {
                midlet.loading.draw(graphics);
            } else {
                busy = true;
                midlet.loading.setCanvas(this);
                midlet.loading.start();
                new Thread(new LoaderTask2(this)).start();
            }
            return;
        }

        // The scroll bar is set up here, not in keyPressed, because setting refreshPending while
        // leaving the canvas defers it to the next time this canvas paints.
        if (refreshPending) {
            updateScrollBar();
            needsRedraw = true;
            refreshPending = false;
        }

        if (needsRedraw) {
            graphics.drawImage(buffer, 0, 0, 0);
            needsRedraw = false;
        }

        // Repaints only the cursor row: the highlight bar, then the scroll task's label clipped to
        // that row and shifted by the task's current offset.
        if (rowDirty) {
            rowDirty = false;
            graphics.drawImage(highlight, 15,
                    ScreenConfig.headerHeight + (cursorRow * rowHeight + (rowHeight - highlight.getHeight()) / 2),
                    0);
            graphics.clipRect(10,
                    ScreenConfig.headerHeight + cursorRow * rowHeight,
                    viewWidth - 10,
                    rowHeight);
            font.setGraphics(graphics);
            font.setLineWidth(viewWidth);
            font.setText(scrollTask.data, 0, scrollTask.data.length);
            font.setOrigin(scrollTask.offset,
                    ScreenConfig.headerHeight + cursorRow * rowHeight + (rowHeight - font.lineHeight) / 2);
            font.drawPage();
            // The clip is reset to the whole screen, whose width is ScreenConfig.screenHeight and
            // height is ScreenConfig.screenWidth, as the buffer size in loadResources also uses.
            graphics.setClip(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        }

        // The overlay is drawn last so it sits above the buffer and any scrolled row.
        if (overlayShown) {
            midlet.mainMenu.getTitleLayer().setPosition(0, 0);
            midlet.mainMenu.getTitleLayer().paint(graphics);
            messageBox.paint(graphics);
        }
    }

    /**
     * Setting loading makes the next paint run the loader again, which rebuilds rows and totals
     * from the new entries, with the first entry selected at the top.
     */
    public final void setEntries(byte[] entries) {
        this.entries = entries;
        firstVisibleRow = selectedIndex = cursorRow = savedIndex = 0;
        loading = true;
    }

    /**
     * Unblocks input, and needsRedraw makes the next paint copy the buffer over the area the
     * message covered.
     */
    public final void closeMessage() {
        overlayShown = false;
        messageBox = null;
        needsRedraw = true;
    }

    /**
     * Rebuilds the whole buffer: background, header selection and labels, centred title, the
     * highlight under the cursor row, then each visible row label, then the scroll bar.
     */
    private void drawList() {
        Image background = midlet.mainMenu.getBackground();
        short labelWidth = midlet.loader.measureSmallWidth(titleText, 0, titleText.length);
        int row = ScreenConfig.headerHeight;
        Graphics g = buffer.getGraphics();
        g.drawImage(background, 0, 0, 0);
        midlet.mainMenu.drawSelection(g, (byte) -1, labelWidth);
        midlet.mainMenu.drawLabels(g,
                (byte) 3,
                (byte) 0,
                (byte) 5);
        font.setLinesPerPage(1);
        font.setGraphics(g);
        font.setLineWidth(labelWidth);
        font.setText(titleText, 0, titleText.length);
        // Centres the title across the screen and vertically inside the header.
        font.setOrigin((ScreenConfig.screenHeight - labelWidth) / 2, (row - font.lineHeight) / 2);
        font.drawPage();

        g.drawImage(highlight, 15,
                row + (cursorRow * rowHeight + (rowHeight - highlight.getHeight()) / 2),
                0);
        // Stops any running label scroll so only the newly selected row can start one.
        cancelScroll();
        font.setLineWidth(viewWidth);
        // The clip keeps row labels between the two arrow areas of the highlight bar.
        g.clipRect(arrowWidth + 10 + 2, ScreenConfig.headerHeight, viewWidth - arrowWidth, rowHeight * visibleRows);
        for (int i = firstVisibleRow; i < firstVisibleRow + visibleRows; i++) {
            byte[] encoded = buildRowLabel(i);
            if (i == selectedIndex) {
                short textWidth = midlet.loader.measureSmallWidth(encoded, 0, encoded.length);
                // Labels too wide for the row scroll on a timer
                if (textWidth > viewWidth - (arrowWidth * 2) + 10) {
                    cancelScroll();
                    if (scrollTask == null) {
                        scrollTask = new PageScrollTask(this);
                    }
                    scrollTask.data = encoded;
                    scrollTask.offset = 0;
                    scrollTask.limit = textWidth;
                    // Scrolling starts after 500 ms and then ticks every 100 ms.
                    timer.schedule(scrollTask, 500, 100);
                }
            }
            font.setText(encoded, 0, encoded.length);
            // Each label is centred vertically in its row; with header 30, row height 20 and line
            // height 14, the third visible row is drawn at y 30 + 40 + 3 = 73.
            font.setOrigin(0, ScreenConfig.headerHeight + (i - firstVisibleRow) * rowHeight + (rowHeight - font.lineHeight) / 2);
            font.drawPage();
        }
        g.setClip(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        scrollBar.paint(g);
        // The buffer is only copied to the screen on the next paint.
        needsRedraw = true;
    }

    private void cancelScroll() {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
            rowDirty = false;
        }
    }

    /**
     * Builds a row label as prefix, chapter name, separator and verse digits; chapter is 1-based,
     * so chapter 1 uses chapterNames[0].
     */
    private byte[] buildRowLabel(int index) {
        byte[][] chapterNames = MainMenu.getLabelData();
        // Each entry is four bytes: chapter and verse as two shorts
        short chapter = ResourceTextUtil.bytesToShort(entries[index << 2], entries[(index << 2) + 1]);
        short verse = ResourceTextUtil.bytesToShort(entries[(index << 2) + 2], entries[(index << 2) + 3]);
        // Integer.toString gives ASCII digits; they are reversed and shifted so verse 125 becomes
        // the codes 5, 2, 1.
        byte[] digits = Integer.toString(verse).getBytes();
        // Reverse the digits and map '0'..'9' to 0..9
        for (short i = 0; i < digits.length / 2; i++) {
            byte temp = digits[i];
            digits[i] = digits[digits.length - i - 1];
            digits[digits.length - i - 1] = temp;
        }
        for (short i = 0; i < digits.length; i++) {
            digits[i] = (byte) (digits[i] - 
                        48);
        }

        byte[] result = new byte[PREFIX_TEXT.length + chapterNames[chapter - 1].length + SEPARATOR_TEXT.length + digits.length];
        System.arraycopy(PREFIX_TEXT, 0, result, 0, PREFIX_TEXT.length);
        System.arraycopy(chapterNames[chapter - 1], 0, result,
                PREFIX_TEXT.length, chapterNames[chapter - 1].length);
        System.arraycopy(SEPARATOR_TEXT, 0, result,
                PREFIX_TEXT.length + chapterNames[chapter - 1].length, SEPARATOR_TEXT.length);
        System.arraycopy(digits, 0, result,
                PREFIX_TEXT.length + chapterNames[chapter - 1].length + SEPARATOR_TEXT.length, digits.length);
        return result;
    }

    /**
     * On the last visible row the list scrolls one entry if one is left below; otherwise the
     * cursor moves down. With 10 entries, 4 visible rows and entry 9 selected on row 3, nothing
     * moves or redraws.
     */
    private void selectNext() {
        boolean moved = false;
        if (cursorRow + 1 >= visibleRows) {
            if (selectedIndex + 1 < totalRows) {
                selectedIndex++;
                firstVisibleRow++;
                moved = true;
            }
        } else {
            selectedIndex++;
            cursorRow++;
            moved = true;
        }
        if (moved) {
            scrollBar.scrollDown();
            drawList();
            repaint();
        }
    }

    /**
     * On the top visible row the list scrolls up one entry unless entry 0 is already selected;
     * otherwise the cursor moves up.
     */
    private void selectPrevious() {
        boolean moved = false;
        if (selectedIndex == firstVisibleRow) {
            if (selectedIndex != 0) {
                selectedIndex--;
                firstVisibleRow--;
                moved = true;
            }
        } else {
            selectedIndex--;
            cursorRow--;
            moved = true;
        }
        if (moved) {
            scrollBar.scrollUp();
            drawList();
            repaint();
        }
    }

    protected final void keyPressed(int keyCode) {
        // Keys are ignored until loading ends and while a message is shown.
        if (loading || overlayShown) {
            return;
        }
        switch (keyCode) {
            case -7:
            case -5:
                // Both -7 and -5 open the selected entry.
                refreshPending = true;
                savedIndex = selectedIndex;
                int currentIndex = selectedIndex;
                short chapter = ResourceTextUtil.bytesToShort(entries[currentIndex << 2],
                        entries[(currentIndex << 2) + 1]);
                short verse = ResourceTextUtil.bytesToShort(entries[(currentIndex << 2) + 2],
                        entries[(currentIndex << 2) + 3]);
                // Chapters beyond ScreenConfig.tableSum are not opened; a message is shown for 3000
                // ms and input stays blocked until closeMessage runs.
                if (chapter > ScreenConfig.tableSum) {
                    byte[] script = ScreenConfig.script;
                    messageBox = new MessageDialog(midlet);
                    overlayShown = true;
                    messageBox.show(this, (byte) 21, script, (byte) 1, (byte) 0, 3000);
                    return;
                }
                // The canvas itself is passed along with chapter and verse.
                midlet.mainMenu.quranPanel.openSurahReturning(chapter, verse, this);
                midlet.display.setCurrent(midlet.mainMenu.quranPanel);
                break;

            case -6:
                // Back leaves this list for good (each search builds a new one), so its timer
                // thread and any label scroll end with it.
                timer.cancel();
                midlet.display.setCurrent((Displayable) returnScreen);
                break;

            case -2:
                selectNext();
                break;

            case -1:
                selectPrevious();
                break;

            default:
                break;
        }
    }

    protected final void keyReleased(int keyCode) {
    }

    protected final void keyRepeated(int keyCode) {
    }

    /**
     * Drag gestures from the shared tracker become key presses, so they obey the same loading and
     * overlay blocks as keys.
     */
    protected final void pointerDragged(int x, int y) {
        midlet.mainMenu.pointerTracker.setCurrent(x, y);
        switch (midlet.mainMenu.pointerTracker.detectGesture()) {
            case 21:
                keyPressed(-2);
                break;

            case 22:
                keyPressed(-4);
                break;

            case 23:
                keyPressed(-1);
                break;

            case 24:
                keyPressed(-3);
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Records the start point that later gesture detection compares against.
        midlet.mainMenu.pointerTracker.setStart(x, y);
    }

    /**
     * Release gestures map to back (-6) or to opening the entry (-5, -7).
     */
    protected final void pointerReleased(int x, int y) {
        midlet.mainMenu.pointerTracker.setEnd(x, y);
        switch (midlet.mainMenu.pointerTracker.detectGesture()) {
            case 31:
                keyPressed(-6);
                break;

            case 32:
                keyPressed(-5);
                break;

            case 33:
                keyPressed(-7);
        }
    }

    /**
     * Builds the screen buffer and a highlight bar image: a tiled backdrop with a filled band and
     * an arrow frame at each end. It then sets row counts, configures the scroll bar and draws the
     * list.
     */
    static void loadResources(VerseCanvas canvas) {
        canvas.buffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        Image[] arrows = canvas.midlet.loader.loadImageFrames("/mth.ui/mth.op/mth.sd", 2, false);
        canvas.arrowWidth = (short) arrows[0].getWidth();
        Image tile = canvas.midlet.loader.loadImage("/mth.ui/mth.op/mth.ct");
        int tileWidth = tile.getWidth();
        int tileHeight = tile.getHeight();
        canvas.viewWidth = (short) (ScreenConfig.screenHeight - 
                10 - 10);
        canvas.rowHeight = tileHeight;
        canvas.highlight = Image.createImage(canvas.viewWidth, tileHeight);
        Graphics g = canvas.highlight.getGraphics();
        // One extra column makes the tiles cover the full width; viewWidth 220 and tile width 16
        // give 14 columns, 224 pixels.
        TiledLayer backdrop = new TiledLayer(canvas.viewWidth / tileWidth + 1, 1, tile, tileWidth, tileHeight);
        backdrop.setPosition(0, 0);
        backdrop.fillCells(0, 0, backdrop.getColumns(), backdrop.getRows(), 1);
        backdrop.paint(g);
        g.setColor(0xf6efc0);
        g.fillRect(0, 0, canvas.arrowWidth, tileHeight);
        g.fillRect(canvas.viewWidth - canvas.arrowWidth, 0, canvas.arrowWidth, tileHeight);
        g.drawImage(arrows[0], 0, 0, 0);
        g.drawImage(arrows[1], canvas.viewWidth - canvas.arrowWidth, 0, 0);
        // An empty entries array gives 0 rows, and visibleRows is then capped to 0 as well.
        canvas.totalRows = (short) (canvas.entries.length / 4);
        // For a 320-pixel height with header 30, footer 30 and rows 20 high, 13 rows fit.
        canvas.visibleRows = (ScreenConfig.screenWidth - (ScreenConfig.headerHeight + ScreenConfig.footerHeight)) / canvas.rowHeight;
        if (canvas.totalRows < canvas.visibleRows) {
            canvas.visibleRows = canvas.totalRows;
        }
        // The scroll bar is configured first because drawList paints it into the buffer.
        canvas.updateScrollBar();
        canvas.drawList();
        // loading is cleared after the buffer and scroll bar are complete, so paint and key handling
        // never see half-built state; busy after it, so no paint in between starts a second loader.
        canvas.midlet.loading.stopPreview();
        canvas.loading = false;
        canvas.busy = false;
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Sets rowDirty so the next paint redraws only the cursor row from scrollTask's data and
     * offset; it always returns true.
     */
    static boolean markRowDirty(VerseCanvas canvas, boolean flag) {
        canvas.rowDirty = true;
        return true;
    }
}
