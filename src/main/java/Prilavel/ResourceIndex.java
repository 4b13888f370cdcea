/*
 * Loads a word list from a resource into byte arrays grouped by first letter, and finds the first
 * entry that begins with a search term. loadEntries fills groupStarts and entries; search reads
 * both, so it must follow a successful load. Both matching steps pass bytes through mapChar, which
 * looks them up in charMap so different byte values can compare equal. In search, mapped codes 55
 * to 58 in an entry stand for a pair of search letters.
 */
package Prilavel;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceIndex {

    private HablolMatin host;
    /**
     * Lookup table indexed by byte value minus 10; several indexes hold the same value, so
     * distinct bytes can compare equal after mapChar.
     */
    byte[] charMap;
    /**
     * 1-based position in entries where each letter group begins, or 0 for an empty group; the
     * array index is the group number minus 1.
     */
    private short[] groupStarts;
    private byte[][] entries;
    /**
     * Sets both the header size (2 bytes per group) and the length of groupStarts.
     */
    private byte groupCount = 33;

    public ResourceIndex(HablolMatin host) {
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
        this.groupStarts = new short[this.groupCount];
    }

    // Resource layout: entry count (4 bytes), one 2-byte group offset per entry group,
    // then the entries themselves, each terminated by '^' (94).
    public final byte[][] loadEntries(String resourcePath) {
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
                    int entryCount = ResourceTextUtil.bytesToInt(countBuf);
                    byte[] headerBuf = new byte[this.groupCount << 1];
                    ResourceTextUtil.readFully(is, headerBuf, 0, headerBuf.length);

                    int i;
                    for(i = 0; i < this.groupCount; ++i) {
                        // Each group start is built from two consecutive header bytes.
                        this.groupStarts[i] = ResourceTextUtil.bytesToShort(headerBuf[i << 1], headerBuf[(i << 1) + 1]);
                    }

                    // Everything after the 4-byte count and the 66-byte header; e.g. available
                    // 1070 leaves 1000 bytes.
                    inBuf = new byte[available - (this.groupCount << 1) - 4];
                    ResourceTextUtil.readFully(is, inBuf, 0, inBuf.length);
                    int startIdx;
                    this.entries = null;
                    byte[] entry;
                    // Sized by the stored count, so the data must hold no more '^'-terminated
                    // entries than that.
                    this.entries = new byte[entryCount][];
                    int counter = 0;

                    for(i = 0; i < inBuf.length; ++i) {
                        startIdx = i;

                        // Every entry, including the last, must end with '^' for this scan to stop
                        // inside inBuf; the entry excludes the terminator, and the for loop's ++i
                        // steps past it.
                        while(inBuf[i] != 94) {
                            ++i;
                        }

                        entry = new byte[i - startIdx];
                        System.arraycopy(inBuf, startIdx, entry, 0, entry.length);
                        this.entries[counter] = entry;
                        ++counter;
                    }
                } catch (IOException e) {
                    // IOException closes the stream and returns null; any other failure, including
                    // index errors from malformed data, reaches the outer catch and also returns
                    // null.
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
     * Returns the 0-based index of the first entry in the term's first-letter group whose mapped
     * letters begin with the term's letters. It returns -1 for a null or empty term, an empty
     * group, or no match. The first search byte only chooses the group and is not compared with
     * entry[0]. Entry bytes above 83 are skipped, and a one-byte term returns the group's first
     * entry.
     */
    public final short search(byte[] searchBytes) {
        if (searchBytes != null && searchBytes.length != 0) {
            short offset = 0;
            byte charCode = this.mapChar(searchBytes[0]);
            // Entries are grouped by their first letter; pick the group for the first search letter.
            short group;
            switch ( charCode) {
                case 30:
                    group = 20;
                    break;
                case 31:
                    group = 21;
                    break;
                case 38:
                    group = 32;
                    break;
                case 40:
                    group = 3;
                    break;
                case 41:
                    group = 2;
                    break;
                case 43:
                    group = 4;
                    break;
                case 45:
                    group = 15;
                    break;
                case 46:
                    group = 14;
                    break;
                case 47:
                    group = 1;
                    break;
                case 48:
                    group = 28;
                    break;
                case 49:
                    group = 13;
                    break;
                case 50:
                    group = 12;
                    break;
                case 51:
                    group = 31;
                    break;
                case 52:
                    group = 30;
                    break;
                case 59:
                    group = 29;
                    break;
                case 60:
                    group = 27;
                    break;
                case 61:
                    group = 22;
                    break;
                case 62:
                    group = 23;
                    break;
                case 63:
                    group = 11;
                    break;
                case 64:
                    group = 9;
                    break;
                case 65:
                    group = 10;
                    break;
                case 71:
                    group = 7;
                    break;
                case 72:
                    group = 26;
                    break;
                case 73:
                    group = 5;
                    break;
                case 75:
                    group = 33;
                    break;
                case 76:
                    group = 24;
                    break;
                case 77:
                    group = 8;
                    break;
                case 78:
                    group = 25;
                    break;
                case 79:
                    group = 6;
                    break;
                case 80:
                    group = 17;
                    break;
                case 81:
                    group = 16;
                    break;
                case 82:
                    group = 19;
                    break;
                case 83:
                    group = 18;
                    break;
                default:
                    group = 1;
            }

            // groupStarts is 1-based, so offset - 1 below is the first array index checked.
            offset = this.groupStarts[group - 1];
            // Default end for the last non-empty group, one past the final entry in the same
            // 1-based terms.
            short next = (short)(this.entries.length + 1);

            // The group ends where the next non-empty group starts.
            short index;
            // Empty groups store 0, so they are skipped to find where this group really ends.
            for(index = (short)(group + 1); index <= this.groupStarts.length && this.groupStarts[index - 1] == 0; ++index) {
            }

            // If every later group is empty, index passes groupCount and next keeps its default.
            // Example: a group starting at 5 with the next non-empty group at 9 checks entries 4
            // to 7.
            if (index <= this.groupStarts.length) {
                next = this.groupStarts[index - 1];
            }
            boolean matched;

            if (offset == 0) {
                index = -1;
            } else {
                for(index = (short)(offset - 1); index < next - 1; ++index) {
                    matched = true;
                    short patternPos = 1;
                    short i = 1;
                    byte entryCode;
                    // An entry starting with code 55 to 58 stands for two letters; the group
                    // already covers the first, so only its paired code (41, 40, 120 or 43) is
                    // checked against the second search letter, and matching resumes at the third.
                    if ((entryCode = this.mapChar(this.entries[index][0])) >= 55 && entryCode <= 58 && searchBytes.length > 1) {
                        byte secondChar = this.mapChar(searchBytes[1]);
                        if (entryCode == 55) {
                            entryCode = 41;
                        } else if (entryCode == 56) {
                            entryCode = 40;
                        } else if (entryCode == 57) {
                            entryCode = 120;
                        } else if (entryCode == 58) {
                            entryCode = 43;
                        }

                        if (entryCode != secondChar) {
                            // The first letters do not fit, so this moves on to the next entry and
                            // leaves matched unused.
                            continue;
                        }

                        patternPos = 2;
                    }

                    // Letters are compared in step from entry index 1; a match needs patternPos to
                    // reach the term length, so the term must be a prefix of the entry.
                    while(i < this.entries[index].length && patternPos < searchBytes.length) {
                        // Skip bytes above 83 in the entry.
                        for(; i < this.entries[index].length && this.entries[index][i] > 83; ++i) {
                        }

                        if (i >= this.entries[index].length) {
                            break;
                        }

                        byte entryChar = this.mapChar(this.entries[index][i]);
                        byte searchChar = this.mapChar(searchBytes[patternPos]);
                        // Inside an entry, codes 55 to 58 match the search pair 60 followed by the
                        // paired code; e.g. entry code 55 matches search codes 60 then 41 and
                        // consumes both.
                        if (entryChar >= 55 && entryChar <= 58) {
                            if (searchChar != 60) {
                                matched = false;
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
                            // A term ending on the 60 leaves patternPos equal to its length, so
                            // the entry counts as a match.
                            if (patternPos >= searchBytes.length) {
                                break;
                            }

                            searchChar = this.mapChar(searchBytes[patternPos]);
                        }

                        if (entryChar != searchChar) {
                            matched = false;
                            break;
                        }

                        ++patternPos;
                        ++i;
                    }

                    if (matched && patternPos == searchBytes.length) {
                        return index;
                    }
                }

                index = -1;
            }

            return index;
        } else {
            return -1;
        }
    }

    /**
     * Byte 93 passes through; any other byte is looked up at b - 10, so input must lie in 10 to 83
     * for the 74-entry table.
     */
    private byte mapChar(byte b) {
        return b != 93 ? this.charMap[b - 10] : 93;
    }
}
