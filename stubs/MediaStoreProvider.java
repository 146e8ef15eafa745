package stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the phone's media index (the MediaStore provider, authority "media"), which the host
 * here does not have. On each call it indexes the files really under the emulated external storage
 * into an in-memory SQLite table and runs the app's query or delete on it, so selections, sort
 * order, limit and offset work as on the phone. Register it as Android would:
 * Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
public class MediaStoreProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    /** the rows of the collection the uri names: video, audio, images, or every file */
    static String collection(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/video/")) return "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        if (path.contains("/audio/")) return "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        if (path.contains("/images/")) return "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        return "1=1";
    }

    static SQLiteDatabase index() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, _data text, _display_name text,"
                + " title text, _size integer, date_modified integer, date_added integer, mime_type text,"
                + " media_type integer, duration integer, width integer, height integer, latitude real,"
                + " longitude real, resolution text)");
        add(db, Environment.getExternalStorageDirectory());
        return db;
    }

    static void add(SQLiteDatabase db, File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                add(db, file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mime = dot < 0 ? null
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            int type = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
            if (mime != null && mime.startsWith("video/")) type = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            else if (mime != null && mime.startsWith("audio/")) type = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            else if (mime != null && mime.startsWith("image/")) type = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            row.put("title", dot < 0 ? name : name.substring(0, dot));
            row.put("_size", file.length());
            row.put("date_modified", file.lastModified() / 1000);
            row.put("date_added", file.lastModified() / 1000);
            row.put("mime_type", mime);
            row.put("media_type", type);
            row.put("duration", 0);
            db.insert("files", null, row);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (args == null) args = Bundle.EMPTY;
        String selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
        String order = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        String[] columns = args.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
        if (order == null && columns != null) {
            boolean descending = args.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION)
                    == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING;
            order = String.join(",", columns) + (descending ? " desc" : " asc");
        }
        String limit = null;
        if (args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            limit = args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) + "," + args.getInt(ContentResolver.QUERY_ARG_LIMIT);
        }
        return select(uri, projection, selection,
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), order, limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    Cursor select(Uri uri, String[] projection, String selection, String[] args, String order, String limit) {
        String where = DatabaseUtils.concatenateWhere(collection(uri), selection);
        return index().query("files", projection, where, args, null, null, order, limit);
    }

    /** removes the matching files, as deleting a media row does on the phone */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor rows = select(uri, new String[]{"_data"}, selection, selectionArgs, null, null);
        int count = 0;
        while (rows.moveToNext()) {
            if (new File(rows.getString(0)).delete()) count++;
        }
        rows.close();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
