/*
 * Keeps the page indicator current and extends the gallery when the user nears either end. Before
 * posting a load task it sets activity.lastTime to the boundary photo's timestamp, because
 * queryImages reads lastTime when the task runs.
 */
package com.valtetor.server.activity;

import android.os.Handler;

import androidx.viewpager2.widget.ViewPager2;

import java.util.Locale;

public final class PageChangeListener extends ViewPager2.OnPageChangeCallback
{
    public final GalleryActivity activity;

    @Override
    public final void onPageSelected(final int currentPage) {
        final GalleryActivity activity = this.activity;
        // Before the initial load ends, currentPage is not updated either.
        if (!activity.loaded) {
            return;
        }
        final int size = activity.photos.size();
        this.activity.indicatorView.setText(String.format(Locale.getDefault(), "%d/%d", currentPage + 1, size));
        if (currentPage > this.activity.currentPage) {
            // Near the tail: with 11 photos, selecting index 9 leaves 2 and triggers a load, while
            // index 8 leaves 3 and does not.
            if (size - currentPage < 3) {
                if (this.activity.photos.size() > 0) {
                    this.activity.lastTime = this.activity.photos.get(this.activity.photos.size() - 1).dateModified;
                }
                new Handler().postDelayed(new LoadOlderTask(this, currentPage), 100L);
            }
        } else if (currentPage < this.activity.currentPage && currentPage < 3) {
            if (this.activity.photos.size() > 0) {
                this.activity.lastTime = this.activity.photos.get(0).dateModified;
            }
            this.activity.runOnUiThread(new LoadNewerTask(this));
        }
        this.activity.currentPage = currentPage;
    }

    public PageChangeListener(final GalleryActivity activity) {
        this.activity = activity;
    }

}
