/*
 * Runs a search screen where digit keys or the touch keypad build a query through multi-tap lookup
 * in the ScreenConfig glyph tables, and a scrolling list shows the rows that a PaginationTask puts
 * into entries and rowCount through the static helpers at the end of the class. After open or
 * openTitled, the first paint builds the image buffers and layout sizes. redrawFrame then composes
 * header, rows, scroll bar and labels into frameBuffer, and paint copies that buffer and draws the
 * caret, marquee, letter strip, busy box, keypad and message over it. One Timer runs the caret
 * blink, row marquee, letter-hiding and search tasks, and each is cancelled before a replacement
 * is scheduled. The selection is split into cursorIndex, topIndex and scrollOffset, which
 * scrollForward and scrollBackward keep in step with the shared scroll bar, while key code -5
 * hands the selected row to another panel and -6 returns to the screen given to open.
 */
package Prilavel;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Search screen with a typed query in the header and a scrolling list of results below it. Each
 * result row takes columnCount (3) consecutive Integers in entries: offset, chapter and page.
 * Throughout, ScreenConfig.screenHeight is used as the horizontal extent and ScreenConfig.screenWidth as
 * the vertical one.
 */
public final class TextInputCanvas extends Canvas {
    private HablolMatin midlet;
    private ByteSearcher byteSearcher;
    private TextSearcher textSearcher;
    private TextShaper textShaper;
    private TextFont textFont;
    private ScrollBar scrollBar;
    private PageCache pageCache;
    private MessageDialog messageDialog;
    /**
     * Filled by the search task through entriesOf; redrawFrame and the -5 key read row r from
     * index r*columnCount onward, so its size must be at least rowCount*columnCount.
     */
    private Vector entries = null;
    private Font font;
    private int columnCount = 3;
    /**
     * True from construction and from open or openTitled until the first paint finishes setup;
     * keyPressed ignores every key meanwhile, because redrawFrame needs the buffers that paint
     * creates.
     */
    private boolean initializing = true;
    /**
     * Set when a row is opened or through requestRestore, so the next paint rebuilds the scroll
     * bar data and the frame when the canvas is shown again.
     */
    private boolean restorePending = false;
    /**
     * Set through markStripDirty and cleared by paint after it draws the marquee row once; leaving
     * or reopening the screen clears it as well.
     */
    private boolean needsDrawStrip = false;
    /**
     * Period in milliseconds, as java.util.Timer takes it, between marquee task runs.
     */
    private short scrollPeriod = 100;
    /**
     * True while a search runs: digit, delete, #, -5 and -6 keys are ignored, paint draws the busy
     * box, and pressing -7 again only sets it back to false, which isBusy reports.
     */
    private boolean busy = false;
    /**
     * 0, 1 or 2, labelled " En", "Num" and " Fa" on non-touch screens; 0 and 2 use multi-tap, 1
     * adds digits at once, and # cycles 0, 1, 2, 0.
     */
    private byte inputMode = 2;
    private byte charIndex = 0;
    /**
     * Top of the mode label or keypad icon in the header; on touch screens redrawFrame centres it
     * in the 35-pixel header, and pointerPressed uses it for the icon hit test.
     */
    private short keyBarY = 10;
    /**
     * -1 means no mode is saved; otherwise it holds the mode to restore when handleMessage toggles
     * number entry off again.
     */
    private byte savedInputMode = -1;
    private Image busyImage;
    /**
     * Absolute index of the selected row in entries' row numbering.
     */
    private short cursorIndex = 0;
    private short visibleRows = 4;
    private short rowCount = 0;
    /**
     * Selected row's position inside the visible window, kept equal to cursorIndex - topIndex.
     */
    private short scrollOffset = 0;
    /**
     * Index of the first row drawn in the list.
     */
    private short topIndex = 0;
    /**
     * Set by the search task through setQueryBytes and handed to loadChapter when a row is opened.
     */
    private byte[] queryBytes;
    private int borderColor = 5580319;
    private int backgroundColor = 16639415;
    private Timer timer = null;
    private ScrollTask scrollTask;
    private PaginationTask searchTask;
    private HideMapTask hideMapTask;
    private ToggleTask cursorBlinkTask;
    /**
     * Caret phase set through setShowCursorLine: true draws a line at textX, false draws the saved
     * background slice over it.
     */
    private boolean showCursorLine = false;
    /**
     * Asks paint to draw the caret phase once; set through setRedrawPending.
     */
    private boolean redrawPending = false;
    /**
     * inputText narrowed to bytes with one extra trailing element; rebuilt after each insert or
     * delete.
     */
    private byte[] inputBytes = null;
    /**
     * True while a multi-tap letter is shown in the strip but not yet added to the text.
     */
    private boolean waitingSecondKey = false;
    /**
     * Digit key whose letters are being cycled; Integer.MAX_VALUE when none is pending.
     */
    private int pendingKey = Integer.MAX_VALUE;
    /**
     * Chooses glyphTableA (0) or glyphTableB (1) for mode 2 letters; handleMessage forces 0 for
     * the length of its one append.
     */
    private byte keyboardLayout = ScreenConfig.keypadLayout;
    /**
     * Index into the current key's glyph list; back to 0 after each commit, delete or mode change.
     */
    private int charOffset = 0;
    /**
     * Number of committed characters and the insert position; appendChar stops adding once it
     * reaches 1024.
     */
    private int inputLength = 0;
    private StringBuffer inputText;
    /**
     * Caret column in the header: headerWidth - 3 minus the width of the shown text, so it moves
     * left as text grows.
     */
    private int textX = 0;
    /**
     * Together with scrollIndex, the range passed to textFont.setText when the header text is
     * drawn.
     */
    private int textLength = 0;
    private int scrollIndex = 0;
    /**
     * When true, the next showNotify resets the font offset, restarts the caret blink and takes
     * the shared scroll bar and page cache; set again when a row is opened.
     */
    private boolean firstShow = true;
    /**
     * Toggled by tapping the header icon; when true, paint draws the shared keypad and pointer
     * events reach it.
     */
    private boolean keypadVisible = false;
    private OverlayPanel keypad;
    private boolean messageShown = false;
    /**
     * Offscreen copy of the static frame, created in the first paint at the canvas size.
     */
    private Image frameBuffer;
    /**
     * One pixel wide, 32-pixel-high slice of the frame at the caret column, captured before any
     * header text is drawn and used to erase the caret line.
     */
    private Image caretImage = null;
    private Image headerStrip = null;
    private Image rowStrip = null;
    private Image headerIcon = null;
    /**
     * Tells paint to copy frameBuffer; redrawFrame and most edits set it, and paint clears it
     * after copying.
     */
    private boolean frameDirty = true;
    /**
     * This and the next three sizes are set once in the first paint from the loaded tile and arrow
     * images.
     */
    private short headerWidth;
    private short arrowWidth;
    private short rowWidth;
    private short rowHeight;
    private int headerY;
    /**
     * Whether the keypad shows its second page, flipped by handleMessage code -127; typing a
     * letter switches back to the first page.
     */
    private boolean secondPageShown = false;
    private String title = null;
    /**
     * True after openTitled: the header shows title instead of typed text, typing and the caret
     * are off, and results open in the dialog panel.
     */
    private boolean titleMode = false;
    private short iconWidth = 0;
    /**
     * resultTag and resultIndex come from open; when they differ -6 returns to an ItemListCanvas,
     * otherwise to the translation panel.
     */
    private int resultTag;
    private int resultIndex;
    /**
     * Screen passed to open or openTitled, cast back when -6 leaves this canvas.
     */
    private Object returnScreen;

    /**
     * Only creates the working objects and loads the busy image; the scroll bar and page cache
     * come from the main menu in showNotify and open, the keypad in open, and image buffers in the
     * first paint, so open or openTitled must run before the canvas is shown.
     */
    public TextInputCanvas(HablolMatin midlet, TextFont textFont) {
        this.midlet = midlet;
        this.textFont = textFont;
        this.entries = new Vector();
        this.timer = new Timer();
        this.inputText = new StringBuffer();
        this.textShaper = new TextShaper();
        this.byteSearcher = new ByteSearcher();
        this.busyImage = this.midlet.loader.loadImage("/mth.ui/mth.sea");
        this.setFullScreenMode(true);
    }

