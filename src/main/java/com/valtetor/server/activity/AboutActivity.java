/*
 * Builds the about screen by inflating its layout, looking up five required views one at a time,
 * and wrapping them in a binding that becomes the content view. Before each lookup the code stores
 * the ID it is about to try in n. If any view is absent, control falls out of the nested checks
 * and an exception names that ID. Once bound, the toolbar is tinted with the theme icon colour.
 * The three text views are then filled with an HTML link string that has a click listener, the app
 * name with its version, and HTML content.
 */
package com.valtetor.server.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ui.binding.ToolbarTitleBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;

import app.common.helpers.ColorUtils;

import java.util.Objects;

import listener.AboutLinkClickListener;

import views.ViewFinder;

public class AboutActivity extends AppCompatActivity {
  public ToolbarTitleBinding binding;
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both flags are set only from API 23, where the light status bar flag exists.
    if (Build.VERSION.SDK_INT >= 23) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    } 
    View view = getLayoutInflater().inflate(R.layout.activity_about, null, false);
    // n always holds the ID of the view being looked up, and the message built after the nested
    // checks reads it to name the first missing view.
    int n = R.id.about_beian;
    TextView textView = (TextView) ViewFinder.findChildViewById(view, R.id.about_beian);
    if (textView != null) {
      n = R.id.about_content;
      TextView textView1 = (TextView) ViewFinder.findChildViewById(view, R.id.about_content);
      if (textView1 != null) {
        n = R.id.about_title;
        TextView textView2 = (TextView) ViewFinder.findChildViewById(view, R.id.about_title);
        if (textView2 != null) {
          n = R.id.app_bar_about;
          AppBarLayout appBarLayout = (AppBarLayout) ViewFinder.findChildViewById(view, R.id.app_bar_about);
          if (appBarLayout != null) {
            n = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(view, R.id.toolbar);
            if (toolbar != null) {
              // Reaching this point means all five lookups succeeded, so the cast assumes the
              // inflated root is a LinearLayout.
              LinearLayout linearLayout = (LinearLayout) view;
              this.binding = new ToolbarTitleBinding(linearLayout, textView, textView1, textView2, toolbar);
              setContentView(linearLayout);
              setSupportActionBar(this.binding.toolbar);
              setTitle(R.string.about_item_description);
              // n is reused to hold the icon colour once the lookup IDs are no longer needed.
              n = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
              this.binding.toolbar.setTitleTextColor(n);
              ActionBar actionBar = getSupportActionBar();
              // Throws NullPointerException if no support action bar exists, which the
              // setSupportActionBar call just above should have installed.
              Objects.requireNonNull(actionBar);
              actionBar.setDisplayHomeAsUpEnabled(true);
              // The navigation icon exists because the up button was just enabled, and it gets the
              // opaque form of the same colour as the title.
              this.binding.toolbar.getNavigationIcon().setColorFilter(
                  ColorUtils.toOpaqueColor(n), PorterDuff.Mode.SRC_ATOP);
              // The locals are reassigned from the binding's fields, so from here each local names
              // the view the binding exposes under that field, not the one it held during lookup.
              textView2 = this.binding.count;
              Spanned spanned = Html.fromHtml(getString(R.string.about_beian));
              textView = this.binding.title;
              textView.setText(spanned);
              textView.setOnClickListener(new AboutLinkClickListener(this));
              textView1 = this.binding.subtitle;
              PackageManager packageManager = getPackageManager();
              String versionName;
              try {
                versionName = packageManager
                    .getPackageInfo(getPackageName(), 0)
                    .versionName;
              } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                nameNotFoundException.printStackTrace();
                versionName = "1.0.0";
              } 
              // The version string resource acts as a format with two arguments, the app name
              // first and then the version name.
              textView2.setText(String.format(getString(R.string.version),
                  new Object[] {getString(R.string.app_name), versionName}));
              textView1.setText(Html.fromHtml(getString(R.string.about_content)));
              return;
            } 
          } 
        } 
      } 
    } 
    // This is reached only when a lookup returned null, and getResourceName turns the stored ID
    // into its full resource name for the message.
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Missing required view with ID: ");
    Resources resources = view.getResources();
    stringBuilder.append(resources.getResourceName(n));
    throw new NullPointerException(stringBuilder.toString());
  }
  
  @Override
  @SuppressLint({"NonConstantResourceId"})
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Home is the toolbar's up button. Every item returns true, so none is
    // passed on.
    if (item.getItemId() == android.R.id.home)
      finish(); 
    return true;
  }
}
