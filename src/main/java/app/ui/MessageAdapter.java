/*
 * Binds chat messages to rows that have a left and a right icon-and-text pair, showing one side
 * per message depending on its owner flag. The messages list is stored as given, and
 * ClearListClickListener empties it directly. Each created row gets a MessageLongClickListener
 * holding this adapter and the holder.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;

import java.util.List;

import app.model.ChatMessage;

public final class MessageAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Stored as given, so removals made elsewhere, such as by ClearListClickListener, must be
     * paired with notify calls on this adapter.
     */
    public final List<ChatMessage> messages;


    public static final class MessageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView leftIcon;
        public final TextView leftText;
        public final ImageView rightIcon;
        public final TextView rightText;

        public MessageViewHolder(View view) {
            super(view);
            this.leftIcon = view.findViewById(R.id.message_left_icon);
            this.leftText = view.findViewById(R.id.message_left_text);
            this.rightIcon = view.findViewById(R.id.message_right_icon);
            this.rightText = view.findViewById(R.id.message_right_text);
        }
    }

    public MessageAdapter(Context context, List<ChatMessage> list) {
        this.context = context;
        this.messages = list;
        new RelativeLayout.LayoutParams(-2, -2).addRule(9);
        new RelativeLayout.LayoutParams(-2, -2).addRule(11);
    }

    /**
     * The count comes straight from the list, so it reflects any clear done through
     * ClearListClickListener.
     */
    @Override
    public final int getItemCount() {
        return this.messages.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Each branch sets the visibility of all four views, because a recycled holder may still show
     * the other side from its previous message.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        ChatMessage message = this.messages.get(position);
        TextView leftText = messageViewHolder.leftText;
        TextView rightText = messageViewHolder.rightText;
        ImageView leftIcon = messageViewHolder.leftIcon;
        ImageView rightIcon = messageViewHolder.rightIcon;
        // Messages from the phone are shown on the right, others on the left
        if (message.owner) {
            rightIcon.setImageResource(R.drawable.ic_common_phone);
            rightText.setText(message.message);
            leftIcon.setVisibility(View.GONE);
            leftText.setVisibility(View.GONE);
            rightIcon.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            // Returning here keeps the left-side setup below from running for owner messages.
            return;
        }
        leftIcon.setImageResource(R.drawable.ic_common_computer);
        leftText.setText(message.message);
        leftIcon.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.adapter_message, parent, false);
        MessageViewHolder messageViewHolder = new MessageViewHolder(inflate);
        // A long-click listener is attached once per holder and is reused when the holder is
        // rebound.
        inflate.setOnLongClickListener(new MessageLongClickListener(this, messageViewHolder));
        return messageViewHolder;
    }
}
