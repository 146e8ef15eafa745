/*
 * Reads app settings from the default SharedPreferences, each getter giving its own default when
 * the key is unset. It also resolves working folders under the app's external files area and
 * creates them when absent. Only the browser folder is written back, through setBrowserDir.
 */
package app.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public final class Preferences {
    public static int getFontBackgroundColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("FONT_BACKGROUND_COLOR", -1);
    }

    public static String getBrowserDir(Context context) {
        // The default, the root of primary external storage, applies only until setBrowserDir
        // saves a value.
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return PreferenceManager.getDefaultSharedPreferences(context).getString("BROWSER_DIR", absolutePath);
    }

    public static String getFontFamily(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("FONT_FAMILY", "");
    }

    public static String getFontsDir(Context context) {
        // Every returned path ends in a slash. If the fonts folder is missing and mkdirs fails,
        // the Downloads files folder itself is returned instead.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/FastReader/fonts/");
        if (!file.isDirectory()) {
            return (file.mkdirs() ? file.getAbsolutePath() + "/" : context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/");
        }
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/FastReader/fonts/";
    }



    public static int getServerPort(Context context) {
        // The port is stored as a string; a value that is not a plain integer makes parseInt throw
        // NumberFormatException to the caller.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("port", "8080"));
    }
    public static String getCachesDir(Context context) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/caches");
        if (!file.isDirectory()) {
            // If the caches folder cannot be created, the system root folder is returned instead,
            // still ending in a slash.
            return (file.mkdirs() ? file.getAbsolutePath() + "/" : Environment.getRootDirectory() + "/");
        }
        return file.getAbsolutePath() + "/";
    }
    public static String getShareDir(Context context) {
        String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // share_dir and upload_dir both default to the public Downloads folder when unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("share_dir", absolutePath);
    }
    public static void setBrowserDir(Context context, String dir) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("BROWSER_DIR", dir);
        edit.apply();
    }
    public static String getUploadDir(Context context) {
        String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        return PreferenceManager.getDefaultSharedPreferences(context).getString("upload_dir", absolutePath);
    }
    public static String getUserName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("user", "Admin");
    }

}
