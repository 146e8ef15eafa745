/*
 * Renames one or more media files from the name typed in a dialog. The name is refused, with a
 * toast and the dialog left open, when it equals the original, is blank, or is changed by
 * FileUtils.sanitizeFileName. The first item becomes the typed base name plus a suffix. Each later
 * item becomes the base name followed by formatIndexedName for its position and its own extension.
 * Each successful rename updates the item, tells the activity and starts a media scan whose
 * callback removes the old path.
 */
package app.ui;

import android.app.Dialog;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valtetor.server.R;
import com.valtetor.server.activity.MediaFileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.common.helpers.FileUtils;
import app.model.MediaItem;
import app.text.StringUtils;

public final class RenameClickListener implements View.OnClickListener {
    public final MediaActionAdapter adapter;
    public final EditText nameInput;
    public final String originalName;
    public final String[] extensions;
    public final ArrayList items;
    public final Dialog dialog;

    public RenameClickListener(MediaActionAdapter adapter, EditText nameInput, String originalName, String[] extensions, ArrayList items, Dialog dialog) {
        this.adapter = adapter;
        this.nameInput = nameInput;
        this.originalName = originalName;
        this.extensions = extensions;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String newName = this.nameInput.getText().toString();
        if (this.originalName.equals(newName)) {
            Toast.makeText(this.adapter.context, this.adapter.context.getString(R.string.file_name_same), Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(newName.trim())) {
            Toast.makeText(this.adapter.context, this.adapter.context.getString(R.string.file_name_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        String safeName = FileUtils.sanitizeFileName(newName);
        if (!safeName.equals(newName)) {
            Toast.makeText(this.adapter.context, this.adapter.context.getString(R.string.file_invalid_file_name), Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: "trip.jpg" gives base "trip" and suffix ".jpg"; "trip" with no dot keeps the
        // whole name as base and takes extensions[0], so that array must then hold at least one
        // entry.
        int lastDotIndex = newName.lastIndexOf(".");
        String suffix;
        if (lastDotIndex != -1){
            suffix = newName.substring(lastDotIndex);
            newName = newName.substring(0, lastDotIndex);
        } else {
            suffix = this.extensions[0];
        }
        int successCount = 0;
        int failCount = 0;
        int fileNotExistCount = 0;
        // One-based: index 1 is the first item, which gets no number.
        int index = 1;
        // The list is raw and cast here, so every element must be a MediaItem.
        for (MediaItem item : (ArrayList<MediaItem>) this.items) {
            String path = item.path;
            if (index > 1) {
                // Later items keep their own extension, cut from the path after the last slash; a
                // path with no slash is passed over without being counted in any total, though
                // index still advances.
                int last = path.lastIndexOf("/");
                if (last != -1) {
                    String filename = path.substring(last + 1);
                    int idx = filename.lastIndexOf(".");
                    String suf;
                    if (idx != -1) {
                        suf = filename.substring(idx);
                    }else {
                        suf = "";
                    }
                    String numStr = MediaActionAdapter.formatIndexedName(index, suf);
                    File file = new File(path);
                    if (file.exists()) {
                        File toFile = new File(file.getParent(), newName + numStr);
                        // An existing target is never overwritten; that case and a false renameTo
                        // both count as a failure.
                        if (!toFile.exists() && file.renameTo(toFile)) {
                            String mimeType = FileUtils.getMimeType(toFile.getAbsolutePath());
                            // The scan registers the new path; once it completes, the old path is
                            // removed through the activity under its current category type.
                            MediaScannerConnection.scanFile(this.adapter.context, new String[]{toFile.getAbsolutePath()}, new String[]{mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    MediaFileActivity activity = RenameClickListener.this.adapter.activity;
                                    activity.deleteMedia(file.getAbsolutePath(), activity.categoryType);
                                }
                            });
                            // The item object is changed in place, so the list passed in now holds
                            // the new path and name.
                            item.path = toFile.getAbsolutePath();
                            item.name = toFile.getName();
                            this.adapter.activity.updateMediaItem(item);
                            successCount++;
                        } else {
                            failCount++;
                        }
                    } else {
                        fileNotExistCount++;
                    }
                }
            } else {
                // First item: parent folder kept, name is base plus suffix, e.g. "trip" + ".jpg".
                File file = new File(path);
                if (file.exists()) {
                    File toFile = new File(file.getParent(), StringUtils.concat(newName, suffix));
                    if (!toFile.exists() && file.renameTo(toFile)) {
                        String mimeType = FileUtils.getMimeType(toFile.getAbsolutePath());
                        MediaScannerConnection.scanFile(this.adapter.context, new String[]{toFile.getAbsolutePath()}, new String[]{mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                MediaFileActivity activity = RenameClickListener.this.adapter.activity;
                                activity.deleteMedia(file.getAbsolutePath(), activity.categoryType);
                            }
                        });
                        item.path = toFile.getAbsolutePath();
                        item.name = toFile.getName();
                        this.adapter.activity.updateMediaItem(item);
                        successCount++;
                    } else {
                        failCount++;
                    }
                } else {
                    fileNotExistCount++;
                }
            }
            index++;
        }
        // With no success there is no refresh or toast, but the dialog is still dismissed.
        if (successCount > 0){
            this.adapter.activity.refreshCategory();
            Toast.makeText(this.adapter.context, this.adapter.context.getString(R.string.file_rename_file_success), Toast.LENGTH_LONG).show();
        }
        String.format(Locale.getDefault(), "成功数量:%d,失败数量:%d,不存在文件:%d", successCount, failCount, fileNotExistCount);
        this.dialog.dismiss();
    }
}
