/*
 * Long-pressing a transfer row shows a small menu popup centered above the pressed view. The popup
 * is measured before it is shown so its size is known for placement. Its clear entry hands off to
 * TransferDeleteClickListener, and its clear-all entry to DeleteAllClickListener; both also
 * receive the popup.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;

import app.model.TransferItem;

public final class TransferMenuLongClickListener implements View.OnLongClickListener {

    public final TransferAdapter adapter;
    public final TransferAdapter.TransferViewHolder holder;

    public TransferMenuLongClickListener(TransferAdapter adapter, TransferAdapter.TransferViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        int position = holder.getAdapterPosition();
        // A row that has left the adapter reports NO_POSITION, and returning false leaves that
        // long press unconsumed.
        if (position == RecyclerView.NO_POSITION) return false;
        TransferAdapter transferAdapter = adapter;
        TransferItem item = transferAdapter.transfers.get(position);
        Context context = transferAdapter.context;
        LayoutInflater inflater = LayoutInflater.from(context);

        View menuView = inflater.inflate(R.layout.window_transfer_menu, null);
        int menuWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int menuHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The last argument makes the popup focusable, so it takes input while shown.
        PopupWindow popup = new PopupWindow(menuView, menuWidth, menuHeight, true);
        Drawable background = new ColorDrawable(Color.TRANSPARENT);
        popup.setBackgroundDrawable(background);

        // The menu is measured with an unspecified spec so its natural size is known before it is
        // attached to any window.
        menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = menuView.getMeasuredWidth();
        int height = menuView.getMeasuredHeight();

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // x centers the menu on the pressed view, and y puts the menu's bottom edge at the view's
        // top. For example, a view at x 100 with width 200 and a menu width of 80 gives x = 100 +
        // 100 - 40 = 160.
        int x = location[0] + v.getWidth() / 2 - width / 2;
        int y = location[1] - height;
        popup.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        popup.update();

        View clearView = menuView.findViewById(R.id.transfer_clear);
        clearView.setOnClickListener(new TransferDeleteClickListener(transferAdapter, item, popup));
        View clearAllView = menuView.findViewById(R.id.transfer_clear_all);
        clearAllView.setOnClickListener(new DeleteAllClickListener(transferAdapter, popup));
        return true;
    }
}
