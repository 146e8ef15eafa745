package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import app.common.helpers.FileUtils;
import com.valtetor.server.R;
import app.text.StringUtils;

import java.util.ArrayList;

/**
 * Builds the batch rename preview as the new name is typed.
 */
public final class MediaRenameTextWatcher implements TextWatcher {
    public final TextView previewView;

    public final EditText editText;
    public final String[] extensions;
    public final int selectionCount;
    public final MediaActionAdapter adapter;
    public final ArrayList paths;
    public final String originalName;

    public MediaRenameTextWatcher(MediaActionAdapter adapter, int selectionCount,
                             EditText editText, String originalName,
                             TextView previewView, String[] extensions,
                             ArrayList paths) {
        this.adapter = adapter;
        this.selectionCount = selectionCount;
        this.editText = editText;
        this.originalName = originalName;
        this.previewView = previewView;
        this.extensions = extensions;
        this.paths = paths;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void afterTextChanged(Editable s) {
        int currentCount = selectionCount;
        // With a single selection no preview is built.
        if (currentCount > 1) {
            TextView previewText = previewView;
            EditText editInput = editText;

            boolean isUnchanged = editInput.getText().toString().equals(originalName);

            String displayText;
            String extension;

            // The preview is cleared when the text is unchanged or blank, or when sanitizing would
            // alter it.
            if (isUnchanged) {
                previewText.setText("");
                return;
            }

            boolean isEmpty = "".equals(editInput.getText().toString().trim());
            if (isEmpty) {
                previewText.setText("");
                return;
            }

            String sanitizedName = FileUtils.sanitizeFileName(editInput.getText().toString());
            boolean isSanitized = sanitizedName.equals(editInput.getText().toString());
            if (!isSanitized) {
                previewText.setText("");
                return;
            }

            displayText = editInput.getText().toString();
            // Example: "trip.jpg" gives base "trip" and ".jpg". Plain "trip" keeps the first
            // selection's extension.
            int lastDotIndex = displayText.lastIndexOf(".");
            extension = "";

            if (lastDotIndex != -1) {
                extension = displayText.substring(lastDotIndex);
                displayText = displayText.substring(0, lastDotIndex);
            } else {
                extension = extensions[0];
            }

            int counter = 1;
            String preview = "";

            String otherExtension;
            String trimmedFileName;
            int slashIndex;

            // Preview at most three of the new names
            for (String path : (ArrayList<String>) paths) {
                // The first line uses the typed name and is followed by a header line. Later paths
                // use their own extension and an indexed name. A path without "/" adds nothing but
                // still uses up a counter.
                if (counter <= 1) {
                    preview += displayText + extension + "\n\n" +
                            adapter.context.getString(R.string.file_rename_other_file_format);
                    previewText.setText(preview);
                } else {
                    slashIndex = path.lastIndexOf("/");
                    if (slashIndex != -1) {
                        trimmedFileName = path.substring(slashIndex + 1);
                        lastDotIndex = trimmedFileName.lastIndexOf(".");
                        otherExtension = "";
                        if (lastDotIndex != -1) {
                            otherExtension = trimmedFileName.substring(lastDotIndex);
                        }
                        String indexedName = MediaActionAdapter.formatIndexedName(counter, otherExtension);
                        preview += displayText + indexedName + "\n";
                        previewText.setText(preview);
                    }
                }
                // At most three paths are previewed, with "..." added when more than three are
                // selected, e.g. 5 selected shows 3 then "...".
                if (counter >= 3) {
                    if (currentCount > 3) {
                        preview = StringUtils.concat(preview, "...");
                    }
                    previewText.setText(preview);
                    break;
                }
                counter++;
            }

            Handler handler = new Handler();
            Runnable runnable = new EmptyRunnable();
            handler.post(runnable);
        }
    }
}
