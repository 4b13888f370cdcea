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

    private byte topBarHeight = (byte) ScreenConfig.headerHeight;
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
        this.app.mainMenu.scrollBar.setBordered(false);
        this.app.mainMenu.scrollBar.setOffset(7, ScreenConfig.headerHeight);
        this.app.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight - 20);
        this.app.mainMenu.scrollBar.setScrollData(this.reader.maxLines, this.visibleHeight / this.reader.lineHeight, this.reader.lineHeight);
    }

    private void configureRotatedLayout() {
        this.app.mainMenu.scrollBar.setBordered(false);
        this.app.mainMenu.scrollBar.setOffset(2, this.leftMargin + 26);
        this.app.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenHeight - (this.lineHeight + this.leftMargin) - 40);
        this.app.mainMenu.scrollBar.setScrollData(this.reader.maxLines, this.visibleHeight / this.reader.lineHeight, this.reader.lineHeight);
    }

    private void dismissInput() {
        this.inputActive = false;
        this.entryField = null;
        this.inputMode = 0;
    }


    private void startInputMode(byte type, byte[] title) {
        byte[] hint = title;
        this.entryField = new MessageDialog(this.app);
        this.inputActive = true;
        this.inputMode = type;
        switch (type) {
            case 1:
                this.inputHeight = 21;
                this.inputWidth = NumberFont.measureNumber("8888") + 10 + ScreenConfig.keypadIcon.getWidth();
                this.playerX = (short) (ScreenConfig.screenHeight / 2 + 5);
                this.playerY = (short) (this.inputHeight + (ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight) / 2 + 15);
                this.entryField.setWidth(this.inputWidth << 1);
                this.entryField.setExtraHeight(this.inputHeight);
                entryField.show(this, (byte) 15, hint, (byte) 0, (byte) 3, 0);
                this.verseInput.addField(1, (ScreenConfig.screenHeight - this.inputWidth) / 2, this.playerY - 5, this.inputWidth, this.inputHeight, 3, 1);
                this.verseInput.activate();
                return;
            case 2:
                entryField.show(this, (byte) 15, hint, (byte) 2, (byte) 1, 0);
                break;
            default:
                break;
        }
    }


    public final void pressKeyFromBytes(byte[] name) {
        byte key = name[0];
        if (name[0] != -8) {
            byte keyCopy = key;
            keyPressed(key + 48);
            return;
        }
        keyPressed(key);
    }

    public final void paint(Graphics g) {
        if (this.loadPending) {
            Graphics graphics = g;
            EditorScreen pageScreen = this;
            if (pageScreen.loading) {
                pageScreen.app.loading.draw(graphics);
                return;
            }
            pageScreen.loading = true;
            pageScreen.app.loading.setCanvas(pageScreen);
            pageScreen.app.loading.start();
            new Thread(new StartupTask(pageScreen)).start();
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
                if (ScreenConfig.touchScreen) {
                    g.drawImage(ScreenConfig.keypadIcon, this.playerX, this.playerY, 0);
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
        ScreenConfig.landscape = !ScreenConfig.landscape;
        allocateBuffers();
        loadSurahText();
        if (this.compact) {
            this.reader.reflow();
        } else {
            this.reader.redraw();
        }
        if (ScreenConfig.landscape) {
            configureRotatedLayout();
        } else {
            configureNormalLayout();
        }
        this.reader.scrollTo(oldPosition);
        this.app.mainMenu.scrollBar.scrollTo(this.reader.currentLine);
        renderPage();
        repaint();
    }


    private void allocateBuffers() {
        if (ScreenConfig.landscape) {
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
        if (ScreenConfig.landscape) {
            this.bufferImage = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            this.pageImage = ResourceTextUtil.rotateImage(this.pageImage, 6);
            return;
        }
        this.bufferImage = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
    }

    private void renderPage() {
        if (ScreenConfig.landscape) {
            this.bufferImage = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        }
        Graphics buffer = this.bufferImage.getGraphics();
        buffer.setColor(13553358);
        buffer.fillRect(0, 0, this.bufferImage.getWidth(), this.bufferImage.getHeight());
        if (ScreenConfig.landscape) {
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
        this.app.mainMenu.scrollBar.paint(buffer);
        this.reader.setGraphics(buffer);
        this.reader.drawPage();
        if (ScreenConfig.landscape) {
            this.bufferImage = ResourceTextUtil.rotateImage(this.bufferImage, 5);
        }
        Graphics graphics = this.bufferImage.getGraphics();
        EditorScreen editorMainCanvas = this;
        if (!ScreenConfig.landscape) {
            graphics.drawImage(editorMainCanvas.pageBackground, 0, 0, 0);
        }
        Graphics graphics2 = graphics;
        EditorScreen editorMainCanvas2 = editorMainCanvas;
        MainMenu menuCanvas = editorMainCanvas.app.mainMenu;
        menuCanvas.drawLabels(graphics2, (byte) 3, (byte) 0, (byte) 4);
    }

    private void renderVerse() {
        this.pageBackground = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.headerHeight);
        Graphics bg = this.pageBackground.getGraphics();
        bg.drawImage(this.pageImage, 0, 0, 0);
        byte[] title = MainMenu.getLabelData()[this.surahNumber - 1];
        short width = this.app.loader.measureSmallWidth(title, 0, title.length);
        MainMenu menuCanvas = this.app.mainMenu;
        menuCanvas.drawSelection(bg, (byte) -1, width);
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
            Exception exception2 = exception;
            exception.printStackTrace();
            return result;
        }
    }


    protected final void keyPressed(int keyCode) {
        if (this.loading || this.app.mainMenu.menuController.isHidden()) {
            return;
        }
        if (keyCode >= 35 && keyCode <= 57 && !this.inputActive) {
            int keyCode2 = keyCode;
            EditorScreen editorMainCanvas = this;
            editorMainCanvas.menuOpen = false;
            editorMainCanvas.cancelAutoTimer();
            switch (keyCode2) {
                case 35:
                    editorMainCanvas.toggleOrientation();
                    break;
                case 42:
                    editorMainCanvas.resetLayout();
                    break;
                case 48:
                    editorMainCanvas.openBookmarks();
                    break;
                case 52:
                    editorMainCanvas.openTranslation();
                    break;
                case 53:
                    editorMainCanvas.openNotes();
                    break;
                case 55:
                    editorMainCanvas.openLookup();
                    break;
                case 57:
                    editorMainCanvas.openCopyDialog();
                    break;
                default:
                    break;
            }
            // the key that opened a box is not typed into it
            return;
        }
        if (this.inputActive) {
            int keyCode3 = keyCode;
            EditorScreen inputCanvas = this;
            if (inputCanvas.inputMode != 1) {
                if (inputCanvas.inputMode == 2 && (keyCode3 == -7 || keyCode3 == -5)) {
                    inputCanvas.entryField.dismiss();
                    inputCanvas.dismissInput();
                    return;
                }
                return;
            }
            int i;
            String target;
            switch (keyCode3) {
                case -7:
                case -5:
                    if ((target = inputCanvas.verseInput.getText(0)).length() > 0 && (i = Integer.parseInt(target)) > 0) {
                        inputCanvas.verseIndex = i;
                        inputCanvas.findVerseStart();
                        inputCanvas.reader.scrollTo(inputCanvas.selectedIndex);
                        inputCanvas.app.mainMenu.scrollBar.scrollTo(inputCanvas.reader.currentLine);
                        inputCanvas.renderPage();
                        inputCanvas.repaint();
                    }
                case -6:
                    inputCanvas.verseInput.setText("", 0);
                    inputCanvas.verseInput.clear();
                    inputCanvas.entryField.dismiss();
                    inputCanvas.dismissInput();
                    return;
                default:
                    inputCanvas.verseInput.handleKey(keyCode3);
                    i = inputCanvas.verseInput.getCurrentIndex();
                    EditorScreen inputTarget = inputCanvas;
                    if ((target = inputCanvas.verseInput.getText(i)).length() >= 1) {
                        int num = Integer.parseInt(target);
                        switch (i) {
                            case 0:
                                if (num > PageCache.getVerseCount(inputTarget.surahNumber)) {
                                    inputTarget.verseInput.setText(new StringBuffer().append("").append(PageCache.getVerseCount(inputTarget.surahNumber)).toString(), i);
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    inputCanvas.repaint();
                    return;
            }
        }
        if (keyCode == -5 || keyCode == -7) {
            EditorScreen menuCanvas = this;
            if (!menuCanvas.menuOpen) {
                menuCanvas.cancelAutoTimer();
                menuCanvas.autoPlay = false;
                menuCanvas.menuOpen = !menuCanvas.menuOpen;
                EditorScreen menuCanvas2 = menuCanvas;
                this.app.mainMenu.menuController.showSmall(menuCanvas.bufferImage);
                ScrollListPainter scrollListPainter = menuCanvas.app.mainMenu.menuController;
                EditorScreen menuCanvas3 = menuCanvas;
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
                if (menuCanvas3.autoPlay) {
                    menuDirty[6] = emptyA;
                } else {
                    menuDirty[6] = emptyB;
                }
                if (ScreenConfig.recitationAudio > 0) {
                    menuCanvas3.fullList = true;
                }
                byte[][] menuContent;
                if (menuCanvas3.fullList) {
                    menuContent = menuDirty;
                } else {
                    // the first entry is left out unless the full list is enabled
                    menuContent = new byte[menuDirty.length - 1][];
                    System.arraycopy(menuDirty, 1, menuContent, 0, menuContent.length);
                    menuCanvas3.fullList = false;
                }
                scrollListPainter.setItems(menuContent, menuCanvas);
                menuCanvas.app.mainMenu.menuController.setSelectedIndex(1);
                menuCanvas.repaint();
                return;
            }
            menuCanvas.menuOpen = !menuCanvas.menuOpen;
            EditorScreen menuCanvas2 = menuCanvas;
            int selected = menuCanvas.app.mainMenu.menuController.getSelectedIndex();
            if (!menuCanvas2.fullList) {
                selected++;
            }
            switch (selected) {
                case 1:
                    menuCanvas2.savedPosition = menuCanvas2.reader.getLineStart();
                    menuCanvas2.loadPending = true;
                    menuCanvas2.restoreCursor = true;
                    menuCanvas2.verseIndex = menuCanvas2.readVerseNumber();
                    menuCanvas2.searchScreen = new ReaderCanvas(menuCanvas2.app, menuCanvas2);
                    menuCanvas2.searchScreen.setPosition2(menuCanvas2.surahNumber, menuCanvas2.verseIndex);
                    menuCanvas2.app.display.setCurrent(menuCanvas2.searchScreen);
                    return;
                case 2:
                    menuCanvas2.savedPosition = menuCanvas2.reader.getLineStart();
                    menuCanvas2.loadPending = true;
                    menuCanvas2.restoreCursor = true;
                    menuCanvas2.verseIndex = menuCanvas2.readVerseNumber();
                    if (menuCanvas2.verseIndex == 0 && menuCanvas2.surahNumber != 9 && menuCanvas2.surahNumber != 1) {
                        menuCanvas2.verseIndex++;
                    }
                    ScreenConfig.currentTranslation = ScreenConfig.firstTranslation;
                    ScreenConfig.showTranslation = true;
                    if (ScreenConfig.unicodeTranslations[ScreenConfig.currentTranslation - 1] == 1) {
                        DialogPanel mind = menuCanvas2.app.mainMenu.dialogPanel;
                        int surah = menuCanvas2.surahNumber;
                        int verse = menuCanvas2.verseIndex;
                        mind.openWithReturn(surah, verse, menuCanvas2, (byte) 3);
                        menuCanvas2.app.display.setCurrent(menuCanvas2.app.mainMenu.dialogPanel);
                        return;
                    }
                    menuCanvas2.app.mainMenu.helpPanel.open(menuCanvas2.surahNumber, menuCanvas2.verseIndex, menuCanvas2);
                    menuCanvas2.app.display.setCurrent(menuCanvas2.app.mainMenu.helpPanel);
                    return;
                case 3:
                    menuCanvas2.savedPosition = menuCanvas2.reader.getLineStart();
                    menuCanvas2.loadPending = true;
                    menuCanvas2.restoreCursor = true;
                    menuCanvas2.verseIndex = menuCanvas2.readVerseNumber();
                    if (menuCanvas2.verseIndex == 0 && menuCanvas2.surahNumber != 9 && menuCanvas2.surahNumber != 1) {
                        menuCanvas2.verseIndex++;
                    }
                    ScreenConfig.currentTranslation = ScreenConfig.secondTranslation;
                    ScreenConfig.showTranslation = true;
                    if (ScreenConfig.unicodeTranslations[ScreenConfig.currentTranslation - 1] == 1) {
                        DialogPanel idea_mind = menuCanvas2.app.mainMenu.dialogPanel;
                        int surah = menuCanvas2.surahNumber;
                        int verse = menuCanvas2.verseIndex;
                        idea_mind.openWithReturn(surah, verse, menuCanvas2, (byte) 3);
                        menuCanvas2.app.display.setCurrent(menuCanvas2.app.mainMenu.dialogPanel);
                        return;
                    }
                    menuCanvas2.app.mainMenu.helpPanel.open(menuCanvas2.surahNumber, menuCanvas2.verseIndex, menuCanvas2);
                    menuCanvas2.app.display.setCurrent(menuCanvas2.app.mainMenu.helpPanel);
                    return;
                case 4:
                    menuCanvas2.savedPosition = menuCanvas2.reader.getLineStart();
                    menuCanvas2.loadPending = true;
                    menuCanvas2.restoreCursor = true;
                    menuCanvas2.verseIndex = menuCanvas2.readVerseNumber();
                    if (menuCanvas2.verseIndex == 0 && menuCanvas2.surahNumber != 9 && menuCanvas2.surahNumber != 1) {
                        menuCanvas2.verseIndex++;
                    }
                    ScreenConfig.showTranslation = false;
                    menuCanvas2.app.mainMenu.helpPanel.open(menuCanvas2.surahNumber, menuCanvas2.verseIndex, menuCanvas2);
                    menuCanvas2.app.display.setCurrent(menuCanvas2.app.mainMenu.helpPanel);
                    return;
                case 5:
                    menuCanvas2.openNotes();
                    return;
                case 6:
                    menuCanvas2.openTranslation();
                    return;
                case 7:
                    menuCanvas2.autoPlay = !menuCanvas2.autoPlay;
                    if (menuCanvas2.autoPlay) {
                        EditorScreen menuCanvas3 = menuCanvas2;
                        menuCanvas2.autoTask = new CheckTimerTask(menuCanvas3);
                        menuCanvas3.timer.schedule(menuCanvas3.autoTask, ScreenConfig.scrollInterval * 1000, ScreenConfig.scrollInterval * 1000);
                    } else {
                        menuCanvas2.cancelAutoTimer();
                    }
                    menuCanvas2.repaint();
                    return;
                case 8:
                    menuCanvas2.resetLayout();
                    return;
                case 9:
                    menuCanvas2.toggleOrientation();
                    return;
                case 10:
                    menuCanvas2.openLookup();
                    return;
                case 11:
                    menuCanvas2.openCopyDialog();
                    return;
                case 12:
                    menuCanvas2.openBookmarks();
                    return;
                default:
                    return;
            }
        }
        if (keyCode == -6) {
            EditorScreen menuCanvas4 = this;
            if (menuCanvas4.menuOpen) {
                menuCanvas4.menuOpen = false;
                menuCanvas4.repaint();
            } else {
                menuCanvas4.cancelAutoTimer();
                menuCanvas4.loadPending = true;
                menuCanvas4.restoreCursor = true;
                menuCanvas4.savedPosition = menuCanvas4.reader.getLineStart();
                menuCanvas4.app.display.setCurrent(menuCanvas4.returnCanvas);
            }
        }
        if (this.menuOpen) {
            this.app.mainMenu.menuController.moveCursor(keyCode);
            repaint();
            return;
        }
        if (keyCode == -1) {
            EditorScreen menuCanvas5 = this;
            if (!ScreenConfig.landscape) {
                menuCanvas5.scrollUp();
                return;
            }
            menuCanvas5.previousSurah();
        } else if (keyCode == -2) {
            EditorScreen menuCanvas6 = this;
            if (!ScreenConfig.landscape) {
                menuCanvas6.scrollDown();
                return;
            }
            menuCanvas6.nextSurah();
        } else if (keyCode == -4) {
            EditorScreen menuCanvas7 = this;
            if (!ScreenConfig.landscape) {
                menuCanvas7.nextSurah();
                return;
            }
            menuCanvas7.scrollUp();
        } else if (keyCode == -3) {
            EditorScreen menuCanvas8 = this;
            if (ScreenConfig.landscape) {
                menuCanvas8.scrollDown();
            } else {
                menuCanvas8.previousSurah();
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
        this.app.mainMenu.scrollBar.scrollUp();
        renderPage();
        repaint();
    }

    private void scrollDown() {
        this.reader.nextLine();
        this.app.mainMenu.scrollBar.scrollDown();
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
            EditorScreen dialogCanvas = this;
            this.reader.redraw();
            int i = 0;
            short count = 1;
            while (i < dialogCanvas.reader.text.length && count < dialogCanvas.verseIndex) {
                if (dialogCanvas.reader.text[i] == 92) {
                    count = (short) (count + 1);
                }
                i++;
            }
            int line = i;
            selectedIndex = line;
            EditorScreen editorMainCanvas2 = dialogCanvas;
            for (int i2 = 0; i2 < editorMainCanvas2.app.mainMenu.optionsPanel.selectedIds.length; i2++) {
                short temp;
                if (((temp = editorMainCanvas2.app.mainMenu.optionsPanel.selectedIds[i2]) - 99) >= 14190 && temp - 99 < 14430) {
                    temp = (short) (temp - 99);
                } else if (temp + 240 >= 14430 && temp + 240 < 14529) {
                    temp = (short) (temp + 240);
                }
                if (temp == 14190 || temp == 165) {
                    editorMainCanvas2.highlightMatches(editorMainCanvas2.reader.text, editorMainCanvas2.app.mainMenu.optionsPanel.items[temp], line, false);
                } else {
                    editorMainCanvas2.highlightMatches(editorMainCanvas2.reader.text, editorMainCanvas2.app.mainMenu.optionsPanel.items[temp], line, true);
                }
            }
            int result;
            if ((result = this.app.q_font.takeResult()) != 9999999) {
                this.selectedIndex = result;
            }
        }
        if (ScreenConfig.landscape) {
            configureRotatedLayout();
        } else {
            configureNormalLayout();
        }
        if (this.restoreCursor) {
            this.reader.scrollTo(this.savedPosition);
            this.app.mainMenu.scrollBar.scrollTo(this.reader.currentLine);
            this.restoreCursor = false;
            return;
        }
        if (!this.compact) {
            findVerseStart();
        }
        this.reader.scrollTo(this.selectedIndex);
        this.app.mainMenu.scrollBar.scrollTo(this.reader.currentLine);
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
        EditorScreen editorMainCanvas = this;
        editorMainCanvas.loadPending = true;
        editorMainCanvas.restoreCursor = true;
        editorMainCanvas.savedPosition = editorMainCanvas.reader.getLineStart();
        ReaderScreen readerScreen = new ReaderScreen(editorMainCanvas.app, editorMainCanvas.app.n_font);
        byte[] title = new byte[]{12, 0, 29, 25, 22, 1};
        ResourceReader bmReader = new ResourceReader(editorMainCanvas.app);
        byte[] index = bmReader.readResourceEntry(3, "/mth.hl/mth.1");
        readerScreen.loadData(index, title, editorMainCanvas, 3);
        editorMainCanvas.app.display.setCurrent(readerScreen);
    }

    private void openLookup() {
        this.loadPending = true;
        this.restoreCursor = true;
        this.savedPosition = this.reader.getLineStart();
        loadSurahText();
        TextSelectionCanvas textSelectionCanvas;
        TextSelectionCanvas textSelectionCanvas2 = textSelectionCanvas = new TextSelectionCanvas(this.app, (byte) 1);
        int w = ScreenConfig.screenHeight - 19;
        int h = ScreenConfig.screenWidth - ScreenConfig.footerHeight - 30;
        byte[] bArr = this.reader.text;
        textSelectionCanvas2.setup(this, (byte) 1, 12, 20, w, h, bArr, (byte) 1, (byte) this.surahNumber);
        this.app.display.setCurrent(textSelectionCanvas);
    }

    private void openCopyDialog() {
        this.loadPending = true;
        this.restoreCursor = true;
        this.savedPosition = this.reader.getLineStart();
        loadSurahText();
        TextSelectionCanvas textSelectionCanvas;
        TextSelectionCanvas textSelectionCanvas2 = textSelectionCanvas = new TextSelectionCanvas(this.app, (byte) 1);
        int w = ScreenConfig.screenHeight - 19;
        int h = ScreenConfig.screenWidth - ScreenConfig.footerHeight - 30;
        byte[] bArr = this.reader.text;
        textSelectionCanvas2.setup(this, (byte) 1, 12, 20, w, h, bArr, (byte) 3, (byte) this.surahNumber);
        this.app.display.setCurrent(textSelectionCanvas);
    }

    private void resetLayout() {
        int oldCursor = this.reader.getLineStart();
        this.reader.cycleFont();
        EditorScreen dialogCanvas = this;
        dialogCanvas.reader.setLineWidth(dialogCanvas.topY);
        dialogCanvas.reader.setLinesPerPage(dialogCanvas.visibleHeight / dialogCanvas.reader.lineHeight);
        EditorScreen editorMainCanvas = dialogCanvas;
        dialogCanvas.loadSurahText();
        if (dialogCanvas.compact) {
            editorMainCanvas.reader.reflow();
        } else {
            editorMainCanvas.reader.redraw();
        }
        editorMainCanvas.reader.scrollTo(oldCursor);
        if (ScreenConfig.landscape) {
            editorMainCanvas.configureRotatedLayout();
        } else {
            editorMainCanvas.configureNormalLayout();
        }
        editorMainCanvas.app.mainMenu.scrollBar.scrollTo(editorMainCanvas.reader.currentLine);
        editorMainCanvas.renderPage();
        editorMainCanvas.repaint();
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
            this.topBarHeight = (byte) ScreenConfig.headerHeight;
            byte top = this.topBarHeight;
            byte margin_ = (byte) ScreenConfig.footerHeight;
            byte lineHeight_ = this.lineHeight;
            byte leftMargin_ = this.leftMargin;
            byte spacing_ = this.spacing;
            byte gap_ = this.gap;
            byte spacing_2 = spacing_;
            byte leftMargin_2 = leftMargin_;
            byte lineHeight_2 = lineHeight_;
            byte margin_2 = margin_;
            byte top_ = top;
            EditorScreen dialogCanvas = this;
            dialogCanvas.scrollOffset = top_;
            dialogCanvas.viewHeight = top_;
            dialogCanvas.margin = margin_2;
            dialogCanvas.lineHeight = lineHeight_2;
            dialogCanvas.leftMargin = leftMargin_2;
            dialogCanvas.spacing = spacing_2;
            dialogCanvas.gap = gap_;
            EditorScreen editorMainCanvas = dialogCanvas;
            dialogCanvas.availHeight = ScreenConfig.screenWidth - editorMainCanvas.scrollOffset - editorMainCanvas.margin - (editorMainCanvas.spacing + editorMainCanvas.gap);
            editorMainCanvas.captureBackground();
            editorMainCanvas.layoutDirty = false;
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
        if (this.inputMode == 1 && ScreenConfig.touchScreen && x > this.playerX && y > this.playerY && x < this.playerX + ScreenConfig.keypadIcon.getWidth() && y < this.playerY + ScreenConfig.keypadIcon.getHeight()) {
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

    static void initScreen(EditorScreen pageScreen) {
        EditorScreen pageScreen2 = pageScreen;
        if (pageScreen.restoreCursor) {
            pageScreen2.allocateBuffers();
        }
        pageScreen2.refreshContent();
        pageScreen2.renderPage();
        if (ScreenConfig.touchScreen) {
            EditorScreen pageScreen3 = pageScreen2;
            pageScreen2.playerBar = pageScreen3.app.mainMenu.keypad;
            OverlayPanel playerBar = pageScreen3.playerBar;
            playerBar.attach(pageScreen3, (byte) 4, (byte) 13);
            int i = ScreenConfig.screenWidth - ScreenConfig.footerHeight - pageScreen3.playerBar.getPanelHeight();
            pageScreen3.playerBar.setTop(i);
        }
        pageScreen2.loadPending = false;
        pageScreen2.app.loading.stopPreview();
        pageScreen2.loading = false;
        pageScreen2.repaint();
        pageScreen2.serviceRepaints();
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
