/*
 * Confirm action for deleting one chat message. It removes the message from the adapter's list
 * with a removal animation, deletes its row from the message table by id and closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.common.helpers.TransferDatabase;

import app.model.ChatMessage;

public final class DeleteMessageListener implements View.OnClickListener {

    public final MessageAdapter adapter;
    public final ChatMessage item;
    public final Dialog dialog;

    public DeleteMessageListener(MessageAdapter adapter, ChatMessage item, Dialog dialog) {
        this.adapter = adapter;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Remove the message from the list and animate removal
        int index = this.adapter.messages.indexOf(this.item);
        this.adapter.messages.remove(this.item);
        this.adapter.notifyItemRangeRemoved(index, 1);

        // Remove from the database
        TransferDatabase transferDatabase = TransferDatabase.getInstance(this.adapter.context);
        int id = this.item.id;
        // id is an int, so concatenating it into the statement needs no quoting.
        String sql = "delete from message where  id= " + id;
        SQLiteDatabase sqLiteDatabase = transferDatabase.database;
        try {
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.execSQL(sql);
            // If execSQL throws, success is never marked and endTransaction rolls back; the list
            // change above has already happened either way.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.getMessage();
        } finally {
            sqLiteDatabase.endTransaction();
        }

        this.dialog.dismiss();
    }
}
