package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Full-screen canvas for picking items from a long list. It has a multi-tap search field on top, a
 * check box per row, an options menu and a keypad. Painting is incremental: each dirty flag
 * says which layer must be drawn again on the next paint.
 */
public final class ExerciseCanvas extends Canvas
{

    private HablolMatin         midlet;

    private BitmapFont          textRenderer;

    private ScrollListPainter         optionsPanel;

    private OverlayPanel        keypad;

    private ResourceIndex       itemLoader;

    private ScrollBar            scrollBar;

    private MessageDialog         overlay;

    /**
     * Screen shown when -6 is pressed outside the menu; keyPressed casts it to ItemListCanvas, so
     * it must be one.
     */
    private Object              returnScreen;

    /**
     * Off-screen image holding the whole list view; renderBuffer draws into it and paint copies it
     * to the screen only while bufferDirty is set.
     */
    private Image               backBuffer;

    /**
     * A 1x32 slice of the back buffer at the cursor position, captured only while loading is true;
     * paint draws it in place of the cursor line when cursorLine is false.
     */
    private Image               cursorImage               = null;

    private Image               topBar                    = null;

    private Image               listStrip                 = null;

    private Image               rightIcon                 = null;

    private Image[]             checkImages               = null;

    /**
     * Stays true until loadResources ends; meanwhile paint shows only the loading animation and
     * keyPressed ignores every key.
     */
    private boolean             loading                   = true;

    private boolean             bufferDirty               = true;

    /**
     * When true, paint draws nothing but optionsPanel, and keys -5, -6, -1 and -2 act on the menu
     * instead of the list.
     */
    private boolean             inOptions                 = false;

    /**
     * Set just before another screen is made current, so the next paint of this canvas binds the
     * shared keypad and scroll bar again and restarts the blink.
     */
    private boolean             screenPending             = false;

    private boolean             overlayVisible            = false;

    private boolean             loadStarted               = false;

    /**
     * Value 1 means the overlay closes on -7 or -5; dismissOverlay sets it back to 0.
     */
    private byte                overlayState;

    private Timer               timer                     = null;

    private BlinkTask2          blinkTask                 = null;

    private boolean             keypadVisible             = false;

    /**
     * Top-left corner of the keypad icon in the title bar; renderBuffer sets iconY to centre the
     * icon in the 35-pixel bar, and pointerPressed uses both as the hit box.
     */
    private short               iconX                     = 5;

    private short               iconY                     = 0;

    private boolean             cursorDirty               = false;

    /**
     * Chooses between drawing the cursor line and drawing the saved cursorImage; changed from
     * outside through the static setCursorLine.
     */
    private boolean             cursorLine                = false;

    /**
     * Left-hand x of the text cursor: listWidth - 3 when the input is empty, otherwise just left
     * of the right-aligned search text.
     */
    private int                 cursorX;

    private int                 cursorY;

    /**
     * Number of committed characters; appendChar refuses new ones once this exceeds 10, so the
     * field holds at most 11.
     */
    private int                 inputLength               = 0;

    /**
     * True while a multi-tap candidate is shown but not yet committed; paint then draws the
     * candidate row for lastKey.
     */
    private boolean             keyPending                = false;

    /**
     * Integer.MAX_VALUE means no digit key is waiting to be committed.
     */
    private int                 lastKey                   = Integer.MAX_VALUE;

    /**
     * 0 takes glyphs from LETTER_TABLE and 1 from DIGIT_TABLE; with any other value countGlyphs
     * returns 0 and appendChar inserts a space.
     */
    private byte                inputMode                 = ScreenConfig.keypadLayout;

    /**
     * Zero-based position of the candidate glyph inside the table row of lastKey.
     */
    private int                 selectedIndex             = 0;

    /**
     * textOffset and textLength give the span of encodedInput that is drawn; leading bytes that
     * would not fit in listWidth are skipped.
     */
    private int                 textLength                = 0;

    private int                 textOffset                = 0;

    private StringBuffer        inputBuffer;

    private byte[]              encodedInput              = null;

    private RepaintTimerTask2      keyTimeoutTask;

    /**
     * Width left for the search text once the right icon and 4 pixels are taken from the screen
     * width.
     */
    private short               listWidth;

    private short               stripWidth;

    /**
     * Height of the list tile image; every list row uses this height.
     */
    private short               rowHeight;

    private int                 visibleRows               = 0;

    private int                 itemCount                 = 0;

    /**
     * Row of the cursor inside the visible page; every move keeps cursorIndex equal to topIndex +
     * rowOffset.
     */
    private int                 rowOffset                 = 0;

    private int                 topIndex                  = 0;

    private int                 cursorIndex               = 0;

    /**
     * One flag per entry of items; checkedCount is kept equal to the number of true flags.
     */
    private boolean[]           checked                   = null;

    public byte[][]             items                     = null;

    private int                 checkedCount;

    public short[]              selectedIds;

    /**
     * Keypad page state toggled by the -127 keyboard code; it is reset after one character is
     * typed.
     */
    private boolean             flipped                   = false;

