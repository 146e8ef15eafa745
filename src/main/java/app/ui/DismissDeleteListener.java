/*
 * Click listener whose sole action is dismissing the dialog it was constructed with.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissDeleteListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDeleteListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
