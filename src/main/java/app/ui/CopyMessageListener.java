/*
 * Handles the copy action of a chat message's popup menu. It takes the context from the
 * MessageAdapter, puts the message text on the system clipboard, shows a short toast and closes
 * the popup. The adapter, message and popup are fixed at construction, so each listener serves one
 * popup for one message.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.valtetor.server.R;

import app.model.ChatMessage;

/**
 * Handles the copy item of a message's popup menu.
 *
 * <p>Copies the message text to the clipboard and shows a toast notification.</p>
 */
public final class CopyMessageListener implements View.OnClickListener {

    public final MessageAdapter adapter;
    public final ChatMessage item;
    public final PopupWindow popupWindow;

    public CopyMessageListener(MessageAdapter adapter, ChatMessage item, PopupWindow popupWindow) {
        this.adapter = adapter;
        this.item = item;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        // The adapter's context serves both the clipboard service lookup and the toast.
        Context context = adapter.context;
        String text = item.message;

        // Copy the text to the clipboard
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "URL" is the clip's label; the copied text is the message as stored.
        clipboard.setPrimaryClip(ClipData.newPlainText("URL", text));

        // Confirms the copy, since writing to the clipboard gives no visible feedback of its own.
        Toast.makeText(context, context.getString(R.string.message_text_copied), Toast.LENGTH_SHORT).show();

        // Every menu action ends by closing the popup it came from.
        popupWindow.dismiss();
    }
}
