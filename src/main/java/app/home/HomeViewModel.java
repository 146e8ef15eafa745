/*
 * Holds the home screen's category and tool lists as LiveData, built once in the constructor from
 * string and drawable resources of the given activity. Both lists are fixed: five categories and
 * eight tools, published with setValue. Observers get them from the public fields. Because
 * setValue is used rather than postValue, LiveData requires the constructor to run on the main
 * thread.
 */
package app.home;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valtetor.server.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model.CategoryItem;
import app.model.ToolItem;

/**
 * Home运行时数据.
 */
public final class HomeViewModel extends ViewModel {

    /**
     * Set only in the constructor, to a list of five categories in a fixed order.
     */
    public final MutableLiveData<List<CategoryItem>> categories = new MutableLiveData<>();
    /**
     * Set only in the constructor, to eight tool entries in the order of toolTitles.
     */
    public final MutableLiveData<List<ToolItem>> tools = new MutableLiveData<>();

    public HomeViewModel(FragmentActivity context) {
        ArrayList<CategoryItem> categoryItems = new ArrayList<>();
        HashMap<String, CategoryItem> categoryMap = new HashMap<>();
        // The icons, names and keys arrays line up by index: entry i of each describes one
        // category. The loop is bounded by categoryKeys.length, so a shorter icons or names array
        // would throw ArrayIndexOutOfBoundsException.
        int[] categoryIcons = new int[]{R.drawable.ic_style_video, R.drawable.ic_style_music, R.drawable.ic_style_image, R.drawable.ic_style_doc, R.drawable.ic_style_app};
        String[] categoryNames = new String[]{context.getString(R.string.category_video),
                context.getString(R.string.category_audio),
                context.getString(R.string.category_photo),
                context.getString(R.string.category_doc),
                context.getString(R.string.category_app)};
        String[] categoryKeys = new String[]{"video", "audio", "image", "document", "app"};
        for (int i = 0; i < categoryKeys.length; i++) {
            CategoryItem item = new CategoryItem();
            item.name = categoryNames[i];
            item.icon = categoryIcons[i];
            // A repeated key would overwrite the earlier item. The map is keyed by key, so
            // duplicates are not allowed.
            categoryMap.put(categoryKeys[i], item);
        }
        // The display order is fixed by these explicit lookups, not by HashMap iteration order. A
        // key missing from categoryKeys would add a null entry here.
        categoryItems.add(categoryMap.get("video"));
        categoryItems.add(categoryMap.get("audio"));
        categoryItems.add(categoryMap.get("image"));
        categoryItems.add(categoryMap.get("document"));
        categoryItems.add(categoryMap.get("app"));
        categories.setValue(categoryItems);

        ArrayList<ToolItem> toolItems = new ArrayList<>();
        String toolStartName = context.getString(R.string.tool_start);
        String toolServerName = context.getString(R.string.tool_server);
        String toolScanName = context.getString(R.string.tool_scan);
        String toolStatisticName = context.getString(R.string.tool_statistic);
        String toolReaderName = context.getString(R.string.tool_reader);
        String toolWebDiskName = context.getString(R.string.tool_web_disk);

        // Titles and icons line up by index, and the loop is bounded by toolTitles.length. Here
        // statistic comes before scan, so the icon array must keep that same order.
        String[] toolTitles = new String[]{toolStartName, toolServerName, toolStatisticName, toolScanName, context.getString(R.string.tool_qrcode), context.getString(R.string.tool_message), context.getString(R.string.tool_transfer), context.getString(R.string.tool_download)};
        int[] toolIcons = new int[]{R.drawable.ic_tool_power, R.drawable.ic_tool_server, R.drawable.ic_tool_statistic, R.drawable.ic_tool_scan, R.drawable.ic_tool_qrcode, R.drawable.ic_tool_message, R.drawable.ic_tool_transfer, R.drawable.ic_tool_download};
        for (int j = 0; j < toolTitles.length; j++) {
            ToolItem item = new ToolItem();
            item.icon = toolIcons[j];
            item.label = toolTitles[j];
            toolItems.add(item);
        }
        // Published after the category list, so both are set by the time the constructor returns.
        tools.setValue(toolItems);
    }
}
