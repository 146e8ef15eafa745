/*
 * One Robolectric test walks through the QR code creator. It points share_dir at a Share folder
 * and checks the 300-character counter and its warning toast. It then generates an 800-pixel code
 * and decodes it back with zxing's QRCodeReader, and finally saves it as a qr_*.jpg file in that
 * folder.
 */
package com.valtetor.server.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import com.valtetor.server.R;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {
    @Test
    public void countsGeneratesADecodableCodeAndSavesItInTheShareFolder() throws Exception {
        File share = new File(Environment.getExternalStorageDirectory(), "Share");
        share.mkdirs();
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        // commit() writes synchronously, so the save step below already sees the folder.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("share_dir", share.getAbsolutePath()).commit();

        // a fresh screen shows the input and Create only; over 300 characters the counter warns
        assertEquals(View.GONE, activity.binding.saveImage.getVisibility());
        assertEquals(View.GONE, activity.binding.charCountText.getVisibility());
        // A 301-character char array holds only '\0', and the replace turns every one into 'x';
        // that puts the input one character over the 300 limit.
        activity.binding.qrInput.setText(new String(new char[301]).replace('\0', 'x'));
        assertTrue(activity.binding.charCountText.getText().toString().startsWith("301/300, "));
        activity.binding.createButton.performClick();
        // Over the limit, Create only shows a toast and makes no code, so the save button stays
        // hidden.
        assertEquals(activity.getString(R.string.qrcode_input_over), ShadowToast.getTextOfLatestToast());

        activity.binding.qrInput.setText("https://example.org/hello");
        assertTrue(activity.binding.charCountText.getText().toString().startsWith("25/300"));
        activity.binding.createButton.performClick();
        Bitmap bitmap = activity.qrBitmap;
        assertEquals(800, bitmap.getWidth());
        int[] pixels = new int[800 * 800];
        // Reads every ARGB pixel of the 800x800 bitmap so zxing can decode the very image the
        // screen made.
        bitmap.getPixels(pixels, 0, 800, 0, 0, 800, 800);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(800, 800, pixels)))).getText();
        assertEquals("https://example.org/hello", decoded);
        assertEquals(View.VISIBLE, activity.binding.saveImage.getVisibility());

        activity.binding.saveImage.performClick();
        assertEquals(activity.getString(R.string.qrcode_save_success), ShadowToast.getTextOfLatestToast());
        // Only files named qr_*.jpg are counted, so anything else already in the folder does not
        // affect the check.
        File[] saved = share.listFiles((dir, name) -> name.startsWith("qr_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }
}
