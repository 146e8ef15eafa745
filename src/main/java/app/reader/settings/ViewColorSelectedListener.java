/*
 * Runs when the picker reports a page colour. It saves the colour, then paints the two samples,
 * the adapter's pages, the content view, the main layout and the navigation bar with it.
 */
package app.reader.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.valtetor.server.R;
import com.valtetor.server.activity.TXTReaderActivity;

import top.defaults.colorpicker.ColorPickerPopup;

/**
 * Stores the picked page colour (FONT_BACKGROUND_COLOR) and applies it to the samples, the pages
 * and the reader's background.
 */
public final class ViewColorSelectedListener extends ColorPickerPopup.ColorPickerObserver {
    public final TextView backgroundColorView;
    public final TextView fontColorView;
    public final TextView fontFamilyView;
    public final Context context;

    public ViewColorSelectedListener(TextView backgroundColorView, TextView fontColorView, TextView fontFamilyView,
                                     Context context) {
        this.backgroundColorView = backgroundColorView;
        this.fontColorView = fontColorView;
        this.fontFamilyView = fontFamilyView;
        this.context = context;
    }

    @Override
    public void onColorPicked(int color) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("FONT_BACKGROUND_COLOR", color).apply();
        backgroundColorView.setBackgroundColor(color);
        // The font sample gets the same background, so its text colour is previewed on the new
        // page colour.
        fontColorView.setBackgroundColor(color);
        // context must be the TXTReaderActivity; any other context throws ClassCastException here.
        TXTReaderActivity activity = (TXTReaderActivity) context;
        activity.readerAdapter.backgroundColor = color;
        // notifyDataSetChanged rebinds every visible page, so they all take the new
        // backgroundColor at once.
        activity.readerAdapter.notifyDataSetChanged();
        activity.contentView.setBackgroundColor(color);
        activity.findViewById(R.id.read_main_layout).setBackgroundColor(color);
        activity.getWindow().setNavigationBarColor(color);
    }
}
