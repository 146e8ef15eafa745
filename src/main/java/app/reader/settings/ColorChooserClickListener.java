package app.reader.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtetor.server.R;
import com.valtetor.server.activity.TXTReaderActivity;

/**
 * Opens an e5.f_2 dialog built from colorValue and the choose and cancel labels. The chosen colour
 * goes to a ColorSelectedListener with textView, colorAlpha and textView2. colorPicker is not used
 * here.
 */
public final class ColorChooserClickListener implements View.OnClickListener {
    public final ColorPicker colorPicker;
    public final Context context;
    public final int colorValue;
    public final TextView textView;
    public final int colorAlpha;
    public final TextView textView2;

    public ColorChooserClickListener(ColorPicker colorPicker, TXTReaderActivity activity, int colorValue,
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
        e5.f_2.d builder = new e5.f_2.d(context);
        builder.b = colorValue;
        builder.c = false;
        builder.d = context.getString(R.string.setting_choose_color);
        builder.e = context.getString(R.string.setting_cancel_color);
        builder.f = true;
        builder.g = true;
        new e5.f_2(builder).b(view, new ColorSelectedListener(textView, colorAlpha, textView2, context));
    }
}
