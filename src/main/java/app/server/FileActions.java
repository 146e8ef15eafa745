/*
 * Performs file operations on local storage (batch and single deletion, directory creation and
 * renaming) and reports each outcome as a JSON string. Each string holds a numeric result, where 0
 * is success and a negative value is failure, plus a localized tips message. After a deletion,
 * removeFromMediaStore drops the file's media index row or, if none was removed, asks the media
 * scanner to rescan the path. After a rename, notifyMediaScanner requests a rescan of both paths.
 * Every method is static, and no state is shared between calls.
 */
package app.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;

import com.valtetor.server.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateFormatter;

public final class FileActions {

    /**
     * mediaType picks the MediaStore collection: 0 is video, 1 is audio, 2 is images, and 3 or any
     * other value falls back to the generic external files collection.
     */
    public static void removeFromMediaStore(int mediaType, Context context, String filePath) {
        Uri uri;
        if(mediaType==0) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if(mediaType==1) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if(mediaType==2) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if(mediaType==3) {
            uri = MediaStore.Files.getContentUri("external");
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }
        // Matches the row whose _data column equals the path exactly; the path is passed as a
        // selection argument rather than concatenated into the clause.
        String where = "_data= ?";
        int rows = context.getContentResolver().delete(uri, where, new String[]{filePath});
        // When no row was removed from the chosen collection, a scan request for the path is
        // broadcast so the media index can reconcile it another way.
        if(rows<=0) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(filePath));
            intent.setData(contentUri);
            context.sendBroadcast(intent);
        }
    }

    /**
     * files is a comma-separated list of paths, so a path containing a comma is split in two, and
     * trailing empty entries are dropped by split.
     */
    public static String batchDeleteFiles(int mediaType, Context context, String files) {
        JSONObject jsonObject = new JSONObject();
        try {
            int successCount = 0;
            String[] paths = files.split(",");
            int totalCount = paths.length;
            for(String filePath : paths) {
                File file = new File(filePath);
                if(file.exists()){
                    boolean flag = file.delete();
                    if(flag){
                        successCount++;
                        removeFromMediaStore(mediaType, context, filePath);
                    }
                } else {
                    // A path that no longer exists is not counted as a success, yet its media
                    // entry is still removed.
                    removeFromMediaStore(mediaType, context, filePath);
                }
            }
            // Example: three paths with two deleted give -2, all three give 0, and none give -1.
            // An empty string splits into one empty path that does not exist, so the result is -1.
            if(successCount==totalCount){
                jsonObject.put("result", 0);
                jsonObject.put("tips", context.getString(R.string.file_action_tips_batch_delete_file_success));
            } else {
                if(successCount==0){
                    jsonObject.put("result", -1);
                    jsonObject.put("tips", context.getString(R.string.file_action_tips_batch_delete_file_failed));
                } else {
                    jsonObject.put("result", -2);
                    jsonObject.put("tips", context.getString(R.string.file_action_tips_batch_delete_file_not_all));
                }
            }
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned below.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Creates a single directory called name inside dir; mkdir does not create any missing
     * intermediate levels.
     */
    public static String createDirectory(Context context, String dir, String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            File file = new File(dir);
            if(file.exists()) {
                File newDir = new File(file.getAbsolutePath(), name);
                // Any existing entry with that name, file or directory, is reported as already
                // existing and is not reused.
                if(!newDir.exists()) {
                    boolean flag = newDir.mkdir();
                    if(flag) {
                        jsonObject.put("result", 0);
                        jsonObject.put("name", name);
                        jsonObject.put("path", newDir.getAbsolutePath());
                        // Size is the length the file system reports for the new directory entry,
                        // formatted for the device locale and upper-cased.
                        jsonObject.put("size", Formatter.formatFileSize(context, newDir.length()).toUpperCase());
                        jsonObject.put("date", DateFormatter.formatDate(newDir.lastModified()));
                        jsonObject.put("tips", context.getString(R.string.file_action_tips_create_dir_success));
                    }else{
                        jsonObject.put("result", -1);
                        jsonObject.put("tips", context.getString(R.string.file_action_tips_create_dir_failed)+newDir.getAbsolutePath());
                    }
                } else {
                    jsonObject.put("result", -1);
                    jsonObject.put("tips", context.getString(R.string.file_action_tips_create_dir_exist));
                }
            } else {
                jsonObject.put("result", -1);
                jsonObject.put("tips", context.getString(R.string.file_action_tips_delete_file_not_found));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String deleteFile(int mediaType, Context context, String filePath) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Accepts paths carrying the browseFile?filepath= prefix by stripping it before
            // resolving the file.
            if(filePath.startsWith("browseFile?filepath=")){
                filePath = filePath.replace("browseFile?filepath=", "");
            }
            File file = new File(filePath);
            if(file.exists()) {
                // Directories are refused, so only regular files are deleted by this method.
                if(file.isDirectory()) {
                    jsonObject.put("result", -1);
                    jsonObject.put("tips", context.getString(R.string.file_action_tips_delete_dir_not_support));
                } else {
                    boolean flag = file.delete();
                    if(flag) {
                        jsonObject.put("result", 0);
                        jsonObject.put("tips", context.getString(R.string.file_action_tips_delete_file_success));
                        // Media index cleanup runs only after the delete call has returned true.
                        removeFromMediaStore(mediaType, context, filePath);
                    }else{
                        jsonObject.put("result", -1);
                        jsonObject.put("tips", context.getString(R.string.file_action_tips_delete_file_failed));
                    }
                }
            } else {
                jsonObject.put("result", -1);
                jsonObject.put("tips", context.getString(R.string.file_action_tips_delete_file_not_found));
                // A missing file still reports failure, but its media entry is purged so entries
                // left behind by deletions elsewhere are cleared.
                removeFromMediaStore(mediaType, context, filePath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String renameFile(Context context, String filePath, String newName) {
        JSONObject jsonObject = new JSONObject();
        try {
            File file = new File(filePath);
            if(file.exists()) {
                // The new name is resolved against the original file's parent directory, so a
                // plain name keeps the file in the same folder.
                File newFile = new File(file.getParent(), newName);
                String newFilePath = newFile.getAbsolutePath();
                // Refuses to overwrite an existing target; renameTo is reached only when the new
                // path is free.
                if(newFile.exists()) {
                    jsonObject.put("result", -1);
                    jsonObject.put("tips", context.getString(R.string.file_action_tips_rename_file_exist));
                } else {
                    boolean flag = file.renameTo(newFile);
                    if(flag) {
                        jsonObject.put("result", 0);
                        jsonObject.put("path", newFile.getAbsolutePath());
                        jsonObject.put("name", newName);
                        jsonObject.put("tips", context.getString(R.string.file_action_tips_rename_file_success));
                        // Rescans both paths so the media index can update the old and the new
                        // locations.
                        notifyMediaScanner(context, filePath, newFilePath);
                    }else{
                        jsonObject.put("result", -1);
                        jsonObject.put("tips", context.getString(R.string.file_action_tips_rename_file_failed));
                    }
                }
            } else {
                jsonObject.put("result", -1);
                jsonObject.put("tips", context.getString(R.string.file_action_tips_rename_file_not_found));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 通知系统更新媒体库中的文件
     * @param oldFilePath 旧文件路径
     * @param newFilePath 新文件路径
     */
    public static void notifyMediaScanner(Context context, String oldFilePath, String newFilePath) {
        // A separate Intent is built for each path, because each broadcast carries a single data
        // URI.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File newFile = new File(newFilePath);
        Uri uri = Uri.fromFile(newFile);
        intent.setData(uri);
        context.sendBroadcast(intent);

        intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File oldFile = new File(oldFilePath);
        uri = Uri.fromFile(oldFile);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }
}
