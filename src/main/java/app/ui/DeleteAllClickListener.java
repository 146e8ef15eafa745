/*
 * Handles the "delete all" entry of the transfer popup menu by opening a rounded confirmation
 * dialog. Cancel goes to DismissDeleteAllListener, and confirm goes to DeleteAllTransfersListener
 * with the same adapter and dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtetor.server.R;

public final class DeleteAllClickListener implements View.OnClickListener {

  public final TransferAdapter adapter;
  public final PopupWindow popup;

  @Override
  public void onClick(View v) {
    var context = adapter.context;
    // The view is inflated with no parent, because the Dialog becomes its parent through
    // setContentView.
    var view = LayoutInflater.from(context).inflate(R.layout.dialog_common_ask, null, false);
    var title = (TextView) view.findViewById(R.id.ask_title);
    var cancel = (TextView) view.findViewById(R.id.ask_cancel);
    var confirm = (TextView) view.findViewById(R.id.ask_confirm);

    title.setText(R.string.transfer_delete_all_title);
    cancel.setText(R.string.cancel);
    confirm.setText(R.string.delete_all);
    // ARGB 0xffff0000 is opaque red, marking the destructive button.
    confirm.setTextColor(0xffff0000);
    Dialog d = new Dialog(context, R.style.dialogRound);
    d.setContentView(view);
    cancel.setOnClickListener(new DismissDeleteAllListener(d));
    confirm.setOnClickListener(new DeleteAllTransfersListener(adapter, d));
    d.show();
    // The popup is closed only after the dialog is shown, so the menu does not stay on screen
    // behind it.
    popup.dismiss();
  }

  public DeleteAllClickListener(TransferAdapter adapter, PopupWindow popup) {
    this.adapter = adapter;
    this.popup = popup;
  }

}
