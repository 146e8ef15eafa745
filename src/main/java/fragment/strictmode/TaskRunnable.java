package fragment.strictmode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.journeyapps.barcodescanner.b_2;
import com.journeyapps.barcodescanner.b_2$a;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import zxing.Result;
import zxing.ResultMetadataType;

import barcodescanner.BarcodeResult;
import barcodescanner.SourceData;

import camera.CameraInstance;
import camera.PreviewCallback;

import image.ImageBuffer;

import util.DispatchRunnable;

// Runs one of several tasks; mode selects which one and how first and second are read.
public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    @Override
    public final void run() {
        // Nothing ties mode to the types of first and second. A mismatched pair fails with
        // ClassCastException only when run.
        switch (mode) {
            // Mode 0 expects a String and a FragmentViolation. It logs, then rethrows the
            // violation on whatever thread runs this.
            case 0: {
                String str = (String) first;
                FragmentViolation fragmentViolation = (FragmentViolation) second;
                StringBuilder sb = new StringBuilder();
                sb.append("Policy violation with PENALTY_DEATH in ");
                sb.append(str);
                Log.e("FragmentStrictMode", sb.toString(), fragmentViolation);
                throw fragmentViolation;
            }

            // Mode 1 expects a b_2$a and a BarcodeResult, and builds the scan result Intent for
            // the activity.
            case 1: {
                b_2$a _this = (b_2$a) first;
                BarcodeResult barcodeResult = (BarcodeResult) second;
                b_2 callback = _this.this$0;
                Activity activity = callback.a;
                String imagePath = null;
                // The preview frame is saved to a file only when callback.d is true; otherwise no
                // image path is sent.
                if (callback.d) {
                    Bitmap bmp;
                    SourceData source = barcodeResult.b;
                    ImageBuffer image = source.a;
                    Rect rect = new Rect(0, 0, image.width, image.height);
                    YuvImage yuvImage = new YuvImage((byte[]) image.data, source.b, image.width, image.height, null);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The raw YUV frame is compressed to JPEG at quality 90 first, because
                    // BitmapFactory decodes compressed images, not raw YUV.
                    yuvImage.compressToJpeg(rect, 90, out);
                    byte[] byteArray = out.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each side, so a 1920x1080 frame decodes to
                    // 960x540, a quarter of the pixels.
                    options.inSampleSize = 2;
                    bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    // A rotation of 0 skips the extra bitmap copy; otherwise the bitmap is rotated
                    // by source.c degrees.
                    if (source.c != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(source.c);
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
                    }
                    try {
                        // On IOException, imagePath stays null and the intent is still sent, just
                        // without the image extra.
                        File bitmapFile = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
                        FileOutputStream fos = new FileOutputStream(bitmapFile);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        imagePath = bitmapFile.getAbsolutePath();
                    } catch (IOException e) {
                        Log.w("b", "Unable to create temporary file and store bitmap! " + e);
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(524288);
                intent.putExtra("SCAN_RESULT", barcodeResult.a.a);
                Result rawResult = barcodeResult.a;
                intent.putExtra("SCAN_RESULT_FORMAT", rawResult.d.toString());
                byte[] rawBytes = rawResult.b;
                // An empty byte array is treated like null and left out.
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                Map<ResultMetadataType, Object> metadata = rawResult.e;
                if (metadata != null) {
                    ResultMetadataType key = ResultMetadataType.UPC_EAN_EXTENSION;
                    if (metadata.containsKey(key)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(key).toString());
                    }
                    Number orientation = (Number) metadata.get(ResultMetadataType.ORIENTATION);
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }
                    String errorCorrectionLevel = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (errorCorrectionLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel);
                    }
                    Iterable<byte[]> byteSegments = (Iterable) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (byteSegments != null) {
                        // Each segment gets its own extra, numbered from 0 in iteration order: _0,
                        // _1, and so on.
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
                activity.setResult(-1, intent);
                callback.a();
                return;
            }

            // Any other mode expects a CameraInstance and a PreviewCallback.
            default: {
                CameraInstance cameraInstance = (CameraInstance) first;
                PreviewCallback previewCallback = (PreviewCallback) second;
                // When cameraInstance.f is false, the request is dropped with only a debug log and
                // nothing is queued.
                if (!cameraInstance.f) {
                    Log.d("b", "Camera is closed, not requesting preview");
                } else {
                    DispatchRunnable previewRequest = new DispatchRunnable(2, cameraInstance, previewCallback);
                    cameraInstance.a.b(previewRequest);
                }
                return;
            }
        }
    }

    public TaskRunnable(int i, Object obj, Object obj2) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
    }

}
