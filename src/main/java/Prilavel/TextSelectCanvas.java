package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas for choosing a span of text with a caret. Lines are scrolled through a
 * TextLayout, and the chosen span is handed to a reader, a Quran view or a DecodeTask.
 */
public final class TextSelectCanvas extends Canvas {
    private HablolMatin app;
    private Object returnScreen;
    private ScrollBar scrollBar;
    private MessageDialog loadingView;

    // canvas
    private int canvasWidth = ScreenConfig.screenHeight, canvasHeight = ScreenConfig.screenWidth, viewWidth = canvasWidth, viewHeight = canvasHeight, marginX = 0, marginY = 0;
    private boolean needsLayout = true;
    private Image background = null;
    private char[] text = null;

    // text canvas
    private boolean needsRepaint = false;
    /**
     * Character index of the last character of each laid-out line. Line n (1-based) starts at
     * lineEnds[n-2]+1. A null value means the text is a single line.
     */
    private short[] lineEnds;
    private Timer blinkTimer = null;
    private BlinkTask3 blinkTask = null;
    /**
     * cursorDirty asks the next paint to redraw the caret area. drawCaretOnly picks the drawn
     * caret bar instead of restoring the saved background patch.
     */
    private boolean cursorDirty = false, drawCaretOnly = false;
    private Image buffer = null;
    private Image caretImage = null;

    private Image arrowImage = null;
    private int arrowX, arrowY;
    private byte arrowStep;

    // caret
    private int caretX = 0, caretY = 0, offset = 0, line = 1, lineHeight = 20, firstLine, lastLine;

    // text model
    private TextLayout textModel = null;
    private boolean needsInit = true;

    // selection
    private boolean selecting = false;
    private int selAnchor = -1, selEnd = -1;
    private byte selAction, iconX = 10;

    private short iconY= 10;

    private boolean showIcon = false;

    private char[] textCopy = null;
    private byte dialogMode;
    private boolean dialogOpen = false;
    private String selectedString;
    private byte selMode;

    public TextSelectCanvas(HablolMatin app) {
        this.textModel = null;
        this.blinkTimer = null;
        this.blinkTask = null;
        this.lineEnds = null;
        this.background = null;
        this.text = null;
        this.buffer = null;
        this.textCopy = null;
        this.caretImage = null;
        this.arrowImage = null;
        this.caretX = 0;
        this.caretY = 0;
        this.offset = 0;
        this.line = 1;
        this.selAnchor = -1;
        this.selEnd = -1;
        this.marginY = 0;
        this.marginX = 0;
        this.viewHeight = this.canvasHeight;
        this.viewWidth = this.canvasWidth;
        // The canvas takes the screen height as width and the width as height. viewWidth and
        // viewHeight were copied before these assignments, so they still hold the
        // field-initialiser values.
        this.canvasHeight = ScreenConfig.screenWidth;
        this.canvasWidth = ScreenConfig.screenHeight;
        this.needsLayout = true;
        this.needsRepaint = false;
        this.cursorDirty = false;
        this.drawCaretOnly = false;
        this.selecting = false;
        this.lineHeight = 20;
        this.needsInit = true;
        this.dialogOpen = false;
        this.selectedString = null;
        this.showIcon = false;
        this.app = app;
        this.textModel = this.app.o_font;
        this.blinkTimer = new Timer();
        this.scrollBar = this.app.mainMenu.scrollBar;
        this.setFullScreenMode(true);
    }

