/*
 * Click handler that dismisses the dialog passed to its constructor, whichever view it is attached
 * to.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class CancelDialogListener implements View.OnClickListener {

    public final Dialog dialog;

    public CancelDialogListener(Dialog dialog) { this.dialog = dialog; }

    @Override
    public void onClick(View view) { dialog.dismiss(); }
}
