/*
 * Shows a full-screen list of pages taken from the main menu's label data. Confirming a page swaps
 * in a six-entry action list: open the page in the Quran panel, in the translation panel with the
 * first, second or no translation, enter a page number, or open a reader screen. The first paint
 * starts the loading animation and a CallbackRunner thread, and finishLoading builds the back
 * buffer and borrows the main menu's list controller and keypad. Keys, pressKey and pointer
 * gestures all end in keyPressed, which branches on loading, inSubPage, overlayShown and
 * overlayMode.
 */
package Prilavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoScreen extends Canvas {
    /**
     * MIDlet whose shared menu, fonts, loading animation and display this screen uses.
     */
    private HablolMatin app;

    /**
     * Borrows the main menu's keypad instead of building one, and sets its top so it ends at the
     * footer: top = screenWidth - footerHeight - panel height.
     */
    private void attachKeypad() {
        int keypadTop;
        keypad = app.mainMenu.keypad;
        keypad.attach(this, (byte) 4, (byte) 12);
        keypadTop = ScreenConfig.screenWidth - ScreenConfig.footerHeight - keypad.getPanelHeight();
        keypad.setTop(keypadTop);
    }

    /**
     * Restores the large page list: it redraws into the back buffer, reloads the label items and
     * reselects pageIndex. This is needed whenever the action list has replaced those items.
     */
    private void showCurrentPage() {
        pageView.showLarge(backBuffer);
        pageView.setItems(MainMenu.getLabelData(), this);
        pageView.setSelectedIndex(pageIndex);
    }

    public final void paint(Graphics graphics) {
        String title;
        // Only the first paint while loading starts the animation and thread. loadStarted makes
        // later paints draw the animation instead of starting it again.
        if (loading) {
            if (loadStarted) {
                app.loading.draw(graphics);
            } else {
                loadStarted = true;
                app.loading.setCanvas(this);
                app.loading.start();
                (new Thread(new CallbackRunner(this))).start();
            }
        } else if (inSubPage) {
            pageView.paintList(graphics);
        } else {
            pageView.paintList(graphics);
            app.mainMenu.drawLabels(graphics, (byte) 3, (byte) 0, (byte) 4);
            // Counter of the selected entry out of 114; for example, index 7 gives "7/114". It is
            // centred across ScreenConfig.screenHeight and drawn 17 pixels above
            // ScreenConfig.screenWidth.
            title = new StringBuffer().append(app.mainMenu.menuController.getSelectedIndex()).append("/114").toString();
            app.numFont.drawNumber(graphics, title, (ScreenConfig.screenHeight - NumberFont.measureNumber(title)) / 2, ScreenConfig.screenWidth - 17, (byte) 1, (byte) 0);
            // The overlay is painted last so it covers the list. In mode 1 it adds the input box
            // and, on touch screens, the keypad icon and the keypad when toggled on.
            if (overlayShown) {
                app.mainMenu.getTitleLayer().setPosition(0, 0);
                app.mainMenu.getTitleLayer().paint(graphics);
                dialog.paint(graphics);
                if (overlayMode == 1) {
                    inputBox.paint(graphics);
                    if (ScreenConfig.touchScreen) {
                        graphics.drawImage(ScreenConfig.keypadIcon, iconX, iconY, 0);
                        if (keypadVisible) {
                            keypad.paint(graphics);
                        }
                    }
                }
            }
        }
    }

    /**
     * A mode-2 message is raised from the action list, so the page list is reloaded here before
     * overlayMode returns to 0.
     */
    public final void closeOverlay() {
        overlayShown = false;
        dialog = null;
        if (overlayMode == 2) {
            showCurrentPage();
        }
        overlayMode = 0;
    }

    /**
     * Creates a new MessageDialog for each overlay. Mode 1 is a page-number prompt with one input
     * field, and mode 2 shows data as a message with a 3000 timeout value.
     */
    private void openOverlay(byte mode, byte[] data) {
        dialog = new MessageDialog(app);
        overlayShown = true;
        overlayMode = mode;
        switch (overlayMode) {
        case 1:
            boxHeight = 21;
            // Wide enough for four digits, 10 pixels and the keypad icon; the dialog gets twice
            // this width.
            boxWidth = NumberFont.measureNumber("8888") + 10 + ScreenConfig.keypadIcon.getWidth();
            iconX = (short) (ScreenConfig.screenHeight / 2 + 5);
            // Puts the icon 5 pixels right of centre, and 15 pixels plus the box height below the
            // middle of the area between header and footer. The input field's top sits 5 pixels
            // above it.
            iconY = (short) (boxHeight + (ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight) / 2 + 15);
            dialog.setWidth(boxWidth << 1);
            dialog.setExtraHeight(boxHeight);
            dialog.show(this, (byte) 14, data, (byte) 0, (byte) 3, 0);
            inputBox.addField(1, (ScreenConfig.screenHeight - boxWidth) / 2, iconY - 5, boxWidth, boxHeight, 3, 1);
            inputBox.activate();
            break;

        case 2:
            dialog.show(this, (byte) 14, data, (byte) 1, (byte) 0, 3000);
            break;
        }
    }

    public final void pressKey(byte[] keyData) {
        byte code;
        code = keyData[0];
        // Only keyData[0] is read, and -8 is forwarded without the offset.
        if (code == -8) {
            keyPressed(code);
        } else {
            // digit values are mapped to the key codes '0'..'9'
            keyPressed(code + KEY_NUM0);
        }
    }

    protected final void keyPressed(int keyCode) {
        int field;
        String text;
        // Keys are dropped while the action list is shown and the list view reports itself hidden,
        // and also while loading.
        if (!inSubPage || !pageView.isHidden()) {
            if (loading) {
                return;
            }
            if (overlayShown) {
                // In mode 1 keys go to the number field; other overlay modes ignore them.
                if (overlayMode == 1) {
                    switch (keyCode) {
                    // A confirm selects the typed page if it parses above 0. It then falls through
                    // to the cancel case, so both paths clear the field and close the overlay.
                    case -5:
                    case -7:
                        text = inputBox.getText(0);
                        if (text.length() > 0) {
                            int val = Integer.parseInt(text);
                            if (val > 0) {
                                pageView.setSelectedIndex(val);
                            }
                        }
                    case -6:
                        inputBox.clear();
                        dialog.dismiss();
                        closeOverlay();
                        return;
                    default:
                        inputBox.handleKey(keyCode);
                        field = inputBox.getCurrentIndex();
                        text = inputBox.getText(field);
                        if (text.length() >= 1) {
                            int val = Integer.parseInt(text);
                            switch (field) {
                            case 0:
                                // 0x72 is 114, the entry count; typing past it clamps the field,
                                // so "200" becomes "114".
                                if (val > 0x72) {
                                    inputBox.setText("114", field);
                                }
                                break;
                            }
                        }
                        repaint();
                        return;
                    }
                }
            } else {
                switch (keyCode) {
                // Back leaves the action list for the page list, or leaves the page list for the
                // main menu.
                case -6:
                    if (inSubPage) {
                        inSubPage = false;
                        showCurrentPage();
                        repaint();
                    } else {
                        app.display.setCurrent(app.mainMenu);
                    }
                    return;

                case -5:
                case -7:

                    // The first confirm remembers the page and shows six actions with entry 1
                    // preselected. The second confirm runs the chosen action.
                    if (!inSubPage) {
                        pageIndex = (byte) pageView.getSelectedIndex();
                        pageView.showSmall(backBuffer);
                        pageView.setItems(new byte[][]{{98, 13, 34, 23}, {5, 13, 8, 22, 113, -33, -84}, {5, 13, 8, 22, 113, -33, -83}, {5, 95, 66, 33, 13}, {2, 13, 26, -33, 2, 113}, {12, 0, 29, 25, 22, 1}}, this);
                        pageView.setSelectedIndex(1);
                        inSubPage = true;
                    } else {
                        // Cleared before the action runs, so a refused page or a return lands in
                        // page-list state.
                        inSubPage = false;
                        switch (pageView.getSelectedIndex()) {

                        case 1:

                            // Each view action sets loading after the page check, so the next
                            // paint of this screen runs the loading step again.
                            if (isPageAllowed()) {
                                loading = true;
                                app.mainMenu.quranPanel.openSurah(pageIndex, this);
                                app.display.setCurrent(app.mainMenu.quranPanel);
                            }
                            break;

                        case 2:
                            if (isPageAllowed()) {
                                loading = true;
                                ScreenConfig.currentTranslation = ScreenConfig.firstTranslation;
                                ScreenConfig.showTranslation = true;
                                // Translations flagged 1 in unicodeTranslations open in the dialog
                                // panel and the rest in the translation panel. currentTranslation
                                // counts from 1, hence the -1.
                                if (ScreenConfig.unicodeTranslations[ScreenConfig.currentTranslation - 1] == 1) {
                                    app.mainMenu.dialogPanel.openWithReturn(pageIndex, 1, this, (byte) 2);
                                    app.display.setCurrent(app.mainMenu.dialogPanel);
                                } else {
                                    app.mainMenu.translationPanel.open(pageIndex, 1, this);
                                    app.display.setCurrent(app.mainMenu.translationPanel);
                                }
                            }
                            break;

                        case 3:
                            if (isPageAllowed()) {
                                loading = true;
                                ScreenConfig.currentTranslation = ScreenConfig.secondTranslation;
                                ScreenConfig.showTranslation = true;
                                if (ScreenConfig.unicodeTranslations[ScreenConfig.currentTranslation - 1] == 1) {
                                    app.mainMenu.dialogPanel.openWithReturn(pageIndex, 1, this, (byte) 2);
                                    app.display.setCurrent(app.mainMenu.dialogPanel);
                                } else {
                                    app.mainMenu.translationPanel.open(pageIndex, 1, this);
                                    app.display.setCurrent(app.mainMenu.translationPanel);
                                }
                            }
                            break;

                        case 4:
                            if (isPageAllowed()) {
                                loading = true;
                                // Entry 4 opens the translation panel with translations switched
                                // off.
                                ScreenConfig.showTranslation = false;
                                app.mainMenu.translationPanel.open(pageIndex, 1, this);
                                app.display.setCurrent(app.mainMenu.translationPanel);
                            }
                            break;

                        case 5:
                            startOverlay();
                            break;

                        case 6:
                            byte data[];
                            // Restores the page list first, then shows entry 2 of the named
                            // resource in a new ReaderScreen that is handed this screen.
                            showCurrentPage();
                            ReaderScreen readerScreen = new ReaderScreen(app, app.n_font);
                            data = new byte[]{12, 0, 29, 25, 22, 1};
                            ResourceReader resReader = new ResourceReader(app);
                            String resName = "/mth.hl/mth.1";
                            readerScreen.loadData(resReader.readResourceEntry(2, resName), data, this, 2);
                            app.display.setCurrent(readerScreen);
                            break;
                        }
                    }
                    repaint();
                    return;
                // Key 5 opens the page-number prompt directly.
                case KEY_NUM5:
                    startOverlay();
                    return;
                case -1:
                case -2:
                    // -1 and -2 move the list cursor.
                    pageView.moveCursor(keyCode);
                    repaint();
                    return;
                }
            }
        }
    }

    /**
     * Pages past ScreenConfig.tableSum are refused with a timed message showing
     * ScreenConfig.script. For example, with tableSum 10, page 11 returns false.
     */
    private boolean isPageAllowed() {
        if (pageIndex > ScreenConfig.tableSum) {
            openOverlay((byte) 2, ScreenConfig.script);
            return false;
        }
        return true;
    }

    protected final void showNotify() {
    }

    /**
     * Opens the page-number prompt with no message bytes.
     */
    private void startOverlay() {
        loading = true;
        openOverlay((byte) 1, new byte[0]);
    }

    protected final void keyReleased(int keyCode) {
    }

    /**
     * Only held -1 and -2 repeat, so holding them keeps scrolling.
     */
    protected final void keyRepeated(int keyCode) {
        switch (keyCode) {
        case -2:
        case -1:
            keyPressed(keyCode);
            return;
        }
    }

    /**
     * Gestures are checked during the drag: 23 and 21 scroll like -1 and -2. Marking the pointer
     * consumed stops the release from acting too.
     */
    protected final void pointerDragged(int x, int y) {
        app.mainMenu.pointerTracker.setCurrent(x, y);
        switch (app.mainMenu.pointerTracker.detectGesture()) {
        case 23:
            pointerConsumed = true;
            keyPressed(-1);
            return;

        case 21:
            pointerConsumed = true;
            keyPressed(-2);
            return;
        }
    }

    /**
     * Records the gesture start and passes the press to a visible keypad. In mode 1 on touch
     * screens, a tap strictly inside the icon toggles the keypad.
     */
    protected final void pointerPressed(int x, int y) {
        app.mainMenu.pointerTracker.setStart(x, y);
        if (keypadVisible) {
            keypad.pointerPressed(x, y);
        }
        if (overlayMode == 1 && ScreenConfig.touchScreen && x > iconX && y > iconY && x < iconX + ScreenConfig.keypadIcon.getWidth() && y < iconY + ScreenConfig.keypadIcon.getHeight()) {
            keypadVisible = !keypadVisible;
            repaint();
        }
    }

    /**
     * Unless a drag already acted, gestures 33, 32 and 31 act as keys -7, -5 and -6. The release
     * then goes to a visible keypad.
     */
    protected final void pointerReleased(int x, int y) {
        app.mainMenu.pointerTracker.setEnd(x, y);
        if (pointerConsumed) {
            pointerConsumed = false;
            return;
        }
        switch (app.mainMenu.pointerTracker.detectGesture()) {
        case 33:
            keyPressed(-7);
            break;

        case 32:
            keyPressed(-5);
            break;

        case 31:
            keyPressed(-6);
            break;
        }
        if (keypadVisible) {
            keypad.pointerReleased(x, y);
        }
    }

    /**
     * The back buffer is built only once, from the main menu background and selection, and
     * pageView becomes the main menu's list controller. The flags are then reset so a later
     * loading can start again, and serviceRepaints finishes the repaint before returning.
     */
    static void finishLoading(InfoScreen screen) {
        if (screen.backBuffer == null) {
            screen.backBuffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
            Graphics g = screen.backBuffer.getGraphics();
            g.drawImage(screen.app.mainMenu.getBackground(), 0, 0, 0);
            screen.app.mainMenu.drawSelection(g, (byte) 3, 0);

            screen.pageView = screen.app.mainMenu.menuController;
            if (ScreenConfig.touchScreen) {
                screen.attachKeypad();
            }
        }
        screen.attachKeypad();
        screen.showCurrentPage();
        screen.loadStarted = false;
        screen.app.loading.stopPreview();
        screen.loading = false;
        screen.repaint();
        screen.serviceRepaints();
    }

    /**
     * Starts loading on page 1, with a one-field number box owned by this canvas.
     */
    public InfoScreen(HablolMatin midlet) {
        loading = true;
        overlayShown = false;
        pointerConsumed = false;
        keypadVisible = false;
        loadStarted = false;
        pageIndex = 1;
        app = midlet;
        inputBox = new NumberField(app, app.numFont);
        inputBox.setOwner(this);
        inputBox.setFieldCount(1);
        setFullScreenMode(true);
    }

    private MessageDialog dialog;
    private boolean overlayShown;
    /**
     * 0 means no overlay, 1 the page-number prompt, and 2 the timed message.
     */
    private byte overlayMode;
    private OverlayPanel keypad;
    /**
     * Built once in finishLoading and reused as the list background.
     */
    private Image backBuffer;
    /**
     * Page chosen in the page list, kept while the action list is shown.
     */
    private byte pageIndex;
    /**
     * Same object as the main menu's list controller, so item changes here reach it.
     */
    private ScrollListPainter pageView;
    private NumberField inputBox;
    private int boxHeight;
    private int boxWidth;
    /**
     * Top-left corner of the keypad icon, used for drawing and tap hit-testing.
     */
    private short iconX;
    private short iconY;
    private boolean loading;
    /**
     * Set when a drag scrolled, so the next release is ignored once.
     */
    private boolean pointerConsumed;
    private boolean keypadVisible;
    private boolean loadStarted;
    private boolean inSubPage;
}
