/*
 * Keeps FONT_LINE_HEIGHT in step with a seek bar. Each progress change saves the value, copies it
 * to the reader adapter's lineHeight, redraws the pages and shows the value in the label.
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

public final class LineHeightSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SeekBar seekBar;
    public final Context context;
    public final TextView textView;

    public LineHeightSeekListener(SeekBar seekBar, TXTReaderActivity activity,
                                  TextView textView) {
        this.seekBar = seekBar;
        context = activity;
        this.textView = textView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Adding 1 keeps the spacing at least 1: progress 0 gives 1, and progress 4 gives 5.
        int spacing = this.seekBar.getProgress() + 1;
        TXTReaderActivity activity = (TXTReaderActivity) context;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putInt("FONT_LINE_HEIGHT", spacing);
        editor.apply();
        // The value is saved and applied on every change, since fromUser is not checked.
        TextPageAdapter adapter = activity.readerAdapter;
        adapter.lineHeight = spacing;
        adapter.notifyDataSetChanged();
        String val = String.format(context.getString(R.string.font_line_height), spacing + "");
        textView.setText(val);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
