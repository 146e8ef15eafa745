/*
 * Drives the server settings screen under Robolectric and checks each control two ways: what lands
 * in the app's default shared preferences, and what the screen shows next. The login test also
 * starts the app's HttpRouter on a free loopback port and posts logins to it, which proves the web
 * login accepts exactly what the screen stored. row forces a layout pass before it reads a
 * settings row, and auth does one form POST and returns the reply's result code.
 */
package com.valtetor.server.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;

import app.server.HttpRouter;

@RunWith(RobolectricTestRunner.class)
public class ServerActivityTest {
    /**
     * These are the same default preferences the activity writes. JUnit builds a new instance for
     * each test, and Robolectric starts each test with a fresh application, so no value carries
     * over between tests.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * The holder exists only after a layout pass. A position outside the 1000 by 2000 area laid
     * out here gives null, and the call fails.
     */
    static View row(ServerActivity activity, int position) {
        RecyclerView list = activity.binding.settingsList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Sends the credentials as JSON, URL-encoded in form field i. The tests read 0 as accepted and
     * -1 as refused.
     */
    static int auth(int port, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/auth").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("i=" + URLEncoder.encode("{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}", "UTF-8")).getBytes());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The whole reply is read before parsing. A 4xx or 5xx status makes getInputStream throw
        // instead of returning.
        c.getInputStream().transferTo(body);
        return new JSONObject(body.toString()).getInt("result");
    }

    /**
     * Typing alone must store the fields. A two-letter password keeps the tips visible and is not
     * stored, while five letters hide them and are stored. The router then accepts that password
     * with the user name in other case, and refuses both the old default and another user.
     */
    @Test
    public void typedUserAndPasswordAreStoredAndTheWebLoginTakesExactlyThose() throws Exception {
        ServerActivity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
        assertEquals(activity.getString(R.string.tool_server), activity.getTitle().toString());
        activity.binding.username.setText("Bob");
        activity.binding.password.setText("ab");
        assertEquals(View.VISIBLE, activity.binding.tipsView.getVisibility());
        // The fallback is also "0000", so this passes whether nothing is stored or the default is
        // stored; either way "ab" was not saved.
        assertEquals("0000", prefs.getString("password", "0000"));
        activity.binding.password.setText("abcd1");
        assertEquals(View.GONE, activity.binding.tipsView.getVisibility());
        assertEquals("Bob", prefs.getString("user", null));
        assertEquals("abcd1", prefs.getString("password", null));

        int port;
        // Binding port 0 lets the system pick a free port. Closing the socket leaves that port for
        // the router.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HttpRouter router = new HttpRouter(RuntimeEnvironment.getApplication(), port);
        router.start();
        try {
            assertEquals(0, auth(port, "bob", "abcd1"));
            assertEquals(-1, auth(port, "Bob", "0000"));
            assertEquals(-1, auth(port, "Admin", "abcd1"));
        } finally {
            router.stop();
        }
    }

    /**
     * An empty port shows the edit tip as a toast, leaves the port at its default of 8080 and
     * keeps the dialog open. 9090 is then stored as a string and shown on row 0.
     */
    @Test
    public void thePortRowStoresANewPortAndRefusesAnEmptyOne() {
        ServerActivity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
        row(activity, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.dialog_edit_text);
        input.setText("");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(activity.getString(R.string.server_port_edit_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(8080, app.common.helpers.Preferences.getServerPort(activity));
        assertTrue(dialog.isShowing());

        input.setText("9090");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("9090", prefs.getString("port", null));
        assertEquals("9090", activity.adapter.items.get(0).value);
    }

    @Test
    public void thePowerIconStartsTheServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            prefs.edit().putString("port", String.valueOf(socket.getLocalPort())).commit();
        }
        ServerActivity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
        activity.binding.power.performClick();
        Intent started = null;
        // Looks for the start up to 100 times, 20 ms apart (about 2 seconds), because it may be
        // recorded after the click returns. If it never comes, started stays null and the next
        // line fails.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(com.valtetor.server.service.WebService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theShareSwitchStoresSharingAndEnablesTheShareFolderRow() {
        ServerActivity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
        ((androidx.appcompat.widget.SwitchCompat) row(activity, 1).findViewById(R.id.server_switch)).setChecked(true);
        assertTrue(prefs.getBoolean("is_share", false));
        assertEquals(activity.getString(R.string.yes), activity.adapter.items.get(1).value);
        assertTrue(activity.adapter.items.get(2).checked);
    }

    /**
     * Robolectric records the picker launch from row 3 without running it. The test therefore
     * builds SelectFolderActivity itself from that same intent, with the folder added as extra
     * dir, and feeds the picker's result code 2 and intent back.
     */
    @Test
    public void aPickedFolderReturnsToItsRowAndIsStored() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Inbox");
        folder.mkdirs();
        ServerActivity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
        row(activity, 3).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        pick.putExtra("dir", folder.getAbsolutePath());

        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        picker.findViewById(R.id.select_dir).performClick();
        assertEquals(2, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Runs the main-thread work the result leaves queued, before the row and the preference
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(folder.getAbsolutePath(), activity.adapter.items.get(3).value);
        assertEquals(folder.getAbsolutePath(), prefs.getString("upload_dir", null));
    }
}
