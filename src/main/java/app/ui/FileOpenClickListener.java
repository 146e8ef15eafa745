/*
 * Handles a tap on a media-list row in one of two ways, chosen by the adapter's selection mode. In
 * selection mode, the tap toggles the item's selected flag, its check icon and its entry in the
 * adapter's two selection lists. Outside selection mode, the item's type decides how it opens:
 * type 2 in the in-app gallery, 0 and 1 as video and audio, 3 by file extension, and 4 by
 * launching the app whose package name the path holds.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.valtetor.server.R;
import com.valtetor.server.activity.GalleryActivity;
import com.valtetor.server.activity.TXTReaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.helpers.FileTypes;
import app.common.helpers.FileUtils;
import app.model.MediaItem;

public final class FileOpenClickListener implements View.OnClickListener {

    public final MediaFileAdapter adapter;
    public final MediaFileAdapter.MediaViewHolder holder;

    public FileOpenClickListener(MediaFileAdapter adapter, MediaFileAdapter.MediaViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // The position is read at click time, not stored, because a recycled holder may now show a
        // different item.
        int position = holder.getAdapterPosition();
        MediaItem item = adapter.items.get(position);

        if (adapter.selectionMode) {
            // selectedItems holds paths and pendingItems holds the item objects; both are changed
            // together so they stay in step, and removal matches by equals.
            boolean selected = item.selected;
            ImageView icon = holder.checkBox;
            ArrayList<String> selectedItems = adapter.selectedItems;
            ArrayList<MediaItem> pendingItems = adapter.pendingItems;

            if (!selected) {
                item.selected = true;
                icon.setImageResource(R.drawable.ic_common_checked_solid);
                selectedItems.add(item.path);
                pendingItems.add(item);
            } else {
                item.selected = false;
                icon.setImageResource(R.drawable.ic_common_unchecked_solid);
                selectedItems.remove(item.path);
                pendingItems.remove(item);
            }
            adapter.updateTitle();
            // Only this row is redrawn, since only this item's state changed.
            adapter.notifyItemChanged(position);
        } else {
            int type = item.type;
            Context context = adapter.context;
            Intent intent;

            if (type == 2) {
                intent = new Intent(context, GalleryActivity.class);
                // The gallery receives the item's id, modified time, path and name as extras
                // instead of a content URI.
                intent.putExtra("file_id", item.id);
                intent.putExtra("file_time", item.dateModified);
                intent.putExtra("file_path", item.path);
                intent.putExtra("file_name", item.name);
                context.startActivity(intent);
            } else if (type == 0) {
                intent = new Intent(Intent.ACTION_VIEW);
                String filePath = item.path;
                File file = new File(filePath);
                Uri uri;

                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                // A wildcard video type lets any installed video viewer handle the file.
                intent.setDataAndType(uri, "video/*");
                context.startActivity(intent);
            } else if (type == 1) {
                intent = new Intent(Intent.ACTION_VIEW);
                String filePath = item.path;
                File file = new File(filePath);
                Uri uri;

                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                // Uses the same URI choice as video, with a wildcard audio type.
                intent.setDataAndType(uri, "audio/*");
                context.startActivity(intent);
            } else if (type == 4) {
                try {
                    // For this type the path holds a package name; launch that app
                    String filePath = item.path;
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed. That and any other failure here land in the catch, which only
                    // prints the stack trace.
                    PackageInfo info = context.getPackageManager().getPackageInfo(filePath, 0);
                    Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
                    intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentToResolve.setPackage(info.packageName);
                    List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intentToResolve, 0);
                    // Only the first launcher activity found is used. If the package has none,
                    // next() throws NoSuchElementException, the catch absorbs it, and nothing
                    // starts.
                    ResolveInfo resolveInfo = resolveInfoList.iterator().next();
                    if (resolveInfo != null) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        String className = resolveInfo.activityInfo.name;
                        Intent finalIntent = new Intent(Intent.ACTION_MAIN);
                        finalIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        finalIntent.setComponent(new ComponentName(packageName, className));
                        context.startActivity(finalIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == 3) {
                intent = new Intent(Intent.ACTION_VIEW);
                String filePath = item.path;
                File file = new File(filePath);
                Uri uri;

                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                // The path is lowercased for each check, so "REPORT.PDF" matches ".pdf". The first
                // matching suffix wins, and ".doc" cannot match a ".docx" path because that path
                // ends in "x".
                if (filePath.toLowerCase().endsWith(".doc")) {
                    intent.setDataAndType(uri, "application/msword");
                }  else if (filePath.toLowerCase().endsWith(".docx")) {
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                } else if (filePath.toLowerCase().endsWith(".xls")) {
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                } else if (filePath.toLowerCase().endsWith(".xlsx")) {
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                } else if (filePath.toLowerCase().endsWith(".ppt")) {
                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                } else if (filePath.toLowerCase().endsWith(".pptx")) {
                    intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                } else if (filePath.toLowerCase().endsWith(".pdf")) {
                    intent.setDataAndType(uri, "application/pdf");
                } else if (FileTypes.isText(filePath)) {
                    Intent textIntent = new Intent(context, TXTReaderActivity.class);
                    textIntent.putExtra("filePath", file.getPath());
                    textIntent.putExtra("fileName", file.getName());
                    textIntent.putExtra("fileSize", file.length());
                    context.startActivity(textIntent);
                    return;
                } else {
                    // Any other extension gets its MIME type from FileUtils.getMimeType on the
                    // path.
                    intent.setDataAndType(uri, FileUtils.getMimeType(filePath));
                }
                context.startActivity(intent);
            }
        }
    }
}
