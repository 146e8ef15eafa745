package com.valtetor.server.activity;

import app.ui.BrowseActionAdapter;
import app.ui.BrowseFileListAdapter;
import app.ui.MenuAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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

/**
 * Lists one directory at a time and remembers it in Preferences. It also drives selection, the
 * action buttons and the share popup for the listed files.
 */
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
     * -1 means no pending action. onCreate resets it and openShareMenuDialog sets it to 5.
     */
    public int pendingAction = -1;
    public ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Replaces an equal item in the adapter list and notifies that position. An item that is not
     * in the list is ignored.
     */
    public static void refreshItem(BrowseFileActivity activity, FileItem item) {
        BrowseFileListAdapter fileListAdapter2 = activity.adapter;
        int i = fileListAdapter2.items.indexOf(item);
        if (i != -1) {
            fileListAdapter2.items.set(i, item);
            fileListAdapter2.notifyItemChanged(i);
        }
    }

    /**
     * paramInt is both the number of buttons and the value passed to the grid layout manager. It
     * must not exceed the array chosen (3 for the paste set, 5 otherwise), or the loop reads past
     * the end. Any value but 3 takes entries from the start of the copy set, so 2 shows copy and
     * cut.
     */
    public final void showActionButtons(final int paramInt) {
        int[] arrayOfInt;
        String[] arrayOfString;
        if (paramInt == 3) {
            arrayOfInt = new int[]{
                    R.drawable.ic_file_paste,
                    R.drawable.ic_file_new_folder,
                    R.drawable.ic_common_close
            };
            arrayOfString = new String[]{
                    getString(R.string.file_paste),
                    getString(R.string.file_create_dir),
                    getString(R.string.file_action_select_cancel)
            };
        } else {
            arrayOfInt = new int[]{
                    R.drawable.ic_file_copy,
                    R.drawable.ic_file_cut,
                    R.drawable.ic_file_delete,
                    R.drawable.ic_file_rename,
                    R.drawable.ic_file_more
            };
            arrayOfString = new String[]{
                    getString(R.string.file_copy),
                    getString(R.string.file_cut),
                    getString(R.string.file_delete),
                    getString(R.string.file_rename),
                    getString(R.string.file_more)
            };
        }
        ArrayList localArrayList = new ArrayList();
        int i = 0;
        while (i < paramInt) {
            FileAction localFileAction = new FileAction();
            localFileAction.title = arrayOfString[i];
            localFileAction.icon = arrayOfInt[i];
            localArrayList.add(localFileAction);
            i += 1;
        }
        GridLayoutManager localGridLayoutManager = new GridLayoutManager(this, paramInt);
        localGridLayoutManager.setOrientation(1);
        binding.operationList.setLayoutManager(localGridLayoutManager);
        BrowseActionAdapter localFileActionAdapter3 = new BrowseActionAdapter(this, localArrayList);
        binding.operationList.setAdapter(localFileActionAdapter3);
        binding.operationList.setVisibility(View.VISIBLE);
    }

    /**
     * paramInt picks the MediaStore table: 0 video, 1 audio, 2 images, and any other value the
     * generic external files table. Rows whose _data column equals the given path are deleted.
     */
    public final void deleteMediaByPath(String paramString, int paramInt) {
        Object localObject;
        if (paramInt == 0) {
            localObject = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            if (paramInt == 1) {
                localObject = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                if (paramInt == 2) {
                    localObject = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else {
                    if (paramInt == 3) {
                        localObject = MediaStore.Files.getContentUri("external");
                    } else {
                        localObject = MediaStore.Files.getContentUri("external");
                    }
                }
            }
        }
        getContentResolver().delete((Uri) localObject, "_data= ?", new String[]{paramString});
    }

    /**
     * Returns an empty list when the path cannot be listed, for instance when it is not a
     * directory.
     */
    public final ArrayList listFileItems(String paramString) {
        ArrayList localArrayList = new ArrayList();
        File[] arrayOfFile = new File(paramString).listFiles();
        if (arrayOfFile == null) {
            return localArrayList;
        }
        // Arrays.asList is backed by the array, so this sort reorders arrayOfFile itself and the
        // loop below reads it in sorted order.
        Collections.sort(Arrays.<File>asList(arrayOfFile), new FileNameComparator(1));
        int i = arrayOfFile.length;
        int index = 0;
        while (index < i) {
            File localFile = arrayOfFile[index];
            // Hidden entries are skipped
            if (!localFile.getName().startsWith(".")) {
                FileItem localFileItem = new FileItem();
                localFileItem.name = localFile.getName();
                localFileItem.size = localFile.length();
                localFileItem.path = localFile.getAbsolutePath();
                localFileItem.isDirectory = localFile.isDirectory();
                localFileItem.lastModified = localFile.lastModified();
                localArrayList.add(localFileItem);
            }
            index += 1;
        }
        return localArrayList;
    }

    @SuppressLint({"NotifyDataSetChanged"})
    public final void openDirectory(String paramString) {
        pathLabel.setText(paramString);
        pathLabel.setVisibility(View.VISIBLE);
        upButton.setVisibility(View.VISIBLE);
        ArrayList localArrayList = listFileItems(paramString);
        adapter.items = localArrayList;
        adapter.notifyDataSetChanged();
        Preferences.setBrowserDir(this, paramString);
    }

    @Override
    public final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().getDecorView().setSystemUiVisibility(8192);
        }
        // selectedPaths keeps its empty default unless the intent carries an "array_list" extra.
        pendingAction = -1;
        ArrayList<String> pathList = getIntent().getStringArrayListExtra("array_list");
        if (pathList != null)
            selectedPaths = pathList;
        binding = BrowseFileBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);
        setSupportActionBar(binding.toolbar);
        setTitle(R.string.file_list_title);
        int i = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
        binding.toolbar.setTitleTextColor(i);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        upButton = binding.backButton;
        upButton.setImageResource(R.drawable.ic_menu_up);
        pathLabel = binding.currentDir;
        // Starts in the last directory saved by openDirectory.
        String currentDir = Preferences.getBrowserDir(this);
        pathLabel.setText(currentDir);
        pathLabel.setOnClickListener(new ShareActionClickListener(this, 0));
        RecyclerView localRecyclerView = findViewById(R.id.file_list_recyclerView);
        localRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        localRecyclerView.addItemDecoration(new ItemSpacingDecoration(this));
        ArrayList localArrayList = listFileItems(currentDir);
        adapter = new BrowseFileListAdapter(this, localArrayList);
        localRecyclerView.setAdapter(adapter);
        // Any "action" extra, whatever its value, opens with the three paste-mode buttons.
        if (getIntent().getStringExtra("action") != null)
            showActionButtons(3);
        Drawable navigationIcon = binding.toolbar.getNavigationIcon();
        Drawable navigationIcon1 = binding.toolbar.getNavigationIcon();
        Objects.requireNonNull(navigationIcon1);
        navigationIcon1.setColorFilter(ColorUtils.toOpaqueColor(i), PorterDuff.Mode.SRC_ATOP);
        navigationIcon.setColorFilter(ColorUtils.toOpaqueColor(i), PorterDuff.Mode.SRC_ATOP);
        Drawable overflowIcon = binding.toolbar.getOverflowIcon();
        Objects.requireNonNull(overflowIcon);
        overflowIcon.setColorFilter(ColorUtils.toOpaqueColor(i), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public final boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        int itemId = paramMenuItem.getItemId();
        // 16908332 is android.R.id.home and finishes the activity. Every item returns true.
        if (itemId != 16908332) {
            if (itemId != R.id.action_cancel) {
                if (itemId == R.id.action_select_all) {
                    BrowseFileListAdapter fileListAdapter2 = adapter;
                    ArrayList<String> localArrayList1 = fileListAdapter2.selectedPaths;
                    localArrayList1.clear();
                    ArrayList<FileItem> localArrayList2 = fileListAdapter2.selectedItems;
                    localArrayList2.clear();
                    // Marks every item selected, notifying only positions that change, and
                    // rebuilds both selection lists in list order. For example, 3 items with 1
                    // already selected give 2 notifications and 3 entries per list.
                    int j = fileListAdapter2.items.size();
                    int newlySelected = 0;
                    int k = 0;
                    int index = 0;
                    while (index < j) {
                        FileItem localFileItem = fileListAdapter2.items.get(index);
                        if (!localFileItem.selected) {
                            localFileItem.selected = true;
                            fileListAdapter2.notifyItemChanged(k);
                            newlySelected += 1;
                        }
                        localArrayList1.add(localFileItem.path);
                        localArrayList2.add(localFileItem);
                        k += 1;
                        index += 1;
                    }
                    // Everything was already selected, so select-all clears the selection instead
                    if (newlySelected == 0) {
                        localArrayList1.clear();
                        localArrayList2.clear();
                        k = fileListAdapter2.items.size();
                        index = 0;
                        while (index < k) {
                            FileItem localFileItem = fileListAdapter2.items.get(index);
                            localFileItem.selected = false;
                            index += 1;
                        }
                        // One range notification covers all k items instead of one per position.
                        fileListAdapter2.notifyItemRangeChanged(0, k);
                    }
                    fileListAdapter2.updateTitle();
                }
            } else {
                exitSelectionMode();
            }
        } else
            finish();
        return true;
    }

    public void openShareMenuDialog(View paramView) {
        pendingAction = 5;
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();//屏幕信息类
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);//获取屏幕
        int i = localDisplayMetrics.widthPixels;
        View localView = LayoutInflater.from(this).inflate(R.layout.window_share_menu, null);
        PopupWindow localPopupWindow = new PopupWindow(localView, i / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);//参数1：view对象，2：宽，3：高，4：布尔值焦点
        localPopupWindow.setBackgroundDrawable(new ColorDrawable(0));//透明
        // measure(0, 0) uses unspecified specs, giving the content's preferred size before it is
        // shown. The height can differ once the content is laid out.
        localView.measure(0, 0);
        RecyclerView localRecyclerView = localView.findViewById(R.id.window_share_list);
        localRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        localRecyclerView.addItemDecoration(new ItemSpacingDecoration(this));
        ArrayList localArrayList = new ArrayList();

        String[] arrayOfString = {
                getString(R.string.file_list_share_menu_send),
                getString(R.string.file_list_share_menu)
        };
        int[] arrayOfImage = {R.drawable.ic_file_download, R.drawable.ic_file_share};
        int k = 2;
        i = 0;
        while (i < k) {
            PopupMenuItem localMenuItem = new PopupMenuItem();
            localMenuItem.title = arrayOfString[i];
            localMenuItem.icon = arrayOfImage[i];
            localArrayList.add(localMenuItem);
            i += 1;
        }
        localRecyclerView.setAdapter(new MenuAdapter(this, localArrayList, selectedPaths, localPopupWindow));
        // i and k are reused for the measured width and height of the popup content.
        i = localView.getMeasuredWidth();
        k = localView.getMeasuredHeight();
        int[] arrayOfInt = new int[2];
        paramView.getLocationOnScreen(arrayOfInt);//获取位置，参数为位置数组
        // Centres the popup horizontally over the anchor, with its bottom at the anchor's top. For
        // example, anchor x 100, anchor width 200 and content width 300 give x = 100 + 100 - 150 =
        // 50.
        localPopupWindow.showAtLocation(paramView, Gravity.NO_GRAVITY, arrayOfInt[0] + paramView.getWidth() / 2 - i / 2, arrayOfInt[1] - k);
        binding.operationList.getHeight();
        binding.bottomMenu.getHeight();
        paramView.getHeight();
        binding.bottomMenu.getBottom();
        binding.bottomMenu.getHeight();
        paramView.toString();
        // Re-shows the popup after layout using the content's real height. The anchor position and
        // measured width are passed as captured here.
        new Handler().post(new PopupPositioner(localView, localPopupWindow, paramView, arrayOfInt, i));
    }

    /**
     * Pads the number to at least three digits before appending: 7 and ".jpg" give "007.jpg", and
     * 1234 gives "1234.jpg".
     */
    public static String formatIndexedName(Integer paramInteger, String paramString) {
        return new DecimalFormat("000").format(paramInteger) + paramString;
    }

    /**
     * Clears both the adapter's and the activity's selections, hides the action buttons, and
     * restores the title and an empty menu.
     */
    public final void exitSelectionMode() {
        adapter.resetSelection();
        selectedPaths.clear();
        binding.operationList.setVisibility(View.GONE);
        setTitle(R.string.file_list_title);
        binding.toolbar.getMenu().clear();
    }

    /**
     * Like exitSelectionMode, but keeps selectedPaths and leaves the action buttons visible.
     */
    public final void resetSelectionTitle() {
        adapter.resetSelection();
        setTitle(R.string.file_list_title);
        binding.toolbar.getMenu().clear();
    }

    /**
     * Rebuilds the adapter from the saved directory, which discards any selection. The dialog is
     * dismissed only if one was created.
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
