/*
 * Lays out and paints a vertically scrolling menu of byte-encoded labels in one of two modes:
 * large, drawn over a full background, or small, drawn inside a framed panel that is built once
 * from border tiles. showLarge or showSmall must run before setItems, because setItems derives row
 * counts, positions and page counts from the item, cursor and dot images those methods select.
 * paintList draws the visible window of rows with the cursor image on the cursor row, a column of
 * dots marking the selected item within its page, and a row of page dots. moveCursor and
 * setSelectedIndex keep the selection as cursorRow plus scrollOffset and recompute the page
 * through updatePageIndex. In small mode the first paint starts a ProgressThread with this
 * painter, and static accessors let other classes read and change hidden, viewHeight and scrollY.
 */
package Prilavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Draws a scrollable list of highlightable items on the screen. Portable
 * across different screen sizes.
 */
public final class ScrollListPainter {

  /**
   * Number of items, set from the array length in setItems.
   */
  private int itemTotal = 9;
  /**
   * Color passed to setColor before each inactive indicator dot is drawn.
   */
  private int highlightColor = 13553358;
  private HablolMatin app;
  /**
   * Vertical space between rows: 0 in large mode, 4 in small mode.
   */
  private int rowGap;
  /**
   * Rows shown at once; setItems recomputes it and caps it at itemTotal.
   */
  private int visibleRows = 5;
  /**
   * Number of dots in the vertical indicator column; items are grouped into pages of this size.
   */
  private int itemsPerPage;
  /**
   * itemTotal divided by itemsPerPage, rounded up.
   */
  private int pageTotal;
  /**
   * Zero-based page that holds the selected item.
   */
  private int pageIndex = 0;
  /**
   * Y of the first dot in the vertical indicator column.
   */
  private int gridTop;
  /**
   * Y offset added to every row: 0 in large mode, the header height in small mode.
   */
  private int listTop = 0;
  /**
   * Offset that centres the block of visible rows vertically.
   */
  private int firstRowY;
  private int rowHeight = 25;
  /**
   * Zero-based index of the first visible item; the selected item number is cursorRow +
   * scrollOffset.
   */
  private int scrollOffset = 0;
  /**
   * One-based row of the cursor within the visible window.
   */
  private int cursorRow = 1;
  private boolean scrollActive = false;
  /**
   * Set by showLarge and showSmall; while set, paintList draws the background or panel frame
   * before the rows.
   */
  private boolean needsRedraw = false;
  private boolean wrapEnabled = false;
  private Image background;
  private int textX;
  private int itemWidth;
  private int selectorHalfWidth = 3; // Width of scroll indicator tiles, divided by 2
  private int selectorHeight = 7; // Height of scroll indicator tiles
  private int dotsY; // Vertical position of scroll indicator dots
  private Image itemImage;
  private Image selectedImage;
  private Image activeDotImage; // Scroll indicator: active dot
  private Image inactiveDotImage; // Scroll indicator: inactive dot
  private Image plainSelectorImage;
  private Image plainSelectorEdge;
  private Image selectorImage;
  private Image selectorEdgeImage;
  private Image plainItemImage;
  private Image loadedItemImage;
  private Image plainCursorImage;
  private Image loadedCursorImage;
  private boolean plainAssetsLoaded = false; // Whether the small-mode assets are loaded
  private boolean assetsLoaded = false; // Whether the large-mode assets are loaded
  private int viewWidth; // View window width
  private int viewHeight;
  /**
   * Vertical shift of the small-mode frame, changed from outside through the static accessors.
   */
  private int scrollY;
  private int borderWidth; // Width of the small-mode border
  private int panelHeight;
  /**
   * Set by setItems and setSelectedIndex; the next paintList draws the title layer and clears it.
   */
  private boolean repaintAll = true;
  /**
   * While set, moveCursor ignores keys and paintList draws no rows.
   */
  private boolean hidden = false;
  private boolean largeScreen = false;
  public Canvas canvas;
  private byte[][] items;
  /**
   * Middle row, where the cursor stays while the list scrolls.
   */
  private int halfVisibleRows;
  private byte imageSizeIndex = 0;
  private int borderColor = 16777183;
  private Image bottomBorderImage;
  private Image topBorderImage;
  private Image middleBorderImage;

