/*
 * Shows the server settings list, each row with an icon, title, value and switch taken from a
 * ServerSetting. Rows are treated by position: row 1 shows its switch and row 2 hides it, and both
 * grey out their text when unchecked. Every other row hides the switch and clears it. Each
 * inflated row gets a click listener and a switch listener bound to its holder, and
 * PortClickListener writes changes back into row 0 of items.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;

import java.util.ArrayList;
import java.util.List;

import app.model.ServerSetting;

public final class ServerSettingsAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final List<ServerSetting> items;

    /**
     * The list is kept as given, so updates made through items.set are what the next bind shows.
     */
    public ServerSettingsAdapter(Context context, ArrayList settings) {
        this.context = context;
        this.items = settings;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        ServerSettingsViewHolder holder = (ServerSettingsViewHolder)h;
        ServerSetting setting = this.items.get(position);
        holder.icon.setImageResource(setting.icon);
        holder.title.setText(setting.title);
        holder.value.setText(setting.value);
        // setChecked on a CompoundButton fires its OnCheckedChangeListener when the state changes,
        // so binding can call the ShareSwitchListener attached in onCreateViewHolder.
        holder.switchView.setChecked(setting.checked);
        if (position == 1) {
            holder.switchView.setVisibility(View.VISIBLE);
            // Checked uses colorTitle and colorContent; unchecked turns both texts gray.
            holder.title.setTextColor(setting.checked ? this.context.getResources().getColor(R.color.colorTitle) : this.context.getResources().getColor(R.color.gray));
            holder.value.setTextColor(!setting.checked ? this.context.getResources().getColor(R.color.gray) : this.context.getResources().getColor(R.color.colorContent));
        } else if (position == 2) {
            holder.switchView.setVisibility(View.GONE);
            holder.title.setTextColor(setting.checked ? this.context.getResources().getColor(R.color.colorTitle) : this.context.getResources().getColor(R.color.gray));
            holder.value.setTextColor(!setting.checked ? this.context.getResources().getColor(R.color.gray) : this.context.getResources().getColor(R.color.colorContent));
        } else {
            holder.switchView.setVisibility(View.GONE);
            // Cleared so a holder recycled from row 1 does not carry a checked state onto another
            // row.
            holder.switchView.setChecked(false);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.adapter_server_settings, parent, false);
        ServerSettingsViewHolder holder = new ServerSettingsViewHolder(itemView);
        itemView.setOnClickListener(new ServerSettingClickListener(this, holder));
        // Attached once per holder before any bind, which is why the setChecked calls above can
        // reach it.
        holder.switchView.setOnCheckedChangeListener(new ShareSwitchListener(this, holder));
        return holder;
    }

    public static final class ServerSettingsViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView value;
        public final SwitchCompat switchView;

        public ServerSettingsViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.server_icon);
            this.title = view.findViewById(R.id.server_item_title);
            this.value = view.findViewById(R.id.server_value);
            this.switchView = view.findViewById(R.id.server_switch);
        }
    }
}
