package com.valtetor.server.activity;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

/**
 * Shows a WebView for the URL passed in the "url" extra, under a toolbar titled with the app name.
 */
public class BrowserActivity extends AppCompatActivity {
  public PrivacyPolicyBinding binding;
  
  @Override
  public final void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    if (Build.VERSION.SDK_INT >= 23) {
      getWindow().addFlags(-2147483648);
      getWindow().getDecorView().setSystemUiVisibility(8192);
    } 
    View view = getLayoutInflater().inflate(R.layout.activity_browser, null, false);
    // i holds the id being looked up, so the exception below names the first missing view.
    int i = R.id.app_bar_browser;
    AppBarLayout localAppBarLayout = (AppBarLayout) ViewFinder.findChildViewById(view, R.id.app_bar_browser);
    if (localAppBarLayout != null) {
      i = R.id.browser;
      WebView localWebView = (WebView) ViewFinder.findChildViewById(view, R.id.browser);
      if (localWebView != null) {
        i = R.id.toolbar;
        Toolbar localToolbar = (Toolbar) ViewFinder.findChildViewById(view, R.id.toolbar);
        if (localToolbar != null) {
          RelativeLayout localRelativeLayout = (RelativeLayout) view;
          this.binding = new PrivacyPolicyBinding(localRelativeLayout, localAppBarLayout, localWebView, localToolbar);
          setContentView(localRelativeLayout);
          // The binding holds the root, app bar, web view and toolbar.
          setSupportActionBar((Toolbar)this.binding.toolbar);
          setTitle(R.string.app_name);
          int j = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
          ((Toolbar)this.binding.toolbar).setTitleTextColor(j);
          ActionBar actionBar = getSupportActionBar();
          Objects.requireNonNull(actionBar);
          actionBar.setDisplayHomeAsUpEnabled(true);
          ((Toolbar)this.binding.toolbar).getNavigationIcon()
            .setColorFilter(ColorUtils.toOpaqueColor(j), PorterDuff.Mode.SRC_ATOP);
          ((WebView)this.binding.browser).getSettings().setJavaScriptEnabled(true);
          ((WebView)this.binding.browser).loadUrl(getIntent().getStringExtra("url"));
          // Returning skips the missing-view exception below.
          return;
        } 
      } 
    } 
    String message = String.format("Missing required view with ID: %s", new Object[] { view.getResources().getResourceName(i) });
    throw new NullPointerException(message);
  }
  
  @Override
  @SuppressLint({"NonConstantResourceId"})
  public final boolean onOptionsItemSelected(MenuItem paramMenuItem) {
    // 16908332 is android.R.id.home, the up button. Every item returns true, so none reaches the
    // default handling.
    if (paramMenuItem.getItemId() == 16908332)
      finish(); 
    return true;
  }
}
