package com.valtetor.server.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.MediaItem;

/**
 * Prepends up to ten images newer than activity.lastTime, the head's timestamp. They arrive oldest
 * first, so each addFirst leaves the newest at index 0. notifyItemRangeInserted(0, n) then shifts every
 * existing page by n.
 */
public final class LoadNewerTask implements Runnable {

    public final PageChangeListener listener;

    @Override
    public final void run() {
        final PageChangeListener listener = this.listener;
        final ArrayList<MediaItem> list = listener.activity.queryImages(false);
        final Iterator<MediaItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            final MediaItem next = iterator.next();
            final MediaItem mediaItem = new MediaItem();
            final String path = next.path;
            final String name = next.name;
            final Bitmap bitmap = BitmapFactory.decodeFile(path);
            mediaItem.id = next.id;
            mediaItem.name = name;
            mediaItem.path = path;
            mediaItem.sourcePath = path;
            mediaItem.bitmap = bitmap;
            mediaItem.selected = false;
            mediaItem.dateModified = next.dateModified;
            listener.activity.photos.addFirst(mediaItem);
        }
        listener.activity.adapter.notifyItemRangeInserted(0, list.size());
    }

    public LoadNewerTask(final PageChangeListener listener) {
        this.listener = listener;
    }

}
