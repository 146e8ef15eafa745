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

import holder.Quadruple;

import java.util.Objects;

import util.ViewUtils;

/**
 * Shows a WebView for the URL passed in the "url" extra, under a toolbar titled with the app name.
 */
public class BrowserActivity extends AppCompatActivity {
  public Quadruple binding;
  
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
    AppBarLayout localAppBarLayout = (AppBarLayout) ViewUtils.findChildViewById(view, R.id.app_bar_browser);
    if (localAppBarLayout != null) {
      i = R.id.browser;
      WebView localWebView = (WebView) ViewUtils.findChildViewById(view, R.id.browser);
      if (localWebView != null) {
        i = R.id.toolbar;
        Toolbar localToolbar = (Toolbar) ViewUtils.findChildViewById(view, R.id.toolbar);
        if (localToolbar != null) {
          RelativeLayout localRelativeLayout = (RelativeLayout) view;
          this.binding = new Quadruple(localRelativeLayout, localAppBarLayout, localWebView, localToolbar);
          setContentView(localRelativeLayout);
          // The Quadruple holds the root, app bar, web view and toolbar in that order, so third is
          // the WebView and fourth is the Toolbar.
          setSupportActionBar((Toolbar)this.binding.fourth);
          setTitle(R.string.app_name);
          int j = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
          ((Toolbar)this.binding.fourth).setTitleTextColor(j);
          ActionBar actionBar = getSupportActionBar();
          Objects.requireNonNull(actionBar);
          actionBar.m(true);
          ((Toolbar)this.binding.fourth).getNavigationIcon()
            .setColorFilter(ColorUtils.toOpaqueColor(j), PorterDuff.Mode.SRC_ATOP);
          ((WebView)this.binding.third).getSettings().setJavaScriptEnabled(true);
          ((WebView)this.binding.third).loadUrl(getIntent().getStringExtra("url"));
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
