/*
 * Deletes each selected media file from disk when the dialog's confirm button is pressed. It then
 * shows a summary toast, refreshes the activity's category and closes the dialog. For each item it
 * deletes the file and asks the owning MediaFileActivity to drop the media record for the file's
 * absolute path and category. It also takes the row out of the activity's media adapter and sends
 * a removal notification. The success and failure counts decide which formatted message the toast
 * shows.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valtetor.server.R;
import com.valtetor.server.activity.MediaFileActivity;
import app.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DeleteConfirmListener implements View.OnClickListener {

    public final MediaActionAdapter adapter;
    /**
     * Number of leading entries of selectedFiles that onClick visits; if it exceeds the list's
     * size, get throws IndexOutOfBoundsException.
     */
    public final int totalCount;
    /**
     * Raw list whose entries are cast to MediaItem, so any other element type fails with
     * ClassCastException.
     */
    public final ArrayList selectedFiles;
    public final Dialog dialog;

    public DeleteConfirmListener(MediaActionAdapter adapter, int totalCount,
                                 ArrayList selectedFiles, Dialog dialog) {
        this.adapter = adapter;
        this.totalCount = totalCount;
        this.selectedFiles = selectedFiles;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MediaFileActivity activity = adapter.activity;
        int successCount = 0;
        int failCount = 0;

        for (int index = 0; index < totalCount; index++) {
            MediaItem selectedItem = (MediaItem) selectedFiles.get(index);
            String itemPath = selectedItem.path;
            File itemFile = new File(itemPath);
            boolean exists = itemFile.exists();
            // A missing file counts as a failure, and so does an existing file that delete()
            // refuses, so 3 items with one missing and one refused give success 1, fail 2.
            if (exists) {
                boolean deleted = itemFile.delete();
                if (deleted) {
                    successCount++;
                } else {
                    failCount++;
                    continue;
                }
            } else {
                failCount++;
            }
            // The record and the list row are removed unless the file is still on disk.
            String absolutePath = itemFile.getAbsolutePath();
            int categoryType = activity.categoryType;
            activity.deleteMedia(absolutePath, categoryType);
            List<MediaItem> adapterItems = activity.mediaAdapter.items;
            // indexOf is taken before removal so the notified position is the row the RecyclerView
            // still shows; -1 means the item is not in the adapter list, and no notification is
            // sent.
            int removeIndex = adapterItems.indexOf(selectedItem);
            if (removeIndex != -1) {
                adapterItems.remove(selectedItem);
                activity.mediaAdapter.notifyItemRangeRemoved(removeIndex, 1);
            }
        }

        String toastMessage;
        Context context = adapter.context;
        // Full success only when every visited item was deleted; 4 of 4 uses the one-count
        // message, while 3 of 4 uses the two-count message with 3 and 1.
        if (totalCount == successCount) {
            String validMessage = context.getString(R.string.file_delete_valid);
            Object[] validArgs = new Object[]{successCount};
            toastMessage = String.format(validMessage, validArgs);
        } else {
            String invalidMessage = context.getString(R.string.file_delete_invalid);
            Object[] invalidArgs = new Object[]{successCount, failCount};
            toastMessage = String.format(invalidMessage, invalidArgs);
        }

        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
        activity.refreshCategory();
        dialog.dismiss();
    }

}
