/*
 * A LinearSmoothScroller made with a Context that also keeps the LinearLayoutManager it was made
 * for in a final field; it overrides none of the scroller's behaviour.
 */
package recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * The smooth scroller of the reader's auto-read layout manager.
 */
public final class PositionScroller extends LinearSmoothScroller {
    public final LinearLayoutManager layoutManager;

    public PositionScroller(LinearLayoutManager layoutManager, Context context) {
        super(context);
        this.layoutManager = layoutManager;
    }
}
