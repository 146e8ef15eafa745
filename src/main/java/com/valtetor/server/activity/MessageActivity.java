/*
 * Shows a chat-style list of messages read from TransferDatabase and keeps it current while the
 * screen is open. onCreate checks that every required view exists, loads the 20 most recent
 * messages, and attaches the adapter, the scroll listener and the send listeners. The messages
 * list is shared by the adapter, the scroll listener (which inserts older pages at the front) and
 * the poll task (which appends newer messages at the end and scrolls to them). onScrolled sets
 * canLoadOlder and scrollingDown, and onScrollStateChanged reads them when scrolling stops. The
 * poll task re-posts itself every two seconds until finish or onDestroy removes it from the
 * Handler.
 */
package com.valtetor.server.activity;

import common.ScrollToLatestTask;
import views.ViewFinder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.helpers.ColorUtils;
import app.common.helpers.TransferDatabase;

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

import app.listeners.SendMessageClickListener;
import app.listeners.SendMessageOnEnterListener;

import app.ui.MessageAdapter;

import ui.binding.RateViewBinding;

import app.model.ChatMessage;

public class MessageActivity extends AppCompatActivity {
    /**
     * Holds the same list instance as messages, so every insertion into messages here is followed
     * by a matching notifyItemRangeInserted call to keep adapter positions in step.
     */
    public MessageAdapter adapter;
    public RateViewBinding binding;
    /**
     * Set to true by an upward drag and to false by a downward one; it is the gate that allows an
     * older page to be loaded when scrolling stops.
     */
    public boolean canLoadOlder;
    public Handler handler;
    /**
     * Id of the last (newest) item in messages; the poll query starts from it. It stays at the
     * default 0 when the screen opens with no messages.
     */
    public int lastMessageId;
    public Runnable pollTask;
    public boolean scrollingDown;
    /**
     * Raw list of ChatMessage kept oldest first, with the newest message at the end.
     */
    public ArrayList messages;

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 0 is RecyclerView.SCROLL_STATE_IDLE, so older messages are only fetched once the
            // scroll has come to rest, not on every frame.
            if (newState == 0) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                MessageActivity activity = MessageActivity.this;
                // At the top after scrolling up: prepend older messages.
                if (activity.canLoadOlder && firstVisible == 0 && activity.messages.size() > 0) {
                    ChatMessage oldest = (ChatMessage) activity.messages.get(0);
                    // The query is keyed on the id of the current first item, so each new page
                    // starts from whatever is oldest now.
                    ArrayList older = TransferDatabase.getInstance(activity).queryMessages(oldest.id, 10, 1);
                    if (older.size() > 0) {
                        // The page is reversed before it is inserted at index 0. Example: with 20
                        // items shown and 10 returned, the new items fill positions 0 to 9, and
                        // the old first item moves to position 10.
                        Collections.reverse(older);
                        activity.messages.addAll(0, older);
                        activity.adapter.notifyItemRangeInserted(0, older.size());
                    }
                }
                View lastChild = layoutManager.findViewByPosition(layoutManager.findLastCompletelyVisibleItemPosition());
                if (lastChild != null) {
                    layoutManager.getPosition(lastChild);
                }
                if (activity.scrollingDown) {
                    layoutManager.getItemCount();
                }
            }
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            MessageActivity activity = MessageActivity.this;
            // dy of 0 matches neither branch, so a zero-distance callback leaves both flags
            // unchanged.
            if (dy > 0) {
                activity.scrollingDown = true;
                activity.canLoadOlder = false;
            }
            if (dy < 0) {
                activity.scrollingDown = false;
                activity.canLoadOlder = true;
            }
        }
    };

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        View root = getLayoutInflater().inflate(R.layout.activity_message, null, false);
        // missingId always names the view currently being looked up. The first lookup that returns
        // null therefore leaves its id here for the exception message.
        int missingId = R.id.app_bar_message;
        if ((AppBarLayout) ViewFinder.findChildViewById(root, R.id.app_bar_message) != null) {
            missingId = R.id.message_edit_text;
            EditText messageInput = (EditText) ViewFinder.findChildViewById(root, R.id.message_edit_text);
            if (messageInput != null) {
                missingId = R.id.message_input_layout;
                RelativeLayout inputLayout = (RelativeLayout) ViewFinder.findChildViewById(root, R.id.message_input_layout);
                if (inputLayout != null) {
                    missingId = R.id.message_send_btn;
                    Button sendButton = (Button) ViewFinder.findChildViewById(root, R.id.message_send_btn);
                    if (sendButton != null) {
                        missingId = R.id.message_text_list;
                        RecyclerView messageList = (RecyclerView) ViewFinder.findChildViewById(root, R.id.message_text_list);
                        if (messageList != null) {
                            missingId = R.id.message_tips;
                            TextView tipsView = (TextView) ViewFinder.findChildViewById(root, R.id.message_tips);
                            if (tipsView != null) {
                                missingId = R.id.toolbar;
                                Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(root, R.id.toolbar);
                                if (toolbar != null) {
                                    binding = new RateViewBinding((RelativeLayout) root, messageInput, inputLayout,
                                            sendButton, messageList, tipsView, toolbar);
                                }
                            }
                        }
                    }
                }
            }
        }
        // binding is only assigned when all seven lookups succeed, so null means one of them
        // failed.
        if (binding == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
        }
        setContentView(root);
        setSupportActionBar(binding.toolbar);
        setTitle(R.string.tool_message);
        int iconColor = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
        binding.toolbar.setTitleTextColor(iconColor);
        ActionBar supportActionBar = getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.message_text_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TransferDatabase transferDatabaseInstance = TransferDatabase.getInstance(this);

        // recentMessages and this.messages are the same list, so the in-place reverse on the next
        // line also reorders the field and the list the adapter receives.
        ArrayList recentMessages = transferDatabaseInstance.getRecentMessages(20);
        this.messages = recentMessages;
        Collections.reverse(recentMessages);
        ArrayList messages = this.messages;
        MessageAdapter messageAdapter = new MessageAdapter(this, messages);
        this.adapter = messageAdapter;
        recyclerView.setAdapter(messageAdapter);
        recyclerView.addOnScrollListener(this.scrollListener);
        // new Handler() is bound to the main thread's looper because onCreate runs there, so the
        // scroll task runs on the UI thread 100 ms after setup.
        new Handler().postDelayed(new ScrollToLatestTask(3, this, recyclerView), 100);
        ((EditText) this.binding.rateView).setOnEditorActionListener(new SendMessageOnEnterListener(this, recyclerView));
        ((Button) this.binding.subtitle).setOnClickListener(new SendMessageClickListener(this, recyclerView));
        // With no messages, binding.title is made visible and lastMessageId stays 0. Otherwise
        // lastMessageId comes from the last element, which is the newest after the reverse.
        if (this.messages.size() == 0) {
            this.binding.title.setVisibility(View.VISIBLE);
        } else {
            ArrayList arrayList = this.messages;
            this.lastMessageId = ((ChatMessage) arrayList.get(arrayList.size() - 1)).id;
        }
        Drawable navigationIcon = this.binding.toolbar.getNavigationIcon();
        Objects.requireNonNull(navigationIcon);
        navigationIcon.setColorFilter(ColorUtils.toOpaqueColor(iconColor), PorterDuff.Mode.SRC_ATOP);
        // Both the poll task and its database query run on this main-thread Handler.
        this.handler = new Handler();
        // Polls for messages newer than the last one every two seconds.
        this.pollTask = new Runnable() {
            @Override
            public final void run() {
                long currentTimeMillis = System.currentTimeMillis();
                Calendar instance = Calendar.getInstance(Locale.getDefault());
                DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
                instance.setTimeInMillis(currentTimeMillis);
                formatter.format(instance.getTime());
                MessageActivity activity = MessageActivity.this;
                // The result is appended as returned, so its last element is taken as the newest
                // message.
                ArrayList newMessages = TransferDatabase.getInstance(activity).queryMessages(activity.lastMessageId, 200, 0);
                int size = newMessages.size();
                if (size > 0) {
                    int newestId = ((ChatMessage) newMessages.get(size - 1)).id;
                    // Nothing is appended unless the last id is newer. Example: lastMessageId 42
                    // with 20 items and 3 rows returned ending at id 45 sets lastMessageId to 45,
                    // inserts positions 20 to 22 and scrolls to position 22.
                    if (newestId > activity.lastMessageId) {
                        activity.lastMessageId = newestId;
                        int previousSize = activity.messages.size();
                        activity.messages.addAll(newMessages);
                        activity.adapter.notifyItemRangeInserted(previousSize, size);
                        activity.binding.recyclerView.scrollToPosition(activity.messages.size() - 1);
                    }
                }
                // This re-post runs on every pass, whether or not anything new arrived.
                activity.handler.postDelayed(activity.pollTask, 2000);
            }
        };
        // The first poll runs two seconds after onCreate, not immediately.
        this.handler.postDelayed(this.pollTask, 2000);
    }

    @Override
    public final void finish() {
        super.finish();
        // Removing the self-posting task here, or in onDestroy, is what ends the poll loop.
        this.handler.removeCallbacks(this.pollTask);
    }

    @Override
    protected void onDestroy() {
        // Removal here also covers destruction that does not go through finish, so the task never
        // runs against a destroyed activity.
        this.handler.removeCallbacks(this.pollTask);
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow closes the screen, but every item is reported as handled by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
