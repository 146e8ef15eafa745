/*
 * Inflates the browse-file layout and binds its views into one immutable holder. inflate looks up
 * each required child in a fixed order and stops at the first one that is absent, throwing a
 * NullPointerException that names that view's resource. The app bar and folder layout are checked
 * for presence but not kept as fields.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;

import views.ViewFinder;

public final class BrowseFileBinding {
    /**
     * The inflated layout root, cast from the inflated view.
     */
    public final RelativeLayout rootView;

    public final ImageView backButton;
    public final TextView currentDir;
    public final LinearLayout bottomMenu;
    public final RecyclerView fileList;
    public final RecyclerView operationList;
    public final Toolbar toolbar;

    public BrowseFileBinding(RelativeLayout rootView, ImageView backButton, TextView currentDir,
            LinearLayout bottomMenu, RecyclerView fileListView, RecyclerView operationListView, Toolbar toolbar) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.currentDir = currentDir;
        this.bottomMenu = bottomMenu;
        this.fileList = fileListView;
        this.operationList = operationListView;
        this.toolbar = toolbar;
    }

    public static BrowseFileBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and attachToRoot false, so the caller must attach rootView
        // itself, for example by setting it as content.
        View view = inflater.inflate(R.layout.activity_browse_file, null, false);
        // id tracks the view being looked up so a missing one can be named in the exception
        int id = R.id.app_bar_file_list;
        // The cast runs before the null check, so a view of another type under this ID throws
        // ClassCastException instead.
        if ((AppBarLayout) ViewFinder.findChildViewById(view, R.id.app_bar_file_list) != null) {
            // Each success moves id on to the next lookup before it runs, so on a null result id
            // still names the missing view: if current_dir is absent, id is R.id.current_dir.
            id = R.id.back_dir;
            ImageView backButton = (ImageView) ViewFinder.findChildViewById(view, R.id.back_dir);
            if (backButton != null) {
                id = R.id.current_dir;
                TextView currentDir = (TextView) ViewFinder.findChildViewById(view, R.id.current_dir);
                if (currentDir != null) {
                    id = R.id.dir_layout;
                    if ((RelativeLayout) ViewFinder.findChildViewById(view, R.id.dir_layout) != null) {
                        id = R.id.file_bottom_menu;
                        LinearLayout bottomMenu = (LinearLayout) ViewFinder.findChildViewById(view,
                                R.id.file_bottom_menu);
                        if (bottomMenu != null) {
                            id = R.id.file_list_recyclerView;
                            RecyclerView fileListView = (RecyclerView) ViewFinder.findChildViewById(view,
                                    R.id.file_list_recyclerView);
                            if (fileListView != null) {
                                id = R.id.file_operation_list;
                                RecyclerView operationListView = (RecyclerView) ViewFinder.findChildViewById(view,
                                        R.id.file_operation_list);
                                if (operationListView != null) {
                                    id = R.id.toolbar;
                                    Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(view, R.id.toolbar);
                                    if (toolbar != null) {
                                        // The root is cast to RelativeLayout, so the layout's top
                                        // element must be one.
                                        return new BrowseFileBinding((RelativeLayout) view, backButton, currentDir,
                                                bottomMenu, fileListView, operationListView, toolbar);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName gives the full
        // package:type/name string for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
