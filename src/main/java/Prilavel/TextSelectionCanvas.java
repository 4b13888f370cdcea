/*
 * Shows a block of text on a full-screen canvas and lets the user move a blinking caret through it
 * and mark a byte range. setup lays the text out with whichever of the two fonts the constructor
 * picked and draws it into the off-screen textBuffer; paint copies that buffer to the screen and
 * draws the caret or the toolbar on top. Key and pointer events move the caret, using
 * lineBreakIndexes to turn between a line/offset pair and a byte position. The first fire press
 * sets the start of the range and the second sets its end. The confirm key then copies the range
 * from textCopy and hands it to a reader, the Quran view or a background save, depending on
 * destination and targetType.
 */
package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text viewer canvas with a movable cursor.
 *
 * The text is rendered into an off-screen buffer, the cursor blinks over it
 * and the user can mark a range; the marked bytes are passed on to a reader,
 * the Quran view or a lookup.
 */
public final class TextSelectionCanvas extends Canvas
{
    /**
     * Owner of the shared fonts, loader, display and main menu; every screen change goes through
     * its display.
     */
    private HablolMatin midlet;
    /**
     * Screen to return to; keyPressed casts it to EditorScreen when targetType is 1 and to
     * ToolScreen when it is 2, so the two values must agree.
     */
    private Object returnScreen;
    private ScrollBar scrollBar;
    /**
     * Ascending byte indexes of the line breaks in text, one fewer than the number of lines, or
     * null when the text is a single line. Entry k is the last byte of line k + 1, so line n
     * starts at entry n - 2 plus one.
     */
    private short[] lineBreakIndexes;
    private Timer timer;
    private BlinkTask5 blinkTask;
    /**
     * Strip of textBuffer, 4 pixels wide and lineHeight + 1 tall, saved from under the caret;
     * drawing it back at cursorX - 3 erases the caret.
     */
    private Image cursorImage;
    private Image toolbarImage;
    private int toolbarX, toolbarY;
    /**
     * Width of one of the three toolbar buttons, a third of the toolbar image plus one pixel so
     * that three buttons cover the whole image.
     */
    private byte toolbarKeyWidth;
    /**
     * The caret x is measured leftward from the right edge marginX + canvasWidth, so offset 0 is
     * at the right end of the line.
     */
    private int cursorX;
    private int cursorY;
    private BitmapFont q_font;
    private FontRenderer n_font;
    /**
     * Set while the blink timer must be started on the next paint; resetState sets it again when
     * the canvas is left.
     */
    private boolean needsInit;
    private byte destination;
    private int selectionEnd;
    /**
     * Copy of the text taken in setup; the marked bytes are cut from this copy and not from text,
     * which is handed to the font.
     */
    private byte[] textCopy;
    private String resultText;

    // state flags helping to reduce image rendering and supporting keyboard navigation
    private byte targetType;
    private boolean firstPaint;
    /**
     * Caret shape; 2 draws the bar at cursorX with the small square to its left, any other value
     * mirrors that layout.
     */
    private byte cursorMode;
    private byte iconX;
    private short iconY;
    private int marginX, marginY, fullWidth, fullHeight;
    private boolean toolbarVisible, textLoaded;
    private boolean isShowAlert;
    private byte dialogMode;
    private Image background;
    private byte[] text;
    private MessageDialog dialog;
    private int lineHeight;
    private int selectionStart;
    private Image textBuffer;
    /**
     * 1-based number of the first line on screen, and the number of the last line before the page
     * must scroll; both move together by one line.
     */
    private int topLine, visibleLines;
    private boolean cursorRedraw, cursorOn;
    private int canvasHeight, canvasWidth;
    /**
     * cursorLine is 1-based; lineOffset is the caret's byte offset from the start of that line.
     */
    private int cursorLine, lineOffset;
    private byte surahNumber;
    /**
     * True between the first fire press, which anchors selectionStart, and the second, which sets
     * selectionEnd.
     */
    private boolean markSelected;

