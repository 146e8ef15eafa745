/*
 * Pages through the device's MediaStore for videos, images, audio and documents, newest
 * modification first, turning each row into a MediaItem with a numeric type (0 video, 1 audio, 2
 * image, 3 document). Every query appends its items both to the items list given at construction
 * and to its own returned page. Android Q and later pass limit, offset and sort through a query
 * Bundle; older versions append an SQL LIMIT clause to the sort order instead. saveVolume sums a
 * page's sizes into shared preferences under a key chosen by that type.
 */
package media;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.valtetor.server.R;

import app.compat.CursorCompat;

import app.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

public final class MediaQuery {
	public final Context context;

	/**
	 * Shared with the caller and filled by every query; each add locks on it so appends from other
	 * threads that also lock it do not overlap.
	 */
	public final List<MediaItem> items;

	public MediaQuery(Context context, ArrayList<MediaItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Returns the number of rows at uri, or -1 when the resolver returns no cursor; any exception,
	 * such as a missing permission, is rethrown unchecked as a RuntimeException.
	 */
	public int countRows(Uri uri) {
		try {
			Cursor cursor = context.getContentResolver()
					.query(uri, null, null, null, null, null);
			if(cursor != null) {
				int count = cursor.getCount();
				cursor.close();
				return count;
			}
			return -1;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressLint("Range")
	public ArrayList<MediaItem> queryVideos(int page) {
		int size = 200;
		ArrayList<MediaItem> result = new ArrayList<MediaItem>();
		int start = (page - 1) * size;
		Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String []cols = new String []{
			MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.SIZE,
			MediaStore.Video.Media.DURATION,
			MediaStore.Video.Media.DISPLAY_NAME };
		Cursor cursor;
		int index;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Bundle queryArgs = new Bundle();
			queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, size);
			queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, start);
			queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
					new String[]{ MediaStore.Video.Media.DATE_MODIFIED });
			queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
					ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
			cursor = CursorCompat.query(context.getContentResolver(),
					baseUri, cols, queryArgs);
		} else {
			String []args = null;
			// Older providers accept the SQL tail in the sort argument: page 2 gives
			// "date_modified desc limit 200,200", an offset of 200 and a count of 200.
			cursor = context.getContentResolver().query(baseUri,
				 cols, null, args, MediaStore.Video.Media.DATE_MODIFIED
				+ " desc limit "
				+ start + "," + size);
		}
		
		// A null cursor leaves both lists untouched and returns an empty page.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MediaItem element = new MediaItem();
				element.type = 0;

				// getColumnIndex returns -1 for an absent column, which the Range lint suppression
				// lets through; the id below uses getColumnIndexOrThrow and fails instead.
				index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
				final String path = cursor.getString(index);

				index = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
				long videoSize = cursor.getLong(index);

				index = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
				String name = cursor.getString(index);

				index = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
				// MediaStore reports DURATION in milliseconds.
				int duration = cursor.getInt(index);

				index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				element.id = cursor.getInt(index);
				
				element.path = path;
				element.name = name;
				element.size = videoSize;

				// Each item gets its own loader primed with the media id and a placeholder
				// drawable; nothing loads until the loader is run.
				ThumbnailLoader thumbLoader = new ThumbnailLoader(context, element.type);
				thumbLoader.mediaId = element.id;
				thumbLoader.placeholderRes = R.drawable.ic_category_image;
				element.thumbnailLoader = thumbLoader;
				element.duration = duration;
				
				// The same MediaItem object goes into both lists, so later changes to it show in
				// each.
				synchronized (items) { items.add(element); }
				result.add(element);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 按类型保存查到的文件总大小。
	 */
	public void saveVolume(List<MediaItem> list) {
		// Example: sizes 100 and 250 give 350, stored under the key for the first item's type; the
		// types of the other items are not checked.
		long vol = 0;
		for(MediaItem item : list) {
			vol += item.size;
		}
		// An empty list or a zero total skips the write, leaving any earlier stored value in
		// place, and keeps list.get(0) from running on an empty list.
		if(vol > 0) {
			int type = list.get(0).type;
			// Types outside 0 to 3 write nothing.
			if(type == 0) {
				SharedPreferences prefs =
						PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putLong("VIDEO_VOLUME", vol);
				edit.apply();
			} else if(type == 1) {
				SharedPreferences prefs =
						PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putLong("AUDIO_VOLUME", vol);
				edit.apply();
			} else if(type == 2) {
				SharedPreferences prefs =
						PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putLong("IMAGE_VOLUME", vol);
				edit.apply();
			} else if(type == 3) {
				SharedPreferences prefs =
						PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putLong("DOC_VOLUME", vol);
				edit.apply();
			}
		}
	}

