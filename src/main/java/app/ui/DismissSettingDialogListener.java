/*
 * Holds one Dialog and dismisses it on any click of the view it is attached to. The clicked view
 * itself is ignored.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that only dismisses the dialog it was given.
 */
public final class DismissSettingDialogListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissSettingDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
