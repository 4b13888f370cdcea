package Prilavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The on-screen keypad shared by the input screens (MainMenu.keypad). A tapped key sends
 * {code, pos} to its owner's byte[] handler. Keys are plain rectangles, the pressed one filled.
 * <p>
 * Modes and keys (pos is 1-based in a ScreenConfig glyph row):
 * <ul>
 * <li>4: digits {d, 0} and backspace {-8, 0}.</li>
 * <li>0: every glyph of glyphTableC rows 0..9 but -32, {row, pos}.</li>
 * <li>1: the digit of each glyphTableC row, {d, pos}.</li>
 * <li>2: the first letter page of glyphTableA: the space (0, 1) and rows 2..9 without their
 * closing digit and without the SECOND_PAGE keys.</li>
 * <li>-127: the second page: row 1 of glyphTableA and the SECOND_PAGE keys. The owner switches
 * back to 2 after one glyph. The split follows ExerciseCanvas.onKeyboardInput, whose position
 * shifts only fit its letter table when (2,5), (3,2), (3,3), (3,5) and (3,7) are on this page.</li>
 * </ul>
 * Modes 0, 1, 2 and -127 also have the function keys backspace {-8, 0}, mode {1, -1}, layout
 * {35, 0}, field up {-1, 0} and field down {-2, 0}; 2 and -127 add page {-127, 0}.
 */
public final class OverlayPanel {

    private static final int COLUMNS = 10;

    /**
     * Letter keys moved from the first letter page to the second, given as {row, pos}.
     */
    private static final byte[][] SECOND_PAGE = { { 2, 5 }, { 3, 2 }, { 3, 3 }, { 3, 5 }, { 3, 7 } };

    private static final byte[][] FUNCTION_KEYS = { { -8, 0 }, { 1, -1 }, { 35, 0 }, { -1, 0 },
            { -2, 0 } };

    private static final byte[][] PAGE_KEY = { { -127, 0 } };

    private final HablolMatin app;

    private final byte[][] digitKeys;

    private final byte[][] textKeys;

    private final byte[][] numberKeys;

    private final byte[][] letterKeys;

    private final byte[][] secondPageKeys;

    private Canvas owner;

    /**
     * Selects the owner's key handler: 4 ExerciseCanvas, 5 TextInputCanvas, 7 ReaderCanvas2, 8
     * QuranCanvas, 12 InfoScreen, 13 EditorScreen, 14 ToolScreen, 15 DialogPanel.
     */
    private byte ownerType;

    private byte mode;

    private int top;

    /**
     * Set by attach: the sizes depend on ScreenConfig.footerHeight and headerHeight, which are set after
     * the panel is created.
     */
    private int height;

    private int keyWidth;

    private int keyHeight;

    private int left;

    /**
     * Index of the key under the pointer in the current mode, or -1.
     */
    private int pressed = -1;