    /**
     * Only takes the shared parts from the midlet; images and items are loaded later, on the first
     * paint.
     */
    public ExerciseCanvas( HablolMatin midlet, Object returnScreen )
    {
        this.midlet = midlet;
        this.returnScreen = returnScreen;
        textRenderer = midlet.q_font;
        itemLoader = new ResourceIndex( midlet );
        scrollBar = midlet.mainMenu.scrollBar;
        inputBuffer = new StringBuffer();
        optionsPanel = midlet.mainMenu.menuController;
        timer = new Timer();
        setFullScreenMode( true );
    }

    public final void paint( Graphics g ) {
        // The first paint only starts the loader thread; later paints draw the loading animation
        // until loadResources clears loading.
        if ( loading ) {
            if ( loadStarted ) {
                midlet.loading.draw( g );
                return;
            }
            loadStarted = true;
            midlet.loading.setCanvas( this );
            midlet.loading.start();
            new Thread( new LoadRunner( this ) ).start();
            return;
        }
        // Set before switching to another screen. When this canvas is shown again, the shared
        // keypad and scroll bar are re-attached to it before anything is drawn.
        if ( screenPending ) {
            attachKeypad();
            updateScrollBar();
            startBlink();
            screenPending = false;
        }
        if ( inOptions ) {
            optionsPanel.paintList( g );
            return;
        }
        // The back buffer is copied only when it has changed, so a cursor blink redraws just the
        // cursor and not the whole list.
        if ( bufferDirty ) {
            g.drawImage( backBuffer, 0, 0, 0 );
            bufferDirty = false;
        }
        if ( cursorDirty ) {
            if ( cursorLine ) {
                g.setStrokeStyle( Graphics.SOLID );
                g.setColor( 0x62560F );
                g.drawLine( cursorX, cursorY, cursorX, cursorY + 31 );
            } else {
                g.drawImage( cursorImage, cursorX, cursorY, 0 );
            }
            cursorDirty = false;
        }
        // The candidate row goes over the list, and the keypad and overlay go over that, so the
        // overlay is always drawn last.
        if ( keyPending ) drawCells( g, lastKey );
        if ( keypadVisible ) keypad.paint( g );
        if ( overlayVisible ) {
            // The shared title layer may have been moved by another screen, so it is put back at
            // the origin before the dialog is drawn over it.
            midlet.mainMenu.getTitleLayer().setPosition( 0, 0 );
            midlet.mainMenu.getTitleLayer().paint( g );
            overlay.paint( g );
        }
    }


    /**
     * Handles a key from the on-screen keypad: key[0] is the number key and key[1] the 1-based
     * glyph position. Adding '0' to key[0] gives the same code as KEY_NUM0 plus the digit, so
     * appendChar reads the same table row as a hardware key. Example: {3, 2} with the keypad not
     * flipped gives glyphIndex 2, selectedIndex 1, and appends LETTER_TABLE[3][1].
     */
    public final void onKeyboardInput( byte[] key ) {
        byte savedMode = inputMode;
        // These codes are ignored. -8 deletes, and -127 toggles the keypad's page.
        switch ( key[ 0 ] ) {
            case -128:
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 35: return;

            case -8: deleteChar(); return;
            case -127: {
                if ( flipped ) keypad.setMode( (byte) 2 );
                else keypad.setMode( (byte) -127 );
                flipped = !flipped; repaint();
                return;
            }
        }
        int keyCode = key[ 0 ] + '0';
        int glyphIndex = key[ 1 ];
        // For these pairs the keypad position is one ahead of the table index, so it is shifted
        // back; for example {2, 4} becomes selectedIndex 2.
        if ( key[ 0 ] == 2 && key[ 1 ] == 4 || key[ 0 ] == 6 && key[ 1 ] == 4 || key[ 0 ] == 6
                && key[ 1 ] == 3 || key[ 0 ] == 8 && key[ 1 ] == 5 || key[ 0 ] == 8 && key[ 1 ] == 6
                || key[ 0 ] == 3 && key[ 1 ] == 6 || key[ 0 ] == 2 && key[ 1 ] == 3 ) {
            glyphIndex -= 1;
        } else if ( key[ 0 ] == 5 && key[ 1 ] == 5 || key[ 0 ] == 2 && key[ 1 ] == 2 || key[ 0 ] == 8
                && key[ 1 ] == 4 || key[ 0 ] == 6 && key[ 1 ] == 2 ) {
            return;
        }
        // While the keypad is flipped, one glyph position is consumed by the panel mode. Every key
        // except 3/3 and 3/2 is shifted back by one, and the mode is reset after a single
        // character.
        if ( flipped ) {
            flipped = false;
            keypad.setMode( (byte) 2 );
            if ( key[ 0 ] == 3 && key[ 1 ] == 3 || key[ 0 ] == 3 && key[ 1 ] == 2 ) {}
            else glyphIndex -= 1;
        }
        selectedIndex = glyphIndex - 1;
        // Keypad input always reads LETTER_TABLE; the mode used by the hardware keys is restored
        // after the character is added.
        inputMode = 0;
        appendChar( keyCode );
        inputMode = savedMode;
    }

