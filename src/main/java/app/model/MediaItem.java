/*
 * Plain holder with public mutable fields and no defaults. bitmap, uri, thumbnailLoader and extras
 * stay null, and the numbers stay 0, until a caller fills them.
 */
package app.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

import media.ThumbnailLoader;

/**
 * One media entry, a media store row or an installed app. type: 0 video, 1 audio, 2 image,
 * 3 document, 4 app.
 */
public class MediaItem {
    public int id;
    public int type;
    public String path;
    public String name;
    public long size;
    // milliseconds
    public long duration;
    public long dateModified;
    public Uri uri;
    public String sourcePath;
    public Bitmap bitmap;
    public ThumbnailLoader thumbnailLoader;
    public boolean selected;
    public boolean isVideo;
    public String thumbnailPath;
    public Map<String, String> extras;
}