    /**
     * type 1 takes the midlet's q_font and type 2 its n_font; with any other value neither font is
     * set and setup draws no text.
     */
    public TextSelectionCanvas(HablolMatin instance, byte type)
    {
        // The width comes from ScreenConfig.screenHeight and the height from screenWidth; paint
        // places the toolbar using the same pairing.
        fullWidth = ScreenConfig.screenHeight;
        fullHeight = ScreenConfig.screenWidth;
        canvasWidth = fullWidth;
        canvasHeight = fullHeight;
        marginX = 0;
        marginY = 0;
        firstPaint = true;
        cursorMode = 2;
        background = null;
        text = null;
        textLoaded = false;
        timer = null;
        blinkTask = null;
        cursorRedraw = false;
        cursorOn = false;
        textBuffer = null;
        cursorImage = null;
        toolbarImage = null;
        cursorX = 0;
        cursorY = 0;
        lineOffset = 0;
        cursorLine = 1;
        lineHeight = 20;
        q_font = null;
        n_font = null;
        needsInit = true;
        markSelected = false;
        selectionStart = -1;
        selectionEnd = -1;
        iconX = 10;
        iconY = 10;
        toolbarVisible = false;
        textCopy = null;
        isShowAlert = false;

        midlet = instance;

        switch (type)
        {
        default:
            break;
        case 1:
            q_font = midlet.q_font;
            n_font = null;
            break;
        case 2:
            n_font = midlet.n_font;
            q_font = null;
            break;
        }
        timer = new Timer();

        // The same ScrollBar instance as the main menu's, so the border, offsets and scroll data
        // set in the first paint stay on it.
        this.scrollBar = midlet.mainMenu.scrollBar;
        setFullScreenMode(true);
    }

    /**
     * Each branch repaints the whole textBuffer and then draws an overlay on it: the caret change,
     * a freshly loaded page, the alert with the title layer, or the toolbar. A branch's flag is
     * cleared once it has been handled, so a plain repaint with no flag set draws only the toolbar
     * when it is visible.
     */
    public final void paint(Graphics g)
    {
        if (needsInit)
        {
            // Blinking starts here rather than in setup, so the timer runs only while the canvas
            // is actually being painted.
            startBlink();
            if (n_font != null)
            {
                n_font.disableDrawing();
            }
            needsInit = false;
        }
        if (firstPaint)
        {
            // The toolbar is loaded only on touch screens, centred horizontally and placed
            // directly above the footer.
            if (ScreenConfig.touchScreen)
            {
                toolbarImage = midlet.loader.loadImage("/mth.ui/mth.ar");
                toolbarX = (ScreenConfig.screenHeight - toolbarImage.getWidth()) / 2;
                toolbarY = ScreenConfig.screenWidth - ScreenConfig.footerHeight - toolbarImage.getHeight();
                toolbarKeyWidth = (byte) (toolbarImage.getWidth() / 3 + 1);
            }
            // firstPaint becomes false here; keyPressed ignores every key until this first paint
            // has run.
            firstPaint = !firstPaint;
            scrollBar.setBordered(false);
            scrollBar.setOffset(7, 10);
            scrollBar.setViewHeight(5, ScreenConfig.screenWidth - ScreenConfig.footerHeight - 20);
            if (n_font != null)
            {
                // The scroll range is the line count plus one page minus one line, so the last
                // line can scroll to the top: 30 lines with canvasHeight 200 and lineHeight 20
                // give 10 page lines and a range of 39.
                int pageLines = canvasHeight / n_font.lineHeight;
                scrollBar.setScrollData((n_font.maxLines + pageLines) - 1, pageLines, n_font.lineHeight);
            }
            else if (q_font != null)
            {
                int pageLines = canvasHeight / q_font.lineHeight;
                scrollBar.setScrollData((q_font.maxLines + pageLines) - 1, pageLines, q_font.lineHeight);
            }
            scrollBar.scrollTo(0);
            g.drawImage(textBuffer, 0, 0, 0);
            scrollBar.paint(g);
        }
        // cursorRedraw is set from outside through requestCursorRedraw and by keyRepeated;
        // cursorOn picks between drawing the caret and restoring the saved strip under it.
        if (cursorRedraw)
        {
            Graphics g2 = textBuffer.getGraphics();
            if (cursorOn)
            {
                g2.setStrokeStyle(Graphics.SOLID);
                g2.setColor(0);
                if (cursorMode == 2)
                {
                    g2.drawLine(cursorX, cursorY, cursorX, cursorY + lineHeight);
                    // A 2 by 2 square at cursorX - 3 marks the top of the caret; together with the
                    // bar it stays inside the 4-pixel strip saved in cursorImage.
                    g2.fillRect((cursorX - 4) + 1, cursorY, 2, 2);
                }
                else
                {
                    g2.drawLine((cursorX - 4) + 1, cursorY, (cursorX - 4) + 1, cursorY + lineHeight);
                    g2.fillRect(cursorX - 1, cursorY, 2, 2);
                }
            }
            else
            {
                g2.drawImage(cursorImage, cursorX - 3, cursorY, 0);
            }
            g.drawImage(textBuffer, 0, 0, 0);
            scrollBar.paint(g);
            cursorRedraw = false;
        }
        if (textLoaded)
        {
            g.drawImage(textBuffer, 0, 0, 0);
            scrollBar.paint(g);
            textLoaded = false;
        }
        // While the alert is shown the text buffer, the title layer and the dialog are painted on
        // every repaint, and keyPressed accepts only the dismiss keys.
        if (isShowAlert)
        {
            g.drawImage(textBuffer, 0, 0, 0);
            scrollBar.paint(g);
            midlet.mainMenu.getTitleLayer().setPosition(0, 0);
            midlet.mainMenu.getTitleLayer().paint(g);
            dialog.paint(g);

        }
        if (toolbarVisible)
        {
            g.drawImage(toolbarImage, toolbarX, toolbarY, 0);
        }
    }