  /**
   * Instantiates a new scroll list.
   *
   * @param hablolMatin the hablol matin
   */
  public ScrollListPainter(final HablolMatin hablolMatin) {
    this.app = hablolMatin;
  }

  /**
   * Loads the item and cursor images for the current screen mode.
   */
  private void loadItemImages() {
    // Load the larger set of graphic assets for big screens
    if (this.largeScreen) {
      // Each path gives two frames, the cursor image first and then the plain item image; the
      // large path depends on imageSizeIndex, so that must be set first.
      Image[] imageFrames = this.app.loader.loadImageFrames(
              "/mth.mn/mth.opf/mth." + this.imageSizeIndex + "/mth.bu", 2, true);
      this.loadedCursorImage = imageFrames[0];
      this.loadedItemImage = imageFrames[1];
    } // Load the smaller set of components
    else {
      Image[] frames = this.app.loader.loadImageFrames(
              "/mth.mn/mth.opm/mth.bu", 2, true);
      this.plainCursorImage = frames[0];
      this.plainItemImage = frames[1];
    }
  }

  /**
   * Loads the scroll indicator images for the current screen mode.
   */
  private void loadSelectorImages() {
    // Load the larger set of graphic assets for big screens
    if (this.largeScreen) {
      // Frames are the active dot first, then the inactive dot.
      Image[] selectorImages = this.app.loader.loadImageFrames(("/mth.mn/mth.opf/mth."
              + this.imageSizeIndex) + "/mth.of", 2, true);
      this.selectorImage = selectorImages[0];
      this.selectorEdgeImage = selectorImages[1];
    } else {
      // Load the smaller scroll indicator images
      Image[] frames = this.app.loader.loadImageFrames(
              "/mth.mn/mth.opm/mth.of", 2, true);
      this.plainSelectorImage = frames[0];
      this.plainSelectorEdge = frames[1];
    }
  }

