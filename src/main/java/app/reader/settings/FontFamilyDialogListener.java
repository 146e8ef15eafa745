/*
 * Handles a pick from the font list dialog. An index below selectedIndex picks a font file from
 * the fonts directory: its path is saved under FONT_FAMILY, and if the stored font file exists it
 * is applied to the label and to the reader adapter, which is then redrawn. Any other index opens
 * TTFActivity. The dialog is dismissed in both cases, and context must be a TXTReaderActivity.
 */
package app.reader.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.common.helpers.Preferences;
import app.reader.TextPageAdapter;
import com.valtetor.server.activity.TTFActivity;
import com.valtetor.server.activity.TXTReaderActivity;

import java.io.File;

public final class FontFamilyDialogListener implements DialogInterface.OnClickListener {
    public final int selectedIndex;
    public final String[] fontNames;
    public final Context context;
    public final TextView textView;

    public FontFamilyDialogListener(
            int selectedIndex, Context context, TextView textView, String[] fontNames) {
        this.selectedIndex = selectedIndex;
        this.fontNames = fontNames;
        this.context = context;
        this.textView = textView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which <= selectedIndex - 1 is the same as which < selectedIndex, so fontNames needs at
        // least selectedIndex entries.
        if (which <= selectedIndex - 1) {
            final String fontName = fontNames[which];
            String fontFamily = Preferences.getFontsDir(context) + fontName;
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putString("FONT_FAMILY", fontFamily);
            prefs.apply();
            // The path checked here is read back through Preferences.getFontFamily; fontFamily
            // itself is not reused.
            File file = new File(Preferences.getFontFamily(context));
            if (file.exists()) {
                TXTReaderActivity activity = (TXTReaderActivity) context;
                TextPageAdapter adapter = activity.readerAdapter;
                try {
                    Typeface tf = Typeface.createFromFile(file);
                    textView.setTypeface(tf);
                    File fontFile = new File(Preferences.getFontFamily(adapter.context));
                    if (fontFile.exists()) {
                        adapter.typeface = Typeface.createFromFile(fontFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If loading fails, the adapter gets a null typeface, while the label keeps
                    // any typeface it already had.
                    adapter.typeface = null;
                }
                activity.readerAdapter.notifyDataSetChanged();
                // The label shows the name without its extension, so Serif.ttf becomes Serif. A
                // name with no dot leaves the label text as it was.
                int lastIndexOf = fontName.lastIndexOf(".");
                if (lastIndexOf != -1) {
                    textView.setText(fontName.substring(0, lastIndexOf));
                }
            }
        } else {
            Intent ttfAct = new Intent(context, TTFActivity.class);
            ((TXTReaderActivity) context).startActivity(ttfAct);
        }
        dialog.dismiss();
    }
}
