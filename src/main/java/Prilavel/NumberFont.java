package Prilavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class NumberFont {

    private final byte[][] glyphTable = {};
    private int glyphCount = 0;
    private Image glyphImage = null;

    public NumberFont(HablolMatin app) {
        // load the image
        glyphImage = app.loader.loadImage("/mth.fo/mth.nu");
        glyphCount = glyphTable.length;
    }

    public final void drawNumber(Graphics g, String str, int x, int y, byte type, byte anchor) {
        // the dimensions of the characters in the font source
        final int GLYPH_HEIGHT = 11;
        final int GLYPH_WIDTH = 7;

        // A right or centre anchor puts the number's right edge or middle at x.
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= measureNumber(str);
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= measureNumber(str) / 2;
        }
        int length = str.length();
        char c;
        int glyph_index, x_pos;
        for (int i = 0; i < length; ++i) {

            c = str.charAt(i);
            // the second digit set of the glyph image is always used
            int digitSet = 1;

            glyph_index = -1;
            for (int j = 0; j < glyphCount; ++j) {
                if (c == (char) glyphTable[j][1]) {
                    glyph_index = j;
                    break;
                }
            }

            x_pos = 0;
            if (glyph_index == -1) {
                int digit = Character.digit(c, 10);
                switch (digitSet) {
                    case 0:
                        x_pos = digit * GLYPH_WIDTH;
                        break;
                    case 1:
                        x_pos = (digit + 10) * GLYPH_WIDTH;
                        break;
                }
            } else {
                x_pos = ((glyph_index + 20) * GLYPH_WIDTH);
            }
            g.drawRegion(glyphImage, x_pos, 0, GLYPH_WIDTH, GLYPH_HEIGHT, Sprite.TRANS_NONE, x + i * GLYPH_WIDTH, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    public static int measureNumber(String str) {
        return str.length() * 7;        // characters are all 7 pixels wide
    }
}
