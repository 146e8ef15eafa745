/*
 * Shows album media items as pages of bitmaps, all from one layout. Each cell shows its item's
 * bitmap and, for videos, a flag icon. A click on the flag goes to ItemActionListener with action
 * 0, which opens the video in another app; a click on the whole cell goes to
 * AlbumItemClickListener.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;
import com.valtetor.server.activity.GalleryActivity;

import app.model.MediaItem;

import java.util.LinkedList;
import java.util.List;

public final class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

  public final GalleryActivity activity;
  public final List<MediaItem> items;

  public static final class AlbumViewHolder extends RecyclerView.ViewHolder {

    public final ImageView image;
    public final ImageView videoFlag;

    public AlbumViewHolder(View view) {
      super(view);
      image = view.findViewById(R.id.album_image);
      videoFlag = view.findViewById(R.id.album_is_video);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Every position returns the same view type, so all cells are inflated from the single album
    // layout.
    return 0;
  }

  @Override
  public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    var inflater = LayoutInflater.from(parent.getContext());
    var view = inflater.inflate(R.layout.adapter_album_viewpager, parent, false);
    view.setOnClickListener(new AlbumItemClickListener(this));
    return new AlbumViewHolder(view);
  }

  @Override
  public void onBindViewHolder(AlbumViewHolder holder, int position) {
    var item = this.items.get(position);
    var bitmap = item.bitmap;
    holder.image.setImageBitmap(bitmap);
    var isVideo = item.isVideo ? View.VISIBLE : View.GONE;
    holder.videoFlag.setVisibility(isVideo);
    // A new listener is made on each bind. It reads the holder's adapter position when clicked,
    // not the position it was bound at.
    holder.videoFlag.setOnClickListener(new ItemActionListener(0, this, holder));
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  /**
   * The context must be a GalleryActivity or the cast throws ClassCastException. The list is
   * stored as given, not copied.
   */
  public AlbumAdapter(Context context, LinkedList items) {
    this.items = items;
    this.activity = (GalleryActivity) context;
  }
}
