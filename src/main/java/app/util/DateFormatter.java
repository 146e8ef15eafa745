package app.util;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.navigation.NavDestination;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the file rows, and the hex digest used for session ids and cache file names.
 */
public final class DateFormatter {
    /**
     * Key and IV of the device info sent to the registration server. The server's own key is not
     * part of this code; the stand-in server in stubs/ does not decrypt it.
     */
    public static final byte[] aesKey = new byte[16];
    public static final byte[] aesIv = new byte[16];

    public static String formatTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(ms));
    }

    public static String formatDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(ms));
    }

    /**
     * Whether the destination or one of its parents has the id, as a drawer item matches it.
     */
    public static boolean matchesDestination(NavDestination destination, int id) {
        NavDestination current = destination;
        while (current.getId() != id && current.getParent() != null) {
            current = current.getParent();
        }
        return current.getId() == id;
    }

    /**
     * The date in the user's date format.
     */
    public static String formatDate(Context context, long ms) {
        return DateFormat.getDateFormat(context).format(new Date(ms));
    }

    /**
     * The xs header of a registration request: the digest of its timestamp.
     */
    public static String sign(String timestamp) {
        return digest(timestamp);
    }

    /**
     * MD5 of the text as 32 lower-case hex digits.
     */
    public static String digest(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
