package Prilavel;

/**
 * Pattern search over glyph-code bytes that skips bytes in -23..-11 and compares both sides
 * through charTable.
 */
public final class ByteSearcher {
    private byte[] searchText = null;

    // search word
    private byte[] pattern = null;

    // search word length
    private int patternLength;

    // maps character codes to a common form before comparing
    private byte[] charTable = { 0, 0, 35, 38, 4, 4, 4, 7, 7, 56, 10, 10, 12, 12, 65, 65, 67, 82, 93, 108, 20, 20,
            20, 23, 23, 23, 26, 26, 28, 28, 30, 30, 30, 30, 34, 35, 35, 35, 38, 38, 38, 4, 42, 42, 42, 42, 7, 7, 48, 48,
            48, 48, 52, 52, 52, 52, 56, 56, 56, 59, 59, 61, 61, 63, 63, 65, 65, 67, 67, 67, 70, 70, 70, 70, 74, 74, 74,
            74, 78, 78, 78, 78, 82, 82, 82, 85, 85, 85, 85, 89, 89, 89, 89, 93, 93, 93, 96, 96, 96, 96, 100, 100, 100,
            100, 104, 104, 104, 104, 108, 108, 108, 20, 23, 28, 28, 115, 116, 116, 116 };

    // region for search
    private int rangeStart;
    private int rangeEnd;

    // search start point, updated for each search
    private int matchOffset = 0;

    /**
     * Only codes 0..118 are folded; negative and larger codes are compared as they are.
     */
    private byte mapChar(byte c) {
        if (c >= 0 && c < 119) {
            return charTable[c];
        } else {
            return c;
        }
    }

    // returns the position of the next match, or -1
    public final int find() {
        boolean matched;
        int patternPos;
        int textPos;
        int start;
        int from = this.matchOffset;
        int end = this.rangeEnd;
        if (this.searchText == null || this.pattern == null || this.searchText.length == 0
                || this.pattern.length == 0) {
            return -1;
        }
        for (start = from; start < end - this.patternLength + 1; start++) {
            // A match may not start on a skipped byte; skipped bytes inside the text are stepped
            // over while matching.
            if (this.searchText[start] < -23 || this.searchText[start] > -11) {
                matched = true;
                patternPos = 0;

                for (textPos = start; textPos < end && patternPos < this.pattern.length;
                     textPos++, patternPos++) {
                    while (textPos < end && this.searchText[textPos] >= -23
                            && this.searchText[textPos] <= -11) {
                        textPos++;

                        // Stops at the range end so the index stays within rangeEnd - 1 when the
                        // text ends in skipped bytes.
                        if (textPos >= end) {
                            textPos--;
                            break;
                        }
                    }
                    if (this.mapChar(this.searchText[textPos]) != this.mapChar(this.pattern[patternPos])) {
                        matched = false;
                        break;
                    }
                }
                if (matched && patternPos == this.pattern.length) {
                    // The next search resumes after this match, skipped bytes inside it included, so
                    // matches do not overlap.
                    this.matchOffset = textPos;
                    return start;
                }
            }
        }
        return -1;
    }

    // search performed globally in 'searchText', search term is 'pattern'
    // and search area is in region bounded by 'rangeStart' and
    // 'rangeEnd'.
    public final void setPattern(byte[] str) {
        pattern = str;
        patternLength = pattern.length;
    }

    public final void setText(byte[] text, int offset, int length) {
        searchText = null;
        searchText = text;
        // offset is ignored; the range always starts at 0, and matchOffset is not reset until
        // resetMatch.
        setRange(0, length);
    }

    public final void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    public final void resetMatch() {
        matchOffset = rangeStart;
    }
}
