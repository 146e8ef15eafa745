/*
 * Takes the folder name typed into a dialog and creates that folder under a fixed parent
 * directory. Each click checks, in order, that the name is not blank, that sanitizing leaves it
 * unchanged, and that nothing already exists at the target path. A failed check shows a toast and
 * returns with the dialog still open, so the user can correct the name. Once mkdir has been
 * attempted, successful or not, the dialog is dismissed; on success the file list is rebuilt from
 * the parent directory.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valtetor.server.R;
import com.valtetor.server.activity.BrowseFileActivity;

import java.io.File;
import java.util.ArrayList;

import app.common.helpers.FileUtils;
import app.ui.BrowseFileListAdapter;

public final class CreateFolderListener implements View.OnClickListener {
    public final EditText input;
    public final Dialog dialog;
    public final BrowseFileActivity activity;
    public final String parentPath;

    @Override
    public void onClick(View v) {
        // Only the blank check uses the trimmed text; sanitizing and creation use the raw input,
        // so " docs" keeps its leading space.
        String folderName = input.getText().toString();
        String nameTrim = folderName.trim();
        //获取用户输入文件夹名
        //判断合法性,是否包含非法字符
        boolean empty = "".equals(nameTrim);
        // For example, "   " trims to "", so the empty-name toast appears and nothing is created.
        if (empty) {
            Toast.makeText(activity, activity.getString(R.string.file_new_folder_name_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // A name passes only if FileUtils.sanitizeFileName returns it unchanged; any character the
        // sanitizer alters or drops rejects the whole name.
        String sanitizeFileName = FileUtils.sanitizeFileName(folderName);
        if (!sanitizeFileName.equals(folderName)) {
            Toast.makeText(activity, activity.getString(R.string.file_new_folder_name_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        //执行创建文件,获取新路径
        File newFile = new File(parentPath, folderName);
        // Existing files count as well as folders, so a plain file with the same name also blocks
        // creation.
        if (newFile.exists()) {
            Toast.makeText(activity, activity.getString(R.string.file_new_folder_name_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        if (newFile.mkdir()) {
            //创建成功
            Toast.makeText(activity, activity.getString(R.string.file_new_folder_success), Toast.LENGTH_SHORT).show();
            //执行刷新操作
            ArrayList files = activity.listFileItems(parentPath);
            // A new adapter is built from the refreshed listing and stored both on the activity
            // and on the list view, so later code that reads activity.adapter sees the current
            // data.
            BrowseFileListAdapter adapter = activity.adapter = new BrowseFileListAdapter(activity, files);
            activity.binding.fileList.setAdapter(adapter);
        } else {
            // The failure branch also falls through to dismissing the dialog.
            Toast.makeText(activity, activity.getString(R.string.file_new_folder_failed), Toast.LENGTH_SHORT).show();
        }
        //取消弹出框
        dialog.dismiss();
    }

    public CreateFolderListener(BrowseFileActivity activity, EditText input, String parentPath, Dialog dialog) {
        this.activity = activity;
        this.input = input;
        this.parentPath = parentPath;
        this.dialog = dialog;
    }
}
