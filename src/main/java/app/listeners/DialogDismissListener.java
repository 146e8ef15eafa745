/*
 * Closes its dialog when the bound view is clicked; the stored code only picks a branch of the
 * switch.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int key;

    @Override
    public void onClick(View v) {
        // Every branch, including default, calls dismiss(), so the result is the same whatever
        // code was passed.
        switch (key) {
            case 0: {
                dialog.dismiss();
                break;
            }
            case 1: {
                dialog.dismiss();
                break;
            }
            default: {
                dialog.dismiss();
                break;
            }
        }
    }

    public DialogDismissListener(Dialog dialog, int code) {
        this.dialog = dialog;
        this.key = code;
    }
}
