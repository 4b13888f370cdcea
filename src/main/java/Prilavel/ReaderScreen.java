package Prilavel;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Reader page canvas that shows a resource or a supplied byte page, with an overlay menu and a
 * loading screen shown on first paint.
 */
final class ReaderScreen extends PageCanvas {
    private HablolMatin app;
    private byte state, fontSize, lineSpacing, columns, margin;
    private boolean loaded, loadingStarted, menuOpen;
    private Canvas returnCanvas;
    private byte[] pageData2;

    ReaderScreen(HablolMatin app, FontRenderer fontRenderer) {
        super(app, fontRenderer);
        state = (byte)ScreenConfig.cellSize;
        fontSize = 6;
        lineSpacing = 3;
        columns = 5;
        margin = 3;
        loadingStarted = false;
        loaded = true;
        this.app = app;
    }

    public final void paint(Graphics graphics) {
        Graphics pageGraphics = graphics;
        ReaderScreen self = this;
        // While loaded is true the first paint starts the loading view and a LoaderTask thread
        // once; later paints only draw the loading view until layoutHeaderMode clears the flag.
        if (loaded) {
            if (self.loadingStarted) self.app.loading.draw(pageGraphics);
            else {
                self.loadingStarted = true;
                self.app.loading.setCanvas(self);
                self.app.loading.start();
                new Thread(new LoaderTask(self)).start();
            }
        } else if (self.menuOpen) self.app.mainMenu.menuController.paintList(pageGraphics);
        else super.paint(pageGraphics);
    }

    /**
     * Ends the loading phase: both flags are cleared so paint falls through to the menu or page
     * drawing, and serviceRepaints forces that paint before returning.
     */
    public final void layoutHeaderMode() {
        loaded = false;
        loadingStarted = false;
        app.loading.stopPreview();
        repaint();
        serviceRepaints();
    }

    /**
     * Reads the whole resource into one array. Read or layout failures are only printed, leaving
     * the previous content in place.
     */
    final void loadResource(String resourcePath, byte[] pageData2, Canvas returnCanvas) {
        String resourcePath2 = resourcePath;
        byte[] pageData2_2 = pageData2;
        // Resource pages hide the page total, and left/right paging below is only done when
        // showTotal is true.
        super.showTotal = false;
        state = (byte)ScreenConfig.cellSize;
        this.pageData2 = pageData2_2;
        this.returnCanvas = returnCanvas;

        try {
            InputStream resourceAsStream;
            byte[] bytes = ResourceTextUtil.readAll(resourceAsStream = this.getClass().getResourceAsStream(resourcePath2));
            resourceAsStream.close();
            super.setContent(bytes, pageData2_2);
            super.setLayout(state, (byte) ScreenConfig.rowHeight, fontSize, lineSpacing, columns, margin);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Shows an in-memory page; page is the current page number used by paging, which stays between
     * 1 and ScreenConfig.versionCode.
     */
    final void loadData(byte[] data, byte[] pageData2, Canvas returnCanvas, int page) {
        super.currentPage = page;
        super.showTotal = true;
        state = (byte)ScreenConfig.cellSize;
        this.returnCanvas = returnCanvas;
        this.pageData2 = pageData2;
        super.setContent(data, pageData2);
        super.setLayout(state, (byte) ScreenConfig.rowHeight, fontSize, lineSpacing, columns, margin);
    }

    protected final void keyPressed(int keyCode) {
        int i = keyCode;
        ReaderScreen self = this;
        // Keys are ignored while loading is running or the menu controller is busy, so no input
        // reaches a half-built page.
        if (self.loadingStarted || self.app.mainMenu.menuController.isHidden()) return;

        switch (i) {
            case 42:
                changeFontSize();
                break;

            case -5:
            case -7:
                // With the menu open, the select keys close it and act on the chosen entry: 1
                // refreshes, 2 toggles orientation, anything else just closes.
                if (self.menuOpen) {
                    self.menuOpen = !self.menuOpen;

                    switch (self.app.mainMenu.menuController.getSelectedIndex()) {
                        case 1:
                            self.changeFontSize();
                            return;

                        case 2:
                            self.toggleOrientation();
                            return;
                    }

                    return;
                }

                // Opening the menu keeps the current page position and selection and gives the
                // menu the current screen buffer as its backdrop; the first entry is preselected.
                self.needsRedraw = true;
                super.selectionMode = true;
                self.lastIndex = self.pageView.getLineStart();
                self.menuSelection = self.pageView.currentLine;
                self.menuOpen = !self.menuOpen;
                self.app.mainMenu.menuController.showSmall(self.getBuffer());
                byte[][] items;
                self.app.mainMenu.menuController.setItems(items = new byte[][]{{5, 92, 33, 33, 13, -33, 18, 27, 24, 41}, {50, 13, 9, 16, -33, 21, 6, 112}}, self);
                self.app.mainMenu.menuController.setSelectedIndex(1);
                self.repaint();
                break;

            case -6:
                if (self.menuOpen) {
                    self.menuOpen = false;
                    self.repaint();
                } else self.app.display.setCurrent(self.returnCanvas);
                break;

            case -4:
            case -3:
            case -2:
            case -1:
                if (self.menuOpen) self.app.mainMenu.menuController.moveCursor(i);
                else if (!ScreenConfig.loaded && (i == -1 || i == -2) || ScreenConfig.loaded && (i == -3 || i == -4)) super.keyPressed(i);
                else if (super.showTotal && (!ScreenConfig.loaded && (i == -3 || i == -4) || ScreenConfig.loaded && (i == -1 || i == -2))) {
                    ResourceReader reader = new ResourceReader(self.app);

                    // Keys -2 and -4 go forward and -1 and -3 go back. The page number is clamped
                    // to 1..versionCode, but the entry is reloaded even when the clamp leaves it
                    // unchanged.
                    if (i != -3 && i != -1) {
                        if (super.currentPage < ScreenConfig.versionCode) super.currentPage++;
                        super.setContent(reader.readResourceEntry(super.currentPage, "/mth.hl/mth.1"), pageData2);
                        self.needsRedraw = true;
                    } else {
                        if (super.currentPage > 1) super.currentPage--;
                        super.setContent(reader.readResourceEntry(super.currentPage, "/mth.hl/mth.1"), pageData2);
                        self.needsRedraw = true;
                    }

                    self.repaint();
                }

                self.repaint();
                break;

            case 35:
                toggleOrientation();
                break;
        }

    }

    /**
     * Held keys repeat the press, so paging and scrolling continue while held.
     */
    protected final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        app.mainMenu.pointerTracker.setStart(x, y);
    }

    /**
     * Pointer gestures are mapped onto the soft and select key codes, so touch input follows the
     * same paths as keys.
     */
    protected final void pointerReleased(int x, int y) {
        app.mainMenu.pointerTracker.setEnd(x, y);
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

    /**
     * Drag actions 21 to 24 are mapped to arrow key codes, so a swipe scrolls or turns pages like
     * the arrows do.
     */
    protected final void pointerDragged(int x, int y) {
        app.mainMenu.pointerTracker.setCurrent(x, y);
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
