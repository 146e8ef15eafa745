/*
 * Runs on a Handler when a server probe reports back and rewrites the first tile of the home
 * fragment's tools adapter. The tile's icon and label become Stop when the message's what equals
 * HomeFragment.STATE_OK, and Start for any other value. The adapter is then told that only item 0
 * changed, so just that tile redraws.
 */
package listeners;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valtetor.server.R;
import com.valtetor.server.ui.home.HomeFragment;

import app.model.ToolItem;

/**
 * Sets the Start/Stop tile of the home tools grid from the server probe: what 0 means the server
 * answers, anything else that it is stopped.
 */
public final class MessageCallback implements Handler.Callback {
    public final int key;
    public final Object target;

    public MessageCallback(int key, Object target) {
        this.key = key;
        this.target = target;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // target must be a HomeFragment; any other object makes this cast throw.
        HomeFragment fragment = (HomeFragment) target;
        // The view may be gone by the time the probe answers.
        if (fragment.binding == null || fragment.recentAdapter == null) {
            return false;
        }
        ToolItem item = fragment.recentAdapter.tools.get(0);
        Context context = fragment.recentAdapter.context;
        if (msg.what == HomeFragment.STATE_OK) {
            item.icon = R.drawable.ic_tool_stop;
            item.label = context.getString(R.string.tool_button_stop);
        } else {
            item.icon = R.drawable.ic_tool_power;
            item.label = context.getString(R.string.tool_button_start);
        }
        fragment.recentAdapter.notifyItemChanged(0);
        // Returning false also lets the Handler's own handleMessage run for this message.
        return false;
    }
}
