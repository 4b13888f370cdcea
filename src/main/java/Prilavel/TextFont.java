/*
 * Lays out and draws byte-coded text with a bitmap font strip, right to left, with word wrap and
 * justified lines. loadFont fills the glyph offsets that every width lookup needs. setMaxWidth,
 * setLinesPerPage and setText then prepare layoutLines, which writes wrap and break markers into
 * the text array and records per-line padding for the first page. drawText, after setGraphics and
 * setOffset, walks the same index range and spreads that padding over the spaces. Byte values are
 * read as unsigned: 223 (-33) is a space, 224 (-32) a wrap and 246 (-10) a break.
 */
package Prilavel;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextFont
{
  /**
   * The caller's array is kept by reference, so the markers layoutLines writes are seen by the
   * caller too.
   */
  private byte[] text;
  private int startIndex;
  private int endIndex;
  private int lineIndex;
  public Image fontImage;
  private int drawX;
  private int drawY;
  private int scrollAdjust = 0;
  private int maxWidth = 0;
  private byte linesPerPage;
  private byte spacing = 0;
  public byte lineHeight = 14;
  private int yOffset = 0;
  private int xOffset = 0;
  private int rangeStart;
  private int rangeEnd;
  private Graphics graphics = null;
  /**
   * One pair per page line, built by layoutLines: [0] is the space count and [1] the unused pixels
   * that drawText spreads over those spaces.
   */
  private int[][] lineMetrics;
  private boolean metricsValid = true;
  public byte[] glyphHeight = 
    
    { 
      32 };
  /**
   * Start x of each glyph in the font image, indexed by unsigned code. A width is the gap to the
   * next entry, so the array needs one entry past the highest code drawn.
   */
  short[] charOffsets;
  public int lineCount;
  private short lineBreaks = 0;
  private HablolMatin app;
  public TextFont(HablolMatin app) {
    this.app = app;
  }

  public final void setText(byte[] text, int start, int end) {
    this.text = text;
    this.rangeStart = start;
    // end is exclusive and is stored inclusive: setText(buf, 0, 10) gives rangeEnd 9, and an empty
    // range gives rangeEnd = start - 1.
    this.rangeEnd = (end - 1);
    this.startIndex = start;
    this.endIndex = this.rangeEnd;
  }

  public final void reset()
  {
    // Until layoutLines rebuilds the metrics, drawText draws without justification.
    this.metricsValid = false;
    this.lineMetrics = null;
  }

  public final int charWidth(int c)
  {
    // Worked example: offsets 40 and 52 give width 12, and for code 223 that becomes 3. Codes 224
    // and 246 always take 0.
    if (c < 0) c += 256;
    int i = this.charOffsets[(c + 1)] - this.charOffsets[c];
    if (c == 223) i /= 4;
    else if ((c == 224) || (c == 246)) i = 0;
    return i;
  }

  public final void drawText() {
    int spaceExtra = 0, remainder = 0, line = 0;
    if ((this.lineMetrics != null) && (this.lineMetrics[0][0] != 0) && (this.metricsValid)) {
      // The test on [0][0] avoids dividing by zero on a line with no spaces. With 11 unused pixels
      // and 4 spaces, each space gets 2 extra pixels and the first 3 get 1 more.
      spaceExtra = this.lineMetrics[0][1] / this.lineMetrics[0][0];
      remainder = this.lineMetrics[0][1] % this.lineMetrics[0][0];
    }
    int y = this.yOffset + 1;
    // Drawing starts at the right edge and moves left.
    int x = this.xOffset + this.maxWidth;
    setPosition(x, y);
    int c;
    for (int j = this.startIndex; j <= this.endIndex; j++) {
      if ((c = this.text[j]) < 0) c += 256;
      if ((c == 224) || (c == 223) || (c == 246)) {
        if (c == 223) {
          // The gap's width plus the extra pixels that justify the line
          x = x - charWidth(c) - spaceExtra;

          if (remainder > 0) {
            x--;
            remainder--;
          }
        }
        else {
          line++;
          remainder = 0;
          spaceExtra = 0;

          // Justification padding only exists for lines that fall within linesPerPage.
          if ((this.metricsValid) && (this.lineMetrics != null) && (line < this.linesPerPage) && (this.lineMetrics[line][0] != 0))
          {
            spaceExtra = this.lineMetrics[line][1] / this.lineMetrics[line][0];
            remainder = this.lineMetrics[line][1] % this.lineMetrics[line][0];
          }

          y += this.lineHeight;
          x = this.xOffset + this.maxWidth;
        }

        setPosition(x, y);
      }
      else if ((c >= 233) && (c <= 240)) {
        // Codes 233 to 240 are drawn at the current x without moving it, so they overlap the glyph
        // placed just before.
        setPosition(x, y);
        drawChar(this.fontImage, c, this.graphics);
      }
      else {
        // x moves left by the glyph's width first, so the glyph's left edge lands on x.
        x = x - charWidth(c);
        setPosition(x, y);
        drawChar(this.fontImage, c, this.graphics);
      }
    }
  }

  /**
   * Works in two passes over rangeStart..rangeEnd and needs charOffsets, maxWidth, linesPerPage
   * and the text range set first. The first pass wraps words and counts lines; the second measures
   * the first page for drawText.
   */
  public final void layoutLines()
  {
    this.yOffset = 0;
    int start = this.rangeStart;
    int end = this.rangeEnd;
    reset();

    int breaks = 0;
    // Only a space can take a wrap; -1 while the line has none.
    int lastSpace = -1;
    int wordWidth = 0;
    int remaining = this.maxWidth;
    this.lineBreaks = 0;
    int c;
    for (int pos = start; pos <= end; pos++) {
      if ((c = this.text[pos]) < 0) c += 256;
      if ((c < 233) || (c > 240))
      {
        // A space's own width is added before the fit test, so each word is measured together with
        // the space that ends it.
        wordWidth += charWidth(c);
        if ((c != 224) && (c != 246))
        {
          if (c == 223) {
            if (remaining - wordWidth < 0 && lastSpace >= 0) {
              // The word does not fit, so the line wraps at the previous space
              this.text[lastSpace] = -32;
              breaks++;
              this.lineBreaks++;
              // The word that caused the wrap opens the new line, so remaining is maxWidth less
              // that word's width.
              lastSpace = pos;
              remaining = this.maxWidth - wordWidth;
              wordWidth = 0;
            } 
            else { remaining -= wordWidth;
              lastSpace = pos;
              wordWidth = 0; }
          } 
        } else { breaks++;
          if (remaining - wordWidth < 0 && lastSpace >= 0) {
            breaks++;
            this.text[lastSpace] = -32;
            this.lineBreaks++;
          }

          this.text[pos] = -10;
          lastSpace = -1;
          wordWidth = 0;
          remaining = this.maxWidth;

          this.lineBreaks++;
        }
      }
    }

    // The last word of the range gets the same fit test after the loop.
    if (remaining - wordWidth < 0 && lastSpace >= 0) {
      this.text[lastSpace] = -32;
      breaks++;
      this.lineBreaks++;
    }
    if (end >= start) {
      // For example, one wrap and one explicit break give breaks 2 and lineCount 3.
      this.lineCount = (breaks + 1);
    } else {
      this.lineCount = 0;
    }

    if (this.rangeEnd < 0) {
      this.startIndex = this.rangeStart;
      // An endIndex of -1 leaves drawText's loop with nothing to draw.
      this.endIndex = -1;
      return;
    }
    this.startIndex = (this.endIndex = this.rangeStart);
    this.lineIndex = 0;
    if (this.linesPerPage != 0) {
      this.lineMetrics = new int[this.linesPerPage][2];
      this.metricsValid = true;

      // For each of the linesPerPage lines, this scans to the next break to count its spaces and the
      // unused width; a line ending in an explicit break gets no padding.
      for (int line = 1; line <= this.linesPerPage; line++)
      {
        int lineEnd;
        // The scan stops at the first wrap or break marker, or at rangeEnd.
        for (lineEnd = this.endIndex; (this.text[lineEnd] != -32) && (this.text[lineEnd] != -10) && (lineEnd < this.rangeEnd); lineEnd++) {
        }

        // Counts the line's spaces and unused width, for justification
        int spaces = 0;
        // used starts at one space's width, so the padding recorded for the line is that much
        // smaller than its free width.
        int used = charWidth(-33);
        for (int p = this.endIndex; p <= lineEnd; p++)
        {
          if (this.text[p] == -33) {
            spaces++;
          }
          else if (this.text[p] == -10) {
            spaces = 0;
            used = this.maxWidth;
            break;
          }
          // Unsigned codes 233 to 255 add no width here, the 233 to 240 marks among them. 224
          // passes the test but has width 0.
          if ((this.text[p] >= 0) || (this.text[p] <= -24))
          {
            used += charWidth(this.text[p]);
          }
        }
        this.lineMetrics[(line - 1)][0] = spaces;
        this.lineMetrics[(line - 1)][1] = (this.maxWidth - used);

        this.endIndex = lineEnd + 1;
        // The line that reaches rangeEnd gets zero metrics and stays ragged, and no lines after it
        // are measured.
        if (lineEnd == this.rangeEnd) {
          this.endIndex = (this.rangeEnd + 1);
          this.lineMetrics[(line - 1)][0] = 0;
          this.lineMetrics[(line - 1)][1] = 0;
          break;
        }
      }
      // endIndex sits one past the last measured line, so subtracting one gives drawText an
      // inclusive end.
      this.endIndex -= 1;
      return;
    }
    // With linesPerPage 0 there are no metrics, and drawText covers the whole range.
    this.endIndex = this.rangeEnd;
  }

  private void setPosition(int x, int y) {
    this.drawX = x;
    this.drawY = y;
  }

  private void drawChar(Image fontImage, int c, Graphics graphics)
  {
    // The glyph height is the first byte of glyphHeight, which is 32 as initialised.
    byte height = this.glyphHeight[0];
    int width = charWidth(c);

    // In MIDP an anchor of 0 means TOP|LEFT, so drawX and drawY give the glyph's top-left corner.
    graphics.drawRegion(fontImage, this.charOffsets[c], 0, width, height, Sprite.TRANS_NONE, this.drawX, this.drawY, 0);
  }

  public final void setLinesPerPage(int count) {
    if (count != -1)
    {
      // The cast keeps only the low eight bits, so for example 200 is stored as -56.
      this.linesPerPage = ((byte)count); return; }
    // -1 turns paging off, and layoutLines then lays out and draws the full range.
    this.linesPerPage = 0;
  }

  public final void setMaxWidth(int width)
  {
    this.maxWidth = width;
  }

  public final void loadFont(byte variant)
  {
    try {
      // With the initial glyph height of 32 this gives a line height of 34.
      this.lineHeight = ((byte)(this.glyphHeight[0] + 2));

      this.fontImage = this.app.loader.loadImage("/mth.fo/mth.tf/mth.tf");

      InputStream inputStream = getClass().getResourceAsStream("/mth.fo/mth.tf/mth.info");
      // This reads the whole stream. Each glyph offset is a pair of bytes decoded by
      // ResourceTextUtil.
      byte[] data = ResourceTextUtil.readAll(inputStream);
      inputStream.close();
      // An odd trailing byte is dropped by the division.
      this.charOffsets = new short[data.length / 2];

      for (int c = 0; c < this.charOffsets.length; c++)
        this.charOffsets[c] = ResourceTextUtil.bytesToShort(data[(c << 1)], data[((c << 1) + 1)]);
    }
    catch (Exception exception) {
      // Any failure is printed and swallowed, so the caller gets no signal, and charOffsets and
      // fontImage keep whatever values they had.
      exception.printStackTrace();
    }
  }

  public final void setOffset(int x, int y) {
    this.xOffset = x;
    this.yOffset = y;
  }

  public final void setGraphics(Graphics graphics) {
    this.graphics = graphics;
  }
}
