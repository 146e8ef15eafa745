/*
 * Keeps FONT_SIZE in step with a seek bar. Each progress change saves the size, copies it to the
 * reader adapter's fontSize, redraws the pages and shows the size in the label.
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

public final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SeekBar seekBar;
    public final Context context;
    public final TextView textView;

    public FontSizeSeekListener(SeekBar seekBar, TXTReaderActivity activity, TextView textView) {
        this.seekBar = seekBar;
        context = activity;
        this.textView = textView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Adding 1 keeps the size at least 1: progress 0 gives 1, and progress 15 gives 16.
        int fontSize = this.seekBar.getProgress() + 1;
        TXTReaderActivity activity = (TXTReaderActivity) context;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putInt("FONT_SIZE", fontSize);
        editor.apply();
        TextPageAdapter adapter = activity.readerAdapter;
        adapter.fontSize = fontSize;
        adapter.notifyDataSetChanged();
        // The size is turned into text before formatting, so the font_size string is filled with a
        // string argument.
        String val = String.format(context.getString(R.string.font_size), fontSize + "");
        textView.setText(val);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
