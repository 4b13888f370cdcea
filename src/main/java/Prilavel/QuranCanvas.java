package Prilavel;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuranCanvas extends Canvas {

    /**
     * Clears the chunk sender reference.
     *
     * @return Always null.
     */
    static SmsChunkSender clearChunkSender(QuranCanvas canvas, SmsChunkSender chunkSender) {
        // The argument is ignored; the field is always set to null.
        canvas.chunkSender = null;
        return null;
    }

    /**
     * Retrieves the chunk sender associated with this canvas.
     *
     * @return The SmsChunkSender currently sending the message parts.
     */
    static SmsChunkSender getChunkSender(QuranCanvas canvas) {
        return canvas.chunkSender;
    }

    /**
     * Retrieves the reference to the HablolMatin midlet associated with this canvas.
     *
     * @return The HablolMatin instance.
     */
    static HablolMatin getMidlet(QuranCanvas canvas) {
        return canvas.midlet;
    }

    /**
     * Retrieves the phone number entered so far.
     *
     * @return The pending phone number.
     */
    static String getPendingText(QuranCanvas canvas) {
        return canvas.pendingText;
    }

    /**
     * Prepares the number input screen for sending the given message.
     * Calculates the layout of the input box and starts the blinking cursor.
     *
     * @param message       The message to send.
     * @param parentCanvas  The canvas to return to when leaving.
     * @param preformatted  If true, the message is sent in direct mode.
     */
    public final void show(String message, Canvas parentCanvas, boolean preformatted) {
        this.directMode = preformatted;
        this.returnCanvas = parentCanvas;
        // The app link is added once per message, whatever the send attempts.
        this.message = preformatted ? message : message + "\n http://www.quran-app.example/";
        this.selectedRow = 0;
        this.pendingText = "";
        this.inputText = "";
        // The prompt bytes are laid out only to measure the font's line height for the box
        // geometry.
        byte[] prompt = { 24, 69, 48 };
        this.font.setText(prompt, 0, prompt.length);
        this.font.disableDrawing();
        this.font.redraw();
        this.lineHeight = this.font.lineHeight;
        // Four pixels of padding are added to the font line height.
        this.lineHeight += 4;
        this.readyToSend = false;
        // The hint line and the input box are centred vertically in the area above the bottom row.
        // Height is taken from screenWidth because the screen is treated as rotated.
        this.textY = (ScreenConfig.screenWidth - ScreenConfig.footerHeight - (this.lineHeight * 2 + 4)) / 2;
        this.boxes[0][1] = this.textY + this.lineHeight + 8
                + (this.lineHeight - this.font.lineHeight) / 2;
        // A run of twelve identical glyphs sets the box width. It gives the box room for its
        // 11-digit limit plus one.
        byte[] placeholder = { -77, -77, -77, -77, -77, -77, -77, -77, -77, -77, -77, -77 };
        this.boxWidth = this.midlet.loader.measureNormalWidth(placeholder, 0, placeholder.length);
        // The box is centred horizontally, using screenHeight as the horizontal extent.
        this.boxes[0][0] = (ScreenConfig.screenHeight - this.boxWidth) / 2;
        this.boxes[0][2] = this.boxWidth;
        this.boxes[0][3] = this.lineHeight + 4;
        // The text inset is half of the gap between the box height and the line height. For
        // example, a line height of 20 and a box height of 24 give an inset of 2.
        this.textOffset = (this.boxes[this.selectedRow][3] - this.lineHeight) / 2;
        this.cursorY = this.boxes[this.selectedRow][1] + this.textOffset;
        this.cursorHeight = this.boxes[this.selectedRow][3]
                - (this.textOffset << 1);
        // Each show starts a new blink task on the shared timer, at a 500 ms period.
        this.blinkTask = new ToggleTask2(this);
        this.timer.schedule(this.blinkTask, 500L, 500L);
    }

    /**
     * Maps ASCII digits and symbols in the given array, in place, to the
     * codes used by the font.
     *
     * @param data The bytes to convert.
     * @return The same array after conversion.
     */
    private static byte[] encodeBytes(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            // The array is changed in place, so callers must pass a copy, such as the result of
            // getBytes, rather than a shared array.
            if (data[i] == '/')
                data[i] = (byte) (206);
            else if (data[i] == '-')
                data[i] = (byte) (204);
            else if (data[i] == '*')
                data[i] = (byte) (200);
            else if (data[i] == '#')
                data[i] = (byte) (193);
            else if (data[i] == '%')
                data[i] = (byte) (195);
            else if (data[i] == ':')
                data[i] = (byte) (208);
            else if (data[i] == '+')
                data[i] = (byte) (201);
            else if (data[i] == ' ')
                data[i] = (byte) (223);
            else if (data[i] == '\n')
                data[i] = (byte) (223);
            else if (data[i] == '\r')
                data[i] = (byte) (223);
            else if (((data[i] > 47) & (data[i] < 60))) {
                // ASCII 48 to 59 (the digits '0' to '9', plus ':' and ';') are shifted by 123 into
                // the font's digit codes. For example, '0' (48) becomes 171, which is stored as
                // the signed byte -85.
                int v = data[i] + 123;
                // Values of 128 or more are wrapped into the signed byte range before the cast.
                if (v >= 128) {
                    v = v - 256;
                }
                data[i] = (byte) v;
            } else if (data[i] == '.')
                data[i] = (byte) (205);
        }
        return data;
    }

    /**
     * Reverses the characters of the input string and returns the reversed result.
     *
     * @param str The string to reverse.
     * @return The reversed string.
     */
    private static String reverseString(String str) {
        // Builds a new string for each character, so the cost grows quadratically with the length;
        // that is acceptable for an 11-digit number.
        String result = "";
        while (str.length() > 0) {
            result = result + str.substring(str.length() - 1);
            str = str.substring(0, str.length() - 1);
        }
        return result;
    }

    /**
     * Checks if the dialog is open.
     *
     * @return True if the dialog is open, false otherwise.
     */
    static boolean isDialogOpen(QuranCanvas canvas) {
        return canvas.dialogOpen;
    }

    /**
     * Returns the message to be sent.
     *
     * @return The current message as a string.
     */
    static String getMessage(QuranCanvas canvas) {
        return canvas.message;
    }

    /**
     * Forwards a key given as a byte. Values other than -8 are shifted
     * by 48 to digit key codes.
     */
    public final void pressByteKey(byte[] data) {
        // The value -8 is passed through unchanged as the clear key. Any other value n becomes the
        // key code of the digit n; for example, 3 becomes '3' (51).
        byte value = data[0];
        if (data[0] != -8)
            this.keyPressed(value + 48);
        else
            this.keyPressed(value);
    }

    /**
     * Draws the loading animation, an open dialog, or the number input screen.
     */
    public final void paint(Graphics g) {
        if (this.initializing) {
            // The first paint starts loading on a separate thread. Later paints only draw the
            // animation until initScreen clears the initializing flag.
            if (!this.loadingInProgress) {
                this.loadingInProgress = true;
                this.midlet.loading.setCanvas(this); // show loading animation
                this.midlet.loading.start();
                (new Thread(new LoadingTask(this))).start();
            } else {
                this.midlet.loading.draw(g); // draw loading animation
            }
        } else if (this.dialogOpen) {
            this.midlet.mainMenu.getTitleLayer().paint(g);
            this.alertWindow.paint(g);
        } else if (this.readyToSend) {
            this.midlet.mainMenu.getTitleLayer().paint(g);
            this.alertWindow.paint(g);
        } else if (this.alertOpen) {
            this.midlet.mainMenu.getTitleLayer().paint(g);
            this.alertWindow.paint(g);
        } else {
            g.setColor(0xffffff);
            g.fillRect(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
            g.drawImage(this.background, 0, 0, 0);

            short titleWidth = midlet.loader.measureTitleWidth(this.labelBytes, 0, this.labelBytes.length);
            midlet.mainMenu.drawSelection(g, (byte) -1, titleWidth);
            midlet.t_font.setMaxWidth(titleWidth);
            midlet.t_font.setLinesPerPage(1);
            midlet.t_font.setGraphics(g);
            midlet.t_font.setText(this.labelBytes, 0, this.labelBytes.length);
            midlet.t_font.setOffset((ScreenConfig.screenHeight - titleWidth) / 2, 5);
            midlet.t_font.drawText();

            // Draws the input box.
            g.setColor(0);
            int[] box = this.boxes[0];
            g.setStrokeStyle(Graphics.SOLID);
            g.setColor(this.bgColor);
            g.fillRect(box[0], box[1], box[2], box[3]);
            g.setColor(this.borderColor);
            g.drawRect(box[0], box[1], box[2], box[3]);

            g.setColor(0);
            this.font.disableDrawing();
            this.font.setGraphics(g);

            byte[] txtForward2;
            byte[] txtForward;
            // In direct mode a paragraph of explanation is drawn above the box, and a different
            // hint line is used.
            if (this.directMode) {
                byte[] txt = new byte[]{102, 1, 12, 2, 13, -33, 106, 13, 0, 21, 31, -32, 19, 81, 95, 1, -33, 68,
                    22, 1, 12, 28, -33, 5, 110, 95, 112, -33, 29, 22, 13, 0, 28, -33, 9, 27, 10, -33, 12, 0, -33,
                    -33, 8, 114, 41, -33, 18, 88, 1, 19, 66, 1, 61, 30, -33, 26, 0, 12, 10, -33, 24, 22, 1, 32, 33,
                    11, -51};
                txtForward = txtForward2 = new byte[]{68, 22, 1, 12, 28, -33, 5, 110, 95, 112, -33, 29, 22, 13, 0,
                    28, -48};
                this.font.setLineWidth(ScreenConfig.screenHeight - 20);
                this.font.setPageOffset(ScreenConfig.screenWidth);
                this.font.setText(txt, 0, txt.length);
                this.font.disableDrawing();
                this.font.setGraphics(g);
                this.font.redraw();
                this.font.setOrigin(10, 40);
                this.font.drawPage();
            } else
                txtForward = txtForward2 = new byte[]{68, 22, 1, 12, 28, -33, 106, 33, 13, 24, 11, 28, -33, 3, 33,
                    1, 21, 101, -48, -32};

            // The hint is centred horizontally at textY, above the input box.
            short hintWidth = midlet.loader.measureNormalWidth(txtForward2, 0, txtForward2.length);
            font.setLineWidth(hintWidth);
            font.setText(txtForward2, 0, txtForward2.length);
            font.redraw();
            font.setOrigin((ScreenConfig.screenHeight - hintWidth) / 2, textY);
            font.invalidate();
            font.drawPage();
            /*
             * Draws the pending number in reversed order.
             */
            if (this.pendingText.length() > 0) {
                // The number is reversed before drawing, which makes it read left to right under
                // the font's right-to-left layout.
                String valueToShow = reverseString(this.pendingText);
                byte[] valueAsBytes = encodeBytes(valueToShow.getBytes());
                short pendingWidth = midlet.loader.measureNormalWidth(valueAsBytes, 0, valueAsBytes.length);
                font.setLineWidth(pendingWidth);
                font.setText(valueAsBytes, 0, valueAsBytes.length);
                font.redraw();
                font.setOrigin((ScreenConfig.screenHeight - this.boxWidth) / 2 + this.textOffset + 2,
                        this.boxes[0][1] - 1);
                font.drawPage();
            }

            // Move cursor according to the width of input string.
            short valueWidth = 0;
            if (this.inputText.length() > 0) {
                byte[] digitsInputBytes = encodeBytes(this.inputText.getBytes());
                valueWidth = midlet.loader.measureNormalWidth(digitsInputBytes, 0, digitsInputBytes.length);
            }
            // The cursor sits just after the typed digits, at the box's left edge plus the text
            // width, the inset and 2 pixels.
            int cursorXPos = this.boxes[this.selectedRow][0]
                    + valueWidth + this.textOffset + 2;

            if (this.cursorVisible) {
                // Draws the blinking cursor.
                g.setColor(0);
                g.setStrokeStyle(Graphics.SOLID);
                g.drawLine(cursorXPos, this.cursorY, cursorXPos,
                        this.cursorY + this.cursorHeight);
            }
            midlet.mainMenu.drawLabels(g, (byte) 3, (byte) 0, (byte) 10);
            int iconX = (ScreenConfig.screenHeight - ScreenConfig.keypadIcon.getWidth()) / 2;
            int iconY = ScreenConfig.screenWidth - ScreenConfig.footerHeight
                    + (ScreenConfig.footerHeight - ScreenConfig.keypadIcon.getHeight()) / 2;
            if (ScreenConfig.touchScreen) {
                g.drawImage(ScreenConfig.keypadIcon, iconX, iconY, 0);
            }

            if (this.keypadVisible)
                this.keypad.paint(g);
        }
    }

    /**
     * Removes the last typed digit and repaints.
     */
    private void deleteLastDigit() {
        int digitCount = this.inputText.length();
        if (digitCount > 0) {
            this.inputText = this.inputText.substring(0, digitCount - 1);
            this.repaint();
        }
    }

    /**
     * Handles soft keys, digit entry and deletion. Ignored while loading
     * or while an alert is shown; while the sending dialog is shown, only
     * back is taken, to close it.
     */
    protected final void keyPressed(int code) {
        // Keys are ignored while loading runs, until initScreen clears the flag.
        if (this.loadingInProgress) {
            return;
        }
        if ((this.alertOpen || this.dialogOpen && code != -6 && code != -11)) {
            return;
        }

        // The keys -6 and -11 mean back. Back leaves page mode and restarts the blink, closes the
        // sending dialog, exits in direct mode, or otherwise stops the timer for good and returns.
        if ((code == -6 || code == -11)) {
            if (this.readyToSend) {
                this.readyToSend = false;
                this.repaint();
                this.blinkTask = new ToggleTask2(this);
                this.timer.schedule(this.blinkTask, 500L, 500L);
                this.repaint();
            } else if (this.dialogOpen) {
                this.dialogOpen = false;
                this.chunkSender.wakeUp();
                this.chunkSender = null;
                this.repaint();
            } else if (this.directMode) {
                this.midlet.exitQuran();
            } else {
                this.blinkTask.cancel();
                // A cancelled Timer cannot be reused, and the field is then null. Showing this
                // canvas again after leaving would need a new Timer.
                this.timer.cancel();
                this.blinkTask = null;
                this.timer = null;
                this.midlet.display.setCurrent(this.returnCanvas);
            }
        } else if (code == -7) {
            this.keypadVisible = false;
            if (this.dialogOpen) {
                if (code == -5) {
                    this.dialogOpen = false;
                    this.repaint();
                } else
                    sendMessage();
            } else {
                sendMessage();
            }
        } else if (code == -5) {
            if (this.readyToSend || this.alertOpen || this.dialogOpen) {
                return;
            }
            // While ScreenConfig.touchScreen is set, the centre key toggles the keypad instead
            // of sending.
            if (ScreenConfig.touchScreen) {
                keypadVisible = !keypadVisible;
                repaint();
            } else {
                sendMessage();
            }
        } else if (code > 0) {
            if (!this.readyToSend & !this.dialogOpen & !this.alertOpen) {
                if ((code >= '0' && code <= '9')) {
                    char ch = (char) code;
                    // Digits beyond the box limit (index 4, which is 11) are ignored.
                    if (this.inputText.length() < this.boxes[this.selectedRow][4]) {
                        this.inputText = this.inputText + ch;
                        this.repaint();
                    }
                    this.repaint();
                } else if (code == '#') {
                    this.deleteLastDigit();
                    this.repaint();
                }
            }
        } else if (code == clearKey && !this.readyToSend) {
            this.deleteLastDigit();
            this.repaint();
        }

        // Row 0 is the only row, so after every key the destination number follows the typed
        // digits.
        if (!this.readyToSend && this.selectedRow == 0)
            this.pendingText = this.inputText;
    }

    /**
     * Attempts to send an SMS message. Splits the message into
     * chunks if it exceeds the SMS character limit and shows
     * a confirmation dialog if needed. If the message is valid,
     * it starts sending the chunks.
     */
    private void sendMessage() {
        // In direct mode no dialog holds the keys while the message goes out, so a second send
        // press is ignored here rather than starting a second chunk sender.
        if (this.directMode && this.chunkSender != null)
            return;
        // The loop runs at most twice. A single-part message sets page mode and loops, so it goes
        // straight to the sending branch without asking for confirmation.
        do {
            // Page mode means the user has already confirmed. This branch starts the chunk sender
            // and stops the cursor blink.
            if (this.readyToSend) {
                this.readyToSend = false;
                this.chunkSender = new SmsChunkSender(this);

                this.blinkTask.cancel();

                if (!this.directMode) {
                    this.dialogOpen = true;
                    if (this.alertWindow == null) {
                        this.alertWindow = new MessageDialog(this.midlet);
                    }
                    byte[] message = new byte[] {10, 12, -33, 54, 1, 108, -33, 0, 12, 15, 1, 108, -33, 3, 33, 1,
                        20, -33, -51, -51, -51};
                    this.alertWindow.show(this, (byte) 9, message, (byte) 2, (byte) 2, 0);
                }
                // Started once dialogOpen is set: the sender reads it before each part.
                this.chunkSender.start();
                return;
            }
            boolean validNumber = true;
            // A valid number has at least 11 characters and begins with "09".
            if (this.pendingText.length() < 11) {
                validNumber = false;
            } else if ((this.pendingText.charAt(0) == '0')
                       && (this.pendingText.charAt(1) == '9')) {
            } else
                validNumber = false;
            if (!validNumber) {
                this.alertOpen = true;
                this.blinkTask.cancel();

                this.alertWindow = new MessageDialog(this.midlet);

                byte[] message = new byte[]{98, 1, 19, 36, -33, 68, 22, 1, 12, 28, -33, 106, 33, 13, 24, 11, 28,
                    -33, 3, 33, 1, 20, -33, 2, 73, 27, 12, 4, -33, -88, -88, -88, -88, -88, -88, -88, -88, -88, -76,
                    -85, -33, 21, 31, -33, 2, 1, 68, 11, -51};
                this.alertWindow.show(this, (byte) 9, message, (byte) 1, (byte) 0, 3000);
                return;
            }

            // Parts are counted per 63 characters and rounded up. For example, 130 characters give
            // 3 parts, and more than one part asks the user to confirm.
            this.chunkCount = this.message.length() / 63;
            this.blinkTask.cancel();
            if ((this.message.length() % 63) != 0)
                this.chunkCount++;

            if (this.chunkCount > 1) {
                this.readyToSend = true;
                this.alertWindow = new MessageDialog(this.midlet);

                byte[] prefix = new byte[]{5, 88, 11, 0, 10, -33, 3, 33, 1, 21, 101, -33, 29, 1, 30, -33, 0, 12,
                    15, 1, 19, 31, -33};
                byte[] suffix = new byte[]{-33, 87, 11, 10, -33, 21, 31, -33, 2, 1, 68, 11, -51};
                // The confirmation text is built as prefix, then the part count, then suffix.
                byte[] countBytes = ResourceTextUtil.encodeIntAsBytes(this.chunkCount);

                byte[] message = new byte[prefix.length + suffix.length + countBytes.length];

                System.arraycopy(prefix, 0, message, 0, prefix.length);
                System.arraycopy(countBytes, 0, message, prefix.length, countBytes.length);
                System.arraycopy(suffix, 0, message, prefix.length + countBytes.length, suffix.length);
                this.alertWindow.show(this, (byte) 9, message, (byte) 2, (byte) 3, 0);
                return;
            } else
                this.readyToSend = true;
        } while (true);
    }

    /**
     * Dismisses the alert window and restarts the blinking cursor task.
     * Resets the alert window reference to null and logs a message to the console.
     */
    public final void hideAlert() {
        // Restarts the blink cancelled when the alert was shown. Calling this when no blink was
        // cancelled would schedule a second, parallel task.
        this.alertOpen = false;
        this.alertWindow = null;
        this.blinkTask = new ToggleTask2(this);
        this.timer.schedule(this.blinkTask, 500L, 500L);
        System.out.println(" in hide alertWindow ");
    }

    /**
     * Key repeats are ignored.
     */
    protected final void keyRepeated(int keyCode) {
    }

    /**
     * Handles the pointer press event.
     * Delegates the touch position to the main menu's pointer tracker.
     */
    protected final void pointerPressed(int x, int y) {
        this.midlet.mainMenu.pointerTracker.setStart(x, y);
        if (this.keypadVisible)
            this.keypad.pointerPressed(x, y);
    }

    /**
     * Handles the pointer release event.
     * Delegates the release coordinates to the pointer tracker
     * and triggers actions based on the command type.
     */
    protected final void pointerReleased(int x, int y) {
        this.midlet.mainMenu.pointerTracker.setEnd(x, y);
        switch (this.midlet.mainMenu.pointerTracker.detectGesture()) {
            case 31: {
                this.keyPressed(-6);
                break;
            }
            case 32: {
                this.keyPressed(-5);
                break;
            }
            case 33: {
                this.keyPressed(-7);
                break;
            }
            default:
                break;
        }
        if (this.keypadVisible)
            this.keypad.pointerReleased(x, y);
    }

    /**
     * Handles the pointer drag event.
     * Delegates the drag coordinates to the pointer tracker
     * and simulates key presses for directional drags.
     */
    protected final void pointerDragged(int x, int y) {
        this.midlet.mainMenu.pointerTracker.setCurrent(x, y);
        switch (this.midlet.mainMenu.pointerTracker.detectGesture()) {
            case 21: {
                this.keyPressed(-2);
                break;
            }
            case 22: {
                this.keyPressed(-4);
                break;
            }
            case 23: {
                this.keyPressed(-1);
                break;
            }
            case 24: {
                this.keyPressed(-3);
                break;
            }
        }
    }

    /**
     * Constructor for QuranCanvas.
     * Initializes the canvas with a reference to the HablolMatin midlet,
     * sets up font and timer, and enables full-screen mode.
     *
     * @param midlet The HablolMatin instance associated with this canvas.
     */
    public QuranCanvas(HablolMatin midlet) {
        // The font is shared with the midlet, so text, width and graphics settings must be set
        // again before each draw.
        this.midlet = midlet;
        this.font = midlet.n_font;
        this.timer = new Timer();
        this.setFullScreenMode(true);
    }

    /**
     * Loads the background image and the keypad, stops the loading
     * animation and repaints the canvas.
     */
    static void initScreen(QuranCanvas canvas) {
        canvas.background = canvas.midlet.mainMenu.getBackground();
        canvas.keypad = canvas.midlet.mainMenu.keypad;
        canvas.keypad.attach(canvas, (byte) 4, (byte) 8);
        // The keypad is placed just above the bottom row.
        canvas.keypad.setTop(ScreenConfig.screenWidth - ScreenConfig.footerHeight - canvas.keypad.getPanelHeight());

        // Clearing both flags ends the loading animation and enables key handling.
        canvas.initializing = false;
        canvas.midlet.loading.stopPreview(); //stop loading anim
        canvas.loadingInProgress = false;
        canvas.repaint();
        canvas.serviceRepaints();
    }

    static SmsSender setSmsSender(QuranCanvas canvas, SmsSender smsSender) {
        return canvas.smsSender = smsSender;
    }

    static SmsSender getSmsSender(QuranCanvas canvas) {
        return canvas.smsSender;
    }

    static boolean setCursorVisible(QuranCanvas canvas, boolean cursorVisible) {
        return canvas.cursorVisible = cursorVisible;
    }

    static boolean isCursorVisible(QuranCanvas canvas) {
        return canvas.cursorVisible;
    }

    static TimerTask setBlinkTask(QuranCanvas canvas, TimerTask blinkTask) {
        return canvas.blinkTask = blinkTask;
    }

    static TimerTask getBlinkTask(QuranCanvas canvas) {
        return canvas.blinkTask;
    }

    static Timer getTimer(QuranCanvas canvas) {
        return canvas.timer;
    }

    static boolean clearDialog(QuranCanvas canvas, boolean dialogOpen) {
        canvas.dialogOpen = false;
        return canvas.dialogOpen;
    }

    static boolean isDirectMode(QuranCanvas canvas) {
        return canvas.directMode;
    }

    /**
     * True until the screen resources have been loaded. The first paint
     * starts loading them.
     */
    private boolean initializing = true;

    /**
     * Background image of the input screen, taken from the main menu during
     * initialization and drawn in {@link #paint(Graphics)}.
     */
    private Image background;

    /**
     * Input box for the phone number: x, y, width, height and the maximum
     * number of digits.
     */
    private int[][] boxes = {{20, 130, 130, 30, 11}};

    /**
     * Vertical position of the hint line; the input box is placed below it.
     * Computed in {@link #show}.
     */
    private int textY;

    /**
     * Digits typed by the user.
     */
    private String inputText = "";

    /**
     * Phone number copied from {@link #inputText}; used as the SMS destination.
     */
    private String pendingText = "";

    /**
     * Whether the blinking cursor is currently drawn.
     */
    private boolean cursorVisible = false;

    /**
     * Font line height plus padding.
     */
    private int lineHeight;

    /**
     * Index of the selected box in the {@link #boxes} array.
     * This screen has only one box, so this value is 0.
     */
    private byte selectedRow = 0;

    /**
     * Font used to draw text across this canvas, obtained from the midlet.
     */
    private FontRenderer font;

    /**
     * Timer that schedules the cursor blink task.
     * It is created in the constructor and cancelled when leaving the canvas.
     */
    private Timer timer;

    private byte flags = 0;

    /**
     * The height of the vertical cursor line in pixels.
     */
    private int cursorHeight;

    /**
     * The vertical Y position where the cursor line starts.
     */
    private int cursorY;

    /**
     * Fill and border colours of the input box.
     */
    private int bgColor = 0xffffff;
    /**
     * Border drawn around the input box.
     */
    private int borderColor = 0xffff00;
    private int textColor = 0;

    /**
     * Inset of the text inside the input box.
     */
    private int textOffset;

    /**
     * Width of the input box, measured from twelve placeholder glyphs.
     */
    private short boxWidth;

    /**
     * Key code that deletes the last digit.
     */
    private static int clearKey = -8;

    /**
     * The cursor blink task, cancelled while dialogs are shown.
     */
    private TimerTask blinkTask;

    /**
     * Reference to the midlet that owns this canvas.
     */
    private HablolMatin midlet;

    /**
     * Panel taken from the main menu, drawn while {@link #keypadVisible} is set.
     */
    private OverlayPanel keypad;

    /**
     * Thread sending the current SMS part.
     */
    private SmsSender smsSender;

    /**
     * Thread that splits the message into parts and sends them one by one
     * via {@link SmsSender}.
     */
    private SmsChunkSender chunkSender;

    /**
     * Text to be sent by SMS.
     */
    private String message;

    /**
     * True when the message is ready to be sent; the next confirmation
     * starts sending.
     */
    private boolean readyToSend = false;

    /**
     * True while the sending dialog is shown.
     */
    private boolean dialogOpen = false;

    /**
     * True while the invalid number alert is shown.
     */
    private boolean alertOpen;

    /**
     * The alert window used for the dialogs of this screen.
     */
    private MessageDialog alertWindow;

    /**
     * True while the screen resources are being loaded.
     */
    private boolean loadingInProgress = false;

    /**
     * Screen to return to when leaving.
     */
    private Canvas returnCanvas;

    /**
     * When true, the message is sent to a fixed number without the sending
     * dialog, and a failure exits the application.
     */
    private boolean directMode = false;

    /**
     * Title drawn at the top of the screen.
     */
    private byte[] labelBytes = {0, 12, 15, 1, 108, -33, 3, 33, 1, 21, 101};

    /**
     * Whether the keypad is shown.
     */
    private boolean keypadVisible = false;

    /**
     * Number of SMS parts of the message.
     */
    private int chunkCount;
}
