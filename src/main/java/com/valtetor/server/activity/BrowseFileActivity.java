/*
 * Shows a file browser over one directory at a time and stores that directory in Preferences so
 * the browser reopens there. onCreate lists the stored directory into a BrowseFileListAdapter, and
 * openDirectory and reloadAdapter refill the list later. All three get their entries from
 * listFileItems, which skips hidden names and returns sorted FileItem objects. Selection state
 * lives in the adapter's selected lists and in selectedPaths, which feeds the share popup.
 * exitSelectionMode clears both, hides the action button row and restores the title and menu.
 */
package com.valtetor.server.activity;

import app.ui.BrowseActionAdapter;
import app.ui.BrowseFileListAdapter;
import app.ui.MenuAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.binding.BrowseFileBinding;

import com.valtetor.server.R;

import app.reader.settings.ItemSpacingDecoration;

import app.common.helpers.ColorUtils;
import app.common.helpers.Preferences;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import app.listeners.ShareActionClickListener;

import app.model.FileAction;
import app.model.FileItem;
import app.model.PopupMenuItem;

import app.listeners.FileNameComparator;

public class BrowseFileActivity extends AppCompatActivity {
    public static final int NO_MODE;

    static {
        NO_MODE = 0;
    }

    public BrowseFileBinding binding;
    public ImageView upButton;
    public TextView pathLabel;
    public TextView titleLabel;
    public BrowseFileListAdapter adapter;
    public Dialog progressDialog;
    /**
     * Starts at -1 and is reset to -1 in onCreate, and openShareMenuDialog is the only code here
     * that changes it, to 5.
     */
    public int pendingAction = -1;
    /**
     * Passed to the share menu adapter; onCreate replaces it with the "array_list" extra when that
     * extra is present, and exitSelectionMode empties it.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Swaps an updated item into the adapter at the position of the first equal item, found with
     * indexOf and so with the item's equals. Nothing happens when no equal item is listed, and
     * only the matching row is redrawn.
     */
    public static void refreshItem(BrowseFileActivity activity, FileItem item) {
        BrowseFileListAdapter fileAdapter = activity.adapter;
        int index = fileAdapter.items.indexOf(item);
        if (index != -1) {
            fileAdapter.items.set(index, item);
            fileAdapter.notifyItemChanged(index);
        }
    }

    /**
     * count is both the number of buttons and the value passed to the grid layout manager. It
     * must not exceed the array chosen (3 for the paste set, 5 otherwise), or the loop reads past
     * the end. Any value but 3 takes entries from the start of the copy set, so 2 shows copy and
     * cut.
     */
    public final void showActionButtons(final int count) {
        int[] icons;
        String[] titles;
        if (count == 3) {
            icons = new int[]{
                    R.drawable.ic_file_paste,
                    R.drawable.ic_file_new_folder,
                    R.drawable.ic_common_close
            };
            titles = new String[]{
                    getString(R.string.file_paste),
                    getString(R.string.file_create_dir),
                    getString(R.string.file_action_select_cancel)
            };
        } else {
            icons = new int[]{
                    R.drawable.ic_file_copy,
                    R.drawable.ic_file_cut,
                    R.drawable.ic_file_delete,
                    R.drawable.ic_file_rename,
                    R.drawable.ic_file_more
            };
            titles = new String[]{
                    getString(R.string.file_copy),
                    getString(R.string.file_cut),
                    getString(R.string.file_delete),
                    getString(R.string.file_rename),
                    getString(R.string.file_more)
            };
        }
        ArrayList actions = new ArrayList();
        int i = 0;
        while (i < count) {
            FileAction action = new FileAction();
            action.title = titles[i];
            action.icon = icons[i];
            actions.add(action);
            i += 1;
        }
        // The span count equals the number of buttons, so with vertical orientation all buttons
        // share one row; for example, the three paste-set buttons sit three across.
        GridLayoutManager layoutManager = new GridLayoutManager(this, count);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        binding.operationList.setLayoutManager(layoutManager);
        BrowseActionAdapter actionAdapter = new BrowseActionAdapter(this, actions);
        binding.operationList.setAdapter(actionAdapter);
        // The row stays visible until exitSelectionMode hides it.
        binding.operationList.setVisibility(View.VISIBLE);
    }

