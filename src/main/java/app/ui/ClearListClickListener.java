/*
 * Empties a message adapter's list and the stored messages, then dismisses the dialog it was
 * given.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import app.common.helpers.TransferDatabase;

public final class ClearListClickListener implements View.OnClickListener {
    public final MessageAdapter adapter;
    public final Dialog dialog;

    public ClearListClickListener(MessageAdapter messageAdapter, Dialog dialog) {
        this.adapter = messageAdapter;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The rows are removed from the view and the list before clearMessages runs, so the screen
        // is already empty when the database call starts.
        MessageAdapter adapterReference = adapter;
        int size = adapterReference.messages.size();
        adapterReference.notifyItemRangeRemoved(0, size);
        adapterReference.messages.clear();

        TransferDatabase.getInstance(adapterReference.context).clearMessages();
        dialog.dismiss();
    }
}