    private void cancelCursorBlink() {
        if (this.cursorBlinkTask != null) {
            this.cursorBlinkTask.cancel();
            this.cursorBlinkTask = null;
        }
    }

    /**
     * Restarts the caret blink: a running ToggleTask is cancelled first so only one runs, and none
     * starts in title mode, which has no caret. The first run comes after 500 ms, then every 500
     * ms.
     */
    private void startCursorBlink() {
        if (!this.titleMode) {
            this.cancelCursorBlink();
            if (this.cursorBlinkTask == null) {
                this.cursorBlinkTask = new ToggleTask(this);
                this.timer.schedule(this.cursorBlinkTask, 500L, 500L);
            }
        }
    }

    private void cancelScrollTask() {
        if (this.scrollTask != null) {
            this.scrollTask.cancel();
            this.scrollTask = null;
        }
    }

    private void cancelSearchTask() {
        if (this.searchTask != null) {
            this.searchTask.cancel();
            this.searchTask = null;
        }
    }

    private void cancelHideMapTask() {
        if (this.hideMapTask != null) {
            this.hideMapTask.cancel();
            this.hideMapTask = null;
        }
    }

    /**
     * Hands the row position, visibleRows and rowHeight to the shared scroll bar; callers pass 0
     * to clear it or a value derived from rowCount.
     */
    private void updateScrollBar(int position) {
        this.scrollBar.setScrollData(position, this.visibleRows, this.rowHeight);
    }

    protected final void keyPressed(int keyCode) {
        if (!this.initializing) {
            // While a message is open only -7 and -5 are taken, and both close it.
            if (this.messageShown) {
                if (keyCode == -7 || keyCode == -5) {
                    this.messageDialog.dismiss();
                    this.closeMessage();
                }

            } else {
                // Digit keys arrive as KEY_NUM0 to KEY_NUM9, codes 48 to 57, so this gives 0 to 9;
                // any other code lands outside that range.
                byte digit = (byte)(keyCode - 48);
                // -6 leaves the screen: the tasks are stopped so none keeps running for a hidden
                // canvas, then the target depends on the mode and on resultTag versus resultIndex.
                if (keyCode == -6) {
                    if (this.busy) {
                        return;
                    }

                    this.needsDrawStrip = false;
                    this.cancelCursorBlink();
                    this.cancelSearchTask();
                    this.cancelScrollTask();
                    this.cancelHideMapTask();
                    if (this.titleMode) {
                        this.midlet.display.setCurrent((SearchForm)this.returnScreen);
                        return;
                    }

                    if (this.resultTag != this.resultIndex) {
                        this.midlet.display.setCurrent((ItemListCanvas)this.returnScreen);
                        return;
                    }

                    // Returning to the translation panel takes it out of search mode and marks it
                    // for redraw; syncPageToVerse runs only when showTranslation is off.
                    ToolScreen helpScreen = this.midlet.mainMenu.translationPanel;
                    helpScreen.needsRedraw = true;
                    helpScreen.searchMode = false;
                    if (!ScreenConfig.showTranslation) {
                        helpScreen.syncPageToVerse();
                    }

                    this.midlet.display.setCurrent(this.midlet.mainMenu.translationPanel);
                    return;
                }

                // -7 starts a search; while one runs it only clears busy, so a second press acts
                // as cancel.
                if (keyCode == -7) {
                    if (this.busy) {
                        this.busy = false;
                        return;
                    }

                    // A search needs non-empty typed text, except in title mode.
                    if (this.titleMode || this.inputText != null && this.inputText.length() > 0) {
                        // Selection, window and row counts go back to zero before the task refills
                        // them, so the scroll bar and the row loop match the emptied list.
                        this.scrollBar.scrollTo(0);
                        this.updateScrollBar(0);
                        this.cancelCursorBlink();
                        this.cancelScrollTask();
                        this.busy = true;
                        this.scrollOffset = 0;
                        this.cursorIndex = 0;
                        this.topIndex = 0;
                        this.rowCount = 0;
                        this.visibleRows = 0;
                        // The old results are dropped before the search task runs, so redrawFrame
                        // and paint see an empty list while busy.
                        this.entries.removeAllElements();
                        this.redrawFrame();
                        this.cancelSearchTask();
                        // Always true after the cancel above; the new task starts after 10 ms on
                        // the shared timer.
                        if (this.searchTask == null) {
                            this.searchTask = new PaginationTask(this, this);
                            this.timer.schedule(this.searchTask, 10L);
                        }

                        this.repaint();
                        return;
                    }

                    return;
                }

                // -5 opens the selected row, only when idle and with at least one row.
                if (keyCode == -5) {
                    if (this.busy) {
                        return;
                    }

                    if (this.rowCount <= 0) {
                        return;
                    }

                    // restorePending and firstShow make the next showNotify and paint take the
                    // shared scroll bar again and rebuild its data when the canvas is shown again.
                    this.restorePending = true;
                    this.cancelCursorBlink();
                    this.cancelScrollTask();
                    this.firstShow = true;
                    // Reads the selected row's three columns; cursorIndex below rowCount keeps
                    // these indexes inside entries.
                    int offset = (Integer)this.entries.elementAt(this.cursorIndex * this.columnCount);
                    int chapter = (Integer)this.entries.elementAt(this.cursorIndex * this.columnCount + 1);
                    int page = (Integer)this.entries.elementAt(this.cursorIndex * this.columnCount + 2);
                    if (this.titleMode) {
                        this.midlet.mainMenu.dialogPanel.openTextPage(chapter, page, offset, this.title);
                        this.midlet.display.setCurrent(this.midlet.mainMenu.dialogPanel);
                        return;
                    }

                    // The chapter is cast to byte and the page to short for loadChapter, so only
                    // chapters up to 127 and pages up to 32767 pass unchanged.
                    this.midlet.mainMenu.translationPanel.loadChapter(offset, this.queryBytes, (byte)chapter, (short)page);
                    this.midlet.display.setCurrent(this.midlet.mainMenu.translationPanel);
                    return;
                }

                // -1 and -2 move the selection back and forward with wrap-around; both do nothing
                // on an empty list.
                if (keyCode == -1) {
                    if (this.rowCount > 0) {
                        this.scrollBackward();
                        this.repaint();
                        return;
                    }

                    return;
                }

                if (keyCode == -2) {
                    if (this.rowCount > 0) {
                        this.scrollForward();
                        this.repaint();
                        return;
                    }

                    return;
                }

                // -8 removes the last committed character; it is off in title mode and while busy.
                if (keyCode == -8) {
                    if (this.busy || this.titleMode) {
                        return;
                    }

                    this.deleteChar();
                    this.repaint();
                    return;
                }

                // # commits any pending letter, cycles the input mode and redraws the header
                // label.
                if (keyCode == Canvas.KEY_POUND) {
                    if (this.busy || this.titleMode) {
                        return;
                    }

                    this.setInputMode((byte)-1);
                    this.redrawFrame();
                } else {
                    // Only digit keys reach the code below; other codes are ignored.
                    if (digit < 0 || digit > 9) {
                        return;
                    }

                    if (this.busy || this.titleMode) {
                        return;
                    }

                    // Modes 2 and 0 go to multi-tap below; mode 1 adds the digit at once.
                    if (this.inputMode != 2 && this.inputMode != 0) {
                        if (this.inputMode == 1) {
                            // In number mode the digit is taken from its fixed slot in the glyph table.
                            switch(this.keyboardLayout) {
                            // Layout 0 takes digit 0 from index 1, digit 1 from index 7 and other
                            // digits from the last index of their glyphTableA list; layout 1 takes
                            // index 1 for digit 0 and the last index of glyphTableB otherwise.
                            case 0:
                                if (digit == 0) {
                                    this.charOffset = 1;
                                } else if (digit == 1) {
                                    this.charOffset = 7;
                                } else {
                                    this.charOffset = ScreenConfig.glyphTableA[digit].length - 1;
                                }
                                break;
                            case 1:
                                if (digit == 0) {
                                    this.charOffset = 1;
                                } else {
                                    this.charOffset = ScreenConfig.glyphTableB[digit].length - 1;
                                }
                            }

                            // The digit is committed at once, so nothing is left pending.
                            this.appendChar(keyCode);
                            this.charOffset = 0;
                            this.pendingKey = Integer.MAX_VALUE;
                        }
                    } else {
                        // Multi-tap: the same key cycles through its letters, another key commits the pending one.
                        if (this.waitingSecondKey) {
                            if (this.pendingKey == keyCode) {
                                // Cycles charOffset through the key's letters and wraps: with 4
                                // letters, presses give 0, 1, 2, 3, 0.
                                this.charOffset = this.charOffset < this.entryCount(digit) - 1 ? this.charOffset + 1 : 0;
                            } else {
                                // The previous key's letter is added at its current offset before
                                // the new key starts at offset 0.
                                this.appendChar(this.pendingKey);
                                this.charOffset = 0;
                                this.pendingKey = keyCode;
                            }
                        } else {
                            this.charOffset = 0;
                            this.pendingKey = keyCode;
                        }

                        // The hide timer is restarted on each press, so its 1000 ms delay counts
                        // from the latest key; a pending search task is dropped too.
                        this.cancelHideMapTask();
                        this.cancelSearchTask();
                        if (this.hideMapTask == null) {
                            this.hideMapTask = new HideMapTask(this);
                            this.timer.schedule(this.hideMapTask, 1000L);
                        }

                        this.waitingSecondKey = true;
                    }
                }

                this.repaint();
            }
        }
    }

