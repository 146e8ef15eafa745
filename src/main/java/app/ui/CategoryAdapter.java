/*
 * Binds a list of CategoryItem objects to rows inflated from adapter_category, each showing a
 * tinted icon and a name. Each row gets one click listener when its view holder is created, and
 * that listener turns the tapped position into a category index for MediaFileActivity. The order
 * of the list therefore decides which number each category sends.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.helpers.ColorUtils;

import com.valtetor.server.R;

import java.util.List;

import app.model.CategoryItem;

public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public final Context context;
    public final List<CategoryItem> categories;
    /**
     * Theme color read once from colorIcon1 at construction and applied as the tint of every
     * category icon.
     */
    public final int iconColor;

    public CategoryAdapter(Context context, List<CategoryItem> categories) {
        this.context = context;
        this.categories = categories;
        this.iconColor = ColorUtils.getThemeColor(context, R.attr.colorIcon1);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row's layout parameters resolve.
        View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_category, parent, false);
        CategoryViewHolder viewHolder = new CategoryViewHolder(view);
        // One listener per holder reads the holder's position only when tapped, so a recycled
        // holder showing another row needs no new listener.
        view.setOnClickListener(new CategoryClickListener(this, viewHolder));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder viewHolder, int position) {
        CategoryItem item = this.categories.get(position);
        String name = item.name;
        int icon = item.icon;
        ImageView iconView = viewHolder.icon;
        TextView nameText = viewHolder.name;
        iconView.setImageResource(icon);
        iconView.setColorFilter(this.iconColor);
        nameText.setText(item.name);
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it follows the position rather than the category.
        return position;
    }

    public static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public CategoryViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.category_icon);
            this.name = view.findViewById(R.id.category_name);
            view.findViewById(R.id.file_total);
            view.findViewById(R.id.file_size);
        }
    }
}
