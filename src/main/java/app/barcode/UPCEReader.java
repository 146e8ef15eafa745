/*
 * Reads UPC-E. Six digits follow the start guard, each in L or reversed G form. The pattern of G
 * forms across them gives the number system digit, 0 or 1, and the check digit, which decodeMiddle
 * puts before and after the six. The end is matched with a white-first pattern of six equal runs
 * instead of the usual guard. For the checksum, the eight-digit text is first expanded to its
 * twelve-digit UPC-A form and then checked by the base method.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

public final class UPCEReader extends UPCEANReader {

    /**
     * The pattern that marks the end of a UPC-E barcode.
     */
    public static final int[] UPCE_MIDDLE_PATTERN =
            new int[]{1, 1, 1, 1, 1, 1};

    /**
     * Four run widths for the current digit, reused across calls and zeroed at the start of
     * decodeMiddle.
     */
    public final int[] counters;

    public UPCEReader() {
        counters = new int[4];
    }

    @Override
    public final int[] findStartGuard(int rowNumber, BitArray row) throws NotFoundException {
        // Searches from the given column for six equal runs that start with white.
        return UPCEANReader.findGuardPattern(row, rowNumber, true, UPCE_MIDDLE_PATTERN, new int[UPCE_MIDDLE_PATTERN.length]);
    }

    @Override
    public final int decodeMiddle(BitArray row, int[] startRange, StringBuilder result)
            throws NotFoundException {
        int[] counters = this.counters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.getSize();
        int rowOffset = startRange[1];
        int lgPatternFound = 0;
        // Each G match sets bit 5 - x, so the first digit is the highest of six bits. Example:
        // parities L L G G G L give 0b001110 = 0x0E, found in row 1 at column 3, so the text
        // becomes 1, then the six digits, then 3.
        for (int x = 0; x < 6 && rowOffset < end; x++) {
            int bestMatch = UPCEANReader.decodeDigit(row, counters, rowOffset, UPCEANReader.L_AND_G_PATTERNS);
            result.append((char) ('0' + bestMatch % 10));
            // The next digit starts after the four runs just measured.
            for (int counter : counters) {
                rowOffset += counter;
            }
            if (bestMatch >= 10) {
                lgPatternFound |= 1 << (5 - x);
            }
        }
        // The parity pattern gives the number system and the check digit
        for (int numSys = 0; numSys <= 1; numSys++) {
            for (int d = 0; d < 10; d++) {
                if (lgPatternFound == NUMSYS_AND_CHECK_PATTERNS[numSys][d]) {
                    result.insert(0, (char) ('0' + numSys));
                    result.append((char) ('0' + d));
                    return rowOffset;
                }
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    public final boolean checkChecksum(String s) throws FormatException {
        // Expand the UPC-E value into its equivalent UPC-A value before checking
        char[] chars = new char[6];
        // s needs at least seven characters, the number system and six digits, and the sixth digit
        // decides where the zeros go. Example: 0123456 with check 5 ends in 6, so it expands to 0
        // + 12345 + 0000 + 6 + 5, giving 012345000065.
        s.getChars(1, 7, chars, 0);
        StringBuilder result = new StringBuilder(12);
        result.append(s.charAt(0));
        char lastChar = chars[5];
        // A last digit of 0-2 keeps two digits, then itself, four zeros and three more digits. A 3
        // or a 4 puts five zeros after three or four digits. A 5-9 puts four zeros in front of
        // itself.
        switch (lastChar) {
            case '0':
            case '1':
            case '2':
                result.append(chars, 0, 2);
                result.append(lastChar);
                result.append("0000");
                result.append(chars, 2, 3);
                break;
            case '3':
                result.append(chars, 0, 3);
                result.append("00000");
                result.append(chars, 3, 2);
                break;
            case '4':
                result.append(chars, 0, 4);
                result.append("00000");
                result.append(chars[4]);
                break;
            default:
                result.append(chars, 0, 5);
                result.append("0000");
                result.append(lastChar);
                break;
        }
        // Only append check digit in conversion if supplied
        if (s.length() >= 8) {
            result.append(s.charAt(7));
        }
        return super.checkChecksum(result.toString());
    }

    @Override
    public final BarcodeFormat getBarcodeFormat() {
        // UPC_E is not one of the formats that get a country lookup in decodeRowResult.
        return BarcodeFormat.UPC_E;
    }

    /**
     * Parity patterns of the six digits, by number system (row) and check digit (column).
     */
    public static final int[][] NUMSYS_AND_CHECK_PATTERNS = {
            {0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25},
            {0x07, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A}
    };

}
