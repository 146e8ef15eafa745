/*
 * Renames one or more selected files or folders in BrowseFileActivity to a name typed in a dialog.
 * The name must differ from originalName, must not be blank and must come through sanitizeFileName
 * unchanged; it is then split into a prefix and a suffix. The first entry becomes prefix plus
 * suffix, and each later one becomes the prefix plus a numbered name from formatIndexedName with
 * its own extension. Each successful rename updates its FileItem in place and refreshes it in the
 * activity, and for files it also rescans media. Successes, failures and missing paths are counted
 * per entry.
 */
package app.listeners;

import android.app.Dialog;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valtetor.server.R;
import com.valtetor.server.activity.BrowseFileActivity;

import app.common.helpers.FileUtils;
import app.model.FileItem;
import app.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class RenameFileListener implements View.OnClickListener {
    public final BrowseFileActivity activity;
    public final EditText nameInput;
    public final String originalName;
    /**
     * Only extensions[0] is read, and only as the suffix when the typed name has no dot.
     */
    public final String[] extensions;
    public final ArrayList fileEntries;
    public final Dialog dialog;

    @Override
    public void onClick(View view) {
        String targetFileName = this.nameInput.getText().toString();
        if (!this.originalName.equals(targetFileName)) {
            if (!"".equals(targetFileName.trim())) {
                // A name is accepted only if sanitizeFileName leaves it unchanged, so any
                // character that function would alter rejects the input and keeps the dialog open.
                if (!FileUtils.sanitizeFileName(targetFileName).equals(targetFileName)) {
                    Toast.makeText(this.activity, this.activity.getString(R.string.file_invalid_file_name), 0).show();
                } else {
                    String suffix;
                    String prefix;
                    // The name is split at its last dot: "photo.old.jpg" gives prefix "photo.old"
                    // and suffix ".jpg", while "notes" gives prefix "notes" with extensions[0] as
                    // the suffix.
                    int position = targetFileName.lastIndexOf(".");
                    if (position != -1) {
                        suffix = targetFileName.substring(position);
                        prefix = targetFileName.substring(0, position);
                    } else {
                        suffix = this.extensions[0];
                        prefix = targetFileName;
                    }
                    // renameIndex starts at 1 and rises once per entry; only index 1 takes the
                    // plain name, and entries 2 and up take numbered names.
                    int renameIndex = 1;
                    int successCount = 0;
                    int renameFailCount = 0;
                    int fileNotExistCount = 0;
                    Iterator iterator = this.fileEntries.iterator();
                    while (iterator.hasNext()) {
                        FileItem fileItem = (FileItem) iterator.next();
                        String filePath = fileItem.path;
                        if (renameIndex > 1) {
                            // Every item after the first keeps its own extension and gets a numbered name
                            int index = filePath.lastIndexOf("/");
                            // An entry whose path has no slash is skipped without changing any
                            // counter.
                            if (index != -1) {
                                String fileName = filePath.substring(index + 1);
                                int dotIndex = fileName.lastIndexOf(".");
                                if (dotIndex != -1) {
                                    // A later entry's suffix comes from its own file name, or is
                                    // empty when that name has no dot, so the extension of the
                                    // first entry is not copied onto the others.
                                    suffix = fileName.substring(dotIndex);
                                } else {
                                    suffix = "";
                                }
                                targetFileName = BrowseFileActivity.formatIndexedName(Integer.valueOf(renameIndex), suffix);
                                final File file = new File(filePath);
                                if (!file.exists()) {
                                    fileNotExistCount++;
                                } else if (file.isDirectory()) {
                                    // A later directory gets the prefix plus the numbered name
                                    // with an empty suffix.
                                    File directory = new File(file.getParent(), prefix + BrowseFileActivity.formatIndexedName(Integer.valueOf(renameIndex), ""));
                                    // The rename is counted as a failure when the target already
                                    // exists, so an existing entry is never overwritten.
                                    if (!directory.exists() && file.renameTo(directory)) {
                                        fileItem.path = directory.getAbsolutePath();
                                        fileItem.name = directory.getName();
                                        fileItem.isDirectory = true;
                                        BrowseFileActivity.refreshItem(this.activity, fileItem);
                                        successCount++;
                                    } else {
                                        renameFailCount++;
                                    }
                                } else {
                                    // The new name is the prefix plus formatIndexedName of the
                                    // index and the entry's own suffix.
                                    File newFile = new File(file.getParent(), prefix + targetFileName);
                                    if (newFile.exists() || !file.renameTo(newFile)) {
                                        renameFailCount++;
                                    } else {
                                        String mimeType = FileUtils.getMimeType(newFile.getAbsolutePath());
                                        // The new path is scanned with its MIME type, and once the
                                        // scan completes the callback removes the old path's media
                                        // record.
                                        MediaScannerConnection.scanFile(this.activity, new String[]{
                                                newFile.getAbsolutePath()
                                        }, new String[]{
                                                mimeType
                                        }, new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String filePath, Uri uri) {
                                                RenameFileListener.this.activity.deleteMediaByPath(file.getAbsolutePath(), -1);
                                            }
                                        });
                                        // The FileItem is changed in place and passed to
                                        // refreshItem so the list shows the new name.
                                        fileItem.path = newFile.getAbsolutePath();
                                        fileItem.name = newFile.getName();
                                        BrowseFileActivity.refreshItem(this.activity, fileItem);
                                        successCount++;
                                    }
                                }
                            }
                        } else {
                            final File file = new File(filePath);
                            if (!file.exists()) {
                                fileNotExistCount++;
                            } else if (file.isDirectory()) {
                                // The first directory takes the bare prefix; for example, typing
                                // "notes.txt" for a directory renames it to "notes".
                                File directory = new File(file.getParent(), prefix);
                                if (!directory.exists() && file.renameTo(directory)) {
                                    fileItem.path = directory.getAbsolutePath();
                                    fileItem.name = directory.getName();
                                    fileItem.isDirectory = true;
                                    BrowseFileActivity.refreshItem(this.activity, fileItem);
                                    successCount++;
                                } else {
                                    renameFailCount++;
                                }
                            } else {
                                // The first file takes prefix plus suffix, which rebuilds the
                                // typed name when it has a dot and adds extensions[0] when it has
                                // none.
                                File newFile = new File(file.getParent(), StringUtils.concat(prefix, suffix));
                                if (newFile.exists() || !file.renameTo(newFile)) {
                                    renameFailCount++;
                                } else {
                                    String mimeType = FileUtils.getMimeType(newFile.getAbsolutePath());
                                    MediaScannerConnection.scanFile(this.activity, new String[]{
                                            newFile.getAbsolutePath()
                                    }, new String[]{
                                            mimeType
                                    }, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String filePath, Uri uri) {
                                            RenameFileListener.this.activity.deleteMediaByPath(file.getAbsolutePath(), -1);
                                        }
                                    });
                                    fileItem.path = newFile.getAbsolutePath();
                                    fileItem.name = newFile.getName();
                                    BrowseFileActivity.refreshItem(this.activity, fileItem);
                                    successCount++;
                                }
                            }
                        }
                        renameIndex++;
                    }
                    // The success toast and resetSelectionTitle need at least one rename, so a run
                    // where every rename fails closes the dialog without a message.
                    if (successCount > 0) {
                        this.activity.resetSelectionTitle();
                        Toast.makeText(this.activity, this.activity.getString(R.string.file_rename_file_success), 1).show();
                    }
                    String.format(Locale.getDefault(), "成功数量:%d,失败数量:%d,不存在文件:%d", new Object[]{
                            Integer.valueOf(successCount), Integer.valueOf(renameFailCount), Integer.valueOf(fileNotExistCount)
                    });
                    // Any attempt that passes validation ends selection mode and closes the
                    // dialog, while the three validation failures leave it open for another try.
                    this.activity.exitSelectionMode();
                    this.dialog.dismiss();
                }
            } else {
                Toast.makeText(this.activity, this.activity.getString(R.string.file_name_empty), 0).show();
            }
        } else {
            Toast.makeText(this.activity, this.activity.getString(R.string.file_name_same), 0).show();
        }
    }

    public RenameFileListener(BrowseFileActivity browseFileActivity, EditText editText, String originalName, String[] extensions, ArrayList fileEntries, Dialog dialog) {
        this.activity = browseFileActivity;
        this.nameInput = editText;
        this.originalName = originalName;
        this.extensions = extensions;
        this.fileEntries = fileEntries;
        this.dialog = dialog;
    }
}
