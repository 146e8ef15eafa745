/*
 * Keeps a NavigationView's menu check marks in step with the current navigation destination. On
 * each destination change, an item is checked when DateFormatter.matchesDestination accepts its id
 * for that destination, and every other item is unchecked. The view is held weakly. Once it has
 * been collected, the listener unregisters itself from the controller it was built with.
 */
package app.reader.menu;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavHostController;

import app.util.DateFormatter;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.util.Objects;

public final class NavigationMenuSync implements NavController.OnDestinationChangedListener {

    @Override
    public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        Objects.requireNonNull(controller, "controller");
        Objects.requireNonNull(destination, "destination");
        NavigationView viewOrNull = this.navigationView.get();
        if (viewOrNull == null) {
            // The view is gone, so stop listening
            this.controller.removeOnDestinationChangedListener(this);
        } else {
            Menu menu = viewOrNull.getMenu();
            Objects.requireNonNull(menu, "view.menu");
            int size = menu.size();
            boolean selected;
            // Every item is set, not just the matching one, so whatever was checked before is
            // cleared in the same pass.
            for(int i = 0; i < size; ++i) {
                MenuItem item = menu.getItem(i);

                if(item == null)
                {
                    throw new IllegalStateException("getItem(index) must not be null");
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
    /**
     * Weak, so this registered listener does not by itself keep the view from being garbage
     * collected.
     */
    public final WeakReference<NavigationView> navigationView;
    /**
     * Used for unregistering, in place of the controller passed to each callback.
     */
    public final NavController controller;
}
