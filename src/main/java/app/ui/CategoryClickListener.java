/*
 * Opens MediaFileActivity for the tapped category row, passing the row's adapter position as the
 * "category_type" extra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.valtetor.server.activity.MediaFileActivity;

public final class CategoryClickListener implements View.OnClickListener {

    public final CategoryAdapter adapter;
    public final CategoryAdapter.CategoryViewHolder viewHolder;

    public CategoryClickListener(CategoryAdapter adapter, CategoryAdapter.CategoryViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        // The position is read at click time; tapping the third row, for example, sends
        // category_type 2.
        int index = viewHolder.getAdapterPosition();
        Intent intent = new Intent(adapter.context, MediaFileActivity.class);
        intent.putExtra("category_type", index);
        adapter.context.startActivity(intent);
    }
}
