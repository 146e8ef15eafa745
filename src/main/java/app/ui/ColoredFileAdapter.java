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
import app.common.helpers.FormatUtils;
import app.util.DateFormatter;
import app.model.FileItem;

/**
 * File list that tints icons with a theme color and can show either a time or a date. Any context
 * works here; nothing is cast.
 */
public final class ColoredFileAdapter extends RecyclerView.Adapter {
    public final Context context;
    public List<FileItem> files;
    public final int iconColor;
    public int viewMode = 0;

    public static final class ColoredFileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView fileIcon;
        public final TextView dirName;
        public final TextView fileName;
        public final TextView fileSize;
        public final TextView fileTime;

        public ColoredFileViewHolder(View view) {
            super(view);
            this.fileIcon = (ImageView) view.findViewById(R.id.file_dir_icon);
            this.dirName = (TextView) view.findViewById(R.id.dir_name);
            this.fileName = (TextView) view.findViewById(R.id.file_name);
            this.fileSize = (TextView) view.findViewById(R.id.file_size);
            this.fileTime = (TextView) view.findViewById(R.id.file_time);
        }
    }

    public ColoredFileAdapter(Context context, ArrayList<FileItem> arrayList) {
        this.context = context;
        this.files = arrayList;
        // The theme color is read once, so a theme change takes effect only in a new adapter.
        this.iconColor = ColorUtils.getThemeColor(context, R.attr.colorIcon1);
    }

    @Override
    public final int getItemCount() {
        return this.files.size();
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so ids change whenever the file list changes.
        return i;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ColoredFileViewHolder fileViewHolder = (ColoredFileViewHolder) holder;
        FileItem files = this.files.get(i);
        String name = files.name;
        boolean isDirectory = files.isDirectory;
        ImageView imageView = fileViewHolder.fileIcon;
        TextView textView = fileViewHolder.fileName;
        TextView textView2 = fileViewHolder.dirName;
        TextView textView3 = fileViewHolder.fileSize;
        int color = this.iconColor;
        Context context = this.context;
        if (isDirectory) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_file_folder);
            textView3.setVisibility(View.GONE);
            textView2.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            imageView.setColorFilter(color);
        } else {
            textView3.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            long size = files.size;
            int unit = FormatUtils.sizeUnit;
            textView3.setText(Formatter.formatFileSize(context, size));
            if (files.thumbnail != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(files.thumbnail);
                imageView.clearColorFilter();
            } else {
                // The tint is set before the icon is chosen, so every extension icon gets the same
                // color.
                imageView.setColorFilter(color);
                // Pick an icon by file extension
                String lowerCase = files.path.toLowerCase();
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
        textView.setText(files.name);
        textView2.setText(files.name);
        String formatDate = DateFormatter.formatDate(context, files.lastModified);
        // viewMode 0 shows the formatTime text; any other value shows the date from formatDate.
        if (this.viewMode == 0) {
            fileViewHolder.fileTime.setText(DateFormatter.formatTime(files.lastModified));
        } else {
            fileViewHolder.fileTime.setText(formatDate);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        View inflate = LayoutInflater.from(this.context). inflate(R.layout.adapter_file, recyclerView, false);
        ColoredFileViewHolder fileViewHolder = new ColoredFileViewHolder(inflate);
        // The listener gets the holder, so the tapped row is resolved at click time.
        inflate.setOnClickListener(new FileOpenListener(this, fileViewHolder, 1));
        return fileViewHolder;
    }
}
