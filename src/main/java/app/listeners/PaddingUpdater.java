/*
 * Runnable that pads MediaFileActivity's mediaList at the bottom by the bottom bar's current
 * height.
 */
package app.listeners;

import com.valtetor.server.activity.MediaFileActivity;

import app.common.helpers.FormatUtils;

public final class PaddingUpdater implements Runnable {
    public final MediaFileActivity mediaFileActivity;

    public PaddingUpdater(MediaFileActivity mediaFileActivity) {
        this.mediaFileActivity = mediaFileActivity;
    }

    @Override
    public void run() {
        // Category types 1 and 3 also get 16 dp of side padding, converted to pixels; all other
        // types get no side padding.
        if (this.mediaFileActivity.categoryType == 1 || this.mediaFileActivity.categoryType == 3) {
            int padding = FormatUtils.dpToPx(this.mediaFileActivity, 16.0f);
            // The bar height is read when this runs, so the bottom padding is 0 if the bar has not
            // been laid out yet.
            this.mediaFileActivity.mediaList.setPadding(padding, 0, padding, this.mediaFileActivity.binding.bottomBar.getHeight());
            return;
        }
        this.mediaFileActivity.mediaList.setPadding(0, 0, 0, this.mediaFileActivity.binding.bottomBar.getHeight());
    }
}
