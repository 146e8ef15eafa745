package app.reader.menu;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import navigation.Destination;
import navigation.HostNavigationController;
import navigation.NavigationController;
import runtime.Checks;
import util.DateFormatter;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;

/**
 * Keeps the checked state of a NavigationView's menu in step with the current destination. The
 * view is held weakly, so this listener does not keep it alive.
 */
public final class NavigationMenuSync implements NavigationController.DestinationChangedListener {

    @Override
    public final void onDestinationChanged(NavigationController controller, Destination destination, Bundle arguments) {
        Checks.checkParameterNotNull(controller, "controller");
        Checks.checkParameterNotNull(destination, "destination");
        NavigationView viewOrNull = (NavigationView) this.navigationView.get();
        if (viewOrNull == null) {
            // The view is gone, so stop listening
            NavigationController navController = this.controller;
            navController.destinationChangedListeners.remove(this);
        } else {
            Menu view = viewOrNull.getMenu();
            Checks.checkExpressionNotNull(view, "view.menu");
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
                    Checks.sanitizeStackTrace(Checks.class.getName(), illegalStateException);
                    throw illegalStateException;
                }
                selected = DateFormatter.matchesDestination(destination, item.getItemId());
                item.setChecked(selected);
            }
        }
    }

    public NavigationMenuSync(WeakReference<NavigationView> navigationView, HostNavigationController controller) {

        this.navigationView = navigationView;
        this.controller = controller;
    }
    public final WeakReference<NavigationView> navigationView;
    public final NavigationController controller;
}
