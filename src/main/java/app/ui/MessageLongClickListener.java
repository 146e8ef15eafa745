/*
 * Opens a small action menu when a chat message is long-pressed. The menu is measured, then placed
 * centered just above the pressed view. Its clear, clear-all and copy entries are wired to
 * listeners that receive the adapter, the message (except clear-all) and the popup, so each of
 * them can close the popup.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valtetor.server.R;

public final class MessageLongClickListener implements View.OnLongClickListener {

  public final MessageAdapter owner;
  public final MessageAdapter.MessageViewHolder holder;

  @Override
  public boolean onLongClick(View v) {
    var adapter = this.owner;
    // The position is resolved at press time so that the menu acts on the message currently shown.
    int position = holder.getAdapterPosition();
    var item = adapter.messages.get(position);
    var inflater = LayoutInflater.from(adapter.context);
    var view = inflater.inflate(R.layout.window_message_menu, null);
    // A focusable popup receives touches and the back key.
    final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    // A background drawable must be set for a PopupWindow to draw, and to close on an outside
    // touch. A transparent one leaves only the menu layout visible.
    popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Measuring with UNSPECIFIED gives the menu's natural size before it is shown, which is needed
    // to position it.
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int popupWidth = view.getMeasuredWidth();
    int popupHeight = view.getMeasuredHeight();
    int[] location = new int[2];
    v.getLocationOnScreen(location);
    // Example: a view at screen x 100 and 200 px wide has its center at 200. A menu 120 px wide
    // then starts at x 140, and with the view's top at y 500 and an 80 px tall menu, it starts at
    // y 420.
    int screenX = location[0] + (v.getWidth() / 2);
    int screenY = location[1];
    // Center the popup horizontally above the pressed view
    popup.showAtLocation(v, Gravity.NO_GRAVITY, screenX - popupWidth / 2, screenY - popupHeight);
    popup.update();
    view.findViewById(R.id.message_clear).setOnClickListener(new MessageClearListener(adapter, item, popup));
    view.findViewById(R.id.message_clear_all).setOnClickListener(new ClearAllMenuListener(adapter, popup));
    view.findViewById(R.id.message_copy).setOnClickListener(new CopyMessageListener(adapter, item, popup));
    // Returning true consumes the long-press, so no ordinary click is delivered afterwards.
    return true;
  }

  public MessageLongClickListener(MessageAdapter owner, MessageAdapter.MessageViewHolder holder) {
    this.owner = owner;
    this.holder = holder;
  }
}
