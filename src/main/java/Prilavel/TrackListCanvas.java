/*
 * Shows a six-row settings list on a full-screen canvas and lets keys or pointer gestures edit it.
 * The first paint only starts a loading animation and a worker thread; the static loadImages, once
 * run, builds the back buffer and the row and slider images, ends the loading state and draws the
 * list. redrawItems paints background, highlight and row texts into the back buffer, and paint
 * copies that buffer to the screen and then overlays the options menu, one frame of a scrolling
 * row, or the slider popup. keyPressed holds the list logic: rows 1 to 3 open a nine-step slider
 * popup, row 4 a two-entry options menu, and rows 5 and 6 a sub-list of resource titles, each
 * writing its result into static ScreenConfig fields. The back key saves settings through
 * SettingStore and returns to the main menu, and pointer gestures and repeated up or down keys are
 * turned into key codes for keyPressed.
 */
package Prilavel;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The text renderer, options menu and scroll bar belong to the main menu and are shared with it,
 * so this code sets their graphics, width and scroll data again before each use.
 */
public final class TrackListCanvas extends Canvas {

    private HablolMatin app;
    private TextFont textRenderer;
    private ScrollListPainter optionsMenu;
    private ScrollBar scrollBar;
    private Image backBuffer;
    private Image rowHighlightImage = null;
    private Image selectorImage = null;
    private Image cursorImage = null;
    /**
     * True until loadImages finishes; while true, paint draws nothing of the list.
     */
    private boolean isLoading = true;
    /**
     * Set by the first paint and cleared by loadImages; keyPressed ignores all keys while it is
     * set.
     */
    private boolean loadingStarted = false;
    private boolean popupOpen = false;
    /**
     * False until the first paint after opening has read the stored value and placed the slider
     * cursor.
     */
    private boolean popupPositioned = false;
    private boolean inOptions;
    /**
     * Raised by markShowSelection and cleared by the paint that uses it, so each raise gives one
     * frame of scrolling text.
     */
    private boolean showSelection = false;
    /**
     * When true the rows show items instead of the rows from buildItems.
     */
    private boolean inSubList = false;
    /**
     * Popup keys act only while this is 1; opening sets 1 and closePopup resets it to 0.
     */
    private byte popupState;
    /**
     * Width of the slider image; popupInnerWidth is this minus both side tiles.
     */
    private final short panelWidth = (short)(ScreenConfig.screenHeight - 50);
    private short borderWidth;
    private short contentWidth;
    private short rowHeight;
    /**
     * 6 for the main list, or the sub-list length while inSubList is set.
     */
    private byte rowCount = 6;
    /**
     * These keep selectedIndex == firstVisibleIndex + cursorRow; every key branch below changes
     * two of them together so the sum stays right.
     */
    private byte firstVisibleIndex = 0;
    private int visibleRows = 0;
    private int cursorRow = 0;
    private int selectedIndex = 0;
    /**
     * Main-list position kept while the sub-list is shown and restored when it closes.
     */
    private byte savedFirstIndex = 0;
    private int savedSelectedIndex = 0;
    private int savedCursorRow = 0;
    private byte[][] items = null;
    /**
     * 0-based cell of the slider, kept within 0 to 8 by the left and right keys.
     */
    private byte popupSelection = 0;
    private int selectorX;
    private int selectorBaseX;
    private short popupInnerWidth;
    private short popupInnerHeight;
    private MessageDialog popupMenu;
    /**
     * Null whenever no row scrolls; paint draws the scrolling overlay only while it is set.
     */
    private AnimationTask scrollTask;
    private Timer timer;

	/**
	 * Only shared objects and the timer are taken here; images and sizes wait for loadImages.
	 */
	public TrackListCanvas(HablolMatin app) {
		this.app = app;
		this.textRenderer = this.app.t_font;
		this.optionsMenu = this.app.mainMenu.menuController;
		this.scrollBar = this.app.mainMenu.scrollBar;
		this.timer = new Timer();
		this.setFullScreenMode(true);
	}