    /**
     * Redraws the list view into backBuffer: background and labels, the 37-pixel search bar with
     * its icons, the highlight strip on the cursor row, one label and check box per visible row,
     * the search text and the scroll bar.
     */
    private void renderBuffer()
    {
        Image background = midlet.mainMenu.getBackground();
        Graphics bg = backBuffer.getGraphics();
        bg.drawImage( background, 0, 0, 0 );
        midlet.mainMenu.drawLabels( bg, (byte) 3, (byte) 5, (byte) 4 );
        bg.setColor( 0xE5A253 );
        bg.setStrokeStyle( Graphics.SOLID );
        bg.drawRect( 0, 0, ScreenConfig.screenHeight, 37 );
        bg.setColor( 0xF5EFC0 );
        bg.fillRect( 0, 0, ScreenConfig.screenHeight, 37 );
        bg.drawImage( rightIcon,
                ScreenConfig.screenHeight - rightIcon.getWidth() - 2,
                ( 35 - rightIcon.getHeight() ) / 2, 0 );
        bg.drawImage( topBar, 1, 1, 0 );
        // The strip sits on the cursor row and is centred in it: with rowHeight 30, rowOffset 2
        // and a 30-pixel strip, y is 39 + 60 = 99.
        bg.drawImage( listStrip, 15,
                39 + ( rowOffset * rowHeight + ( rowHeight - listStrip.getHeight() ) / 2 ), 0 );
        if ( ScreenConfig.touchScreen ) {
            iconY = (short) ( ( 35 - ScreenConfig.keypadIcon.getHeight() ) / 2 );
            bg.drawImage( ScreenConfig.keypadIcon, iconX, iconY, 0 );
        }
        // Runs only during loadResources, before any text is drawn, so the saved slice holds the
        // empty bar at cursorX, cursorY.
        if ( loading ) cursorImage = Image.createImage( backBuffer, cursorX, cursorY,
                1, 32, Sprite.TRANS_NONE );
        textRenderer.setLineWidth( stripWidth );
        textRenderer.setLinesPerPage( 1 );
        textRenderer.setGraphics( bg );
        int end = topIndex + visibleRows;
        // Stops at the last entry when the list is shorter than a page.
        if ( end > itemCount ) end = itemCount;
        for ( int i = topIndex; i < end; i++ ) {
            textRenderer.setText( items[ i ], 0, items[ i ].length );
            textRenderer.setOrigin( -5, 39 + ( i - topIndex ) * rowHeight
                    + ( rowHeight - textRenderer.lineHeight ) / 2 );
            textRenderer.drawPage();
            if ( checked[ i ] ) {
                // Check boxes are drawn 20 pixels from the right edge, with the first frame for
                // ticked rows and the second for unticked ones.
                bg.drawImage( checkImages[ 0 ], ScreenConfig.screenHeight - 10 - 10, 39
                        + ( ( i - topIndex ) * rowHeight + ( rowHeight - checkImages[ 0 ]
                                .getHeight() ) / 2 ), 0 );
            } else {
                bg.drawImage( checkImages[ 1 ], ScreenConfig.screenHeight - 10 - 10, 39
                        + ( ( i - topIndex ) * rowHeight + ( rowHeight - checkImages[ 0 ]
                                .getHeight() ) / 2 ), 0 );
            }
        }
        if ( encodedInput != null && encodedInput.length > 0 ) {
            textRenderer.setLineWidth( listWidth );
            // Draws only the tail of the input that fits, starting at textOffset, on the same row
            // as the cursor.
            textRenderer.setText( encodedInput, textOffset, textLength );
            textRenderer.setOrigin( 0, cursorY );
            textRenderer.drawPage();
        }
        scrollBar.paint( bg );
        // Marks the buffer changed so the next paint copies it to the screen.
        bufferDirty = true;
    }

    /**
     * Binds the shared keypad to this canvas and places it so its bottom edge meets the footer
     * row; called during loading and again whenever this screen comes back.
     */
    private void attachKeypad()
    {
        keypad = midlet.mainMenu.keypad;
        keypad.attach( this, (byte) 2, (byte) 4 );
        // Places the keypad at the bottom, above the command bar row.
        int keypadTop = ScreenConfig.screenWidth - ScreenConfig.footerHeight
                - keypad.getPanelHeight();
        keypad.setTop( keypadTop );
    }

    private void updateScrollBar() {
        scrollBar.setBordered( false );
        scrollBar.setOffset( 7, 39 );
        scrollBar.setViewHeight( 5, ScreenConfig.screenWidth - 39
                - ScreenConfig.footerHeight - 20 );
        // The scroll extent counts itemCount plus visibleRows - 1 positions; for example 100 items
        // and 8 rows give 107.
        scrollBar.setScrollData( itemCount + ( visibleRows - 1 ), visibleRows, rowHeight );
        scrollBar.scrollTo( cursorIndex );
    }

    /**
     * Searches the item index with every encoded byte except the last and moves the list so the
     * match is the top row with the cursor on it.
     */
    private void refreshInput() {
        if ( encodedInput == null ) return;
        int inputLen = encodedInput.length;
        // the last encoded byte is not part of the search key
        byte[] key = new byte[ inputLen - 1 ];
        System.arraycopy( encodedInput, 0, key, 0, inputLen - 1 );
        short index = itemLoader.search( key );
        // With no match the list stays where it is, except that a single encoded byte sends it
        // back to the first row.
        if ( index == -1 ) {
            if ( inputLen == 1 ) {
                topIndex = 0;
                cursorIndex = 0;
                rowOffset = 0;
            }
            renderBuffer();
            return;
        }
        topIndex = index;
        cursorIndex = index;
        scrollBar.scrollTo( cursorIndex );
        rowOffset = 0;
        renderBuffer();
    }

