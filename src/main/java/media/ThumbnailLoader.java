/*
 * Loads a square thumbnail for one video or image on whatever thread runs it, then posts the
 * bitmap, or a no-thumbnail message, to a Handler on the main looper whose MessageHandler callback
 * receives it.
 */
package media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import app.common.helpers.BitmapUtils;
import app.listeners.MessageHandler;

public final class ThumbnailLoader implements Runnable {

	public final Context context;

	public final int mediaType;

	public ImageView imageView;

	public String path;

	public long mediaId;
	
	/**
	 * Shared by every loader; 0 keeps the default square side of 200 pixels.
	 */
	public static int sizeOverride = 0;
	
	public int placeholderRes = -1;

	public ThumbnailLoader(Context context, int type) {
		this.context = context;
		this.mediaType = type;
		MessageHandler callback = new MessageHandler(1, this);
		// Binding the Handler to the main looper makes the result arrive on the UI thread even
		// though run executes elsewhere.
		this.handler = new Handler(context.getMainLooper(), callback);
	}

	public Handler handler = null;

	public boolean loaded = false;

	public Bitmap bitmap = null;

	// Sends what = 1 with the thumbnail, or what = 2 if there is none.
	@Override
	public void run() {
		
		Message msg = handler.obtainMessage();
		
		Bitmap bitmap = null;
		
		int size = 200;
		if(sizeOverride != 0) {
			size = sizeOverride;
		}

		if(mediaType == 0) {

			// Kind 1 is MINI_KIND; the result is cropped to a size-by-size square.
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
					mediaId, 1, null);
			if(bitmap != null) {
				bitmap = BitmapUtils.centerCropSquare(bitmap, size);
			}
			if(bitmap == null) {
				msg.what = 2;
			} else {
				msg.what = 1;
				msg.obj = bitmap;
			}

		}else if(mediaType == 2) {

			bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
					mediaId, 1, null);
			if(bitmap != null) {
				bitmap = BitmapUtils.centerCropSquare(bitmap, size);
			}
			if(bitmap == null) {
				msg.what = 2;
			} else {
				msg.what = 1;
				msg.obj = bitmap;
			}

		}else{

			// Other types, such as audio (1) or documents (3), get no message at all.
			return;

		}
		
		handler.sendMessage(msg);
	}

}
