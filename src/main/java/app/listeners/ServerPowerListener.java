/*
 * A tap runs one background step: probe the server, stop or start WebService, then post the new
 * state to the activity's handler. The message is what 0 after a start and -1 after a stop.
 */
package app.listeners;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.valtetor.server.activity.ServerActivity;
import com.valtetor.server.service.WebService;

import app.common.helpers.AppRegistrar;

/**
 * Starts the web server when it does not answer and stops it when it does, as the home Start and
 * Stop tiles do, then shows the new state.
 */
public final class ServerPowerListener implements View.OnClickListener {
    public final ServerActivity activity;

    public ServerPowerListener(ServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The probe is a network call, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WebService.class);
                boolean running = AppRegistrar.isServerReachable(activity);
                if (running) {
                    intent.setAction("Running.Web.Service");
                    // Only the stop intent carries the "Running.Web.Service" action; the start
                    // intents carry none.
                    activity.stopService(intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android 8.0 on, an app not in the foreground must use
                    // startForegroundService, and the service then has to call startForeground
                    // promptly.
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
                activity.handler.sendEmptyMessage(running ? -1 : 0);
            }
        }).start();
    }
}