    /**
     * At most one blink task runs; handleMenuKey cancels it and clears the field, so this can
     * schedule a new 500 ms task.
     */
    private void startBlink()
    {
        if ( blinkTask == null ) {
            blinkTask = new BlinkTask2( this );
            timer.schedule( blinkTask, 500L, 500L );
        }
    }

    /**
     * Works in two steps: the first call shows the options panel over a copy of the back buffer,
     * and the second reads the chosen row and acts on it.
     */
    private void handleMenuKey()
    {
        if ( !inOptions ) {
            if ( blinkTask != null ) {
                blinkTask.cancel();
                blinkTask = null;
            }
            optionsPanel.showSmall( backBuffer );
            byte[][] singleMenu = { { 8, 66, 6, 47, 27 },
                    { 54, 60, 93, -33, 0, 24, 6, 58, 1, 2, 114, 1 }, { 12, 0, 29, 25, 22, 1 } };
            byte[][] multiMenu = { { 8, 66, 6, 47, 27, -33, -57, 32, 1, -58 },
                    { 8, 66, 6, 47, 27, -33, -57, 26, -58 },
                    { 54, 60, 93, -33, 0, 24, 6, 58, 1, 2, 114, 1 }, { 12, 0, 29, 25, 22, 1 } };
            // The multi-selection menu has one extra row, so its indices are one higher: with more
            // than one tick, 1 sets intersect false, 2 sets it true, 3 clears ticks and 4 opens
            // the reader; with one tick, 1 sets intersect false, 2 clears and 3 opens the reader.
            optionsPanel.setItems(
                    checkedCount > 1 ? multiMenu : singleMenu,
                    this );
            optionsPanel.setSelectedIndex( 1 );
            inOptions = true;
        } else {
            bufferDirty = true;
            inOptions = false;
            int selected = optionsPanel.getSelectedIndex();
            ByteMerger merger = new ByteMerger( midlet );
            // With nothing ticked, only choice 3 (the reader in the single menu) does anything;
            // any other choice just resumes the blink.
            if ( checkedCount != 0 || selected == 3 ) {
                if ( checkedCount > 1 ) {
                    switch ( selected ) {
                        case 1:
                            merger.intersect = false;
                            break;
                        case 2:
                            merger.intersect = true;
                            break;
                        case 3:
                            resetChecks();
                            startBlink();
                            repaint();
                            return;
                        case 4:
                            openPracticeScreen();
                            repaint();
                            return;
                    }
                } else {
                    switch ( selected ) {
                        case 1:
                            merger.intersect = false;
                            break;
                        case 2:
                            resetChecks();
                            startBlink();
                            repaint();
                            return;
                        case 3:
                            openPracticeScreen();
                            repaint();
                            return;
                    }
                }
                short count = 0;
                selectedIds = new short[ checkedCount ];
                for ( short i = 0; i < itemCount; i++ ) {
                    if ( checked[ i ] ) {
                        // list positions in this range map to shifted ids
                        if ( i >= 14190 && i < 14430 ) {
                            selectedIds[ count ] = (short) ( i + 99 );
                        } else if ( i >= 14430 && i < 14529 ) {
                            selectedIds[ count ] = (short) ( i - 240 );
                        } else {
                            selectedIds[ count ] = i;
                        }
                        count++;
                    }
                }
                VerseCanvas verseCanvas = new VerseCanvas( midlet, this );
                byte[] verses;
                // A null or empty merge result shows a message dialog that waits for -7 or -5;
                // otherwise the verses go to the new VerseCanvas and screenPending makes this
                // canvas bind its shared parts again when it comes back.
                if ( ( verses = merger.mergeRecords( selectedIds ) ) == null || verses.length == 0 ) {
                    byte[] msg = { 21, 27, 12, 10, 30, -33, 32, 1, 18, 41, -33, 24, 69, 11, -51 };
                    overlay = new MessageDialog( midlet );
                    overlayVisible = true;
                    overlayState = 1;
                    overlay.show( this, (byte) 13, msg, (byte) 2, (byte) 1, 0 );
                } else {
                    screenPending = true;
                    verseCanvas.setEntries( verses );
                    midlet.display.setCurrent( verseCanvas );
                }
            } else startBlink();
        }
        repaint();
    }

    /**
     * Opens a ReaderScreen on resource entry 5 with this canvas as the screen to return to;
     * screenPending makes the next paint here bind the keypad and scroll bar again.
     */
    private void openPracticeScreen()
    {
        ReaderScreen reader = new ReaderScreen( midlet, midlet.n_font );
        byte[] title = { 12, 0, 29, 25, 22, 1 };
        screenPending = true;
        ResourceReader resources = new ResourceReader( midlet );
        reader.loadData( resources.readResourceEntry( 5, "/mth.hl/mth.1" ), title,
                this, 5 );
        midlet.display.setCurrent( reader );
    }