    /**
     * Moves the selection down one row. Inside the window only scrollOffset grows; at the window's
     * last row the window slides with the cursor; on the very last row it wraps to the top.
     * Example: rowCount 10, visibleRows 4, topIndex 6, scrollOffset 3 and cursorIndex 9 all go to
     * 0.
     */
    private void scrollForward() {
        if (this.scrollOffset + 1 >= this.visibleRows) {
            if (this.cursorIndex + 1 < this.rowCount) {
                ++this.cursorIndex;
                ++this.topIndex;
                this.scrollBar.scrollDown();
                this.redrawFrame();
            } else {
                this.cursorIndex = 0;
                this.topIndex = 0;
                this.scrollOffset = 0;
                this.scrollBar.scrollTo(0);
                this.redrawFrame();
            }
        } else {
            ++this.cursorIndex;
            ++this.scrollOffset;
            this.scrollBar.scrollDown();
            this.redrawFrame();
        }
    }

    /**
     * Mirror of scrollForward. At the window's top row the window slides up, and at row 0 it wraps
     * to the end: rowCount 10 and visibleRows 4 give cursorIndex 9, topIndex 6 and scrollOffset 3,
     * and the bar is moved to rowCount.
     */
    private void scrollBackward() {
        if (this.cursorIndex == this.topIndex) {
            if (this.cursorIndex != 0) {
                --this.cursorIndex;
                --this.topIndex;
                this.scrollBar.scrollUp();
                this.redrawFrame();
            } else {
                this.cursorIndex = (short)(this.rowCount - 1);
                this.topIndex = (short)(this.rowCount - this.visibleRows);
                this.scrollOffset = (short)(this.visibleRows - 1);
                this.scrollBar.scrollTo(this.rowCount);
                this.redrawFrame();
            }
        } else {
            --this.cursorIndex;
            --this.scrollOffset;
            this.scrollBar.scrollUp();
            this.redrawFrame();
        }
    }

    /**
     * Caps the requested count at the complete rows held in entries: 14 entries with three columns
     * give 4, so any request above 4 becomes 4.
     */
    public final void setVisibleRows(short rows) {
        short available = (short)(this.entries.size() / this.columnCount);
        if (rows > available) {
            this.visibleRows = available;
        } else {
            this.visibleRows = rows;
        }
    }

    /**
     * A pending multi-tap letter is committed first, so it keeps the mode it was typed in. -1
     * cycles 0 to 1 to 2 to 0; 0, 1 and 2 are set directly; any other value keeps the current
     * mode. The keypad follows the new mode, and the multi-tap state is cleared.
     */
    private void setInputMode(byte mode) {
        if (this.waitingSecondKey) {
            this.appendChar(this.pendingKey);
            this.waitingSecondKey = false;
            this.cancelHideMapTask();
        }

        if (mode == -1) {
            switch(this.inputMode) {
            case 0:
                this.inputMode = 1;
                break;
            case 1:
                this.inputMode = 2;
                break;
            case 2:
                this.inputMode = 0;
            }
        } else if (mode == 0 || mode == 2 || mode == 1) {
            this.inputMode = mode;
        }

        this.keypad.setMode(this.inputMode);
        this.charOffset = 0;
        this.pendingKey = Integer.MAX_VALUE;
    }

    /**
     * A pending multi-tap letter is dropped, not added. With committed text, the last character is
     * removed and inputBytes and the header layout are rebuilt before inputLength drops; the
     * layout reads the buffer's own length, not inputLength. On empty text only the multi-tap
     * state and the frame are reset.
     */
    private void deleteChar() {
        this.waitingSecondKey = false;
        this.cancelHideMapTask();
        if (this.inputLength != 0) {
            this.inputText.deleteCharAt(this.inputLength - 1);
            this.inputBytes = null;
            this.inputBytes = this.textBytes();
            this.updateTextLayout();
            --this.inputLength;
        }

        this.charOffset = 0;
        this.pendingKey = Integer.MAX_VALUE;
        this.redrawFrame();
        this.frameDirty = true;
    }

    /**
     * Moves one row with the same wrapping as the arrow keys, then returns the offset,
     * chapter and page of the new current row.
     */
    public final int[] stepAndGetEntry(boolean forward) {
        // Needs at least one row: with an empty entries list, Vector.elementAt below throws
        // ArrayIndexOutOfBoundsException.
        if (forward) {
            this.scrollForward();
        } else {
            this.scrollBackward();
        }

        short index = this.cursorIndex;
        return new int[]{(Integer)this.entries.elementAt(index * this.columnCount), (Integer)this.entries.elementAt(index * this.columnCount + 1), (Integer)this.entries.elementAt(index * this.columnCount + 2)};
    }

    /**
     * Held keys repeat like presses except -5, so holding it does not open the row again and
     * again.
     */
    protected final void keyRepeated(int keyCode) {
        if (keyCode != -5) {
            this.keyPressed(keyCode);
        }
    }

    /**
     * Runs its setup only while firstShow is set, that is after construction or after a row was
     * opened. It resets the font offset, restarts the caret blink, and takes the shared scroll
     * bar, without a border, and the page cache.
     */
    protected final void showNotify() {
        if (this.firstShow) {
            this.textFont.setOffset(0, 0);
            this.textFont.reset();
            this.startCursorBlink();
            this.scrollBar = this.midlet.mainMenu.scrollBar;
            this.pageCache = this.midlet.mainMenu.pageCache;
            this.scrollBar.setBordered(false);
            this.firstShow = false;
        }
    }

    /**
     * Clears results, selection, typed text and header layout state before a new open; input mode,
     * title and keypad are left as they are.
     */
    private void reset() {
        this.topIndex = 0;
        this.cursorIndex = 0;
        this.scrollOffset = 0;
        this.rowCount = 0;
        this.visibleRows = 0;
        this.entries.removeAllElements();
        this.inputText = new StringBuffer();
        this.inputBytes = null;
        this.charOffset = 0;
        this.inputLength = 0;
        this.textX = 0;
        this.textLength = 0;
        this.scrollIndex = 0;
        this.charIndex = 0;
        this.keyBarY = 10;
        this.savedInputMode = -1;
    }

