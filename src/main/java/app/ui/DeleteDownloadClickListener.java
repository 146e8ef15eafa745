/*
 * Opens a confirmation dialog for deleting one download and closes the popup menu it came from;
 * the actual removal happens in DeleteItemClickListener when the user confirms.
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

import app.model.FileItem;

public final class DeleteDownloadClickListener implements View.OnClickListener {
    public final FileListAdapter adapter;
    public final FileItem item;
    public final PopupWindow popupWindow;

    /**
     * The dialog is shown before the popup is dismissed. Cancel only closes the dialog, while
     * confirm receives the same adapter, item and dialog, so it can remove the row and close the
     * dialog itself.
     */
    @Override
    public final void onClick(View view) {
        Context context = this.adapter.context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_common_ask, null, false);
        TextView titleView = inflate.findViewById(R.id.ask_title);
        TextView cancelView = inflate.findViewById(R.id.ask_cancel);
        TextView confirmView = inflate.findViewById(R.id.ask_confirm);
        titleView.setText(R.string.downloads_delete_title);
        cancelView.setText(R.string.cancel);
        confirmView.setText(R.string.delete);
        // The delete button is drawn in red to set it apart from cancel.
        confirmView.setTextColor(Color.RED);
        Dialog dialog = new Dialog(context, R.style.dialogRound);
        dialog.setContentView(inflate);
        cancelView.setOnClickListener(new DismissDeleteListener(dialog));
        confirmView.setOnClickListener(new DeleteItemClickListener(this.adapter, this.item, dialog));
        dialog.show();
        this.popupWindow.dismiss();
    }

    public DeleteDownloadClickListener(FileListAdapter fileListAdapter, FileItem FileItem, PopupWindow popupWindow) {
        this.adapter = fileListAdapter;
        this.item = FileItem;
        this.popupWindow = popupWindow;
    }
}
