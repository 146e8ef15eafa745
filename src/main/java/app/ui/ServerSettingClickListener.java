/*
 * Handles taps on rows of the server settings list according to the row's current adapter
 * position. Row 0 opens a rounded dialog to edit the server port, prefilled with the stored port
 * and limited to numeric input. Its cancel button is wired to DismissSettingDialogListener and its
 * confirm button to PortClickListener. Rows 2 and 3 launch SelectFolderActivity with a title and
 * the current share or upload directory. They use request codes 1000 and 2000 for the hosting
 * ServerActivity to handle the result. Other rows do nothing.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.helpers.Preferences;
import com.valtetor.server.R;
import com.valtetor.server.activity.SelectFolderActivity;
import com.valtetor.server.activity.ServerActivity;
import app.model.ServerSetting;

public final class ServerSettingClickListener implements View.OnClickListener {
    public final ServerSettingsAdapter settingsAdapter;
    public final ServerSettingsAdapter.ServerSettingsViewHolder holder;

    public ServerSettingClickListener(ServerSettingsAdapter settingsAdapter, ServerSettingsAdapter.ServerSettingsViewHolder holder) {
        this.settingsAdapter = settingsAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // The position is read at click time because the holder may have been rebound to another
        // row since it was created.
        int position = holder.getAdapterPosition();
        ServerSetting setting = settingsAdapter.items.get(position);
        Context context = settingsAdapter.context;
        if (position == 0) {
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_common_edit, null, false);
            TextView titleView = root.findViewById(R.id.dialog_title);
            EditText editText = root.findViewById(R.id.dialog_edit_text);
            TextView cancelView = root.findViewById(R.id.dialog_cancel);
            TextView confirmView = root.findViewById(R.id.dialog_confirm);
            titleView.setText(R.string.server_port_edit_title);
            editText.setHint(R.string.server_port_edit_hint);
            // Appending an empty string turns the stored int into text, so 8080 becomes "8080".
            editText.setText(Preferences.getServerPort(context) + "");
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            cancelView.setText(R.string.cancel);
            confirmView.setText(R.string.confirm);
            confirmView.setTextColor(context.getResources().getColor(R.color.black));
            Dialog dialog = new Dialog(context, R.style.dialogRound);
            dialog.setContentView(root);
            DismissSettingDialogListener cancelListener = new DismissSettingDialogListener(dialog);
            cancelView.setOnClickListener(cancelListener);
            PortClickListener confirmListener = new PortClickListener(settingsAdapter, editText, setting, dialog);
            confirmView.setOnClickListener(confirmListener);
            dialog.show();
        } else if (position != 2) {
            if (position != 3) {
                return;
            }
            // The cast below requires the adapter's context to be a ServerActivity, otherwise it
            // throws ClassCastException; the chosen folder comes back to that activity under
            // request code 2000.
            Intent intent = new Intent(context, SelectFolderActivity.class);
            intent.putExtra("title", context.getString(R.string.server_select_upload_dir));
            intent.putExtra("dir", Preferences.getUploadDir(context));
            ((ServerActivity) context).startActivityForResult(intent, 2000);
        } else {
            // Same launch as the upload branch, but with the share title and directory, and the
            // result comes back under request code 1000.
            Intent intent = new Intent(context, SelectFolderActivity.class);
            intent.putExtra("title", context.getString(R.string.server_select_share_dir));
            intent.putExtra("dir", Preferences.getShareDir(context));
            ((ServerActivity) context).startActivityForResult(intent, 1000);
        }
    }
}
