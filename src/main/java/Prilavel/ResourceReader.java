package Prilavel;

import java.io.InputStream;

public final class ResourceReader {

    private HablolMatin host;

    public ResourceReader(HablolMatin host) {

        this.host = host;

    }

    /**
     * The resource holds a 4-byte entry count, then a table of 4-byte offsets, then the data. It
     * returns null on a missing resource or any error, and an empty array when index is out of
     * range (entries are 1 to count - 1).
     */
    public final byte[] readResourceEntry(int index, String resource) {

        int start = 0;
        byte[] entry = new byte[0];
        byte[] buffer = new byte[4];

        try {
            InputStream stream = this.getClass().getResourceAsStream(resource);

            if (stream == null) {
                return null;
            }

            ResourceTextUtil.readFully(stream, buffer, 0, buffer.length);
            int count = ResourceTextUtil.bytesToInt(buffer);
            // Entries are numbered from 1.
            if (index < 1 || index > count - 1) {
                stream.close();
                return entry;
            }

            // Skips to the offset table slot at index - 1.
            long skip = (index - 1) << 2;

            ResourceTextUtil.skipFully(stream, skip);

            // Beginning of this entry
            ResourceTextUtil.readFully(stream, buffer, 0, buffer.length);
            start = ResourceTextUtil.bytesToInt(buffer);

            // Beginning of next entry (- this entry = size of this entry)
            ResourceTextUtil.readFully(stream, buffer, 0, buffer.length);
            // An entry's size is the next offset minus its own.
            int size = ResourceTextUtil.bytesToInt(buffer) - start;

            // Skips the rest of the table, then offset start into the data area. The offsets are
            // relative to the end of the table.
            skip = ((count - index - 1) << 2) + start;

            ResourceTextUtil.skipFully(stream, skip);

            entry = new byte[size];

            ResourceTextUtil.readFully(stream, entry, 0, size);
            stream.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return entry;
    }
}
