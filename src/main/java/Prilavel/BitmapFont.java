package Prilavel;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Renders q-font text (chapter text, chapter names, the word list) right to left from a sheet of
 * fixed cells. Codes: 0..9 digits, 10..83 letters, 92 verse end, 93 gap (-33 is read as 93), 94
 * line break; 84..91 and 97 and up are marks drawn without advancing. The text buffer is modified
 * in place: a wrap overwrites the last 93 before the overflowing word with 94, so both line
 * markers read 94; the positions of the 94s found by layout are kept to tell hard breaks, whose
 * lines are never stretched.
 *
 * Font files, three sizes n = ScreenConfig.qFontSize + 1: the sheet "/mth.fo/mth.qf/mth.qf" + n (key
 * byte + PNG, through loader.loadImage) is a row-wrapped grid of 16 x 16 cells, glyphCellWidth wide
 * and glyphHeight high: code c starts at x = c * glyphCellWidth % sheet width, y = c *
 * glyphCellWidth / sheet width * glyphHeight, and its glyph is right-aligned in the cell,
 * glyphWidths[c] wide. The metrics "/mth.fo/mth.qf/mth.info" hold three blocks of 258 bytes, block
 * n - 1 = glyphCellWidth, glyphHeight, then 256 glyphWidths.
 */
public final class BitmapFont {
    /**
     * Holds the caller's array itself, so the wraps that layout writes also change that array.
     */
    public byte[] text;
    public byte lineHeight = 14;
    /**
     * This is the line count of the whole range from the last layout. It is zero for an empty or
     * single-byte range.
     */
    public int maxLines;
    public byte linesPerPage;
    /**
     * Index of the top line shown, counted from 0. nextLine and previousLine move it by one.
     */
    public int currentLine;
    /**
     * Set once the page shows the last line of the range. PageTimerTask stops scrolling on it.
     */
    public boolean atEnd = false;
    public Image glyphSheet;
    public int glyphCellWidth;
    public int glyphHeight;
    public byte[] glyphWidths;
    private HablolMatin host;
    private Graphics graphics = null;
    private int originX = 0;
    private int originY = 0;
    private int drawX;
    private int drawY;
    private int lineWidth = 0;
    private int rangeStart;
    private int rangeEnd;
    private int lineStart;
    private int lineEnd;
    /**
     * Indexes of the 94s found by the last layout. measureLine gives {0, 0} for a line that ends
     * at one of them.
     */
    private int[] hardBreaks = new int[0];
    /**
     * One {gapCount, slack} row per line on the page. nextLine and previousLine keep it in step
     * through shiftMetrics.
     */
    private int[][] lineMetrics;
    private boolean metricsValid = true;
    private int[][] highlights;
    /**
     * Index of the last stored highlight, or -1 for none.
     */
    private byte highlightIndex = -1;
    private boolean highlightMode = false;
    /**
     * 9999999 stands for no highlight since the last redraw or takeResult.
     */
    private int firstHighlight = 9999999;
    private TextShaper shaper;

    public BitmapFont(HablolMatin host) {
        this.host = host;
        this.highlights = new int[100][2];
    }