	@SuppressLint("Range")
	public ArrayList<MediaItem> queryImages(int page) {
		int size = 200;
		ArrayList<MediaItem> result = new ArrayList<MediaItem>();
		int start = (page - 1) * size;
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String []cols = new String []{
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.SIZE,
			MediaStore.Images.ImageColumns.DATE_MODIFIED,
			MediaStore.Images.ImageColumns.DISPLAY_NAME };
		Cursor cursor;
		int index;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Bundle queryArgs = new Bundle();
			queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, size);
			queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, start);
			queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
					new String[]{ MediaStore.Images.Media.DATE_MODIFIED });
			queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
					ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
			cursor = CursorCompat.query(context.getContentResolver(),
					baseUri, cols, queryArgs);
		} else {
			String []args = null;
			cursor = context.getContentResolver().query(baseUri,
				 cols, null, args, MediaStore.Images.Media.DATE_MODIFIED
				+ " desc limit "
				+ start + "," + size);
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MediaItem element = new MediaItem();
				element.type = 2;

				index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				final String path = cursor.getString(index);

				index = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
				long fileSize = cursor.getLong(index);

				index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
				String name = cursor.getString(index);

				index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
				int thumbId = cursor.getInt(index);

				index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
				long dateModified = cursor.getInt(index);
				
				element.id = thumbId;
				element.path = path;
				element.name = name;
				element.dateModified = dateModified;
				element.size = fileSize;
				
				ThumbnailLoader thumbLoader = new ThumbnailLoader(context, element.type);
				thumbLoader.mediaId = element.id;
				thumbLoader.placeholderRes = R.drawable.ic_category_image;
				element.thumbnailLoader = thumbLoader;
				
				synchronized (items) { items.add(element); }
				result.add(element);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * The caller picks the page size here; page and size give offset (page - 1) * size, so page 2
	 * of 50 starts at row 50.
	 */
	public ArrayList<MediaItem> queryDocuments(int page, int size) {
		ArrayList<MediaItem> result = new ArrayList<MediaItem>();
		int start = (page - 1) * size;
		ContentResolver resolver = context.getContentResolver();
		Uri baseUri = MediaStore.Files.getContentUri("external");
		String []docs = new String []{
				MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.DATE_MODIFIED
		};
		String []cols = docs;
		Cursor cursor;
		int index;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Bundle queryArgs = new Bundle();
			queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, size);
			queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, start);
			queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
					new String[]{ MediaStore.Images.Media.DATE_MODIFIED });
			queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
					ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
			// Eight OR-ed mime_type placeholders match the eight selection arguments below one for
			// one, in extension order from txt to pdf.
			final String selection = "mime_type=? or mime_type=? or mime_type=? "
					+ "or mime_type=? or mime_type=? or mime_type=? "
					+ "or mime_type=? or mime_type=?";
			// MimeTypeMap turns each extension into the MIME type string the provider stores for
			// matching files.
			final String []selectionArgs = new String []{
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx"),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")
			};
			queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
			queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
			cursor = CursorCompat.query(context.getContentResolver(),
					baseUri, cols, queryArgs);
		} else {
			final String selection = "mime_type=? or mime_type=? or mime_type=? "
				+ "or mime_type=? or mime_type=? or mime_type=? "
				+ "or mime_type=? or mime_type=? ";
			final String []selectionArgs = new String []{
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx"),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls"),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx"),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt"),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx"),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")
			};
			// Older versions pass the same selection directly and carry paging in the sort string,
			// as in the other queries.
			cursor = resolver.query(baseUri, cols, selection, selectionArgs,
				MediaStore.Files.FileColumns.DATE_MODIFIED
				+ " desc limit "
				+ start + "," + size);
		}

		if(cursor != null) {
			while (cursor.moveToNext()) {
				// Documents get no thumbnail loader and no id on the item.
				MediaItem element = new MediaItem();
				element.type = 3;

				index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				final String path = cursor.getString(index);

				index = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
				long fileSize = cursor.getLong(index);

				index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
				String name = cursor.getString(index);

				index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
				cursor.getInt(index);

				index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);
				long dateModified = cursor.getInt(index);

				// A missing or empty display name falls back to the last path segment:
				// "/sdcard/Docs/report.pdf" gives "report.pdf", and a path without a slash is used
				// whole because lastIndexOf returns -1.
				if(name == null || "".equals(name)) {
					name = path.substring(path.lastIndexOf("/") + 1);
				}

				element.path = path;
				element.name = name;
				element.uri = null;
				element.size = fileSize;
				// MediaStore keeps DATE_MODIFIED in seconds, so multiplying by 1000 gives
				// milliseconds: 5 becomes 5000.
				element.dateModified = dateModified * 1000;
				
				synchronized (items) { items.add(element); }
				result.add(element);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Audio rows become type 1 with duration and a millisecond modification time; like documents,
	 * they carry no thumbnail loader, and the caller chooses the page size.
	 */
	public ArrayList<MediaItem> queryAudio(int page, int size) {
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		int start = (page - 1) * size;
		Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String []cols = new String []{
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.SIZE,
			MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.DATE_MODIFIED };
		Cursor cursor;
		int index;
		// Sorting by DATE_MODIFIED descending puts the most recently changed tracks on page 1.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Bundle queryArgs = new Bundle();
			queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, size);
			queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, start);
			queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
					new String[]{ MediaStore.Audio.Media.DATE_MODIFIED });
			queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
					ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
			cursor = CursorCompat.query(context.getContentResolver(),
					baseUri, cols, queryArgs);
		} else {
			String []args = null;
			cursor = context.getContentResolver().query(baseUri,
				 cols, null, args, MediaStore.Audio.Media.DATE_MODIFIED + " desc limit "
				+ start + "," + size);	
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MediaItem element = new MediaItem();
				element.type = 1;

				index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				final String path = cursor.getString(index);

				index = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
				long audioSize = cursor.getLong(index);

				index = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
				String name = cursor.getString(index);
				
				index = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
				int duration = cursor.getInt(index);

				index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
				cursor.getInt(index);

				index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);
				long dateModified = cursor.getInt(index);
				
				element.path = path;
				element.name = name;
				element.uri = null;
				element.size = audioSize;
				element.duration = duration;
				// Seconds to milliseconds, as for documents.
				element.dateModified = dateModified * 1000;
				
				synchronized (items) { items.add(element); }
				list.add(element);
			}
			cursor.close();
		}
		return list;
	}
}
