/*
 * Reads one video row of MediaStore into a video item. It builds the item with its UPnP video
 * class and queries the external or internal video table chosen from the file path. After the base
 * class's common columns, it adds the category as genre, the taken date, the description, the
 * duration and the resolution. Each step sits in its own try block, so a missing column only skips
 * that field.
 */
package jp.co.prirolix.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Video.VideoColumns;

import java.util.Calendar;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.ContentVideoItem;
import jp.co.prirolix.dlna.Duration;
import jp.co.prirolix.dlna.Res;

import org.w3c.dom.DOMException;

	public class MediaStoreManagerCommon$DefaultVideoMediaAccessor extends MediaStoreManagerCommon$MediaColumnsAccessor {
		private static final String TAG = "MediaStoreMgr";

		public MediaStoreManagerCommon$DefaultVideoMediaAccessor(MediaStoreManagerCommon owner, ContentResolver resolver) {
			super(owner, resolver);
		}

		@Override
		protected ContentItem createItem() {
			ContentItem ret = new ContentVideoItem();
			ret.setUpnpClass("object.item.videoItem");
			return ret;
		}

		@Override
		protected Uri getContentUri(String transmitFilePath) {
			return getContentUriForVideoMedia(transmitFilePath);
		}

		@Override
		protected void fillupFromCursor(ContentItem item, Res res,
				Cursor cursor, boolean overwrite) {
			super.fillupFromCursor(item, res, cursor, overwrite);

			ContentVideoItem vitem = (ContentVideoItem)item;
			try {
				// The video's CATEGORY column becomes the item's genre. "<unknown>" and null are
				// ignored, and an existing first genre is kept unless overwrite is set.
				if (overwrite || vitem.getGenre(0) == null) {
					String category = cursor.getString(cursor.getColumnIndex(VideoColumns.CATEGORY));
					if (category != null && !isUnknownValue(category)) {
						vitem.addGenre(category);
						Log.d(TAG, "Genre(category): " + category);
					}
				}
			} catch (IllegalArgumentException e) {
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}

			try {
				// date holds the item's current Calendar, which is reused and reset when overwrite
				// replaces it. A new Calendar is made only when the item had none.
				Calendar date = vitem.getDate();
				if (overwrite || date == null) {
					if (!cursor.isNull(cursor.getColumnIndex(VideoColumns.DATE_TAKEN))) {
						long datetaken = cursor.getLong(cursor.getColumnIndex(VideoColumns.DATE_TAKEN));
						if (date == null) {
							date = Calendar.getInstance();
						}
						date.clear();
						date.setTimeInMillis(datetaken);
						vitem.setDate(date);
						Log.d(TAG, "Date: " + date.getTime() + "(" + datetaken + " ms)");
					}
				}
			} catch (IllegalArgumentException e) {
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}

			try {
				// A null description leaves the existing one; overwrite off keeps any description
				// already set.
				if (overwrite || vitem.getDescription() == null) {
					String description = cursor.getString(cursor.getColumnIndex(VideoColumns.DESCRIPTION));
					if (description != null) {
						vitem.setDescription(description);
						Log.d(TAG, "Description: " + description);
					}
				}
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}

			try {
				// Like the audio duration, this is written only when the resource has none,
				// regardless of overwrite. Negative millisecond values are skipped.
				if (res.getDuration() == null && !cursor.isNull(cursor.getColumnIndex(VideoColumns.DURATION))) {
					long duration = cursor.getLong(cursor.getColumnIndex(VideoColumns.DURATION));
					if (0L <= duration) {
						Duration durationObj = new Duration(duration);
						res.setDuration(durationObj);
						Log.d(TAG, "Duration: " + durationObj.toString() + "(" + duration + " ms)");
					}
				}
			} catch (IllegalArgumentException e) {
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}

			try {
				// Resolution is copied as the MediaStore string only when the resource has none;
				// overwrite does not affect it.
				if (res.getResolution() == null) {
					String resolution = cursor.getString(cursor.getColumnIndex(VideoColumns.RESOLUTION));
					if (resolution != null) {
						res.setResolution(resolution);
						Log.d(TAG, "Resolution: " + resolution);
					}
				}
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}
		}
	}
