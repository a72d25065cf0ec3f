/*
 * Album accessor that reads nothing: query returns null, so the inherited fillup leaves the item
 * unchanged and never reaches fillupFromCursor.
 */
package jp.co.prirolix.util;

import android.content.ContentResolver;
import android.database.Cursor;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.Res;

	public class MediaStoreManagerCommon$DefaultAudioAlbumsAccessor extends MediaStoreManagerCommon$TableAccessor {

		public MediaStoreManagerCommon$DefaultAudioAlbumsAccessor(MediaStoreManagerCommon owner, ContentResolver resolver) {
			super(owner, resolver);
		}

		@Override
		protected Cursor query(String transmitFilePath) {
			return null;
		}

		@Override
		protected void fillupFromCursor(ContentItem item, Res res,
				Cursor cursor, boolean overwrite) {
		}
	}
