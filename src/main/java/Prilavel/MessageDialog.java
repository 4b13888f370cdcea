/*
 * Draws a framed pop-up message over one of several screens and can close it after a delay. The
 * constructor loads the corner images and builds the four edge strips once. show stores the owner,
 * text and style, schedules a DismissTask when a delay is given, and asks the owner to repaint.
 * The owner's paint in turn calls paint here, which lays out the text to size the box and centres
 * it. dismiss cancels any pending task and repaints the owner; the owner code stored by show
 * decides which class the target is cast to, both in refreshOwner and in DismissTask.
 */
package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class MessageDialog {
    private HablolMatin app;
    private Object target;
    private TextFont textView;
    private byte[] text = null;
    /**
     * Dialog style: 0 is plain text with a fixed 25-pixel allowance in place of an icon, while 1
     * and 2 add an icon and a prefix; it stays -1 until show is first called.
     */
    private byte type = -1;
    private byte softKeys = 0;
    // Prefixes put in front of the text for dialog types 1 and 2
    private final byte[] headerA;
    private final byte[] headerB;
    private int left = 0;
    private int top = 0;
    /**
     * Horizontal extent of the box, starting at screenHeight - 20; the edge strips are built from
     * the value held at construction, so a later setWidth resizes the box but not those strips.
     */
    private int width;
    private int height;
    private int extraHeight;
    /**
     * Thickness of the top and bottom strips, taken from the up/down tile height; borderWidth
     * below is the left/right tile width and tileHeight the height of one side tile.
     */
    private short borderHeight;
    private short borderWidth;
    private short tileHeight;
    /**
     * Milliseconds before automatic dismissal; zero or negative means the dialog stays until
     * dismiss is called.
     */
    private int delay;
    private Timer timer;
    /**
     * Pending auto-close task, or null when none is scheduled; a null field is what lets show
     * schedule a fresh task, since a TimerTask can be scheduled only once.
     */
    private DismissTask dismissTask;
    private byte ownerType;
    private Image iconImage = null;
    private Image[] frameImages;
    private Image topEdge;
    private Image bottomEdge;
    private Image rightEdge;
    private Image leftEdge;
    private int backgroundColor;
    private int edgeColor;

    public MessageDialog(HablolMatin app) {
        this.headerA = new byte[]{0, 9, 81, 1, 12, -65, -32};
        this.headerB = new byte[]{5, 27, 8, 113, -32};
        this.width = ScreenConfig.screenHeight - 20;
        this.height = 0;
        this.extraHeight = 0;
        this.delay = -1;
        // Both colours are 0xRRGGBB ints for Graphics.setColor: the first fills the box
        // background, the second fills behind the edge tiles.
        this.backgroundColor = 15916702;
        this.edgeColor = 13611656;
        this.app = app;
        timer = new Timer();
        textView = this.app.t_font;
        try {
            frameImages = this.app.loader.loadImageFrames("/mth.ui/mth.al/mth.cr", 4, false);
            Image[] lrImages = app.loader.loadImageFrames("/mth.ui/mth.al/mth.lr", 2, false);
            Image[] udImages = app.loader.loadImageFrames("/mth.ui/mth.al/mth.ud", 2, true);
            borderHeight = (short) udImages[0].getHeight();
            borderWidth = (short) lrImages[0].getWidth();
            tileHeight = (short) lrImages[0].getHeight();
            // The row count rounds up by one tile: for width 220, borderHeight 6 and tileHeight 10
            // it is (220 - 12) / 10 + 1 = 21 rows, and the image created below clips whatever the
            // layer overhangs.
            TiledLayer leftLayer = new TiledLayer(1, (width - (borderHeight << 1)) / tileHeight + 1, lrImages[0],
                    borderWidth, tileHeight);
            // TiledLayer numbers tiles from 1, with 0 meaning an empty cell, so every cell gets
            // the single tile of this image.
            leftLayer.fillCells(0, 0, leftLayer.getColumns(), leftLayer.getRows(), 1);
            leftEdge = Image.createImage(leftLayer.getWidth(), ScreenConfig.screenWidth - (borderHeight << 1));
            Graphics leftGraphics = leftEdge.getGraphics();
            // The strip is filled with the edge colour first, so transparent tile pixels show that
            // colour once the layer is painted over it.
            leftGraphics.setColor(edgeColor);
            leftGraphics.fillRect(0, 0, leftEdge.getWidth(), leftEdge.getHeight());
            leftLayer.paint(leftGraphics);
            TiledLayer rightLayer = new TiledLayer(1, (width - (borderHeight << 1)) / tileHeight + 1, lrImages[1],
                    borderWidth, tileHeight);
            rightLayer.fillCells(0, 0, rightLayer.getColumns(), rightLayer.getRows(), 1);
            rightEdge = Image.createImage(rightLayer.getWidth(), ScreenConfig.screenWidth - (borderHeight << 1));
            Graphics rightGraphics = rightEdge.getGraphics();
            rightGraphics.setColor(edgeColor);
            rightGraphics.fillRect(0, 0, rightEdge.getWidth(), rightEdge.getHeight());
            rightLayer.paint(rightGraphics);
            // Top and bottom strips span the width between the two side borders, with the same
            // one-tile round-up as the sides.
            TiledLayer topLayer = new TiledLayer((width - (borderWidth << 1)) / udImages[0].getWidth() + 1, 1, udImages[0],
                    udImages[0].getWidth(), borderHeight);
            topLayer.fillCells(0, 0, topLayer.getColumns(), topLayer.getRows(), 1);
            topEdge = Image.createImage(width - (borderWidth << 1), topLayer.getHeight());
            Graphics topGraphics = topEdge.getGraphics();
            topGraphics.setColor(edgeColor);
            topGraphics.fillRect(0, 0, topEdge.getWidth(), topEdge.getHeight());
            topLayer.paint(topGraphics);
            TiledLayer bottomLayer = new TiledLayer((width - (borderWidth << 1)) / udImages[1].getWidth() + 1, 1, udImages[1],
                    udImages[1].getWidth(), borderHeight);
            bottomLayer.fillCells(0, 0, bottomLayer.getColumns(), bottomLayer.getRows(), 1);
            bottomEdge = Image.createImage(width - (borderWidth << 1), bottomLayer.getHeight());
            Graphics bottomGraphics = bottomEdge.getGraphics();
            bottomGraphics.setColor(edgeColor);
            bottomGraphics.fillRect(0, 0, bottomEdge.getWidth(), bottomEdge.getHeight());
            bottomLayer.paint(bottomGraphics);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * The owner and its code are stored before the timer is scheduled because DismissTask reads
     * them when it fires. A task is scheduled only when none is pending, so a second delayed show
     * while the first is still waiting keeps the earlier deadline.
     */
    public final void show(Object target, byte ownerType, byte[] text, byte type, byte softKeys, int delay) {
        String path = "/mth.ui/mth.al/";
        this.target = target;
        this.ownerType = ownerType;
        this.type = type;
        this.softKeys = softKeys;
        this.delay = delay;
        if (this.delay > 0) {
            if (dismissTask == null) {
                dismissTask = new DismissTask(this);
                timer.schedule(dismissTask, this.delay);
            }
        }
        // Any non-zero type other than 1 or 2 leaves prefix null and fails at prefix.length.
        if (this.type != 0) {
            byte[] prefix = null;
            switch (this.type) {
                case 1:
                    path = path + "mth.ai";
                    prefix = headerA;
                    break;
                case 2:
                    path = path + "mth.ii";
                    prefix = headerB;
                    break;
                default:
                    break;
            }
            // The prefix is copied in front of the caller's text: for type 2 with a 12-byte text
            // the result is 5 + 12 = 17 bytes, with the text starting at index 5.
            iconImage = app.loader.loadImage(path);
            int textLength = text.length;
            int prefixLength = prefix.length;
            this.text = new byte[prefixLength + textLength];
            System.arraycopy(prefix, 0, this.text, 0, prefixLength);
            System.arraycopy(text, 0, this.text, prefixLength, textLength);
        } else {
            this.text = text;
        }
        // Repainting the owner is what makes it call paint and actually show the box.
        refreshOwner();
    }

    /**
     * Non-positive values are ignored, keeping the previous width.
     */
    public final void setWidth(int width) {
        if (width > 0) {
            this.width = width;
        }
    }

    /**
     * Added to the computed height on each paint; non-positive values are ignored, so this method
     * cannot set it back to 0.
     */
    public final void setExtraHeight(int extraHeight) {
        if (extraHeight > 0) {
            this.extraHeight = extraHeight;
        }
    }

    /**
     * Cancelling a task that is already running, as when DismissTask calls this, has no effect;
     * clearing the field is what allows the next show to schedule a new task.
     */
    public final void dismiss() {
        if (dismissTask != null) {
            dismissTask.cancel();
            dismissTask = null;
        }
        refreshOwner();
    }

    public final void paint(Graphics graphics) {
        int iconHeight;
        if (type != 0) {
            iconHeight = iconImage.getHeight();
        } else {
            iconHeight = 25;
        }
        textView.setGraphics(graphics);
        textView.setMaxWidth(width - (borderWidth << 1));
        textView.setLinesPerPage(ScreenConfig.screenWidth / textView.lineHeight);
        // The text is laid out before anything is drawn only to learn lineCount, because height
        // and therefore top depend on it.
        textView.setText(text, 0, text.length);
        textView.layoutLines();
        // Recomputed on every paint: 3 lines of 16 pixels, no extra height and type 0 give 48 + 0
        // + 25 = 73.
        height = textView.lineCount * textView.lineHeight + extraHeight + iconHeight;
        // Centring uses screenHeight for the horizontal span and screenWidth for the vertical one;
        // with width = screenHeight - 20 the box starts 10 pixels in, and a screenWidth of 320
        // puts top at (320 - 73) / 2 = 123.
        left = (ScreenConfig.screenHeight - width) / 2;
        top = (ScreenConfig.screenWidth - height) / 2;
        // The clip keeps the fill, strips and text inside the box; it is widened back to the full
        // screen before the soft keys are drawn.
        graphics.clipRect(left, top, width, height);
        graphics.setColor(backgroundColor);
        graphics.fillRect(left, top, width, height);
        graphics.drawImage(topEdge, left + borderWidth, top, 0);
        graphics.drawImage(leftEdge, left, top + borderHeight, 0);
        graphics.drawImage(rightEdge, left + width - rightEdge.getWidth(), top + borderHeight, 0);
        graphics.drawImage(bottomEdge, left + borderWidth, top + height - bottomEdge.getHeight(), 0);
        // Corners are drawn after the strips so they cover the strip ends: frame 3 top-left, 1
        // bottom-left, 2 top-right and 0 bottom-right.
        graphics.drawImage(frameImages[3], left, top, 0);
        graphics.drawImage(frameImages[1], left, top + height - frameImages[1].getHeight(), 0);
        graphics.drawImage(frameImages[2], left + width - frameImages[2].getWidth(), top, 0);
        graphics.drawImage(frameImages[0], left + width - frameImages[0].getWidth(), top + height - frameImages[0].getHeight(), 0);
        if (type != 0) {
            graphics.drawImage(iconImage, left + 5 + borderWidth, top + 5 + borderHeight, 0);
        }
        textView.setGraphics(graphics);
        textView.reset();
        // Text starts just inside the left border and 5 pixels below the top, while the icon sits
        // 5 pixels inside both borders.
        textView.setOffset(left + borderWidth, top + 5);
        textView.drawText();
        graphics.setClip(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        // softKeys selects which soft-key labels are shown beneath the dialog; 4 and 5 draw the same
        // labels, and 0 draws none.
        if (softKeys != 0) {
            // The returns after cases 1 to 3 and the break after 4 and 5 end the method in the
            // same way.
            switch (softKeys) {
                case 1:
                    {
                        app.mainMenu.drawLabels(graphics, (byte) 0, (byte) 0, (byte) 1);
                        return;
                    }
                case 2:
                    {
                        app.mainMenu.drawLabels(graphics, (byte) 2, (byte) 0, (byte) 0);
                        return;
                    }
                case 3:
                    {
                        app.mainMenu.drawLabels(graphics, (byte) 2, (byte) 0, (byte) 1);
                        return;
                    }
                case 4:
                case 5:
                    {
                        app.mainMenu.drawLabels(graphics, (byte) 0, (byte) 0, (byte) 0);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Casts the target by its owner code and asks it to repaint; codes without a case do nothing,
     * and a target of a different class from the one its code names throws ClassCastException.
     */
    private void refreshOwner() {
        switch (ownerType) {
            case 9:
                ((QuranCanvas) target).repaint();
                return;
            case 10:
                ((TextInputCanvas) target).repaint();
                return;
            case 11:
                ((ReaderCanvas2) target).repaint();
                return;
            case 13:
                ((ExerciseCanvas) target).repaint();
                return;
            case 14:
                ((InfoScreen) target).repaint();
                return;
            case 15:
                ((EditorScreen) target).repaint();
                return;
            case 16:
                ((ToolScreen) target).repaint();
                return;
            case 17:
                ((TrackListCanvas) target).repaint();
                return;
            case 18:
                ((DialogPanel) target).repaint();
                return;
            case 19:
                ((TextSelectionCanvas) target).repaint();
                return;
            case 20:
                ((TextSelectCanvas) target).repaint();
                return;
            case 21:
                ((VerseCanvas) target).repaint();
                return;
            case 22:
                ((ExerciseCanvas2) target).repaint();
                return;
            case 23:
                ((ReaderCanvas) target).repaint();
                return;
            case 24:
                ((MainCanvas) target).repaint();
                break;
            default:
                break;
        }
    }

    public final int getLeft() {
        return left;
    }

    public final int getTop() {
        return top;
    }

    public final int getDialogHeight() {
        return height;
    }

    /**
     * Package-level accessors for DismissTask, which reads these fields on the Timer thread at the
     * moment it fires.
     */
    static byte getOwnerType(MessageDialog dialog) {
        return dialog.ownerType;
    }

    static Object getTarget(MessageDialog dialog) {
        return dialog.target;
    }
}
