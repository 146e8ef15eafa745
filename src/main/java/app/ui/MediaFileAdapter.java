/*
 * Lists media files for MediaFileActivity, drawing each item in one of two styles. Videos and
 * images are drawn as quarter-screen thumbnails, loaded in the background by the item's
 * ThumbnailLoader on the shared executor. Audio, documents and other files are drawn as rows with
 * an icon, name, size and date. Cell click and long-click listeners receive the adapter and
 * holder. Selection is kept in selectionMode and in each item's selected flag, and
 * onBindViewHolder reads both to show the checkbox. updateTitle shows how many items are selected.
 */
package app.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;
import com.valtetor.server.activity.MediaFileActivity;

import app.common.helpers.ColorUtils;
import app.common.helpers.FormatUtils;
import app.model.MediaItem;
import app.util.DateFormatter;
import media.ExecutorHolder;
import media.ThumbnailLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class MediaFileAdapter extends RecyclerView.Adapter<MediaFileAdapter.MediaViewHolder> {

  /**
   * This is the same object as context, cast once. A context that is not a MediaFileActivity makes
   * the constructor throw.
   */
  public final MediaFileActivity activity;
  public final Context context;
  public final List<MediaItem> items;
  public final int iconColor;
  public final int screenWidth;
  public final RelativeLayout.LayoutParams itemLayoutParams;
  public final ArrayList selectedItems;
  public boolean selectionMode;
  public final ArrayList pendingItems;

  public MediaFileAdapter(Context context, ArrayList items) {
    this.context = context;
    this.items = items;
    this.selectedItems = new ArrayList();
    this.pendingItems = new ArrayList();
    this.selectionMode = false;
    activity = (MediaFileActivity) context;
    // Screen width in pixels. A quarter of it sets the thumbnail cell size.
    screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    var padding = FormatUtils.dpToPx(context, 8.0F);
    var margin = FormatUtils.dpToPx(context, 8.0F);
    // For example, on a 1080-pixel-wide screen where 8 dp converts to 21 px, size = 1080 / 4 - 21
    // = 249.
    var size = screenWidth / 4 - padding;
    // This is a static field, so the most recently constructed adapter sets the size for all
    // thumbnail loaders.
    ThumbnailLoader.sizeOverride = size;
    // This one params object is shared by the checkbox of every row-style cell.
    itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The checkbox sits at the parent's end, with the same 8 dp converted margin on top and right.
    itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    itemLayoutParams.topMargin = padding;
    itemLayoutParams.rightMargin = margin;
    // Theme color used to tint the audio and document icons and their checkbox.
    iconColor = ColorUtils.getThemeColor(context, R.attr.colorIcon1);
  }

  @Override
  public long getItemId(int position) {
    // The id is simply the position, so an item's id changes if items before it are inserted or
    // removed.
    return position;
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  @Override
  public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    var itemView = LayoutInflater
            .from(context).inflate(R.layout.adapter_media_file, parent, false);
    var viewHolder = new MediaViewHolder(itemView);
    // Both listeners receive the holder so that they can look up its position when the event
    // happens.
    itemView.setOnClickListener(new FileOpenClickListener(this, viewHolder));
    itemView.setOnLongClickListener(new FileSelectLongClickListener(this, viewHolder));
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(MediaViewHolder holder, int position) {
    var item = this.items.get(position);
    // 0: video, 1: audio, 2: image, 4: file with its own icon bitmap, other: document
    var type = item.type;
    var hName = holder.nameText;
    var hSize = holder.sizeText;
    var hDate = holder.dateText;
    var hCheckBox = holder.checkBox;
    var hDuration = holder.durationText;
    var hVideoFlag = holder.videoFlag;
    var hImageView = holder.imageView;
    var hIcon = holder.icon;
    var duration = "";

    // Audio only sets its icon and tint here. Its row layout, text and visibility are set in the
    // shared block below.
    if (type == 1) {
      hIcon.setImageResource(R.drawable.ic_file_music);
      hIcon.setColorFilter(iconColor);
      hCheckBox.setColorFilter(iconColor);
    } else if (type == 0) {
      // The item's own bitmap is shown first. Later in this branch it is replaced by either the
      // placeholder or the loader's bitmap.
      hImageView.setImageBitmap(item.bitmap);
      // The thumbnail is at least a quarter of the screen width on each side, giving a four-column
      // grid of squares.
      hImageView.setMinimumWidth(screenWidth / 4);
      hImageView.setMinimumHeight(screenWidth / 4);
      hImageView.setVisibility(View.VISIBLE);
      hVideoFlag.setVisibility(View.VISIBLE);
      hDuration.setVisibility(View.VISIBLE);
      hVideoFlag.setImageResource(R.drawable.ic_common_video);
      hIcon.setVisibility(View.GONE);
      hName.setVisibility(View.GONE);
      hSize.setVisibility(View.GONE);
      hDate.setVisibility(View.GONE);
      // The same duration text is reused for the label. Image cells instead receive the empty
      // string.
      duration = FormatUtils.formatDuration(item.duration);
      hDuration.setText(duration);
      var loader = item.thumbnailLoader;
      // An unloaded thumbnail is keyed by its position as text. That key, not the file path, is
      // what gets compared against the queued loaders.
      if (loader.loaded == false) {
        // The loader's view and key are rebound on every bind, so a recycled holder has its loader
        // writing into the view that is now on screen.
        loader.path = (position + "");
        loader.mediaId = item.id;
        loader.imageView = hImageView;
        loader.placeholderRes = R.drawable.ic_common_background;
        // The executor holder is created lazily; workQueue and executor are reached statically.
        if (ExecutorHolder.instance == null) ExecutorHolder.instance = new ExecutorHolder();
        if (loader.loaded == false) {
          // Skip scheduling when a loader with the same key is already queued
          Iterator iterator = ExecutorHolder.workQueue.iterator();
          boolean queued = false;
          while (iterator.hasNext()) {
            Runnable runnable = (Runnable) iterator.next();
            if (ExecutorHolder.workQueue.isEmpty()) continue;
            ThumbnailLoader queuedLoader;
            try {
              queuedLoader = (ThumbnailLoader) runnable;
            } catch (NoSuchElementException e) {
              e.printStackTrace();
              queuedLoader = null;
            }
            if (queuedLoader != null && loader.path.equals(queuedLoader.path)) {
              queued = true;
              break;
            }
          }
          // The placeholder covers the cell until the loader sets the real thumbnail.
          if (loader.placeholderRes != -1) loader.imageView.setImageResource(loader.placeholderRes);
          // A new load is scheduled only when no queued loader has the same key.
          if (!queued) ExecutorHolder.executor.execute(loader);
        }
      } else {
        // Once loading has finished, the cached bitmap is reused; if the load produced none, the
        // unknown-file icon is shown instead.
        if (loader.bitmap != null) {
          hImageView.setImageBitmap(loader.bitmap);
        } else hImageView.setImageResource(R.drawable.ic_file_unknown);
      }
    } else if (type == 2) {
      // Images follow the same thumbnail path as videos, except that the video flag and duration
      // are hidden.
      hImageView.setImageBitmap(item.bitmap);
      hImageView.setMinimumWidth(screenWidth / 4);
      hImageView.setMinimumHeight(screenWidth / 4);
      hImageView.setVisibility(View.VISIBLE);
      hVideoFlag.setVisibility(View.GONE);
      hDuration.setVisibility(View.GONE);
      hIcon.setVisibility(View.GONE);
      hName.setVisibility(View.GONE);
      hSize.setVisibility(View.GONE);
      hDate.setVisibility(View.GONE);
      hDuration.setText(duration);
      var loader = item.thumbnailLoader;
      if (loader.loaded == false) {
        loader.path = (position + "");
        loader.mediaId = item.id;
        loader.imageView = hImageView;
        loader.placeholderRes = R.drawable.ic_common_background;
        if (ExecutorHolder.instance == null) ExecutorHolder.instance = new ExecutorHolder();
        if (loader.loaded == false) {
          // Skip scheduling when a loader with the same key is already queued
          Iterator iterator = ExecutorHolder.workQueue.iterator();
          boolean queued = false;
          while (iterator.hasNext()) {
            Runnable runnable = (Runnable) iterator.next();
            if (ExecutorHolder.workQueue.isEmpty()) continue;
            ThumbnailLoader queuedLoader;
            try {
              queuedLoader = (ThumbnailLoader) runnable;
            } catch (NoSuchElementException e) {
              e.printStackTrace();
              queuedLoader = null;
            }
            if (queuedLoader != null && loader.path.equals(queuedLoader.path)) {
              queued = true;
              break;
            }
          }
          if (loader.placeholderRes != -1) loader.imageView.setImageResource(loader.placeholderRes);
          if (!queued) ExecutorHolder.executor.execute(loader);
        }
      } else {
        if (loader.bitmap != null) {
          hImageView.setImageBitmap(loader.bitmap);
        } else hImageView.setImageResource(R.drawable.ic_file_unknown);
      }
    } else if (type == 4) {
      // Files of type 4 show their own bitmap. The tint is cleared first so that it does not
      // recolor the picture.
      var bitmap = item.bitmap;
      if (bitmap != null) {
        hIcon.clearColorFilter();
        hIcon.setImageBitmap(bitmap);
      }
      else hIcon.setImageResource(R.drawable.ic_file_unknown);
      hImageView.setVisibility(View.GONE);
      hVideoFlag.setVisibility(View.GONE);
      hDuration.setVisibility(View.GONE);
    } else {
      // Documents get an icon chosen by a case-insensitive extension test, where the first suffix
      // that matches wins. For example, "Report.PDF" lowercases to "report.pdf" and gets the pdf
      // icon, and an unknown suffix gets the unknown-file icon.
      hIcon.setColorFilter(iconColor);
      hCheckBox.setColorFilter(iconColor);
      var path = item.path;
      if (path.toLowerCase().endsWith(".txt")) {
        hIcon.setImageResource(R.drawable.ic_file_txt);
      } else if (path.toLowerCase().endsWith(".doc") || path.toLowerCase().endsWith(".docx")) {
        hIcon.setImageResource(R.drawable.ic_file_doc);
      } else if (path.toLowerCase().endsWith(".xls") || path.toLowerCase().endsWith(".xlsx")) {
        hIcon.setImageResource(R.drawable.ic_file_xls);
      } else if (path.toLowerCase().endsWith(".ppt") || path.toLowerCase().endsWith(".pptx")) {
        hIcon.setImageResource(R.drawable.ic_file_ppt);
      } else if (path.toLowerCase().endsWith(".pdf")) {
        hIcon.setImageResource(R.drawable.ic_file_pdf);
      } else if (path.toLowerCase().endsWith(".zip")
              || path.toLowerCase().endsWith(".rar")
              || path.toLowerCase().endsWith(".7z")
              || path.toLowerCase().endsWith(".apk")) {
        hIcon.setImageResource(R.drawable.ic_file_package);
      } else if (path.toLowerCase().endsWith(".db")) {
        hIcon.setImageResource(R.drawable.ic_file_db);
      } else if (path.toLowerCase().endsWith(".log")) {
        hIcon.setImageResource(R.drawable.ic_file_log);
      } else {
        hIcon.setImageResource(R.drawable.ic_file_unknown);
      }
    }
    // Row style applies to audio and to every type other than 0, 2 and 4. It fills in the name,
    // formatted size and date, shows the row views and hides the thumbnail views, undoing any
    // thumbnail layout left on a recycled holder.
    if (type != 0 && type != 2 && type != 4) {
      hCheckBox.setLayoutParams(itemLayoutParams);
      hName.setText(item.name);
      hSize.setText(Formatter.formatFileSize(context, item.size));
      hDate.setText(DateFormatter.formatDate(item.dateModified));
      hImageView.setVisibility(View.GONE);
      hVideoFlag.setVisibility(View.GONE);
      hDuration.setVisibility(View.GONE);
      hIcon.setVisibility(View.VISIBLE);
      hName.setVisibility(View.VISIBLE);
      hSize.setVisibility(View.VISIBLE);
      hDate.setVisibility(View.VISIBLE);
    }
    // Both the checkbox visibility and its image come from adapter and item state. selectionMode
    // and item.selected must therefore be updated before the cell is rebound.
    hCheckBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    hCheckBox.setImageResource(item.selected ? R.drawable.ic_common_checked_solid : R.drawable.ic_common_unchecked_solid);
  }

  public void updateTitle() {
    // For example, with 3 of 20 items selected, the activity title becomes "3/20".
    var title = this.selectedItems.size() + "/" + this.items.size();
    activity.setTitle(title);
  }

  public static final class MediaViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameText;
    public final TextView sizeText;
    public final TextView dateText;
    public final ImageView icon;
    public final ImageView imageView;
    public final TextView durationText;
    public final ImageView videoFlag;
    public final ImageView checkBox;

    /**
     * Child views are looked up once per holder, then reused on each bind.
     */
    public MediaViewHolder(View v) {
      super(v);
      imageView = v.findViewById(R.id.media_thumbnail);
      icon = v.findViewById(R.id.media_icon);
      videoFlag = v.findViewById(R.id.media_video_flag);
      checkBox = v.findViewById(R.id.media_check_box);
      nameText = v.findViewById(R.id.media_name);
      sizeText = v.findViewById(R.id.media_size);
      dateText = v.findViewById(R.id.media_date);
      durationText = v.findViewById(R.id.media_duration);
    }
  }
}
