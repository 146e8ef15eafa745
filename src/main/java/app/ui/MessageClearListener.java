/*
 * Handles the "delete" entry of the message popup menu by opening a rounded confirmation dialog
 * for that one message. Cancel goes to CancelDialogListener, and confirm goes to
 * DeleteMessageListener with the adapter, the message and the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtetor.server.R;

import app.model.ChatMessage;

public final class MessageClearListener implements View.OnClickListener {

  public final MessageAdapter owner;
  /**
   * The message is captured when the menu is built, not looked up again when this is clicked.
   */
  public final ChatMessage item;
  public final PopupWindow popup;

  @Override
  public void onClick(View v) {
    var adapter = this.owner;
    var context = adapter.context;
    var view = LayoutInflater.from(context).inflate(R.layout.dialog_common_ask, null, false);
    var title = (TextView) view.findViewById(R.id.ask_title);
    var cancel = (TextView) view.findViewById(R.id.ask_cancel);
    var confirm = (TextView) view.findViewById(R.id.ask_confirm);

    title.setText(R.string.message_delete_title);
    cancel.setText(R.string.cancel);
    confirm.setText(R.string.delete);
    confirm.setTextColor(0xffff0000);
    // The rounded dialog style is the same one the transfer delete-all dialog uses.
    Dialog d = new Dialog(context, R.style.dialogRound);
    d.setContentView(view);
    cancel.setOnClickListener(new CancelDialogListener(d));
    confirm.setOnClickListener(new DeleteMessageListener(adapter, item, d));
    d.show();
    // The popup menu closes only after the confirmation dialog is on screen.
    popup.dismiss();
  }

  public MessageClearListener(MessageAdapter owner, ChatMessage item, PopupWindow popup) {
    this.owner = owner;
    this.item = item;
    this.popup = popup;
  }
}
