/*
 * Shows one category of device content, chosen by the int extra category_type: 0 video, 1 audio, 2
 * photo, 3 document, 4 installed apps. onCreate binds the layout, sets the title and calls
 * setupContent. setupContent builds a fresh item list, MediaQuery and MediaFileAdapter, loads page
 * 1 on the calling thread (except for apps) and starts a worker that pages through the rest and
 * posts title and saveVolume updates back to the UI thread. Selection lives in the adapter; the
 * select-all menu item toggles it and refreshCategory resets it. currentPage and mediaItems are
 * shared between the UI thread and those workers.
 */
package com.valtetor.server.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.MediaActionAdapter;
import views.ViewFinder;
import app.ui.MediaFileAdapter;

import ui.binding.ProgressListBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;

import app.reader.settings.ItemSpacingDecoration;

import app.common.helpers.ColorUtils;
import app.common.helpers.FormatUtils;

import media.MediaQuery;

import app.model.FileAction;
import app.model.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MediaFileActivity extends AppCompatActivity {

    public RecyclerView mediaList;

    public MediaFileAdapter mediaAdapter;

    public RecyclerView actionList;

    /**
     * Recreated by every setupContent call around mediaItems; the worker threads and the scroll
     * listener all query through whichever instance is current.
     */
    public MediaQuery mediaLoader;

    /**
     * The same raw list is handed to both the MediaQuery and the MediaFileAdapter; its size is the
     * count shown in most titles.
     */
    public ArrayList mediaItems;

    /**
     * 1-based page index. Page 1 is fetched in setupContent, and the worker threads advance the
     * index before each further query, so after their loop it points at the first empty page.
     */
    public int currentPage = 1;

    /**
     * Guards the scroll listener so that a second idle event cannot start another page load while
     * one is in progress.
     */
    public boolean loadingMore = false;

    /**
     * Read from the category_type extra in onCreate, or -1 if the extra is absent. Only 0 to 4
     * pick a layout, title and loader; any other value leaves the list empty.
     */
    public int categoryType = 0;

    /**
     * Built once in onCreate after every required view has been found; all later view access goes
     * through it.
     */
    public ProgressListBinding binding;


    // Clears the selection, hides the action bar and restores the title
    public final void refreshCategory() {

        MediaFileAdapter adapter = this.mediaAdapter;

        List<MediaItem> shifted = adapter.items;
        // count is the adapter position of the current item, so each deselected row is redrawn at
        // its own index.
        int count = 0;

        // The loader thread appends under the same lock, so the walk never meets a page half added.
        synchronized (shifted) {
            for (MediaItem item : shifted) {
                if (item.selected) {
                    item.selected = false;
                    adapter.notifyItemChanged(count);
                }
                count++;
            }
        }

        // The adapter's selection lists and mode are reset after the flags, and the full-range
        // notify then redraws every row, including ones the loop left alone.
        adapter.selectedItems.clear();
        adapter.pendingItems.clear();
        adapter.selectionMode = false;
        adapter.notifyItemRangeChanged(0, shifted.size());
        // Hiding the bottom bar and emptying the toolbar menu take the selection-mode controls off
        // screen.
        binding.bottomBar.setVisibility(View.GONE);
        binding.bottomBar.clearAnimation();
        binding.toolbar.getMenu().clear();
        // Title and padding follow the same rule as setupContent: audio and document lists get 16
        // dp side padding and grids get none. For a type outside 0 to 4 neither changes. E.g. type
        // 1 with 120 items gives the audio label followed by (120).
        int type = this.categoryType;
        String title = "";
        if (type == 0) { // VIDEO
            title = String.format(Locale.getDefault(), "%s(%d)", getString(R.string.category_video), mediaItems.size());
            setTitle(title);
            mediaList.setPadding(0, 0, 0, 0);
        } else {
            if (type == 1) { // AUDIO
                title = String.format(Locale.getDefault(), "%s(%d)", getString(R.string.category_audio), mediaItems.size());
                setTitle(title);
                int padding = FormatUtils.dpToPx(this, 16.0F);
                mediaList.setPadding(padding, 0, padding, 0);
            } else if (type == 2) { // PHOTO
                title = String.format(Locale.getDefault(), "%s(%d)", getString(R.string.category_photo), mediaItems.size());
                setTitle(title);
                mediaList.setPadding(0, 0, 0, 0);
            } else {
                if (type == 3) { // DOCUMENT
                    title = String.format(Locale.getDefault(), "%s(%d)", getString(R.string.category_doc), mediaItems.size());
                    setTitle(title);
                    int padding = FormatUtils.dpToPx(this, 16.0F);
                    mediaList.setPadding(padding, 0, padding, 0);
                } else {
                    if (type == 4) { // APP
                        title = String.format(Locale.getDefault(), "%s(%d)", getString(R.string.category_app), mediaItems.size());
                        setTitle(title);
                        mediaList.setPadding(0, 0, 0, 0);
                    }
                }
            }
        }
    }

    public final void deleteMedia(String path, int type) {    // Tra cứu MediaStore URI & Selection
        // Picks the MediaStore table for the category. Each of types 0 to 3 matches rows whose
        // _data column equals path, so only a row with exactly that stored string is removed.
        MediaQuery loader = this.mediaLoader;
        Uri uri = null;
        String selection = null;
        if (type == 0) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            selection = "_data= ?";
        } else if (type == 1) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            selection = "_data= ?";
        } else if (type == 2) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = "_data= ?";
        } else if (type == 3) {
            uri = MediaStore.Files.getContentUri("external");
            selection = "_data= ?";
        }
        // path goes in as the bound argument for the single ?, so characters in it are not read as
        // SQL.
        String[] selectionArgs = selection != null ? new String[]{path} : null;
        loader.context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    /**
     * Called from onCreate and again after storage permission is granted. The first page is
     * queried on the calling thread before any worker starts, so the worker's first increment
     * takes currentPage from 1 to 2.
     */
    public final void setupContent() {

        // Each call makes a new list and loader and starts again at page 1.
        this.currentPage = 1;
        mediaItems = new ArrayList();
        mediaLoader = new MediaQuery(this, mediaItems);
        mediaList = binding.secondList;
        mediaAdapter = new MediaFileAdapter(this, mediaItems);
        mediaList.setAdapter(mediaAdapter);
        int type = this.categoryType;
        // Video and photo use a four-column grid and query without a page size; audio and document
        // pass 200 rows per page.
        if (type == 0) {
            GridLayoutManager layout = new GridLayoutManager(this, 4);
            layout.setOrientation(RecyclerView.VERTICAL);

            mediaList.setLayoutManager(layout);

            // Page 1 goes through the loader synchronously. countRows gives the total row count of
            // the video table, and the worker shows that total in the title rather than the list
            // size.
            this.mediaLoader.queryVideos(this.currentPage);
            final int count = this.mediaLoader.countRows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The title is posted before any paging, so it shows the countRows total while
                    // later pages are still loading.
                    MediaFileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MediaFileActivity.this.setTitle(String.format(Locale.getDefault(), "%s(%d)", MediaFileActivity.this.getString(R.string.category_video), count));
                        }
                    });
                    // Loops until a page comes back empty. E.g. pages 2 and 3 with rows and page 4
                    // empty leave currentPage at 4 and post saveVolume once.
                    int result = 0;
                    do {
                        MediaFileActivity.this.currentPage++;
                        result = MediaFileActivity.this.mediaLoader.queryVideos(MediaFileActivity.this.currentPage).size();
                        if (result == 0) {
                            MediaFileActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MediaFileActivity.this.mediaLoader.saveVolume(MediaFileActivity.this.mediaItems);
                                }
                            });
                        }
                    } while (result > 0);
                }
            });
            thread.start();

        } else if (type == 1) {
            // Audio is a padded vertical list with spacing decoration; its loop mirrors the video
            // one but asks for 200 rows per page.
            int padding = FormatUtils.dpToPx(this, 16.0F);
            LinearLayoutManager layout = new LinearLayoutManager(this);
            mediaList.setLayoutManager(layout);
            mediaList.addItemDecoration(new ItemSpacingDecoration(this));
            mediaList.setPadding(padding, 0, padding, 0);
            this.mediaLoader.queryAudio(this.currentPage, 200);
            final int count = this.mediaLoader.countRows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaFileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MediaFileActivity.this.setTitle(String.format(Locale.getDefault(), "%s(%d)", MediaFileActivity.this.getString(R.string.category_audio), count));
                        }
                    });
                    int result = 0;
                    do {
                        MediaFileActivity.this.currentPage++;
                        result = MediaFileActivity.this.mediaLoader.queryAudio(MediaFileActivity.this.currentPage, 200).size();
                        if (result == 0) {
                            MediaFileActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MediaFileActivity.this.mediaLoader.saveVolume(MediaFileActivity.this.mediaItems);
                                }
                            });
                        }
                    } while (result > 0);
                }
            });
            thread.start();
        } else if (type == 2) {
            // Photo repeats the video flow against the images table.
            GridLayoutManager layout = new GridLayoutManager(this, 4);
            layout.setOrientation(RecyclerView.VERTICAL);
            mediaList.setLayoutManager(layout);
            this.mediaLoader.queryImages(this.currentPage);
            final int count = this.mediaLoader.countRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaFileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MediaFileActivity.this.setTitle(String.format(Locale.getDefault(), "%s(%d)", MediaFileActivity.this.getString(R.string.category_photo), count));
                        }
                    });
                    int result = 0;
                    do {
                        MediaFileActivity.this.currentPage++;
                        result = MediaFileActivity.this.mediaLoader.queryImages(MediaFileActivity.this.currentPage).size();
                        if (result == 0) {
                            MediaFileActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MediaFileActivity.this.mediaLoader.saveVolume(MediaFileActivity.this.mediaItems);
                                }
                            });
                        }
                    } while (result > 0);
                }
            });
            thread.start();
        } else if (type == 3) {
            // Document has no countRows call, so its count title appears only when
            // DocumentLoadTask reaches an empty page.
            LinearLayoutManager layout = new LinearLayoutManager(this);
            mediaList.setLayoutManager(layout);
            mediaList.addItemDecoration(new ItemSpacingDecoration(this));
            int padding = FormatUtils.dpToPx(this, 16.0F);
            mediaList.setPadding(padding, 0, padding, 0);
            this.mediaLoader.queryDocuments(this.currentPage, 200);
            Thread thread = new Thread(new DocumentLoadTask(this));
            thread.start();
        } else if (type == 4) {
            // Apps load nothing here. AppLoadTask builds every entry on its own thread, and the
            // progress bar shown in onCreate stays up until it finishes.
            GridLayoutManager layout = new GridLayoutManager(this, 4);
            layout.setOrientation(RecyclerView.VERTICAL);
            mediaList.setLayoutManager(layout);
            Thread thread = new Thread(new AppLoadTask(this));
            thread.start();
        }

        // The action strip holds file actions, and each FileAction pairs icons[i] with titles[i].
        actionList = binding.list;
        ArrayList events = new ArrayList();

        int[] icons = new int[] { // Danh sách icon & title các nút thao tác tệp
                R.drawable.ic_file_copy, R.drawable.ic_file_cut, R.drawable.ic_file_delete, R.drawable.ic_file_rename, R.drawable.ic_file_more
        };

        String[] titles = new String[] {
                this.getString(R.string.file_copy), this.getString(R.string.file_cut),
                this.getString(R.string.file_delete), this.getString(R.string.file_rename),
                this.getString(R.string.file_more)
        };

        // The loop runs to titles.length, so the icons array must have at least as many entries in
        // the same order or indexing throws.
        for (int i = 0; i < titles.length; i++) {
            FileAction item = new FileAction();
            item.title = titles[i];
            item.icon = icons[i];
            events.add(item);
        }

        // The span count equals the action count, so all five actions sit side by side in one row.
        LinearLayoutManager layout = new GridLayoutManager(this, events.size());
        layout.setOrientation(RecyclerView.VERTICAL);

        actionList.setLayoutManager(layout);
        MediaActionAdapter adapter = new MediaActionAdapter(this, events);
        actionList.setAdapter(adapter);
    }

    public final void updateMediaItem(MediaItem item) {
        // Logic cập nhật hiển thị item trong RecyclerView nếu có thay đổi
        MediaFileAdapter adapter = mediaAdapter;
        List<MediaItem> list = adapter.items;
        // indexOf finds the first element equal to item. A miss returns -1, and then nothing is
        // replaced or redrawn.
        int index = list.indexOf(item);
        if (index != -1) {
            list.set(index, item);
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // From API 23 the window draws the status bar background and asks for dark status bar
        // icons.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // This only asks for the permission; loading below goes ahead either way. Request code
        // 3000 ties the answer to onRequestPermissionsResult, which reloads on a grant.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3000);
        }
        this.currentPage = 1;

        View view = getLayoutInflater().inflate(R.layout.activity_file_category, null, false);
        // Each required view is looked up in turn; a missing one is reported by its ID
        int missingId = R.id.app_bar_category;
        // missingId is moved ahead before each lookup, so a failed lookup names its own view; e.g.
        // if media_list is absent, the message names R.id.media_list.
        if ((AppBarLayout) ViewFinder.findChildViewById(view, R.id.app_bar_category) != null) {
            missingId = R.id.file_action_list;
            RecyclerView fileActionList = (RecyclerView) ViewFinder.findChildViewById(view, R.id.file_action_list);
            if (fileActionList != null) {
                missingId = R.id.file_action_list_layout;
                LinearLayout fileActionListLayout = (LinearLayout) ViewFinder.findChildViewById(view, R.id.file_action_list_layout);
                if (fileActionListLayout != null) {
                    missingId = R.id.loading;
                    ProgressBar loading = (ProgressBar) ViewFinder.findChildViewById(view, R.id.loading);
                    if (loading != null) {
                        missingId = R.id.media_list;
                        RecyclerView mediaListView = (RecyclerView) ViewFinder.findChildViewById(view, R.id.media_list);
                        if (mediaListView != null) {
                            missingId = R.id.toolbar;
                            Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(view, R.id.toolbar);
                            if (toolbar != null) {
                                // The root must be a RelativeLayout for the binding; another root
                                // type fails here with a ClassCastException.
                                RelativeLayout root = (RelativeLayout) view;
                                binding = new ProgressListBinding(root, fileActionList, fileActionListLayout, loading, mediaListView, toolbar);
                                setContentView(root);

                                setSupportActionBar(binding.toolbar);
                                Intent intent = getIntent();
                                // Without the extra the type is -1, which sets no title here and
                                // loads nothing in setupContent.
                                this.categoryType = intent.getIntExtra("category_type", -1);
                                int type = this.categoryType;
                                if (type == 0) {
                                    setTitle(R.string.category_video);
                                } else if (type == 1) {
                                    setTitle(R.string.category_audio);
                                } else if (type == 2) {
                                    setTitle(R.string.category_photo);
                                } else if (type == 3) {
                                    setTitle(R.string.category_doc);
                                } else if (type == 4) {
                                    setTitle(R.string.category_app);
                                    // Only the app category shows the spinner, since it has no
                                    // synchronous first page; AppTitleUpdater hides it.
                                    binding.progressBar.setVisibility(View.VISIBLE);
                                }

                                // The title text and the back arrow share the theme's colorIcon1;
                                // the arrow's filter uses the value after
                                // ColorUtils.toOpaqueColor.
                                int iconColor = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
                                binding.toolbar.setTitleTextColor(iconColor);

                                ActionBar actionBar = getSupportActionBar();
                                // requireNonNull turns a null action bar or navigation icon into
                                // an immediate NullPointerException at this point.
                                Objects.requireNonNull(actionBar);
                                actionBar.setDisplayHomeAsUpEnabled(true);

                                Drawable navigationIcon = binding.toolbar.getNavigationIcon();
                                Objects.requireNonNull(navigationIcon);
                                navigationIcon.setColorFilter(ColorUtils.toOpaqueColor(iconColor), PorterDuff.Mode.SRC_ATOP);

                                setupContent();
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returned null; getResourceName turns missingId into a
        // readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, recognised or not, so the menu event is always consumed
        // here.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_cancel) {
            refreshCategory();
        } else if (itemId == R.id.action_select_all) {
            // Selects every item; if all were already selected, clears the selection instead
            MediaFileAdapter adapter = this.mediaAdapter;
            ArrayList selectedItems = adapter.selectedItems;
            selectedItems.clear();
            ArrayList pendingItems = adapter.pendingItems;
            pendingItems.clear();
            List<MediaItem> list = adapter.items;
            int newlySelected = 0;
            int count = list.size();
            // Every item goes into both lists, even one already selected. newlySelected counts
            // only the items newly selected.
            for (int i = 0; i < count; i++) {
                MediaItem mediaItem = list.get(i);
                if (!mediaItem.selected) {
                    mediaItem.selected = true;
                    adapter.notifyItemChanged(i);
                    newlySelected = newlySelected + 1;
                }
                selectedItems.add(mediaItem.path);
                pendingItems.add(mediaItem);
            }
            // Example: with 10 items of which 3 were selected, newlySelected is 7 and both lists
            // hold all 10. With all 10 already selected it stays 0, so the lists are emptied and
            // every flag cleared, which makes the menu item a toggle.
            if (newlySelected == 0) {
                selectedItems.clear();
                pendingItems.clear();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).selected = false;
                }
                adapter.notifyItemRangeChanged(0, size);
            }
            // Runs after either outcome, once the flags and lists are settled.
            adapter.updateTitle();
        }
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3000 from onCreate is handled; other codes reach only the superclass.
        if (requestCode == 3000) {
            // An empty result array counts as a denial: the toast is shown and no reload happens.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, this.getString(R.string.scan_qrcode_no_storage_permission), Toast.LENGTH_LONG).show();
                return;
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3000);
            }
            // After a grant the content is rebuilt, and setupContent replaces the list, loader and
            // adapter made in onCreate.
            setupContent();
        }
    }

    public MediaFileActivity() {
        // Paging scroll listener; it is created here but never attached to a list
        new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The cast needs a LinearLayoutManager; GridLayoutManager, used for the grids,
                // extends it.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads only when scrolling comes to rest and lastVisible is itemCount - 3 or
                    // itemCount - 1, e.g. 97 or 99 of 100.
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    if (lastVisible == itemCount - 3 || lastVisible == itemCount - 1) {
                        // The query below runs during this callback, and loadingMore is cleared
                        // before the callback returns.
                        if (!MediaFileActivity.this.loadingMore) {
                            MediaFileActivity.this.loadingMore = true;
                            List list;
                            // Asks for currentPage + 1 without advancing first. currentPage moves
                            // only if that page returned rows, so an empty page is asked for again
                            // on the next qualifying idle scroll.
                            if (categoryType == 0) { // VIDEO
                                list = MediaFileActivity.this.mediaLoader.queryVideos(MediaFileActivity.this.currentPage + 1);
                            } else if (categoryType == 1) { // AUDIO
                                list = MediaFileActivity.this.mediaLoader.queryAudio(MediaFileActivity.this.currentPage + 1, 200);
                            } else if (categoryType == 2) { // PHOTO
                                list = MediaFileActivity.this.mediaLoader.queryImages(MediaFileActivity.this.currentPage + 1);
                            } else if (categoryType == 3) {
                                list = MediaFileActivity.this.mediaLoader.queryDocuments(MediaFileActivity.this.currentPage + 1, 200);
                            } else {
                                list = new ArrayList();
                            }
                            // start is mediaItems.size() - 1 as read after the query, e.g. 99 when
                            // the list holds 100, and the notify covers list.size() positions from
                            // there.
                            int start = MediaFileActivity.this.mediaItems.size() - 1;
                            if (list.size() > 0) {
                                MediaFileActivity.this.mediaAdapter.notifyItemRangeChanged(start, list.size());
                                MediaFileActivity.this.currentPage++;
                            }
                            MediaFileActivity.this.loadingMore = false;
                        }
                    }
                }
            }
        };
    }
}
