package Prilavel;

import java.io.InputStream;

/**
 * Reads one AMR clip into memory for MediaPlayerHolder. The clips ship in the jar, one resource
 * per track: "/mth.au/" + kind + "/" + chapter + "/" + track + ".amr", where kind 0 holds the
 * verse recitation and kind 1 the translation audio. Track numbers are the ones the callers pass
 * (ReaderCanvas, MainCanvas), so they may be 0 or -1 for the opening track.
 */
final class SoundClipReader {

    private final HablolMatin midlet;
    private final byte kind;

    SoundClipReader(HablolMatin midlet, byte kind) {
        this.midlet = midlet;
        this.kind = kind;
    }

    /**
     * Returns the whole clip, or null when the jar holds no clip for this chapter and track. A
     * failed read is thrown to the caller.
     */
    final byte[] readClip(int chapter, int track) throws Exception {
        // Chapter 1, track 3 of kind 0 reads "/mth.au/0/1/3.amr"; the opening track -1 reads
        // "/mth.au/0/1/-1.amr".
        InputStream is = midlet.getClass().getResourceAsStream(
                "/mth.au/" + kind + "/" + chapter + "/" + track + ".amr");
        if (is == null) {
            return null;
        }
        try {
            return ResourceTextUtil.readAll(is);
        } finally {
            // The stream is closed even when readAll throws.
            is.close();
        }
    }
}
