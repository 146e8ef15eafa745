/*
 * Confirm action for clearing transfer history. It deletes every tb_transfer row with a positive
 * id inside a transaction, empties the adapter's list and closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.common.helpers.TransferDatabase;

public final class DeleteAllTransfersListener implements View.OnClickListener {

    public final TransferAdapter adapter;
    public final Dialog dialog;

    public DeleteAllTransfersListener(TransferAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Clear the transfer database
        String sql = "delete from tb_transfer where  id>0 ";
        // The database comes from the shared TransferDatabase instance for the adapter's context.
        SQLiteDatabase sqLiteDatabase = TransferDatabase.getInstance(this.adapter.context).database;
        try {
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.execSQL(sql);
            // Marking success is what makes endTransaction commit. If execSQL throws, this line
            // and the list update are skipped, and endTransaction rolls the delete back.
            sqLiteDatabase.setTransactionSuccessful();
            // Remove all transfer rows once the database has let them go
            int length = this.adapter.transfers.size();
            // The size is read before clear so the range covers every shown row; for example, 5
            // rows give positions 0 to 4.
            this.adapter.notifyItemRangeRemoved(0, length);
            this.adapter.transfers.clear();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }

        // This runs after the finally block, so the dialog closes both on success and after a
        // caught SQL failure.
        this.dialog.dismiss();
    }
}
