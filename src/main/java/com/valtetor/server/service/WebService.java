package com.valtetor.server.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.valtetor.server.R;

import java.io.IOException;

import app.common.helpers.Preferences;
import app.server.HttpRouter;

/**
 * Runs the web server in the foreground while it is started.
 */
public class WebService extends Service {
    public static final String CHANNEL_ID = "web_service";
    public HttpRouter router;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
            startForeground(1, notification);
        }
        if (router == null) {
            router = new HttpRouter(getApplicationContext(), Preferences.getServerPort(this));
            try {
                router.start();
            } catch (IOException e) {
                e.printStackTrace();
                router = null;
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (router != null) {
            router.stop();
            router = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
