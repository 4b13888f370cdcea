package Prilavel;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EditorScreen extends Canvas {


    private BitmapFont reader;
    private byte margin;

    private Image pageImage;
    private Image bufferImage;
    private int visibleHeight;
    private int topY;
    private int availHeight;

    private int viewHeight;

    private int scrollOffset;

    private boolean menuOpen;

    private boolean loadPending = true;
    private int surahNumber;
    private int verseIndex;
    private int selectedIndex;
    private int savedPosition;
    private Canvas returnCanvas;
    private boolean loading = false;
    private boolean compact = false;
    private boolean layoutDirty = true;

    private boolean restoreCursor = false;
    private boolean inputActive = false;
    private byte inputMode;


    private boolean suppressKey = false;

    private byte topBarHeight = (byte) ScreenConfig.cellSize;
    private byte lineHeight = 15;
    private byte leftMargin = 0;
    private byte spacing = 5;
    private byte gap = 3;


    private ReaderCanvas searchScreen;
    private Image pageBackground;
    private MessageDialog entryField;
    private NumberField verseInput;
    private int inputHeight;
    private int inputWidth;

    private HablolMatin app;
    private boolean playerVisible = false;
    private short playerX;
    private short playerY;

    private CheckTimerTask autoTask;
    private Timer timer;

    private OverlayPanel playerBar;
    private boolean autoPlay = false;
    private boolean fullList = false;


    public EditorScreen(HablolMatin app, BitmapFont reader) {
        this.app = app;
        this.reader = reader;
        this.timer = new Timer();
        this.verseInput = new NumberField(this.app, this.app.numFont);
        this.verseInput.setOwner(this);
        this.verseInput.setFieldCount(1);
        this.setFullScreenMode(true);
    }

    private void configureNormalLayout() {
        this.app.mainMenu.canvasRenderer.setBordered(false);
        this.app.mainMenu.canvasRenderer.setOffset(7, ScreenConfig.cellSize);
        this.app.mainMenu.canvasRenderer.setViewHeight(5, ScreenConfig.screenWidth - ScreenConfig.cellSize - ScreenConfig.rowHeight - 20);
        this.app.mainMenu.canvasRenderer.setScrollData(this.reader.maxLines, this.visibleHeight / this.reader.lineHeight, this.reader.lineHeight);
    }

    private void configureRotatedLayout() {
        this.app.mainMenu.canvasRenderer.setBordered(false);
        this.app.mainMenu.canvasRenderer.setOffset(2, this.leftMargin + 26);
        this.app.mainMenu.canvasRenderer.setViewHeight(5, ScreenConfig.screenHeight - (this.lineHeight + this.leftMargin) - 40);
        this.app.mainMenu.canvasRenderer.setScrollData(this.reader.maxLines, this.visibleHeight / this.reader.lineHeight, this.reader.lineHeight);
    }

    private void dismissInput() {
        this.inputActive = false;
        this.entryField = null;
        this.inputMode = 0;
    }


    private void startInputMode(byte type, byte[] title) {
        this.entryField = new MessageDialog(this.app);
        this.inputActive = true;
        this.inputMode = type;
        switch (type) {
            case 1:
                this.inputHeight = 21;
                this.inputWidth = NumberFont.measureNumber("8888") + 10 + ScreenConfig.icon.getWidth();
                this.playerX = (short) (ScreenConfig.screenHeight / 2 + 5);
                this.playerY = (short) (this.inputHeight + (ScreenConfig.screenWidth - ScreenConfig.cellSize - ScreenConfig.rowHeight) / 2 + 15);
                this.entryField.setWidth(this.inputWidth << 1);
                this.entryField.setExtraHeight(this.inputHeight);
                entryField.show(this, (byte) 15, title, (byte) 0, (byte) 3, 0);
                this.verseInput.addField(1, (ScreenConfig.screenHeight - this.inputWidth) / 2, this.playerY - 5, this.inputWidth, this.inputHeight, 3, 1);
                this.verseInput.activate();
                return;
            case 2:
                entryField.show(this, (byte) 15, title, (byte) 2, (byte) 1, 0);
                break;
            default:
                break;
        }
    }


    public final void pressKeyFromBytes(byte[] name) {
        byte key = name[0];
        if (name[0] != -8) {
            keyPressed(key + 48);
            return;
        }
        keyPressed(key);
    }

    public final void paint(Graphics g) {
        if (this.loadPending) {
            if (this.loading) {
                this.app.loading.draw(g);
                return;
            }
            this.loading = true;
            this.app.loading.setCanvas(this);
            this.app.loading.start();
            new Thread(new StartupTask(this)).start();
            return;
        }
        if (this.menuOpen) {
            this.app.mainMenu.menuController.paintList(g);
            return;
        }
        g.drawImage(this.bufferImage, 0, 0, 0);
        if (this.inputActive) {
            this.app.mainMenu.getTitleLayer().setPosition(0, 0);
            this.app.mainMenu.getTitleLayer().paint(g);
            this.entryField.paint(g);
            if (this.inputMode == 1) {
                this.verseInput.paint(g);
                if (ScreenConfig.isRunning) {
                    g.drawImage(ScreenConfig.icon, this.playerX, this.playerY, 0);
                    if (this.playerVisible) {
                        this.playerBar.paint(g);
                    }
                }
            }
        }
    }


    private void captureBackground() {
        this.pageImage = this.app.mainMenu.getBackground();
    }


    private void toggleOrientation() {
        int oldPosition = this.reader.getLineStart();
        ScreenConfig.loaded = !ScreenConfig.loaded;
        allocateBuffers();
        loadSurahText();
        if (this.compact) {
            this.reader.reflow();
        } else {
            this.reader.redraw();
        }
        if (ScreenConfig.loaded) {
            configureRotatedLayout();
        } else {
            configureNormalLayout();
        }
        this.reader.scrollTo(oldPosition);
        this.app.mainMenu.canvasRenderer.scrollTo(this.reader.currentLine);
        renderPage();
        repaint();
    }


    private void allocateBuffers() {
        if (ScreenConfig.loaded) {
            this.topY = this.availHeight + this.viewHeight - 5;
            this.visibleHeight = ScreenConfig.screenHeight - (this.lineHeight + this.leftMargin) - 18;
        } else {
            this.topY = ScreenConfig.screenHeight - this.lineHeight - this.leftMargin - 5;
            this.visibleHeight = this.availHeight - 18;
        }
        this.reader.setLineWidth(this.topY);
        this.reader.setLinesPerPage((byte) (this.visibleHeight / this.reader.lineHeight));
        this.bufferImage = null;
        this.pageImage = null;
        captureBackground();
        if (ScreenConfig.loaded) {
            this.bufferImage = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            this.pageImage = ResourceTextUtil.rotateImage(this.pageImage, 6);
            return;
        }
        this.bufferImage = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
    }

    private void renderPage() {
        if (ScreenConfig.loaded) {
            this.bufferImage = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        }
        Graphics buffer = this.bufferImage.getGraphics();
        buffer.setColor(13553358);
        buffer.fillRect(0, 0, this.bufferImage.getWidth(), this.bufferImage.getHeight());
        if (ScreenConfig.loaded) {
            buffer.drawImage(this.pageImage, 0, 0, 0);
            this.scrollOffset = this.leftMargin;
            this.scrollOffset = ((this.visibleHeight - this.reader.linesPerPage * this.reader.lineHeight) / 2) + this.scrollOffset;
            this.reader.setOrigin(this.gap, this.scrollOffset + 15);
        } else {
            buffer.drawImage(this.pageImage, 0, 0, 0);
            this.scrollOffset = this.viewHeight;
            this.scrollOffset = ((this.visibleHeight - this.reader.linesPerPage * this.reader.lineHeight) / 2) + this.scrollOffset;
            this.reader.setOrigin(this.leftMargin + 10, this.scrollOffset + this.spacing);
        }
        this.app.mainMenu.canvasRenderer.paint(buffer);
        this.reader.setGraphics(buffer);
        this.reader.drawPage();
        if (ScreenConfig.loaded) {
            this.bufferImage = ResourceTextUtil.rotateImage(this.bufferImage, 5);
        }
        Graphics graphics = this.bufferImage.getGraphics();
        if (!ScreenConfig.loaded) {
            graphics.drawImage(this.pageBackground, 0, 0, 0);
        }
        this.app.mainMenu.drawLabels(graphics, (byte) 3, (byte) 0, (byte) 4);
    }

    private void renderVerse() {
        this.pageBackground = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.cellSize);
        Graphics bg = this.pageBackground.getGraphics();
        bg.drawImage(this.pageImage, 0, 0, 0);
        byte[] title = MainMenu.getLabelData()[this.surahNumber - 1];
        short width = this.app.loader.measureSmallWidth(title, 0, title.length);
        this.app.mainMenu.drawSelection(bg, (byte) -1, width);
        this.app.q_font.setText(title, 0, title.length);
        this.app.q_font.setGraphics(bg);
        this.app.q_font.setLineWidth(width);
        this.app.q_font.setOrigin((ScreenConfig.screenHeight - width) / 2, 8);
        this.app.q_font.drawPage();
    }

    private byte[] readResource(int index) {
        byte[] result = new byte[0];
        try {
            InputStream chunks;
            if ((chunks = getClass().getResourceAsStream(new StringBuffer().append("").append(index).toString())) == null) {
                return result;
            }
            result = ResourceTextUtil.readAll(chunks);
            chunks.close();
            return result;
        } catch (Exception exception) {
            exception.printStackTrace();
            return result;
        }
    }


    protected final void keyPressed(int keyCode) {
        if (this.loading || this.app.mainMenu.menuController.isHidden()) {
            return;
        }
        if (keyCode >= 35 && keyCode <= 57 && !this.inputActive) {
            this.menuOpen = false;
            this.cancelAutoTimer();
            switch (keyCode) {
                case 35:
                    this.toggleOrientation();
                    break;
                case 42:
                    this.resetLayout();
                    break;
                case 48:
                    this.openBookmarks();
                    break;
                case 52:
                    this.openTranslation();
                    break;
                case 53:
                    this.openNotes();
                    break;
                case 55:
                    this.openLookup();
                    break;
                case 57:
                    this.openCopyDialog();
                    break;
                default:
                    break;
            }
            // the key that opened a box is not typed into it
            return;
        }
        if (this.inputActive) {
            if (this.inputMode != 1) {
                if (this.inputMode == 2 && (keyCode == -7 || keyCode == -5)) {
                    this.entryField.dismiss();
                    this.dismissInput();
                    return;
                }
                return;
            }
            int i;
            String target;
            switch (keyCode) {
                case -7:
                case -5:
                    if ((target = this.verseInput.getText(0)).length() > 0 && (i = Integer.parseInt(target)) > 0) {
                        this.verseIndex = i;
                        this.findVerseStart();
                        this.reader.scrollTo(this.selectedIndex);
                        this.app.mainMenu.canvasRenderer.scrollTo(this.reader.currentLine);
                        this.renderPage();
                        this.repaint();
                    }
                case -6:
                    this.verseInput.setText("", 0);
                    this.verseInput.clear();
                    this.entryField.dismiss();
                    this.dismissInput();
                    return;
                default:
                    this.verseInput.handleKey(keyCode);
                    i = this.verseInput.getCurrentIndex();
                    if ((target = this.verseInput.getText(i)).length() >= 1) {
                        int num = Integer.parseInt(target);
                        switch (i) {
                            case 0:
                                if (num > PageCache.getEntryWidth(this.surahNumber)) {
                                    this.verseInput.setText(new StringBuffer().append("").append(PageCache.getEntryWidth(this.surahNumber)).toString(), i);
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    this.repaint();
                    return;
            }
        }
        if (keyCode == -5 || keyCode == -7) {
            if (!this.menuOpen) {
                this.cancelAutoTimer();
                this.autoPlay = false;
                this.menuOpen = !this.menuOpen;
                this.app.mainMenu.menuController.showSmall(this.bufferImage);
                byte[] emptyA = {};
                byte[] emptyB = {};
                byte[][] menuDirty = {{98, 13, 0, 117, 41},
                        {5, 13, 8, 22, 113, -33, -84},
                        {5, 13, 8, 22, 113, -33, -83},
                        {5, 95, 66, 33, 13},
                        {},
                        {32, 1, 10, 34, 26, 12, 30},
                        new byte[0],
                        {},
                        {},
                        {},
                        {},
                        {12, 0, 29, 25, 22, 1}};
                if (this.autoPlay) {
                    menuDirty[6] = emptyA;
                } else {
                    menuDirty[6] = emptyB;
                }
                if (ScreenConfig.flagO > 0) {
                    this.fullList = true;
                }
                byte[][] menuContent;
                if (this.fullList) {
                    menuContent = menuDirty;
                } else {
                    // the first entry is left out unless the full list is enabled
                    menuContent = new byte[menuDirty.length - 1][];
                    System.arraycopy(menuDirty, 1, menuContent, 0, menuContent.length);
                    this.fullList = false;
                }
                this.app.mainMenu.menuController.setItems(menuContent, this);
                this.app.mainMenu.menuController.setSelectedIndex(1);
                this.repaint();
                return;
            }
            this.menuOpen = !this.menuOpen;
            int selected = this.app.mainMenu.menuController.getSelectedIndex();
            if (!this.fullList) {
                selected++;
            }
            switch (selected) {
                case 1:
                    this.savedPosition = this.reader.getLineStart();
                    this.loadPending = true;
                    this.restoreCursor = true;
                    this.verseIndex = this.readVerseNumber();
                    this.searchScreen = new ReaderCanvas(this.app, this);
                    this.searchScreen.setPosition2(this.surahNumber, this.verseIndex);
                    this.app.display.setCurrent(this.searchScreen);
                    return;
                case 2:
                    this.savedPosition = this.reader.getLineStart();
                    this.loadPending = true;
                    this.restoreCursor = true;
                    this.verseIndex = this.readVerseNumber();
                    if (this.verseIndex == 0 && this.surahNumber != 9 && this.surahNumber != 1) {
                        this.verseIndex++;
                    }
                    ScreenConfig.stepL = ScreenConfig.stepJ;
                    ScreenConfig.enabled = true;
                    if (ScreenConfig.dataF[ScreenConfig.stepL - 1] == 1) {
                        this.app.mainMenu.dialogPanel.openWithReturn(this.surahNumber, this.verseIndex, this, (byte) 3);
                        this.app.display.setCurrent(this.app.mainMenu.dialogPanel);
                        return;
                    }
                    this.app.mainMenu.helpPanel.open(this.surahNumber, this.verseIndex, this);
                    this.app.display.setCurrent(this.app.mainMenu.helpPanel);
                    return;
                case 3:
                    this.savedPosition = this.reader.getLineStart();
                    this.loadPending = true;
                    this.restoreCursor = true;
                    this.verseIndex = this.readVerseNumber();
                    if (this.verseIndex == 0 && this.surahNumber != 9 && this.surahNumber != 1) {
                        this.verseIndex++;
                    }
                    ScreenConfig.stepL = ScreenConfig.stepK;
                    ScreenConfig.enabled = true;
                    if (ScreenConfig.dataF[ScreenConfig.stepL - 1] == 1) {
                        this.app.mainMenu.dialogPanel.openWithReturn(this.surahNumber, this.verseIndex, this, (byte) 3);
                        this.app.display.setCurrent(this.app.mainMenu.dialogPanel);
                        return;
                    }
                    this.app.mainMenu.helpPanel.open(this.surahNumber, this.verseIndex, this);
                    this.app.display.setCurrent(this.app.mainMenu.helpPanel);
                    return;
                case 4:
                    this.savedPosition = this.reader.getLineStart();
                    this.loadPending = true;
                    this.restoreCursor = true;
                    this.verseIndex = this.readVerseNumber();
                    if (this.verseIndex == 0 && this.surahNumber != 9 && this.surahNumber != 1) {
                        this.verseIndex++;
                    }
                    ScreenConfig.enabled = false;
                    this.app.mainMenu.helpPanel.open(this.surahNumber, this.verseIndex, this);
                    this.app.display.setCurrent(this.app.mainMenu.helpPanel);
                    return;
                case 5:
                    this.openNotes();
                    return;
                case 6:
                    this.openTranslation();
                    return;
                case 7:
                    this.autoPlay = !this.autoPlay;
                    if (this.autoPlay) {
                        this.autoTask = new CheckTimerTask(this);
                        this.timer.schedule(this.autoTask, ScreenConfig.stepI * 1000, ScreenConfig.stepI * 1000);
                    } else {
                        this.cancelAutoTimer();
                    }
                    this.repaint();
                    return;
                case 8:
                    this.resetLayout();
                    return;
                case 9:
                    this.toggleOrientation();
                    return;
                case 10:
                    this.openLookup();
                    return;
                case 11:
                    this.openCopyDialog();
                    return;
                case 12:
                    this.openBookmarks();
                    return;
                default:
                    return;
            }
        }
        if (keyCode == -6) {
            if (this.menuOpen) {
                this.menuOpen = false;
                this.repaint();
            } else {
                this.cancelAutoTimer();
                this.loadPending = true;
                this.restoreCursor = true;
                this.savedPosition = this.reader.getLineStart();
                this.app.display.setCurrent(this.returnCanvas);
            }
        }
        if (this.menuOpen) {
            this.app.mainMenu.menuController.moveCursor(keyCode);
            repaint();
            return;
        }
        if (keyCode == -1) {
            if (!ScreenConfig.loaded) {
                this.scrollUp();
                return;
            }
            this.previousSurah();
        } else if (keyCode == -2) {
            if (!ScreenConfig.loaded) {
                this.scrollDown();
                return;
            }
            this.nextSurah();
        } else if (keyCode == -4) {
            if (!ScreenConfig.loaded) {
                this.nextSurah();
                return;
            }
            this.scrollUp();
        } else if (keyCode == -3) {
            if (ScreenConfig.loaded) {
                this.scrollDown();
            } else {
                this.previousSurah();
            }
        }
    }

    private void previousSurah() {
        if (this.surahNumber > 1 && !this.compact) {
            this.surahNumber--;
            renderVerse();
            refreshContent();
            renderPage();
            repaint();
        }
    }

    private void nextSurah() {
        if (this.surahNumber < ScreenConfig.tableSum && !this.compact) {
            this.surahNumber++;
            renderVerse();
            refreshContent();
            renderPage();
            repaint();
        }
    }

    private void scrollUp() {
        this.reader.previousLine();
        this.app.mainMenu.canvasRenderer.scrollUp();
        renderPage();
        repaint();
    }

    private void scrollDown() {
        this.reader.nextLine();
        this.app.mainMenu.canvasRenderer.scrollDown();
        renderPage();
        repaint();
    }


    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }


    private int loadSurahText() {
        byte[] data = readResource(this.surahNumber);
        this.reader.setText(data, 0, data.length);
        return data.length;
    }

    private void refreshContent() {
        this.reader.setLineWidth(this.topY);
        this.reader.setLinesPerPage((byte) (this.visibleHeight / this.reader.lineHeight));
        loadSurahText();
        if (!this.compact) {
            this.reader.redraw();
        } else {
            this.reader.redraw();
            int i = 0;
            short count = 1;
            while (i < this.reader.text.length && count < this.verseIndex) {
                if (this.reader.text[i] == 92) {
                    count = (short) (count + 1);
                }
                i++;
            }
            int line = i;
            selectedIndex = line;
            for (int i2 = 0; i2 < this.app.mainMenu.optionsPanel.selectedIds.length; i2++) {
                short temp;
                if (((temp = this.app.mainMenu.optionsPanel.selectedIds[i2]) - 99) >= 14190 && temp - 99 < 14430) {
                    temp = (short) (temp - 99);
                } else if (temp + 240 >= 14430 && temp + 240 < 14529) {
                    temp = (short) (temp + 240);
                }
                if (temp == 14190 || temp == 165) {
                    this.highlightMatches(this.reader.text, this.app.mainMenu.optionsPanel.items[temp], line, false);
                } else {
                    this.highlightMatches(this.reader.text, this.app.mainMenu.optionsPanel.items[temp], line, true);
                }
            }
            int result;
            if ((result = this.app.q_font.takeResult()) != 9999999) {
                this.selectedIndex = result;
            }
        }
        if (ScreenConfig.loaded) {
            configureRotatedLayout();
        } else {
            configureNormalLayout();
        }
        if (this.restoreCursor) {
            this.reader.scrollTo(this.savedPosition);
            this.app.mainMenu.canvasRenderer.scrollTo(this.reader.currentLine);
            this.restoreCursor = false;
            return;
        }
        if (!this.compact) {
            findVerseStart();
        }
        this.reader.scrollTo(this.selectedIndex);
        this.app.mainMenu.canvasRenderer.scrollTo(this.reader.currentLine);
        this.restoreCursor = false;
    }

    // bytes in 84..91 and 98..116 are skipped while comparing text with the pattern
    private void highlightMatches(byte[] text, byte[] pattern, int start, boolean highlight) {
        int pos = start;
        int len = pattern.length;
        short width = this.app.loader.measureSmallWidth(pattern, 0, pattern.length);
        int verseEnd;
        for (verseEnd = start; text[verseEnd] != 92; verseEnd++) {
        }
        if (start == 0) {
            pos = -1;
        }
        while (pos < verseEnd) {
            pos++;
            if ((text[pos] <= 97 || text[pos] >= 117) && (text[pos] >= 92 || text[pos] <= 83)) {
                boolean mismatch = false;
                int k = 0;
                int j = pos;
                while (k < len) {
                    if ((pattern[k] <= 97 || pattern[k] >= 117) && (pattern[k] >= 92 || pattern[k] <= 83)) {
                        while (text[j] > 97 && text[j] < 117 || text[j] < 92 && text[j] > 83) {
                            j++;
                        }
                        if (Math.abs(text[j]) != pattern[k]) {
                            mismatch = true;
                            break;
                        }
                        k++;
                        j++;
                    } else {
                        k++;
                    }
                }
                if (!mismatch) {
                    while (text[j] > 97 && text[j] < 117 || text[j] < 92 && text[j] > 83) {
                        j++;
                    }
                    if (!highlight || text[j] == 93 || text[j] == 94) {
                        int i = pos - 1;
                        String header;
                        for (header = ""; i >= start && text[i] != 93 && text[i] != 94; i--) {
                            if (text[i] < 84) {
                                header = new StringBuffer().append(header).append(String.valueOf(text[i])).toString();
                            }
                        }
                        boolean inScope = header.compareTo("41") == 0 || header.compareTo("52") == 0 || header.compareTo("") == 0 || header.compareTo("93") == 0 || header.compareTo("94") == 0;
                        if (inScope && ((text[j - 1] <= 97 || text[j - 1] >= 117) && (text[j - 1] >= 92 || text[j - 1] <= 83) || text[j - 1] == pattern[k - 1])) {
                            this.reader.addHighlight(pos, width, len);
                        }
                    }
                }
            }
        }
    }

    private void openTranslation() {
        this.verseIndex = readVerseNumber();
        if (this.verseIndex == 0 && this.surahNumber != 9 && this.surahNumber != 1) {
            this.verseIndex++;
        }
        this.app.loader.appendTableEntry((byte) 1, (short) this.surahNumber, (short) this.verseIndex);
        startInputMode((byte) 2, new byte[]{});
    }

    private void openNotes() {
        startInputMode((byte) 1, new byte[]{});
    }


    private void openBookmarks() {
        this.loadPending = true;
        this.restoreCursor = true;
        this.savedPosition = this.reader.getLineStart();
        ReaderScreen readerScreen = new ReaderScreen(this.app, this.app.n_font);
        byte[] title = new byte[]{12, 0, 29, 25, 22, 1};
        ResourceReader bmReader = new ResourceReader(this.app);
        byte[] index = bmReader.readResourceEntry(3, "/mth.hl/mth.1");
        readerScreen.loadData(index, title, this, 3);
        this.app.display.setCurrent(readerScreen);
    }

    private void openLookup() {
        this.loadPending = true;
        this.restoreCursor = true;
        this.savedPosition = this.reader.getLineStart();
        loadSurahText();
        TextSelectionCanvas textSelectionCanvas = new TextSelectionCanvas(this.app, (byte) 1);
        int w = ScreenConfig.screenHeight - 19;
        int h = ScreenConfig.screenWidth - ScreenConfig.rowHeight - 30;
        textSelectionCanvas.setup(this, (byte) 1, 12, 20, w, h, this.reader.text, (byte) 1, (byte) this.surahNumber);
        this.app.display.setCurrent(textSelectionCanvas);
    }

    private void openCopyDialog() {
        this.loadPending = true;
        this.restoreCursor = true;
        this.savedPosition = this.reader.getLineStart();
        loadSurahText();
        TextSelectionCanvas textSelectionCanvas = new TextSelectionCanvas(this.app, (byte) 1);
        int w = ScreenConfig.screenHeight - 19;
        int h = ScreenConfig.screenWidth - ScreenConfig.rowHeight - 30;
        textSelectionCanvas.setup(this, (byte) 1, 12, 20, w, h, this.reader.text, (byte) 3, (byte) this.surahNumber);
        this.app.display.setCurrent(textSelectionCanvas);
    }

    private void resetLayout() {
        int oldCursor = this.reader.getLineStart();
        this.reader.cycleFont();
        this.reader.setLineWidth(this.topY);
        this.reader.setLinesPerPage(this.visibleHeight / this.reader.lineHeight);
        this.loadSurahText();
        if (this.compact) {
            this.reader.reflow();
        } else {
            this.reader.redraw();
        }
        this.reader.scrollTo(oldCursor);
        if (ScreenConfig.loaded) {
            this.configureRotatedLayout();
        } else {
            this.configureNormalLayout();
        }
        this.app.mainMenu.canvasRenderer.scrollTo(this.reader.currentLine);
        this.renderPage();
        this.repaint();
    }

    private short readVerseNumber() {
        String digits = "";
        int i = this.reader.getLineStart();
        if (i == 0 && this.surahNumber != 9 && this.surahNumber != 1) {
            return 0;
        }
        while (i < this.reader.text.length && (this.reader.text[i] >= 10 || this.reader.text[i] <= -1)) {
            i++;
        }
        while (i < this.reader.text.length && this.reader.text[i] <= 9) {
            digits = new StringBuffer().append(this.reader.text[i]).append(digits).toString();
            i++;
        }
        return Short.parseShort(digits);
    }

    public final void openSurah(int surah, Canvas screen) {
        this.savedPosition = 0;
        this.compact = false;
        ensureLayout();
        this.surahNumber = surah;
        this.verseIndex = 0;
        this.returnCanvas = screen;
        renderVerse();
    }

    public final void openSurahVerse(int surah, int verse, Canvas screen) {
        this.savedPosition = 0;
        this.restoreCursor = false;
        this.compact = false;
        ensureLayout();
        this.surahNumber = surah;
        this.verseIndex = verse;
        this.returnCanvas = screen;
        renderVerse();
    }

    public final void openSurahReturning(int surah, int verse, Canvas screen) {
        this.savedPosition = 0;
        this.restoreCursor = false;
        ensureLayout();
        this.returnCanvas = screen;
        this.surahNumber = surah;
        this.verseIndex = verse;
        this.compact = true;
        renderVerse();
    }

    private void ensureLayout() {
        if (this.layoutDirty) {
            this.topBarHeight = (byte) ScreenConfig.cellSize;
            this.scrollOffset = this.topBarHeight;
            this.viewHeight = this.topBarHeight;
            this.margin = (byte) ScreenConfig.rowHeight;
            this.availHeight = ScreenConfig.screenWidth - this.scrollOffset - this.margin - (this.spacing + this.gap);
            this.captureBackground();
            this.layoutDirty = false;
        }
        allocateBuffers();
    }

    // verses are separated by byte 92; finds where the current verse begins
    private void findVerseStart() {
        short count = 1;
        if (this.verseIndex == 0) {
            this.selectedIndex = 0;
            return;
        }
        this.selectedIndex = 0;
        while (this.selectedIndex < this.reader.text.length && count < this.verseIndex) {
            if (this.reader.text[this.selectedIndex] == 92) {
                count++;
            }
            this.selectedIndex++;
        }
    }

    private void cancelAutoTimer() {
        if (this.autoTask != null) {
            this.autoTask.cancel();
            this.autoTask = null;
        }
    }


    protected final void showNotify() {
        this.searchScreen = null;
    }


    protected final void pointerPressed(int x, int y) {
        this.app.mainMenu.pointerTracker.setStart(x, y);
        if (this.playerVisible) {
            this.playerBar.pointerPressed(x, y);
        }
        if (this.inputMode == 1 && ScreenConfig.isRunning && x > this.playerX && y > this.playerY && x < this.playerX + ScreenConfig.icon.getWidth() && y < this.playerY + ScreenConfig.icon.getHeight()) {
            this.playerVisible = !this.playerVisible;
            repaint();
        }
    }


    protected final void pointerReleased(int x, int y) {
        this.app.mainMenu.pointerTracker.setEnd(x, y);
        if (this.suppressKey) {
            this.suppressKey = false;
            return;
        }
        switch (this.app.mainMenu.pointerTracker.detectGesture()) {
            case 31:
                keyPressed(-6);
                break;
            case 32:
                keyPressed(-5);
                break;
            case 33:
                keyPressed(-7);
                break;
        }
        if (this.playerVisible) {
            this.playerBar.pointerReleased(x, y);
        }
    }


    protected final void pointerDragged(int x, int y) {
        this.app.mainMenu.pointerTracker.setCurrent(x, y);
        switch (this.app.mainMenu.pointerTracker.detectGesture()) {
            case 21:
                this.suppressKey = true;
                keyPressed(-2);
                return;
            case 22:
                this.suppressKey = true;
                keyPressed(-4);
                return;
            case 23:
                this.suppressKey = true;
                keyPressed(-1);
                break;
            case 24:
                this.suppressKey = true;
                keyPressed(-3);
                return;
            default:
                return;
        }
    }

    static void initScreen(EditorScreen screen) {
        if (screen.restoreCursor) {
            screen.allocateBuffers();
        }
        screen.refreshContent();
        screen.renderPage();
        if (ScreenConfig.isRunning) {
            screen.playerBar = screen.app.mainMenu.soundPlayer;
            screen.playerBar.attach(screen, (byte) 4, (byte) 13);
            int i = ScreenConfig.screenWidth - ScreenConfig.rowHeight - screen.playerBar.getPanelHeight();
            screen.playerBar.setTop(i);
        }
        screen.loadPending = false;
        screen.app.loading.stopPreview();
        screen.loading = false;
        screen.repaint();
        screen.serviceRepaints();
    }

    static BitmapFont getReader(EditorScreen pageScreen) {
        return pageScreen.reader;
    }

    static void scrollDownFor(EditorScreen pageScreen) {
        pageScreen.scrollDown();
    }

    static CheckTimerTask clearAutoTask(EditorScreen pageScreen, CheckTimerTask checkTimerTask) {
        pageScreen.autoTask = null;
        return null;
    }

}
