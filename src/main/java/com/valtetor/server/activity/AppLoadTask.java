/*
 * Builds one grid entry per installed package for the app category, and does it off the UI thread.
 * run gets the package list through the context held by the activity's MediaQuery. It turns each
 * package's label and icon into a MediaItem with a bitmap sized through
 * BitmapUtils.centerCropSquare, and appends it to mediaQuery.items under that list's lock. After
 * the last package it posts an AppTitleUpdater to the UI thread, which hides the progress bar and
 * shows the count.
 */
package com.valtetor.server.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import app.common.helpers.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import media.MediaQuery;

import app.model.MediaItem;

/**
 * Created by MediaFileActivity.setupContent for category 4 and run on its own Thread, so run hands
 * all view work to the UI thread.
 */
public final class AppLoadTask implements Runnable {
    public final MediaFileActivity activity;


    public AppLoadTask(MediaFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MediaFileActivity activity = this.activity;
        MediaQuery mediaQuery = activity.mediaLoader;
        List<PackageInfo> userApps;
        List systemApps;
        userApps = new ArrayList();
        systemApps = new ArrayList();
        Context context = mediaQuery.context;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(8192);
        for (PackageInfo info : packages) {

            int flags = info.applicationInfo.flags;
            if ((flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                userApps.add(info);
            }
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                systemApps.add(info);
            }
            String label = info.applicationInfo.loadLabel(context.getPackageManager()).toString();
            Drawable icon = info.applicationInfo.loadIcon(context.getPackageManager());
            String packageName = info.packageName;
            MediaItem item = new MediaItem();
            // Type 4 matches categoryType 4 in the activity, and path holds the package name
            // rather than a file path.
            item.type = 4;
            item.path = packageName;
            item.name = label;
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 160;
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 160;
            // The icon is drawn at its intrinsic size, or 160 where it has none. ARGB_8888 keeps
            // transparency, and RGB_565 is used only when the icon reports OPAQUE.
            Bitmap bitmap = Bitmap.createBitmap(w, h, icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, w, h);
            icon.draw(canvas);
            // Icons of any intrinsic size, e.g. 192x192 or 96x96, all go through the same
            // centerCropSquare call with 160.
            if (bitmap != null) {
                bitmap = BitmapUtils.centerCropSquare(bitmap, 160);
            }
            item.bitmap = bitmap;
            // Each append holds the list's monitor, so a reader that synchronizes on the same list
            // never sees it halfway through an add.
            synchronized (mediaQuery.items) { mediaQuery.items.add(item); }
        }
        // Posted once, after the loop; the updater reads activity.mediaItems.size() when it runs
        // on the UI thread, not at this point.
        activity.runOnUiThread(new AppTitleUpdater(this));
    }
}
