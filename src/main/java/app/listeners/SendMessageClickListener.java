/*
 * Sends the text typed in MessageActivity's input as a local chat message. It builds a ChatMessage
 * marked as owned by this device and appends it to the activity's messages list. It then notifies
 * the adapter of the new last row, scrolls to it, stores the message through TransferDatabase,
 * hides the title view and clears the input.
 */
package app.listeners;

import android.os.Build;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.activity.MessageActivity;

import app.common.helpers.TransferDatabase;
import app.model.ChatMessage;

public final class SendMessageClickListener implements View.OnClickListener {
    public final MessageActivity activity;
    public final RecyclerView recyclerView;

    @Override
    public void onClick(View view) {
        String content = ((EditText) this.activity.binding.rateView).getText().toString();
        // Only a completely empty input is ignored; text made of spaces is still sent.
        if (!"".equals(content)) {
            ChatMessage message = new ChatMessage();
            System.currentTimeMillis();
            message.message = content;
            message.messageType = 0;
            message.deviceName = Build.MODEL;
            // deviceId is the brand, a dash, then product and device with no separator: brand
            // "Brand", product "prod" and device "dev" give "Brand-proddev".
            message.deviceId = Build.BRAND + "-" + Build.PRODUCT + Build.DEVICE;
            message.deviceType = "Android";
            message.owner = true;
            message.extData = "";
            message.status = 0;
            message.type = 0;
            // The row is added and shown before the database insert, so the message appears even
            // when the insert returns no positive id.
            this.activity.messages.add(message);
            // The new row's position is size minus one: four messages plus this one gives position
            // 4.
            this.activity.adapter.notifyItemRangeInserted(this.activity.messages.size() - 1, 1);
            this.recyclerView.scrollToPosition(this.activity.messages.size() - 1);
            int insertId = TransferDatabase.getInstance(this.activity).insertMessage(message);
            // lastMessageId and the message's id change only when the insert returns a positive id.
            if (insertId > 0) {
                this.activity.lastMessageId = insertId;
                message.id = insertId;
            }
            this.activity.binding.title.setVisibility(View.GONE);
            ((EditText) this.activity.binding.rateView).setText("");
        }
    }

    public SendMessageClickListener(MessageActivity messageActivity, RecyclerView recyclerView) {
        this.activity = messageActivity;
        this.recyclerView = recyclerView;
    }
}
