/*
 * Click handler that dismisses the given dialog and does nothing else.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {

    public final Dialog dialog;

    public DismissDialogListener(Dialog dialog) { this.dialog = dialog; }

    @Override
    public void onClick(View view) { dialog.dismiss(); }
}
