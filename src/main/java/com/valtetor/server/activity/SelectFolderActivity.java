/*
 * Lets the user browse the file system and pick a folder, starting from the path in the launching
 * intent's "dir" extra. onCreate checks and binds the layout, lists that path through listFiles
 * and gives the result to a SimpleFileListAdapter. showDir later replaces the adapter's items for
 * another path and stores that path as the browser directory in Preferences. The path label gets a
 * ToolbarClickListener and the select button a SelectDirectoryListener, and both are given this
 * activity.
 */
package com.valtetor.server.activity;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.helpers.ColorUtils;
import app.common.helpers.Preferences;

import app.listeners.FileNameComparator;
import app.listeners.SelectDirectoryListener;
import app.listeners.ToolbarClickListener;

import app.reader.settings.ItemSpacingDecoration;

import app.ui.SimpleFileListAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;

import ui.binding.RateViewBinding;

import app.model.FileItem;

import views.ViewFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

public class SelectFolderActivity extends AppCompatActivity {

    public RateViewBinding binding;
    /**
     * Path label; showDir writes the shown directory into it.
     */
    public TextView currentDirText;
    /**
     * Made visible by showDir; onCreate leaves its visibility as the layout sets it.
     */
    public ImageView backDirButton;

    public SimpleFileListAdapter adapter;

    public static final int ZERO = 0x000;

    /**
     * Returns the non-hidden entries of dir, sorted by FileNameComparator(1), or an empty list when
     * dir cannot be listed.
     */
    public final ArrayList<FileItem> listFiles(String dir) {

        // Returned empty when the folder cannot be read, so callers never receive null.
        ArrayList<FileItem> result = new ArrayList<>();

        File folder = new File(dir);
        System.currentTimeMillis();
        // File.listFiles yields null when dir is not a directory or cannot be read; a null dir
        // string throws earlier, in the File constructor.
        File[] f = folder.listFiles();
        if (f == null) return result;
        // Arrays.asList is backed by f, so sorting the list reorders f itself, which the loop
        // below then walks.
        Collections.sort(Arrays.asList(f), new FileNameComparator(1));
        System.currentTimeMillis();
        System.currentTimeMillis();
        for(int idx = 0; idx < f.length; ++idx) {
            var file = f[idx];
            // Hidden entries are skipped after sorting; for example, .git, b.txt and a would yield
            // only a and b.txt, in comparator order.
            if(file.getName().startsWith(".")) continue;

            FileItem item = new FileItem();
            item.name = file.getName();
            // For a directory File.length is unspecified, so size carries no meaning when
            // isDirectory is true.
            item.size = file.length();
            item.path = file.getAbsolutePath();
            item.isDirectory = file.isDirectory();
            item.lastModified = file.lastModified();

            result.add(item);
        }

        System.currentTimeMillis();
        return result;
    }

    /**
     * Swaps the whole item list, so the adapter is told to redraw everything; that full refresh is
     * what the lint suppression covers.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void showDir(String dir) {
        currentDirText.setText(dir);
        currentDirText.setVisibility(View.VISIBLE);
        backDirButton.setVisibility(View.VISIBLE);
        final var items = listFiles(dir);
        adapter.items = items;
        adapter.notifyDataSetChanged();

        // Saved on every navigation. The starting path from onCreate is not saved, because
        // onCreate lists it directly without calling showDir.
        Preferences.setBrowserDir(this, dir);
    }
    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        View root = getLayoutInflater().inflate(R.layout.activity_select_folder, null, false);
        int missingId;
        // Resolve the layout's required views; the first one not found is reported below.
        lookup:
        {
            // Only its presence is checked; the app bar is not passed to the binding.
            missingId = R.id.app_bar_file_list;
            if ((AppBarLayout) ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.back_dir;
            ImageView backDir = (ImageView) ViewFinder.findChildViewById(root, missingId);
            if (backDir == null) break lookup;
            missingId = R.id.current_dir;
            TextView currentDir = (TextView) ViewFinder.findChildViewById(root, missingId);
            if (currentDir == null) break lookup;
            missingId = R.id.dir_layout;
            RelativeLayout dirLayout = (RelativeLayout) ViewFinder.findChildViewById(root, missingId);
            if (dirLayout == null) break lookup;
            missingId = R.id.file_list;
            RecyclerView fileListView = (RecyclerView) ViewFinder.findChildViewById(root, missingId);
            if (fileListView == null) break lookup;
            missingId = R.id.select_dir;
            Button selectDir = (Button) ViewFinder.findChildViewById(root, missingId);
            if (selectDir == null) break lookup;
            missingId = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(root, missingId);
            if (toolbar == null) break lookup;

            RelativeLayout rootLayout = (RelativeLayout) root;
            binding = new RateViewBinding(rootLayout, backDir, currentDir, dirLayout, fileListView,
                    selectDir, toolbar);

            setContentView(rootLayout);
            this.setSupportActionBar(binding.toolbar);
            // The screen title is supplied by the launching intent's "title" extra.
            String title = getIntent().
                    getStringExtra("title");
            this.setTitle(title);
            var textColor = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
            binding.toolbar.setTitleTextColor(textColor);
            var actionBar = this.getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // backDirButton and currentDirText are taken from the binding so that showDir can
            // update them later.
            backDirButton = (ImageView) binding.rateView;
            currentDirText = binding.title;

            // This extra is required: it is shown as the path and listed below, and listFiles
            // throws on null.
            String path = getIntent().getStringExtra("dir");
            currentDirText.setText(path);
            currentDirText.setOnClickListener(new ToolbarClickListener(3,this));

            // The same RecyclerView as the binding's file list, found again through the content
            // view.
            final RecyclerView fileList = this.findViewById(R.id.file_list);
            fileList.setLayoutManager(new LinearLayoutManager(this));
            fileList.addItemDecoration(new ItemSpacingDecoration(this));
            final var items = listFiles(path);
            adapter = new SimpleFileListAdapter(this, items);
            fileList.setAdapter(adapter);

            ((Button) binding.subtitle).setVisibility(View.VISIBLE);
            ((Button) binding.subtitle).setOnClickListener(new SelectDirectoryListener(this));

            // Tinted after setDisplayHomeAsUpEnabled(true), which supplies the up arrow;
            // requireNonNull fails if no icon exists.
            Drawable backArrow = binding.toolbar.getNavigationIcon();
            backArrow = binding.toolbar.getNavigationIcon();
            Objects.requireNonNull(backArrow);
            backArrow.setColorFilter(ColorUtils.toOpaqueColor(textColor), PorterDuff.Mode.SRC_ATOP);
            return;
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only Up closes the screen, but every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }
}
