/*
 * Subclasses need to override only onClick; the base body returns at once.
 */
package app.listener;

import android.view.View;

/**
 * A click listener that does nothing unless a subclass overrides onClick.
 */
public class BaseClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
