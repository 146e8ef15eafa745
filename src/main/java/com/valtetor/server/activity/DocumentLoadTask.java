/*
 * Pages through documents on a worker thread after setupContent has loaded page 1. Each pass
 * pre-increments activity.currentPage and asks for 200 rows, and the first empty page posts one
 * DocumentTitleUpdater and ends the loop.
 */
package com.valtetor.server.activity;

public final class DocumentLoadTask implements Runnable {
    @Override
    public final void run() {
        int v;
        do {
            MediaFileActivity activity = this.activity;
            v = activity.mediaLoader.queryDocuments(++activity.currentPage, 200).size();
            if (v == 0) {
                activity.runOnUiThread(new DocumentTitleUpdater(this));
            }
        } while (v > 0);
    }

    public DocumentLoadTask(MediaFileActivity activity) {
        this.activity = activity;
    }

    public final MediaFileActivity activity;
}
