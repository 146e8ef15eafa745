package app.common.helpers;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public final class BitmapUtils {
    /**
     * Returns null for a non-positive size, and the same bitmap if either side is already at most
     * i. Otherwise it returns a new i x i bitmap and recycles the scaled intermediate.
     */
    public static Bitmap centerCropSquare(Bitmap bitmap, int i) {
        if (i <= 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= i || height <= i) {
            return bitmap;
        }
        // Scale the shorter side down to i, then cut the centered i x i square
        int max = (Math.max(width, height) * i) / Math.min(width, height);
        Bitmap bitmap2 = null;
        try {
            bitmap = Bitmap.createScaledBitmap(bitmap, width > height ? max : i, width > height ? i : max, true);
            try {
                bitmap2 = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - i) / 2, (bitmap.getHeight() - i) / 2, i, i);
                bitmap.recycle();
                return bitmap2;
            } catch (Exception e) {
                // bitmap2 is still null here, so a failed crop yields null.
                return bitmap2;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes at JPEG quality 100 and overwrites any existing file. Failures are printed, not
     * thrown, and give false.
     */
    public static boolean saveAsJpeg(Bitmap bitmap, String path) {
        File file = new File(path);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return compressed;
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
    }
}