    /**
     * Hides the message overlay and forces a full repaint from the back buffer so the dialog is
     * wiped out.
     */
    public final void dismissOverlay()
    {
        overlayVisible = false;
        overlay = null;
        overlayState = 0;
        bufferDirty = true;
        startBlink();
    }

    /**
     * Replaces the flags with a new all-false array of the same size and redraws the list.
     */
    private void resetChecks()
    {
        checked = null;
        checked = new boolean[ itemCount ];
        checkedCount = 0;
        renderBuffer();
        repaint();
    }

    /**
     * Draws the candidate glyphs of one number key as a row of square cells, each glyphHeight
     * wide, with the selected cell darker. The row is reversed: cell 0 shows the last glyph, so
     * the glyph at selectedIndex is in cell glyphCount - selectedIndex - 1.
     */
    private void drawCells( Graphics g, int key )
    {
        byte digit = (byte) ( key - KEY_NUM0 );
        int glyphCode = 0;
        short areaWidth = (short) ( ScreenConfig.screenHeight - 30 );
        short areaHeight = (short) ( ScreenConfig.screenWidth - ScreenConfig.footerHeight
                - ScreenConfig.headerHeight );
        // The vertical position of the cell row.
        int rowY = ( areaHeight / 2 );
        int glyphCount = countGlyphs( digit );
        int start;
        // When the row fits it is centred: areaWidth 210, glyphHeight 20 and 4 glyphs give (210 -
        // 80) / 2 = 65, then 80 after the 15-pixel margin. Otherwise it is aligned to the right of
        // the area and moved by how far selectedIndex runs past the cells that fit.
        if ( glyphCount * textRenderer.glyphHeight > areaWidth ) {
            int fitCount = areaWidth / textRenderer.glyphHeight;
            if ( selectedIndex > fitCount - 1 )
                start = ( areaWidth - ( glyphCount - ( selectedIndex - fitCount ) ) * textRenderer.glyphHeight );
            else start = ( areaWidth - glyphCount * textRenderer.glyphHeight );
        } else {
            start = ( areaWidth - glyphCount * textRenderer.glyphHeight ) / 2;
        }
        start += 15;
        // Clips drawing to the cell row; the clip is reset to the full screen at the end so later
        // drawing is not cut off.
        g.clipRect( 14, rowY - 1, areaWidth + 2,
                textRenderer.glyphHeight + 2 );
        for ( int cell = 0; cell < glyphCount; cell++ ) {
            int glyphPos = glyphCount - ( cell ) - 1;
            if ( ( cell ) == glyphCount - selectedIndex - 1 ) {
                g.setColor( 0xC4955B );
            } else {
                g.setColor( 0xFDDD9F );
            }
            g.fillRect( start + ( cell ) * textRenderer.glyphHeight, rowY,
                    textRenderer.glyphHeight, textRenderer.glyphHeight );
            g.setColor( 0x55261F );
            g.drawRect( start + ( cell ) * textRenderer.glyphHeight, rowY,
                    textRenderer.glyphHeight, textRenderer.glyphHeight );
            switch ( inputMode ) {
                case 0:
                    glyphCode = ExerciseCanvas.LETTER_TABLE[ digit ][ glyphPos ];
                    break;

                case 1:
                    glyphCode = ExerciseCanvas.DIGIT_TABLE[ digit ][ glyphPos ];
                    break;
            }
            // Table bytes are signed, so codes above 127 come back negative; adding 256 turns -2
            // into 254 for the width lookup.
            if ( glyphCode < 0 ) glyphCode += 256;
            byte charWidth = textRenderer.glyphWidths[ glyphCode ];
            int padX = ( textRenderer.glyphHeight - charWidth ) / 2;
            // Glyph cells lie left to right across the sheet and wrap at its width: with
            // glyphCellWidth 12 and sheet width 120, code 25 starts at offset 300, so srcX is 60
            // and srcY is two glyph rows down.
            int srcX = ( glyphCode * textRenderer.glyphCellWidth % textRenderer.glyphSheet
                    .getWidth() );
            int srcY = ( glyphCode * textRenderer.glyphCellWidth / textRenderer.glyphSheet.getWidth() )
                    * textRenderer.glyphHeight;
            // Each glyph sits at the right of its cell, so the region starts glyphCellWidth -
            // charWidth pixels in; padX then centres it in the square cell.
            int regionX = srcX + ( textRenderer.glyphCellWidth - charWidth );
            g.drawRegion( textRenderer.glyphSheet, regionX, srcY, charWidth,
                    textRenderer.glyphHeight, Sprite.TRANS_NONE, start
                            + ( cell ) * textRenderer.glyphHeight + padX, rowY, 0 );
        }
        g.setClip( 0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth );
    }

    // glyph codes reachable from each number key, one table per input mode
    private static final byte[][]   LETTER_TABLE = { { ']' }, {},
            { 0x4F, 0x47, 0x4D, 0x27 }, { 0x2B, 0x29, 0x28, 0x33, 0x49, 0x2F },
            { 0x51, 0x50, 0x53, 0x52 }, { 0x32, 0x31, 0x2E, 0x2D },
            { 0x40, 0x41, 0x3F }, { 0x3B, 0x34, 0x26, 0x4B },
            { 0x4C, 0x4E, 0x48, 0x3C, 0x30 }, { 0x1E, 0x1F, 0x3D, 0x3E } };

