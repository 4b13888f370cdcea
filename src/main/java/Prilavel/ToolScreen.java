package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ToolScreen extends PageCanvas {
   private HablolMatin midlet;
   private boolean initialLoad = true;
   private boolean loadingStarted = false;
   private OverlayPanel overlay;
   private boolean menuOpen;
   private int chapterIndex;
   private int verseIndex;
   private Canvas returnCanvas;
   private byte startMode = (byte) ScreenConfig.cellSize;
   private byte marginLeft = 6;
   private byte marginTop2 = 5;
   private byte marginRight = 5;
   private byte marginBottom2 = 3;
   private MessageDialog toolBar;
   private boolean toolBarVisible = false;
   private byte panelMode;
   private int panelHeight;
   private int panelWidth;
   private short imageX;
   private short imageY;
   private NumberField numberField;
   private boolean overlayVisible = false;
   private PollTask2 countdownTask;
   private Timer timer;
   private boolean autoRepeat = false;
   private boolean fullListEnabled = false;
   private boolean pointerConsumed = false;
   private boolean refreshPending = false;

   public ToolScreen(HablolMatin midlet, FontRenderer fontHolder) {
      super(midlet, fontHolder);
      this.midlet = midlet;
      this.timer = new Timer();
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
         this.midlet.loading.start();
         (new Thread(new InvokeTask(this))).start();
         return;
      }

      if (this.refreshPending) {
         this.loadBackground();
         this.refreshPending = false;
      }

      if (this.menuOpen) {
         this.midlet.mainMenu.menuController.paintList(graphic);
         return;
      }

      super.paint(graphic);
      if (this.toolBarVisible) {
         this.midlet.mainMenu.getTitleLayer().setPosition(0, 0);
         this.midlet.mainMenu.getTitleLayer().paint(graphic);
         this.toolBar.paint(graphic);
         if (this.panelMode == 1) {
            this.numberField.paint(graphic);
            if (ScreenConfig.isRunning) {
               graphic.drawImage(ScreenConfig.icon, this.imageX, this.imageY, 0);
               if (this.overlayVisible) {
                  this.overlay.paint(graphic);
                  return;
               }
            }
         }
      }
   }

   public final void open(int chapterIndex, int verseIndex, Canvas returnCanvas) {
      this.showTotal = false;
      this.selectionMode = false;
      this.hasOverride = false;
      this.initialized = false;
      byte startMode = (byte) ScreenConfig.cellSize;
      this.startMode = startMode;
      this.needsRedraw = true;
      this.initialLoad = true;
      this.chapterIndex = chapterIndex;
      this.verseIndex = verseIndex;
      this.returnCanvas = returnCanvas;
      this.setLayout(startMode, (byte) ScreenConfig.rowHeight, this.marginLeft, this.marginTop2, this.marginRight, this.marginBottom2);
   }

   public final void handleKeyBytes(byte[] keyBytes) {
      byte b = keyBytes[0];
      // digits arrive as offsets from '0'; -8 is passed through as a key code
      if (keyBytes[0] != -8) {
         this.keyPressed(b + 48);
      } else {
         this.keyPressed(b);
      }

   }

   private void loadBackground() {
      if (ScreenConfig.isRunning) {
         this.overlay = this.midlet.mainMenu.soundPlayer;
         OverlayPanel overlay = this.overlay;
         overlay.attach(this, (byte)4, (byte)14);
         int width = ScreenConfig.screenWidth - ScreenConfig.rowHeight - this.overlay.getPanelHeight();
         this.overlay.setTop(width);
      }
   }

   public final void layoutHeaderMode() {
      if (!this.showTotal) {
         this.openChapter(this.chapterIndex, this.verseIndex);
      }

      this.loadBackground();
      this.initialLoad = false;
      this.loadingStarted = false;
      this.midlet.loading.stopPreview();
      this.repaint();
      this.serviceRepaints();
   }

   protected final void keyPressed(int keyCode) {
      if (!this.loadingStarted && !this.midlet.mainMenu.menuController.isHidden()) {
         if (this.toolBarVisible) {
            if (this.panelMode == 1) {
               switch(keyCode) {
               case -7:
               case -5:
                  String input;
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
                        if (val > PageCache.getEntryWidth(this.chapterIndex)) {
                           this.numberField.setText("" + PageCache.getEntryWidth(this.chapterIndex), fieldIndex);
                        }
                     }
                  }

                  this.repaint();
                  return;
               }

               this.numberField.clear();
               this.toolBar.dismiss();
               this.layoutFooterMode();
            } else if (this.panelMode == 2) {
               switch(keyCode) {
               case -7:
               case -5:
                  this.toolBar.dismiss();
                  this.layoutFooterMode();
               }
            }

            return;
         }

         switch(keyCode) {
         case -7:
         case -5:
            if (!this.menuOpen) {
               this.nextPage();
               this.autoRepeat = false;
               this.menuOpen = !this.menuOpen;
               this.midlet.mainMenu.menuController.showSmall(this.getBuffer());
               ScrollListPainter optionsMenu = this.midlet.mainMenu.menuController;
               byte[] autoOnLabel = new byte[0];
               byte[] autoOffLabel = new byte[0];
               byte[][] arrayByte = {{3, 58, 16, -33, 72, 27, 4}, {8, 66, 6, 47, 27}, {32, 1, 10, 34, 26, 12, 30}, {5, 27, 76, 33, 55, 1, 4}, new byte[0], {2, 13, 26, -33, 2, 113}, {}, {}, {}, {}, {}, {12, 0, 29, 25, 22, 1}};
               if (this.autoRepeat) {
                  arrayByte[4] = autoOnLabel;
               } else {
                  arrayByte[4] = autoOffLabel;
               }

               this.fullListEnabled = false;
               if (ScreenConfig.dataG[ScreenConfig.stepL - 1] == 1 && ScreenConfig.enabled) {
                  this.fullListEnabled = true;
               }

               byte[][] optionsArray;
               if (this.fullListEnabled) {
                  optionsArray = arrayByte;
               } else {
                  // drop the first entry when the full list is not available
                  optionsArray = new byte[arrayByte.length - 1][];
                  System.arraycopy(arrayByte, 1, optionsArray, 0, optionsArray.length);
                  this.fullListEnabled = false;
               }

               optionsMenu.setItems(optionsArray, this);
               this.midlet.mainMenu.menuController.setSelectedIndex(1);
               this.repaint();
               break;
            }

            this.menuOpen = !this.menuOpen;
            int selected = this.midlet.mainMenu.menuController.getSelectedIndex();
            this.refreshPending = true;
            int tabFlag = this.fullListEnabled ? selected : selected + 1;
            switch(tabFlag) {
            case 1:
               this.prepareForDialog();
               short paging = this.findPageForPosition();
               MainCanvas mainCanvas;
               (mainCanvas = new MainCanvas(this.midlet, this)).setBookAndPage(this.chapterIndex, paging);
               this.midlet.display.setCurrent(mainCanvas);
               break;
            case 2:
               if (!this.showTotal) {
                  this.prepareForDialog();
                  this.midlet.mainMenu.textPanel.open(this, this.chapterIndex, this.chapterIndex);
                  this.midlet.display.setCurrent(this.midlet.mainMenu.textPanel);
                  break;
               }

               this.repaint();
               break;
            case 3:
               this.previousPage();
               break;
            case 4:
               this.initialized = false;
               this.prepareForDialog();
               ReaderScreen readerScreen = new ReaderScreen(this.midlet, this.pageView);
               byte[] emptyData = new byte[0];
               readerScreen.loadResource("/mth.tr/" + ScreenConfig.stepL + "/2/com", emptyData, this);
               this.midlet.display.setCurrent(readerScreen);
               break;
            case 5:
               this.autoRepeat = !this.autoRepeat;
               if (this.autoRepeat) {
                  this.countdownTask = new PollTask2(this);
                  this.timer.schedule(this.countdownTask, ScreenConfig.stepI * 1000, ScreenConfig.stepI * 1000);
               } else {
                  this.nextPage();
               }

               this.repaint();
               break;
            case 6:
               this.renderPage();
               break;
            case 7:
               this.refresh();
               break;
            case 8:
               this.toggleOrientation();
               break;
            case 9:
               this.drawPageNumber();
               break;
            case 10:
               this.loadPageData();
               break;
            case 11:
               this.updateLayout();
               break;
            case 12:
               this.scrollBack();
            }

            return;
         case -6:
            if (this.menuOpen) {
               this.menuOpen = false;
               this.repaint();
               return;
            } else {
               this.nextPage();
               if (this.hasOverride) {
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
               super.keyPressed(keyCode);
            }

            this.repaint();
            break;
         case 35:
            this.toggleOrientation();
            return;
         case 42:
            this.refresh();
            return;
         case 48:
            this.scrollBack();
            return;
         case 52:
            this.previousPage();
            return;
         case 53:
            this.renderPage();
            return;
         case 55:
            this.drawPageNumber();
            return;
         case 56:
            this.loadPageData();
            return;
         case 57:
            this.updateLayout();
            return;
         }
      }
   }

   protected final void keyRepeated(int keyCode) {
      this.keyPressed(keyCode);
   }

   private void renderPage() {
      this.showPanel((byte)1, new byte[0]);
   }

   private void drawPageNumber() {
      this.prepareForDialog();
      TextSelectionCanvas textSelectionCanvas = new TextSelectionCanvas(this.midlet, (byte)2);
      int width = ScreenConfig.screenHeight - 19;
      int height = ScreenConfig.screenWidth - ScreenConfig.rowHeight - 30;
      byte[] verseRender = this.fetchPageBytes();
      byte fontIndex = 1;
      byte pageIndex = (byte)this.chapterIndex;
      textSelectionCanvas.setup(this, (byte)2, 12, 20, width, height, verseRender, fontIndex, pageIndex);
      this.midlet.display.setCurrent(textSelectionCanvas);
   }

   private void updateLayout() {
      this.prepareForDialog();
      TextSelectionCanvas textSelectionCanvas = new TextSelectionCanvas(this.midlet, (byte)2);
      int width = ScreenConfig.screenHeight - 19;
      int height = ScreenConfig.screenWidth - ScreenConfig.rowHeight - 30;
      byte[] verseRender = this.fetchPageBytes();
      byte fontIndex = 3;
      byte pageIndex = (byte)this.chapterIndex;
      textSelectionCanvas.setup(this, (byte)2, 12, 20, width, height, verseRender, fontIndex, pageIndex);
      this.midlet.display.setCurrent(textSelectionCanvas);
   }

   private void loadPageData() {
      this.prepareForDialog();
      TextSelectionCanvas textSelectionCanvas = new TextSelectionCanvas(this.midlet, (byte)2);
      int width = ScreenConfig.screenHeight - 19;
      int height = ScreenConfig.screenWidth - ScreenConfig.rowHeight - 30;
      byte[] verseRender = this.fetchPageBytes();
      byte fontIndex = 2;
      byte pageIndex = (byte)this.chapterIndex;
      textSelectionCanvas.setup(this, (byte)2, 12, 20, width, height, verseRender, fontIndex, pageIndex);
      this.midlet.display.setCurrent(textSelectionCanvas);
   }

   private void scrollBack() {
      this.prepareForDialog();
      this.initialized = false;
      ReaderScreen readerScreen = new ReaderScreen(this.midlet, this.midlet.n_font);
      byte[] title = new byte[]{12, 0, 29, 25, 22, 1};
      ResourceReader resourceReader = new ResourceReader(this.midlet);
      readerScreen.loadData(resourceReader.readResourceEntry(4, "/mth.hl/mth.1"), title, this, 4);
      this.midlet.display.setCurrent(readerScreen);
   }

   private void previousPage() {
      short pageIndex = this.findPageForPosition();
      if (!ScreenConfig.enabled) {
         this.midlet.loader.appendTableEntry((byte)4, (short)this.chapterIndex, (short)this.currentPage);
      } else if (ScreenConfig.stepL == ScreenConfig.stepJ) {
         this.midlet.loader.appendTableEntry((byte)2, (short)this.chapterIndex, pageIndex);
      } else {
         this.midlet.loader.appendTableEntry((byte)3, (short)this.chapterIndex, pageIndex);
      }

      this.showPanel((byte)2, new byte[0]);
      this.repaint();
   }

   private void nextPage() {
      if (this.countdownTask != null) {
         this.countdownTask.cancel();
         this.countdownTask = null;
      }

   }

   private short findPageForPosition() {
      int total = PageCache.getEntryWidth(this.chapterIndex);
      int position = this.pageView.getLineStart();

      for(short i = 1; i <= total; ++i) {
         if (position <= this.midlet.mainMenu.settingsStore.getPageStart((int)i)) {
            return i;
         }
      }

      return (short) total;
   }

   public final void loadChapter(int totalItems, byte[] pageData, byte pageNumber, short totalPages) {
      int selectedIndex = this.midlet.mainMenu.textPanel.getRowCount();
      this.currentPage = this.midlet.mainMenu.textPanel.getCursorIndex() + 1;

      int[] rangeValues;
      if ((rangeValues = this.midlet.mainMenu.textPanel.getReturnState())[0] != rangeValues[1]) {
         this.startMode = (byte) ScreenConfig.cellSize;
         this.chapterIndex = pageNumber;
         this.verseIndex = totalPages;
         this.loadTitle(pageNumber);
         if (ScreenConfig.enabled) {
            this.resetCache();
         } else {
            this.prepareReader();
         }

         this.setLayout(this.startMode, (byte) ScreenConfig.rowHeight, this.marginLeft, this.marginTop2, this.marginRight, this.marginBottom2);
      }

      this.setPage(this.currentPage, 1, selectedIndex);
      this.setOverrideContent(totalItems, pageData, pageNumber, totalPages);
   }

   private void prepareForDialog() {
      this.needsRedraw = true;
      this.selectionMode = true;
      this.lastIndex = this.pageView.getLineStart();
      this.menuSelection = this.pageView.currentLine;
   }

   public final void layoutFooterMode() {
      this.toolBarVisible = false;
      this.toolBar = null;
      this.panelMode = 0;
   }

   private void showPanel(byte panelType, byte[] data) {
      byte[] textData = data;
      this.toolBar = new MessageDialog(this.midlet);
      this.toolBarVisible = true;
      this.panelMode = panelType;
      switch(panelType) {
      case 1:
         this.panelHeight = 21;
         this.panelWidth = NumberFont.measureNumber("8888") + 10 + ScreenConfig.icon.getWidth();
         this.imageX = (short)(ScreenConfig.screenHeight / 2 + 5);
         this.imageY = (short)(this.panelHeight + (ScreenConfig.screenWidth - ScreenConfig.cellSize - ScreenConfig.rowHeight) / 2 + 15);
         this.toolBar.setWidth(this.panelWidth << 1);
         this.toolBar.setExtraHeight(this.panelHeight);
         MessageDialog toolBar = this.toolBar;
         toolBar.show(this, (byte)16, textData, (byte) 0, (byte)3, 0);
         this.numberField.addField(1, (ScreenConfig.screenHeight - this.panelWidth) / 2, this.imageY - 5, this.panelWidth, this.panelHeight, 3, 1);
         this.numberField.activate();
         break;
      case 2:
         toolBar = this.toolBar;
         toolBar.show(this, (byte)16, textData, (byte) 2, (byte)1, 0);
      }

   }

   protected final void pointerPressed(int xPos, int yPos) {
      this.midlet.mainMenu.pointerTracker.setStart(xPos, yPos);
      if (this.overlayVisible) {
         this.overlay.pointerPressed(xPos, yPos);
      }

      if (this.panelMode == 1 && ScreenConfig.isRunning && xPos > this.imageX && yPos > this.imageY && xPos < this.imageX + ScreenConfig.icon.getWidth() && yPos < this.imageY + ScreenConfig.icon.getHeight()) {
         this.overlayVisible = !this.overlayVisible;
         this.repaint();
      }

   }

   protected final void pointerReleased(int x, int y) {
      this.midlet.mainMenu.pointerTracker.setEnd(x, y);
      if (this.pointerConsumed) {
         this.pointerConsumed = false;
      } else {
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

         if (this.overlayVisible) {
            this.overlay.pointerReleased(x, y);
         }

      }
   }

   protected final void pointerDragged(int x, int y) {
      this.midlet.mainMenu.pointerTracker.setCurrent(x, y);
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

   static PollTask2 clearCountdownTask(ToolScreen toolScreen, PollTask2 newTask) {
      toolScreen.countdownTask = null;
      return null;
   }
}
