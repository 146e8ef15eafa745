/*
 * Binds a list of FileItem entries to rows of the adapter_file layout in a RecyclerView. Folders
 * show a tinted folder icon and the directory-name view. Files show their size and either a
 * thumbnail or a tinted icon picked from the extension of the lower-cased path. A click on a row
 * goes to a FileOpenListener and a long press to a TransferLongClickListener; both receive this
 * adapter and the row's holder. The format of the time column follows displayMode.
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

public final class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<FileItem> items;
    public final Context context;
    /**
     * 0 shows the time via DateFormatter.formatTime. Any other value uses DateFormatter.formatDate.
     */
    public int displayMode = 0;
    /**
     * Theme colour resolved once from colorIcon1 at construction and used to tint folder and
     * extension icons; a later theme change is not picked up.
     */
    public final int iconColor;

    public FileListAdapter(Context context, ArrayList<FileItem> items) {
        this.context = context;
        this.items = items;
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
        FileViewHolder holder = new FileViewHolder(view);
        // Listeners are attached once per created holder, not on each bind, and they receive the
        // holder rather than a fixed position.
        view.setOnClickListener(new FileOpenListener(this, holder, 0));
        view.setOnLongClickListener(new TransferLongClickListener(this, holder));
        return holder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        FileItem item = items.get(position);
        String path = item.name;
        boolean isFolder = item.isDirectory;
        TextView txtDirName = viewHolder.dirName;
        TextView txtFileName = viewHolder.fileName;
        TextView txtFileSize = viewHolder.fileSize;
        ImageView fileIcon = viewHolder.fileDirIcon;
        // Views are reused across rows, so each branch sets the visibility of the icon, size and
        // both name views explicitly instead of relying on a previous bind.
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
            // A thumbnail takes precedence over the extension icon and is shown untinted.
            if (item.thumbnail != null) {
                fileIcon.setVisibility(View.VISIBLE);
                fileIcon.setImageBitmap(item.thumbnail);
                fileIcon.clearColorFilter();
            } else {
                // The tint is set before the drawable is chosen, because a reused view that last
                // showed a thumbnail had its filter cleared.
                fileIcon.setColorFilter(iconColor);
                // Extension checks run in order on the lower-cased path and the first match wins;
                // Report.PDF gets the pdf icon, while archive.tar falls through to the unknown
                // icon.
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
        String formattedDate = DateFormatter.formatDate(context, item.lastModified);
        if (this.displayMode == 0) {
            viewHolder.fileTime.setText(DateFormatter.formatTime(item.lastModified));
        } else {
            viewHolder.fileTime.setText(formattedDate);
        }
    }

    /**
     * Holds the five views of adapter_file, looked up once so binding does not repeat
     * findViewById.
     */
    public static final class FileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView fileDirIcon;

        public final TextView dirName;

        public final TextView fileName;

        public final TextView fileSize;

        public final TextView fileTime;

        public FileViewHolder(View view) {
            super(view);
            fileDirIcon = view.findViewById(R.id.file_dir_icon);
            dirName = view.findViewById(R.id.dir_name);
            fileName = view.findViewById(R.id.file_name);
            fileSize = view.findViewById(R.id.file_size);
            fileTime = view.findViewById(R.id.file_time);
        }
    }

}
