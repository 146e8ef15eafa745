package app.text;

import android.util.Log;

/**
 * Small text helpers.
 */
public final class StringUtils {
    public static void log(int priority, String msg) {
        Log.println(priority, "MicroServer", String.valueOf(msg));
    }
}
