/*
 * Holds a toolbar together with its title, subtitle and count text views; the LinearLayout root
 * passed in is not stored, so only these four views can be reached.
 */
package ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarTitleBinding {
    public final TextView title;
    public final TextView subtitle;
    public final TextView count;
    public final Toolbar toolbar;

    public ToolbarTitleBinding(LinearLayout toolbar_item_title, TextView title, TextView subtitle, TextView count,
            Toolbar toolbar) {
        this.title = title;
        this.subtitle = subtitle;
        this.count = count;
        this.toolbar = toolbar;
    }
}
