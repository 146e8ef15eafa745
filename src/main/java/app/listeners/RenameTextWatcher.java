/*
 * Builds a live preview of batch-rename results after each edit to the name field. A typed name
 * that is unchanged, blank or altered by sanitizing clears the preview. A valid name is split into
 * a base and an extension. The first selected file shows the base plus that extension, followed by
 * a format note, and the following files show the base plus an indexed suffix that keeps each
 * file's own extension. The preview stops after three files and adds "..." when minLength is
 * greater than 3.
 */
package app.listeners;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetor.server.R;
import com.valtetor.server.activity.BrowseFileActivity;

import app.common.helpers.FileUtils;
import app.text.StringUtils;

public final class RenameTextWatcher implements TextWatcher {
    /**
     * Gates the whole preview: nothing happens unless it exceeds 1. Above 3, the preview is also
     * marked as truncated with "...".
     */
    public final int minLength;
    public final TextView preview;
    public final String originalName;
    public final EditText input;
    public final String[] extensions;
    public final BrowseFileActivity activity;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        //默认不需要处理
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        //检查文件名,获取新文件名
        if (minLength > 1) {
            String newFileName = input.getText().toString();
            // Typing back the original name clears the preview instead of showing a rename to the
            // same name.
            if (originalName.equals(newFileName)) {
                //文件名没变化
                preview.setText("");
                return;
            }
            String nameTrim = newFileName.trim();
            boolean empty = "".equals(nameTrim);
            if (empty) {
                preview.setText("");
                return;
            }
            // Same rule as folder creation: the name must survive FileUtils.sanitizeFileName
            // unchanged.
            String sanitizeFileName = FileUtils.sanitizeFileName(newFileName);
            if (!sanitizeFileName.equals(newFileName)) {
                preview.setText("");
                return;
            }
            //文件名合法,分别点后缀和名称
            int nameEndIndex = newFileName.lastIndexOf(".");
            String fileExtension = "";
            String pureName = newFileName;
            // The split is at the last dot, so "a.b.txt" gives base "a.b" and extension ".txt". A
            // name without a dot falls back to extensions[0], which therefore must hold at least
            // one entry.
            if (nameEndIndex != -1) {
                //获取后缀
                fileExtension = newFileName.substring(nameEndIndex);
                pureName = newFileName.substring(0, nameEndIndex);
            } else {
                //新文件名中没有后缀名
                fileExtension = extensions[0];
            }
            //序号
            int indexId = 1;
            // One builder collects every preview line; each pass re-sets the whole text, so the
            // preview grows line by line.
            StringBuilder nameBuilder = new StringBuilder();
            //贴板所有文件全部要重命名
            for (String path : activity.selectedPaths) {
                // Files after the first take their extension from their own path, not from the
                // typed name, so one rename can keep mixed extensions.
                if (indexId > 1) {
                    //非第一个,分隔几个名称
                    //获取名称
                    int index = path.lastIndexOf("/");
                    if (index != -1) {
                        // Paths without "/" are skipped, but indexId still advances for them, so
                        // later entries keep their position numbers.
                        String fileName = path.substring(index + 1);
                        //获取后缀
                        int dotIndex = fileName.lastIndexOf(".");
                        String extension = "";
                        if (dotIndex != -1) {
                            extension = fileName.substring(dotIndex);
                        }
                        //重命名,构造新名字
                        nameBuilder.append(pureName + BrowseFileActivity.formatIndexedName(indexId,extension) + "\n");
                        CharSequence charSequence = nameBuilder;
                        preview.setText(charSequence);
                    }
                } else {
                    //第一个文件,标注从其他文件名开始
                    nameBuilder.append(pureName + fileExtension + "\n\n" + activity.getString(R.string.file_rename_other_file_format));
                    // The first line is the exact new name, followed by a blank line and the
                    // localized explanation of how the other files will be named.
                    CharSequence charSequence = nameBuilder;
                    preview.setText(charSequence);
                }
                //仅显示三次
                if (indexId >= 3) {
                    //隐藏后续文件
                    if(minLength > 3){
                        // Reached on the third path, after which the loop breaks. For example,
                        // with five selected files, lines for files 1 to 3 are shown, and "..." is
                        // added only when minLength is greater than 3.
                        preview.setText(StringUtils.concat(nameBuilder.toString(),"..."));
                    }else{
                        preview.setText(nameBuilder.toString());
                    }
                    break;
                }
                indexId++;
            }
            Handler hashWorker = new Handler();
            hashWorker.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    public RenameTextWatcher(BrowseFileActivity browseFileActivity, int size, EditText editText, String oldName, TextView textView, String[] fileExtensions) {
        this.activity = browseFileActivity;
        this.minLength = size;
        this.input = editText;
        this.originalName = oldName;
        this.preview = textView;
        this.extensions = fileExtensions;
    }
}