    /**
     * message[0] is a code and message[1] a value. Codes -128 and -4 to -1 are ignored; -127 flips
     * the keypad page; -8 deletes; 1 with value -1 toggles number entry; 35 switches between modes
     * 0 and 2. Any other code, including 1 with another value, is taken as a digit key with
     * message[1] as a 1-based letter index: {3, 2} becomes key code 51 with charOffset 1.
     */
    public final void handleMessage(byte[] message) {
        byte savedLayout = this.keyboardLayout;
        byte code = message[0];
        switch(code) {
        case -128:
        case -4:
        case -3:
        case -2:
        case -1:
            return;
        case -127:
            if (this.secondPageShown) {
                // The keypad is told which page to show before the flag flips.
                this.keypad.setMode((byte)2);
            } else {
                this.keypad.setMode((byte)-127);
            }

            this.secondPageShown = !this.secondPageShown;
            this.repaint();
            return;
        case -8:
            this.deleteChar();
            this.repaint();
            return;
        case 1:
            if (message[1] == -1) {
                // The first toggle saves the current mode and enters mode 1; the second restores
                // the saved mode and marks nothing as saved.
                if (this.savedInputMode == -1) {
                    this.savedInputMode = this.inputMode;
                    this.setInputMode((byte)1);
                } else {
                    this.inputMode = this.savedInputMode;
                    this.setInputMode(this.inputMode);
                    this.savedInputMode = -1;
                }

                this.repaint();
                return;
            }
            break;
        case 35:
            if (this.inputMode == 0) {
                this.setInputMode((byte)2);
            } else if (this.inputMode == 2) {
                this.setInputMode((byte)0);
            }

            this.repaint();
            return;
        }

        int keyCode = code + 48;
        this.charOffset = message[1] - 1;
        // Typing a letter returns the keypad to its first page.
        if (this.secondPageShown) {
            this.secondPageShown = false;
            this.keypad.setMode((byte)2);
        }

        // Layout 0 is forced only for this append and then restored, so keypad letters in mode 2
        // come from glyphTableA.
        this.keyboardLayout = 0;
        this.appendChar(keyCode);
        this.keyboardLayout = savedLayout;
    }

    /**
     * Every press starts a gesture in the shared tracker, which pointerReleased and pointerDragged
     * read later.
     */
    protected final void pointerPressed(int x, int y) {
        this.midlet.mainMenu.pointerTracker.setStart(x, y);
        if (!this.titleMode) {
            // Tapping the icon area at the left of the header toggles the keypad. Once the
            // keypad is visible, taps also go to it.
            if (x > 0 && y > this.keyBarY && x < ScreenConfig.keypadIcon.getWidth() && y < this.keyBarY + ScreenConfig.keypadIcon.getHeight()) {
                this.keypadVisible = !this.keypadVisible;
                this.frameDirty = true;
                this.repaint();
            }

            if (this.keypadVisible) {
                this.keypad.pointerPressed(x, y);
            }
        }
    }

    /**
     * Gesture codes 31, 32 and 33 from the tracker replay key codes -6, -5 and -7 through
     * keyPressed; outside title mode the release also reaches the keypad when it is shown.
     */
    protected final void pointerReleased(int x, int y) {
        this.midlet.mainMenu.pointerTracker.setEnd(x, y);
        switch(this.midlet.mainMenu.pointerTracker.detectGesture()) {
        case 31:
            this.keyPressed(-6);
            break;
        case 32:
            this.keyPressed(-5);
            break;
        case 33:
            this.keyPressed(-7);
        }

        if (!this.titleMode) {
            if (this.keypadVisible) {
                this.keypad.pointerReleased(x, y);
            }

        }
    }

    /**
     * Drag gestures 21 and 23 step the selection forward and back through the -2 and -1 key
     * handling; 22, 24 and all other codes do nothing.
     */
    protected final void pointerDragged(int x, int y) {
        this.midlet.mainMenu.pointerTracker.setCurrent(x, y);
        switch(this.midlet.mainMenu.pointerTracker.detectGesture()) {
        case 21:
            this.keyPressed(-2);
        case 22:
        default:
            break;
        case 23:
            this.keyPressed(-1);
        case 24:
        }
    }

