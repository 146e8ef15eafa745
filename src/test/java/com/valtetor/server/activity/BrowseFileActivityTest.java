/*
 * Tests BrowseFileActivity and PasteActivity on a real tree under Robolectric's external storage:
 * work/docs holding a.txt and b.bin, and an empty work/dest. files() rebuilds it before each test,
 * points BROWSER_DIR at work and clears static caches; row() finds a list row by its shown name
 * and action() taps a bottom-bar slot by index. Assertions read the file contents, the title's
 * selected/total count, and the intents, dialogs and toasts Robolectric recorded.
 */
package com.valtetor.server.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import app.common.helpers.TransferDatabase;
import stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class BrowseFileActivityTest {
    /**
     * The work folder, recreated for every test under the storage root.
     */
    File root;

    @Before
    public void files() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Clears the static instance before each test; the download-area test expects exactly one
        // download.
        TransferDatabase.instance = null;
        root = new File(Environment.getExternalStorageDirectory(), "work");
        new File(root, "docs").mkdirs();
        new File(root, "dest").mkdirs();
        write(new File(root, "docs/a.txt"), "alpha");
        write(new File(root, "docs/b.bin"), "beta");
        // BROWSER_DIR is the folder the browser opens at, which the first test checks against
        // root.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("BROWSER_DIR", root.getAbsolutePath()).commit();
        // FileProvider keeps the roots it read first, and each test has a storage folder of its own
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // Reads the private static cache reflectively; a renamed field fails here with
        // NoSuchFieldException.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * FileWriter truncates an existing file, which the copy test uses to plant OLD CONTENT in
     * dest.
     */
    static void write(File file, String text) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /**
     * Lays out 1000 by 3000 on every call, so holders match the current adapter, then compares
     * each row's file_name text exactly; no match throws AssertionError naming the row.
     */
    static View row(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (item.toString() != null && name.equals(((android.widget.TextView) item.findViewById(R.id.file_name)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The check box drawable must be a BitmapDrawable; its centre pixel's alpha is 255 for a
     * filled disc and 0 for a ring's hollow middle, so selection is checked apart from tint.
     */
    static int centreAlpha(View row) {
        android.graphics.Bitmap box = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) row.findViewById(R.id.file_check_box)).getDrawable()).getBitmap();
        return android.graphics.Color.alpha(box.getPixel(box.getWidth() / 2, box.getHeight() / 2));
    }

    /** Taps an action of the bottom bar, which must be on screen. */
    static void action(RecyclerView actions, int index) {
        actions.measure(0, 0);
        actions.layout(0, 0, 1000, 200);
        View item = actions.findViewHolderForAdapterPosition(index).itemView;
        // isShown is false while the bar or any ancestor is hidden, so tapping a bar not yet
        // revealed fails with this message.
        assertTrue("the action bar is not shown", item.isShown());
        item.performClick();
    }

    /**
     * Same as above, on the browser's own bottom bar.
     */
    static void action(BrowseFileActivity activity, int index) {
        action(activity.binding.operationList, index);
    }

    @Test
    public void opensTheLastFolderEntersFoldersGoesUpAndOpensTextInTheReader() throws Exception {
        BrowseFileActivity activity = Robolectric.buildActivity(BrowseFileActivity.class).setup().get();
        RecyclerView list = activity.binding.fileList;
        assertEquals(root.getAbsolutePath(), activity.pathLabel.getText().toString());
        row(list, "docs").performClick();
        assertEquals(new File(root, "docs").getAbsolutePath(), activity.pathLabel.getText().toString());
        row(list, "a.txt").performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(TXTReaderActivity.class.getName(), reader.getComponent().getClassName());
        // other files are offered to the apps for their own type
        write(new File(root, "docs/report.pdf"), "%PDF");
        // Reloads docs, so the file written after the first listing appears.
        activity.openDirectory(new File(root, "docs").getAbsolutePath());
        row(list, "report.pdf").performClick();
        // The intent's type carries the MIME type matched to the .pdf name.
        assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());
        // Tapping the path goes up one level, from docs back to work.
        activity.pathLabel.performClick();
        assertEquals(root.getAbsolutePath(), activity.pathLabel.getText().toString());
    }

    @Test
    public void selectsCopiesAndPastesIntoAnotherFolder() throws Exception {
        BrowseFileActivity activity = Robolectric.buildActivity(BrowseFileActivity.class).setup().get();
        RecyclerView list = activity.binding.fileList;
        row(list, "docs").performClick();
        // The first long-click selects a.txt; a second one leaves it selected, so the title still
        // reads 1/2 of the two files in docs.
        row(list, "a.txt").performLongClick();
        row(list, "a.txt").performLongClick();
        assertEquals("1/2", activity.getTitle().toString());
        // While selecting, a plain click toggles: b.bin on gives 2/2, off again 1/2.
        row(list, "b.bin").performClick();
        assertEquals("2/2", activity.getTitle().toString());
        row(list, "b.bin").performClick();
        assertEquals("1/2", activity.getTitle().toString());
        // a selected row's check box is a disc, an unselected one's a ring, whatever their tint
        assertEquals(255, centreAlpha(row(list, "a.txt")));
        assertEquals(0, centreAlpha(row(list, "b.bin")));
        // b.bin is selected again so both files are pasted, and dest/b.bin is planted to collide.
        row(list, "b.bin").performClick();
        write(new File(root, "dest/b.bin"), "OLD CONTENT");

        // Slot 0 is copy while files are selected; after moving to dest the same slot pastes.
        action(activity, 0); // copy
        activity.pathLabel.performClick();
        row(list, "dest").performClick();
        action(activity, 0); // paste
        File copied = new File(root, "dest/a.txt");
        // The paste runs in the background: wait up to 100 times 20 ms for a.txt to appear, 100 ms
        // more for b.bin, then run the main looper so the result toast is posted.
        for (int i = 0; i < 100 && !copied.exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alpha", new String(java.nio.file.Files.readAllBytes(copied.toPath())));
        // Copy leaves the source in place.
        assertTrue(new File(root, "docs/a.txt").exists());
        // a name that exists in the target folder keeps its file, and the paste is reported failed
        assertEquals("OLD CONTENT", new String(java.nio.file.Files.readAllBytes(new File(root, "dest/b.bin").toPath())));
        assertEquals(activity.getString(R.string.file_paste_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renamesAndDeletesTheSelection() throws Exception {
        BrowseFileActivity activity = Robolectric.buildActivity(BrowseFileActivity.class).setup().get();
        RecyclerView list = activity.binding.fileList;
        row(list, "docs").performClick();
        row(list, "a.txt").performLongClick();
        // Slot 3 opens the rename dialog for the selection.
        action(activity, 3); // rename
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("renamed.txt");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(new File(root, "docs/renamed.txt").exists());
        assertFalse(new File(root, "docs/a.txt").exists());

        // many: the first takes the typed name, the others the name with an index and their own extension
        write(new File(root, "docs/c.txt"), "gamma");
        activity.openDirectory(new File(root, "docs").getAbsolutePath());
        // b.bin is selected first and c.txt second, so with part.dat typed b.bin becomes part.dat
        // and c.txt becomes part002.txt, keeping .txt.
        row(list, "b.bin").performLongClick();
        row(list, "c.txt").performClick();
        action(activity, 3);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("part.dat");
        // the preview lists one name a line
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.dialog_content)).getText().toString().contains("\npart002.txt\n"));
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(new File(root, "docs/part.dat").exists());
        assertTrue(new File(root, "docs/part002.txt").exists());

        // a name another file has already leaves both files as they were
        row(list, "renamed.txt").performLongClick();
        action(activity, 3);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("part002.txt");
        // part002.txt already exists; the content checks prove neither file was overwritten or
        // renamed.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("alpha", new String(java.nio.file.Files.readAllBytes(new File(root, "docs/renamed.txt").toPath())));
        assertEquals("gamma", new String(java.nio.file.Files.readAllBytes(new File(root, "docs/part002.txt").toPath())));

        row(list, "renamed.txt").performLongClick();
        // Slot 2 deletes after its confirm dialog is accepted.
        action(activity, 2); // delete
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertFalse(new File(root, "docs/renamed.txt").exists());
    }

    @Test
    public void moreSendsTheSelectionToTheDownloadAreaWhichListsIt() {
        BrowseFileActivity activity = Robolectric.buildActivity(BrowseFileActivity.class).setup().get();
        RecyclerView list = activity.binding.fileList;
        row(list, "docs").performClick();
        row(list, "a.txt").performLongClick();
        // Slot 4 opens the more menu as a window, found as the last view added to the window
        // manager.
        action(activity, 4); // more
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        RecyclerView menu = windows.get(windows.size() - 1).findViewById(R.id.window_share_list);
        menu.measure(0, 0);
        menu.layout(0, 0, 500, 500);
        // Entry 0 adds the selection to the download list kept in TransferDatabase.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick(); // send to download area
        ArrayList downloads = TransferDatabase.getInstance(activity).getDownloads();
        assertEquals(1, downloads.size());

        // share sends content URIs of the selection
        action(activity, 4);
        windows = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        menu = windows.get(windows.size() - 1).findViewById(R.id.window_share_list);
        menu.measure(0, 0);
        menu.layout(0, 0, 500, 500);
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // EXTRA_STREAM holds the selection as content URIs under the app's FileProvider authority,
        // not file paths.
        android.net.Uri uri = (android.net.Uri) share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", uri.getScheme());
        assertEquals("com.valtetor.server.fileprovider", uri.getAuthority());

        // The download area lists a.txt from the same database, and tapping it opens the text
        // reader.
        DownloadAreaActivity area = Robolectric.buildActivity(DownloadAreaActivity.class).setup().get();
        RecyclerView rows = area.findViewById(R.id.download_file_list);
        assertEquals("a.txt", ((android.widget.TextView) row(rows, "a.txt").findViewById(R.id.file_name)).getText().toString());
        row(rows, "a.txt").performClick();
        assertEquals(TXTReaderActivity.class.getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void thePasteScreenMovesTheCutFilesAndMakesFolders() {
        ArrayList<String> cut = new ArrayList<>();
        cut.add(new File(root, "docs/a.txt").getAbsolutePath());
        // The paths to move go under array_list, with action cut.
        Intent intent = new Intent().putExtra("action", "cut").putStringArrayListExtra("array_list", cut);
        PasteActivity paste = Robolectric.buildActivity(PasteActivity.class, intent).setup().get();
        RecyclerView list = paste.binding.fileList;
        row(list, "dest").performClick();
        RecyclerView actions = paste.binding.operationList;
        // In the paste screen slot 1 makes a folder in the current folder and slot 0 pastes.
        action(actions, 1); // new folder
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("made");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(new File(root, "dest/made").isDirectory());

        action(actions, 0); // paste
        // A cut moves the file: the copy is in dest and docs no longer has it, checked right after
        // the tap with no wait.
        assertTrue(new File(root, "dest/a.txt").exists());
        assertFalse(new File(root, "docs/a.txt").exists());
    }
}
