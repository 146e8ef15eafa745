/*
 * Plain holder with public mutable fields and no behaviour. BrowseActionClickListener reads name
 * for its delete prompts, and the browse adapter's selectedItems list holds instances of this
 * class.
 */
package app.model;

import android.graphics.Bitmap;

/**
 * A file or folder row of the browsers and lists; also a row of the downloads table and the file
 * part of a transfer.
 */
public class FileItem {
    public int id;
    public String name;
    public String path;
    public long size;
    public boolean isDirectory;
    // milliseconds
    public long lastModified;
    public Bitmap thumbnail;
    public boolean selected;
    // the media code 0 video, 1 audio, 2 image, 3 document, 4 app, or the table's type column
    public int type;
    public int fileType;
    public String extData;
    public int status;
    public int sortBy;
    public long createdTime;
    public int source;
}
