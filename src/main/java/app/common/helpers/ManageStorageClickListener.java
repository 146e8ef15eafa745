/*
 * Sends the user to the system screen that grants this app all-files access, then closes the
 * dialog that offered it.
 */
package app.common.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class ManageStorageClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int requestCode;
    public final Dialog dialog;
    public ManageStorageClickListener(FragmentActivity activity, Dialog dialog) {
        this.activity = activity;
        // Fixed at 1; the activity gets the settings result in onActivityResult under this code.
        this.requestCode = 1;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
        // The package URI opens the page for this app rather than the general list.
        intent.setData(Uri.parse("package:" + this.activity.getPackageName()));
        this.activity.startActivityForResult(intent, this.requestCode);
        this.dialog.dismiss();
    }
}
