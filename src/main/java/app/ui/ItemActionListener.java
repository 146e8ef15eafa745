/*
 * Handles clicks for several list adapters, choosing what to do by actionType and casting target
 * and extra to the types that action expects. Action 0 opens an album video. Action 1 toggles
 * selection or opens a file or folder in the browse list. Action 2 opens a file or folder in the
 * paste list. Action 3 enters folders in the folder picker. Any other value shows a refusal toast
 * and closes a dialog. Files are opened either in the app's own reader or gallery activities, or
 * through ACTION_VIEW in another app.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valtetor.server.R;
import com.valtetor.server.activity.BrowseFileActivity;
import com.valtetor.server.activity.GalleryActivity;
import com.valtetor.server.activity.PasteActivity;
import com.valtetor.server.activity.SelectFolderActivity;
import com.valtetor.server.activity.TXTReaderActivity;

import app.common.helpers.FileTypes;
import app.common.helpers.FileUtils;
import app.model.FileItem;

import java.io.File;

public final class ItemActionListener implements View.OnClickListener {

  /**
   * 0 expects AlbumAdapter and its AlbumViewHolder. 1 expects BrowseFileListAdapter and its
   * FileViewHolder. 2 expects FileAdapter and its FileViewHolder. 3 expects SimpleFileListAdapter
   * and its SimpleFileViewHolder. Any other value expects an Activity and a Dialog.
   */
  public final int actionType;
  public final Object target;
  public final Object extra;

  @Override
  public void onClick(View v) {
    switch (actionType) {
      case 0 -> {
        var adapter = (AlbumAdapter) target;
        var holder =  (AlbumAdapter.AlbumViewHolder) extra;
        // The position is read when the click happens, so it matches the item currently shown in
        // this holder.
        int position = holder.getAdapterPosition();
        var item = adapter.items.get(position);
        // Only videos react. Clicking the flag on any other item does nothing.
        if (item.isVideo) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          File file = new File(item.path);
          Uri uri;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(adapter.activity, adapter.activity.getPackageName() + ".fileprovider", file);
          } else uri = Uri.fromFile(file);
          intent.setDataAndType(uri, "video/*");
          adapter.activity.startActivity(intent);
          return;
        } else return;
      }
      case 1 -> {
        var adapter = (BrowseFileListAdapter) target;
        var holder = (BrowseFileListAdapter.FileViewHolder) extra;
        int position = holder.getAdapterPosition();
        var file = adapter.items.get(position);
        // In selection mode a click toggles the item. The selected flag, the checkbox image, and
        // both selection lists (paths and items) change together so that they stay in step.
        if (adapter.selectionMode) {
          if (file.selected == false) {
            file.selected = true;
            holder.checkBox.setImageResource(R.drawable.ic_common_checked_solid);
            adapter.selectedPaths.add(file.path);
            adapter.selectedItems.add(file);
          } else {
            file.selected = false;
            holder.checkBox.setImageResource(R.drawable.ic_common_unchecked_solid);
            adapter.selectedPaths.remove(file.path);
            adapter.selectedItems.remove(file);
          }
          // The activity receives the adapter's list object itself, so later toggles are visible
          // to it as well.
          adapter.activity.selectedPaths = adapter.selectedPaths;
          adapter.updateTitle();
          // Rebinding the row refreshes it from the item's new selected flag.
          adapter.notifyItemChanged(position);
        } else {
          var context = adapter.context;
          // Directories are opened within the browser, so the context must be a
          // BrowseFileActivity.
          if (file.isDirectory) {
            ((BrowseFileActivity) context).openDirectory(file.path);
          } else {
            FileTypes.isText(file.path);
            Intent intent;
            // Types are tested in this order: text, video, image, audio, then anything else. A
            // path that several checks accept goes to the first branch that matches.
            boolean isText = FileTypes.isText(file.path);
            if (isText) {
              intent = new Intent(context, TXTReaderActivity.class);
              intent.putExtra("filePath", file.path);
              // The reader is given the path and size; the name extra is set explicitly to null.
              intent.putExtra("fileName", (String) null);
              intent.putExtra("fileSize", file.size);
            } else if (FileTypes.isVideo(file.path)) {
              intent = new Intent(Intent.ACTION_VIEW);
              File f = new File(file.path);
              Uri uri;
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
              } else uri = Uri.fromFile(f);
              intent.setDataAndType(uri, "video/*");
            } else if (FileTypes.isImage(file.path)) {
              // Images stay in the app and open in its own gallery activity, which is given the
              // path and name.
              intent = new Intent(context, GalleryActivity.class);
              intent.putExtra("file_path", file.path);
              intent.putExtra("file_name", file.name);
            } else if (FileTypes.isAudio(file.path)) {
              intent = new Intent(Intent.ACTION_VIEW);
              File f = new File(file.path);
              Uri uri;
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
              } else uri = Uri.fromFile(f);
              intent.setDataAndType(uri, "audio/*");
            } else {
              intent = new Intent(Intent.ACTION_VIEW);
              File f = new File(file.path);
              Uri uri;
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
              } else uri = Uri.fromFile(f);
              // Files of no recognised type are offered to other apps by their own MIME type.
              intent.setDataAndType(uri, FileUtils.getMimeType(file.path));
            }
            // All the file branches build an intent, and this one call starts it.
            adapter.context.startActivity(intent);
          }
        }
      }
      // Same file routing as the non-selection branch of action 1, with no selection mode.
      // Directories instead change the folder shown by PasteActivity.
      case 2 -> {
        var adapter = (FileAdapter) target;
        var holder = (FileAdapter.FileViewHolder) extra;
        var position = holder.getAdapterPosition();
        var file = adapter.files.get(position);
        var context = adapter.context;
        if (file.isDirectory) {
          ((PasteActivity) context).changeDirectory(file.path);
        } else {
          Intent intent;
          boolean isText = FileTypes.isText(file.path);
          if (isText) {
            intent = new Intent(context, TXTReaderActivity.class);
            intent.putExtra("filePath", file.path);
            intent.putExtra("fileName", (String) null);
            intent.putExtra("fileSize", file.size);
          } else if (FileTypes.isVideo(file.path)) {
            intent = new Intent(Intent.ACTION_VIEW);
            File f = new java.io.File(file.path);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
            } else {
              uri = Uri.fromFile(f);
            }
            intent.setDataAndType(uri, "video/*");
          } else if (FileTypes.isImage(file.path)) {
            intent = new Intent(context, GalleryActivity.class);
            intent.putExtra("file_path", file.path);
            intent.putExtra("file_name", file.name);
          } else if (FileTypes.isAudio(file.path)) {
            intent = new Intent(Intent.ACTION_VIEW);
            File f = new File(file.path);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
            } else uri = Uri.fromFile(f);
            intent.setDataAndType(uri, "audio/*");
          } else {
            intent = new Intent(Intent.ACTION_VIEW);
            File f = new File(file.path);
            Uri uri = null;
            // 24 is the API level of Build.VERSION_CODES.N, so this is the same check as in the
            // other branches.
            if (Build.VERSION.SDK_INT >= 24) {
              intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
            } else {
              uri = Uri.fromFile(f);
            }
            intent.setDataAndType(uri, FileUtils.getMimeType(file.path));
          }
          context.startActivity(intent);
        }
      }
      // In the folder picker only directories respond, by showing their contents. Clicks on files
      // are ignored.
      case 3 -> {
        var adapter = (SimpleFileListAdapter) target;
        var holder = (SimpleFileListAdapter.SimpleFileViewHolder) extra;
        var position = holder.getAdapterPosition();
        var file = (FileItem) adapter.items.get(position);
        if (file.isDirectory) {
          ((SelectFolderActivity) adapter.context).showDir(file.path);
        }
      }
      // The fallback shows the refusal message for a long duration and then closes the dialog
      // passed as extra.
      default -> {
        var activity = (Activity) target;
        var d = (Dialog) extra;
        Toast.makeText(activity, R.string.refuse, Toast.LENGTH_LONG).show();
        d.dismiss();
      }
    }
  }

  public ItemActionListener(int actionType, Object target, Object extra) {
    this.actionType = actionType;
    this.target = target;
    this.extra = extra;
  }

}
