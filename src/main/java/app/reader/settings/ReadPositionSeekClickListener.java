/*
 * On click, moves the reader to the file position chosen on a seek bar. Progress becomes a
 * fraction of the file length, and the byte offset is moved forward to the next line feed, or back
 * ten lines if it reaches the end. The view model then reloads lines from there and saves the
 * position, and the new lines go to the adapter. With scale 0 a no-data toast is shown instead.
 */
package app.reader.settings;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import app.reader.PageCacheViewModel;
import com.valtetor.server.R;
import com.valtetor.server.activity.TXTReaderActivity;

import java.nio.ByteBuffer;

public final class ReadPositionSeekClickListener implements View.OnClickListener {
    public final float scale;
    public final SeekBar seekBar;
    public final TXTReaderActivity activity;
    public final Context context;

    public ReadPositionSeekClickListener(
            float scale, SeekBar seekBar, TXTReaderActivity activity, TXTReaderActivity context) {
        this.scale = scale;
        this.seekBar = seekBar;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        if (scale != 0) {
            // Progress is scaled by 1e-4, so progress 10000 maps to 1.0, and values outside 0-1 do
            // nothing. Example: progress 2500 on a 1000-byte file gives position 250.
            float value = (float) (seekBar.getProgress() * 1e-4);
            TXTReaderActivity activity = this.activity;
            if (value >= 0.0F && value <= 1.0F) {
                PageCacheViewModel viewModel = activity.viewModel;
                long length = viewModel.fileLength;
                int position = (int) (length * value);
                int end = (int) length;
                ByteBuffer buffer = viewModel.buffer;
                int skipped = 0;
                // The scan stops on the line feed byte itself, so position lands on it; if no line
                // feed is accepted, position reaches length.
                if (position > 0 && position < length) {
                    // Move forward to the next line break
                    for (int i = position; i < end; i++) {
                        if (buffer.get(i) == 10) {
                            String charset = viewModel.charsetName;
                            // Outside UTF-16, any 0x0A byte ends the scan. In UTF-16 such a byte
                            // can be half of another character, so it counts only with a carriage
                            // return two bytes earlier or a zero byte next to it.
                            if (charset == null || !charset.toUpperCase().startsWith("UTF-16")) {
                                break;
                            }
                            int crIndex = i - 2;
                            if (crIndex >= 0 && buffer.get(crIndex) == 13) {
                                break;
                            }
                            // A bare line feed is 0A 00 in UTF-16LE and 00 0A in UTF-16BE.
                            if ((i + 1 < end && buffer.get(i + 1) == 0) || (i > 0 && buffer.get(i - 1) == 0)) {
                                break;
                            }
                        }
                        skipped++;
                    }
                    position += skipped;
                }
                // Reached when the forward scan ran off the end. The backward loop stops at the
                // tenth line feed from the end and leaves position just after it; with fewer than
                // ten line feeds, position becomes 0.
                if (position == length) {
                    // At the end of the file, step back ten lines
                    skipped = 0;
                    int lines = 1;
                    for (int i = position - 1; i >= 0; i--) {
                        if (buffer.get(i) == 10) {
                            if (lines == 10) {
                                break;
                            }
                            lines++;
                        }
                        skipped++;
                    }
                    position -= skipped;
                }
                viewModel.position = position;
                // The old lines are cleared before loadLines, so only lines from the new position
                // remain; the adapter is then given this same list.
                viewModel.lines.clear();
                viewModel.loadLines(position, true);
                viewModel.saveProgress(-1, viewModel.position, -1);
                activity.readerAdapter.items = activity.viewModel.lines;
                activity.readerAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.no_data), Toast.LENGTH_LONG).show();
        }
    }
}