    public final void paint(Graphics graphics) {
        Graphics graphics2 = graphics;
        // The blink timer starts on the first paint after a reset, because clearState stops it and
        // sets needsInit again.
        if (needsInit) {
            startBlink();
            needsInit = false;
        }

        TextSelectCanvas self = this;
        Graphics g;
        if (self.needsLayout) {
            self = this;
            if (ScreenConfig.touchScreen) {
                self.arrowImage = self.app.loader.loadImage("/mth.ui/mth.ar");
                self.arrowX = (ScreenConfig.screenHeight - self.arrowImage.getWidth()) / 2;
                self.arrowY = ScreenConfig.screenWidth - ScreenConfig.footerHeight - self.arrowImage.getHeight();
                self.arrowStep = (byte)(self.arrowImage.getWidth() / 3 + 1);
            }

            self.needsLayout = false;
            self = this;
            // The scroll range is totalLines plus one page minus one, so the last line can still
            // be scrolled to the top. For example, 30 lines with 10 visible give 39.
            int monthLength = viewHeight / self.textModel.lineHeight;
            self.scrollBar.setBordered(false);
            self.scrollBar.setOffset(ScreenConfig.screenHeight - 5 - 5 - 2, 10);
            self.scrollBar.setViewHeight(5, ScreenConfig.screenWidth - ScreenConfig.footerHeight - 20);
            self.scrollBar.setScrollData(self.textModel.totalLines + monthLength - 1, monthLength, self.textModel.lineHeight);
            self.scrollBar.scrollTo(0);
            drawView(graphics2);
        }

        if (self.cursorDirty) {
            g = self.buffer.getGraphics();
            self = this;
            // With drawCaretOnly set, a 1-pixel bar plus a 2x2 tick is drawn at the caret.
            // Otherwise the saved patch is drawn back, which erases the caret, so blinking
            // alternates between the two.
            if (self.drawCaretOnly) {
                g.setStrokeStyle(0);
                g.setColor(0);
                g.drawLine(self.caretX - 1, self.caretY, self.caretX - 1, self.caretY + self.lineHeight);
                g.fillRect(self.caretX + 1, self.caretY, 2, 2);
            } else g.drawImage(self.caretImage, self.caretX - 1, self.caretY, 0);

            drawView(graphics2);
            self.cursorDirty = false;
        }

        if (self.needsRepaint) {
            drawView(graphics2);
            self.needsRepaint = false;
        }

        if (self.dialogOpen) {
            drawView(graphics2);
            self.app.mainMenu.getTitleLayer().setPosition(0, 0);
            self.app.mainMenu.getTitleLayer().paint(graphics2);
            self.loadingView.paint(graphics2);
        }

        if (self.showIcon) {
            graphics2.drawImage(self.arrowImage, self.arrowX, self.arrowY, 0);
        }

    }

    private void drawView(Graphics graphics) {
        Graphics graphics2 = graphics;
        graphics2.drawImage(buffer, 0, 0, 0);
        scrollBar.paint(graphics2);
    }

    /**
     * A view size of 0 or less falls back to the whole canvas. The first two int arguments are not
     * used.
     */
    public final void setContent(Object returnScreen, int unused1, int unused2, int viewWidth, int viewHeight, char[] text, byte selAction, byte selMode) {
        this.returnScreen = returnScreen;
        this.selAction = selAction;
        this.selMode = selMode;
        this.viewWidth = viewWidth > 0 ? viewWidth : canvasWidth;
        this.viewHeight = viewHeight > 0 ? viewHeight : canvasHeight;
        marginX = 12;
        marginY = 20;
        textModel.setMaxWidth(this.viewWidth);
        textModel.setMaxLines(this.viewHeight / textModel.lineHeight);
        textModel.setOrigin(marginX, marginY);
        background = app.mainMenu.getBackground();
        buffer = Image.createImage(canvasWidth, canvasHeight);
        Graphics graphics;
        (graphics = buffer.getGraphics()).drawImage(background, 0, 0, 0);
        if (ScreenConfig.touchScreen) graphics.drawImage(ScreenConfig.keypadIcon, iconX, iconY, 0);

        MainMenu mainMenu = app.mainMenu;
        mainMenu.drawLabels(graphics, (byte) 3, (byte) 5, (byte) 0);

        if (text != null) {
            this.text = text;
            // A private copy of the text is kept so that the selected substring is taken from the
            // original characters and not from the array the layout was given.
            textCopy = new char[this.text.length];
            System.arraycopy(this.text, 0, textCopy, 0, this.text.length);

            TextSelectCanvas self = this;
            TextSelectCanvas self2 = this;
            textModel.setText(self2.text, 0, self2.text.length);
            self2.textModel.relayout();
            self2.textModel.invalidateMetrics();
            self2.lineHeight = self2.textModel.lineHeight;
            // When the text is longer than a page but shorter than the previous visible window,
            // the window is moved up a line.
            if (self2.textModel.totalLines > self2.textModel.maxLines && self2.textModel.totalLines < self2.lastLine) {
                self2.lastLine--;
                self2.firstLine--;
            }

            int wds = 1;
            // The layout is advanced to firstLine by stepping one line at a time from line 1.
            while (wds < self2.firstLine) {
                self2.textModel.nextLine();
                wds++;
            }

            self2.lineEnds = null;
            self2.lineEnds = self2.textModel.getLineBreaks();
            self2.redrawText();
            self.needsRepaint = true;
            self.repaint();
        }

        // This runs after the text block, so the caret and visible window are always reset to line
        // 1 at the margin origin.
        firstLine = 1;
        lastLine = this.viewHeight / lineHeight;
        this.caretX = marginX;
        this.caretY = marginY;
        int x = this.caretX - 1;
        // A 4-pixel-wide strip one pixel left of the caret is saved so it can be drawn back to
        // erase the caret.
        this.caretImage = Image.createImage(buffer, x, this.caretY, 4, this.lineHeight + 1, 0);
    }

