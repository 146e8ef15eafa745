/*
 * Binds a list of FileAction items to tiles: onCreateViewHolder inflates a tile and attaches its
 * click listener, and onBindViewHolder fills the icon and title for a position. The list is held
 * by reference, not copied. The click listener reads that same list, so a caller's edits change
 * both what a rebind draws and what a tap resolves to.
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
import com.valtetor.server.activity.BrowseFileActivity;
import app.model.FileAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Action bar adapter for BrowseFileActivity. Each FileAction supplies an icon, which selects the
 * behaviour in BrowseActionClickListener, and a name.
 */
public final class BrowseActionAdapter extends RecyclerView.Adapter<BrowseActionAdapter.BrowseActionViewHolder> {

    public final Context context;
    public final List<FileAction> actions;
    /**
     * The same object as context, kept with its concrete type for the click listener.
     */
    public final BrowseFileActivity activity;

    public BrowseActionAdapter(Context context, ArrayList<FileAction> actions) {
        this.context = context;
        this.actions = actions;
        // The context must be a BrowseFileActivity, or this cast throws ClassCastException.
        this.activity = (BrowseFileActivity) context;
    }
    @Override
    public final int getItemCount() {
        return actions.size();
    }
    @Override
    public final long getItemId(int position) {
        // The id is the position. The bar is replaced by a new adapter instead of being edited in
        // place.
        return position;
    }
    @Override
    public final BrowseActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself, while parent still
        // supplies the layout params.
        View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_file_action, parent, false);
        BrowseActionViewHolder viewHolder = new BrowseActionViewHolder(inflate);
        // One listener per holder. It looks up the action by the click-time position, so recycling
        // does not mix up actions.
        inflate.setOnClickListener(new BrowseActionClickListener(this, viewHolder));
        return viewHolder;
    }
    @Override
    public final void onBindViewHolder(BrowseActionAdapter.BrowseActionViewHolder viewHolder, int position) {
        FileAction action = actions.get(position);
        // action.icon is used as a drawable resource id here, and the same value picks the branch
        // on click.
        viewHolder.icon.setImageResource(action.icon);
        viewHolder.name.setText(action.title);
    }

    public static final class BrowseActionViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView name;

        public BrowseActionViewHolder(View view) {
            super(view);
            // The views are looked up once per holder and reused on every rebind.
            icon = view.findViewById(R.id.file_action_icon);
            name = view.findViewById(R.id.file_action_name);
        }
    }
}
