/*
 * Shows a list of FileAction entries, each row an icon and a title, inside a PasteActivity. Every
 * created row gets a FileActionClickListener holding this adapter and the holder. That listener
 * reads the tapped action's icon from the actions list and uses the activity field to act on it.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;
import com.valtetor.server.activity.PasteActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.FileAction;

public final class FileActionAdapter extends RecyclerView.Adapter {
    public final PasteActivity activity;
    public final Context context;
    public final List<FileAction> actions;

    public static final class FileActionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView actionIcon;
        public final TextView actionName;

        public FileActionViewHolder(View view) {
            super(view);
            this.actionIcon = view.findViewById(R.id.file_action_icon);
            this.actionName = view.findViewById(R.id.file_action_name);
        }
    }

    public FileActionAdapter(Context context, ArrayList<FileAction> items) {
        this.context = context;
        this.actions = items;
        // The context must be a PasteActivity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (PasteActivity) context;
    }

    @Override
    public final int getItemCount() {
        return this.actions.size();
    }

    /**
     * Positions double as ids, so ids are not stable when the list changes.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileActionViewHolder fileActionViewHolder = (FileActionViewHolder) holder;
        FileAction fileAction = this.actions.get(position);
        int icon = fileAction.icon;
        fileActionViewHolder.actionIcon.setImageResource(icon);
        String title = fileAction.title;
        fileActionViewHolder.actionName.setText(title);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate =LayoutInflater.from(this.context). inflate(R.layout.adapter_file_action, parent, false);
        FileActionViewHolder fileActionViewHolder = new FileActionViewHolder(inflate);
        // The listener is created once per holder and looks up the position at click time, so
        // rebinding needs no new listener.
        inflate.setOnClickListener(new FileActionClickListener(this, fileActionViewHolder));
        return fileActionViewHolder;
    }
}
