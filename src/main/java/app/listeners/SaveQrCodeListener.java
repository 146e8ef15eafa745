package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Toast;

import com.valtetor.server.R;
import com.valtetor.server.activity.QRCodeActivity;

import app.common.helpers.BitmapUtils;
import app.common.helpers.Preferences;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class SaveQrCodeListener implements View.OnClickListener {
    public final QRCodeActivity activity;

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view) {
        // Does nothing until a code has been generated.
        if (this.activity.qrBitmap != null) {
            long timestamp = System.currentTimeMillis();
            String parentDir = Preferences.getShareDir(this.activity);
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            // A 24-hour clock to the second, so saves a minute or twelve hours apart get their own
            // file names.
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            cal.setTimeInMillis(timestamp);
            StringBuilder builder = new StringBuilder();
            // The file goes directly under the share directory from Preferences, as qr_ plus the
            // 14 digits from the pattern, plus ".jpg".
            builder.append(parentDir).append("/qr_").append(df.format(cal.getTime())).append(".").append("jpg");
            String bitmapPath = builder.toString();
            boolean saved = BitmapUtils.saveAsJpeg(this.activity.qrBitmap, bitmapPath);
            // Success needs the save to succeed and a file at the path afterwards.
            if (saved && new File(bitmapPath).exists()) {
                Toast.makeText(this.activity, this.activity.getString(R.string.qrcode_save_success), 1).show();
                // After a successful save, the tip text shows the saved path.
                this.activity.binding.tipText.setText(this.activity.getString(R.string.path) + ":" + bitmapPath);
            } else {
                Toast.makeText(this.activity, this.activity.getString(R.string.qrcode_save_failed), 1).show();
            }
        }
    }

    public SaveQrCodeListener(QRCodeActivity qRCodeActivity) {
        this.activity = qRCodeActivity;
    }
}
