/*
 * Builds a fresh in-memory index on every query, delete and thumbnail call. _id values are
 * assigned again in listing order each time, so an id matches across calls only while the files
 * under external storage are unchanged; the phone's provider keeps each file's id stable.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Stand-in for the phone's media index (the MediaStore provider, authority "media"), which the host
 * here does not have. On each call it indexes the files really under the emulated external storage
 * into an in-memory SQLite table and runs the app's query or delete on it, so selections, sort
 * order, limit and offset work as on the phone. Like the phone's index it leaves out Android/ (the
 * apps' own folders), reads the width and height of images from the image file, and answers the
 * thumbnail call (ContentResolver.loadThumbnail, behind MediaStore.Images.Thumbnails.getThumbnail)
 * with the image scaled down. It decodes no video, so videos have no thumbnail here and the app
 * shows its own icon for them. Register it as Android would:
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
                if (!file.getParentFile().equals(Environment.getExternalStorageDirectory())
                        || !file.getName().equals("Android")) {
                    add(db, file);
                }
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
            // date_added takes the file's modification time, whereas the phone records when the
            // file entered its index.
            row.put("date_added", file.lastModified() / 1000);
            row.put("mime_type", mime);
            row.put("media_type", type);
            // Duration is always 0 here, whereas the phone reads it from the media file.
            row.put("duration", 0);
            if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
                if (bounds.outWidth > 0) {
                    row.put("width", bounds.outWidth);
                    row.put("height", bounds.outHeight);
                }
            }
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

    /**
     * the thumbnail that ContentResolver.loadThumbnail asks for: the image of the row, scaled down
     * to fit the size in ContentResolver.EXTRA_SIZE, as a JPEG
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts,
            CancellationSignal signal) throws FileNotFoundException {
        Cursor row = select(uri, new String[]{"_data"}, "_id=?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null);
        String path = row.moveToFirst() ? row.getString(0) : null;
        row.close();
        Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
        if (image == null) {
            throw new FileNotFoundException("No image for " + uri);
        }
        Point size = opts == null ? null : opts.getParcelable(ContentResolver.EXTRA_SIZE, Point.class);
        float scale = size == null ? 1
                : Math.min(1, Math.min((float) size.x / image.getWidth(), (float) size.y / image.getHeight()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true);
        try {
            File file = File.createTempFile("thumbnail", ".jpg", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return new AssetFileDescriptor(descriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    /**
     * getType, insert and update do nothing here: they give no type (null), no new row (null) and
     * no changed rows (0). The phone's provider reports types and adds and changes rows.
     */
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
