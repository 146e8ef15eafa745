package app.reader.menu;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavHostController;

import app.util.DateFormatter;
import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;

/**
 * Keeps the checked state of a NavigationView's menu in step with the current destination. The
 * view is held weakly, so this listener does not keep it alive.
 */
public final class NavigationMenuSync implements NavController.OnDestinationChangedListener {

    @Override
    public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        Intrinsics.checkNotNullParameter(controller, "controller");
        Intrinsics.checkNotNullParameter(destination, "destination");
        NavigationView viewOrNull = (NavigationView) this.navigationView.get();
        if (viewOrNull == null) {
            // The view is gone, so stop listening
            NavController navController = this.controller;
            navController.removeOnDestinationChangedListener(this);
        } else {
            Menu view = viewOrNull.getMenu();
            Intrinsics.checkNotNullExpressionValue(view, "view.menu");
            int size = view.size();
            boolean selected;
            // Every item is set on each change, so an item matching a previous destination is
            // unchecked again.
            for(int i = 0; i < size; ++i) {
                MenuItem item = view.getItem(i);

                // A null item aborts with IllegalStateException, and the items before it have
                // already been updated.
                if(item == null)
                {
                    IllegalStateException illegalStateException = new IllegalStateException("getItem(index) must not be null");
                    throw illegalStateException;
                }
                selected = DateFormatter.matchesDestination(destination, item.getItemId());
                item.setChecked(selected);
            }
        }
    }

    public NavigationMenuSync(WeakReference<NavigationView> navigationView, NavHostController controller) {

        this.navigationView = navigationView;
        this.controller = controller;
    }
    public final WeakReference<NavigationView> navigationView;
    public final NavController controller;
}
