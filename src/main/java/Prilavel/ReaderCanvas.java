/*
 * Shows one page of a numbered text resource at a time, with a five-button playback strip, and
 * plays a matching audio clip for each page. The first paint while loading starts the loading
 * animation and a ProgressRunner thread. prepare builds the layout, icons, header strip and
 * player, loads the first page, then clears the loading flags so keys and normal painting take
 * over. setPosition2 must run before that, since prepare reads resourceId and pageIndex. Every
 * visible change goes through renderPage, which redraws the off-screen pageImage that paint only
 * copies. Landscape draws in the unrotated frame and rotates the result, so key directions and hit
 * tests swap; end-of-media events and a java.util.Timer task drive repeats, page changes and timed
 * redraws.
 */
package Prilavel;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class ReaderCanvas extends Canvas implements PlayerListener {

    private HablolMatin app;
    private MessageDialog popup;   // popup message displayed on the screen
    private boolean loading = true;   // set while resources are loading
    private boolean loadStarted = false;   // set once the loader thread has been started
    private Image pageImage; // off-screen image of the page
    private Image[] leftIcons = null;
    private Image[] leftIconsAlt = null;
    private Image[] rightIcons = null;
    private Image[] rightIconsAlt = null;
    /**
     * When set, each clip repeats repeatCount times before the page advances; when clear,
     * repeatCount is held at 1.
     */
    private boolean autoPlay = true;
    /**
     * Plays left for the current page; reset on every page change and decremented at each end of
     * media.
     */
    private byte repeatCount = ScreenConfig.repeatCount;
    /**
     * Index into the strip: 0 stop, 1 previous page, 2 play, 3 next page, 4 autoplay toggle; it
     * wraps within 0..4.
     */
    private byte selectedButton = 2; // Play Button
    private short iconWidth;
    /**
     * Width of the whole control strip: four left icons plus the first repeat frame.
     */
    private short stripWidth;
    private short iconHeight;
    /**
     * Set by a recognised drag gesture so the matching release is swallowed and not treated as a
     * tap.
     */
    private boolean pointerDragging = false;
    /**
     * While set, paint draws the title layer and popup, and keyPressed ignores every key.
     */
    private boolean overlayVisible = false;

    private EditorScreen previousScreen;     // parent screen

    /**
     * Page within the resource, counted from 1 over '\\'-terminated pages; 0 selects the header up
     * to '^' for resources other than 1 and 9.
     */
    private int pageIndex;
    /**
     * Last page index; advancePage stops here.
     */
    private int pageCount = 1;
    /**
     * Previous Page never moves below this.
     */
    private int minPageIndex = 1;

    /**
     * Numbered resource that both the text and the clip come from; prepare also uses it as a
     * 1-based index into the chapter labels.
     */
    private int resourceId;
    private MediaPlayerHolder playerController;
    private BitmapFont textFont;

    /**
     * Whole resource text as returned by readResource; pageSlice is the current page cut from it
     * and handed to textFont.
     */
    private byte[] pageData;
    private byte[] pageSlice = null;

    /**
     * Header height; prepare copies it into textY and contentOffset as the top of the text area.
     */
    private byte baseOffset = (byte) ScreenConfig.headerHeight;
    private byte leftPad = 6;
    private byte rightPad = 8;
    private byte topPad = 0;
    private byte bottomPad = 3;
    /**
     * Top of the text block after vertical centring in renderPage.
     */
    private int textY;
    private int contentOffset;
    private byte rowHeight;
    private Image backgroundImage;
    /**
     * Height available for text lines; linesPerPage is this divided by the font line height.
     */
    private int contentHeight;
    /**
     * Wrap width handed to textFont.
     */
    private int lineWidth;
    /**
     * Page height left between header and footer, set in prepare and used by both layouts.
     */
    private int bodyHeight;
    /**
     * Set while the soft-key menu is shown; paint then draws the menu list instead of the page.
     */
    private boolean inMenu;

    /**
     * True from the start of playback until stop or the last page; blocks the menu and the '#'/'*'
     * keys.
     */
    private boolean playing = false;
    /**
     * Header strip with background and centred chapter title, built once in prepare and drawn over
     * the page in portrait.
     */
    private Image compositeImage;
    /**
     * One Timer for the canvas's life; pageTimerTask is the task currently scheduled on it, or
     * null.
     */
    private Timer timer;
    private PageTimerTask pageTimerTask;

    public ReaderCanvas(HablolMatin app, EditorScreen previousScreen) {
        this.app = app;
        this.previousScreen = previousScreen;
        // textFont is the same object as app.q_font, so prepare's title drawing changes its text
        // and width; reloadPage and loadPageData set them back afterwards.
        textFont = this.app.q_font;
        timer = new Timer();
        setFullScreenMode(true);
    }

    private void loadBackground() {
        backgroundImage = app.mainMenu.getBackground();
    }

    /**
     * Flips orientation and rebuilds everything that depends on it: layout, page slice and clip,
     * scroll position and the rendered image.
     */
    private void toggleMode() {
        ScreenConfig.landscape = !ScreenConfig.landscape;
        layoutScreen();
        reloadPage();
        app.mainMenu.scrollBar.scrollTo(0);
        renderPage();
        repaint();
    }

    /**
     * Derives wrap width and text height for the current orientation and sizes pageImage. In
     * portrait lineWidth is screenHeight - 6 - 8 - 5, so 240 gives 221; linesPerPage truncates, so
     * contentHeight 200 with line height 18 gives 11. Landscape rotates the current background by
     * 270 degrees, so it relies on backgroundImage still being the portrait one; portrait reloads
     * it from the menu instead.
     */
    private void layoutScreen() {
        if (ScreenConfig.landscape) {
            lineWidth = bodyHeight + contentOffset - 5;
            contentHeight = ScreenConfig.screenHeight - (leftPad + rightPad) - 18;
        } else {
            lineWidth = ScreenConfig.screenHeight - leftPad - rightPad - 5;
            contentHeight = bodyHeight - 18;
        }
        textFont.setLineWidth(lineWidth);
        textFont.setLinesPerPage((byte) (contentHeight / textFont.lineHeight));
        pageImage = null;
        if (ScreenConfig.landscape) {
            pageImage = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            backgroundImage = ResourceTextUtil.rotateImage(backgroundImage, Sprite.TRANS_ROT270);
        } else {
            pageImage = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
            backgroundImage = null;
            loadBackground();
        }
    }

    /**
     * Redraws the whole page image: grey fill, background, scroll bar and text, then in landscape
     * a 90 degree rotation before labels and the button strip go on top. The text block is centred
     * in the spare height: contentHeight 200 holding 11 lines of 18 leaves 2, so the text starts 1
     * pixel lower.
     */
    private void renderPage() {
        if (ScreenConfig.landscape) {
            // A fresh unrotated image is needed each time in landscape because the previous one
            // was replaced by its rotated copy.
            pageImage = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        }
        Graphics g = pageImage.getGraphics();
        g.setColor(0xCECECE);
        g.fillRect(0, 0, pageImage.getWidth(), pageImage.getHeight());
        if (ScreenConfig.landscape) {
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            textY = rightPad;
            textY += (contentHeight - textFont.linesPerPage * textFont.lineHeight) / 2;
            textFont.setOrigin(bottomPad, textY);
        } else {
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            textY = contentOffset;
            textY += (contentHeight - textFont.linesPerPage * textFont.lineHeight) / 2;
            textFont.setOrigin(rightPad, (textY + topPad));
        }
        app.mainMenu.scrollBar.paint(g);
        textFont.setGraphics(g);
        textFont.drawPage();
        if (ScreenConfig.landscape) {
            pageImage = ResourceTextUtil.rotateImage(pageImage, Sprite.TRANS_ROT90);
        }
        // Graphics is fetched again because the rotation produced a new image.
        g = pageImage.getGraphics();
        if (!ScreenConfig.landscape) {
            g.drawImage(compositeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        app.mainMenu.drawLabels(g, (byte) 3, (byte) 0, (byte) 4);
        drawButtons();
    }

    /**
     * Reads the resource named by the decimal number, which, having no leading slash, resolves
     * relative to this class's package. A missing resource gives an empty array; a failure is
     * printed and the method returns what was read so far, which is empty if the read itself
     * failed.
     */
    private byte[] readResource(int chapterNo) {
        InputStream istrm = null;
        byte[] data = new byte[0];
        try {
            if ((istrm = this.getClass().getResourceAsStream(chapterNo + "")) == null) {
                return data;
            }
            data = ResourceTextUtil.readAll(istrm);
            istrm.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Moves the text and the scroll bar one line together so they stay in step, then redraws.
     */
    private void scrollUp() {
        textFont.previousLine();
        app.mainMenu.scrollBar.scrollUp();
        renderPage();
        repaint();
    }

    /**
     * scrollDownTask exposes this step to other classes in the package.
     */
    private void scrollDown() {
        textFont.nextLine();
        app.mainMenu.scrollBar.scrollDown();
        renderPage();
        repaint();
    }

    /**
     * Two-step menu, ignored while playing: the first call opens three items over a small copy of
     * the page with item 1 selected; the next call closes it and acts on the selected index: 1
     * opens a ReaderScreen on the current translation's '/2/com' resource, 2 resets the page with
     * the next font, 3 switches orientation.
     */
    private void handleSoftKey() {
        if (playing) {
            return;
        }
        if (!inMenu) {
            inMenu = !inMenu;
            app.mainMenu.menuController.showSmall(pageImage);
            app.mainMenu.menuController.setItems(new byte[][]{{5, 27, 76, 33, 55, 1, 4}, {5, 92, 33, 33, 13, -33, 18, 27, 24, 41}, {50, 13, 9, 16, -33, 21, 6, 112}}, this);
            app.mainMenu.menuController.setSelectedIndex(1);
            repaint();
        } else {    // menu operation initiated here
            inMenu = !inMenu;
            switch (app.mainMenu.menuController.getSelectedIndex()) {
                case 1:
                    ReaderScreen screen = new ReaderScreen(app, app.n_font);
                    screen.loadResource("/mth.tr/" + ScreenConfig.currentTranslation + "/2/com", new byte[]{}, this);
                    app.display.setCurrent(screen);
                    break;
                case 2:
                    resetPage();
                    break;
                case 3:
                    toggleMode();
                    break;
            }
        }
    }

    /**
     * Reapplies wrap width and lines per page to textFont, rereads the resource and rebuilds the
     * page slice and clip through restartPlayer; callers redraw afterwards.
     */
    private void reloadPage() {
        textFont.setLineWidth(lineWidth);
        textFont.setLinesPerPage((byte) (contentHeight / textFont.lineHeight));
        pageData = readResource(resourceId);

        restartPlayer();
    }

    /**
     * Switches textFont to its next font, which can change line metrics, then reloads and returns
     * to the top.
     */
    private void resetPage() {
        textFont.cycleFont();
        reloadPage();
        app.mainMenu.scrollBar.scrollTo(0);
        renderPage();
        repaint();
    }

    /**
     * While loading, the first call marks loading as started and starts the loading animation and
     * a ProgressRunner thread; later calls until prepare finishes only draw the loading screen.
     * After that it copies pageImage, or the menu list, plus the overlay when shown.
     */
    public final void paint(Graphics g) {
        if (loading) {
            if (!loadStarted) {
                loadStarted = true;
            } else {
                app.loading.draw(g);
                return;
            }
            app.loading.setCanvas(this);
            app.loading.start();
            new Thread(new ProgressRunner(this)).start();
        } else {
            if (inMenu) {
                app.mainMenu.menuController.paintList(g);
            } else {
                g.drawImage(pageImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                if (overlayVisible) {
                    app.mainMenu.getTitleLayer().setPosition(0, 0);
                    app.mainMenu.getTitleLayer().paint(g);
                    popup.paint(g);
                }
            }
        }
    }

    /**
     * Clears the overlay so paint stops drawing the popup and keyPressed accepts keys again.
     */
    public final void hideOverlay() {
        overlayVisible = false;
        popup = null;
    }

    /**
     * Builds the control strip in a scratch image: it first copies the part of pageImage under the
     * strip so the icons sit on the page background, draws them, then pastes the strip back at the
     * same place. In landscape the scratch image is rotated to strip orientation before drawing
     * and back afterwards.
     */
    private void drawButtons() {
        int icon_xpos = 0;
        int dx, dy;
        short width, height;

        if (ScreenConfig.landscape) {
            dx = 5;
            // Landscape centres the strip vertically above the footer at x 5; portrait centres it
            // horizontally, 5 pixels above the footer.
            dy = (pageImage.getHeight() - ScreenConfig.footerHeight - stripWidth) / 2;
            width = iconHeight;
            height = stripWidth;
        } else {
            dx = (pageImage.getWidth() - stripWidth) / 2;
            dy = pageImage.getHeight() - ScreenConfig.footerHeight - iconHeight - 5;
            width = stripWidth;
            height = iconHeight;
        }

        Image playbackControls = Image.createImage(width, height);
        Graphics g = playbackControls.getGraphics();

        g.drawImage(pageImage, -dx, -dy, Graphics.TOP | Graphics.LEFT);

        if (ScreenConfig.landscape) {
            playbackControls = ResourceTextUtil.rotateImage(playbackControls, Sprite.TRANS_ROT270);
            g = playbackControls.getGraphics();
        }

        // Each of the four left buttons shows its 'on' frame when selected and its 'off' frame
        // otherwise.
        for (int i = 0; i < leftIcons.length; ++i) {
            if (i != selectedButton) {
                g.drawImage(leftIconsAlt[i], icon_xpos, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(leftIcons[i], icon_xpos, 0, Graphics.TOP | Graphics.LEFT);
            }
            icon_xpos += iconWidth;
        }
        // The repeat icon uses frame 0 when the autoplay button is selected; the overlay frame
        // picks one of four states: autoplay on or off, each selected or not.
        if (selectedButton == 4) {
            g.drawImage(rightIcons[0], icon_xpos, 0, Graphics.TOP | Graphics.LEFT);
            icon_xpos += iconWidth;
            if (autoPlay) {
                g.drawImage(rightIconsAlt[1], icon_xpos, 5, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(rightIconsAlt[3], icon_xpos, 5, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawImage(rightIcons[1], icon_xpos, 0, Graphics.TOP | Graphics.LEFT);
            icon_xpos += iconWidth;
            if (autoPlay) {
                g.drawImage(rightIconsAlt[0], icon_xpos, 5, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(rightIconsAlt[2], icon_xpos, 5, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The repeat count is drawn over the repeat icon, 10 pixels in from its left edge.
        app.numFont.drawNumber(g, repeatCount + "", icon_xpos - iconWidth + 10, 5, (byte) 1, (byte) 0);

        if (ScreenConfig.landscape) {
            playbackControls = ResourceTextUtil.rotateImage(playbackControls, Sprite.TRANS_ROT90);
        }
        g = pageImage.getGraphics();

        g.drawImage(playbackControls, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Restarts the current clip from the top of the page. It registers for end-of-media events,
     * schedules the timer and marks playing only when a player exists, so a missing clip leaves
     * the canvas idle.
     */
    private void playAudio() {
        cancelTimer();
        app.mainMenu.scrollBar.scrollTo(0);
        textFont.scrollTo(0);
        playerController.startPlayback();
        if (playerController.player != null) {
            playerController.player.addPlayerListener(this);
            scheduleTimer();
            playing = true;
        }
        renderPage();
        repaint();
    }

    /**
     * Moves to the next page and starts its clip, resetting the repeat count first. On the last
     * page it only stops the timer and clears playing, without redrawing.
     */
    private void advancePage() {
        playing = false;
        if (autoPlay) {
            repeatCount = ScreenConfig.repeatCount;
        } else {
            repeatCount = 1;
        }
        cancelTimer();
        if (pageIndex < pageCount) {
            // playing is set before playback starts and stays set even if no player could be
            // created.
            playing = true;
            pageIndex++;
            restartPlayer();
            renderPage();
            playerController.startPlayback();
            if (playerController.player != null) {
                playerController.player.addPlayerListener(this);
                scheduleTimer();
            }
            repaint();
        }
    }

    /**
     * The first tick waits until a full screen of lines has had its time, then ticks follow at
     * each interval. Example: duration 60 over 30 lines gives 2, so with 10 lines per page the
     * first tick comes after 20000 ms and then one every 2000 ms. Nothing is scheduled when
     * textFont reports atEnd.
     */
    private void scheduleTimer() {
        int duration = playerController.getDuration();
        // whole seconds a line, at least one (more lines than seconds gave a zero period)
        int increment = Math.max(1, duration / textFont.maxLines);
        if (!textFont.atEnd) {
            // A TimerTask can be scheduled only once, so cancelTimer nulls it and a fresh task is
            // made here.
            if (pageTimerTask == null) {
                pageTimerTask = new PageTimerTask(this);
            }
            timer.schedule(pageTimerTask, increment * textFont.linesPerPage * 1000,
                    increment * 1000);
        }
    }

    /**
     * Moves the selection right, wrapping from 4 to 0, and redraws only the strip.
     */
    private void nextButton() {
        if (selectedButton < 4) {
            selectedButton++;
        } else {
            selectedButton = 0;
        }
        drawButtons();
        repaint();
    }

    /**
     * Moves the selection left, wrapping from 0 to 4.
     */
    private void previousButton() {
        if (selectedButton > 0) {
            selectedButton--;
        } else {
            selectedButton = 4;
        }
        drawButtons();
        repaint();
    }

    /**
     * Keys are ignored while loading, while the overlay is up or when the menu controller reports
     * hidden. In order: '#' and '*' switch orientation or font when not playing; -5 acts on the
     * strip or the menu; -7 toggles the menu; -6 closes the menu or leaves the screen; then an
     * open menu takes the key as cursor movement; otherwise the four direction codes scroll or
     * move the selection.
     */
    protected final void keyPressed(int keyCode) {
        if (loading || loadStarted) {
            return;
        }
        if (app.mainMenu.menuController.isHidden()) {
            return;
        }
        if (overlayVisible) {
            return;
        }

        // KEY_POUND and KEY_STAR both fall in this range; the other keys in it only close the menu
        // when not playing.
        if (keyCode >= Canvas.KEY_POUND && keyCode <= Canvas.KEY_NUM9) {
            if (!playing) {
                inMenu = false;
                switch (keyCode) {
                    case Canvas.KEY_POUND:
                        toggleMode();
                        break;
                    case Canvas.KEY_STAR:
                        resetPage();
                        break;
                }
            }
        }


        // Only resource 1 gets the playback controls; any other resource shows a help popup
        // instead.
        if (keyCode == -5) {
            if (!inMenu) {
                if (resourceId != 1) {
                    byte[] helpTextBytes = ScreenConfig.script;
                    popup = new MessageDialog(app);
                    overlayVisible = true;
                    popup.show(this, (byte) 23,
                            helpTextBytes, (byte) 2, (byte) 0, 3000);
                } else {
                    switch (selectedButton) {
                        case 0: // Stop
                            playerController.stopPlayback();
                            cancelTimer();
                            renderPage();
                            repaint();
                            playing = false;
                            break;
                        case 1: // Previous Page
                            playing = false;
                            if (autoPlay) {
                                repeatCount = ScreenConfig.repeatCount;
                            } else {
                                repeatCount = 1;
                            }
                            cancelTimer();
                            // Mirrors advancePage in the other direction, stopping at
                            // minPageIndex.
                            if (pageIndex > minPageIndex) {
                                playing = true;
                                pageIndex--;
                                restartPlayer();
                                renderPage();
                                playerController.startPlayback();
                                if (playerController.player != null) {
                                    playerController.player.addPlayerListener(this);
                                    scheduleTimer();
                                }
                                repaint();
                            }
                            break;
                        case 2: // Play
                            if (!playing) {
                                playAudio();
                            }
                            break;
                        case 3: // Next Page
                            advancePage();
                            break;
                        case 4: // Autoplay button
                            // Turning autoplay off also limits the current page to one play.
                            autoPlay = !autoPlay;
                            if (!autoPlay) {
                                repeatCount = 1;
                            } else {
                                repeatCount = ScreenConfig.repeatCount;
                            }
                            renderPage();
                            repaint();
                            break;
                    }
                }
            } else {
                handleSoftKey();
            }
        } else if (keyCode == -7) {
            handleSoftKey();
            return;
        } else if (keyCode == -6) {
            if (inMenu) {
                inMenu = false;
                repaint();
            } else {
                // Leaving releases the player and cancels the Timer; a cancelled java.util.Timer
                // accepts no further tasks.
                if (playerController != null) {
                    playerController.releasePlayer();
                }
                cancelTimer();
                timer.cancel();
                app.display.setCurrent(previousScreen);
            }
        }

        // -6 clears inMenu first, so closing the menu does not also move its cursor.
        if (inMenu) {
            app.mainMenu.menuController.moveCursor(keyCode);
            repaint();
            return;
        }


        // Directions swap with orientation: portrait scrolls on -1/-2 and moves the selection on
        // -3/-4; landscape, being rotated, does the reverse.
        if (keyCode == -1) {
            if (!ScreenConfig.landscape) {
                scrollUp();
            } else {
                previousButton();
            }
        } else if (keyCode == -2) {
            if (!ScreenConfig.landscape) {
                scrollDown();
            } else {
                nextButton();
            }
        } else if (keyCode == -4) {
            if (!ScreenConfig.landscape) {
                nextButton();
            } else {
                scrollUp();
            }
        } else if (keyCode == -3) {
            if (ScreenConfig.landscape) {
                scrollDown();
            } else {
                previousButton();
            }
        }
    }

    /**
     * Held keys repeat the same action, such as continuous scrolling.
     */
    protected final void keyRepeated(int keycode) {
        keyPressed(keycode);
    }

    /**
     * Gestures 21 to 24 are replayed as direction key codes, and pointerDragging marks the drag so
     * the release is not taken as a tap.
     */
    protected final void pointerDragged(int x, int y) {
        app.mainMenu.pointerTracker.setCurrent(x, y);
        switch (app.mainMenu.pointerTracker.detectGesture()) {
            case 21:
                pointerDragging = true;
                keyPressed(-2);
                return;
            case 22:
                pointerDragging = true;
                keyPressed(-4);
                return;
            case 23:
                pointerDragging = true;
                keyPressed(-1);
                return;
            case 24:
                pointerDragging = true;
                keyPressed(-3);
                return;
        }
    }

    protected final void pointerPressed(int x, int y) {
        app.mainMenu.pointerTracker.setStart(x, y);
    }

    /**
     * A release after a drag is ignored. Otherwise gestures 31, 32 and 33 become -6, -5 and -7;
     * any other release is tested against the control strip and, if inside, selects the touched
     * button and presses -5.
     */
    protected final void pointerReleased(int x, int y) {
        app.mainMenu.pointerTracker.setEnd(x, y);

        if (pointerDragging) {
            pointerDragging = false;
            return;
        } else {
            switch (app.mainMenu.pointerTracker.detectGesture()) {
                case 31:
                    keyPressed(-6);
                    return;
                case 32:
                    keyPressed(-5);
                    return;
                case 33:
                    keyPressed(-7);
                    return;
            }
        }

        int dx, dy;
        short width, height;
        if (ScreenConfig.landscape) {
            dx = 5;
            width = iconHeight;
            height = stripWidth;
            dy = (pageImage.getHeight() - ScreenConfig.footerHeight - height) / 2;
        } else {
            width = stripWidth;
            height = iconHeight;
            // Portrait takes screenHeight as page width and screenWidth as page height, matching
            // the portrait pageImage size.
            dx = (ScreenConfig.screenHeight - width) / 2;
            dy = ScreenConfig.screenWidth - ScreenConfig.footerHeight - height - 5;
        }

        if (y > dy && y < dy + height) {
            if (x > dx && x < dx + width) {
                int i;
                if (ScreenConfig.landscape) {
                    i = y - dy;
                } else {
                    i = x - dx;
                }
                // Button index is the offset along the strip divided by icon width: width 20 and
                // offset 105 give 5. The area past the four left icons belongs to the autoplay
                // button, so 5 maps to 4.
                byte selectedIndex = (byte) (i / iconWidth);
                if (selectedIndex == 5) {
                    selectedIndex = 4;
                }
                selectedButton = selectedIndex;
                keyPressed(-5);
            }
        }
    }

    /**
     * Must be called before loading starts: prepare uses resourceId to pick the title and page
     * count, and pageIndex as the starting page.
     */
    public final void setPosition2(int resourceId, int startPage) {
        this.resourceId = resourceId;
        pageIndex = startPage;
    }

    /**
     * Cuts the current page out of pageData and hands it to textFont. Pages end with '\\';
     * resources other than 1 and 9 begin with a header ended by '^'. Example, resource 2 with
     * bytes h ^ A B \\ \n C D \\ \n: page 1 slices A B \\ \n and page 2 slices C D \\ \n, because
     * counting stops just past the previous '\\' and offset then skips one more byte.
     */
    private void loadPageData() {
        int offset = 0;
        int endOffset = 1;
        short markerCount = 1;
        int scan = 0;
        if (resourceId != 1 && resourceId != 9) {
            // skip the header up to the '^' marker
            while (scan < pageData.length && pageData[scan] != '^') {
                scan++;
            }
            endOffset = scan + 1;
        }
        // Page 0 keeps the default slice: from the start through '^', or a single byte for
        // resources 1 and 9, which prepare moves to page 1.
        if (pageIndex != 0) {
            // markerCount starts at 1, so page 1 needs no '\\' and the scan stays at '^' or at 0.
            while (scan < pageData.length && markerCount < pageIndex) {
                if (pageData[scan] == '\\') {
                    markerCount++;
                }
                scan++;
            }
            // When the scan has moved, one more byte is skipped; at position 0 nothing is.
            if (scan != 0) {
                offset = scan + 1;
            } else {
                offset = scan;
            }

            // Bytes below '\n' before the text are skipped.
            while (offset < pageData.length && pageData[offset] < '\n') {
                offset++;
            }

            int markerEnd;
            for (markerEnd = offset; markerEnd < pageData.length && pageData[markerEnd] != '\\'; markerEnd++) {
            }

            // The slice keeps the closing '\\', any bytes below '\n' after it, and, through the
            // increment that follows, the first byte at or above '\n'.
            for (endOffset = markerEnd + 1; endOffset < pageData.length && pageData[endOffset] < '\n'; endOffset++) {
            }
            endOffset++;
            pageSlice = null;
            // Leading 0x7F and ']' bytes are dropped from the start of the page.
            while (offset < pageData.length
                    && (pageData[offset] == 0x7F || pageData[offset] == ']')) {
                offset++;
            }
        }
        pageSlice = new byte[endOffset - offset];
        System.arraycopy(pageData, offset, pageSlice, 0, pageSlice.length);


        textFont.setText(pageSlice, 0, pageSlice.length);
        textFont.redraw();
        // The scroll bar is sized to the page's total lines and lines per screen for the current
        // orientation, then reset to the top.
        if (ScreenConfig.landscape) {
            app.mainMenu.scrollBar.setBordered(false);
            app.mainMenu.scrollBar.setOffset(7, rightPad);
            app.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenHeight - 20);
            app.mainMenu.scrollBar.setScrollData(textFont.maxLines, contentHeight / textFont.lineHeight, textFont.lineHeight);
        } else {
            app.mainMenu.scrollBar.setBordered(false);
            app.mainMenu.scrollBar.setOffset(7, ScreenConfig.headerHeight);
            app.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight - 20);
            app.mainMenu.scrollBar.setScrollData(textFont.maxLines, contentHeight / textFont.lineHeight, textFont.lineHeight);
        }
        app.mainMenu.scrollBar.scrollTo(0);
    }

    /**
     * Stops the timer and releases the old player before slicing the new page and loading its
     * clip. playerController must exist by then, which prepare ensures by creating it before its
     * first reloadPage.
     */
    private void restartPlayer() {
        cancelTimer();
        if (playerController != null) {
            playerController.releasePlayer();
            if (playerController.player != null) {
                playerController.player.removePlayerListener(this);
            }
        }
        loadPageData();
        playerController.loadClip(resourceId, pageIndex);
    }

    /**
     * On end of media the repeat count drops by one: with autoplay and 3 repeats the clip plays
     * three times before advancePage; without autoplay the count is 1, so it advances after one
     * play.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (0 == event.compareTo(PlayerListener.END_OF_MEDIA)) {
            --repeatCount;
            if (autoPlay && repeatCount > 0) {
                playAudio();
            } else {
                advancePage();
            }
        }
    }

    /**
     * Cancels and forgets the scheduled task; a null task is skipped, and the field is always
     * cleared so scheduleTimer makes a new one.
     */
    private void cancelTimer() {
        try {
            if (pageTimerTask != null) {
                pageTimerTask.cancel();
            }
            pageTimerTask = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loading-time setup, finished before loading is cleared. It derives layout metrics, builds
     * the portrait header strip, loads icons, page count and player, then loads and renders the
     * first page. Finally it clears both loading flags and forces a paint with serviceRepaints.
     */
    static void prepare(ReaderCanvas canvas) {

        canvas.textY = canvas.baseOffset;
        canvas.contentOffset = canvas.baseOffset;
        canvas.rowHeight = (byte) ScreenConfig.footerHeight;
        // Page height less header, footer and pads: with header and footer 20 on a 320 page, 320 -
        // 20 - 20 - 3 = 277.
        canvas.bodyHeight = ScreenConfig.screenWidth - canvas.textY - canvas.rowHeight - (canvas.topPad + canvas.bottomPad);

        canvas.loadBackground();
        canvas.layoutScreen();

        canvas.compositeImage = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.headerHeight);
        Graphics g = canvas.compositeImage.getGraphics();
        g.drawImage(canvas.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // resourceId is 1-based here, so it must be at least 1.
        byte[] titleBytes = MainMenu.getLabelData()[canvas.resourceId - 1];
        short titleWidth = canvas.app.loader.measureSmallWidth(titleBytes, 0, titleBytes.length);
        canvas.app.mainMenu.drawSelection(g, (byte) -1, titleWidth);
        // This text and width also land in textFont, as it is the same object.
        canvas.app.q_font.setText(titleBytes, 0, titleBytes.length);
        canvas.app.q_font.setGraphics(g);
        canvas.app.q_font.setLineWidth(titleWidth);
        canvas.app.q_font.setOrigin(( ScreenConfig.screenHeight - titleWidth) / 2, 8);
        canvas.app.q_font.drawPage();

        if (canvas.loading) {
            canvas.leftIcons = canvas.app.loader.loadImageFrames("/mth.pq/mth.on", 4, false);
            canvas.leftIconsAlt = canvas.app.loader.loadImageFrames("/mth.pq/mth.of", 4, false);
            canvas.rightIcons = canvas.app.loader.loadImageFrames("/mth.pq/mth.rep", 2, true);
            canvas.rightIconsAlt = canvas.app.loader.loadImageFrames("/mth.pq/mth.reps", 4, false);
            canvas.iconWidth = (short) canvas.leftIcons[0].getWidth();
            canvas.stripWidth = (short) (canvas.iconWidth * 4 + canvas.rightIcons[0].getWidth());
            canvas.iconHeight = (short) canvas.leftIcons[0].getHeight();
            canvas.pageCount = PageCache.getVerseCount(canvas.resourceId);
            // Resources 1 and 9 have no header page, so page 0 becomes page 1.
            if (canvas.pageIndex == 0) {
                if (canvas.resourceId == 1 || canvas.resourceId == 9) {
                    canvas.pageIndex++;
                }
            }
            canvas.playerController = new MediaPlayerHolder(canvas.app, (byte) 0);
        }
        // The player must exist before this, because restartPlayer loads a clip without a null
        // check.
        canvas.reloadPage();
        canvas.renderPage();
        canvas.loading = false;
        canvas.app.loading.stopPreview();
        canvas.loadStarted = false;
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Static accessors give other classes in the package access to private state.
     */
    static BitmapFont getTextFont(ReaderCanvas canvas) {
        return canvas.textFont;
    }

    static void scrollDownTask(ReaderCanvas canvas) {
        canvas.scrollDown();
    }

    static PageTimerTask getPageTimerTask(ReaderCanvas canvas) {
        return canvas.pageTimerTask;
    }
}