    private void redrawText() {
        Graphics graphics;
        (graphics = buffer.getGraphics()).drawImage(background, 0, 0, 0);
        if (ScreenConfig.touchScreen) graphics.drawImage(ScreenConfig.keypadIcon, iconX, iconY, 0);

        if (!selecting) {
            MainMenu mainMenu;
            if (selEnd == -1) {
                mainMenu = app.mainMenu;
                mainMenu.drawLabels(graphics, (byte) 3, (byte) 5, (byte) 0);
            } else {
                // the middle label depends on what the selection is used for
                int verse = 0;
                // Labels 13, 10 and 12 match selAction 1, 2 and 3. Any other action gets label 0.
                switch (selAction) {
                    case 1:
                        verse = 13;
                        break;

                    case 2:
                        verse = 10;
                        break;

                    case 3:
                        verse = 12;
                        break;
                }

                mainMenu = app.mainMenu;
                mainMenu.drawLabels(graphics, (byte) 3, (byte) 5, (byte) verse);
            }
        } else {
            MainMenu mainMenu = app.mainMenu;
            mainMenu.drawLabels(graphics, (byte) 2, (byte) 5, (byte) 0);
        }

        textModel.setMaxWidth(this.viewWidth);
        textModel.setMaxLines(viewHeight / textModel.lineHeight);
        textModel.setOrigin(marginX, marginY);
        textModel.setGraphics(graphics);
        textModel.paint();
    }

    /**
     * Moves the caret by step characters, counted in absolute text position, and then recomputes
     * line and column from lineEnds. A move that would leave 0..text.length-1 still updates line
     * but keeps the old column.
     */
    private void moveCursor(int step) {
        int newOffset = offset;
        // Pulls line back when it points more than one past the last recorded line break.
        if (lineEnds != null && line - 1 > lineEnds.length)--line;

        int i=0;
        int cursorLoc = getCursorPos();
        if (lineEnds != null) {
            boolean setPos = false;

            for (i = 0; i < lineEnds.length; ++i) {
                // Picks the first line whose end is at or past the target. Past every break, the
                // target is on the last line.
                if (cursorLoc + step > lineEnds[i]) continue;
                line = i + 1;
                if (line == 1) newOffset = cursorLoc + step;
                else newOffset = cursorLoc + step - (lineEnds[i - 1] + 1);
                setPos = true;
                break;
            }

            if (!setPos) {
                line = lineEnds.length + 1;
                newOffset = cursorLoc + step - (lineEnds[lineEnds.length - 1] + 1);
            }
        } else {
            newOffset = cursorLoc + step;
            line = 1;
        }

        if (cursorLoc + step < text.length && cursorLoc + step >= 0) offset = newOffset;
    }

