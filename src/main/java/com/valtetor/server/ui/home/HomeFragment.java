/*
 * Builds the home screen and starts its background work. onCreateView looks up sixteen child views
 * by ID and wraps the root and eight of them in a HomeBinding. It then fills the storage card from
 * the external storage directory's free and total space, and attaches grid adapters for the view
 * model's categories and tools and a list adapter for recent files. The recent-file list starts
 * empty, and a MediaLoadTask that holds the same list and adapter is posted to run 300 ms later.
 * Each onResume starts a new worker thread that checks whether the server is reachable and sends
 * STATE_OK or -1 to handler, whose MessageCallback is given this fragment.
 */
package com.valtetor.server.ui.home;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import binding.HomeBinding;

import com.valtetor.server.R;
import com.valtetor.server.view.CircleProgressView;

import app.common.helpers.AppRegistrar;
import app.common.helpers.ColorUtils;
import app.common.helpers.FormatUtils;

import app.home.HomeViewModel;
import app.home.HomeViewModelFactory;
import app.home.MediaLoadTask;
import app.home.StoragePermissionClickListener;

import java.util.ArrayList;
import java.util.List;

import listeners.MessageCallback;

import app.model.CategoryItem;
import app.model.ToolItem;

import app.reader.settings.ItemSpacingDecoration;

import app.ui.CategoryAdapter;
import app.ui.ColoredFileAdapter;
import app.ui.ToolAdapter;

import views.ViewFinder;

/**
 * Home screen: storage usage card, category grid, tool grid and recent-file list. binding is built
 * in onCreateView and set to null in onDestroyView(), so code that runs after it sees null.
 */
public class HomeFragment extends Fragment {

    /**
     * Value the worker thread in onResume puts in Message.what when AppRegistrar.isServerReachable
     * returns true. Any other result is sent as -1.
     */
    public static final int STATE_OK = 0;
    /**
     * Obtained through a ViewModelProvider scoped to this fragment, so the factory is only asked
     * to build a new HomeViewModel when the fragment's store has none yet.
     */
    public HomeViewModel viewModel;
    public HomeBinding binding;



    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment, and throws
     * if that thread has none. Messages from the worker thread in onResume() are therefore handled on
     * that thread.
     */
    public final Handler handler = new Handler(new MessageCallback(2, this));


