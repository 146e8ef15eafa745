package app.maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements Reader {

    /**
     * One shared empty array, since every result is built without points.
     */
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    public final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) {
        try {
            // Find the bounding rectangle of all set pixels
            BitMatrix bits = image.getBlackMatrix();
            // With no set pixel there is no rectangle and NotFoundException is thrown.
            int[] enclosingRectangle = bits.getEnclosingRectangle();
            if (enclosingRectangle == null) {
                throw NotFoundException.getNotFoundInstance();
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
                    if (bits.get(enclosingRectangle[0] + xOffset / 30,
                            enclosingRectangle[1] + yOffset / 33)) {
                        sampled[y * rowSize + (x / 32)] |= 1 << (x & 0x1f);
                    }
                }
            }

            // Error correction and the message of the sampled grid, by zxing's MaxiCode decoder
            BitMatrix grid = new BitMatrix(30, 33);
            for (int y = 0; y < 33; y++) {
                for (int x = 0; x < 30; x++) {
                    if (((sampled[y * rowSize + x / 32] >>> (x & 0x1f)) & 1) != 0) {
                        grid.set(x, y);
                    }
                }
            }
            DecoderResult decoded = decoder.decode(grid, hints);
            byte[] data = decoded.getRawBytes();
            StringBuilder message = new StringBuilder(decoded.getText());

            String resultString = message.toString();
            String ecLevel = decoded.getECLevel();
            Result decoderResult = new Result(resultString, data, NO_POINTS, BarcodeFormat.MAXICODE);

            // Put additional values in the result metadata map.
            if (ecLevel != null) {
                decoderResult.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
            }

            return decoderResult;
        } catch (Throwable thrown) {
            // rethrow never returns; this throw only ends the path without a return value.
            throw rethrow(thrown);
        }
    }

    @Override
    public Result decode(BinaryBitmap image) {
        return decode(image, null);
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
