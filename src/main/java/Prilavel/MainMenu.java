/*
 * Runs a main menu that slides horizontally: five icons are drawn as cropped image regions around
 * a centred one, with a title image below them and an arrow hot spot on each side. The constructor
 * creates the shared fonts and panels on the app object. loadResources must run before paint,
 * drawSelection or drawLabels, because it builds every offscreen image they draw. Key code -5
 * opens the screen chosen by selectedIndex, and -4 and -3 start a timed slide; drags and taps map
 * onto these same codes. ScreenConfig.screenHeight is used as the horizontal extent and
 * screenWidth as the vertical one.
 */
package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class MainMenu extends Canvas {
   /**
    * Built once in the constructor and kept public, so other screens can reach these shared
    * helpers through this menu.
    */
   public TouchGestureTracker pointerTracker;
   public ScrollListPainter menuController;
   public ScrollBar scrollBar;
   public PageCache pageCache;
   public EditorScreen quranPanel;
   public TextInputCanvas textPanel;
   public OverlayPanel keypad;
   public ToolScreen translationPanel;
   public ExerciseCanvas wordListPanel;
   /**
    * Stays null when app.o_font is null, because the constructor creates it only when that font
    * exists.
    */
   public DialogPanel dialogPanel;
   private HablolMatin app;
   private TiledLayer titleLayer;
   /**
    * Menu image built in loadResources from a fill colour, a grating strip, the background, the
    * bars and the arrows; paint draws it first on every frame.
    */
   private Image screenBuffer = null;
   /**
    * Patterned page background with side strips and corners, returned as a live image by
    * getBackground.
    */
   private Image menuBackground = null;
   /**
    * Header strip drawn at the top by drawSelection; its height also becomes
    * ScreenConfig.headerHeight.
    */
   private Image stageBuffer = null;
   /**
    * Footer band built by loadBackgrounds; drawLabels draws it flush with the bottom edge.
    */
   private Image footerBar = null;
   private Timer animTimer;
   /**
    * Set when a slide starts; while it is true keyPressed drops -5, -4 and -3, until setAnimating
    * clears it.
    */
   private boolean animating = false;
   /**
    * Marks that a drag has already started a slide, so the release that follows is not treated as
    * a tap.
    */
   private boolean pointerDragHandled = false;
   /**
    * Size of the first navigation arrow frame; pointerReleased uses it for the hit boxes of both
    * arrows.
    */
   private short arrowWidth;
   private short arrowHeight;
   /**
    * Label byte strings indexed by the numbers passed to drawLabels; entry 0 is empty and 0 means
    * no label, so the usable indices are 1 to 13.
    */
   private final byte[][] labelData = new byte[][]{new byte[0], {5, 1, 32, 33, 11}, {0, 24, 73, 13, 0, 93}, {2, 1, 61, 106, 69, 41}, {106, 62, 32, 25, 113, -33, 29, 1}, {0, 24, 6, 58, 1, 35}, {2, 13, 26}, {5, 27, 98, 94}, {2, 110, 113}, {9, 33, 13}, {0, 12, 15, 1, 108}, {0, 15, 6, 58, 1, 12, 28}, {59, 9, 33, 13, 28}, {0, 32, 22, 33, 109}};
   /**
    * One row of four values per icon, eight rows to match iconImages. This class reads column 0 as
    * the cropped width of a side item, and columns 2 and 3 as the start and end of the region
    * shown when the item is centred.
    */
   private short[][] itemBounds = new short[][]{{31, 68, 109, 152}, {32, 70, 115, 162}, {33, 70, 110, 153}, {36, 73, 117, 165}, {31, 67, 106, 148}, {37, 80, 127, 176}, {30, 65, 105, 147}, {30, 66, 105, 145}};
   /**
    * The rows of itemBounds for the five icons on show, filled by loadIcons with the same row
    * arrays rather than copies.
    */
   private short[][] visibleBounds;
   /**
    * Per-slot source width; itemOffsets holds the matching left edge within each icon image.
    */
   private int[] itemWidths = new int[5];
   private int scrollIndex;
   private int[] itemOffsets = new int[5];
   private short titleY;
   private short menuY;
   /**
    * Horizontal offset added to the x of every carousel item in paint; changed only through
    * addScrollX, subtractScrollX and resetScrollX.
    */
   private short scrollX;
   private byte itemCount;
   private byte centerIndex;
   /**
    * Index into the eight-icon set of the icon shown in slot 0.
    */
   private byte startIndex;
   /**
    * Absolute icon index of the centred item; it picks the screen that -5 opens.
    */
   private byte selectedIndex;
   private byte scrollStep = 15;
   private Image[] carouselImages;
   private Image[] iconImages;
   private Image[] titleImages;
   private Image[] smallTitleImages;
   private Image selectedTitle;
   /**
    * smallArrows and smallTitleImages are loaded only when screenWidth is below 240, and
    * drawSelection reads them only under the same test.
    */
   private Image[] smallArrows;
   private Image[] arrowImages;

   /**
    * Fonts are created on app before the panels that take them: textPanel takes t_font, quranPanel
    * q_font and translationPanel n_font. The fonts are not loaded until loadResources.
    */
   public MainMenu(HablolMatin app) {
      this.app = app;
      this.animTimer = new Timer();
      this.setFullScreenMode(true);
      this.scrollBar = new ScrollBar(this.app);
      this.app.q_font = new BitmapFont(this.app);
      this.app.n_font = new FontRenderer(this.app);
      this.app.t_font = new TextFont(this.app);
      this.app.numFont = new NumberFont(this.app);
      this.pointerTracker = new TouchGestureTracker();
      this.menuController = new ScrollListPainter(this.app);
      this.textPanel = new TextInputCanvas(this.app, this.app.t_font);
      this.pageCache = new PageCache();
      this.quranPanel = new EditorScreen(this.app, this.app.q_font);
      this.keypad = new OverlayPanel(this.app);
      this.translationPanel = new ToolScreen(this.app, this.app.n_font);
      if (this.app.o_font != null) {
         this.dialogPanel = new DialogPanel(this.app, this.app.o_font);
      }
   }

   /**
    * If anything in the first try block fails, the stack trace is printed and the method carries
    * on, leaving any field not yet built null.
    */
   public final void loadResources() {
      this.app.n_font.loadFont(ScreenConfig.nFontSize);
      this.app.t_font.loadFont((byte)1);
      this.app.q_font.loadFont(ScreenConfig.qFontSize);
      // Stored statically on ScreenConfig so that code outside this class can read it.
      ScreenConfig.keypadIcon = this.app.loader.loadImage("/mth.ui/mth.kp");

      try {
         Image background = this.app.loader.loadImage("/mth.mm/mth.bg");
         int backgroundHeight = background.getHeight();
         Image grating = this.app.loader.loadImage("/mth.mm/mth.grt");
         int gratingWidth = grating.getWidth();
         int gratingHeight = grating.getHeight();
         Image centerBar = this.app.loader.loadImage("/mth.mm/mth.8b");
         Image sideBar = this.app.loader.loadImage("/mth.mm/mth.8s");
         // arrowImages is the pair that flanks the title; navArrows is the left and right pair
         // beside the carousel.
         this.arrowImages = this.app.loader.loadImageFrames("/mth.mm/mth.tr", 2, false);
         Image[] navArrows = this.app.loader.loadImageFrames("/mth.mm/mth.ar", 2, false);
         this.arrowWidth = (short)navArrows[0].getWidth();
         this.arrowHeight = (short)navArrows[0].getHeight();
         if (ScreenConfig.screenWidth < 240) {
            Image separator = this.app.loader.loadImage("/mth.ui/mth.sr");
            // The six small frames go into slots 0 to 5 in the order drawSelection's remapping
            // expects. For example, titleIndex 3 remaps to slot 1, which holds frame 0, the same
            // frame titleImages[3] holds on large screens. The separator fills slot 6.
            Image[] smallTitles = this.app.loader.loadImageFrames("/mth.mm/mth.ths", 6, true);
            this.smallTitleImages = new Image[smallTitles.length + 1];
            this.smallTitleImages[0] = smallTitles[4];
            this.smallTitleImages[2] = smallTitles[5];
            this.smallTitleImages[1] = smallTitles[0];
            this.smallTitleImages[3] = smallTitles[1];
            this.smallTitleImages[4] = smallTitles[2];
            this.smallTitleImages[5] = smallTitles[3];
            this.smallTitleImages[6] = separator;
            this.smallArrows = this.app.loader.loadImageFrames("/mth.mm/mth.trs", 2, false);
         }

         this.screenBuffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
         Graphics bufferGraphics;
         (bufferGraphics = this.screenBuffer.getGraphics()).setColor(16182988);
         bufferGraphics.fillRect(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
         TiledLayer gratingLayer;
         (gratingLayer = new TiledLayer(ScreenConfig.screenHeight / gratingWidth + 1, 1, grating, gratingWidth, gratingHeight)).setPosition(0, 0);
         gratingLayer.fillCells(0, 0, gratingLayer.getColumns(), gratingLayer.getRows(), 1);
         gratingLayer.paint(bufferGraphics);
         this.scrollX = 0;
         // With five items: centerIndex = 2, startIndex = (8 - 5) / 2 = 1 and selectedIndex = 3,
         // so icons 1 to 5 are shown and icon 3 is in the middle.
         this.itemCount = 5;
         this.centerIndex = (byte)(this.itemCount / 2);
         this.startIndex = (byte)((8 - this.itemCount) / 2);
         this.selectedIndex = (byte)(this.centerIndex + this.startIndex);
         this.carouselImages = new Image[this.itemCount];
         this.visibleBounds = new short[this.itemCount][4];
         // Must come after the assignments above, because loadIcons reads startIndex and writes
         // into visibleBounds and carouselImages.
         this.loadIcons();
         this.scrollIndex = 0;

         // Only the centered item shows its full region; the others are cropped to their left part.
         for(int index = 0; index < this.itemCount; ++index) {
            // Example with startIndex 1: slot 2 uses itemBounds[3] = {36, 73, 117, 165}, so it
            // shows 165 - 117 = 48 px from offset 117. Slot 0 uses itemBounds[1] and shows its
            // first 32 px.
            if (index == this.centerIndex) {
               this.itemWidths[index] = this.visibleBounds[index][3] - this.visibleBounds[index][2];
               this.itemOffsets[index] = this.visibleBounds[index][2];
            } else {
               this.itemWidths[index] = this.visibleBounds[index][0];
               this.itemOffsets[index] = 0;
            }
         }

         this.selectedTitle = this.titleImages[this.selectedIndex];
         int baseY;
         // Small screens anchor the layout to the full vertical extent; larger ones anchor it to
         // the bottom of the background image.
         if (ScreenConfig.screenWidth < 240) {
            baseY = ScreenConfig.screenWidth;
         } else {
            baseY = backgroundHeight;
         }

         // The items are 51 px high, the bars sit 30 px below menuY and the arrows 56 px below it.
         // For example, baseY 220 gives menuY 108, bars at y 138 and arrows at y 164.
         this.menuY = (short)(baseY - 102 - 10);
         // Example: baseY 220 with arrows 20 px high gives titleY = 220 - 40 - 5 = 175.
         this.titleY = (short)(baseY - (navArrows[0].getHeight() << 1) - 5);
         // The centre bar is centred, and two side bars are drawn to each side of it, so the row
         // spans centerBarWidth + 4 × sideBarWidth.
         int barX = (ScreenConfig.screenHeight - centerBar.getWidth()) / 2;
         int centerBarWidth = centerBar.getWidth();
         int sideBarWidth = sideBar.getWidth();
         bufferGraphics.drawImage(background, (ScreenConfig.screenHeight - background.getWidth()) / 2, 0, 0);
         bufferGraphics.drawImage(centerBar, barX, this.menuY + 25 + 5, 0);
         bufferGraphics.drawImage(sideBar, barX - sideBarWidth, this.menuY + 25 + 5, 0);
         bufferGraphics.drawImage(sideBar, barX - (sideBarWidth << 1), this.menuY + 25 + 5, 0);
         bufferGraphics.drawImage(sideBar, barX + centerBarWidth, this.menuY + 25 + 5, 0);
         bufferGraphics.drawImage(sideBar, barX + centerBarWidth + sideBarWidth, this.menuY + 25 + 5, 0);
         // Each arrow is 3 px in from its edge and 5 px below the 51-px item row; pointerReleased
         // tests the same boxes.
         bufferGraphics.drawImage(navArrows[0], 3, this.menuY + 51 + 5, 0);
         bufferGraphics.drawImage(navArrows[1], ScreenConfig.screenHeight - navArrows[1].getWidth() - 3, this.menuY + 51 + 5, 0);
         int titleWidth = this.titleImages[3].getWidth();
         // These baked-in arrows are spaced for the width of titleImages[3], the title shown at
         // start-up.
         bufferGraphics.drawImage(this.arrowImages[0], (ScreenConfig.screenHeight - titleWidth) / 2 - this.arrowImages[0].getWidth() - 5, this.titleY + 2, 0);
         bufferGraphics.drawImage(this.arrowImages[1], (ScreenConfig.screenHeight + titleWidth) / 2 + 5, this.titleY + 2, 0);
      } catch (Exception exception) {
         exception.printStackTrace();
      }

      // Runs even when the block above failed, because its exception was caught.
      this.menuBackground = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
      Graphics backgroundGraphics = this.menuBackground.getGraphics();
      Image pattern = this.app.loader.loadImage("/mth.pbg/mth.bg");
      int patternWidth = pattern.getWidth();
      int patternHeight = pattern.getHeight();
      backgroundGraphics.setColor(16117696);
      backgroundGraphics.fillRect(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
      TiledLayer patternLayer;
      (patternLayer = new TiledLayer(ScreenConfig.screenHeight / patternWidth + 1, ScreenConfig.screenWidth / patternHeight + 1, pattern, patternWidth, patternHeight)).setPosition(0, 0);
      patternLayer.fillCells(0, 0, patternLayer.getColumns(), patternLayer.getRows(), 1);
      patternLayer.paint(backgroundGraphics);
      Image[] topCorners = this.app.loader.loadImageFrames("/mth.pbg/mth.tc", 2, false);
      Image[] corners = this.app.loader.loadImageFrames("/mth.pbg/mth.dc", 4, false);
      Image[] sides = this.app.loader.loadImageFrames("/mth.pbg/mth.st", 2, false);
      int sideWidth = sides[0].getWidth();
      int sideHeight = sides[1].getHeight();
      // Builds footerBar and sets ScreenConfig.footerHeight, which the side strips and lower corners
      // below need. drawLabels must not run before this.
      this.loadBackgrounds();
      // Vertical run the side strips must fill: for example, 320 - 40 - 30 = 250 px with a 40-px
      // corner and a 30-px footer.
      int sideLength = ScreenConfig.screenWidth - corners[0].getHeight() - ScreenConfig.footerHeight;
      // Small screens shift the top corners partly off-screen.
      int cornerShift = ScreenConfig.screenWidth < 240 ? 5 : 0;
      // The top corners are drawn 5 px higher, and the stage is cut 5 px shorter to match, so each
      // corner's bottom edge still meets the bottom of the stage.
      this.stageBuffer = Image.createImage(ScreenConfig.screenHeight, topCorners[0].getHeight() - cornerShift);
      // The stage height doubles as ScreenConfig.headerHeight. drawSelection uses it to vertically
      // center titles and arrows.
      ScreenConfig.headerHeight = this.stageBuffer.getHeight();
      Graphics stageGraphics = this.stageBuffer.getGraphics();
      // Copies menuBackground at this point, before the side strips and corners are painted into
      // it below, so the stage shows only the pattern and the two top corners.
      stageGraphics.drawImage(this.menuBackground, 0, 0, 0);
      stageGraphics.drawImage(topCorners[0], 0 - cornerShift, 0 - cornerShift, 0);
      stageGraphics.drawImage(topCorners[1], ScreenConfig.screenHeight - topCorners[1].getWidth() + cornerShift, 0 - cornerShift, 0);
      TiledLayer sideLayer;
      (sideLayer = new TiledLayer(1, sideLength / sideHeight + 1, sides[0], sideWidth, sideHeight)).setPosition(0, 0);
      sideLayer.fillCells(0, 0, sideLayer.getColumns(), sideLayer.getRows(), 1);
      sideLayer.paint(backgroundGraphics);
      (sideLayer = new TiledLayer(1, sideLength / sideHeight + 1, sides[1], sideWidth, sideHeight)).setPosition(ScreenConfig.screenHeight - sideWidth, 0);
      sideLayer.fillCells(0, 0, sideLayer.getColumns(), sideLayer.getRows(), 1);
      sideLayer.paint(backgroundGraphics);
      // The lower corners sit just above the footer band; both are placed using corners[0]'s
      // height. corners[2] and [3] cover the top two corners.
      backgroundGraphics.drawImage(corners[0], 0, ScreenConfig.screenWidth - ScreenConfig.footerHeight - corners[0].getHeight(), 0);
      backgroundGraphics.drawImage(corners[1], ScreenConfig.screenHeight - corners[1].getWidth(), ScreenConfig.screenWidth - ScreenConfig.footerHeight - corners[0].getHeight(), 0);
      backgroundGraphics.drawImage(corners[2], 0, 0, 0);
      backgroundGraphics.drawImage(corners[3], ScreenConfig.screenHeight - corners[3].getWidth(), 0, 0);
      Image tile = this.app.loader.loadImage("/mth.mn/mth.tt");
      // Filled to cover the whole screen but not painted here; getTitleLayer hands it to callers.
      this.titleLayer = new TiledLayer(ScreenConfig.screenHeight / tile.getWidth() + 1, ScreenConfig.screenWidth / tile.getHeight() + 1, tile, tile.getWidth(), tile.getHeight());
      this.titleLayer.fillCells(0, 0, this.titleLayer.getColumns(), this.titleLayer.getRows(), 1);
      // Taps and swipes: the header band, the footer band split in thirds under the three
      // labels (left, centre, right), and the page between them.
      this.pointerTracker.setArea(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
      this.pointerTracker.setTopMargin(ScreenConfig.headerHeight);
      this.pointerTracker.setBottomMargin(ScreenConfig.footerHeight);
      this.pointerTracker.setEdges(ScreenConfig.screenHeight / 3, ScreenConfig.screenHeight / 3);
      this.pointerTracker.setEdgeThreshold(5);
      this.pointerTracker.updateSwipeThreshold(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
   }

   /**
    * Returns the shared image itself, so drawing into it changes what every caller sees.
    */
   public final Image getBackground() {
      return this.menuBackground;
   }

   /**
    * With titleIndex -1 the caller draws its own title of width titleWidth, and only the two
    * arrows are placed around it. Otherwise titleWidth is ignored and the title image is drawn
    * centred. All parts are centred vertically in headerHeight, with each arrow 5 px from the
    * title.
    */
   public final void drawSelection(Graphics graphics, byte titleIndex, int titleWidth) {
      graphics.drawImage(this.stageBuffer, 0, 0, 0);
      int titleX;
      if (titleIndex != -1) {
         if (ScreenConfig.screenWidth < 240) {
            // The small title strip is stored in a different order.
            if (titleIndex == 1) {
               // Remaps 1 to 2 and 4 to 6, keeps 0, and lowers 2, 3, 5, 6 and 7 by two. For
               // example, 5 becomes 3, which holds frame 1, the same frame titleImages[5] holds.
               titleIndex = (byte)(titleIndex + 1);
            } else if (titleIndex == 4) {
               titleIndex = (byte)(titleIndex + 2);
            } else if (titleIndex != 0) {
               titleIndex = (byte)(titleIndex - 2);
            }

            titleX = (ScreenConfig.screenHeight - this.smallTitleImages[titleIndex].getWidth()) / 2;
            int stageHeight = ScreenConfig.headerHeight;
            // Centred vertically: with a 30-px header and a 20-px title, y = 5.
            graphics.drawImage(this.smallTitleImages[titleIndex], titleX, (stageHeight - this.smallTitleImages[titleIndex].getHeight()) / 2, 0);
            graphics.drawImage(this.smallArrows[0], titleX - this.smallArrows[0].getWidth() - 5, (stageHeight - this.smallArrows[0].getHeight()) / 2, 0);
            graphics.drawImage(this.smallArrows[1], titleX + this.smallTitleImages[titleIndex].getWidth() + 5, (stageHeight - this.smallArrows[0].getHeight()) / 2, 0);
         } else {
            titleX = (ScreenConfig.screenHeight - this.titleImages[titleIndex].getWidth()) / 2;
            graphics.drawImage(this.titleImages[titleIndex], titleX, (ScreenConfig.headerHeight - this.titleImages[titleIndex].getHeight()) / 2, 0);
            graphics.drawImage(this.arrowImages[0], titleX - this.arrowImages[0].getWidth() - 5, (ScreenConfig.headerHeight - this.arrowImages[0].getHeight()) / 2, 0);
            graphics.drawImage(this.arrowImages[1], titleX + this.titleImages[titleIndex].getWidth() + 5, (ScreenConfig.headerHeight - this.arrowImages[0].getHeight()) / 2, 0);
         }
      } else {
         titleX = (ScreenConfig.screenHeight - titleWidth) / 2;
         if (ScreenConfig.screenWidth < 240) {
            int stageHeight = ScreenConfig.headerHeight;
            graphics.drawImage(this.smallArrows[0], titleX - this.smallArrows[0].getWidth() - 5, (stageHeight - this.smallArrows[0].getHeight()) / 2, 0);
            graphics.drawImage(this.smallArrows[1], titleX + titleWidth + 5, (stageHeight - this.smallArrows[0].getHeight()) / 2, 0);
         } else {
            graphics.drawImage(this.arrowImages[0], titleX - this.arrowImages[0].getWidth() - 5, (ScreenConfig.headerHeight - this.arrowImages[0].getHeight()) / 2, 0);
            graphics.drawImage(this.arrowImages[1], titleX + titleWidth + 5, (ScreenConfig.headerHeight - this.arrowImages[0].getHeight()) / 2, 0);
         }
      }

   }

   /**
    * Needs footerBar from loadResources. Each nonzero byte indexes labelData and draws one label:
    * left at x 12, centre centred, right ending 12 px from the edge.
    */
   public final void drawLabels(Graphics graphics, byte leftLabel, byte centerLabel, byte rightLabel) {
      TextFont font = this.app.t_font;
      graphics.drawImage(this.footerBar, 0, ScreenConfig.screenWidth - this.footerBar.getHeight(), 0);
      // One line per page and a maximum width equal to the measured width keep each label on a
      // single line.
      font.setLinesPerPage(1);
      font.setGraphics(graphics);
      if (leftLabel != 0) {
         short labelWidth = this.app.loader.measureTitleWidth(this.labelData[leftLabel], 0, this.labelData[leftLabel].length);
         font.setText(this.labelData[leftLabel], 0, this.labelData[leftLabel].length);
         font.setMaxWidth(labelWidth);
         // Places the text lineHeight - 2 px above the bottom edge; an 18-px line height gives y =
         // screenWidth - 16.
         font.setOffset(12, ScreenConfig.screenWidth - (font.lineHeight - 2));
         font.drawText();
      }

      if (centerLabel != 0) {
         short labelWidth = this.app.loader.measureTitleWidth(this.labelData[centerLabel], 0, this.labelData[centerLabel].length);
         font.setText(this.labelData[centerLabel], 0, this.labelData[centerLabel].length);
         font.setMaxWidth(labelWidth);
         // Example: a screen 240 wide and a label 60 wide give x = 90.
         font.setOffset((ScreenConfig.screenHeight - labelWidth) / 2, ScreenConfig.screenWidth - (font.lineHeight - 2));
         font.drawText();
      }

      if (rightLabel != 0) {
         short labelWidth = this.app.loader.measureTitleWidth(this.labelData[rightLabel], 0, this.labelData[rightLabel].length);
         font.setText(this.labelData[rightLabel], 0, this.labelData[rightLabel].length);
         font.setMaxWidth(labelWidth);
         // Right-aligned: the label ends 12 px before the right edge.
         font.setOffset(ScreenConfig.screenHeight - labelWidth - 12, ScreenConfig.screenWidth - (font.lineHeight - 2));
         font.drawText();
      }

   }

   /**
    * Builds a new array on every call, so a caller may change it without affecting other callers.
    */
   public static byte[][] getLabelData() {
      return new byte[][]{{93, 43, 20, 23, 43, 17, 29, 54}, {93, 43, 20, 19, 22, 46, 39}, {93, 47, 43, 60, 93, 33, 14, 46, 43, 59}, {93, 43, 20, 13, 35, 43, 47}, {93, 43, 20, 14, 43, 21, 50, 39}, {93, 43, 55, 13, 26, 43, 48}, {93, 43, 55, 33, 46, 43, 76}, {93, 43, 55, 13, 23, 43, 60}, {93, 43, 20, 17, 52, 19, 54}, {93, 18, 52, 13, 81}, {93, 10, 52, 50}, {93, 18, 52, 35, 76}, {93, 43, 20, 46, 33, 50}, {93, 40, 19, 46, 43, 10, 18, 48}, {93, 43, 20, 29, 27, 46}, {93, 43, 20, 13, 29, 60}, {93, 43, 56, 35, 46, 43, 47}, {93, 43, 20, 15, 25, 76}, {93, 14, 46, 18, 48}, {93, 30, 53}, {93, 43, 55, 13, 19, 18, 43, 47}, {93, 43, 20, 29, 70}, {93, 43, 20, 14, 51, 14, 13, 52, 59}, {93, 43, 20, 13, 52, 46}, {93, 43, 20, 23, 46, 11, 43, 59}, {93, 43, 20, 34, 26, 46, 43, 47}, {93, 43, 20, 13, 14, 60}, {93, 43, 20, 22, 37, 83}, {93, 43, 20, 26, 13, 15, 19, 52, 71}, {93, 43, 20, 46, 52, 48}, {93, 20, 22, 14, 43, 59}, {93, 43, 20, 35, 27, 50, 39}, {93, 43, 55, 29, 45, 43, 79}, {93, 35, 19, 41}, {93, 12, 43, 30, 46}, {93, 18, 81}, {93, 43, 20, 37, 43, 12, 43, 71}, {93, 83}, {93, 43, 20, 45, 14, 46}, {93, 32, 43, 12, 46}, {93, 12, 37, 20, 71}, {93, 43, 20, 34, 52, 46, 75}, {93, 43, 20, 45, 28, 46, 76}, {93, 43, 20, 50, 28, 43, 59}, {93, 43, 20, 27, 43, 16, 18, 54}, {93, 43, 55, 29, 22, 43, 76}, {93, 14, 29, 14, 50}, {93, 43, 20, 23, 17, 68}, {93, 43, 20, 29, 27, 46, 43, 71}, {93, 78}, {93, 43, 20, 49, 43, 46, 18, 43, 71}, {93, 43, 20, 30, 52, 46}, {93, 43, 20, 13, 27, 48}, {93, 43, 20, 22, 14, 46}, {93, 43, 20, 46, 29, 14, 59}, {93, 43, 20, 52, 43, 11, 26, 54}, {93, 43, 20, 29, 50, 18, 50}, {93, 43, 20, 14, 27, 43, 50, 20, 54}, {93, 43, 20, 29, 34, 46}, {93, 43, 20, 14, 14, 17, 29, 13, 54}, {93, 43, 20, 37, 76}, {93, 43, 20, 27, 14, 26, 54}, {93, 43, 20, 14, 13, 43, 12, 22, 52, 59}, {93, 43, 20, 17, 24, 43, 19, 59}, {93, 43, 20, 30, 58, 78}, {93, 43, 20, 17, 29, 46, 18, 48}, {93, 43, 20, 14, 20, 72}, {93, 43, 20, 22, 20, 48}, {93, 43, 20, 29, 43, 11, 54}, {93, 43, 20, 14, 26, 43, 46, 64}, {93, 13, 52, 65}, {93, 43, 20, 27, 59}, {93, 43, 20, 14, 45, 14, 60}, {93, 43, 20, 14, 50, 16, 46}, {93, 43, 20, 22, 18, 43, 14, 54}, {93, 43, 56, 13, 35, 43, 59}, {93, 43, 20, 14, 46, 35, 58, 71}, {93, 43, 20, 13, 19, 41}, {93, 43, 20, 13, 43, 45, 33, 43, 71}, {93, 33, 19, 81}, {93, 43, 20, 17, 15, 52, 18, 46}, {93, 43, 56, 13, 23, 30, 43, 46}, {93, 43, 20, 14, 30, 23, 23, 18, 59}, {93, 43, 56, 13, 34, 22, 43, 78}, {93, 43, 20, 19, 46, 52, 64}, {93, 43, 20, 30, 43, 46, 78}, {93, 43, 55, 33, 20, 75}, {93, 43, 20, 24, 43, 34, 18, 54}, {93, 43, 20, 23, 27, 46}, {93, 43, 20, 19, 20, 50}, {93, 43, 20, 34, 14, 81}, {93, 43, 20, 20, 18, 60}, {93, 43, 20, 36, 29, 75}, {93, 43, 20, 34, 46, 65}, {93, 43, 20, 17, 18, 59}, {93, 43, 20, 26, 20, 78}, {93, 43, 20, 22, 50, 46}, {93, 43, 20, 19, 18, 13, 54}, {93, 43, 20, 45, 20, 45, 20, 54}, {93, 43, 20, 26, 43, 50, 18, 43, 71}, {93, 43, 20, 22, 43, 46, 33, 54}, {93, 43, 20, 17, 15, 43, 16, 46}, {93, 43, 20, 26, 37, 46}, {93, 43, 20, 25, 14, 45, 39}, {93, 43, 20, 23, 18, 60}, {93, 11, 46, 18, 80}, {93, 43, 20, 14, 43, 33, 52, 59}, {93, 43, 20, 15, 52, 16, 46}, {93, 43, 20, 15, 43, 12, 46, 52, 59}, {93, 43, 20, 13, 37, 46}, {93, 43, 20, 14, 35, 50}, {93, 43, 56, 28, 58, 83}, {93, 43, 20, 23, 20, 78}, {93, 43, 20, 13, 43, 81}};
   }

   /**
    * Sets ScreenConfig.footerHeight from the height of the end caps and builds footerBar; on
    * failure it prints the trace and leaves both as they were.
    */
   private void loadBackgrounds() {
      try {
         Image[] footerEnds;
         int endWidth = (footerEnds = this.app.loader.loadImageFrames("/mth.pbg/mth.sf", 2, false))[0].getWidth();
         ScreenConfig.footerHeight = footerEnds[0].getHeight();
         Image footerTile;
         int tileWidth = (footerTile = this.app.loader.loadImage("/mth.pbg/mth.ct")).getWidth();
         int tileHeight = footerTile.getHeight();
         // The image is as tall as the middle tile, while footerHeight comes from the end caps.
         this.footerBar = Image.createImage(ScreenConfig.screenHeight, footerTile.getHeight());
         Graphics footerGraphics = this.footerBar.getGraphics();
         TiledLayer footerLayer;
         (footerLayer = new TiledLayer((ScreenConfig.screenHeight - tileWidth) / tileWidth + 1, 1, footerTile, tileWidth, tileHeight)).setPosition(endWidth, 0);
         footerLayer.fillCells(0, 0, footerLayer.getColumns(), footerLayer.getRows(), 1);
         footerLayer.paint(footerGraphics);
         footerGraphics.drawImage(footerEnds[0], 0, 0, 0);
         footerGraphics.drawImage(footerEnds[1], ScreenConfig.screenHeight - endWidth, 0, 0);
      } catch (Exception exception) {
         exception.printStackTrace();
      }

   }

   /**
    * Draws each item 15 px from its neighbour, shifted by scrollX. Example with a width of 240 and
    * slot widths {32, 33, 48, 31, 37}: the centre is at x 96, the right items at 159 and 205, and
    * the left items at 48 and 1.
    */
   public final void paint(Graphics graphics) {
      graphics.drawImage(this.screenBuffer, 0, 0, 0);
      graphics.drawRegion(this.carouselImages[this.centerIndex], this.itemOffsets[this.centerIndex], 0, this.itemWidths[this.centerIndex], 51, Sprite.TRANS_NONE, (ScreenConfig.screenHeight - this.itemWidths[this.centerIndex]) / 2 + this.scrollX, this.menuY, 0);
      int rightOffset = 15 + this.itemWidths[this.centerIndex];
      int leftOffset = 0;

      // Steps outward from the centre: rightOffset grows after each right item is drawn, and
      // leftOffset grows before each left item is drawn, because left items extend leftward from
      // their own start.
      for(int step = 1; step <= this.centerIndex; ++step) {
         leftOffset = leftOffset + 15 + this.itemWidths[this.centerIndex - step];
         graphics.drawRegion(this.carouselImages[this.centerIndex + step], this.itemOffsets[this.centerIndex + step], 0, this.itemWidths[this.centerIndex + step], 51, Sprite.TRANS_NONE, (ScreenConfig.screenHeight - this.itemWidths[this.centerIndex]) / 2 + rightOffset + this.scrollX, this.menuY, 0);
         graphics.drawRegion(this.carouselImages[this.centerIndex - step], this.itemOffsets[this.centerIndex - step], 0, this.itemWidths[this.centerIndex - step], 51, Sprite.TRANS_NONE, (ScreenConfig.screenHeight - this.itemWidths[this.centerIndex]) / 2 - leftOffset + this.scrollX, this.menuY, 0);
         rightOffset = rightOffset + 15 + this.itemWidths[this.centerIndex + step];
      }

      graphics.drawImage(this.selectedTitle, (ScreenConfig.screenHeight - this.selectedTitle.getWidth()) / 2, this.titleY, 0);
   }

   /**
    * Fills iconImages and titleImages in a fixed order, then copies the five visible icons and
    * their bounds rows; failures are printed and leave later entries null.
    */
   private void loadIcons() {
      try {
         this.iconImages = new Image[8];
         this.titleImages = new Image[8];
         this.iconImages[0] = this.app.loader.loadImage("/mth.mm/mth.i6");
         this.iconImages[1] = this.app.loader.loadImage("/mth.mm/mth.i7");
         this.iconImages[2] = this.app.loader.loadImage("/mth.mm/mth.i8");
         this.iconImages[3] = this.app.loader.loadImage("/mth.mm/mth.i1");
         this.iconImages[4] = this.app.loader.loadImage("/mth.mm/mth.i2");
         this.iconImages[5] = this.app.loader.loadImage("/mth.mm/mth.i3");
         this.iconImages[6] = this.app.loader.loadImage("/mth.mm/mth.i4");
         this.iconImages[7] = this.app.loader.loadImage("/mth.mm/mth.i5");
         Image[] titles = this.app.loader.loadImageFrames("/mth.mm/mth.tit", 8, true);
         // Title frames are reordered so that titleImages[i] matches iconImages[i].
         this.titleImages[0] = titles[4];
         this.titleImages[1] = titles[5];
         this.titleImages[2] = titles[6];
         this.titleImages[3] = titles[0];
         this.titleImages[4] = titles[7];
         this.titleImages[5] = titles[1];
         this.titleImages[6] = titles[2];
         this.titleImages[7] = titles[3];

         // Runs index from startIndex to itemCount; with 1 and 5 this fills slots 0 to 4 from
         // icons 1 to 5.
         for(int index = this.startIndex; index <= this.itemCount; ++index) {
            this.visibleBounds[index - this.startIndex] = this.itemBounds[index];
            this.carouselImages[index - this.startIndex] = this.iconImages[index];
         }
      } catch (Exception exception) {
         exception.printStackTrace();
      }

   }

   /**
    * -5 opens the screen for selectedIndex. -4 and -3 start a slide, whose distance is handed to
    * a timer task started after 100 ms. All three are ignored while a slide is running.
    */
   protected final void keyPressed(int keyCode) {
      short shift;
      switch(keyCode) {
      case -5:
         if (!this.animating) {
            // Each case builds a new screen and makes it current; cases 0 and 1 also pass this
            // menu to the reader.
            switch(this.selectedIndex) {
            case 0:
               ReaderScreen reader = new ReaderScreen(this.app, this.app.n_font);
               byte[] title = new byte[]{12, 0, 29, 25, 22, 1};
               reader.loadData((new ResourceReader(this.app)).readResourceEntry(1, "/mth.hl/mth.1"), title, this, 1);
               this.app.display.setCurrent(reader);
               break;
            case 1:
               ReaderScreen resourceReader = new ReaderScreen(this.app, this.app.n_font);
               resourceReader.loadResource("/mth.ba", new byte[]{10, 12, 2, 1, 12, 28, -33, 21, 1}, this);
               this.app.display.setCurrent(resourceReader);
               break;
            case 2:
               // Does not change the current display here; it only calls app.exitQuran.
               this.app.exitQuran();
               break;
            case 3:
               InfoScreen infoScreen = new InfoScreen(this.app);
               this.app.display.setCurrent(infoScreen);
               break;
            case 4:
               ItemListCanvas itemList = new ItemListCanvas(this.app);
               this.app.display.setCurrent(itemList);
               break;
            case 5:
               AboutScreen aboutScreen = new AboutScreen(this.app);
               this.app.display.setCurrent(aboutScreen);
               break;
            case 6:
               ExerciseCanvas2 exerciseCanvas = new ExerciseCanvas2(this.app);
               this.app.display.setCurrent(exerciseCanvas);
               break;
            case 7:
               TrackListCanvas trackList = new TrackListCanvas(this.app);
               this.app.display.setCurrent(trackList);
            }
         }
         break;
      case -4:
         if (this.animating) {
            break;
         }

         this.animating = true;
         // The distance from the right neighbour's current x to its centred x. With a width of 240
         // and widths 48 and 31: 96 + 15 + 48 - 104 = 55.
         shift = (short)((ScreenConfig.screenHeight - this.itemWidths[this.centerIndex]) / 2 + 15 + this.itemWidths[this.centerIndex] - (ScreenConfig.screenHeight - this.itemWidths[this.centerIndex + 1]) / 2);
         // animating stays true until the scheduled task or other code calls setAnimating.
         this.animTimer.schedule(new ShiftTask(this, shift), 100L);
         break;
      case -3:
         if (this.animating) {
            break;
         }

         this.animating = true;
         // The distance from the left neighbour's current x to its centred x. With a width of 240
         // and widths 48 and 33: 103 - (96 - 15 - 33) = 55.
         shift = (short)((ScreenConfig.screenHeight - this.itemWidths[this.centerIndex - 1]) / 2 - ((ScreenConfig.screenHeight - this.itemWidths[this.centerIndex]) / 2 - 15 - this.itemWidths[this.centerIndex - 1]));
         this.animTimer.schedule(new AnimationTask2(this, shift), 100L);
      }

   }

   protected final void keyReleased(int keyCode) {
   }

   /**
    * A held key acts as repeated presses; while a slide runs, the animating guard drops them.
    */
   protected final void keyRepeated(int keyCode) {
      this.keyPressed(keyCode);
   }

   /**
    * Gesture 22 maps to -4 and gesture 24 to -3. The flag is set even when keyPressed refuses the
    * slide because one is already running.
    */
   protected final void pointerDragged(int x, int y) {
      this.pointerTracker.setCurrent(x, y);
      switch(this.pointerTracker.detectGesture()) {
      case 22:
         this.pointerDragHandled = true;
         this.keyPressed(-4);
         break;
      case 24:
         this.pointerDragHandled = true;
         this.keyPressed(-3);
      }

   }

   protected final void pointerPressed(int x, int y) {
      this.pointerTracker.setStart(x, y);
   }

   protected final void pointerReleased(int x, int y) {
      this.pointerTracker.setEnd(x, y);
      if (this.pointerDragHandled) {
         this.pointerDragHandled = false;
      } else {
         // The tap area is the centred icon: its own width, 51 px high.
         int itemWidth = this.itemWidths[this.centerIndex];
         // The tap box uses the resting centre position and ignores scrollX. The strict
         // comparisons leave out border pixels.
         int itemX = (ScreenConfig.screenHeight - itemWidth) / 2;
         short itemY = this.menuY;
         short arrowY = (short)(this.menuY + 51 + 5);
         if (x > itemX && y > itemY && x < itemX + itemWidth && y < itemY + 51) {
            this.keyPressed(-5);
         } else if (x > 3 && y > arrowY && x < 3 + this.arrowWidth && y < arrowY + this.arrowHeight) {
            this.keyPressed(-3);
         } else if (x > ScreenConfig.screenHeight - this.arrowWidth - 3 && y > arrowY && x < ScreenConfig.screenHeight - 3 && y < arrowY + this.arrowHeight) {
            this.keyPressed(-4);
         }

      }
   }

   /**
    * Returns the live layer that loadResources built.
    */
   public final TiledLayer getTitleLayer() {
      return this.titleLayer;
   }

    /**
     * Static accessors that expose private state to other code in the package; the array getters
     * return the live arrays, not copies.
     */
    static short getScrollX(MainMenu menu) {
        return menu.scrollX;
    }

    static byte setScrollStep(MainMenu menu, byte step) {
        return menu.scrollStep = step;
    }

    static int[] getItemWidths(MainMenu menu) {
        return menu.itemWidths;
    }

    static byte getCenterIndex(MainMenu menu) {
        return menu.centerIndex;
    }

    static short[][] getVisibleBounds(MainMenu menu) {
        return menu.visibleBounds;
    }

    static int[] getItemOffsets(MainMenu menu) {
        return menu.itemOffsets;
    }

    static byte getScrollStep(MainMenu menu) {
        return menu.scrollStep;
    }

    /**
     * The int sum is narrowed to short, so a total past 32767 wraps around.
     */
    static short addScrollX(MainMenu menu, int amount) {
        return menu.scrollX += amount;
    }

    static Timer getAnimTimer(MainMenu menu) {
        return menu.animTimer;
    }

    static short getMenuY(MainMenu menu) {
        return menu.menuY;
    }

    /**
     * Clears animating, so keyPressed accepts -5, -4 and -3 again; it returns false.
     */
    static boolean setAnimating(MainMenu menu, boolean animating) {
        return menu.animating = false;
    }

    /**
     * Puts scrollX back to 0 and returns 0.
     */
    static short resetScrollX(MainMenu menu, short value) {
        return menu.scrollX = (short) 0;
    }

    static byte getSelectedIndex(MainMenu menu) {
        return menu.selectedIndex;
    }

    static byte setSelectedIndex(MainMenu menu, byte index) {
        return menu.selectedIndex = index;
    }

    /**
     * Post-increment, so the value returned is the index before the change.
     */
    static byte incrementSelectedIndex(MainMenu menu) {
        return menu.selectedIndex++;
    }

    static Image setSelectedTitle(MainMenu menu, Image title) {
        return menu.selectedTitle = title;
    }

    static Image[] getTitleImages(MainMenu menu) {
        return menu.titleImages;
    }

    static byte getStartIndex(MainMenu menu) {
        return menu.startIndex;
    }

    static byte setStartIndex(MainMenu menu, byte index) {
        return menu.startIndex = index;
    }

    /**
     * Returns startIndex as it was before the increment.
     */
    static byte incrementStartIndex(MainMenu menu) {
        return menu.startIndex++;
    }

    static byte getItemCount(MainMenu menu) {
        return menu.itemCount;
    }

    static Image[] getCarouselImages(MainMenu menu) {
        return menu.carouselImages;
    }

    static Image[] getIconImages(MainMenu menu) {
        return menu.iconImages;
    }

    static short[][] getItemBounds(MainMenu menu) {
        return menu.itemBounds;
    }

    /**
     * The difference is narrowed to short, in the same way as in addScrollX.
     */
    static short subtractScrollX(MainMenu menu, int amount) {
        return menu.scrollX -= amount;
    }

    /**
     * Returns selectedIndex as it was before the decrement.
     */
    static byte decrementSelectedIndex(MainMenu menu) {
        return menu.selectedIndex--;
    }

    /**
     * Returns startIndex as it was before the decrement.
     */
    static byte decrementStartIndex(MainMenu menu) {
        return menu.startIndex--;
    }
}
