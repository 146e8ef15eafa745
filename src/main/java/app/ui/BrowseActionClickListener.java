/*
 * Reads the tapped tile's action at its current position and branches on the icon. Copy and cut
 * only record pendingAction and swap the bar. Paste then either starts a CopyFilesTask thread,
 * with a progress dialog for large selections, or moves each selected path with renameTo on the
 * main thread and rebuilds the listing. New folder, rename and delete open dialogs whose confirm
 * buttons hand off to separate listeners, with rename and delete passing the current adapter's
 * selectedItems. Close calls exitSelectionMode, and more opens the share menu.
 */
package app.ui;

import android.app.Dialog;
import android.media.MediaScannerConnection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetor.server.R;
import com.valtetor.server.activity.BrowseFileActivity;

import app.common.helpers.FileUtils;
import app.common.helpers.Preferences;
import app.listeners.ToolbarClickListener;
import app.listeners.DialogDismissListener;
import app.listeners.DialogCloseListener;
import app.listeners.CreateFolderListener;
import app.listeners.RenameTextWatcher;
import app.listeners.RenameFileListener;
import app.listeners.DeleteFilesListener;
import app.model.FileAction;
import app.model.FileItem;
import app.tasks.CopyFilesTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles taps on the file action bar. It picks the action by icon and works on the
 * BrowseFileActivity state: selectedPaths, pendingAction, pathLabel and the list adapter.
 */
public final class BrowseActionClickListener implements View.OnClickListener {

    /**
     * The adapter supplies the action list and the activity; the holder supplies the tapped tile's
     * current position.
     */
    public final BrowseActionAdapter adapter;
    public final BrowseActionAdapter.BrowseActionViewHolder holder;

