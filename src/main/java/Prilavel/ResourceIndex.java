package Prilavel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Index over a resource of byte-coded entries that are grouped by first letter, with a
 * first-letter lookup and pattern matching inside one group.
 */
public final class ResourceIndex {

    private HablolMatin host;
    byte[] charMap;
    private short[] entryOffsets;
    private byte[][] entries;
    /**
     * Number of letter groups. It sizes the offset table and the header read in loadEntries, so
     * all three must agree.
     */
    private byte entryCount = 33;

    public ResourceIndex(HablolMatin host) {
        // Folds raw bytes into comparison codes, indexed by byte minus 10. Several raw values
        // share one code, so they match each other in search.
        this.charMap = new byte[]{
            38, 78, 76, 59, 48, 72, 77, 71,
            75, 79, 60, 73, 78, 76, 62, 38,
            61, 64, 63, 65, 30, 31, 62, 61,
            80, 81, 82, 83, 38, 39, 40, 41,
            42, 43, 44, 45, 46, 47, 48, 49,
            50, 51, 52, 38, 39, 55, 56, 57,
            58, 59, 60, 61, 62, 63, 64, 65,
            62, 61, 65, 63, 64, 71, 72, 73,
            74, 75, 76, 77, 78, 79, 80, 81,
            82, 83
        };
        this.entries = null;
        this.host = host;
        // One slot per group. A zero slot marks an empty group, and any other value is that
        // group's first entry number, counted from 1.
        this.entryOffsets = new short[this.entryCount];
    }

