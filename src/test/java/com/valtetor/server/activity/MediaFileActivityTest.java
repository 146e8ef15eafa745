/*
 * Robolectric tests for the media category screens, the gallery, the transfer list and the
 * statistics screen, all run against a Robolectric content provider registered for the MediaStore
 * authority and real files written under external storage. Each test first gets two videos and two
 * red pictures from the setup method, then opens a screen with open() or Robolectric's builder.
 * Background loading is waited for by sleeping and then idling the main looper. row() forces a
 * layout so that list rows exist before they are clicked or read. TransferDatabase.instance is
 * cleared before each test so every test gets a database tied to its own application.
 */
package com.valtetor.server.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.common.helpers.TransferDatabase;
import app.model.FileItem;
import app.model.TransferItem;
import stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaFileActivityTest {
    /**
     * External storage root that write() resolves paths against; set anew before every test.
     */
    File root;

    @Before
    public void files() throws Exception {
        // Registers the MediaStoreProvider stub for the MediaStore authority, so queries the
        // screens make against that authority reach the stub.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Clears the TransferDatabase singleton so getInstance builds a new one for this test's
        // application instead of reusing the previous test's.
        TransferDatabase.instance = null;
        root = Environment.getExternalStorageDirectory();
        write("Movies/trip.mp4", 1500);
        write("Movies/party.mp4", 300);
        // The pictures are first written empty and then overwritten with a real encoded image, so
        // their sizes are whatever the encoder produces.
        picture(write("Pictures/one.jpg", 0), 1600, 1200, "jpg");
        picture(write("Pictures/two.png", 0), 640, 480, "png");
    }

    /** writes a red picture into the file (the web server test uses it too) */
    public static void picture(File file, int width, int height, String format) throws Exception {
        // TYPE_INT_RGB has no alpha channel, so the filled pixels are opaque red.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics paint = image.getGraphics();
        paint.setColor(java.awt.Color.RED);
        paint.fillRect(0, 0, width, height);
        // ImageIO picks its writer by the format name, so "jpg" and "png" produce files of those
        // types.
        javax.imageio.ImageIO.write(image, format, file);
    }

    /**
     * Creates any missing parent folders, then writes size zero bytes; size 0 leaves an empty
     * file.
     */
    File write(String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * A RecyclerView only creates view holders during layout; without the measure and the
     * 1000x3000 layout, findViewHolderForAdapterPosition returns null for the position and the
     * call throws.
     */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    MediaFileActivity open(int category) throws Exception {
        // Category 0 lists videos, 1 audio and 2 pictures, as the tests below show through the
        // titles and the files each list holds.
        MediaFileActivity activity = Robolectric.buildActivity(MediaFileActivity.class,
                new Intent().putExtra("category_type", category)).setup().get();
        // The real sleep gives work done off the main thread time to finish; idle() then runs
        // whatever it posted back to the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void videosAreListedWithNameAndSizeAndTheirTotalIsSaved() throws Exception {
        // a long video passes 2 GiB
        try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(root, "Movies/trip.mp4"), "rw")) {
            // 3,000,000,000 bytes exceeds 2 GiB (2,147,483,648), so a size kept in an int would
            // overflow; the asserts below need the full long value.
            big.setLength(3_000_000_000L);
        }
        MediaFileActivity activity = open(0);
        assertEquals("Videos(2)", activity.getTitle().toString());
        RecyclerView list = activity.binding.secondList;
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0);
        java.util.Map<String, Long> sizes = new java.util.HashMap<>();
        for (Object item : activity.mediaItems) {
            sizes.put(((app.model.MediaItem) item).name, ((app.model.MediaItem) item).size);
        }
        // Sizes are compared by name because the test does not rely on the order of the rows.
        assertEquals(Long.valueOf(3_000_000_000L), sizes.get("trip.mp4"));
        assertEquals(Long.valueOf(300), sizes.get("party.mp4"));
        // The saved total is the sum of both videos: 3,000,000,000 + 300 = 3,000,000,300.
        assertEquals(3_000_000_300L, PreferenceManager.getDefaultSharedPreferences(activity).getLong("VIDEO_VOLUME", 0));
        assertEquals(View.GONE, activity.binding.progressBar.getVisibility());

        // renamed to the other video's name, both videos stay
        row(list, 0).performLongClick();
        // Picks whichever name row 0 does not have, so the rename always targets the name of the
        // other existing video.
        String other = ((app.model.MediaItem) activity.mediaItems.get(0)).name.equals("trip.mp4") ? "party.mp4" : "trip.mp4";
        BrowseFileActivityTest.action(activity.binding.list, 3); // rename
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.dialog_edit_text)).setText(other);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Both files keep their original lengths, so renaming onto an existing name overwrote
        // neither video.
        assertEquals(3_000_000_000L, new File(root, "Movies/trip.mp4").length());
        assertEquals(300, new File(root, "Movies/party.mp4").length());
    }

    @Test
    public void anAudioRowShowsItsNameBesideTheIcon() throws Exception {
        write("Music/anthem.mp3", 100);
        View row = row(open(1).binding.secondList, 0);
        TextView name = row.findViewById(R.id.media_name);
        assertEquals("anthem.mp3", name.getText().toString());
        // The name's container starts at or to the right of the icon's right edge, so the text
        // sits beside the icon and does not overlap it.
        assertTrue(((View) name.getParent()).getLeft() >= row.findViewById(R.id.media_icon).getRight());
    }

    /**
     * True only when the image view shows a bitmap whose centre pixel is red; anything else, such
     * as a placeholder drawable, returns false.
     */
    static boolean red(android.widget.ImageView view) {
        android.graphics.drawable.Drawable shown = view.getDrawable();
        if (!(shown instanceof android.graphics.drawable.BitmapDrawable)) return false;
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) shown).getBitmap();
        // The mask keeps the top four bits of each colour channel, so pure red 0xFF0000 gives
        // 0xf00000 and a slightly off encoded red such as 0xFE0102 still passes.
        return (bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xf0f0f0) == 0xf00000;
    }

    @Test
    public void aPhotoOpensInTheGalleryAndDeletingOneRemovesTheFile() throws Exception {
        MediaFileActivity activity = open(2);
        RecyclerView list = activity.binding.secondList;
        assertEquals(2, list.getAdapter().getItemCount());
        // the grid shows the picture's thumbnail from the media index
        android.widget.ImageView thumbnail = row(list, 0).findViewById(R.id.media_thumbnail);
        // Thumbnails load asynchronously; this polls up to 100 times at 20 ms, about two seconds,
        // until the red bitmap appears.
        for (int i = 0; i < 100 && !red(thumbnail); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(red(thumbnail));
        row(list, 0).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());

        row(list, 1).performLongClick();
        BrowseFileActivityTest.action(activity.binding.list, 2); // delete
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts the surviving pictures rather than naming one, because which picture is in row 1
        // depends on the list order.
        int left = (new File(root, "Pictures/one.jpg").exists() ? 1 : 0) + (new File(root, "Pictures/two.png").exists() ? 1 : 0);
        assertEquals(1, left);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theGalleryShowsTheOpenedPhotoAndPagesToItsNeighbour() throws Exception {
        File one = new File(root, "Pictures/one.jpg");
        // Makes one.jpg newer than two.png; the gallery puts one.jpg first and two.png second.
        one.setLastModified(2_000_000_000_000L);
        // a neighbouring camera photo is decoded no bigger than it needs to cover the screen
        picture(new File(root, "Pictures/two.png"), 6400, 4800, "png");
        new File(root, "Pictures/two.png").setLastModified(1_000_000_000_000L);
        // file_time is 2,000,000,000, the same instant as one.jpg's modification time of
        // 2,000,000,000,000 ms, counted in seconds.
        Intent intent = new Intent().putExtra("file_path", one.getAbsolutePath()).putExtra("file_name", "one.jpg")
                .putExtra("file_time", 2_000_000_000L);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(2, gallery.photos.size());
        assertEquals("one.jpg", gallery.photos.get(0).name);
        // one.jpg is 1600 pixels wide and is decoded at that full width.
        assertEquals(1600, gallery.photos.get(0).bitmap.getWidth());
        android.util.DisplayMetrics screen = gallery.getResources().getDisplayMetrics();
        // two.png is 6400 wide; its decoded width must stay below four times the longer screen
        // side.
        assertTrue(gallery.photos.get(1).bitmap.getWidth() < 4 * Math.max(screen.widthPixels, screen.heightPixels));
        androidx.viewpager2.widget.ViewPager2 pager = gallery.findViewById(R.id.album_pager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The indicator counts from one, so page index 1 of two pages reads "2/2".
        assertEquals("2/2", gallery.indicatorView.getText().toString());
    }

    @Test
    public void transfersListTheUploadsAndDeleteOne() throws Exception {
        // A real file is written so the row points at something that exists; its .txt name is what
        // leads the click to the text reader.
        File uploaded = write("Download/up.txt", 10);
        TransferItem item = new TransferItem();
        FileItem file = new FileItem();
        file.name = "up.txt";
        file.path = uploaded.getAbsolutePath();
        file.size = 10;
        file.extData = "";
        item.title = "Web homepage upload";
        item.content = "";
        item.extData = "";
        item.file = file;
        // Inserted before the screen is built, so the list already holds this entry when setup
        // finishes.
        TransferDatabase.getInstance(RuntimeEnvironment.getApplication()).insertTransfer(item);

        TransferActivity activity = Robolectric.buildActivity(TransferActivity.class).setup().get();
        RecyclerView list = activity.binding.recyclerView;
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("up.txt", ((TextView) row(list, 0).findViewById(R.id.file_name)).getText().toString());
        row(list, 0).performClick();
        assertEquals(TXTReaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statisticsShowTheCategoryTotals() throws Exception {
        // Opening the video screen first stores the VIDEO_VOLUME total that the statistics screen
        // then reads.
        open(0);
        StatisticActivity activity = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        assertEquals(activity.getString(R.string.tool_statistic), activity.getTitle().toString());
        // Waits up to 100 times at 50 ms for entry 2 to stop reading "0 B", the sign that the
        // totals have been computed.
        for (int i = 0; i < 100 && activity.volumeAdapter.volumes.get(2).sizeText.equals("0 B"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, activity.volumeAdapter.getItemCount());
        // Entry 0 is the video total, 1500 + 300 = 1800 bytes, formatted the same way the screen
        // formats it.
        assertEquals(android.text.format.Formatter.formatFileSize(activity, 1800), activity.volumeAdapter.volumes.get(0).sizeText);
        // a ring with one category in it is drawn in that category's colour
        com.valtetor.server.view.RoundRateView ring = new com.valtetor.server.view.RoundRateView(activity, null);
        // Only the third value is non-zero, so the ring should draw a single segment in
        // segmentColors[2].
        ring.setList(java.util.Arrays.asList(0.0, 0.0, 5.0));
        assertEquals(java.util.Collections.singletonList(ring.segmentColors[2]), ring.segmentColorList);
        assertFalse(activity.volumeAdapter.volumes.get(2).sizeText.equals("0 B"));
    }
}
