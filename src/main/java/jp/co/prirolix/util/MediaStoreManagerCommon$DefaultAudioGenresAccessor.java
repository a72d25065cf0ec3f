/*
 * Adds an audio file's genre by resolving its file path to an audio row id and then querying that
 * row's genres sub-table. Two queries are made per fill: one to find the id, closed right away,
 * and one returned to the inherited fillup, which reads its first row and closes it. A missing
 * audio row, an unknown genre or any runtime failure leaves the item as it was.
 */
package jp.co.prirolix.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.GenresColumns;

import jp.co.prirolix.dlna.ContentAudioItem;
import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.Res;

import org.w3c.dom.DOMException;

	public class MediaStoreManagerCommon$DefaultAudioGenresAccessor extends MediaStoreManagerCommon$TableAccessor {
		private static final String TAG = "MediaStoreMgr";

		public MediaStoreManagerCommon$DefaultAudioGenresAccessor(MediaStoreManagerCommon owner, ContentResolver resolver) {
			super(owner, resolver);
		}

		@Override
		protected Cursor query(String transmitFilePath) {
			long audioId = getAudioId(transmitFilePath);
			Cursor c = null;
			// getAudioId returns -1 when no audio row matches the path. That leaves c null, so
			// fillup skips this accessor.
			if (0 <= audioId) {
				Uri builtUri = getContentUriForAudioId(transmitFilePath, audioId);
				c = mResolver.query(builtUri, null, null, null, null);
			}
			return c;
		}

		@Override
		protected void fillupFromCursor(ContentItem item, Res res,
				Cursor cursor, boolean overwrite) {
			ContentAudioItem aitem = (ContentAudioItem)item;
			// Only the row that fillup moved to first is read, so at most one genre is added per
			// call. An existing first genre blocks it unless overwrite is set. Missing columns and
			// other runtime failures are swallowed.
			try {
				if (overwrite || aitem.getGenre(0) == null) {
					String genre = cursor.getString(cursor.getColumnIndex(GenresColumns.NAME));
					// The MediaStore placeholder "<unknown>" counts as no value.
					if (genre != null && !isUnknownValue(genre)) {
						aitem.addGenre(genre);
						Log.d(TAG, "Genre: " + genre);
					}
				}
			} catch (IllegalArgumentException e) {
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}
		}

		private long getAudioId(String transmitFilePath) {
			// -1 is the not-found result that query tests for.
			long ret = -1;
			String[] whereArgs = { transmitFilePath };
			String[] projection = { AudioColumns._ID };
			Uri builtUri = getContentUriForAudioMedia(transmitFilePath);
			// Matches the row whose DATA column equals the path exactly. The cursor is closed in
			// finally even when reading the id fails.
			Cursor c = mResolver.query(builtUri, projection, AudioColumns.DATA + "=?", whereArgs, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						ret = c.getLong(c.getColumnIndex(AudioColumns._ID));
					}
				} finally {
					c.close();
				}
			}
			return ret;
		}

		private Uri getContentUriForAudioId(String transmitFilePath, long audioId) {
			Uri builtUri;
			Uri contentUri = getContentUriForAudioMedia(transmitFilePath);
			builtUri = ContentUris.withAppendedId(contentUri, audioId);
			builtUri = Uri.withAppendedPath(builtUri, "genres");
			return builtUri;
		}
	}
