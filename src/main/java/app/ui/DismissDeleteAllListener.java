/*
 * Click listener that only dismisses the dialog passed to its constructor, with no other effect.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissDeleteAllListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDeleteAllListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
