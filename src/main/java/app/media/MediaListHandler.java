/*
 * Builds what an on-device HTTP server sends for its file pages: an HTML fragment listing recorded
 * downloads, and JSON pages of images and videos read from the MediaStore. listImages and
 * listVideos take the same path: read the page number from the request's "p" parameter, count
 * every row to update totalImages or totalVideos, query one page of 20 rows sorted newest first,
 * and make sure each item has a cached square JPEG thumbnail. They then turn the collected
 * MediaItems into JSON objects with values plus localized labels. Host and port are fixed in the
 * constructor and used to build absolute item URLs.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;

import app.common.helpers.BitmapUtils;
import app.common.helpers.FormatUtils;
import app.common.helpers.Preferences;
import app.common.helpers.TransferDatabase;

import com.valtetor.server.R;

import app.compat.CursorCompat;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.FileItem;
import app.model.MediaItem;

import app.util.DateFormatter;

/**
 * Holds the context used for resources, content queries and storage paths, plus the server address
 * captured when the instance is created; the two totals are the only fields that change after
 * construction.
 */
public final class MediaListHandler extends Object {
    public final Context context;
    /**
     * Host and port are read once in the constructor, so a later change to the preferred port is
     * not seen by this instance.
     */
    public final String host;
    public final int port;
    /**
     * Set as a side effect of listVideos and listImages to the full row count of the collection,
     * or -1 when the count query returned no cursor; both stay 0 until the matching list method
     * runs.
     */
    public int totalVideos = 0;
    public int totalImages = 0;

    /**
     * Builds one HTML row per download recorded in TransferDatabase, in the order getDownloads
     * returns them, by filling the ${...} placeholders of a fixed template; with no downloads it
     * returns an empty string.
     */
    public final String getFileListHtml(){
        // 获取下载文件列表
        TransferDatabase transferDatabase = TransferDatabase.getInstance(context);
        ArrayList<FileItem> downloads = transferDatabase.getDownloads();

        StringBuilder builder = new StringBuilder();
        // Each ${...} token below is swapped with String.replace, which replaces every occurrence,
        // so a token that appears twice in the template gets the same value both times.
        String template = "      <div class=\"listOne flexCC\">" +
                "        <img src=\"./img/indexIcon9.png\" alt=\"\" />" +
                "        <div class=\"flexCSS\">" +
                "          <span class=\"font16 ellipsis\" data-id=\"${file_id}\"><a href=\"${file_path}\" target=\"_blank\">${file_name}</a></span>" +
                "          <span class=\"font13 color9\">${file_size} · ${file_time}</span>" +
                "        </div>" +
                "        <img class=\"del\" src=\"./img/indexIcon6.png\" title=\"${delete}\" />" +
                "        <a href=\"${download_url}\" target=\"_blank\"><img src=\"./img/indexIcon8.png\" title=\"${download}\" /></a>" +
                "      </div>" +
                "";
        for(FileItem fileItem: downloads){
            // The numeric id is inserted as is, while path, name and download URL pass through
            // TextUtils.htmlEncode so characters such as & or quotes cannot break the markup; size
            // is localized by Formatter and time by DateFormatter.formatTime.
            builder.append(template.replace("${file_id}", fileItem.id + "")
                    .replace("${file_path}", TextUtils.htmlEncode(fileItem.path))
                    .replace("${file_name}", TextUtils.htmlEncode(fileItem.name))
                    .replace("${delete}", context.getString(R.string.html_delete))
                    .replace("${download_url}", TextUtils.htmlEncode(fileItem.path + "?t=download"))
                    .replace("${download}", this.context.getString(R.string.html_download))
                    .replace("${file_size}", Formatter.formatFileSize(this.context, fileItem.size))
                    .replace("${file_time}", DateFormatter.formatTime(fileItem.lastModified))
            );
        }
        return builder.toString();
    }

