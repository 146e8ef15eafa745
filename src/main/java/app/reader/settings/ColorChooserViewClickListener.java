package app.reader.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtetor.server.R;

import top.defaults.colorpicker.ColorPickerPopup;
import com.valtetor.server.activity.TXTReaderActivity;

/**
 * Same dialog setup as ColorChooserClickListener, but the result goes to ViewColorSelectedListener
 * with three text views.
 */
public final class ColorChooserViewClickListener implements View.OnClickListener {
    public final PageHelper colorPicker;
    public final Context context;
    public final int colorValue;
    public final View view;
    public final TextView textView;
    public final TextView textView2;
    public final TextView textView3;

    public ColorChooserViewClickListener(PageHelper colorPicker, TXTReaderActivity activity, int colorValue,
                                     View view, TextView textView, TextView textView2, TextView textView3) {
        this.colorPicker = colorPicker;
        context = activity;
        this.colorValue = colorValue;
        this.view = view;
        this.textView = textView;
        this.textView2 = textView2;
        this.textView3 = textView3;
    }

    @Override
    public final void onClick(View v) {
        ColorPickerPopup.Builder builder = new ColorPickerPopup.Builder(context);
        builder.initialColor(colorValue);
        builder.enableAlpha(false);
        builder.okTitle(context.getString(R.string.setting_choose_color));
        builder.cancelTitle(context.getString(R.string.setting_cancel_color));
        builder.showIndicator(true);
        builder.showValue(true);
        ColorPickerPopup dialog = builder.build();
        ViewColorSelectedListener listener = new ViewColorSelectedListener(textView, textView2, textView3, context);
        // Passes the view stored at construction, not the clicked v.
        dialog.show(view, listener);
    }
}
