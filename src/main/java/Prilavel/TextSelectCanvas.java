/*
 * Shows laid-out text on a full-screen canvas with a blinking caret. The user moves the caret with
 * keys or an on-screen arrow pad, marks a range with two select presses, and confirms to hand the
 * selected substring to another screen or a background task, chosen by selAction. setContent has
 * to run first: it builds an off-screen buffer, which redrawText fills with background, soft-key
 * labels and the text model, and it saves the caret patch. paint copies the buffer and scroll bar
 * to the screen and draws or erases the caret according to flags that the key handlers and static
 * accessors set. The caret is kept as a line number, a column offset and the lineEnds table, from
 * which getCursorPos derives an absolute text index.
 */
package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextSelectCanvas extends Canvas {
    private HablolMatin app;
    private Object returnScreen;
    private ScrollBar scrollBar;
    private MessageDialog dialog;

    // canvas
    private int canvasWidth = ScreenConfig.screenHeight, canvasHeight = ScreenConfig.screenWidth, viewWidth = canvasWidth, viewHeight = canvasHeight, marginX = 0, marginY = 0;
    /**
     * needsLayout is only cleared by the first paint, which places the arrow pad and scroll bar;
     * keyPressed ignores every key until then.
     */
    private boolean needsLayout = true;
    private Image background = null;
    private char[] text = null;

    // text canvas
    private boolean needsRepaint = false;
    private short[] lineEnds;
    /**
     * A cancelled TimerTask cannot be scheduled again, so the timer lives as long as the canvas
     * and startBlink makes a new BlinkTask3 each time.
     */
    private Timer blinkTimer = null;
    private BlinkTask3 blinkTask = null;
    /**
     * cursorDirty asks the next paint to redraw the caret area. caretShown picks the drawn
     * caret bar instead of restoring the saved background patch.
     */
    private boolean cursorDirty = false, caretShown = false;
    /**
     * buffer holds the whole rendered screen. caretImage is a strip 4 pixels wide and one line
     * plus one pixel tall, cut from it at the caret before the caret is drawn, so drawing it back
     * erases the caret.
     */
    private Image buffer = null;
    private Image caretImage = null;

    /**
     * Touch-only arrow pad, drawn only while arrowsVisible is set; arrowStep is the width of one
     * of its three columns.
     */
    private Image arrowImage = null;
    private int arrowX, arrowY;
    private byte arrowStep;

    // caret
    private int caretX = 0, caretY = 0, offset = 0, line = 1, lineHeight = 20, firstLine, lastLine;

    // text model
    private TextLayout textModel = null;
    /**
     * needsInit makes the next paint start blinking; clearState sets it again after stopping the
     * blink.
     */
    private boolean needsInit = true;

    // selection
    private boolean selecting = false;
    /**
     * Absolute text indices of the selection ends, -1 when unset. selEnd stays -1 until a second
     * select finishes the selection, and the confirm key does nothing until then.
     */
    private int selAnchor = -1, selEnd = -1;
    /**
     * selAction picks what confirm does with the selection and which label redrawText shows; iconX
     * and iconY place the keypad icon that toggles the arrow pad.
     */
    private byte selAction, iconX = 10;

    private short iconY= 10;

    private boolean arrowsVisible = false;

    /**
     * textCopy survives clearState, which nulls text, so the confirm key can still cut the passage
     * after clearing.
     */
    private char[] textCopy = null;
    /**
     * dialogMode 1 is the only mode keyPressed acts on; selectedString and surahNumber are read
     * from outside through the static accessors.
     */
    private byte dialogMode;
    private boolean dialogOpen = false;
    private String selectedString;
    private byte surahNumber;

    /**
     * The text model is app.o_font and the scroll bar is the main menu's, so both are used here
     * rather than created.
     */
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
        this.canvasHeight = ScreenConfig.screenWidth;
        this.canvasWidth = ScreenConfig.screenHeight;
        this.needsLayout = true;
        this.needsRepaint = false;
        this.cursorDirty = false;
        this.caretShown = false;
        this.selecting = false;
        this.lineHeight = 20;
        this.needsInit = true;
        this.dialogOpen = false;
        this.selectedString = null;
        this.arrowsVisible = false;
        this.app = app;
        this.textModel = this.app.o_font;
        this.blinkTimer = new Timer();
        this.scrollBar = this.app.mainMenu.scrollBar;
        this.setFullScreenMode(true);
    }

    /**
     * Each flag adds a step, and drawView copies the buffer and scroll bar to the screen, so
     * several set flags draw the view several times in one paint.
     */
    public final void paint(Graphics graphics) {
        if (needsInit) {
            startBlink();
            needsInit = false;
        }

        Graphics g;
        if (this.needsLayout) {
            if (ScreenConfig.touchScreen) {
                this.arrowImage = this.app.loader.loadImage("/mth.ui/mth.ar");
                // The pad is centered horizontally just above the footer, and its width is split
                // into three columns; for example, a width of 60 pixels gives columns of 21.
                this.arrowX = (ScreenConfig.screenHeight - this.arrowImage.getWidth()) / 2;
                this.arrowY = ScreenConfig.screenWidth - ScreenConfig.footerHeight - this.arrowImage.getHeight();
                this.arrowStep = (byte)(this.arrowImage.getWidth() / 3 + 1);
            }

            this.needsLayout = false;
            // pageLines is how many lines fit in the view; the scroll range below is totalLines +
            // pageLines - 1, so 10 lines with 6 per page gives 15.
            int pageLines = viewHeight / this.textModel.lineHeight;
            this.scrollBar.setBordered(false);
            this.scrollBar.setOffset(ScreenConfig.screenHeight - 5 - 5 - 2, 10);
            this.scrollBar.setViewHeight(5, ScreenConfig.screenWidth - ScreenConfig.footerHeight - 20);
            this.scrollBar.setScrollData(this.textModel.totalLines + pageLines - 1, pageLines, this.textModel.lineHeight);
            this.scrollBar.scrollTo(0);
            drawView(graphics);
        }

        if (this.cursorDirty) {
            g = this.buffer.getGraphics();
            // With caretShown set, a 1-pixel bar plus a 2x2 tick is drawn at the caret.
            // Otherwise the saved patch is drawn back, which erases the caret, so blinking
            // alternates between the two.
            if (this.caretShown) {
                g.setStrokeStyle(Graphics.SOLID);
                g.setColor(0);
                g.drawLine(this.caretX - 1, this.caretY, this.caretX - 1, this.caretY + this.lineHeight);
                g.fillRect(this.caretX + 1, this.caretY, 2, 2);
            } else g.drawImage(this.caretImage, this.caretX - 1, this.caretY, 0);

            drawView(graphics);
            this.cursorDirty = false;
        }

        if (this.needsRepaint) {
            drawView(graphics);
            this.needsRepaint = false;
        }

        // An open dialog is drawn on top of the view, after the title layer is moved back to the
        // top-left corner.
        if (this.dialogOpen) {
            drawView(graphics);
            this.app.mainMenu.getTitleLayer().setPosition(0, 0);
            this.app.mainMenu.getTitleLayer().paint(graphics);
            this.dialog.paint(graphics);
        }

        // The pad is drawn on the screen only, never into buffer, so redrawText does not paint it.
        if (this.arrowsVisible) {
            graphics.drawImage(this.arrowImage, this.arrowX, this.arrowY, 0);
        }

    }

    private void drawView(Graphics graphics) {
        graphics.drawImage(buffer, 0, 0, 0);
        scrollBar.paint(graphics);
    }

    /**
     * Must run before the canvas is shown, since it creates the buffer and caret patch that paint
     * and the key handlers use. A viewWidth or viewHeight of zero or less falls back to the full
     * canvas size.
     */
    public final void setContent(Object returnScreen, int unused1, int unused2, int viewWidth, int viewHeight, char[] text, byte selAction, byte surahNumber) {
        this.returnScreen = returnScreen;
        this.selAction = selAction;
        this.surahNumber = surahNumber;
        this.viewWidth = viewWidth > 0 ? viewWidth : canvasWidth;
        this.viewHeight = viewHeight > 0 ? viewHeight : canvasHeight;
        marginX = 12;
        marginY = 20;
        textModel.setMaxWidth(this.viewWidth);
        textModel.setMaxLines(this.viewHeight / textModel.lineHeight);
        textModel.setOrigin(marginX, marginY);
        background = app.mainMenu.getBackground();
        buffer = Image.createImage(canvasWidth, canvasHeight);
        Graphics graphics = buffer.getGraphics();
        graphics.drawImage(background, 0, 0, 0);
        if (ScreenConfig.touchScreen) graphics.drawImage(ScreenConfig.keypadIcon, iconX, iconY, 0);

        app.mainMenu.drawLabels(graphics, (byte) 3, (byte) 5, (byte) 0);

        if (text != null) {
            this.text = text;
            // Selection text is cut from this copy, which outlives clearState.
            textCopy = new char[this.text.length];
            System.arraycopy(this.text, 0, textCopy, 0, this.text.length);

            textModel.setText(this.text, 0, this.text.length);
            this.textModel.relayout();
            this.textModel.invalidateMetrics();
            this.lineHeight = this.textModel.lineHeight;
            // With more lines than fit but fewer than the last line of the window left from the
            // previous call, that window moves up one line. The model is then stepped to its first
            // line; for example, firstLine 4 takes three nextLine calls.
            if (this.textModel.totalLines > this.textModel.maxLines && this.textModel.totalLines < this.lastLine) {
                this.lastLine--;
                this.firstLine--;
            }

            int lineNo = 1;
            while (lineNo < this.firstLine) {
                this.textModel.nextLine();
                lineNo++;
            }

            this.lineEnds = null;
            // Line breaks are read after relayout, so they match the current text and width.
            this.lineEnds = this.textModel.getLineBreaks();
            this.redrawText();
            this.needsRepaint = true;
            this.repaint();
        }

        firstLine = 1;
        lastLine = this.viewHeight / lineHeight;
        this.caretX = marginX;
        this.caretY = marginY;
        int patchX = this.caretX - 1;
        // The patch is cut before any caret is drawn, so it holds only background and text.
        this.caretImage = Image.createImage(buffer, patchX, this.caretY, 4, this.lineHeight + 1, 0);
    }

    private void redrawText() {
        Graphics graphics = buffer.getGraphics();
        graphics.drawImage(background, 0, 0, 0);
        if (ScreenConfig.touchScreen) graphics.drawImage(ScreenConfig.keypadIcon, iconX, iconY, 0);

        // Labels follow the selection state: one set while selecting, one with an action label
        // once a selection is finished, and the plain set otherwise.
        if (!selecting) {
            if (selEnd == -1) {
                app.mainMenu.drawLabels(graphics, (byte) 3, (byte) 5, (byte) 0);
            } else {
                // the middle label depends on what the selection is used for
                int label = 0;
                switch (selAction) {
                    case 1:
                        label = 13;
                        break;

                    case 2:
                        label = 10;
                        break;

                    case 3:
                        label = 12;
                        break;
                }

                app.mainMenu.drawLabels(graphics, (byte) 3, (byte) 5, (byte) label);
            }
        } else {
            app.mainMenu.drawLabels(graphics, (byte) 2, (byte) 5, (byte) 0);
        }

        // Width, line limit and origin are set on the model again before each paint of the text.
        textModel.setMaxWidth(this.viewWidth);
        textModel.setMaxLines(viewHeight / textModel.lineHeight);
        textModel.setOrigin(marginX, marginY);
        textModel.setGraphics(graphics);
        textModel.paint();
    }

    private void moveCursor(int step) {
        int newOffset = offset;
        // A line number beyond the last line, lineEnds.length + 1, is pulled back by one.
        if (lineEnds != null && line - 1 > lineEnds.length)--line;

        int i=0;
        int cursorLoc = getCursorPos();
        if (lineEnds != null) {
            boolean setPos = false;

            for (i = 0; i < lineEnds.length; ++i) {
                if (cursorLoc + step > lineEnds[i]) continue;
                line = i + 1;
                if (line == 1) newOffset = cursorLoc + step;
                else newOffset = cursorLoc + step - (lineEnds[i - 1] + 1);
                setPos = true;
                break;
            }

            // A position past every break lies on the last line, counted from the last break.
            if (!setPos) {
                line = lineEnds.length + 1;
                newOffset = cursorLoc + step - (lineEnds[lineEnds.length - 1] + 1);
            }
        } else {
            newOffset = cursorLoc + step;
            line = 1;
        }

        // The offset is only committed for an index from 0 to text.length - 1, so step -1 at index
        // 0 keeps the old offset.
        if (cursorLoc + step < text.length && cursorLoc + step >= 0) offset = newOffset;
    }

    private int getCursorPos() {
        int off = 0;
        if (lineEnds != null && line - 1 > lineEnds.length) off = text.length - 1 - lineEnds[line - 2];

        int lineStart = line <= 1 ? 0 : lineEnds[line - 2] + 1;
        int currentPos = off + lineStart;
        currentPos = currentPos + offset;
        return currentPos;
    }

    // -3/-4 move the caret inside the text, -1/-2 move it a line up or down keeping its column
    private void handleNav(byte key) {
        Graphics graphics = this.buffer.getGraphics();
        // Drawing the saved patch back first erases the caret, so no caret remains in the buffer
        // while the position changes.
        graphics.drawImage(this.caretImage, this.caretX - 1, this.caretY, 0);

        switch (key) {
            case -4:
                this.moveCursor(1);
                break;

            case -3:
                this.moveCursor(-1);
                break;

            case -2:
                // lineCount is above 1 only when lineEnds exists, so this branch never reads the
                // array when it is null.
                int lineCount = this.lineEnds == null ? 1 : this.lineEnds.length + 1;
                if (this.line < lineCount) {
                    int start = this.lineEnds[this.line - 1] + 1;
                    int end = this.line == this.lineEnds.length ? this.text.length - 2 : this.lineEnds[this.line];
                    int currentStart = this.line > 1 ? this.lineEnds[this.line - 2] + 1 : 0;
                    // nextWidth is the width of the whole next line, whose end on the last line is
                    // text.length - 2; caretWidth is the width of the current line's text before
                    // the caret.
                    int nextWidth = this.textModel.measureRange(this.text, start, end);
                    int caretWidth = this.textModel.measureRange(this.text, currentStart, currentStart + this.offset);
                    int i = 0;
                    // The caret lands at the first column whose width reaches the old one, or one
                    // past the line end if the line is narrower. Example: caretWidth 30 with
                    // 8-pixel characters measures 0, 8, 16, 24 and 32, so i ends at 5 and offset
                    // becomes 4.
                    if (nextWidth < caretWidth) {
                        i = end - start + 2;
                    } else {
                        int width;
                        do {
                            width = this.textModel.measureRange(this.text, start, start + i);
                            ++i;
                        } while (width < caretWidth);
                    }

                    ++this.line;
                    this.offset = i - 1;
                    this.scrollBar.scrollDown();
                }
                break;

            case -1:
                // Up-arrow: the same column match against the previous line, landing as Down does.
                if (this.line > 1) {
                    int startA = 0;
                    if (this.line > 2) startA = this.lineEnds[this.line - 3] + 1;

                    int endA = this.lineEnds[this.line - 2];
                    int startB = endA + 1;
                    int endB = endA + 1;
                    int prevWidth = this.textModel.measureRange(this.text, startA, endA);
                    int caretWidth = this.textModel.measureRange(this.text, startB, endB + this.offset);
                    int off = 0;
                    if (prevWidth < caretWidth) {
                        off = endA - startA + 2;
                    } else {
                        int width;
                        do {
                            width = this.textModel.measureRange(this.text, startA, startA + off);
                            ++off;
                        } while (width < caretWidth);
                    }

                    --this.line;
                    this.offset = off - 1;
                    this.scrollBar.scrollUp();
                }
                break;

            default:
                break;
        }

        // While selecting, the selection is extended to the index just before the caret and the
        // text is redrawn with it.
        if (this.selecting) {
            int cLoc = getCursorPos() - 1;
            System.out.println("loca " + cLoc);
            this.textModel.extendSelection(cLoc);
            this.redrawText();
        }

        // When the caret leaves the window, the model and the window shift by one line; each move
        // here changes line by at most one.
        if (this.line < this.firstLine) {
            this.textModel.previousLine();
            this.redrawText();
            --this.firstLine;
            --this.lastLine;
        } else if (this.line > this.lastLine) {
            this.textModel.nextLine();
            this.redrawText();
            ++this.lastLine;
            ++this.firstLine;
        }

        int caretOffset = 0;
        if (this.line > 1) caretOffset = this.lineEnds[this.line - 2] + 1;

        this.caretX = this.marginX + this.textModel.measureRange(this.text, caretOffset, caretOffset + this.offset);
        this.caretY = this.marginY + (this.line - this.firstLine) * this.lineHeight;
        int patchX = this.caretX - 1;
        if (patchX < 0) patchX = 0;
        // The patch is cut after any redrawText above, so it matches the new buffer contents;
        // patchX is kept at 0 or more for createImage.
        this.caretImage = Image.createImage(this.buffer, patchX, this.caretY, 4, this.lineHeight + 1, 0);
    }

    /**
     * Dropping the dialog stops paint from drawing it and sends keys back to normal handling.
     */
    public final void closeDialog() {
        dialogOpen = false;
        dialog = null;
        dialogMode = 0;
    }

    /**
     * Releases the per-content state before leaving the canvas. buffer and caretImage are null
     * afterwards, so setContent has to run again before the canvas is shown.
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

    /**
     * The null check keeps at most one blink task scheduled; the task first runs after 500 ms and
     * then every 500 ms.
     */
    private void startBlink() {
        if(blinkTask == null) {
            blinkTask = new BlinkTask3(this);
            blinkTimer.schedule(blinkTask, 500L, 500L);
        }
    }

    protected final void hideNotify() {
    }

    protected final void keyPressed(int keyCode) {
        // All keys are ignored until the first paint has done its layout.
        if (this.needsLayout) return;

        if (this.dialogOpen) {
            switch (this.dialogMode) {
                default:
                    break;

                case 1:
                    switch (keyCode) {
                        default:
                            break;

                        case -7:
                        case -5:
                            // In mode 1, either select key dismisses the message, clears the
                            // content and returns to the calling screen.
                            this.dialog.dismiss();
                            this.closeDialog();
                            this.clearState();
                            this.app.display.setCurrent((DialogPanel)this.returnScreen);
                    }
            }

        } else {
            byte key;
            String smsText;
            switch (keyCode) {
                default:
                    break;

                case -8:
                    repaint();
                    break;

                case -5: {
                    // The first select sets the anchor and drops the end of any finished
                    // selection. The second one ends the selection only if the caret has moved,
                    // so empty selections are never made.
                    if (this.selecting) {
                        int cLoc = getCursorPos();
                        if (cLoc != this.selAnchor) {
                            this.selEnd = cLoc;
                            System.out.println("begin and end: " + this.selAnchor + ":" + this.selEnd);
                            this.selecting = false;
                            this.redrawText();
                        }
                    } else {
                        this.selAnchor = getCursorPos();
                        this.selEnd = -1;
                        this.textModel.startSelection(this.selAnchor);
                        this.selecting = true;
                    }
                    break;
                }

                case -7:
                    // Confirm needs a finished selection. The ends are ordered so the passage runs
                    // from the smaller index up to but not including the larger one, so anchor 30
                    // and end 12 give characters 12 to 29.
                    if (this.selEnd == -1) break;

                    if (this.selAnchor > this.selEnd) {
                        int temp = this.selAnchor;
                        this.selAnchor = this.selEnd;
                        this.selEnd = temp;
                    }

                    this.textModel.clearSelection();
                    this.stopBlink();
                    switch (this.selAction) {
                        case 1:
                            // Content is cleared before the passage is cut, which works because
                            // the passage comes from textCopy.
                            this.clearState();
                            String passage = new String(this.textCopy, this.selAnchor, this.selEnd - this.selAnchor);
                            byte[] bytes = passage.getBytes();

                            ReaderCanvas2 readerCanvas = new ReaderCanvas2(this.app);
                            readerCanvas.startWith(bytes, (byte) 3, (DialogPanel) this.returnScreen);
                            this.app.display.setCurrent(readerCanvas);
                            break;

                        case 2:
                            this.clearState();
                            smsText = new String(this.textCopy, this.selAnchor, this.selEnd - this.selAnchor);
                            QuranCanvas quranCanvas = new QuranCanvas(this.app);
                            quranCanvas.show(smsText, (DialogPanel) this.returnScreen, false);
                            this.app.display.setCurrent(quranCanvas);
                            break;

                        case 3:
                            // Here the content is kept, and the selection is stored for
                            // DecodeTask, which runs on its own thread.
                            selectedString = new String(textCopy, selAnchor, selEnd - selAnchor);
                            new Thread(new DecodeTask(this)).start();
                        default:
                    }
                    break;

                case -6:
                    // Back first cancels an unfinished selection. With none in progress, it clears
                    // the content, resets the calling screen's layout and returns to that screen.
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
                    // Arrow keys move the caret and then ask for a repaint.
                    key = (byte)keyCode;
                    this.handleNav(key);
                    this.repaint();
            }
        }
    }

    /**
     * While a key repeats, blinking stops and the caret is kept drawn; keyReleased starts the
     * blink again.
     */
    protected final void keyRepeated(int keyCode) {
        this.stopBlink();
        this.caretShown = true;
        this.cursorDirty = true;
        this.keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        this.startBlink();
    }

    protected final void pointerPressed(int x, int y) {
        app.mainMenu.pointerTracker.setStart(x, y);

        // Hits inside the keypad icon, borders excluded, toggle the arrow pad.
        if (x > iconX && y > iconY && x < iconX + ScreenConfig.keypadIcon.getWidth() && y < iconY + ScreenConfig.keypadIcon.getHeight()) {
            arrowsVisible = !arrowsVisible;
            repaint();
        } else if (x > arrowX && x < arrowX + arrowImage.getWidth()) {
            // The column is the x distance divided by arrowStep, so step 21 and 45 pixels in give
            // column 2. In the lower half, columns 0, 1 and 2 send keys -3, -2 and -4; in the
            // upper half, only the middle column acts and sends -1.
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
        // Release gestures become key codes -6, -5 and -7, so touch uses the same back, select and
        // confirm paths.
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
        // Drags only update the tracker here.
        app.mainMenu.pointerTracker.setCurrent(x, y);
    }

    /**
     * These static accessors let other classes that hold this canvas reach its private state.
     */
    static String getSelectedString(TextSelectCanvas canvas) {
        return canvas.selectedString;
    }

    static byte getSurahNumber(TextSelectCanvas canvas) {
        return canvas.surahNumber;
    }

    static String clearSelectedString(TextSelectCanvas canvas, String value) {
        canvas.selectedString = null;
        return null;
    }

    /**
     * Creates a new message dialog in mode 1, so the next select key closes it and returns to the
     * calling screen.
     */
    static void showAlert(TextSelectCanvas canvas, byte type, byte[] message) {
        byte mode = 1;
        canvas.dialog = new MessageDialog(canvas.app);
        canvas.dialogOpen = true;
        canvas.dialogMode = mode;
        switch (mode) {
            default:
                return;

            case 1:
                canvas.dialog.show(canvas, (byte)20, message, (byte)2, (byte)1, 0);
        }
    }

    static boolean setCursorDrawn(TextSelectCanvas canvas, boolean drawn) {
        canvas.caretShown = drawn;
        return canvas.caretShown;
    }

    static boolean isCursorDrawn(TextSelectCanvas canvas) {
        return canvas.caretShown;
    }

    static boolean setCursorDirty(TextSelectCanvas canvas, boolean dirty) {
        canvas.cursorDirty = true;
        return true;
    }
}
