/*
 * Opens a colour picker on a settings view, anchored on the clicked view, with transparency off
 * and the indicator and value shown. Each click builds a new popup from fields fixed at
 * construction.
 */
package app.reader.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtetor.server.R;

import top.defaults.colorpicker.ColorPickerPopup;
import com.valtetor.server.activity.TXTReaderActivity;

/**
 * Opens a colour picker popup built from colorValue and the choose and cancel labels. The chosen colour
 * goes to a ColorSelectedListener with fontColorView, backgroundColor and fontFamilyView. pageHelper
 * is not used here.
 */
public final class ColorChooserClickListener implements View.OnClickListener {
    public final PageHelper pageHelper;
    public final Context context;
    public final int colorValue;
    public final TextView fontColorView;
    public final int backgroundColor;
    public final TextView fontFamilyView;

    public ColorChooserClickListener(PageHelper pageHelper, TXTReaderActivity activity, int colorValue,
                                     TextView fontColorView, int backgroundColor, TextView fontFamilyView) {
        this.pageHelper = pageHelper;
        // The activity is kept as a plain Context for the popup builder and for string lookups.
        context = activity;
        this.colorValue = colorValue;
        this.fontColorView = fontColorView;
        this.backgroundColor = backgroundColor;
        this.fontFamilyView = fontFamilyView;
    }

    @Override
    public final void onClick(View view) {
        ColorPickerPopup.Builder builder = new ColorPickerPopup.Builder(context);
        // colorValue is final, so every popup opens at the colour given at construction, not at
        // the colour picked last.
        builder.initialColor(colorValue);
        builder.enableAlpha(false);
        builder.okTitle(context.getString(R.string.setting_choose_color));
        builder.cancelTitle(context.getString(R.string.setting_cancel_color));
        builder.showIndicator(true);
        builder.showValue(true);
        // The clicked view anchors the popup.
        builder.build().show(view, new ColorSelectedListener(fontColorView, backgroundColor, fontFamilyView, context));
    }
}
