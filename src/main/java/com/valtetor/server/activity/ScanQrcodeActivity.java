/*
 * Hosts a camera screen that keeps decoding QR and Code 39 symbols and shows each new result in a
 * dialog with cancel and copy buttons. onCreate asks for the camera permission, then the storage
 * one, checks and binds the layout, and starts the scanner with the nested ScanCallback. Once a
 * dialog is up, the callback pauses scanning, and onResume restarts it. lastResult is shared
 * between decodes so that the same text read twice in a row opens no second dialog. The
 * BeepManager built in onCreate gives the callback its beep and vibration.
 */
package com.valtetor.server.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.helpers.ColorUtils;

import app.listeners.CopyUrlListener;
import app.listeners.ScanCancelListener;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;

import com.google.android.material.appbar.AppBarLayout;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.valtetor.server.R;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ui.binding.ActivityScanQrcodeBinding;

import views.ViewFinder;

public class ScanQrcodeActivity extends AppCompatActivity {

    /**
     * Set in onCreate once the layout checks pass; onPause, onResume, onKeyDown and the callback
     * all go through it.
     */
    public DecoratedBarcodeView barcodeScanner;
    public ActivityScanQrcodeBinding binding;

    /**
     * One callback instance for the activity's lifetime, handed to decodeContinuous; as an inner
     * class it reads and writes lastResult and the scanner fields directly.
     */
    public final ScanCallback scanCallback = new ScanCallback();
    /**
     * Text of the latest shown result. Only the callback overwrites it, so scanning the same code
     * again, even after its dialog is closed, shows nothing until a different code is read.
     */
    public String lastResult;
    /**
     * Created in onCreate after decoding starts; the callback locks on it while beeping.
     */
    public BeepManager inactivityTimer;

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The light-status-bar flag only exists from API 23, so older devices keep the default
        // system bar styling.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Runs before the layout is built; the permission prompt is asynchronous, so onCreate
        // carries on and the answer arrives later in onRequestPermissionsResult.
        this.checkPermissions();

        View root = getLayoutInflater().inflate(R.layout.activity_scan_qrcode, null, false);
        int missingId;
        // Resolve the layout's required views; the first one not found is reported below.
        lookup:
        {
            // missingId is updated before every lookup, so on a break it still holds the ID of the
            // first view that was not found, and the exception below reports it by resource name.
            missingId = R.id.app_bar_scan_qrcode;
            AppBarLayout appBar = (AppBarLayout) ViewFinder.findChildViewById(root, missingId);
            if (appBar == null) break lookup;
            missingId = R.id.barcodePreview;
            ImageView barcodePreview = (ImageView) ViewFinder.findChildViewById(root, missingId);
            if (barcodePreview == null) break lookup;
            missingId = R.id.barcode_scanner;
            DecoratedBarcodeView scannerView =
                    (DecoratedBarcodeView) ViewFinder.findChildViewById(root, missingId);
            if (scannerView == null) break lookup;
            missingId = R.id.buttonsLayout;
            LinearLayout buttonsLayout = (LinearLayout) ViewFinder.findChildViewById(root, missingId);
            if (buttonsLayout == null) break lookup;
            missingId = R.id.centerHorizont;
            View centerHorizont = ViewFinder.findChildViewById(root, missingId);
            if (centerHorizont == null) break lookup;
            missingId = R.id.flash_light;
            ImageView flashLight = (ImageView) ViewFinder.findChildViewById(root, missingId);
            if (flashLight == null) break lookup;
            missingId = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(root, missingId);
            if (toolbar == null) break lookup;

            // The cast assumes the layout's root element is a RelativeLayout; anything else throws
            // ClassCastException here.
            RelativeLayout rootLayout = (RelativeLayout) root;
            binding = new ActivityScanQrcodeBinding(rootLayout, appBar, barcodePreview,
                    scannerView, buttonsLayout, centerHorizont, flashLight, toolbar);
            setContentView(rootLayout);
            // The toolbar must become the support action bar before getSupportActionBar is called,
            // otherwise that returns null and requireNonNull throws.
            this.setSupportActionBar((Toolbar) binding.toolbar);
            this.setTitle(R.string.scan_qrcode_title);

            var textColor = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
            ((Toolbar) binding.toolbar).setTitleTextColor(textColor);
            var actionBar = this.getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Looked up again through the activity; this is the same view as the binding's scanner
            // because setContentView attached rootLayout above.
            barcodeScanner = this.findViewById(R.id.barcode_scanner);
            // Only these two formats are decoded; other symbologies in view are ignored.
            // Scanner settings passed as intent extras apply first; they also set a decoder
            // factory, so the one limited to these formats is set after them.
            barcodeScanner.initializeFromIntent(this.getIntent());
            List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
            barcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

            // Route decoded results through the scanner's wrapped callback and start decoding.
            barcodeScanner.decodeContinuous(scanCallback);

            inactivityTimer = new BeepManager(this);

            // The up arrow is only present after setDisplayHomeAsUpEnabled(true), so this must
            // stay after that call; it is tinted with the opaque form of the title color so both
            // match.
            Drawable backArrow = ((Toolbar) binding.toolbar).getNavigationIcon();
            Objects.requireNonNull(backArrow);
            backArrow.setColorFilter(ColorUtils.toOpaqueColor(textColor), PorterDuff.Mode.SRC_ATOP);
            return;
        }
        // Reached only through a break in the lookup block; for example, if R.id.flash_light is
        // absent, missingId still holds it and the message ends with its resource name.
        throw new NullPointerException("Missing required view with ID: "
                .concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Stops camera decoding while the activity is not in the foreground.
        barcodeScanner.getBarcodeView().pause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Restarts the camera and decoding, which also undoes the pause the callback applies after
        // each result, so leaving and returning to the screen enables scanning again.
        barcodeScanner.resume();
    }

