/*
 * Timer job that looks up the owner's query, as text or as bytes, in page entries and records each
 * hit in the owner's entries vector as three values. run sets the searcher pattern, checks each
 * entry of each page, and after every hit calls updateView to recount rows, size the scroll bar
 * and repaint. At the end it clears the redraw flag and shows a message built from fixed bytes,
 * carrying the hit count when there is at least one hit.
 */
package Prilavel;

import java.util.TimerTask;

/**
 * Searches every entry of pages resultTagOf..resultIndexOf and streams matches into the owner's
 * list while isBusy stays true.
 */
final class PaginationTask extends TimerTask {
    /**
     * Rows that fit in the list area; run computes it once and updateView compares the row count
     * with it.
     */
    private short fittingRows;
    private final TextInputCanvas owner;

    public final void run() {
        // Example: screenWidth 240, footerHeight 21 and row height 20 give (240 - 60) / 20 = 9
        // rows.
        this.fittingRows = (short) ((ScreenConfig.screenWidth - (ScreenConfig.footerHeight + 39)) / TextInputCanvas.rowHeightOf(this.owner));
        if (!TextInputCanvas.isTitleMode(this.owner)) {
            TextInputCanvas.setQueryBytes(this.owner, null);
            // The query is the input bytes minus the last one; a 5-byte input gives a 4-byte
            // query.
            TextInputCanvas.setQueryBytes(this.owner, new byte[(TextInputCanvas.inputBytesOf(this.owner).length - 1)]);
            System.arraycopy(TextInputCanvas.inputBytesOf(this.owner), 0, TextInputCanvas.queryBytesOf(this.owner), 0, TextInputCanvas.inputBytesOf(this.owner).length - 1);
        }
        if (TextInputCanvas.isTitleMode(this.owner)) {
            TextInputCanvas.textSearcherOf(this.owner).setPattern(TextInputCanvas.titleOf(this.owner));
        } else {
            TextInputCanvas.byteSearcherOf(this.owner).setPattern(TextInputCanvas.queryBytesOf(this.owner));
        }
        PaginationTask self = this;
        int index = TextInputCanvas.resultTagOf(self.owner);
        int last = TextInputCanvas.resultIndexOf(self.owner);
        // Three columns: each hit adds its search result, page index and entry number, in that
        // order.
        TextInputCanvas.resetColumnCount(self.owner, 3);
        // isBusy is checked before each page and each entry, so clearing it ends the search at the
        // next check.
        for (; TextInputCanvas.isBusy(self.owner) && index <= last; index++) {
            int count = PageCache.getVerseCount(index);
            for (short entry = 1; TextInputCanvas.isBusy(self.owner) && entry <= count; entry++) {
                int result;
                if (TextInputCanvas.isTitleMode(self.owner)) {
                    String text = TextInputCanvas.pageCacheOf(self.owner).getPageText((short) index, entry);
                    TextInputCanvas.textSearcherOf(self.owner).setText(text, 0, text.length());
                    TextInputCanvas.textSearcherOf(self.owner).reset();
                    result = TextInputCanvas.textSearcherOf(self.owner).indexOfNext();
                } else {
                    byte[] pageBytes = TextInputCanvas.pageCacheOf(self.owner).getPageData((short) index, entry);
                    TextInputCanvas.byteSearcherOf(self.owner).setText(pageBytes, 0, pageBytes.length);
                    TextInputCanvas.byteSearcherOf(self.owner).resetMatch();
                    result = TextInputCanvas.byteSearcherOf(self.owner).find();
                }
                if (result != -1) {
                    TextInputCanvas.entriesOf(self.owner).addElement(new Integer(result));
                    TextInputCanvas.entriesOf(self.owner).addElement(new Integer(index));
                    TextInputCanvas.entriesOf(self.owner).addElement(new Integer(entry));
                    self.updateView();
                }
            }
        }
        TextInputCanvas.setRedrawPending(self.owner, false);
        self.updateView();
        // The count is encoded to bytes and placed between the fixed header and footer bytes.
        if (TextInputCanvas.rowCountOf(self.owner) > 0) {
            byte[] header = {5, 88, 11, 0, 10, -33, -33};
            byte[] footer = {-33, -33, 21, 27, 12, 10, 3, 33, 11, 0, -33, 106, 13, 10, 32, 11};
            byte[] count = ResourceTextUtil.encodeIntAsBytes(TextInputCanvas.rowCountOf(self.owner));
            byte[] combined = new byte[(header.length + footer.length + count.length)];
            System.arraycopy(header, 0, combined, 0, header.length);
            System.arraycopy(count, 0, combined, header.length, count.length);
            System.arraycopy(footer, 0, combined, header.length + count.length, footer.length);
            TextInputCanvas.showMessage(self.owner, combined);
            return;
        }
        // With no hits a fixed message is shown instead.
        byte[] bytes = {29, 33, 49, -33, 21, 27, 12, 10, 30, -33, 3, 33, 11, 0, -33, 24, 107, 13, 10, 32, 11, -51};
        TextInputCanvas.showMessage(self.owner, bytes);
    }

    /**
     * rows = entries / columns, so 9 entries in 3 columns make 3 rows. If every row fits, the
     * scroll bar gets the row count and the frame is redrawn; otherwise it gets rows + visibleRows
     * - 1, so 20 rows with 9 visible pass 28.
     */
    private void updateView() {
        TextInputCanvas.setRowCount(this.owner, (short) (TextInputCanvas.entriesOf(this.owner).size() / TextInputCanvas.columnCountOf(this.owner)));
        this.owner.setVisibleRows(this.fittingRows);
        if (TextInputCanvas.rowCountOf(this.owner) <= this.fittingRows) {
            TextInputCanvas.updateScrollBarOf(this.owner, TextInputCanvas.rowCountOf(this.owner));
            TextInputCanvas.redrawFrameOf(this.owner);
        } else {
            TextInputCanvas.updateScrollBarOf(this.owner, TextInputCanvas.rowCountOf(this.owner) + TextInputCanvas.visibleRowsOf(this.owner) - 1);
        }
        // serviceRepaints waits for the pending repaint, so each hit shows before the search goes
        // on.
        this.owner.repaint();
        this.owner.serviceRepaints();
    }

    public PaginationTask(TextInputCanvas owner, TextInputCanvas parent) {
        this.owner = owner;
    }
}
