/*
 * Wraps root.findViewById, so an id that no descendant has yields null.
 */
package views;

import android.view.View;

/**
 * Looks up the views of a screen's binding.
 */
public final class ViewFinder {
    public static View findChildViewById(View root, int id) {
        return root.findViewById(id);
    }
}