    public OverlayPanel(HablolMatin app) {
        this.app = app;
        this.digitKeys = new byte[][] { { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 }, { 5, 0 }, { 6, 0 },
                { 7, 0 }, { 8, 0 }, { 9, 0 }, { 0, 0 }, { -8, 0 } };

        // One scratch list serves every mode. A mode with over 100 keys before the function keys
        // would overflow it.
        byte[][] keys = new byte[100][];
        int count = 0;
        for (int row = 0; row < 10; row++) {
            for (int p = 1; p <= ScreenConfig.glyphTableC[row].length; p++) {
                // Cells holding -32 get no key.
                if (ScreenConfig.glyphTableC[row][p - 1] != -32) {
                    keys[count++] = new byte[] { (byte) row, (byte) p };
                }
            }
        }
        this.textKeys = join(keys, count, FUNCTION_KEYS, null);

        count = 0;
        for (int d = 1; d <= 10; d++) {
            // d % 10 orders the digit keys 1 to 9, then 0 from row 0.
            int row = d % 10;
            for (int p = 1; p <= ScreenConfig.glyphTableC[row].length; p++) {
                // A row's digit is the cell holding -75 + row, for example -72 in row 3.
                if (ScreenConfig.glyphTableC[row][p - 1] == -75 + row) {
                    keys[count++] = new byte[] { (byte) row, (byte) p };
                }
            }
        }
        this.numberKeys = join(keys, count, FUNCTION_KEYS, null);

        count = 0;
        keys[count++] = new byte[] { 0, 1 };
        for (int row = 2; row < 10; row++) {
            // p stops one short of the row length, which leaves out the row's last cell.
            for (int p = 1; p < ScreenConfig.glyphTableA[row].length; p++) {
                if (!isSecondPage(row, p)) {
                    keys[count++] = new byte[] { (byte) row, (byte) p };
                }
            }
        }
        this.letterKeys = join(keys, count, FUNCTION_KEYS, PAGE_KEY);

        count = 0;
        // Row 1 runs through its last cell, skipping only -32 cells.
        for (int p = 1; p <= ScreenConfig.glyphTableA[1].length; p++) {
            if (ScreenConfig.glyphTableA[1][p - 1] != -32) {
                keys[count++] = new byte[] { 1, (byte) p };
            }
        }
        for (int i = 0; i < SECOND_PAGE.length; i++) {
            // These key arrays are shared, not copied. send passes a fresh array, so a handler
            // cannot change the tables.
            keys[count++] = SECOND_PAGE[i];
        }
        this.secondPageKeys = join(keys, count, FUNCTION_KEYS, PAGE_KEY);
    }

