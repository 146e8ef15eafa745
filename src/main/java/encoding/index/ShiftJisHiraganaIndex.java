/*
 * Maps a two-byte Shift-JIS sequence at offset p to a zero-based hiragana index, or to -1
 * otherwise.
 */
package encoding.index;

/** A simple mapper for the Shift-JIS charset to support Japanese Hiragana text data. */
public final class ShiftJisHiraganaIndex extends CharIndexer {
  @Override
  public final int hiraganaIndex(final int p, final byte[] text) {
    switch (text[p] & 0xFF) {
      case 0x82:
        final int pos2 = text[p + 1] & 0xFF;
        // Example: 0x82 0xA1 gives 0xA1 - 0x9F = 2. An out-of-range trail byte falls through to
        // -1, and p + 1 must lie within text.
        if (pos2 >= 0x9F && pos2 <= 0xF1) {
          return pos2 - 0x9F;
        }
      default:
        return -1; //Invalid
    }
  }
}
