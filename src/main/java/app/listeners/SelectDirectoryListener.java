/*
 * Confirms a folder in SelectFolderActivity. The directory shown in the title view is saved under
 * a preference key chosen by comparing the intent's "title" extra with two string resources,
 * returned to the caller in a "dir" extra, and then the activity finishes.
 */
package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.valtetor.server.R;
import com.valtetor.server.activity.SelectFolderActivity;

public final class SelectDirectoryListener implements View.OnClickListener {
    public final SelectFolderActivity activity;

    @Override
    public void onClick(View view) {
        int resultCode;
        // getStringExtra returns null when the extra is absent, and equals is called on the
        // result, so callers must always supply a title.
        String title = this.activity.getIntent().getStringExtra("title");
        String directory = this.activity.binding.title.getText().toString();
        // The share directory uses key share_dir and result code 1; the upload directory uses
        // upload_dir and code 2. A title matching neither sets no result, so the caller sees the
        // default canceled result.
        if (title.equals(this.activity.getString(R.string.server_select_share_dir))) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
            editor.putString("share_dir", directory);
            // apply saves the preference asynchronously, but the directory also travels back in
            // the result intent.
            editor.apply();
            Intent intent = new Intent();
            intent.putExtra("dir", directory);
            resultCode = 1;
            this.activity.setResult(resultCode, intent);
        } else {
            if (title.equals(this.activity.getString(R.string.server_select_upload_dir))) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
                editor.putString("upload_dir", directory);
                editor.apply();
                Intent intent = new Intent();
                intent.putExtra("dir", directory);
                resultCode = 2;
                this.activity.setResult(resultCode, intent);
            }
        }
        this.activity.finish();
    }

    public SelectDirectoryListener(SelectFolderActivity selectFolderActivity) {
        this.activity = selectFolderActivity;
    }
}