    private static final byte[][]   DIGIT_TABLE  = { { ']' }, {}, { 0x40, 0x41, 0x3F },
            { 0x2B, 0x29, 0x28, 0x4F, 0x47, 0x4D },
            { 0x1E, 0x1F, 0x3D, 0x3E }, { 0x51, 0x50, 0x53, 0x52 },
            { 0x32, 0x31, 0x2E, 0x2D }, { 0x34, 0x4B, 0x49, 0x2F, 0x33, 0x27 },
            { 0x30, 0x3B, 0x26 }, { 0x4C, 0x4E, 0x48, 0x3C } };

    /**
     * Returns 0 for any inputMode other than 0 or 1, and then drawCells draws no cells.
     */
    private int countGlyphs( byte digit )
    {
        int count = 0;
        switch ( inputMode ) {
            case 0:
                count = ExerciseCanvas.LETTER_TABLE[ digit ].length;
                break;

            case 1:
                count = ExerciseCanvas.DIGIT_TABLE[ digit ].length;
                break;
        }
        return count;
    }

    /**
     * Sets textOffset, textLength and cursorX so the search text is right-aligned in listWidth
     * with the cursor just to its left. It measures ever longer suffixes of encodedInput from the
     * end; the first suffix wider than listWidth puts textOffset at the next byte, and len keeps
     * the width of the part that fits. Example: listWidth 200 and a fitting tail 150 wide give
     * cursorX 47.
     */
    private void updateTextLayout()
    {
        if ( inputBuffer == null || inputBuffer.length() <= 0 ) {
            this.cursorX = listWidth - 3;
            textLength = 0;
            textOffset = 0;
            return;
        }
        textLength = inputBuffer.length();
        textOffset = 0;
        short len = 0;
        short width = listWidth;
        textRenderer.shape( encodedInput, textLength );
        for ( int i = textLength; i > 0; i-- ) {
            len = midlet.loader.measureSmallWidth( encodedInput, i - 1, textLength );
            if ( len > width ) {
                len = midlet.loader.measureSmallWidth( encodedInput, i, textLength );
                textOffset = i;
                break;
            }
        }
        this.cursorX = width - len - 3;
    }

    /**
     * Commits the candidate glyph for a number key at the end of the input, encodes the buffer
     * again and jumps the list to the new match.
     */
    private void appendChar( int key )
    {
        byte digit = (byte) ( key - KEY_NUM0 );
        char glyph = ' ';
        int position = inputLength;
        if ( position > 10 ) {
            bufferDirty = true;
            return;
        }
        switch ( inputMode ) {
            case 0:
                glyph = (char) ExerciseCanvas.LETTER_TABLE[ digit ][ selectedIndex ];
                break;

            case 1:
                glyph = (char) ExerciseCanvas.DIGIT_TABLE[ digit ][ selectedIndex ];
                break;
        }
        // position equals inputLength, so the glyph is always appended at the end.
        inputBuffer.insert( position, glyph );
        encodedInput = null;
        encodedInput = ResourceTextUtil.stringBufferToBytes( inputBuffer );
        // Layout must run before refreshInput, because refreshInput calls renderBuffer, which
        // draws with the new textOffset, textLength and cursorX.
        updateTextLayout();
        refreshInput();
        bufferDirty = true;
        inputLength++;
    }

    /**
     * Drops any pending candidate and its timeout, then removes the last committed character and
     * searches again with what is left; on empty input only the pending state is cleared.
     */
    private void deleteChar()
    {
        keyPending = false;
        if ( keyTimeoutTask != null ) keyTimeoutTask.cancel();
        if ( inputLength != 0 ) {
            int lastPos = inputLength;
            inputBuffer.deleteCharAt( lastPos - 1 );
            encodedInput = null;
            encodedInput = ResourceTextUtil.stringBufferToBytes( inputBuffer );
            updateTextLayout();
            refreshInput();
            inputLength--;
        }
        selectedIndex = 0;
        lastKey = Integer.MAX_VALUE;
        bufferDirty = true;
        repaint();
    }

