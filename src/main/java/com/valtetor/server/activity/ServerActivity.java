/*
 * Shows and edits the server's settings: a power button, username and password fields, and a
 * four-row list of port, sharing flag, share folder and upload folder. onCreate checks that every
 * expected view exists, binds the ones it uses, builds the rows from Preferences and the default
 * shared preferences, and attaches listeners and text watchers. When a picker returns a "dir"
 * extra, onActivityResult updates the matching folder row by its fixed list position. At the end
 * of onCreate a StorageCheckTask starts on a separate thread, and the handler routes its messages
 * to a ServerHandlerCallback built with this activity.
 */
package com.valtetor.server.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.helpers.ColorUtils;
import app.common.helpers.Preferences;
import app.common.helpers.SoftKeyboardWatcher;

import app.listeners.InitialPasswordListener;
import app.listeners.PasswordWatcher;
import app.listeners.ServerHandlerCallback;
import app.listeners.ServerPowerListener;
import app.listeners.StorageCheckTask;
import app.listeners.UsernameWatcher;

import app.reader.settings.ItemSpacingDecoration;

import app.ui.ServerSettingsAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;

import ui.binding.ActivityServerBinding;

import app.model.ServerSetting;

import views.ViewFinder;

import java.util.ArrayList;
import java.util.Objects;

public class ServerActivity extends AppCompatActivity {

    public ActivityServerBinding binding;
    public ServerSettingsAdapter adapter;

