/*
 * Deletes the first count entries of a FileItem list once the user confirms in a dialog, and
 * removes each one from BrowseFileActivity's adapter as it goes. For each entry it deletes the
 * file or the whole directory tree, drops the path's media record through deleteMediaByPath, then
 * removes the item from the adapter's list with a removal notification. A toast reports the
 * totals, then selection mode ends and the dialog closes.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.valtetor.server.R;
import com.valtetor.server.activity.BrowseFileActivity;

import app.common.helpers.FileUtils;
import app.model.FileItem;
import app.ui.BrowseFileListAdapter;

import java.io.File;
import java.util.ArrayList;

public final class DeleteFilesListener implements View.OnClickListener {
    public final BrowseFileActivity activity;
    public final int count;
    public final ArrayList fileEntries;
    public final Dialog dialog;

    @Override
    public void onClick(View view) {
        int index = 0;
        int notExistCount = 0;
        int successCount = 0;
        // Only indexes below count are visited, so count must not exceed the size of fileEntries.
        while (index < this.count) {
            FileItem item = (FileItem) this.fileEntries.get(index);
            File file = new File(item.path);
            if (file.exists()) {
                // A directory counts as deleted whatever deleteRecursively does, while a plain
                // file counts only when delete() returns true.
                if (file.isDirectory()) {
                    FileUtils.deleteRecursively(file);
                    successCount++;
                } else if (file.delete()) {
                    successCount++;
                }
            } else {
                notExistCount++;
            }
            // This runs for missing paths too, so a stale media record is dropped either way.
            this.activity.deleteMediaByPath(file.getAbsolutePath(), -1);
            BrowseFileListAdapter adapter = this.activity.adapter;
            int removeIndex = adapter.items.indexOf(item);
            // An item that is no longer in the adapter is skipped, so no notification is sent for
            // position -1.
            if (removeIndex != -1) {
                adapter.items.remove(item);
                adapter.notifyItemRangeRemoved(removeIndex, 1);
            }
            index++;
        }
        String message;
        // With 3 entries all deleted, the valid message shows 3. If one of them was missing, the
        // invalid message shows 2 and 1. A failed delete of an existing file lowers the success
        // count but does not raise the missing count.
        if (this.count == successCount) {
            message = String.format(this.activity.getString(R.string.file_delete_valid), new Object[]{
                    Integer.valueOf(successCount)
            });
        } else {
            message = String.format(this.activity.getString(R.string.file_delete_invalid), new Object[]{
                    Integer.valueOf(successCount), Integer.valueOf(notExistCount)
            });
        }
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
        this.activity.exitSelectionMode();
        this.dialog.dismiss();
    }

    public DeleteFilesListener(BrowseFileActivity browseFileActivity, int count, ArrayList fileEntries, Dialog dialog) {
        this.activity = browseFileActivity;
        this.count = count;
        this.fileEntries = fileEntries;
        this.dialog = dialog;
    }
}
