package Prilavel;

import java.util.TimerTask;

/**
 * Searches every entry of pages resultTagOf..resultIndexOf and streams matches into the owner's
 * list while isBusy stays true.
 */
final class PaginationTask extends TimerTask {
    private short progress;
    private final TextInputCanvas owner;

    public final void run() {
        // Visible rows is the free screen height over the row height. For example, (240 - (21 +
        // 39)) / 20 gives 9.
        this.progress = (short) ((ScreenConfig.screenWidth - (ScreenConfig.footerHeight + 39)) / TextInputCanvas.rowHeightOf(this.owner));
        if (!TextInputCanvas.isTitleMode(this.owner)) {
            TextInputCanvas.setLastSelectedData(this.owner, null);
            // The query is the input without its last byte.
            TextInputCanvas.setLastSelectedData(this.owner, new byte[(TextInputCanvas.inputBytesOf(this.owner).length - 1)]);
            System.arraycopy(TextInputCanvas.inputBytesOf(this.owner), 0, TextInputCanvas.lastSelectedDataOf(this.owner), 0, TextInputCanvas.inputBytesOf(this.owner).length - 1);
        }
        if (TextInputCanvas.isTitleMode(this.owner)) {
            TextInputCanvas.resultPanelOf(this.owner).setPattern(TextInputCanvas.titleOf(this.owner));
        } else {
            TextInputCanvas.hintPanelOf(this.owner).setPattern(TextInputCanvas.lastSelectedDataOf(this.owner));
        }
        PaginationTask self = this;
        int index = TextInputCanvas.resultTagOf(self.owner);
        int last = TextInputCanvas.resultIndexOf(self.owner);
        TextInputCanvas.resetColumnCount(self.owner, 3);
        // isBusy is checked before every entry, so clearing it stops the search within one entry.
        for (; TextInputCanvas.isBusy(self.owner) && index <= last; index++) {
            int count = PageCache.getVerseCount(index);
            for (short entry = (short) 1; TextInputCanvas.isBusy(self.owner) && entry <= count; entry++) {
                int result;
                if (TextInputCanvas.isTitleMode(self.owner)) {
                    String text = TextInputCanvas.listPanelOf(self.owner).getPageText((short) index, entry);
                    PaginationTask self2 = self;
                    TextInputCanvas.resultPanelOf(self.owner).setText(text, 0, text.length());
                    TextInputCanvas.resultPanelOf(self2.owner).reset();
                    result = TextInputCanvas.resultPanelOf(self2.owner).indexOfNext();
                } else {
                    byte[] pageBytes = TextInputCanvas.listPanelOf(self.owner).getPageData((short) index, entry);
                    PaginationTask self2 = self;
                    TextInputCanvas.hintPanelOf(self.owner).setText(pageBytes, 0, pageBytes.length);
                    TextInputCanvas.hintPanelOf(self2.owner).resetMatch();
                    result = TextInputCanvas.hintPanelOf(self2.owner).find();
                }
                if (result != -1) {
                    // Each match adds three values: result, page index and entry number. This is
                    // why the column count is set to 3.
                    TextInputCanvas.entriesOf(self.owner).addElement(new Integer(result));
                    TextInputCanvas.entriesOf(self.owner).addElement(new Integer(index));
                    TextInputCanvas.entriesOf(self.owner).addElement(new Integer(entry));
                    self.updateView();
                }
            }
        }
        PaginationTask self2 = self;
        // This is cleared before the final updateView so that refresh happens with the search
        // finished.
        TextInputCanvas.setRedrawPending(self.owner, false);
        self2.updateView();
        // With matches, the message is header, then the encoded total, then footer. Without
        // matches, a fixed message is shown.
        if (TextInputCanvas.rowCountOf(self2.owner) > 0) {
            PaginationTask self3 = self2;
            byte[] header = {5, 88, 11, 0, 10, -33, -33};
            byte[] footer = {-33, -33, 21, 27, 12, 10, 3, 33, 11, 0, -33, 106, 13, 10, 32, 11};
            byte[] count = ResourceTextUtil.encodeIntAsBytes(TextInputCanvas.rowCountOf(self3.owner));
            byte[] combined = new byte[(header.length + footer.length + count.length)];
            System.arraycopy(header, 0, combined, 0, header.length);
            System.arraycopy(count, 0, combined, header.length, count.length);
            System.arraycopy(footer, 0, combined, header.length + count.length, footer.length);
            TextInputCanvas.showMessage(self3.owner, combined);
            return;
        }
        PaginationTask self3 = self2;
        byte[] bytes = {29, 33, 49, -33, 21, 27, 12, 10, 30, -33, 3, 33, 11, 0, -33, 24, 107, 13, 10, 32, 11, -51};
        TextInputCanvas.showMessage(self3.owner, bytes);
    }

    /**
     * Row count is entries / 3. When all rows fit, the cursor goes to the last row; otherwise it
     * goes to total + visible rows - 1.
     */
    private void updateView() {
        TextInputCanvas.setRowCount(this.owner, (short) (TextInputCanvas.entriesOf(this.owner).size() / TextInputCanvas.columnCountOf(this.owner)));
        this.owner.setVisibleRows(this.progress);
        if (TextInputCanvas.rowCountOf(this.owner) <= this.progress) {
            TextInputCanvas.updateCursorOf(this.owner, (int) TextInputCanvas.rowCountOf(this.owner));
            TextInputCanvas.redrawHeaderOf(this.owner);
        } else {
            TextInputCanvas.updateCursorOf(this.owner, TextInputCanvas.rowCountOf(this.owner) + TextInputCanvas.visibleRowsOf(this.owner) - 1);
        }
        this.owner.repaint();
        this.owner.serviceRepaints();
    }

    public PaginationTask(TextInputCanvas owner2, TextInputCanvas parent) {
        this.owner = owner2;
    }
}
