/*
 * Carries out the popup menu action chosen from the clicked row, picked by comparing the row's
 * icon resource. The download action writes one downloads row into the shared TransferDatabase for
 * each selected plain file. It then shows a toast summing up how many files and directories it
 * met. The share action sends all selected paths through one SEND_MULTIPLE intent. Both of these
 * actions dismiss the popup when done.
 */
package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valtetor.server.R;

import java.io.File;
import java.util.ArrayList;

import app.common.helpers.TransferDatabase;
import app.model.FileItem;

public final class MenuClickListener implements View.OnClickListener {
    public final MenuAdapter menuAdapter;
    public final MenuAdapter.MenuViewHolder viewHolder;

    public MenuClickListener(MenuAdapter menuAdapter, MenuAdapter.MenuViewHolder viewHolder) {
        this.menuAdapter = menuAdapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View v) {
        // The icon id doubles as the action key, so two menu items with the same icon run the same
        // branch.
        int icon = this.menuAdapter.items.get(this.viewHolder.getAdapterPosition()).icon;
        if (icon == R.drawable.ic_file_download) {
            int dirCount = 0;
            int addedCount = 0;
            // Directories only raise dirCount and are skipped. Each plain file is inserted as one
            // downloads row and raises addedCount.
            for (String s : this.menuAdapter.selectedPaths) {
                FileItem item = new FileItem();
                File file = new File(s);
                if (!file.isDirectory()) {
                    item.name = file.getName();
                    item.path = file.getAbsolutePath();
                    item.size = file.length();
                    item.lastModified = file.lastModified();
                    // Type, status, sort order and extra data are written as fixed zeros and an
                    // empty string for every file.
                    item.fileType = 0;
                    item.extData = "";
                    item.type = 0;
                    item.status = 0;
                    item.sortBy = 0;
                    item.createdTime = System.currentTimeMillis();
                    SQLiteDatabase db = TransferDatabase.getInstance(this.menuAdapter.context).database;
                    long time = System.currentTimeMillis();

                    try {
                        // Each file is inserted in its own transaction. If an exception is thrown,
                        // it is printed and the insert is rolled back. Only inserted files count in
                        // addedCount.
                        db.beginTransaction();
                        // The ten placeholders map in order to bind indices 1 to 10 below; column
                        // 10, created_time, gets the time read just before the transaction.
                        String sql = "insert into downloads (file_name,file_path,file_size,file_time,file_type,ext_data,status,type,sort_by,created_time)values(?,?,?,?,?,?,?,?,?,?)";
                        SQLiteStatement insert = db.compileStatement(sql);
                        insert.bindString(1, item.name);
                        insert.bindString(2, item.path);
                        insert.bindLong(3, item.size);
                        insert.bindLong(4, item.lastModified);
                        insert.bindLong(5, item.fileType);
                        insert.bindString(6, item.extData);
                        insert.bindLong(7, item.status);
                        insert.bindLong(8, item.type);
                        insert.bindLong(9, item.sortBy);
                        insert.bindLong(10, time);
                        insert.execute();
                        insert.close();
                        db.setTransactionSuccessful();
                        ++addedCount;
                        // Runs on the same connection inside the still-open transaction, so
                        // LAST_INSERT_ROWID refers to the row just inserted.
                        String lastIdSql = "select LAST_INSERT_ROWID() ";
                        Cursor cursor = db.rawQuery(lastIdSql, null);
                        cursor.moveToFirst();
                        cursor.getInt(0);
                        cursor.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Always reached, so the transaction is closed whether the insert
                        // succeeded or threw.
                        db.endTransaction();
                    }
                } else {
                    ++dirCount;
                }
            }
            // Worked cases: two files and one folder give addedCount 2, dirCount 1 and the part-of
            // toast; only folders give the not-supported toast; an empty selection, or all inserts
            // failing with no folders, gives the nothing toast; files only give the full toast.
            if (addedCount == 0) {
                Toast.makeText(this.menuAdapter.context, dirCount > 0 ? R.string.file_list_send_to_downloads_dir_not_support : R.string.file_list_send_to_downloads_nothing, Toast.LENGTH_SHORT).show();
            } else if (dirCount > 0) {
                Toast.makeText(this.menuAdapter.context, R.string.file_list_send_to_downloads_part_of, Toast.LENGTH_SHORT).show();
            } else if (dirCount == 0) {
                Toast.makeText(this.menuAdapter.context, R.string.file_list_send_to_downloads_full, Toast.LENGTH_SHORT).show();
            }
            this.menuAdapter.popup.dismiss();
        } else if (icon == R.drawable.ic_tool_qrcode) {
            this.menuAdapter.getClass();
        } else if (icon == R.drawable.ic_style_music) {
            this.menuAdapter.getClass();
        } else if (icon == R.drawable.ic_file_share) {
            ArrayList<String> paths = this.menuAdapter.selectedPaths;
            int len = paths.size();
            // With nothing selected only a toast is shown; the popup is still dismissed below.
            if (len == 0) {
                Toast.makeText(this.menuAdapter.context, this.menuAdapter.context.getString(R.string.file_no_selected_name), Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<Uri> uris = new ArrayList();
                Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                if (Build.VERSION.SDK_INT >= 24) {
                    for (int index = 0; index < len; index++) {
                        String authority = this.menuAdapter.context.getPackageName() + ".fileprovider";
                        Uri uri = FileProvider.getUriForFile(this.menuAdapter.context, authority, new File(paths.get(index)));
                        uris.add(uri);
                    }
                    // Lets the receiving app read the content URIs; setFlags replaces any flags
                    // already on the intent.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    for (int index = 0; index < len; index++) {
                        String path = paths.get(index);
                        Uri uri = Uri.fromFile(new File(path));
                        uris.add(uri);
                    }
                }
                // A wildcard type because the selection can mix file kinds.
                shareIntent.setType("*/*");
                shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                // Started directly, without a chooser.
                this.menuAdapter.context.startActivity(shareIntent);
            }
            this.menuAdapter.popup.dismiss();
        }
    }
}
