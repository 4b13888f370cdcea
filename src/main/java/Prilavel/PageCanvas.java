/*
 * Shows one page of reader text full screen, building each frame in an off-screen Image and then
 * copying it to the display. Content comes in through openChapter, setContent or openSearchResult,
 * which set chapterId, verseId, the page counters and pageData (via loadPageData). Key handling
 * and navigation change those fields, set needsRedraw and call repaint. On its first call paint
 * runs the layout. When needsRedraw is set it re-lays the text in pageView (adding search
 * highlights in searchMode) and the scroll bar, then draws background, title, scroll bar, text and
 * page number into buffer. pageView, the host's fonts, the main menu's scroll bar and its page
 * cache are all shared objects, so the order of calls on them matters.
 */
package Prilavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen reader page that draws text, a title and a page counter into an off-screen buffer.
 * In the rotated layout (ScreenConfig.landscape) it turns that buffer before showing it.
 */
public class PageCanvas extends Canvas {

    /**
     * Stays false until the first paint computes bodyHeight, loads the background and builds the
     * buffer; updateLayout reads bodyHeight, so these steps run before any frame is drawn.
     */
    protected boolean initialized = false;
    public boolean selectionMode = false;
    public boolean searchMode = false;
    private int textTop;
    private int footerHeight;
    private int headerOffset;
    private HablolMatin host;
    public FontRenderer pageView;
    /**
     * Text handed to pageView: either a fresh copy of originalData when useSmallFont is false, or
     * bytes read from the page cache, with a one-byte -33 array standing for no text.
     */
    private byte[] pageData;
    private byte[] searchPattern;
    /**
     * Where highlighting starts in searchMode; with showTranslation it is relative to the current
     * verse's start, otherwise an index into pageData.
     */
    private int pageOffset;
    private int bodyHeight;
    private Image backgroundImage;
    /**
     * Off-screen frame; updateLayout creates it, and in the rotated layout each paint makes a new
     * one because the previous paint replaced it with the result of rotateImage.
     */
    private Image buffer;
    private int textAreaWidth;
    private int textAreaHeight;
    /**
     * Used in selectionMode only: paint seeks to this text position after re-rendering and then
     * scrolls the bar to menuSelection.
     */
    public int lastIndex = -1;
    public int menuSelection = 0;
    private int sideMargin = 5;
    private int leftMargin = 5;
    private int topPadding;
    private int bottomPadding;
    private int textWidth;
    private int pageCount = 1;
    private int minPage = 1;
    /**
     * Set by the navigation and content methods and cleared by paint; while true the next paint
     * re-lays out the text and the scroll bar before drawing.
     */
    public boolean needsRedraw = true;
    /**
     * True for cache-backed pages; setContent clears it, and then loadPageData recopies
     * originalData and paint draws the title with t_font instead of q_font.
     */
    private boolean useSmallFont = true;
    private byte[] originalData;
    private short chapterId;
    private short verseId;
    /**
     * 1-based page shown in the counter; previousPage and nextPage keep it between minPage and
     * pageCount.
     */
    public int currentPage;
    private boolean emptyPage = false;
    private byte[] titleText;
    /**
     * When set, the counter shows ScreenConfig.helpPageCount as the total instead of pageCount.
     */
    public boolean showTotal = false;

    public PageCanvas(HablolMatin host, FontRenderer pageView) {
        this.host = host;
        this.pageView = pageView;
        this.setFullScreenMode(true);
    }

    /**
     * The header height is both the text's top and its offset.
     */
    final void setLayout(byte headerHeight, byte footerHeight, byte sideMargin, byte leftMargin, byte topPadding, byte bottomPadding) {
        this.textTop = headerHeight;
        this.headerOffset = headerHeight;
        this.footerHeight = footerHeight;
        // The margins and paddings only take effect on the next updateLayout and paint, since the
        // text area sizes are derived from them there.
        this.sideMargin = sideMargin;
        this.leftMargin = leftMargin;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    /**
     * Scroll bar for the upright layout, where ScreenConfig.screenWidth is the vertical extent, as
     * it is in paint's bodyHeight; track length is that extent less header, footer and both
     * paddings, minus 20.
     */
    private void layoutScrollBarPortrait() {
        this.host.mainMenu.scrollBar.setBordered(false);
        this.host.mainMenu.scrollBar.setOffset(7, this.headerOffset);
        this.host.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenWidth - (this.footerHeight + this.headerOffset + this.topPadding + this.bottomPadding) - 20);
        // Visible lines use integer division, e.g. textAreaHeight 190 and lineHeight 18 give 10;
        // lineHeight must be non-zero.
        this.host.mainMenu.scrollBar.setScrollData(this.pageView.maxLines, this.textAreaHeight / this.pageView.lineHeight,                this.pageView.lineHeight);
    }