    /**
     * Asks for one permission per call: the camera first, and storage only once the camera is
     * granted. The grant handler calls this again, so the two prompts chain; when both are held it
     * does nothing.
     */
    public final void checkPermissions() {
        int permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Request codes 2000 and 3000 must match the cases in onRequestPermissionsResult.
            int ReadPermission = 2000;
            String[] permissions = new String[]{android.Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(this, permissions, ReadPermission);
        } else {
            permission = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                int WritePermission = 3000;
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissions, WritePermission);
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; only keys it does not consume fall through to the
        // default activity handling.
        return barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen; every item, home or not, is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Example: granting the camera (2000) calls checkPermissions again, which now finds the
        // camera held and asks for storage (3000); granting that calls it once more and nothing
        // further is requested. A denial, or an empty result array as on a cancelled prompt, only
        // shows a toast and asks no more.
        switch (requestCode) {
            case 2000: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                } else {
                    Toast.makeText(this, getString(R.string.scan_qrcode_no_camera_permission),
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
            case 3000: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                } else {
                    Toast.makeText(this, getString(R.string.scan_qrcode_no_storage_permission),
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
            // Other request codes are ignored.
            default: {
            }
            break;
        }
    }

    private final class ScanCallback implements BarcodeCallback {
        @Override
        public final void barcodeResult(BarcodeResult result) {
            // Results with no text are dropped with no dialog, beep or pause.
            if(result.getText() != null) {

                // Identical consecutive decodes, which are common while a code stays in view,
                // return here.
                if(result.getText().equals(lastResult))
                    return;

                String scanResult = result.getText();
                // Stored before the dialog is built, so an identical decode on the next frame is
                // already filtered.
                lastResult = scanResult;

                var view = LayoutInflater.from(ScanQrcodeActivity.this)
                        .inflate(R.layout.dialog_common_info, null, false);
                var text_title = (TextView)view.findViewById(R.id.dialog_title);
                var text_content = (TextView)view.findViewById(R.id.dialog_content);
                var text_cancel = (TextView)view.findViewById(R.id.dialog_cancel);
                var text_confirm = (TextView)view.findViewById(R.id.dialog_confirm);

                text_title.setText(R.string.scan_qrcode_result);
                text_content.setText(scanResult);
                text_cancel.setText(R.string.cancel);
                text_confirm.setText(R.string.copy);
                text_confirm.setTextColor(Color.BLACK);

                // Each result gets a fresh dialog; both listeners receive it, so either button can
                // act on it.
                var progressDlg = new Dialog(ScanQrcodeActivity.this, R.style.dialogRound);
                progressDlg.setContentView(view);

                text_cancel.setOnClickListener(new ScanCancelListener(ScanQrcodeActivity.this, progressDlg));
                text_confirm.setOnClickListener(new CopyUrlListener(ScanQrcodeActivity.this, scanResult, progressDlg));
                progressDlg.show();

                // Pausing stops further decodes while the dialog is open; within this class only
                // onResume restarts scanning.
                barcodeScanner.getBarcodeView().pause();
                var timer = inactivityTimer;
                // The beep follows the BeepManager's enabled setting, and the lock serialises use
                // of the shared instance.
                synchronized (timer) {
                    if (timer.isBeepEnabled()) {
                        timer.playBeepSoundAndVibrate();
                    }
                }
            }
        }

        /**
         * Candidate points are ignored by this callback.
         */
        @Override
        public final void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    }
}
