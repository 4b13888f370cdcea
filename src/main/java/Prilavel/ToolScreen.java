/*
 * Displays a chapter of paged text and layers a pop-up menu, a go-to-page number dialog, a
 * bookmark confirmation and a touch keypad over it, all driven from keyPressed. The first paint
 * after construction or open starts a loading animation and a background thread; finishLoading
 * later opens the chapter, attaches the keypad and ends the loading state, and key presses are
 * ignored until then. Pointer gestures are turned into the same key codes, so touch and key input
 * share one path. Most menu choices first record the reading position through prepareForDialog and
 * then hand the display to another canvas; an optional timer task drives auto-scrolling.
 */
package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ToolScreen extends PageCanvas {
   private HablolMatin midlet;
   /**
    * initialLoad and loadingStarted form a small state machine: the first paint with initialLoad
    * set starts loading and sets loadingStarted, later paints only draw the animation, and
    * finishLoading clears both.
    */
   private boolean initialLoad = true;
   private boolean loadingStarted = false;
   private OverlayPanel keypad;
   /**
    * True while the pop-up menu owns the screen; it only becomes true in the soft-key branch of
    * keyPressed, right after auto-scroll has been switched off.
    */
   private boolean menuOpen;
   private int chapterIndex;
   private int verseIndex;
   private Canvas returnCanvas;
   /**
    * Header height, margins and paddings are passed to setLayout; the header height is re-read
    * from ScreenConfig in open and loadChapter so that a changed setting takes effect.
    */
   private byte headerHeight = (byte) ScreenConfig.headerHeight;
   private byte sideMargin = 6;
   private byte leftMargin = 5;
   private byte topPadding = 5;
   private byte bottomPadding = 3;
   private MessageDialog dialog;
   private boolean dialogActive = false;
   /**
    * 1 means the go-to-page dialog with its number field, 2 means the bookmark confirmation, and 0
    * means no dialog (set by closeDialog).
    */
   private byte dialogType;
   private int fieldHeight;
   private int fieldWidth;
   private short iconX;
   private short iconY;
   private NumberField numberField;
   private boolean keypadVisible = false;
   private PollTask2 autoScrollTask;
   private Timer timer;
   private boolean autoScroll = false;
   /**
    * Records whether the menu kept its first entry, so that the selection can be mapped back to a
    * fixed item number when the menu closes.
    */
   private boolean showFullMenu = false;
   /**
    * Set when a drag has already been turned into a direction key, so the matching release fires
    * no soft-key action.
    */
   private boolean pointerConsumed = false;
   /**
    * Set whenever a menu item is chosen, so the next paint attaches the shared keypad to this
    * screen again.
    */
   private boolean refreshPending = false;

   public ToolScreen(HablolMatin midlet, FontRenderer fontHolder) {
      super(midlet, fontHolder);
      this.midlet = midlet;
      this.timer = new Timer();
      // One number field holds the page typed into the go-to dialog.
      this.numberField = new NumberField(this.midlet, this.midlet.numFont);
      this.numberField.setOwner(this);
      this.numberField.setFieldCount(1);
   }

   public final void paint(Graphics graphic) {
      if (this.initialLoad) {
         if (this.loadingStarted) {
            this.midlet.loading.draw(graphic);
            return;
         }

         this.loadingStarted = true;
         this.midlet.loading.setCanvas(this);
         // The loading thread runs InvokeTask on this screen; until finishLoading clears
         // loadingStarted, paint only draws the animation and keyPressed does nothing.
         this.midlet.loading.start();
         (new Thread(new InvokeTask(this))).start();
         return;
      }

      if (this.refreshPending) {
         this.attachKeypad();
         this.refreshPending = false;
      }

      if (this.menuOpen) {
         this.midlet.mainMenu.menuController.paintList(graphic);
         return;
      }

      super.paint(graphic);
      if (this.dialogActive) {
         // The title layer is pinned to the top-left corner before it is drawn over the page,
         // under the dialog.
         this.midlet.mainMenu.getTitleLayer().setPosition(0, 0);
         this.midlet.mainMenu.getTitleLayer().paint(graphic);
         this.dialog.paint(graphic);
         if (this.dialogType == 1) {
            this.numberField.paint(graphic);
            if (ScreenConfig.touchScreen) {
               graphic.drawImage(ScreenConfig.keypadIcon, this.iconX, this.iconY, 0);
               if (this.keypadVisible) {
                  // The keypad is drawn last, so it sits above the number field and the icon.
                  this.keypad.paint(graphic);
                  return;
               }
            }
         }
      }
   }

   /**
    * Resets the view flags and sets initialLoad, so the next paint starts a fresh load of the
    * given chapter and verse; the returnCanvas is shown again when the soft key -6 is pressed
    * outside search mode.
    */
   public final void open(int chapterIndex, int verseIndex, Canvas returnCanvas) {
      this.showTotal = false;
      this.selectionMode = false;
      this.searchMode = false;
      this.initialized = false;
      this.headerHeight = (byte) ScreenConfig.headerHeight;
      this.needsRedraw = true;
      this.initialLoad = true;
      this.chapterIndex = chapterIndex;
      this.verseIndex = verseIndex;
      this.returnCanvas = returnCanvas;
      this.setLayout(this.headerHeight, (byte) ScreenConfig.footerHeight, this.sideMargin, this.leftMargin, this.topPadding, this.bottomPadding);
   }

   public final void handleKeyBytes(byte[] keyBytes) {
      byte key = keyBytes[0];
      // digits arrive as offsets from '0'; -8 is passed through as a key code
      if (keyBytes[0] != -8) {
         // KEY_NUM0 is the code for '0', so a byte of 3 becomes KEY_NUM3 (51).
         this.keyPressed(key + KEY_NUM0);
      } else {
         this.keyPressed(key);
      }

   }

   private void attachKeypad() {
      if (ScreenConfig.touchScreen) {
         this.keypad = this.midlet.mainMenu.keypad;
         this.keypad.attach(this, (byte)4, (byte)14);
         // The keypad's top edge is placed just above the footer, using screenWidth as the
         // vertical extent, the same way the rest of this class computes heights.
         int keypadTop = ScreenConfig.screenWidth - ScreenConfig.footerHeight - this.keypad.getPanelHeight();
         this.keypad.setTop(keypadTop);
      }
   }

   /**
    * Ends the loading phase: it opens the chapter unless a total view is shown, attaches the
    * keypad, stops the animation and forces an immediate repaint with serviceRepaints.
    */
   public final void finishLoading() {
      if (!this.showTotal) {
         this.openChapter(this.chapterIndex, this.verseIndex);
      }

      this.attachKeypad();
      this.initialLoad = false;
      this.loadingStarted = false;
      this.midlet.loading.stopPreview();
      this.repaint();
      this.serviceRepaints();
   }

   protected final void keyPressed(int keyCode) {
      // Keys are ignored while loading runs or while the menu controller reports that it is
      // hidden.
      if (!this.loadingStarted && !this.midlet.mainMenu.menuController.isHidden()) {
         if (this.dialogActive) {
            if (this.dialogType == 1) {
               switch(keyCode) {
               case -7:
               case -5:
                  String input;
                  // Confirming an empty field or a page of 0 skips navigation, but the dialog
                  // still falls through below and closes.
                  if ((input = this.numberField.getText(0)).length() > 0) {
                     int pageNum = Integer.parseInt(input);
                     if (pageNum > 0) {
                        this.selectionMode = false;
                        this.openChapter(this.chapterIndex, pageNum);
                        this.needsRedraw = true;
                        this.repaint();
                     }
                  }
                  break;
               // Cancel leaves the switch and reaches the same clear, dismiss and close steps as
               // confirm, only without navigating.
               case -6:
                  break;
               default:
                  this.numberField.handleKey(keyCode);
                  int fieldIndex = this.numberField.getCurrentIndex();
                  String text;
                  if ((text = this.numberField.getText(fieldIndex)).length() >= 1) {
                     int val = Integer.parseInt(text);
                     switch(fieldIndex) {
                     case 0:
                        // clamp the typed number to the chapter's highest page
                        if (val > PageCache.getVerseCount(this.chapterIndex)) {
                           this.numberField.setText("" + PageCache.getVerseCount(this.chapterIndex), fieldIndex);
                        }
                     }
                  }

                  this.repaint();
                  // Editing keys return here, so the dialog stays open until confirm or cancel.
                  return;
               }

               this.numberField.clear();
               this.dialog.dismiss();
               this.closeDialog();
            } else if (this.dialogType == 2) {
               switch(keyCode) {
               case -7:
               case -5:
                  this.dialog.dismiss();
                  this.closeDialog();
               }
            }

            // While any dialog is open, every other key is swallowed here and never reaches the
            // page or the menu.
            return;
         }

         switch(keyCode) {
         case -7:
         case -5:
            if (!this.menuOpen) {
               this.stopAutoScroll();
               this.autoScroll = false;
               this.menuOpen = !this.menuOpen;
               this.midlet.mainMenu.menuController.showSmall(this.getBuffer());
               // Auto-scroll is turned off before the menu opens, so the toggle entry always shows
               // the off label and choosing item 5 starts a task.
               byte[] autoScrollOnLabel = new byte[0];
               byte[] autoScrollOffLabel = new byte[0];
               byte[][] menuItems = {{3, 58, 16, -33, 72, 27, 4}, {8, 66, 6, 47, 27}, {32, 1, 10, 34, 26, 12, 30}, {5, 27, 76, 33, 55, 1, 4}, new byte[0], {2, 13, 26, -33, 2, 113}, {}, {}, {}, {}, {}, {12, 0, 29, 25, 22, 1}};
               if (this.autoScroll) {
                  menuItems[4] = autoScrollOnLabel;
               } else {
                  menuItems[4] = autoScrollOffLabel;
               }

               this.showFullMenu = false;
               // The array index is currentTranslation - 1, so translation numbers are 1-based.
               if (ScreenConfig.audioTranslations[ScreenConfig.currentTranslation - 1] == 1 && ScreenConfig.showTranslation) {
                  this.showFullMenu = true;
               }

               byte[][] shownItems;
               // The full list needs an audio flag of 1 for the current translation and
               // translation display switched on.
               if (this.showFullMenu) {
                  shownItems = menuItems;
               } else {
                  // drop the first entry when the full list is not available
                  shownItems = new byte[menuItems.length - 1][];
                  System.arraycopy(menuItems, 1, shownItems, 0, shownItems.length);
                  this.showFullMenu = false;
               }

               this.midlet.mainMenu.menuController.setItems(shownItems, this);
               this.midlet.mainMenu.menuController.setSelectedIndex(1);
               this.repaint();
               break;
            }

            this.menuOpen = !this.menuOpen;
            int selected = this.midlet.mainMenu.menuController.getSelectedIndex();
            this.refreshPending = true;
            // Adding one in the short list undoes the shift, so item numbers stay the same in both
            // lists; for example, selection 4 in the short list becomes item 5, the auto-scroll
            // toggle.
            int item = this.showFullMenu ? selected : selected + 1;
            switch(item) {
            case 1:
               this.prepareForDialog();
               // The page is computed after prepareForDialog has stored the reading position, and
               // it is handed to the new MainCanvas together with the chapter.
               short page = this.findPageForPosition();
               MainCanvas mainCanvas;
               (mainCanvas = new MainCanvas(this.midlet, this)).setBookAndPage(this.chapterIndex, page);
               this.midlet.display.setCurrent(mainCanvas);
               break;
            case 2:
               // In the total view this choice only repaints and leaves the text panel closed.
               if (!this.showTotal) {
                  this.prepareForDialog();
                  this.midlet.mainMenu.textPanel.open(this, this.chapterIndex, this.chapterIndex);
                  this.midlet.display.setCurrent(this.midlet.mainMenu.textPanel);
                  break;
               }

               this.repaint();
               break;
            case 3:
               this.recordBookmark();
               break;
            case 4:
               this.initialized = false;
               this.prepareForDialog();
               ReaderScreen readerScreen = new ReaderScreen(this.midlet, this.pageView);
               byte[] emptyData = new byte[0];
               readerScreen.loadResource("/mth.tr/" + ScreenConfig.currentTranslation + "/2/com", emptyData, this);
               this.midlet.display.setCurrent(readerScreen);
               break;
            case 5:
               this.autoScroll = !this.autoScroll;
               if (this.autoScroll) {
                  this.autoScrollTask = new PollTask2(this);
                  // The interval is in seconds and Timer takes milliseconds; for example, an
                  // interval of 3 gives a first run after 3000 ms and then one run every 3000 ms.
                  this.timer.schedule(this.autoScrollTask, ScreenConfig.scrollInterval * 1000, ScreenConfig.scrollInterval * 1000);
               } else {
                  this.stopAutoScroll();
               }

               this.repaint();
               break;
            case 6:
               this.showGotoDialog();
               break;
            case 7:
               this.changeFontSize();
               break;
            case 8:
               this.toggleOrientation();
               break;
            case 9:
               this.openMailSelection();
               break;
            case 10:
               this.openSmsSelection();
               break;
            case 11:
               this.openSaveSelection();
               break;
            case 12:
               this.showHelpPage();
            }

            return;
         case -6:
            if (this.menuOpen) {
               this.menuOpen = false;
               this.repaint();
               return;
            } else {
               // Auto-scroll is stopped before leaving, so no timer task keeps running for a
               // screen that is no longer shown.
               this.stopAutoScroll();
               if (this.searchMode) {
                  this.midlet.mainMenu.textPanel.requestRestore();
                  this.midlet.display.setCurrent(this.midlet.mainMenu.textPanel);
                  return;
               } else {
                  this.midlet.display.setCurrent(this.returnCanvas);
                  return;
               }
            }
         case -4:
         case -3:
         case -2:
         case -1:
            if (this.menuOpen) {
               this.midlet.mainMenu.menuController.moveCursor(keyCode);
            } else {
               // With the menu closed, arrow keys go to PageCanvas, which moves through the page.
               super.keyPressed(keyCode);
            }

            this.repaint();
            break;
         // The shortcut keys below call the same handlers as menu items 6 to 12 and item 3,
         // without opening the menu.
         case KEY_POUND:
            this.toggleOrientation();
            return;
         case KEY_STAR:
            this.changeFontSize();
            return;
         case KEY_NUM0:
            this.showHelpPage();
            return;
         case KEY_NUM4:
            this.recordBookmark();
            return;
         case KEY_NUM5:
            this.showGotoDialog();
            return;
         case KEY_NUM7:
            this.openMailSelection();
            return;
         case KEY_NUM8:
            this.openSmsSelection();
            return;
         case KEY_NUM9:
            this.openSaveSelection();
            return;
         }
      }
   }

   protected final void keyRepeated(int keyCode) {
      // A held key behaves like repeated presses, so holding an arrow keeps scrolling or moving
      // the menu cursor.
      this.keyPressed(keyCode);
   }

   private void showGotoDialog() {
      // Opens dialog type 1, the page-number entry, with an empty message.
      this.showDialog((byte)1, new byte[0]);
   }

   private void openMailSelection() {
      this.prepareForDialog();
      // The selection area is the screen width less 19 by the height less the footer and 30, and
      // it is placed at 12, 20; only the type value passed to setup differs between the three
      // open*Selection methods (1 here).
      TextSelectionCanvas textSelectionCanvas = new TextSelectionCanvas(this.midlet, (byte)2);
      int width = ScreenConfig.screenHeight - 19;
      int height = ScreenConfig.screenWidth - ScreenConfig.footerHeight - 30;
      byte[] text = this.fetchPageBytes();
      byte type = 1;
      byte chapter = (byte)this.chapterIndex;
      textSelectionCanvas.setup(this, (byte)2, 12, 20, width, height, text, type, chapter);
      this.midlet.display.setCurrent(textSelectionCanvas);
   }

   private void openSaveSelection() {
      this.prepareForDialog();
      TextSelectionCanvas textSelectionCanvas = new TextSelectionCanvas(this.midlet, (byte)2);
      int width = ScreenConfig.screenHeight - 19;
      int height = ScreenConfig.screenWidth - ScreenConfig.footerHeight - 30;
      byte[] text = this.fetchPageBytes();
      // Type 3 is the only difference from openMailSelection.
      byte type = 3;
      byte chapter = (byte)this.chapterIndex;
      textSelectionCanvas.setup(this, (byte)2, 12, 20, width, height, text, type, chapter);
      this.midlet.display.setCurrent(textSelectionCanvas);
   }

   private void openSmsSelection() {
      this.prepareForDialog();
      TextSelectionCanvas textSelectionCanvas = new TextSelectionCanvas(this.midlet, (byte)2);
      int width = ScreenConfig.screenHeight - 19;
      int height = ScreenConfig.screenWidth - ScreenConfig.footerHeight - 30;
      byte[] text = this.fetchPageBytes();
      // Type 2 is the only difference from openMailSelection.
      byte type = 2;
      byte chapter = (byte)this.chapterIndex;
      textSelectionCanvas.setup(this, (byte)2, 12, 20, width, height, text, type, chapter);
      this.midlet.display.setCurrent(textSelectionCanvas);
   }

   private void showHelpPage() {
      this.prepareForDialog();
      this.initialized = false;
      ReaderScreen readerScreen = new ReaderScreen(this.midlet, this.midlet.n_font);
      byte[] title = new byte[]{12, 0, 29, 25, 22, 1};
      ResourceReader resourceReader = new ResourceReader(this.midlet);
      // Reads entry 4 of the help resource and shows it in a new ReaderScreen that returns to this
      // screen.
      readerScreen.loadData(resourceReader.readResourceEntry(4, "/mth.hl/mth.1"), title, this, 4);
      this.midlet.display.setCurrent(readerScreen);
   }

   private void recordBookmark() {
      short page = this.findPageForPosition();
      // The kind byte passed to appendTableEntry depends on the mode: 4 stores currentPage when
      // the translation is hidden, 2 or 3 store the computed page for the first or another
      // translation.
      if (!ScreenConfig.showTranslation) {
         this.midlet.loader.appendTableEntry((byte)4, (short)this.chapterIndex, (short)this.currentPage);
      } else if (ScreenConfig.currentTranslation == ScreenConfig.firstTranslation) {
         this.midlet.loader.appendTableEntry((byte)2, (short)this.chapterIndex, page);
      } else {
         this.midlet.loader.appendTableEntry((byte)3, (short)this.chapterIndex, page);
      }

      // Dialog type 2 confirms the bookmark; only the soft keys -5 or -7 close it.
      this.showDialog((byte)2, new byte[0]);
      this.repaint();
   }

   /**
    * A cancelled TimerTask cannot be scheduled again, so the reference is dropped and the next
    * start creates a new PollTask2 while the Timer itself is kept.
    */
   private void stopAutoScroll() {
      if (this.autoScrollTask != null) {
         this.autoScrollTask.cancel();
         this.autoScrollTask = null;
      }

   }

   /**
    * Scans pages 1 to total and returns the first one whose start is not before the current line
    * start. Example: with page starts 0, 40 and 95 and a position of 50, page 3 is returned. If no
    * page matches it returns total, which is 0 for an empty chapter.
    */
   private short findPageForPosition() {
      int total = PageCache.getVerseCount(this.chapterIndex);
      int position = this.pageView.getLineStart();

      for(short i = 1; i <= total; ++i) {
         if (position <= this.midlet.mainMenu.pageCache.getPageStart(i)) {
            return i;
         }
      }

      return (short) total;
   }

   /**
    * Opens a search hit: the page comes from the text panel cursor plus one, and the chapter is
    * reloaded only when the panel's return state holds two different values.
    */
   public final void loadChapter(int offset, byte[] pattern, byte chapter, short verse) {
      int rowCount = this.midlet.mainMenu.textPanel.getRowCount();
      this.currentPage = this.midlet.mainMenu.textPanel.getCursorIndex() + 1;

      int[] chapterRange;
      if ((chapterRange = this.midlet.mainMenu.textPanel.getReturnState())[0] != chapterRange[1]) {
         this.headerHeight = (byte) ScreenConfig.headerHeight;
         this.chapterIndex = chapter;
         this.verseIndex = verse;
         this.loadTitle(chapter);
         // The translation view resets the page cache, and the plain view prepares the reader
         // instead.
         if (ScreenConfig.showTranslation) {
            this.resetCache();
         } else {
            this.prepareReader();
         }

         this.setLayout(this.headerHeight, (byte) ScreenConfig.footerHeight, this.sideMargin, this.leftMargin, this.topPadding, this.bottomPadding);
      }

      this.setPage(this.currentPage, 1, rowCount);
      this.openSearchResult(offset, pattern, chapter, verse);
   }

   private void prepareForDialog() {
      this.needsRedraw = true;
      this.selectionMode = true;
      // Stores the current line start and line, and turns on selection mode before another canvas
      // takes the display.
      this.lastIndex = this.pageView.getLineStart();
      this.menuSelection = this.pageView.currentLine;
   }

   /**
    * Clearing dialogType also turns off the keypad-icon hit test in pointerPressed.
    */
   public final void closeDialog() {
      this.dialogActive = false;
      this.dialog = null;
      this.dialogType = 0;
   }

   private void showDialog(byte type, byte[] data) {
      this.dialog = new MessageDialog(this.midlet);
      this.dialogActive = true;
      this.dialogType = type;
      switch(type) {
      case 1:
         this.fieldHeight = 21;
         // The field is wide enough for four digits plus 10 pixels of padding and the keypad icon;
         // the dialog is twice that width.
         this.fieldWidth = NumberFont.measureNumber("8888") + 10 + ScreenConfig.keypadIcon.getWidth();
         this.iconX = (short)(ScreenConfig.screenHeight / 2 + 5);
         // Example: with screenWidth 240 and a header and footer of 20 each, the icon sits at 21 +
         // 100 + 15 = 136.
         this.iconY = (short)(this.fieldHeight + (ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight) / 2 + 15);
         this.dialog.setWidth(this.fieldWidth << 1);
         this.dialog.setExtraHeight(this.fieldHeight);
         dialog.show(this, (byte)16, data, (byte) 0, (byte)3, 0);
         // The number field is centred horizontally and placed 5 pixels above the icon's top edge.
         this.numberField.addField(1, (ScreenConfig.screenHeight - this.fieldWidth) / 2, this.iconY - 5, this.fieldWidth, this.fieldHeight, 3, 1);
         this.numberField.activate();
         break;
      case 2:
         dialog.show(this, (byte)16, data, (byte) 2, (byte)1, 0);
      }

   }

   protected final void pointerPressed(int xPos, int yPos) {
      this.midlet.mainMenu.pointerTracker.setStart(xPos, yPos);
      if (this.keypadVisible) {
         this.keypad.pointerPressed(xPos, yPos);
      }

      // The test uses strict inequalities, so a tap exactly on the icon's border does not toggle
      // the keypad.
      if (this.dialogType == 1 && ScreenConfig.touchScreen && xPos > this.iconX && yPos > this.iconY && xPos < this.iconX + ScreenConfig.keypadIcon.getWidth() && yPos < this.iconY + ScreenConfig.keypadIcon.getHeight()) {
         this.keypadVisible = !this.keypadVisible;
         this.repaint();
      }

   }

   protected final void pointerReleased(int x, int y) {
      this.midlet.mainMenu.pointerTracker.setEnd(x, y);
      // After a drag has been turned into a direction key, the release only resets the flag and is
      // not forwarded to the keypad either.
      if (this.pointerConsumed) {
         this.pointerConsumed = false;
      } else {
         switch(this.midlet.mainMenu.pointerTracker.detectGesture()) {
         // Gestures 31, 32 and 33 become the soft keys -6, -5 and -7, so a swipe can open, confirm
         // or close like the keys.
         case 31:
            this.keyPressed(-6);
            break;
         case 32:
            this.keyPressed(-5);
            break;
         case 33:
            this.keyPressed(-7);
         }

         if (this.keypadVisible) {
            this.keypad.pointerReleased(x, y);
         }

      }
   }

   protected final void pointerDragged(int x, int y) {
      this.midlet.mainMenu.pointerTracker.setCurrent(x, y);
      // Drag gestures 21 to 24 become the direction codes -2, -4, -1 and -3, and each one marks
      // the pointer as consumed for the following release.
      switch(this.midlet.mainMenu.pointerTracker.detectGesture()) {
      case 21:
         this.pointerConsumed = true;
         this.keyPressed(-2);
         break;
      case 22:
         this.pointerConsumed = true;
         this.keyPressed(-4);
         break;
      case 23:
         this.pointerConsumed = true;
         this.keyPressed(-1);
         break;
      case 24:
         this.pointerConsumed = true;
         this.keyPressed(-3);
      }

   }

   /**
    * Clears the task field of the given screen whatever newTask holds, and always returns null.
    */
   static PollTask2 clearAutoScrollTask(ToolScreen toolScreen, PollTask2 newTask) {
      toolScreen.autoScrollTask = null;
      return null;
   }
}