    /**
     * Rotated counterpart: the bar starts at leftMargin + 26 and its length is screenHeight less
     * both margins and 40, the same axis textAreaHeight uses in this layout.
     */
    private void layoutScrollBarLandscape() {
        this.host.mainMenu.scrollBar.setBordered(false);
        this.host.mainMenu.scrollBar.setOffset(2, this.leftMargin + 26);
        this.host.mainMenu.scrollBar.setViewHeight(5, ScreenConfig.screenHeight - (this.sideMargin + this.leftMargin) - 40);
        this.host.mainMenu.scrollBar.setScrollData(this.pageView.maxLines, this.textAreaHeight / this.pageView.lineHeight,                this.pageView.lineHeight);
    }

    private void loadBackground() {
        this.backgroundImage = this.host.mainMenu.getBackground();
    }

    /**
     * defaultPage is not read; minPage is reset to 1 and pageCount becomes max.
     */
    public final void setPage(int currentPage, int defaultPage, int max) {
        this.currentPage = currentPage;
        this.minPage = 1;
        this.pageCount = max;
    }

    public void paint(Graphics g) {
        if (!this.initialized) {
            // Upright space left for text, e.g. screenWidth 320, header 30, footer 20, paddings 5
            // and 5 give 320 - 30 - 20 - 10 = 260; updateLayout derives textAreaHeight from it, so
            // it is set first.
            this.bodyHeight = ScreenConfig.screenWidth - this.textTop - this.footerHeight - (this.topPadding + this.bottomPadding);
            // The background is loaded before updateLayout because the rotated branch there
            // rotates the image already held in backgroundImage.
            this.loadBackground();
            this.updateLayout();
            this.initialized = true;
        }

        if (this.needsRedraw) {
            // Old highlights, page height, line width and scroll position are reset before new
            // text goes in, so nothing from a previous page or orientation carries over.
            this.pageView.clearHighlights(-1);
            this.pageView.disableDrawing();
            this.pageView.setPageOffset(this.textAreaHeight);
            this.pageView.setLineWidth(this.textAreaWidth);
            this.host.mainMenu.scrollBar.scrollTo(0);
            if (!this.searchMode) {
                if (this.selectionMode) {
                    // Selection mode reloads the text and restores both the saved text position
                    // and the saved scroll-bar position.
                    this.loadPageData();
                    this.renderPage();
                    this.host.loader.seekFontPosition(this.lastIndex);
                    this.host.mainMenu.scrollBar.scrollTo(this.menuSelection);
                } else {
                    this.renderPage();
                }
            } else {
                // Highlight every occurrence of the search pattern within the page.
                ByteSearcher boyerMoore;
                (boyerMoore = new ByteSearcher()).setPattern(this.searchPattern);
                // The whole page is given to the searcher; the range set below limits where
                // matches are reported.
                boyerMoore.setText(this.pageData, 0, this.pageData.length);
                int endIndex;
                // With translation shown, pageData is the chapter's raw file, so the range is
                // narrowed to the current verse.
                if (ScreenConfig.showTranslation) {
                    int startIndex = this.host.mainMenu.pageCache.getPageStart(this.verseId);
                    // When this is not the chapter's last verse, the highlight range ends where
                    // the next verse starts. Otherwise it ends at this verse's start plus its
                    // length.
                    if (this.verseId + 1 <= PageCache.getVerseCount(this.chapterId)) {
                        endIndex = this.host.mainMenu.pageCache.getPageStart(this.verseId + 1);
                    } else {
                        endIndex = startIndex + this.host.mainMenu.pageCache.getPageLength(this.verseId);
                    }

                    // pageOffset is relative to the verse, so the verse start is added to it.
                    boyerMoore.setRange(this.pageOffset + startIndex, endIndex);
                } else {
                    boyerMoore.setRange(this.pageOffset, this.pageData.length);
                }

                boyerMoore.resetMatch();
                // Highlights are added after clearHighlights(-1) above and after renderPage, so
                // each redraw holds just this pass's matches.
                this.renderPage();
                short patternLength = this.host.loader.measureNormalWidth(this.searchPattern, 0, this.searchPattern.length);

                // Each match offset is added as a highlight covering the pattern's pixel width and
                // byte length.
                while((endIndex = boyerMoore.find()) != -1) {
                    // endIndex is reused here to hold each match's offset.
                    this.pageView.addHighlight(endIndex, patternLength, this.searchPattern.length);
                }
            }

            if (ScreenConfig.landscape) {
                this.layoutScrollBarLandscape();
            } else {
                this.layoutScrollBarPortrait();
            }

            // Overrides the earlier scrollTo(0) or menuSelection with pageView's current line once
            // the bar's size and data are set.
            this.host.mainMenu.scrollBar.scrollTo(this.pageView.currentLine);
            this.needsRedraw = false;
        }

        g.setColor(13553358);
        // Width screenHeight by height screenWidth are the upright buffer's dimensions.
        g.fillRect(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        if (ScreenConfig.landscape) {
            this.buffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        }

        Graphics bufferGraphics;
        (bufferGraphics = this.buffer.getGraphics()).setColor(13553358);
        bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        if (ScreenConfig.landscape) {
            bufferGraphics.drawImage(this.backgroundImage, 0, 0, 0);
            this.textTop = this.leftMargin;
            // Centers the text block in its area: top = start + (textAreaHeight - linesPerPage *
            // lineHeight) / 2; e.g. start 5, area 190, 10 lines of 18 px give 5 + 5 = 10. textTop
            // is reset from the margin first, so the offset never accumulates across paints.
            this.textTop = (this.textAreaHeight - this.pageView.linesPerPage * this.pageView.lineHeight) / 2 + this.textTop;
            // In the rotated buffer x comes from bottomPadding and y needs no padding, while the
            // upright branch uses leftMargin + 5 and adds topPadding to y.
            this.pageView.setOrigin(this.bottomPadding, this.textTop);
        } else {
            bufferGraphics.drawImage(this.backgroundImage, 0, 0, 0);
            this.textTop = this.headerOffset;
            this.textTop = (this.textAreaHeight - this.pageView.linesPerPage * this.pageView.lineHeight) / 2 + this.textTop;
            this.pageView.setOrigin(this.leftMargin + 5, this.textTop + this.topPadding);
        }

        this.pageView.disableDrawing();
        // buffer can be a new Image on each paint, so pageView is pointed at its graphics every
        // time.
        this.pageView.setGraphics(bufferGraphics);
        if (!ScreenConfig.landscape) {
            // Title is drawn upright only, centered with the textWidth measured when it was
            // loaded: q_font at y 8 for cache pages, t_font at y 3 for supplied text.
            Graphics titleGraphics = this.buffer.getGraphics();
            this.host.mainMenu.drawSelection(titleGraphics, (byte)-1, this.textWidth);
            if (this.useSmallFont) {
                this.host.q_font.setLinesPerPage(1);
                this.host.q_font.setLineWidth(this.textWidth);
                this.host.q_font.setText(this.titleText, 0, this.titleText.length);
                this.host.q_font.redraw();
                this.host.q_font.setOrigin((ScreenConfig.screenHeight - this.textWidth) / 2, 8);
                this.host.q_font.setGraphics(this.buffer.getGraphics());
                this.host.q_font.drawPage();
            } else {
                this.host.t_font.setLinesPerPage(1);
                this.host.t_font.setMaxWidth(this.textWidth);
                this.host.t_font.setText(this.titleText, 0, this.titleText.length);
                this.host.t_font.layoutLines();
                this.host.t_font.setOffset((ScreenConfig.screenHeight - this.textWidth) / 2, 3);
                this.host.t_font.setGraphics(this.buffer.getGraphics());
                this.host.t_font.drawText();
            }
        }

        // Drawn under the page in the upright layout only; the rotated layout would turn a copy
        // with the page. It is drawn again afterwards into the buffer that gets displayed.
        if (!ScreenConfig.landscape) {
            this.drawPageNumber();
        }
        // Scroll bar and text go in after background and title so they appear over them.
        this.host.mainMenu.scrollBar.paint(bufferGraphics);
        this.pageView.drawPage();
        if (ScreenConfig.landscape) {
            // Rotation comes after all page content is in the buffer; from here buffer refers to
            // the rotated image.
            this.buffer = ResourceTextUtil.rotateImage(this.buffer, 5);
        }

        this.drawPageNumber();
        g.drawImage(this.buffer, 0, 0, 0);
    }

    public final Image getBuffer() {
        return this.buffer;
    }

    public final void openChapter(int chapterId, int page) {
        // Search offset restarts at 0 for a newly opened chapter.
        this.pageOffset = 0;
        this.chapterId = (short)chapterId;
        this.verseId = (short)page;
        // With translation the cache base path is refreshed; otherwise the cache is set up for
        // paged reading and page becomes currentPage. Text and title load afterwards, so both see
        // the new chapterId.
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
        // chapterNumber is 1-based, so chapter 1 takes the first label.
        this.titleText = MainMenu.getLabelData()[chapterNumber - 1];
        // Title width in the small font serves as q_font's line width and centers it: x =
        // (screenHeight - textWidth) / 2, e.g. (240 - 100) / 2 = 70.
        this.textWidth = this.host.loader.measureSmallWidth(this.titleText, 0, this.titleText.length);
        this.host.q_font.setLinesPerPage(1);
        this.host.q_font.setLineWidth(this.textWidth);
        this.host.q_font.setText(this.titleText, 0, this.titleText.length);
        this.host.q_font.redraw();
        this.host.q_font.setOrigin((ScreenConfig.screenHeight - this.textWidth) / 2, 8);
    }

    /**
     * Called by openChapter when translation is off, before loadPageData reads pages from the
     * cache.
     */
    public final void prepareReader() {
        this.host.mainMenu.pageCache.updateBasePath();
        this.host.mainMenu.pageCache.disableFlat();
        this.host.mainMenu.pageCache.setBlockSize((short)5);
    }

    /**
     * Shows caller-supplied text instead of cached pages. pageText is kept as originalData and
     * copied into a separate pageData array, and clearing useSmallFont makes later loadPageData
     * calls recopy it.
     */
    public final void setContent(byte[] pageText, byte[] titleText) {
        this.needsRedraw = true;
        this.originalData = null;
        this.useSmallFont = false;
        this.originalData = pageText;
        this.pageData = new byte[this.originalData.length];
        System.arraycopy(this.originalData, 0, this.pageData, 0, this.originalData.length);
        // A single byte of -33 marks an empty page, which disables changeFontSize().
        if (this.pageData.length == 1 && this.pageData[0] == -33) {
            this.emptyPage = true;
        } else {
            this.emptyPage = false;
        }

        this.titleText = titleText;
        // Centers the title with measureTitleWidth; paint later moves t_font's y to 3 when it
        // draws the title.
        this.textWidth = this.host.loader.measureTitleWidth(this.titleText, 0, this.titleText.length);
        this.host.t_font.setLinesPerPage(1);
        this.host.t_font.setMaxWidth(this.textWidth);
        this.host.t_font.setText(this.titleText, 0, this.titleText.length);
        this.host.t_font.layoutLines();
        this.host.t_font.setOffset((ScreenConfig.screenHeight - this.textWidth) / 2, 8);
    }

    /**
     * Reads the current text without storing it: the chapter's raw file with translation,
     * otherwise page currentPage of chapterId.
     */
    public final byte[] fetchPageBytes() {
        byte[] data;
        if (ScreenConfig.showTranslation) {
            data = this.host.mainMenu.pageCache.readRawFile(this.chapterId);
        } else {
            data = this.host.mainMenu.pageCache.getPageData(this.chapterId, (short)this.currentPage);
        }

        return data;
    }

    /**
     * Gives pageData to pageView, laying it out with reflow in searchMode and redraw otherwise;
     * for cache pages with translation it then calls host.loader.seekFontPosition with the current
     * verse's start.
     */
    private void renderPage() {
        this.pageView.setText(this.pageData, 0, this.pageData.length);
        if (this.searchMode) {
            this.pageView.reflow();
        } else {
            this.pageView.redraw();
        }

        if (this.useSmallFont) {
            if (ScreenConfig.showTranslation) {
                int verseStart = this.host.mainMenu.pageCache.getPageStart(this.verseId);
                this.host.loader.seekFontPosition(verseStart);
            }
        }

    }

    private void drawPageNumber() {
        Graphics graphics = this.buffer.getGraphics();
        this.host.mainMenu.drawLabels(graphics, (byte)3, (byte)0, (byte)4);
        // A counter appears for paged cache reading without translation, in searchMode, or when
        // showTotal is set; e.g. currentPage 3 and pageCount 7 give "3/7".
        if (!ScreenConfig.showTranslation && this.useSmallFont || this.searchMode || this.showTotal) {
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

            // x centers the string as (screenHeight - width) / 2; y is 17 pixels above
            // screenWidth, the bottom of the upright frame.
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

    final void toggleOrientation() {
        // The line start is read before the layout and text are rebuilt; after the switch the view
        // seeks back to it and the scroll bar follows pageView's current line.
        int index = this.pageView.getLineStart();
        ScreenConfig.landscape = !ScreenConfig.landscape;
        this.updateLayout();
        this.loadPageData();
        this.renderPage();
        if (ScreenConfig.landscape) {
            this.layoutScrollBarLandscape();
        } else {
            this.layoutScrollBarPortrait();
        }

        this.host.loader.seekFontPosition(index);
        this.host.mainMenu.scrollBar.scrollTo(this.pageView.currentLine);
        this.repaint();
    }

    private void updateLayout() {
        if (ScreenConfig.landscape) {
            // Rotated: width is bodyHeight + header - 5 and height is screenHeight less both
            // margins and 18; e.g. bodyHeight 260 and header 30 give width 285.
            this.textAreaWidth = this.bodyHeight + this.headerOffset - 5;
            this.textAreaHeight = ScreenConfig.screenHeight - (this.sideMargin + this.leftMargin) - 18;
        } else {
            // Upright: width is screenHeight less both margins and 5, height is bodyHeight - 18;
            // e.g. 240 - 5 - 5 - 5 = 225 wide by 260 - 18 = 242 high.
            this.textAreaWidth = ScreenConfig.screenHeight - this.sideMargin - this.leftMargin - 5;
            this.textAreaHeight = this.bodyHeight - 18;
        }

        this.pageView.setPageOffset(this.textAreaHeight);
        this.pageView.setLineWidth(this.textAreaWidth);
        this.buffer = null;
        if (ScreenConfig.landscape) {
            this.buffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            // The upright branch reloads the background from the main menu, so each switch to the
            // rotated layout rotates the unrotated image.
            this.backgroundImage = ResourceTextUtil.rotateImage(this.backgroundImage, 6);
        } else {
            this.buffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
            this.backgroundImage = null;
            this.loadBackground();
        }

    }

    private void loadPageData() {
        // Supplied text is recopied from originalData; cache text is the chapter's raw file with
        // translation, the page at verseId in searchMode, or the page at currentPage otherwise.
        if (!this.useSmallFont) {
            this.pageData = new byte[this.originalData.length];
            System.arraycopy(this.originalData, 0, this.pageData, 0, this.originalData.length);
        } else {
            if (ScreenConfig.showTranslation) {
                this.pageData = this.host.mainMenu.pageCache.readRawFile(this.chapterId);
            } else {
                if (this.searchMode) {
                    this.pageData = this.host.mainMenu.pageCache.getPageData(this.chapterId, this.verseId);
                } else {
                    this.pageData = this.host.mainMenu.pageCache.getPageData(this.chapterId, (short)this.currentPage);
                }

                if (!this.searchMode) {
                    // Outside searchMode the counter's total becomes the chapter's verse count.
                    this.pageCount = PageCache.getVerseCount(this.chapterId);
                }
            }

            // A single -33 byte marks an empty page.
            if (this.pageData == null || this.pageData.length == 0) {
                // Missing or empty data becomes the one-byte marker, so later code gets a
                // non-empty array and emptyPage is set.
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

    private void navigate(boolean forward) {
        // stepAndGetEntry returns {offset, chapter, verse} for the previous or next search result.
        int[] pageInfo = this.host.mainMenu.textPanel.stepAndGetEntry(forward);
        this.pageOffset = pageInfo[0];
        // Compared before chapterId is overwritten below, so the title reloads only when the
        // chapter changes.
        if ((short)pageInfo[1] != this.chapterId) {
            this.loadTitle(pageInfo[1]);
        }

        this.chapterId = (short)pageInfo[1];
        this.verseId = (short)pageInfo[2];
        this.needsRedraw = true;
        this.loadPageData();
    }

    public final void syncPageToVerse() {
        // The counter then shows the verse within the chapter, e.g. verse 4 of a 7-verse chapter
        // shows "4/7".
        this.currentPage = this.verseId;
        this.pageCount = PageCache.getVerseCount(this.chapterId);
    }

    /**
     * Switches into search-result mode. searchPattern is the pattern that gets highlighted, not the
     * page text.
     */
    protected final void openSearchResult(int offset, byte[] pattern, byte chapterId, short verseId) {
        // Search results are read from the page cache, so useSmallFont is turned on before
        // loadPageData.
        this.useSmallFont = true;
        this.chapterId = (short)chapterId;
        this.verseId = verseId;
        this.searchMode = true;
        this.pageOffset = offset;
        this.searchPattern = pattern;
        this.needsRedraw = true;
        this.loadPageData();
    }

    public final void changeFontSize() {
        // Ignored on an empty page; otherwise the reading position is kept across the font change
        // by saving the line start, cycling the font, reapplying width and height, re-laying the
        // text, then seeking back and re-syncing the scroll bar.
        if (!this.emptyPage) {
            int index = this.pageView.getLineStart();
            this.pageView.cycleFont();
            this.pageView.disableDrawing();
            this.pageView.setLineWidth(this.textAreaWidth);
            this.pageView.setPageOffset(this.textAreaHeight);
            this.loadPageData();
            this.renderPage();
            this.host.loader.seekFontPosition(index);
            if (ScreenConfig.landscape) {
                this.layoutScrollBarLandscape();
            } else {
                this.layoutScrollBarPortrait();
            }

            this.host.mainMenu.scrollBar.scrollTo(this.pageView.currentLine);
            this.repaint();
        }
    }

    protected void keyPressed( int key) {
        // Codes -7 and -6 are ignored. The rest swap roles with orientation: -1 and -2 turn pages
        // when rotated but scroll upright, -4 and -3 scroll when rotated but turn pages upright,
        // and any other code does nothing.
        if (key != -7 && key != -6) {
            if (key == -1) {
                if (ScreenConfig.landscape) {
                    this.previousPage();
                } else {
                    this.scrollUp();
                }
            } else if (key == -2) {
                if (ScreenConfig.landscape) {
                    this.nextPage();
                } else {
                    this.scrollDown();
                }
            } else if (key == -4) {
                if (ScreenConfig.landscape) {
                    this.scrollUp();
                } else {
                    this.nextPage();
                }
            } else if (key == -3) {
                if (ScreenConfig.landscape) {
                    this.scrollDown();
                } else {
                    this.previousPage();
                }
            }
        }
    }

    private void scrollUp() {
        // Text and scroll bar each move one line and stay in step; needsRedraw is left alone, so
        // paint does not re-lay the page.
        this.pageView.previousLine();
        this.host.mainMenu.scrollBar.scrollUp();
        this.repaint();
    }

    protected final void scrollDown() {
        this.pageView.nextLine();
        this.host.mainMenu.scrollBar.scrollDown();
        this.repaint();
    }

    private void previousPage() {
        // Does nothing at minPage; in searchMode it steps back to the previous result through
        // navigate, otherwise it loads the previous cache page and resets the scroll bar.
        if (this.currentPage > this.minPage) {
            if (this.searchMode) {
                --this.currentPage;
                this.navigate(false);
            } else {
                if (this.searchMode && ScreenConfig.showTranslation) {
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
        // Does nothing at pageCount; in searchMode it steps to the next result through navigate,
        // otherwise it loads the next cache page, and either way the scroll bar returns to the
        // top.
        if (this.currentPage < this.pageCount) {
            if (this.searchMode) {
                ++this.currentPage;
                this.host.mainMenu.scrollBar.scrollTo(0);
                this.navigate(true);
            } else {
                if (this.searchMode && ScreenConfig.showTranslation) {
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
