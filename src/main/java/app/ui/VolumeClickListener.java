package app.ui;

import android.view.View;

import app.model.StatisticItem;

/**
 * Handles a tap on a storage volume row by reading the holder's adapter position at click time and
 * fetching the matching StatisticItem from the adapter's volumes list.
 */
public final class VolumeClickListener implements View.OnClickListener {

    public final StorageVolumeAdapter adapter;
    public final StorageVolumeAdapter.StorageVolumeViewHolder viewHolder;

    public VolumeClickListener(StorageVolumeAdapter adapter, StorageVolumeAdapter.StorageVolumeViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        int index = this.viewHolder.getAdapterPosition();
        StatisticItem item = this.adapter.volumes.get(index);
    }
}
