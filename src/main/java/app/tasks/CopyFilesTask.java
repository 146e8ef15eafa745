/*
 * Runs on its own thread. run walks the selected paths, copy recurses through folders and streams
 * files in 64 KiB blocks, and every step checks the static cancelled flag. Progress and the final
 * toast go back to the main thread through runOnUiThread.
 */
package app.tasks;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetor.server.R;
import com.valtetor.server.activity.BrowseFileActivity;
import com.valtetor.server.activity.PasteActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Copies the selected files and folders into a folder, keeping their names, and shows the count in
 * the tips view. A file whose name exists in the folder is kept and the paste reported as failed.
 * Setting cancelled stops it. At the end the screen reloads its folder as a cancel
 * does, which also closes the progress dialog.
 */
public final class CopyFilesTask extends Thread {
    /**
     * Static and volatile, so one flag is shared by all tasks and the main thread's writes are
     * seen here. run clears it at start, so a cancel set before the thread starts is lost.
     */
    public static volatile boolean cancelled;
    public final Activity activity;
    public final TextView tipsView;
    public final String targetDir;
    public final List<String> paths;

    public CopyFilesTask(Activity activity, TextView tipsView, String targetDir, List<String> paths) {
        this.activity = activity;
        this.tipsView = tipsView;
        this.targetDir = targetDir;
        // A copy of the selection: the screen clears its own list when the copy ends.
        this.paths = new ArrayList<>(paths);
    }

    @Override
    public void run() {
        cancelled = false;
        boolean failed = false;
        int done = 0;
        // An IOException ends only the current selected item, and the loop moves on to the next
        // one. done counts failed items too, so the tip reads "3/5" after three attempts.
        for (String path : paths) {
            if (cancelled) {
                break;
            }
            File source = new File(path);
            try {
                copy(source, new File(targetDir, source.getName()));
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            }
            done++;
            final String progress = String.format(Locale.getDefault(), "%d/%d", done, paths.size());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tipsView != null) {
                        tipsView.setText(progress);
                    }
                }
            });
        }
        // Any cancel reports failure even if every file had finished. A copy onto itself counts as
        // success, because copy returns without error.
        final boolean success = !failed && !cancelled;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, success ? R.string.file_paste_success : R.string.file_paste_failed,
                        Toast.LENGTH_SHORT).show();
                if (activity instanceof BrowseFileActivity) {
                    ((BrowseFileActivity) activity).reloadAdapter();
                } else if (activity instanceof PasteActivity) {
                    ((PasteActivity) activity).resetToDefaultDirectory();
                }
            }
        });
    }

    static void copy(File source, File target) throws IOException {
        // The same canonical path means pasting into the folder that already holds the item, so it
        // is skipped silently.
        if (cancelled || source.getCanonicalPath().equals(target.getCanonicalPath())) {
            return;
        }
        if (source.isDirectory()) {
            // The separator suffix keeps /a/bc from matching /a/b. Copying /a/b into /a/b/c gives
            // the target /a/b/c/b, which is refused.
            if (target.getCanonicalPath().startsWith(source.getCanonicalPath() + File.separator)) {
                throw new IOException("Cannot copy a folder into itself: " + source);
            }
            // An existing folder is merged into, since the result of mkdirs is ignored. Any
            // same-named file inside it then throws below.
            target.mkdirs();
            File[] children = source.listFiles();
            if (children != null) {
                // An exception from any child leaves this loop, so the rest of that folder is
                // skipped.
                for (File child : children) {
                    copy(child, new File(target, child.getName()));
                }
            }
            return;
        }
        if (target.exists()) {
            throw new IOException("A file of this name exists: " + target);
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int length;
            // read returns -1 at end of stream, and a cancel stops the copy between blocks.
            while (!cancelled && (length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
        // If cancel is set by the time the stream closes, the target is deleted, whether it is
        // complete or not.
        if (cancelled) {
            target.delete();
        }
    }
}
