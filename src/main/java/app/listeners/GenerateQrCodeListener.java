/*
 * Turns the text in QRCodeActivity's input into an 800 by 800 QR bitmap on click. It stores the
 * bitmap in the activity's qrBitmap, shows it, reveals the save button and tip, then hides the
 * soft keyboard. Text over 300 characters only shows a toast, matching the counter's limit, and
 * empty text does nothing.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valtetor.server.R;
import com.valtetor.server.activity.QRCodeActivity;

import app.common.helpers.QrCodeGenerator;

public final class GenerateQrCodeListener implements View.OnClickListener {
    public final QRCodeActivity activity;

    @Override
    public void onClick(View view) {
        String content = this.activity.binding.qrInput.getText().toString();
        int length = content.length();
        if (length > 300) {
            Toast.makeText(this.activity, this.activity.getString(R.string.qrcode_input_over), 1).show();
        } else if (length != 0) {
            // qrBitmap lives on the activity, where SaveQrCodeListener reads it, so it is set
            // before the image view and save button use it.
            this.activity.qrBitmap = QrCodeGenerator.createQrCodeBitmap(800, 800, content);
            this.activity.binding.qrImage.setImageBitmap(this.activity.qrBitmap);
            this.activity.binding.tipText.setText(R.string.qrcode_useful);
            this.activity.binding.saveImage.setVisibility(View.VISIBLE);
            this.activity.binding.tipText.setVisibility(View.VISIBLE);
            View decorView = this.activity.getWindow().peekDecorView();
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the input method reports itself active, using the
            // decor view's window token.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        }
    }

    public GenerateQrCodeListener(QRCodeActivity qRCodeActivity) {
        this.activity = qRCodeActivity;
    }
}
