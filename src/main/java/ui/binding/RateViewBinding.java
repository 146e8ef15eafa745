/*
 * One holder serves three different layouts, so the real widget behind each field depends on which
 * constructor built it. Fields are typed as View or TextView, broad enough to hold a progress bar,
 * a rate view, an edit box, a layout or a button, so callers must know which layout they bound
 * before casting. The root view is never stored.
 */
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

public final class RateViewBinding {
    /**
     * Holds a ProgressBar in the first layout and a RelativeLayout in the other two.
     */
    public final View progress;
    public final RecyclerView recyclerView;
    public final View rateView;
    public final TextView title;
    public final TextView subtitle;
    public final Toolbar toolbar;

    /**
     * Storage layout: rateView is a RoundRateView, and title and subtitle are plain text views.
     */
    public RateViewBinding(LinearLayout root, ProgressBar progress, RecyclerView storageList,
                           RoundRateView rateView, TextView title, TextView subtitle, Toolbar toolbar) {
        this.progress = progress;
        this.recyclerView = storageList;
        this.rateView = rateView;
        this.title = title;
        this.subtitle = subtitle;
        this.toolbar = toolbar;
    }

    /**
     * Message layout: rateView holds the input EditText, progress the input layout and subtitle
     * the send Button; EditText and Button fit because they are TextView subclasses.
     */
    public RateViewBinding(RelativeLayout root, EditText messageInput, RelativeLayout inputLayout,
                           Button sendButton, RecyclerView messageList, TextView title, Toolbar toolbar) {
        this.rateView = messageInput;
        this.progress = inputLayout;
        this.subtitle = sendButton;
        this.recyclerView = messageList;
        this.title = title;
        this.toolbar = toolbar;
    }

    /**
     * In this layout, rateView is an ImageView, title is the current folder text, progress is the
     * folder layout and subtitle is a Button.
     */
    public RateViewBinding(RelativeLayout root, ImageView backDir, TextView currentDir,
                           RelativeLayout dirLayout, RecyclerView recyclerView, Button selectDir, Toolbar toolbar) {
        this.rateView = backDir;
        this.title = currentDir;
        this.progress = dirLayout;
        this.recyclerView = recyclerView;
        this.subtitle = selectDir;
        this.toolbar = toolbar;
    }
}
