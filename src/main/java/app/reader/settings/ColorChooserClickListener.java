package app.reader.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtetor.server.R;

import top.defaults.colorpicker.ColorPickerPopup;
import com.valtetor.server.activity.TXTReaderActivity;

/**
 * Opens a colour picker popup built from colorValue and the choose and cancel labels. The chosen colour
 * goes to a ColorSelectedListener with textView, colorAlpha and textView2. colorPicker is not used
 * here.
 */
public final class ColorChooserClickListener implements View.OnClickListener {
    public final PageHelper colorPicker;
    public final Context context;
    public final int colorValue;
    public final TextView textView;
    public final int colorAlpha;
    public final TextView textView2;

    public ColorChooserClickListener(PageHelper colorPicker, TXTReaderActivity activity, int colorValue,
                                     TextView textView, int colorAlpha, TextView textView2) {
        this.colorPicker = colorPicker;
        context = activity;
        this.colorValue = colorValue;
        this.textView = textView;
        this.colorAlpha = colorAlpha;
        this.textView2 = textView2;
    }

    @Override
    public final void onClick(View view) {
        ColorPickerPopup.Builder builder = new ColorPickerPopup.Builder(context);
        builder.initialColor(colorValue);
        builder.enableAlpha(false);
        builder.okTitle(context.getString(R.string.setting_choose_color));
        builder.cancelTitle(context.getString(R.string.setting_cancel_color));
        builder.showIndicator(true);
        builder.showValue(true);
        builder.build().show(view, new ColorSelectedListener(textView, colorAlpha, textView2, context));
    }
}
