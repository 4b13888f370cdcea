package Prilavel;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * The digit boxes of the go-to dialogs: a TextFieldGroup whose fields show their digits in the
 * number font, with its caret blinked by BlinkTask4.
 */
public final class NumberField extends TextFieldGroup {

    /**
     * Height of a number font glyph (NumberFont.drawNumber).
     */
    private static final int GLYPH_HEIGHT = 11;

    private final NumberFont numFont;

    public NumberField(HablolMatin app, NumberFont numFont) {
        super(app);
        this.numFont = numFont;
    }

    protected final TimerTask createBlinkTask() {
        return new BlinkTask4(this);
    }

    /**
     * Draws the digits with the number font.
     */
    protected final int drawText(Graphics g, String text, int x, int y, int width, int height) {
        // Centres the 11-pixel digits, so a field 21 high draws them 5 pixels down. The returned
        // width comes from measureNumber.
        this.numFont.drawNumber(g, text, x, y + (height - GLYPH_HEIGHT) / 2, (byte) 1, (byte) 0);
        return NumberFont.measureNumber(text);
    }
}