    public final void setup(Object screen, byte ownerType, int unused1, int unused2, int viewWidth, int viewHeight, byte[] textBytes, byte destType, byte surah)
    {
        boolean justified = false;
        returnScreen = screen;
        targetType = ownerType;
        destination = destType;
        surahNumber = surah;
        canvasWidth = viewWidth > 0 ? viewWidth : fullWidth;
        canvasHeight = viewHeight > 0 ? viewHeight : fullHeight;
        marginX = 12;
        marginY = 20;
        if (q_font != null)
        {
            q_font.setLineWidth(canvasWidth);
            // The line count per page is canvasHeight divided by the font's line height, for
            // example 200 / 20 = 10 lines.
            q_font.setLinesPerPage(canvasHeight / q_font.lineHeight);    // max num lines
            q_font.setOrigin(marginX, marginY);
            justified = false;
        }
        else if (n_font != null)
        {
            n_font.setLineWidth(canvasWidth);
            n_font.setPageOffset(canvasHeight);
            n_font.setOrigin(marginX, marginY);
            justified = n_font.isJustified();
        }
        background = midlet.mainMenu.getBackground();
        // The buffer always covers the full screen even when the view is smaller, because it is
        // copied to the canvas at 0,0.
        textBuffer = Image.createImage(fullWidth, fullHeight);
        Graphics g;
        g = textBuffer.getGraphics();
        g.drawImage(background, 0, 0, 0);
        if (ScreenConfig.touchScreen)
        {
            g.drawImage(ScreenConfig.keypadIcon, iconX, iconY, 0);
        }
        midlet.mainMenu.drawLabels(g, (byte) 3, (byte) 5, (byte) 0);
        if (textBytes != null)
        {
            text = textBytes;
            // The copy is made before the font receives text, so later selections are cut from the
            // bytes as they were passed in.
            textCopy = new byte[text.length];
            System.arraycopy(text, 0, textCopy, 0, text.length);
            if (q_font != null)
            {
                q_font.setText(text, 0, text.length);
                q_font.redraw();
                q_font.invalidate();
                lineHeight = q_font.lineHeight;
                if (q_font.maxLines > q_font.linesPerPage && q_font.maxLines < visibleLines)
                {
                    visibleLines--;
                    topLine--;
                }
                // Advances the font's page past the lines above topLine, so the first drawn line
                // matches topLine.
                for (int i = 1; i < topLine; i++)
                {
                    q_font.nextLine();
                }
                lineBreakIndexes = null;
                short[] breaks = null;
                // One line has no breaks: null, as the other fonts give, and not an empty array.
                if (q_font.maxLines > 1)
                {
                    breaks = new short[q_font.maxLines - 1];
                    int i = 0;
                    // Every '^' byte in the font's text ends a line, and its index is stored in
                    // order; the array size assumes the number of '^' bytes is maxLines - 1.
                    for (int j = 0; j < q_font.text.length; j++)
                    {
                        if (q_font.text[j] == 94)
                        {    // '^' = new line
                            breaks[i] = (short) j;
                            i++;
                        }
                    }
                }
                lineBreakIndexes = breaks;
                renderCharText();
                textLoaded = true;
            }
            else if (n_font != null)
            {
                n_font.setText(text, 0, text.length);
                n_font.redraw();
                n_font.invalidate();
                lineHeight = n_font.lineHeight;
                if (n_font.maxLines > n_font.linesPerPage && n_font.maxLines < visibleLines)
                {
                    visibleLines--;
                    topLine--;
                }
                for (int i = 1; i < topLine; i++)
                {
                    n_font.nextLine();
                }
                lineBreakIndexes = null;
                // The word font supplies its own break positions in the same form as the '^' scan
                // above.
                lineBreakIndexes = n_font.getMarkerPositions();
                renderWordText();
                textLoaded = true;
            }
            repaint();
        }
        topLine = 1;
        visibleLines = canvasHeight / lineHeight;
        System.out.println("lineHeight & textboxY:" + lineHeight + ":" + marginY + ":" + justified);
        cursorX = marginX + canvasWidth;
        // Without justification the word font's caret is lowered 6 pixels, the same shift
        // keyPressed applies after each move.
        cursorY = !justified && n_font != null ? marginY + 6 : marginY;
        // Saves the background under the caret's first position; a later key press draws it back
        // before the caret moves.
        cursorImage = Image.createImage(textBuffer, cursorX - 4, cursorY, 4, lineHeight + 1, 0);
    }

