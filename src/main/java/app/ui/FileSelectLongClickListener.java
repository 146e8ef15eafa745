/*
 * Long-pressing a media row selects it, and the first such press also enters selection mode.
 * Entering the mode marks the item, redraws every row, slides the activity's bottom bar into view
 * and swaps the toolbar menu for the file action menu. Later long presses only add items not yet
 * selected. Rows of type 4 are never selected, and every long press is consumed.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.valtetor.server.R;
import com.valtetor.server.activity.MediaFileActivity;

import java.util.ArrayList;

import app.listeners.NoOpAnimationListener;
import app.listeners.PaddingUpdater;
import app.model.MediaItem;

public final class FileSelectLongClickListener implements View.OnLongClickListener {

    public final MediaFileAdapter adapter;
    public final MediaFileAdapter.MediaViewHolder holder;

    public FileSelectLongClickListener(MediaFileAdapter adapter, MediaFileAdapter.MediaViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        int position = holder.getAdapterPosition();
        MediaItem item = adapter.items.get(position);

        // Items of type 4 can't be selected
        if (item.type == 4)
            return true;

        boolean selectMode = adapter.selectionMode;
        ImageView icon = holder.checkBox;
        ArrayList<String> selectedItems = adapter.selectedItems;
        ArrayList<MediaItem> pendingItems = adapter.pendingItems;

        if (!selectMode) {
            adapter.selectionMode = true;
            icon.setImageResource(R.drawable.ic_common_checked_solid);
            item.selected = true;
            selectedItems.add(item.path);
            pendingItems.add(item);
            // Every row is refreshed because selectionMode has just flipped for the whole list.
            adapter.notifyItemRangeChanged(0, adapter.items.size());
            MediaFileActivity activity = adapter.activity;
            activity.binding.bottomBar.setVisibility(View.VISIBLE);
            // The bar starts one of its own heights below its place (Y from 1.0 to 0.0 of itself)
            // and slides up over 300 ms; fill-after keeps it at the end position.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            activity.binding.bottomBar.startAnimation(animation);
            animation.setAnimationListener(new NoOpAnimationListener());
            // PaddingUpdater runs on the activity 500 ms later, after the 300 ms slide has
            // finished.
            new Handler().postDelayed(new PaddingUpdater(activity), 500);
            activity.binding.toolbar.getMenu().clear();
            activity.binding.toolbar.inflateMenu(R.menu.file_action);
        } else if (!item.selected) {
            icon.setImageResource(R.drawable.ic_common_checked_solid);
            item.selected = true;
            selectedItems.add(item.path);
            pendingItems.add(item);
            adapter.notifyItemChanged(position);
        }
        // The title is refreshed on every path that reaches here, including a long press on an
        // already selected item.
        adapter.updateTitle();
        return true;
    }
}
