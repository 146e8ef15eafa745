/*
 * Feeds the rows of a popup menu, each showing a PopupMenuItem's icon and title. Every inflated
 * row gets a MenuClickListener that reads this adapter's items, selectedPaths, context and popup
 * at click time. The item's icon resource is what that listener uses to pick the action to run.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;

import java.util.ArrayList;
import java.util.List;

import app.model.PopupMenuItem;

public final class MenuAdapter extends RecyclerView.Adapter {
    public final ArrayList<String> selectedPaths;
    public final List<PopupMenuItem> items;
    public final Context context;
    public final PopupWindow popup;

    /**
     * The lists are stored as given, so the menu acts on whatever selectedPaths holds when a row
     * is clicked, not on a copy made here.
     */
    public MenuAdapter(Context context, ArrayList items, ArrayList paths, PopupWindow popup) {
        this.context = context;
        this.items = items;
        this.selectedPaths = paths;
        this.popup = popup;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows shift.
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        MenuViewHolder holder = (MenuViewHolder)h;
        PopupMenuItem item = this.items.get(position);
        holder.icon.setImageResource(item.icon);
        holder.text.setText(item.title);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.view_common_image_text, parent, false);
        MenuViewHolder holder = new MenuViewHolder(itemView);
        // One listener per holder, made at inflation; it looks up the holder's position on each
        // click, so a recycled row still acts on its current item.
        itemView.setOnClickListener(new MenuClickListener(this, holder));
        return holder;
    }

    public static final class MenuViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView text;

        public MenuViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.menu_icon);
            this.text = view.findViewById(R.id.menu_text);
        }
    }
}
