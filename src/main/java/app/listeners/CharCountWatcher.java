/*
 * Keeps a live character counter under the QR input of QRCodeActivity: after each edit it writes
 * the current length against a limit of 300 into the activity's charCountText view. Only
 * afterTextChanged does any work; the other two callbacks are left empty.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.valtetor.server.R;
import com.valtetor.server.activity.QRCodeActivity;

import java.util.Locale;

public final class CharCountWatcher implements TextWatcher {
    public final QRCodeActivity activity;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void afterTextChanged(Editable editable) {
        int length = editable.toString().length();
        // Exactly 300 still counts as within the limit: 300 shows "300/300" in the content colour,
        // while 301 shows "301/300, " plus the over-limit string in red.
        if (length > 300) {
            this.activity.binding.charCountText.setText(String.format(Locale.getDefault(), "%d/300, %s", new Object[]{
                    Integer.valueOf(length), this.activity.getString(R.string.qrcode_input_over)
            }));
            this.activity.binding.charCountText.setTextColor(this.activity.getResources().getColor(R.color.red));
        } else {
            this.activity.binding.charCountText.setText(String.format(Locale.getDefault(), "%d/300", new Object[]{
                    Integer.valueOf(length)
            }));
            this.activity.binding.charCountText.setTextColor(this.activity.getResources().getColor(R.color.colorContent));
        }
        // The counter is made visible on every edit, including one that empties the field to
        // "0/300".
        this.activity.binding.charCountText.setVisibility(View.VISIBLE);
    }

    public CharCountWatcher(QRCodeActivity qRCodeActivity) {
        this.activity = qRCodeActivity;
    }
}
