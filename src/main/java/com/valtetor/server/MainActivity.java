package com.valtetor.server;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.valtetor.server.ui.home.HomeFragment;
import com.valtetor.server.ui.other.AboutFragment;

import org.json.JSONObject;

import java.util.HashMap;

import app.common.helpers.AppRegistrar;
import app.listeners.MessageHandler;
import tasks.AuthStore;

/**
 * The start: a drawer holding Home (the start page) and About, and the first-start registration.
 */
public class MainActivity extends AppCompatActivity {
    public DrawerLayout drawer;
    public NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                show(item.getItemId());
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });
        if (savedInstanceState == null) {
            show(R.id.nav_home);
        }
        register();
    }

    /**
     * Titles the screen after the checked drawer item, which a recreated screen has restored by now.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(navigationView.getCheckedItem().getTitle());
    }

    /**
     * Shows the page of a drawer item and checks that item.
     */
    public void show(int itemId) {
        Fragment page = itemId == R.id.nav_about ? new AboutFragment() : new HomeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, page).commit();
        navigationView.setCheckedItem(itemId);
        setTitle(navigationView.getMenu().findItem(itemId).getTitle());
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On a first start (no "INSTALL" preference) registers the app once, off the main thread;
     * MessageHandler key 2 stores the answer.
     */
    public void register() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getBoolean("INSTALL", false)) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper(),
                new MessageHandler(2, new AuthStore(getApplicationContext())));
        final JSONObject deviceInfo = AppRegistrar.buildDeviceInfo(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("ai", deviceInfo.optString("ai"));
                try {
                    JSONObject answer = new JSONObject(AppRegistrar.sendRegisterRequest(params));
                    String[] pairs = new String[]{answer.getString("uid"),
                            answer.getString("access_key"), answer.getString("access_token")};
                    handler.obtainMessage(0, pairs).sendToTarget();
                } catch (Exception e) {
                    // Not registered: the next start tries again.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
