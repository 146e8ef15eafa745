/*
 * Carries out the media screen's actions when an entry in the action list is tapped. Each tap
 * reads the entry's icon and the MediaFileActivity's media adapter, whose pendingItems hold
 * MediaItem objects and whose selectedItems hold path strings. Copy and cut start
 * BrowseFileActivity or PasteActivity, passing the action, the category type and the paths as
 * extras. Delete and rename open dialogs whose listeners get snapshots of the selection, and more
 * opens a two-entry share popup above the tapped view. This class never touches files itself; that
 * work belongs to the dialog listeners and started activities.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.DialogCloseListener;
import app.listeners.DialogDismissListener;
import app.reader.settings.ItemSpacingDecoration;
import com.valtetor.server.R;
import com.valtetor.server.activity.BrowseFileActivity;
import com.valtetor.server.activity.MediaFileActivity;
import com.valtetor.server.activity.PasteActivity;
import app.model.MediaItem;
import app.model.PopupMenuItem;

import java.util.ArrayList;

/**
 * Handles taps on the media screen's action row. The action is picked by the tapped item's icon
 * resource, not its position, so reordering the row keeps each action.
 */
public final class MediaActionClickListener implements View.OnClickListener {
    public final MediaActionAdapter fileAdapter;
    /**
     * The holder is kept so the position is read when the tap happens, not when the listener is
     * created.
     */
    public final MediaActionAdapter.FileActionViewHolder holder;

