/*
 * Two static helpers. log always uses the tag "MicroServer", and String.valueOf turns a null
 * message into "null".
 */
package app.text;

import android.util.Log;

/**
 * Small text helpers.
 */
public final class StringUtils {
    public static String concat(String first, String second) {
        return first + second;
    }

    public static void log(int priority, String msg) {
        Log.println(priority, "MicroServer", String.valueOf(msg));
    }
}