    /**
     * Size 0..2 picks the sheet "...qf1" to "...qf3" and its block of the info file.
     * ScreenConfig.qFontSize is set before loading, so if loading fails the size changes but the old
     * sheet and metrics stay.
     */
    public final void loadFont(byte size) {
        try {
            ScreenConfig.qFontSize = size;
            // Size 0 loads the sheet whose name ends in 1.
            this.glyphSheet = this.host.loader.loadImage(new StringBuffer().append("/mth.fo/mth.qf/mth.qf").append(size + 1).toString());
            InputStream infoStream = getClass().getResourceAsStream("/mth.fo/mth.qf/mth.info");
            byte[] infoBytes = ResourceTextUtil.readAll(infoStream);
            infoStream.close();
            // Size 1 reads its block from byte 258: cell width at 258, height at 259 and widths at
            // 260 to 515.
            int offset = size * 258;
            this.glyphCellWidth = infoBytes[offset] & 0xFF;
            this.glyphHeight = infoBytes[offset + 1] & 0xFF;
            this.glyphWidths = new byte[256];
            System.arraycopy(infoBytes, offset + 2, this.glyphWidths, 0, 256);
            // Adds two pixels of leading, so a glyph height of 12 gives the default of 14.
            this.lineHeight = (byte) (this.glyphHeight + 2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void cycleFont() {
        // Wraps from size 2 back to 0.
        this.loadFont((byte) ((ScreenConfig.qFontSize + 1) % 3));
    }

    /**
     * The range is start to end - 1. Metrics are dropped, since titles are drawn without layout.
     */
    public final void setText(byte[] text, int start, int end) {
        this.text = text;
        this.rangeStart = start;
        // Kept inclusive, so an empty range has rangeEnd = start - 1.
        this.rangeEnd = end - 1;
        this.lineStart = start;
        this.lineEnd = this.rangeEnd;
        this.invalidate();
    }

    public final void invalidate() {
        this.metricsValid = false;
        this.lineMetrics = null;
    }

    /**
     * Returns {gapCount, slack}, where slack is lineWidth minus the drawn width, used to stretch
     * gaps. A hard break in the span gives {0, 0}, so lines ending at one are never stretched.
     */
    private int[] measureLine(byte[] bytes, int start, int end) {
        int count = 0;
        int width = this.lineWidth;
        // Starts with one gap's width already counted.
        int total = this.glyphWidth(93);

        for (int index = start; index <= end; index++) {
            // -33 is the signed byte 223, the same gap code.
            if (bytes[index] == 93 || bytes[index] == -33) {
                ++count;
            } else if (bytes[index] == 94 && this.isHardBreak(index)) {
                count = 0;
                // Setting total to width makes the slack zero.
                total = width;
                break;
            }
            total += this.glyphWidth(bytes[index]);
        }

        // With lineWidth 100 and 88 counted, slack is 12; over 3 gaps drawPage adds 4 pixels to
        // each.
        return new int[]{count, width - total};
    }

    private boolean isHardBreak(int index) {
        for (int i = 0; i < this.hardBreaks.length; i++) {
            if (this.hardBreaks[i] == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the wraps into text and counts lines into maxLines. It then fills lineMetrics for the
     * first page and sets lineStart/lineEnd to that page's inclusive span.
     */
    private void layout(int start, int end) {
        this.invalidate();
        int breaks = 0;
        // Only a gap can take a wrap; -1 while the line has none.
        int lastBreak = -1;
        int lineLen = 0;
        int width = this.lineWidth;
        int hard = 0;
        int index;
        // This first pass only sizes hardBreaks. It counts every 94 present, including wraps
        // written by an earlier layout.
        for (index = start; index <= end; ++index) {
            if (this.text[index] == 94) {
                ++hard;
            }
        }
        this.hardBreaks = new int[hard];
        hard = 0;

        // In this pass lineLen is the width since the last gap, and width is what is left on the
        // line.
        for (index = start; index <= end; ++index) {
            int value = this.text[index];
            lineLen += this.glyphWidth(value);
            if (value == 94) {
                ++breaks;
                // A hard break after an overflowing last word also wraps at the last gap, so two
                // breaks are counted.
                if (width - lineLen < 0 && lastBreak >= 0) {
                    ++breaks;
                    this.text[lastBreak] = 94;
                }
                // Only 94s reached by the scan are recorded. Wraps written behind it are not, so
                // their lines stay stretchable.
                this.hardBreaks[hard++] = index;
                lastBreak = -1;
                lineLen = 0;
                width = this.lineWidth;
            } else if (value == 93 || value == -33) {
                // The word just measured overflows, so the wrap goes at the previous gap. The
                // overflowing word's width is charged to the new line.
                if (width - lineLen < 0 && lastBreak >= 0) {
                    this.text[lastBreak] = 94;
                    ++breaks;
                    width = this.lineWidth - lineLen;
                } else {
                    width -= lineLen;
                }
                lastBreak = index;
                lineLen = 0;
            }
        }

        // The last word of the range gets the same overflow test, since no gap follows it.
        if (width - lineLen < 0 && lastBreak >= 0) {
            this.text[lastBreak] = 94;
            ++breaks;
        }

        // An empty or single-byte range reports zero lines.
        this.maxLines = end > start ? breaks + 1 : 0;
        this.atEnd = false;
        this.currentLine = 0;
        this.lineStart = this.rangeStart;
        if (this.rangeEnd < this.rangeStart) {
            // Leaves lineEnd before lineStart, so drawPage draws nothing.
            this.lineEnd = this.rangeStart - 1;
        } else if (this.linesPerPage != 0) {
            this.lineEnd = this.rangeStart;
            this.lineMetrics = new int[this.linesPerPage][2];
            this.metricsValid = true;
            index = 1;
            while (index <= this.linesPerPage) {
                // The scan stops at a marker or at rangeEnd, whichever comes first.
                int stop;
                for (stop = this.lineEnd; this.text[stop] != 94 && stop < this.rangeEnd; ++stop) {
                    ;
                }

                int[] metrics = this.measureLine(this.text, this.lineEnd, stop);
                this.lineMetrics[index - 1][0] = metrics[0];
                this.lineMetrics[index - 1][1] = metrics[1];
                // lineEnd now points past the marker, at the start of the next line.
                this.lineEnd = stop + 1;
                if (stop != this.rangeEnd) {
                    ++index;
                } else {
                    // The last text line gets zero metrics so it is drawn unjustified.
                    this.atEnd = true;
                    this.lineMetrics[index - 1][0] = 0;
                    this.lineMetrics[index - 1][1] = 0;
                    break;
                }
            }

            // lineEnd becomes the inclusive index of the last byte on the page.
            --this.lineEnd;
        } else {
            // No paging: every line is on the page.
            this.lineEnd = this.rangeEnd;
            this.atEnd = true;
        }
    }

    /**
     * Width from the metrics table; the gap -33 reads as 93, line breaks and marks take none.
     */
    public final int glyphWidth(int value) {
        // Bytes arrive signed; this maps them to 0..255 to index the metrics table.
        if (value < 0) {
            value += 256;
        }
        if (value == 223) {
            value = 93;
        }
        // Marks and breaks take no width, so they never count toward line width or slack.
        if (value == 94 || (value >= 84 && value <= 91) || value >= 97) {
            return 0;
        }
        return this.glyphWidths[value];
    }

    public final void drawPage() {
        int extra = 0;
        int rem = 0;
        int lineNo = 0;
        // Gap stretch for the first line: slack / gaps pixels each, with the first slack % gaps
        // gaps getting one more.
        if (this.lineMetrics != null && this.metricsValid && this.lineMetrics[0][0] != 0) {
            // Slack 10 over 3 gaps gives extra 3 and rem 1: the first gap gets 4 extra pixels, the
            // other two get 3.
            extra = this.lineMetrics[0][1] / this.lineMetrics[0][0];
            rem = this.lineMetrics[0][1] % this.lineMetrics[0][0];
        }

        int y = this.originY + 1;
        // Text runs right to left, so drawing starts at the right edge of the line.
        int x = this.originX + this.lineWidth;
        this.setDrawPosition(x, y);

        for (int pos = this.lineStart; pos <= this.lineEnd; ++pos) {
            int ch;
            if ((ch = this.text[pos]) < 0) {
                ch += 256;
            }
            if (ch == 223) {
                ch = 93;
            }

            // A range highlight covers [0] to [1] inclusive, one glyph at a time. A stored
            // highlight starts at [0] and is [1] pixels wide, growing leftward from drawX.
            if (this.highlightMode) {
                if (this.highlights[0][0] <= pos && this.highlights[0][1] >= pos) {
                    this.graphics.setColor(15914639);
                    // The fill goes down before the glyph so the glyph is drawn over it.
                    this.graphics.fillRect(this.drawX - this.glyphWidth(ch), this.drawY, this.glyphWidth(ch), this.glyphHeight);
                }
            } else {
                for (byte row = 0; row <= this.highlightIndex; ++row) {
                    if (this.highlights[row][0] == pos) {
                        this.graphics.setColor(15914639);
                        this.graphics.fillRect(this.drawX - this.highlights[row][1], this.drawY, this.highlights[row][1], this.glyphHeight);
                    }
                }
            }

            if (ch == 94) {
                ++lineNo;
                rem = 0;
                extra = 0;
                // lineNo is checked against linesPerPage because lineMetrics has only that many
                // rows. The marker ending the page's last line would otherwise read past the
                // table.
                if (this.metricsValid && this.lineMetrics != null && lineNo < this.linesPerPage && this.lineMetrics[lineNo][0] != 0) {
                    extra = this.lineMetrics[lineNo][1] / this.lineMetrics[lineNo][0];
                    rem = this.lineMetrics[lineNo][1] % this.lineMetrics[lineNo][0];
                }

                y += this.lineHeight;
                x = this.originX + this.lineWidth;
                this.setDrawPosition(x, y);
            } else if (ch == 93) {
                // x moves left by the gap width plus the stretch.
                x -= this.glyphWidth(ch) + extra;
                if (rem > 0) {
                    --x;
                    --rem;
                }
                this.setDrawPosition(x, y);
            } else if ((ch >= 84 && ch <= 91) || ch >= 97) {
                // A mark is drawn at the current x without advancing, over the preceding glyph.
                this.setDrawPosition(x, y);
                this.drawGlyph(ch);
            } else {
                x -= this.glyphWidth(ch);
                this.setDrawPosition(x, y);
                this.drawGlyph(ch);
            }
        }
    }

    /**
     * Clears all highlights and rebuilds the layout; reflow keeps highlights. Neither draws.
     */
    public final void redraw() {
        this.highlightIndex = -1;
        this.firstHighlight = 9999999;
        this.layout(this.rangeStart, this.rangeEnd);
    }

    public final void reflow() {
        this.layout(this.rangeStart, this.rangeEnd);
    }

    private void setDrawPosition(int x, int y) {
        this.drawX = x;
        this.drawY = y;
    }

    /**
     * Copies the glyph, right-aligned in its fixed cell, to drawX.
     */
    private void drawGlyph(int ch) {
        int w = this.glyphWidths[ch];
        if (w > 0) {
            // With cell width 16 on a 256-wide sheet, code 20 starts at 320: x 64, one glyph row
            // down.
            int srcX = ch * this.glyphCellWidth % this.glyphSheet.getWidth();
            int srcY = ch * this.glyphCellWidth / this.glyphSheet.getWidth() * this.glyphHeight;
            // Only the right w pixels of the cell are copied, where the glyph sits.
            this.graphics.drawRegion(this.glyphSheet, srcX + this.glyphCellWidth - w, srcY, w, this.glyphHeight, Sprite.TRANS_NONE, this.drawX, this.drawY, 0);
        }
    }

    /**
     * Scrolls lineMetrics by one row, leaving the vacated end row for the caller to fill.
     */
    private void shiftMetrics(boolean forward) {
        int step = forward ? 1 : -1;
        // Forward copies row i to i - 1 from the top, and backward copies row i to i + 1 from the
        // bottom. This way no row is overwritten before it is read.
        int index = forward ? 1 : this.linesPerPage - 2;

        for (int count = 1; count < this.linesPerPage; ++count) {
            this.lineMetrics[index - step][0] = this.lineMetrics[index][0];
            this.lineMetrics[index - step][1] = this.lineMetrics[index][1];
            index += step;
        }
    }

    public final boolean nextLine() {
        // This stops once the page shows the last line.
        if (this.atEnd || this.linesPerPage + this.currentLine + 1 > this.maxLines) {
            return false;
        }
        ++this.currentLine;

        int end;
        // The page continues past its top line, so a marker ends that line.
        for (end = this.lineStart; this.text[end] != 94; ++end) {
            ;
        }
        this.lineStart = end + 1;

        int stop;
        // lineEnd is the marker ending the page, so the new line starts just after it.
        for (stop = this.lineEnd + 1; this.text[stop] != 94 && stop < this.rangeEnd; ++stop) {
            ;
        }

        int[] metrics = this.measureLine(this.text, this.lineEnd + 1, stop);
        if (this.lineMetrics != null && this.metricsValid) {
            this.shiftMetrics(true);
            this.lineMetrics[this.linesPerPage - 1][0] = metrics[0];
            this.lineMetrics[this.linesPerPage - 1][1] = metrics[1];
        }

        // lineEnd again ends on the new line's marker or on rangeEnd.
        this.lineEnd = stop;
        if (stop == this.rangeEnd) {
            this.atEnd = true;
            if (this.lineMetrics != null && this.metricsValid) {
                this.lineMetrics[this.linesPerPage - 1][0] = 0;
                this.lineMetrics[this.linesPerPage - 1][1] = 0;
            }
        }
        return true;
    }

    public final boolean previousLine() {
        if (this.currentLine == 0) {
            return false;
        }
        --this.currentLine;
        // The line before ends at the marker just before lineStart. If it is empty (two markers
        // adjacent) it starts at that marker; otherwise scan back to the marker before it.
        int end = this.lineStart - 1;
        if (this.text[this.lineStart - 1] != 94 || (this.lineStart != this.rangeStart + 1 && this.text[this.lineStart - 2] != 94)) {
            int pos = this.lineStart - 2;
            while (pos > this.rangeStart && this.text[pos] != 94) {
                --pos;
            }
            this.lineStart = pos + 1;
            // At rangeStart with no marker there, the first line starts at rangeStart itself.
            if (pos == this.rangeStart && this.text[pos] != 94) {
                this.lineStart = pos;
            }
        } else {
            --this.lineStart;
        }

        int[] metrics = this.measureLine(this.text, this.lineStart, end);

        int stop;
        // The page's last line drops off, so lineEnd moves back to the marker before it.
        for (stop = this.lineEnd - 1; this.text[stop] != 94; --stop) {
            ;
        }
        this.lineEnd = stop;
        if (this.lineMetrics != null && this.metricsValid) {
            this.shiftMetrics(false);
            this.lineMetrics[0][0] = metrics[0];
            this.lineMetrics[0][1] = metrics[1];
        }

        // Scrolling up always leaves the end of text off the page.
        this.atEnd = false;
        return true;
    }

    /**
     * Scrolls until the page starts at the line holding position.
     */
    public final void scrollTo(int position) {
        // Steps up until lineStart is at or before position.
        while (position < this.lineStart) {
            if (!this.previousLine()) {
                return;
            }
        }
        while (position != this.lineStart) {
            if (position > this.lineStart) {
                if (!this.nextLine()) {
                    break;
                }
            } else {
                // Overshooting downward ends on the line before position.
                this.previousLine();
                return;
            }
        }
    }

    /**
     * -1 maps to 0, meaning no paging: layout then puts every line on the page.
     */
    public final void setLinesPerPage(int count) {
        if (count != -1) {
            // Stored as a byte, so counts over 127 do not keep their value.
            this.linesPerPage = (byte) count;
        } else {
            this.linesPerPage = 0;
        }
    }

    public final void setLineWidth(int width) {
        this.lineWidth = width;
    }

    public final int getLineStart() {
        return this.lineStart;
    }

    public final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public final void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Marks width pixels from start; length, the matched byte count, is covered by the width.
     * The smallest start since the last redraw is kept for takeResult.
     */
    public final void addHighlight(int start, int width, int length) {
        // This is updated even when the list is full.
        if (start < this.firstHighlight) {
            this.firstHighlight = start;
        }
        // Capacity is 100 entries; further calls are dropped without notice.
        if (this.highlightIndex >= this.highlights.length - 1) {
            return;
        }

        ++this.highlightIndex;
        this.highlights[this.highlightIndex][0] = start;
        this.highlights[this.highlightIndex][1] = width;
    }

    /**
     * Returns the smallest highlight start since the last redraw, or 9999999, and resets it.
     */
    public final int takeResult() {
        int result = this.firstHighlight;
        this.firstHighlight = 9999999;
        return result;
    }

    /**
     * Reuses slot 0, so any highlight list kept before is lost; endRangeHighlight clears it all.
     */
    public final void startRangeHighlight(int start) {
        this.highlightMode = true;
        this.highlightIndex = 0;
        this.highlights[0][0] = start;
        this.highlights[0][1] = start;
    }

    public final void extendHighlight(int end) {
        // Nothing checks the order of start and end. An end before the start highlights nothing,
        // as drawPage tests [0] <= pos <= [1].
        this.highlights[0][1] = end;
    }

    public final void endRangeHighlight() {
        this.highlightMode = false;
        this.highlightIndex = -1;
    }

    /**
     * Rewrites text[0..length) in place from the isolated letters typed on the keypad to their
     * contextual forms, over the fold groups of ResourceIndex.charMap (TextShaper has the rules).
     */
    public final void shape(byte[] text, int length) {
        // The shaper is built on first use and kept for later calls.
        if (this.shaper == null) {
            this.shaper = new TextShaper(new ResourceIndex(this.host).charMap, 10);
        }
        this.shaper.shape(text, length);
    }
}