    /**
     * Absolute position = start of the current line + column. Line 1 starts at 0. For example,
     * with lineEnds {9}, line 2 and offset 3 give 13.
     */
    private int getCursorPos() {
        int off = 0;
        if (lineEnds != null && line - 1 > lineEnds.length) off = text.length - 1 - lineEnds[line - 2];

        int desti = line <= 1 ? 0 : lineEnds[line - 2] + 1;
        int currentPos = off + desti;
        currentPos = currentPos + offset;
        return currentPos;
    }

    // -3/-4 move the caret inside the text, -1/-2 move it a line up or down keeping its column
    private void handleNav(byte key) {
        byte keyCode = key;
        TextSelectCanvas self = this;
        Graphics graphics;
        (graphics = self.buffer.getGraphics()).drawImage(self.caretImage, self.caretX - 1, self.caretY, 0);

        switch (keyCode) {
            case -4:
                self.moveCursor(1);
                break;

            case -3:
                self.moveCursor(-1);
                break;

            case -2:
                // Down-arrow: moves to the character on the next line whose measured width first
                // reaches the current column width. If the next line is narrower, the caret goes
                // to its end.
                int lCount = self.lineEnds == null ? 1 : self.lineEnds.length + 1;
                if (self.line < lCount) {
                    int start = self.lineEnds[self.line - 1] + 1;
                    int end = self.line == self.lineEnds.length ? self.text.length - 2 : self.lineEnds[self.line];
                    int currentStart = self.line > 1 ? self.lineEnds[self.line - 2] + 1 : 0;
                    int pr = self.textModel.measureRange(self.text, start, end);
                    int cr = self.textModel.measureRange(self.text, currentStart, currentStart + self.offset);
                    int i = 0;
                    if (pr < cr) {
                        i = end - start + 2;
                    } else {
                        int wi;
                        do {
                            wi = self.textModel.measureRange(self.text, start, start + i);
                            ++i;
                        } while (wi < cr);
                    }

                    ++self.line;
                    self.offset = i - 1;
                    self.scrollBar.scrollDown();
                }
                break;

            case -1:
                // Up-arrow: the same column match against the previous line, landing as Down does.
                if (self.line > 1) {
                    int startA = 0;
                    if (self.line > 2) startA = self.lineEnds[self.line - 3] + 1;

                    int endA = self.lineEnds[self.line - 2];
                    int startB = endA + 1;
                    int endB = endA + 1;
                    int widthA = self.textModel.measureRange(self.text, startA, endA);
                    int widthB = self.textModel.measureRange(self.text, startB, endB + self.offset);
                    int off = 0;
                    if (widthA < widthB) {
                        off = endA - startA + 2;
                    } else {
                        int delta;
                        do {
                            delta = self.textModel.measureRange(self.text, startA, startA + off);
                            ++off;
                        } while (delta < widthB);
                    }

                    --self.line;
                    self.offset = off - 1;
                    self.scrollBar.scrollUp();
                }
                break;

            default:
                break;
        }

        // While selecting, the highlight follows the caret, ending one character before it.
        if (self.selecting) {
            int cLoc = getCursorPos() - 1;
            System.out.println("loca " + cLoc);
            self.textModel.extendSelection(cLoc);
            self.redrawText();
        }

        // Scrolls the window one line when the caret leaves it. Only one line is handled per key,
        // which is enough because the caret moves at most one line each step.
        if (self.line < self.firstLine) {
            self.textModel.previousLine();
            self.redrawText();
            --self.firstLine;
            --self.lastLine;
        } else if (self.line > self.lastLine) {
            self.textModel.nextLine();
            self.redrawText();
            ++self.lastLine;
            ++self.firstLine;
        }

        int caretOffset = 0;
        if (self.line > 1) caretOffset = self.lineEnds[self.line - 2] + 1;

        self.caretX = self.marginX + self.textModel.measureRange(self.text, caretOffset, caretOffset + self.offset);
        self.caretY = self.marginY + (self.line - self.firstLine) * self.lineHeight;
        int xx = self.caretX - 1;
        if (xx < 0) xx = 0;
        // The left edge is clamped at 0 so the saved patch stays inside the buffer.
        self.caretImage = Image.createImage(self.buffer, xx, self.caretY, 4, self.lineHeight + 1, 0);
    }

