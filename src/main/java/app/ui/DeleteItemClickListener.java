/*
 * Removes one download from the adapter's list, notifies the view and deletes its database row by
 * id, then dismisses the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import java.util.List;

import app.common.helpers.TransferDatabase;
import app.model.FileItem;

public final class DeleteItemClickListener implements View.OnClickListener {
    public final FileListAdapter adapter;
    public final FileItem item;
    public final Dialog dialog;

    public DeleteItemClickListener(FileListAdapter fileListAdapter, FileItem FileItem, Dialog dialog) {
        this.adapter = fileListAdapter;
        this.item = FileItem;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        FileListAdapter fileListAdapter = this.adapter;
        List<FileItem> items = fileListAdapter.items;
        // The index is read before removal because remove shifts later items; if the item is
        // absent, indexOf returns -1 and that value is passed to the notify call.
        int i = items.indexOf(this.item);
        fileListAdapter.items.remove(this.item);
        fileListAdapter.notifyItemRangeRemoved(i, 1);

        TransferDatabase.getInstance(fileListAdapter.context).deleteDownload(this.item.id);

        this.dialog.dismiss();
    }
}