    /**
     * Returns one page of up to 20 images, newest first by modification time; page 1 holds rows 1
     * to 20, page 2 rows 21 to 40, and so on.
     */
    public final JSONArray listImages(IHTTPSession request){
        Map<String, java.util.List<String>> params = request.getParameters();
        int page = 1;
        // Only the first value of a "p" parameter is used; a missing or empty value leaves page 1,
        // and a non-numeric value makes Integer.parseInt throw NumberFormatException out of this
        // method.
        for (String key: params.keySet()) {
            if(key.equals("p")) {
                List<String> values = Objects.requireNonNull(params.get(key));
                page = values.get(0) != null && !"".equals(values.get(0)) ? Integer.parseInt(values.get(0)) : 1;
            }
        }
        // Zero or negative page numbers are clamped to 1 so the offset below never goes negative.
        if(page < 1){
            page = 1;
        }
        ArrayList<MediaItem> allItems = new ArrayList<>();

        // 查询图片总数
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        try {
            ContentResolver contentResolver = this.context.getContentResolver();
            // All-null projection, selection and sort ask for every image row; only getCount is
            // used, and any failure here is rethrown as an unchecked RuntimeException.
            Cursor cursor = contentResolver.query(contentUri, projection, selection,
                    selectionArgs, sortOrder, null);
            // -1 marks that the resolver returned no cursor, so callers can tell that case apart
            // from an empty collection (0).
            totalImages = cursor != null ? cursor.getCount() : -1;
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        ArrayList<MediaItem> arrayList = new ArrayList<>();
        int limit = 20;
        // For page 3: offset = (3 - 1) * 20 = 40, so the query skips 40 rows and returns rows 41
        // to 60.
        int offset = (page - 1) * limit;
        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED};
        Cursor cursor = null;
        // Android 10 and later take limit, offset and sort order as Bundle query arguments through
        // CursorCompat; older versions get them appended to the sort-order string as SQL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // >= Android 10
            Bundle bundle = new Bundle();
            bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);  // 每页20个数据
            bundle.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);    // 从第offset条开始；offset = limit * (page - 1)
            bundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.Media.DATE_MODIFIED});  // MediaStore.Images.Media.DATE_MODIFIED 字段名
            bundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            cursor = CursorCompat.query(this.context.getContentResolver(), contentUri, projection, bundle);
        } else {
            // SQLite reads "limit 40,20" as skip 40 rows and return 20, matching the Bundle path
            // for page 3.
            cursor = this.context.getContentResolver().query(contentUri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc" + " limit " + offset + "," + limit);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaItem info = new MediaItem();
                HashMap<String, String> hashMap = new HashMap<>();
                // Type 2 marks image items; listVideos sets 0 for videos.
                info.type = 2;
                String img_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long img_size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                String img_name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                // DATE_MODIFIED holds seconds since the epoch and is converted to milliseconds
                // further down.
                int img_time = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String img_width = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                String img_height = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                // Widening to long before the multiply by 1000 matters: 1,700,000,000 seconds
                // times 1000 is 1.7e12, far beyond the int maximum of 2,147,483,647.
                long img_date = img_time;
                String img_lat = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                String img_lng = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
                String mime_type = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                // Width, height, location and MIME type go into extras as strings; any of them may
                // be null when the column is empty, and the JSON step handles a null latitude.
                hashMap.put("width", img_width);
                hashMap.put("height", img_height);
                hashMap.put("lat", img_lat);
                hashMap.put("lng", img_lng);
                hashMap.put("mime_type", mime_type);
                info.extras = hashMap;

                // The cache file name comes from DateFormatter.digest of the image path, so each
                // path maps to the same file on every request and a thumbnail is generated only
                // when that file is missing.
                String img_thumb = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/thumbnail_image_" + DateFormatter.digest(img_path) + ".jpg";
                File file = new File(img_thumb);
                if (!file.exists()) {
                    // If the system returns no bitmap, nothing is written, but thumbnailPath below
                    // is still set to the expected cache path.
                    Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    if (bitmap != null) {
                        // The thumbnail is passed through BitmapUtils.centerCropSquare with size
                        // 100 and then written as JPEG to the cache path.
                        bitmap = BitmapUtils.centerCropSquare(bitmap, 100);
                        BitmapUtils.saveAsJpeg(bitmap, img_thumb);
                    }
                }

                info.id = id;    // 文件ID
                info.path = img_path; // 文件绝对路径
                info.thumbnailPath = img_thumb;    // 图片缩略图路径
                info.name = img_name;  // 图片文件名
                info.dateModified = img_date * 1000;   // 修改时间
                info.size = img_size;  // 图片大小

                allItems.add(info);
                arrayList.add(info);
            }
            cursor.close();
        }

        JSONArray jsonArray = new JSONArray();
        try {
            // One JSON object per image with display values, plus keys ending in "_" that carry
            // localized labels for the client to show beside those values.
            for (MediaItem dItem : arrayList){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", dItem.name);
                // The absolute URL is the server host and port followed by the item's file path,
                // so the server is expected to serve files by their absolute path.
                jsonObject.put("url", String.format(Locale.getDefault(), "http://%s:%d%s", this.host, this.port, dItem.path));
                jsonObject.put("thumbnail_url", dItem.thumbnailPath);
                jsonObject.put("time", DateFormatter.formatTime(dItem.dateModified));
                jsonObject.put("path", dItem.path);

                String img_size_str = Formatter.formatFileSize(this.context, dItem.size);   // 以系统默认的格式进行字符串的格式化
                // Upper-casing the localized size turns a value like "1.5 kB" into "1.5 KB".
                jsonObject.put("size", img_size_str.toUpperCase());

                // Joins the width and height strings with ×, for example 4000 and 3000 become
                // "4000×3000".
                String img_resolution_str = String.format(Locale.getDefault(), "%s×%s", dItem.extras.get("width"), dItem.extras.get("height"));
                jsonObject.put("resolution", img_resolution_str);

                // A missing latitude yields an empty position; otherwise position is "lat,lng",
                // with the longitude inserted as stored even if it is null.
                if(dItem.extras.get("lat") != null){
                    String img_position_str = String.format(Locale.getDefault(), "%s,%s", dItem.extras.get("lat"), dItem.extras.get("lng"));
                    jsonObject.put("position", img_position_str);
                }else{
                    jsonObject.put("position", "");
                }
                jsonObject.put("mime_type", dItem.extras.get("mime_type"));

                jsonObject.put("date", DateFormatter.formatDate(dItem.dateModified));

                jsonObject.put("details_", context.getString(R.string.video_html_details));
                jsonObject.put("path_", context.getString(R.string.video_html_path));
                jsonObject.put("size_", context.getString(R.string.video_html_size));
                jsonObject.put("resolution_", context.getString(R.string.video_html_resolution));
                jsonObject.put("position_", context.getString(R.string.image_html_position));
                jsonObject.put("mime_type_", context.getString(R.string.video_html_mime_type));
                jsonObject.put("date_", context.getString(R.string.video_html_date));
                // The download link is the item path plus "?t=download", the same form
                // getFileListHtml uses for downloads.
                jsonObject.put("download_url", dItem.path + "?t=download");
                jsonObject.put("delete", context.getString(R.string.html_delete));
                jsonObject.put("rename", context.getString(R.string.html_rename));
                jsonObject.put("download", context.getString(R.string.html_download));
                jsonObject.put("date", DateFormatter.formatDate(dItem.dateModified));

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }


    /**
     * Returns one page of up to 20 videos, newest first, using the same page parsing, clamping and
     * paging rules as listImages.
     */
    public final JSONArray listVideos(IHTTPSession request){
        Map<String, java.util.List<String>> params = request.getParameters();
        int page = 1;
        for (String key: params.keySet()) {
            if(key.equals("p")) {
                List<String> values = Objects.requireNonNull(params.get(key));
                page = values.get(0) != null && !"".equals(values.get(0)) ? Integer.parseInt(values.get(0)) : 1;
            }
        }
        if(page < 1){
            page = 1;
        }
        ArrayList<MediaItem> allItems = new ArrayList<>();

        // 查询视频总数
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        try {
            ContentResolver contentResolver = this.context.getContentResolver();
            Cursor cursor = contentResolver.query(contentUri, projection, selection,
                    selectionArgs, sortOrder, null);
            // Full video count, or -1 if the resolver returned no cursor; counting errors are
            // rethrown as RuntimeException.
            this.totalVideos = (cursor != null) ? cursor.getCount() : -1;
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        ArrayList<MediaItem> arrayList = new ArrayList<>();
        int limit = 20;
        // Same paging as images: page 2 gives offset 20, rows 21 to 40.
        int offset = (page - 1) * limit;
        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_MODIFIED};
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // >= Android 10
            Bundle bundle = new Bundle();
            bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);  // 每页20个数据
            bundle.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);    // 从第offset条开始；offset = limit * (page - 1)
            bundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Video.Media.DATE_MODIFIED});  // MediaStore.Video.Media.DATE_MODIFIED 字段名
            bundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            cursor = CursorCompat.query(this.context.getContentResolver(), contentUri, projection, bundle);
        } else {
            // Pre-Android 10 path: paging and descending sort are appended to the sort-order
            // string, e.g. "... desc limit 20,20" for page 2.
            cursor = this.context.getContentResolver().query(contentUri, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc" + " limit " + offset + "," + limit);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaItem info = new MediaItem();
                HashMap<String, String> hashMap = new HashMap<>();
                // Type 0 marks video items, as opposed to 2 for images.
                info.type = 0;
                String vi_path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                long vi_size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                int vi_duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                String vi_name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                int vi_time = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                info.id = id;
                info.path = vi_path;
                info.name = vi_name;
                info.size = vi_size;
                String vi_resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
                String mime_type = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                // Videos store the RESOLUTION column as one string rather than separate width and
                // height values.
                hashMap.put("resolution", vi_resolution);
                hashMap.put("mime_type", mime_type);
                info.extras = hashMap;

                // Video thumbnails use a "thumbnail_video_" prefix so they never collide with
                // image thumbnails cached in the same directory.
                String vi_thumb = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/thumbnail_video_" + DateFormatter.digest(vi_path) + ".jpg";
                File file = new File(vi_thumb);
                if (!file.exists()) {
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(this.context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                    if (bitmap != null) {
                        bitmap = BitmapUtils.centerCropSquare(bitmap, 100);
                        BitmapUtils.saveAsJpeg(bitmap, vi_thumb);
                    }
                }
                info.duration = vi_duration;   // 视频时长, 单位毫秒
                // Seconds are cast to long before multiplying by 1000 to keep the millisecond
                // value from overflowing int.
                info.dateModified = ((long) vi_time) * 1000; // 修改时间
                info.thumbnailPath = vi_thumb;    // 缩略图路径

                allItems.add(info);
                arrayList.add(info);
            }
            cursor.close();
        }

        JSONArray jsonArray = new JSONArray();
        try {
            for (MediaItem dItem : arrayList){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", dItem.name);
                jsonObject.put("url", String.format(Locale.getDefault(), "http://%s:%d%s", this.host, this.port, dItem.path));
                jsonObject.put("thumbnail_url", dItem.thumbnailPath);
                jsonObject.put("time", DateFormatter.formatTime(dItem.dateModified));
                jsonObject.put("path", dItem.path);
                // 视频大小
                String vi_size_str = Formatter.formatFileSize(this.context, dItem.size);  // 以系统默认的格式进行字符串的格式化
                jsonObject.put("size", vi_size_str.toUpperCase());
                // 视频分辨率
                jsonObject.put("resolution", dItem.extras.get("resolution"));
                // 视频时长
                jsonObject.put("duration", FormatUtils.formatDuration(dItem.duration));
                // 视频格式
                jsonObject.put("mime_type", dItem.extras.get("mime_type"));

                jsonObject.put("date", DateFormatter.formatDate(dItem.dateModified));

                jsonObject.put("details_", context.getString(R.string.video_html_details));
                jsonObject.put("path_", context.getString(R.string.video_html_path));
                jsonObject.put("size_", context.getString(R.string.video_html_size));
                jsonObject.put("resolution_", context.getString(R.string.video_html_resolution));
                // Video objects carry a duration label, while image objects carry a position label
                // instead.
                jsonObject.put("duration_", context.getString(R.string.video_html_duration));
                jsonObject.put("mime_type_", context.getString(R.string.video_html_mime_type));
                jsonObject.put("date_", context.getString(R.string.video_html_date));
                jsonObject.put("download_url", dItem.path + "?t=download");
                jsonObject.put("delete", context.getString(R.string.html_delete));
                jsonObject.put("rename", context.getString(R.string.html_rename));
                jsonObject.put("download", context.getString(R.string.html_download));

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Resolves the server host and port from the context once; both are final and are used in
     * every URL this instance builds.
     */
    public MediaListHandler(Context context) {
        this.context = context;
        this.host = FormatUtils.getHostAddress(context);
        this.port = Preferences.getServerPort(this.context);
    }

}