    private static boolean isSecondPage(int row, int p) {
        for (int i = 0; i < SECOND_PAGE.length; i++) {
            if (SECOND_PAGE[i][0] == row && SECOND_PAGE[i][1] == p) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first count keys followed by the extra keys and, if not null, the last ones.
     */
    private static byte[][] join(byte[][] keys, int count, byte[][] extra, byte[][] last) {
        int lastCount = last == null ? 0 : last.length;
        byte[][] result = new byte[count + extra.length + lastCount][];
        System.arraycopy(keys, 0, result, 0, count);
        System.arraycopy(extra, 0, result, count, extra.length);
        if (last != null) {
            System.arraycopy(last, 0, result, count + extra.length, lastCount);
        }
        return result;
    }

    private byte[][] keysOf(byte keyMode) {
        switch (keyMode) {
        case 4:
            return this.digitKeys;
        case 0:
            return this.textKeys;
        case 1:
            return this.numberKeys;
        case 2:
            return this.letterKeys;
        case -127:
            return this.secondPageKeys;
        }
        // Unknown modes have no keys, so nothing is drawn and every tap misses.
        return new byte[0][];
    }

    private static int rowsOf(byte[][] keys) {
        // Rounded up, so 23 keys take 3 rows.
        return (keys.length + COLUMNS - 1) / COLUMNS;
    }

    /**
     * Gives the panel to owner in the given mode and sizes it. Digit owners get the rows of mode
     * 4; the others the most rows of modes 0, 1, 2 and -127, since they switch between those.
     * The height stays under half the screen above the bottom row, so the panel can move to the
     * top without covering a field in the lower half.
     */
    public final void attach(Canvas owner, byte mode, byte ownerType) {
        this.owner = owner;
        this.mode = mode;
        this.ownerType = ownerType;
        this.pressed = -1;
        int rows;
        if (mode == 4) {
            rows = rowsOf(this.digitKeys);
        } else {
            rows = Math.max(Math.max(rowsOf(this.textKeys), rowsOf(this.numberKeys)),
                    Math.max(rowsOf(this.letterKeys), rowsOf(this.secondPageKeys)));
        }
        // For example, 4 rows with a maximum of 70 and headerHeight 20 shrink the keys to 17
        // pixels, 68 in all.
        int maxHeight = (ScreenConfig.screenWidth - ScreenConfig.footerHeight) / 2 - 1;
        this.keyHeight = ScreenConfig.headerHeight;
        if (rows * this.keyHeight > maxHeight) {
            this.keyHeight = maxHeight / rows;
        }
        this.height = rows * this.keyHeight;
        this.keyWidth = ScreenConfig.screenHeight / COLUMNS;
        // Centres the grid: a width of 245 gives keys 24 wide and a left margin of 2.
        this.left = (ScreenConfig.screenHeight - COLUMNS * this.keyWidth) / 2;
    }

    public final int getPanelHeight() {
        return this.height;
    }

    public final void setTop(int top) {
        this.top = top;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
        this.pressed = -1;
    }

    public final byte getMode() {
        return this.mode;
    }

    /**
     * Top of the key grid of the current mode: the grid sits at the bottom of the panel.
     */
    private int gridTop(byte[][] keys) {
        // A mode with fewer rows than the panel leaves blank space above its grid.
        return this.top + this.height - rowsOf(keys) * this.keyHeight;
    }

    /**
     * Draws the key grid of the current mode across the screen width.
     */
    public final void paint(Graphics g) {
        byte[][] keys = this.keysOf(this.mode);
        int y = this.gridTop(keys);
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(0xF5EFC0);
        g.fillRect(0, y, ScreenConfig.screenHeight, rowsOf(keys) * this.keyHeight);
        for (int i = 0; i < keys.length; i++) {
            int keyX = this.left + i % COLUMNS * this.keyWidth;
            int keyY = y + i / COLUMNS * this.keyHeight;
            if (i == this.pressed) {
                g.setColor(0xE5A253);
                g.fillRect(keyX + 1, keyY + 1, this.keyWidth - 2, this.keyHeight - 2);
            }
            g.setColor(0x8C6A3A);
            g.drawRect(keyX + 1, keyY + 1, this.keyWidth - 3, this.keyHeight - 3);
        }
    }

    /**
     * Index of the key of the current mode at (x, y), or -1.
     */
    private int keyAt(int x, int y) {
        byte[][] keys = this.keysOf(this.mode);
        int gridY = this.gridTop(keys);
        // Zero key sizes before attach would cause a division by zero below.
        if (this.keyWidth <= 0 || this.keyHeight <= 0 || x < this.left || y < gridY) {
            return -1;
        }
        int column = (x - this.left) / this.keyWidth;
        int row = (y - gridY) / this.keyHeight;
        int index = row * COLUMNS + column;
        // Taps right of the grid or on the empty cells of the last row miss.
        if (column >= COLUMNS || index >= keys.length) {
            return -1;
        }
        return index;
    }

    public final void pointerPressed(int x, int y) {
        this.pressed = this.keyAt(x, y);
        this.owner.repaint();
    }

    /**
     * Sends the key if the pointer is released on the key it was pressed on.
     */
    public final void pointerReleased(int x, int y) {
        int index = this.keyAt(x, y);
        // Sliding off the key before release sends nothing.
        if (index != -1 && index == this.pressed) {
            byte[] key = this.keysOf(this.mode)[index];
            // Cleared before send, since the handler may change the mode or repaint.
            this.pressed = -1;
            this.send(new byte[] { key[0], key[1] });
        }
        this.pressed = -1;
        this.owner.repaint();
    }

    private void send(byte[] key) {
        // Owner types not listed drop the key.
        switch (this.ownerType) {
        case 4:
            ((ExerciseCanvas) this.owner).onKeyboardInput(key);
            break;
        case 5:
            ((TextInputCanvas) this.owner).handleMessage(key);
            break;
        case 7:
            ((ReaderCanvas2) this.owner).appendKeyInput(key);
            break;
        case 8:
            ((QuranCanvas) this.owner).pressByteKey(key);
            break;
        case 12:
            ((InfoScreen) this.owner).pressKey(key);
            break;
        case 13:
            ((EditorScreen) this.owner).pressKeyFromBytes(key);
            break;
        case 14:
            ((ToolScreen) this.owner).handleKeyBytes(key);
            break;
        case 15:
            ((DialogPanel) this.owner).keyFromBytes(key);
            break;
        }
    }
}
