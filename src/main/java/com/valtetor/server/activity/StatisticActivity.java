/*
 * Builds a storage overview screen that splits the external storage into video, audio, image,
 * document and other. onCreate first inflates the layout and checks each required view, then reads
 * total and free space and four stored per-category byte totals. The "other" share is derived as
 * the remainder. The five amounts feed both the ring view and a list adapter, in the same category
 * order. Last, it shows the progress bar and starts a background thread running a LoadFilesTask
 * that shares one MediaItem list with a MediaQuery.
 */
package com.valtetor.server.activity;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import views.ViewFinder;

import app.common.helpers.ColorUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;
import com.valtetor.server.view.RoundRateView;

import app.reader.settings.ItemSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.listeners.MessageHandler;
import app.listeners.LoadFilesTask;

import app.ui.StorageVolumeAdapter;

import ui.binding.RateViewBinding;

import media.MediaQuery;

import app.model.MediaItem;
import app.model.StatisticItem;

/**
 * Statistic items are built once in onCreate from values read at that moment; nothing here
 * refreshes them later.
 */
public class StatisticActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate only after every required view is found, so it stays null if that
     * lookup throws.
     */
    public RateViewBinding binding;
    /**
     * Total bytes of the external storage directory, and the denominator for every category
     * percentage.
     */
    public long totalVolume = 0L;
    public StorageVolumeAdapter volumeAdapter;
    public static final int messageWhat = 0;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the activity; messages
     * are handled by a MessageHandler given 0 and this activity.
     */
    public final Handler handler = new Handler(new MessageHandler(0, this));

    public StatisticActivity() {
        new ArrayList<>();
        new MainLooperHandler(Looper.getMainLooper());
        new Handler(Looper.getMainLooper()) {

            @Override
            public final void handleMessage(Message msg) {
                int what = messageWhat;
                List<StatisticItem> list = new ArrayList<>();
                HashMap<String, StatisticItem> map = new HashMap<>();
                list.add(map.get("video"));
                list.add(map.get("audio"));
                list.add(map.get("image"));
                list.add(map.get("document"));
            }
        };
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so older devices keep the default status
        // bar.
        if(Build.VERSION.SDK_INT >= 23){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Look up every required view; the first missing one is reported
        View root = getLayoutInflater().inflate(R.layout.activity_statistic, null, false);
        // missingId always holds the ID being looked up, so when a lookup fails it is still that
        // view's ID for the message below; for example, a missing toolbar leaves R.id.toolbar.
        RateViewBinding inflated = null;
        int missingId = R.id.app_bar_category;
        // The app bar is only checked for presence; it is not kept in the binding.
        if ((AppBarLayout) ViewFinder.findChildViewById(root, R.id.app_bar_category) != null) {
            missingId = R.id.statistic_progress;
            ProgressBar progressBar = (ProgressBar) ViewFinder.findChildViewById(root, R.id.statistic_progress);
            if (progressBar != null) {
                missingId = R.id.statistic_storage;
                RecyclerView storageList = (RecyclerView) ViewFinder.findChildViewById(root, R.id.statistic_storage);
                if (storageList != null) {
                    missingId = R.id.statistic_view;
                    RoundRateView rateView = (RoundRateView) ViewFinder.findChildViewById(root, R.id.statistic_view);
                    if (rateView != null) {
                        missingId = R.id.statistic_volume_details;
                        TextView detailsView = (TextView) ViewFinder.findChildViewById(root, R.id.statistic_volume_details);
                        if (detailsView != null) {
                            missingId = R.id.statistic_volume_tips;
                            TextView tipsView = (TextView) ViewFinder.findChildViewById(root, R.id.statistic_volume_tips);
                            if (tipsView != null) {
                                missingId = R.id.toolbar;
                                Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(root, R.id.toolbar);
                                if (toolbar != null) {
                                    inflated = new RateViewBinding((LinearLayout) root, progressBar, storageList,
                                            rateView, detailsView, tipsView, toolbar);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached with a null binding when some lookup above failed, and the message names
        // that view's resource.
        if (inflated == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(missingId)));
        }
        binding = inflated;
        setContentView(root);
        // Must run before getSupportActionBar below, which would otherwise return null and make
        // requireNonNull throw.
        setSupportActionBar(binding.toolbar);

        int colorIcon = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
        binding.toolbar.setTitleTextColor(colorIcon);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        binding.toolbar.getNavigationIcon();
        // Relies on the up arrow enabled just above having set a navigation icon; without it
        // requireNonNull throws here.
        Objects.requireNonNull(binding.toolbar.getNavigationIcon())
                .setColorFilter(ColorUtils.toOpaqueColor(colorIcon), PorterDuff.Mode.SRC_ATOP);

        // 设置总容量
        final long avail = Environment.getExternalStorageDirectory().getFreeSpace();
        // Free space is read first; the title shows free, used (total minus free) and total, e.g.
        // 64 GB total with 20 GB free gives 44 GB used.
        totalVolume = Environment.getExternalStorageDirectory().getTotalSpace();
        binding.title.setText(String.format(getString(R.string.volume_info),
                Formatter.formatFileSize(this, avail),
                Formatter.formatFileSize(this, totalVolume - avail),
                Formatter.formatFileSize(this, totalVolume)));

        ArrayList<Double> videoDatas = new ArrayList<>();
        // Index order here must match totalData and colors below: video, audio, image, document,
        // other.
        String[] cates = new String[]{
                getString(R.string.category_video),
                getString(R.string.category_audio),
                getString(R.string.category_photo),
                getString(R.string.category_doc),
                getString(R.string.category_other)};

        RoundRateView rate = findViewById(R.id.statistic_view);
        // Per-category byte totals from default preferences, each 0 when no value is stored.
        long totalVideo = PreferenceManager.getDefaultSharedPreferences(this).getLong("VIDEO_VOLUME", 0L);
        long totalAudio = PreferenceManager.getDefaultSharedPreferences(this).getLong("AUDIO_VOLUME", 0L);
        long totalImage = PreferenceManager.getDefaultSharedPreferences(this).getLong("IMAGE_VOLUME", 0L);
        long totalDoc =  PreferenceManager.getDefaultSharedPreferences(this).getLong("DOC_VOLUME", 0L);
        // Other is the remainder after the four categories and free space, e.g. 64 − 10 − 2 − 5 −
        // 1 − 20 = 26 GB.
        long totalOther = totalVolume - totalVideo - totalAudio - totalImage - totalDoc - avail;
        long [] totalData = new long [] {totalVideo , totalAudio, totalImage, totalDoc, totalOther};

        String[] volumeData = new String[5];
        float[] volumeDataPercent = new float[5];
        for (int i = 0; i < totalData.length; i++) {
            videoDatas.add((double) totalData[i]);
            volumeData[i] = Formatter.formatFileSize(this, totalData[i]);
            // Float division, so a zero totalVolume gives NaN or Infinity rather than an
            // exception.
            volumeDataPercent[i] = (float) totalData[i] / totalVolume;
        }
        // The ring view gets raw byte amounts, not percentages, in the five-category order.
        rate.setList(videoDatas);

        int[] colors = new int[]{R.color.volume_video, R.color.volume_audio,
                R.color.volume_image, R.color.volume_doc,
                R.color.volume_other};

        final ArrayList<StatisticItem> volumeList = new ArrayList<>();
        for(int i = 0; i < 5; i++){
            StatisticItem item = new StatisticItem();
            item.title = cates[i];
            item.sizeText = volumeData[i];
            item.colorRes = colors[i];
            // Scales the fraction to 0–100, e.g. 26 GB of 64 GB is 0.40625, shown as 40.625.
            item.percent = volumeDataPercent[i] * 100f;
            volumeList.add(item);
        }

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.addItemDecoration(new ItemSpacingDecoration(this));
        volumeAdapter = new StorageVolumeAdapter(this, volumeList);

        binding.recyclerView.setAdapter(volumeAdapter);

        // The same list object is given to both the query and the task, so items the query adds
        // are visible to the task.
        ArrayList<MediaItem>  mediaItems = new ArrayList<>();
        MediaQuery mediaQuery = new MediaQuery(this, mediaItems);
        // The load runs on its own thread, so onCreate returns without waiting and the bar stays
        // visible until something hides it.
        binding.progress.setVisibility(View.VISIBLE);
        LoadFilesTask task = new LoadFilesTask(this, mediaQuery, mediaItems);
        Thread thread = new Thread(task);
        thread.start();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen; every item returns true and so counts as handled.
        if(id == android.R.id.home){
            finish();
        }
        return true;
    }
}
