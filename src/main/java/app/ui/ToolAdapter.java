/*
 * Shows a list of ToolItem entries in a RecyclerView, one row per item with a tinted icon and a
 * label. The adapter holds the list and the Context that ToolClickListener later reads. Each
 * inflated row gets its own listener bound to its holder. When that listener changes an item and
 * calls notifyItemChanged, onBindViewHolder redraws the row from the item's current icon and
 * label.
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

import app.common.helpers.ColorUtils;
import app.model.ToolItem;

import java.util.List;

public final class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolViewHolder> {

    public final int iconColor;
    public final Context context;
    public List<ToolItem> tools;

    public ToolAdapter(Context context, List<ToolItem> tools) {
        this.context = context;
        this.tools = tools;
        // Resolved once from the theme attribute at construction, so every bind reuses the same
        // color instead of looking it up per row.
        this.iconColor = ColorUtils.getThemeColor(context, R.attr.colorIcon2);
    }
    @Override
    public final int getItemCount() {
        return tools.size();
    }
    @Override
    public final long getItemId(int position) {
        // The id is simply the row position, so it follows positions rather than items.
        return position;
    }
    @Override
    public final ToolAdapter.ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_tool, parent, false);
        ToolAdapter.ToolViewHolder viewHolder = new ToolViewHolder(inflate);
        inflate.setOnClickListener(new ToolClickListener(this, viewHolder));
        return viewHolder;
    }
    @Override
    public final void onBindViewHolder(ToolAdapter.ToolViewHolder viewHolder, int position) {
        ToolItem item = tools.get(position);
        viewHolder.icon.setImageResource(item.icon);
        viewHolder.icon.setColorFilter(iconColor); // 图标着色
        viewHolder.name.setText(item.label);
    }

    public static final class ToolViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView name;

        public ToolViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.tool_icon);
            name = view.findViewById(R.id.tool_name);
        }
    }
}