    // Renders the currently loaded text page into the off-screen textBuffer:
    // background, app icon (when running) and the soft-key row are drawn,
    // then the char-based text is rendered in the body area.
    private void renderCharText()
    {
        Graphics g;
        g = textBuffer.getGraphics();
        g.drawImage(background, 0, 0, 0);
        if (ScreenConfig.touchScreen)
        {
            g.drawImage(ScreenConfig.keypadIcon, iconX, iconY, 0);
        }
        // The soft-key labels show one of three states: nothing selected yet, a range being
        // marked, or a finished range whose action label depends on destination (1 gives 13, 2
        // gives 10, 3 gives 12).
        if (!markSelected)
        {
            int cmdId;
            if (selectionEnd == -1)
            {
                // no text-selection labels
                midlet.mainMenu.drawLabels(g, (byte) 3, (byte) 5, (byte) 0);
            }
            else
            {
                cmdId = 0;
                switch (destination)
                {
                case 1:
                    cmdId = 13;
                    break;
                case 2:
                    cmdId = 10;
                    break;
                case 3:
                    cmdId = 12;
                    break;
                }
                midlet.mainMenu.drawLabels(g, (byte) 3, (byte) 5, (byte) cmdId);
            }
        }
        else
        {
            midlet.mainMenu.drawLabels(g, (byte) 2, (byte) 5, (byte) 0);
        }
        // Width, page size and origin are set again before each draw, so the page always follows
        // the current canvas size and margins.
        q_font.setLineWidth(canvasWidth);
        q_font.setLinesPerPage(canvasHeight / q_font.lineHeight);
        q_font.setOrigin(marginX, marginY);
        q_font.setGraphics(g);
        q_font.drawPage();
    }

    // Same as renderCharText, for the word-based font.
    private void renderWordText()
    {
        Graphics g;
        g = textBuffer.getGraphics();
        g.drawImage(background, 0, 0, 0);
        if (ScreenConfig.touchScreen)
        {
            g.drawImage(ScreenConfig.keypadIcon, iconX, iconY, 0);
        }
        if (!markSelected)
        {
            int cmdId;
            if (selectionEnd == -1)
            {
                midlet.mainMenu.drawLabels(g, (byte) 3, (byte) 5, (byte) 0);
            }
            else
            {
                cmdId = 0;
                switch (destination)
                {
                case 1:
                    cmdId = 13;
                    break;
                case 2:
                    cmdId = 10;
                    break;
                case 3:
                    cmdId = 12;
                    break;
                }
                midlet.mainMenu.drawLabels(g, (byte) 3, (byte) 5, (byte) cmdId);
            }
        }
        else
        {
            midlet.mainMenu.drawLabels(g, (byte) 2, (byte) 5, (byte) 0);
        }
        n_font.setLineWidth(canvasWidth);
        n_font.setLinesPerPage(canvasHeight / n_font.lineHeight);
        n_font.setOrigin(marginX, marginY);
        n_font.setGraphics(g);
        n_font.drawPage();
    }

    // Moves the caret by 'offset' bytes (offset may be negative) and updates
    // the caret line and the offset within that line; the caret must not
    // step outside the text.
    private void moveCursor(int offset)
    {
        int newOffset = lineOffset;
        if (lineBreakIndexes != null)
        {
            // Pulls cursorLine back by one when it is more than one line past the last break.
            if (cursorLine - 1 > lineBreakIndexes.length)
            {
                cursorLine--;
            }
        }
        int position = getCursorPosition();
        boolean valid = false;
        if (lineBreakIndexes != null)
        {
            for (int j = 0; j < lineBreakIndexes.length; j++)
            {
                if (position + offset <= lineBreakIndexes[j])
                {
                    cursorLine = j + 1;
                    if (cursorLine == 1)
                    {
                        newOffset = position + offset;
                    }
                    else
                    {
                        newOffset = ((position + offset) - lineBreakIndexes[j - 1]) - 1;
                    }
                    valid = true;
                    break;
                }
            }
            if (!valid)
            {
                cursorLine = lineBreakIndexes.length + 1;
                newOffset = ((position + offset) - lineBreakIndexes[lineBreakIndexes.length - 1]) - 1;
            }
        }
        else
        {
            cursorLine = 1;
            newOffset = position + offset;
        }
        // lineOffset is committed only when the target lies inside text, from 0 to text.length -
        // 1.
        if (position + offset < text.length && position + offset >= 0)
        {
            lineOffset = newOffset;
        }
    }

