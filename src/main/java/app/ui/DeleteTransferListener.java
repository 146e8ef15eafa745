/*
 * Deletes one transfer once its confirmation dialog is accepted. The item is first removed from
 * the adapter's list and the view is notified. The row with the same id is then deleted from the
 * transfer table, and the dialog is closed last.
 */
package app.ui;

import android.app.Dialog;
import android.database.SQLException;
import android.view.View;

import app.common.helpers.TransferDatabase;
import app.model.TransferItem;

public final class DeleteTransferListener implements View.OnClickListener {

  public final TransferAdapter adapter;
  public final TransferItem item;
  public final Dialog dialog;

  @Override
  public void onClick(View v) {
    var list = this.adapter.transfers;
    // The index must be read before the removal, since indexOf cannot find the item afterwards.
    int index = list.indexOf(this.item);
    adapter.transfers.remove(this.item);
    adapter.notifyItemRangeRemoved(index, 1);
    var db = TransferDatabase.getInstance(adapter.context);
    var id = this.item.id;
    var d = db.database;
    try {
      d.beginTransaction();
      d.execSQL("delete from tb_transfer where  id= " + id);
      // Marking the transaction successful before endTransaction commits it. If execSQL throws,
      // this line is skipped and endTransaction rolls the transaction back.
      d.setTransactionSuccessful();
    } catch (SQLException e) {
      e.getMessage();
    } finally {
      d.endTransaction();
    }
    dialog.dismiss();
  }

  public DeleteTransferListener(TransferAdapter adapter, TransferItem item, Dialog dialog) {
    this.adapter = adapter;
    this.item = item;
    this.dialog = dialog;
  }
}
