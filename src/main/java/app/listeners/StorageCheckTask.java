/*
 * Checks whether the server is reachable and reports the result as a message to ServerActivity's
 * handler, with what set to 0 when reachable and -1 otherwise.
 */
package app.listeners;

import android.os.Message;

import com.valtetor.server.activity.ServerActivity;

import app.common.helpers.AppRegistrar;

public final class StorageCheckTask implements Runnable {
    public final ServerActivity activity;

    @Override
    public void run() {
        final ServerActivity ctx = activity;
        Message msg = ctx.handler.obtainMessage();
        // The check result is carried only in msg.what; no object is attached to the message.
        msg.what = AppRegistrar.isServerReachable(ctx) ? 0 : -1;
        ctx.handler.sendMessage(msg);
    }

    public StorageCheckTask(ServerActivity s) {
        activity = s;
    }
}
