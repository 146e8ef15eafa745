/*
 * Reacts to the switch on settings row 1 by storing its state as the "is_share" boolean in the
 * default shared preferences. It then updates rows 1 and 2 of the adapter's list. Row 1 gets the
 * checked flag and a yes or no label, while row 2, the share directory row, gets only the checked
 * flag. A change on any other row is ignored.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.valtetor.server.R;
import app.model.ServerSetting;

import java.util.List;

public final class ShareSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final ServerSettingsAdapter adapter;
    public final ServerSettingsAdapter.ServerSettingsViewHolder holder;

    public ShareSwitchListener(ServerSettingsAdapter adapter, ServerSettingsAdapter.ServerSettingsViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = holder.getAdapterPosition();
        if (position == 1) {
            ServerSettingsAdapter settingsAdapter = adapter;
            Context context = settingsAdapter.context;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_share", isChecked);
            // apply writes asynchronously, so the value is in memory at once but may not yet be on
            // disk when this method returns.
            editor.apply();

            List<ServerSetting> items = settingsAdapter.items;
            ServerSetting shareItem = items.get(1);
            shareItem.checked = isChecked;
            String statusText;
            if (isChecked) {
                statusText = context.getString(R.string.yes);
            } else {
                statusText = context.getString(R.string.no);
            }
            shareItem.value = statusText;
            // set puts the same object back at its index; its fields were already changed in place
            // above.
            items.set(1, shareItem);

            ServerSetting shareDirItem = items.get(2);
            shareDirItem.checked = isChecked;
            items.set(2, shareDirItem);

            // The redraw is posted 100 ms later on the looper of the calling thread instead of
            // running inside the checked-change callback; notifyItemRangeChanged(1, 2) covers
            // positions 1 and 2.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    adapter.notifyItemRangeChanged(1, 2);
                }
            };
            long delay = 100;
            handler.postDelayed(runnable, delay);
        }
    }

}
