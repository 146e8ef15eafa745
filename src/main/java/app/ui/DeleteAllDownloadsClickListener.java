/*
 * Opens a confirmation dialog, built from the dialog_common_ask layout, when the delete-all menu
 * item is tapped. Cancel goes to DismissDeleteAllListener and confirm to
 * ClearDownloadsClickListener, and both get the same Dialog. The FileListAdapter given at
 * construction supplies the context and is passed on to the clear handler, so nothing is deleted
 * in this class itself.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtetor.server.R;

/**
 * Menu action that asks for confirmation before clearing every download entry at once.
 */
public final class DeleteAllDownloadsClickListener implements View.OnClickListener {
    public final FileListAdapter adapter;
    public final PopupWindow popupWindow;

    @Override
    public final void onClick(View view) {
        Context context = this.adapter.context;
        // Inflated with no parent, because the view becomes the dialog's whole content.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_common_ask, null, false);
        TextView titleView = inflate.findViewById(R.id.ask_title);
        TextView cancelView = inflate.findViewById(R.id.ask_cancel);
        TextView confirmView = inflate.findViewById(R.id.ask_confirm);
        titleView.setText(R.string.downloads_delete_all_title);
        cancelView.setText(R.string.cancel);
        confirmView.setText(R.string.delete_all);
        // Red marks the destructive choice, while cancel keeps the layout's own color.
        confirmView.setTextColor(Color.RED);
        Dialog dialog = new Dialog(context, R.style.dialogRound);
        dialog.setContentView(inflate);
        cancelView.setOnClickListener(new DismissDeleteAllListener(dialog));
        // Confirm gets the dialog as well, so the clear handler can dismiss it once the rows are
        // deleted.
        confirmView.setOnClickListener(new ClearDownloadsClickListener(this.adapter, dialog));
        dialog.show();
        // The menu popup closes as soon as the dialog is up, leaving only the dialog.
        this.popupWindow.dismiss();
    }

    public DeleteAllDownloadsClickListener(FileListAdapter fileListAdapter, PopupWindow popupWindow) {
        this.adapter = fileListAdapter;
        this.popupWindow = popupWindow;
    }
}
