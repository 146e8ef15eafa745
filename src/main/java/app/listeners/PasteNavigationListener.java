/*
 * Click handler shared by two controls of PasteActivity, chosen by mode. Mode 0 moves the shown
 * path up one directory. Any other mode sets CopyFilesTask's static cancelled flag and resets the
 * activity to its default directory.
 */
package app.listeners;

import android.os.Environment;
import android.view.View;

import com.valtetor.server.activity.PasteActivity;

import java.io.File;

import app.tasks.CopyFilesTask;

public final class PasteNavigationListener implements View.OnClickListener {
    public final int mode;
    public final PasteActivity activity;

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                String currentPathStr = this.activity.pathView.getText().toString();
                File currentDir = new File(currentPathStr);
                // The path moves up only while it differs from the external storage root, compared
                // as exact strings; for example, /storage/emulated/0/Download becomes
                // /storage/emulated/0.
                if (!currentPathStr.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    String parentPath = currentDir.getParent();
                    this.activity.pathView.setText(currentDir.getParent());
                    this.activity.changeDirectory(parentPath);
                    return;
                }
                // Already at the storage root: nothing left to go up to
                this.activity.upButton.setVisibility(View.GONE);
                this.activity.pathView.setVisibility(View.GONE);
                return;
            default:
                // The flag is static, so it is raised on the task class as a whole rather than on
                // one copy.
                CopyFilesTask.cancelled = true;
                this.activity.resetToDefaultDirectory();
                return;
        }
    }

    public PasteNavigationListener(PasteActivity pasteActivity, int mode) {
        this.mode = mode;
        this.activity = pasteActivity;
    }
}