    public static final int ZERO = 0x000;
    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread, so
     * its messages are handled there by ServerHandlerCallback.
     */
    public final Handler handler = new Handler(new ServerHandlerCallback(ZERO, this));
    @Override
    @SuppressLint("NonConstantResourceId")
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen; all items are reported as handled.
        if(item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Row positions follow the order built in onCreate: 0 port, 1 share flag, 2 share folder,
        // 3 upload folder. Request 1000 must come back with result code 1 and request 2000 with
        // code 2; any other pair is ignored.
        switch (requestCode) {
            case 1000: {
                if(resultCode == 1) {
                    var item = adapter.items.get(2);
                    // data is used without a null check, so a caller returning the matching code
                    // must also send an Intent; a missing "dir" extra stores null as the value.
                    item.value = data.getStringExtra("dir");
                    // The row object is changed in place, so setting it back leaves the list as it
                    // is, and notifyItemChanged redraws only that row.
                    adapter.items.set(2, item);
                    adapter.notifyItemChanged(2);
                }
            }
                break;
            case 2000: {
                if(resultCode == 2) {
                    var item = adapter.items.get(3);
                    item.value = data.getStringExtra("dir");
                    adapter.items.set(3, item);
                    adapter.notifyItemChanged(3);
                }
            }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        View root = getLayoutInflater().inflate(R.layout.activity_server, null, false);
        int missingId;
        // Resolve the layout's required views; the first one not found is reported below.
        lookup:
        {
            missingId = R.id.app_bar_server;
            // Views that are only checked here are not kept; the binding holds just the nine views
            // passed to its constructor.
            if ((AppBarLayout) ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.horizontal_line;
            if (ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.horizontal_line_2;
            if (ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.horizontal_line_3;
            if (ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.server_auth_tips;
            TextView authTips = (TextView) ViewFinder.findChildViewById(root, missingId);
            if (authTips == null) break lookup;
            missingId = R.id.server_authority;
            if ((TextView) ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.server_authority_header;
            if ((RelativeLayout) ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.server_authority_switch;
            if ((SwitchCompat) ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.server_authority_title;
            if ((RelativeLayout) ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.server_initial_password;
            TextView initialPassword = (TextView) ViewFinder.findChildViewById(root, missingId);
            if (initialPassword == null) break lookup;
            missingId = R.id.server_password;
            EditText password = (EditText) ViewFinder.findChildViewById(root, missingId);
            if (password == null) break lookup;
            missingId = R.id.server_power;
            ImageView power = (ImageView) ViewFinder.findChildViewById(root, missingId);
            if (power == null) break lookup;
            missingId = R.id.server_settings;
            if ((RelativeLayout) ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.server_settings_list;
            RecyclerView settingsList = (RecyclerView) ViewFinder.findChildViewById(root, missingId);
            if (settingsList == null) break lookup;
            missingId = R.id.server_settings_title;
            if ((TextView) ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.server_status;
            if ((RelativeLayout) ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.server_status_title;
            if ((TextView) ViewFinder.findChildViewById(root, missingId) == null) break lookup;
            missingId = R.id.server_tips;
            TextView tips = (TextView) ViewFinder.findChildViewById(root, missingId);
            if (tips == null) break lookup;
            missingId = R.id.server_username;
            EditText username = (EditText) ViewFinder.findChildViewById(root, missingId);
            if (username == null) break lookup;
            missingId = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(root, missingId);
            if (toolbar == null) break lookup;

            // The layout root must be a RelativeLayout or this cast throws.
            RelativeLayout rootLayout = (RelativeLayout) root;
            binding = new ActivityServerBinding(rootLayout, authTips, initialPassword, password, power,
                    settingsList, tips, username, toolbar);
            setContentView(rootLayout);

            this.setSupportActionBar(binding.toolbar);
            var textColor = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
            binding.toolbar.setTitleTextColor(textColor);
            var actionBar = this.getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Must follow setDisplayHomeAsUpEnabled(true), which supplies the navigation icon
            // tinted here.
            Drawable backArrow = binding.toolbar.getNavigationIcon();
            Objects.requireNonNull(backArrow);
            backArrow.setColorFilter(ColorUtils.toOpaqueColor(textColor), PorterDuff.Mode.SRC_ATOP);

            binding.power.setOnClickListener(new ServerPowerListener(this));
            binding.tips.setOnClickListener(new InitialPasswordListener(this));

            // Values come from two sources: the port, folders and username through Preferences,
            // and the share flag and password straight from the default shared preferences under
            // is_share and password.
            final int port = Preferences.getServerPort(this);
            final boolean isShare = PreferenceManager.getDefaultSharedPreferences(this).
                    getBoolean("is_share", false);
            final String shareDir = Preferences.getShareDir(this);
            final String uploadDir = Preferences.getUploadDir(this);

            // The four arrays are parallel and indexed together, so they must keep the same length
            // and order; the loop is bounded by titles alone.
            final String[] titles = new String[] {getString(R.string.server_port),
                    getString(R.string.server_share),
                    getString(R.string.server_share_dir),
                    getString(R.string.server_share_upload)};
            // Example: port 8080 with sharing off gives "8080" and the no string as the first two
            // row values.
            var values = new String[] {port + "", getString(isShare ? R.string.yes : R.string.no),
                    shareDir, uploadDir};
            final int[] detailIcon = new int[]{R.drawable.ic_server_port, R.drawable.ic_server_share,
                    R.drawable.ic_server_share_folder, R.drawable.ic_server_upload_folder};

            final var items = new ArrayList<ServerSetting>();
            for(int i = 0; i < titles.length; ++i) {
                var item = new ServerSetting();
                item.title = titles[i];
                item.value = values[i];
                item.icon = detailIcon[i];
                // Every row carries the same checked flag, which is the global share setting.
                item.checked = isShare;
                items.add(item);
            }

            RecyclerView serverSettingsList = binding.settingsList;
            serverSettingsList.setLayoutManager(new LinearLayoutManager(this));
            serverSettingsList.addItemDecoration(new ItemSpacingDecoration(this));

            adapter = new ServerSettingsAdapter(this, items);
            serverSettingsList.setAdapter(adapter);

            // "0000" is both the default when no password is stored and the value that reveals the
            // initial-password label below.
            String val = PreferenceManager.getDefaultSharedPreferences(this).
                    getString("password", "0000");
            String usr = Preferences.getUserName(this);
            binding.username.setText(usr);
            binding.password.setText(val);
            // Watchers are attached after setText so that filling in the stored values does not
            // trigger them.
            binding.username.addTextChangedListener(new UsernameWatcher(this));
            binding.password.addTextChangedListener(new PasswordWatcher(this));
            if(val.equals("0000")) {
                binding.initialPassword.setVisibility(View.VISIBLE);
            }
            // Constructed with this activity and not kept in any field.
            new SoftKeyboardWatcher(this);

            // Runs on a new thread, and onCreate returns without waiting for it.
            Runnable checker = new StorageCheckTask(this);
            new Thread(checker).start();
            return;
        }
        // Reached only through a break above; the message names the first view that was not found.
        throw new NullPointerException("Missing required view with ID: "
                .concat(root.getResources().getResourceName(missingId)));
    }
}
