package app.barcode;

import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.MultiFormatUPCEANReader;

/**
 * Reads the optional 2- or 5-digit supplement that follows a UPC/EAN code on the same row, through
 * zxing's public UPC/EAN reader, whose results carry it as UPC_EAN_EXTENSION.
 */
public final class UPCEANExtensionSupport {
    public Result decodeRow(int rowNumber, int rowOffset, BitArray row) throws ReaderException {
        Result result = new MultiFormatUPCEANReader(null).decodeRow(rowNumber, row, null);
        Object extension = result.getResultMetadata() == null ? null
                : result.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION);
        if (extension == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return new Result(extension.toString(), null, null, result.getBarcodeFormat());
    }
}
