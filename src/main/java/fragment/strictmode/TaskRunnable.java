/*
 * Packs a deferred action into a Runnable: the integer mode picks the action, and the two Object
 * slots are cast to the types that action needs. A caller must pair the mode with matching
 * arguments, or run() throws ClassCastException. Mode 0 logs a fragment strict-mode violation and
 * rethrows it, mode 1 turns a barcode scan into a result Intent and finishes the activity, and any
 * other mode asks a camera for a preview frame.
 */
package fragment.strictmode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.PreviewCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

// Runs one of several tasks; mode selects which one and how first and second are read.
public final class TaskRunnable implements Runnable {
    /**
     * Any value other than 0 or 1 falls through to the camera preview branch.
     */
    public final int mode;
    public final Object first;
    public final Object second;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                String fragmentName = (String) first;
                FragmentViolation fragmentViolation = (FragmentViolation) second;
                StringBuilder sb = new StringBuilder();
                sb.append("Policy violation with PENALTY_DEATH in ");
                sb.append(fragmentName);
                // Logging first records the violation with its stack trace; the unchecked throw
                // then ends run(), so nothing after case 0 executes.
                Log.e("FragmentStrictMode", sb.toString(), fragmentViolation);
                throw fragmentViolation;
            }

            // Mode 1 expects the capture Activity and a BarcodeResult, and builds the scan result
            // Intent for the activity.
            case 1: {
                Activity activity = (Activity) first;
                BarcodeResult barcodeResult = (BarcodeResult) second;
                String imagePath = null;
                // The preview frame is saved to a file only when the scan asked for the barcode
                // image; otherwise no image path is sent.
                if (activity.getIntent().getBooleanExtra("BARCODE_IMAGE_ENABLED", false)) {
                    // The frame at half size, turned upright.
                    Bitmap bmp = barcodeResult.getBitmap();
                    try {
                        // createTempFile picks a unique name in the app cache directory, so
                        // repeated scans do not overwrite each other's images.
                        File bitmapFile = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
                        FileOutputStream fos = new FileOutputStream(bitmapFile);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        imagePath = bitmapFile.getAbsolutePath();
                    } catch (IOException e) {
                        // On failure imagePath stays null, so the image-path extra is left out but
                        // the scan result is still returned.
                        Log.w("TaskRunnable", "Unable to create temporary file and store bitmap! " + e);
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra("SCAN_RESULT", barcodeResult.getResult().getText());
                Result rawResult = barcodeResult.getResult();
                intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
                byte[] rawBytes = rawResult.getRawBytes();
                // An empty byte array is treated like null, and no bytes extra is added.
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                Map<ResultMetadataType, Object> metadata = rawResult.getResultMetadata();
                if (metadata != null) {
                    ResultMetadataType key = ResultMetadataType.UPC_EAN_EXTENSION;
                    if (metadata.containsKey(key)) {
                        // The extension value is sent as its string form, whatever type the
                        // metadata stored.
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(key).toString());
                    }
                    // Orientation may be stored as any Number; intValue narrows it to an int for
                    // the extra.
                    Number orientation = (Number) metadata.get(ResultMetadataType.ORIENTATION);
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }
                    String errorCorrectionLevel = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (errorCorrectionLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel);
                    }
                    // Each segment gets its own numbered extra, so three segments become
                    // SCAN_RESULT_BYTE_SEGMENTS_0, _1 and _2.
                    Iterable<byte[]> byteSegments = (Iterable) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (byteSegments != null) {
                        int count = 0;
                        for (byte[] bytes : byteSegments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + count, bytes);
                            count++;
                        }
                    }
                }
                if (imagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
                }
                // The result is set before finish() so the calling activity receives this intent
                // with RESULT_OK.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            }

            default: {
                CameraInstance cameraInstance = (CameraInstance) first;
                PreviewCallback previewCallback = (PreviewCallback) second;
                // When the camera is closed, the request is dropped with only a debug log and
                // nothing is queued.
                if (cameraInstance.isCameraClosed()) {
                    Log.d("TaskRunnable", "Camera is closed, not requesting preview");
                } else {
                    cameraInstance.requestPreview(previewCallback);
                }
                return;
            }
        }
    }

    /**
     * Arguments are stored unchecked; their types are only tested by the casts in run().
     */
    public TaskRunnable(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

}
