package Prilavel;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A group of bordered input fields on one canvas, one of them focused. A type 0 field takes text:
 * number keys pick glyphs of ScreenConfig.glyphTableC by multi-tap, decoded to characters. A type
 * 1 field takes digits only. While the group is active a blink task flips the caret every 500 ms.
 */
public class TextFieldGroup {

    /**
     * A second press of the same key within this many milliseconds replaces the glyph it typed.
     */
    private static final long TAP_TIMEOUT = 1000L;

    private final HablolMatin app;

    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * The canvas that is repainted on each blink.
     */
    private Canvas owner;

    private StringBuffer[] texts = new StringBuffer[0];

    /**
     * x, y, width and height of each field.
     */
    private int[][] bounds = new int[0][];

    private int[] maxLengths = new int[0];

    private int[] types = new int[0];

    private int current = 0;

    private boolean active = false;

    private boolean blink = false;

    /**
     * Runs the blink task while the group is active; null while it is inactive.
     */
    private Timer timer;

    /**
     * The key of the glyph that a repeated press replaces, or -1 when no glyph is pending.
     */
    private int tapKey = -1;

    private int tapIndex;

    private int tapLength;

    private long tapTime;

    public TextFieldGroup(HablolMatin app) {
        this.app = app;
    }

    public final void setOwner(Canvas owner) {
        this.owner = owner;
    }

    /**
     * Creates count empty fields and focuses the first. addField then places each one.
     */
    public final void setFieldCount(int count) {
        this.texts = new StringBuffer[count];
        for (int i = 0; i < count; i++) {
            this.texts[i] = new StringBuffer();
        }
        this.bounds = new int[count][4];
        this.maxLengths = new int[count];
        this.types = new int[count];
        this.current = 0;
        this.tapKey = -1;
    }

    /**
     * Places field id (1-based). type 0 takes text, type 1 digits; maxLength caps the characters.
     */
    public final void addField(int id, int x, int y, int w, int h, int maxLength, int type) {
        // id runs from 1 to the count given to setFieldCount; id 0 or a larger id throws
        // ArrayIndexOutOfBoundsException.
        int index = id - 1;
        this.bounds[index][0] = x;
        this.bounds[index][1] = y;
        this.bounds[index][2] = w;
        this.bounds[index][3] = h;
        this.maxLengths[index] = maxLength;
        this.types[index] = type;
    }

