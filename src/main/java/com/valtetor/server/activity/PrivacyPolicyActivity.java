/*
 * Opens a web page inside the app, with its address taken from the "url" intent extra, using a
 * WebView that has JavaScript enabled. onCreate inflates the layout and looks up the app bar, the
 * WebView and the toolbar in turn, and builds the binding only if all three are found; otherwise
 * it throws and names the view that is missing. The toolbar's title and up arrow are tinted with
 * the theme color, and the up arrow closes the screen.
 */
package com.valtetor.server.activity;

import views.PrivacyPolicyBinding;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import views.ViewFinder;
import app.common.helpers.ColorUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;

import java.util.Objects;

public class PrivacyPolicyActivity extends AppCompatActivity {
    public PrivacyPolicyBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        View root = getLayoutInflater().inflate(R.layout.activity_privacy_policy, null, false);
        // Each nested lookup first advances missingId to its own view, so a failed lookup leaves
        // that view's id for the error message.
        int missingId = R.id.app_bar_privacy_policy;
        AppBarLayout appBar = (AppBarLayout) ViewFinder.findChildViewById(root, R.id.app_bar_privacy_policy);
        if (appBar != null) {
            missingId = R.id.browser;
            WebView browser = (WebView) ViewFinder.findChildViewById(root, R.id.browser);
            if (browser != null) {
                missingId = R.id.toolbar;
                Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(root, R.id.toolbar);
                if (toolbar != null) {
                    binding = new PrivacyPolicyBinding((RelativeLayout) root, appBar, browser, toolbar);
                }
            }
        }
        if (binding == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
        }
        setContentView(root);
        setSupportActionBar((Toolbar) binding.toolbar);
        setTitle(R.string.privacy_policy);
        // The same theme color tints the title and, once made opaque, the navigation icon.
        int iconColor = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
        ((Toolbar) binding.toolbar).setTitleTextColor(iconColor);
        ActionBar supportActionBar = getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        ((Toolbar) binding.toolbar).getNavigationIcon().setColorFilter(ColorUtils.toOpaqueColor(iconColor), PorterDuff.Mode.SRC_ATOP);
        ((WebView) binding.browser).getSettings().setJavaScriptEnabled(true);
        ((WebView) binding.browser).loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
