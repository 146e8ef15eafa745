/*
 * Classifies a path by its suffix. getFileType tries the video, audio, image and text lists in
 * that order and returns the code of the first list that matches, or 4 when none does.
 */
package app.common.helpers;

import java.util.Locale;

/**
 * Tells the kind of a file from its extension.
 */
public final class FileTypes {
    public static final String[] TEXT = {".txt", ".log", ".xml", ".json", ".csv", ".md", ".ini", ".conf", ".java", ".html", ".htm", ".css", ".js"};
    public static final String[] VIDEO = {".mp4", ".mkv", ".avi", ".3gp", ".mov", ".wmv", ".flv", ".webm", ".ts", ".m4v"};
    public static final String[] IMAGE = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic"};
    public static final String[] AUDIO = {".mp3", ".ogg", ".wav", ".flac", ".aac", ".m4a", ".amr", ".wma"};

    static boolean endsWith(String path, String[] extensions) {
        // Lower-casing with Locale.ROOT makes the test case-insensitive in every locale, so
        // "Clip.MP4" matches ".mp4". A null path throws NullPointerException here.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            // Each suffix includes its dot, so "a.json" matches ".json" but not ".js".
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isText(String path) {
        return endsWith(path, TEXT);
    }

    public static boolean isVideo(String path) {
        return endsWith(path, VIDEO);
    }

    public static boolean isImage(String path) {
        return endsWith(path, IMAGE);
    }

    public static boolean isAudio(String path) {
        return endsWith(path, AUDIO);
    }

    /**
     * The media code of the app: 0 video, 1 audio, 2 image, 3 text, 4 other.
     */
    public static int getFileType(String path) {
        if (isVideo(path)) return 0;
        if (isAudio(path)) return 1;
        if (isImage(path)) return 2;
        if (isText(path)) return 3;
        return 4;
    }
}
