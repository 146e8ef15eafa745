package ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.view.RoundRateView;

/**
 * The fields are typed as View so three different layouts can share this binding. Each constructor
 * maps its own views onto them, so callers must cast back to what their layout put there.
 */
public final class RateViewBinding {
    public final View progress;
    public final RecyclerView recyclerView;
    public final View rateView;
    public final TextView title;
    public final TextView subtitle;
    public final Toolbar toolbar;

    public RateViewBinding(LinearLayout toolbar_item_title, ProgressBar progress, RecyclerView rv,
                           RoundRateView rateView, TextView title, TextView subtitle, Toolbar toolbar) {
        this.progress = progress;
        this.recyclerView = rv;
        this.rateView = rateView;
        this.title = title;
        this.subtitle = subtitle;
        this.toolbar = toolbar;
    }

    /**
     * In this layout, rateView holds an EditText, progress holds a RelativeLayout and subtitle
     * holds a Button.
     */
    public RateViewBinding(RelativeLayout toolbar_item_title, EditText inputMin, RelativeLayout progress,
                           Button btnSet, RecyclerView rv, TextView title, Toolbar toolbar) {
        this.rateView = inputMin;
        this.progress = progress;
        this.subtitle = btnSet;
        this.recyclerView = rv;
        this.title = title;
        this.toolbar = toolbar;
    }

    /**
     * In this layout, rateView is an ImageView, title is the block text, progress is the app list
     * layout and subtitle is a Button.
     */
    public RateViewBinding(RelativeLayout toolbar_item_title, ImageView blockInternetIcon, TextView blockInternetText,
                           RelativeLayout appList, RecyclerView recyclerView, Button rateLimitAll, Toolbar toolbar) {
        this.rateView = blockInternetIcon;
        this.title = blockInternetText;
        this.progress = appList;
        this.recyclerView = recyclerView;
        this.subtitle = rateLimitAll;
        this.toolbar = toolbar;
    }
}