    public MediaActionClickListener(MediaActionAdapter fileAdapter,
                                    MediaActionAdapter.FileActionViewHolder holder) {
        this.fileAdapter = fileAdapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Read at tap time, so a holder rebound to another row still acts on the entry it now
        // shows.
        int position = holder.getAdapterPosition();
        MediaActionAdapter adapter = fileAdapter;
        // An icon that matches no branch makes the tap do nothing.
        int drawable = adapter.items.get(position).icon;
        Context context = adapter.context;
        // activity.mediaAdapter is the source of every selection read below.
        MediaFileActivity activity = adapter.activity;
        // Icon ids are checked in a fixed order: copy, cut, delete, rename, then more.
        if (drawable == R.drawable.ic_file_copy) {
            // The empty check looks at pendingItems, while the paths sent on come from
            // selectedItems.
            ArrayList<MediaItem> selectedMedia = new ArrayList<>(activity.mediaAdapter.pendingItems);
            boolean nothingSelected;
            if (selectedMedia.size() != 0) {
                nothingSelected = false;
            } else {
                nothingSelected = true;
            }
            // Copy, cut and delete all stop at a toast when nothing is selected, and open nothing.
            if (nothingSelected) {
                Toast.makeText(context, context.getString(R.string.file_no_selected_name),
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent browseIntent = new Intent(context, BrowseFileActivity.class);
                // These extra keys must match the ones the target activity looks up. Copy goes to
                // BrowseFileActivity.
                browseIntent.putExtra("action", "copy");
                // categoryType is passed on unchanged under the "media_type" key.
                browseIntent.putExtra("media_type", activity.categoryType);
                // The copy fixes the path list at this moment, so later selection changes don't
                // alter what the intent carries.
                ArrayList<String> mediaStrings = new ArrayList<>(activity.mediaAdapter.selectedItems);
                browseIntent.putStringArrayListExtra("array_list", mediaStrings);
                // Started from the adapter's context, which is the activity, so no new-task flag
                // is needed.
                context.startActivity(browseIntent);
            }
        } else if (drawable == R.drawable.ic_file_cut) {
            // As with copy, only the size of pendingItems decides whether anything is selected.
            ArrayList<MediaItem> selectedMedia = new ArrayList<>(activity.mediaAdapter.pendingItems);
            boolean nothingSelected;
            if (selectedMedia.size() != 0) {
                nothingSelected = false;
            } else {
                nothingSelected = true;
            }
            if (nothingSelected) {
                Toast.makeText(context, context.getString(R.string.file_no_selected_name),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Cut uses the same extras as copy but goes to PasteActivity.
                Intent pasteIntent = new Intent(context, PasteActivity.class);
                pasteIntent.putExtra("action", "cut");
                pasteIntent.putExtra("media_type", activity.categoryType);
                ArrayList<String> selectedList = new ArrayList<>(activity.mediaAdapter.selectedItems);
                pasteIntent.putStringArrayListExtra("array_list", selectedList);
                context.startActivity(pasteIntent);
            }
        } else if (drawable == R.drawable.ic_file_delete) {
            // The selection is snapshotted here. The dialog text and the later deletion both use
            // this list and its size, even if the selection changes while the dialog is open.
            ArrayList<MediaItem> selectedMedia = new ArrayList<>(activity.mediaAdapter.pendingItems);
            int mediaSize = selectedMedia.size();
            boolean nothingSelected;
            if (mediaSize == 0) {
                nothingSelected = true;
            } else {
                nothingSelected = false;
            }
            if (nothingSelected) {
                Toast.makeText(context, context.getString(R.string.file_no_selected_name),
                        Toast.LENGTH_SHORT).show();
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with no parent, since the view becomes the dialog's whole content.
                View dialogView = inflater.inflate(R.layout.dialog_common_info, null, false);
                TextView dialogMessage = dialogView.findViewById(R.id.dialog_title);
                TextView dialogInfo = dialogView.findViewById(R.id.dialog_content);
                TextView dialogCancel = dialogView.findViewById(R.id.dialog_cancel);
                TextView dialogConfirm = dialogView.findViewById(R.id.dialog_confirm);
                String message;
                dialogCancel.setText(R.string.cancel);
                dialogConfirm.setText(R.string.delete);
                dialogConfirm.setTextColor(Color.RED);
                // Wording depends on the count. The batch title gets the count, and the batch
                // message gets the first item's name plus the count, e.g. 3 selected gives the
                // first name and 3.
                if (mediaSize == 1) {
                    dialogMessage.setText(R.string.file_delete_single_title);
                    // String.format fills the resource's placeholders in order from infoArgs, and
                    // the single case passes only the first item's name.
                    Object[] infoArgs = new Object[1];
                    MediaItem firstItem = selectedMedia.get(0);
                    infoArgs[0] = firstItem.name;
                    message = String.format(context.getString(R.string.file_delete_ask), infoArgs);
                } else {
                    dialogMessage.setText(String.format(
                            context.getString(R.string.file_delete_batch_title), mediaSize));
                    Object[] infoArgs = new Object[2];
                    MediaItem firstItem = selectedMedia.get(0);
                    infoArgs[0] = firstItem.name;
                    infoArgs[1] = mediaSize;
                    // With two or more items the message still names only the first item, followed
                    // by the total count.
                    message = String.format(context.getString(R.string.file_delete_more_ask), infoArgs);
                }
                dialogInfo.setText(message);
                Dialog dialog = new Dialog(context, R.style.dialogRound);
                dialog.setContentView(dialogView);
                // Cancel hands the dialog to DialogDismissListener, while the confirm path below
                // gets the same dialog.
                dialogCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                // Nothing is deleted until confirm. The listener receives the count and snapshot
                // taken above.
                dialogConfirm.setOnClickListener(new DeleteConfirmListener(adapter, mediaSize, selectedMedia, dialog));
                dialog.show();
            }
        } else if (drawable == R.drawable.ic_file_rename) {
            // The emptiness guard here uses selectedItems paths. The paths drive the name preview,
            // and the media items go to the rename action.
            ArrayList<String> selectedPaths = new ArrayList<>(activity.mediaAdapter.selectedItems);
            ArrayList<MediaItem> selectedMedia = new ArrayList<>(activity.mediaAdapter.pendingItems);
            // This count decides the title, whether the description shows, and what the text
            // watcher is told.
            int selectedCount = selectedPaths.size();
            boolean hasSelected = selectedCount != 0;
            if (!hasSelected) {
                Toast.makeText(context, context.getString(R.string.file_no_selected_name),
                        Toast.LENGTH_SHORT).show();
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                View editView = inflater.inflate(R.layout.dialog_common_edit, null, false);
                TextView titleView = editView.findViewById(R.id.dialog_title);
                // A single selection gets the single title and anything larger the batch title.
                // Both use the single hint.
                int titleResId = selectedCount == 1 ? R.string.file_rename_single_title : R.string.file_rename_batch_title;
                titleView.setText(titleResId);
                titleView.setHint(R.string.file_rename_single_hint);
                // Only the first selected path supplies the starting name and extension, even for
                // a batch.
                String firstPath = selectedPaths.get(0);
                // Example: "/dir/photo.JPG" gives name "photo.JPG" and extension ".JPG". A name
                // with no dot gives "", and a path with no "/" is used whole.
                int separatorIndex = firstPath.lastIndexOf("/");
                String fileName = firstPath.substring(separatorIndex + 1);
                String extension = "";
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex != -1) {
                    // The substring keeps the dot, so the extension reads ".jpg", not "jpg".
                    extension = fileName.substring(dotIndex);
                }
                // A one-element array, so the watcher and the rename listener share the same
                // instance.
                String[] fileExtensions = new String[]{extension};
                TextView dialogContent = editView.findViewById(R.id.dialog_content);
                EditText editText = editView.findViewById(R.id.dialog_edit_text);
                editText.setHint(R.string.file_rename_single_hint);
                // The box starts with the full name, extension included. The watcher treats this
                // exact text as unchanged.
                String name = fileName;
                editText.setText(name);
                // The same list object as selectedPaths, not another copy.
                ArrayList<String> renamePaths = selectedPaths;
                // The watcher receives the original name to compare against, the content view to
                // write its preview into, the shared extension array and the paths the preview is
                // built from.
                TextWatcher textWatcher = new MediaRenameTextWatcher(
                        adapter, selectedCount, editText, name,
                        dialogContent, fileExtensions, renamePaths
                );
                editText.addTextChangedListener(textWatcher);
                int descriptionVisibility = View.GONE;
                // The batch description appears only for more than one selection.
                // MediaRenameTextWatcher replaces this text with a preview as the name is edited.
                if (selectedCount > 1) {
                    descriptionVisibility = View.VISIBLE;
                    dialogContent.setText(R.string.file_rename_batch_description);
                } else {
                    dialogContent.setText("");
                }
                dialogContent.setVisibility(descriptionVisibility);
                TextView confirmView = editView.findViewById(R.id.dialog_confirm);
                TextView cancelView = editView.findViewById(R.id.dialog_cancel);
                cancelView.setText(R.string.file_cancel);
                confirmView.setText(R.string.file_rename);
                // Confirm is drawn black here, unlike the red delete confirm.
                confirmView.setTextColor(context.getResources().getColor(R.color.black));
                Dialog dialog = new Dialog(context, R.style.dialogRound);
                dialog.setContentView(editView);
                // Rename's cancel uses DialogCloseListener, while delete's uses
                // DialogDismissListener; both get the dialog and the same second argument.
                DialogCloseListener dialogCloseListener = new DialogCloseListener(dialog, 2);
                cancelView.setOnClickListener(dialogCloseListener);
                // The rename listener gets the MediaItem snapshot rather than the paths, together
                // with the edit box, the original name, the shared extension array and the dialog.
                RenameClickListener renameClick = new RenameClickListener(
                        adapter, editText, name, fileExtensions, selectedMedia, dialog
                );
                confirmView.setOnClickListener(renameClick);
                dialog.show();
            }
        } else if (drawable == R.drawable.ic_file_more) {
            // There is no emptiness check in this branch, so the snapshot, possibly empty, goes
            // straight to the menu adapter.
            ArrayList<String> selectedPaths = new ArrayList<>(activity.mediaAdapter.selectedItems);
            // The default display's metrics give the full screen width in pixels, and half of it
            // becomes the popup's width.
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            LayoutInflater inflater = LayoutInflater.from(context);
            // A null root drops the layout's own root params, so the width and height given to the
            // PopupWindow apply.
            View popupView = inflater.inflate(R.layout.window_share_menu, null);
            // Half the screen wide, content height, and true makes it focusable.
            PopupWindow popupWindow = new PopupWindow(popupView, screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            Drawable transparent = new ColorDrawable(Color.TRANSPARENT);
            // A set background lets the focusable popup close on an outside touch. Transparent
            // leaves the layout's own look unchanged.
            popupWindow.setBackgroundDrawable(transparent);

            // Measuring with 0, 0 (UNSPECIFIED) gives the natural size before the popup is laid
            // out. Placement below uses this measured width.
            popupView.measure(0, 0);
            int popupWidth = popupView.getMeasuredWidth();
            // The measured height lifts the popup so it sits above the tapped view.
            int popupHeight = popupView.getMeasuredHeight();
            int[] location = new int[2];
            // Fills location with the view's top-left corner in screen pixels, which is x at index
            // 0 and y at index 1.
            view.getLocationOnScreen(location);
            int viewX = location[0];
            int viewWidth = view.getWidth();
            // Center the popup horizontally above the clicked view
            int x = viewX + viewWidth / 2 - popupWidth / 2;
            // The top edge sits one popup height above the view. For example, viewX 100, width 200
            // and popupWidth 400 give x 0, and a view top of 1500 with a popup height of 300 gives
            // y 1200.
            int y = location[1];
            y -= popupHeight;

            // With no gravity, x and y are absolute screen coordinates.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
            popupWindow.update();
            // The share list is filled after showAtLocation, so the popup first appears with an
            // empty list and then gets its adapter.
            RecyclerView recyclerView = popupView.findViewById(R.id.window_share_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(context);
            recyclerView.addItemDecoration(itemDecoration);
            ArrayList<PopupMenuItem> listInfo = new ArrayList<>();
            String[] items = new String[]{context.getString(R.string.file_list_share_menu_send),
                    context.getString(R.string.file_list_share_menu)};
            // The first icon goes with the send entry and the second with the share entry.
            int[] icons = new int[]{R.drawable.ic_file_download, R.drawable.ic_file_share};
            // Titles and icons are paired by index, so both arrays must keep two entries in the
            // same order.
            for (int i = 0; i < 2; i++) {
                PopupMenuItem shareMenuItem = new PopupMenuItem();
                shareMenuItem.title = items[i];
                shareMenuItem.icon = icons[i];
                listInfo.add(shareMenuItem);
            }
            // MenuAdapter receives the two entries, the path snapshot and the popup window.
            MenuAdapter menuAdapter = new MenuAdapter(context, listInfo, selectedPaths, popupWindow);
            recyclerView.setAdapter(menuAdapter);
            // Posted to run after the current click handling, once the popup has been shown.
            Handler handler = new Handler();
            // location is the same array filled above, so the runnable works from this tap's
            // anchor coordinates.
            Runnable postRunnable = new PopupPositionRunnable(popupView, popupWindow, view, location, popupWidth);
            handler.post(postRunnable);
        }
    }
}