    public BrowseActionClickListener(BrowseActionAdapter adapter, BrowseActionAdapter.BrowseActionViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View v) {
        // The position is read on every tap rather than captured at creation, because the holder
        // may since have been rebound to another position.
        final int position = holder.getAdapterPosition();
        final FileAction item = adapter.actions.get(position);
        // Branches are matched against drawable ids in order. An icon that matches none of them
        // makes the tap do nothing.
        final int icon = item.icon;
        final BrowseFileActivity activity = adapter.activity;
        if (icon == R.drawable.ic_file_paste) {
            // 粘贴，这个可以是复制ctrl+C，也可以是剪切ctrl+X，所以这里要判断一下
            final String action = activity.getIntent().getStringExtra("action");
            // Copy wins when either source says copy. With extra "cut" and pendingAction 0 this
            // still copies; cut runs only when neither the extra is "copy" nor pendingAction is 0.
            if ("copy".equals(action) || activity.pendingAction == 0) { // COPY
                // Scan state is reset before counting and again after every directory, so each
                // computeDirectorySize call starts from a reset state.
                FileUtils.resetScanState();
                // confirmSize turns true only when the running total passes the limit, and sum
                // counts bytes.
                boolean confirmSize = false;
                long sum = 0L;
                // Sizes are summed on the main thread. The loop stops as soon as the threshold is
                // passed, because only that decision matters. For example, 30 MiB + 25 MiB = 55
                // MiB exceeds the limit and breaks after the second path.
                for (String path : activity.selectedPaths) { // 这里不考虑多线程统计文件，主线程统计
                    // Each path is rechecked on disk here. A file that no longer exists has length
                    // 0 and adds nothing.
                    File file = new File(path);
                    if (file.isDirectory()) {
                        sum += FileUtils.computeDirectorySize(path); // 统计目录文件大小，B为单位
                        FileUtils.resetScanState();
                    } else {
                        sum += file.length(); // B为单位
                    }
                    // The limit is 50 * 1024 * 1024 = 52,428,800 bytes. The test is strict, so
                    // exactly 50 MiB copies without a dialog.
                    if (sum > 50 * 1024 * 1024L) { // 大于50M，显示进度框
                        // Breaking early leaves sum below the true total. That does not matter,
                        // because sum is not read after the loop.
                        confirmSize = true;
                        break;
                    }
                }
                // Small copies show no dialog, but the copy task below starts in both cases.
                if (confirmSize) {
                    // 进度框
                    final LayoutInflater inflater = LayoutInflater.from(activity);
                    // Inflated with a null root, since the Dialog supplies the parent when
                    // setContentView runs.
                    final View dialogView = inflater.inflate(R.layout.dialog_copy_progress, null, false);
                    final TextView titleView = dialogView.findViewById(R.id.copy_title);
                    final TextView tipView = dialogView.findViewById(R.id.copy_tips);
                    // The tips view is stored on the activity, and that stored field is what gets
                    // passed to CopyFilesTask. Without a dialog, the task gets whatever titleLabel
                    // already held.
                    activity.titleLabel = tipView;
                    titleView.setText(R.string.copy_title);
                    // The tip starts with the copy_count text, and CopyFilesTask later overwrites
                    // it with "done/total".
                    tipView.setText(R.string.copy_count);

                    final Dialog dialog = new Dialog(activity, R.style.dialogRound);
                    // Kept on the activity so that code outside this branch can reach the dialog
                    // later.
                    activity.progressDialog = dialog;
                    dialog.setContentView(dialogView);
                    // Back presses and outside taps cannot close the dialog. The copy_cancel view
                    // is the only control offered.
                    dialog.setCancelable(false);

                    final View cancelView = dialogView.findViewById(R.id.copy_cancel);
                    // The cancel tap goes to ToolbarClickListener with code 0. This branch itself
                    // never dismisses the dialog or touches the copy thread.
                    cancelView.setOnClickListener(new ToolbarClickListener(0, activity));

                    // 显示进度框
                    dialog.show();
                }
                // 开始复制
                new CopyFilesTask(activity, activity.titleLabel, activity.pathLabel.getText().toString(), activity.selectedPaths).start();

            } else if ("cut".equals(action) || activity.pendingAction == 1) { // CUT
                // 剪切
                int count = 0;
                // Each source is moved into the directory shown in pathLabel and keeps its own
                // name.
                for (String path : activity.selectedPaths) {
                    // 剪切文件
                    File src = new File(path);
                    // msg holds the toast text for the two failure cases. A successful move
                    // continues before reaching the toast.
                    int msg;
                    if (src.exists()) {
                        // For example, "/x/a.txt" pasted while pathLabel shows "/y" becomes
                        // "/y/a.txt".
                        File dst = new File(activity.pathLabel.getText().toString(), src.getName());
                        // A name clash aborts the whole paste at once. Files moved earlier stay
                        // moved, and the refresh and action-bar reset below are skipped.
                        if (dst.exists()) {
                            // 名称重复
                            Toast.makeText(activity, activity.getString(R.string.file_name_exist), Toast.LENGTH_SHORT).show();
                            // Returning here also skips the success toast, even when earlier files
                            // were moved.
                            return;
                        } else {
                            // renameTo reports failure by returning false, not by throwing. It can
                            // fail, for example, when source and target are on different mount
                            // points.
                            if (src.renameTo(dst)) {
                                // Only moved files update the media store. The new path is scanned
                                // with its MIME type, and the old path is removed using the
                                // media_type extra, which is -1 when absent.
                                if (!dst.isDirectory()) { // 只考虑文件，不考虑文件夹
                                    final String absolutePath = dst.getAbsolutePath();
                                    final String mimeType = FileUtils.getMimeType(absolutePath);
                                    // scanFile returns without waiting, and the null callback
                                    // means its result is never checked.
                                    MediaScannerConnection.scanFile(activity, new String[]{absolutePath}, new String[]{mimeType}, null);
                                    // Removal uses the old path; dst has already been scanned
                                    // under its new one.
                                    activity.deleteMediaByPath(path, activity.getIntent().getIntExtra("media_type", -1));
                                }
                                // count is used only for the success toast after the loop.
                                count++;
                                continue;
                            } else {
                                // A failed or missing source only shows a toast. The loop goes on
                                // with the next path.
                                msg = R.string.file_paste_failed;
                            }
                        }
                    } else {
                        // A source that vanished after it was selected is reported, but the other
                        // moves go on.
                        msg = R.string.file_paste_no_exist;
                    }
                    // 失败
                    Toast.makeText(activity, activity.getString(msg), Toast.LENGTH_SHORT).show();
                }
                // 刷新当前目录
                ArrayList<FileItem> list = activity.listFileItems(Preferences.getBrowserDir(activity));
                // The listing is rebuilt from the saved browser directory into a new list adapter.
                // This replaces the old adapter together with its selectedItems.
                adapter.activity.adapter = new BrowseFileListAdapter(adapter.activity, list);
                // The refreshed listing comes from the saved browser directory, not from
                // pathLabel, so moved files appear only when both name the same folder.
                adapter.activity.binding.fileList.setAdapter(adapter.activity.adapter);
                // With nothing moved there is no success toast; only the per-path failure toasts,
                // if any, are shown.
                if (count > 0) {
                    Toast.makeText(activity, activity.getString(R.string.file_paste_success), Toast.LENGTH_SHORT).show();
                }
                // 重置界面
                final BrowseActionAdapter emptyActions = new BrowseActionAdapter(activity, new ArrayList<>());
                // An empty action adapter clears the action bar once a cut finishes.
                activity.binding.operationList.setAdapter(emptyActions);
                emptyActions.notifyDataSetChanged();
            }

        } else if (icon == R.drawable.ic_file_new_folder) {
            // 新建文件夹
            final String dir = Preferences.getBrowserDir(activity); // 当前目录
            // The directory is captured when the dialog opens, and CreateFolderListener creates
            // the folder there.
            final LayoutInflater inflater = LayoutInflater.from(activity);
            // The dialog_common_edit layout is shared with rename; only the texts and listeners
            // differ between the two.
            final View dialogView = inflater.inflate(R.layout.dialog_common_edit, null, false);
            final TextView titleView = dialogView.findViewById(R.id.dialog_title);
            titleView.setText(R.string.file_new_folder_title);

            final EditText inputText = dialogView.findViewById(R.id.dialog_edit_text);
            inputText.setHint(R.string.file_new_folder_hint);

            final TextView cancelView = dialogView.findViewById(R.id.dialog_cancel);
            cancelView.setText(R.string.file_cancel);
            final TextView acceptView = dialogView.findViewById(R.id.dialog_confirm);
            acceptView.setText(R.string.file_new_folder);
            acceptView.setTextColor(activity.getResources().getColor(R.color.black));

            // Unlike the copy progress dialog, this dialog is not stored on the activity; only its
            // two listeners hold it.
            final Dialog dialog = new Dialog(activity, R.style.dialogRound);
            dialog.setContentView(dialogView);

            cancelView.setOnClickListener(new DialogDismissListener(dialog, 0));
            acceptView.setOnClickListener(new CreateFolderListener(activity, inputText, dir, dialog));
            dialog.show();

        } else if (icon == R.drawable.ic_common_close) {
            // 全部取消
            activity.exitSelectionMode();
            return;
        } else if (icon == R.drawable.ic_file_copy) {
            // 复制
            activity.pendingAction = 0;
            // Copy and cut only record pendingAction (0 = copy, 1 = cut) for the paste branch. No
            // file is touched until paste.
            activity.showActionButtons(3);
            // Copy and cut share these two follow-up calls, so the bar and title change the same
            // way for both; only pendingAction differs.
            activity.resetSelectionTitle();
        } else if (icon == R.drawable.ic_file_cut) {
            // 剪切
            activity.pendingAction = 1;
            activity.showActionButtons(3);
            activity.resetSelectionTitle();
        } else if (icon == R.drawable.ic_file_rename) {
            // The count comes from selectedPaths, while the items passed to RenameFileListener
            // come from the list adapter's selectedItems.
            final ArrayList<FileItem> selectedItems = adapter.activity.adapter.selectedItems;
            // 重命名，单选和多选的弹出框和逻辑都不一样
            int size = activity.selectedPaths.size();
            if (size == 0) {
                // 未选择
                Toast.makeText(activity, activity.getString(R.string.file_no_selected_name), Toast.LENGTH_SHORT).show();
            } else {
                final LayoutInflater inflater = LayoutInflater.from(activity);
                final View dialogView = inflater.inflate(R.layout.dialog_common_edit, null, false);
                final TextView titleView = dialogView.findViewById(R.id.dialog_title);
                // The title depends on the selectedPaths count: 1 gives the single-rename title,
                // and 2 or more give the batch title.
                titleView.setText(size == 1 ? R.string.file_rename_single_title : R.string.file_rename_batch_title);

                titleView.setHint(R.string.file_rename_single_hint);

                // The first selected path seeds the input. "dir/photo.jpg" gives the name
                // "photo.jpg" and ext ".jpg"; "README" gives ext "". ".bashrc" makes the whole
                // name the extension.
                final String firstPath = activity.selectedPaths.get(0); // 这里取第一个做提示
                // lastIndexOf returns -1 for a path with no slash, and the +1 makes it 0, so the
                // whole path becomes the name.
                final String firstName = firstPath.substring(firstPath.lastIndexOf("/") + 1);
                // This is a one-element array, so the watcher and the accept listener receive the
                // same mutable slot.
                final String[] ext = {""}; // 扩展名
                // The last dot wins, so "a.tar.gz" gives ext ".gz".
                int extIndex = firstName.lastIndexOf(".");
                if (extIndex != -1) {
                    ext[0] = firstName.substring(extIndex);
                }

                final EditText inputText = dialogView.findViewById(R.id.dialog_edit_text);
                final TextView contentView = dialogView.findViewById(R.id.dialog_content);
                inputText.setHint(R.string.file_rename_single_hint);
                // With several items selected, the input still shows only the first item's full
                // name.
                inputText.setText(firstName);
                // The watcher is attached after setText, so prefilling the name does not trigger
                // it.
                final RenameTextWatcher textWatcher = new RenameTextWatcher(activity, size, inputText, firstName, contentView, ext);
                inputText.addTextChangedListener(textWatcher);

                // The batch description is shown only when more than one path is selected.
                if (size > 1) { // 多选
                    contentView.setText(R.string.file_rename_batch_description);
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    contentView.setText("");
                    contentView.setVisibility(View.GONE);
                }
                final TextView acceptView = dialogView.findViewById(R.id.dialog_confirm);
                final TextView cancelView = dialogView.findViewById(R.id.dialog_cancel);
                cancelView.setText(R.string.file_cancel);
                acceptView.setText(R.string.file_rename);
                acceptView.setTextColor(activity.getResources().getColor(R.color.black));

                final Dialog dialog = new Dialog(activity, R.style.dialogRound);
                dialog.setContentView(dialogView);

                // Cancel uses DialogDismissListener with code 1 here, where the new-folder dialog
                // uses code 0.
                cancelView.setOnClickListener(new DialogDismissListener(dialog, 1));
                acceptView.setOnClickListener(new RenameFileListener(activity, inputText, firstName, ext, selectedItems, dialog));
                dialog.show();
            }
            // This is set even when nothing was selected and no dialog opened.
            activity.pendingAction = 4;
        } else if (icon == R.drawable.ic_file_delete) {
            // 删除
            activity.pendingAction = 3;
            // selectedItems is the current adapter's own list object, not a copy, and
            // DeleteFilesListener later receives that same object.
            final ArrayList<FileItem> selectedItems = adapter.activity.adapter.selectedItems;
            // This count comes from selectedItems, not selectedPaths.
            final int selectedCount = selectedItems.size();
            if (selectedCount == 0) {
                // 未选择
                Toast.makeText(activity, activity.getString(R.string.file_no_selected_name), Toast.LENGTH_SHORT).show();
            } else {
                // 弹出提示框
                final LayoutInflater inflater = LayoutInflater.from(activity);
                final View dialogView = inflater.inflate(R.layout.dialog_common_info, null, false);

                final TextView acceptView = dialogView.findViewById(R.id.dialog_confirm);
                final TextView cancelView = dialogView.findViewById(R.id.dialog_cancel);
                final TextView titleView = dialogView.findViewById(R.id.dialog_title);
                final TextView contentView = dialogView.findViewById(R.id.dialog_content);
                cancelView.setText(R.string.cancel);
                acceptView.setText(R.string.delete);
                // Opaque red ARGB marks the destructive button.
                acceptView.setTextColor(0xFFFF0000);

                String title, desc;
                // Exactly one selected item gives the single-delete title; otherwise the batch
                // title embeds the count, for example 3.
                if (selectedCount == 1) {
                    // 单选
                    titleView.setText(R.string.file_delete_single_title);
                    // One item reads as "delete <name>". Several read as the first name plus the
                    // count, for example "a.txt" and 3.
                    desc = String.format(activity.getString(R.string.file_delete_ask), selectedItems.get(0).name);
                } else {
                    // 多选
                    titleView.setText(String.format(activity.getString(R.string.file_delete_batch_title), selectedCount));
                    desc = String.format(activity.getString(R.string.file_delete_more_ask), selectedItems.get(0).name, selectedCount);
                }
                contentView.setText(desc);
                final Dialog dialog = new Dialog(activity, R.style.dialogRound);
                dialog.setContentView(dialogView);
                // Cancel uses DialogCloseListener here, not the DialogDismissListener used by the
                // rename and new-folder dialogs.
                cancelView.setOnClickListener(new DialogCloseListener(dialog, 0));
                // selectedCount is fixed when the dialog is built, while selectedItems is the live
                // list.
                acceptView.setOnClickListener(new DeleteFilesListener(activity, selectedCount, selectedItems, dialog));
                // 显示删除框
                dialog.show();
            }
            activity.pendingAction = 3;
        } else if (icon == R.drawable.ic_file_more) {
            // 更多
            adapter.activity.openShareMenuDialog(v);
            // pendingAction becomes 5 after the share menu is opened.
            activity.pendingAction = 5;
        }
    }
}
