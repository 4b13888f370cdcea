/*
 * Finds successive non-overlapping occurrences of a pattern in a string, ignoring matches that
 * start after an end index. Callers set the text and pattern, call reset to rewind to the range
 * start, and then call indexOfNext until it returns -1.
 */
package Prilavel;

public final class TextSearcher {
    private String text;
    private String pattern;
    private int patternLength;
    private int start;
    private int end;
    private int index;
    private int from;

    public TextSearcher() {
        this.text = null;
        this.pattern = null;
        this.index = -1;
        this.from = 0;
    }

    /**
     * Example: text "abab", pattern "ab" and end 3 give 0, then 2, then -1. A match that starts at
     * end is still accepted even if it runs past it.
     */
    public final int indexOfNext() {
        if (this.text != null && this.pattern != null && this.text.length() != 0 && this.pattern.length() != 0) {
            this.index = this.text.indexOf(this.pattern, this.from);
            if (this.index != -1)
                if (this.index > this.end) this.index = -1;
                else this.from = this.index + this.patternLength;

            return this.index;
        } else {
            this.index = -1;
            return -1;
        }
    }

    public final void setPattern(String pattern) {
        this.pattern = pattern;
        patternLength = this.pattern.length();
    }

    public final void setText(String text, int start, int end) {
        this.text = text;
        setRange(0, end);
    }

    public final void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public final void reset() {
        from = start;
        index = -1;
    }
}
