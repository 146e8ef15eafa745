/*
 * Robolectric tests for the barcode scanner screens, with ShadowCamera acting as the device
 * camera. The tests register a back camera and lay the screen out at 1080x1920. Where the preview
 * has not started, they hand it a SurfaceTexture and reach the Camera through CameraInstance's
 * private cameraManager field. They then build NV21 frames holding a zxing-drawn code inside the
 * preview framing rectangle and feed them to the preview callback until a result dialog appears.
 * Separate tests cover the camera permission request and the torch button on
 * CustomScannerActivity.
 */
package com.valtetor.server.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;
import com.valtetor.server.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * The scanner with Robolectric's camera as the device: the test plays the camera's part, giving the
 * preview a surface and handing it frames that hold a code drawn by zxing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQrcodeActivityTest {
    @Before
    public void device() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera at id 0 so that opening a camera finds a device.
        ShadowCamera.addCameraInfo(0, info);
        // the beep of a result
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    static Object cb(Camera c) throws Exception { Field f = ShadowCamera.class.getDeclaredField("previewCallback"); f.setAccessible(true); return f.get(shadowOf(c)); }
    /**
     * Ten rounds of a 50 ms real sleep and 100 ms of looper time, so work on camera threads and
     * work posted back to the main thread both get to run.
     */
    static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Depth-first search that returns the first TextureView under the view, or null if there is
     * none.
     */
    static TextureView textureView(View view) {
        if (view instanceof TextureView) return (TextureView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = textureView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the scanner and starts its camera preview; returns the camera. */
    static Camera start(ScanQrcodeActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The preview only sizes itself once the window has real dimensions, so the decor view is
        // measured and laid out at 1080x1920 first.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
        // When no preview is active, a surface is supplied and the listener is told it is
        // available, as the system would, so the camera can open and preview.
        if (!activity.barcodeScanner.getBarcodeView().isPreviewActive()) {
            TextureView texture = textureView(activity.barcodeScanner.getBarcodeView());
            SurfaceTexture surface = new SurfaceTexture(false);
            texture.setSurfaceTexture(surface);
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            idle();
        }
        CameraInstance instance = activity.barcodeScanner.getBarcodeView().getCameraInstance();
        // CameraInstance does not expose its manager, so the private cameraManager field is read
        // by reflection to reach the Camera in use.
        Field manager = CameraInstance.class.getDeclaredField("cameraManager");
        manager.setAccessible(true);
        return ((CameraManager) manager.get(instance)).getCamera();
    }

    /** A 640x480 NV21 preview frame with the code in the part of it that the scanner decodes. */
    static byte[] frame(ScanQrcodeActivity activity, BarcodeFormat format, String text) throws Exception {
        Rect crop = activity.barcodeScanner.getBarcodeView().getPreviewFramingRect();
        // QR codes fill the crop's full height; linear formats use half of it.
        BitMatrix code = new MultiFormatWriter().encode(text, format, crop.width(), format == BarcodeFormat.QR_CODE ? crop.height() : crop.height() / 2);
        // An NV21 frame is a 640x480 luma plane of 307,200 bytes followed by 153,600 bytes of
        // interleaved chroma, 460,800 bytes in total.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma, so only the luma plane written below carries the image.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                int cx = x - crop.left, cy = y - crop.top;
                // Pixels outside the code's bounds, offset by the crop's top-left corner, are left
                // white.
                boolean black = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                nv21[y * 640 + x] = (byte) (black ? 0 : 255);
            }
        }
        return nv21;
    }

    /**
     * Feeds the same frame up to 15 times and returns the first dialog newer than the one showing
     * before; null means no result was shown.
     */
    static Dialog show(Camera camera, byte[] frame) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 15; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            idle();
            if (ShadowDialog.getLatestDialog() != before) return ShadowDialog.getLatestDialog();
        }
        return null;
    }

    @Test
    public void decodesAQrCodeFromTheCameraShowsItAndCopiesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ScanQrcodeActivity activity = Robolectric.buildActivity(ScanQrcodeActivity.class).setup().get();
        Camera camera = start(activity);

        // only QR and Code 39 are decoded
        assertNull(show(camera, frame(activity, BarcodeFormat.CODE_128, "not for us")));

        Dialog dialog = show(camera, frame(activity, BarcodeFormat.QR_CODE, "scanned text"));
        assertEquals("scanned text", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("scanned text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Confirming copies the text to the clipboard and also closes the dialog.
        assertTrue(!dialog.isShowing());

        // scanning goes on: the next new code opens a new dialog
        camera = start(activity);
        assertEquals("second", ((TextView) show(camera, frame(activity, BarcodeFormat.QR_CODE, "second"))
                .findViewById(R.id.dialog_content)).getText().toString());
    }

    @Test
    public void asksForTheCameraFirst() {
        ScanQrcodeActivity activity = Robolectric.buildActivity(ScanQrcodeActivity.class).setup().get();
        // Without granting CAMERA, setup asks for it, and it is the first permission in the
        // request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
    @Test
    public void theSingleScanScreenSwitchesTheTorch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CustomScannerActivity activity = Robolectric.buildActivity(CustomScannerActivity.class).setup().get();
        activity.flashlightButton.performClick();
        // Each click toggles the torch, and the button label switches between the turn-off and
        // turn-on strings.
        assertEquals(activity.getString(R.string.turn_off_flashlight), activity.flashlightButton.getText().toString());
        activity.flashlightButton.performClick();
        assertEquals(activity.getString(R.string.turn_on_flashlight), activity.flashlightButton.getText().toString());
    }
}
