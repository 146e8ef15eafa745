/*
 * Handles a tap on one of the paste screen's action rows, choosing behavior by the icon resource
 * of the tapped FileAction. The paste icon either moves the selected paths into the directory
 * shown in the activity's path view, or copies them with a CopyFilesTask, showing a progress
 * dialog first when the selection is large. The new-folder icon opens a name dialog handled by
 * PasteCreateFolderListener, and the close icon calls showCopyProgress. All the state used here,
 * such as selected paths, dialogs and list views, lives on the PasteActivity reached through the
 * adapter.
 */
package app.ui;

import android.app.Dialog;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetor.server.R;
import com.valtetor.server.activity.PasteActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import app.common.helpers.FileUtils;
import app.common.helpers.Preferences;
import app.listeners.PasteCreateFolderListener;
import app.listeners.DialogCloseListener;
import app.listeners.ToolbarClickListener;
import app.tasks.CopyFilesTask;

public final class FileActionClickListener implements View.OnClickListener {
    public final FileActionAdapter adapter;
    public final FileActionAdapter.FileActionViewHolder holder;

    public FileActionClickListener(FileActionAdapter adapter, FileActionAdapter.FileActionViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // The position is read from the holder at click time, so it matches the row the holder is
        // currently bound to.
        int position = holder.getAdapterPosition();
        int icon = adapter.actions.get(position).icon;
        PasteActivity activity = adapter.activity;
        if (icon == R.drawable.ic_file_paste) {
            String action = activity.getIntent().getStringExtra("action");
            // Copy runs when the action extra is "copy" or selectedPosition is 0. Otherwise a move
            // runs when the extra is "cut" or selectedPosition is 1, and any other combination
            // does nothing.
            if (!"copy".equals(action) && activity.selectedPosition != 0) {
                if ("cut".equals(action) || activity.selectedPosition == 1) {
                    int successCount = 0;
                    Iterator<String> it = activity.selectedPaths.iterator();
                    while (it.hasNext()) {
                        String path = it.next();
                        File file = new File(path);
                        File target = new File(activity.pathView.getText().toString(), file.getName());
                        // A missing source only shows a toast and moves on. An existing target
                        // shows a toast and returns at once, leaving later paths unmoved and the
                        // list not refreshed.
                        if (!file.exists()) {
                            Toast.makeText(activity, activity.getString(R.string.file_paste_no_exist), Toast.LENGTH_SHORT).show();
                        } else if (!target.exists()) {
                            // renameTo moves the file or folder in one call; for moved files, the
                            // new path is scanned so the media store indexes it.
                            if (file.renameTo(target)) {
                                if (!target.isDirectory()) {
                                    MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, new String[]{FileUtils.getMimeType(target.getAbsolutePath())}, null);
                                    // The media_type extra picks the store table: 0 video, 1
                                    // audio, 2 images, and anything else, including the -1
                                    // default, the generic external files table.
                                    int intExtra = activity.getIntent().getIntExtra("media_type", -1);
                                    // Remove the old path from the media store
                                    activity.getContentResolver().delete(intExtra == 0 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : intExtra == 1 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : intExtra == 2 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : intExtra == 3 ? MediaStore.Files.getContentUri("external") : MediaStore.Files.getContentUri("external"), "_data= ?", new String[]{path});
                                }
                                successCount++;
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.file_paste_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.file_name_exist), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // After the loop, the file list is rebuilt from the saved browser directory
                    // and the action list is swapped for an empty adapter, so the paste actions
                    // disappear.
                    FileAdapter fileAdapter = new FileAdapter(activity, activity.loadFiles(Preferences.getBrowserDir(activity)));
                    activity.adapter = fileAdapter;
                    activity.binding.fileList.setAdapter(fileAdapter);
                    if (successCount > 0) {
                        Toast.makeText(activity, activity.getString(R.string.file_paste_success), Toast.LENGTH_SHORT).show();
                    }
                    FileActionAdapter emptyActions = new FileActionAdapter(activity, new ArrayList());
                    activity.binding.operationList.setAdapter(emptyActions);
                    emptyActions.notifyDataSetChanged();
                    return;
                } else {
                    return;
                }
            }
            // resetScanState is called before the loop and after every computeDirectorySize call,
            // so no directory scan follows another without a reset.
            FileUtils.resetScanState();
            Iterator<String> it = activity.selectedPaths.iterator();
            long total = 0;
            boolean fileLimit = false;
            // Stop summing once the selection exceeds 50 MB; then a progress dialog is shown
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String path = it.next();
                File file = new File(path);
                if (file.isDirectory()) {
                    total += FileUtils.computeDirectorySize(path);
                    FileUtils.resetScanState();
                } else {
                    total += file.length();
                }
                // 52428800 bytes is 50 * 1024 * 1024. For files of 30 MB and 25 MB, the total
                // reaches 55 MB after the second file, so summing stops there and the dialog is
                // shown.
                if (total > 52428800) {
                    fileLimit = true;
                    break;
                }
            }
            if (fileLimit) {
                View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_copy_progress, null, false);
                TextView titleView = inflate.findViewById(R.id.copy_title);
                activity.copyTipsView = inflate.findViewById(R.id.copy_tips);
                titleView.setText(R.string.copy_title);
                activity.copyTipsView.setText(R.string.copy_count);
                Dialog copyDialog = new Dialog(activity, R.style.dialogRound);
                activity.copyDialog = copyDialog;
                copyDialog.setContentView(inflate);
                // The progress dialog cannot be dismissed by back or outside taps; its cancel
                // button goes through ToolbarClickListener with the activity.
                activity.copyDialog.setCancelable(false);
                ((Button) inflate.findViewById(R.id.copy_cancel)).setOnClickListener(new ToolbarClickListener(2, activity));
                activity.copyDialog.show();
            }
            // The copy task starts whether or not the dialog was shown, targeting the directory in
            // the path view.
            CopyFilesTask copyFilesTask = new CopyFilesTask(activity, activity.copyTipsView, activity.pathView.getText().toString(), activity.selectedPaths);
            copyFilesTask.start();
        } else if (icon == R.drawable.ic_file_new_folder) {
            // The browser directory is read when the dialog opens, and that value is what the
            // confirm listener receives.
            String browserDir = Preferences.getBrowserDir(activity);
            View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_common_edit, null, false);
            ((TextView) inflate.findViewById(R.id.dialog_title)).setText(R.string.file_new_folder_title);
            EditText editText = inflate.findViewById(R.id.dialog_edit_text);
            editText.setHint(R.string.file_new_folder_hint);
            TextView cancelView = inflate.findViewById(R.id.dialog_cancel);
            cancelView.setText(R.string.file_cancel);
            TextView confirmView = inflate.findViewById(R.id.dialog_confirm);
            confirmView.setText(R.string.file_new_folder);
            confirmView.setTextColor(activity.getResources().getColor(R.color.black));
            Dialog dialog = new Dialog(activity, R.style.dialogRound);
            dialog.setContentView(inflate);
            cancelView.setOnClickListener(new DialogCloseListener(dialog, 1));
            confirmView.setOnClickListener(new PasteCreateFolderListener(activity, editText, browserDir, dialog));
            dialog.show();
        } else if (icon == R.drawable.ic_common_close) {
            activity.showCopyProgress();
        }
    }
}