    /**
     * mediaType picks the MediaStore table: 0 video, 1 audio, 2 images, and any other value the
     * generic external files table. Rows whose _data column equals the given path are deleted.
     */
    public final void deleteMediaByPath(String path, int mediaType) {
        Uri uri;
        if (mediaType == 0) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            if (mediaType == 1) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                if (mediaType == 2) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else {
                    if (mediaType == 3) {
                        uri = MediaStore.Files.getContentUri("external");
                    } else {
                        uri = MediaStore.Files.getContentUri("external");
                    }
                }
            }
        }
        // The selection matches rows whose _data column equals path exactly, and the count of
        // deleted rows is not used.
        getContentResolver().delete(uri, "_data= ?", new String[]{path});
    }

    /**
     * Returns an empty list rather than null when listFiles gives null, as it does when path is
     * not a readable directory.
     */
    public final ArrayList listFileItems(String path) {
        ArrayList items = new ArrayList();
        File[] files = new File(path).listFiles();
        if (files == null) {
            return items;
        }
        // Arrays.asList is backed by the array, so this sort reorders files itself and the
        // loop below reads it in sorted order.
        Collections.sort(Arrays.<File>asList(files), new FileNameComparator(1));
        int count = files.length;
        int index = 0;
        while (index < count) {
            File file = files[index];
            // Hidden entries are skipped
            if (!file.getName().startsWith(".")) {
                FileItem item = new FileItem();
                item.name = file.getName();
                item.size = file.length();
                item.path = file.getAbsolutePath();
                item.isDirectory = file.isDirectory();
                item.lastModified = file.lastModified();
                items.add(item);
            }
            index += 1;
        }
        return items;
    }

    @SuppressLint({"NotifyDataSetChanged"})
    public final void openDirectory(String path) {
        pathLabel.setText(path);
        pathLabel.setVisibility(View.VISIBLE);
        upButton.setVisibility(View.VISIBLE);
        ArrayList items = listFileItems(path);
        // The adapter's list is replaced rather than merged, and notifyDataSetChanged then redraws
        // every row.
        adapter.items = items;
        adapter.notifyDataSetChanged();
        // Storing the path makes the next onCreate or reloadAdapter list this directory.
        Preferences.setBrowserDir(this, path);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // pendingAction is reset each time the activity is created.
        pendingAction = -1;
        // When the extra is missing, selectedPaths keeps its empty list.
        ArrayList<String> pathList = getIntent().getStringArrayListExtra("array_list");
        if (pathList != null)
            selectedPaths = pathList;
        binding = BrowseFileBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);
        setSupportActionBar(binding.toolbar);
        setTitle(R.string.file_list_title);
        int iconColor = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
        binding.toolbar.setTitleTextColor(iconColor);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        upButton = binding.backButton;
        upButton.setImageResource(R.drawable.ic_menu_up);
        pathLabel = binding.currentDir;
        // The first listing comes from the directory last stored by openDirectory, so the browser
        // reopens where it was left.
        String currentDir = Preferences.getBrowserDir(this);
        pathLabel.setText(currentDir);
        pathLabel.setOnClickListener(new ShareActionClickListener(this, 0));
        RecyclerView recyclerView = findViewById(R.id.file_list_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this));
        ArrayList items = listFileItems(currentDir);
        adapter = new BrowseFileListAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // Any non-null "action" extra shows the three-button paste set at once.
        if (getIntent().getStringExtra("action") != null)
            showActionButtons(3);
        Drawable navigationIcon = binding.toolbar.getNavigationIcon();
        // Throws NullPointerException if the toolbar has no navigation icon, which enabling the up
        // button above should have provided.
        Objects.requireNonNull(navigationIcon);
        navigationIcon.setColorFilter(ColorUtils.toOpaqueColor(iconColor), PorterDuff.Mode.SRC_ATOP);
        // The overflow icon is tinted the same way, so both toolbar icons match the title colour.
        Drawable overflowIcon = binding.toolbar.getOverflowIcon();
        Objects.requireNonNull(overflowIcon);
        overflowIcon.setColorFilter(ColorUtils.toOpaqueColor(iconColor), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Cancel leaves selection mode and select-all toggles the selection. Any other ID besides
        // home does nothing but is still reported as handled.
        int itemId = item.getItemId();
        // Home finishes the activity. Every item returns true.
        if (itemId != android.R.id.home) {
            if (itemId != R.id.action_cancel) {
                if (itemId == R.id.action_select_all) {
                    BrowseFileListAdapter fileAdapter = adapter;
                    ArrayList<String> adapterPaths = fileAdapter.selectedPaths;
                    // Both selection lists are cleared and then rebuilt from every item, so they
                    // end up holding all items in list order.
                    adapterPaths.clear();
                    ArrayList<FileItem> adapterItems = fileAdapter.selectedItems;
                    adapterItems.clear();
                    int count = fileAdapter.items.size();
                    int newlySelected = 0;
                    int k = 0;
                    int index = 0;
                    while (index < count) {
                        FileItem fileItem = fileAdapter.items.get(index);
                        if (!fileItem.selected) {
                            fileItem.selected = true;
                            // k rises in step with index, so it is the position of the item just
                            // selected.
                            fileAdapter.notifyItemChanged(k);
                            newlySelected += 1;
                        }
                        adapterPaths.add(fileItem.path);
                        adapterItems.add(fileItem);
                        k += 1;
                        index += 1;
                    }
                    // Everything was already selected, so select-all clears the selection instead
                    if (newlySelected == 0) {
                        adapterPaths.clear();
                        adapterItems.clear();
                        k = fileAdapter.items.size();
                        index = 0;
                        while (index < k) {
                            FileItem fileItem = fileAdapter.items.get(index);
                            fileItem.selected = false;
                            index += 1;
                        }
                        // One range update redraws every row after deselection. For example, with
                        // 4 items all selected, newlySelected stays 0 and rows 0 to 3 are
                        // refreshed. An empty list also lands here, with a range of 0.
                        fileAdapter.notifyItemRangeChanged(0, k);
                    }
                    // Runs after either outcome, so the adapter refreshes the title for the new
                    // selection.
                    fileAdapter.updateTitle();
                }
            } else {
                exitSelectionMode();
            }
        } else
            finish();
        return true;
    }

    /**
     * Opens a focusable popup half the screen wide with two share entries, centred above anchor.
     * It is first placed using a height measured before layout. PopupPositioner is then posted to
     * this thread's looper so that, after layout, it reshows the popup using the real content
     * height.
     */
    public void openShareMenuDialog(View anchor) {
        pendingAction = 5;
        DisplayMetrics metrics = new DisplayMetrics();//屏幕信息类
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);//获取屏幕
        int i = metrics.widthPixels;
        View contentView = LayoutInflater.from(this).inflate(R.layout.window_share_menu, null);
        PopupWindow popupWindow = new PopupWindow(contentView, i / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);//参数1：view对象，2：宽，3：高，4：布尔值焦点
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明
        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size, used
        // below as a first estimate for placement.
        contentView.measure(0, 0);
        RecyclerView recyclerView = contentView.findViewById(R.id.window_share_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this));
        ArrayList menuItems = new ArrayList();

        String[] titles = {
                getString(R.string.file_list_share_menu_send),
                getString(R.string.file_list_share_menu)
        };
        int[] icons = {R.drawable.ic_file_download, R.drawable.ic_file_share};
        // k first counts the two menu entries and is later reused for the measured height.
        int k = 2;
        i = 0;
        while (i < k) {
            PopupMenuItem menuItem = new PopupMenuItem();
            menuItem.title = titles[i];
            menuItem.icon = icons[i];
            menuItems.add(menuItem);
            i += 1;
        }
        // The menu adapter receives this activity's selectedPaths list and the popup itself.
        recyclerView.setAdapter(new MenuAdapter(this, menuItems, selectedPaths, popupWindow));
        i = contentView.getMeasuredWidth();
        k = contentView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);//获取位置，参数为位置数组
        // For example, an anchor at x 100 and 200 wide with content 300 wide gives x = 100 + 100 -
        // 150 = 50, while y puts the popup's bottom at the anchor's top.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() / 2 - i / 2, location[1] - k);
        new Handler().post(new PopupPositioner(contentView, popupWindow, anchor, location, i));
    }

    /**
     * Pads index to at least three digits before the suffix, so 7 and ".txt" give "007.txt" while
     * 1234 gives "1234.txt".
     */
    public static String formatIndexedName(Integer index, String suffix) {
        return new DecimalFormat("000").format(index) + suffix;
    }

    /**
     * A full reset that covers adapter selection, selectedPaths, the action button row, the title
     * and the toolbar menu.
     */
    public final void exitSelectionMode() {
        adapter.resetSelection();
        selectedPaths.clear();
        binding.operationList.setVisibility(View.GONE);
        setTitle(R.string.file_list_title);
        binding.toolbar.getMenu().clear();
    }

    /**
     * Unlike exitSelectionMode, this leaves selectedPaths and the action button row unchanged.
     */
    public final void resetSelectionTitle() {
        adapter.resetSelection();
        setTitle(R.string.file_list_title);
        binding.toolbar.getMenu().clear();
    }

    /**
     * Builds a fresh adapter from the stored directory, dropping whatever state the old adapter
     * held. It then exits selection mode on the new adapter and dismisses the progress dialog if
     * one is set.
     */
    public final void reloadAdapter() {
        String currentDir = Preferences.getBrowserDir(this);
        ArrayList<FileItem> items = listFileItems(currentDir);
        adapter = new BrowseFileListAdapter(this, items);
        binding.fileList.setAdapter(adapter);
        exitSelectionMode();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
