package Prilavel;

/**
 * Joins typed letters into their contextual forms, in place. A letter group is a fold group of
 * the search tables: for n-font codes (0..118) the groups of ByteSearcher.charTable, found through
 * its search, with the isolated form being the member the keypad rows (ScreenConfig.glyphTableA/B)
 * send; for q-font codes (BitmapFont.shape) the groups of ResourceIndex.charMap, whose fold value
 * is the isolated form the keypad sends.
 *
 * Form order (chosen; the glyph art gives no order): the isolated form first, then the other
 * members in code order going up from it and wrapping round to the codes below it, taken as
 * final, initial, medial. For n-font runs such as 4, 5, 6 this is the usual isolated, final,
 * initial, medial order. A group with a final form joins the letter before it, one with an
 * initial form also the letter after it; a three-form group uses its initial form where a medial
 * is wanted. Single-form letters and every other code (gap, digits, marks, punctuation) break
 * joining.
 */
public final class TextShaper {
    /** The group of each letter, forms in the order above; null for codes that are no letter. */
    private byte[][] forms;
    private int base;

    public TextShaper() {
        ByteSearcher searcher = new ByteSearcher();
        // 119 codes cover the n-font range 0..118.
        byte[] codes = new byte[119];
        byte[] isolated = new byte[119];
        for (int c = 0; c < codes.length; c++) {
            codes[c] = (byte) c;
            // -1 marks codes that no keypad key folds to; build skips them because -1 is out of
            // range.
            isolated[c] = -1;
        }
        searcher.setText(codes, 0, codes.length);
        byte[][][] keypads = {ScreenConfig.glyphTableA, ScreenConfig.glyphTableB};
        for (int t = 0; t < keypads.length; t++) {
            for (int row = 0; row < keypads[t].length; row++) {
                for (int i = 0; i < keypads[t][row].length; i++) {
                    byte key = keypads[t][row][i];
                    // The first keypad key found in a group becomes its isolated form; later keys
                    // of the same group are not searched again.
                    if (key >= 0 && key < codes.length && isolated[key] == -1) {
                        // Every code that folds like the typed one is a form of it.
                        searcher.setPattern(new byte[]{key});
                        searcher.resetMatch();
                        for (int m = searcher.find(); m != -1; m = searcher.find()) {
                            isolated[m] = key;
                        }
                    }
                }
            }
        }
        this.build(isolated, 0);
    }

    /**
     * isolated[c - base] is the isolated form of code c, or a value outside the table when c is
     * no letter.
     */
    TextShaper(byte[] isolated, int base) {
        this.build(isolated, base);
    }

    private void build(byte[] isolated, int base) {
        this.base = base;
        this.forms = new byte[isolated.length][];
        for (int c = 0; c < isolated.length; c++) {
            // first is the table index of the isolated form. Groups already built are skipped
            // through forms[c].
            int first = isolated[c] - base;
            if (first < 0 || first >= isolated.length || this.forms[c] != null) {
                continue;
            }
            int count = 0;
            for (int j = 0; j < isolated.length; j++) {
                if (isolated[j] == isolated[c]) {
                    count++;
                }
            }
            byte[] group = new byte[count];
            count = 0;
            for (int d = 0; d < isolated.length; d++) {
                // The walk starts at the isolated form and wraps: members 3, 4, 10 with isolated 4
                // give the group {4, 10, 3}.
                int j = (first + d) % isolated.length;
                if (isolated[j] == isolated[c]) {
                    group[count++] = (byte) (j + base);
                    // Every member shares one array, so any form of a letter finds the same group.
                    this.forms[j] = group;
                }
            }
        }
    }

    private byte[] formsOf(byte code) {
        int i = code - this.base;
        return i >= 0 && i < this.forms.length ? this.forms[i] : null;
    }

    /**
     * Rewrites text[0..length) in place; forms already shaped are shaped again the same way.
     */
    public final void shape(byte[] text, int length) {
        // text[i - 1] may already have been rewritten; it still finds the same group, so the
        // result does not change.
        for (int i = 0; i < length; i++) {
            byte[] group = this.formsOf(text[i]);
            if (group != null) {
                byte[] before = i > 0 ? this.formsOf(text[i - 1]) : null;
                byte[] after = i + 1 < length ? this.formsOf(text[i + 1]) : null;
                // 0 isolated, 1 final (joined to the letter before), 2 initial (joined to the
                // letter after), 3 medial (both).
                int form = 0;
                // The letter before joins forward only if it has an initial form, that is, a group
                // of three or more.
                if (group.length > 1 && before != null && before.length > 2) {
                    form += 1;
                }
                if (group.length > 2 && after != null && after.length > 1) {
                    form += 2;
                }
                // Only a three-form group with form 3 falls back to index 2, its initial form; a
                // two-form group never reaches form 2.
                text[i] = group[form < group.length ? form : 2];
            }
        }
    }
}
