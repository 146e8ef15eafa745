/*
 * Binds FileItem entries to file rows on the paste screen. Folders get a folder icon and the
 * dirName view; files get a thumbnail or an extension-based icon, the name view and a formatted
 * size. The selection check box is always hidden, and the time of lastModified is always shown.
 * Each created row is wired to an ItemActionListener holding this adapter and the row's holder,
 * and the constructor requires the context to be a PasteActivity.
 */
package app.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;
import com.valtetor.server.activity.PasteActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.DateFormatter;
import app.model.FileItem;

public final class FileAdapter extends RecyclerView.Adapter {

    public final Context context;
    public List<FileItem> files;
    public final ArrayList<FileItem> selectedFiles;

    public static final class FileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView fileIcon;
        public final TextView dirName;
        public final TextView fileName;
        public final TextView fileSize;
        public final TextView fileTime;
        public final ImageView checkBox;

        public FileViewHolder(View view) {
            super(view);
            this.fileIcon = view.findViewById(R.id.file_dir_icon);
            this.dirName = view.findViewById(R.id.dir_name);
            this.fileName = view.findViewById(R.id.file_name);
            this.fileSize = view.findViewById(R.id.file_size);
            this.fileTime = view.findViewById(R.id.file_time);
            this.checkBox = view.findViewById(R.id.file_check_box);
        }
    }

    public FileAdapter(Context context, ArrayList<FileItem> arrayList) {
        this.context = context;
        this.files = arrayList;
        this.selectedFiles = new ArrayList<>();
        new ArrayList();
        // This cast makes construction fail with ClassCastException unless the context is a
        // PasteActivity.
        PasteActivity pasteActivity = (PasteActivity) context;
    }

    @Override
    public final int getItemCount() {
        return this.files.size();
    }

    /**
     * Ids equal positions and shift with the list.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Both branches set the visibility of the size view and both name views, because recycled
     * holders keep the last row's state; unlike ColoredFileAdapter, no tint is applied to any
     * icon.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        FileItem item = this.files.get(position);
        boolean isDirectory = item.isDirectory;
        ImageView imageView = fileViewHolder.fileIcon;
        TextView nameView = fileViewHolder.fileName;
        TextView dirNameView = fileViewHolder.dirName;
        TextView sizeView = fileViewHolder.fileSize;
        if (isDirectory) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_file_folder);
            sizeView.setVisibility(View.GONE);
            dirNameView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
        } else {
            sizeView.setVisibility(View.VISIBLE);
            dirNameView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            // The platform formatter turns the raw byte count into a short readable string such as
            // "1.5 MB".
            long size = item.size;
            sizeView.setText(Formatter.formatFileSize(context, size));
            if (item.thumbnail != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(item.thumbnail);
            } else {
                // Pick an icon by file extension
                String lowerCase = item.path.toLowerCase();
                // Matching is on the lowercased path, so "Notes.TXT" gets the text icon; the first
                // matching suffix wins, and unmatched names fall back to the unknown icon.
                if (lowerCase.endsWith(".txt")) {
                    imageView.setImageResource(R.drawable.ic_file_txt);
                } else if (lowerCase.endsWith(".doc") || lowerCase.endsWith(".docx")) {
                    imageView.setImageResource(R.drawable.ic_file_doc);
                } else if (lowerCase.endsWith(".xls") || lowerCase.endsWith(".xlsx")) {
                    imageView.setImageResource(R.drawable.ic_file_xls);
                } else if (lowerCase.endsWith(".ppt") || lowerCase.endsWith(".pptx")) {
                    imageView.setImageResource(R.drawable.ic_file_ppt);
                } else if (lowerCase.endsWith(".pdf")) {
                    imageView.setImageResource(R.drawable.ic_file_pdf);
                } else if (lowerCase.endsWith(".zip") || lowerCase.endsWith(".rar") || lowerCase.endsWith(".7z") || lowerCase.endsWith(".apk")) {
                    imageView.setImageResource(R.drawable.ic_file_package);
                } else if (lowerCase.endsWith(".db")) {
                    imageView.setImageResource(R.drawable.ic_file_db);
                } else if (lowerCase.endsWith(".log")) {
                    imageView.setImageResource(R.drawable.ic_file_log);
                } else {
                    imageView.setImageResource(R.drawable.ic_file_unknown);
                }
            }
        }
        // Both name views receive the name; only the one made visible above is seen.
        nameView.setText(item.name);
        dirNameView.setText(item.name);
        // Hidden on every bind, so no row in this adapter shows a check box.
        fileViewHolder.checkBox.setVisibility(View.GONE);
        String time = DateFormatter.formatTime(item.lastModified);
        // Unlike ColoredFileAdapter there is no view mode, so the time text is always used.
        fileViewHolder.fileTime.setText(time);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false; the RecyclerView attaches the view itself.
        View inflate =LayoutInflater.from(this.context). inflate(R.layout.adapter_file, parent, false);
        FileViewHolder fileViewHolder = new FileViewHolder(inflate);
        // One listener per holder, reused as the holder is rebound to other rows.
        inflate.setOnClickListener(new ItemActionListener(2, this, fileViewHolder));
        return fileViewHolder;
    }
}
