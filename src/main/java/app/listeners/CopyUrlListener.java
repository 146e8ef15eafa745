/*
 * Handles the copy button of the dialog shown for a scanned URL in ScanQrcodeActivity. It puts the
 * URL on the clipboard as plain text labelled "URL", shows a short toast, dismisses the dialog,
 * resumes the activity's barcode scanner and clears its lastResult.
 */
package app.listeners;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valtetor.server.R;
import com.valtetor.server.activity.ScanQrcodeActivity;

public final class CopyUrlListener implements View.OnClickListener {
    public final ScanQrcodeActivity activity;
    public final String url;
    public final Dialog dialog;

    @Override
    public void onClick(View view) {
        ((ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("URL", this.url));
        Toast.makeText(this.activity, this.activity.getString(R.string.scan_qrcode_text_copied), 0).show();
        this.dialog.dismiss();
        // The scanner is resumed only after the dialog is dismissed, so scanning picks up again
        // once the result dialog is gone.
        this.activity.barcodeScanner.resume();
        this.activity.lastResult = "";
    }

    public CopyUrlListener(ScanQrcodeActivity activity, String url, Dialog dialog) {
        this.activity = activity;
        this.url = url;
        this.dialog = dialog;
    }
}
