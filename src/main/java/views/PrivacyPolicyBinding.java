/*
 * Holds final references to a page screen's root layout, app bar, WebView and toolbar, set once in
 * the constructor. This holder loads nothing into the WebView itself.
 */
package views;

import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The views of a web page screen: root, app bar, web view and toolbar.
 */
public final class PrivacyPolicyBinding {
    public final RelativeLayout root;
    public final AppBarLayout appBar;
    public final WebView browser;
    public final Toolbar toolbar;

    public PrivacyPolicyBinding(RelativeLayout root, AppBarLayout appBar, WebView browser, Toolbar toolbar) {
        this.root = root;
        this.appBar = appBar;
        this.browser = browser;
        this.toolbar = toolbar;
    }
}
