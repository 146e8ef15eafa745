/*
 * Loads the ten most recently modified files from the external MediaStore collection into FileItem
 * objects. Video and image items also get a square thumbnail. The results are appended to the
 * caller's list. That same list becomes the adapter's data, and the adapter is then told to
 * redraw. Because it runs as a Runnable that changes the adapter, the caller decides which thread
 * it runs on.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import app.common.helpers.BitmapUtils;
import app.compat.CursorCompat;
import app.model.FileItem;
import app.ui.ColoredFileAdapter;

import com.valtetor.server.ui.home.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Media recent load task.
 */
public final class MediaLoadTask implements Runnable {

    public final HomeFragment fragment;
    /**
     * Shared with the caller and with the adapter after run. New items are added to whatever the
     * list already holds.
     */
    public final List items;
    public final ColoredFileAdapter adapter;

    public MediaLoadTask(HomeFragment fragment, ArrayList files, ColoredFileAdapter adapter) {
        this.fragment = fragment;
        this.items = files;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        int state = HomeFragment.STATE_OK;
        ArrayList<FileItem> sdRecentList = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MEDIA_TYPE};
        @SuppressLint("Recycle") Cursor cursor = null;
        // API 29 and newer pass limit, offset and a descending DATE_MODIFIED sort as Bundle query
        // arguments. Older versions add " desc limit 10 " to the sort-order string, which puts the
        // limit into the ORDER BY clause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Bundle bundle = new Bundle();
            bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, 10);
            bundle.putInt(ContentResolver.QUERY_ARG_OFFSET, 0);
            bundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.MediaColumns.DATE_MODIFIED});
            bundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            cursor = CursorCompat.query(fragment.requireActivity().getContentResolver(), uri, projection, bundle);
        } else {
            cursor = fragment.requireActivity().getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc limit " + 10 + " ");
        }

        // A null cursor adds no items, but the list is still handed to the adapter below. The
        // finally block closes the cursor even when reading a row throws.
        if (null != cursor) try {
            while (cursor.moveToNext()) {
                FileItem fileItem = new FileItem();
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                int mediaId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                // DATE_MODIFIED is in seconds, while FileItem.lastModified takes milliseconds. For
                // example, 5 becomes 5000.
                long mediaModifyTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000;
                int mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
                // Falls back to the text after the last slash: "/sdcard/a/b.mp4" gives "b.mp4".
                // With no slash, lastIndexOf returns -1, so the whole path is used.
                if (null == displayName || "".equals(displayName)) {
                    displayName = path.substring(path.lastIndexOf("/") + 1);
                }
                fileItem.path = path;
                fileItem.name = displayName;
                fileItem.size = fileSize;
                fileItem.isDirectory = false;
                fileItem.lastModified = mediaModifyTime;
                Bitmap icon = null;
                // Type codes: 0 video, 1 audio, 2 picture, 3 document, 4 other. Only video and
                // image rows query a thumbnail. The others keep thumbnail unset.
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    icon = MediaStore.Video.Thumbnails.getThumbnail(fragment.requireActivity().getContentResolver(), mediaId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                    if (null != icon) {
                        // Cropped to a square of fragment.gridItemSize. When no thumbnail is
                        // returned, the null is stored as is.
                        icon = BitmapUtils.centerCropSquare(icon, fragment.gridItemSize);
                    }
                    fileItem.thumbnail = icon;
                    fileItem.type = 0; // video
                } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    icon = MediaStore.Images.Thumbnails.getThumbnail(fragment.requireActivity().getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    if (null != icon) {
                        icon = BitmapUtils.centerCropSquare(icon, fragment.gridItemSize);
                    }
                    fileItem.thumbnail = icon;
                    fileItem.type = 2; // picture
                } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                    fileItem.type = 1; // audio
                } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_DOCUMENT) {
                    fileItem.type = 3; // document
                } else {
                    fileItem.type = 4; // other
                }
                sdRecentList.add(fileItem);
            }
        } finally {
            cursor.close();
        }
        // Items are appended, not replacing earlier contents, so the adapter sees old entries plus
        // these.
        items.addAll(sdRecentList);
        // The adapter gets the same list instance, not a copy, so later changes to items show in
        // the adapter.
        adapter.files = items;
        Integer count = items.size();
        adapter.notifyDataSetChanged();
    }
}
