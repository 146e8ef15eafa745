/*
 * Toolbar click handler whose event code selects the target type. Code 1 closes the gallery. Code
 * 0 and code 2 set the static cancelled flag on CopyFilesTask; the browser then reloads its
 * adapter and the paste screen returns to its default directory. Code 3 moves the folder picker up
 * one level, stopping at the storage root. Any other code runs single-tap versus double-tap
 * detection on a TextPageAdapter, using its lastItemId as the time of the previous tap.
 */
package app.listeners;

import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.valtetor.server.activity.BrowseFileActivity;
import com.valtetor.server.activity.GalleryActivity;
import com.valtetor.server.activity.PasteActivity;
import com.valtetor.server.activity.SelectFolderActivity;

import java.io.File;

import app.reader.TextPageAdapter;
import app.tasks.CopyFilesTask;

public final class ToolbarClickListener implements View.OnClickListener {
    public final Object target;
    public final int eventCode;

    @Override
    public void onClick(View v) {
        switch (eventCode) {
            case 1: {
                GalleryActivity activity = (GalleryActivity) target;
                activity.finish();
                break;
            }
            default: {
                TextPageAdapter formatter = (TextPageAdapter) target;
                long now = System.currentTimeMillis();
                // The gap since the previous tap, in milliseconds; after a reset to 0 it equals
                // the current time, so the next tap always counts as new.
                long interval = now - formatter.lastItemId;
                //时间间隔,系统时间
                formatter.lastItemId = now;
                Handler handler = formatter.handler;
                // For example, a tap at t=1000 schedules message 1 for t=1310. A second tap at
                // t=1200 (gap 200, under 300) removes that message and sends 2 instead. Because
                // the delay of 310 is just over the 300 window, message 1 fires only if no second
                // tap arrives in time.
                boolean newOperation = (interval >= 300L);
                if (newOperation) {
                    //超时提交第一次点击,第二次点击直接取消提交
                    handler.sendEmptyMessageDelayed(1, 310L);
                } else {
                    //双击,重置点击时间
                    formatter.lastItemId = 0L;
                    // Resetting lastItemId to 0 first keeps a third quick tap from being read as a
                    // second double tap.
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(2);
                }
                break;
            }
            case 0: {
                // The cancel flag is static, so it applies to any CopyFilesTask that reads it, not
                // only to one started from this screen.
                BrowseFileActivity broweser = (BrowseFileActivity) target;
                //取消贴板操作
                CopyFilesTask.cancelled = true;
                broweser.reloadAdapter();
                break;
            }
            case 2: {
                PasteActivity activity = (PasteActivity) target;
                //剪贴板取消
                CopyFilesTask.cancelled = true;
                activity.resetToDefaultDirectory();
                break;
            }
            case 3: {
                SelectFolderActivity selectFolderActivity = (SelectFolderActivity) target;
                String currentPath = selectFolderActivity.currentDirText.getText().toString();
                File currentFile = new File(currentPath);
                // Same root rule as the file browser: at the storage root only the back button and
                // path text are hidden, and no directory is opened.
                if (currentPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    //根目录时隐藏目录和返回按钮
                    selectFolderActivity.backDirButton.setVisibility(View.GONE);
                    selectFolderActivity.currentDirText.setVisibility(View.GONE);
                    break;
                }
                String parentPath = currentFile.getParent();
                selectFolderActivity.currentDirText.setText(currentFile.getParent());
                selectFolderActivity.showDir(parentPath);
                break;
            }
        }
    }

    public ToolbarClickListener(int code, Object target) {
        eventCode = code;
        this.target = target;
    }
}
