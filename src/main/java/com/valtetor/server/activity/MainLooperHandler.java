/*
 * A Handler attached to the looper it is given, whose message callback does nothing, so any
 * message it receives is dropped.
 */
package com.valtetor.server.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MainLooperHandler extends Handler {
    public MainLooperHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {

    }
}
