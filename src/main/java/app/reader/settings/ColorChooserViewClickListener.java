package app.reader.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtetor.server.R;
import com.valtetor.server.activity.TXTReaderActivity;

/**
 * Same dialog setup as ColorChooserClickListener, but the result goes to ViewColorSelectedListener
 * with three text views.
 */
public final class ColorChooserViewClickListener implements View.OnClickListener {
    public final ColorPicker colorPicker;
    public final Context context;
    public final int colorValue;
    public final View view;
    public final TextView textView;
    public final TextView textView2;
    public final TextView textView3;

    public ColorChooserViewClickListener(ColorPicker colorPicker, TXTReaderActivity activity, int colorValue,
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
        e5.f_2.d builder = new e5.f_2.d(context);
        builder.b = colorValue;
        builder.c = false;
        builder.d = context.getString(R.string.setting_choose_color);
        builder.e = context.getString(R.string.setting_cancel_color);
        builder.f = true;
        builder.g = true;
        e5.f_2 dialog = new e5.f_2(builder);
        ViewColorSelectedListener listener = new ViewColorSelectedListener(textView, textView2, textView3, context);
        // Passes the view stored at construction, not the clicked v.
        dialog.b(view, listener);
    }
}
