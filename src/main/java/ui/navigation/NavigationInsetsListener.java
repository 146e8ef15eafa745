package ui.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.navigation.NavigationView;

/**
 * Runs after every layout pass and recomputes the top padding and both inset foregrounds from
 * where the view currently sits on screen.
 */
public final class NavigationInsetsListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NavigationView navigationView;
    public final int[] location = new int[2];
    // Whether the view sat at the screen top on the last pass; a new view counts as at the top
    public boolean atScreenTop = true;

    public NavigationInsetsListener(NavigationView view) {
        this.navigationView = view;
    }
    @Override
    public final void onGlobalLayout() {
        Activity activity;
        NavigationView navigationView = this.navigationView;
        navigationView.getLocationOnScreen(location);
        int locationY = location[1];
        int topPadding = 0;
        // The view counts as at the screen top only when its on-screen Y is exactly 0.
        boolean atTop = locationY == 0;
        // Padding changes only when the top state flips, so repeated layout passes leave it
        // untouched.
        if (this.atScreenTop != atTop) {
            this.atScreenTop = atTop;
            // The top inset goes into padding only when there is no header view; otherwise the top
            // padding is 0.
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(navigationView);
            if (navigationView.getHeaderCount() == 0 && this.atScreenTop && insets != null) {
                topPadding = insets.getSystemWindowInsetTop();
            }
            // the menu list
            View view = navigationView.getChildAt(0);
            view.setPadding(0, topPadding, 0, view.getPaddingBottom());
        }
        // The top foreground follows the current position on every pass, not only when the state
        // flips.
        navigationView.setDrawTopInsetForeground(atTop);
        // Walk the context wrappers up to the hosting activity, if any
        Context context = navigationView.getContext();
        while (true) {
            if (!(context instanceof ContextWrapper)) {
                activity = null;
                break;
            } else if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            } else {
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        // With no Activity in the chain, the bottom foreground keeps whatever was set before.
        if (activity != null) {
            // Window.getNavigationBarColor needs API 21.
            boolean atLeastLollipop = Build.VERSION.SDK_INT >= 21;
            if (atLeastLollipop) {
                // The bottom foreground is drawn only when this view is as tall as the content
                // area and the navigation bar colour is not fully transparent.
                boolean fillsContent = activity.findViewById(android.R.id.content).getHeight() == navigationView.getHeight();
                boolean navBarVisible = Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
                boolean drawBottom = true;
                if (!fillsContent || !navBarVisible) {
                    drawBottom = false;
                }
                navigationView.setDrawBottomInsetForeground(drawBottom);
            }
        }
    }
}
