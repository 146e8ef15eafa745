/*
 * Lets the user browse folders and pick a destination for files chosen elsewhere, whose paths
 * arrive in the "array_list" intent extra. loadFiles lists a directory's entries, skipping names
 * that start with a dot, sorted with FileNameComparator, as FileItem objects for FileAdapter. The
 * starting directory comes from Preferences, and changeDirectory writes each new directory back,
 * so later loads open where the user left off. When the intent carries an "action" extra, a
 * one-row grid offers paste, new folder and cancel. showCopyProgress and resetToDefaultDirectory
 * clear the selection state kept in the adapter and in selectedPaths.
 */
package com.valtetor.server.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.helpers.Preferences;

import com.valtetor.server.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import app.listeners.FileNameComparator;
import app.listeners.PasteNavigationListener;

import app.reader.settings.ItemSpacingDecoration;

import app.ui.FileActionAdapter;
import app.ui.FileAdapter;

import ui.binding.BrowseFileBinding;

import app.model.FileAction;
import app.model.FileItem;

public class PasteActivity extends AppCompatActivity {
    public static final int INITIAL_STATE = 0;
    public FileAdapter adapter;
    public BrowseFileBinding binding;
    /**
     * Null-checked before it is dismissed, because resetToDefaultDirectory may run when no dialog
     * was shown.
     */
    public Dialog copyDialog;
    public TextView copyTipsView;
    public TextView pathView;
    /**
     * -1 means no row is selected; onCreate resets it to this value.
     */
    public int selectedPosition = -1;
    /**
     * Starts as an empty list and is replaced by the "array_list" intent extra when one is
     * present.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    public ImageView upButton;

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Clears all selection state. It also hides the operation list (8 is View.GONE) and resets the
     * title and toolbar menu.
     */
    public final void showCopyProgress() {
        // Clear the current selection.
        FileAdapter adapter = this.adapter;
        // i counts positions in step with the loop, so each notifyItemChanged targets the row
        // whose flag was just cleared.
        int i = 0;
        for (FileItem file : adapter.files) {
            if (file.selected) {
                file.selected = false;
                adapter.notifyItemChanged(i);
            }
            i++;
        }
        adapter.selectedFiles.clear();
        // After the per-row updates, the whole range is refreshed again, covering every row
        // including those that were not selected.
        adapter.notifyItemRangeChanged(0, adapter.files.size());
        this.selectedPaths.clear();
        this.binding.operationList.setVisibility(View.GONE);
        setTitle(R.string.file_list_title);
        this.binding.toolbar.getMenu().clear();
    }

    /**
     * Returns an empty list when listFiles gives null, which File does when the path is not a
     * directory or cannot be read, so callers never get null.
     */
    public final ArrayList loadFiles(String path) {
        ArrayList files = new ArrayList();
        File file = new File(path);
        System.currentTimeMillis();
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return files;
        }
        // Arrays.asList is a fixed-size view backed by the array, so sorting it reorders listFiles
        // itself, and the loop below walks the sorted order.
        Collections.sort(Arrays.asList(listFiles), new FileNameComparator(0));
        System.currentTimeMillis();
        for (File file2 : listFiles) {
            // Entries whose names start with a dot, such as ".nomedia", are skipped, so hidden
            // files never appear.
            if (!file2.getName().startsWith(".")) {
                FileItem fileItem = new FileItem();
                fileItem.name = file2.getName();
                fileItem.size = file2.length();
                fileItem.path = file2.getAbsolutePath();
                fileItem.isDirectory = file2.isDirectory();
                fileItem.lastModified = file2.lastModified();
                files.add(fileItem);
            }
        }
        return files;
    }

    @SuppressLint({"NotifyDataSetChanged"})
    public final void changeDirectory(String path) {
        this.pathView.setText(path);
        this.pathView.setVisibility(View.VISIBLE);
        this.upButton.setVisibility(View.VISIBLE);
        ArrayList loadFiles = loadFiles(path);
        FileAdapter adapter = this.adapter;
        adapter.files = loadFiles;
        adapter.notifyDataSetChanged();
        Preferences.setBrowserDir(this, path);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        this.selectedPosition = -1;
        // If the extra is absent, the default empty list is kept, so selectedPaths is never null.
        ArrayList<String> arrayList = getIntent().getStringArrayListExtra("array_list");
        if (arrayList != null) {
            this.selectedPaths = arrayList;
        }
        this.binding = BrowseFileBinding.inflate(getLayoutInflater());
        setContentView(this.binding.rootView);
        setSupportActionBar(this.binding.toolbar);
        setTitle(R.string.file_list_title);
        this.binding.toolbar.setTitleTextColor(Color.argb(255, 102, 102, 102));
        ActionBar supportActionBar = getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        this.upButton = this.binding.backButton;
        this.upButton.setImageResource(R.drawable.ic_menu_up);
        this.pathView = this.binding.currentDir;
        // The saved directory is both displayed and listed, so the path label and the list start
        // out matching.
        String browserDir = Preferences.getBrowserDir(this);
        this.pathView.setText(browserDir);
        this.pathView.setOnClickListener(new PasteNavigationListener(this, 0));
        RecyclerView recyclerView = findViewById(R.id.file_list_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this));
        ArrayList loadFiles = loadFiles(browserDir);
        FileAdapter fileAdapter = new FileAdapter(this, loadFiles);
        this.adapter = fileAdapter;
        recyclerView.setAdapter(fileAdapter);
        // Only the presence of the "action" extra is checked; its value is never read here.
        if (getIntent().getStringExtra("action") != null) {
            ArrayList actions = new ArrayList();
            final int[] icons = new int[]{R.drawable.ic_file_paste, R.drawable.ic_file_new_folder, R.drawable.ic_common_close};
            String[] titles = new String[]{getString(R.string.file_paste), getString(R.string.file_create_dir), getString(R.string.file_action_select_cancel)};
            // icons and titles are parallel, so index i pairs an icon with its title. The bound 3
            // must match both array lengths.
            for (int i = 0; i < 3; i++) {
                FileAction fileAction = new FileAction();
                fileAction.title = titles[i];
                fileAction.icon = icons[i];
                actions.add(fileAction);
            }
            // GridLayoutManager extends LinearLayoutManager. Three spans with three actions put
            // all of them in a single row.
            LinearLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            this.binding.operationList.setLayoutManager(layoutManager);
            FileActionAdapter fileActionAdapter = new FileActionAdapter(this, actions);
            this.binding.operationList.setAdapter(fileActionAdapter);
            this.binding.operationList.setVisibility(View.VISIBLE);
        }
        this.binding.toolbar.getNavigationIcon().setColorFilter(Color.argb(255, 102, 102, 102), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Reloads the saved directory into a new adapter, resets the selection and closes the copy
     * progress dialog if one is open.
     */
    public final void resetToDefaultDirectory() {
        // A new adapter is built rather than updating the old one, so the earlier adapter and any
        // selection flags it held are dropped. showCopyProgress then clears the selection on the
        // new adapter.
        ArrayList loadFiles = loadFiles(Preferences.getBrowserDir(this));
        FileAdapter fileAdapter = new FileAdapter(this, loadFiles);
        this.adapter = fileAdapter;
        this.binding.fileList.setAdapter(fileAdapter);
        showCopyProgress();
        Dialog dialog = this.copyDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
