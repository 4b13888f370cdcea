/*
 * Shows a text page on a PageCanvas, either read whole from a resource through loadResource or
 * given as bytes through loadData, where the paging keys step through numbered entries. The first
 * paint after construction starts the shared loading view and a LoaderTask thread, and paint keeps
 * drawing the loading view until finishLoading is called. After that, paint draws either the page
 * or the small menu. Key handling covers font size, orientation, the small menu, the back key and
 * scrolling or paging, and touch gestures are turned into the same key codes.
 */
package Prilavel;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class ReaderScreen extends PageCanvas {
    private HablolMatin app;
    /**
     * Layout values passed to setLayout on every load; headerHeight is read again from
     * ScreenConfig each time, so a changed header height takes effect on the next load.
     */
    private byte headerHeight, sideMargin, leftMargin, topPadding, bottomPadding;
    /**
     * loadingPending starts true so the first paint runs the loading step; loadingStarted stays
     * true from thread start until finishLoading and makes keyPressed drop keys; menuOpen sends
     * paint and keys to the menu controller.
     */
    private boolean loadingPending, loadingStarted, menuOpen;
    /**
     * returnCanvas is shown by the back key when no menu is open; titleText is kept so paging can
     * pass it to setContent again.
     */
    private Canvas returnCanvas;
    private byte[] titleText;

    ReaderScreen(HablolMatin app, FontRenderer fontRenderer) {
        super(app, fontRenderer);
        headerHeight = (byte)ScreenConfig.headerHeight;
        sideMargin = 6;
        leftMargin = 3;
        topPadding = 5;
        bottomPadding = 3;
        loadingStarted = false;
        loadingPending = true;
        this.app = app;
    }

    public final void paint(Graphics graphics) {
        // While loadingPending is true the first paint starts the loading view and a LoaderTask thread
        // once; later paints only draw the loading view until finishLoading clears the flag.
        if (loadingPending) {
            if (this.loadingStarted) this.app.loading.draw(graphics);
            else {
                this.loadingStarted = true;
                this.app.loading.setCanvas(this);
                this.app.loading.start();
                new Thread(new LoaderTask(this)).start();
            }
        } else if (this.menuOpen) this.app.mainMenu.menuController.paintList(graphics);
        else super.paint(graphics);
    }

    /**
     * Clearing both flags lets paint draw the page and lets keys through; serviceRepaints makes
     * that paint happen before this method returns.
     */
    public final void finishLoading() {
        loadingPending = false;
        loadingStarted = false;
        app.loading.stopPreview();
        repaint();
        serviceRepaints();
    }

    /**
     * Reads the whole resource into one array. Read or layout failures are only printed, leaving
     * the previous content in place.
     */
    final void loadResource(String resourcePath, byte[] titleText, Canvas returnCanvas) {
        // showTotal off marks resource mode, in which keyPressed never pages.
        super.showTotal = false;
        headerHeight = (byte)ScreenConfig.headerHeight;
        this.titleText = titleText;
        this.returnCanvas = returnCanvas;

        try {
            InputStream resourceAsStream;
            byte[] bytes = ResourceTextUtil.readAll(resourceAsStream = this.getClass().getResourceAsStream(resourcePath));
            resourceAsStream.close();
            super.setContent(bytes, titleText);
            super.setLayout(headerHeight, (byte) ScreenConfig.footerHeight, sideMargin, leftMargin, topPadding, bottomPadding);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Shows an in-memory page; page is the current page number used by paging, which stays between
     * 1 and ScreenConfig.helpPageCount.
     */
    final void loadData(byte[] data, byte[] titleText, Canvas returnCanvas, int page) {
        // showTotal on turns on the paging branch of keyPressed.
        super.currentPage = page;
        super.showTotal = true;
        headerHeight = (byte)ScreenConfig.headerHeight;
        this.returnCanvas = returnCanvas;
        this.titleText = titleText;
        super.setContent(data, titleText);
        super.setLayout(headerHeight, (byte) ScreenConfig.footerHeight, sideMargin, leftMargin, topPadding, bottomPadding);
    }

    protected final void keyPressed(int keyCode) {
        // Every key is dropped while loading runs or while the menu controller reports itself
        // hidden.
        if (this.loadingStarted || this.app.mainMenu.menuController.isHidden()) return;

        switch (keyCode) {
            case KEY_STAR:
                changeFontSize();
                break;

            case -5:
            case -7:
                // With the menu open, the select keys close it and act on the chosen entry: 1
                // changes the font size, 2 toggles orientation, anything else just closes.
                if (this.menuOpen) {
                    this.menuOpen = !this.menuOpen;

                    switch (this.app.mainMenu.menuController.getSelectedIndex()) {
                        case 1:
                            this.changeFontSize();
                            return;

                        case 2:
                            this.toggleOrientation();
                            return;
                    }

                    return;
                }

                // Opening the menu saves the current line start and line number into PageCanvas
                // selection fields and draws the menu small over this page's buffer with two
                // byte-encoded entries. Entry 1 is preselected, so a single select press changes
                // the font size.
                this.needsRedraw = true;
                super.selectionMode = true;
                this.lastIndex = this.pageView.getLineStart();
                this.menuSelection = this.pageView.currentLine;
                this.menuOpen = !this.menuOpen;
                this.app.mainMenu.menuController.showSmall(this.getBuffer());
                this.app.mainMenu.menuController.setItems(new byte[][]{{5, 92, 33, 33, 13, -33, 18, 27, 24, 41}, {50, 13, 9, 16, -33, 21, 6, 112}}, this);
                this.app.mainMenu.menuController.setSelectedIndex(1);
                this.repaint();
                break;

            case -6:
                if (this.menuOpen) {
                    this.menuOpen = false;
                    this.repaint();
                } else this.app.display.setCurrent(this.returnCanvas);
                break;

            case -4:
            case -3:
            case -2:
            case -1:
                // Which pair scrolls depends on orientation: in portrait -1/-2 go to PageCanvas
                // and -3/-4 page, and in landscape the pairs swap. Paging happens only in loadData
                // mode; otherwise the other pair does nothing but repaint.
                if (this.menuOpen) this.app.mainMenu.menuController.moveCursor(keyCode);
                else if (!ScreenConfig.landscape && (keyCode == -1 || keyCode == -2) || ScreenConfig.landscape && (keyCode == -3 || keyCode == -4)) super.keyPressed(keyCode);
                else if (super.showTotal && (!ScreenConfig.landscape && (keyCode == -3 || keyCode == -4) || ScreenConfig.landscape && (keyCode == -1 || keyCode == -2))) {
                    ResourceReader reader = new ResourceReader(this.app);

                    // Keys -2 and -4 go forward and -1 and -3 go back. The page number is clamped
                    // to 1..helpPageCount, but the entry is reloaded even when the clamp leaves it
                    // unchanged.
                    if (keyCode != -3 && keyCode != -1) {
                        if (super.currentPage < ScreenConfig.helpPageCount) super.currentPage++;
                        super.setContent(reader.readResourceEntry(super.currentPage, "/mth.hl/mth.1"), titleText);
                        this.needsRedraw = true;
                    } else {
                        if (super.currentPage > 1) super.currentPage--;
                        super.setContent(reader.readResourceEntry(super.currentPage, "/mth.hl/mth.1"), titleText);
                        this.needsRedraw = true;
                    }

                    this.repaint();
                }

                // This repaint runs for every arrow key, including after paging and menu cursor
                // moves.
                this.repaint();
                break;

            case KEY_POUND:
                toggleOrientation();
                break;
        }

    }

    /**
     * A held key repeats the full press handling, so scrolling, paging and menu moves continue
     * while it is held.
     */
    protected final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    /**
     * A press only records the start point for the gesture tracker; actions are decided on drag or
     * release.
     */
    protected final void pointerPressed(int x, int y) {
        app.mainMenu.pointerTracker.setStart(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        app.mainMenu.pointerTracker.setEnd(x, y);
        // Release gestures become key codes -6, -5 and -7, so touch goes through the same
        // keyPressed paths, menu handling included.
        switch (app.mainMenu.pointerTracker.detectGesture()) {
            case 31:
                keyPressed(-6);
                break;

            case 32:
                keyPressed(-5);
                break;

            case 33:
                keyPressed(-7);
                break;

            default:
                break;
        }
    }

    protected final void pointerDragged(int x, int y) {
        app.mainMenu.pointerTracker.setCurrent(x, y);
        // Each drag gesture the tracker reports becomes one arrow key code, so dragging scrolls or
        // pages like the arrow keys.
        switch (app.mainMenu.pointerTracker.detectGesture()) {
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
                break;

            default:
                break;
        }
    }
}
