/*
 * Handles a long press on a file row. The first long press switches the adapter into selection
 * mode, swaps the toolbar menu and rebinds every row. Later long presses only add the pressed
 * item, and only if it is not yet selected. The adapter's selectedPaths and selectedItems lists,
 * the item's selected flag and the activity's selectedPaths reference are kept in step, and the
 * title is refreshed in either case.
 */
package app.ui;

import android.view.View;

import com.valtetor.server.R;

import app.model.FileItem;

public final class FileLongClickListener implements View.OnLongClickListener {
    public final BrowseFileListAdapter adapter;
    public final BrowseFileListAdapter.FileViewHolder viewHolder;

    public FileLongClickListener(BrowseFileListAdapter adapter, BrowseFileListAdapter.FileViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final boolean onLongClick(View v) {
        // The holder's current adapter position indexes adapter.items, so the item matches the row
        // as it stands now rather than when it was bound.
        int position = this.viewHolder.getAdapterPosition();
        FileItem item = this.adapter.items.get(position);
        if (!this.adapter.selectionMode) {
            this.adapter.selectionMode = true;
            this.adapter.activity.showActionButtons(5);
            this.viewHolder.checkBox.setImageResource(R.drawable.ic_common_checked_solid);
            item.selected = true;
            this.adapter.selectedPaths.add(item.path);
            this.adapter.selectedItems.add(item);
            this.adapter.activity.selectedPaths = this.adapter.selectedPaths;
            this.adapter.notifyItemRangeChanged(0, this.adapter.items.size());
            this.adapter.activity.binding.toolbar.getMenu().clear();
            this.adapter.activity.binding.toolbar.inflateMenu(R.menu.file_action);
        } else if (!item.selected) {
            this.viewHolder.checkBox.setImageResource(R.drawable.ic_common_checked_solid);
            item.selected = true;
            this.adapter.selectedPaths.add(item.path);
            this.adapter.selectedItems.add(item);
            this.adapter.activity.selectedPaths = this.adapter.selectedPaths;
            this.adapter.notifyItemChanged(position);
        }
        this.adapter.updateTitle();
        // Returning true consumes the long press.
        return true;
    }
}
