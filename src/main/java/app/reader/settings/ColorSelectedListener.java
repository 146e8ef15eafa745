/*
 * Runs when the picker reports a colour. It saves the colour, recolours the font sample, then
 * pushes the colour into the reader's adapter and tips view.
 */
package app.reader.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.valtetor.server.activity.TXTReaderActivity;

import top.defaults.colorpicker.ColorPickerPopup;

/**
 * Stores the picked font colour (FONT_COLOR) and applies it to the sample and the open book.
 */
public final class ColorSelectedListener extends ColorPickerPopup.ColorPickerObserver {
    public final TextView fontColorView;
    public final int backgroundColor;
    public final TextView fontFamilyView;
    public final Context context;

    public ColorSelectedListener(TextView fontColorView, int backgroundColor, TextView fontFamilyView, Context context) {
        this.fontColorView = fontColorView;
        this.backgroundColor = backgroundColor;
        this.fontFamilyView = fontFamilyView;
        this.context = context;
    }

    @Override
    public void onColorPicked(int color) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("FONT_COLOR", color).apply();
        fontColorView.setTextColor(color);
        // The sample's background is reset to the page colour captured at construction, so the new
        // font colour is previewed on the page it will sit on.
        fontColorView.setBackgroundColor(backgroundColor);
        // context must be the TXTReaderActivity, or this cast throws ClassCastException.
        TXTReaderActivity activity = (TXTReaderActivity) context;
        activity.readerAdapter.fontColor = color;
        activity.readerAdapter.notifyDataSetChanged();
        activity.tipsView.setTextColor(color);
    }
}
