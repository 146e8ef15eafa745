/*
 * Shows the seek bar's position as a percentage label while it moves; it does not move the reading
 * position.
 */
package app.reader.settings;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtetor.server.R;
import com.valtetor.server.activity.TXTReaderActivity;

public final class ReadProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final float maxScale;
    public final SeekBar seekBar;
    public final TextView textView;
    public final Context context;

    public ReadProgressSeekListener(float maxScale, SeekBar seekBar, TextView textView, TXTReaderActivity activity) {
        this.maxScale = maxScale;
        this.seekBar = seekBar;
        this.textView = textView;
        context = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With maxScale 0 the label is left as it was.
        if (maxScale != 0) {
            // Progress is read from the stored seek bar, divided by 100 and shown with two
            // decimals, so 2537 reads as 25.37 followed by a percent sign.
            float value = (float) (this.seekBar.getProgress() / 100.0);
            String val = String.format("%.2f", value);
            String progressText = String.format(context.getString(R.string.read_progress), val) + "%";
            textView.setText(progressText);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