    /**
     * Accepts keys and starts the caret blink.
     */
    public final void activate() {
        this.active = true;
        // A second activate keeps the running timer, so there is never more than one blink task.
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(this.createBlinkTask(), 500L, 500L);
        }
    }

    /**
     * Ignores keys and stops the caret blink. The cancelled timer is dropped, since a cancelled
     * Timer cannot schedule again.
     */
    public final void deactivate() {
        this.active = false;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        // The next activation starts with the caret off.
        this.blink = false;
    }

    /**
     * Empties every field, focuses the first and deactivates the group.
     */
    public final void clear() {
        for (int i = 0; i < this.texts.length; i++) {
            this.texts[i].setLength(0);
        }
        this.current = 0;
        this.tapKey = -1;
        this.deactivate();
    }

    /**
     * The task that blinks this group's caret. NumberField drives its own task.
     */
    protected TimerTask createBlinkTask() {
        return new BlinkTask(this);
    }

    /**
     * Draws each field as a bordered box, the focused one highlighted, with its text and, while
     * the caret is on, a caret after the text.
     */
    public final void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setStrokeStyle(Graphics.SOLID);
        for (int i = 0; i < this.texts.length; i++) {
            int[] box = this.bounds[i];
            // A field that addField never placed keeps zero size and is not drawn.
            if (box[2] <= 0 || box[3] <= 0) {
                continue;
            }
            g.setColor(i == this.current ? 0xFFF8D8 : 0xFFFFFF);
            g.fillRect(box[0], box[1], box[2], box[3]);
            g.setColor(i == this.current ? 0xE5A253 : 0x808080);
            // drawRect covers width + 1 pixels, so width - 1 keeps the border inside the box.
            g.drawRect(box[0], box[1], box[2] - 1, box[3] - 1);
            // Text and caret are clipped inside the border; the clip is restored at the end of
            // each field for the next one.
            g.clipRect(box[0] + 1, box[1] + 1, box[2] - 2, box[3] - 2);
            // The text width leaves a 3 px inset on the left and 5 px for the caret and the right
            // margin.
            int width = this.drawText(g, this.texts[i].toString(), box[0] + 3, box[1], box[2] - 8,
                    box[3]);
            if (this.active && this.blink && i == this.current) {
                int caretX = box[0] + 3 + width + 1;
                g.setColor(0);
                g.drawLine(caretX, box[1] + 3, caretX, box[1] + box[3] - 4);
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Draws the tail of text that fits in width, left aligned at x and centred in height, and
     * returns the width drawn.
     */
    protected int drawText(Graphics g, String text, int x, int y, int width, int height) {
        int length = text.length();
        int start = 0;
        // Leading characters are dropped until the rest fits, so the end of the text, where the
        // caret sits, stays visible. Empty text draws nothing and returns 0.
        while (start < length && this.font.substringWidth(text, start, length - start) > width) {
            start++;
        }
        g.setFont(this.font);
        g.setColor(0);
        g.drawString(text.substring(start), x, y + (height - this.font.getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT);
        return this.font.substringWidth(text, start, length - start);
    }

    /**
     * Height of one line of field text.
     */
    public final int getRowHeight() {
        return this.font.getHeight();
    }

    public final String getText(int index) {
        return this.texts[index].toString();
    }

    /**
     * Replaces the text of field index, cut to its maximum length.
     */
    public final void setText(String text, int index) {
        if (text.length() > this.maxLengths[index]) {
            text = text.substring(0, this.maxLengths[index]);
        }
        this.texts[index].setLength(0);
        this.texts[index].append(text);
        // The next key press starts a new glyph instead of replacing part of the new text.
        this.tapKey = -1;
    }

    public final int getCurrentIndex() {
        return this.current;
    }

    /**
     * Handles a key code while the group is active. '0'..'9' add a digit to a digit field, or a
     * glyph of that key's glyphTableC row to a text field: the same key again within a second
     * replaces the glyph with the next one of the row. -8 deletes the last character, -1 and -2
     * move the focus up and down. Other keys are ignored.
     */
    public final void handleKey(int key) {
        if (!this.active || this.texts.length == 0) {
            return;
        }
        StringBuffer text = this.texts[this.current];
        if (key >= '0' && key <= '9') {
            // A digit field stores the key's character itself and ends any pending tap.
            if (this.types[this.current] == 1) {
                this.tapKey = -1;
                if (text.length() < this.maxLengths[this.current]) {
                    text.append((char) key);
                }
                return;
            }
            // key - '0' gives rows 0..9, so glyphTableC needs ten rows.
            byte[] row = ScreenConfig.glyphTableC[key - '0'];
            long now = System.currentTimeMillis();
            int index;
            // With key '2' at 0 ms and again at 800 ms the glyph is replaced; a press at 1200 ms
            // appends a new one.
            if (key == this.tapKey && now - this.tapTime < TAP_TIMEOUT) {
                // The pending glyph is removed and the next glyph of the row takes its place.
                text.setLength(text.length() - this.tapLength);
                index = this.tapIndex;
                // Entries of -32 are skipped, so every row needs at least one other entry.
                do {
                    index = (index + 1) % row.length;
                } while (row[index] == -32);
            } else {
                index = 0;
                while (row[index] == -32) {
                    index++;
                }
            }
            String glyph = this.app.loader.decodeBytesToText(new byte[] {row[index]}, false);
            // A glyph that would pass maxLength is not added, and the pending tap ends.
            if (text.length() + glyph.length() > this.maxLengths[this.current]) {
                this.tapKey = -1;
                return;
            }
            text.append(glyph);
            this.tapKey = key;
            this.tapIndex = index;
            this.tapLength = glyph.length();
            this.tapTime = now;
            return;
        }
        // Delete and focus moves end the pending tap, so the next press of a glyph key appends.
        this.tapKey = -1;
        switch (key) {
        case -8:
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
            }
            break;
        case -1:
            // Focus stops at the first and last field; it does not wrap.
            if (this.current > 0) {
                this.current--;
            }
            break;
        case -2:
            if (this.current < this.texts.length - 1) {
                this.current++;
            }
            break;
        }
    }

    /**
     * Accessors for the blink task; setBlink returns the value it set.
     */
    static boolean setBlink(TextFieldGroup field, boolean blink) {
        field.blink = blink;
        return blink;
    }

    static boolean isBlink(TextFieldGroup field) {
        return field.blink;
    }

    static Canvas getCanvas(TextFieldGroup field) {
        return field.owner;
    }
}
