/*
 * Shows a text file as a scrolling list of lines. onCreate reads display preferences, resolves the
 * file from extras or the intent's data Uri, and gets a PageCacheViewModel built for that path,
 * which supplies the saved position, the total length and the loaded lines. Lines reach the
 * adapter through a TxtReaderObserver on linesLiveData. When scrolling settles, a listener saves
 * the reading offset and asks the view model for the next or previous chunk. A once-a-second
 * ClockTask writes the time and/or read percentage into the tips view. The static readerActive and
 * headerVisible flags link toggleFullScreen to ClockTask, and finish and onDestroy reset the flags
 * and stop the loops.
 */
package com.valtetor.server.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.CacheViewModelFactory;
import app.reader.PageCacheViewModel;
import app.reader.TextPageAdapter;

import app.common.helpers.Preferences;

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;

import app.reader.menu.ReaderMenuListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

import app.listeners.ShareActionClickListener;
import app.listeners.TxtReaderObserver;

import app.model.TextLine;

public class TXTReaderActivity extends AppCompatActivity {
    /**
     * Static, so shared by every instance; true from onCreate until finish, and toggleFullScreen
     * does nothing while it is false.
     */
    public static boolean readerActive;
    // 是否展开标题栏
    public static boolean headerVisible = true;

    /**
     * Source of the loaded lines, the saved position and the total length; created in onCreate.
     */
    public PageCacheViewModel viewModel;

    public Toolbar toolbar;
    public AppBarLayout headerBar;
    public RecyclerView contentView;

    /**
     * ClockTask reposts itself only while this is true; finish and onDestroy clear it.
     */
    public boolean clockRunning = false;

    /**
     * Each is true only when its preference (SHOW_CLOCK, SHOW_READ_PROGRESS) equals 1, which is
     * also the default.
     */
    public boolean showClock, showProgress;
    public TextView tipsView;

    // 滚动加载相关字段
    public int prevLoadBound = 0;
    /**
     * End offset of the last loaded line; the next forward load starts one past it. prevLoadBound
     * works the same way with the first line's start, minus one.
     */
    public int nextLoadBound = 0;
    /**
     * Start offset of the line saved as the reading position; ClockTask divides it by totalSize.
     */
    public int readPosition = 0;
    /**
     * Total length from the view model, in the same units as line offsets; 0 disables the
     * percentage.
     */
    public long totalSize = 0L;
    /**
     * Each flag is set before its load call and cleared right after it returns, within one
     * scroll-state callback.
     */
    public boolean loadingNext = false;
    public boolean loadingPrev = false;
    public TextPageAdapter readerAdapter;

    /**
     * Replaced in onCreate by INTERVAL_TIME seconds × 1000, e.g. the default 5 gives 5000 ms.
     */
    public int scrollIntervalMs = 5200;
    public final ScrollPagingListener scrollListener = new ScrollPagingListener();
    /**
     * Does nothing while the list moves; all work happens when the scroll state returns to 0
     * (idle).
     */
    private class ScrollPagingListener extends RecyclerView.OnScrollListener {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if(newState == 0) {
                final TXTReaderActivity activity = TXTReaderActivity.this;
                final LinkedList<TextLine> list = activity.viewModel.linesLiveData.getValue();
                int totalCount = list.size();

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                int firstItem =  layoutManager.findFirstVisibleItemPosition();

                int itemCount = layoutManager.getItemCount();

