/*
 * Decodes one row of a UPC/EAN barcode. decodeRow finds a start guard that has a white quiet zone
 * before it. decodeRowResult then has the subclass's decodeMiddle read the digits, finds the end
 * guard through findStartGuard, checks the trailing quiet zone, the length and the check digit,
 * and builds a Result from the two guard centres. It adds any extension that extensionReader can
 * read after the end guard, and for EAN-13 and UPC-A a country from prefixSets. Guard and digit
 * matching both measure run widths and compare them with pattern tables through
 * patternMatchVariance.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class UPCEANReader extends OneDReader {
    /**
     * Highest variance accepted when measured run widths are compared with a pattern; a smaller
     * value from patternMatchVariance means a closer match.
     */
    private static final float AVG_VARIANCE = 0.48f;
    /**
     * Limit for any single run, handed to patternMatchVariance as its maximum individual variance.
     */
    private static final float INDIVIDUAL_VARIANCE = 0.7f;

    /**
     * Start/end guard pattern.
     */
    public static final int[] GUARD_PATTERN = new int[]{1, 1, 1};

    public static final int[] MIDDLE_PATTERN = new int[]{1, 1, 1, 1, 1};

    /**
     * "Odd", or "L" patterns used to encode UPC/EAN digits.
     */
    public static final int[][] L_PATTERNS = new int[][]{
            {3, 2, 1, 1}, // 0
            {2, 2, 2, 1}, // 1
            {2, 1, 2, 2}, // 2
            {1, 4, 1, 1}, // 3
            {1, 1, 3, 2}, // 4
            {1, 2, 3, 1}, // 5
            {1, 1, 1, 4}, // 6
            {1, 3, 1, 2}, // 7
            {1, 2, 1, 3}, // 8
            {3, 1, 1, 2}  // 9
    };

    /**
     * The "L" patterns followed by the same patterns reversed.
     */
    public static final int[][] L_AND_G_PATTERNS;

    static {
        // Entries 0-9 are the L patterns and entries 10-19 the same widths reversed, so a match
        // index of 10 or more marks a reversed digit and index % 10 is still the digit. Example:
        // digit 0, {3, 2, 1, 1}, is stored again at index 10 as {1, 1, 2, 3}.
        L_AND_G_PATTERNS = new int[20][];
        System.arraycopy(L_PATTERNS, 0, L_AND_G_PATTERNS, 0, 10);
        for (int i = 10; i < 20; i++) {
            int[] widths = L_PATTERNS[i - 10];
            int[] reversedWidths = new int[widths.length];
            for (int j = 0; j < widths.length; j++) {
                reversedWidths[j] = widths[widths.length - j - 1];
            }
            L_AND_G_PATTERNS[i] = reversedWidths;
        }
    }

    /**
     * Creates the digit buffer and the extension and prefix helpers once; every decode on this
     * instance shares them.
     */
    public UPCEANReader() {
        resultBuilder = new StringBuilder(20);
        extensionReader = new UPCEANExtensionSupport();
        prefixSets = new EANManufacturerOrgSupport();
    }

    /**
     * Repeats findGuardPattern from the end of the last candidate until a guard has a white run
     * before it at least as wide as itself, and returns {start, end} with end exclusive. When no
     * further guard exists, findGuardPattern throws NotFoundException, which ends the loop.
     */
    public static int[] findStartGuardPattern(BitArray row) throws NotFoundException {
        boolean foundStart = false;
        int[] startRange = null;
        int nextStart = 0;
        int[] counters = new int[GUARD_PATTERN.length];
        while (!foundStart) {
            // findGuardPattern adds to the counters it is given, so they are zeroed before each
            // new search.
            Arrays.fill(counters, 0, GUARD_PATTERN.length, 0);
            startRange = findGuardPattern(row, nextStart, false, GUARD_PATTERN, counters);
            int start = startRange[0];
            nextStart = startRange[1];
            // Make sure there is a quiet zone at least as big as the start pattern before the barcode.
            // If this check would run off the left edge of the image, do not accept this barcode.
            int quietStart = start - (nextStart - start);
            // Example: a guard from 40 to 43 gives quietStart 37, and columns 37 to 40 must all be
            // unset. A negative quietStart leaves foundStart false, and the search resumes at
            // nextStart.
            if (quietStart >= 0) {
                foundStart = row.isRange(quietStart, start, false);
            }
        }
        return startRange;
    }

    /**
     * @param s string of digits to check
     * @return whether the last digit is the correct check digit for the digits before it
     * @throws FormatException if a digit before the check digit is not 0-9
     */
    public boolean checkChecksum(String s) throws FormatException {
        // Empty input is never valid. Otherwise the digit next to the check digit and every second
        // one to its left get weight 3 and the rest weight 1, and the check digit must equal (1000
        // - sum) % 10. Example: 03600029145 with check 2 gives 3 × 14 + 16 = 58, and (1000 - 58) %
        // 10 = 2.
        if (s.length() == 0) {
            return false;
        } else {
            // Character.digit returns -1 for a non-digit check character, so the comparison fails
            // instead of throwing.
            int check = Character.digit(s.charAt(s.length() - 1), 10);
            CharSequence digits = s.subSequence(0, s.length() - 1);
            int length = digits.length();
            int sum = 0;
            for (int i = length - 1; i >= 0; i -= 2) {
                int digit = digits.charAt(i) - '0';
                if (digit < 0 || digit > 9) {
                    throw FormatException.getFormatInstance();
                }
                sum += digit;
            }
            sum *= 3;
            for (int i = length - 2; i >= 0; i -= 2) {
                int digit = digits.charAt(i) - '0';
                if (digit < 0 || digit > 9) {
                    throw FormatException.getFormatInstance();
                }
                sum += digit;
            }
            // Subtracting from 1000 keeps the left operand non-negative while the weighted sum is
            // at most 1000, so % yields 0-9.
            return (1000 - sum) % 10 == check;
        }
    }

    /**
     * Records the next runs from rowOffset into counters, one width per entry, and returns the
     * index of the pattern with the lowest variance below AVG_VARIANCE. The index refers to the
     * table passed in, so with L_AND_G_PATTERNS it ranges from 0 to 19. Callers move rowOffset on
     * by the sum of counters. Throws NotFoundException when no pattern is close enough.
     */
    public static int decodeDigit(BitArray row,
                                  int[] counters,
                                  int rowOffset,
                                  int[][] patterns) throws NotFoundException {
        recordPattern(row, rowOffset, counters);
        float bestVariance = AVG_VARIANCE; // worst variance we'll accept
        int bestMatch = -1;
        int max = patterns.length;
        for (int i = 0; i < max; i++) {
            int[] pattern = patterns[i];
            float variance = patternMatchVariance(counters, pattern, INDIVIDUAL_VARIANCE);
            if (variance < bestVariance) {
                bestVariance = variance;
                bestMatch = i;
            }
        }
        if (bestMatch >= 0) {
            return bestMatch;
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Slides a window of pattern.length runs along the row and returns {start, end}, end
     * exclusive, of the first window whose widths match pattern. whiteFirst sets the colour of the
     * first run. counters needs pattern.length entries, all starting at zero.
     */
    public static int[] findGuardPattern(BitArray row,
                                         int rowOffset,
                                         boolean whiteFirst,
                                         int[] pattern,
                                         int[] counters) throws NotFoundException {
        int width = row.getSize();
        // Skips to the first pixel of the required colour, so the first counted run is a whole
        // run.
        rowOffset = whiteFirst ? row.getNextUnset(rowOffset) : row.getNextSet(rowOffset);
        int counterPosition = 0;
        int patternStart = rowOffset;
        int patternLength = pattern.length;
        boolean isWhite = whiteFirst;
        for (int x = rowOffset; x < width; x++) {
            if (row.get(x) != isWhite) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == patternLength - 1) {
                    if (patternMatchVariance(counters, pattern, INDIVIDUAL_VARIANCE) < AVG_VARIANCE) {
                        return new int[]{patternStart, x};
                    }
                    // Drop the first two counts and keep looking
                    patternStart += counters[0] + counters[1];
                    // Shifting by two runs keeps the window starting on the same colour. Example
                    // with three runs of widths {2, 1, 1}: patternStart moves on by 3, the window
                    // becomes {1, 0, 0}, and the run just begun is then counted in slot 1, giving
                    // {1, 1, 0}.
                    System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
                    counters[counterPosition - 1] = 0;
                    counters[counterPosition] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                // Each colour change starts the new run with the pixel at x, which is why the slot
                // is set to 1 and not 0.
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        // Reaching the row end without a match means there is no such pattern from rowOffset
        // onward.
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Finds the end guard for decodeRowResult. The first argument is the column to search from,
     * and the search looks for a black-first GUARD_PATTERN. UPCEReader overrides this with its own
     * end pattern.
     */
    public int[] findStartGuard(int rowNumber, BitArray row) throws NotFoundException {
        return UPCEANReader.findGuardPattern(row, rowNumber, false, GUARD_PATTERN, new int[GUARD_PATTERN.length]);
    }

    public Result decodeRowResult(int rowNumber, BitArray row, int[] startGuardPattern, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        // When present, the callback receives the centre of the start guard, then the column where
        // the middle ends, then the centre of the end guard.
        ResultPointCallback resultPointCallback = hints == null ? null : (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new ResultPoint(
                    (startGuardPattern[0] + startGuardPattern[1]) / 2.0f, rowNumber));
        }
        // The shared builder is emptied, so no digits from an earlier row remain.
        StringBuilder result = resultBuilder;
        result.setLength(0);
        // decodeMiddle appends the digits and returns the column where the end guard search
        // begins.
        int endStart = decodeMiddle(row, startGuardPattern, result);
        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new ResultPoint(endStart, rowNumber));
        }
        int[] endRange = findStartGuard(endStart, row);
        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new ResultPoint((endRange[0] + endRange[1]) / 2.0f, rowNumber));
        }
        // Make sure there is a quiet zone at least as big as the end pattern after the barcode.
        int end = endRange[1];
        // Example: an end guard from 200 to 203 gives quietEnd 206. The row is rejected if that
        // reaches row.getSize().
        int quietEnd = end + (end - endRange[0]);
        // Unlike the start guard check, reaching the row edge here rejects the barcode; no further
        // end guard is tried.
        if (quietEnd >= row.getSize() || !row.isRange(end, quietEnd, false)) {
            throw NotFoundException.getNotFoundInstance();
        }
        String resultString = result.toString();
        // UPC/EAN should never be less than 8 chars anyway
        if (resultString.length() < 8) {
            throw FormatException.getFormatInstance();
        }
        // Runs only after the length check, so overrides that read fixed positions, such as
        // UPCEReader's, get at least eight characters.
        if (!checkChecksum(resultString)) {
            throw ChecksumException.getChecksumInstance();
        }
        // The two result points are the midpoints of the start and end guards on this row.
        float left = (float) (startGuardPattern[1] + startGuardPattern[0]) / 2.0f;
        float right = (float) (endRange[1] + endRange[0]) / 2.0f;
        BarcodeFormat format = getBarcodeFormat();
        Result decodeResult = new Result(resultString,
                null, // no natural byte representation for these barcodes
                new ResultPoint[]{
                        new ResultPoint(left, (float) rowNumber),
                        new ResultPoint(right, (float) rowNumber)},
                format);
        int extensionLength = 0;
        // The extension is optional. A thrown ReaderException leaves the main result unchanged and
        // extensionLength at 0.
        try {
            Result extensionResult =
                    extensionReader.decodeRow(rowNumber, endRange[1], row);
            String extensionText = extensionResult.getText();
            decodeResult.putMetadata(ResultMetadataType.UPC_EAN_EXTENSION, extensionText);
            decodeResult.putAllMetadata(extensionResult.getResultMetadata());
            ResultPoint[] extensionPoints = extensionResult.getResultPoints();
            ResultPoint[] resultPoints = decodeResult.getResultPoints();
            if (resultPoints == null) {
                decodeResult.addResultPoints(extensionPoints);
            } else {
                if (extensionPoints != null && extensionPoints.length > 0) {
                    ResultPoint[] combinedPoints =
                            new ResultPoint[resultPoints.length + extensionPoints.length];
                    System.arraycopy(resultPoints, 0, combinedPoints, 0, resultPoints.length);
                    System.arraycopy(extensionPoints, 0, combinedPoints, resultPoints.length,
                            extensionPoints.length);
                    decodeResult.addResultPoints(extensionPoints);
                }
            }
            extensionLength = extensionText.length();
        } catch (ReaderException re) {
            // continue
        }
        // When this hint is set, the extension length must be one of its values, and no extension
        // counts as length 0. Example: {2, 5} rejects a barcode without an extension, while {0, 2,
        // 5} accepts it.
        int[] allowedExtensions =
                hints == null ? null : (int[]) hints.get(DecodeHintType.ALLOWED_EAN_EXTENSIONS);
        if (allowedExtensions != null) {
            boolean valid = false;
            for (int length : allowedExtensions) {
                if (extensionLength == length) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                throw NotFoundException.getNotFoundInstance();
            }
        }
        // Only EAN-13 and UPC-A get a country lookup; other formats return without it.
        if (format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A) {
            EANManufacturerOrgSupport prefixSets = this.prefixSets;
            // Fills ranges and countryIdentifiers before they are read; an index into one list
            // matches the same index in the other.
            prefixSets.initIfNeeded();
            // The first three digits form the prefix; resultString has at least eight characters
            // here.
            int countryID = Integer.parseInt(resultString.substring(0, 3));
            String country = null;
            // Ranges are sorted; each holds either one prefix or a first and last prefix
            List ranges = (List) prefixSets.ranges;
            int size = ranges.size();
            for (int i = 0; i < size; i++) {
                int[] range = (int[]) ranges.get(i);
                int rangeEnd = range[0];
                // Because ranges are sorted, a range that starts above the prefix means no later
                // range can hold it, so the search stops with no country. Example: prefix 350
                // against {300, 379} matches because 350 <= 379, and takes the identifier at the
                // same index.
                if (countryID < rangeEnd) {
                    break;
                }
                if (range.length != 1) {
                    rangeEnd = range[1];
                }
                if (countryID <= rangeEnd) {
                    country = (String) ((List) prefixSets.countryIdentifiers).get(i);
                    break;
                }
            }
            if (country != null) {
                decodeResult.putMetadata(ResultMetadataType.POSSIBLE_COUNTRY, country);
            }
        }
        return decodeResult;
    }

    @Override
    public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        // Finds a start guard with its quiet zone, then decodes everything after it.
        return decodeRowResult(rowNumber, row, findStartGuardPattern(row), hints);
    }

    /**
     * Implementations append the body digits after startRange[1] and return the column that
     * follows the last digit.
     */
    public abstract int decodeMiddle(BitArray row,
                                     int[] startRange,
                                     StringBuilder resultString) throws NotFoundException;

    public abstract BarcodeFormat getBarcodeFormat();

    /**
     * Reused for every row and cleared at the start of each decodeRowResult.
     */
    public final StringBuilder resultBuilder;
    public final UPCEANExtensionSupport extensionReader;
    /**
     * Prefix tables for the country lookup, loaded on first use through initIfNeeded.
     */
    public final EANManufacturerOrgSupport prefixSets;
}
