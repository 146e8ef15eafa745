/*
 * Closes its dialog when the bound view is clicked; the code passed in only selects a switch
 * branch.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

public final class DialogCloseListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int key;

    @Override
    public void onClick(View v) {
        // Codes 1, 0 and any other value all end in dialog.dismiss().
        switch (key) {
            case 1: {
                dialog.dismiss();
                break;
            }
            case 0: {
                dialog.dismiss();
                break;
            }
            default: {
                dialog.dismiss();
                break;
            }
        }
    }

    public DialogCloseListener(Dialog dialog, int code) {
        this.dialog = dialog;
        this.key = code;
    }
}
