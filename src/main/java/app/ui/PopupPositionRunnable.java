/*
 * Re-shows the popup above the anchor and centred on it. It uses the content view's height as it
 * is at run time, so it must run after that view has been laid out.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public final class PopupPositionRunnable implements Runnable {
    public final View contentView;
    public final PopupWindow popup;
    public final View anchor;
    public final int[] location;
    public final int xOffset;

    public PopupPositionRunnable(View contentView, PopupWindow popup, View anchor, int[] location, int xOffset) {
        this.contentView = contentView;
        this.popup = popup;
        this.anchor = anchor;
        this.location = location;
        this.xOffset = xOffset;
    }

    @Override
    public final void run() {
        this.popup.dismiss();
        // 重新设置位置和大小
        this.popup.showAtLocation(this.anchor, Gravity.NO_GRAVITY,
                this.location[0] + this.anchor.getWidth() / 2 - this.xOffset / 2,
                this.location[1] - this.contentView.getHeight());
        this.popup.update();
    }
}
