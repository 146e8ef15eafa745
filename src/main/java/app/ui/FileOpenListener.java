/*
 * Opens whatever a row of one of three adapters points at. The action value picks FileListAdapter
 * (0), ColoredFileAdapter (1) or, for any other value, TransferAdapter, and casts owner and
 * viewHolder to that pair. Each branch reads the row's FileItem at click time and hands
 * directories to the hosting BrowseFileActivity. Files are checked as text, video, image and
 * audio, in that order, and opened with TXTReaderActivity, GalleryActivity or an ACTION_VIEW
 * intent for another app. The three branches match line for line apart from where the item comes
 * from, so a change to one must be repeated in the others to keep behaviour the same.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.common.helpers.FileTypes;
import app.common.helpers.FileUtils;

import com.valtetor.server.activity.BrowseFileActivity;
import com.valtetor.server.activity.GalleryActivity;
import com.valtetor.server.activity.TXTReaderActivity;

import java.io.File;

import app.model.FileItem;

/**
 * Click listener that opens a directory in the browser or a file based on its type.
 *
 * <p>Handles text files (TXT reader), video, image (gallery),
 * audio, and generic file types with appropriate intents.
 * Can be reused across multiple adapter types via the {@code action} discriminator.</p>
 */
public final class FileOpenListener implements View.OnClickListener {

    /** Identifies which adapter/ViewHolder pair to use at click time. */
    public final int action;
    /**
     * Declared as a raw adapter so one listener type can serve all three adapters; the switch
     * casts it back.
     */
    public final RecyclerView.Adapter owner;
    /**
     * Must be the holder type that matches owner and action, or the cast in the switch throws
     * ClassCastException.
     */
    public final RecyclerView.ViewHolder viewHolder;

