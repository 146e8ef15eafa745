/*
 * Binds FileItem entries to rows of the adapter_file layout using the same visual rules as
 * FileListAdapter. Folders get a tinted folder icon and the directory-name view. Files get their
 * size plus a thumbnail or an extension icon. Rows respond only to a click, handled by an
 * ItemActionListener built with 3, this adapter and the holder; no long-press handler is set. The
 * time column always uses DateFormatter.formatTime.
 */
package app.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateFormatter;
import app.common.helpers.ColorUtils;
import com.valtetor.server.R;
import app.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public final class SimpleFileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Not final, so the list can be swapped from outside; getItemCount and onBindViewHolder read
     * whichever list it holds when they are called.
     */
    public List<FileItem> items;
    public final Context context;
    public final int iconColor;

    public SimpleFileListAdapter(Context context, ArrayList<FileItem> items) {
        this.context = context;
        this.items = items;
        // Icon tint resolved once from the theme attribute colorIcon1 and reused for every folder
        // and extension icon.
        this.iconColor = ColorUtils.getThemeColor(context, R.attr.colorIcon1);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position itself, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_file, parent, false);
        SimpleFileViewHolder holder = new SimpleFileViewHolder(view);
        // Only a click listener is set, once per created holder, and it receives the holder rather
        // than the bind position.
        view.setOnClickListener(new ItemActionListener(3, this, holder));
        return holder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SimpleFileViewHolder viewHolder = (SimpleFileViewHolder) holder;
        FileItem item = items.get(position);
        String path = item.name;
        boolean isFolder = item.isDirectory;
        TextView txtDirName = viewHolder.dirName;
        TextView txtFileName = viewHolder.fileName;
        TextView txtFileSize = viewHolder.fileSize;
        ImageView fileIcon = viewHolder.fileDirIcon;
        // Views are reused across rows, so each branch sets the visibility of the icon, size and
        // both name views explicitly.
        if (isFolder) {
            fileIcon.setVisibility(View.VISIBLE);
            fileIcon.setImageResource(R.drawable.ic_file_folder);
            txtFileSize.setVisibility(View.GONE);
            txtDirName.setVisibility(View.VISIBLE);
            txtFileName.setVisibility(View.GONE);
            fileIcon.setColorFilter(this.iconColor);
        } else {
            txtFileSize.setVisibility(View.VISIBLE);
            txtDirName.setVisibility(View.GONE);
            txtFileName.setVisibility(View.VISIBLE);
            txtFileSize.setText(Formatter.formatFileSize(context, item.size));
            // A non-null thumbnail wins over the extension icon and is shown without tint;
            // clearing the filter matters because a reused view may still carry the tint from an
            // earlier icon row.
            if (item.thumbnail != null) {
                fileIcon.setVisibility(View.VISIBLE);
                fileIcon.setImageBitmap(item.thumbnail);
                fileIcon.clearColorFilter();
            } else {
                // The tint is restored before the drawable is chosen. The extension checks then
                // run in order on the lower-cased path, and the first match wins. notes.TXT gets
                // the txt icon, and photo.png without a thumbnail gets the unknown icon.
                fileIcon.setColorFilter(iconColor);
                if (item.path.toLowerCase().endsWith(".txt")) {
                    fileIcon.setImageResource(R.drawable.ic_file_txt);
                } else if (item.path.toLowerCase().endsWith(".doc") ||
                        item.path.toLowerCase().endsWith(".docx")) {
                    fileIcon.setImageResource(R.drawable.ic_file_doc);
                } else if (item.path.toLowerCase().endsWith(".xls") ||
                        item.path.toLowerCase().endsWith(".xlsx")) {
                    fileIcon.setImageResource(R.drawable.ic_file_xls);
                } else if (item.path.toLowerCase().endsWith(".ppt") ||
                        item.path.toLowerCase().endsWith(".pptx")) {
                    fileIcon.setImageResource(R.drawable.ic_file_ppt);
                } else if (item.path.toLowerCase().endsWith(".pdf")) {
                    fileIcon.setImageResource(R.drawable.ic_file_pdf);
                } else if (item.path.toLowerCase().endsWith(".zip") ||
                        item.path.toLowerCase().endsWith(".rar") ||
                        item.path.toLowerCase().endsWith(".7z") ||
                        item.path.toLowerCase().endsWith(".apk")) {
                    fileIcon.setImageResource(R.drawable.ic_file_package);
                } else if (item.path.toLowerCase().endsWith(".db")) {
                    fileIcon.setImageResource(R.drawable.ic_file_db);
                } else if (item.path.toLowerCase().endsWith(".log")) {
                    fileIcon.setImageResource(R.drawable.ic_file_log);
                } else {
                    fileIcon.setImageResource(R.drawable.ic_file_unknown);
                }
            }
        }
        // Both name views get the same text; the visibility chosen above decides which one is
        // shown.
        txtFileName.setText(item.name);
        txtDirName.setText(item.name);
        String formattedTime = DateFormatter.formatTime(item.lastModified);
        // Always shows the DateFormatter.formatTime form, with no display-mode switch.
        viewHolder.fileTime.setText(formattedTime);
    }

    /**
     * Holds the five views of adapter_file, looked up once so binding does not repeat
     * findViewById.
     */
    public static final class SimpleFileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView fileDirIcon;
        public final TextView dirName;
        public final TextView fileName;
        public final TextView fileSize;
        public final TextView fileTime;

        public SimpleFileViewHolder(View view) {
            super(view);
            fileDirIcon = view.findViewById(R.id.file_dir_icon);
            dirName = view.findViewById(R.id.dir_name);
            fileName = view.findViewById(R.id.file_name);
            fileSize = view.findViewById(R.id.file_size);
            fileTime = view.findViewById(R.id.file_time);
        }
    }
}
