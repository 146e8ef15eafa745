package com.valtetor.server.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.MediaItem;

/**
 * Appends up to ten images older than activity.lastTime, which the listener set to the tail's
 * timestamp. They arrive descending, so photos stays newest first. An empty result still calls
 * notifyItemRangeInserted with a count of 0.
 */
public final class LoadOlderTask implements Runnable {

    public final PageChangeListener listener;
    public final int position;

    @Override
    public final void run() {
        final PageChangeListener listener = this.listener;
        final ArrayList<MediaItem> list = listener.activity.queryImages(true);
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
            listener.activity.photos.add(mediaItem);
        }
        listener.activity.adapter.notifyItemRangeInserted(listener.activity.photos.size() - list.size(), list.size());
    }

    public LoadOlderTask(final PageChangeListener listener, final int position) {
        this.listener = listener;
        this.position = position;
    }

}
