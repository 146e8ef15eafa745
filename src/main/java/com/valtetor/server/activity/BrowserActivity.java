/*
 * Shows a web page in an embedded WebView under a tinted toolbar. onCreate looks up the app bar,
 * the web view and the toolbar by ID, recording each ID before its lookup, so a missing view
 * produces an exception that names it. With all three found, it builds a binding, enables the up
 * button, which finishes the activity, and loads the URL from the intent's "url" extra with
 * JavaScript enabled.
 */
package com.valtetor.server.activity;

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

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;

import app.common.helpers.ColorUtils;

import views.PrivacyPolicyBinding;

import java.util.Objects;

import views.ViewFinder;

public class BrowserActivity extends AppCompatActivity {
  public PrivacyPolicyBinding binding;
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= 23) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    } 
    View view = getLayoutInflater().inflate(R.layout.activity_browser, null, false);
    // i holds the ID being looked up and is read only by the error message after the nested
    // checks.
    int i = R.id.app_bar_browser;
    AppBarLayout appBar = (AppBarLayout) ViewFinder.findChildViewById(view, R.id.app_bar_browser);
    if (appBar != null) {
      i = R.id.browser;
      WebView browser = (WebView) ViewFinder.findChildViewById(view, R.id.browser);
      if (browser != null) {
        i = R.id.toolbar;
        Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(view, R.id.toolbar);
        if (toolbar != null) {
          RelativeLayout rootLayout = (RelativeLayout) view;
          this.binding = new PrivacyPolicyBinding(rootLayout, appBar, browser, toolbar);
          setContentView(rootLayout);
          // The binding holds the root, app bar, web view and toolbar.
          setSupportActionBar(this.binding.toolbar);
          setTitle(R.string.app_name);
          int iconColor = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
          this.binding.toolbar.setTitleTextColor(iconColor);
          ActionBar actionBar = getSupportActionBar();
          Objects.requireNonNull(actionBar);
          actionBar.setDisplayHomeAsUpEnabled(true);
          // Tinted with the opaque form of the title colour, relying on the navigation icon that
          // setDisplayHomeAsUpEnabled supplies.
          this.binding.toolbar.getNavigationIcon()
            .setColorFilter(ColorUtils.toOpaqueColor(iconColor), PorterDuff.Mode.SRC_ATOP);
          // JavaScript is enabled before loadUrl, so the setting already applies to the first page
          // loaded.
          this.binding.browser.getSettings().setJavaScriptEnabled(true);
          this.binding.browser.loadUrl(getIntent().getStringExtra("url"));
          return;
        } 
      } 
    } 
    // Reached only when a lookup failed, and getResourceName expands the stored ID into its full
    // resource name.
    String message = String.format("Missing required view with ID: %s", new Object[] { view.getResources().getResourceName(i) });
    throw new NullPointerException(message);
  }
  
  @Override
  @SuppressLint({"NonConstantResourceId"})
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Home is the up button. Every item returns true, so none reaches the
    // default handling.
    if (item.getItemId() == android.R.id.home)
      finish(); 
    return true;
  }
}
