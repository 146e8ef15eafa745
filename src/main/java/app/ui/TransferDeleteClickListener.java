/*
 * Opens a confirm dialog for removing one transfer entry, reached from the long-press popup. The
 * shared ask layout gets delete-specific texts, with the confirm label in red. Cancel is wired to
 * DismissClickListener, and confirm to DeleteTransferListener with the adapter, item and dialog.
 * The popup is closed once the dialog is shown.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtetor.server.R;

import app.model.TransferItem;

public final class TransferDeleteClickListener implements View.OnClickListener {

    public final TransferAdapter adapter;
    public final TransferItem item;
    public final PopupWindow popup;

    public TransferDeleteClickListener(TransferAdapter adapter, TransferItem item, PopupWindow popup) {
        this.adapter = adapter;
        this.item = item;
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        TransferAdapter adapter = this.adapter;
        Context context = adapter.context;
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup root = null;
        boolean attachToRoot = false;
        // Inflating with a null root and no attach gives a detached view, which the dialog then
        // takes as its content.
        View view = inflater.inflate(R.layout.dialog_common_ask, root, attachToRoot);
        TextView askTitle = view.findViewById(R.id.ask_title);
        TextView askCancel = view.findViewById(R.id.ask_cancel);
        TextView askConfirm = view.findViewById(R.id.ask_confirm);

        askTitle.setText(R.string.transfer_delete_title);
        askCancel.setText(R.string.cancel);
        askConfirm.setText(R.string.delete);
        askConfirm.setTextColor(Color.RED);

        Dialog askDialog = new Dialog(context, R.style.dialogRound);
        askDialog.setContentView(view);
        askCancel.setOnClickListener(new DismissClickListener(askDialog));
        askConfirm.setOnClickListener(new DeleteTransferListener(adapter, item, askDialog));
        askDialog.show();
        popup.dismiss();
    }
}
