/*
 * Shows one row per StatisticItem, each with a colored swatch, a title, a size text and a
 * percentage with two decimals. Each row gets a VolumeClickListener when it is created, and that
 * listener looks up the tapped item in the same volumes list this adapter binds from.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.model.StatisticItem;

public final class StorageVolumeAdapter extends RecyclerView.Adapter<StorageVolumeAdapter.StorageVolumeViewHolder> {

    public final Context context;
    /**
     * The field is not final and the constructor takes a raw ArrayList, so the passed list is kept
     * by reference. Its elements must be StatisticItem, or binding fails with ClassCastException.
     */
    public List<StatisticItem> volumes;

    public StorageVolumeAdapter(Context context, ArrayList volumes) {
        this.context = context;
        this.volumes = volumes;
    }

    @Override
    public StorageVolumeViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_storage_volume, parent, false);
        StorageVolumeViewHolder viewHolder = new StorageVolumeViewHolder(view);
        view.setOnClickListener(new VolumeClickListener(this, viewHolder));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(StorageVolumeViewHolder viewHolder, int position) {
        StatisticItem item = this.volumes.get(position);
        // colorRes is set as the swatch's background resource, so it must be a color or drawable
        // resource id.
        viewHolder.icon.setBackgroundResource(item.colorRes);
        viewHolder.title.setText(item.title);
        viewHolder.value.setText(item.sizeText);
        // %.2f needs a floating-point percent. For example, 37.5 prints "37.50 %", or "37,50 %" in
        // a locale with a decimal comma; %% emits the literal percent sign.
        viewHolder.percent.setText(String.format(Locale.getDefault(), "%.2f %%", item.percent));
    }

    @Override
    public int getItemCount() {
        return this.volumes.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    public static final class StorageVolumeViewHolder extends RecyclerView.ViewHolder {
        public final View icon;
        public final TextView percent;
        public final TextView title;
        public final TextView value;

        public StorageVolumeViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.volume_icon);
            this.title = view.findViewById(R.id.volume_item_title);
            this.value = view.findViewById(R.id.volume_value);
            this.percent = view.findViewById(R.id.volume_percent);
        }
    }
}
