/*
 * Lists recent transfer records. onCreate inflates the layout, checks each required view in turn,
 * and sets up the toolbar. It then reads up to ten rows from tb_transfer, newest first by
 * created_time. Each row becomes a TransferItem holding a nested FileItem, and the list goes to a
 * TransferAdapter with display mode 1. An SQLException is printed, and the screen still opens with
 * whatever rows were read before the failure.
 */
package com.valtetor.server.activity;

import android.database.Cursor;
import android.database.SQLException;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import views.ViewFinder;

import app.common.helpers.ColorUtils;
import app.common.helpers.TransferDatabase;

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;

import app.reader.settings.ItemSpacingDecoration;

import java.util.ArrayList;
import java.util.Objects;

import app.ui.TransferAdapter;

import ui.binding.ToolbarListBinding;

import app.model.FileItem;
import app.model.TransferItem;

public class TransferActivity extends AppCompatActivity {
    public ToolbarListBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= 23){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Look up every required view; the first missing one is reported
        View root = getLayoutInflater().inflate(R.layout.activity_transfer, null, false);
        ToolbarListBinding inflated = null;
        // missingId tracks the view being looked up, so the exception below names the first one
        // missing, e.g. R.id.transfer_list if only the list is absent.
        int missingId = R.id.app_bar_transfer;
        if ((AppBarLayout) ViewFinder.findChildViewById(root, R.id.app_bar_transfer) != null) {
            missingId = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(root, R.id.toolbar);
            if (toolbar != null) {
                missingId = R.id.transfer_list;
                RecyclerView transferList = (RecyclerView) ViewFinder.findChildViewById(root, R.id.transfer_list);
                if (transferList != null) {
                    inflated = new ToolbarListBinding((RelativeLayout) root, toolbar, transferList);
                }
            }
        }
        if (inflated == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(missingId)));
        }
        binding = inflated;
        setContentView(root);
        // Must come before getSupportActionBar below, which would otherwise return null and make
        // requireNonNull throw.
        setSupportActionBar(binding.toolbar);
        setTitle(R.string.tool_transfer);
        int iconColor = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
        binding.toolbar.setTitleTextColor(iconColor);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.addItemDecoration(new ItemSpacingDecoration(this));

        TransferDatabase transferDatabase = TransferDatabase.getInstance(this);
        ArrayList<TransferItem> transferItems = new ArrayList<>();
        try {
            // "limit 0,10" means offset 0 and at most 10 rows, newest first by created_time.
            Cursor cursor = transferDatabase.database.rawQuery("select id,title,content,file_name,file_path,file_size,file_time,file_type,ext_data,status,type,sort_by,created_time from tb_transfer order by created_time desc limit   0,10",
                    null);
            while (cursor.moveToNext()) {
                // getColumnIndex returns −1 for an absent column, which Math.abs turns into index
                // 1; every name here is in the select list.
                int id = cursor.getInt(Math.abs(cursor.getColumnIndex("id")));
                String title = cursor.getString(Math.abs(cursor.getColumnIndex("title")));
                String content = cursor.getString(Math.abs(cursor.getColumnIndex("content")));
                String fileName = cursor.getString(Math.abs(cursor.getColumnIndex("file_name")));
                String filePath = cursor.getString(Math.abs(cursor.getColumnIndex("file_path")));
                long fileSize = cursor.getLong(Math.abs(cursor.getColumnIndex("file_size")));
                long fileTime = cursor.getLong(Math.abs(cursor.getColumnIndex("file_time")));
                int fileType = cursor.getInt(Math.abs(cursor.getColumnIndex("file_type")));
                String extData = cursor.getString(Math.abs(cursor.getColumnIndex("ext_data")));
                int status = cursor.getInt(Math.abs(cursor.getColumnIndex("status")));
                int type = cursor.getInt(Math.abs(cursor.getColumnIndex("type")));
                int sortBy = cursor.getInt(Math.abs(cursor.getColumnIndex("sort_by")));
                cursor.getLong(Math.abs(cursor.getColumnIndex("created_time")));

                // The file item reuses the transfer row's id and takes the file_* columns.
                FileItem fileItem = new FileItem();
                fileItem.id = id;
                fileItem.name = fileName;
                fileItem.path = filePath;
                fileItem.size = fileSize;
                fileItem.lastModified = fileTime;
                fileItem.type = fileType;

                TransferItem transferItem = new TransferItem();
                transferItem.id = id;
                transferItem.title = title;
                transferItem.content = content;
                transferItem.file = fileItem;
                transferItem.extData = extData;
                transferItem.type = type;
                transferItem.status = status;
                transferItem.sortBy = sortBy;
                transferItems.add(transferItem);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        TransferAdapter adapter = new TransferAdapter(this, transferItems);
        adapter.displayMode = 1;
        binding.recyclerView.setAdapter(adapter);


        binding.toolbar.getNavigationIcon();
        // Relies on the up arrow enabled above having set a navigation icon; it is tinted with the
        // opaque form of the theme icon colour.
        Objects.requireNonNull(binding.toolbar.getNavigationIcon())
                .setColorFilter(ColorUtils.toOpaqueColor(iconColor), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen; every item returns true and so counts as handled.
        if(id == android.R.id.home){
            finish();
        }
        return true;
    }
}
