/*
 * Binds TransferItem entries to rows that show either a folder or a file. Folders get a tinted
 * folder icon and the dirName view. Files get their size, name and either their thumbnail or a
 * tinted icon chosen by extension. Each row opens its file through FileOpenListener with action 2,
 * and a long press is handled by TransferMenuLongClickListener.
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

import app.common.helpers.ColorUtils;

import app.util.DateFormatter;

import com.valtetor.server.R;

import java.util.ArrayList;
import java.util.List;

import app.model.FileItem;
import app.model.TransferItem;

/**
 * RecyclerView adapter for file transfer history entries.
 */
public final class TransferAdapter extends RecyclerView.Adapter<TransferAdapter.TransferViewHolder> {

    public final Context context;
    public final List<TransferItem> transfers;
    /**
     * Resolved once from the theme's colorIcon1 and used to tint folder and type icons, never
     * thumbnails.
     */
    public final int iconColor;
    /**
     * 0 shows the time via DateFormatter.formatTime; any other value shows DateFormatter.formatDate.
     */
    public int displayMode;

    public TransferAdapter(Context context, ArrayList<TransferItem> transfers) {
        // Starts in time mode, so rows show formatTime until a caller sets displayMode to another
        // value.
        this.displayMode = 0;
        this.context = context;
        this.transfers = transfers;
        this.iconColor = ColorUtils.getThemeColor(context, R.attr.colorIcon1);
    }

    @Override
    public TransferViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_transfer, parent, false);
        TransferViewHolder viewHolder = new TransferViewHolder(view);
        // Action 2 routes clicks to the TransferAdapter branch of FileOpenListener, which reads
        // this holder's position at click time.
        view.setOnClickListener(new FileOpenListener(this, viewHolder, 2));
        TransferMenuLongClickListener longClickListener = new TransferMenuLongClickListener(this, viewHolder);
        view.setOnLongClickListener(longClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TransferViewHolder viewHolder, int position) {
        String name;
        String time;
        FileItem file = this.transfers.get(position).file;
        String filePath = file.path;
        name = file.name;
        boolean isDir = file.isDirectory;
        ImageView iconView = viewHolder.icon;
        TextView nameView = viewHolder.fileName;
        TextView dirNameView = viewHolder.dirName;
        TextView sizeView = viewHolder.fileSize;
        int color = this.iconColor;

        // Size, name and folder-name visibility are set in both branches because holders are
        // recycled: a holder last used for a file must hide its file views when it shows a folder,
        // and the reverse.
        if (isDir) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.ic_file_folder);
            sizeView.setVisibility(View.GONE);
            dirNameView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            iconView.setColorFilter(color);
        } else {
            sizeView.setVisibility(View.VISIBLE);
            dirNameView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            long size = file.size;
            // formatFileSize turns the byte count into a short unit string, for example about 1.5
            // kB for 1536 bytes; the exact text depends on the platform and locale.
            sizeView.setText(Formatter.formatFileSize(context, size));
            // Without a thumbnail the icon is picked by extension; with one, the bitmap is shown
            // untinted.
            if (file.thumbnail == null) {
                iconView.setColorFilter(color);
                // Lower-casing makes the match case-insensitive, so "Report.PDF" gets the pdf
                // icon; the checks run in order and stop at the first match.
                if (filePath.toLowerCase().endsWith(".txt")) {
                    iconView.setImageResource(R.drawable.ic_file_txt);
                } else if (filePath.toLowerCase().endsWith(".doc") || filePath.toLowerCase().endsWith(".docx")) {
                    iconView.setImageResource(R.drawable.ic_file_doc);
                } else if (filePath.toLowerCase().endsWith(".xls") || filePath.toLowerCase().endsWith(".xlsx")) {
                    iconView.setImageResource(R.drawable.ic_file_xls);
                } else if (filePath.toLowerCase().endsWith(".ppt") || filePath.toLowerCase().endsWith(".pptx")) {
                    iconView.setImageResource(R.drawable.ic_file_ppt);
                } else if (filePath.toLowerCase().endsWith(".pdf")) {
                    iconView.setImageResource(R.drawable.ic_file_pdf);
                } else if (filePath.toLowerCase().endsWith(".zip") || filePath.toLowerCase().endsWith(".rar") || filePath.toLowerCase().endsWith(".7z") || filePath.toLowerCase().endsWith(".apk")) {
                    iconView.setImageResource(R.drawable.ic_file_package);
                } else if (filePath.toLowerCase().endsWith(".db")) {
                    iconView.setImageResource(R.drawable.ic_file_db);
                } else if (filePath.toLowerCase().endsWith(".log")) {
                    iconView.setImageResource(R.drawable.ic_file_log);
                } else {
                    // Any other extension, or none, gets the unknown icon.
                    iconView.setImageResource(R.drawable.ic_file_unknown);
                }
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageBitmap(file.thumbnail);
                // The tint is cleared because a reused holder may still carry the filter from an
                // icon row, which would color the thumbnail.
                iconView.clearColorFilter();
            }
        }

        // Both name views get the text; only the one made visible above shows it.
        nameView.setText(name);
        dirNameView.setText(name);

        // formatDate runs on every bind, but its result is shown only when displayMode is not 0.
        time = DateFormatter.formatDate(context, file.lastModified);
        if (this.displayMode == 0) {
            // In mode 0 the same lastModified value goes to formatTime instead.
            viewHolder.fileTime.setText(DateFormatter.formatTime(file.lastModified));
        } else {
            viewHolder.fileTime.setText(time);
        }
    }

    @Override
    public int getItemCount() {
        return this.transfers.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves with the row rather than staying with a
        // transfer.
        return position;
    }

    public static final class TransferViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView dirName;
        public final TextView fileName;
        public final TextView fileSize;
        public final TextView fileTime;

        public TransferViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.file_dir_icon);
            this.dirName = view.findViewById(R.id.dir_name);
            this.fileName = view.findViewById(R.id.file_name);
            this.fileSize = view.findViewById(R.id.file_size);
            this.fileTime = view.findViewById(R.id.file_time);
        }
    }
}
