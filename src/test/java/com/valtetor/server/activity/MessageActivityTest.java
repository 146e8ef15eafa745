/*
 * Robolectric tests for the chat screen between the phone and a browser, run against a fresh
 * TransferDatabase for each test. fromBrowser() inserts incoming messages straight into the
 * database, as a browser would, while the tests type and send through the screen's own views. They
 * check that sent messages are stored and shown, that the screen's repeating poll picks up new
 * rows and stops when the screen is destroyed, and that a long-press delete empties the store.
 */
package com.valtetor.server.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.common.helpers.TransferDatabase;
import app.model.ChatMessage;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    TransferDatabase db;

    @Before
    public void open() {
        // Dropping the singleton makes getInstance build a database bound to this test's
        // application, so no messages carry over from an earlier test.
        TransferDatabase.instance = null;
        db = TransferDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores a type 1 message from the device "browser" and keeps the id that insertMessage
     * returns, so the object matches its stored row.
     */
    ChatMessage fromBrowser(String text) {
        ChatMessage message = new ChatMessage();
        message.message = text;
        message.deviceId = "browser";
        message.deviceName = "PC";
        message.deviceType = "Mac";
        message.extData = "";
        message.type = 1;
        message.id = db.insertMessage(message);
        return message;
    }

    /**
     * Measuring and laying the list out makes the RecyclerView create view holders; without this
     * the lookup returns null.
     */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sendsByButtonAndShowsBrowserMessagesByThePoll() {
        fromBrowser("first from the browser");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = activity.binding.recyclerView;
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("first from the browser", ((TextView) row(list, 0).findViewById(R.id.message_left_text)).getText().toString());

        ((EditText) activity.binding.rateView).setText("hello browser");
        activity.binding.subtitle.performClick();
        assertEquals(2, activity.messages.size());
        // The sent message becomes row 1 after the browser message and is drawn on the right,
        // while the browser message uses the left text view.
        assertEquals("hello browser", ((TextView) row(list, 1).findViewById(R.id.message_right_text)).getText().toString());
        List stored = db.getRecentMessages(10);
        // The first entry returned is the message just sent, not the older browser message, and
        // owner marks it as this device's own.
        assertEquals("hello browser", ((ChatMessage) stored.get(0)).message);
        assertTrue(((ChatMessage) stored.get(0)).owner);

        fromBrowser("second from the browser");
        // Two seconds of looper time let the poll run and load the message inserted after the
        // screen opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, activity.messages.size());
    }

    @Test
    public void thePollEndsWithTheScreenEvenWithoutFinish() {
        org.robolectric.android.controller.ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity activity = screen.get();
        assertTrue(activity.handler.hasCallbacks(activity.pollTask));
        screen.destroy();
        // Destroying the screen must remove the pending poll from the handler even though finish()
        // was never called.
        assertFalse(activity.handler.hasCallbacks(activity.pollTask));
    }

    @Test
    public void aMessageJustSentCanBeDeletedAndTheEmptyTipGoes() {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The title view shows while the list is empty and hides once a message exists.
        assertEquals(View.VISIBLE, activity.binding.title.getVisibility());
        ((EditText) activity.binding.rateView).setText("oops");
        activity.binding.subtitle.performClick();
        assertEquals(View.GONE, activity.binding.title.getVisibility());

        row(activity.binding.recyclerView, 0).performLongClick();
        // The long press opens a window of its own; the newest view added to the window manager
        // holds the delete action.
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.message_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ask_confirm).performClick();
        assertEquals(0, db.getRecentMessages(10).size());
    }
}
