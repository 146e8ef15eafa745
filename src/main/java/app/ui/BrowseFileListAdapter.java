/*
 * Binds FileItem rows for the file browser screen. Folders and files use different views, and file
 * icons come from a thumbnail or from the path's extension. A checkbox column shows only in
 * selection mode. onCreateViewHolder wires each row to ItemActionListener and
 * FileLongClickListener once, passing this adapter and the holder. The adapter's public selection
 * state (selectionMode, each item's selected flag, and the selectedItems and selectedPaths lists)
 * is read back on every bind, so a change shows only after a notify call. resetSelection ends
 * selection mode for the whole list, and updateTitle writes the selected count into the activity
 * title.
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
import com.valtetor.server.activity.BrowseFileActivity;

import java.util.ArrayList;
import java.util.List;

import app.common.helpers.ColorUtils;
import app.util.DateFormatter;
import app.model.FileItem;

/**
 * File browser list for a BrowseFileActivity; the context must be that activity. Selection is kept
 * in two places: FileItem.selected on each item, and the selectedItems and selectedPaths lists.
 */
public final class BrowseFileListAdapter extends RecyclerView.Adapter {
    /**
     * Same object as context, cast once in the constructor so updateTitle can set the activity
     * title.
     */
    public final BrowseFileActivity activity;
    public final Context context;
    /**
     * Holds the caller's list by reference without copying it. Binding, resetSelection and
     * getItemCount all index into it, so it must not change without a matching notify call.
     */
    public List<FileItem> items;
    /**
     * Resolved once from the theme's colorIcon1 attribute. It tints folder icons, file-type icons
     * and the checkbox, but never a thumbnail.
     */
    public final int iconTint;
    /**
     * Starts false and is set back to false by resetSelection. Every bind reads it to decide
     * checkbox visibility.
     */
    public boolean selectionMode;
    /**
     * Its size is the first number in the title that updateTitle builds.
     */
    public final ArrayList<FileItem> selectedItems;
    /**
     * Path strings for the selection. In this class the list is only created, never filled.
     */
    public final ArrayList<String> selectedPaths;

