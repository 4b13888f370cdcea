package Prilavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen reader page that draws text, a title and a page counter into an off-screen buffer.
 * In the rotated layout (ScreenConfig.landscape) it turns that buffer before showing it.
 */
public class PageCanvas extends Canvas {

    protected boolean initialized = false;
    public boolean selectionMode = false;
    public boolean hasOverride = false;
    private int contentTop;
    private int headerHeight;
    private int baseY;
    private HablolMatin host;
    public FontRenderer pageView;
    private byte[] pageData;
    private byte[] overrideData;
    private int pageOffset;
    private int availHeight;
    private Image backgroundImage;
    private Image buffer;
    private int offsetX;
    private int contentWidth;
    public int lastIndex = -1;
    public int menuSelection = 0;
    private int marginTop = 5;
    private int marginBottom = 5;
    private int paddingTop;
    private int paddingBottom;
    private int textWidth;
    private int pageCount = 1;
    private int minPage = 1;
    public boolean needsRedraw = true;
    private boolean useSmallFont = true;
    private byte[] originalData;
    private short chapterId;
    private short verseId;
    public int currentPage;
    private boolean emptyPage = false;
    private byte[] titleText;
    public boolean showTotal = false;

    public PageCanvas(HablolMatin host, FontRenderer pageView) {
        this.host = host;
        this.pageView = pageView;
        this.setFullScreenMode(true);
    }

    /**
     * The parameter names do not match the fields they fill. Each argument goes, in order, to
     * contentTop and baseY, headerHeight, marginTop, marginBottom, paddingTop and paddingBottom.
     */
    final void setLayout(byte y, byte contentWidth, byte topMargin, byte padding, byte topPad, byte height) {
        this.contentTop = y;
        this.baseY = y;
        this.headerHeight = contentWidth;
        this.marginTop = topMargin;
        this.marginBottom = padding;
        this.paddingTop = topPad;
        this.paddingBottom = height;
    }