    // Byte index of the caret in the whole text.
    private int getCursorPosition()
    {
        int byteIdx = 0;
        if (lineBreakIndexes != null)
        {
            if (cursorLine - 1 > lineBreakIndexes.length)
            {
                byteIdx = (text.length - 1) - lineBreakIndexes[cursorLine - 2];
            }
        }
        return byteIdx + (cursorLine > 1 ? lineBreakIndexes[cursorLine - 2] + 1 : 0) + lineOffset;
    }

    // True for bytes that belong to a word, used to jump word by word.
    private static boolean isWordChar(byte code)
    {
        // Byte is signed, so bytes above 127 are negative here and never count as word bytes; 90
        // counts, 92 does not.
        return code >= 97 || code >= 84 && code <= 91;
    }

    // Closes the alert dialog.
    public final void dismissOverlay()
    {
        isShowAlert = false;
        dialog = null;
        dialogMode = 0;
    }

    /**
     * The decoded resultText is set before the thread starts, and the task receives this canvas.
     */
    private void startSave()
    {
        new Thread(new ActivationTask(this)).start();
    }

    // Releases the image buffers and stops the cursor blinking when the
    // canvas is left; the next paint initializes it again.
    private void resetState()
    {
        // The buffers and text are dropped, but the fonts, the selection indexes and cursorLine
        // stay as they are.
        textBuffer = null;
        cursorImage = null;
        text = null;
        lineOffset = 0;
        cancelBlink();
        needsInit = true;
    }

    private void cancelBlink()
    {
        if (blinkTask != null)
        {
            blinkTask.cancel();
            blinkTask = null;
        }
    }

    private void startBlink()
    {
        if (blinkTask == null)
        {
            blinkTask = new BlinkTask5(this);
            // The task first runs after 500 ms and then every 500 ms; the null check keeps a
            // second task from being scheduled while one is active.
            timer.schedule(blinkTask, 500L, 500L);
        }
    }

    protected final void hideNotify()
    {
    }