    protected final void paint(Graphics graphics) {
        // The first paint after open builds every buffer and layout value. Later code depends on
        // frameBuffer, rowStrip, rowHeight and font from here, so redrawFrame must not run
        // before this.
        if (this.initializing) {
            this.frameBuffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
            this.headerIcon = this.midlet.loader.loadImage("/mth.ui/mth.sr");
            // iconWidth keeps 4 pixels beside the header icon, and the header strip fills the rest
            // of the width.
            this.iconWidth = (short)(this.headerIcon.getWidth() + 4);
            Image tile = this.midlet.loader.loadImage("/mth.ui/mth.tb/mth.gr");
            int tileWidth = tile.getWidth();
            int tileHeight = tile.getHeight();
            this.headerWidth = (short)(ScreenConfig.screenHeight - this.iconWidth);
            // With empty text the caret sits 3 pixels inside the strip's right edge.
            this.textX = this.headerWidth - 3;
            this.headerY = 3;
            this.headerStrip = Image.createImage(this.headerWidth, 35);
            Graphics stripGraphics = this.headerStrip.getGraphics();
            stripGraphics.setColor(16178313);
            stripGraphics.fillRect(0, 0, this.headerWidth, 35);
            // One more column than whole tiles covers a last partial tile: a 200-pixel strip with
            // 16-pixel tiles gets 13 columns, 208 pixels, and the image cuts off the overflow.
            TiledLayer stripLayer = new TiledLayer(this.headerWidth / tileWidth + 1, 1, tile, tileWidth, tileHeight);
            stripLayer.setPosition(0, 0);
            stripLayer.fillCells(0, 0, stripLayer.getColumns(), stripLayer.getRows(), 1);
            stripLayer.paint(stripGraphics);
            Image[] arrows = this.midlet.loader.loadImageFrames("/mth.ui/mth.op/mth.sd", 2, false);
            this.arrowWidth = (short)arrows[0].getWidth();
            Image rowTile = this.midlet.loader.loadImage("/mth.ui/mth.op/mth.ct");
            int rowTileWidth = rowTile.getWidth();
            int rowTileHeight = rowTile.getHeight();
            // Rows are 25 pixels narrower than the canvas, which leaves the 15-pixel left inset
            // used when the strip is drawn and 10 pixels on the right.
            this.rowWidth = (short)(ScreenConfig.screenHeight - 5 - 10 - 10);
            this.rowHeight = (short)rowTileHeight;
            this.rowStrip = Image.createImage(this.rowWidth, rowTileHeight);
            Graphics rowGraphics = this.rowStrip.getGraphics();
            TiledLayer rowLayer = new TiledLayer(this.rowWidth / rowTileWidth + 1, 1, rowTile, rowTileWidth, rowTileHeight);
            rowLayer.setPosition(0, 0);
            rowLayer.fillCells(0, 0, rowLayer.getColumns(), rowLayer.getRows(), 1);
            rowLayer.paint(rowGraphics);
            rowGraphics.setColor(16183232);
            // Both ends get a solid fill under the arrows before the two arrow frames are drawn at
            // the left and right edge.
            rowGraphics.fillRect(0, 0, this.arrowWidth, rowTileHeight);
            rowGraphics.fillRect(this.rowWidth - this.arrowWidth, 0, this.arrowWidth, rowTileHeight);
            rowGraphics.drawImage(arrows[0], 0, 0, 0);
            rowGraphics.drawImage(arrows[1], this.rowWidth - this.arrowWidth, 0, 0);
            this.font = Font.getDefaultFont();
            // Rows that fit between the 39-pixel header area and the footer: with extent 320,
            // footer 40 and row height 24, (320 - 79) / 24 gives 10, then it is capped at
            // rowCount.
            this.visibleRows = (short)((ScreenConfig.screenWidth - (39 + ScreenConfig.footerHeight)) / this.rowHeight);
            if (this.rowCount < this.visibleRows) {
                this.visibleRows = this.rowCount;
            }

            this.scrollBar.setBordered(false);
            // The scroll bar sits at x 7 below the header, and its view height leaves out the
            // header, the footer and 20 more pixels.
            this.scrollBar.setOffset(7, 39);
            this.scrollBar.setViewHeight(5, ScreenConfig.screenWidth - 39 - ScreenConfig.footerHeight - 20);
            this.updateScrollBar(0);
            this.scrollBar.scrollTo(0);
            // Building the frame here also captures caretImage, which happens only while
            // initializing is still true.
            this.redrawFrame();
            this.startCursorBlink();
            this.initializing = false;
        } else if (this.restorePending) {
            if (this.rowCount > this.visibleRows) {
                this.updateScrollBar(this.rowCount + this.visibleRows - 1);
            } else {
                this.updateScrollBar(this.rowCount);
            }

            this.scrollBar.scrollTo(this.topIndex);
            this.restorePending = false;
            this.redrawFrame();
            this.frameDirty = true;
        }

        // The frame buffer is copied only when something marked it dirty. Overlays below are
        // drawn on top of it.
        if (this.frameDirty) {
            graphics.drawImage(this.frameBuffer, 0, 0, 0);
            this.frameDirty = false;
        }

        // The marquee of an over-wide selected row is drawn straight to the screen, clipped to
        // that row's text area, at the position the scroll task has reached.
        if (this.needsDrawStrip) {
            // The strip is drawn at the same 15-pixel inset used in redrawFrame and centred
            // vertically in the selected row.
            int stripY = ScreenConfig.headerHeight + this.scrollOffset * this.rowHeight;
            graphics.drawImage(this.rowStrip, 15, stripY + (this.rowHeight - this.rowStrip.getHeight()) / 2, 0);
            // The clip keeps the marquee text between the arrows; the font then draws the scroll
            // task's line at that task's current offset.
            graphics.clipRect(10 + this.arrowWidth, stripY, this.rowWidth - (this.arrowWidth << 1) + 8, this.rowHeight);
            this.textFont.setGraphics(graphics);
            this.textFont.setMaxWidth(this.rowWidth);
            this.textFont.setText(this.scrollTask.data, 0, this.scrollTask.data.length);
            this.textFont.setOffset(this.scrollTask.offset, stripY + (this.rowHeight - this.textFont.lineHeight) / 2);
            this.textFont.drawText();
            // The clip goes back to the whole canvas so the overlays drawn later are not cut.
            graphics.setClip(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
            this.needsDrawStrip = false;
        }

        // Caret blink: a line in the text colour, or the saved background slice that erases it.
        if (this.redrawPending) {
            if (this.showCursorLine) {
                graphics.setStrokeStyle(Graphics.SOLID);
                graphics.setColor(6444559);
                graphics.drawLine(this.textX, this.headerY, this.textX, this.headerY + 31);
            } else {
                graphics.drawImage(this.caretImage, this.textX, this.headerY, 0);
            }

            this.redrawPending = false;
        }

        // The letter strip is drawn on every paint while a letter is pending, so it follows
        // charOffset.
        if (this.waitingSecondKey) {
            this.drawCharStrip(graphics, this.pendingKey);
        }

        // Busy box: a background fill 4 pixels beyond the image on each side, two dotted frames 3
        // and 2 pixels out, and the image centred.
        if (this.busy) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRect((ScreenConfig.screenHeight - this.busyImage.getWidth()) / 2 - 4, (ScreenConfig.screenWidth - this.busyImage.getHeight()) / 2 - 4, this.busyImage.getWidth() + 8, this.busyImage.getHeight() + 8);
            graphics.setStrokeStyle(Graphics.DOTTED);
            graphics.setColor(this.borderColor);
            graphics.drawRect((ScreenConfig.screenHeight - this.busyImage.getWidth()) / 2 - 3, (ScreenConfig.screenWidth - this.busyImage.getHeight()) / 2 - 3, this.busyImage.getWidth() + 6, this.busyImage.getHeight() + 6);
            graphics.drawRect((ScreenConfig.screenHeight - this.busyImage.getWidth()) / 2 - 2, (ScreenConfig.screenWidth - this.busyImage.getHeight()) / 2 - 2, this.busyImage.getWidth() + 4, this.busyImage.getHeight() + 4);
            graphics.drawImage(this.busyImage, (ScreenConfig.screenHeight - this.busyImage.getWidth()) / 2, (ScreenConfig.screenWidth - this.busyImage.getHeight()) / 2, 0);
        }

        // The keypad and then the message are drawn last, so they cover the frame and the other
        // overlays.
        if (this.keypadVisible) {
            this.midlet.mainMenu.keypad.paint(graphics);
        }

        if (this.messageShown) {
            // The title layer is drawn at the origin first, and the dialog above it.
            this.midlet.mainMenu.getTitleLayer().setPosition(0, 0);
            this.midlet.mainMenu.getTitleLayer().paint(graphics);
            this.messageDialog.paint(graphics);
        }

    }

    /**
     * Picks the header slice and caret column for the typed text. After shaping, the loop grows a
     * suffix from the end until adding one more character would exceed maxWidth; scrollIndex
     * becomes the first fitting index and width its measure. With ten characters where measuring
     * from index 3 first exceeds maxWidth, scrollIndex becomes 4. If the whole text fits, the last
     * pass measures all of it and scrollIndex stays 0.
     */
    private void updateTextLayout() {
        if (this.inputText != null && this.inputText.length() > 0) {
            this.textLength = this.inputText.length();
            this.scrollIndex = 0;
            short width = 0;
            short available = this.headerWidth;
            int maxWidth;
            // maxWidth leaves room for the keypad icon on touch screens, or for the mode label
            // otherwise.
            if (ScreenConfig.touchScreen) {
                maxWidth = available - ScreenConfig.keypadIcon.getWidth();
            } else {
                maxWidth = available - this.font.stringWidth(" NUM ");
            }

            this.textShaper.shape(this.inputBytes, this.textLength);

            // Find the first character that still fits when the text is drawn from its end.
            for(int start = this.textLength; start > 0; --start) {
                if ((width = this.midlet.loader.measureTitleWidth(this.inputBytes, start - 1, this.textLength)) > maxWidth) {
                    width = this.midlet.loader.measureTitleWidth(this.inputBytes, start, this.textLength);
                    this.scrollIndex = start;
                    break;
                }
            }

            // Right-aligns the text: the caret sits width + 3 pixels left of headerWidth.
            this.textX = this.headerWidth - width - 3;
        } else {
            this.textX = this.headerWidth - 3;
            this.textLength = 0;
            this.scrollIndex = 0;
        }
    }

    /**
     * Number of letters on a digit key: mode 2 uses its layout's table and other modes use
     * glyphTableC; an unknown layout gives 0.
     */
    private int entryCount(byte digit) {
        int count = 0;
        if (this.inputMode == 2) {
            switch(this.keyboardLayout) {
            case 0:
                count = ScreenConfig.glyphTableA[digit].length;
                break;
            case 1:
                count = ScreenConfig.glyphTableB[digit].length;
            }
        } else {
            count = ScreenConfig.glyphTableC[digit].length;
        }

        return count;
    }

    /**
     * Narrows each char to its low 8 bits; the array has one more element than the text, left as
     * 0.
     */
    private byte[] textBytes() {
        int length = this.inputText.length();
        byte[] bytes = new byte[length + 1];

        for(int index = 0; index < length; ++index) {
            bytes[index] = (byte)this.inputText.charAt(index);
        }

        return bytes;
    }

