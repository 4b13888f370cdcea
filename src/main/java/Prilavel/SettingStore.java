/*
 * Keeps eleven byte settings and four bookmark arrays from ScreenConfig in an RMS record store,
 * with record 1 holding the settings and record 2 the bookmarks laid end to end. The constructor
 * opens the store, creating it when missing. load either seeds both records from the current
 * ScreenConfig values on first run or reads them back, then copies them into ScreenConfig; save
 * does the reverse and overwrites both records. load must run before save so that records 1 and 2
 * exist, and close ends use of the store.
 */
package Prilavel;

import javax.microedition.rms.RecordStore;

public final class SettingStore {

    private RecordStore recordStore;
    /**
     * Index order is fixed and shared by load and save: nFontSize, keypadLayout, saveDrive,
     * volume, repeatCount, scrollInterval, qFontSize, oFontSize, firstTranslation,
     * secondTranslation, soundLevel.
     */
    private byte[] settings = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private byte[] buffer = null;

    public SettingStore(HablolMatin hablol) {
        // holds the four per-item arrays back to back
        buffer = new byte[ScreenConfig.verseBookmarks.length << 2];

        try {
            this.recordStore = RecordStore.openRecordStore("SettingDbHablolMatin",
                    true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites an existing record and returns false, after printing the error, when setRecord
     * throws, for example for an id that was never added.
     */
    private boolean writeRecord(byte[] data, int recordId) {
        try {
            this.recordStore.setRecord(recordId, data, 0, data.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the record's bytes, or null when getRecord throws; load checks for that null on the
     * bookmark record.
     */
    private byte[] readRecord(int recordId) {
        byte[] data = null;

        try {
            data = this.recordStore.getRecord(recordId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public final void load() {
        try {
            // An empty store means first run: the current ScreenConfig values become the stored
            // defaults, the bookmarks are zeroed, and the two addRecord calls take ids 1 and 2 in
            // that order.
            if (this.recordStore.getNumRecords() == 0) {
                this.settings[0] = ScreenConfig.nFontSize;
                this.settings[1] = ScreenConfig.keypadLayout;
                this.settings[2] = ScreenConfig.saveDrive;
                this.settings[3] = ScreenConfig.volume;
                this.settings[4] = ScreenConfig.repeatCount;
                this.settings[5] = ScreenConfig.scrollInterval;
                this.settings[6] = ScreenConfig.qFontSize;
                this.settings[7] = ScreenConfig.oFontSize;
                this.settings[8] = ScreenConfig.firstTranslation;
                this.settings[9] = ScreenConfig.secondTranslation;
                // soundLevel is narrowed to a byte here and in save, so only values from -128 to
                // 127 come back unchanged; 200, for instance, is read back as -56.
                this.settings[10] = (byte) ScreenConfig.soundLevel;

                for (int i = 0; i < ScreenConfig.verseBookmarks.length; ++i) {
                    ScreenConfig.verseBookmarks[i] = 0;
                    ScreenConfig.firstTranslationBookmarks[i] = 0;
                    ScreenConfig.secondTranslationBookmarks[i] = 0;
                    ScreenConfig.commentaryBookmarks[i] = 0;
                }

                this.recordStore.addRecord(this.settings, 0, this.settings.length);
                this.recordStore.addRecord(this.buffer, 0, this.buffer.length);
            } else {
                // The arrays read here replace the fields, so settings must hold at least eleven
                // bytes and the bookmark record at least four times the array length, or the
                // copies below throw outside the try.
                this.settings = this.readRecord(1);
                this.buffer = this.readRecord(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on both paths and also after an exception above, copying whatever settings bytes
        // are held at that point into ScreenConfig.
        ScreenConfig.nFontSize = this.settings[0];
        ScreenConfig.keypadLayout = this.settings[1];
        ScreenConfig.saveDrive = this.settings[2];
        ScreenConfig.volume = this.settings[3];
        ScreenConfig.repeatCount = this.settings[4];
        ScreenConfig.scrollInterval = this.settings[5];
        ScreenConfig.qFontSize = this.settings[6];
        ScreenConfig.oFontSize = this.settings[7];
        ScreenConfig.firstTranslation = this.settings[8];
        ScreenConfig.secondTranslation = this.settings[9];
        ScreenConfig.soundLevel = this.settings[10];
        // A bookmark record that could not be read (null) leaves the four arrays as they are.
        if (buffer == null) {
            return;
        }
        int length = ScreenConfig.verseBookmarks.length;
        int off = 0;
        // Block order is verseBookmarks, commentaryBookmarks, firstTranslationBookmarks, secondTranslationBookmarks; save must write the same order, or
        // values land in the wrong arrays.
        System.arraycopy(buffer, off, ScreenConfig.verseBookmarks, 0, length);
        off += length;
        System.arraycopy(buffer, off, ScreenConfig.commentaryBookmarks, 0, length);
        off += length;
        System.arraycopy(buffer, off, ScreenConfig.firstTranslationBookmarks, 0, length);
        off += length;
        System.arraycopy(buffer, off, ScreenConfig.secondTranslationBookmarks, 0, length);
    }

    /**
     * Refills the settings array and the bookmark buffer from ScreenConfig in the same index and
     * block order that load reads, then overwrites records 1 and 2; write failures are only
     * printed.
     */
    public final void save() {
        this.settings[0] = ScreenConfig.nFontSize;
        this.settings[1] = ScreenConfig.keypadLayout;
        this.settings[2] = ScreenConfig.saveDrive;
        this.settings[3] = ScreenConfig.volume;
        this.settings[4] = ScreenConfig.repeatCount;
        this.settings[5] = ScreenConfig.scrollInterval;
        this.settings[6] = ScreenConfig.qFontSize;
        this.settings[7] = ScreenConfig.oFontSize;
        this.settings[8] = ScreenConfig.firstTranslation;
        this.settings[9] = ScreenConfig.secondTranslation;
        this.settings[10] = (byte) ScreenConfig.soundLevel;
        int length = ScreenConfig.verseBookmarks.length;
        int off = 0;
        System.arraycopy(ScreenConfig.verseBookmarks, 0, buffer, off, length);
        off += length;
        System.arraycopy(ScreenConfig.commentaryBookmarks, 0, buffer, off, length);
        off += length;
        System.arraycopy(ScreenConfig.firstTranslationBookmarks, 0, buffer, off, length);
        off += length;
        System.arraycopy(ScreenConfig.secondTranslationBookmarks, 0, buffer, off, length);
        this.writeRecord(this.settings, 1);
        this.writeRecord(this.buffer, 2);
    }

    /**
     * Errors while closing are printed, not thrown.
     */
    public final void close() {
        try {
            this.recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
