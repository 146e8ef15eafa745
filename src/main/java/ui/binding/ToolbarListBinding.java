/*
 * Holds a toolbar and a recycler view. The two constructors differ only in argument order, so
 * layouts that list these views in either order can build it; the root is not kept.
 */
package ui.binding;

import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

public final class ToolbarListBinding {
    public final RecyclerView recyclerView;
    public final Toolbar toolbar;

    public ToolbarListBinding(RelativeLayout toolbar_item_title, Toolbar toolbar, RecyclerView recyclerView) {
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
    }

    public ToolbarListBinding(RelativeLayout toolbar_item_title, RecyclerView recyclerView, Toolbar toolbar) {
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }
}
