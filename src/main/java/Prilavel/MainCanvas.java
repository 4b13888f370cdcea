/*
 * Shows one page of text in an off-screen buffer and plays an audio clip per page, with a bar of
 * five buttons drawn on the buffer. The first paint starts a loading screen and a LoaderTask3
 * thread; the static init then lays out the screen, loads the button frames, creates the player
 * and clears isLoading. Keys and pointer gestures change selected, pageIndex or the orientation,
 * then go through reloadPage, redrawBuffer and repaint in that order. During playback the canvas
 * listens to the player and a PollTask on the shared Timer, and END_OF_MEDIA moves on to the next
 * page. ScreenConfig.landscape and the main menu's scroll bar are shared static or outside state
 * that every redraw reads.
 */
package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MainCanvas extends Canvas implements PlayerListener {
    // ==== fields ====
    private HablolMatin midlet;

    /**
     * Non-null only while popupShown is true; hideDialog clears both together.
     */
    private MessageDialog dialog;
    /**
     * keyPressed ignores every key while either isLoading or loadStarted is set; init clears both
     * once loading is done.
     */
    private boolean isLoading = true;
    /**
     * Makes sure paint starts the loader thread only once; later paints draw the loading screen
     * instead.
     */
    private boolean loadStarted = false;
    /**
     * Holds the whole screen; paint only copies it, so every visible change must go through
     * redrawBuffer or drawButtons first.
     */
    private Image buffer;

    /**
     * Four frames each, loaded in init: the on frame is drawn for the button at index selected and
     * the off frame for the others.
     */
    private Image[] onImages = null;
    private Image[] offImages = null;

    /**
     * repeatImages has two frames, with index 0 used when selected is 4 and index 1 otherwise;
     * repeatsImages gives the overlay at index 3 or 2 in the same two cases.
     */
    private Image[] repeatImages = null;
    private Image[] repeatsImages = null;

    private boolean unusedFlag = false;

    /**
     * Ranges over 0 to 4: 0 to 3 are the four image buttons and 4 is the repeat slot;
     * keyPressed(-5) acts on it when section is 1.
     */
    private byte selected = 2; // default button

    /**
     * All three are taken from the first on frame and the repeat frame in init, and they size both
     * the drawn bar and its touch hit test.
     */
    private short buttonWidth;
    private short totalWidth;
    private short buttonHeight;
    /**
     * Set when a drag has already been turned into a key press, so the following pointerReleased
     * does not also treat it as a tap.
     */
    private boolean dragged = false;
    private boolean popupShown = false;
    private ToolScreen returnScreen;
    /**
     * Previous and next buttons only move it inside minPage to maxPage.
     */
    private int pageIndex;
    /**
     * Page bounds for the previous and next buttons; maxPage is replaced from PageCache during
     * init.
     */
    private int maxPage = 1;
    private int minPage = 1;
    private int section; // book id
    /**
     * Created only inside init.
     */
    private MediaPlayerHolder player;
    private FontRenderer view;
    private byte[] pageData = null;

    // position params
    private byte margin = (byte) ScreenConfig.headerHeight;
    private byte topMargin = 6;
    private byte sideMargin = 8;
    private byte extraOffset = 0;
    private byte barOffset = 3;

    /**
     * textY is recomputed on every redraw, while baseY stays the top of the text block in
     * portrait.
     */
    private int textY;
    private int baseY;

    private byte bottomPad;
    private Image background;
    /**
     * contentHeight and lineWidth are set by layoutScreen and read by refreshView and
     * redrawBuffer.
     */
    private int contentHeight; // height used for text area
    private int lineWidth;
    /**
     * Set in init as screenWidth minus header, footer and the two offsets; for example 320 - 30 -
     * 30 - (0 + 3) gives 257.
     */
    private int bodyHeight;
    /**
     * While true, paint draws the menu list and keyPressed passes keys to the menu cursor.
     */
    private boolean inMenu;
    /**
     * While true, handleMenuSelect and the number keys do nothing.
     */
    private boolean playing = false;
    /**
     * One Timer for the canvas's lifetime; it is cancelled on leaving with -6, after which it can
     * accept no more tasks.
     */
    private Timer timer;
    private PollTask task;

    /**
     * The text renderer is the midlet's shared n_font, so its settings persist between canvases.
     */
    public MainCanvas(HablolMatin midlet, ToolScreen returnScreen) {
        this.midlet = midlet;
        this.returnScreen = returnScreen;
        this.view = this.midlet.n_font;
        this.timer = new Timer();
        setFullScreenMode(true);
    }

    // ==== helper/initialization methods ====

    private void loadBackground() {
        background = this.midlet.mainMenu.getBackground();
    }

    /**
     * layoutScreen must run first because it rebuilds the buffer, background and text metrics that
     * refreshView and redrawBuffer then use.
     */
    private void toggleOrientation() {
        ScreenConfig.landscape = !ScreenConfig.landscape;
        layoutScreen();
        refreshView();
        this.midlet.mainMenu.scrollBar.scrollTo(0); // reset main menu scroll
        redrawBuffer();
        repaint();
    }

    /**
     * In portrait ScreenConfig.screenHeight is the horizontal extent, as the buffer of
     * screenHeight by screenWidth shows; for example screenHeight 240 gives lineWidth 240 - 6 - 8
     * - 5 = 221, and contentHeight 239 with lineHeight 16 gives 14 lines per page. Landscape turns
     * the current background by 270 degrees, while portrait reloads it unrotated from the main
     * menu.
     */
    private void layoutScreen() {
        if (ScreenConfig.landscape) {
            // When ScreenConfig.landscape is set the layout is drawn unrotated and turned afterwards,
            // so width and height swap roles between the two branches.
            lineWidth = bodyHeight + baseY - 5;
            contentHeight = ScreenConfig.screenHeight - (topMargin + sideMargin) - 18;
        } else {
            lineWidth = ScreenConfig.screenHeight - topMargin - sideMargin - 5;
            contentHeight = bodyHeight - 18;
        }
        this.view.setLineWidth(lineWidth);
        this.view.setLinesPerPage((byte) (contentHeight / this.view.lineHeight));
        this.view.setPageOffset(contentHeight);
        buffer = null;

        if (ScreenConfig.landscape) {
            buffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            background = ResourceTextUtil.rotateImage(background, Sprite.TRANS_ROT270);
        } else {
            buffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
            background = null;
            loadBackground();
        }
    }

    /**
     * Draws the fill, background, scroll bar and page text first. In landscape it then turns the
     * whole buffer by 90 degrees, so the header label, the menu labels and the buttons are drawn
     * on the turned image. For example contentHeight 239 with 14 lines of 16 leaves 15 pixels, and
     * 15 / 2 = 7 is added to the top.
     */
    private void redrawBuffer() {
        if (ScreenConfig.landscape)
            buffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        Graphics g = buffer.getGraphics();
        g.setColor(0xCECECE);
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        if (ScreenConfig.landscape) {
            g.drawImage(background, 0, 0, 0);
            textY = sideMargin;
            // Centres the text block vertically: half of the space left after linesPerPage lines,
            // added to the top margin.
            textY = (contentHeight - view.linesPerPage * view.lineHeight) / 2 + textY;
            view.setOrigin(barOffset, textY);
        } else {
            g.drawImage(background, 0, 0, 0);
            textY = baseY;
            textY = (contentHeight - view.linesPerPage * view.lineHeight) / 2 + textY;
            view.setOrigin(sideMargin, textY + extraOffset);
        }

        this.midlet.mainMenu.scrollBar.paint(g);

        view.setGraphics(g);
        view.drawPage();
        if (ScreenConfig.landscape)
            buffer = ResourceTextUtil.rotateImage(buffer, Sprite.TRANS_ROT90);
        g = buffer.getGraphics();
        if (!ScreenConfig.landscape) {
            // section is 1-based, so section 1 reads entry 0 of the label table.
            byte[] labelData = MainMenu.getLabelData()[section - 1];
            // The measured width both centres the label and sizes the selection drawn behind it.
            short textWidth = this.midlet.loader.measureSmallWidth(labelData, 0, labelData.length);

            this.midlet.mainMenu.drawSelection(g, (byte) -1, textWidth);

            this.midlet.q_font.setText(labelData, 0, labelData.length);
            this.midlet.q_font.setGraphics(g);
            this.midlet.q_font.setLineWidth(textWidth);
            this.midlet.q_font.setOrigin((ScreenConfig.screenHeight - textWidth) / 2, 8);
            this.midlet.q_font.drawPage();
        }
        this.midlet.mainMenu.drawLabels(g, (byte) 3, (byte) 0, (byte) 4);

        drawButtons();
    }

    /**
     * View and scroll bar step one line together so the bar stays in line with the text.
     */
    private void moveUpView() {
        view.previousLine();
        this.midlet.mainMenu.scrollBar.scrollUp();
        redrawBuffer();
        repaint();
    }

    private void moveDownView() {
        view.nextLine();
        this.midlet.mainMenu.scrollBar.scrollDown();
        redrawBuffer();
        repaint();
    }

    /**
     * Works as a toggle: the first call opens a three-item menu with item 1 preselected, and the
     * next call closes it and acts on the chosen item. Item 1 opens a ReaderScreen for the current
     * translation, item 2 calls resetPage and item 3 switches orientation.
     */
    private void handleMenuSelect() {
        if (this.playing) {
            return;
        }
        if (!this.inMenu) {
            this.inMenu = !this.inMenu;
            this.midlet.mainMenu.menuController.showSmall(buffer);
            this.midlet.mainMenu.menuController.setItems(new byte[][] { { 5, 27, 76, 33, 55, 1, 4 },
                    { 5, 92, 33, 33, 13, -33, 18, 27, 24, 41 }, { 50, 13, 9, 16, -33, 21, 6, 112 } }, this);
            this.midlet.mainMenu.menuController.setSelectedIndex(1);
            repaint();
            return;
        }
        this.inMenu = !this.inMenu;

        switch (this.midlet.mainMenu.menuController.getSelectedIndex()) {
        case 1: {
            ReaderScreen reader = new ReaderScreen(this.midlet, this.midlet.n_font);
            byte[] infoData = { 5, 27, 76, 33, 55, 1, 4 };
            reader.loadResource("/mth.tr/" + ScreenConfig.currentTranslation + "/2/com", infoData, this);
            this.midlet.display.setCurrent(reader);
            return;
        }
        case 2:
            resetPage();
            return;
        case 3:
            toggleOrientation();
            break;
        default:
            break;
        }
    }

    /**
     * Applies the current metrics to the view before reloadPage, so the new text is paginated with
     * them.
     */
    private void refreshView() {
        view.setLineWidth(lineWidth);
        view.setLinesPerPage((byte) (contentHeight / this.view.lineHeight));
        view.setPageOffset(contentHeight);
        reloadPage();
    }

    /**
     * After cycleFont the line height changes, so the lines per page and the page must be
     * recomputed before drawing.
     */
    private void resetPage() {
        view.cycleFont();
        refreshView();
        this.midlet.mainMenu.scrollBar.scrollTo(0);
        redrawBuffer();
        repaint();
    }

    // ==== drawing & painting ====

    public final void paint(Graphics g) {
        // Shows the loading screen until init finishes, then the menu list while inMenu is set,
        // and otherwise the buffer with any open dialog drawn over the title layer.
        if (isLoading) {
            if (!loadStarted) {
                loadStarted = true;
                this.midlet.loading.setCanvas(this);
                this.midlet.loading.start();
                new Thread(new LoaderTask3(this)).start();
            } else {
                this.midlet.loading.draw(g);
            }
            return;
        }
        if (inMenu) {
            this.midlet.mainMenu.menuController.paintList(g);
            return;
        }
        g.drawImage(buffer, 0, 0, 0);
        if (popupShown) {
            this.midlet.mainMenu.getTitleLayer().setPosition(0, 0);
            this.midlet.mainMenu.getTitleLayer().paint(g);
            dialog.paint(g);
        }
    }

    public final void hideDialog() {
        popupShown = false;
        dialog = null;
    }

    // ==== button drawing ====
    private void drawButtons() {
        int imgX = 0;
        int imgY;
        int imgW;
        int imgH;
        if (ScreenConfig.landscape) {
            // Locates the button bar inside the buffer; in the landscape layout the bar is vertical,
            // so its width and height swap.
            imgY = (buffer.getHeight() - ScreenConfig.footerHeight - totalWidth) / 2;
            imgX = 5;
            imgW = buttonHeight;
            imgH = totalWidth;
        } else {
            imgY = buffer.getHeight() - ScreenConfig.footerHeight - buttonHeight - 5;
            imgX = (buffer.getWidth() - totalWidth) / 2;
            imgW = totalWidth;
            imgH = buttonHeight;
        }
        Image barImage = Image.createImage(imgW, imgH);
        Graphics g = barImage.getGraphics();
        g.drawImage(buffer, -imgX, -imgY, 0);
        if (ScreenConfig.landscape)
            barImage = ResourceTextUtil.rotateImage(barImage, Sprite.TRANS_ROT270);
        g = barImage.getGraphics();

        int offset = 0;
        // Each of the four buttons takes buttonWidth pixels, and the repeat slot starts after the
        // last one.
        for (int i = 0; i < onImages.length; i++) {
            if (i != selected) {
                g.drawImage(offImages[i], offset, 0, 0);
            } else {
                g.drawImage(onImages[i], offset, 0, 0);
            }
            offset = offset + buttonWidth;
        }
        if (selected == 4) {
            g.drawImage(repeatImages[0], offset, 0, 0);
            offset = offset + buttonWidth;
            g.drawImage(repeatsImages[3], offset, 5, 0);
        } else {
            g.drawImage(repeatImages[1], offset, 0, 0);
            offset = offset + buttonWidth;
            g.drawImage(repeatsImages[2], offset, 5, 0);
        }
        // The digit is drawn 10 pixels into the repeat slot, whose start is offset minus one
        // buttonWidth.
        this.midlet.numFont.drawNumber(g, "1", offset - buttonWidth + 10, 5, (byte) 1, (byte) 0);
        if (ScreenConfig.landscape)
            barImage = ResourceTextUtil.rotateImage(barImage, Sprite.TRANS_ROT90);
        buffer.getGraphics().drawImage(barImage, imgX, imgY, 0);
    }

    /**
     * Stops any earlier poll before starting. The listener, the timer and playing are set only
     * when the holder actually produced a player.
     */
    private void startPlayback() {
        cancelTimer();
        this.midlet.mainMenu.scrollBar.scrollTo(0);
        this.midlet.loader.seekFontPosition(0);
        this.player.startPlayback();
        if (this.player.player != null) {
            this.player.player.addPlayerListener(this);
            scheduleTimer();
            playing = true;
        }
        redrawBuffer();
        repaint();
    }

    /**
     * Clears playing first and sets it again only when a next page exists, so playback stops at
     * maxPage. It runs both for button 3 and at the end of each clip.
     */
    private void nextTrack() {
        this.playing = false;
        cancelTimer();
        if (pageIndex < maxPage) {
            this.playing = true;
            this.pageIndex++;

            reloadPage();
            redrawBuffer();
            player.startPlayback();
            if (player.player != null) {
                player.player.addPlayerListener(this);
                scheduleTimer();
            }
            repaint();
        }
    }

    /**
     * The first poll comes after one page's worth of lines, interval times linesPerPage seconds,
     * and later polls come every interval seconds. With an interval of 5 and 6 lines per page the
     * first poll is at 30000 ms and the rest every 5000 ms. Nothing is scheduled once the view
     * reports atEnd.
     */
    private void scheduleTimer() {
        int duration = this.player.getDuration();
        // Seconds per text line, from track length divided by item count, at least one; for
        // example 60 / 12 gives 5.
        int interval = Math.max(1, duration / this.view.maxLines);
        if (!this.view.atEnd) {
            // A cancelled TimerTask cannot be scheduled again, so cancelTimer nulls task and a new
            // PollTask is built here.
            if (task == null)
                task = new PollTask(this);

            this.timer.schedule(task, interval * this.view.linesPerPage * 1000, interval * 1000);

        }
    }

    /**
     * Wraps from 4 back to 0, and previousButton from 0 back to 4; both redraw only the bar.
     */
    private void nextButton() {
        if (selected < 4)
            selected++;
        else
            selected = 0;
        drawButtons();
        repaint();
    }

    private void previousButton() {
        if (selected > 0)
            selected--;
        else
            selected = 4;
        drawButtons();
        repaint();

    }

    // ==== key input handling ====

    protected final void keyPressed(int keyCode) {
        if (isLoading || loadStarted)
            return;

        if (this.midlet.mainMenu.menuController.isHidden()) {
            return;
        }

        if (popupShown)
            return;

        // '#' and '*' act; the other number keys are accepted but do nothing.
        if (keyCode >= Canvas.KEY_POUND && keyCode <= Canvas.KEY_NUM9) {
            if (!playing) {
                this.inMenu = false;
                switch (keyCode) {
                case Canvas.KEY_POUND:
                    toggleOrientation();
                    break;
                case Canvas.KEY_STAR:
                    resetPage();
                    break;
                default:
                    break;
                }
            }
        }

        if (keyCode == -5) {
            if (!inMenu) {
                // Outside section 1 no buttons act: a MessageDialog shows ScreenConfig.script for
                // 3000 and input waits until it is hidden.
                if (this.section != 1) {
                    byte[] text = ScreenConfig.script;
                    dialog = new MessageDialog(this.midlet);
                    popupShown = true;
                    dialog.show(this, (byte) 24, text, (byte) 2, (byte) 0, 3000);
                } else {
                    switch (this.selected) {
                    case 0:
                        player.stopPlayback();
                        cancelTimer();
                        redrawBuffer();
                        repaint();
                        this.playing = false;
                        break;
                    case 1: {
                        this.playing = false;
                        // Mirrors nextTrack towards minPage: it steps back one page, reloads it
                        // and restarts playback only if a lower page exists.
                        if (pageIndex > minPage) {
                            this.playing = true;
                            this.pageIndex--;
                            reloadPage();
                            redrawBuffer();
                            player.startPlayback();
                            if (player.player != null) {
                                player.player.addPlayerListener(this);
                                scheduleTimer();
                            }
                            repaint();
                        }
                        break;
                    }
                    case 2:
                        if (!playing)
                            startPlayback();
                        break;
                    case 3:
                        nextTrack();
                        break;
                    case 4:
                        startPlayback();
                        break;
                    default:
                        break;
                    }
                }
            } else {
                handleMenuSelect();
            }
        } else if (keyCode == -7) {
            handleMenuSelect();
            return;
        } else if (keyCode == -6) {
            if (inMenu) {
                inMenu = false;
                repaint();
            } else {
                // Releases the player and cancels both the poll task and the Timer before handing
                // the display back to returnScreen.
                if (this.player != null)
                    this.player.releasePlayer();
                cancelTimer();
                this.timer.cancel();
                this.midlet.display.setCurrent(returnScreen);
            }
        }

        if (inMenu) {
            this.midlet.mainMenu.menuController.moveCursor(keyCode);
            repaint();
            return;
        }

        if (keyCode == -1) {
            if (!ScreenConfig.landscape) {
                moveUpView();
                return;
            }
            previousButton();
        } else if (keyCode == -2) {
            if (!ScreenConfig.landscape) {
                moveDownView();
                return;
            }
            nextButton();

        } else if (keyCode == -4) {
            if (!ScreenConfig.landscape) {
                nextButton();
                return;
            }
            moveUpView();
        } else if (keyCode == -3) {
            if (ScreenConfig.landscape) {
                moveDownView();
                return;
            }
            previousButton();
        }

    }

    /**
     * Holding a key repeats its action, for example scrolling line by line.
     */
    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    // ==== touch input handling ====
    protected final void pointerDragged(int x, int y) {
        // Each recognised drag gesture is replayed as one of the four direction codes, so dragging
        // follows the same portrait and landscape rules as the keys.
        this.midlet.mainMenu.pointerTracker.setCurrent(x, y);
        switch (this.midlet.mainMenu.pointerTracker.detectGesture()) {
        case 23:
            this.dragged = true;
            keyPressed(-1);
            break;
        case 21:
            this.dragged = true;
            keyPressed(-2);
            break;
        case 22:
            this.dragged = true;
            keyPressed(-4);
            break;
        case 24:
            this.dragged = true;
            keyPressed(-3);
            break;
        default:
            break;
        }
    }

    protected final void pointerPressed(int x, int y) {
        this.midlet.mainMenu.pointerTracker.setStart(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        // Gestures 31, 33 and 32 map to -6, -7 and -5. Any other release is hit-tested against the
        // bar using the same geometry as drawButtons.
        this.midlet.mainMenu.pointerTracker.setEnd(x, y);
        if (this.dragged) {
            this.dragged = false;
            return;
        }
        switch (this.midlet.mainMenu.pointerTracker.detectGesture()) {
        case 31:
            keyPressed(-6);
            return;
        case 33:
            keyPressed(-7);
            return;
        case 32:
            keyPressed(-5);
            return;
        default: {
            short w;
            short h;
            int offset;
            int top;
            if (ScreenConfig.landscape) {
                w = buttonHeight;
                h = totalWidth;
                offset = 5;
                top = (buffer.getHeight() - ScreenConfig.footerHeight - h) / 2;
            } else {
                w = totalWidth;
                h = buttonHeight;
                offset = (ScreenConfig.screenHeight - w) / 2;
                top = ScreenConfig.screenWidth - ScreenConfig.footerHeight - h - 5;
            }
            if (y > top && y < top + h && x > offset && x < offset + w) {
                int position = ScreenConfig.landscape ? y - top : x - offset;
                // The repeat image can be wider than one button, so positions past five button
                // widths are folded into slot 4; with buttonWidth 40 a position of 205 gives 5 and
                // then 4.
                byte idx = (byte) (position / buttonWidth);
                if (idx == 5)
                    idx = 4;
                selected = idx;
                keyPressed(-5);
            }
        }
        }
    }

    // page reloading
    public final void setBookAndPage(int bookId, int page) {
        // Must be called before init, which reads section to fetch maxPage from PageCache.
        this.section = bookId;
        this.pageIndex = page;
    }

    /**
     * Stops polling and releases the old player before switching pages, so a clip from the
     * previous page cannot trigger playerUpdate. It then loads the page text, sets up the scroll
     * bar for the current orientation and loads the page's clip.
     */
    private void reloadPage() {
        cancelTimer();
        if (player != null) {
            player.releasePlayer();
            if (player.player != null)
                player.player.removePlayerListener(this);
        }
        pageData = this.midlet.mainMenu.pageCache.getPageData((short) section, (short) pageIndex);
        view.setText(pageData, 0, pageData.length);
        view.redraw();
        if (ScreenConfig.landscape) {
            this.midlet.mainMenu.scrollBar.setBordered(false);
            this.midlet.mainMenu.scrollBar.setOffset(7, sideMargin);
            this.midlet.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenHeight - 20);
            this.midlet.mainMenu.scrollBar.setScrollData(view.maxLines, contentHeight / view.lineHeight,
                    view.lineHeight);
        } else {
            this.midlet.mainMenu.scrollBar.setBordered(false);
            this.midlet.mainMenu.scrollBar.setOffset(7, ScreenConfig.headerHeight);
            this.midlet.mainMenu.scrollBar.setViewHeight(5,
                    ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight - 20);
            this.midlet.mainMenu.scrollBar.setScrollData(view.maxLines, contentHeight / view.lineHeight,
                    view.lineHeight);
        }

        this.midlet.mainMenu.scrollBar.scrollTo(0);

        // Sections 1 and 9 number their clips one lower than their pages, so page 3 loads clip 2.
        if (section == 1 || section == 9) {
            player.loadClip(section, pageIndex - 1);
        } else {
            player.loadClip(section, pageIndex);
        }

    }

    public final void playerUpdate(Player player, String eventName, Object eventData) {
        // Only END_OF_MEDIA is acted on; every other event is ignored.
        if (eventName.compareTo(PlayerListener.END_OF_MEDIA) == 0) {
            nextTrack();
        }
    }

    /**
     * Always leaves task null, even if cancel throws, so the next scheduleTimer builds a fresh
     * task.
     */
    private void cancelTimer() {
        try {
            if (task != null)
                task.cancel();
            task = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: bodyHeight and the background must exist before layoutScreen, and the player
     * must exist before refreshView, because reloadPage loads a clip through it. Clearing
     * isLoading and loadStarted last lets paint show the buffer and keyPressed accept input.
     */
    static void init(MainCanvas canvas) {
        canvas.textY = canvas.margin;
        canvas.baseY = canvas.margin;
        canvas.bottomPad = (byte) ScreenConfig.footerHeight;
        canvas.topMargin = 6;
        canvas.sideMargin = 8;
        canvas.extraOffset = 0;
        canvas.barOffset = 3;
        canvas.bodyHeight = ScreenConfig.screenWidth - canvas.textY - canvas.bottomPad
                - (canvas.extraOffset + canvas.barOffset);
        canvas.loadBackground();
        canvas.layoutScreen();
        if (canvas.isLoading) {
            canvas.onImages = canvas.midlet.loader.loadImageFrames("/mth.pq/mth.on", 4, false);
            canvas.offImages = canvas.midlet.loader.loadImageFrames("/mth.pq/mth.of", 4, false);
            canvas.repeatImages = canvas.midlet.loader.loadImageFrames("/mth.pq/mth.rep", 2, true);
            canvas.repeatsImages = canvas.midlet.loader.loadImageFrames("/mth.pq/mth.reps", 4, false);

            canvas.buttonWidth = (short) canvas.onImages[0].getWidth();
            // Bar length is four button widths plus the repeat image.
            canvas.totalWidth = (short) (canvas.buttonWidth * 4 + canvas.repeatImages[0].getWidth());
            canvas.buttonHeight = (short) canvas.onImages[0].getHeight();
            canvas.maxPage = PageCache.getVerseCount(canvas.section);

            canvas.player = new MediaPlayerHolder(canvas.midlet, (byte) 1);

        }
        canvas.refreshView();
        canvas.redrawBuffer();
        canvas.isLoading = false;
        canvas.midlet.loading.stopPreview();
        canvas.loadStarted = false;
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * These static accessors give other classes in the package access to private state and to line
     * scrolling.
     */
    static FontRenderer getView(MainCanvas canvas) {
        return canvas.view;
    }

    static void triggerScrollDown(MainCanvas canvas) {
        canvas.moveDownView();
    }

    static PollTask getTask(MainCanvas canvas) {
        return canvas.task;
    }

}