    /**
     * The raw ArrayList is stored directly, so later edits to the caller's list are seen here.
     */
    public BrowseFileListAdapter(Context context, ArrayList data) {
        this.context = context;
        this.items = data;
        this.selectionMode = false;
        this.selectedItems = new ArrayList();
        this.selectedPaths = new ArrayList();
        // Throws ClassCastException when the context is not a BrowseFileActivity.
        this.activity = (BrowseFileActivity) this.context;
        this.iconTint = ColorUtils.getThemeColor(this.context, R.attr.colorIcon1);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The id follows the slot, not the file, so after an insert or a reorder a different file
        // gets the same id.
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // The cast holds because onCreateViewHolder only ever creates a FileViewHolder.
        BrowseFileListAdapter.FileViewHolder viewHolder = (BrowseFileListAdapter.FileViewHolder) h;
        // 更新文件项内容
        FileItem item = this.items.get(position);
        // A directory shows its name in dirName and hides the size. A file shows fileName and the
        // formatted size.
        if (item.isDirectory) {
            // Each branch sets the visibility of every view and the icon's tint, because a
            // recycled row may last have shown the other kind of item.
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(R.drawable.ic_file_folder);
            viewHolder.fileSize.setVisibility(View.GONE);
            viewHolder.dirName.setVisibility(View.VISIBLE);
            viewHolder.fileName.setVisibility(View.GONE);
            viewHolder.icon.setColorFilter(this.iconTint);
        } else {
            viewHolder.fileSize.setVisibility(View.VISIBLE);
            viewHolder.dirName.setVisibility(View.GONE);
            viewHolder.fileName.setVisibility(View.VISIBLE);
            // formatFileSize reads item.size as bytes and returns a localized string with a unit.
            String size = Formatter.formatFileSize(this.context, item.size);
            viewHolder.fileSize.setText(size);

            // A thumbnail is shown as is. Without one, the tinted icon is chosen from the path's
            // extension, with ic_file_unknown as the fallback.
            if(item.thumbnail != null){
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageBitmap(item.thumbnail);
                // Clears any tint the recycled row kept from a folder or type icon, so the
                // thumbnail keeps its own colors.
                viewHolder.icon.clearColorFilter();
            }else {
                viewHolder.icon.setColorFilter(this.iconTint);
                // The extension is taken from the full path, not from item.name.
                String mPath = item.path;
                int iconResId = R.drawable.ic_file_unknown;
                // Matching is case-insensitive on the path's end, so "REPORT.DOCX" gets the doc
                // icon.
                if (mPath.toLowerCase().endsWith(".txt")) {
                    iconResId = R.drawable.ic_file_txt;
                } else if (mPath.toLowerCase().endsWith(".doc") || mPath.toLowerCase().endsWith(".docx")) {
                    iconResId = R.drawable.ic_file_doc;
                } else if (mPath.toLowerCase().endsWith(".xls") || mPath.toLowerCase().endsWith(".xlsx")) {
                    iconResId = R.drawable.ic_file_xls;
                } else if (mPath.toLowerCase().endsWith(".ppt") || mPath.toLowerCase().endsWith(".pptx")) {
                    iconResId = R.drawable.ic_file_ppt;
                } else if (mPath.toLowerCase().endsWith(".pdf")) {
                    iconResId = R.drawable.ic_file_pdf;
                } else if (mPath.toLowerCase().endsWith(".zip") || mPath.toLowerCase().endsWith(".rar") || mPath.toLowerCase().endsWith(".7z") || mPath.toLowerCase().endsWith(".apk")) {
                    // Archives and APK files share the package icon.
                    iconResId = R.drawable.ic_file_package;
                } else if (mPath.toLowerCase().endsWith(".db")) {
                    iconResId = R.drawable.ic_file_db;
                } else if (mPath.toLowerCase().endsWith(".log")) {
                    iconResId = R.drawable.ic_file_log;
                }

                viewHolder.icon.setImageResource(iconResId);
            }
        }
        // Both name views get the text; the visibility set above decides which one shows.
        viewHolder.fileName.setText(item.name);
        viewHolder.dirName.setText(item.name);
        // Checkboxes show only in selection mode. Their image follows item.selected, so a recycled
        // row never keeps an earlier row's check.
        viewHolder.checkBox.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
        int resId = item.selected ? R.drawable.ic_common_checked_solid : R.drawable.ic_common_unchecked_solid;
        viewHolder.checkBox.setImageResource(resId);
        // The checkbox is tinted whether it is checked or not.
        viewHolder.checkBox.setColorFilter(this.iconTint);
        // The time line is filled for folders and files alike.
        String time  = DateFormatter.formatTime(item.lastModified);
        viewHolder.fileTime.setText(time);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.adapter_file, parent, false);
        BrowseFileListAdapter.FileViewHolder holder = new BrowseFileListAdapter.FileViewHolder(itemView);
        // Long clicks start or extend selection through FileLongClickListener.
        itemView.setOnClickListener(new ItemActionListener(1, this, holder));
        // Both listeners get the holder instead of a fixed position. They are set only here, so
        // they stay with the holder when it is rebound to another row.
        itemView.setOnLongClickListener(new FileLongClickListener(this, holder));
        return holder;
    }

    /**
     * Unselects every item and leaves selection mode. The counter tracks positions because the
     * loop walks items, not indexes. selectedPaths is not cleared here.
     */
    public final void resetSelection() {
        int changedIndex = 0;
        for (FileItem item : this.items) {
            if (item.selected) {
                item.selected = false;
                // Each cleared row is notified on its own, using the counter as its position.
                this.notifyItemChanged(changedIndex);
            }
            changedIndex++;
        }
        // Only the item list is cleared, along with the flags reset above.
        this.selectedItems.clear();
        this.selectionMode = false;
        // Needed even when no row was selected, since every row's checkbox visibility depends on
        // selectionMode, which just changed.
        this.notifyItemRangeChanged(0, this.items.size());
    }

    public final void updateTitle() {
        // The title is the selected count over the total, e.g. 3 of 20 gives "3/20".
        String title = selectedItems.size()+"/"+items.size();
        activity.setTitle(title);
    }

    /**
     * Looks up the row's views once per inflated row, so binding makes no findViewById calls.
     */
    public static final class FileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView dirName;
        public final TextView fileName;
        public final TextView fileSize;
        public final TextView fileTime;
        public final ImageView checkBox;

        public FileViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.file_dir_icon);
            this.dirName = view.findViewById(R.id.dir_name);
            this.fileName = view.findViewById(R.id.file_name);
            this.fileSize = view.findViewById(R.id.file_size);
            this.fileTime = view.findViewById(R.id.file_time);
            this.checkBox = view.findViewById(R.id.file_check_box);
        }
    }
}