    // Resource layout: entry count (4 bytes), one 2-byte group offset per entry group,
    // then the entries themselves, each terminated by '^' (94).
    public final byte[][] loadEntries(String resourcePath) {
        // Any failure, including a malformed layout that runs off an array, comes back as null and
        // never as a partial result.
        try {
            InputStream is;
            if ((is = this.getClass().getResourceAsStream(resourcePath)) == null) {
                return null;
            } else {
                byte[] inBuf = null;
                try {
                    // The entry area is sized from available(), so that figure must count the
                    // whole resource. A smaller figure would cut off the entries.
                    int available = is.available();
                    byte[] countBuf = new byte[4];
                    ResourceTextUtil.readFully(is, countBuf, 0, countBuf.length);
                    // The first four bytes hold the number of entries and size the result array.
                    // If the resource holds more '^'-terminated entries than this, the store
                    // overflows and null is returned.
                    int skipCount = ResourceTextUtil.bytesToInt(countBuf);
                    byte[] headerBuf = new byte[this.entryCount << 1];
                    ResourceTextUtil.readFully(is, headerBuf, 0, headerBuf.length);

                    int i;
                    for(i = 0; i < this.entryCount; ++i) {
                        this.entryOffsets[i] = ResourceTextUtil.bytesToShort(headerBuf[i << 1], headerBuf[(i << 1) + 1]);
                    }

                    // Whatever follows the 4-byte count and the 2-byte-per-group header is entry
                    // data. For example, with 33 groups and 1000 available bytes, 1000 - 66 - 4 =
                    // 930 bytes of entries.
                    inBuf = new byte[available - (this.entryCount << 1) - 4];
                    ResourceTextUtil.readFully(is, inBuf, 0, inBuf.length);
                    int startIdx;
                    // Cleared before reallocation so that a failed load does not leave the
                    // previous entries in place.
                    this.entries = null;
                    byte[] entriesData;
                    this.entries = new byte[skipCount][];
                    int counter = 0;

                    // The outer ++i steps past each '^', so the next entry starts just after it.
                    for(i = 0; i < inBuf.length; ++i) {
                        startIdx = i;

                        // Every entry, including the last one, must end in '^'. Without it the
                        // scan runs past the buffer and the load fails.
                        while(inBuf[i] != 94) {
                            ++i;
                        }

                        entriesData = new byte[i - startIdx];
                        System.arraycopy(inBuf, startIdx, entriesData, 0, entriesData.length);
                        this.entries[counter] = entriesData;
                        ++counter;
                    }
                } catch (IOException e) {
                    is.close();
                    return null;
                }

                is.close();
                return this.entries;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the 0-based index of the first entry in the search letter's group that the pattern
     * matches, or -1 when nothing matches or the input is empty.
     */
    public final short search(byte[] searchBytes) {
        if (searchBytes != null && searchBytes.length != 0) {
            short offset = 0;
            // Only the first search byte picks the group. The remaining bytes are matched against
            // entries inside that group.
            byte charCode = this.mapChar(searchBytes[0]);
            // Entries are grouped by their first letter; pick the group for the first search letter.
            short filledLayer;
            switch ( charCode) {
                case 30:
                    filledLayer = 20;
                    break;
                case 31:
                    filledLayer = 21;
                    break;
                case 38:
                    filledLayer = 32;
                    break;
                case 40:
                    filledLayer = 3;
                    break;
                case 41:
                    filledLayer = 2;
                    break;
                case 43:
                    filledLayer = 4;
                    break;
                case 45:
                    filledLayer = 15;
                    break;
                case 46:
                    filledLayer = 14;
                    break;
                case 47:
                    filledLayer = 1;
                    break;
                case 48:
                    filledLayer = 28;
                    break;
                case 49:
                    filledLayer = 13;
                    break;
                case 50:
                    filledLayer = 12;
                    break;
                case 51:
                    filledLayer = 31;
                    break;
                case 52:
                    filledLayer = 30;
                    break;
                case 59:
                    filledLayer = 29;
                    break;
                case 60:
                    filledLayer = 27;
                    break;
                case 61:
                    filledLayer = 22;
                    break;
                case 62:
                    filledLayer = 23;
                    break;
                case 63:
                    filledLayer = 11;
                    break;
                case 64:
                    filledLayer = 9;
                    break;
                case 65:
                    filledLayer = 10;
                    break;
                case 71:
                    filledLayer = 7;
                    break;
                case 72:
                    filledLayer = 26;
                    break;
                case 73:
                    filledLayer = 5;
                    break;
                case 75:
                    filledLayer = 33;
                    break;
                case 76:
                    filledLayer = 24;
                    break;
                case 77:
                    filledLayer = 8;
                    break;
                case 78:
                    filledLayer = 25;
                    break;
                case 79:
                    filledLayer = 6;
                    break;
                case 80:
                    filledLayer = 17;
                    break;
                case 81:
                    filledLayer = 16;
                    break;
                case 82:
                    filledLayer = 19;
                    break;
                case 83:
                    filledLayer = 18;
                    break;
                default:
                    // Codes not listed fall into group 1.
                    filledLayer = 1;
            }

            // Groups are numbered from 1, hence the -1. Offsets are also 1-based entry numbers,
            // and 0 means the group is empty.
            offset = this.entryOffsets[filledLayer - 1];
            // If no later group is non-empty, the scan may run through every entry.
            short next = (short)(this.entries.length + 1);

            // The group ends where the next non-empty group starts.
            short nextLayer;
            // Empty groups store 0, so they are skipped to find where this group really ends.
            for(nextLayer = (short)(filledLayer + 1); nextLayer <= this.entryOffsets.length && this.entryOffsets[nextLayer - 1] == 0; ++nextLayer) {
            }

            if (nextLayer <= this.entryOffsets.length) {
                next = this.entryOffsets[nextLayer - 1];
            }
            boolean fuzzy;

            // An empty group has no entries, so nothing can match.
            if (offset == 0) {
                nextLayer = -1;
            } else {
                // Converts the 1-based offsets to 0-based entry indices. The scan stops before the
                // first entry of the next group.
                for(nextLayer = (short)(offset - 1); nextLayer < next - 1; ++nextLayer) {
                    fuzzy = true;
                    short patternPos = 1;
                    short i = 1;
                    byte charCode2;
                    // Entries whose first letter maps to codes 55 to 58 are compared through a
                    // substitute code against the second search letter. On a match, two pattern
                    // letters are consumed.
                    if ((charCode2 = this.mapChar(this.entries[nextLayer][0])) >= 55 && charCode2 <= 58 && searchBytes.length > 1) {
                        byte secondChar = this.mapChar(searchBytes[1]);
                        if (charCode2 == 55) {
                            charCode2 = 41;
                        } else if (charCode2 == 56) {
                            charCode2 = 40;
                        } else if (charCode2 == 57) {
                            charCode2 = 120;
                        } else if (charCode2 == 58) {
                            charCode2 = 43;
                        }

                        if (charCode2 != secondChar) {
                            // The first letters do not fit, so this moves on to the next entry and
                            // leaves fuzzy unused.
                            continue;
                        }

                        patternPos = 2;
                    }

                    // The entry may be longer than the pattern. Only a prefix match is required,
                    // counting the entry's letters and skipping bytes above 83.
                    while(i < this.entries[nextLayer].length && patternPos < searchBytes.length) {
                        // Skip bytes above 83 in the entry.
                        for(; i < this.entries[nextLayer].length && this.entries[nextLayer][i] > 83; ++i) {
                        }

                        if (i >= this.entries[nextLayer].length) {
                            break;
                        }

                        byte entryChar = this.mapChar(this.entries[nextLayer][i]);
                        byte b = this.mapChar(searchBytes[patternPos]);
                        // Codes 55 to 58 inside an entry must line up with a search letter of code
                        // 60. After that, the substitute code is compared against the next search
                        // letter.
                        if (entryChar >= 55 && entryChar <= 58) {
                            if (b != 60) {
                                fuzzy = false;
                                break;
                            }

                            if (entryChar == 55) {
                                entryChar = 41;
                            } else if (entryChar == 56) {
                                entryChar = 40;
                            } else if (entryChar == 57) {
                                entryChar = 120;
                            } else if (entryChar == 58) {
                                entryChar = 43;
                            }

                            ++patternPos;
                            if (patternPos >= searchBytes.length) {
                                // The pattern ran out on code 60, which counts as a full match.
                                break;
                            }

                            b = this.mapChar(searchBytes[patternPos]);
                        }

                        if (entryChar != b) {
                            fuzzy = false;
                            break;
                        }

                        ++patternPos;
                        ++i;
                    }

                    // Every pattern letter was consumed without a mismatch. An entry that ends
                    // before the pattern does not match.
                    if (fuzzy && patternPos == searchBytes.length) {
                        return nextLayer;
                    }
                }

                nextLayer = -1;
            }

            return nextLayer;
        } else {
            return -1;
        }
    }

    private byte mapChar(byte b) {
        // Byte 93 passes through unchanged. Any other byte must lie in 10..83, or the table lookup
        // throws.
        return (byte)(b != 93 ? this.charMap[b - 10] : 93);
    }
}
