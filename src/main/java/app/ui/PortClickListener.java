/*
 * Handles the confirm button of the port dialog. The typed port is parsed and range-checked, then
 * saved as a string under "port" in the default SharedPreferences. It is also written into the
 * setting shown in row 0 of the settings list, and the dialog closes. An out-of-range value shows
 * a hint toast and leaves the dialog open.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valtetor.server.R;

import app.model.ServerSetting;

public final class PortClickListener implements View.OnClickListener {
    public final ServerSettingsAdapter adapter;
    public final EditText portInput;
    public final ServerSetting setting;
    public final Dialog dialog;

    public PortClickListener(ServerSettingsAdapter adapter, EditText portInput, ServerSetting setting, Dialog dialog) {
        this.adapter = adapter;
        this.portInput = portInput;
        this.setting = setting;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        int potrValue;
        try {
            potrValue = Integer.parseInt(this.portInput.getText().toString());
        } catch (NumberFormatException e) {
            // Empty or non-numeric input is rejected by the range check below
            potrValue = 0;
        }
        // Accepts 1024 to 9999 inclusive: "80" and "10000" are refused, "8080" passes.
        if (potrValue < 1024 || potrValue > 9999) {
            Toast.makeText(this.adapter.context, this.adapter.context.getString(R.string.server_port_edit_tips), Toast.LENGTH_LONG).show();
            return;
        }
        Context ctx = this.adapter.context;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putString("port", potrValue + "");
        editor.apply();
        this.setting.value = potrValue + "";
        // Row 0 is taken to be the port row; only that row is rebound.
        this.adapter.items.set(0, this.setting);
        this.adapter.notifyItemChanged(0);
        this.dialog.dismiss();
    }
}