    /**
     * Key codes as handled here: -1 and -2 move a line up or down, -3 and -4 move forward or back,
     * -5 marks, -6 cancels or leaves, -7 confirms a finished range, and -8 only repaints.
     */
    protected final void keyPressed(int keyCode)
    {
        if (firstPaint)
        {
            return;
        }
        if (isShowAlert)
        {
            // Only dialogMode 1 reacts. Both -7 and -5 close the dialog, release the canvas and
            // return to the owning screen, and every other key is ignored while the alert shows.
            if (dialogMode == 1)
            {
                switch (keyCode)
                {
                case -7:
                case -5:
                    dialog.dismiss();
                    dismissOverlay();
                    resetState();
                    switch (targetType)
                    {
                    case 1:
                        midlet.display.setCurrent((EditorScreen) returnScreen);
                        break;
                    case 2:
                        midlet.display.setCurrent((ToolScreen) returnScreen);
                        break;
                    }
                    break;
                }
            }
            return;
        }
        switch (keyCode)
        {
        case -8:
            repaint();
            break;
        case -7:
            // A range exists only after two fire presses at different positions, so the copied
            // length is never zero.
            if (selectionEnd != -1)
            {
                // The caret may have moved backwards; swapping makes start the lower index, so
                // start 20 and end 8 copy the 12 bytes from 8.
                if (selectionStart > selectionEnd)
                {
                    int i = selectionStart;
                    selectionStart = selectionEnd;
                    selectionEnd = i;
                }
                byte[] selected = new byte[selectionEnd - selectionStart];
                System.arraycopy(textCopy, selectionStart, selected, 0, selectionEnd - selectionStart);
                if (q_font != null)
                {
                    q_font.endRangeHighlight();
                }
                else if (n_font != null)
                {
                    n_font.endRangeHighlight();
                }
                cancelBlink();
                switch (destination)
                {
                case 1:
                    // The canvas is released before the reader is built, and the reader receives
                    // the marked bytes together with the screen to return to.
                    resetState();
                    ReaderCanvas2 reader = new ReaderCanvas2(midlet);
                    switch (targetType)
                    {
                    case 1:
                        reader.startWith(selected, (byte) 1, (EditorScreen) returnScreen);
                        break;
                    case 2:
                        reader.startWith(selected, (byte) 2, (ToolScreen) returnScreen);
                        break;
                    }
                    midlet.display.setCurrent(reader);
                    break;
                case 2:
                    resetState();
                    // Only a tool-screen owner passes text to the Quran view; for any other owner
                    // the view is shown without calling show.
                    QuranCanvas quran = new QuranCanvas(midlet);
                    switch (targetType)
                    {
                    case 2:
                        quran.show(midlet.loader.decodeBytesToText(selected, true), (ToolScreen) returnScreen, false);
                        break;
                    }
                    midlet.display.setCurrent(quran);
                    break;
                case 3:
                    // An editor owner decodes the bytes with vowels and a tool owner decodes them
                    // as text, and both then save on a background thread while this canvas stays
                    // current.
                    switch (targetType)
                    {
                    case 1:
                        resultText = midlet.loader.decodeVowelText(selected);
                        startSave();
                        break;
                    case 2:
                        resultText = midlet.loader.decodeBytesToText(selected, true);
                        startSave();
                        break;
                    }
                    break;
                }
            }
            break;
        case -6:
            // Without a mark in progress this key leaves the canvas; during marking it only drops
            // the anchor and the highlight and redraws the page.
            if (!markSelected)
            {
                if (q_font != null)
                {
                    q_font.endRangeHighlight();
                }
                else if (n_font != null)
                {
                    n_font.endRangeHighlight();
                }
                resetState();
                switch (targetType)
                {
                case 1:
                    midlet.display.setCurrent((EditorScreen) returnScreen);
                    break;
                case 2:
                    midlet.display.setCurrent((ToolScreen) returnScreen);
                    break;
                }
                break;
            }
            selectionStart = -1;
            selectionEnd = -1;
            markSelected = false;
            if (q_font != null)
            {
                q_font.endRangeHighlight();
                renderCharText();
            }
            else if (n_font != null)
            {
                n_font.endRangeHighlight();
                renderWordText();
            }
            break;
        case -5:
            if (!markSelected)
            {
                // First press: the anchor is the caret's byte position, and the font starts
                // highlighting from it.
                selectionStart = getCursorPosition();
                selectionEnd = -1;
                if (q_font != null)
                {
                    q_font.startRangeHighlight(selectionStart);
                }
                else if (n_font != null)
                {
                    n_font.startRangeHighlight(selectionStart);
                }
                markSelected = true;
                break;
            }
            int selectionBoundary = getCursorPosition();
            // A second press at the anchor itself is ignored, so the marking stays open until the
            // caret has moved.
            if (selectionBoundary == selectionStart)
            {
                break; // invalid selection
            }
            selectionEnd = selectionBoundary;
            markSelected = false;
            if (q_font != null)
            {
                renderCharText();
            }
            else if (n_font != null)
            {
                renderWordText();
            }
            break;
        case -4:
        case -3:
        case -2:
        case -1:
            byte key = (byte) keyCode;
            Graphics g2 = textBuffer.getGraphics();
            // Erases the caret by restoring the saved strip before its position changes.
            g2.drawImage(cursorImage, cursorX - 3, cursorY, 0);
            int curPos = getCursorPosition();
            switch (key)
            {
            case -4:
            {
                int n = 0;
                // Word jumps happen only with q_font; with n_font each arrow moves one byte.
                if (q_font != null)
                {
                    // Counts the word bytes directly before the caret, stopping at the first
                    // non-word byte or at index 0. With the caret at 10, word bytes at 9 and 8 and
                    // a non-word byte at 7, n is 2 and the move of -3 lands on 7.
                    int i = curPos - 1;
                    if (i > 0)
                    {
                        do
                        {
                            if (!isWordChar(text[i--]))
                            {
                                break;
                            }
                            n++;
                        }
                        while (i != 0);
                    }
                }
                moveCursor(-1 - n);
                break;
            }
            case -3:
            {
                int n = 0;
                if (q_font != null)
                {
                    // Counts the word bytes from one past the caret up to the end of the text; the
                    // move of n + 1 then skips that run.
                    int i = curPos + 1;
                    while (i < text.length && isWordChar(text[i++]))
                    {
                        n++;
                    }
                }
                moveCursor(n + 1);
                break;
            }
            case -2:
                // With no break array there is one line, so the down move does nothing.
                int maxLines = lineBreakIndexes == null ? 1 : lineBreakIndexes.length + 1;
                System.out.println("cursorLinePos & count_line: " + cursorLine + ":" + maxLines);
                if (cursorLine < maxLines)
                {
                    int nextStart = lineBreakIndexes[cursorLine - 1] + 1;
                    // The last line ends at text.length - 2; any other line ends at the next
                    // break.
                    int nextEnd = cursorLine == lineBreakIndexes.length ? text.length - 2 : lineBreakIndexes[cursorLine];
                    int lineStart = cursorLine == 1 ? 0 : lineBreakIndexes[cursorLine - 2] + 1;
                    short width = 0;
                    short caretWidth = 0;
                    if (q_font != null)
                    {
                        width = midlet.loader.measureSmallWidth(text, nextStart, nextEnd);
                        caretWidth = midlet.loader.measureSmallWidth(text, lineStart, lineStart + lineOffset);
                    }
                    else if (n_font != null)
                    {
                        width = midlet.loader.measureNormalWidth(text, nextStart, nextEnd);
                        caretWidth = midlet.loader.measureNormalWidth(text, lineStart, lineStart + lineOffset);
                    }
                    int column = 0;
                    // If the whole next line is narrower than the caret's distance from the line
                    // start, the caret goes past its last byte; otherwise the loop finds the first
                    // prefix at least as wide. With a caret width of 25 and prefix widths 0, 10,
                    // 20 and 30, the loop stops after the 30 and lineOffset becomes 3.
                    if (width < caretWidth)
                    {
                        column = nextEnd - nextStart + 2;
                    }
                    else
                    {
                        do
                        {
                            if (q_font != null)
                            {
                                width = midlet.loader.measureSmallWidth(text, nextStart, nextStart + column);
                            }
                            else if (n_font != null)
                            {
                                width = midlet.loader.measureNormalWidth(text, nextStart, nextStart + column);
                            }
                            column++;
                        }
                        while (width < caretWidth);
                    }
                    cursorLine++;
                    lineOffset = column - 1;
                    scrollBar.scrollDown();
                }
                break;
            case -1:
                if (cursorLine > 1)
                {
                    int prevStart = cursorLine == 2 ? 0 : lineBreakIndexes[cursorLine - 3] + 1;
                    int prevEnd = lineBreakIndexes[cursorLine - 2];
                    int lineStart = prevEnd + 1;
                    short width = 0;
                    short caretWidth = 0;
                    if (q_font != null)
                    {
                        width = midlet.loader.measureSmallWidth(text, prevStart, prevEnd);
                        caretWidth = midlet.loader.measureSmallWidth(text, lineStart, lineStart + lineOffset);
                    }
                    else if (n_font != null)
                    {
                        width = midlet.loader.measureNormalWidth(text, prevStart, prevEnd);
                        caretWidth = midlet.loader.measureNormalWidth(text, lineStart, lineStart + lineOffset);
                    }
                    int column = 0;
                    if (width < caretWidth)
                    {
                        column = prevEnd - prevStart + 2;
                    }
                    else
                    {
                        do
                        {
                            if (q_font != null)
                            {
                                width = midlet.loader.measureSmallWidth(text, prevStart, prevStart + column);
                            }
                            else if (n_font != null)
                            {
                                width = midlet.loader.measureNormalWidth(text, prevStart, prevStart + column);
                            }
                            column++;
                        }
                        while (width < caretWidth);
                    }
                    cursorLine--;
                    lineOffset = column - 1;
                    scrollBar.scrollUp();
                }
                break;
            }
            if (markSelected)
            {
                // While marking, the highlight ends one byte before the caret.
                int cursorPos = getCursorPosition() - 1;
                System.out.println("begin & end" + selectionStart + ":" + cursorPos);
                if (q_font != null)
                {
                    q_font.extendHighlight(cursorPos);
                    renderCharText();
                }
                else if (n_font != null)
                {
                    n_font.extendHighlight(cursorPos);
                    renderWordText();
                }
            }
            // The page scrolls by one line when the caret leaves the visible range, and topLine
            // and visibleLines shift with it.
            if (cursorLine < topLine)
            {
                if (q_font != null)
                {
                    q_font.previousLine();
                    renderCharText();
                }
                else if (n_font != null)
                {
                    n_font.previousLine();
                    renderWordText();
                }
                topLine--;
                visibleLines--;
            }
            else if (cursorLine > visibleLines)
            {
                if (q_font != null)
                {
                    q_font.nextLine();
                    renderCharText();
                }
                else if (n_font != null)
                {
                    n_font.nextLine();
                    renderWordText();
                }
                visibleLines++;
                topLine++;
            }
            int lineStart = 0;
            if (cursorLine > 1)
            {
                lineStart = lineBreakIndexes[cursorLine - 2] + 1;
            }
            if (q_font != null)
            {
                // The caret x is the right edge minus the width of the bytes before it: marginX
                // 12, canvasWidth 200 and a prefix 30 pixels wide give 182.
                cursorX = marginX + canvasWidth - midlet.loader.measureSmallWidth(text, lineStart, lineStart + lineOffset);
            }
            else if (n_font != null)
            {
                cursorX = marginX + canvasWidth - midlet.loader.measureNormalWidth(text, lineStart, lineStart + lineOffset);
            }
            cursorY = marginY + (cursorLine - topLine) * lineHeight;
            if (n_font != null && !n_font.isJustified())
            {
                cursorY += 6;
            }
            // keep the area saved under the cursor inside the buffer
            int patchX = cursorX - 4;
            // The strip starts at cursorX - 3, where it is drawn back, and is clamped to 0 so it
            // stays inside the buffer.
            if (++patchX < 0)
            {
                patchX = 0;
            }
            cursorImage = Image.createImage(textBuffer, patchX, cursorY, 4, lineHeight + 1, 0);
            repaint();
        }
    }

