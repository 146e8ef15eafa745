package app.maxicode;

import g1.f_2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

import o3.d;
import o3.j_2;
import o3.l_2;
import o3.n_2;
import o3.o_2;
import o3.p_2;

import v3.b_2;

import z3.c_2;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements l_2 {

    /**
     * One shared empty array, since every result is built without points.
     */
    public static final p_2[] NO_POINTS = new p_2[0];

    public final c_2 decoder = new c_2(1);

    @Override
    public n_2 b(f_2 image, Map<d, ?> hints) {
        try {
            // Find the bounding rectangle of all set pixels
            b_2 bits = image.g();
            int left = bits.c;
            int right = -1;
            int matrixHeight = bits.d;
            int top = matrixHeight;
            int bottom = -1;
            for (int y = 0; y < matrixHeight; y++) {
                for (int x32 = 0; x32 < bits.e; x32++) {
                    int theBits = bits.f[y * bits.e + x32];
                    if (theBits != 0) {
                        if (y < top) {
                            top = y;
                        }
                        if (y > bottom) {
                            bottom = y;
                        }
                        // Only look for the lowest set bit when this word's first column could
                        // still move the left edge. The loop ends because theBits is non-zero; bit
                        // 0 is the word's leftmost column.
                        if (x32 << 5 < left) {
                            int bit = 0;
                            while ((theBits << (31 - bit)) == 0) {
                                bit++;
                            }
                            if ((x32 << 5) + bit < left) {
                                left = (x32 << 5) + bit;
                            }
                        }
                        // Finds the highest set bit in the same way; word 2 with bit 5 set gives
                        // column 69.
                        if ((x32 << 5) + 31 > right) {
                            int bit = 31;
                            while ((theBits >>> bit) == 0) {
                                bit--;
                            }
                            if ((x32 << 5) + bit > right) {
                                right = (x32 << 5) + bit;
                            }
                        }
                    }
                }
            }
            // With no set pixel, right stays -1 and bottom stays -1, so there is no rectangle and
            // j_2.e is thrown.
            int[] enclosingRectangle = (right < left || bottom < top)
                    ? null
                    : new int[]{left, top, right - left + 1, bottom - top + 1};
            if (enclosingRectangle == null) {
                throw j_2.e;
            }
            int height = enclosingRectangle[3];

            // Sample the code into a 30 x 33 grid; odd rows are shifted by half a module
            int rowSize = (30 + 31) / 32;
            int[] sampled = new int[rowSize * 33];
            for (int y = 0; y < 33; y++) {
                // Dividing by 33 later lands in the middle of row y; height 66 and y = 0 give 33 /
                // 33 = pixel row 1.
                int yOffset = y * height + (height / 2);
                for (int x = 0; x < 30; x++) {
                    // Odd rows add half a module. Width 60 and x = 0 give column 1 on even rows
                    // and column 2 on odd rows.
                    int xOffset = x * enclosingRectangle[2] + (enclosingRectangle[2] / 2)
                            + (y & 1) * enclosingRectangle[2] / 2;
                    if (bits.b(enclosingRectangle[0] + xOffset / 30,
                            enclosingRectangle[1] + yOffset / 33)) {
                        sampled[y * rowSize + (x / 32)] |= 1 << (x & 0x1f);
                    }
                }
            }

            // Collect the codewords from the sampled grid
            byte[] codewords = new byte[144];
            for (int y = 0; y < 33; y++) {
                // Negative entries mark cells that carry no codeword bit and are skipped.
                int[] bitNumbers = a0.b_2.m[y];
                for (int x = 0; x < 30; x++) {
                    int bit = bitNumbers[x];
                    if (bit >= 0 && ((sampled[y * rowSize + x / 32] >>> (x & 0x1f)) & 1) != 0) {
                        // Six bits per codeword, most significant first; bit 7 sets 1 << 4 in
                        // codewords[1].
                        codewords[bit / 6] |= (byte) (1 << (5 - bit % 6));
                    }
                }
            }

            // Error correction of the primary message, then of the secondary one depending on the mode
            decoder.a(codewords, 0, 10, 10, 0);
            // The mode is read only after the primary correction, from the low four bits of
            // codeword 0.
            int mode = codewords[0] & 0xf;
            int dataLength;
            // Modes 2 to 4 give 94 data bytes and mode 5 gives 78; any other mode throws.
            if (mode != 2 && mode != 3 && mode != 4) {
                if (mode != 5) {
                    throw o3.f_2.a();
                }
                decoder.a(codewords, 20, 68, 56, 1);
                decoder.a(codewords, 20, 68, 56, 2);
                dataLength = 78;
            } else {
                decoder.a(codewords, 20, 84, 40, 1);
                decoder.a(codewords, 20, 84, 40, 2);
                dataLength = 94;
            }
            byte[] data = new byte[dataLength];
            // The data keeps codewords 0 to 9 and skips 10 to 19, so data[10] is codewords[20].
            // Mode 4 copies up to codeword 103, well inside 144.
            System.arraycopy(codewords, 0, data, 0, 10);
            System.arraycopy(codewords, 20, data, 10, dataLength - 10);

            StringBuilder message = new StringBuilder(144);
            if (mode != 2 && mode != 3) {
                if (mode != 4) {
                    if (mode == 5) {
                        message.append(a0.b_2.I(data, 1, 77));
                    }
                } else {
                    message.append(a0.b_2.I(data, 1, 93));
                }
            } else {
                // Structured carrier message: postcode, country code and service class
                String postcode;
                if (mode == 2) {
                    int postcodeValue = a0.b_2.F(data,
                            new byte[]{33, 34, 35, 36, 25, 26, 27, 28, 29, 30, 19, 20, 21, 22, 23, 24, 13, 14, 15, 16,
                            17, 18, 7, 8, 9, 10, 11, 12, 1, 2});
                    // The six-bit length field sets how many zero digits the pattern has; length 5
                    // with value 1234 gives "01234".
                    postcode = new DecimalFormat("0000000000".substring(0,
                            a0.b_2.F(data, new byte[]{39, 40, 41, 42, 31, 32}))).format(postcodeValue);
                } else {
                    char[] postcodeChars = new char[6];
                    String[] charSets = a0.b_2.n;
                    // Each of the six characters comes from a six-bit index into charSets[0]; an
                    // index past its length throws.
                    postcodeChars[0] = charSets[0].charAt(a0.b_2.F(data, new byte[]{39, 40, 41, 42, 31, 32}));
                    postcodeChars[1] = charSets[0].charAt(a0.b_2.F(data, new byte[]{33, 34, 35, 36, 25, 26}));
                    postcodeChars[2] = charSets[0].charAt(a0.b_2.F(data, new byte[]{27, 28, 29, 30, 19, 20}));
                    postcodeChars[3] = charSets[0].charAt(a0.b_2.F(data, new byte[]{21, 22, 23, 24, 13, 14}));
                    postcodeChars[4] = charSets[0].charAt(a0.b_2.F(data, new byte[]{15, 16, 17, 18, 7, 8}));
                    postcodeChars[5] = charSets[0].charAt(a0.b_2.F(data, new byte[]{9, 10, 11, 12, 1, 2}));
                    postcode = String.valueOf(postcodeChars);
                }
                NumberFormat threeDigits = new DecimalFormat("000");
                // Padded to three digits, so 7 becomes "007".
                String countryCode = threeDigits.format(
                        a0.b_2.F(data, new byte[]{53, 54, 43, 44, 45, 46, 47, 48, 37, 38}));
                String serviceClass = threeDigits.format(
                        a0.b_2.F(data, new byte[]{55, 56, 57, 58, 59, 60, 49, 50, 51, 52}));
                message.append(a0.b_2.I(data, 10, 84));
                int insertAt = 0;
                String header;
                // Both branches build the same header. With the seven-character prefix it is
                // inserted at index 9, two characters past that prefix; otherwise it goes at the
                // start.
                if (message.toString().startsWith("[)>\u001e01\u001d")) {
                    header = postcode + "\u001d" + countryCode + "\u001d" + serviceClass + "\u001d";
                    insertAt = 9;
                } else {
                    header = postcode + "\u001d" + countryCode + "\u001d" + serviceClass + "\u001d";
                }
                message.insert(insertAt, header);
            }

            String resultString = message.toString();
            // The mode number as text, so it is never null.
            String ecLevel = String.valueOf(mode);
            n_2 decoderResult = new n_2(resultString, data, NO_POINTS, o3.a_2.MAXICODE);

            // Put additional values in the result metadata map.
            if (ecLevel != null) {
                decoderResult.b(o_2.ERROR_CORRECTION_LEVEL, ecLevel);
            }

            return decoderResult;
        } catch (Throwable thrown) {
            // rethrow never returns; this throw only ends the path without a return value.
            throw rethrow(thrown);
        }
    }

    @Override
    public n_2 a(f_2 image) {
        return b(image, null);
    }

    @Override
    public void reset() {

    }

    // Propagates checked decoding exceptions unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the original throwable, checked or not, escapes
        // unwrapped.
        throw (T) thrown;
    }
}
