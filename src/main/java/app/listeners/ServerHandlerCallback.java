/*
 * Runs for each state message, and both branches set the power button image and the tips text. The
 * screen therefore always shows the state of the last message received.
 */
package app.listeners;

import android.os.Handler;
import android.os.Message;

import com.valtetor.server.R;
import com.valtetor.server.activity.ServerActivity;

import app.common.helpers.FormatUtils;
import app.common.helpers.Preferences;

/**
 * Shows the server state on the settings screen: what 0 means running, anything else stopped.
 */
public final class ServerHandlerCallback implements Handler.Callback {
    public final int key;
    public final ServerActivity activity;

    public ServerHandlerCallback(int key, ServerActivity activity) {
        this.key = key;
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.binding.power.setImageResource(R.drawable.ic_tool_stop);
            // The port is appended to "" so it is passed to String.format as text.
            activity.binding.tips.setText(String.format(activity.getString(R.string.server_http_url),
                    FormatUtils.getHostAddress(activity), Preferences.getServerPort(activity) + ""));
        } else {
            activity.binding.power.setImageResource(R.drawable.ic_tool_power);
            activity.binding.tips.setText(R.string.server_stopped);
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }
}