    public final void paint(Graphics g) {
        if (this.isLoading) {
            if (this.loadingStarted) {
                this.app.loading.draw(g);
                return;
            }

            // Setting the flag first makes later paints show only the loading animation and makes
            // keyPressed drop keys until loadImages clears it.
            this.loadingStarted = true;
            this.app.loading.setCanvas(this);
            this.app.loading.start();
            // ViewRunnable runs on its own thread, so this paint returns without waiting for it.
            new Thread(new ViewRunnable(this)).start();
            return;
        }

        // The back buffer already holds the whole list frame, so only overlays are drawn after
        // this copy.
        g.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        // While the options menu is open nothing else is overlaid.
        if (this.inOptions) {
            this.optionsMenu.paintList(g);
            return;
        }

        // The highlight is drawn over the back buffer just for this one paint and is then cleared,
        // so the scroll timer must set it again before each frame of the scrolling text. A key
        // can drop the task after a tick has set the flag; the flag then waits for the next task.
        if (this.showSelection && this.scrollTask != null) {
            this.showSelection = false;
            // Same row position as in redrawItems; e.g. headerHeight 40, cursorRow 2 and rowHeight
            // 30 give 100.
            int rowTopY = ScreenConfig.headerHeight + this.cursorRow * this.rowHeight;
            g.drawImage(
                this.rowHighlightImage,
                15,
                rowTopY + (this.rowHeight - this.rowHighlightImage.getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT
            );
            // Same clip as redrawItems; its width is also the width above which redrawItems makes
            // a row scroll, e.g. contentWidth 220 and borderWidth 8 give x 18 and width 214.
            g.clipRect(5 + this.borderWidth + 5, ScreenConfig.headerHeight, this.contentWidth - (this.borderWidth << 1) + 10, ScreenConfig.screenWidth);
            this.textRenderer.setGraphics(g);
            this.textRenderer.setMaxWidth(this.contentWidth);
            this.textRenderer.setText(this.scrollTask.text, 0, this.scrollTask.text.length);
            // The x offset is the scroll task's current position; y centres one text line in the
            // row.
            this.textRenderer.setOffset(this.scrollTask.position, rowTopY + (this.rowHeight - this.textRenderer.lineHeight) / 2);
            this.textRenderer.drawText();
            // The clip is reset to the whole screen so the popup below is not cut by the row clip.
            g.setClip(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        }

        if (this.popupOpen) {
            app.mainMenu.getTitleLayer().setPosition(0, 0);
            app.mainMenu.getTitleLayer().paint(g);
            this.popupMenu.paint(g);

            int popupLeft = this.popupMenu.getLeft() + 13;
            // The dialog was opened with extra height of the slider height plus 20, so this places
            // the slider in that reserved space, 20 pixels above the dialog bottom.
            int popupTop = this.popupMenu.getTop() + this.popupMenu.getDialogHeight() - this.selectorImage.getHeight() - 20;

            if (!this.popupPositioned) {
                // The popup opens only from rows 1 to 3, so one of these cases always applies.
                switch(this.selectedIndex + 1) {
                    case 1:
                        this.popupSelection = ScreenConfig.volume;
                        break;
                    case 2:
                        this.popupSelection = ScreenConfig.repeatCount;
                        break;
                    case 3:
                        this.popupSelection = ScreenConfig.scrollInterval;
                }

                // The popup keeps a 0-based selection while the ScreenConfig values hold it 1-based;
                // the confirm key adds the 1 back before storing.
                this.popupSelection--;
                // Nine cells share the inner width, e.g. 180 / 9 = 20 pixels, so stored value 3
                // becomes cell 2 and selectorX = selectorBaseX + 40.
                int cellWidth = this.popupInnerWidth / 9;
                // The slider image is panelWidth wide and popupInnerWidth is panelWidth minus two
                // side tiles, so this equals popupLeft plus one side-tile width, the left edge of
                // the inner area.
                this.selectorBaseX = popupLeft + (this.selectorImage.getWidth() - this.popupInnerWidth) / 2;
                this.selectorX = this.selectorBaseX + cellWidth * this.popupSelection;
                this.popupPositioned = true;
            }

            g.drawImage(this.selectorImage, popupLeft, popupTop, Graphics.TOP | Graphics.LEFT);
            // selectorImage height minus popupInnerHeight is two top-tile heights, so the cursor
            // sits one top tile plus 2 pixels below popupTop, inside the padding loadImages left.
            g.drawImage(this.cursorImage, this.selectorX, popupTop + (this.selectorImage.getHeight() - this.popupInnerHeight) / 2 + 2, Graphics.TOP | Graphics.LEFT);

            // Fixed byte tails appended to the row 2 and row 3 labels.
            byte[] stepHSuffix = {(byte)223, 21, 13, 5, 37, 113};
            byte[] stepISuffix = {(byte)223, 44, 1, 24, 33, 113};
            byte[] label = null;
            switch(this.selectedIndex + 1) {
                case 1:
                    // Same scale as the row text in buildItems; e.g. cell 4 gives "(50)".
                    String sel = "(" + (this.popupSelection + 1) * 10 + ")";
                    label = ResourceTextUtil.encodeTextBytes(sel);
                    break;
                case 2:
                    String hText = (this.popupSelection + 1) + ")";
                    byte[] hBytes = ResourceTextUtil.encodeTextBytes(hText);
                    // Layout: the encoded number and ")", then the fixed tail, then one final byte
                    // 198.
                    label = new byte[hBytes.length + stepHSuffix.length + 1];
                    System.arraycopy(hBytes, 0, label, 0, hBytes.length);
                    System.arraycopy(stepHSuffix, 0, label, hText.length(), stepHSuffix.length);
                    label[label.length - 1] = (byte)198;
                    break;
                case 3:
                    String iText = (this.popupSelection + 1) + ")";
                    byte[] iBytes = ResourceTextUtil.encodeTextBytes(iText);
                    label = new byte[iBytes.length + stepISuffix.length + 1];
                    System.arraycopy(iBytes, 0, label, 0, iBytes.length);
                    System.arraycopy(stepISuffix, 0, label, iText.length(), stepISuffix.length);
                    label[label.length - 1] = (byte)198;
                    break;
            }

            // The label width is measured first so it can be centred; e.g. width 240 and text 60
            // give x 90.
            short textWidth = this.app.loader.measureTitleWidth(label, 0, label.length);
            this.textRenderer.setGraphics(g);
            this.textRenderer.setMaxWidth(textWidth);
            this.textRenderer.setLinesPerPage(1);
            this.textRenderer.setOffset((ScreenConfig.screenHeight - textWidth) / 2, this.popupMenu.getTop() + this.textRenderer.lineHeight - 10);
            this.textRenderer.setText(label, 0, label.length);
            this.textRenderer.drawText();
        }
    }

    /**
     * Needs rowHeight from loadImages, and scrollTo uses selectedIndex, so callers set
     * selectedIndex before calling. E.g. screenWidth 320, header and footer 40 each, rowHeight 30
     * give 8 rows, capped to 6 by rowCount.
     */
    private void configureScroller() {
        this.visibleRows = (ScreenConfig.screenWidth - (ScreenConfig.headerHeight + ScreenConfig.footerHeight)) / this.rowHeight;
        if (this.rowCount < this.visibleRows) {
            this.visibleRows = this.rowCount;
        }

        this.scrollBar.setBordered(false);
        this.scrollBar.setOffset(7, ScreenConfig.headerHeight);
        this.scrollBar.setViewHeight(5, ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight - 20);
        // With 6 rows and 6 visible this passes 11.
        this.scrollBar.setScrollData(rowCount + (this.visibleRows - 1), this.visibleRows, this.rowHeight);
        this.scrollBar.scrollTo(this.selectedIndex);
    }

    /**
     * Rebuilds the whole back buffer from the current state and ends with repaint; every state
     * change in the list goes through here.
     */
    private void redrawItems() {
        Graphics g = this.backBuffer.getGraphics();
        g.drawImage(app.mainMenu.getBackground(), 0, 0, Graphics.TOP | Graphics.LEFT);
        app.mainMenu.drawSelection(g, (byte)7, 0);
        app.mainMenu.drawLabels(g, (byte)3, (byte)0, (byte)5);
        // The highlight goes under the cursor row, vertically centred as in paint.
        g.drawImage(
            this.rowHighlightImage,
            15,
            ScreenConfig.headerHeight + (this.cursorRow * this.rowHeight + (this.rowHeight - this.rowHighlightImage.getHeight()) / 2),
            Graphics.LEFT | Graphics.TOP
        );

        byte[][] displayItems;
        // The main list is rebuilt from ScreenConfig each time, so a value changed in the popup
        // shows at once.
        if (!this.inSubList) {
            displayItems = this.buildItems();
        } else {
            displayItems = this.items;
        }

        this.textRenderer.setGraphics(g);
        this.textRenderer.setMaxWidth(this.contentWidth);
        this.textRenderer.setLinesPerPage(1);
        g.clipRect(5 + this.borderWidth + 5, ScreenConfig.headerHeight, this.contentWidth - (this.borderWidth << 1) + 10, ScreenConfig.screenWidth);
        // Any earlier scroll task stops here, so only the selected row of this redraw can scroll;
        // a row that fits leaves scrollTask null and paint adds no overlay.
        this.cancelScrollTask();

        for(int i = this.firstVisibleIndex; i < this.firstVisibleIndex + this.visibleRows; i++) {
            if (i == this.selectedIndex) {
                short textWidth = this.app.loader.measureTitleWidth(displayItems[i], 0, displayItems[i].length);
                // text wider than the row scrolls on a timer
                if (textWidth > this.contentWidth - (this.borderWidth << 1) + 10) {
                    this.cancelScrollTask();
                    // A TimerTask can be scheduled only once, and the cancel just above leaves
                    // this null, so each scroll gets a new AnimationTask.
                    if (this.scrollTask == null) {
                        this.scrollTask = new AnimationTask(this);
                    }

                    this.scrollTask.text = displayItems[i];
                    this.scrollTask.position = 0;
                    this.scrollTask.limit = textWidth;
                    // Starts after 500 ms and runs every 100 ms; position starts at 0 and limit
                    // holds the full text width.
                    this.timer.schedule(this.scrollTask, 500L, 100L);
                }
            }

            // Rows are placed by their offset from firstVisibleIndex, so row i of the window sits
            // at header plus i row heights.
            int rowY = ScreenConfig.headerHeight + (i - this.firstVisibleIndex) * this.rowHeight;
            this.textRenderer.setOffset(0, rowY + (this.rowHeight - this.textRenderer.lineHeight) / 2);
            this.textRenderer.setText(displayItems[i], 0, displayItems[i].length);
            this.textRenderer.drawText();
        }

        g.setClip(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        this.scrollBar.paint(g);
        this.repaint();
    }

    private void cancelScrollTask() {
        if (this.scrollTask != null) {
            this.scrollTask.cancel();
            this.scrollTask = null;
        }
    }

    /**
     * Returns new arrays on each call, in row order: three setting rows made of a fixed prefix
     * plus "(" and the current value, then three fixed rows. E.g. volume 3 gives a first row
     * ending in "(30".
     */
    private byte[][] buildItems() {
        byte[] stepGPrefix = {5, 25, 17, 33, 111, (byte)223, 72, 11, 0, (byte)223, (byte)199, (byte)171, (byte)171, (byte)172, (byte)206};
        byte[] stepHPrefix = {5, 103, 13, 0, 12, (byte)223, 3, 58, 16, (byte)223, 34, 32, 113, (byte)223, (byte)199, (byte)171, (byte)172, (byte)206};
        byte[] stepIPrefix = {15, 13, 87, 41, (byte)223, 54, 13, 102, 41, (byte)223, 21, 6, 112, (byte)223, (byte)199, (byte)171, (byte)172, (byte)206};
        byte[] optionsItem = {5, 25, 17, 33, 111, (byte)223, 72, 95, 55, 113, (byte)223, 102, 110, 33, 11};
        byte[] listJItem = {0, 24, 6, 58, 1, 35, (byte)223, 5, 13, 8, 22, 113, (byte)223, 0, 26, 108};
        byte[] listKItem = {0, 24, 6, 58, 1, 35, (byte)223, 5, 13, 8, 22, 113, (byte)223, 10, 26, 20};
        byte[] gLabel = ResourceTextUtil.encodeTextBytes("(" + ScreenConfig.volume * 10);
        byte[] hLabel = ResourceTextUtil.encodeTextBytes("(" + ScreenConfig.repeatCount);
        byte[] iLabel = ResourceTextUtil.encodeTextBytes("(" + ScreenConfig.scrollInterval);
        byte[] stepItemG = new byte[stepGPrefix.length + gLabel.length];
        byte[] stepItemH = new byte[stepHPrefix.length + hLabel.length];
        byte[] stepItemI = new byte[stepIPrefix.length + iLabel.length];
        System.arraycopy(stepGPrefix, 0, stepItemG, 0, stepGPrefix.length);
        System.arraycopy(gLabel, 0, stepItemG, stepGPrefix.length, gLabel.length);
        System.arraycopy(stepHPrefix, 0, stepItemH, 0, stepHPrefix.length);
        System.arraycopy(hLabel, 0, stepItemH, stepHPrefix.length, hLabel.length);
        System.arraycopy(stepIPrefix, 0, stepItemI, 0, stepIPrefix.length);
        System.arraycopy(iLabel, 0, stepItemI, stepIPrefix.length, iLabel.length);
        // The index here is selectedIndex, and keyPressed acts on it as 1 to 6.
        byte[][] result = new byte[6][];
        result[0] = stepItemG;
        result[1] = stepItemH;
        result[2] = stepItemI;
        result[3] = optionsItem;
        result[4] = listJItem;
        result[5] = listKItem;
        return result;
    }

    /**
     * Does not dismiss the dialog; callers call dismiss first. popupPositioned is reset on the
     * next open instead.
     */
    public final void closePopup() {
        this.popupOpen = false;
        this.popupMenu = null;
        this.popupState = 0;
    }

    protected final void keyPressed(int keyCode) {
        if (this.loadingStarted) {
            return;
        }

        if (this.popupOpen) {
            // Any other popupState leaves popup keys unanswered.
            if (this.popupState == 1) {
                switch(keyCode) {
                    case -7:
                    case -5:
                        // Back to the 1-based value the ScreenConfig fields hold; e.g. cell 4 is
                        // stored as 5.
                        this.popupSelection++;
                        switch(this.selectedIndex + 1) {
                            case 1:
                                ScreenConfig.volume = this.popupSelection;
                                this.popupMenu.dismiss();
                                this.closePopup();
                                // The redraw rebuilds row texts, so the new value appears in the
                                // list.
                                this.redrawItems();
                                break;
                            case 2:
                                ScreenConfig.repeatCount = this.popupSelection;
                                this.popupMenu.dismiss();
                                this.closePopup();
                                this.redrawItems();
                                break;
                            case 3:
                                ScreenConfig.scrollInterval = this.popupSelection;
                                this.popupMenu.dismiss();
                                this.closePopup();
                                this.redrawItems();
                                break;
                            default:
                                this.popupMenu.dismiss();
                                this.closePopup();
                                this.redrawItems();
                        }
                        break;
                    // Closes the popup without storing the selection.
                    case -6:
                        this.popupMenu.dismiss();
                        this.closePopup();
                        this.redrawItems();
                        break;
                    case -4:
                        // The selection stops on the last of the nine cells, 0 to 8.
                        if (this.popupSelection < 8) {
                            // Moving by the same cell width used for the first placement keeps the
                            // cursor on cell boundaries.
                            int cellWidth = this.popupInnerWidth / 9;
                            this.selectorX += cellWidth;
                            this.popupSelection++;
                            this.repaint();
                        }
                        break;
                    // Moves one cell back, stopping at cell 0.
                    case -3:
                        if (this.popupSelection > 0) {
                            int cellWidth = this.popupInnerWidth / 9;
                            this.selectorX -= cellWidth;
                            this.popupSelection--;
                            this.repaint();
                        }
                }
            }
        } else {
            byte act;
            switch(keyCode) {
                case -7:
                case -5:
                    // Confirm closes the options menu and stores the layout: menu index 1 gives 0,
                    // index 2 gives 1, and any other index leaves it unchanged.
                    if (this.inOptions) {
                        this.inOptions = !this.inOptions;
                        switch(this.optionsMenu.getSelectedIndex()) {
                            case 1:
                                ScreenConfig.keypadLayout = (byte)0;
                                break;
                            case 2:
                                ScreenConfig.keypadLayout = (byte)1;
                        }
                        this.repaint();
                    } else if (this.inSubList) {
                        // savedSelectedIndex still names the row that opened the sub-list, so it
                        // decides which translation field gets the 1-based choice.
                        switch(this.savedSelectedIndex + 1) {
                            case 5:
                                ScreenConfig.firstTranslation = (byte)(this.selectedIndex + 1);
                                break;
                            case 6:
                                ScreenConfig.secondTranslation = (byte)(this.selectedIndex + 1);
                        }

                        this.inSubList = false;
                        this.firstVisibleIndex = this.savedFirstIndex;
                        this.selectedIndex = this.savedSelectedIndex;
                        this.cursorRow = this.savedCursorRow;
                        // rowCount goes back to 6 before configureScroller so the visible rows and
                        // scroll data fit the main list again.
                        this.rowCount = 6;
                        this.configureScroller();
                        this.redrawItems();
                    } else {
                        switch(act = (byte)(this.selectedIndex + 1)) {
                            case 1:
                            case 2:
                            case 3:
                                byte[] title = this.buildItems()[this.selectedIndex];
                                byte[] item = title;
                                // the popup title is the item text up to the first (byte)199 byte
                                for(int i = 0; i < title.length; i++) {
                                    if (title[i] == (byte)199) {
                                        title = new byte[i];
                                        System.arraycopy(item, 0, title, 0, i);
                                        break;
                                    }
                                }

                                // A new dialog is made for each open; popupPositioned false makes
                                // the next paint read the stored value and place the cursor.
                                this.popupMenu = new MessageDialog(this.app);
                                this.popupOpen = true;
                                this.popupState = 1;
                                this.popupPositioned = false;
                                // Reserves room for the slider plus 20 pixels, which the popupTop
                                // formula in paint uses.
                                this.popupMenu.setExtraHeight(this.selectorImage.getHeight() + 20);
                                this.popupMenu.show(this, (byte)17, title, (byte)0, (byte)3, 0);
                                break;
                            case 4:
                                this.inOptions = !this.inOptions;
                                this.optionsMenu.showSmall(this.backBuffer);
                                byte[][] menuMsgs = null;
                                byte[][] menuOptions = {{24, 27, 102, 33, 1}, {15, 27, 24, 31, (byte)223, 0, 12, 32, 103, 66, 27, 23}};
                                // act is 4 on this path, so the two fixed entries are always
                                // passed.
                                switch(act) {
                                    case 4:
                                        menuMsgs = menuOptions;
                                    default:
                                        break;
                                }

                                this.optionsMenu.setItems(menuMsgs, this);
                                // The current layout is preselected, using the same 1 and 2
                                // indexes the confirm key reads.
                                if (ScreenConfig.keypadLayout == 0) {
                                    this.optionsMenu.setSelectedIndex(1);
                                } else if (ScreenConfig.keypadLayout == 1) {
                                    this.optionsMenu.setSelectedIndex(2);
                                }

                                this.repaint();
                                break;
                            case 5:
                            case 6:
                                this.items = this.loadItemResources();
                                this.inSubList = true;
                                // Main-list position is saved before selectedIndex is changed
                                // below.
                                this.savedFirstIndex = this.firstVisibleIndex;
                                this.savedSelectedIndex = this.selectedIndex;
                                this.savedCursorRow = this.cursorRow;
                                // The sub-list length is ScreenConfig.translationCount, one entry per numbered
                                // resource folder.
                                this.rowCount = (byte)this.items.length;
                                if (act == 5) {
                                    // Stored values are 1-based; the list index is 0-based.
                                    this.selectedIndex = ScreenConfig.firstTranslation - 1;
                                } else if (act == 6) {
                                    this.selectedIndex = ScreenConfig.secondTranslation - 1;
                                }

                                // Runs before the window is placed because that needs visibleRows,
                                // and after selectedIndex is set because it scrolls the bar there.
                                this.configureScroller();
                                // Puts the selected title on screen: e.g. 6 visible and
                                // selectedIndex 8 give cursorRow 5 and firstVisibleIndex 3, while
                                // selectedIndex 2 gives cursorRow 2 and firstVisibleIndex 0.
                                this.cursorRow = this.selectedIndex + 1 >= this.visibleRows ? this.visibleRows - 1 : this.selectedIndex;
                                this.firstVisibleIndex = this.selectedIndex + 1 > this.visibleRows ? (byte)(this.selectedIndex - this.visibleRows + 1) : (byte)0;
                                this.redrawItems();
                        }
                    }
                    break;
                case -6:
                    if (this.inOptions) {
                        this.inOptions = !this.inOptions;
                        this.repaint();
                    } else if (this.inSubList) {
                        // Leaves the sub-list without storing the highlighted title.
                        this.inSubList = false;
                        this.firstVisibleIndex = this.savedFirstIndex;
                        this.selectedIndex = this.savedSelectedIndex;
                        this.cursorRow = this.savedCursorRow;
                        this.rowCount = 6;
                        this.configureScroller();
                        this.redrawItems();
                    } else {
                        // Settings are saved before the main menu is shown again.
                        SettingStore settings = new SettingStore(this.app);
                        settings.save();
                        settings.close();
                        this.app.display.setCurrent(this.app.mainMenu);
                    }
                    break;
                case -2:
                    if (this.inOptions) {
                        this.optionsMenu.moveCursor(keyCode);
                        this.repaint();
                    } else {
                        boolean needsRefresh;
                        needsRefresh = false;
                        // visibleRows never exceeds rowCount, so moving the cursor inside the
                        // window stays within the items; e.g. with 6 visible and 9 items the
                        // cursor moves to row 5, then the window shifts until selectedIndex is 8.
                        if (this.cursorRow + 1 < this.visibleRows) {
                            this.selectedIndex++;
                            this.cursorRow++;
                            needsRefresh = true;
                        } else if (this.selectedIndex + 1 < this.rowCount) {
                            this.selectedIndex++;
                            this.firstVisibleIndex++;
                            needsRefresh = true;
                        }

                        if (needsRefresh) {
                            // The scroll bar moves only when the selection did, so it stays in
                            // step at both ends.
                            this.scrollBar.scrollDown();
                            this.redrawItems();
                        }
                    }
                    break;
                case -1:
                    if (this.inOptions) {
                        this.optionsMenu.moveCursor(keyCode);
                        this.repaint();
                    } else {
                        boolean needsRefresh;
                        needsRefresh = false;
                        // At the top of the window the window shifts up, unless the selection is
                        // already item 0.
                        if (this.selectedIndex == this.firstVisibleIndex) {
                            if (this.selectedIndex != 0) {
                                this.selectedIndex--;
                                this.firstVisibleIndex--;
                                needsRefresh = true;
                            }
                        } else {
                            this.selectedIndex--;
                            this.cursorRow--;
                            needsRefresh = true;
                        }

                        if (needsRefresh) {
                            this.scrollBar.scrollUp();
                            this.redrawItems();
                        }
                    }
            }
        }
    }

    /**
     * Reads one title per folder "/mth.tr/N/1/mth.n", for N from 1 to translationCount; a missing resource
     * gives an empty entry, and an error leaves the rest of the array null.
     */
    private byte[][] loadItemResources() {
        // One entry per translation; a count of 0 gives an empty list.
        byte[][] items = new byte[ScreenConfig.translationCount][];
        try {
            for(int i = 0; i < items.length; i++) {
                InputStream is = this.getClass().getResourceAsStream("/mth.tr/" + (i + 1) + "/1/mth.n");
                if (is == null) {
                    items[i] = new byte[0];
                } else {
                    // The whole resource is read; the stream is closed on an error too.
                    try {
                        items[i] = ResourceTextUtil.readAll(is);
                    } finally {
                        is.close();
                    }
                }
            }
        } catch (Exception e) {

        }

        return items;
    }

    protected final void keyReleased(int keyCode) {
    }

    /**
     * Only up and down repeat, so holding left or right in the popup moves one cell per press.
     */
    protected final void keyRepeated(int keyCode) {
        switch(keyCode) {
            case -2:
            case -1:
                this.keyPressed(keyCode);
                break;
        }
    }

    /**
     * Gesture codes 21 to 24 become the key codes that keyPressed treats as down, right, up and
     * left.
     */
    protected final void pointerDragged(int x, int y) {
        app.mainMenu.pointerTracker.setCurrent(x, y);
        switch(app.mainMenu.pointerTracker.detectGesture()) {
            case 21:
                this.keyPressed(-2);
                break;
            case 22:
                this.keyPressed(-4);
                break;
            case 23:
                this.keyPressed(-1);
                break;
            case 24:
                this.keyPressed(-3);
        }
    }

    protected final void pointerPressed(int x, int y) {
        app.mainMenu.pointerTracker.setStart(x, y);
    }

    /**
     * Gesture codes 31 to 33 become the back key and the two confirm keys.
     */
    protected final void pointerReleased(int x, int y) {
        app.mainMenu.pointerTracker.setEnd(x, y);
        switch(app.mainMenu.pointerTracker.detectGesture()) {
            case 31:
                this.keyPressed(-6);
                break;
            case 32:
                this.keyPressed(-5);
                break;
            case 33:
                this.keyPressed(-7);
        }
    }

    /**
     * Builds every image and size the list needs, then in order sets up the scroll bar, ends the
     * loading state and draws the first frame.
     */
    static void loadImages(TrackListCanvas list) {
        // The buffer is screenHeight wide and screenWidth tall, the same orientation all drawing
        // in this class uses.
        list.backBuffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        Image[] barEdges = list.app.loader.loadImageFrames("/mth.ui/mth.op/mth.sd", 2, false);
        list.borderWidth = (short)barEdges[0].getWidth();
        Image rowPattern = list.app.loader.loadImage("/mth.ui/mth.op/mth.ct");
        int patternW = rowPattern.getWidth();
        int patternH = rowPattern.getHeight();
        // 10 pixels of margin are left on each side; rowHeight comes from the pattern height and
        // must be set before configureScroller runs.
        list.contentWidth = (short)(ScreenConfig.screenHeight - 10 - 10);
        list.rowHeight = (short)patternH;
        list.rowHighlightImage = Image.createImage(list.contentWidth, patternH);
        Graphics rg = list.rowHighlightImage.getGraphics();
        // One extra column covers a width that is not a whole number of tiles, e.g. 220 / 32 gives
        // 6 + 1 = 7 tiles; the image bounds cut off the rest.
        TiledLayer rowLayer = new TiledLayer(list.contentWidth / patternW + 1, 1, rowPattern, patternW, patternH);
        rowLayer.setPosition(0, 0);
        rowLayer.fillCells(0, 0, rowLayer.getColumns(), rowLayer.getRows(), 1);
        rowLayer.paint(rg);
        // Fills the two border strips with a fixed colour before the edge images go on top of
        // them.
        rg.setColor(16183232);
        rg.fillRect(0, 0, list.borderWidth, patternH);
        rg.fillRect(list.contentWidth - list.borderWidth, 0, list.borderWidth, patternH);
        rg.drawImage(barEdges[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        rg.drawImage(barEdges[1], list.contentWidth - list.borderWidth, 0, Graphics.TOP | Graphics.LEFT);
        Image[] borderEdges = list.app.loader.loadImageFrames("/mth.ui/mth.tb/mth.lr", 2, false);
        Image[] selectorBarEdges = list.app.loader.loadImageFrames("/mth.ui/mth.tb/mth.ud", 2, true);
        Image innerPattern = list.app.loader.loadImage("/mth.ui/mth.tb/mth.gr");
        list.cursorImage = list.app.loader.loadImage("/mth.ui/mth.tb/mth.nb");
        // Adds 2 pixels of padding above and below the cursor image.
        int cursorHeight = list.cursorImage.getHeight() + 2 + 2;
        // E.g. edge tiles 6 high and a cursor 12 high give 6 + 16 + 6 = 28; popupInnerHeight then
        // is 28 - 12 = 16, the padded cursor height.
        int selectorHeight = selectorBarEdges[0].getHeight() + cursorHeight + selectorBarEdges[0].getHeight();
        int topTileWidth = selectorBarEdges[0].getWidth();
        int topTileHeight = selectorBarEdges[0].getHeight();
        int sideTileWidth = borderEdges[0].getWidth();
        int sideTileHeight = borderEdges[0].getHeight();
        int patternSize = innerPattern.getWidth();
        list.popupInnerWidth = (short)(list.panelWidth - (sideTileWidth << 1));
        list.popupInnerHeight = (short)(selectorHeight - (topTileHeight << 1));
        list.selectorImage = Image.createImage(list.panelWidth, selectorHeight);
        Graphics selectorG = list.selectorImage.getGraphics();
        selectorG.setColor(16178313);
        selectorG.fillRect(0, 0, list.panelWidth, selectorHeight);
        TiledLayer bgLayer = new TiledLayer(list.panelWidth / patternSize + 1, 1, innerPattern, patternSize, innerPattern.getHeight());
        bgLayer.setPosition(0, 0);
        bgLayer.fillCells(0, 0, bgLayer.getColumns(), bgLayer.getRows(), 1);
        bgLayer.paint(selectorG);
        TiledLayer topLayer = new TiledLayer(list.panelWidth / topTileWidth + 1, 1, selectorBarEdges[0], topTileWidth, topTileHeight);
        topLayer.setPosition(0, 0);
        topLayer.fillCells(0, 0, topLayer.getColumns(), topLayer.getRows(), 1);
        topLayer.paint(selectorG);
        // Side strips start below the top strip; their extra row can run past the bottom edge.
        TiledLayer leftLayer = new TiledLayer(1, selectorHeight / sideTileHeight + 1, borderEdges[0], sideTileWidth, sideTileHeight);
        leftLayer.setPosition(0, topTileHeight);
        leftLayer.fillCells(0, 0, leftLayer.getColumns(), leftLayer.getRows(), 1);
        leftLayer.paint(selectorG);
        TiledLayer rightLayer = new TiledLayer(1, selectorHeight / sideTileHeight + 1, borderEdges[1], sideTileWidth, sideTileHeight);
        rightLayer.setPosition(list.panelWidth - sideTileWidth, topTileHeight);
        rightLayer.fillCells(0, 0, rightLayer.getColumns(), rightLayer.getRows(), 1);
        rightLayer.paint(selectorG);
        // The bottom strip is painted last, so it covers side tiles that run into it.
        TiledLayer bottomLayer = new TiledLayer(list.panelWidth / topTileWidth + 1, 1, selectorBarEdges[1], topTileWidth, topTileHeight);
        bottomLayer.setPosition(0, selectorHeight - topTileHeight);
        bottomLayer.fillCells(0, 0, bottomLayer.getColumns(), bottomLayer.getRows(), 1);
        bottomLayer.paint(selectorG);
        // configureScroller runs here because rowHeight is set above.
        list.configureScroller();
        list.app.loading.stopPreview();
        // Clearing both flags ends the loading view in paint and lets keyPressed act again.
        list.isLoading = false;
        list.loadingStarted = false;
        // serviceRepaints makes the first list frame appear before this method returns.
        list.redrawItems();
        list.serviceRepaints();
    }

	/**
	 * Sets the flag that makes the next paint draw one frame of the scrolling row, and returns
	 * true.
	 */
	static boolean markShowSelection(TrackListCanvas list, boolean show) {
		return list.showSelection = true;
	}
}
