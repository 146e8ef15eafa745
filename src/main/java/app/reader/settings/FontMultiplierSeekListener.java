/*
 * Keeps the reader's FONT_MULTIPLIER setting in step with a seek bar. Each progress change saves
 * the value, sets the adapter's lineMultiplier, redraws the pages and updates the label.
 */
package app.reader.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import app.reader.TextPageAdapter;
import com.valtetor.server.R;
import com.valtetor.server.activity.TXTReaderActivity;

public final class FontMultiplierSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SeekBar seekBar;
    public final Context context;
    public final TextView textView;

    public FontMultiplierSeekListener(SeekBar seekBar, TXTReaderActivity activity,
                                      TextView textView) {
        this.seekBar = seekBar;
        context = activity;
        this.textView = textView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is read from the stored seek bar and mapped as (progress + 10) / 10, so 0 gives
        // 1.0 and 5 gives 1.5.
        float increment = (this.seekBar.getProgress() + 10) / 10.0f;
        TXTReaderActivity activity = (TXTReaderActivity) context;
        // The value is saved on every change, including changes made in code, since fromUser is
        // not checked.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putFloat("FONT_MULTIPLIER", increment);
        editor.apply();
        TextPageAdapter adapter = activity.readerAdapter;
        adapter.lineMultiplier = increment;
        adapter.notifyDataSetChanged();
        // The format receives a float, so the label shows the multiplier as a decimal.
        String val = String.format(context.getString(R.string.setting_style_font_multiplier), increment);
        textView.setText(val);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
