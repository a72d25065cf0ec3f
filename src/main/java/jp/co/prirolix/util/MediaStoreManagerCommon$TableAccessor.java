/*
 * Base for objects that read one MediaStore table into a DLNA item. fillup queries by a resource's
 * file path, reads the first row through the subclass's fillupFromCursor and always closes the
 * cursor. The helpers choose external or internal table URIs by whether the path lies under the
 * external storage root, and recognise the "<unknown>" placeholder. create returns null unless a
 * subclass overrides it.
 */
package jp.co.prirolix.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.Res;

	public abstract class MediaStoreManagerCommon$TableAccessor {
		/**
		 * MediaStore's placeholder for a missing value, compared exactly and case-sensitively.
		 */
		private static final String UNKNOWN_STRING = "<unknown>";

		final MediaStoreManagerCommon mOwner;
		/**
		 * Shared resolver that every subclass query goes through. It is non-null after
		 * construction.
		 */
		protected ContentResolver mResolver;

		public MediaStoreManagerCommon$TableAccessor(MediaStoreManagerCommon owner, ContentResolver resolver) {
			mOwner = owner;
			// The resolver is checked; owner is stored as given, even null.
			if (resolver == null) {
				throw new IllegalArgumentException("resolver == null");
			}
			mResolver = resolver;
		}

		/**
		 * 
		 * @param transmitFilePath
		 * @return <code>null</code> if doesn't match
		 */
		protected abstract Cursor query(String transmitFilePath);

		protected abstract void fillupFromCursor(ContentItem item, Res res, Cursor cursor, boolean overwrite);

		/**
		 * The default has no way to build an item, so it returns null; the media accessors
		 * override it.
		 */
		protected ContentItem create(Uri contentUri) {
			return null;
		}

		public ContentItem fillup(ContentItem item, Res res, boolean overwrite) {
			// When the cursor is null or has no rows, the item is returned unchanged. The cursor
			// is closed in finally even if fillupFromCursor throws.
			Cursor c = query(res.getTransmitFilePath());
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						fillupFromCursor(item, res, c, overwrite);
					}
				} finally {
					c.close();
				}
			}
			return item;
		}

		protected boolean isInExternalStorage(String transmitFilePath) {
			// A plain string prefix test against the external storage root's absolute path. For
			// example, with root /sdcard, /sdcard/Music/a.mp3 is external and /system/media/a.ogg
			// is not.
			return transmitFilePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
		}

		protected boolean isUnknownValue(String value) {
			// Only the exact string "<unknown>" matches; null returns false.
			return UNKNOWN_STRING.equals(value);
		}

		/**
		 * Same external or internal choice, applied to the audio, images and video tables by the
		 * three helpers below.
		 */
		protected Uri getContentUriForAudioMedia(String transmitFilePath) {
			Uri ret = isInExternalStorage(transmitFilePath) ?
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
			return ret;
		}

		protected Uri getContentUriForImagesMedia(String transmitFilePath) {
			Uri ret = isInExternalStorage(transmitFilePath) ?
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
			return ret;
		}

		protected Uri getContentUriForVideoMedia(String transmitFilePath) {
			Uri ret = isInExternalStorage(transmitFilePath) ?
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.INTERNAL_CONTENT_URI;
			return ret;
		}
	}
