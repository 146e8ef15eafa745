/*
 * Static helpers that the UI calls directly. They keep no state except the shared sizeUnit field,
 * which any caller may overwrite at any time.
 */
package app.common.helpers;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * The phone's address, durations and sizes as the screens and pages show them.
 */
public final class FormatUtils {
    /**
     * Unit system of the size texts; read by the list adapters.
     */
    public static int sizeUnit = 0;

    /**
     * The phone's Wi-Fi IPv4 address as text.
     */
    public static String getHostAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    /**
     * mm:ss, or hh:mm:ss from one hour on.
     */
    public static String formatDuration(long ms) {
        // Fractions of a second are dropped. For example, 3,725,000 ms gives 3725 s, so hour 1,
        // min 2, sec 5 and "01:02:05"; 59,999 ms gives "00:59".
        int seconds = (int) (ms / 1000);
        int sec = seconds % 60;
        int min = seconds / 60 % 60;
        int hour = seconds / 60 / 60;
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 4 dp at
        // density 2.625 is 10.5, which becomes 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
