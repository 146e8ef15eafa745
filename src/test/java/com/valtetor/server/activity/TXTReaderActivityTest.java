/*
 * Writes text files in a chosen charset and opens them in TXTReaderActivity under Robolectric. The
 * tests check what the view model loads and the adapter shows: chunked loading, the saved reading
 * position, jumps through the progress dialog, one open descriptor shared across recreated
 * screens, and the toolbar menu and settings dialog. book writes to the emulated external storage,
 * open builds the activity from intent extras and lets the main looper settle, and shown joins the
 * adapter's lines so assertions see one string.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtetor.server.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import app.model.TextLine;

@RunWith(RobolectricTestRunner.class)
public class TXTReaderActivityTest {
    /**
     * Writes to the storage root under name, replacing any earlier file of that name.
     */
    static File book(String name, String text, Charset charset) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(charset));
        }
        return file;
    }

    static TXTReaderActivity open(File file) {
        Intent intent = new Intent().putExtra("filePath", file.getAbsolutePath()).putExtra("fileName", file.getName())
                .putExtra("fileSize", file.length());
        TXTReaderActivity activity = Robolectric.buildActivity(TXTReaderActivity.class, intent).setup().get();
        // Runs the main-thread work still queued after setup, so the first lines are in the
        // adapter before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String shown(TXTReaderActivity activity) {
        StringBuilder text = new StringBuilder();
        for (TextLine line : activity.readerAdapter.items) {
            text.append(line.text);
        }
        return text.toString();
    }

    /** the contrast ratio of two colours, 1 to 21 */
    static double contrast(int one, int two) {
        // Adds 0.05 to each relative luminance and divides the larger by the smaller. White
        // against black gives 1.05 / 0.05 = 21, and any colour against itself gives 1.
        double a = android.graphics.Color.luminance(one) + 0.05, b = android.graphics.Color.luminance(two) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    /** moves the progress dialog's bar to the middle and goes there; gives the first byte shown */
    static int seekToMiddle(TXTReaderActivity activity) {
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_progress, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        ((SeekBar) progress.findViewById(R.id.read_progress_value)).setProgress(5000);
        progress.findViewById(R.id.go_to_page).performClick();
        // The returned start is a byte offset into the file, which is why callers compare it with
        // file.length().
        return activity.viewModel.lines.get(0).start;
    }

    /**
     * Most characters in each of the 300 lines take two bytes in GB18030, so the file is larger
     * than one load. The first load may show only a prefix, the next load must continue where it
     * ended, and a saved position must return on reopening.
     */
    @Test
    public void opensABookInItsOwnEncodingInChunksAndReopensWhereItWasLeft() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("第").append(i).append("行：春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。\n");
        }
        File file = book("poems.txt", text.toString(), Charset.forName("GB18030"));
        TXTReaderActivity activity = open(file);
        String first = shown(activity);
        assertTrue(first, first.startsWith("第0行：春眠不觉晓"));
        assertTrue(first.length() < text.length());
        int chunks = activity.readerAdapter.items.size();

        // Loading from one past the last shown item's end continues right after it.
        activity.viewModel.loadLines(activity.readerAdapter.items.get(chunks - 1).end + 1, true);
        assertTrue(activity.viewModel.lines.size() > chunks);
        assertTrue(shown(activity).contains("第" + (chunks * 10 + 1) + "行"));

        int position = activity.viewModel.lines.get(chunks).start;
        String chunkText = activity.viewModel.lines.get(chunks).text;
        // Only the middle argument carries a value here: the start of the first newly loaded
        // chunk. Reopening must restore it in positionLiveData and show that chunk first.
        activity.viewModel.saveProgress(-1, position, -1);
        TXTReaderActivity again = open(file);
        assertEquals(position, (int) again.viewModel.positionLiveData.getValue());
        assertTrue(shown(again).startsWith(chunkText));

        // the progress dialog jumps to the middle of the book
        int middle = seekToMiddle(again);
        // The jump must land near the middle and at a line start. Trimmed text that begins with 第
        // did not start inside a two-byte character or part way through a line.
        assertTrue(middle > file.length() * 0.45 && middle < file.length() * 0.55);
        assertTrue(shown(again).trim().startsWith("第"));
    }

    @Test
    public void theProgressDialogFindsLineEndsInUtf16() throws Exception {
        // In UTF-16LE the BOM U+FEFF becomes bytes FF FE, and every character, newline included,
        // takes two bytes. The middle reached by the jump must be a character boundary for the
        // text to begin with the word line.
        StringBuilder text = new StringBuilder("\uFEFF");
        for (int i = 0; i < 300; i++) {
            text.append("line ").append(i).append(" of a wide book\n");
        }
        File file = book("wide.txt", text.toString(), Charset.forName("UTF-16LE"));
        TXTReaderActivity activity = open(file);
        int middle = seekToMiddle(activity);
        assertTrue(middle > file.length() * 0.45 && middle < file.length() * 0.55);
        assertTrue(shown(activity).trim().startsWith("line "));
    }

    /** the descriptors this process holds open on the file */
    static int opened(File file) throws Exception {
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (java.nio.file.Files.readSymbolicLink(fd.toPath()).toString().equals(file.getAbsolutePath())) count++;
            } catch (java.io.IOException gone) {
                // closed while listed
            }
        }
        return count;
    }

    @Test
    public void turnedScreensShareOneOpenBookWhichClosesWithTheReader() throws Exception {
        File file = book("turned.txt", "one\ntwo\nthree\n", Charset.forName("UTF-8"));
        Intent intent = new Intent().putExtra("filePath", file.getAbsolutePath()).putExtra("fileName", file.getName());
        org.robolectric.android.controller.ActivityController<TXTReaderActivity> screen = Robolectric.buildActivity(TXTReaderActivity.class, intent).setup();
        // Each recreate destroys the activity and builds a new one, as a configuration change
        // does. One descriptor after two recreations means the open file is kept across them, not
        // opened again.
        screen.recreate();
        screen.recreate();
        assertEquals(1, opened(file));
        TXTReaderActivity activity = screen.get();
        // Ending without a recreate finishes the reader for good. That must close the file and
        // remove the pending clock task from clockHandler.
        screen.pause().stop().destroy();
        assertEquals(0, opened(file));
        assertFalse(activity.clockHandler.hasCallbacks(activity.clockTask));

        // opened by its URI alone, the title is the name without its extension
        TXTReaderActivity byUri = Robolectric.buildActivity(TXTReaderActivity.class,
                new Intent().setData(android.net.Uri.fromFile(file))).setup().get();
        // This intent has a data URI and no extras, so the title comes from the URI: turned.txt
        // shows as turned.
        assertEquals("turned", ((TextView) byUri.findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void theMenuTogglesAutoReadAndFullScreenAndTheSettingsStoreAndApply() throws Exception {
        TXTReaderActivity activity = open(book("short.txt", "one\ntwo\nthree\n", Charset.forName("UTF-8")));
        // the Back button stands out from the toolbar's colour, and its word reads on the button
        android.graphics.Bitmap back = ((android.graphics.drawable.BitmapDrawable) activity.toolbar.getNavigationIcon()).getBitmap();
        // The pixel 4 rows down in the middle column is taken as the button's own colour.
        int shape = back.getPixel(back.getWidth() / 2, 4);
        android.util.TypedValue bar = new android.util.TypedValue();
        // With resolveRefs true, bar.data is the colour itself rather than a resource reference.
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, bar, true);
        assertTrue(contrast(shape, bar.data) > 2);
        double word = 0;
        for (int x = 0; x < back.getWidth(); x++) {
            for (int y = 0; y < back.getHeight(); y++) {
                // Only fully opaque pixels count. The highest contrast against the shape colour
                // stands for the word, and above 4.5 it reads on the button.
                if (android.graphics.Color.alpha(back.getPixel(x, y)) == 255) word = Math.max(word, contrast(shape, back.getPixel(x, y)));
            }
        }
        assertTrue(word > 4.5);
        MenuItem autoRead = activity.toolbar.getMenu().findItem(R.id.action_auto_read);
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_auto_read, 0);
        assertEquals(activity.getString(R.string.read_stop), autoRead.getTitle().toString());
        assertTrue(activity.autoScrolling);
        // A second tap stops auto-read and puts the play title back.
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_auto_read, 0);
        assertEquals(activity.getString(R.string.read_play), autoRead.getTitle().toString());

        activity.toolbar.getMenu().performIdentifierAction(R.id.action_full_screen, 0);
        assertEquals(View.GONE, activity.headerBar.getVisibility());
        // a double tap on the page leaves full screen
        activity.contentView.measure(0, 0);
        activity.contentView.layout(0, 0, 1000, 2000);
        View page = activity.contentView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.file_page_content);
        page.performClick();
        page.performClick();
        // The two clicks in a row count as a double tap. Idling runs the main-thread work that
        // shows the header again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.headerBar.getVisibility());

        activity.toolbar.getMenu().performIdentifierAction(R.id.action_setting, 0);
        Dialog settings = ShadowDialog.getLatestDialog();
        SeekBar size = settings.findViewById(R.id.font_size);
        size.setProgress(size.getProgress() + 4);
        // Four steps up must move the stored FONT_SIZE away from its default of 16, and the
        // adapter must already use the same value.
        int stored = PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_SIZE", 16);
        assertEquals(stored, activity.readerAdapter.fontSize);
        assertTrue(stored != 16);

        // the font colour popup hands the picked colour to the book on OK
        settings.findViewById(R.id.font_color_value).performClick();
        // The colour popup is a PopupWindow, not a dialog, so it is found among the window
        // manager's views as the latest one added.
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        View popup = windows.get(windows.size() - 1);
        java.util.ArrayList<View> ok = new java.util.ArrayList<>();
        popup.findViewsWithText(ok, activity.getString(R.string.setting_choose_color), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        int color = PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_COLOR", 0);
        assertEquals(color, activity.readerAdapter.fontColor);
        // The top byte must be FF, so the stored colour is fully opaque.
        assertEquals(0xFF000000, color & 0xFF000000);

        // the font row shows its default and lists the fonts, the last entry opening the font screen
        TextView font = settings.findViewById(R.id.font_family_value);
        assertEquals(activity.getString(R.string.font_family_default), font.getText().toString());
        font.performClick();
        android.app.AlertDialog fonts = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(fonts).clickOnItem(fonts.getListView().getCount() - 1);
        assertEquals(TTFActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
