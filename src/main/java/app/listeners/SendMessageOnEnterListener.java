/*
 * Sends the chat input from the keyboard. On the IME send or done action, or an Enter key press,
 * it builds the same ChatMessage as SendMessageClickListener and shows it at the bottom of
 * MessageActivity's list. It then stores the message through TransferDatabase and clears the
 * input.
 */
package app.listeners;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.activity.MessageActivity;

import app.common.helpers.TransferDatabase;
import app.model.ChatMessage;

public final class SendMessageOnEnterListener implements TextView.OnEditorActionListener {
    public final MessageActivity activity;
    public final RecyclerView recyclerView;

    public SendMessageOnEnterListener(MessageActivity messageActivity, RecyclerView recyclerView) {
        this.activity = messageActivity;
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Action ids 4 and 6 are EditorInfo's IME_ACTION_SEND and IME_ACTION_DONE, and key code 66
        // with action 0 is KEYCODE_ENTER on ACTION_DOWN. Any other event returns without sending,
        // so an Enter key release does not send a second time.
        if (i != 4 && i != 6 && (keyEvent == null || 66 != keyEvent.getKeyCode() || keyEvent.getAction() != 0)) {
            return true;
        }
        String content = ((EditText) this.activity.binding.rateView).getText().toString();
        if (!"".equals(content)) {
            ChatMessage message = new ChatMessage();
            System.currentTimeMillis();
            message.message = content;
            message.messageType = 0;
            message.deviceName = Build.MODEL;
            // deviceId joins brand, a dash, product and device, e.g. "Brand-proddev", matching the
            // click listener so both paths tag messages alike.
            message.deviceId = Build.BRAND + "-" + Build.PRODUCT + Build.DEVICE;
            message.deviceType = "Android";
            message.owner = true;
            message.extData = "";
            message.status = 0;
            message.type = 0;
            // The row is shown before the database insert, so it stays in the list even if the
            // insert returns no positive id.
            this.activity.messages.add(message);
            this.activity.adapter.notifyItemRangeInserted(this.activity.messages.size() - 1, 1);
            this.recyclerView.scrollToPosition(this.activity.messages.size() - 1);
            int insertId = TransferDatabase.getInstance(this.activity).insertMessage(message);
            // lastMessageId and the message's id advance only for a positive insert id.
            if (insertId > 0) {
                this.activity.lastMessageId = insertId;
                message.id = insertId;
            }
            this.activity.binding.title.setVisibility(View.GONE);
            ((EditText) this.activity.binding.rateView).setText("");
        }
        // Returning true reports the action as handled on every path, so the framework's default
        // handling for the action does not run.
        return true;
    }
}
