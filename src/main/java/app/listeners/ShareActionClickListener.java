/*
 * Click handler whose action code selects the host activity and the behavior. Action 1 shares the
 * gallery's current item through a chooser, as a video or an image. Action 0 moves the file
 * browser up one directory, but at the external storage root it hides the up button and the path
 * label instead. Any other code closes the text reader.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.valtetor.server.R;
import com.valtetor.server.activity.BrowseFileActivity;
import com.valtetor.server.activity.GalleryActivity;
import com.valtetor.server.activity.TXTReaderActivity;

import java.io.File;

import app.model.MediaItem;

public final class ShareActionClickListener implements View.OnClickListener {
    public final AppCompatActivity target;
    public final int action;

    @Override
    public void onClick(View v) {
        switch (action) {
            case 1: {
                GalleryActivity viewer = (GalleryActivity) target;
                // The item at the gallery's current page is the one shared, so photos and
                // currentPage must be in step.
                MediaItem item = viewer.photos.get(viewer.currentPage);
                if (item.isVideo) {
                    //分享视频
                    String path = item.path;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    File f = new File(path);
                    Uri contentUri;
                    // From API 24 a FileProvider content URI with a read grant is used. Earlier
                    // versions pass a plain file URI.
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority is the package name plus ".fileprovider", so a provider
                        // with exactly that authority must be declared for the path to resolve.
                        contentUri = FileProvider.getUriForFile(viewer, viewer.getPackageName() + ".fileprovider", f);
                    } else {
                        contentUri = Uri.fromFile(f);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    intent.setDataAndType(contentUri, "video/*");
                    viewer.startActivity(Intent.createChooser(intent, viewer.getString(R.string.share)));
                } else {
                    //分享图片
                    String path = item.path;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    File f = new File(path);
                    Uri contentUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        contentUri = FileProvider.getUriForFile(viewer, viewer.getPackageName() + ".fileprovider", f);
                    } else {
                        contentUri = Uri.fromFile(f);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    intent.setDataAndType(contentUri, "image/*");
                    viewer.startActivity(Intent.createChooser(intent, viewer.getString(R.string.share)));
                }
                break;
            }
            case 0: {
                BrowseFileActivity broweser = (BrowseFileActivity) target;
                // The displayed path label is the source of the current directory, so it must hold
                // an absolute path.
                String currentPath = broweser.pathLabel.getText().toString();
                File currentFile = new File(currentPath);
                // At the storage root the listener only hides the navigation controls and leaves
                // the current directory open.
                if (currentPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    //根目录时隐藏目录和返回按钮
                    broweser.upButton.setVisibility(View.GONE);
                    broweser.pathLabel.setVisibility(View.GONE);
                    break;
                }
                // For example, "/storage/emulated/0/Download" gives "/storage/emulated/0", which
                // is written to the label and opened.
                String parentPath = currentFile.getParent();
                broweser.pathLabel.setText(currentFile.getParent());
                broweser.openDirectory(parentPath);
                break;
            }
            default: {
                // Every code other than 0 and 1 lands here, so the target must then be a
                // TXTReaderActivity.
                TXTReaderActivity reader = (TXTReaderActivity) target;
                reader.finish();
                break;
            }
        }
    }

    public ShareActionClickListener(AppCompatActivity obj, int action) {
        this.action = action;
        this.target = obj;
    }
}
