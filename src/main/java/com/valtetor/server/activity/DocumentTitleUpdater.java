/*
 * Runs on the UI thread once DocumentLoadTask reaches an empty page. It sets the title to the
 * category_doc string plus the size of activity.mediaItems, e.g. 350 items gives label(350), and
 * only then passes that list to the loader's saveVolume.
 */
package com.valtetor.server.activity;

import com.valtetor.server.R;

import java.util.Locale;

public final class DocumentTitleUpdater implements Runnable {
    @Override
    public final void run() {
        MediaFileActivity activity = loadTask.activity;
        Locale locale = Locale.getDefault();
        Object[] args = new Object[2];
        args[0] = loadTask.activity.getString(R.string.category_doc);
        args[1] = loadTask.activity.mediaItems.size();
        activity.setTitle(String.format(locale, "%s(%d)", args));
        loadTask.activity.mediaLoader.saveVolume(loadTask.activity.mediaItems);
    }

    public DocumentTitleUpdater(DocumentLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    public final DocumentLoadTask loadTask;
}
