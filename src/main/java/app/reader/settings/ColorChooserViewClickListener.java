/*
 * Opens the same kind of colour picker as ColorChooserClickListener, with transparency off and the
 * indicator and value shown. The chosen colour goes to a ViewColorSelectedListener that holds the
 * background, font colour and font family labels. The popup is anchored on the view stored at
 * construction, not on the view that was clicked.
 */
package app.reader.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtetor.server.R;

import top.defaults.colorpicker.ColorPickerPopup;
import com.valtetor.server.activity.TXTReaderActivity;

public final class ColorChooserViewClickListener implements View.OnClickListener {
    public final PageHelper pageHelper;
    public final Context context;
    public final int colorValue;
    /**
     * Anchor for the popup; it can be a different view from the one whose click opens it.
     */
    public final View view;
    public final TextView backgroundColorView;
    public final TextView fontColorView;
    public final TextView fontFamilyView;

    public ColorChooserViewClickListener(PageHelper pageHelper, TXTReaderActivity activity, int colorValue,
                                     View view, TextView backgroundColorView, TextView fontColorView, TextView fontFamilyView) {
        this.pageHelper = pageHelper;
        context = activity;
        this.colorValue = colorValue;
        this.view = view;
        this.backgroundColorView = backgroundColorView;
        this.fontColorView = fontColorView;
        this.fontFamilyView = fontFamilyView;
    }

    @Override
    public final void onClick(View v) {
        ColorPickerPopup.Builder builder = new ColorPickerPopup.Builder(context);
        // Every popup starts from the colorValue given at construction.
        builder.initialColor(colorValue);
        builder.enableAlpha(false);
        builder.okTitle(context.getString(R.string.setting_choose_color));
        builder.cancelTitle(context.getString(R.string.setting_cancel_color));
        builder.showIndicator(true);
        builder.showValue(true);
        ColorPickerPopup dialog = builder.build();
        ViewColorSelectedListener listener = new ViewColorSelectedListener(backgroundColorView, fontColorView, fontFamilyView, context);
        dialog.show(view, listener);
    }
}
