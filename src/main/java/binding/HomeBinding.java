package binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.view.CircleProgressView;

/**
 * The views of fragment_home that HomeFragment uses.
 */
public final class HomeBinding {
    public final LinearLayout root;
    public final RecyclerView homeCategoriesFileList;
    public final ImageView homeExternalStorageIcon;
    public final TextView homeExternalStorageValue;
    public final RecyclerView homeRecentFileList;
    public final RelativeLayout homeStorage;
    public final TextView homeStoragePercentDisplay;
    public final CircleProgressView homeStoragePercentValue;
    public final RecyclerView homeToolsFileList;

    public HomeBinding(LinearLayout root, RecyclerView homeCategoriesFileList, ImageView homeExternalStorageIcon,
                       TextView homeExternalStorageValue, RecyclerView homeRecentFileList, RelativeLayout homeStorage,
                       TextView homeStoragePercentDisplay, CircleProgressView homeStoragePercentValue,
                       RecyclerView homeToolsFileList) {
        this.root = root;
        this.homeCategoriesFileList = homeCategoriesFileList;
        this.homeExternalStorageIcon = homeExternalStorageIcon;
        this.homeExternalStorageValue = homeExternalStorageValue;
        this.homeRecentFileList = homeRecentFileList;
        this.homeStorage = homeStorage;
        this.homeStoragePercentDisplay = homeStoragePercentDisplay;
        this.homeStoragePercentValue = homeStoragePercentValue;
        this.homeToolsFileList = homeToolsFileList;
    }
}