    /**
     * Adds the letter for keyCode at charOffset to the end of the text. Mode 2, and mode 1 without
     * a touch screen, read glyphTableA or glyphTableB by layout; mode 0, and mode 1 on a touch
     * screen, read glyphTableC. A glyph byte of -32 is not added and only triggers a repaint. Once
     * 1024 characters are held, nothing more is added.
     */
    private void appendChar(int keyCode) {
        byte digit = (byte)(keyCode - 48);
        char letter = ' ';
        if (this.inputLength > 1023) {
            this.frameDirty = true;
        } else {
            if (this.inputMode != 2 && (ScreenConfig.touchScreen || this.inputMode != 1)) {
                if (this.inputMode == 0 || ScreenConfig.touchScreen && this.inputMode == 1) {
                    letter = (char)ScreenConfig.glyphTableC[digit][this.charOffset];
                }
            } else {
                switch(this.keyboardLayout) {
                case 0:
                    letter = (char)ScreenConfig.glyphTableA[digit][this.charOffset];
                    break;
                case 1:
                    letter = (char)ScreenConfig.glyphTableB[digit][this.charOffset];
                }
            }

            if ((byte)letter == -32) {
                this.frameDirty = true;
                this.repaint();
            } else {
                // The letter goes in at inputLength, the end of the text, and bytes and layout are
                // rebuilt before the count grows.
                this.inputText.insert(this.inputLength, letter);
                this.inputBytes = null;
                this.inputBytes = this.textBytes();
                this.updateTextLayout();
                this.redrawFrame();
                this.frameDirty = true;
                ++this.inputLength;
            }
        }
    }

