package common;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.activity.MessageActivity;

/**
 * Scrolls the message list to its newest message.
 */
public final class ScrollToLatestTask implements Runnable {
    public final int mode;
    public final MessageActivity activity;
    public final RecyclerView recyclerView;

    public ScrollToLatestTask(int mode, MessageActivity activity, RecyclerView recyclerView) {
        this.mode = mode;
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        if (activity.messages.size() > 0) {
            recyclerView.scrollToPosition(activity.messages.size() - 1);
        }
    }
}
