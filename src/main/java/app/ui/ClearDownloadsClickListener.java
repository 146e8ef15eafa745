/*
 * Deletes every stored download row with a positive id inside a database transaction, then empties
 * the adapter's list and dismisses the confirm dialog it was given.
 */
package app.ui;

import android.app.Dialog;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.common.helpers.TransferDatabase;

public final class ClearDownloadsClickListener implements View.OnClickListener {
    public final FileListAdapter adapter;
    public final Dialog dialog;

    public ClearDownloadsClickListener(FileListAdapter fileListAdapter, Dialog dialog) {
        this.adapter = fileListAdapter;
        this.dialog = dialog;
    }

    /**
     * If the delete throws SQLException, the list is left untouched and endTransaction in finally
     * rolls back, because setTransactionSuccessful was never reached; the dialog is dismissed in
     * both cases.
     */
    @Override
    public final void onClick(View view) {
        FileListAdapter fileListAdapter = this.adapter;
        SQLiteDatabase database = TransferDatabase.getInstance(fileListAdapter.context).database;
        try {
            database.beginTransaction();
            database.execSQL("delete from downloads where  id>0");
            database.setTransactionSuccessful();
            // The list is cleared once the rows are gone from the database.
            int size = fileListAdapter.items.size();
            fileListAdapter.notifyItemRangeRemoved(0, size);
            fileListAdapter.items.clear();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        this.dialog.dismiss();
    }
}
