/*
 * Shows one surah's text page by page on a full-screen MIDP canvas, with a goto-page dialog, a
 * bookmark notice, an options menu, auto-scroll and switches for orientation and font size. Text
 * is laid out by the shared TextLayout and drawn once into an off-screen buffer by renderBuffer.
 * paint only copies that buffer and lays the menu, dialog or keypad over it. When loadPending is
 * set, the first paint starts a loading animation and a BackgroundRunner thread; the static
 * finishLoading then reloads the text, renders and clears the flags, and keyPressed ignores keys
 * while loading runs. Hardware keys, keyFromBytes, soft-key menu choices and touch gestures all go
 * through keyPressed, and the back key and the actions that open other screens (except the help
 * page) set loadPending so the next showing reloads.
 */
package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogPanel extends Canvas {
    /**
     * True until finishLoading has run for the current opening; while it is set, paint shows the
     * loading view instead of the text buffer.
     */
    private boolean loadPending = true;
    /**
     * Set once paint has started the background load, so later paints only draw the loading
     * animation and keyPressed drops every key.
     */
    private boolean loadingInProgress = false;
    private boolean searchMode = false;  // Showing a search result
    /**
     * While true, initLayout measures header, footer and body height; it is cleared after the
     * first measurement.
     */
    private boolean firstLayout = true;
    /**
     * reloadText keeps cursorPos instead of jumping to pageNumber while this is set, and
     * finishLoading rebuilds the layout first and clears it after reloading.
     */
    private boolean restorePosition = false;  // Keep the reading position when coming back
    private byte headerHeight = (byte) ScreenConfig.headerHeight;
    private byte sideMargin = 15;
    private byte leftMargin = 0;
    private byte topPadding = 5;
    private byte bottomPadding = 3;
    /**
     * Vertical start of the text block after renderBuffer centres the whole lines in the text
     * area.
     */
    private int textTop;
    private int headerOffset;
    private HablolMatin midlet;
    private TextLayout textLayout;
    private byte footerHeight;
    /**
     * Background image for the current orientation: the rotated menu background in landscape, the
     * unrotated one in portrait.
     */
    private Image background;
    /**
     * Off-screen image holding the fully drawn page; in landscape it holds the rotated result once
     * renderBuffer has finished.
     */
    private Image buffer;
    /**
     * Text area size in the unrotated drawing space, recomputed by updateLayout for each
     * orientation.
     */
    private int textAreaHeight;
    private int textAreaWidth;
    /**
     * Space between header and footer minus the paddings, fixed by the first initLayout.
     */
    private int bodyHeight;
    private boolean menuOpen;  // Side menu expanded
    private int surahNumber;
    private int pageNumber;
    /**
     * Character offset of the page last chosen in the goto dialog.
     */
    private int startIndex;
    /**
     * Character offset that reloadText scrolls to; it is saved from the page top before leaving so
     * the reading position survives the reload.
     */
    private int cursorPos;
    private MessageDialog msg;
    private NumberField numberField;
    private OverlayPanel keypad;
    private boolean dialogActive = false;
    private boolean keypadVisible = false;
    private short iconX;
    private short iconY;
    /**
     * 0 when no dialog is open, 1 for the goto-page dialog with its number field, 2 for the notice
     * shown after a bookmark.
     */
    private byte dialogType;
    private int fieldHeight;
    private int fieldWidth;
    /**
     * Chooses the screen the back key shows: 1 TextInputCanvas, 2 InfoScreen, 3 EditorScreen, 4
     * AboutScreen, each cast from returnTarget, so openWithReturn sets both together.
     */
    private byte returnKind;
    private boolean ignoreRelease = false;  // Ignore click flag
    private boolean autoScroll = false;  // Auto scroll enabled
    /**
     * The live repeating task while auto-scroll runs, null when it is stopped; it is scheduled on
     * timer.
     */
    private RefreshTask refreshTask;
    private Timer timer;
    private String searchText;
    private int searchOffset;
    private SearchForm searchForm;
    /**
     * Only ever set to true, in keyPressed; nothing in this class clears it, so once an audio
     * translation enables it the first menu entry stays.
     */
    private boolean showFullMenu = false;  // Menu keeps its first item
    private Object returnTarget;

    /**
     * Creates the auto-scroll timer and a one-field NumberField owned by this canvas for the goto
     * dialog, and switches to full-screen so the buffer covers the display.
     */
    public DialogPanel(HablolMatin midlet, TextLayout textLayout) {
        this.midlet = midlet;
        this.textLayout = textLayout;
        this.timer = new Timer();
        this.numberField = new NumberField(this.midlet, this.midlet.numFont);
        this.numberField.setOwner(this);
        this.numberField.setFieldCount(1);
        setFullScreenMode(true);
    }

    /**
     * Places the shared scroll bar in portrait coordinates: 12 pixels in from the screenHeight
     * edge, starting below the header. Its visible-line count is integer division, e.g. a
     * 198-pixel text area with 18-pixel lines gives 11.
     */
    private void layoutScrollBarPortrait() {
        this.midlet.mainMenu.scrollBar.setBordered(false);
        this.midlet.mainMenu.scrollBar.setOffset(ScreenConfig.screenHeight - 5 - 5 - 2, ScreenConfig.headerHeight);
        this.midlet.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight - 20);
        this.midlet.mainMenu.scrollBar.setScrollData(this.textLayout.totalLines, this.textAreaHeight / this.textLayout.lineHeight, this.textLayout.lineHeight);
    }

    /**
     * Coordinates are in the unrotated landscape drawing space that renderBuffer later rotates, so
     * the bar sits next to the footer edge and spans the screenHeight side minus the margins.
     */
    private void layoutScrollBarLandscape() {
        this.midlet.mainMenu.scrollBar.setBordered(false);
        this.midlet.mainMenu.scrollBar.setOffset(ScreenConfig.screenWidth - 5 - ScreenConfig.footerHeight, this.leftMargin + 26);
        this.midlet.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenHeight - (this.sideMargin + this.leftMargin) - 40);
        this.midlet.mainMenu.scrollBar.setScrollData(this.textLayout.totalLines, this.textAreaHeight / this.textLayout.lineHeight, this.textLayout.lineHeight);
    }

    /**
     * Resets dialog state so paint and keyPressed go back to normal page handling.
     */
    public final void closeDialog() {
        this.dialogActive = false;
        this.msg = null;
        this.dialogType = 0;
    }

    /**
     * Builds a fresh MessageDialog and marks it active. Type 1 sizes a field wide enough for four
     * digits plus the keypad icon, makes the dialog twice that wide and places the number field
     * centred across the screen. Type 2 shows a plain notice. Any other type leaves an active
     * dialog with nothing added.
     */
    private void showDialog(byte type, byte[] data) {
        this.msg = new MessageDialog(this.midlet);
        this.dialogActive = true;
        this.dialogType = type;
        switch (type) {
            case 1:
                this.fieldHeight = 21;
                // For example, digits 40 pixels wide and a 16-pixel icon give a field 66 wide, so
                // the dialog is 132 wide.
                this.fieldWidth = NumberFont.measureNumber("8888") + 10 + ScreenConfig.keypadIcon.getWidth();
                this.iconX = (short) ((ScreenConfig.screenHeight / 2) + 5);
                this.iconY = (short) (this.fieldHeight + ((ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight) / 2) + 15);
                this.msg.setWidth(this.fieldWidth << 1);
                this.msg.setExtraHeight(this.fieldHeight);
                this.msg.show(this, (byte) 18, data, (byte) 0, (byte) 3, 0);
                // The field sits five pixels above the icon row and is centred across
                // screenHeight, which is the horizontal extent in portrait.
                this.numberField.addField(1, (ScreenConfig.screenHeight - this.fieldWidth) / 2, this.iconY - 5, this.fieldWidth, this.fieldHeight, 3, 1);
                this.numberField.activate();
                return;

            case 2:
                this.msg.show(this, (byte) 18, data, (byte) 2, (byte) 1, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Turns a one-byte key message into a key press. Values other than -8 are digit offsets, so 5
     * becomes KEY_NUM5 (53) and opens the goto dialog. -8 is passed unchanged, and with the goto
     * dialog open it reaches numberField.handleKey.
     */
    public final void keyFromBytes(byte[] data) {
        byte key = data[0];
        if (data[0] != -8) {
            keyPressed(key + KEY_NUM0);
            return;
        }

        keyPressed(key);
    }

    /**
     * Draws in priority order: the loading view, then the menu list alone, then the cached page
     * with any dialog over it. The first paint with loadPending set starts the animation and a
     * BackgroundRunner thread and returns; loadingInProgress stops later paints from starting a
     * second thread.
     */
    public final void paint(Graphics g) {
        if (this.loadPending) {
            if (this.loadingInProgress) {
                this.midlet.loading.draw(g);
                return;
            }

            this.loadingInProgress = true;
            this.midlet.loading.setCanvas(this);
            this.midlet.loading.start();
            (new Thread(new BackgroundRunner(this))).start();
            return;
        }

        if (this.menuOpen) {
            this.midlet.mainMenu.menuController.paintList(g);
            return;
        }

        // The buffer already holds text, scroll bar and labels, so nothing on the page is redrawn
        // here.
        g.drawImage(this.buffer, 0, 0, 0);
        if (this.dialogActive) {
            // The title layer is put at the origin and drawn over the page, under the dialog.
            this.midlet.mainMenu.getTitleLayer().setPosition(0, 0);
            this.midlet.mainMenu.getTitleLayer().paint(g);
            this.msg.paint(g);
            if (this.dialogType == 1) {
                this.numberField.paint(g);
                // The keypad icon and the pop-up keypad appear only on touch screens;
                // pointerPressed toggles keypadVisible when the icon is tapped.
                if (ScreenConfig.touchScreen) {
                    g.drawImage(ScreenConfig.keypadIcon, this.iconX, this.iconY, 0);
                    if (this.keypadVisible) {
                        this.keypad.paint(g);
                    }
                }
            }
        }
    }

    private void loadBackground() {
        this.background = this.midlet.mainMenu.getBackground();
    }

    /**
     * Keeps the reader on the same text across the flip. The character offset of the page top is
     * taken first, then the area is resized and the text laid out at the new width. Only after
     * that does scrollTo map the offset to a line, because line numbers change with the width.
     * Search mode refreshes instead of relaying out, as reloadText does.
     */
    private void toggleOrientation() {
        int pageStart = this.textLayout.getPageStart();
        ScreenConfig.landscape = !ScreenConfig.landscape;
        this.updateLayout();
        this.loadSurahText();
        if (this.searchMode) {
            this.textLayout.refresh();
        } else {
            this.textLayout.relayout();
        }

        if (ScreenConfig.landscape) {
            this.layoutScrollBarLandscape();
        } else {
            this.layoutScrollBarPortrait();
        }

        this.textLayout.scrollTo(pageStart);
        this.midlet.mainMenu.scrollBar.scrollTo(this.textLayout.currentLine);
        this.renderBuffer();
        this.repaint();
    }

    /**
     * Computes the text area for the current orientation, passes width and line count to
     * textLayout, and recreates the buffer. In portrait the width is screenHeight minus 20 with
     * the current margins (15 side, 0 left, 5 spare), so 240 gives 220, and the height is
     * bodyHeight minus 18. The line count is integer division, e.g. 200/18 gives 11.
     */
    private void updateLayout() {
        if (ScreenConfig.landscape) {
            // In landscape the text runs along the body height plus the header, and its height
            // comes from screenHeight minus margins.
            this.textAreaWidth = this.bodyHeight + this.headerOffset - 5;
            this.textAreaHeight = ScreenConfig.screenHeight - (this.sideMargin + this.leftMargin) - 18;
        } else {
            this.textAreaWidth = ScreenConfig.screenHeight - this.sideMargin - this.leftMargin - 5;
            this.textAreaHeight = this.bodyHeight - 18;
        }

        this.textLayout.setMaxWidth(this.textAreaWidth);
        this.textLayout.setMaxLines((byte) (this.textAreaHeight / this.textLayout.lineHeight));
        this.buffer = null;
        if (ScreenConfig.landscape) {
            // Landscape draws into a screenWidth by screenHeight image, paired with a rotated
            // background; renderBuffer rotates the finished picture.
            this.buffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            this.background = ResourceTextUtil.rotateImage(this.midlet.mainMenu.getBackground(), 6);
            return;
        }

        // The portrait buffer is screenHeight wide and screenWidth tall, which is why screenHeight
        // serves as the horizontal extent throughout this class.
        this.buffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        this.background = null;
        this.loadBackground();
    }

    /**
     * Draws the whole page once: fill, background, scroll bar, text, then in portrait the surah
     * title, and finally the footer labels. Landscape content is drawn unrotated and the whole
     * image is then rotated, so the title is skipped there and drawLabels runs on the final image.
     * Any change to text, position or layout must be followed by this before repaint, because
     * paint only copies the buffer.
     */
    private void renderBuffer() {
        if (ScreenConfig.landscape) {
            // The previous landscape pass left the rotated image in buffer, so a fresh unrotated
            // canvas is needed before drawing.
            this.buffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        }

        Graphics graphics;
        (graphics = this.buffer.getGraphics()).setColor(13553358);
        graphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        if (ScreenConfig.landscape) {
            graphics.drawImage(this.background, 0, 0, 0);
            this.textTop = this.leftMargin;
            // Centres the whole lines in the spare height: an area of 200 with 11 lines of 18
            // pixels uses 198, so the text starts 1 pixel lower.
            this.textTop = (this.textAreaHeight - this.textLayout.maxLines * this.textLayout.lineHeight) / 2 + this.textTop;
            this.textLayout.setOrigin(this.bottomPadding, this.textTop + 12);
        } else {
            graphics.drawImage(this.background, 0, 0, 0);
            this.textTop = this.headerOffset;
            this.textTop = (this.textAreaHeight - this.textLayout.maxLines * this.textLayout.lineHeight) / 2 + this.textTop;
            this.textLayout.setOrigin(this.leftMargin + 10, this.textTop + this.topPadding);
        }

        // Scroll bar and text go into the same unrotated image, so in landscape they rotate
        // together.
        this.midlet.mainMenu.scrollBar.paint(graphics);
        this.textLayout.setGraphics(graphics);
        this.textLayout.paint();
        if (ScreenConfig.landscape) {
            this.buffer = ResourceTextUtil.rotateImage(this.buffer, 5);
        }

        Graphics bufferGraphics = this.buffer.getGraphics();
        if (!ScreenConfig.landscape) {
            // Surah title in the header
            byte[] label = MainMenu.getLabelData()[this.surahNumber - 1];
            short labelWidth = this.midlet.loader.measureSmallWidth(label, 0, label.length);
            this.midlet.mainMenu.drawSelection(bufferGraphics, (byte) -1, labelWidth);
            this.midlet.q_font.setText(label, 0, label.length);
            this.midlet.q_font.setGraphics(bufferGraphics);
            this.midlet.q_font.setLineWidth(labelWidth);
            // Centres the title across the screenHeight-wide buffer, 8 pixels from the top: with
            // 240 and a 60-pixel label it starts at x 90.
            this.midlet.q_font.setOrigin((ScreenConfig.screenHeight - labelWidth) / 2, 8);
            this.midlet.q_font.drawPage();
        }

        this.midlet.mainMenu.drawLabels(bufferGraphics, (byte) 3, (byte) 0, (byte) 4);
    }

    /**
     * Single entry point for hardware keys, keyFromBytes and touch gestures. The order matters.
     * Loading or a hidden menu controller blocks everything. Shortcut keys come next, but only
     * when no dialog is open. An open dialog then takes every key. After that come back and
     * direction keys, and last the codes -5 and -7, which open or run the menu.
     */
    protected final void keyPressed(int keyCode) {
        if (this.loadingInProgress || this.midlet.mainMenu.menuController.isHidden()) {
            return;
        }

        // '#', '*' and digit shortcuts
        if (keyCode >= KEY_POUND && keyCode <= KEY_NUM9 && !this.dialogActive) {
            // The range runs from KEY_POUND (35) to KEY_NUM9 (57), so it also admits KEY_STAR (42)
            // and codes such as 40 that fall to default; any code in it closes the menu and stops
            // auto-scroll first.
            this.menuOpen = false;
            this.stopAutoScroll();
            switch (keyCode) {
                case KEY_POUND:
                    this.toggleOrientation();
                    break;

                case KEY_STAR:
                    this.changeFontSize();
                    break;

                case KEY_NUM0:
                    this.showHelpPage();
                    break;

                case KEY_NUM4:
                    this.recordBookmark();
                    break;

                case KEY_NUM5:
                    this.showGotoDialog();
                    break;

                case KEY_NUM7:
                    this.openMailSelection();
                    break;

                case KEY_NUM8:
                    this.openSmsSelection();
                    break;

                case KEY_NUM9:
                    this.openSaveSelection();
                    break;

                default:
                    break;
            }
            return;
        }

        // While a dialog is open it consumes every key, and nothing below runs.
        if (this.dialogActive) {
            if (this.dialogType == 1) {
                switch (keyCode) {
                    // -5 and -7 confirm. An empty or zero entry moves nothing but still closes the
                    // dialog; a valid page scrolls to its start offset and re-renders.
                    case -7:
                    case -5: {
                        String text;
                        int page;
                        if ((text = this.numberField.getText(0)).length() > 0 && (page = Integer.parseInt(text)) > 0) {
                            this.pageNumber = page;
                            this.startIndex = this.pageStart(this.pageNumber);
                            this.textLayout.scrollTo(this.startIndex);
                            this.midlet.mainMenu.scrollBar.scrollTo(this.textLayout.currentLine);
                            this.renderBuffer();
                            this.repaint();
                        }
                        break;
                    }

                    // -6 cancels by breaking out to the shared close steps below without moving.
                    case -6:
                        break;

                    // Any other key edits the field and the dialog stays open; the page entered is
                    // clamped, e.g. with a count of 7, typing 9 replaces the text with 7.
                    default: {
                        this.numberField.handleKey(keyCode);
                        int field = this.numberField.getCurrentIndex();
                        String text;
                        if ((text = this.numberField.getText(field)).length() >= 1) {
                            int value = Integer.parseInt(text);
                            switch (field) {
                                case 0:
                                    // Clamp to the number of pages of the surah
                                    if (value > PageCache.getVerseCount(this.surahNumber)) {
                                        this.numberField.setText(new StringBuffer().append("").append(PageCache.getVerseCount(this.surahNumber)).toString(), field);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }

                        this.repaint();
                        return;
                    }
                }

                // Reached by confirm and cancel alike: clears the typed digits so the next dialog
                // starts empty, then hides and resets the dialog.
                this.numberField.clear();
                this.msg.dismiss();
                this.closeDialog();
            } else if (this.dialogType == 2) {
                // The bookmark notice closes on -5 or -7 and ignores other keys.
                switch (keyCode) {
                    case -7:
                    case -5:
                        this.msg.dismiss();
                        this.closeDialog();
                        break;

                    default:
                        break;
                }
            }

            return;
        }

        // Handles every code except -5 and -7: back, menu navigation and direction keys.
        if (keyCode != -5 && keyCode != -7) {
            // -6 closes an open menu, or otherwise leaves this panel. loadPending is set so the
            // next showing runs a fresh load through paint. Search results go back to textPanel
            // with a restore request; otherwise returnKind picks the screen stored by
            // openWithReturn.
            if (keyCode == -6) {
                if (this.menuOpen) {
                    this.menuOpen = false;
                    this.repaint();
                } else {
                    this.stopAutoScroll();
                    this.loadPending = true;
                    if (this.searchMode) {
                        this.searchMode = false;
                        this.midlet.mainMenu.textPanel.requestRestore();
                        this.midlet.display.setCurrent(this.midlet.mainMenu.textPanel);
                    } else {
                        this.searchMode = false;
                        switch (this.returnKind) {
                            case 1:
                                ((TextInputCanvas) this.returnTarget).requestRestore();
                                this.midlet.display.setCurrent((TextInputCanvas) this.returnTarget);
                                break;

                            case 2:
                                this.midlet.display.setCurrent((InfoScreen) this.returnTarget);
                                break;

                            case 3:
                                this.midlet.display.setCurrent((EditorScreen) this.returnTarget);
                                break;

                            case 4:
                                this.midlet.display.setCurrent((AboutScreen) this.returnTarget);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }

            // With the menu open, direction keys move its cursor instead of the page.
            if (this.menuOpen) {
                this.midlet.mainMenu.menuController.moveCursor(keyCode);
                this.repaint();
                return;
            }

            // Direction codes are remapped in landscape because the page is drawn rotated. In
            // portrait, -1 and -2 scroll and -3 and -4 change surah. In landscape, -1 and -2
            // change surah and -4 and -3 scroll up and down.
            if (keyCode == -1) {
                if (!ScreenConfig.landscape) {
                    this.scrollUp();
                    return;
                }
                this.previousSurah();
            } else if (keyCode == -2) {
                if (!ScreenConfig.landscape) {
                    this.scrollDown();
                    return;
                }
                this.nextSurah();
            } else if (keyCode == -4) {
                if (!ScreenConfig.landscape) {
                    this.nextSurah();
                    return;
                }
                this.scrollUp();
            } else if (keyCode == -3) {
                if (ScreenConfig.landscape) {
                    this.scrollDown();
                    return;
                }
                this.previousSurah();
            }

            return;
        }

        // Soft keys open the options menu or run the chosen item
        if (!this.menuOpen) {
            // Opening the menu stops and clears auto-scroll, then passes the current buffer to
            // showSmall.
            this.stopAutoScroll();
            this.autoScroll = false;
            this.menuOpen = !this.menuOpen;
            this.midlet.mainMenu.menuController.showSmall(this.buffer);
            byte[] autoScrollOnLabel = new byte[]{};
            byte[] autoScrollOffLabel = new byte[]{};
            // Entry n of this table is menu choice n counting from 1: entry 12 carries the same
            // bytes that showHelpPage uses as its title, and choice 12 opens that page.
            byte[][] items = new byte[][]{{3, 58, 16, -33, 72, 27, 4}, {8, 66, 6, 47, 27}, {32, 1, 10, 34, 26, 12, 30}, {5, 27, 76, 33, 55, 1, 4}, new byte[0], {2, 13, 26, -33, 2, 113}, {}, {}, {}, {}, {}, {12, 0, 29, 25, 22, 1}};
            if (this.autoScroll) {
                items[4] = autoScrollOnLabel;
            } else {
                items[4] = autoScrollOffLabel;
            }

            // Only the full menu keeps the first entry; it is enabled when the current translation
            // is marked 1 in audioTranslations.
            if (ScreenConfig.audioTranslations[ScreenConfig.currentTranslation - 1] == 1) {
                this.showFullMenu = true;
            }

            byte[][] shownItems;
            if (this.showFullMenu) {
                shownItems = items;
            } else {
                // The compact menu drops entry 1, so it has 11 items and each shown index is one
                // less than its choice number.
                shownItems = new byte[items.length - 1][];
                System.arraycopy(items, 1, shownItems, 0, shownItems.length);
            }

            this.midlet.mainMenu.menuController.setItems(shownItems, this);
            this.midlet.mainMenu.menuController.setSelectedIndex(1);
            this.repaint();
            return;
        }

        // A second press of -5 or -7 closes the menu and runs the selected choice.
        this.menuOpen = !this.menuOpen;
        int selected = this.midlet.mainMenu.menuController.getSelectedIndex();
        // Realigns compact indices with the full table, e.g. shown index 3 becomes choice 4, which
        // opens the ReaderScreen.
        if (!this.showFullMenu) {
            ++selected;
        }

        switch (selected) {
            // Choice 1 only closes the menu.
            case 1:
                return;
            case 2:
                // Search saves the page top and sets loadPending and restorePosition, so coming
                // back reloads at the same place; inside search results it only repaints.
                if (!this.searchMode) {
                    this.cursorPos = this.textLayout.getPageStart();
                    this.loadPending = true;
                    this.restorePosition = true;
                    this.searchForm = new SearchForm(this.midlet, this, this.surahNumber, this.surahNumber);
                    this.midlet.display.setCurrent(this.searchForm);
                    return;
                }
                this.repaint();
                return;
            case 3:
                this.recordBookmark();
                return;
            case 4: {
                // Same save-and-reload setup, then opens a ReaderScreen on a path built from the
                // current translation number, e.g. translation 3 gives /mth.tr/3/2/com.
                this.cursorPos = this.textLayout.getPageStart();
                this.loadPending = true;
                this.restorePosition = true;
                ReaderScreen reader = new ReaderScreen(this.midlet, this.midlet.n_font);
                reader.loadResource(new StringBuffer().append("/mth.tr/").append(ScreenConfig.currentTranslation).append("/2/com").toString(), new byte[]{}, this);
                this.midlet.display.setCurrent(reader);
                return;
            }
            case 5:
                // Opening the menu already cancelled any task and cleared autoScroll, so this
                // branch schedules a new RefreshTask on the shared timer: first after two seconds,
                // then every two seconds.
                this.autoScroll = !this.autoScroll;
                if (this.autoScroll) {
                    this.refreshTask = new RefreshTask(this);
                    this.timer.schedule(this.refreshTask, 2000L, 2000L);
                } else {
                    this.stopAutoScroll();
                }

                this.repaint();
                return;
            case 6:
                this.showGotoDialog();
                return;
            case 7:
                this.changeFontSize();
                return;
            case 8:
                this.toggleOrientation();
                return;
            case 9:
                this.openMailSelection();
                return;
            case 10:
                this.openSmsSelection();
                return;
            case 11:
                this.openSaveSelection();
                return;
            case 12:
                this.showHelpPage();
                break;
            default:
                break;
        }
    }

    /**
     * Stops at surah 1; otherwise it reloads text for the new surah and re-renders, landing where
     * reloadText decides from pageNumber, restorePosition and search mode.
     */
    private void previousSurah() {
        if (this.surahNumber > 1) {
            this.surahNumber--;
            this.reloadText();
            this.renderBuffer();
            this.repaint();
        }
    }

    /**
     * The upper bound is ScreenConfig.tableSum.
     */
    private void nextSurah() {
        if (this.surahNumber < ScreenConfig.tableSum) {
            this.surahNumber++;
            this.reloadText();
            this.renderBuffer();
            this.repaint();
        }
    }

    /**
     * Moves text and scroll bar one line together so they stay in step, then re-renders because
     * paint only copies the buffer.
     */
    private void scrollUp() {
        this.textLayout.previousLine();
        this.midlet.mainMenu.scrollBar.scrollUp();
        this.renderBuffer();
        this.repaint();
    }

    private void scrollDown() {
        this.textLayout.nextLine();
        this.midlet.mainMenu.scrollBar.scrollDown();
        this.renderBuffer();
        this.repaint();
    }

    /**
     * Held keys do nothing beyond the first press.
     */
    protected final void keyRepeated(int keyCode) {
    }

    /**
     * Reads the current surah's whole text file through pageCache with translation display and
     * flat mode switched on, hands the characters to textLayout and returns their count; callers
     * then relayout or refresh and scroll.
     */
    private int loadSurahText() {
        ScreenConfig.showTranslation = true;
        this.midlet.mainMenu.pageCache.updateBasePath();
        this.midlet.mainMenu.pageCache.enableFlat();
        char[] chars = this.midlet.mainMenu.pageCache.readTextFile((short) this.surahNumber).toCharArray();
        this.textLayout.setText(chars, 0, chars.length);
        return chars.length;
    }

    /**
     * Full rebuild for the current surah: sizes, text, layout or search highlights, scroll bar,
     * then scroll position. The target offset is the start of pageNumber by default, the saved
     * cursorPos when restorePosition is set, and the start of the search range in search mode.
     * finishLoading relies on restorePosition still being set when this runs.
     */
    private void reloadText() {
        this.textLayout.setMaxWidth(this.textAreaWidth);
        this.textLayout.setMaxLines((byte) (this.textAreaHeight / this.textLayout.lineHeight));
        this.loadSurahText();
        if (!this.searchMode) {
            this.textLayout.relayout();
        } else {
            // Highlight the matches of the search text on the current page
            int pageOffset = this.pageStart((short) this.pageNumber);
            // The next page's start closes the search range; on the last page, pageStart returns
            // the end of that page instead.
            int nextPageOffset = this.pageStart((short) (this.pageNumber + 1));
            String text = new String(this.textLayout.text);
            TextSearcher searcher;
            (searcher = new TextSearcher()).setPattern(this.searchText);
            searcher.setText(text, 0, text.length());
            // Worked case: a page start of 1200 and a searchOffset of 35 search from 1235 up to
            // the next page start, and the view later scrolls to 1235.
            searcher.setRange(this.searchOffset + pageOffset, nextPageOffset);
            searcher.reset();
            int matchWidth = this.textLayout.stringWidth(this.searchText);
            int found;
            // Old highlights are cleared before the matches are added, each with its offset, the
            // search text's pixel width and its length.
            this.textLayout.clearSelection();

            while ((found = searcher.indexOfNext()) != -1) {
                this.textLayout.addHighlight(found, matchWidth, this.searchText.length());
            }

            this.textLayout.refresh();
            this.cursorPos = this.searchOffset + pageOffset;
        }

        if (ScreenConfig.landscape) {
            this.layoutScrollBarLandscape();
        } else {
            this.layoutScrollBarPortrait();
        }

        // Outside search mode, and with no saved position, the view opens at the requested page.
        if (!this.restorePosition && !this.searchMode) {
            this.cursorPos = this.pageStart(this.pageNumber);
        }

        this.textLayout.scrollTo(this.cursorPos);
        this.midlet.mainMenu.scrollBar.scrollTo(this.textLayout.currentLine);
    }

    /**
     * Maps a page number of the current surah to a character offset. Pages up to the count from
     * PageCache.getVerseCount use their stored start. One past the count gives the end of the last
     * page, e.g. with 7 pages, page 8 yields start(7) plus length(7).
     */
    private int pageStart(int page) {
        int start;
        if (page <= PageCache.getVerseCount(this.surahNumber)) {
            start = this.midlet.mainMenu.pageCache.getPageStart(page);
        } else {
            int offset = this.midlet.mainMenu.pageCache.getPageStart(page - 1);
            start = offset + this.midlet.mainMenu.pageCache.getPageLength(page - 1);
        }
        return start;
    }

    /**
     * Finds the first page whose start is at or after the current page-top offset, defaulting to
     * the last page. It appends that page with the surah to table 2 for the first translation, or
     * table 3 otherwise, then shows the notice. With starts 0, 400 and 900, offset 400 records
     * page 2 and offset 950 records page 3 by default.
     */
    private void recordBookmark() {
        int pageCount = PageCache.getVerseCount(this.surahNumber);
        short page = (short) pageCount;
        int position = this.textLayout.getPageStart();

        for (short candidate = 1; candidate <= pageCount; ++candidate) {
            if (position <= this.midlet.mainMenu.pageCache.getPageStart(candidate)) {
                page = candidate;
                break;
            }
        }

        if (ScreenConfig.currentTranslation == ScreenConfig.firstTranslation) {
            this.midlet.loader.appendTableEntry((byte) 2, (short) this.surahNumber, page);
        } else {
            this.midlet.loader.appendTableEntry((byte) 3, (short) this.surahNumber, page);
        }
        this.showDialog((byte) 2, new byte[]{});
        this.repaint();
    }

    private void showGotoDialog() {
        this.showDialog((byte) 1, new byte[]{});
    }

    /**
     * Opens the help text in a ReaderScreen with this panel passed along; unlike the other exits,
     * it leaves loadPending unchanged, so coming back shows the existing buffer.
     */
    private void showHelpPage() {
        ReaderScreen reader;
        (reader = new ReaderScreen(this.midlet, this.midlet.n_font)).loadData(new ResourceReader(this.midlet).readResourceEntry(4, "/mth.hl/mth.1"), new byte[]{12, 0, 29, 25, 22, 1}, this, 4);
        this.midlet.display.setCurrent(reader);
    }

    /**
     * Saves the reading offset, flags a reload on return, reloads the surah text into textLayout
     * and hands it to a TextSelectCanvas in mode 1; the save and SMS variants below differ only in
     * the mode byte.
     */
    private void openMailSelection() {
        this.cursorPos = this.textLayout.getPageStart();
        this.loadPending = true;
        this.restorePosition = true;
        this.loadSurahText();
        TextSelectCanvas canvas;
        (canvas = new TextSelectCanvas(this.midlet)).setContent(this, 12, 20, ScreenConfig.screenHeight - 19, ScreenConfig.screenWidth - ScreenConfig.footerHeight - 30, this.textLayout.text, (byte) 1, (byte) this.surahNumber);
        this.midlet.display.setCurrent(canvas);
    }

    /**
     * Same as openMailSelection with mode 3.
     */
    private void openSaveSelection() {
        this.cursorPos = this.textLayout.getPageStart();
        this.loadPending = true;
        this.restorePosition = true;
        this.loadSurahText();
        TextSelectCanvas canvas;
        (canvas = new TextSelectCanvas(this.midlet)).setContent(this, 12, 20, ScreenConfig.screenHeight - 19, ScreenConfig.screenWidth - ScreenConfig.footerHeight - 30, this.textLayout.text, (byte) 3, (byte) this.surahNumber);
        this.midlet.display.setCurrent(canvas);
    }

    /**
     * Same as openMailSelection with mode 2.
     */
    private void openSmsSelection() {
        this.cursorPos = this.textLayout.getPageStart();
        this.loadPending = true;
        this.restorePosition = true;
        this.loadSurahText();
        TextSelectCanvas canvas;
        (canvas = new TextSelectCanvas(this.midlet)).setContent(this, 12, 20, ScreenConfig.screenHeight - 19, ScreenConfig.screenWidth - ScreenConfig.footerHeight - 30, this.textLayout.text, (byte) 2, (byte) this.surahNumber);
        this.midlet.display.setCurrent(canvas);
    }

    /**
     * Cycles the font and recomputes the line count for the new line height before reloading, then
     * scrolls back to the saved character offset; the scroll bar is laid out afterwards so its
     * totals match the new layout.
     */
    private void changeFontSize() {
        int position = this.textLayout.getPageStart();
        this.textLayout.cycleFontSize();
        this.textLayout.setMaxWidth(this.textAreaWidth);
        this.textLayout.setMaxLines(this.textAreaHeight / this.textLayout.lineHeight);
        this.loadSurahText();
        if (this.searchMode) {
            this.textLayout.refresh();
        } else {
            this.textLayout.relayout();
        }

        this.textLayout.scrollTo(position);
        if (ScreenConfig.landscape) {
            this.layoutScrollBarLandscape();
        } else {
            this.layoutScrollBarPortrait();
        }

        this.midlet.mainMenu.scrollBar.scrollTo(this.textLayout.currentLine);
        this.renderBuffer();
        this.repaint();
    }

    /**
     * Prepares a normal, non-search opening: it clears the saved position and search mode,
     * recalculates the layout, and records the surah, the page and the screen the back key returns
     * to. The text itself loads through paint when loadPending is set.
     */
    public final void openWithReturn(int surahNumber, int pageNumber, Object returnTarget, byte returnKind) {
        this.cursorPos = 0;
        this.searchMode = false;
        this.restorePosition = false;
        this.initLayout();
        this.surahNumber = surahNumber;
        this.pageNumber = pageNumber;
        this.returnTarget = returnTarget;
        this.returnKind = returnKind;
    }

    /**
     * Recomputes the layout and leaves search mode, without touching surah, page or saved
     * position.
     */
    public final void resetLayout() {
        this.initLayout();
        this.searchMode = false;
    }

    /**
     * Opens search results: turns search mode on, stores offset and pattern for the highlighting
     * in reloadText, and sets up pageCache with a block size of 10 before loading.
     */
    public final void openTextPage(int surahNumber, int pageNumber, int searchOffset, String searchText) {
        this.searchMode = true;
        this.cursorPos = 0;
        this.initLayout();
        this.surahNumber = surahNumber;
        this.pageNumber = pageNumber;
        this.searchOffset = searchOffset;
        this.searchText = searchText;
        ScreenConfig.showTranslation = true;
        this.midlet.mainMenu.pageCache.updateBasePath();
        this.midlet.mainMenu.pageCache.enableFlat();
        this.midlet.mainMenu.pageCache.setBlockSize((short) 10);
    }

    /**
     * The first call fixes header and footer heights and the body height: screenWidth minus
     * header, footer and 8 pixels of padding, e.g. 320, 30 and 30 give 252. Every call then
     * recomputes the orientation-dependent layout.
     */
    private void initLayout() {
        if (this.firstLayout) {
            this.headerHeight = (byte) ScreenConfig.headerHeight;
            this.textTop = this.headerHeight;
            this.headerOffset = this.headerHeight;
            this.footerHeight = (byte) ScreenConfig.footerHeight;
            this.bodyHeight = ScreenConfig.screenWidth - this.textTop - this.footerHeight - (this.topPadding + this.bottomPadding);
            this.loadBackground();
            this.firstLayout = false;
        }

        this.updateLayout();
    }

    /**
     * Cancels the repeating task if there is one; the autoScroll flag is left as is, and the timer
     * stays available for later tasks.
     */
    private void stopAutoScroll() {
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }
    }

    protected final void hideNotify() {
    }

    /**
     * Records the gesture start and forwards the press to a visible keypad. In the goto dialog it
     * toggles the keypad when the tap lies strictly inside the icon's bounds.
     */
    protected final void pointerPressed(int x, int y) {
        this.midlet.mainMenu.pointerTracker.setStart(x, y);
        if (this.keypadVisible) {
            this.keypad.pointerPressed(x, y);
        }

        if (this.dialogType == 1 && ScreenConfig.touchScreen && x > this.iconX && y > this.iconY && x < this.iconX + ScreenConfig.keypadIcon.getWidth() && y < this.iconY + ScreenConfig.keypadIcon.getHeight()) {
            this.keypadVisible = !this.keypadVisible;
            this.repaint();
        }
    }

    /**
     * A release after a drag gesture that already acted is swallowed once, and the keypad does not
     * see it. Otherwise the tap gestures 31 to 33 map to -6, -5 and -7 before the keypad gets the
     * release.
     */
    protected final void pointerReleased(int x, int y) {
        this.midlet.mainMenu.pointerTracker.setEnd(x, y);
        if (this.ignoreRelease) {
            this.ignoreRelease = false;
            return;
        }

        switch (this.midlet.mainMenu.pointerTracker.detectGesture()) {
            case 31:
                this.keyPressed(-6);
                break;

            case 32:
                this.keyPressed(-5);
                break;

            case 33:
                this.keyPressed(-7);
                break;

            default:
                break;
        }

        if (this.keypadVisible) {
            this.keypad.pointerReleased(x, y);
        }
    }

    /**
     * Drag gestures 21 to 24 map to the direction codes -2, -4, -1 and -3, and set ignoreRelease
     * so lifting the finger does not also count as a tap.
     */
    protected final void pointerDragged(int x, int y) {
        this.midlet.mainMenu.pointerTracker.setCurrent(x, y);
        switch (this.midlet.mainMenu.pointerTracker.detectGesture()) {
            case 21:
                this.ignoreRelease = true;
                this.keyPressed(-2);
                return;

            case 22:
                this.ignoreRelease = true;
                this.keyPressed(-4);
                return;

            case 23:
                this.ignoreRelease = true;
                this.keyPressed(-1);
                break;

            case 24:
                this.ignoreRelease = true;
                this.keyPressed(-3);
                return;

            default:
                break;
        }
    }

    /**
     * Completes a load started by paint. With a saved position the layout is rebuilt first, then
     * the text is reloaded while restorePosition is still true. loadPending and loadingInProgress
     * are cleared only after rendering and keypad setup, so the flags drop only once the buffer is
     * ready.
     */
    static void finishLoading(DialogPanel panel) {
        if (panel.restorePosition) {
            panel.updateLayout();
        }

        panel.reloadText();
        panel.restorePosition = false;
        panel.renderBuffer();
        if (ScreenConfig.touchScreen) {
            panel.keypad = panel.midlet.mainMenu.keypad;
            panel.keypad.attach(panel, (byte) 4, (byte) 15);
            // The keypad sits directly above the footer: screenWidth minus the footer minus its
            // own height.
            int keypadTop = ScreenConfig.screenWidth - ScreenConfig.footerHeight - panel.keypad.getPanelHeight();
            panel.keypad.setTop(keypadTop);
        }

        panel.loadPending = false;
        panel.midlet.loading.stopPreview();
        panel.loadingInProgress = false;
        panel.repaint();
        // serviceRepaints makes the first text paint happen before this method returns.
        panel.serviceRepaints();
    }

    /**
     * Scrolls one line down per call; being static, it lets a helper that holds the panel run the
     * private scrollDown.
     */
    static void autoScrollStep(DialogPanel panel) {
        panel.scrollDown();
    }
}