                // Keeps the index inside the loaded lines before list.get is called with it.
                if(firstCompletelyVisible < totalCount) {
                    if (firstCompletelyVisible != RecyclerView.NO_POSITION) {
                        if(firstCompletelyVisible > 1)  firstCompletelyVisible--;

                        // 保存当前阅读位置
                        activity.viewModel.saveProgress(-1, list.get(firstCompletelyVisible).start, -1);
                        // Mirrors the saved offset so the clock's percentage follows the reading
                        // point.
                        activity.readPosition = list.get(firstCompletelyVisible).start;

                        // Loads the next chunk only when lastVisible is exactly itemCount - 3 or
                        // itemCount - 1.
                        if (lastVisible == itemCount - 3 || lastVisible == itemCount - 1) {
                            // 接近底部，加载更多
                            if (!loadingNext) {
                                loadingNext = true;
                                if(totalCount > 0) {
                                    // Example: if the last loaded line ends at 12000, the forward
                                    // load asks for 12001 with flag true.
                                    activity.nextLoadBound = list.get(totalCount - 1).end;
                                }

                                activity.viewModel.loadLines(activity.nextLoadBound + 1, true);
                                // Redraws every row after the view model's list changes.
                                readerAdapter.notifyDataSetChanged();
                                loadingNext = false;
                            }
                        }
                        // Index 0 means the top line is at least partly on screen.
                        if (firstItem == 0) {
                            // 接近顶部，加载更多
                            if (!loadingPrev) {
                                loadingPrev = true;
                                if(totalCount > 0) {
                                    activity.prevLoadBound = list.get(0).start;
                                }

                                // Example: a first line starting at 5000 requests 4999 with flag
                                // false; a start of 0 requests −1.
                                activity.viewModel.loadLines(activity.prevLoadBound - 1, false);
                                readerAdapter.notifyDataSetChanged();
                                loadingPrev = false;
                            }
                        }

                    }
                }
            }
        }
        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    }


    // 自动滚屏相关字段
    public boolean autoScrolling = false;

    public final Handler autoScrollHandler = new Handler();
    public final AutoScrollTask autoScrollTask = new AutoScrollTask();
    /**
     * Once posted, each run advances one row and reposts after scrollIntervalMs; it returns
     * without reposting when autoScrolling is false or scrollPos has reached the item count.
     */
    private class AutoScrollTask implements Runnable {
        private int scrollPos = 0;
        private boolean scrollingDown = true;
        @Override
        public final void run() {
            final TXTReaderActivity activity = TXTReaderActivity.this;
            final int count = activity.readerAdapter.getItemCount();
            if (!activity.autoScrolling || scrollPos >= count) {
                return;
            }
            // On the last row scrollingDown turns false, so the position stops moving while the
            // task keeps reposting; with 10 rows, scrollPos 9 reposts without scrolling.
            if(scrollPos == count - 1) {
                scrollingDown = false;
            }else if(scrollPos > 0 && scrollPos < count) {
                scrollingDown = true;
            } else if(scrollPos == 0) {
                scrollingDown = true;
            }

            if(scrollingDown) {
                scrollPos = scrollPos + 1;
                activity.contentView.smoothScrollToPosition(scrollPos);
            }
            // Reposting happens on every run that gets past the guard, whether or not a scroll
            // happened.
            activity.autoScrollHandler.postDelayed(this, activity.scrollIntervalMs);

            activity.readerAdapter.getItemCount();
        }
    }

    // 顶部时钟相关字段
    public final Handler clockHandler = new Handler();
    public final ClockTask clockTask = new ClockTask();
    /**
     * Rebuilds the tips text each second; with clockRunning false it runs once and does not
     * repost.
     */
    private class ClockTask implements Runnable {
        /**
         * Reused on every tick instead of being created each time.
         */
        private final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        @Override
        public final void run() {
            final TXTReaderActivity activity = TXTReaderActivity.this;
            float readPercent = 0f;
            // Skips the division when the length is unknown; e.g. 2500 of 10000 gives 25.00.
            if(totalSize != 0) {
                readPercent = (float) (readPosition) / (float) totalSize;
                readPercent = readPercent * 100f;
            }

            String clockText = "";
            // Time is shown only in full screen (header hidden) and when the clock preference is
            // on.
            if(!headerVisible && activity.showClock) {
                final long ts = System.currentTimeMillis();
                calendar.setTimeInMillis(ts);
                clockText = String.format("%s", timeFormat.format(calendar.getTime()));
            }

            // Progress shows alone or on a second line under the time, e.g. "14:05\n25.00%".
            if(activity.showProgress) {
                if("".equals(clockText)) {
                    clockText = String.format(Locale.getDefault(), "%.2f", readPercent) + "%";
                }else{
                    clockText = clockText + String.format(Locale.getDefault(), "\n%.2f", readPercent) + "%";
                }
            }
            activity.tipsView.setText(clockText);
            if(clockRunning){
                activity.clockHandler.postDelayed(this, 1000);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= 23){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_txt_reader);

        // Static flags are reset because an earlier reader may have left them changed.
        readerActive = true;
        headerVisible = true;

        scrollIntervalMs = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("INTERVAL_TIME", 5) * 1000;

        headerBar = findViewById(R.id.read_header);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        toolbar.setNavigationOnClickListener(new ShareActionClickListener(this, 2));
        toolbar.inflateMenu(R.menu.menu_reader);

        MenuItem[] menuItems = new MenuItem[]{
                toolbar.getMenu().findItem(R.id.action_progress)};
        toolbar.setOnMenuItemClickListener(new ReaderMenuListener(this, menuItems));

        // 文件名称
        TextView titleView = findViewById(R.id.file_name);
        titleView.setText(getIntent().getStringExtra("fileName"));

        tipsView  = findViewById(R.id.tips);
        int clockVisible = PreferenceManager.getDefaultSharedPreferences(this).getInt("SHOW_CLOCK", 1);
        int progressVisible = PreferenceManager.getDefaultSharedPreferences(this).getInt("SHOW_READ_PROGRESS", 1);

        showClock = clockVisible == 1;
        showProgress = progressVisible == 1;
        // The text colour comes from FONT_COLOR (dark grey by default); the first tick runs after
        // one second.
        if(clockVisible == 1 || progressVisible == 1) {
            tipsView.setTextColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("FONT_COLOR", Color.DKGRAY));
            clockRunning = true;
            clockHandler.postDelayed(clockTask, 1000);
        }

        String filePath = getIntent().getStringExtra("filePath");
        String fileName = getIntent().getStringExtra("fileName");
        long fileSize = getIntent().getLongExtra("fileSize", 0L);
        // Without a filePath extra, the intent's data Uri path is used instead, and the title is
        // cut at the first dot, e.g. "my.book.txt" shows "my".
        if (filePath == null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                filePath = uri.getPath();
                File newFile = new File(filePath);
                String absPath = newFile.getAbsolutePath();
                fileName = newFile.getName();
                if (fileName.contains(".")) {
                    fileName = fileName.substring(0, fileName.indexOf("."));
                }
                fileSize = newFile.length();
                titleView.setText(fileName);
            }
        }

        // The factory gets filePath, which is still null when neither the extra nor a data Uri was
        // supplied.
        CacheViewModelFactory factory = new CacheViewModelFactory(this, filePath);
        viewModel = new ViewModelProvider(this, factory).get(PageCacheViewModel.class);
        // Both values are unboxed, so the view model must already hold them here.
        readPosition = viewModel.positionLiveData.getValue();
        totalSize = viewModel.lengthLiveData.getValue();

        contentView = findViewById(R.id.file_content);

        View parentView = findViewById(R.id.read_main_layout);
        parentView.setBackgroundColor(Preferences.getFontBackgroundColor(this));

        LinearLayoutManager lm = new LinearLayoutManager(this);
        contentView.setLayoutManager(lm);

        // Starts empty; lines arrive through the observer registered below.
        LinkedList<TextLine> list = new LinkedList<>();
        readerAdapter = new TextPageAdapter(this, list);
        contentView.setAdapter(readerAdapter);

        // 监听数据变化
        viewModel.linesLiveData.observe(this, new TxtReaderObserver(this));

        contentView.addOnScrollListener(scrollListener);

        contentView.setBackgroundColor(Preferences.getFontBackgroundColor(this));

        // setNavigationBarColor needs API 21.
        if(Build.VERSION.SDK_INT >= 21){
            getWindow().setNavigationBarColor(Preferences.getFontBackgroundColor(this));
        }
    }

    /**
     * Switches between full screen and the shown header, chosen by the current headerVisible
     * value.
     */
    public final void toggleFullScreen() {
        if(readerActive){
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if(headerVisible){
                // Entering full screen hides the header and toolbar; headerVisible false also lets
                // ClockTask show the time.
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(params);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                headerBar.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                headerVisible = false;

                if(Build.VERSION.SDK_INT >= 21){
                    // The status bar takes the reading background colour so it blends with the
                    // page.
                    getWindow().setStatusBarColor(Preferences.getFontBackgroundColor(this));
                }
            }else{
                // 退出全屏模式
                params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(params);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                headerBar.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                headerVisible = true;

                if(Build.VERSION.SDK_INT >= 21) {
                    // Restores the status bar colour from THEME_COLOR, or the stored default when
                    // unset.
                    int color = PreferenceManager.getDefaultSharedPreferences(this).getInt("THEME_COLOR", -16524603);
                    getWindow().setStatusBarColor(color);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    @Override
    public final void finish() {
        readerActive = false;
        headerVisible = true;
        clockRunning = false;
        autoScrolling = false;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also on a recreation without finish, so the old screen's clock stops reposting.
        clockRunning = false;
        // Drops a tick that is already posted so it cannot run after the screen is destroyed.
        clockHandler.removeCallbacks(clockTask);
        super.onDestroy();
    }

}
