/*
 * Lists recorded downloads from TransferDatabase in a RecyclerView under a tinted toolbar.
 * onCreate checks for the app bar, the list and the toolbar, storing each ID before its lookup so
 * a missing view is named in the thrown exception. With all three found, it binds the root, list
 * and toolbar and fills a FileListAdapter in display mode 1 with the database's downloads. It also
 * enables the up button, which finishes the activity.
 */
package com.valtetor.server.activity;

import app.ui.FileListAdapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.binding.ToolbarListBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;

import app.reader.settings.ItemSpacingDecoration;

import app.common.helpers.ColorUtils;
import app.common.helpers.TransferDatabase;

import java.util.ArrayList;
import java.util.Objects;

import views.ViewFinder;

public class DownloadAreaActivity extends AppCompatActivity {
	public ToolbarListBinding binding;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		View view = getLayoutInflater().inflate(R.layout.activity_download_area, null, false);
		// i holds the ID being looked up and is read only by the error message after the nested
		// checks.
		int i = R.id.app_bar_download_area;
		// The app bar is only checked for presence, and unlike the list and toolbar it is not kept
		// in the binding.
		if ((AppBarLayout) ViewFinder.findChildViewById(view, R.id.app_bar_download_area) != null) {
			i = R.id.download_file_list;
			RecyclerView recyclerView = (RecyclerView) ViewFinder.findChildViewById(view, R.id.download_file_list);
			if (recyclerView != null) {
				i = R.id.toolbar;
				Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(view, R.id.toolbar);
				if (toolbar != null) {
					RelativeLayout rootLayout = (RelativeLayout) view;
					this.binding = new ToolbarListBinding(rootLayout, recyclerView, toolbar);
					setContentView(rootLayout);
					setSupportActionBar(this.binding.toolbar);
					setTitle(R.string.tool_download);
					int iconColor = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
					this.binding.toolbar.setTitleTextColor(iconColor);
					ActionBar actionBar = getSupportActionBar();
					Objects.requireNonNull(actionBar);
					actionBar.setDisplayHomeAsUpEnabled(true);
					recyclerView = this.binding.recyclerView;
					recyclerView.setLayoutManager(new LinearLayoutManager(this));
					recyclerView.addItemDecoration(new ItemSpacingDecoration(this));
					// The download list is read once here, when the activity is created.
					ArrayList downloads = TransferDatabase.getInstance(this).getDownloads();
					FileListAdapter fileListAdapter = new FileListAdapter(this, downloads);
					// displayMode is set before the adapter is attached to the list.
					fileListAdapter.displayMode = 1;
					recyclerView.setAdapter(fileListAdapter);
					Drawable navigationIcon = this.binding.toolbar.getNavigationIcon();
					Objects.requireNonNull(navigationIcon);
					// Gets the same opaque tint as the title, and the requireNonNull above throws
					// if the toolbar has no navigation icon.
					navigationIcon.setColorFilter(ColorUtils.toOpaqueColor(iconColor), PorterDuff.Mode.SRC_ATOP);
					return;
				}
			}
		}
		// Reached only when a lookup failed, and getResourceName expands the stored ID into its
		// full resource name.
		String message = String.format("Missing required view with ID: %s",
				new Object[] { view.getResources().getResourceName(i) });
		throw new NullPointerException(message);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Home is the toolbar's up button. Every item returns true.
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}
}
