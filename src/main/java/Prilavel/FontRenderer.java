/*
 * Lays out and draws byte-coded text right to left from a glyph strip image, one page of lines at
 * a time. loadFont or cycleFont must run first, because every width lookup reads the glyph offset
 * table they fill. setText, setLineWidth and setPageOffset then feed layout, which writes wrap and
 * newline markers into the text array itself and measures each visible line. drawPage paints the
 * window lineStart..lineEnd into the graphics that layout points at an offscreen buffer, widening
 * gaps by the slack kept in lineMetrics. nextLine and previousLine slide that window one line and
 * shift the metrics to match, and highlights are kept either as a list or as one growing range.
 */
package Prilavel;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FontRenderer {
    /**
     * Visible lines per page; layout sets it to pageHeight / lineHeight, and 0 means the whole
     * range is one page with no per-line metrics.
     */
    public byte linesPerPage;
    private Image stripImage;
    private Image buffer;
    /**
     * Left x of each glyph in the strip for the loaded size; a glyph's width is the next entry
     * minus its own.
     */
    private short[] glyphIndex;
    private byte[] textData;
    private byte pageIndex = 0;
    public byte lineHeight = 14;
    protected boolean atEnd = false;
    private boolean drawDisabled = false;
    private int originY = 0;
    private int originX = 0;
    /**
     * lineStart and lineEnd bound the visible page inclusively; after layout, lineEnd sits on the
     * marker ending the page's last line, or on rangeEnd.
     */
    private int lineStart;
    private int lineEnd;
    /**
     * Index of the first visible line, counted from 0; nextLine never lets it pass maxLines -
     * linesPerPage.
     */
    public int currentLine;
    private int drawX;
    private int drawY;
    private int charIndex = 0;
    private int lineWidth = 0;
    private int pageHeight = 0;
    /**
     * Total lines after layout: every wrap and break plus one, or 0 when rangeEnd is 0 or less.
     */
    public int maxLines;
    /**
     * Inclusive byte range that layout covers; setText always starts it at 0.
     */
    private int rangeStart;
    private int rangeEnd;
    private int backColor;
    private Graphics graphics = null;
    /**
     * Each row is {start byte, end byte, glyph count}; highlightIndex is the last used row, -1 for
     * none.
     */
    private int[][] highlights = null;
    /**
     * Per visible line: {gap count, spare pixels} from measureLine, which drawPage spreads over
     * that line's gaps.
     */
    private int[][] lineMetrics;
    private boolean metricsValid = true;
    private byte highlightIndex = -1;
    /**
     * Row heights per font size, used for text with marks and as the height cut from the strip;
     * baseHeights serve plain text.
     */
    private byte[] rowHeights = {28, 35, 40, 47};
    private byte[] baseHeights = {16, 21, 25, 24};
    private boolean justified = false;
    /**
     * Wrap and break markers placed by the last layout; getMarkerPositions sizes its array by it.
     */
    private short markerCount = 0;
    private HablolMatin host;
    /**
     * Last base glyph or gap drawn, -1 before any; a mark reads its raise from this value.
     */
    private int lastGlyph = -1;
    private byte[] markRaises;
    /**
     * True between startRangeHighlight and endRangeHighlight; drawPage then paints behind each
     * glyph of one range instead of walking the list.
     */
    private boolean highlightMode = false;
    // The text of the last layout: its -32 marks are that layout's own wraps.
    private byte[] laidOutText;

    public FontRenderer(HablolMatin host) {
        this.host = host;
        this.backColor = 13816530;
        // Fixed capacity of 100 rows; addHighlight stops adding once the last row is used.
        this.highlights = new int[100][3];
    }

    /**
     * Mode 0..3 selects one of four font sizes. It indexes rowHeights and baseHeights and picks
     * the strip image "...nf1" to "...nf4". ScreenConfig.nFontSize is set before loading, so if loading
     * fails the mode changes but the old tables stay.
     */
    private void loadResources(byte mode) {
        try {
            ScreenConfig.nFontSize = mode;
            this.lineHeight = (byte) (this.baseHeights[ScreenConfig.nFontSize] + 2);
            this.stripImage = this.host.loader.loadImage(new StringBuffer().append("/mth.fo/mth.nf/mth.nf").append(ScreenConfig.nFontSize + 1).toString());
            InputStream infoStream = getClass().getResourceAsStream("/mth.fo/mth.nf/mth.info");
            byte[] infoBytes = ResourceTextUtil.readAll(infoStream);
            infoStream.close();
            // Entries are two bytes each, and the table for the chosen size starts at byte size *
            // 512 (the shift by 9), so size 2 starts at 1024; length / 8 entries are read from
            // there.
            this.glyphIndex = new short[infoBytes.length / 8];
            int offset = ScreenConfig.nFontSize << 9;
            for (int index = 0; index < this.glyphIndex.length; index++) {
                this.glyphIndex[index] = ResourceTextUtil.bytesToShort(infoBytes[offset + (index << 1)], infoBytes[offset + (index << 1) + 1]);
            }

            InputStream erabStream = getClass().getResourceAsStream("/mth.fo/mth.nf/mth.erab");
            byte[] erabBytes = ResourceTextUtil.readAll(erabStream);
            erabStream.close();
            // markRaises takes length / 4 bytes from the same size * 512 offset; drawGlyph reads
            // two of them per base glyph.
            this.markRaises = new byte[erabBytes.length / 4];
            int erabOffset = ScreenConfig.nFontSize << 9;
            for (int j = 0; j < this.markRaises.length; j++) {
                this.markRaises[j] = erabBytes[erabOffset + j];
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Nothing is laid out here; the range becomes 0..end-1 inclusive, so end 50 gives rangeEnd 49,
     * and until layout runs the whole range counts as visible.
     */
    public final void setText(byte[] text, int start, int end) {
        this.textData = text;
        this.rangeStart = 0;
        this.rangeEnd = end - 1;
        this.lineStart = 0;
        this.lineEnd = this.rangeEnd;
    }

    /**
     * With metrics dropped, drawPage draws every gap at its plain width until layout measures
     * lines again.
     */
    public final void invalidate() {
        this.metricsValid = false;
        this.lineMetrics = null;
    }

    /**
     * Returns {gaps, slack} for one line: -33 gap bytes are counted and glyph widths summed,
     * skipping bytes -23..-1, which covers the marks, and the sum starts with one gap's width. A
     * -10 newline stops the measure with slack 0 and no gaps, so a line closed by an explicit
     * break is never stretched. Example: lineWidth 100 and a sum of 80 over 3 gaps give {3, 20},
     * which drawPage spreads as 7, 7 and 6 pixels.
     */
    private int[] measureLine(byte[] bytes, int start, int end) {
        int count = 0;
        int width = this.lineWidth;
        int[] result = new int[]{0, 0};
        int total = 0 + this.glyphWidth(-33);

        for(int index = start; index <= end; index++) {
            if(bytes[index] == -33) {
                ++count;
            } else if(bytes[index] == -10) {
                count = 0;
                total = width;
                break;
            }

            if(bytes[index] >= 0 || bytes[index] <= -24) {
                total += this.glyphWidth(bytes[index]);
            }
        }

        result[0] = count;
        result[1] = width - total;
        return result;
    }

    /**
     * Marks wraps and breaks in textData[start..end], picks row height and page size by whether
     * any mark (233..240) occurs, rebuilds the buffer, then measures the first page's lines into
     * lineMetrics.
     */
    private void layout(int start, int end) {
        this.invalidate();
        int breaks = 0;
        int markCount = 0;
        // Only a gap can take a wrap; -1 while the line has none.
        int lastBreak = -1;
        int lineLen = 0;
        // width is the room left on the current line before the word after lastBreak; lineLen is
        // the width gathered since the last gap, the gap just read included.
        int width = this.lineWidth;
        this.markerCount = 0;

        // Line breaks are marked in place: -32 for a wrapped line, -10 for an explicit newline
        int index;
        int value;
        for(index = start; index <= end; ++index) {
            if((value = this.textData[index]) < 0) {
                value += 256;
            }

            // Laid out again, the same text's wraps are gaps once more; its breaks are -10 already.
            if(value == 224 && this.textData == this.laidOutText) {
                this.textData[index] = -33;
                value = 223;
            }

            // Marks take no width here; they only count toward markCount.
            if(value < 233 || value > 240) {
                lineLen += this.glyphWidth(value);
                // Both 224 and 246 end a line and the byte becomes -10; if the last word
                // overflowed, the earlier gap first becomes a wrap, counting one more line.
                if(value == 224 || value == 246) {
                    breaks++;
                    if(width - lineLen < 0 && lastBreak >= 0) {
                        ++breaks;
                        this.textData[lastBreak] = -32;
                        ++this.markerCount;
                    }

                    this.textData[index] = -10;
                    lastBreak = -1;
                    lineLen = 0;
                    width = this.lineWidth;
                    ++this.markerCount;
                } else if(value == 223) {
                    // Example with lineWidth 100, words 40 wide and gaps 5 wide: the first gap
                    // leaves width 55, the second 10, and the third finds 10 - 45 < 0, so the
                    // second gap becomes -32 and the new line starts with 100 - 45 = 55 left.
                    if(width - lineLen < 0 && lastBreak >= 0) {
                        this.textData[lastBreak] = -32;
                        ++breaks;
                        ++this.markerCount;
                        lastBreak = index;
                        width = this.lineWidth - lineLen;
                        lineLen = 0;
                    } else {
                        width -= lineLen;
                        lastBreak = index;
                        lineLen = 0;
                    }
                }
            } else {
                ++markCount;
            }
        }

        // The final word gets the same overflow check, since no gap follows it.
        if(width - lineLen < 0 && lastBreak >= 0) {
            this.textData[lastBreak] = -32;
            ++breaks;
            ++this.markerCount;
        }
        this.laidOutText = this.textData;

        if(end > 0) {
            this.maxLines = breaks + 1;
        } else {
            this.maxLines = 0;
        }

        // Any mark switches the whole text to the taller rows. For size 0 and pageHeight 200,
        // plain text gets lineHeight 18 and 11 lines per page, marked text 30 and 6.
        if(markCount >= 1) {
            this.lineHeight = (byte) (this.rowHeights[ScreenConfig.nFontSize] + 2);
            this.setLinesPerPage((byte) (this.pageHeight / this.lineHeight));
            this.justified = true;
        } else {
            this.lineHeight = (byte) (this.baseHeights[ScreenConfig.nFontSize] + 2);
            this.setLinesPerPage((byte) (this.pageHeight / this.lineHeight));
            this.justified = false;
        }

        // The buffer holds one page, or every line when linesPerPage is 0; its graphics replace
        // any given by setGraphics.
        if(!this.drawDisabled) {
            this.buffer = Image.createImage(this.lineWidth, this.lineHeight * (this.linesPerPage == 0 ? breaks + 1 : this.linesPerPage));
            this.graphics = this.buffer.getGraphics();
            this.graphics.setColor(this.backColor);
            this.graphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        }

        this.atEnd = false;
        // An empty range leaves lineEnd at -1, so drawPage draws nothing.
        if(this.rangeEnd < 0) {
            this.lineStart = this.rangeStart;
            this.lineEnd = -1;
        } else {
            this.lineStart = this.rangeStart;
            this.lineEnd = this.rangeStart;
            this.currentLine = 0;
            if(this.linesPerPage != 0) {
                this.lineMetrics = new int[this.linesPerPage][2];
                this.metricsValid = true;
                index = 1;

                int stop;
                while(index <= this.linesPerPage) {
                    // Scans to the marker ending this line, or to rangeEnd for the text's last
                    // line.
                    for(stop = this.lineEnd; this.textData[stop] != -32 && this.textData[stop] != -10 && stop < this.rangeEnd; ++stop) {
                        ;
                    }

                    int[] metrics = this.measureLine(this.textData, this.lineEnd, stop);
                    this.lineMetrics[index - 1][0] = metrics[0];
                    this.lineMetrics[index - 1][1] = metrics[1];
                    this.lineEnd = stop + 1;
                    // Reaching rangeEnd ends the page early; that final line gets zero metrics, so
                    // it is drawn unstretched.
                    if(stop != this.rangeEnd) {
                        ++index;
                    } else {
                        this.lineEnd = this.rangeEnd + 1;
                        this.atEnd = true;
                        this.lineMetrics[index - 1][0] = 0;
                        this.lineMetrics[index - 1][1] = 0;
                        break;
                    }
                }

                // lineEnd had stepped past the last line's marker; one step back leaves it on that
                // marker, or on rangeEnd.
                --this.lineEnd;
            } else {
                // No paging: the whole range is visible and lineMetrics stays null from
                // invalidate.
                this.lineEnd = this.rangeEnd;
            }

        }
    }

    /**
     * Reads glyphIndex, so a font must be loaded first. A gap (223) gets a quarter of its strip
     * width and the line-end bytes 224 and 246 get none; signed and unsigned forms give the same
     * width, so -33 and 223 match.
     */
    public final int glyphWidth(int value) {
        if(value < 0) {
            value += 256;
        }

        int width = this.glyphIndex[value + 1] - this.glyphIndex[value];
        if(value == 223) {
            width /= 4;
        } else if(value == 224 || value == 246) {
            width = 0;
        }

        return width;
    }

    /**
     * x starts at the right edge originX + lineWidth and each glyph moves it left by its width
     * before drawing. A line's slack is split as extra pixels per gap, plus one more for each of
     * the first rem gaps.
     */
    public final void drawPage() {
        int extra = 0;
        int rem = 0;
        int lineNo = 0;
        if(this.lineMetrics != null && this.lineMetrics[0][0] != 0 && this.metricsValid) {
            extra = this.lineMetrics[0][1] / this.lineMetrics[0][0];
            rem = this.lineMetrics[0][1] % this.lineMetrics[0][0];
        }

        if(!this.drawDisabled) {
            this.graphics.setColor(this.backColor);
            this.graphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        }

        // The first row sits one pixel below originY.
        int y = this.originY + 1;
        int start = this.lineStart;
        int x = this.originX + this.lineWidth;
        this.setDrawPosition(x, y);

        for(; start <= this.lineEnd; ++start) {
            int ch;
            if((ch = this.textData[start]) < 0) {
                ch += 256;
            }

            // Range mode paints a box behind each single glyph whose byte lies inside
            // highlights[highlightIndex].
            if(this.highlightMode) {
                if(this.highlights[this.highlightIndex][0] <= start && this.highlights[this.highlightIndex][1] >= start) {
                    this.graphics.setColor(15914639);
                    this.graphics.fillRect(this.drawX - this.glyphWidth(this.textData[start]), this.drawY + 6, this.glyphWidth(this.textData[start]), this.baseHeights[ScreenConfig.nFontSize]);
                }
            } else {
                // List mode: a highlight starting at this byte is drawn as one box over its glyph
                // count, with bytes -23..-1 (marks) not counted; the box ends at drawX, the right
                // edge of the glyph about to be drawn.
                for(byte row = 0; row <= this.highlightIndex; ++row) {
                    if(this.highlights[row][0] == start) {
                        this.graphics.setColor(15914639);
                        int count = this.highlights[row][2];
                        int seen = 0;
                        int to = start;

                        while(seen < count) {
                            if(this.textData[to] < -23 || this.textData[to] > -1) {
                                ++seen;
                            }

                            ++to;
                        }

                        short w = this.host.loader.measureNormalWidth(this.textData, start, to);
                        // Marked text is boxed at full row height from the row top, plain text at
                        // base height 6 pixels down.
                        if(this.justified) {
                            this.graphics.fillRect(this.drawX - w, this.drawY, w, this.rowHeights[ScreenConfig.nFontSize]);
                        } else {
                            this.graphics.fillRect(this.drawX - w, this.drawY + 6, w, this.baseHeights[ScreenConfig.nFontSize]);
                        }
                    }
                }
            }

            if(ch != 224 && ch != 223 && ch != 246) {
                // A mark is drawn at the current x without advancing, over the preceding glyph.
                // lastGlyph stays pointing at that base glyph.
                if(ch >= 233 && ch <= 240) {
                    this.setDrawPosition(x, y);
                    this.drawGlyph(this.stripImage, ch, this.graphics);
                } else {
                    x -= this.glyphWidth(ch);
                    this.setDrawPosition(x, y);
                    this.drawGlyph(this.stripImage, ch, this.graphics);
                    this.lastGlyph = ch;
                }
            } else if(ch != 224 && ch != 246) {
                // A gap moves x by its own width plus the line's extra pixels and draws nothing.
                if(ch == 223) {
                    x -= this.glyphWidth(ch);
                    x -= extra;
                    if(rem > 0) {
                        --x;
                        --rem;
                    }

                    this.setDrawPosition(x, y);
                    this.lastGlyph = ch;
                }
            } else {
                // A wrap or break starts the next row and loads that line's metrics; lineNo <
                // linesPerPage keeps the index inside lineMetrics.
                ++lineNo;
                rem = 0;
                extra = 0;
                if(this.metricsValid && this.lineMetrics != null && lineNo < this.linesPerPage && this.lineMetrics[lineNo][0] != 0) {
                    extra = this.lineMetrics[lineNo][1] / this.lineMetrics[lineNo][0];
                    rem = this.lineMetrics[lineNo][1] % this.lineMetrics[lineNo][0];
                }

                y += this.lineHeight;
                x = this.originX + this.lineWidth;
                this.setDrawPosition(x, y);
            }
        }

    }

    /**
     * Clears all highlights, a range highlight too, and rebuilds layout before drawing. reflow
     * keeps highlights and does not draw.
     */
    public final void redraw() {
        this.originY = 0;
        this.atEnd = false;
        this.highlightIndex = -1;
        this.highlightMode = false;
        this.layout(this.rangeStart, this.rangeEnd);
        if(!this.drawDisabled) {
            this.drawPage();
        }

    }

    public final void reflow() {
        this.originY = 0;
        this.atEnd = false;
        this.layout(this.rangeStart, this.rangeEnd);
    }

    private void setDrawPosition(int x, int y) {
        this.drawX = x;
        this.drawY = y;
    }

    /**
     * Cuts the glyph at glyphIndex[ch] from the strip, its width wide and rowHeights tall for the
     * current size, and draws it at drawX.
     */
    private void drawGlyph(Image image, int ch, Graphics graphics) {
        byte rowHeight = this.rowHeights[ScreenConfig.nFontSize];
        int w = this.glyphWidth(ch);
        int y = this.drawY;
        // The mark is raised by a per-glyph amount from markRaises, indexed as lastGlyph * 2.
        // Marks 236 and 238 use the odd entry. For example, a base glyph of 65 reads index 130 or
        // 131.
        if(ch >= 233 && ch <= 240 && this.lastGlyph != -1) {
            if(ch != 236 && ch != 238) {
                y -= this.markRaises[this.lastGlyph << 1];
            } else {
                y -= this.markRaises[(this.lastGlyph << 1) + 1];
            }
        }

        graphics.drawRegion(image, this.glyphIndex[ch], 0, w, rowHeight, Sprite.TRANS_NONE, this.drawX, y, 0);
    }

    /**
     * Slides lineMetrics by one row to free a slot for the line scrolling in: forward copies rows
     * 1..n-1 down to 0..n-2, backward copies n-2..0 up to n-1..1. With 4 lines, forward copies 1
     * to 0, 2 to 1 and 3 to 2.
     */
    private void shiftMetrics(boolean forward) {
        int step = forward ? 1 : -1;
        int index = forward ? 1 : this.linesPerPage - 2;

        for(int count = 1; count < this.linesPerPage; ++count) {
            this.lineMetrics[index - step][0] = this.lineMetrics[index][0];
            this.lineMetrics[index - step][1] = this.lineMetrics[index][1];
            index += step;
        }

    }

    /**
     * Scrolls down one line: lineStart moves past the first line's marker and lineEnd out to the
     * end of the next line, whose metrics fill the freed last slot. It refuses at atEnd or when
     * linesPerPage + currentLine + 1 would exceed maxLines; with maxLines 10 and 6 lines per page,
     * currentLine stops at 4.
     */
    public final boolean nextLine() {
        if(!this.atEnd) {
            if(this.linesPerPage + this.currentLine + 1 > this.maxLines) {
                return false;
            } else {
                ++this.currentLine;

                int end;
                for(end = this.lineStart; this.textData[end] != -32 && this.textData[end] != -10; ++end) {
                    ;
                }

                this.lineStart = end + 1;

                int stop;
                for(stop = this.lineEnd + 1; this.textData[stop] != -32 && this.textData[stop] != -10 && stop < this.rangeEnd; ++stop) {
                    ;
                }

                int[] metrics = this.measureLine(this.textData, this.lineEnd + 1, stop);
                if(this.lineMetrics != null && this.metricsValid) {
                    this.shiftMetrics(true);
                    this.lineMetrics[this.linesPerPage - 1][0] = metrics[0];
                    this.lineMetrics[this.linesPerPage - 1][1] = metrics[1];
                }

                this.lineEnd = stop;
                // The new last line reaches rangeEnd, so it is the text's final line: its slot is
                // zeroed and it is drawn unstretched.
                if(stop == this.rangeEnd) {
                    this.atEnd = true;
                    this.lineEnd = this.rangeEnd;
                    if(this.metricsValid) {
                        this.lineMetrics[this.linesPerPage - 1][0] = 0;
                        this.lineMetrics[this.linesPerPage - 1][1] = 0;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Scrolls up one line: lineStart moves to the start of the line above, lineEnd back to the
     * marker before it, dropping the old last line, and the line above is measured into slot 0
     * after the shift.
     */
    public final boolean previousLine() {
        if(this.currentLine != 0) {
            --this.currentLine;
            int end = this.lineStart;
            // If the byte before lineStart is a marker and so is the one before that, or lineStart
            // is 1, the line above is empty and lineStart just steps back onto its marker.
            // Otherwise the scan runs back to the previous marker: for bytes a, b, marker, c, d
            // with lineStart 3 it passes b and stops at 0, and since byte 0 is no marker lineStart
            // becomes 0.
            if((this.textData[this.lineStart - 1] != -32 && this.textData[this.lineStart - 1] != -10) || (this.lineStart != 1 && this.textData[this.lineStart - 2] != -32 && this.textData[this.lineStart - 2] != -10)) {
                int pos;
                end = (pos = this.lineStart - 2) + 1;

                while(pos > 0 && this.textData[pos] != -32 && this.textData[pos] != -10) {
                    --pos;
                }

                this.lineStart = pos + 1;
                if(pos == 0 && this.textData[pos] != -32 && this.textData[pos] != -10) {
                    this.lineStart = pos;
                }
            } else {
                --this.lineStart;
            }

            int[] metrics = this.measureLine(this.textData, this.lineStart, end);

            int stop;
            // lineEnd sits on the marker ending the last visible line; scanning back finds the
            // marker ending the line above it.
            for(stop = this.lineEnd - 1; this.textData[stop] != -32 && this.textData[stop] != -10; --stop) {
                ;
            }

            this.lineEnd = stop;
            if(this.lineMetrics != null && this.metricsValid) {
                this.shiftMetrics(false);
                this.lineMetrics[0][0] = metrics[0];
                this.lineMetrics[0][1] = metrics[1];
            }

            if(this.atEnd) {
                this.atEnd = false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the count is reset; with highlightIndex -1, drawPage's list loop visits no rows.
     */
    public final void clearHighlights(int index) {
        this.highlightIndex = -1;
    }

    /**
     * -1 maps to 0, no paging; the next layout overwrites the value with pageHeight / lineHeight.
     */
    public final void setLinesPerPage(int count) {
        if(count != -1) {
            this.linesPerPage = (byte) count;
        } else {
            this.linesPerPage = 0;
        }

    }

    public final void setLineWidth(int width) {
        this.lineWidth = width;
    }

    /**
     * Height in pixels that layout divides by lineHeight to get linesPerPage.
     */
    public final void setPageOffset(int offset) {
        this.pageHeight = offset;
    }

    public final int getLineStart() {
        return this.lineStart;
    }

    public final void loadFont(byte mode) {
        this.loadResources(mode);
    }

    /**
     * Steps through sizes 0..3, wrapping 3 to 0.
     */
    public final void cycleFont() {
        this.loadResources((byte) ((byte) (ScreenConfig.nFontSize + 1) % 4));
    }

    /**
     * redraw and reflow reset originY to 0, so a y set here lasts only until the next of those
     * calls.
     */
    public final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    /**
     * layout replaces this with the buffer's graphics unless drawing is disabled.
     */
    public final void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Nothing turns drawing back on; afterwards layout makes no buffer, redraw skips drawPage, and
     * a direct drawPage draws into the setGraphics target without clearing.
     */
    public final void disableDrawing() {
        this.drawDisabled = true;
    }

    /**
     * Stores {start, end, glyph count}; once all 100 rows are used, further calls do nothing. List
     * mode in drawPage reads the start and the count.
     */
    public final void addHighlight(int start, int end, int mark) {
        if(this.highlightIndex >= this.highlights.length - 1) {
            return;
        }

        ++this.highlightIndex;
        this.highlights[this.highlightIndex][0] = start;
        this.highlights[this.highlightIndex][1] = end;
        this.highlights[this.highlightIndex][2] = mark;
    }

    /**
     * Lists, in order, every -32 and -10 byte across the whole array, in an array sized by the
     * last layout's markerCount; null when that count is 0.
     */
    public final short[] getMarkerPositions() {
        short[] positions = null;
        if(this.markerCount > 0) {
            positions = new short[this.markerCount];
            int index = 0;

            int i;
            for(i = 0; i < this.textData.length; ++i) {
                if(this.textData[i] == -32 || this.textData[i] == -10) {
                    positions[index] = (short)i;
                    ++index;
                }
            }
        }

        return positions;
    }

    /**
     * Takes over slot 0, discarding list highlights, for a range that starts and ends at start.
     */
    public final void startRangeHighlight(int start) {
        this.highlightMode = true;
        this.highlightIndex = 0;
        this.highlights[this.highlightIndex][0] = start;
        this.highlights[this.highlightIndex][1] = start;
    }

    /**
     * Needs startRangeHighlight first, which sets highlightIndex to 0.
     */
    public final void extendHighlight(int end) {
        this.highlights[this.highlightIndex][1] = end;
    }

    public final void endRangeHighlight() {
        this.highlightMode = false;
        this.highlightIndex = -1;
    }

    /**
     * True when the last layout found marks and switched to the taller rows.
     */
    public final boolean isJustified() {
        return this.justified;
    }
}
