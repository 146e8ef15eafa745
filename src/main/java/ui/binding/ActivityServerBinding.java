/*
 * Holds final references to the server settings screen's views, set once in the constructor.
 * Nothing is looked up or changed here.
 */
package ui.binding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of activity_server that the server settings screen uses. tipsView is the tip under
 * the user name and password fields; tips shows the server state.
 */
public final class ActivityServerBinding {
    public final RelativeLayout root;
    public final TextView tipsView;
    /**
     * initialPassword is a TextView, so it only displays text, while password and username are the
     * editable fields.
     */
    public final TextView initialPassword;
    public final EditText password;
    public final ImageView power;
    public final RecyclerView settingsList;
    public final TextView tips;
    public final EditText username;
    public final Toolbar toolbar;

    public ActivityServerBinding(RelativeLayout root, TextView authTips, TextView initialPassword, EditText password,
                                 ImageView power, RecyclerView settingsList, TextView tips, EditText username,
                                 Toolbar toolbar) {
        this.root = root;
        // The authTips parameter is stored in tipsView, and the separate tips parameter is stored
        // in tips. Both are TextViews, so callers must not swap them.
        this.tipsView = authTips;
        this.initialPassword = initialPassword;
        this.password = password;
        this.power = power;
        this.settingsList = settingsList;
        this.tips = tips;
        this.username = username;
        this.toolbar = toolbar;
    }
}
