/*
 * Cancel button of the scan-result dialog in ScanQrcodeActivity. It dismisses the dialog, resumes
 * the scanner and clears lastResult, the same closing steps as CopyUrlListener but without
 * copying.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.valtetor.server.activity.ScanQrcodeActivity;

public final class ScanCancelListener implements View.OnClickListener {
    public final ScanQrcodeActivity activity;
    public final Dialog dialog;

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.activity.barcodeScanner.resume();
        this.activity.lastResult = "";
    }

    public ScanCancelListener(ScanQrcodeActivity scanQrcodeActivity, Dialog dialog) {
        this.activity = scanQrcodeActivity;
        this.dialog = dialog;
    }
}
