/*
 * Holds the views of a list screen with a toolbar, bottom bar, progress bar and two recycler
 * views. The constructor takes the root RelativeLayout but keeps no reference to it, so only the
 * five child views can be reached.
 */
package ui.binding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

public final class ProgressListBinding {
    public final RecyclerView list;
    public final LinearLayout bottomBar;
    public final ProgressBar progressBar;
    public final RecyclerView secondList;
    public final Toolbar toolbar;

    /**
     * Each argument is stored as given; none is checked for null.
     */
    public ProgressListBinding(RelativeLayout toolbar_item_title, RecyclerView list, LinearLayout bottomBar,
            ProgressBar progressBar, RecyclerView secondList, Toolbar toolbar) {
        this.list = list;
        this.bottomBar = bottomBar;
        this.progressBar = progressBar;
        this.secondList = secondList;
        this.toolbar = toolbar;
    }
}