    public final void closeDialog() {
        dialogOpen = false;
        loadingView = null;
        dialogMode = 0;
    }

    /**
     * Drops the buffer and text and stops blinking. A later paint restarts blinking only after
     * setContent has rebuilt the buffer.
     */
    private void clearState() {
        buffer = null;
        caretImage = null;
        text = null;
        offset = 0;
        stopBlink();
        needsInit = true;
    }

    private void stopBlink() {
        if(blinkTask != null) {
            blinkTask.cancel();
            blinkTask = null;
        }
    }

    private void startBlink() {
        if(blinkTask == null) {
            blinkTask = new BlinkTask3(this);
            blinkTimer.schedule(blinkTask, 500L, 500L);
        }
    }

    protected final void hideNotify() {
    }

    protected final void keyPressed(int keyCode) {
        int i = keyCode;
        TextSelectCanvas self = this;
        if (self.needsLayout) return;

        if (self.dialogOpen) {
            switch (self.dialogMode) {
                default:
                    break;

                case 1:
                    switch (i) {
                        default:
                            break;

                        case -7:
                        case -5:
                            self.loadingView.dismiss();
                            self.closeDialog();
                            self.clearState();
                            self.app.display.setCurrent((DialogPanel)self.returnScreen);
                    }
            }

        } else {
            byte key;
            String title;
            switch (i) {
                default:
                    break;

                case -8:
                    repaint();
                    break;

                case -5: {
                    // The first select sets the anchor and drops the end of any finished
                    // selection. The second one ends the selection only if the caret has moved,
                    // so empty selections are never made.
                    if (self.selecting) {
                        int cLoc = getCursorPos();
                        if (cLoc != self.selAnchor) {
                            self.selEnd = cLoc;
                            System.out.println("begin and end: " + self.selAnchor + ":" + self.selEnd);
                            self.selecting = false;
                            self.redrawText();
                        }
                    } else {
                        self.selAnchor = getCursorPos();
                        self.selEnd = -1;
                        self.textModel.startSelection(self.selAnchor);
                        self.selecting = true;
                    }
                    break;
                }

                case -7:
                    if (self.selEnd == -1) break;

                    // The ends are put in order, so the substring length is never negative when
                    // the selection was made backwards.
                    if (self.selAnchor > self.selEnd) {
                        int temp = self.selAnchor;
                        self.selAnchor = self.selEnd;
                        self.selEnd = temp;
                    }

                    self.textModel.clearSelection();
                    self.stopBlink();
                    switch (self.selAction) {
                        case 1:
                            self.clearState();
                            String temp = new String(self.textCopy, self.selAnchor, self.selEnd - self.selAnchor);
                            byte[] bytes = temp.getBytes();

                            ReaderCanvas2 readerCanvas;
                            (readerCanvas = new ReaderCanvas2(self.app)).startWith(bytes, (byte) 3, (DialogPanel) self.returnScreen);
                            self.app.display.setCurrent(readerCanvas);
                            break;

                        case 2:
                            self.clearState();
                            title = new String(self.textCopy, self.selAnchor, self.selEnd - self.selAnchor);
                            QuranCanvas quranCanvas;
                            (quranCanvas = new QuranCanvas(self.app)).show(title, (DialogPanel) self.returnScreen, false);
                            self.app.display.setCurrent(quranCanvas);
                            break;

                        case 3:
                            // Keeps the text for DecodeTask, which reads it through
                            // getSelectedString. The fall-through into default has no effect.
                            selectedString = new String(textCopy, selAnchor, selEnd - selAnchor);
                            new Thread(new DecodeTask(this)).start();
                        default:
                    }
                    break;

                case -6:
                    // Back cancels a selection that is in progress. Otherwise it clears the state
                    // and returns to the calling panel after refreshing it.
                    if (selecting) {
                        selAnchor = -1;
                        selEnd = -1;
                        selecting = false;
                        textModel.clearSelection();
                        redrawText();
                    } else {
                        textModel.clearSelection();
                        clearState();
                        ((DialogPanel)returnScreen).resetLayout();
                        app.display.setCurrent((DialogPanel)returnScreen);
                    }
                    break;

                case -4:
                case -3:
                case -2:
                case -1:
                    key = (byte)keyCode;
                    self.handleNav(key);
                    self.repaint();
            }
        }
    }

