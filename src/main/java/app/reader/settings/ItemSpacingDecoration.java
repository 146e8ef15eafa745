/*
 * Converts 4 dp to pixels once, at construction, and gives every row that many pixels below it,
 * including the last row. The other sides are left as they are.
 */
package app.reader.settings;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.helpers.FormatUtils;

/**
 * Puts a small gap below every row of a list.
 */
public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int space;

    public ItemSpacingDecoration(Context context) {
        this.space = FormatUtils.dpToPx(context, 4.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = this.space;
    }
}
