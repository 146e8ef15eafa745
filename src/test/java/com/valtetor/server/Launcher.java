/*
 * Drives the app's launch under Robolectric the way a device would: it first fakes the host
 * (storage root, stub media provider, a loopback Wi-Fi address, a local registration server and an
 * optional port preference), then builds MainActivity, lays out its window at a fixed size and
 * prints its visible view tree. With the serve flag it clicks the first tools tile, builds
 * WebService from the intent that click recorded, and polls until any service stop is recorded
 * before destroying it. The registration server is stopped last.
 */
package com.valtetor.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.service.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;

import stubs.MediaStoreProvider;
import stubs.RegisterServer;

/**
 * The README's start command: launches the app on its host here, Robolectric, as the launcher
 * would, and prints the screen it shows. With -Dserve=true it also taps Start and keeps the web
 * server serving on 127.0.0.1 at the "port" setting (-Dport=N sets it) until the server is stopped
 * (the web page's power button) or the command is interrupted. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: the phone's storage layout, its media index and the registration server
        File android = app.getExternalFilesDir(null);
        while (!android.getName().equals("Android")) android = android.getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(android.getParentFile().toPath());
        ShadowEnvironment.addExternalDir("emulated");
        // Ties the app's package to its own uid, so lookups of the packages for this uid find the
        // app.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the phone's Wi-Fi address, which the pages put in their links: this machine
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        RegisterServer registerServer = new RegisterServer();
        registerServer.start();
        // Set before the activity is built, so the first-start registration is sent to the local
        // stub.
        System.setProperty("register.url", registerServer.url());
        if (System.getProperty("port") != null) {
            // commit writes synchronously, so the port is stored before the activity or service
            // reads it.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("port", System.getProperty("port")).commit();
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Exact specs of 1080 by 2200 give every RecyclerView a real size to create holders in;
        // without measure and layout, findViewHolderForAdapterPosition returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2200);
        // Runs main-looper work posted within one simulated second, so deferred loading shows in
        // the printed tree.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Shown: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        print(root, "");

        if (Boolean.getBoolean("serve")) {
            RecyclerView tools = activity.findViewById(R.id.home_tools_file_list);
            // Tile 0 is Start; the click only records a start intent, so the service is built by
            // hand from that intent below.
            tools.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent start = shadowOf(app).getNextStartedService();
            // startCommand(0, 1) delivers flags 0 and start id 1 after onCreate.
            ServiceController<WebService> service = Robolectric.buildService(WebService.class, start).create().startCommand(0, 1);
            System.out.println("Serving on http://127.0.0.1:" + service.get().router.getListeningPort()
                    + "/ as user \"" + app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getString("user", "Admin")
                    + "\"; files under " + android.getParentFile());
            // Each pass runs main-looper work due in the next simulated 100 ms and then sleeps 100
            // ms of real time for the server's threads; the loop ends on the first stop recorded
            // on the application.
            while (shadowOf(app).getNextStoppedService() == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            service.destroy();
            System.out.println("The server was stopped.");
        }
        registerServer.stop();
    }

    /**
     * Depth-first, two spaces per level: a view that is not VISIBLE is skipped with its whole
     * subtree, an id is printed only when positive, and text only for a non-empty TextView. A
     * visible Button with id ok and text OK two levels down prints four spaces, then Button #ok
     * "OK".
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
