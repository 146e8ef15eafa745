package com.valtetor.server.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows the popup again once its content has been laid out, so that it sits
 * centred above the anchor using the real content height.
 */
public final class PopupPositioner implements Runnable {

  public final View contentView;
  public final PopupWindow popupWindow;
  public final View anchor;
  public final int[] location;
  public final int measuredWidth;

  public PopupPositioner(View contentView, PopupWindow popupWindow, View anchor, int[] location, int measuredWidth) {
    this.contentView = contentView;
    this.popupWindow = popupWindow;
    this.anchor = anchor;
    this.location = location;
    this.measuredWidth = measuredWidth;
  }

  @Override
  public final void run() {
    popupWindow.dismiss();
    // location is the anchor position captured before posting and is not re-read here, so the x
    // and y come from that earlier position.
    popupWindow.showAtLocation(
        anchor, 
        Gravity.NO_GRAVITY, 
        location[0] + anchor.getWidth() / 2 - measuredWidth / 2, 
        location[1] - contentView.getHeight()
    );
    popupWindow.update();
  }
}
