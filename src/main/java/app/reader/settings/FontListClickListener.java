/*
 * Shows the font names in a list dialog on click and passes the choice to
 * FontFamilyDialogListener.
 */
package app.reader.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.valtetor.server.activity.TXTReaderActivity;

public final class FontListClickListener implements View.OnClickListener {
    public final Context context;
    public final String[] items;
    public final int fontSize;
    public final TextView textView;

    public FontListClickListener(int fontSize, TXTReaderActivity activity,
                                 TextView textView, String[] items) {
        context = activity;
        this.items = items;
        this.fontSize = fontSize;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        // fontSize becomes the listener's selectedIndex, so only items before that index are taken
        // as fonts, and later items open TTFActivity.
        DialogInterface.OnClickListener listener = new FontFamilyDialogListener(fontSize, context, textView, items);
        new AlertDialog.Builder(context).setItems(items, listener).show();
    }
}
