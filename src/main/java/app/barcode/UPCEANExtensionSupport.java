/*
 * Decodes one row with zxing's combined UPC/EAN reader and returns only the supplement it found.
 * The supplement comes back as its own Result, whose text is the supplement and whose format is
 * UPC_EAN_EXTENSION. The main code's result is dropped.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.MultiFormatUPCEANReader;

import java.util.Arrays;
import java.util.Map;

/**
 * Reads the optional 2- or 5-digit supplement that follows a UPC/EAN code on the same row, through
 * zxing's public UPC/EAN reader, whose results carry it as UPC_EAN_EXTENSION, with the add-on's
 * issue number or suggested price and, after the two of the main code, its end points.
 */
public final class UPCEANExtensionSupport {
    public Result decodeRow(int rowNumber, int rowOffset, BitArray row) throws ReaderException {
        // Null hints select the reader's defaults. If no main code is found on the row, zxing
        // throws NotFoundException and nothing below runs.
        Result result = new MultiFormatUPCEANReader(null).decodeRow(rowNumber, row, null);
        Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
        Object extension = metadata == null ? null : metadata.get(ResultMetadataType.UPC_EAN_EXTENSION);
        // A main code read without a supplement still ends in NotFoundException, so callers see a
        // result only when a supplement is present.
        if (extension == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        ResultPoint[] points = result.getResultPoints();
        Result addOn = new Result(extension.toString(), null, Arrays.copyOfRange(points, 2, points.length),
                BarcodeFormat.UPC_EAN_EXTENSION);
        for (ResultMetadataType type : new ResultMetadataType[]{ResultMetadataType.ISSUE_NUMBER,
                ResultMetadataType.SUGGESTED_PRICE}) {
            if (metadata.containsKey(type)) {
                addOn.putMetadata(type, metadata.get(type));
            }
        }
        return addOn;
    }
}
