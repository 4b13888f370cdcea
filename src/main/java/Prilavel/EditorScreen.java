/*
 * Shows the text resource chosen by surahNumber as a scrollable page on a Canvas. The page is
 * drawn off screen through a BitmapFont into bufferImage, and paint only copies that buffer. The
 * first paint after loadPending is set starts a loading animation and a StartupTask thread;
 * initScreen then lays out, reloads the text, renders the buffer and clears the flags. Keys, soft
 * keys and touch gestures funnel into keyPressed, which drives a popup menu, a verse-number
 * dialog, scrolling, orientation and font changes, and hand-offs to other screens. Before each
 * hand-off the reader's line start is saved, so reloadText can scroll back to it after the next
 * load.
 */
package Prilavel;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Settings read from ScreenConfig, such as landscape, showTranslation and currentTranslation, are
 * static, so changes made here outlast this screen.
 */
public final class EditorScreen extends Canvas {


    /**
     * Supplied by the constructor; it holds the text bytes, line layout and scroll position that
     * most methods here read and move.
     */
    private BitmapFont reader;
    private byte footerHeight;

    /**
     * Background from mainMenu.getBackground(); in landscape updateLayout replaces it with a
     * rotated copy, and renderTitle draws it under the title.
     */
    private Image pageImage;
    /**
     * paint only copies this image, so any change to text or scroll position must be followed by
     * renderBuffer before repaint, or the screen shows the old page.
     */
    private Image bufferImage;
    /**
     * Set by updateLayout in reader coordinates; the height divided by reader.lineHeight gives the
     * lines per page.
     */
    private int textAreaHeight;
    private int textAreaWidth;
    /**
     * Space under the header and above the footer and paddings, computed once in initLayout.
     */
    private int bodyHeight;

    private int headerOffset;

    /**
     * Recomputed on every renderBuffer call as the text block's top edge after vertical centring.
     */
    private int textTop;

    /**
     * While true, paint draws the menu list instead of the page, and other keys move the menu
     * cursor.
     */
    private boolean menuOpen;

    /**
     * Starts true and is set again before each hand-off; the next paint then starts a load instead
     * of drawing, and initScreen clears it.
     */
    private boolean loadPending = true;
    private int surahNumber;
    private int verseIndex;
    private int startIndex;
    /**
     * Text offset of the reader's line start captured before leaving; reloadText scrolls back to
     * it when restorePosition is set.
     */
    private int savedPosition;
    private Canvas returnCanvas;
    /**
     * True from the paint that starts the load until initScreen ends it; keyPressed ignores all
     * input meanwhile.
     */
    private boolean loading = false;
    /**
     * Set by openSurahReturning and cleared by the other open methods; it blocks surah stepping,
     * makes orientation and font changes use reflow, and makes reloadText highlight selected
     * words.
     */
    private boolean compact = false;
    private boolean firstLayout = true;

    /**
     * When set, initScreen re-runs updateLayout and reloadText scrolls to savedPosition instead of
     * the verse start; reloadText clears it afterwards.
     */
    private boolean restorePosition = false;
    private boolean dialogActive = false;
    /**
     * 0 with no dialog, 1 for the verse-number box, 2 for the message shown after a bookmark;
     * keyPressed routes input by it.
     */
    private byte dialogType;


    /**
     * Set when a drag has already fired a gesture, so the release that follows is not also read as
     * a tap.
     */
    private boolean ignoreRelease = false;

    /**
     * topPadding and bottomPadding enter bodyHeight, and bottomPadding is also the text's x origin
     * in landscape.
     */
    private byte headerHeight = (byte) ScreenConfig.headerHeight;
    private byte sideMargin = 15;
    private byte leftMargin = 0;
    private byte topPadding = 5;
    private byte bottomPadding = 3;


    private ReaderCanvas playerScreen;
    private Image titleImage;
    private MessageDialog dialog;
    private NumberField verseInput;
    private int fieldHeight;
    private int fieldWidth;

    private HablolMatin app;
    private boolean keypadVisible = false;
    /**
     * Top-left of the keypad icon in the verse dialog; pointerPressed hit-tests presses against
     * it.
     */
    private short iconX;
    private short iconY;

    /**
     * The repeating task while auto-scroll runs, null otherwise; stopAutoScroll cancels it but
     * keeps timer.
     */
    private CheckTimerTask autoTask;
    private Timer timer;

    private OverlayPanel keypad;
    private boolean autoScroll = false;
    /**
     * Decides whether the menu's first entry is listed; configured recitation audio sets it, and
     * no path here sets it back to false once it is true.
     */
    private boolean showFullMenu = false;


    /**
     * Creates one Timer for auto-scroll tasks and a one-field NumberField owned by this screen for
     * the verse dialog. bufferImage and the text sizes are first set by updateLayout, which the
     * open methods reach through initLayout, so one of them runs before initScreen renders.
     */
    public EditorScreen(HablolMatin app, BitmapFont reader) {
        this.app = app;
        this.reader = reader;
        this.timer = new Timer();
        this.verseInput = new NumberField(this.app, this.app.numFont);
        this.verseInput.setOwner(this);
        this.verseInput.setFieldCount(1);
        this.setFullScreenMode(true);
    }