    public FileOpenListener(RecyclerView.Adapter owner, RecyclerView.ViewHolder viewHolder, int action) {
        this.action = action;
        this.owner = owner;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        Uri uri;
        int pos;
        String path;
        // For example, TransferAdapter builds this listener with action 2, which falls to the
        // default branch.
        switch (this.action) {
            case 0:
                // Action 0: owner must be a FileListAdapter whose items list backs the rows.
                FileListAdapter fileListAdapter = (FileListAdapter) this.owner;
                FileListAdapter.FileViewHolder fileViewHolder = (FileListAdapter.FileViewHolder) viewHolder;
                pos = fileViewHolder.getAdapterPosition();
                // NO_POSITION (-1) means the holder is not bound to a row, for example while it is
                // being removed; the click is ignored rather than indexing the list with -1.
                if (pos == RecyclerView.NO_POSITION) break;
                FileItem item = fileListAdapter.items.get(pos);
                path = item.path;
                long fileSize = item.size;
                // Directories open in place: the adapter's context is cast to BrowseFileActivity,
                // so this branch requires the list to live in that activity.
                if (item.isDirectory) {
                    ((BrowseFileActivity) fileListAdapter.context).openDirectory(path);
                } else {
                    // Checks run text, video, image, audio, then fallback, so a path that passes
                    // more than one test takes the first match.
                    if (FileTypes.isText(path)) {
                        intent = new Intent(fileListAdapter.context, TXTReaderActivity.class);
                        intent.putExtra("filePath", path);
                        // The reader receives the path and the size; the name extra is sent as
                        // null.
                        intent.putExtra("fileName", (String) null);
                        intent.putExtra("fileSize", fileSize);
                    } else if (FileTypes.isVideo(path)) {
                        // The ACTION_VIEW string asks another app to play the file.
                        intent = new Intent("android.intent.action.VIEW");
                        File file = new File(path);
                        if (Build.VERSION.SDK_INT >= 24) {
                            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read
                            // the content URI. setFlags replaces any flags already on the intent.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The authority is the package name plus ".fileprovider" and must
                            // match the provider declared in the manifest. The file must also lie
                            // under a path that provider exposes, or getUriForFile throws
                            // IllegalArgumentException.
                            uri = FileProvider.getUriForFile(fileListAdapter.context, fileListAdapter.context.getPackageName() + ".fileprovider", file);
                        } else {
                            // Below API 24 a plain file URI can be passed to other apps.
                            uri = Uri.fromFile(file);
                        }
                        // The wildcard type lets any video player offer to handle the URI.
                        intent.setDataAndType(uri, "video/*");
                    } else if (FileTypes.isImage(path)) {
                        Context context = fileListAdapter.context;
                        String name = item.name;
                        // Images stay in the app: GalleryActivity gets the path and the name under
                        // file_path and file_name, not the camelCase keys the text reader uses.
                        intent = new Intent(context, GalleryActivity.class);
                        intent.putExtra("file_path", path);
                        intent.putExtra("file_name", name);
                    } else if (FileTypes.isAudio(path)) {
                        intent = new Intent("android.intent.action.VIEW");
                        File file = new File(path);
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(fileListAdapter.context, fileListAdapter.context.getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        // Audio takes the same URI route as video, only with an audio wildcard
                        // type.
                        intent.setDataAndType(uri, "audio/*");
                    } else {
                        intent = new Intent("android.intent.action.VIEW");
                        File file = new File(path);
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(fileListAdapter.context, fileListAdapter.context.getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        // The type comes from FileUtils.getMimeType for this path.
                        intent.setDataAndType(uri, FileUtils.getMimeType(path));
                    }
                    // One startActivity serves every non-directory case, since each branch above
                    // leaves a ready intent.
                    fileListAdapter.context.startActivity(intent);
                }
                break;
            // Action 1 follows the same flow as action 0 but reads from ColoredFileAdapter.files
            // instead of items.
            case 1:
                ColoredFileAdapter coloredAdapter = (ColoredFileAdapter) this.owner;
                ColoredFileAdapter.ColoredFileViewHolder coloredViewHolder = (ColoredFileAdapter.ColoredFileViewHolder) viewHolder;
                pos = coloredViewHolder.getAdapterPosition();
                // Same unbound-holder guard as in action 0.
                if (pos == RecyclerView.NO_POSITION) break;
                FileItem coloredItem = coloredAdapter.files.get(pos);
                path = coloredItem.path;
                long coloredFileSize = coloredItem.size;
                // As above, a directory tap needs the adapter's context to be a
                // BrowseFileActivity.
                if (coloredItem.isDirectory) {
                    ((BrowseFileActivity) coloredAdapter.context).openDirectory(path);
                } else {
                    // Same type order as action 0: text, video, image, audio, fallback.
                    if (FileTypes.isText(path)) {
                        intent = new Intent(coloredAdapter.context, TXTReaderActivity.class);
                        intent.putExtra("filePath", path);
                        intent.putExtra("fileName", (String) null);
                        intent.putExtra("fileSize", coloredFileSize);
                    } else if (FileTypes.isVideo(path)) {
                        intent = new Intent("android.intent.action.VIEW");
                        File file = new File(path);
                        // FileProvider URI from API 24 and file URI below it, as in action 0.
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(coloredAdapter.context, coloredAdapter.context.getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        intent.setDataAndType(uri, "video/*");
                    } else if (FileTypes.isImage(path)) {
                        Context context = coloredAdapter.context;
                        String name = coloredItem.name;
                        // Gallery extras use the same keys as in action 0.
                        intent = new Intent(context, GalleryActivity.class);
                        intent.putExtra("file_path", path);
                        intent.putExtra("file_name", name);
                    } else if (FileTypes.isAudio(path)) {
                        intent = new Intent("android.intent.action.VIEW");
                        File file = new File(path);
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(coloredAdapter.context, coloredAdapter.context.getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        intent.setDataAndType(uri, "audio/*");
                    } else {
                        intent = new Intent("android.intent.action.VIEW");
                        File file = new File(path);
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(coloredAdapter.context, coloredAdapter.context.getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        // Generic files again get their MIME type from the path.
                        intent.setDataAndType(uri, FileUtils.getMimeType(path));
                    }
                    // Launches whichever intent the type checks produced.
                    coloredAdapter.context.startActivity(intent);
                }
                break;
            // Any action other than 0 or 1 lands here, so owner must be a TransferAdapter.
            default:
                TransferAdapter transferAdapter = (TransferAdapter) this.owner;
                TransferAdapter.TransferViewHolder transferViewHolder = (TransferAdapter.TransferViewHolder) viewHolder;
                pos = transferViewHolder.getAdapterPosition();
                // Same guard against an unbound holder.
                if (pos == RecyclerView.NO_POSITION) break;
                // Transfer rows wrap a FileItem, so the path and size come from the entry's file
                // field.
                FileItem fileItem = transferAdapter.transfers.get(pos).file;
                path = fileItem.path;
                long transferFileSize = fileItem.size;
                // A transferred directory also opens through BrowseFileActivity, which ties this
                // branch to that host as well.
                if (fileItem.isDirectory) {
                    ((BrowseFileActivity) transferAdapter.context).openDirectory(path);
                } else {
                    // Text files again go to TXTReaderActivity with a null name.
                    if (FileTypes.isText(path)) {
                        intent = new Intent(transferAdapter.context, TXTReaderActivity.class);
                        intent.putExtra("filePath", path);
                        intent.putExtra("fileName", (String) null);
                        intent.putExtra("fileSize", transferFileSize);
                    } else if (FileTypes.isVideo(path)) {
                        intent = new Intent("android.intent.action.VIEW");
                        File file = new File(path);
                        // Content URI from API 24, as in the other branches.
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(transferAdapter.context, transferAdapter.context.getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        intent.setDataAndType(uri, "video/*");
                    } else if (FileTypes.isImage(path)) {
                        Context context = transferAdapter.context;
                        String name = fileItem.name;
                        // Images open in GalleryActivity with their path and name.
                        intent = new Intent(context, GalleryActivity.class);
                        intent.putExtra("file_path", path);
                        intent.putExtra("file_name", name);
                    } else if (FileTypes.isAudio(path)) {
                        intent = new Intent("android.intent.action.VIEW");
                        File file = new File(path);
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(transferAdapter.context, transferAdapter.context.getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        // Audio again uses the audio wildcard type.
                        intent.setDataAndType(uri, "audio/*");
                    } else {
                        intent = new Intent("android.intent.action.VIEW");
                        File file = new File(path);
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(transferAdapter.context, transferAdapter.context.getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        // The fallback MIME type is chosen as in the other branches.
                        intent.setDataAndType(uri, FileUtils.getMimeType(path));
                    }
                    // Launches the intent built for the transfer's file.
                    transferAdapter.context.startActivity(intent);
                }
                break;
        }
    }
}
