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
     * range.
     */
    public final byte[] readResourceEntry(int index, String resource) {

        int i = 0;
        byte[] _byte = new byte[0];
        byte[] _value = new byte[4];

        try {
            InputStream _stream = this.getClass().getResourceAsStream(resource);

            if (_stream == null) {
                return null;
            }

            _stream.read(_value);
            int _max = ResourceTextUtil.bytesToInt(_value);
            if (index > _max - 1) {
                return _byte;
            }

            // Skips to the offset table slot at index - 1.
            long _skipped = (index - 1) << 2;

            _stream.skip(_skipped);

            // Beginning of this entry
            _stream.read(_value);
            i = ResourceTextUtil.bytesToInt(_value);

            // Beginning of next entry (- this entry = size of this entry)
            _stream.read(_value);
            // An entry's size is the next offset minus its own.
            int _size = ResourceTextUtil.bytesToInt(_value) - i;

            // Skips the rest of the table, then offset i into the data area. The offsets are
            // relative to the end of the table.
            _skipped = ((_max - index - 1) << 2) + i;

            _stream.skip(_skipped);

            _byte = new byte[_size];

            _stream.read(_byte);
            _stream.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return _byte;
    }
}