  /**
   * Sets the list of items. Supports highlighting and scrolling.
   *
   * @param objects the list of items.
   * @param canvas the canvas upon which to show the list of items..
   */
  public final void setItems(byte[][] objects, Canvas canvas) {
    // A new list forces a full repaint that includes the title layer.
    this.canvas = canvas;
    this.repaintAll = true;

    // Calculate the view window size and number of visible lines
    if (this.largeScreen) {
      // Force odd number of rows to center the cursor
      if (((ScreenConfig.screenWidth - (ScreenConfig.headerHeight / 2 + ScreenConfig.footerHeight)
              - 2 * this.selectorImage.getHeight()) / 
              (this.loadedItemImage.getHeight() + this.rowGap)) % 2 != 0) {
        // Throughout this class, ScreenConfig.screenWidth is used as the vertical extent and
        // screenHeight as the horizontal one. Example: 280 free pixels with 40-pixel rows gives 7
        // rows; an even result is reduced by one.
        this.visibleRows = (ScreenConfig.screenWidth - (ScreenConfig.headerHeight / 2 + ScreenConfig.footerHeight) - 2 * this.selectorImage.getHeight()) / (this.loadedItemImage.getHeight() + this.rowGap);
      } else {
        this.visibleRows = (ScreenConfig.screenWidth - (ScreenConfig.headerHeight / 2 + ScreenConfig.footerHeight) - 2 * this.selectorImage.getHeight()) / (this.loadedItemImage.getHeight() + this.rowGap) - 1;
      }
      // For example, 7 rows give a middle row of 4, and 5 rows give 3.
      this.halfVisibleRows = ((this.visibleRows) / 2) + 1;

      // The view leaves out the header and footer, and its width spans the whole screen.
      this.viewHeight = ScreenConfig.screenWidth - ScreenConfig.footerHeight - ScreenConfig.headerHeight;
      this.viewWidth = ScreenConfig.screenHeight;
    } else {
      this.visibleRows = 5;
      // Small mode uses the panel size and border width computed in showSmall, so showSmall must
      // have run first.
      this.viewHeight = panelHeight;
      this.viewWidth = borderWidth;
      this.halfVisibleRows = (this.visibleRows / 2 + 1);
    }
    // Every new list starts with its first item selected.
    this.scrollOffset = 0;
    this.cursorRow = 1;

    // Populate the items array 
    this.items = objects;

    this.itemWidth = 0;
    this.rowHeight = 0;
    this.itemTotal = this.items.length;

    // If row limit is greater for choice grid, cap it at the number of list items
    // otherwise there will be too much space between rows.
    if (this.itemTotal < this.visibleRows) {
      // halfVisibleRows was computed before this cap, so it keeps the value of the uncapped count.
      this.visibleRows = this.itemTotal;
    }

    // itemImage is the one chosen by showLarge or showSmall; it stays null until one of them has
    // run.
    this.itemWidth = this.itemImage.getWidth();
    this.rowHeight = this.itemImage.getHeight();
    // Centres an item horizontally; for example, a 240-pixel span and a 200-pixel item give x 20.
    this.textX = (ScreenConfig.screenHeight - this.itemWidth) / 2;

    if (this.largeScreen) {
      // Centres the rows in the full vertical extent; for example, 320 pixels and 5 rows of 40
      // give 60.
      this.firstRowY = (ScreenConfig.screenWidth
              - this.visibleRows * (this.rowHeight + this.rowGap)) / 2;
      this.listTop = 0;
    } else {
      this.firstRowY = (this.viewHeight - this.visibleRows * (this.rowHeight + this.rowGap)) / 2;
      this.listTop = ScreenConfig.headerHeight;
    }

    // Dots that fit in the view after three item heights are set aside; for example, view 240,
    // item 40 and dot 7 give (240 - 120) / 7 = 17.
    this.itemsPerPage = (this.viewHeight - 3 * this.itemImage.getHeight()) / this.inactiveDotImage.getHeight();

    if (this.itemTotal < this.itemsPerPage) {
      this.itemsPerPage = this.itemTotal;
    }

    if (this.largeScreen) {
      // Centres the column of dots vertically; small mode also adds listTop.
      this.gridTop = (ScreenConfig.screenWidth - this.itemsPerPage * this.selectorHeight) / 2;
    } else {
      this.gridTop = this.listTop + (this.viewHeight - this.itemsPerPage * this.selectorHeight) / 2;
    }

    // Round up
    this.pageTotal = this.itemTotal / this.itemsPerPage;
    // For example, 17 items at 5 per page give 3 full pages plus 1.
    if (this.itemTotal % this.itemsPerPage != 0) {
      this.pageTotal++;
    }

    // Page dots sit half a dot height below the last visible row.
    this.dotsY = this.firstRowY + (this.visibleRows * (this.rowHeight + this.rowGap)) + (this.selectorHeight / 2);

    if (this.largeScreen) {
      // In large mode q_font lays out one line as wide as an item image.
      this.app.q_font.setLineWidth(itemWidth);
      this.app.q_font.setLinesPerPage(1);
    }
  }

