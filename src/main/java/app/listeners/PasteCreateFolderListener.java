/*
 * Validates the typed folder name in order: blank, then sanitize, then exists. Only then does it
 * call mkdir in parentPath. On success it replaces the paste screen's adapter with one built from
 * a fresh listing, and every failure is reported by a short toast.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valtetor.server.R;
import com.valtetor.server.activity.PasteActivity;

import app.common.helpers.FileUtils;
import app.ui.FileAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Creates a folder under parentPath from the dialog's name input, then reloads the paste listing.
 */
public final class PasteCreateFolderListener implements View.OnClickListener {
    public final PasteActivity activity;
    public final EditText nameInput;
    public final String parentPath;
    public final Dialog dialog;

    @Override
    public void onClick(View view) {
        // The name is kept as typed. trim is used only for the blank test, so leading or trailing
        // spaces still reach the sanitize check and the created folder name.
        String folderName = this.nameInput.getText().toString();
        // A blank or unsanitary name only shows a toast and keeps the dialog open for another try.
        if ("".equals(folderName.trim())) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.activity, this.activity.getString(R.string.file_new_folder_name_empty), 0).show();
        } else if (!FileUtils.sanitizeFileName(folderName).equals(folderName)) {
            Toast.makeText(this.activity, this.activity.getString(R.string.file_new_folder_name_invalid), 0).show();
        } else {
            // parentPath is fixed at construction, so the folder is created where the dialog was
            // opened, whatever the screen shows now.
            File folder = new File(this.parentPath, folderName);
            // An existing file or folder of that name also keeps the dialog open.
            if (folder.exists()) {
                Toast.makeText(this.activity, this.activity.getString(R.string.file_new_folder_name_exist), 0).show();
                return;
            }
            // mkdir creates only the last path component, so parentPath must already exist.
            if (folder.mkdir()) {
                Toast.makeText(this.activity, this.activity.getString(R.string.file_new_folder_success), 0).show();
                // A fresh adapter is built from the reloaded listing so the new folder appears in
                // sorted order.
                ArrayList fileEntries = this.activity.loadFiles(this.parentPath);
                this.activity.adapter = new FileAdapter(this.activity, fileEntries);
                this.activity.binding.fileList.setAdapter(this.activity.adapter);
            } else {
                Toast.makeText(this.activity, this.activity.getString(R.string.file_new_folder_failed), 0).show();
            }
            // The dialog closes after mkdir whether it succeeded or failed.
            this.dialog.dismiss();
        }
    }

    /**
     * The four references are stored as given, and none is copied or checked for null.
     */
    public PasteCreateFolderListener(PasteActivity parent, EditText editText, String parent_path, Dialog mDialog) {
        this.activity = parent;
        this.nameInput = editText;
        this.parentPath = parent_path;
        this.dialog = mDialog;
    }
}