    /**
     * Keys are ignored while loading or while the options panel reports it is hidden; with the
     * overlay up, only -7 and -5 act, and only in overlay state 1.
     */
    protected final void keyPressed( int key )
    {
        if ( inOptions && optionsPanel.isHidden() || loading ) return;
        if ( overlayVisible ) {
            if ( overlayState == 1 ) {
                if ( key == -7 || key == -5 ) {
                    overlay.dismiss();
                    this.dismissOverlay();
                }
            }
            return;
        }
        byte digit = (byte) ( key - KEY_NUM0 );
        switch ( key ) {
            case -8: {
                deleteChar();
                return;
            }
            case -7: {
                handleMenuKey();
                return;
            }
            // Leaves the menu if it is open; otherwise goes back to returnScreen.
            case -6: {
                if ( inOptions ) {
                    inOptions = false;
                    startBlink();
                    bufferDirty = true;
                    repaint();
                } else {
                    midlet.display.setCurrent( (ItemListCanvas) returnScreen );
                    return;
                }
                return;
            }
            case -5: {
                if ( inOptions ) {
                    handleMenuKey();
                    return;
                }
                // Toggles the tick under the cursor and keeps checkedCount in step.
                checked[ cursorIndex ] = !checked[ cursorIndex ];
                if ( checked[ cursorIndex ] ) {
                    checkedCount++;
                } else {
                    checkedCount--;
                }
                renderBuffer();
                repaint();
                return;
            }
            case -2: {
                if ( inOptions ) {
                    optionsPanel.moveCursor( key );
                    repaint();
                    return;
                }
                // visible is the number of rows on the current page: with itemCount 10,
                // visibleRows 8 and topIndex 5 it is 5. At the last visible row the page scrolls
                // by one instead of moving the cursor, but never past the last entry.
                boolean needUpdate = false;
                int visible = topIndex + visibleRows;
                if ( visible > itemCount )
                    visible = itemCount - topIndex;
                else visible = visibleRows;
                if ( rowOffset + 1 >= visible ) {
                    if ( cursorIndex + 1 < itemCount ) {
                        cursorIndex++;
                        topIndex++;
                        needUpdate = true;
                    }
                } else {
                    cursorIndex++;
                    rowOffset++;
                    needUpdate = true;
                }
                if ( needUpdate ) {
                    scrollBar.scrollDown();
                    renderBuffer();
                    repaint();
                }
                return;
            }
            case -1: {
                if ( inOptions ) {
                    optionsPanel.moveCursor( key );
                    repaint();
                    return;
                }
                boolean needUpdate = false;
                // At the top row the page scrolls up one, unless the cursor is on the first entry.
                if ( cursorIndex == topIndex ) {
                    if ( cursorIndex != 0 ) {
                        cursorIndex--;
                        topIndex--;
                        needUpdate = true;
                    }
                } else {
                    cursorIndex--;
                    rowOffset--;
                    needUpdate = true;
                }
                if ( needUpdate ) {
                    scrollBar.scrollUp();
                    renderBuffer();
                    repaint();
                }
                return;
            }
        }
        // Multi-tap: the same key again moves to the next glyph and wraps, so key 4 with four
        // glyphs gives 0, 1, 2, 3, 0; a different key first commits the old one, then starts at
        // glyph 0.
        if ( digit >= 0 && digit <= 9 && digit != 1 ) {
            if ( keyPending ) {
                if ( lastKey == key ) {
                    int glyphCount = countGlyphs( digit );
                    selectedIndex = ( selectedIndex < glyphCount - 1 ? selectedIndex + 1
                            : 0 );
                } else {
                    appendChar( lastKey );
                    selectedIndex = 0;
                    lastKey = key;
                }
            } else {
                selectedIndex = 0;
                lastKey = key;
            }
            // Every digit press restarts the one-second RepaintTimerTask2, so the countdown runs
            // from the last press.
            if ( keyTimeoutTask != null ) {
                keyTimeoutTask.cancel();
                keyTimeoutTask = null;
            }
            if ( keyTimeoutTask == null ) {
                keyTimeoutTask = new RepaintTimerTask2( this );
                timer.schedule( keyTimeoutTask, 1000L );
            }
            keyPending = true;
            repaint();
        }
    }

    protected final void keyReleased( int keyCode )
    {}

    /**
     * Only up and down repeat while held.
     */
    protected final void keyRepeated( int key ) {
        switch ( key ) {
            case -2:
            case -1:
                keyPressed( key );
                break;
        }
    }

    /**
     * Drag gestures reported by the shared pointer tracker become key presses: 21 acts as down and
     * 23 as up.
     */
    protected final void pointerDragged( int x, int y ) {
        midlet.mainMenu.pointerTracker.setCurrent( x, y );
        switch ( midlet.mainMenu.pointerTracker.detectGesture() ) {
            case 21:
                keyPressed( -2 );
                return;
            case 23:
                keyPressed( -1 );
                break;
            case 22:
                keyPressed( -4 );
                return;
            case 24:
                keyPressed( -3 );
                return;
        }
    }

    protected final void pointerPressed( int x, int y ) {
        midlet.mainMenu.pointerTracker.setStart( x, y );
        if ( keypadVisible ) keypad.pointerPressed( x, y );
        // A tap on the title icon toggles the keypad.
        if ( x > iconX && y > iconY
                && x < iconX + ScreenConfig.keypadIcon.getWidth()
                && y < iconY + ScreenConfig.keypadIcon.getHeight() ) {
            keypadVisible = !keypadVisible;
            bufferDirty = true;
            repaint();
        }
    }

    /**
     * Gestures ending at release map to the soft keys: 31 to -6, 32 to -5 and 33 to -7.
     */
    protected final void pointerReleased( int x, int y ) {
        midlet.mainMenu.pointerTracker.setEnd( x, y );
        switch ( midlet.mainMenu.pointerTracker.detectGesture() ) {
            case 31:
                keyPressed( -6 );
                break;
            case 32:
                keyPressed( -5 );
                break;
            case 33:
                keyPressed( -7 );
                break;
        }
        if ( keypadVisible ) keypad.pointerReleased( x, y );
    }

