/*
 * Exercises MainActivity under Robolectric: the home lists, the Start/Stop tile and the other tool
 * tiles, the About page after recreation, first-start registration against a local stub server,
 * and the recent-files list and storage card. Each test builds its own activity, lays out the
 * RecyclerView it needs through list() so view holders exist, clicks a row and reads the intent
 * Robolectric recorded instead of a launched screen. setUp stores INSTALL as true; the
 * registration test removes it to get a first start.
 */
package com.valtetor.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.activity.AboutActivity;
import com.valtetor.server.service.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.MediaStoreProvider;
import stubs.RegisterServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        // Registers the stub under MediaStore's authority, so media queries made by the activity
        // resolve in every test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("INSTALL", true).commit();
    }

    /**
     * measure(0, 0) is UNSPECIFIED for both sides; the 1000 by 2000 layout that follows makes the
     * list bind holders for its visible positions, which findViewHolderForAdapterPosition needs,
     * or it returns null.
     */
    static RecyclerView list(MainActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void startsOnHomeWithFiveCategoriesAndEightTools() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted tasks, so the adapters are filled before their counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list(activity, R.id.home_categories_file_list).getAdapter().getItemCount());
        RecyclerView tools = list(activity, R.id.home_tools_file_list);
        assertEquals(8, tools.getAdapter().getItemCount());

        // Start starts the web service and turns into Stop; Stop stops it.
        tools.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the intent rather than starting the service, so its component is
        // compared by class name.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(WebService.class.getName(), started.getComponent().getClassName());
        // Laid out again, so the toggled tile is rebound before its label is read.
        list(activity, R.id.home_tools_file_list);
        TextView label = tools.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tool_name);
        assertEquals("Stop", label.getText().toString());
        tools.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(WebService.class.getName(), stopped.getComponent().getClassName());

        // each other tile opens its screen
        String[] screens = {"ServerActivity", "StatisticActivity", "ScanQrcodeActivity", "QRCodeActivity",
                "MessageActivity", "TransferActivity", "DownloadAreaActivity"};
        // Tiles 1 to 7 map in order to screens[0] to screens[6]; tile 0 is Start, checked above.
        for (int i = 0; i < screens.length; i++) {
            tools.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.valtetor.server.activity." + screens[i], opened.getComponent().getClassName());
        }
    }

    @Test
    public void aboutPageOpensAboutActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().show(R.id.nav_about);
        shadowOf(Looper.getMainLooper()).idle();
        // a recreated screen keeps its page and the page's title
        MainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("About", activity.getTitle().toString());
        RecyclerView about = list(activity, R.id.about_list);
        assertEquals(2, about.getAdapter().getItemCount());
        about.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent, so any extras it carries reach AboutActivity.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        aboutActivity.findViewById(R.id.about_beian).performClick();
        assertEquals("com.valtetor.server.activity.BrowserActivity",
                shadowOf(aboutActivity).getNextStartedActivity().getComponent().getClassName());

        about.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valtetor.server.activity.PrivacyPolicyActivity", policy.getComponent().getClassName());
        // The policy screen is opened with a url extra, which must be present.
        assertNotNull(policy.getStringExtra("url"));
    }
    @Test
    public void theFirstStartRegistersOnceAndStoresTheUid() throws Exception {
        RegisterServer server = new RegisterServer();
        server.start();
        // The previous value is kept and restored in finally, so later tests in the same JVM see
        // it again.
        String before = System.getProperty("register.url");
        System.setProperty("register.url", server.url());
        try {
            android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            // Without INSTALL the activity takes the first-start path.
            prefs.edit().remove("INSTALL").commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            // Registration finishes off the main thread: up to 100 rounds of 50 ms (about five
            // seconds) each sleep for the request and then run what it posted to the main looper,
            // leaving as soon as UID is stored.
            for (int i = 0; i < 100 && prefs.getString("UID", null) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String uid = prefs.getString("UID", null);
            // The stored UID must equal the first value the stub recorded in its uids map.
            assertEquals(server.uids.values().iterator().next(), uid);
            assertTrue(prefs.getBoolean("INSTALL", false));
            assertNotNull(prefs.getString("ACCESS_TOKEN", null));

            // A second launch, now with INSTALL true; after 200 ms the stub must still have
            // counted exactly one request.
            Robolectric.buildActivity(MainActivity.class).setup();
            Thread.sleep(200);
            assertEquals(1, server.requests);
        } finally {
            System.setProperty("register.url", before);
            server.stop();
        }
    }
    @Test
    public void recentFilesOpenByTypeAndTheStorageCardAsksForAccessThenOpensTheBrowser() throws Exception {
        // A text file at the storage root is the one entry the recent list is expected to show.
        java.io.File book = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "notes.txt");
        java.nio.file.Files.write(book.toPath(), "hello".getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets up to 500 ms of simulated delayed work run, so the recent list is loaded before
        // counting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        RecyclerView recent = list(activity, R.id.home_recent_file_list);
        assertEquals(1, recent.getAdapter().getItemCount());
        recent.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("com.valtetor.server.activity.TXTReaderActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a row that showed a tinted icon shows a photo's thumbnail in its own colours
        app.ui.ColoredFileAdapter adapter = (app.ui.ColoredFileAdapter) recent.getAdapter();
        app.model.FileItem photo = new app.model.FileItem();
        photo.name = "photo.jpg";
        photo.path = "/photo.jpg";
        // An 8 by 8 ARGB bitmap is enough to count as a thumbnail.
        photo.thumbnail = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        app.ui.ColoredFileAdapter.ColoredFileViewHolder row = (app.ui.ColoredFileAdapter.ColoredFileViewHolder) recent.findViewHolderForAdapterPosition(0);
        adapter.files.set(0, photo);
        adapter.onBindViewHolder(row, 0);
        org.junit.Assert.assertNull(row.fileIcon.getColorFilter());

        // the card asks for all-files access, and opens the file browser once it is held
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated");
        shadowOf(activity.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), activity.getPackageName());
        android.app.AppOpsManager appOps = (android.app.AppOpsManager) activity.getSystemService(android.content.Context.APP_OPS_SERVICE);
        // MODE_ERRORED means access is not held, so the card shows a dialog whose confirm button
        // opens the all-files access settings.
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                activity.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.home_storage).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.permission_confirm).performClick();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());

        // With MODE_ALLOWED the same tap skips the dialog and opens the browser.
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                activity.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.home_storage).performClick();
        assertEquals("com.valtetor.server.activity.BrowseFileActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