    @Override
    public final void onResume() {
        super.onResume();
        // Run the check off the main thread and report the result to the handler
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                // obtainMessage ties the message to handler, so sendMessage below queues it on the
                // handler's Looper instead of running MessageCallback on this worker thread.
                Message message = handler.obtainMessage();
                message.what = AppRegistrar.isServerReachable(requireActivity()) ? STATE_OK : -1;
                handler.sendMessage(message);
            }
        });
        // A new thread is started on every resume, so leaving and returning to the screen
        // repeatedly runs the reachability check again each time.
        thread.start();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // The factory receives the activity, and ViewModelProvider uses it only when no
        // HomeViewModel is stored for this fragment yet.
        HomeViewModelFactory factory = new HomeViewModelFactory(requireActivity());
        viewModel = new ViewModelProvider(this, factory).get(HomeViewModel.class);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, viewGroup, false);
        // i always holds the ID being checked at the moment, so when a lookup returns null the
        // exception at the end of the method names exactly that view. The nesting is checked from
        // outside in, and the first missing ID stops the chain.
        int i = R.id.ad;
        if (((LinearLayout)ViewFinder.findChildViewById(view, R.id.ad)) != null) {
            i = R.id.home_categories_file;
            if (((LinearLayout)ViewFinder.findChildViewById(view, R.id.home_categories_file)) != null) {
                i = R.id.home_categories_file_list;
                RecyclerView categoriesListView = (RecyclerView)ViewFinder.findChildViewById(view, R.id.home_categories_file_list);
                if (categoriesListView != null) {
                    i = R.id.home_external_storage_icon;
                    ImageView imageView = (ImageView)ViewFinder.findChildViewById(view, R.id.home_external_storage_icon);
                    if (imageView != null) {
                        i = R.id.home_external_storage_title;
                        if (((TextView)ViewFinder.findChildViewById(view, R.id.home_external_storage_title)) != null) {
                            i = R.id.home_external_storage_value;
                            TextView storageValue = (TextView)ViewFinder.findChildViewById(view, R.id.home_external_storage_value);
                            if (storageValue != null) {
                                i = R.id.home_recent_file;
                                if (((LinearLayout)ViewFinder.findChildViewById(view, R.id.home_recent_file)) != null) {
                                    i = R.id.home_recent_file_list;
                                    RecyclerView recentListView = (RecyclerView)ViewFinder.findChildViewById(view, R.id.home_recent_file_list);
                                    if (recentListView != null) {
                                        i = R.id.home_recent_file_title;
                                        if (((TextView)ViewFinder.findChildViewById(view, R.id.home_recent_file_title)) != null) {
                                            i = R.id.home_storage;
                                            RelativeLayout relativeLayout = (RelativeLayout)ViewFinder.findChildViewById(view, R.id.home_storage);
                                            if (relativeLayout != null) {
                                                i = R.id.home_storage_left;
                                                if (((RelativeLayout)ViewFinder.findChildViewById(view, R.id.home_storage_left)) != null) {
                                                    i = R.id.home_storage_percent_display;
                                                    TextView percentDisplay = (TextView)ViewFinder.findChildViewById(view, R.id.home_storage_percent_display);
                                                    if (percentDisplay != null) {
                                                        i = R.id.home_storage_percent_value;
                                                        CircleProgressView circleProgressView = (CircleProgressView)ViewFinder.findChildViewById(view, R.id.home_storage_percent_value);
                                                        if (circleProgressView != null) {
                                                            i = R.id.home_storage_right;
                                                            if (((RelativeLayout)ViewFinder.findChildViewById(view, R.id.home_storage_right)) != null) {
                                                                i = R.id.home_tools_file_list;
                                                                RecyclerView toolsListView = (RecyclerView)ViewFinder.findChildViewById(view, R.id.home_tools_file_list);
                                                                if (toolsListView != null) {
                                                                    i = R.id.home_tools_list;
                                                                    if (((LinearLayout)ViewFinder.findChildViewById(view, R.id.home_tools_list)) != null) {
                                                                        // The layout root must be a LinearLayout. Any other
                                                                        // root type makes this cast throw ClassCastException
                                                                        // even though every child view was found.
                                                                        LinearLayout root = (LinearLayout)view;
                                                                        binding = new HomeBinding(
                                                                                root,
                                                                                categoriesListView,
                                                                                imageView,
                                                                                storageValue,
                                                                                recentListView,
                                                                                relativeLayout,
                                                                                percentDisplay,
                                                                                circleProgressView,
                                                                                toolsListView);
                                                                        gridItemSize = FormatUtils.dpToPx(requireContext(), 48.0F);
                                                                        // Both sizes are in bytes and are read from the same
                                                                        // directory, one after the other.
                                                                        long freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
                                                                        long totalSpace = Environment.getExternalStorageDirectory().getTotalSpace();
                                                                        double total = totalSpace;
                                                                        double free = freeSpace;
                                                                        // The used fraction is computed in double and then
                                                                        // truncated. For example, 64 GB total and 16 GB free
                                                                        // gives (64 - 16) / 64 * 100 = 75.0, so percent is
                                                                        // 75, while 74.9 would become 74. If the total is 0
                                                                        // the ratio is NaN, and the int cast turns it into
                                                                        // 0.
                                                                        int percent = (int) ((total * 1.0 - free * 1.0) / total * 100.0);
                                                                        binding.homeExternalStorageIcon.setImageResource(R.drawable.ic_tool_storage);
                                                                        binding.homeExternalStorageIcon.setColorFilter(ColorUtils.getThemeColor(requireActivity(), R.attr.colorIcon1));
                                                                        // Shows used and total space as human-readable sizes
                                                                        // joined by a slash, with used computed as total
                                                                        // minus free so it matches the percent above.
                                                                        binding.homeExternalStorageValue.setText(String.format("%s/%s",
                                                                                Formatter.formatFileSize(requireActivity(), totalSpace - freeSpace),
                                                                                Formatter.formatFileSize(requireActivity(), totalSpace)));
                                                                        binding.homeStoragePercentValue.setProgress(percent);
                                                                        // "%d%%" prints the number followed by a literal
                                                                        // percent sign, so 75 is shown as "75%".
                                                                        binding.homeStoragePercentDisplay.setText(String.format("%d%%", Integer.valueOf(percent)));
                                                                        // The listener gets this fragment rather than a
                                                                        // view, so it can reach the fragment's methods and
                                                                        // fields when the storage card is tapped.
                                                                        binding.homeStorage.setOnClickListener(new StoragePermissionClickListener(this));

                                                                        RecyclerView categoryList = binding.homeCategoriesFileList;
                                                                        requireContext();
                                                                        // GridLayoutManager extends LinearLayoutManager, so
                                                                        // it can be held in that type. With 5 spans and
                                                                        // vertical orientation, categories fill rows of five
                                                                        // and the grid scrolls downward.
                                                                        LinearLayoutManager categoryManager = new GridLayoutManager(requireContext(), 5);
                                                                        categoryManager.setOrientation(RecyclerView.VERTICAL);
                                                                        categoryList.setLayoutManager(categoryManager);
                                                                        // getValue returns whatever the LiveData holds right
                                                                        // now, so the category list must already be set when
                                                                        // the view model is built. Later changes are not
                                                                        // observed here.
                                                                        List<CategoryItem> categories = viewModel.categories.getValue();
                                                                        categoryList.setAdapter(new CategoryAdapter(requireContext(), categories));

                                                                        RecyclerView toolList = binding.homeToolsFileList;
                                                                        requireContext();
                                                                        // Same layout as the category grid but with 4
                                                                        // columns.
                                                                        LinearLayoutManager toolManager = new GridLayoutManager(requireContext(), 4);
                                                                        toolManager.setOrientation(RecyclerView.VERTICAL);
                                                                        toolList.setLayoutManager(toolManager);
                                                                        List<ToolItem> tools = viewModel.tools.getValue();
                                                                        // The ToolAdapter is both attached to the tool grid
                                                                        // and kept in recentAdapter, so other code holding
                                                                        // the fragment can reach that adapter.
                                                                        toolList.setAdapter(recentAdapter = new ToolAdapter(requireContext(), tools));

                                                                        RecyclerView recentList = binding.homeRecentFileList;
                                                                        requireActivity();
                                                                        // The recent files are shown as a plain vertical
                                                                        // list with the same spacing decoration used in
                                                                        // AboutFragment.
                                                                        recentList.setLayoutManager(new LinearLayoutManager(requireActivity()));
                                                                        recentList.addItemDecoration(new ItemSpacingDecoration(requireActivity()));
                                                                        // The adapter and MediaLoadTask get this same list
                                                                        // object, so the list is empty when the adapter is
                                                                        // attached and holds no files before the task runs.
                                                                        ArrayList files = new ArrayList<>();
                                                                        ColoredFileAdapter fileAdapter = new ColoredFileAdapter(requireContext(), files);
                                                                        fileAdapter.viewMode = 1;
                                                                        recentList.setAdapter(fileAdapter);
                                                                        // Fill the recent list shortly after the view is created
                                                                        new Handler().postDelayed(new MediaLoadTask(this, files, fileAdapter), 300L);
                                                                        AppRegistrar.getChannel(requireActivity()).equals("Google");
                                                                        // Only returned when all sixteen lookups succeeded
                                                                        // and binding is non-null.
                                                                        return root;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returned null. getResourceName turns i into
        // the full package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public ToolAdapter recentAdapter;
    public int gridItemSize;


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, for example on the back stack, so clearing binding
        // releases the view tree. Code that runs later must check for null.
        binding = null;
    }
}
