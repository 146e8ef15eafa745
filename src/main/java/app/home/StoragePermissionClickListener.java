/*
 * On click, checks whether the app can read shared storage and opens BrowseFileActivity only if
 * access is already held. On Android 11 and newer, missing all-files access shows a rounded
 * dialog. Its confirm button leads to settings through ManageStorageClickListener, and its reject
 * button is handled by ItemActionListener. On older versions, a missing write permission triggers
 * a runtime request instead. Any exception during the check is printed and leaves the browser
 * closed.
 */
package app.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.common.helpers.ManageStorageClickListener;
import app.common.helpers.StoragePermissions;
import app.ui.ItemActionListener;

import com.valtetor.server.R;
import com.valtetor.server.activity.BrowseFileActivity;
import com.valtetor.server.ui.home.HomeFragment;

/**
 * Storage permission button on click listener.
 */
public final class StoragePermissionClickListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public StoragePermissionClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity mContext = fragment.requireActivity();
        // Becomes true only on the branches where access is confirmed, so every request path
        // leaves the browser closed for this click.
        boolean canOpen = false;
        try {
            // Android 11 (API 30) and newer check all-files access instead of the runtime write
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//android11
                if (!Environment.isExternalStorageManager()) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    // Inflated with no parent and attachToRoot false, because the dialog takes the
                    // view as its content.
                    @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_permission_ask, null, false);
                    TextView permissionContent = view.findViewById(R.id.permission_content);
                    TextView permissionTitle = view.findViewById(R.id.permission_title);
                    permissionTitle.setText(R.string.text_permission_title);
                    permissionContent.setText(mContext.getString(R.string.text_permission_content));
                    Dialog dialog = new Dialog(mContext, R.style.dialogRound);
                    dialog.setContentView(view);
                    Button reject = view.findViewById(R.id.permission_reject);
                    // Reject gets action code 4 along with the dialog, so that listener can act on
                    // or dismiss it.
                    reject.setOnClickListener(new ItemActionListener(4, mContext, dialog));
                    Button confirm = view.findViewById(R.id.permission_confirm);
                    confirm.setText(mContext.getString(R.string.button_permission_setting));
                    // Confirm hands the dialog to ManageStorageClickListener, which handles the
                    // move to settings.
                    confirm.setOnClickListener(new ManageStorageClickListener(mContext, dialog));
                    // canOpen stays false, so the user must tap again after granting access.
                    dialog.show();
                } else {
                    canOpen = true;
                }
            } else {
                // Below Android 11, runtime checks start at API 23, and older versions count as
                // granted. A missing grant passes StoragePermissions.PERMISSIONS and request code
                // 1 to ActivityCompat.requestPermissions.
                if (Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(mContext, StoragePermissions.PERMISSIONS, 1);
                } else {
                    canOpen = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (canOpen) {
            Intent intent = new Intent(fragment.requireActivity(), BrowseFileActivity.class);
            Object host = fragment.getHost();
            // A fragment with no host is not attached, so this throws instead of starting the
            // activity.
            if (host == null) {
                throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
            }
            // Started from the fragment's context with no options bundle.
            ContextCompat.startActivity(fragment.requireContext(), intent, null);
        }
    }
}
