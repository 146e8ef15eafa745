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

/**
 * Row menu action that asks for confirmation before deleting one download entry. Nothing is
 * deleted until the dialog's confirm button is tapped.
 */
public final class DeleteDownloadClickListener implements View.OnClickListener {
    public final FileListAdapter presenter;
    public final FileItem item;
    public final PopupWindow popupWindow;

    @Override
    public final void onClick(View view) {
        Context context = this.presenter.context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_common_ask, null, false);
        TextView textView = inflate.findViewById(R.id.ask_title);
        TextView textView2 = inflate.findViewById(R.id.ask_cancel);
        TextView textView3 = inflate.findViewById(R.id.ask_confirm);
        textView.setText(R.string.downloads_delete_title);
        textView2.setText(R.string.cancel);
        textView3.setText(R.string.delete);
        textView3.setTextColor(Color.RED);
        Dialog dialog = new Dialog(context, R.style.dialogRound);
        dialog.setContentView(inflate);
        // Cancel only closes the dialog. Confirm gets the item and the dialog, so it can dismiss
        // the dialog after deleting.
        textView2.setOnClickListener(new DismissDeleteListener(dialog));
        textView3.setOnClickListener(new DeleteItemClickListener(this.presenter, this.item, dialog));
        dialog.show();
        // The popup menu is closed right after the dialog is shown, so only the dialog stays on
        // screen.
        this.popupWindow.dismiss();
    }

    public DeleteDownloadClickListener(FileListAdapter fileListAdapter, FileItem FileItem, PopupWindow popupWindow) {
        this.presenter = fileListAdapter;
        this.item = FileItem;
        this.popupWindow = popupWindow;
    }
}
