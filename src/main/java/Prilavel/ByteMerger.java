/*
 * Builds one list of 4-byte entries from several records kept in two bundled resources. For each
 * record id, info.inf gives an offset and a length into search.inf, and loadSearchData reads that
 * slice into searchBytes. mergeRecords then folds the slice into resultBytes, either by
 * intersection or by a sorted merge. Both folds stage their output as boxed bytes in pending and
 * then copy it back into an array. searchBytes, resultBytes and pending are shared fields, so
 * calls on one instance must not overlap. A failure reaches the caller as a null result, not as an
 * exception.
 */
package Prilavel;

import java.io.InputStream;
import java.util.Vector;

public class ByteMerger {
    private HablolMatin app;

    public ByteMerger(HablolMatin app) {
        this.app = app;
    }

    /**
     * Slice last read from search.inf. loadSearchData sets it to null first, so a missing resource
     * or a null offsets array leaves it null instead of holding the previous record's data.
     */
    private byte[] searchBytes = null;
    /**
     * Running result. After each fold it is either a fresh array or null, and null stops the loop
     * in mergeRecords.
     */
    private byte[] resultBytes = null;
    /**
     * Staging list of boxed bytes, four per entry. It exists only during a single fold.
     */
    private Vector pending = null;
    /**
     * Chooses intersection (true) or sorted merge (false) for every record after the first.
     */
    boolean intersect = true;

