/*
 * Holds final references to the scan screen's views, set once in the constructor in parameter
 * order. Screen code reads the camera scanner, the preview image and the flash button directly as
 * fields. No lookup or other state lives here.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The views of activity_scan_qrcode.
 */
public final class ActivityScanQrcodeBinding {
    public final RelativeLayout root;
    public final AppBarLayout appBar;
    public final ImageView barcodePreview;
    /**
     * The journeyapps DecoratedBarcodeView, which shows the camera preview with its viewfinder
     * overlay and reports scanned codes.
     */
    public final DecoratedBarcodeView scanner;
    public final LinearLayout buttonsLayout;
    public final View centerHorizont;
    public final ImageView flashLight;
    public final Toolbar toolbar;

    public ActivityScanQrcodeBinding(RelativeLayout root, AppBarLayout appBar, ImageView barcodePreview,
                                     DecoratedBarcodeView scanner, LinearLayout buttonsLayout, View centerHorizont,
                                     ImageView flashLight, Toolbar toolbar) {
        this.root = root;
        this.appBar = appBar;
        this.barcodePreview = barcodePreview;
        this.scanner = scanner;
        this.buttonsLayout = buttonsLayout;
        this.centerHorizont = centerHorizont;
        this.flashLight = flashLight;
        this.toolbar = toolbar;
    }
}
