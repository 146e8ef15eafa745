/*
 * Runs on the UI thread after AppLoadTask finishes. It hides the progress bar that onCreate shows
 * for the app category, then sets the title to the category_app string followed by the size of
 * activity.mediaItems in brackets, e.g. 42 items gives label(42).
 */
package com.valtetor.server.activity;

import android.view.View;

import com.valtetor.server.R;

import java.util.Locale;

public final class AppTitleUpdater implements Runnable {
    public final AppLoadTask loadTask;

    public AppTitleUpdater(AppLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public final void run() {
        MediaFileActivity activity = loadTask.activity;
        activity.binding.progressBar.setVisibility(View.GONE);
        Locale locale = Locale.getDefault();
        Object[] args = new Object[2];
        args[0] = loadTask.activity.getString(R.string.category_app);
        args[1] = loadTask.activity.mediaItems.size();
        activity.setTitle(String.format(locale, "%s(%d)", args));
    }
}