    /**
     * Draws the pending key's letters as square boxes, boxSize being the font's first glyph height
     * plus 2, centred vertically between header and footer. When all fit they are centred: 5 boxes
     * of 20 in a 200-pixel strip start at 50, then 15 more for the inset. Wider rows are aligned
     * to the strip's right side and shifted once charOffset passes the last box that fits.
     */
    private void drawCharStrip(Graphics graphics, int keyCode) {
        byte digit = (byte)(keyCode - 48);
        int glyph = 0;
        short stripWidth = (short)(ScreenConfig.screenHeight - 30);
        int stripY = (short)(ScreenConfig.screenWidth - ScreenConfig.footerHeight - ScreenConfig.headerHeight) / 2;
        int count = this.entryCount(digit);
        int boxSize = this.textFont.glyphHeight[0] + 2;
        int selected = this.charOffset;
        int startX;
        if (count * boxSize > stripWidth) {
            int fitting = stripWidth / boxSize;
            if (selected > fitting - 1) {
                startX = stripWidth - (count - (selected - fitting)) * boxSize;
            } else {
                startX = stripWidth - count * boxSize;
            }
        } else {
            startX = (stripWidth - count * boxSize) / 2;
        }

        startX += 15;
        // The clip leaves one pixel around the strip so the box frames stay visible.
        graphics.clipRect(14, stripY - 1, stripWidth + 2, boxSize + 2);

        // Letters are laid out right to left, the current one highlighted.
        for(int box = 0; box < count; ++box) {
            int glyphIndex = count - box - 1;
            // Boxes go left to right with glyph indexes from count - 1 down, so the highlighted
            // box is count - charOffset - 1.
            if (box == count - this.charOffset - 1) {
                graphics.setColor(12883291);
            } else {
                graphics.setColor(16637343);
            }

            graphics.fillRect(startX + box * boxSize, stripY, boxSize, boxSize);
            graphics.setColor(5580319);
            graphics.drawRect(startX + box * boxSize, stripY, boxSize, boxSize);
            if (this.inputMode == 2) {
                switch(this.keyboardLayout) {
                case 0:
                    glyph = ScreenConfig.glyphTableA[digit][glyphIndex];
                    break;
                case 1:
                    glyph = ScreenConfig.glyphTableB[digit][glyphIndex];
                    break;
                default:
                    break;
                }
            } else {
                glyph = ScreenConfig.glyphTableC[digit][glyphIndex];
            }

            // Bytes are signed; adding 256 turns -128..-1 into 128..255 for the font's offset
            // table.
            if (glyph < 0) {
                glyph += 256;
            }

            // The glyph's width is the gap between its start and the next start in charOffsets,
            // and the glyph is centred in its box.
            int glyphWidth = this.textFont.charOffsets[glyph + 1] - this.textFont.charOffsets[glyph];
            int inset = (boxSize - glyphWidth) / 2;
            graphics.drawRegion(this.textFont.fontImage, this.textFont.charOffsets[glyph], 0, glyphWidth, this.textFont.glyphHeight[0], Sprite.TRANS_NONE, startX + box * boxSize + inset, stripY - 5, 0);
        }

        graphics.setClip(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
    }

    /**
     * The shared on-screen keypad is bound to this canvas and placed just above the bottom bar.
     */
    private void initKeypad() {
        this.keypad = this.midlet.mainMenu.keypad;
        this.keypad.attach(this, (byte)2, (byte)5);
        // With extent 320, footer 40 and a 120-pixel panel, the top is 160.
        int top = ScreenConfig.screenWidth - ScreenConfig.footerHeight - this.keypad.getPanelHeight();
        this.keypad.setTop(top);
    }

    /**
     * Called from keyPressed after dismiss. It returns to normal drawing, rebuilds the frame and
     * restarts the caret, which stays off in title mode.
     */
    public final void closeMessage() {
        this.messageShown = false;
        this.messageDialog = null;
        this.redrawFrame();
        this.frameDirty = true;
        this.startCursorBlink();
        this.repaint();
    }

    /**
     * Repaints the whole static frame into frameBuffer: background, header band, icon, strip, mode
     * label or keypad icon, the selected row's highlight, the visible rows, the header text, the
     * scroll bar and the labels. It needs frameBuffer and the layout sizes from the first paint,
     * and it may start the row marquee, so any running ScrollTask is replaced.
     */
    private void redrawFrame() {
        Graphics bufferGraphics = this.frameBuffer.getGraphics();
        bufferGraphics.drawImage(this.midlet.mainMenu.getBackground(), 0, 0, 0);
        bufferGraphics.setColor(15049299);
        bufferGraphics.setStrokeStyle(Graphics.SOLID);
        // The header band is 37 pixels high and filled over its own outline.
        bufferGraphics.drawRect(0, 0, ScreenConfig.screenHeight, 37);
        bufferGraphics.setColor(16117696);
        bufferGraphics.fillRect(0, 0, ScreenConfig.screenHeight, 37);
        bufferGraphics.drawImage(this.headerIcon, ScreenConfig.screenHeight - this.headerIcon.getWidth() - 2, (35 - this.headerIcon.getHeight()) / 2, 0);
        bufferGraphics.drawImage(this.headerStrip, 1, 1, 0);
        // Touch screens show the keypad icon at the left and others a text label for the mode;
        // title mode shows neither.
        if (ScreenConfig.touchScreen && !this.titleMode) {
            this.keyBarY = (short)((35 - ScreenConfig.keypadIcon.getHeight()) / 2);
            bufferGraphics.drawImage(ScreenConfig.keypadIcon, 0, this.keyBarY, 0);
        } else if (!this.titleMode) {
            int labelHeight = this.font.getHeight();
            int labelWidth = this.font.stringWidth(" NUM ");
            String label = "";
            switch(this.inputMode) {
            case 0:
                label = " En";
                break;
            case 1:
                label = "Num";
                break;
            case 2:
                label = " Fa";
            }

            bufferGraphics.setColor(16117696);
            bufferGraphics.fillRect(0, this.keyBarY, labelWidth, labelHeight);
            bufferGraphics.setColor(6444559);
            bufferGraphics.drawString(label, 0, this.keyBarY, 0);
        }

        // The caret background is captured once, during setup, before any header text is drawn
        // into the buffer.
        if (this.initializing) {
            this.caretImage = Image.createImage(this.frameBuffer, this.textX, this.headerY, 1, 32, Sprite.TRANS_NONE);
        }

        // The highlight goes behind the selected row, scrollOffset rows below the 39-pixel header.
        if (this.rowCount != 0) {
            bufferGraphics.drawImage(this.rowStrip, 15, 39 + (this.scrollOffset * this.rowHeight + (this.rowHeight - this.rowStrip.getHeight()) / 2), 0);
        }

        this.textFont.setMaxWidth(this.rowWidth);
        this.textFont.setGraphics(bufferGraphics);
        // Row text is clipped to the area right of the left arrow.
        bufferGraphics.clipRect(10 + this.arrowWidth + 2, ScreenConfig.headerHeight, this.rowWidth - this.arrowWidth, ScreenConfig.screenWidth);

        // Draws rows topIndex to topIndex + visibleRows - 1; visibleRows must not exceed rowCount
        // - topIndex, or the reads from entries run past its end.
        for(int row = this.topIndex; row < this.topIndex + this.visibleRows; ++row) {
            byte[][] textTable = {{0, 19, 95, 1, 5, 55, 113}, {0, 19, 37, 99, 13, 28}, {115, 0, 108, -33, 87, 22, 13, 0, 23},
                    {0, 19, 25, 66, 1, 115}, {0, 19, 22, 1, 117, 11, 28}, {0, 19, 1, 24, 88, 1, 20},
                    {0, 19, 1, 87, 13, 0, 93}, {0, 19, 1, 24, 95, 1, 108}, {0, 19, 6, 27, 2, 113}, {32, 27, 24, 14},
                    {29, 27, 10}, {32, 27, 15, 94}, {0, 19, 13, 87, 11}, {0, 2, 13, 0, 29, 33, 111},
                    {0, 19, 55, 47, 13}, {0, 19, 25, 55, 109}, {0, 19, 1, 15, 13, 0, 115}, {0, 19, 103, 114, 94},
                    {21, 13, 32, 111}, {80, 113}, {0, 19, 1, 24, 37, 33, 1, 115}, {0, 19, 55, 46},
                    {0, 19, 111, -33, 21, 25, 27, 23}, {0, 19, 25, 27, 12}, {0, 19, 95, 13, 98, 1, 23},
                    {0, 19, 69, 88, 13, 0, 115}, {0, 19, 25, 22, 109}, {0, 19, 99, 73, 71},
                    {0, 19, 88, 25, 103, 37, 27, 4}, {0, 19, 13, 26, 20}, {19, 99, 22, 1, 23}, {0, 19, 66, 47, 11, 28},
                    {0, 19, 1, 54, 62, 0, 35}, {15, 37, 1}, {18, 1, 80, 13}, {32, 14}, {0, 19, 73, 1, 18, 1, 4}, {70},
                    {0, 19, 62, 21, 13}, {91, 1, 18, 13}, {18, 73, 110, 41}, {0, 19, 69, 27, 12, 30},
                    {0, 19, 62, 9, 13, 93}, {0, 19, 11, 9, 1, 23}, {0, 19, 47, 1, 44, 33, 113},
                    {0, 19, 1, 54, 99, 1, 93}, {21, 55, 22, 11}, {0, 19, 95, 6, 53}, {0, 19, 55, 47, 13, 0, 4}, {96},
                    {0, 19, 60, 0, 12, 32, 1, 4}, {0, 19, 81, 27, 12}, {0, 19, 25, 47, 111}, {0, 19, 99, 22, 13},
                    {0, 19, 13, 54, 22, 112}, {0, 19, 27, 0, 98, 88, 113}, {0, 19, 55, 11, 32, 11},
                    {0, 19, 22, 47, 1, 10, 19, 113}, {0, 19, 55, 69, 13}, {0, 19, 22, 22, 6, 55, 25, 113},
                    {0, 19, 73, 94}, {0, 19, 47, 22, 88, 113}, {0, 19, 22, 25, 1, 18, 99, 27, 23},
                    {0, 19, 6, 92, 1, 2, 112}, {0, 19, 81, 110, 1, 96}, {0, 19, 6, 55, 13, 32, 111},
                    {0, 19, 22, 110, 101}, {0, 19, 99, 110, 111}, {0, 19, 55, 1, 98, 113}, {0, 19, 22, 88, 1, 12, 7},
                    {24, 27, 52}, {0, 19, 47, 112}, {0, 19, 22, 62, 21, 109}, {0, 19, 22, 11, 44, 13},
                    {0, 19, 99, 33, 1, 21, 113}, {0, 19, 1, 24, 66, 1, 23}, {0, 19, 22, 13, 15, 110, 1, 4},
                    {0, 19, 25, 37, 1}, {0, 19, 25, 1, 61, 87, 1, 4}, {87, 37, 14}, {0, 19, 6, 103, 27, 32, 13},
                    {0, 19, 1, 24, 95, 81, 1, 12}, {0, 19, 22, 81, 95, 95, 33, 112}, {0, 19, 1, 24, 69, 99, 1, 96},
                    {0, 19, 37, 13, 26, 7}, {0, 19, 81, 1, 12, 96}, {0, 19, 1, 87, 110, 31},
                    {0, 19, 92, 1, 68, 33, 113}, {0, 19, 95, 47, 13}, {0, 19, 37, 110, 11}, {0, 19, 69, 22, 14},
                    {0, 19, 110, 33, 109}, {0, 19, 77, 55, 31}, {0, 19, 69, 13, 52}, {0, 19, 6, 33, 112},
                    {0, 19, 88, 110, 97}, {0, 19, 99, 11, 12}, {0, 19, 37, 33, 25, 113}, {0, 19, 62, 19, 62, 19, 113},
                    {0, 19, 88, 1, 10, 32, 1, 4}, {0, 19, 99, 1, 12, 87, 113}, {0, 19, 6, 103, 1, 44, 13},
                    {0, 19, 88, 73, 13}, {0, 19, 114, 22, 62, 28}, {0, 19, 95, 33, 109}, {98, 13, 32, 16},
                    {0, 19, 22, 1, 87, 27, 23}, {0, 19, 103, 27, 44, 13}, {0, 19, 103, 1, 18, 13, 26, 23},
                    {0, 19, 25, 73, 13}, {0, 19, 22, 66, 11}, {0, 19, 1, 9, 110, 1, 70}, {0, 19, 95, 110, 97},
                    {0, 19, 25, 1, 65}};
            byte[] leading = {15, 27, 12, 28, -33};
            byte[] separator = {-33, 34, 32, 113, -33};
            // The chapter column picks textTable[chapter - 1], so chapters count from 1; the page
            // column becomes the number text.
            int textIndex = (Integer)this.entries.elementAt(row * this.columnCount + 1);
            byte[] numberText = ResourceTextUtil.encodeIntAsBytes((Integer)this.entries.elementAt(row * this.columnCount + 2));
            // Row text: leading part, table entry, separator and the number.
            byte[] line = new byte[leading.length + textTable[textIndex - 1].length + separator.length + numberText.length];
            System.arraycopy(leading, 0, line, 0, leading.length);
            System.arraycopy(textTable[textIndex - 1], 0, line, leading.length, textTable[textIndex - 1].length);
            System.arraycopy(separator, 0, line, leading.length + textTable[textIndex - 1].length, separator.length);
            System.arraycopy(numberText, 0, line, leading.length + textTable[textIndex - 1].length + separator.length, numberText.length);
            short lineWidth;
            // Only the selected row gets a marquee, and only when its measured width exceeds the
            // space between the arrows plus 10.
            if (row == this.cursorIndex && (lineWidth = this.midlet.loader.measureTitleWidth(line, 0, line.length)) > this.rowWidth - (this.arrowWidth << 1) + 10) {
                // A java.util.TimerTask cannot be scheduled twice, so a new ScrollTask is made
                // each time; it starts after 500 ms and then runs every scrollPeriod ms with this
                // line, offset 0 and the line width as limit.
                this.cancelScrollTask();
                if (this.scrollTask == null) {
                    this.scrollTask = new ScrollTask(this);
                }

                this.scrollTask.data = line;
                this.scrollTask.offset = 0;
                this.scrollTask.limit = lineWidth;
                this.timer.schedule(this.scrollTask, 500L, this.scrollPeriod);
            }

            this.textFont.setText(line, 0, line.length);
            // Each row's text is vertically centred in its slot and shifted 5 pixels left.
            this.textFont.setOffset(-5, 39 + (row - this.topIndex) * this.rowHeight + (this.rowHeight - this.textFont.lineHeight) / 2);
            this.textFont.drawText();
        }

        bufferGraphics.setClip(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        // The header shows the title in title mode, otherwise the visible slice of the typed text.
        if (this.titleMode) {
            bufferGraphics.setFont(this.font);
            bufferGraphics.setColor(0);
            bufferGraphics.drawString(this.title, 0, this.headerY, 0);
        } else if (this.inputBytes != null && this.inputBytes.length > 0) {
            this.textFont.setMaxWidth(this.headerWidth);
            this.textFont.setText(this.inputBytes, this.scrollIndex, this.textLength);
            this.textFont.setOffset(0, this.headerY);
            this.textFont.drawText();
        }

        this.scrollBar.paint(bufferGraphics);
        // A different label set is drawn while a search is busy.
        if (this.busy) {
            this.midlet.mainMenu.drawLabels(bufferGraphics, (byte)3, (byte)5, (byte)7);
        } else {
            this.midlet.mainMenu.drawLabels(bufferGraphics, (byte)3, (byte)5, (byte)6);
        }

        // Every rebuild is copied to the screen on the next paint.
        this.frameDirty = true;
    }

    /**
     * Turns the translation flag on and sets the page cache to its flat layout with blocks of 10.
     */
    private void resetPageCache() {
        ScreenConfig.showTranslation = true;
        this.pageCache.updateBasePath();
        this.pageCache.enableFlat();
        this.pageCache.setBlockSize((short)10);
    }

    /**
     * Prepares a typed search: state is reset, the return target and result pair are stored,
     * initializing makes the next paint rebuild the buffers, and the keypad is bound last.
     */
    public final void open(Object screen, int tag, int index) {
        this.reset();
        this.titleMode = false;
        // openTitled drops the byte searcher, so a typed search after a Unicode one needs a new one
        this.byteSearcher = new ByteSearcher();
        this.returnScreen = screen;
        this.pageCache = this.midlet.mainMenu.pageCache;
        this.initializing = true;
        this.needsDrawStrip = false;
        this.resultIndex = index;
        this.resultTag = tag;
        // The page cache gets the flat layout with block size 10 when the flag is set, and block
        // size 5 without it.
        if (ScreenConfig.showTranslation) {
            this.resetPageCache();
        } else {
            ScreenConfig.showTranslation = false;
            this.pageCache.updateBasePath();
            this.pageCache.disableFlat();
            this.pageCache.setBlockSize((short)5);
        }

        this.initKeypad();
    }

    /**
     * Prepares the titled variant: the same reset and return data, but the title replaces typed
     * input, a TextSearcher replaces the ByteSearcher, and the page cache always gets the flat
     * layout.
     */
    public final void openTitled(Object screen, String title, int tag, int index) {
        this.reset();
        this.returnScreen = screen;
        this.pageCache = this.midlet.mainMenu.pageCache;
        this.initializing = true;
        this.needsDrawStrip = false;
        this.resultIndex = index;
        this.resultTag = tag;
        this.initKeypad();
        this.title = title;
        this.titleMode = true;
        this.byteSearcher = null;
        this.textSearcher = new TextSearcher();
        this.resetPageCache();
    }

    public final void requestRestore() {
        // The next paint rebuilds the scroll bar data and the frame.
        this.restorePending = true;
    }

    public final int getRowCount() {
        return this.rowCount;
    }

    public final int getCursorIndex() {
        return this.cursorIndex;
    }

    public final int[] getReturnState() {
        // resultTag first, then resultIndex, as given to open.
        return new int[]{this.resultTag, this.resultIndex};
    }

    // Helpers used by the timer tasks that work on this canvas.

    static boolean markStripDirty(TextInputCanvas canvas, boolean value) {
        // Sets needsDrawStrip so the next paint draws the marquee row at the scroll task's offset;
        // returns true.
        canvas.needsDrawStrip = true;
        return true;
    }

    static short rowHeightOf(TextInputCanvas canvas) {
        return canvas.rowHeight;
    }

    static boolean isTitleMode(TextInputCanvas canvas) {
        return canvas.titleMode;
    }

    static byte[] setQueryBytes(TextInputCanvas canvas, byte[] data) {
        // Stores the query bytes later handed to loadChapter and returns them.
        canvas.queryBytes = data;
        return data;
    }

    static byte[] inputBytesOf(TextInputCanvas canvas) {
        return canvas.inputBytes;
    }

    static byte[] queryBytesOf(TextInputCanvas canvas) {
        return canvas.queryBytes;
    }

    static String titleOf(TextInputCanvas canvas) {
        return canvas.title;
    }

    static TextSearcher textSearcherOf(TextInputCanvas canvas) {
        return canvas.textSearcher;
    }

    static ByteSearcher byteSearcherOf(TextInputCanvas canvas) {
        return canvas.byteSearcher;
    }

    static int resultTagOf(TextInputCanvas canvas) {
        return canvas.resultTag;
    }

    static int resultIndexOf(TextInputCanvas canvas) {
        return canvas.resultIndex;
    }

    static int resetColumnCount(TextInputCanvas canvas, int count) {
        // Sets columnCount to 3 and returns 3.
        canvas.columnCount = 3;
        return 3;
    }

    static boolean isBusy(TextInputCanvas canvas) {
        return canvas.busy;
    }

    static PageCache pageCacheOf(TextInputCanvas canvas) {
        return canvas.pageCache;
    }

    static Vector entriesOf(TextInputCanvas canvas) {
        return canvas.entries;
    }

    static short setRowCount(TextInputCanvas canvas, short count) {
        // rowCount gates the -1, -2 and -5 keys and sizes the highlight and scroll data.
        canvas.rowCount = count;
        return count;
    }

    static int columnCountOf(TextInputCanvas canvas) {
        return canvas.columnCount;
    }

    static short rowCountOf(TextInputCanvas canvas) {
        return canvas.rowCount;
    }

    static void updateScrollBarOf(TextInputCanvas canvas, int position) {
        canvas.updateScrollBar(position);
    }

    static void redrawFrameOf(TextInputCanvas canvas) {
        canvas.redrawFrame();
    }

    static short visibleRowsOf(TextInputCanvas canvas) {
        return canvas.visibleRows;
    }

    static boolean setRedrawPending(TextInputCanvas canvas, boolean pending) {
        // redrawPending is cleared by paint once it has drawn the caret phase.
        canvas.redrawPending = pending;
        return pending;
    }

    static void showMessage(TextInputCanvas canvas, byte[] message) {
        // Opens a message over the screen and ends the busy state; while it is shown keyPressed
        // takes only -7 and -5, both closing it through closeMessage.
        canvas.messageDialog = new MessageDialog(canvas.midlet);
        canvas.messageShown = true;
        canvas.busy = false;
        canvas.messageDialog.show(canvas, (byte)10, message, (byte)2, (byte)1, 3000);
    }

    static boolean clearWaitingSecondKey(TextInputCanvas canvas, boolean value) {
        // Ends a pending multi-tap letter without adding it; returns false.
        canvas.waitingSecondKey = false;
        return false;
    }

    static boolean isWaitingSecondKey(TextInputCanvas canvas) {
        return canvas.waitingSecondKey;
    }

    static int pendingKeyOf(TextInputCanvas canvas) {
        return canvas.pendingKey;
    }

    static void appendCharOf(TextInputCanvas canvas, int keyCode) {
        // Adds the letter for keyCode at the current charOffset, as appendChar does.
        canvas.appendChar(keyCode);
    }

    static int resetCharOffset(TextInputCanvas canvas, int value) {
        // Puts charOffset back to 0 and returns 0.
        canvas.charOffset = 0;
        return 0;
    }

    static boolean setShowCursorLine(TextInputCanvas canvas, boolean show) {
        // Sets the caret phase that paint draws next.
        canvas.showCursorLine = show;
        return show;
    }

    static boolean isCursorLineShown(TextInputCanvas canvas) {
        return canvas.showCursorLine;
    }
}
