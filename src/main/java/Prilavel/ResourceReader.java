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

        int i = 0;
        byte[] _byte = new byte[0];
        byte[] _value = new byte[4];

        try {
            InputStream _stream = this.getClass().getResourceAsStream(resource);

            if (_stream == null) {
                return null;
            }

            ResourceTextUtil.readFully(_stream, _value, 0, _value.length);
            int _max = ResourceTextUtil.bytesToInt(_value);
            // Entries are numbered from 1.
            if (index < 1 || index > _max - 1) {
                _stream.close();
                return _byte;
            }

            // Skips to the offset table slot at index - 1.
            long _skipped = (index - 1) << 2;

            ResourceTextUtil.skipFully(_stream, _skipped);

            // Beginning of this entry
            ResourceTextUtil.readFully(_stream, _value, 0, _value.length);
            i = ResourceTextUtil.bytesToInt(_value);

            // Beginning of next entry (- this entry = size of this entry)
            ResourceTextUtil.readFully(_stream, _value, 0, _value.length);
            // An entry's size is the next offset minus its own.
            int _size = ResourceTextUtil.bytesToInt(_value) - i;

            // Skips the rest of the table, then offset i into the data area. The offsets are
            // relative to the end of the table.
            _skipped = ((_max - index - 1) << 2) + i;

            ResourceTextUtil.skipFully(_stream, _skipped);

            _byte = new byte[_size];

            ResourceTextUtil.readFully(_stream, _byte, 0, _size);
            _stream.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return _byte;
    }
}