    /**
     * Builds everything the canvas needs, in dependency order: the back buffer, the tiled top bar,
     * the check box frames, whose width sets stripWidth, and the list strip, whose tile height
     * sets rowHeight; then the keypad, the items, the tick flags and visibleRows. The first
     * renderBuffer runs while loading is still true so cursorImage is captured. Example:
     * screenWidth 320, footerHeight 40 and rowHeight 30 give (320 - 79) / 30 = 8 visible rows.
     */
    static void loadResources( ExerciseCanvas canvas )
    {
        canvas.backBuffer = Image.createImage( ScreenConfig.screenHeight,
                ScreenConfig.screenWidth );
        canvas.rightIcon = canvas.midlet.loader.loadImage( "/mth.ui/mth.sr" );
        Image tileImage = canvas.midlet.loader
                .loadImage( "/mth.ui/mth.tb/mth.gr" );
        int tileWidth = tileImage.getWidth();
        int tileHeight = tileImage.getHeight();
        canvas.listWidth = (short) ( ScreenConfig.screenHeight - ( canvas.rightIcon
                .getWidth() + 4 ) );
        canvas.cursorX = canvas.listWidth - 3;
        canvas.cursorY = 3;
        canvas.topBar = Image.createImage( canvas.listWidth, 35 );
        Graphics g = canvas.topBar.getGraphics();
        g.setColor( 0xF6DC89 );
        g.fillRect( 0, 0, canvas.listWidth, 35 );
        // One extra column covers the remainder when listWidth is not a multiple of the tile
        // width.
        TiledLayer tileLayer = new TiledLayer( canvas.listWidth / tileWidth + 1, 1,
                tileImage, tileWidth, tileHeight );
        tileLayer.setPosition( 0, 0 );
        tileLayer.fillCells( 0, 0, tileLayer.getColumns(), tileLayer.getRows(),
                1 );
        tileLayer.paint( g );
        canvas.checkImages = canvas.midlet.loader.loadImageFrames(
                "/mth.ui/mth.op/mth.sl", 2, true );
        Image[] arrows = canvas.midlet.loader.loadImageFrames(
                "/mth.ui/mth.op/mth.sd",
                2, false );
        short arrowWidth = (short) arrows[ 0 ].getWidth();
        tileImage = canvas.midlet.loader
                .loadImage( "/mth.ui/mth.op/mth.ct" );
        tileWidth = tileImage.getWidth();
        tileHeight = tileImage.getHeight();
        canvas.stripWidth = (short) ( ScreenConfig.screenHeight - 5
                - ( canvas.checkImages[ 0 ].getWidth() + 10 ) - 10 );
        canvas.rowHeight = (short) tileHeight;
        canvas.listStrip = Image.createImage( canvas.stripWidth, tileHeight );
        g = canvas.listStrip.getGraphics();
        tileLayer = new TiledLayer( canvas.stripWidth / tileWidth + 1, 1, tileImage,
                tileWidth, tileHeight );
        tileLayer.setPosition( 0, 0 );
        tileLayer.fillCells( 0, 0, tileLayer.getColumns(), tileLayer.getRows(),
                1 );
        tileLayer.paint( g );
        g.setColor( 0xF6EFC0 );
        // Both ends of the strip are cleared to the pale background before the arrow frames are
        // drawn on them.
        g.fillRect( 0, 0, arrowWidth, tileHeight );
        g.fillRect( canvas.stripWidth - arrowWidth, 0, arrowWidth, tileHeight );
        g.drawImage( arrows[ 0 ], 0, 0, 0 );
        g.drawImage( arrows[ 1 ], canvas.stripWidth - arrowWidth, 0, 0 );
        canvas.attachKeypad();
        canvas.items = canvas.itemLoader.loadEntries(
                "/mth.qu/Items" );
        canvas.itemCount = canvas.items.length;
        canvas.checked = new boolean[ canvas.itemCount ];
        canvas.visibleRows = ( ScreenConfig.screenWidth - ( 39 + ScreenConfig.footerHeight ) )
                / canvas.rowHeight;
        if ( canvas.itemCount < canvas.visibleRows ) canvas.visibleRows = canvas.itemCount;
        canvas.updateScrollBar();
        canvas.renderBuffer();
        canvas.startBlink();
        canvas.midlet.loading.stopPreview();
        canvas.loading = false;
        // Cleared after loading ends, so no paint in between starts a second LoadRunner.
        canvas.loadStarted = false;
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Static accessors let other classes in the package read and set the cursor and multi-tap
     * state held in private fields.
     */
    static boolean setCursorLine( ExerciseCanvas canvas, boolean value )
    {
        return canvas.cursorLine = value;
    }

    static boolean isCursorLine( ExerciseCanvas canvas )
    {
        return canvas.cursorLine;
    }

    static boolean markCursorDirty( ExerciseCanvas canvas, boolean value )
    {
        return canvas.cursorDirty = true;
    }

    static boolean clearKeyPending( ExerciseCanvas canvas, boolean value )
    {
        return canvas.keyPending = false;
    }

    static int getLastKey( ExerciseCanvas canvas )
    {
        return canvas.lastKey;
    }

    /**
     * Commits key through appendChar, which uses the current selectedIndex and inputMode.
     */
    static void appendKey( ExerciseCanvas canvas, int key )
    {
        canvas.appendChar( key );
    }

    static int resetSelection( ExerciseCanvas canvas, int value )
    {
        return canvas.selectedIndex = 0;
    }

}
