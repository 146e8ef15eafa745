/*
 * Click handler that dismisses the dialog passed to its constructor; the clear-all dialog uses it
 * for its cancel button.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class CloseDialogListener implements View.OnClickListener {

    public final Dialog dialog;

    public CloseDialogListener(Dialog dialog) { this.dialog = dialog; }

    @Override
    public void onClick(View view) { dialog.dismiss(); }
}
