/*
 * Binds a list of FileItem entries to file rows, each showing a folder icon, a thumbnail or an
 * icon chosen by extension, plus a name and a time or date. Folder and extension icons are tinted
 * with one theme color read when the adapter is built, while thumbnails are shown untinted. The
 * viewMode field picks between time and date text. Each created row gets a FileOpenListener
 * holding this adapter and the row's holder.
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

import java.util.ArrayList;
import java.util.List;

import app.common.helpers.ColorUtils;
import app.util.DateFormatter;
import app.model.FileItem;

public final class ColoredFileAdapter extends RecyclerView.Adapter {
    public final Context context;
    public List<FileItem> files;
    /**
     * Resolved once from the theme attribute colorIcon1 in the constructor and applied as a color
     * filter to every icon that is not a thumbnail.
     */
    public final int iconColor;
    /**
     * 0 shows only the time of lastModified; any other value shows the formatted date instead.
     */
    public int viewMode = 0;

    public static final class ColoredFileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView fileIcon;
        public final TextView dirName;
        public final TextView fileName;
        public final TextView fileSize;
        public final TextView fileTime;

        public ColoredFileViewHolder(View view) {
            super(view);
            this.fileIcon = view.findViewById(R.id.file_dir_icon);
            this.dirName = view.findViewById(R.id.dir_name);
            this.fileName = view.findViewById(R.id.file_name);
            this.fileSize = view.findViewById(R.id.file_size);
            this.fileTime = view.findViewById(R.id.file_time);
        }
    }

    public ColoredFileAdapter(Context context, ArrayList<FileItem> arrayList) {
        this.context = context;
        this.files = arrayList;
        this.iconColor = ColorUtils.getThemeColor(context, R.attr.colorIcon1);
    }

    @Override
    public final int getItemCount() {
        return this.files.size();
    }

    /**
     * Ids are just positions, so they change when rows shift.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Both branches set the visibility of the size view and both name views, because recycled
     * holders keep the previous row's state; folders use dirName and hide the size, while files
     * use fileName with a formatted size.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColoredFileViewHolder fileViewHolder = (ColoredFileViewHolder) holder;
        FileItem item = this.files.get(position);
        String name = item.name;
        boolean isDirectory = item.isDirectory;
        ImageView imageView = fileViewHolder.fileIcon;
        TextView nameView = fileViewHolder.fileName;
        TextView dirNameView = fileViewHolder.dirName;
        TextView sizeView = fileViewHolder.fileSize;
        int color = this.iconColor;
        if (isDirectory) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_file_folder);
            sizeView.setVisibility(View.GONE);
            dirNameView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            imageView.setColorFilter(color);
        } else {
            sizeView.setVisibility(View.VISIBLE);
            dirNameView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            long size = item.size;
            sizeView.setText(Formatter.formatFileSize(context, size));
            if (item.thumbnail != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(item.thumbnail);
                // A recycled holder may still carry the tint from a folder or icon row, so the
                // filter is removed before the bitmap is shown.
                imageView.clearColorFilter();
            } else {
                imageView.setColorFilter(color);
                // Pick an icon by file extension
                String lowerCase = item.path.toLowerCase();
                // The path is lowercased, so "REPORT.PDF" matches ".pdf"; suffixes are tested in
                // order, the first match wins, and anything unmatched gets the unknown icon.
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
        // Both name views get the text; only the one made visible above is seen.
        nameView.setText(item.name);
        dirNameView.setText(item.name);
        // The date is formatted on every bind, even though it is only shown when viewMode is not
        // 0.
        String formatDate = DateFormatter.formatDate(context, item.lastModified);
        if (this.viewMode == 0) {
            fileViewHolder.fileTime.setText(DateFormatter.formatTime(item.lastModified));
        } else {
            fileViewHolder.fileTime.setText(formatDate);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the view itself while the parent still
        // supplies layout params.
        View inflate = LayoutInflater.from(this.context). inflate(R.layout.adapter_file, parent, false);
        ColoredFileViewHolder fileViewHolder = new ColoredFileViewHolder(inflate);
        // The listener is attached once per holder and keeps working as the holder is rebound to
        // other rows.
        inflate.setOnClickListener(new FileOpenListener(this, fileViewHolder, 1));
        return fileViewHolder;
    }
}
