/*
 * Shows a full-screen pager of device images. It starts at the image named in the intent and fills
 * in its neighbours by modification time. onCreate decodes and EXIF-rotates the opened file, seeds
 * photos with it and sets lastTime from its timestamp. A task posted 100 ms later calls
 * queryImages for up to ten older and ten newer images and places them around the opened one, so
 * photos runs newest first. PageChangeListener and the load tasks later move lastTime to the
 * list's head or tail and query again, so lastTime, photos, adapter and loaded are shared with
 * them.
 */
package com.valtetor.server.activity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.common.helpers.FileTypes;
import app.common.helpers.ColorUtils;
import app.compat.CursorCompat;
import app.listeners.ShareActionClickListener;
import app.listeners.ToolbarClickListener;
import app.model.MediaItem;
import app.ui.AlbumAdapter;

import com.valtetor.server.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

public class GalleryActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    public ImageView backButton;
    public ImageView shareButton;
    public AlbumAdapter adapter;
    public TextView indicatorView;
    public ArrayList photoList;
    /**
     * Backing list of the adapter, kept newest first; the opened photo starts as its only element.
     */
    public LinkedList<MediaItem> photos;
    /**
     * Stays false until the initial neighbour load ends, so onPageSelected ignores pages chosen
     * before then.
     */
    public boolean loaded;
    /**
     * Timestamp anchor, in MediaStore date_modified units, that queryImages compares against; 0
     * makes it return nothing.
     */
    public long lastTime;
    public boolean initialized;
    /**
     * Previously selected page, which the listener compares with the new one to tell the scroll
     * direction.
     */
    public int currentPage = 0;

    public GalleryActivity() {
        this.loaded = false;
    }

    // Queries up to 10 images older (or newer) than lastTime; they are also kept in photoList.
    public final ArrayList queryImages(final boolean older) {
        final ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        // A missing "file_time" extra leaves lastTime at its default of 0, so no query runs.
        if (this.lastTime == 0) {
            return list;
        }
        final String[] projection = {"_id", "_data", "_size", "date_modified", "_display_name"};
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor;
        // From API 29 the limit and sort go through query-argument Bundle keys instead of a raw
        // clause; direction 1 is descending, so older images come newest first and newer ones
        // oldest first.
        if (Build.VERSION.SDK_INT >= 29) {
            final String selection = (older ? "date_modified < " : "date_modified > ") + this.lastTime;
            final Bundle bundle = new Bundle();
            bundle.putInt("android:query-arg-limit", 10);
            bundle.putInt("android:query-arg-offset", 0);
            bundle.putStringArray("android:query-arg-sort-columns", new String[]{"date_modified"});
            bundle.putInt("android:query-arg-sort-direction", older ? 1 : 0);
            bundle.putString("android:query-arg-sql-selection", selection);
            cursor = CursorCompat.query(this.getContentResolver(), uri, projection, bundle);
        } else {
            // Older APIs accept the limit appended to the sort order, giving "date_modified desc
            // limit 0,10": offset 0, at most ten rows.
            cursor = this.getContentResolver().query(uri, projection, older ? "date_modified < ?" : "date_modified > ?", new String[]{String.valueOf(this.lastTime)}, (older ? "date_modified desc" : "date_modified asc") + (" limit " + 0) + ",10");
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String path = cursor.getString(cursor.getColumnIndex("_data"));
                final long size = cursor.getLong(cursor.getColumnIndex("_size"));
                final String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                final MediaItem mediaItem = new MediaItem();
                mediaItem.type = 2;
                mediaItem.id = id;
                mediaItem.path = path;
                mediaItem.name = name;
                mediaItem.size = size;
                final long dateModified = cursor.getInt(cursor.getColumnIndexOrThrow("date_modified"));
                mediaItem.dateModified = dateModified;
                this.photoList.add(mediaItem);
                list.add(mediaItem);
            }
            cursor.close();
        }
        return list;
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_gallery);
        this.initialized = true;
        this.photoList = new ArrayList();
        this.photos = new LinkedList();
        final MediaItem mediaItem = new MediaItem();
        final String stringExtra = this.getIntent().getStringExtra("file_path");
        Bitmap bitmap = BitmapFactory.decodeFile(stringExtra);
        int rotation = 0;
        try {
            // EXIF orientations 6, 3 and 8 mean the stored pixels need 90, 180 and 270 degrees of
            // clockwise rotation; any other value, including the mirrored ones, leaves rotation at
            // 0, as does an IOException while reading EXIF.
            switch (new ExifInterface(stringExtra).getAttributeInt("Orientation", 1)) {
                case 8: {
                    rotation = 270;
                    break;
                }
                case 6: {
                    rotation = 90;
                    break;
                }
                case 3: {
                    rotation = 180;
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (rotation > 0 && rotation != 0 && bitmap != null) {
            final Matrix matrix = new Matrix();
            matrix.setRotate((float) rotation, ((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f);
            // With a rotating matrix createBitmap sizes the result to the turned bounds, so a
            // 4000x3000 photo with orientation 6 comes out 3000x4000.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        String.valueOf(FileTypes.getFileType(stringExtra));
        this.getIntent().getIntExtra("file_id", 0);
        this.lastTime = this.getIntent().getLongExtra("file_time", 0L);
        mediaItem.dateModified = this.lastTime;
        mediaItem.name = this.getIntent().getStringExtra("file_name");
        mediaItem.path = this.getIntent().getStringExtra("file_path");
        mediaItem.sourcePath = stringExtra;
        mediaItem.bitmap = bitmap;
        mediaItem.selected = false;
        this.photos.add(mediaItem);
        // 1024 is FLAG_FULLSCREEN, which hides the status bar.
        this.getWindow().setFlags(1024, 1024);
        final int themeColor = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
        (this.backButton = this.findViewById(R.id.album_back)).setColorFilter(themeColor);
        this.backButton.setOnClickListener(new ToolbarClickListener(1, this));
        (this.shareButton = this.findViewById(R.id.album_share)).setColorFilter(themeColor);
        this.shareButton.setOnClickListener(new ShareActionClickListener(this, 1));
        (this.indicatorView = this.findViewById(R.id.album_indicator)).setText(String.format(Locale.getDefault(), "%d/%d", 1, 1));
        final ViewPager2 viewPager2 = this.findViewById(R.id.album_pager);
        this.adapter = new AlbumAdapter(this, this.photos);
        viewPager2.setAdapter(this.adapter);
        viewPager2.registerOnPageChangeCallback(new PageChangeListener(this));
        // Loads the images around the opened one once the first page is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Both queries run before any element is added, so each reads the lastTime taken
                // from the intent.
                final ArrayList<MediaItem> older = queryImages(true);
                final ArrayList<MediaItem> newer = queryImages(false);
                for (final MediaItem next : older) {
                    final MediaItem item = new MediaItem();
                    final String path = next.path;
                    final String name = next.name;
                    final Bitmap image = decodeForScreen(path);
                    item.id = next.id;
                    item.name = name;
                    item.path = path;
                    item.sourcePath = path;
                    item.bitmap = image;
                    item.selected = false;
                    item.dateModified = next.dateModified;
                    photos.add(item);
                }
                for (final MediaItem next : newer) {
                    final MediaItem item = new MediaItem();
                    final String path = next.path;
                    final String name = next.name;
                    final Bitmap image = decodeForScreen(path);
                    item.id = next.id;
                    item.name = name;
                    item.path = path;
                    item.sourcePath = path;
                    item.bitmap = image;
                    item.selected = false;
                    item.dateModified = next.dateModified;
                    photos.addFirst(item);
                }
                // Older items were appended behind the single opened photo, so before the prepend
                // they sit at positions 1..n; the second call then reports the newer ones at 0..m,
                // which shifts every later page.
                adapter.notifyItemRangeInserted(1, older.size());
                adapter.notifyItemRangeInserted(0, newer.size());
                loaded = true;
            }
        }, 100L);
        // Keeps up to three pages on each side of the current one created and bound.
        viewPager2.setOffscreenPageLimit(3);
    }

    /**
     * Decodes a neighbouring photo halved as often as it still covers the screen, so a row of
     * full-resolution camera photos does not exhaust memory.
     */
    private Bitmap decodeForScreen(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        options.inSampleSize = 1;
        // Example: a 4000x6000 photo on a 1080x2340 screen goes to 2, because 2000x3000 still
        // covers the screen. It stops there because 4000/4 = 1000 is below 1080, so it decodes to
        // 2000x3000.
        while (options.outWidth / (options.inSampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (options.inSampleSize * 2) >= metrics.heightPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
