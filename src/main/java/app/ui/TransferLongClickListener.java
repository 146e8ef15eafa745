/*
 * On a long press of a FileListAdapter row, shows the window_downloads_menu popup centered above
 * the row. Its two entries are wired to DeleteDownloadClickListener for the pressed item and to
 * DeleteAllDownloadsClickListener for the whole list, and both also receive the popup window.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;

import app.model.FileItem;

public final class TransferLongClickListener implements View.OnLongClickListener {

    public final FileListAdapter adapter;
    public final FileListAdapter.FileViewHolder viewHolder;

    public TransferLongClickListener(FileListAdapter adapter, FileListAdapter.FileViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onLongClick(View view) {
        int index = this.viewHolder.getAdapterPosition();
        // Returning false for an unbound holder leaves the long press unconsumed, so no popup
        // appears.
        if (index == RecyclerView.NO_POSITION) return false;
        FileListAdapter fileListAdapter = this.adapter;
        // The item is captured now, so the single-delete entry is tied to this FileItem object.
        FileItem item = fileListAdapter.items.get(index);
        View popupView = LayoutInflater.from(fileListAdapter.context).inflate(R.layout.window_downloads_menu, null);
        // true makes the popup focusable, so back and outside touches close it.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Measuring with 0, 0 (UNSPECIFIED) gives the popup's natural size before it is shown,
        // which the offsets below need.
        popupView.measure(0, 0);
        int width = popupView.getMeasuredWidth();
        int height = popupView.getMeasuredHeight();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int xOffset = width / 2;
        // x centers the popup on the row and y places its bottom at the row's top. For example, a
        // row at x 100 that is 400 wide, with a popup 200 wide, gives x = 100 + 200 - 100 = 200.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (location[0] + (view.getWidth() / 2)) - xOffset, location[1] - height);
        popupWindow.update();
        popupView.findViewById(R.id.downloads_clear).setOnClickListener(new DeleteDownloadClickListener(fileListAdapter, item, popupWindow));
        popupView.findViewById(R.id.downloads_clear_all).setOnClickListener(new DeleteAllDownloadsClickListener(fileListAdapter, popupWindow));
        return true;
    }
}