  /**
   * Renders the scrollable list of highlightable items.
   *
   * @param g the graphics context
   */
  protected final void paintList(Graphics g) {

    // The first paint after setItems or setSelectedIndex draws the title layer. In small mode it
    // then starts a ProgressThread and draws nothing else on this pass.
    if (this.repaintAll) {
      this.app.mainMenu.getTitleLayer().setPosition(0, 0);
      this.app.mainMenu.getTitleLayer().paint(g);
      this.repaintAll = false;
      if (!this.largeScreen) {
        ProgressThread slideIn = new ProgressThread(this);
        slideIn.start();
        return;
      }
    }

    if (this.needsRedraw) {
      if (this.largeScreen) {
        // In large mode the view size equals the screen minus header and footer, so both offsets
        // come to 0.
        g.drawImage(this.background,
                (ScreenConfig.screenHeight - this.viewWidth) / 2,
                ((ScreenConfig.screenWidth - ScreenConfig.footerHeight - ScreenConfig.headerHeight)
                - this.viewHeight) / 2,
                0);
      } else {
        // Clips to the panel's column, moved up by scrollY, starting 15 pixels above listTop and
        // 10 pixels taller than the view.
        g.clipRect((ScreenConfig.screenHeight - this.viewWidth) / 2,
                (this.listTop - this.scrollY) - 15,
                this.viewWidth,
                (this.viewHeight + 10));
        // While hidden, the background and title are redrawn under the moving frame.
        if (this.hidden) {
          g.drawImage(this.background, 0, 0, 0);
          this.app.mainMenu.getTitleLayer().setPosition(0, 0);
          this.app.mainMenu.getTitleLayer().paint(g);
        }
        // The middle section starts one pixel inside the top border and the bottom border one
        // pixel inside the middle; the top border is drawn last, so it covers its seam.
        g.drawImage(this.middleBorderImage,
                ((ScreenConfig.screenHeight - this.viewWidth) / 2) + 1,
                (this.listTop + this.topBorderImage.getHeight()) - 1 - this.scrollY,
                0);
        g.drawImage(this.bottomBorderImage,
                (ScreenConfig.screenHeight - this.viewWidth) / 2,
                ((this.listTop + this.topBorderImage.getHeight()) + this.middleBorderImage.getHeight()) - 1 - this.scrollY,
                0);
        g.drawImage(this.topBorderImage,
                (ScreenConfig.screenHeight - this.viewWidth) / 2,
                this.listTop - this.scrollY,
                0);
        // Restores a full-screen clip before the rows are drawn.
        g.setClip(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
      }

      // When hidden, only the frame is drawn.
      if (this.hidden) {
        return;
      }
    }

    if (!this.hidden) {
      // Draws items scrollOffset up to scrollOffset + visibleRows - 1. For example, offset 3 with
      // 5 rows draws indexes 3 to 7, so the window must stay within itemTotal, as moveCursor and
      // setSelectedIndex keep it.
      int rowEnd = this.scrollOffset + this.visibleRows;

      for (int i = this.scrollOffset; i < rowEnd; i++) {
        // Window rows are one-based, so a row is the cursor row when i - scrollOffset + 1 equals
        // cursorRow.
        if (((i - this.scrollOffset) + 1) == this.cursorRow) {
          // The cursor image is centred over the item column by shifting it left by half the
          // difference in width.
          g.drawImage(this.selectedImage,
                  this.textX - ((this.selectedImage.getWidth() - this.itemImage.getWidth()) / 2),
                  this.listTop + this.firstRowY + ((this.cursorRow - 1) * (this.rowHeight + this.rowGap)),
                  0);

          if (this.largeScreen) {
            this.app.q_font.setGraphics(g);
            this.app.q_font.setText(this.items[i], 0, this.items[i].length);
            short width = this.app.loader.measureSmallWidth(this.items[i], 0, this.items[i].length);
            // The text origin is offset from textX by half the difference between the item width
            // and the measured label width.
            this.app.q_font.setOrigin((this.textX) - ((this.itemWidth - width) / 2),
                    this.listTop + this.firstRowY + ((this.cursorRow - 1) * (this.rowHeight + this.rowGap)));
            this.app.q_font.drawPage();
            this.app.q_font.invalidate();
          } else {
            this.app.t_font.setMaxWidth(this.itemWidth);
            this.app.t_font.setLinesPerPage(1);
            this.app.t_font.setGraphics(g);
            this.app.t_font.setText(this.items[i], 0, this.items[i].length);
            short width = this.app.loader.measureTitleWidth(this.items[i], 0, this.items[i].length);
            this.app.t_font.setOffset((this.textX) - ((this.itemWidth - width) / 2),
                    (this.listTop + this.firstRowY + ((this.cursorRow - 1) * (this.rowHeight + this.rowGap))) - 10);
            this.app.t_font.drawText();
          }
        } else {
          g.drawImage(this.itemImage,
                  this.textX,
                  this.listTop + this.firstRowY + ((i - this.scrollOffset) * (this.rowHeight + this.rowGap)), 0);
          if (this.largeScreen) {
            this.app.q_font.setGraphics(g);
            this.app.q_font.setText(this.items[i], 0, this.items[i].length);
            short width = this.app.loader.measureSmallWidth(this.items[i], 0, this.items[i].length);
            this.app.q_font.setOrigin((this.textX) - ((this.itemWidth - width) / 2),
                    this.listTop + this.firstRowY
                    + ((i - this.scrollOffset) * (this.rowHeight + this.rowGap)));
            this.app.q_font.drawPage();
            this.app.q_font.invalidate();
          } else {
            g.drawImage(this.itemImage,
                    this.textX,
                    this.listTop + this.firstRowY
                    + ((i - this.scrollOffset) * (this.rowHeight + this.rowGap)), 0);

            this.app.t_font.setMaxWidth(this.itemWidth);
            this.app.t_font.setLinesPerPage(1);
            this.app.t_font.setGraphics(g);
            this.app.t_font.setText(this.items[i], 0, this.items[i].length);
            short width = this.app.loader.measureTitleWidth(this.items[i], 0, this.items[i].length);
            this.app.t_font.setOffset(
                    (this.textX) - ((this.itemWidth - width) / 2),
                    ((this.listTop + this.firstRowY
                    + ((i - this.scrollOffset) * (this.rowHeight + this.rowGap))) - 10));

            this.app.t_font.drawText();
          }
        }
      }

      // Display scroll indicator grid
      int dotCount = this.itemsPerPage;
      // The last page may hold fewer items; for example, 17 items at 5 per page leave 2 dots on
      // page 4.
      if (this.pageIndex + 1 == this.pageTotal & this.itemTotal % this.itemsPerPage != 0) {
        dotCount = this.itemTotal % this.itemsPerPage;
      }

      for (int i = 0; i < dotCount; i++) {
        // Lights the dot at the selected item's position within its page. For example, item 7 at 5
        // per page is on page 1, so dot i = 1 is lit because 1 + 1 + 5 = 7.
        if ((this.cursorRow + this.scrollOffset == this.itemsPerPage) & i == (this.itemsPerPage - 1)) {
          g.drawImage(this.activeDotImage,
                  this.textX - (4 * this.selectorHalfWidth),
                  this.gridTop + (i * this.selectorHeight), 0);
        } else if (i + 1 + (this.pageIndex * this.itemsPerPage) == this.cursorRow + this.scrollOffset) {
          // Mark the current item
          g.drawImage(this.activeDotImage,
                  this.textX - (4 * this.selectorHalfWidth),
                  this.gridTop + (i * this.selectorHeight), 0);
        } else {
          g.setColor(highlightColor);
          g.drawImage(this.inactiveDotImage,
                  this.textX - (4 * this.selectorHalfWidth),
                  this.gridTop + (i * this.selectorHeight), 0);
        }
      }

      // Display the horizontal scroll position indicator
      if (this.pageTotal > 1) {
        for (int i = 0; i < this.pageTotal; i++) {
          if (i == this.pageIndex) {
            // Centres pageTotal dots, each two half-widths wide; for example, width 240, 4 pages
            // and half-width 3 start at (240 - 24) / 2 = 108.
            g.drawImage(this.activeDotImage, ((this.viewWidth - ((this.pageTotal * this.selectorHalfWidth) << 1)) / 2) + ((i * this.selectorHalfWidth) << 1), this.dotsY, 0);
          } else {
            g.drawImage(this.inactiveDotImage, ((this.viewWidth - ((this.pageTotal * this.selectorHalfWidth) << 1)) / 2) + ((i * this.selectorHalfWidth) << 1), this.dotsY, 0);
          }
        }
      }
      this.app.mainMenu.drawLabels(g, (byte) 3, (byte) 0, (byte) 5);
    }
  }

  /**
   * Moves cursor between up an down arrow keys
   *
   * @param direction the direction the cursor should move (-1=up, -2=down).
   */
  public final void moveCursor(int direction) {
    if (this.hidden) {
      return;
    }

    // Moving up moves the cursor while the selection is in the top half with no scroll, in the
    // last stretch, or when all items fit; otherwise it scrolls. From the first item it wraps to
    // the last: 9 items and 5 rows give offset 4 and cursor 5.
    if (direction == -1) { // Cursor up
      if ((this.cursorRow < this.halfVisibleRows + 1 && this.cursorRow > 1 && this.scrollOffset == 0)
              || (this.cursorRow + this.scrollOffset > (this.itemTotal - (this.halfVisibleRows - 1)) && this.itemTotal > this.halfVisibleRows)
              || (this.cursorRow + this.scrollOffset > 1 && this.visibleRows == this.itemTotal)) {
        this.cursorRow--;
      } else if (this.scrollOffset > 0) {
        this.scrollOffset--;
      } else {
        this.cursorRow = this.halfVisibleRows;
        this.scrollOffset = this.itemTotal - this.halfVisibleRows;

        if (this.cursorRow + this.scrollOffset > (this.itemTotal - this.halfVisibleRows)) {
          this.scrollOffset = this.itemTotal - this.visibleRows;
          this.cursorRow = this.itemTotal - this.scrollOffset;
        }
      }
    } else if (direction == -2) { // Cursor down
      // With 9 items, 5 rows and middle row 3, the cursor moves through items 1 to 3, the window
      // scrolls through items 4 to 7, the cursor moves through items 8 and 9, and then it wraps to
      // item 1.
      if ((this.cursorRow < this.halfVisibleRows & this.itemTotal > this.halfVisibleRows)
              | (this.cursorRow + this.scrollOffset >= (this.itemTotal - (this.halfVisibleRows - 1)) && this.cursorRow + this.scrollOffset != this.itemTotal)
              | (this.itemTotal == this.visibleRows & this.cursorRow < this.itemTotal)) {
        this.cursorRow++;
      } else if (this.scrollOffset < this.itemTotal - this.visibleRows) {
        this.scrollOffset++;
      } else {
        this.scrollOffset = 0;
        this.cursorRow = 1;
        this.updatePageIndex();
      }
    }

    // After each move the title font is reset to one line of item width.
    this.app.t_font.setMaxWidth(this.itemWidth);
    this.app.t_font.setLinesPerPage(1);
    this.updatePageIndex();
  }

  /**
   * Gives ceil(selected / itemsPerPage) - 1; for example, at 5 per page item 10 is page 1 and item
   * 11 is page 2.
   */
  private void updatePageIndex() {
    this.pageIndex = ((this.cursorRow + this.scrollOffset) / this.itemsPerPage) - 1;
    if ((this.cursorRow + this.scrollOffset) % this.itemsPerPage != 0) {
      this.pageIndex += 1;
    }
  }

  /**
   * Checks whether the list is hidden.
   *
   * @return true, if it is
   */
  public final boolean isHidden() {
    return this.hidden;
  }

  /**
   * Sets the row to be highlighted.
   *
   * @param selected row number to highlight
   */
  public final void setSelectedIndex(int selected) {
    // selected is a one-based item number. Past the middle of a scrolling list, the cursor sits on
    // the middle row; near the end, the window is pinned to the last rows. For example, 9 items
    // and 5 rows with item 8 give offset 5, which is pinned to offset 4 with cursor row 4.
    this.repaintAll = true;

    if ((this.itemTotal > this.visibleRows) & (selected > this.halfVisibleRows)) {
      this.cursorRow = this.halfVisibleRows;
      
      this.scrollOffset = selected - this.halfVisibleRows;
      
      if (this.cursorRow + this.scrollOffset > this.itemTotal - this.halfVisibleRows) {
        this.scrollOffset = this.itemTotal - this.visibleRows;
        this.cursorRow = selected - this.scrollOffset;
      }
    } else {
      // Items in the top half, and lists that fit on screen, are shown from the top.
      this.cursorRow = selected;
      this.scrollOffset = 0;
    }

    // Work out which page we're on
    this.updatePageIndex();
  }

  /**
   * Gets the selected item number.
   *
   * @return item number highlighted
   */
  public final int getSelectedIndex() {
    // One-based number of the selected item.
    return this.cursorRow + this.scrollOffset;
  }

  /**
   * Show large version of scrolling menu.
   *
   * @param image background image
   */
  public final void showLarge(Image image) {
    this.hidden = false;
    // 0 when screenWidth is under 240, else 1; this picks the asset folder.
    this.imageSizeIndex = (byte) (ScreenConfig.screenWidth < 240 ? 0 : 1);
    this.rowGap = 0;
    this.largeScreen = true;
    this.background = image;
    // Large assets load only once, so later calls reuse the images chosen with the first
    // imageSizeIndex.
    if (!this.assetsLoaded) {
      this.loadSelectorImages();
      this.loadItemImages();
      this.assetsLoaded = true;
    }
    this.itemImage = this.loadedItemImage;
    this.selectedImage = this.loadedCursorImage;

    // Load scroll indicator graphics
    this.activeDotImage = this.selectorImage;
    this.inactiveDotImage = this.selectorEdgeImage;
    // Dot spacing and size follow the inactive dot image.
    this.selectorHalfWidth = this.inactiveDotImage.getWidth() / 2;
    this.selectorHeight = this.inactiveDotImage.getHeight();

    this.needsRedraw = true;
  }

  /**
   * Show small version of scrolling menu.
   *
   * @param image background image
   */
  public final void showSmall(Image image) {
    this.imageSizeIndex = (byte) (ScreenConfig.screenWidth < 240 ? 0 : 1);
    this.hidden = false;
    this.rowGap = 4;
    this.background = image;
    this.largeScreen = false;
    // Build the small-mode border images once
    if (!this.plainAssetsLoaded) {
      // The panel is the vertical extent, capped at 300 from 320 up, minus header and footer; for
      // example, 320 with 30 and 20 gives 250.
      this.panelHeight = ScreenConfig.screenWidth;
      if (ScreenConfig.screenWidth >= 320) {
        this.panelHeight = 300;
      }
      this.panelHeight = this.panelHeight - ScreenConfig.footerHeight - ScreenConfig.headerHeight;

      this.topBorderImage = this.app.loader.loadImage(
              "/mth.mn/mth.opm/mth." + imageSizeIndex + "/mth.he");
      // The top border's width becomes the small-mode view width.
      this.borderWidth = this.topBorderImage.getWidth();

      this.bottomBorderImage = this.app.loader.loadImage(
              "/mth.mn/mth.opm/mth." + imageSizeIndex + "/mth.fo");

      // Create the middle section of the navigation border
      this.middleBorderImage = Image.createImage(this.borderWidth - 2, this.panelHeight - (2 * this.bottomBorderImage.getHeight()));
      // The middle section is filled with borderColor, then tiled with the left strip at x 0 and
      // the right strip against its right edge.
      Graphics borderG = this.middleBorderImage.getGraphics();
      borderG.setColor(this.borderColor);
      borderG.fillRect(0, 0, this.middleBorderImage.getWidth(), this.middleBorderImage.getHeight());

      Image[] images = this.app.loader.loadImageFrames(
              "/mth.mn/mth.opm/mth.st", 2, false);
      Image sideBorderImage = images[0];
      Image rightBorderImage = images[1];
      // One column with one more row than fits covers the height; for example, 200 pixels with
      // 16-pixel tiles gives 13 rows. Cell value 1 is the strip's first tile.
      TiledLayer borderLayer = new TiledLayer(1,
              (this.middleBorderImage.getHeight() / sideBorderImage.getHeight()) + 1, sideBorderImage,
              sideBorderImage.getWidth(), sideBorderImage.getHeight());
      borderLayer.setPosition(0, 0);
      borderLayer.fillCells(0, 0, borderLayer.getColumns(), borderLayer.getRows(), 1);
      borderLayer.paint(borderG);
      borderLayer = new TiledLayer(1,
              (this.middleBorderImage.getHeight() / rightBorderImage.getHeight()) + 1, rightBorderImage,
              rightBorderImage.getWidth(), rightBorderImage.getHeight());
      // The right strip ends at the middle image's right edge, which is borderWidth - 2 wide.
      borderLayer.setPosition(this.borderWidth - 2 - rightBorderImage.getWidth(), 0);
      borderLayer.fillCells(0, 0, borderLayer.getColumns(), borderLayer.getRows(), 1);
      borderLayer.paint(borderG);

      // Load a range of assets required to display a simple scrolling list
      this.loadItemImages();
      this.loadSelectorImages();
      this.plainAssetsLoaded = true;

    }

    // Every call selects the small image set, including calls after large mode.
    this.itemImage = this.plainItemImage;
    this.selectedImage = this.plainCursorImage;
    this.activeDotImage = this.plainSelectorImage;
    this.inactiveDotImage = this.plainSelectorEdge;

    this.selectorHalfWidth = this.inactiveDotImage.getWidth() / 2;
    this.selectorHeight = this.inactiveDotImage.getHeight();
    this.needsRedraw = true;
  }

  /**
   * Each setter returns the value it assigns.
   */
  static boolean setHidden(ScrollListPainter painter, boolean hide) {

    return painter.hidden = hide;
  }

  static int getViewHeight(ScrollListPainter painter) {
    return painter.viewHeight;
  }

  static int setScrollY(ScrollListPainter painter, int scrollY) {

    return painter.scrollY = scrollY;
  }

  static int getScrollY(ScrollListPainter painter) {
    return painter.scrollY;
  }

  /**
   * Lowering scrollY moves the small-mode frame down, since it is drawn at listTop - scrollY.
   */
  static int decrementScrollY(ScrollListPainter painter, int amount) {
    return painter.scrollY -= amount;
  }

}