    private void layoutHeaderMode() {
        this.host.mainMenu.scrollBar.setBordered(false);
        this.host.mainMenu.scrollBar.setOffset(7, this.baseY);
        // In the upright layout the scroll bar height is worked out from screenWidth. The screen
        // constants appear to be used with their axes swapped throughout this class.
        this.host.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenWidth - (this.headerHeight + this.baseY + this.paddingTop + this.paddingBottom) - 20);
        this.host.mainMenu.scrollBar.setScrollData(this.pageView.maxLines, this.contentWidth / this.pageView.lineHeight,                this.pageView.lineHeight);
    }

    private void layoutFooterMode() {
        this.host.mainMenu.scrollBar.setBordered(false);
        this.host.mainMenu.scrollBar.setOffset(2, this.marginBottom + 26);
        this.host.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenHeight - (this.marginTop + this.marginBottom) - 40);
        this.host.mainMenu.scrollBar.setScrollData(this.pageView.maxLines, this.contentWidth / this.pageView.lineHeight,                this.pageView.lineHeight);
    }

    private void loadBackground() {
        this.backgroundImage = this.host.mainMenu.getBackground();
    }

    /**
     * defaultPage is ignored, and the lower bound always resets to 1.
     */
    public final void setPage(int currentPage, int defaultPage, int max) {
        this.currentPage = currentPage;
        this.minPage = 1;
        this.pageCount = max;
    }

    public void paint(Graphics g) {
        PageCanvas canvas;
        if (!this.initialized) {
            canvas = this;
            // Computed once, on the first paint, because it depends on the layout values set
            // earlier.
            this.availHeight = ScreenConfig.screenWidth - this.contentTop - this.headerHeight - (this.paddingTop + this.paddingBottom);
            this.loadBackground();
            // Must run after loadBackground, because the rotated layout rotates the image that was
            // just loaded.
            this.updateLayout();
            this.initialized = true;
        }

        // Layout and text work happens only after content or orientation changes. A plain repaint
        // only redraws the existing buffer.
        if (this.needsRedraw) {
            canvas = this;
            this.pageView.clearHighlights(-1);
            this.pageView.disableDrawing();
            this.pageView.setPageOffset(this.contentWidth);
            this.pageView.setLineWidth(this.offsetX);
            this.host.mainMenu.scrollBar.scrollTo(0);
            if (!this.hasOverride) {
                if (this.selectionMode) {
                    this.loadPageData();
                    this.renderPage();
                    this.host.loader.seekFontPosition(this.lastIndex);
                    this.host.mainMenu.scrollBar.scrollTo(this.menuSelection);
                } else {
                    this.renderPage();
                }
            } else {
                canvas = this;
                // Highlight every occurrence of the search pattern within the page.
                ByteSearcher boyerMoore;
                (boyerMoore = new ByteSearcher()).setPattern(canvas.overrideData);
                boyerMoore.setText(canvas.pageData, 0, canvas.pageData.length);
                int endIndex;
                if (ScreenConfig.showTranslation) {
                    int startIndex = canvas.host.mainMenu.pageCache.getPageStart((int)canvas.verseId);
                    // When this is not the chapter's last verse, the highlight range ends where
                    // the next verse starts. Otherwise it ends at this verse's start plus its
                    // length.
                    if (canvas.verseId + 1 <= PageCache.getVerseCount(canvas.chapterId)) {
                        endIndex = canvas.host.mainMenu.pageCache.getPageStart(canvas.verseId + 1);
                    } else {
                        endIndex = startIndex + canvas.host.mainMenu.pageCache.getPageLength(canvas.verseId);
                    }

                    // pageOffset is relative to the verse, so the verse start is added to it.
                    boyerMoore.setRange(canvas.pageOffset + startIndex, endIndex);
                } else {
                    boyerMoore.setRange(canvas.pageOffset, canvas.pageData.length);
                }

                boyerMoore.resetMatch();
                canvas.renderPage();
                short patternLength = canvas.host.loader.measureNormalWidth(canvas.overrideData, 0, canvas.overrideData.length);

                // Each match offset is added as a highlight covering the pattern's pixel width and
                // byte length.
                while((endIndex = boyerMoore.find()) != -1) {
                    canvas.pageView.addHighlight(endIndex, patternLength, canvas.overrideData.length);
                }
            }

            if (ScreenConfig.landscape) {
                this.layoutFooterMode();
            } else {
                this.layoutHeaderMode();
            }

            this.host.mainMenu.scrollBar.scrollTo(this.pageView.currentLine);
            this.needsRedraw = false;
        }

        g.setColor(13553358);
        g.fillRect(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        canvas = this;
        if (ScreenConfig.landscape) {
            // The rotated layout needs a fresh upright buffer on every paint, because the previous
            // one was replaced by its rotated copy.
            this.buffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        }

        Graphics bufferGraphics;
        (bufferGraphics = canvas.buffer.getGraphics()).setColor(13553358);
        bufferGraphics.fillRect(0, 0, canvas.buffer.getWidth(), canvas.buffer.getHeight());
        if (ScreenConfig.landscape) {
            bufferGraphics.drawImage(canvas.backgroundImage, 0, 0, 0);
            canvas.contentTop = canvas.marginBottom;
            // Centres the visible lines vertically within the content height.
            canvas.contentTop = (canvas.contentWidth - canvas.pageView.linesPerPage * canvas.pageView.lineHeight) / 2 + canvas.contentTop;
            canvas.pageView.setOrigin(canvas.paddingBottom, canvas.contentTop);
        } else {
            bufferGraphics.drawImage(canvas.backgroundImage, 0, 0, 0);
            canvas.contentTop = canvas.baseY;
            canvas.contentTop = (canvas.contentWidth - canvas.pageView.linesPerPage * canvas.pageView.lineHeight) / 2 + canvas.contentTop;
            canvas.pageView.setOrigin(canvas.marginBottom + 5, canvas.contentTop + canvas.paddingTop);
        }

        canvas.pageView.disableDrawing();
        canvas.pageView.setGraphics(bufferGraphics);
        canvas = this;
        if (!ScreenConfig.landscape) {
            MainMenu mainMenu = canvas.host.mainMenu;
            Graphics titleGraphics = canvas.buffer.getGraphics();
            mainMenu.drawSelection(titleGraphics, (byte)-1, canvas.textWidth);
            if (canvas.useSmallFont) {
                canvas.host.q_font.setLinesPerPage(1);
                canvas.host.q_font.setLineWidth(canvas.textWidth);
                canvas.host.q_font.setText(canvas.titleText, 0, canvas.titleText.length);
                canvas.host.q_font.redraw();
                canvas.host.q_font.setOrigin((ScreenConfig.screenHeight - canvas.textWidth) / 2, 8);
                BitmapFont titleFont = canvas.host.q_font;
                titleFont.setGraphics(canvas.buffer.getGraphics());
                canvas.host.q_font.drawPage();
            } else {
                canvas.host.t_font.setLinesPerPage(1);
                canvas.host.t_font.setMaxWidth(canvas.textWidth);
                canvas.host.t_font.setText(canvas.titleText, 0, canvas.titleText.length);
                canvas.host.t_font.layoutLines();
                canvas.host.t_font.setOffset((ScreenConfig.screenHeight - canvas.textWidth) / 2, 3);
                TextFont headingFont = canvas.host.t_font;
                headingFont.setGraphics(canvas.buffer.getGraphics());
                canvas.host.t_font.drawText();
            }
        }

        // Drawn under the page in the upright layout only; the rotated layout would turn a copy
        // with the page. It is drawn again afterwards into the buffer that gets displayed.
        if (!ScreenConfig.landscape) {
            this.drawPageNumber();
        }
        this.host.mainMenu.scrollBar.paint(bufferGraphics);
        this.pageView.drawPage();
        if (ScreenConfig.landscape) {
            // Rotates the finished buffer for the sideways layout. From here on the field holds
            // the rotated image.
            this.buffer = ResourceTextUtil.rotateImage(this.buffer, 5);
        }

        this.drawPageNumber();
        g.drawImage(this.buffer, 0, 0, 0);
    }

    public final Image getBuffer() {
        return this.buffer;
    }

    /**
     * page is stored both as the verse and, in paged mode, as the current page.
     */
    public final void openChapter(int chapterId, int page) {
        this.pageOffset = 0;
        this.chapterId = (short)chapterId;
        this.verseId = (short)page;
        if (ScreenConfig.showTranslation) {
            this.resetCache();
        } else {
            this.prepareReader();
            this.minPage = 1;
            this.currentPage = page;
        }

        this.loadPageData();
        this.loadTitle(chapterId);
    }

    public final void resetCache() {
        this.host.mainMenu.pageCache.updateBasePath();
    }

    public final void loadTitle(int chapterNumber) {
        // chapterNumber is 1-based.
        this.titleText = MainMenu.getLabelData()[chapterNumber - 1];
        this.textWidth = this.host.loader.measureSmallWidth(this.titleText, 0, this.titleText.length);
        this.host.q_font.setLinesPerPage(1);
        this.host.q_font.setLineWidth(this.textWidth);
        this.host.q_font.setText(this.titleText, 0, this.titleText.length);
        this.host.q_font.redraw();
        this.host.q_font.setOrigin((ScreenConfig.screenHeight - this.textWidth) / 2, 8);
    }

    public final void prepareReader() {
        this.host.mainMenu.pageCache.updateBasePath();
        this.host.mainMenu.pageCache.disableFlat();
        this.host.mainMenu.pageCache.setBlockSize((short)5);
    }

    public final void setContent(byte[] pageText, byte[] titleText) {
        this.needsRedraw = true;
        this.originalData = null;
        this.useSmallFont = false;
        this.originalData = pageText;
        this.pageData = new byte[this.originalData.length];
        System.arraycopy(this.originalData, 0, this.pageData, 0, this.originalData.length);
        // A single byte of -33 marks an empty page, which disables refresh().
        if (this.pageData.length == 1 && this.pageData[0] == -33) {
            this.emptyPage = true;
        } else {
            this.emptyPage = false;
        }

        this.titleText = titleText;
        this.textWidth = this.host.loader.measureTitleWidth(this.titleText, 0, this.titleText.length);
        this.host.t_font.setLinesPerPage(1);
        this.host.t_font.setMaxWidth(this.textWidth);
        this.host.t_font.setText(this.titleText, 0, this.titleText.length);
        this.host.t_font.layoutLines();
        this.host.t_font.setOffset((ScreenConfig.screenHeight - this.textWidth) / 2, 8);
    }

    public final byte[] fetchPageBytes() {
        byte[] data;
        if (ScreenConfig.showTranslation) {
            data = this.host.mainMenu.pageCache.readRawFile(this.chapterId);
        } else {
            data = this.host.mainMenu.pageCache.getPageData(this.chapterId, (short)this.currentPage);
        }

        return data;
    }

    private void renderPage() {
        this.pageView.setText(this.pageData, 0, this.pageData.length);
        if (this.hasOverride) {
            this.pageView.reflow();
        } else {
            this.pageView.redraw();
        }

        if (this.useSmallFont) {
            short verse = this.verseId;
            if (ScreenConfig.showTranslation) {
                int verseCount = this.host.mainMenu.pageCache.getPageStart((int)verse);
                this.host.loader.seekFontPosition(verseCount);
            }
        }

    }

    private void drawPageNumber() {
        MainMenu mainMenu = this.host.mainMenu;
        Graphics graphics = this.buffer.getGraphics();
        mainMenu.drawLabels(graphics, (byte)3, (byte)0, (byte)4);
        // The counter appears on paged chapter views, on search results, or whenever showTotal
        // asks for it.
        if (!ScreenConfig.showTranslation && this.useSmallFont || this.hasOverride || this.showTotal) {
            String sPage;
            if (this.showTotal) {
                sPage = new StringBuffer()
                                .append(this.currentPage)
                                .append("/")
                                .append(ScreenConfig.helpPageCount)
                                .toString();
            } else {
                sPage = new StringBuffer()
                                .append(this.currentPage)
                                .append("/")
                                .append(this.pageCount)
                                .toString();
            }

            this.host.numFont.drawNumber(
                this.buffer.getGraphics(),
                sPage,
                (ScreenConfig.screenHeight - NumberFont.measureNumber(sPage)) / 2,
                ScreenConfig.screenWidth - 17,
                (byte)1,
                (byte)0
            );
        }

    }

    /**
     * The reading position is kept across the switch by seeking back to the same text index after
     * relayout.
     */
    final void toggleOrientation() {
        int index = this.pageView.getLineStart();
        ScreenConfig.landscape = !ScreenConfig.landscape;
        this.updateLayout();
        this.loadPageData();
        this.renderPage();
        if (ScreenConfig.landscape) {
            this.layoutFooterMode();
        } else {
            this.layoutHeaderMode();
        }

        this.host.loader.seekFontPosition(index);
        this.host.mainMenu.scrollBar.scrollTo(this.pageView.currentLine);
        this.repaint();
    }

    private void updateLayout() {
        if (ScreenConfig.landscape) {
            this.offsetX = this.availHeight + this.baseY - 5;
            this.contentWidth = ScreenConfig.screenHeight - (this.marginTop + this.marginBottom) - 18;
        } else {
            this.offsetX = ScreenConfig.screenHeight - this.marginTop - this.marginBottom - 5;
            this.contentWidth = this.availHeight - 18;
        }

        this.pageView.setPageOffset(this.contentWidth);
        this.pageView.setLineWidth(this.offsetX);
        // The buffer size depends on orientation, so it is recreated whenever the layout changes.
        this.buffer = null;
        if (ScreenConfig.landscape) {
            this.buffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            this.backgroundImage = ResourceTextUtil.rotateImage(this.backgroundImage, 6);
        } else {
            this.buffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
            this.backgroundImage = null;
            this.loadBackground();
        }

    }

    private void loadPageData() {
        // Content from setContent is always recopied from originalData, so the text on display is
        // never the caller's array.
        if (!this.useSmallFont) {
            this.pageData = new byte[this.originalData.length];
            System.arraycopy(this.originalData, 0, this.pageData, 0, this.originalData.length);
        } else {
            if (ScreenConfig.showTranslation) {
                this.pageData = this.host.mainMenu.pageCache.readRawFile(this.chapterId);
            } else {
                if (this.hasOverride) {
                    this.pageData = this.host.mainMenu.pageCache.getPageData(this.chapterId, this.verseId);
                } else {
                    this.pageData = this.host.mainMenu.pageCache.getPageData(this.chapterId, (short)this.currentPage);
                }

                if (!this.hasOverride) {
                    // The page count is taken from the chapter only outside search-result mode.
                    // While a search result is shown, the previous count is kept.
                    this.pageCount = PageCache.getVerseCount(this.chapterId);
                }
            }

            // A single -33 byte marks an empty page.
            if (this.pageData == null || this.pageData.length == 0) {
                this.pageData = new byte[1];
                this.pageData[0] = -33;
            }

            if (this.pageData.length == 1 && this.pageData[0] == -33) {
                this.emptyPage = true;
                return;
            }

            this.emptyPage = false;
        }

    }

    private void navigate(boolean direction) {
        // The result holds the text offset, chapter and verse of the neighbouring search match, in
        // that order.
        int[] pageInfo = this.host.mainMenu.textPanel.stepAndGetEntry(direction);
        this.pageOffset = pageInfo[0];
        // The title is reloaded only when the match lies in another chapter.
        if ((short)pageInfo[1] != this.chapterId) {
            this.loadTitle(pageInfo[1]);
        }

        this.chapterId = (short)pageInfo[1];
        this.verseId = (short)pageInfo[2];
        this.needsRedraw = true;
        this.loadPageData();
    }

    public final void syncPageToVerse() {
        this.currentPage = this.verseId;
        this.pageCount = PageCache.getVerseCount(this.chapterId);
    }

    /**
     * Switches into search-result mode. overrideData is the pattern that gets highlighted, not the
     * page text.
     */
    protected final void setOverrideContent(int offset, byte[] pageData, byte chapterId, short verseId) {
        this.useSmallFont = true;
        this.chapterId = (short)chapterId;
        this.verseId = verseId;
        this.hasOverride = true;
        this.pageOffset = offset;
        this.overrideData = pageData;
        this.needsRedraw = true;
        this.loadPageData();
    }

    public final void refresh() {
        if (!this.emptyPage) {
            int index = this.pageView.getLineStart();
            this.pageView.cycleFont();
            PageCanvas canvas = this;
            this.pageView.disableDrawing();
            canvas.pageView.setLineWidth(canvas.offsetX);
            canvas.pageView.setPageOffset(canvas.contentWidth);
            canvas.loadPageData();
            canvas.renderPage();
            canvas.host.loader.seekFontPosition(index);
            if (ScreenConfig.landscape) {
                canvas.layoutFooterMode();
            } else {
                canvas.layoutHeaderMode();
            }

            canvas.host.mainMenu.scrollBar.scrollTo(canvas.pageView.currentLine);
            canvas.repaint();
        }
    }

    protected void keyPressed( int key) {
        // Keys -6 and -7 are ignored here.
        if (key != -7 && key != -6) {
            // The arrow keys change roles with orientation, so scroll and page turns follow the
            // rotated screen.
            if (key == -1) {
                if (ScreenConfig.landscape) {
                    this.previousPage();
                } else {
                    this.scrollBack();
                }
            } else if (key == -2) {
                if (ScreenConfig.landscape) {
                    this.nextPage();
                } else {
                    this.scrollForward();
                }
            } else if (key == -4) {
                if (ScreenConfig.landscape) {
                    this.scrollBack();
                } else {
                    this.nextPage();
                }
            } else if (key == -3) {
                if (ScreenConfig.landscape) {
                    this.scrollForward();
                } else {
                    this.previousPage();
                }
            }
        }
    }

    private void scrollBack() {
        this.pageView.previousLine();
        this.host.mainMenu.scrollBar.scrollUp();
        this.repaint();
    }

    protected final void scrollForward() {
        this.pageView.nextLine();
        this.host.mainMenu.scrollBar.scrollDown();
        this.repaint();
    }

    private void previousPage() {
        // Nothing happens on the first page. In search-result mode a page step moves to the
        // neighbouring match instead of the neighbouring page.
        if (this.currentPage > this.minPage) {
            if (this.hasOverride) {
                --this.currentPage;
                this.navigate(false);
            } else {
                if (this.hasOverride && ScreenConfig.showTranslation) {
                    return;
                }

                --this.currentPage;
                this.host.mainMenu.scrollBar.scrollTo(0);
                this.loadPageData();
            }

            this.needsRedraw = true;
            this.repaint();
        }

    }

    private void nextPage() {
        // Nothing happens on the last page.
        if (this.currentPage < this.pageCount) {
            if (this.hasOverride) {
                ++this.currentPage;
                this.host.mainMenu.scrollBar.scrollTo(0);
                this.navigate(true);
            } else {
                if (this.hasOverride && ScreenConfig.showTranslation) {
                    return;
                }

                ++this.currentPage;
                this.loadPageData();
                this.host.mainMenu.scrollBar.scrollTo(0);
            }

            this.needsRedraw = true;
            this.repaint();
        }

    }
}
