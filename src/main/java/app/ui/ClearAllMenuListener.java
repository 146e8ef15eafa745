/*
 * Turns a tap on the popup menu's clear-all entry into a confirmation dialog built from
 * dialog_common_ask, then closes the popup. The confirm button hands the adapter and the dialog to
 * ClearListClickListener, and the cancel button only closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtetor.server.R;

/**
 * Handles the "Clear All" item of a message's popup menu.
 *
 * <p>Shows a confirmation dialog before deleting all messages.</p>
 */
public final class ClearAllMenuListener implements View.OnClickListener {

    public final MessageAdapter adapter;
    public final PopupWindow popupWindow;

    public ClearAllMenuListener(MessageAdapter adapter, PopupWindow popupWindow) {
        this.adapter = adapter;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        Context context = adapter.context;

        // Inflate confirmation dialog layout
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_ask, null, false);
        TextView title = dialogView.findViewById(R.id.ask_title);
        TextView cancel = dialogView.findViewById(R.id.ask_cancel);
        TextView confirm = dialogView.findViewById(R.id.ask_confirm);

        title.setText(R.string.message_delete_all_title);
        cancel.setText(R.string.cancel);
        confirm.setText(R.string.delete_all);
        // Red text marks confirm as the destructive choice.
        confirm.setTextColor(Color.RED);

        // Show the confirmation dialog
        Dialog dialog = new Dialog(context, R.style.dialogRound);
        dialog.setContentView(dialogView);
        cancel.setOnClickListener(new CloseDialogListener(dialog));
        // Both button listeners hold this one dialog, so either button can dismiss it.
        confirm.setOnClickListener(new ClearListClickListener(adapter, dialog));
        dialog.show();

        // The popup is dismissed after the dialog is shown, leaving only the dialog on screen.
        popupWindow.dismiss();
    }
}
