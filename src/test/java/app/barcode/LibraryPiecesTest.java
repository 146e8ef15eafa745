/*
 * Robolectric tests that each drive one in-app barcode, fragment, work, animation or navigation
 * component through its public entry point and check the visible outcome. The barcode inputs are
 * built by hand. A UPC-E row is drawn module by module from the reader's own pattern tables. A
 * MaxiCode image is painted from codewords protected with zxing's Reed-Solomon encoder, so
 * decoding exercises both module layout and error correction. Android-facing tests rely on
 * Robolectric shadows for the camera, alarm manager and activity results.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavDestination;
import androidx.navigation.NavHostController;
import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;
import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.oned.UPCEWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.valtetor.server.MainActivity;
import com.valtetor.server.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

import alarm.AlarmScheduler;
import app.animation.RevealAnimators;
import app.camera.CameraFinder;
import app.css.CssFunctionUtils;
import app.maxicode.MaxiCodeReader;
import app.reader.menu.NavigationMenuSync;
import app.work.StartWorkRunnable;
import app.work.WorkWrapper;
import corners.CornerFinder;
import encoding.index.EucJpHiraganaIndex;
import encoding.index.ShiftJisHiraganaIndex;
import fragment.strictmode.FragmentContainerViolation;
import fragment.strictmode.FragmentReuseViolation;
import fragment.strictmode.TaskRunnable;
import ui.navigation.NavigationInsetsListener;

/**
 * The library pieces kept in the app, each through its public call.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * Copies the matrix's middle row into a BitArray as wide as the matrix, the form decodeRow
     * reads. For a height of 20, that is row 10.
     */
    static BitArray row(BitMatrix matrix) {
        BitArray row = new BitArray(matrix.getWidth());
        matrix.getRow(matrix.getHeight() / 2, row);
        return row;
    }

    /** A UPC-E row of number system 0: the six digits with the parity that stands for checkDigit. */
    static BitArray upcE(String digits, int checkDigit) {
        // The row is 120 modules: a 20-module quiet zone on the left, then the symbol, then white
        // space that the add-on test later draws into.
        BitArray row = new BitArray(120);
        int x = 20;
        // There is one parity word per check digit of number system 0. Bit 5 - i tells whether
        // digit i uses its G pattern, which sits ten entries after its L pattern: digit 5 in G is
        // entry 15.
        int parity = UPCEReader.NUMSYS_AND_CHECK_PATTERNS[0][checkDigit];
        java.util.List<int[]> parts = new java.util.ArrayList<>();
        for (int i = 0; i < 6; i++) {
            int digit = digits.charAt(i) - '0';
            parts.add(UPCEANReader.L_AND_G_PATTERNS[((parity >> (5 - i)) & 1) == 1 ? digit + 10 : digit]);
        }
        parts.add(UPCEReader.UPCE_MIDDLE_PATTERN);
        // Bars and spaces alternate starting with a bar. The black flag carries across the guard,
        // the six digits and the end pattern, so every width list must be walked in order.
        boolean black = true;
        for (int width : UPCEANReader.GUARD_PATTERN) {
            if (black) row.setRange(x, x + width);
            x += width;
            black = !black;
        }
        for (int[] widths : parts) {
            for (int width : widths) {
                if (black) row.setRange(x, x + width);
                x += width;
                black = !black;
            }
        }
        return row;
    }

    @Test
    public void upcEDecodesARowDrawnByZxingAndRefusesAWrongCheckDigit() throws Exception {
        // UPCEWriter draws the reference symbol 200 wide and 20 tall, and its middle row is
        // decoded as row 10.
        BitMatrix good = new UPCEWriter().encode("05096893", BarcodeFormat.UPC_E, 200, 20);
        Result result = new UPCEReader().decodeRow(10, row(good), null);
        assertEquals("05096893", result.getText());
        assertEquals(BarcodeFormat.UPC_E, result.getBarcodeFormat());

        // The digits 509689 with number system 0 have check digit 3. The parity drawn for 3
        // therefore decodes, while the parity for 4 fails the checksum.
        assertEquals("05096893", new UPCEReader().decodeRow(0, upcE("509689", 3), null).getText());
        assertThrows(ChecksumException.class, () -> new UPCEReader().decodeRow(0, upcE("509689", 4), null));

        // a 2-digit add-on "07" after the quiet zone: start guard, 0 and 7 both in G (7 % 4 = 3), separator
        BitArray withAddOn = upcE("509689", 3);
        // The add-on starts in the white space after the main symbol's end pattern, leaving a gap
        // before its start guard.
        int x = 82;
        boolean black = true;
        // The black flag carries over from the three-element start guard. As a result, each
        // digit's pattern begins with a space, and the separator is a space followed by a bar.
        for (int[] widths : new int[][]{{1, 1, 2}, UPCEANReader.L_AND_G_PATTERNS[10], {1, 1}, UPCEANReader.L_AND_G_PATTERNS[17]}) {
            for (int width : widths) {
                if (black) withAddOn.setRange(x, x + width);
                x += width;
                black = !black;
            }
        }
        Result read = new UPCEReader().decodeRow(0, withAddOn, null);
        // The two add-on digits come back as the extension text. Their numeric value, 07 read as
        // 7, comes back as the issue number.
        assertEquals("07", read.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION));
        assertEquals(7, read.getResultMetadata().get(ResultMetadataType.ISSUE_NUMBER));
        assertEquals(4, read.getResultPoints().length);
    }

    @Test
    public void cornerFinderFindsTheCornersOfAWhiteRectangle() throws Exception {
        // Set bits 20 to 79 on both axes form a square. Clearing 25 to 74 leaves a ring five
        // modules thick around an empty middle.
        BitMatrix ring = new BitMatrix(100, 100);
        ring.setRegion(20, 20, 60, 60);
        for (int y = 25; y < 75; y++) {
            for (int x = 25; x < 75; x++) {
                ring.unset(x, y);
            }
        }
        ResultPoint[] corners = new CornerFinder(ring).findCorners();
        assertEquals(4, corners.length);
        for (ResultPoint corner : corners) {
            // Each corner must lie within two modules of the ring's outer edge at 20 and 79, hence
            // the bounds 18 to 81.
            assertTrue(corner.toString(), corner.getX() >= 18 && corner.getX() <= 81);
            assertTrue(corner.toString(), corner.getY() >= 18 && corner.getY() <= 81);
        }
        // An empty 8 × 8 matrix is refused already by the constructor.
        assertThrows(NotFoundException.class, () -> new CornerFinder(new BitMatrix(8, 8)));
    }

    @Test
    public void maxiCodeDecodesASymbolDrawnWithItsErrorCorrection() throws Exception {
        // mode 4: "HELLO" in code set A (A = 1, pad = 33) after the mode in the primary message
        int[] codewords = new int[144];
        // The 144 codewords hold 10 primary data, 10 primary check, 84 secondary data and 40
        // secondary check values. Every unused data slot keeps the pad value.
        java.util.Arrays.fill(codewords, 33);
        codewords[0] = 4;
        // H, E, L, L, O become 8, 5, 12, 12, 15.
        for (int i = 0; i < 5; i++) codewords[i + 1] = "HELLO".charAt(i) - 'A' + 1;
        ReedSolomonEncoder rs = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        int[] primary = java.util.Arrays.copyOf(codewords, 20);
        // The first 10 codewords are data. encode writes 10 check codewords into positions 10 to
        // 19 of the copy, which then replaces the start of the array.
        rs.encode(primary, 10);
        System.arraycopy(primary, 0, codewords, 0, 20);
        for (int parity = 0; parity < 2; parity++) { // the secondary message's even and odd codewords
            int[] half = new int[62];
            // Secondary data runs from 20 to 103, and each interleaved half has 42 data codewords.
            // For example, the even half takes 20, 22, … 102.
            for (int i = 0; i < 42; i++) half[i] = codewords[20 + 2 * i + parity];
            rs.encode(half, 20);
            // Each half's 20 check codewords are interleaved into 104 to 143: even positions for
            // parity 0, odd positions for parity 1.
            for (int i = 0; i < 20; i++) codewords[104 + 2 * i + parity] = half[42 + i];
        }
        // the modules where zxing's parser reads each bit, 10 px each, odd rows shifted half a module
        java.lang.reflect.Field field = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR");
        field.setAccessible(true);
        int[][] bitnr = (int[][]) field.get(null);
        // 30 modules by 33 rows at 10 pixels each give 300 × 330. The odd rows, shifted by 5
        // pixels, lose their last 5 pixels to the Math.min clip.
        int width = 300, height = 330;
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                int bit = bitnr[y][x];
                // A negative entry is not a data module. Otherwise bit n is bit 5 - n % 6 of
                // codeword n / 6, most significant first; for example, bit 7 is mask 16 of
                // codeword 1.
                if (bit < 0 || (codewords[bit / 6] & (1 << (5 - bit % 6))) == 0) continue;
                for (int py = y * 10; py < y * 10 + 10; py++) {
                    for (int px = x * 10 + (y & 1) * 5; px < Math.min(width, x * 10 + (y & 1) * 5 + 10); px++) {
                        pixels[py * width + px] = 0xFF000000;
                    }
                }
            }
        }
        // corner dots pin the symbol's bounds
        for (int corner : new int[]{0, width - 1, (height - 1) * width, height * width - 1}) pixels[corner] = 0xFF000000;
        Result result = new MaxiCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new com.google.zxing.RGBLuminanceSource(width, height, pixels))));
        assertEquals("HELLO", result.getText());
        assertEquals(BarcodeFormat.MAXICODE, result.getBarcodeFormat());
    }

    @Test
    public void strictModeViolationsCarryTheirMessagesAndTaskModeZeroRethrows() {
        Fragment fragment = new Fragment();
        FragmentReuseViolation reuse = new FragmentReuseViolation(fragment, "42");
        // The message is built from the fragment's toString and the previous ID.
        assertEquals("Attempting to reuse fragment " + fragment + " with previous ID 42", reuse.getMessage());
        // The third argument chooses the message: 1 gives the FragmentContainerView text, 0 the
        // fragment-tag text.
        assertTrue(new FragmentContainerViolation(fragment, null, 1).getMessage().endsWith("which is not a FragmentContainerView"));
        assertTrue(new FragmentContainerViolation(fragment, null, 0).getMessage().startsWith("Attempting to use <fragment> tag"));
        // Mode 0 throws the very violation object it was given, not a wrapper.
        assertSame(reuse, assertThrows(FragmentReuseViolation.class, () -> new TaskRunnable(0, "Home", reuse).run()));
    }

    @Test
    public void taskModeOneReturnsTheScanResultToTheActivity() {
        // The activity is built and set up so that setting a result and finishing act on a live
        // activity.
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
        Result result = new Result("hello", new byte[]{1, 2}, null, BarcodeFormat.QR_CODE);
        // Mode 1, given an activity and a BarcodeResult, puts the text and the format's name into
        // the result Intent and finishes the activity.
        new TaskRunnable(1, activity, new BarcodeResult(result, null)).run();
        Intent answer = shadowOf(activity).getResultIntent();
        assertEquals("hello", answer.getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", answer.getStringExtra("SCAN_RESULT_FORMAT"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hiraganaIndexersMapTheirEncodings() throws Exception {
        byte[] eucJp = "い".getBytes("EUC-JP");
        byte[] shiftJis = "い".getBytes("Shift_JIS");
        // い follows ぁ, あ and ぃ in the JIS Hiragana row, so both encodings give index 3 at byte
        // offset 0.
        assertEquals(3, new EucJpHiraganaIndex().hiraganaIndex(0, eucJp));
        assertEquals(3, new ShiftJisHiraganaIndex().hiraganaIndex(0, shiftJis));
        // ASCII A lies outside the Hiragana row and yields -1.
        assertEquals(-1, new EucJpHiraganaIndex().hiraganaIndex(0, "A".getBytes("EUC-JP")));
    }

    @Test
    public void cssEasingHelpersAcceptOnlyUnitValuesAndFunctionCalls() {
        // The first argument indexes the array, so index 1 reads "0.25".
        assertEquals(0.25f, CssFunctionUtils.parseUnitFloat(1, new String[]{"x", "0.25"}), 0f);
        // 1.5 lies outside 0 to 1 and is refused.
        assertThrows(IllegalArgumentException.class, () -> CssFunctionUtils.parseUnitFloat(0, new String[]{"1.5"}));
        assertTrue(CssFunctionUtils.isFunctionCall("cubic-bezier(0,0,1,1)", "cubic-bezier"));
        // The name must be followed directly by the parenthesis, so a space in between fails.
        assertFalse(CssFunctionUtils.isFunctionCall("cubic-bezier (0,0,1,1)", "cubic-bezier"));
    }

    @Test
    public void cameraFinderPicksTheBackCamera() {
        // With no camera registered, asking with -1 finds nothing.
        assertEquals(-1, CameraFinder.findCameraId(-1));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        // With the front camera at 0 and the back camera at 1, asking with -1 picks 1. Asking for
        // 5, beyond the two cameras, gives -1.
        assertEquals(1, CameraFinder.findCameraId(-1));
        assertEquals(-1, CameraFinder.findCameraId(5));
    }

    @Test
    public void revealAnimatorAnimatesAWidgetThatHasRevealInfo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircularRevealFrameLayout view = new CircularRevealFrameLayout(activity);
        activity.setContentView(view);
        // Start state: centre 10, 10 and radius 5.
        view.setRevealInfo(new CircularRevealWidget.RevealInfo(10, 10, 5));
        Animator animator = RevealAnimators.createRevealAnimator(view, 40, 60, 55);
        // half way the reveal is half way from the start to the given centre and radius
        ObjectAnimator reveal = (ObjectAnimator) ((AnimatorSet) animator).getChildAnimations().get(0);
        // A null interpolator is linear, so 500 of 1000 ms is exactly half way. That gives x = 10
        // + (40 − 10) / 2 = 25, y = 10 + (60 − 10) / 2 = 35 and radius = 5 + (55 − 5) / 2 = 30.
        reveal.setInterpolator(null);
        reveal.setDuration(1000);
        reveal.setCurrentPlayTime(500);
        CircularRevealWidget.RevealInfo info = view.getRevealInfo();
        assertEquals(25, info.centerX, 0.01f);
        assertEquals(35, info.centerY, 0.01f);
        assertEquals(30, info.radius, 0.01f);
        // A fresh widget that was never given reveal info makes the factory throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> RevealAnimators.createRevealAnimator(
                new CircularRevealFrameLayout(RuntimeEnvironment.getApplication()), 1, 1, 2));
    }

    @Test
    public void menuSyncChecksTheItemOfTheDestination() {
        // MainActivity supplies the navigation view with the real menu holding nav_home and
        // nav_about.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView view = activity.findViewById(R.id.nav_view);
        NavDestination about = new NavDestination("test");
        about.setId(R.id.nav_about);
        // The view is held through a weak reference, and the destination passed in carries the
        // nav_about id.
        new NavigationMenuSync(new WeakReference<>(view), new NavHostController(activity))
                .onDestinationChanged(new NavHostController(activity), about, new Bundle());
        Menu menu = view.getMenu();
        assertTrue(menu.findItem(R.id.nav_about).isChecked());
        assertFalse(menu.findItem(R.id.nav_home).isChecked());
    }

    @Test
    public void alarmSchedulerKeepsOneAlarmIdPerWork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkManager.initialize(context, new Configuration.Builder().build());
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The worker thread fills this array, and join makes its writes visible here.
        int[] ids = new int[2];
        // WorkManager's database is used off the main thread
        Thread worker = new Thread(() -> {
            workManager.getWorkDatabase().workSpecDao().insertWorkSpec(new WorkSpec("work-a", "Worker"));
            workManager.getWorkDatabase().workSpecDao().insertWorkSpec(new WorkSpec("work-b", "Worker"));
            // work-a takes system id 0 and keeps it when rescheduled at 3000, and work-b takes 1.
            // The three calls therefore leave two ids and two alarms.
            AlarmScheduler.schedule(context, workManager, "work-a", 1000L);
            AlarmScheduler.schedule(context, workManager, "work-b", 2000L);
            AlarmScheduler.schedule(context, workManager, "work-a", 3000L);
            ids[0] = workManager.getWorkDatabase().systemIdInfoDao().getSystemIdInfo("work-a").systemId;
            ids[1] = workManager.getWorkDatabase().systemIdInfoDao().getSystemIdInfo("work-b").systemId;
        });
        worker.start();
        worker.join();
        assertEquals(0, ids[0]);
        assertEquals(1, ids[1]);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** a worker whose work is done as soon as it starts */
    public static final class DoneWorker extends ListenableWorker {
        public DoneWorker(Context context, WorkerParameters parameters) {
            super(context, parameters);
        }

        @Override
        public ListenableFuture<Result> startWork() {
            // The future is completed before it is returned, so the caller sees success at once.
            SettableFuture<Result> done = SettableFuture.create();
            done.set(Result.success());
            return done;
        }
    }

    @Test
    public void startWorkHandsTheStartedWorkersResultToTheCompleter() throws Exception {
        // An already completed prerequisite lets the runnable start the worker immediately.
        SettableFuture<Object> prerequisite = SettableFuture.create();
        prerequisite.set(null);
        SettableFuture<Object> completer = SettableFuture.create();
        // The parameters carry a random id, empty input data and no tags; the rest is null or
        // zero.
        WorkerParameters parameters = new WorkerParameters(java.util.UUID.randomUUID(), androidx.work.Data.EMPTY,
                java.util.Collections.emptyList(), null, 0, null, null, null, null, null);
        new StartWorkRunnable(new WorkWrapper(new WorkSpec("id", "Worker"),
                new DoneWorker(RuntimeEnvironment.getApplication(), parameters)), prerequisite, completer).run();
        // The completer ends with the worker's own success result.
        assertEquals(ListenableWorker.Result.success(), completer.get());
    }

    @Test
    public void navigationInsetsClearTheTopPaddingOfAViewBelowTheScreenTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.LinearLayout column = new android.widget.LinearLayout(activity);
        column.setOrientation(android.widget.LinearLayout.VERTICAL);
        column.addView(new View(activity), new android.widget.LinearLayout.LayoutParams(100, 120));
        NavigationView navigation = new NavigationView(activity);
        // The 120-pixel view above puts the NavigationView's top at 120, below the screen top.
        column.addView(navigation, new android.widget.LinearLayout.LayoutParams(100, 300));
        activity.setContentView(column);
        column.measure(0, 0);
        column.layout(0, 0, 100, 420);
        View menu = navigation.getChildAt(0);
        // The menu child starts with a top padding of 44. The listener must clear it to 0 because
        // the navigation view does not touch the screen top.
        menu.setPadding(0, 44, 0, 0);
        new NavigationInsetsListener(navigation).onGlobalLayout();
        assertEquals(0, menu.getPaddingTop());
    }
}
