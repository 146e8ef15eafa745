/*
 * Base for per-encoding lookups from a byte offset in text to a Hiragana index.
 */
package encoding.index;

/**
 * Maps the character at a position of encoded text to its index among the Hiragana, or -1.
 */
public abstract class CharIndexer {
    public abstract int hiraganaIndex(int p, byte[] text);
}
