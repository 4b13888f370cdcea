/*
 * Lays out a char array as word-wrapped, justified text and draws a window of maxLines lines from
 * it. paginate rewrites the array in place, turning hard newlines into '\t' and chosen wrap spaces
 * into '\n'. It counts the lines and fills lineMetrics with each visible line's space count and
 * leftover width. nextLine, previousLine and scrollTo slide the window a line at a time, updating
 * pageStart, pageEnd and lineMetrics, and paint spreads each line's leftover pixels over its
 * spaces. A font, width, line limit and text must be set before relayout or refresh, and
 * setGraphics before paint.
 */
package Prilavel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout {

    /**
     * After paginate, '\n' marks a soft wrap and '\t' a hard break, and each ends a line.
     */
    public char[] text;

    /**
     * Inclusive index range being laid out; rangeEnd is -1 for empty text.
     */
    private int rangeStart;

    private int rangeEnd;


    /**
     * Inclusive index range on screen; pageEnd is the break char ending the last visible line, or
     * rangeEnd.
     */
    private int pageStart;


    private int pageEnd;


    /**
     * Index of the first visible line, 0 at the top.
     */
    public int currentLine;

    private Graphics graphics;


    private int originY;

    private int originX = 0;

    private byte sizeIndex = 0;

    /**
     * Font height plus 2, recomputed by setFontSize.
     */
    public byte lineHeight = 32;


    /**
     * Line width in pixels, used for wrapping and justification.
     */
    private int maxWidth = 0;


    /**
     * Lines per page; 0 puts the whole range on one page.
     */
    public byte maxLines;

    /**
     * Line count from the last paginate; 0 when the range ends at index 0 or below.
     */
    public int totalLines;


    /**
     * Set once the window's last line reaches rangeEnd, which stops nextLine.
     */
    private boolean endReached = false;



    /**
     * One row per visible line holding [spaces, leftover pixels]; [0, 0] leaves the line
     * unjustified, as for the text's last line or a line ending in a hard break.
     */
    private int[][] lineMetrics;


    private boolean metricsValid = true;


    private Font font;

    private int drawX;

    private int drawY;

    /**
     * Up to 100 entries of [start index, second value, param], used up to highlightIndex. paint
     * reads the second value as an end index in selection mode and as a pixel width otherwise.
     */
    private int[][] highlights = null;

    private byte highlightIndex = -1;

    /**
     * Breaks placed by the last paginate; getLineBreaks returns null when this is 0.
     */
    private short newlineCount = 0;

    private boolean selectionMode = false;

    /**
     * Font sizes indexed by ScreenConfig.oFontSize, from 0 to 2.
     */
    private byte[] fontSizes = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};

    // The text of the last paginate: its '\n' are that paginate's soft wraps, its '\t' hard breaks.
    private char[] paginated;

    public TextLayout(HablolMatin matin) {
        highlights = new int[100][3];
    }

    /**
     * The index is stored globally before the font lookup. An index outside 0 to 2 throws inside,
     * which is only printed, so the old font stays while the new index remains stored.
     */
    private void setFontSize(byte size) {
        try {
            ScreenConfig.oFontSize = size;
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSizes[ScreenConfig.oFontSize]);
            lineHeight = (byte) (font.getHeight() + 2);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out chars[0..end-1]; start is not read. Until paginate runs, the page covers the whole
     * range.
     */
    public final void setText(char[] chars, int start, int end) {
        text = chars;
        rangeStart = 0;
        rangeEnd = end - 1;
        pageStart = 0;
        pageEnd = rangeEnd;
    }

    public final void invalidateMetrics() {
        metricsValid = false;
        lineMetrics = null;
    }

    /**
     * Returns [spaces, leftover], where leftover is maxWidth minus the char widths summed on top
     * of one space's width, and a soft-wrap '\n' counts 0. Meeting a '\t' returns [0, 0], so a
     * line ended by a hard break is not stretched.
     */
    private int[] measureLine(char[] chars, int from, int to) {
        int spaces = 0;
        int totalWidth = maxWidth;
        int charSum = charWidth(' ');
        for (int i = from; i <= to; i++) {
            if (chars[i] == ' ') {
                spaces++;
            } else if (chars[i] == '\t') {
                spaces = 0;
                charSum = totalWidth;
                break;
            }
            charSum += charWidth(chars[i]);
        }
        return new int[]{spaces, totalWidth - charSum};
    }

    // Hard line breaks are rewritten to '\t', soft wraps are marked with '\n'.
    private void paginate(int start, int end) {
        invalidateMetrics();
        int lineCount = 0;
        // Only a space can take a soft wrap; -1 while the line has none.
        int lastBreak = -1;
        // charSum is the width of the word since the last space, and remainder is the width left
        // on the line before that word. For example, with width 100 and every char 10 wide, "aaa
        // bbb ccc" leaves 60 after "aaa " and 20 after "bbb ". The final "ccc" (30) then
        // overflows, so the space at 7 becomes '\n' and totalLines is 2.
        int charSum = 0;
        int remainder = maxWidth;
        newlineCount = 0;
        for (int i = start; i <= end; i++) {
            char ch = text[i];
            // Paginated again, the same text's soft wraps are spaces once more and its hard breaks
            // are read as the '\n' they were.
            if (text == paginated && (ch == '\n' || ch == '\t')) {
                ch = text[i] = ch == '\n' ? ' ' : '\n';
            }
            charSum += charWidth(ch);
            // A hard newline ends a line; if the word before it overflowed, the line's last space
            // is wrapped as well, which counts two lines.
            if (ch == '\n') {
                lineCount++;
                if (remainder - charSum < 0 && lastBreak >= 0) {
                    lineCount++;
                    text[lastBreak] = '\n';
                }
                text[i] = '\t';
                lastBreak = -1;
                charSum = 0;
                remainder = maxWidth;
                newlineCount++;
            } else if (ch == ' ') {
                // The word just ended overflows, so the wrap goes at the previous space and the
                // new line starts with this word.
                if (remainder - charSum < 0 && lastBreak >= 0) {
                    text[lastBreak] = '\n';
                    lineCount++;
                    newlineCount++;
                    lastBreak = i;
                    remainder = maxWidth - charSum;
                    charSum = 0;
                } else {
                    remainder -= charSum;
                    lastBreak = i;
                    charSum = 0;
                }
            }
        }
        // The last word gets the same overflow check, because no space follows it.
        if (remainder - charSum < 0 && lastBreak >= 0) {
            text[lastBreak] = '\n';
            lineCount++;
            newlineCount++;
        }
        paginated = text;
        if (end > 0) {
            totalLines = lineCount + 1;
        } else {
            totalLines = 0;
        }
        endReached = false;
        if (rangeEnd < 0) {
            pageStart = rangeStart;
            pageEnd = -1;
        } else {
            pageStart = rangeStart;
            pageEnd = pageStart;
            currentLine = 0;
            // Fills the window from rangeStart: each of up to maxLines lines runs to its break
            // char or rangeEnd and is measured. Reaching rangeEnd sets endReached and zeroes that
            // line's metrics.
            if (maxLines != 0) {
                lineMetrics = new int[maxLines][2];
                metricsValid = true;
                for (int line = 1; line <= maxLines; line++) {
                    int stop;
                    for (stop = pageEnd; text[stop] != '\n' && text[stop] != '\t' && stop < rangeEnd; stop++) {
                    }
                    int[] metrics = measureLine(text, pageEnd, stop);
                    lineMetrics[line - 1][0] = metrics[0];
                    lineMetrics[line - 1][1] = metrics[1];
                    pageEnd = stop + 1;
                    if (stop == rangeEnd) {
                        pageEnd = rangeEnd + 1;
                        endReached = true;
                        lineMetrics[line - 1][0] = 0;
                        lineMetrics[line - 1][1] = 0;
                        break;
                    }
                }
                // Steps back from the char after the last line to its break, which makes pageEnd
                // inclusive.
                pageEnd--;
            } else {
                pageEnd = rangeEnd;
            }
        }
    }

    /**
     * Soft-wrap marks take no width; '\t' is measured by the font.
     */
    private int charWidth(char ch) {
        return ch == '\n' ? 0 : font.charWidth(ch);
    }


    /**
     * Draws pageStart through pageEnd char by char from originX, originY + 1. Spaces widen by
     * leftover / spaces pixels, and the first leftover % spaces of them by one more, so 7 pixels
     * over 3 spaces gives 3, 2, 2. Each break char moves down lineHeight, returns to originX and
     * loads the next line's metrics.
     */
    public final void paint() {
        int spaceExtra = 0;
        int spaceRemainder = 0;
        int lineIndex = 0;
        graphics.setFont(font);
        graphics.setColor(0);
        if (lineMetrics != null && lineMetrics[0][0] != 0 && metricsValid) {
            spaceExtra = lineMetrics[0][1] / lineMetrics[0][0];
            spaceRemainder = lineMetrics[0][1] % lineMetrics[0][0];
        }
        int xPos = originX;
        int yPos = originY + 1;
        setDrawPos(xPos, yPos);
        for (int i = pageStart; i <= pageEnd; i++) {
            char ch = text[i];
            // In selection mode only entry highlightIndex counts, shading each char between its
            // start and end indices. Otherwise each entry shades a rect of its stored width at its
            // start index.
            if (selectionMode) {
                if (highlights[highlightIndex][0] <= i && highlights[highlightIndex][1] >= i) {
                    graphics.setColor(0xF2D68F);
                    graphics.fillRect(drawX, drawY, charWidth(text[i]), font.getHeight());
                    graphics.setColor(0);
                }
            } else {
                for (byte h = 0; h <= highlightIndex; h++) {
                    if (highlights[h][0] == i) {
                        graphics.setColor(0xF2D68F);
                        graphics.fillRect(drawX, drawY, highlights[h][1], font.getHeight());
                        graphics.setColor(0);
                    }
                }
            }
            int inc=0;
            if (ch != '\n' && ch != ' ' && ch != '\t') {
                graphics.drawChar(ch, drawX, drawY, 0);
                inc=charWidth(ch);
            } else if (ch == '\n' || ch == '\t') {
                lineIndex++;
                spaceRemainder = 0;
                spaceExtra = 0;
                // The lineIndex bound leaves lines past the metrics rows unjustified.
                if (metricsValid && lineMetrics != null && lineIndex < maxLines && lineMetrics[lineIndex][0] != 0) {
                    spaceExtra = lineMetrics[lineIndex][1] / lineMetrics[lineIndex][0];
                    spaceRemainder = lineMetrics[lineIndex][1] % lineMetrics[lineIndex][0];
                }
                yPos += lineHeight;
                xPos = originX;
            }else if (ch == ' '){
                inc=charWidth(ch);
                inc += spaceExtra;
                if (spaceRemainder > 0) {
                    inc++;
                    spaceRemainder--;
                }
            }
            xPos=xPos+inc;
            setDrawPos(xPos, yPos);
        }
    }

    public final void relayout() {
        originY = 0;
        endReached = false;
        // Unlike refresh, this drops all highlights, the selection too, because char positions
        // change after relayout.
        highlightIndex = -1;
        selectionMode = false;
        paginate(rangeStart, rangeEnd);
    }

    public final void refresh() {
        originY = 0;
        endReached = false;
        paginate(rangeStart, rangeEnd);
    }

    private void setDrawPos(int x, int y) {
        drawX = x;
        drawY = y;
    }

    /**
     * Moves the metric rows one place for a one-line scroll. Down copies rows 1 to maxLines-1 up
     * by one, and up copies rows maxLines-2 to 0 down by one; the caller then fills the freed last
     * or first row.
     */
    private void shiftMetrics(boolean down) {
        int offset = down ? 1 : -1;
        int row = down ? 1 : maxLines - 2;
        for (int i = 1; i < maxLines; i++) {
            lineMetrics[row - offset][0] = lineMetrics[row][0];
            lineMetrics[row - offset][1] = lineMetrics[row][1];
            row += offset;
        }
    }

    /**
     * Scrolls one line down: pageStart moves past the first visible break, and pageEnd extends to
     * the next break or rangeEnd, whose metrics fill the last row. Returns false when endReached
     * is set or the window already shows the last line, for example maxLines 5, currentLine 3 and
     * totalLines 8.
     */
    public final boolean nextLine() {
        if (!endReached) {
            if (maxLines + currentLine + 1 > totalLines) {
                return false;
            }
            currentLine++;
            int idx = pageStart;
            for (; text[idx] != '\n' && text[idx] != '\t'; idx++) {
            }
            pageStart = idx + 1;
            for (idx = pageEnd + 1; text[idx] != '\n' && text[idx] != '\t' && idx < rangeEnd; idx++) {
            }
            int[] metrics = measureLine(text, pageEnd + 1, idx);
            if (lineMetrics != null && metricsValid) {
                shiftMetrics(true);
                lineMetrics[maxLines - 1][0] = metrics[0];
                lineMetrics[maxLines - 1][1] = metrics[1];
            }
            pageEnd = idx;
            // A window ending at rangeEnd holds the text's last line, which stays unjustified.
            if (idx == rangeEnd) {
                endReached = true;
                pageEnd = rangeEnd;
                if (metricsValid) {
                    lineMetrics[maxLines - 1][0] = 0;
                    lineMetrics[maxLines - 1][1] = 0;
                }
            }
            return true;
        }
        return false;
    }

    public final boolean previousLine() {
        if (currentLine != 0) {
            currentLine--;
            int end = pageStart;
            int idx;
            // Two breaks in a row, or a break at index 0, mean the line above is empty, so it
            // starts at that break itself.
            if ((text[pageStart - 1] == '\n' || text[pageStart - 1] == '\t') && (pageStart == 1 || text[pageStart - 2] == '\n' || text[pageStart - 2] == '\t')) {
                pageStart--;
            } else {
                idx = pageStart - 2;
                end = idx + 1;
                for (; idx > 0 && text[idx] != '\n' && text[idx] != '\t'; idx--) {
                }
                pageStart = idx + 1;
                // Reaching index 0 without a break means the line starts at the first char, not at
                // 1.
                if (idx == 0 && text[idx] != '\n' && text[idx] != '\t') {
                    pageStart = idx;
                }
            }
            int[] metrics = measureLine(text, pageStart, end);
            for (idx = pageEnd - 1; text[idx] != '\n' && text[idx] != '\t'; idx--) {
            }
            pageEnd = idx;
            if (lineMetrics != null && metricsValid) {
                shiftMetrics(false);
                lineMetrics[0][0] = metrics[0];
                lineMetrics[0][1] = metrics[1];
            }
            if (endReached) {
                endReached = false;
            }
            return true;
        }
        return false;
    }

    public final void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * -1 asks for no limit, stored as 0 so that paginate puts the whole range on one page.
     */
    public final void setMaxLines(int lines) {
        if (lines != -1) {
            maxLines = (byte) lines;
        } else {
            maxLines = 0;
        }
    }

    public final void setMaxWidth(int width) {
        maxWidth = width;
    }

    public final int getPageStart() {
        return pageStart;
    }


    public final void selectFont(int size) {
        setFontSize((byte) size);
    }

    /**
     * Steps through small, medium and large, then back to small.
     */
    public final void cycleFontSize() {
        setFontSize((byte) ((byte) (ScreenConfig.oFontSize + 1) % 3));
    }


    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public final int stringWidth(String str) {
        return font.stringWidth(str);
    }

    /**
     * Width of chars[from..to) with to exclusive, so 2 and 5 measure three chars; each call copies
     * the whole array into a String.
     */
    public final int measureRange(char[] chars, int from, int to) {
        String str = new String(chars);
        return font.substringWidth(str, from, to - from);
    }

    /**
     * Appends one entry; once all 100 slots are used, further calls are dropped.
     */
    public final void addHighlight(int from, int to, int param) {
        if (highlightIndex >= highlights.length - 1) {
            return;
        }
        highlightIndex++;
        highlights[highlightIndex][0] = from;
        highlights[highlightIndex][1] = to;
        highlights[highlightIndex][2] = param;
    }

    /**
     * Indices of every break char in the whole array, in order, in an array sized totalLines - 1;
     * null when the last paginate placed no breaks.
     */
    public final short[] getLineBreaks() {
        short[] positions = null;
        if (newlineCount > 0) {
            positions = new short[totalLines - 1];
            int idx = 0;
            for (int i = 0; i < text.length; i++) {
                if (text[i] == '\n' || text[i] == '\t') {
                    positions[idx] = (short) i;
                    idx++;
                }
            }
        }
        return positions;
    }

    /**
     * Replaces all highlights with a single selection entry from pos to pos; extendSelection then
     * moves its end and needs this to have run first.
     */
    public final void startSelection(int pos) {
        selectionMode = true;
        highlightIndex = 0;
        highlights[highlightIndex][0] = pos;
        highlights[highlightIndex][1] = pos;
    }

    public final void extendSelection(int pos) {
        highlights[highlightIndex][1] = pos;
    }

    public final void clearSelection() {
        selectionMode = false;
        highlightIndex = -1;
    }

    /**
     * Scrolls so the line holding char index target is on top. It goes back while target precedes
     * pageStart, then forward until pageStart equals target. Overshooting means target is inside
     * the line above, so one step back ends it; it also stops early when nextLine fails.
     */
    public final void scrollTo(int target) {
        while (target < pageStart) {
            previousLine();
        }
        while (target != pageStart) {
            if (target > pageStart) {
                if (!nextLine()) {
                    break;
                }
            } else {
                previousLine();
                return;
            }
        }
    }
}
