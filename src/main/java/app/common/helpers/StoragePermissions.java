/*
 * Lists the external storage read and write permission names together.
 */
package app.common.helpers;

public final class StoragePermissions {
    public static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
}