    protected final void pointerPressed(int x, int y)
    {
        midlet.mainMenu.pointerTracker.setStart(x, y);
        // A tap on the keypad icon toggles the toolbar; any other tap counts only inside the
        // toolbar's horizontal span.
        if (x > iconX && y > iconY && x < iconX + ScreenConfig.keypadIcon.getWidth() && y < iconY + ScreenConfig.keypadIcon.getHeight())
        {
            toolbarVisible = !toolbarVisible;
            repaint();
            return;
        }
        if (x <= toolbarX || x >= toolbarX + toolbarImage.getWidth())
        {
            return;
        }
        // The button is the tap's offset divided by the button width: a 90-pixel toolbar has
        // 31-pixel buttons, so an offset of 40 is button 1.
        int buttonIndex = (x - toolbarX) / toolbarKeyWidth;
        // The lower half of the toolbar holds three buttons mapped to -3, -2 and -4; in the upper
        // half only the middle button counts, and it sends -1.
        if (y > toolbarY + toolbarImage.getHeight() / 2 && y < toolbarY + toolbarImage.getHeight())
        {
            switch (buttonIndex)
            {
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
        }
        else if (y > toolbarY && y < toolbarY + toolbarImage.getHeight() / 2 && buttonIndex == 1)
        {
            keyPressed(-1);
        }
    }

    protected final void pointerReleased(int x, int y)
    {
        midlet.mainMenu.pointerTracker.setEnd(x, y);
        int gesture = midlet.mainMenu.pointerTracker.detectGesture();
        // The gesture codes 31, 32 and 33 from the menu's pointer tracker map to the cancel, mark
        // and confirm keys.
        switch (gesture)
        {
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
    }

    protected final void pointerDragged(int x, int y)
    {
        midlet.mainMenu.pointerTracker.setCurrent(x, y);
    }

    /**
     * While a key is held the caret stays visible and blinking stops; keyReleased starts blinking
     * again.
     */
    protected final void keyRepeated(int keyCode)
    {
        cursorOn = true;
        cursorRedraw = true;
        cancelBlink();
        keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode)
    {
        startBlink();
    }

    /**
     * Static accessors through which other classes in the package read and set this canvas's
     * private state.
     */
    static String getResultText(TextSelectionCanvas canvas)
    {
        return canvas.resultText;
    }

    static byte getTargetType(TextSelectionCanvas canvas)
    {
        return canvas.targetType;
    }

    static byte getSurahNumber(TextSelectionCanvas canvas)
    {
        return canvas.surahNumber;
    }

    static String clearResultText(TextSelectionCanvas canvas, String s)
    {
        return canvas.resultText = null;
    }

    /**
     * The type argument is not read; dialogMode is always 1, the only mode keyPressed reacts to.
     */
    static void showAlert(TextSelectionCanvas canvas, byte type, byte[] message)
    {
        byte alertType = 1;
        canvas.dialog = new MessageDialog(canvas.midlet);
        canvas.isShowAlert = true;
        canvas.dialogMode = alertType;
        switch (alertType)
        {
        case 1:
            canvas.dialog.show(canvas, (byte) 19, message, (byte) 2, (byte) 1, 0);
            break;
        }
    }

    static boolean setCursorOn(TextSelectionCanvas canvas, boolean flag)
    {
        canvas.cursorOn = flag;
        return flag;
    }

    static boolean isCursorOn(TextSelectionCanvas canvas)
    {
        return canvas.cursorOn;
    }

    /**
     * Always sets cursorRedraw to true whatever flag is, so the next paint redraws the caret state
     * given by cursorOn.
     */
    static boolean requestCursorRedraw(TextSelectionCanvas canvas, boolean flag)
    {
        return canvas.cursorRedraw = true;
    }
}
