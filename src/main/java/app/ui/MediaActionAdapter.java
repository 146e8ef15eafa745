/*
 * Shows the media screen's row of FileAction entries, each drawn as an icon and a title from
 * adapter_file_action. Every row gets one MediaActionClickListener holding this adapter and the
 * holder. That listener reads items, context and activity from the adapter's public fields to
 * decide what a tap does. formatIndexedName is a standalone static helper that builds zero-padded
 * names.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;
import com.valtetor.server.activity.MediaFileActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.model.FileAction;

/**
 * Action list for a MediaFileActivity. The context passed in must be that activity, or the
 * constructor's cast throws.
 */
public final class MediaActionAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Held by reference from the constructor. The click listener reads the tapped action from this
     * list by position.
     */
    public final List<FileAction> items;
    public final MediaFileActivity activity;

    public MediaActionAdapter(Context context, ArrayList actions) {
        this.context = context;
        this.items = actions;
        this.activity = (MediaFileActivity) this.context;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they stay stable only while the list order is unchanged.
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        FileActionViewHolder holder = (FileActionViewHolder)h;
        FileAction action = this.items.get(position);
        // action.icon is a drawable resource id, and the click listener compares it to choose the
        // action.
        holder.icon.setImageResource(action.icon);
        holder.name.setText(action.title);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.adapter_file_action, parent, false);
        FileActionViewHolder holder = new FileActionViewHolder(itemView);
        // The listener is attached once per holder and is kept when the holder is rebound to
        // another row.
        itemView.setOnClickListener(new MediaActionClickListener(this, holder));
        return holder;
    }

    // Zero-pads the index to three digits and appends the suffix
    public static String formatIndexedName(Integer index, String suffix) {
        // "000" pads short indexes but never truncates: 7 with ".jpg" gives "007.jpg", and 1234
        // gives "1234" plus the suffix.
        String format = new DecimalFormat("000").format(index);
        // DecimalFormat built from a bare pattern uses the default locale's symbols.
        return format + suffix;
    }

    /**
     * Caches the icon and title views once per inflated row.
     */
    public static final class FileActionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public FileActionViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.file_action_icon);
            this.name = view.findViewById(R.id.file_action_name);
        }
    }
}