    /**
     * Reads the entry list for each record id and folds them into one byte array. intersect keeps
     * the entries common to all lists; otherwise the lists are merged in sorted order. Returns
     * null on an empty id array, on any exception, or when an intersection becomes empty.
     */
    public final byte[] mergeRecords(short[] recordIds) {
        int[] bounds = new int[]{0, 0};

        try {
            short count = (short) recordIds.length;
            // If readInfoOffsets returns null, loadSearchData fails on it and leaves searchBytes
            // null. resultBytes is then null, the loop below never runs, and null is returned. An
            // empty recordIds array throws here, and the catch returns null.
            this.loadSearchData(this.readInfoOffsets(recordIds[0]));
            this.resultBytes = this.searchBytes;

            for(short index = 1; index < count & this.resultBytes != null; ++index) {
                // A failed load leaves searchBytes null, and reading its length later throws, so
                // the whole call returns null.
                this.loadSearchData(this.readInfoOffsets(recordIds[index]));
                if (this.intersect) {
                	// keep only the 4-byte entries of the result that also occur in the loaded data
                    this.pending = new Vector();
                    // Entries are 4 bytes each; any trailing bytes past a multiple of four are
                    // ignored.
                    int resultCount = this.resultBytes.length / 4;
                    int searchCount = this.searchBytes.length / 4;

                    for(int resultEntry = 0; resultEntry < resultCount; ++resultEntry) {
                        // An entry starts with a little-endian signed short: bytes 0x34, 0x12 give
                        // 4660, and 0x00, 0x80 give -32768. If a result entry's first short
                        // exceeds the last loaded entry's, the loop stops and the remaining result
                        // entries are dropped. That only holds when both lists are sorted by this
                        // short. An empty loaded list makes lastEntry -1, so the index goes
                        // negative and the call returns null.
                        int lastEntry = searchCount - 1;
                        if ((short)((this.resultBytes[(resultEntry << 2) + 1] & 255) << 8 | this.resultBytes[resultEntry << 2] & 255) > (short)((this.searchBytes[(lastEntry << 2) + 1] & 255) << 8 | this.searchBytes[lastEntry << 2] & 255)) {
                            break;
                        }

                        for(int searchEntry = 0; searchEntry < searchCount; ++searchEntry) {
                            // All four bytes must match. A result entry found twice in the loaded
                            // list is still added only once, because appendEntry skips an entry
                            // equal to the one just appended.
                            if (((this.resultBytes[resultEntry << 2] == this.searchBytes[searchEntry << 2] ? 1 : 0) & (this.resultBytes[(resultEntry << 2) + 1] == this.searchBytes[(searchEntry << 2) + 1] ? 1 : 0) & (this.resultBytes[(resultEntry << 2) + 2] == this.searchBytes[(searchEntry << 2) + 2] ? 1 : 0) & (this.resultBytes[(resultEntry << 2) + 3] == this.searchBytes[(searchEntry << 2) + 3] ? 1 : 0)) != 0) {
                                this.appendEntry(resultEntry, (byte)1);
                            }
                        }
                    }

                    int size;
                    int from;
                    int to;
                    this.resultBytes = null;
                    // With no common entries, resultBytes stays null, which ends the outer loop
                    // and makes the method return null.
                    if ((size = this.pending.size()) != 0) {
                        this.resultBytes = new byte[size];
                        from = 0;

                        for(to = 0; from < size; ++from) {
                            this.resultBytes[to] = ((Byte)this.pending.elementAt(from));
                            ++to;
                        }
                    }

                    this.pending.removeAllElements();
                    this.pending = null;
                } else {
                    this.mergeSorted();
                }
            }

            // Drops the last loaded slice; the result stays referenced by resultBytes until the
            // next call.
            this.searchBytes = null;
            return this.resultBytes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each record owns 8 bytes in info.inf: a 4-byte offset into search.inf, then a 4-byte length.
     * Record 5, for example, starts 40 bytes in. Returns null if the resource is missing or any
     * read throws.
     */
    private int[] readInfoOffsets(short record) {
        int[] offsets = new int[]{0, 0};

        try {
            byte[] buffer = new byte[4];

            InputStream stream;
            if ((stream = this.getClass().getResourceAsStream("/mth.qu/info.inf")) == null) {
                return null;
            }

            ResourceTextUtil.skipFully(stream, record << 3);
            ResourceTextUtil.readFully(stream, buffer, 0, buffer.length);
            offsets[0] = ResourceTextUtil.bytesToInt(buffer);
            ResourceTextUtil.readFully(stream, buffer, 0, buffer.length);
            offsets[1] = ResourceTextUtil.bytesToInt(buffer);
            stream.close();
            return offsets;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads offsets[1] bytes, starting offsets[0] bytes into search.inf, into searchBytes. A null
     * offsets array throws before anything is allocated, and the catch leaves searchBytes null.
     */
    private void loadSearchData(int[] offsets) {
        try {
            this.searchBytes = null;


            InputStream stream;
            if ((stream = this.getClass().getResourceAsStream("/mth.qu/search.inf")) == null) {
                return;
            }

            ResourceTextUtil.skipFully(stream, offsets[0]);
            this.searchBytes = new byte[offsets[1]];
            ResourceTextUtil.readFully(stream, this.searchBytes, 0, this.searchBytes.length);
            stream.close();
        } catch (Exception e) {
        }
    }

    // appends the 4-byte entry at index from resultBytes (source 1) or searchBytes (otherwise), unless it repeats the last one
    private void appendEntry(int index, byte source) {
        // last is -1 when pending is empty. Entries are added four bytes at a time, so a non-empty
        // list has last of at least 3 and the four reads below stay in range.
        int last = this.pending.size() - 1;
        if (source == 1) {
            // Only the latest entry is compared, so a repeat that is not adjacent is still
            // appended: for A, B, A the list keeps all three.
            if (last <= 0 || ((Byte)this.pending.elementAt(last - 3)).byteValue() != this.resultBytes[index << 2] || ((Byte)this.pending.elementAt(last - 2)).byteValue() != this.resultBytes[(index << 2) + 1] || ((Byte)this.pending.elementAt(last - 1)).byteValue() != this.resultBytes[(index << 2) + 2] || ((Byte)this.pending.elementAt(last)).byteValue() != this.resultBytes[(index << 2) + 3]) {
                this.pending.addElement(new Byte(this.resultBytes[index << 2]));
                this.pending.addElement(new Byte(this.resultBytes[(index << 2) + 1]));
                this.pending.addElement(new Byte(this.resultBytes[(index << 2) + 2]));
                this.pending.addElement(new Byte(this.resultBytes[(index << 2) + 3]));
            }
        } else if (last <= 0 || ((Byte)this.pending.elementAt(last - 3)).byteValue() != this.searchBytes[index << 2] || ((Byte)this.pending.elementAt(last - 2)).byteValue() != this.searchBytes[(index << 2) + 1] || ((Byte)this.pending.elementAt(last - 1)).byteValue() != this.searchBytes[(index << 2) + 2] || ((Byte)this.pending.elementAt(last)).byteValue() != this.searchBytes[(index << 2) + 3]) {
            this.pending.addElement(new Byte(this.searchBytes[index << 2]));
            this.pending.addElement(new Byte(this.searchBytes[(index << 2) + 1]));
            this.pending.addElement(new Byte(this.searchBytes[(index << 2) + 2]));
            this.pending.addElement(new Byte(this.searchBytes[(index << 2) + 3]));
        }

    }

    // merges two sorted lists of 4-byte entries (two little-endian shorts each) into one
    private void mergeSorted() {
        short[] searchKey = new short[]{0, 0};
        short[] resultKey = new short[]{0, 0};
        int resultCount = this.resultBytes.length / 4;
        int searchCount = this.searchBytes.length / 4;
        int resultIndex = 0;
        int searchIndex = 0;
        int entry = 0;
        this.pending = new Vector();

        // Compares entries by their first short, then their second, both signed. The five branches
        // cover every ordering, so each pass advances at least one index. Example: result
        // (1,2),(3,4) and search (1,2),(2,0) give (1,2) once, then (2,0) because 3 > 2, then the
        // leftover (3,4).
        while(resultIndex < resultCount & searchIndex < searchCount) {
            searchKey[0] = (short)((this.searchBytes[(searchIndex << 2) + 1] & 255) << 8 | this.searchBytes[searchIndex << 2] & 255);
            searchKey[1] = (short)((this.searchBytes[(searchIndex << 2) + 3] & 255) << 8 | this.searchBytes[(searchIndex << 2) + 2] & 255);
            resultKey[0] = (short)((this.resultBytes[(resultIndex << 2) + 1] & 255) << 8 | this.resultBytes[resultIndex << 2] & 255);
            resultKey[1] = (short)((this.resultBytes[(resultIndex << 2) + 3] & 255) << 8 | this.resultBytes[(resultIndex << 2) + 2] & 255);
            if (resultKey[0] == searchKey[0] & resultKey[1] == searchKey[1]) {
                this.appendEntry(resultIndex, (byte)1);
                ++resultIndex;
                ++searchIndex;
            } else if (resultKey[0] == searchKey[0] & resultKey[1] > searchKey[1]) {
                this.appendEntry(searchIndex, (byte)2);
                ++searchIndex;
            } else if (resultKey[0] == searchKey[0] & resultKey[1] < searchKey[1]) {
                this.appendEntry(resultIndex, (byte)1);
                ++resultIndex;
            } else if (resultKey[0] < searchKey[0]) {
                this.appendEntry(resultIndex, (byte)1);
                ++resultIndex;
            } else if (resultKey[0] > searchKey[0]) {
                this.appendEntry(searchIndex, (byte)2);
                ++searchIndex;
            }
        }

        // At most one of these two loops has entries left to copy.
        while(searchIndex < searchCount) {
            this.appendEntry(searchIndex, (byte)2);
            ++searchIndex;
        }

        while(resultIndex < resultCount) {
            this.appendEntry(resultIndex, (byte)1);
            ++resultIndex;
        }

        // An empty merge, which happens only when both lists are empty, sets resultBytes to null
        // and so ends the loop in mergeRecords.
        this.resultBytes = null;
        int size;
        if ((size = this.pending.size()) != 0) {
            this.resultBytes = new byte[size];

            for(entry = 0; entry < size; ++entry) {
                this.resultBytes[entry] = ((Byte)this.pending.elementAt(entry));
            }
        }

        this.pending.removeAllElements();
        this.pending = null;
    }
}
