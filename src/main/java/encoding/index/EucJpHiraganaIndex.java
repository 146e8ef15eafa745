/*
 * Maps a two-byte EUC-JP sequence at offset p to a zero-based hiragana index, or to -1 for any
 * other lead byte.
 */
package encoding.index;

/**
 * A simple mapper for the EUC-JP charset to support Japanese Hiragana text data.
 */
public final class EucJpHiraganaIndex extends CharIndexer {
    @Override
    public final int hiraganaIndex(final int p, final byte[] text) {
        switch (text[p] & 0xFF) {
            case 0xA4:
                final int pos2 = text[p + 1] & 0xFF;
                // Example: the bytes 0xA4 0xA3 give 0xA3 - 0xA1 = 2. An out-of-range trail byte
                // falls through to default and gives -1. The caller must ensure that p + 1 lies
                // within text.
                if (pos2 >= 0xA1 && pos2 <= 0xF3) {
                    return pos2 - 0xA1;
                }
            default:
                return -1; // Invalid
        }
    }
}