    /**
     * While a key is held, blinking stops and the caret is drawn solid. keyReleased restarts the
     * blink.
     */
    protected final void keyRepeated(int ups) {
        this.stopBlink();
        this.drawCaretOnly = true;
        this.cursorDirty = true;
        this.keyPressed(ups);
    }

    protected final void keyReleased(int keyCode) {
        this.startBlink();
    }

    protected final void pointerPressed(int x, int y) {
        app.mainMenu.pointerTracker.setStart(x, y);

        // Tapping the icon toggles the on-screen arrow pad. A tap on the pad is split into columns
        // of arrowStep pixels: the lower half gives left, down and right, and the middle of the
        // upper half gives up.
        if (x > iconX && y > iconY && x < iconX + ScreenConfig.keypadIcon.getWidth() && y < iconY + ScreenConfig.keypadIcon.getHeight()) {
            showIcon = !showIcon;
            repaint();
        } else if (x > arrowX && x < arrowX + arrowImage.getWidth()) {
            int divx = (x - arrowX) / arrowStep;
            if (y > arrowY + arrowImage.getHeight()/2 && y < arrowY + arrowImage.getHeight())
                switch(divx) {
                    case 0:
                        keyPressed(-3);
                        break;
                    case 1:
                        keyPressed(-2);
                        break;
                    case 2:
                        keyPressed(-4);
                        break;
                }
            else if (y > arrowY + 0 && y < arrowY + arrowImage.getHeight() / 2)
                switch(divx) {
                    case 1:
                        keyPressed(-1);
                        break;
                }
        }
    }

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

    protected final void pointerDragged(int x, int y) {
        app.mainMenu.pointerTracker.setCurrent(x, y);
    }

    static String getSelectedString(TextSelectCanvas canvas) {
        return canvas.selectedString;
    }

    static byte getSelMode(TextSelectCanvas canvas) {
        return canvas.selMode;
    }

    static String clearSelected(TextSelectCanvas canvas, String value) {
        canvas.selectedString = null;
        return null;
    }

    /**
     * The type argument is not used. The dialog mode is always 1, so select or back on it closes
     * the dialog and returns to the panel.
     */
    static void openLoading(TextSelectCanvas canvas, byte type, byte[] message) {
        byte mode = 1;
        TextSelectCanvas target = canvas;
        byte[] messageBytes = message;
        target.loadingView = new MessageDialog(target.app);
        target.dialogOpen = true;
        target.dialogMode = mode;
        switch (mode) {
            default:
                return;

            case 1:
                target.loadingView.show(target, (byte)20, messageBytes, (byte)2, (byte)1, 0);
        }
    }

    static boolean setCursorDrawn(TextSelectCanvas canvas, boolean drawn) {
        canvas.drawCaretOnly = drawn;
        return canvas.drawCaretOnly;
    }

    static boolean isCursorDrawn(TextSelectCanvas canvas) {
        return canvas.drawCaretOnly;
    }

    /**
     * Always marks the caret dirty, whatever value is passed in.
     */
    static boolean setCursorDirty(TextSelectCanvas canvas, boolean dirty) {
        canvas.cursorDirty = true;
        return true;
    }
}