    /**
     * Places the shared scroll bar in portrait and gives it reader.maxLines, the visible line
     * count and the line height, so it must run after the text is wrapped for maxLines to be
     * current.
     */
    private void layoutScrollBarPortrait() {
        this.app.mainMenu.scrollBar.setBordered(false);
        this.app.mainMenu.scrollBar.setOffset(7, ScreenConfig.headerHeight);
        this.app.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight - 20);
        this.app.mainMenu.scrollBar.setScrollData(this.reader.maxLines, this.textAreaHeight / this.reader.lineHeight, this.reader.lineHeight);
    }

    /**
     * Same data as the portrait layout, but the offset and track length come from screenHeight
     * minus the margins, because the page is drawn rotated.
     */
    private void layoutScrollBarLandscape() {
        this.app.mainMenu.scrollBar.setBordered(false);
        this.app.mainMenu.scrollBar.setOffset(2, this.leftMargin + 26);
        this.app.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenHeight - (this.sideMargin + this.leftMargin) - 40);
        this.app.mainMenu.scrollBar.setScrollData(this.reader.maxLines, this.textAreaHeight / this.reader.lineHeight, this.reader.lineHeight);
    }

    /**
     * Resets the type to 0 so that paint and keyPressed treat the screen as having no dialog;
     * callers dismiss the dialog before this.
     */
    private void closeDialog() {
        this.dialogActive = false;
        this.dialog = null;
        this.dialogType = 0;
    }


    /**
     * A new MessageDialog is built on each call. For type 1 the dialog is twice the field width:
     * if "8888" measures 30 and the icon is 16 wide, fieldWidth is 56 and the dialog 112. The
     * field is centred across screenHeight, 5 pixels above iconY.
     */
    private void showDialog(byte type, byte[] title) {
        this.dialog = new MessageDialog(this.app);
        this.dialogActive = true;
        this.dialogType = type;
        switch (type) {
            case 1:
                this.fieldHeight = 21;
                this.fieldWidth = NumberFont.measureNumber("8888") + 10 + ScreenConfig.keypadIcon.getWidth();
                this.iconX = (short) (ScreenConfig.screenHeight / 2 + 5);
                this.iconY = (short) (this.fieldHeight + (ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight) / 2 + 15);
                this.dialog.setWidth(this.fieldWidth << 1);
                this.dialog.setExtraHeight(this.fieldHeight);
                dialog.show(this, (byte) 15, title, (byte) 0, (byte) 3, 0);
                this.verseInput.addField(1, (ScreenConfig.screenHeight - this.fieldWidth) / 2, this.iconY - 5, this.fieldWidth, this.fieldHeight, 3, 1);
                this.verseInput.activate();
                return;
            case 2:
                dialog.show(this, (byte) 15, title, (byte) 2, (byte) 1, 0);
                break;
            default:
                break;
        }
    }


    /**
     * Turns the first byte into a key code: any value but -8 is an offset from KEY_NUM0, so {5}
     * becomes KEY_NUM5 and opens the verse dialog, while -8 is passed on unchanged.
     */
    public final void pressKeyFromBytes(byte[] keyBytes) {
        byte key = keyBytes[0];
        if (keyBytes[0] != -8) {
            keyPressed(key + KEY_NUM0);
            return;
        }
        keyPressed(key);
    }

    /**
     * The first paint with a load pending sets loading, starts the animation and a StartupTask
     * thread; later paints draw only the animation until initScreen clears both flags. Otherwise
     * it draws the open menu or the buffered page, then any dialog with its title layer, number
     * field, keypad icon and keypad.
     */
    public final void paint(Graphics g) {
        if (this.loadPending) {
            if (this.loading) {
                this.app.loading.draw(g);
                return;
            }
            this.loading = true;
            this.app.loading.setCanvas(this);
            this.app.loading.start();
            new Thread(new StartupTask(this)).start();
            return;
        }
        if (this.menuOpen) {
            this.app.mainMenu.menuController.paintList(g);
            return;
        }
        g.drawImage(this.bufferImage, 0, 0, 0);
        if (this.dialogActive) {
            this.app.mainMenu.getTitleLayer().setPosition(0, 0);
            this.app.mainMenu.getTitleLayer().paint(g);
            this.dialog.paint(g);
            if (this.dialogType == 1) {
                this.verseInput.paint(g);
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
        this.pageImage = this.app.mainMenu.getBackground();
    }


    /**
     * Keeps the reader's text offset across the switch. The line start is saved, the landscape
     * flag flipped, sizes and buffers rebuilt, and the text reloaded and rewrapped to the new
     * width before the scroll bar is sized from the new line count. Scrolling to the saved offset
     * keeps the same text in view, though its line number may change.
     */
    private void toggleOrientation() {
        int oldPosition = this.reader.getLineStart();
        ScreenConfig.landscape = !ScreenConfig.landscape;
        updateLayout();
        loadSurahText();
        if (this.compact) {
            this.reader.reflow();
        } else {
            this.reader.redraw();
        }
        if (ScreenConfig.landscape) {
            layoutScrollBarLandscape();
        } else {
            layoutScrollBarPortrait();
        }
        this.reader.scrollTo(oldPosition);
        this.app.mainMenu.scrollBar.scrollTo(this.reader.currentLine);
        renderBuffer();
        repaint();
    }


    /**
     * In landscape the width comes from bodyHeight and the height from screenHeight; in portrait
     * the reverse. For example, portrait with screenHeight 240, sideMargin 15 and leftMargin 0
     * gives width 220, and bodyHeight 262 gives height 244, which at lineHeight 20 is 12 lines per
     * page.
     */
    private void updateLayout() {
        if (ScreenConfig.landscape) {
            this.textAreaWidth = this.bodyHeight + this.headerOffset - 5;
            this.textAreaHeight = ScreenConfig.screenHeight - (this.sideMargin + this.leftMargin) - 18;
        } else {
            this.textAreaWidth = ScreenConfig.screenHeight - this.sideMargin - this.leftMargin - 5;
            this.textAreaHeight = this.bodyHeight - 18;
        }
        this.reader.setLineWidth(this.textAreaWidth);
        this.reader.setLinesPerPage((byte) (this.textAreaHeight / this.reader.lineHeight));
        // The background is fetched again before rotating, so the landscape rotation is applied to
        // the background from mainMenu rather than to an earlier result.
        this.bufferImage = null;
        this.pageImage = null;
        loadBackground();
        if (ScreenConfig.landscape) {
            // The landscape buffer is screenWidth wide and screenHeight tall, the reverse of the
            // portrait one; the background is turned with mode 6 here and the finished page with
            // mode 5 in renderBuffer.
            this.bufferImage = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            this.pageImage = ResourceTextUtil.rotateImage(this.pageImage, 6);
            return;
        }
        this.bufferImage = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
    }

    /**
     * Redraws the whole page: fill, background, scroll bar, then the reader's visible lines. The
     * text block is centred vertically: with textAreaHeight 244 and 12 lines of 20, 4 pixels are
     * left over and 2 are added to textTop. In landscape a new buffer is drawn unrotated and then
     * rotated as a whole.
     */
    private void renderBuffer() {
        if (ScreenConfig.landscape) {
            this.bufferImage = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        }
        Graphics buffer = this.bufferImage.getGraphics();
        buffer.setColor(13553358);
        buffer.fillRect(0, 0, this.bufferImage.getWidth(), this.bufferImage.getHeight());
        if (ScreenConfig.landscape) {
            buffer.drawImage(this.pageImage, 0, 0, 0);
            this.textTop = this.leftMargin;
            this.textTop = ((this.textAreaHeight - this.reader.linesPerPage * this.reader.lineHeight) / 2) + this.textTop;
            this.reader.setOrigin(this.bottomPadding, this.textTop + 15);
        } else {
            buffer.drawImage(this.pageImage, 0, 0, 0);
            this.textTop = this.headerOffset;
            this.textTop = ((this.textAreaHeight - this.reader.linesPerPage * this.reader.lineHeight) / 2) + this.textTop;
            this.reader.setOrigin(this.leftMargin + 10, this.textTop + this.topPadding);
        }
        // The scroll bar goes in before the text, so any overlapping text is drawn on top of it.
        this.app.mainMenu.scrollBar.paint(buffer);
        this.reader.setGraphics(buffer);
        this.reader.drawPage();
        if (ScreenConfig.landscape) {
            this.bufferImage = ResourceTextUtil.rotateImage(this.bufferImage, 5);
        }
        // A new Graphics is taken because in landscape bufferImage now refers to the rotated
        // image, not the one drawn into above; the title is only added in portrait.
        Graphics graphics = this.bufferImage.getGraphics();
        if (!ScreenConfig.landscape) {
            graphics.drawImage(this.titleImage, 0, 0, 0);
        }
        this.app.mainMenu.drawLabels(graphics, (byte) 3, (byte) 0, (byte) 4);
    }

    /**
     * Copies the background, draws a selection bar as wide as the title, then centres the title
     * with q_font at y 8. The title is entry surahNumber - 1 of getLabelData(), so surahNumber
     * starts at 1. q_font is shared, and its text, graphics and width are overwritten here.
     */
    private void renderTitle() {
        this.titleImage = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.headerHeight);
        Graphics bg = this.titleImage.getGraphics();
        bg.drawImage(this.pageImage, 0, 0, 0);
        byte[] title = MainMenu.getLabelData()[this.surahNumber - 1];
        short width = this.app.loader.measureSmallWidth(title, 0, title.length);
        this.app.mainMenu.drawSelection(bg, (byte) -1, width);
        this.app.q_font.setText(title, 0, title.length);
        this.app.q_font.setGraphics(bg);
        this.app.q_font.setLineWidth(width);
        this.app.q_font.setOrigin((ScreenConfig.screenHeight - width) / 2, 8);
        this.app.q_font.drawPage();
    }

    /**
     * The resource name is the bare decimal index, so index 2 reads "2", resolved relative to this
     * class. A missing resource or any exception gives an empty array, and the reader then has no
     * text.
     */
    private byte[] readResource(int index) {
        byte[] result = new byte[0];
        try {
            InputStream stream;
            if ((stream = getClass().getResourceAsStream(new StringBuffer().append("").append(index).toString())) == null) {
                return result;
            }
            result = ResourceTextUtil.readAll(stream);
            stream.close();
            return result;
        } catch (Exception exception) {
            exception.printStackTrace();
            return result;
        }
    }


    /**
     * Input is ignored while loading or while menuController reports hidden. With no dialog open,
     * keys KEY_POUND to KEY_NUM9 are shortcuts that close the menu and stop auto-scroll first.
     * With a dialog open, keys go to it. Otherwise -5 or -7 opens the menu or acts on its
     * selection, -6 closes the menu or leaves, and -1 to -4 scroll or change surahNumber.
     */
    protected final void keyPressed(int keyCode) {
        if (this.loading || this.app.mainMenu.menuController.isHidden()) {
            return;
        }
        // The range spans codes 35 to 57, so codes between the shortcuts, and digits 1, 2, 3, 6
        // and 8, fall to the default case and do nothing.
        if (keyCode >= KEY_POUND && keyCode <= KEY_NUM9 && !this.dialogActive) {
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
                case KEY_NUM9:
                    this.openSaveSelection();
                    break;
                default:
                    break;
            }
            // the key that opened a box is not typed into it
            return;
        }
        // A type 2 dialog closes only on -5 or -7 and swallows other keys; a type 1 dialog sends
        // keys to the number field.
        if (this.dialogActive) {
            if (this.dialogType != 1) {
                if (this.dialogType == 2 && (keyCode == -7 || keyCode == -5)) {
                    this.dialog.dismiss();
                    this.closeDialog();
                    return;
                }
                return;
            }
            int i;
            String text;
            switch (keyCode) {
                case -7:
                case -5:
                    // A positive entry jumps: findVerseStart sets startIndex, the reader and
                    // scroll bar move there, and the page is redrawn. Empty or zero skips the
                    // jump. In both cases control falls into the -6 case, which clears the field
                    // and closes the dialog.
                    if ((text = this.verseInput.getText(0)).length() > 0 && (i = Integer.parseInt(text)) > 0) {
                        this.verseIndex = i;
                        this.findVerseStart();
                        this.reader.scrollTo(this.startIndex);
                        this.app.mainMenu.scrollBar.scrollTo(this.reader.currentLine);
                        this.renderBuffer();
                        this.repaint();
                    }
                case -6:
                    this.verseInput.setText("", 0);
                    this.verseInput.clear();
                    this.dialog.dismiss();
                    this.closeDialog();
                    return;
                default:
                    // After each key the entry is capped: if PageCache.getVerseCount returns 7 and
                    // 12 is typed, the text becomes "7".
                    this.verseInput.handleKey(keyCode);
                    i = this.verseInput.getCurrentIndex();
                    if ((text = this.verseInput.getText(i)).length() >= 1) {
                        int num = Integer.parseInt(text);
                        switch (i) {
                            case 0:
                                if (num > PageCache.getVerseCount(this.surahNumber)) {
                                    this.verseInput.setText(new StringBuffer().append("").append(PageCache.getVerseCount(this.surahNumber)).toString(), i);
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    this.repaint();
                    return;
            }
        }
        // On a closed menu this stops auto-scroll and shows a small menu over bufferImage built
        // from twelve byte-coded labels; on an open menu it closes it and acts on the selection.
        if (keyCode == -5 || keyCode == -7) {
            if (!this.menuOpen) {
                this.stopAutoScroll();
                this.autoScroll = false;
                this.menuOpen = !this.menuOpen;
                this.app.mainMenu.menuController.showSmall(this.bufferImage);
                byte[] autoScrollOnLabel = {};
                byte[] autoScrollOffLabel = {};
                byte[][] menuItems = {{98, 13, 0, 117, 41},
                        {5, 13, 8, 22, 113, -33, -84},
                        {5, 13, 8, 22, 113, -33, -83},
                        {5, 95, 66, 33, 13},
                        {},
                        {32, 1, 10, 34, 26, 12, 30},
                        new byte[0],
                        {},
                        {},
                        {},
                        {},
                        {12, 0, 29, 25, 22, 1}};
                if (this.autoScroll) {
                    menuItems[6] = autoScrollOnLabel;
                } else {
                    menuItems[6] = autoScrollOffLabel;
                }
                if (ScreenConfig.recitationAudio > 0) {
                    this.showFullMenu = true;
                }
                byte[][] shownItems;
                if (this.showFullMenu) {
                    shownItems = menuItems;
                } else {
                    // the first entry is left out unless the full list is enabled
                    shownItems = new byte[menuItems.length - 1][];
                    System.arraycopy(menuItems, 1, shownItems, 0, shownItems.length);
                    this.showFullMenu = false;
                }
                this.app.mainMenu.menuController.setItems(shownItems, this);
                this.app.mainMenu.menuController.setSelectedIndex(1);
                this.repaint();
                return;
            }
            this.menuOpen = !this.menuOpen;
            // Case numbers match indexes into menuItems in both layouts. In the short list, entry
            // 0 shows menuItems[1], so one is added. Entry 0 of the full list has no case and does
            // nothing.
            int selected = this.app.mainMenu.menuController.getSelectedIndex();
            if (!this.showFullMenu) {
                selected++;
            }
            switch (selected) {
                // Cases 1 to 4 leave this screen, so each saves the line start and sets
                // loadPending and restorePosition, and the next paint after returning reloads and
                // scrolls back.
                case 1:
                    this.savedPosition = this.reader.getLineStart();
                    this.loadPending = true;
                    this.restorePosition = true;
                    this.verseIndex = this.readVerseNumber();
                    this.playerScreen = new ReaderCanvas(this.app, this);
                    this.playerScreen.setPosition2(this.surahNumber, this.verseIndex);
                    this.app.display.setCurrent(this.playerScreen);
                    return;
                // A verse of 0 becomes 1 except for surahNumber 9 and 1. The case picks the
                // translation; when unicodeTranslations marks it with 1 the dialogPanel is opened,
                // otherwise the translationPanel.
                case 2:
                    this.savedPosition = this.reader.getLineStart();
                    this.loadPending = true;
                    this.restorePosition = true;
                    this.verseIndex = this.readVerseNumber();
                    if (this.verseIndex == 0 && this.surahNumber != 9 && this.surahNumber != 1) {
                        this.verseIndex++;
                    }
                    ScreenConfig.currentTranslation = ScreenConfig.firstTranslation;
                    ScreenConfig.showTranslation = true;
                    if (ScreenConfig.unicodeTranslations[ScreenConfig.currentTranslation - 1] == 1) {
                        this.app.mainMenu.dialogPanel.openWithReturn(this.surahNumber, this.verseIndex, this, (byte) 3);
                        this.app.display.setCurrent(this.app.mainMenu.dialogPanel);
                        return;
                    }
                    this.app.mainMenu.translationPanel.open(this.surahNumber, this.verseIndex, this);
                    this.app.display.setCurrent(this.app.mainMenu.translationPanel);
                    return;
                case 3:
                    this.savedPosition = this.reader.getLineStart();
                    this.loadPending = true;
                    this.restorePosition = true;
                    this.verseIndex = this.readVerseNumber();
                    if (this.verseIndex == 0 && this.surahNumber != 9 && this.surahNumber != 1) {
                        this.verseIndex++;
                    }
                    ScreenConfig.currentTranslation = ScreenConfig.secondTranslation;
                    ScreenConfig.showTranslation = true;
                    if (ScreenConfig.unicodeTranslations[ScreenConfig.currentTranslation - 1] == 1) {
                        this.app.mainMenu.dialogPanel.openWithReturn(this.surahNumber, this.verseIndex, this, (byte) 3);
                        this.app.display.setCurrent(this.app.mainMenu.dialogPanel);
                        return;
                    }
                    this.app.mainMenu.translationPanel.open(this.surahNumber, this.verseIndex, this);
                    this.app.display.setCurrent(this.app.mainMenu.translationPanel);
                    return;
                // Opens the translationPanel at the current verse with showTranslation cleared.
                case 4:
                    this.savedPosition = this.reader.getLineStart();
                    this.loadPending = true;
                    this.restorePosition = true;
                    this.verseIndex = this.readVerseNumber();
                    if (this.verseIndex == 0 && this.surahNumber != 9 && this.surahNumber != 1) {
                        this.verseIndex++;
                    }
                    ScreenConfig.showTranslation = false;
                    this.app.mainMenu.translationPanel.open(this.surahNumber, this.verseIndex, this);
                    this.app.display.setCurrent(this.app.mainMenu.translationPanel);
                    return;
                case 5:
                    this.showGotoDialog();
                    return;
                case 6:
                    this.recordBookmark();
                    return;
                // Turning auto-scroll on schedules a new CheckTimerTask with both delay and period
                // of scrollInterval seconds, so 3 runs it every 3000 ms.
                case 7:
                    this.autoScroll = !this.autoScroll;
                    if (this.autoScroll) {
                        this.autoTask = new CheckTimerTask(this);
                        this.timer.schedule(this.autoTask, ScreenConfig.scrollInterval * 1000, ScreenConfig.scrollInterval * 1000);
                    } else {
                        this.stopAutoScroll();
                    }
                    this.repaint();
                    return;
                case 8:
                    this.changeFontSize();
                    return;
                case 9:
                    this.toggleOrientation();
                    return;
                case 10:
                    this.openMailSelection();
                    return;
                case 11:
                    this.openSaveSelection();
                    return;
                case 12:
                    this.showHelpPage();
                    return;
                default:
                    return;
            }
        }
        // -6 closes an open menu, or else stops auto-scroll, saves the position and shows
        // returnCanvas. Execution continues, but -6 matches none of the checks below.
        if (keyCode == -6) {
            if (this.menuOpen) {
                this.menuOpen = false;
                this.repaint();
            } else {
                this.stopAutoScroll();
                this.loadPending = true;
                this.restorePosition = true;
                this.savedPosition = this.reader.getLineStart();
                this.app.display.setCurrent(this.returnCanvas);
            }
        }
        if (this.menuOpen) {
            this.app.mainMenu.menuController.moveCursor(keyCode);
            repaint();
            return;
        }
        // The page is drawn rotated in landscape, so the codes are remapped: -1 and -2 scroll in
        // portrait but change surahNumber in landscape, and -4 and -3 do the reverse.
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
            } else {
                this.previousSurah();
            }
        }
    }

    /**
     * Steps back one surahNumber, not below 1 and only outside compact mode. reloadText then goes
     * to the start of verse verseIndex, which keeps its old value.
     */
    private void previousSurah() {
        if (this.surahNumber > 1 && !this.compact) {
            this.surahNumber--;
            renderTitle();
            reloadText();
            renderBuffer();
            repaint();
        }
    }

    /**
     * Steps forward one surahNumber, up to ScreenConfig.tableSum and only outside compact mode.
     */
    private void nextSurah() {
        if (this.surahNumber < ScreenConfig.tableSum && !this.compact) {
            this.surahNumber++;
            renderTitle();
            reloadText();
            renderBuffer();
            repaint();
        }
    }

    /**
     * Moves the reader and the scroll bar by one line together so they stay in step, then redraws.
     */
    private void scrollUp() {
        this.reader.previousLine();
        this.app.mainMenu.scrollBar.scrollUp();
        renderBuffer();
        repaint();
    }

    private void scrollDown() {
        this.reader.nextLine();
        this.app.mainMenu.scrollBar.scrollDown();
        renderBuffer();
        repaint();
    }


    /**
     * A held key repeats its press, so scrolling continues and shortcuts fire again.
     */
    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }


    /**
     * Replaces the reader's text with the resource for surahNumber and returns its length, 0 when
     * none was found; callers rewrap with redraw or reflow afterwards.
     */
    private int loadSurahText() {
        byte[] data = readResource(this.surahNumber);
        this.reader.setText(data, 0, data.length);
        return data.length;
    }

    /**
     * Rewraps the text to the current area and sizes the scroll bar, then picks the scroll target:
     * savedPosition when restorePosition is set, otherwise the start of verse verseIndex. In
     * compact mode it also highlights each selected word inside that verse and may take the start
     * offset from q_font.
     */
    private void reloadText() {
        this.reader.setLineWidth(this.textAreaWidth);
        this.reader.setLinesPerPage((byte) (this.textAreaHeight / this.reader.lineHeight));
        loadSurahText();
        if (!this.compact) {
            this.reader.redraw();
        } else {
            this.reader.redraw();
            int i = 0;
            short count = 1;
            // Counts byte 92 as findVerseStart does: i stops just past the (verseIndex - 1)th one,
            // so verseIndex 3 stops after the second.
            while (i < this.reader.text.length && count < this.verseIndex) {
                if (this.reader.text[i] == 92) {
                    count = (short) (count + 1);
                }
                i++;
            }
            int line = i;
            startIndex = line;
            // Ids 14190 to 14288 move up by 240 and ids 14289 to 14528 move down by 99, swapping
            // the two blocks: 14200 becomes 14440 and 14289 becomes 14190. Other ids index items
            // unchanged.
            for (int i2 = 0; i2 < this.app.mainMenu.wordListPanel.selectedIds.length; i2++) {
                short temp;
                if (((temp = this.app.mainMenu.wordListPanel.selectedIds[i2]) - 99) >= 14190 && temp - 99 < 14430) {
                    temp = (short) (temp - 99);
                } else if (temp + 240 >= 14430 && temp + 240 < 14529) {
                    temp = (short) (temp + 240);
                }
                // Items at index 14190 or 165 match anywhere; the rest must be followed by byte 93
                // or 94.
                if (temp == 14190 || temp == 165) {
                    this.highlightMatches(this.reader.text, this.app.mainMenu.wordListPanel.items[temp], line, false);
                } else {
                    this.highlightMatches(this.reader.text, this.app.mainMenu.wordListPanel.items[temp], line, true);
                }
            }
            int result;
            // 9999999 means q_font has no result; any other value becomes the scroll target.
            if ((result = this.app.q_font.takeResult()) != 9999999) {
                this.startIndex = result;
            }
        }
        if (ScreenConfig.landscape) {
            layoutScrollBarLandscape();
        } else {
            layoutScrollBarPortrait();
        }
        // A saved position takes priority over the verse start and is used only once.
        if (this.restorePosition) {
            this.reader.scrollTo(this.savedPosition);
            this.app.mainMenu.scrollBar.scrollTo(this.reader.currentLine);
            this.restorePosition = false;
            return;
        }
        if (!this.compact) {
            findVerseStart();
        }
        this.reader.scrollTo(this.startIndex);
        this.app.mainMenu.scrollBar.scrollTo(this.reader.currentLine);
        this.restorePosition = false;
    }

    // bytes in 84..91 and 98..116 are skipped while comparing text with the pattern
    private void highlightMatches(byte[] text, byte[] pattern, int start, boolean highlight) {
        // The scan runs to the first byte 92 at or after start. Because pos is incremented before
        // each test, it begins at index 0 when start is 0 and at start + 1 otherwise.
        int pos = start;
        int len = pattern.length;
        short width = this.app.loader.measureSmallWidth(pattern, 0, pattern.length);
        int verseEnd;
        for (verseEnd = start; text[verseEnd] != 92; verseEnd++) {
        }
        if (start == 0) {
            pos = -1;
        }
        while (pos < verseEnd) {
            pos++;
            // A match can only begin on a byte outside the skipped ranges, and skipped pattern
            // bytes are passed over. Text bytes are compared by absolute value, so a text byte of
            // -40 matches a pattern byte of 40.
            if ((text[pos] <= 97 || text[pos] >= 117) && (text[pos] >= 92 || text[pos] <= 83)) {
                boolean mismatch = false;
                int k = 0;
                int j = pos;
                while (k < len) {
                    if ((pattern[k] <= 97 || pattern[k] >= 117) && (pattern[k] >= 92 || pattern[k] <= 83)) {
                        while (text[j] > 97 && text[j] < 117 || text[j] < 92 && text[j] > 83) {
                            j++;
                        }
                        if (Math.abs(text[j]) != pattern[k]) {
                            mismatch = true;
                            break;
                        }
                        k++;
                        j++;
                    } else {
                        k++;
                    }
                }
                if (!mismatch) {
                    while (text[j] > 97 && text[j] < 117 || text[j] < 92 && text[j] > 83) {
                        j++;
                    }
                    if (!highlight || text[j] == 93 || text[j] == 94) {
                        // Walking back from the match to start or to a 93 or 94 byte, the decimal
                        // form of each byte below 84 is appended: bytes 4 then 1 just before the
                        // match give "14". The match counts only if this is "", "41", "52", "93"
                        // or "94".
                        int i = pos - 1;
                        String header;
                        for (header = ""; i >= start && text[i] != 93 && text[i] != 94; i--) {
                            if (text[i] < 84) {
                                header = new StringBuffer().append(header).append(String.valueOf(text[i])).toString();
                            }
                        }
                        boolean inScope = header.compareTo("41") == 0 || header.compareTo("52") == 0 || header.compareTo("") == 0 || header.compareTo("93") == 0 || header.compareTo("94") == 0;
                        // The last matched text byte must be outside the skipped ranges or equal
                        // the last pattern byte; the highlight covers len bytes from pos, drawn at
                        // the pattern's measured width.
                        if (inScope && ((text[j - 1] <= 97 || text[j - 1] >= 117) && (text[j - 1] >= 92 || text[j - 1] <= 83) || text[j - 1] == pattern[k - 1])) {
                            this.reader.addHighlight(pos, width, len);
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends a type 1 table entry with surahNumber and the verse at the current line, turning 0
     * into 1 as the menu cases do, then shows the type 2 message.
     */
    private void recordBookmark() {
        this.verseIndex = readVerseNumber();
        if (this.verseIndex == 0 && this.surahNumber != 9 && this.surahNumber != 1) {
            this.verseIndex++;
        }
        this.app.loader.appendTableEntry((byte) 1, (short) this.surahNumber, (short) this.verseIndex);
        showDialog((byte) 2, new byte[]{});
    }

    private void showGotoDialog() {
        showDialog((byte) 1, new byte[]{});
    }


    /**
     * Saves the position like the other hand-offs, then opens a ReaderScreen on entry 3 of
     * "/mth.hl/mth.1" with this screen to return to.
     */
    private void showHelpPage() {
        this.loadPending = true;
        this.restorePosition = true;
        this.savedPosition = this.reader.getLineStart();
        ReaderScreen readerScreen = new ReaderScreen(this.app, this.app.n_font);
        byte[] title = new byte[]{12, 0, 29, 25, 22, 1};
        ResourceReader helpReader = new ResourceReader(this.app);
        byte[] entry = helpReader.readResourceEntry(3, "/mth.hl/mth.1");
        readerScreen.loadData(entry, title, this, 3);
        this.app.display.setCurrent(readerScreen);
    }

    /**
     * Reloads the current text, because the reader's bytes go straight to the TextSelectionCanvas;
     * openSaveSelection differs only in passing 3 instead of 1. The area is screenHeight - 19 wide
     * and screenWidth - footerHeight - 30 tall.
     */
    private void openMailSelection() {
        this.loadPending = true;
        this.restorePosition = true;
        this.savedPosition = this.reader.getLineStart();
        loadSurahText();
        TextSelectionCanvas textSelectionCanvas = new TextSelectionCanvas(this.app, (byte) 1);
        int w = ScreenConfig.screenHeight - 19;
        int h = ScreenConfig.screenWidth - ScreenConfig.footerHeight - 30;
        textSelectionCanvas.setup(this, (byte) 1, 12, 20, w, h, this.reader.text, (byte) 1, (byte) this.surahNumber);
        this.app.display.setCurrent(textSelectionCanvas);
    }

    private void openSaveSelection() {
        this.loadPending = true;
        this.restorePosition = true;
        this.savedPosition = this.reader.getLineStart();
        loadSurahText();
        TextSelectionCanvas textSelectionCanvas = new TextSelectionCanvas(this.app, (byte) 1);
        int w = ScreenConfig.screenHeight - 19;
        int h = ScreenConfig.screenWidth - ScreenConfig.footerHeight - 30;
        textSelectionCanvas.setup(this, (byte) 1, 12, 20, w, h, this.reader.text, (byte) 3, (byte) this.surahNumber);
        this.app.display.setCurrent(textSelectionCanvas);
    }

    /**
     * Keeps the text offset while cycling to the next font: lines per page are recomputed from the
     * new lineHeight, then the text is rewrapped and scrolled back before the scroll bar is
     * resized.
     */
    private void changeFontSize() {
        int oldCursor = this.reader.getLineStart();
        this.reader.cycleFont();
        this.reader.setLineWidth(this.textAreaWidth);
        this.reader.setLinesPerPage(this.textAreaHeight / this.reader.lineHeight);
        this.loadSurahText();
        if (this.compact) {
            this.reader.reflow();
        } else {
            this.reader.redraw();
        }
        this.reader.scrollTo(oldCursor);
        if (ScreenConfig.landscape) {
            this.layoutScrollBarLandscape();
        } else {
            this.layoutScrollBarPortrait();
        }
        this.app.mainMenu.scrollBar.scrollTo(this.reader.currentLine);
        this.renderBuffer();
        this.repaint();
    }

    /**
     * From the current line start, skips bytes of 10 or more and negative bytes, then reads
     * following bytes up to 9 as digits, lowest first: bytes 3, 2, 1 give "123". Offset 0 gives 0
     * unless surahNumber is 9 or 1. If the text ends before any digit, digits is empty and
     * parseShort throws NumberFormatException.
     */
    private short readVerseNumber() {
        String digits = "";
        int i = this.reader.getLineStart();
        if (i == 0 && this.surahNumber != 9 && this.surahNumber != 1) {
            return 0;
        }
        while (i < this.reader.text.length && (this.reader.text[i] >= 10 || this.reader.text[i] <= -1)) {
            i++;
        }
        while (i < this.reader.text.length && this.reader.text[i] <= 9) {
            digits = new StringBuffer().append(this.reader.text[i]).append(digits).toString();
            i++;
        }
        return Short.parseShort(digits);
    }

    /**
     * Opens at the top: no saved offset, compact off, layout rebuilt, and verseIndex 0 so
     * findVerseStart gives 0. restorePosition keeps its earlier value.
     */
    public final void openSurah(int surah, Canvas screen) {
        this.savedPosition = 0;
        this.compact = false;
        initLayout();
        this.surahNumber = surah;
        this.verseIndex = 0;
        this.returnCanvas = screen;
        renderTitle();
    }

    /**
     * Like openSurah, but starts at the given verse and clears restorePosition so that the verse
     * start is used.
     */
    public final void openSurahVerse(int surah, int verse, Canvas screen) {
        this.savedPosition = 0;
        this.restorePosition = false;
        this.compact = false;
        initLayout();
        this.surahNumber = surah;
        this.verseIndex = verse;
        this.returnCanvas = screen;
        renderTitle();
    }

    /**
     * Like openSurahVerse, but sets compact, which turns on word highlighting and blocks surah
     * stepping.
     */
    public final void openSurahReturning(int surah, int verse, Canvas screen) {
        this.savedPosition = 0;
        this.restorePosition = false;
        initLayout();
        this.returnCanvas = screen;
        this.surahNumber = surah;
        this.verseIndex = verse;
        this.compact = true;
        renderTitle();
    }

    /**
     * Only the first call derives the fixed sizes: screenWidth 320, header 30, footer 20 and
     * paddings 5 and 3 give bodyHeight 262. Every call then runs updateLayout.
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
        updateLayout();
    }

    // verses are separated by byte 92; finds where the current verse begins
    private void findVerseStart() {
        // startIndex ends just past the (verseIndex - 1)th separator, so verses 0 and 1 both give
        // 0; with too few separators it ends at text.length.
        short count = 1;
        if (this.verseIndex == 0) {
            this.startIndex = 0;
            return;
        }
        this.startIndex = 0;
        while (this.startIndex < this.reader.text.length && count < this.verseIndex) {
            if (this.reader.text[this.startIndex] == 92) {
                count++;
            }
            this.startIndex++;
        }
    }

    /**
     * Cancels and forgets the current task; timer stays usable for the next one.
     */
    private void stopAutoScroll() {
        if (this.autoTask != null) {
            this.autoTask.cancel();
            this.autoTask = null;
        }
    }


    /**
     * Drops the ReaderCanvas reference each time this screen is shown again.
     */
    protected final void showNotify() {
        this.playerScreen = null;
    }


    /**
     * Records the gesture start and passes the press to a visible keypad. In the verse dialog on a
     * touch screen, a press strictly inside the keypad icon shows or hides the keypad.
     */
    protected final void pointerPressed(int x, int y) {
        this.app.mainMenu.pointerTracker.setStart(x, y);
        if (this.keypadVisible) {
            this.keypad.pointerPressed(x, y);
        }
        if (this.dialogType == 1 && ScreenConfig.touchScreen && x > this.iconX && y > this.iconY && x < this.iconX + ScreenConfig.keypadIcon.getWidth() && y < this.iconY + ScreenConfig.keypadIcon.getHeight()) {
            this.keypadVisible = !this.keypadVisible;
            repaint();
        }
    }


    /**
     * Unless a drag already fired, the release completes a gesture: 31, 32 and 33 act as keys -6,
     * -5 and -7; a visible keypad then gets the release.
     */
    protected final void pointerReleased(int x, int y) {
        this.app.mainMenu.pointerTracker.setEnd(x, y);
        if (this.ignoreRelease) {
            this.ignoreRelease = false;
            return;
        }
        switch (this.app.mainMenu.pointerTracker.detectGesture()) {
            case 31:
                keyPressed(-6);
                break;
            case 32:
                keyPressed(-5);
                break;
            case 33:
                keyPressed(-7);
                break;
        }
        if (this.keypadVisible) {
            this.keypad.pointerReleased(x, y);
        }
    }


    /**
     * Checked on every move: gestures 21 to 24 act as keys -2, -4, -1 and -3 and set
     * ignoreRelease, so the release adds nothing.
     */
    protected final void pointerDragged(int x, int y) {
        this.app.mainMenu.pointerTracker.setCurrent(x, y);
        switch (this.app.mainMenu.pointerTracker.detectGesture()) {
            case 21:
                this.ignoreRelease = true;
                keyPressed(-2);
                return;
            case 22:
                this.ignoreRelease = true;
                keyPressed(-4);
                return;
            case 23:
                this.ignoreRelease = true;
                keyPressed(-1);
                break;
            case 24:
                this.ignoreRelease = true;
                keyPressed(-3);
                return;
            default:
                return;
        }
    }

    /**
     * Finishes a load: rebuilds the layout when returning to a saved position, reloads and renders
     * the text, and on touch screens attaches the shared keypad above the footer. It then clears
     * loadPending and loading and forces an immediate paint.
     */
    static void initScreen(EditorScreen screen) {
        if (screen.restorePosition) {
            screen.updateLayout();
        }
        screen.reloadText();
        screen.renderBuffer();
        if (ScreenConfig.touchScreen) {
            screen.keypad = screen.app.mainMenu.keypad;
            screen.keypad.attach(screen, (byte) 4, (byte) 13);
            // With screenWidth 320, footer 20 and a 100-pixel panel, the keypad top is 200.
            int keypadTop = ScreenConfig.screenWidth - ScreenConfig.footerHeight - screen.keypad.getPanelHeight();
            screen.keypad.setTop(keypadTop);
        }
        screen.loadPending = false;
        screen.app.loading.stopPreview();
        screen.loading = false;
        screen.repaint();
        screen.serviceRepaints();
    }

    /**
     * These static methods give other classes in the package access to private members.
     */
    static BitmapFont getReader(EditorScreen screen) {
        return screen.reader;
    }

    static void scrollDownFor(EditorScreen screen) {
        screen.scrollDown();
    }

    /**
     * Forgets autoTask without cancelling it and returns null.
     */
    static CheckTimerTask clearAutoTask(EditorScreen screen, CheckTimerTask checkTimerTask) {
        screen.autoTask = null;
        return null;
    }

}
