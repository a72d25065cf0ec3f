/*
 * Fills image items from MediaStore by running the image media accessor and then the thumbnails
 * accessor for each resource. It creates items from a content URI through the media accessor
 * alone.
 */
package jp.co.prirolix.util;

import android.net.Uri;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.Res;

	public class MediaStoreManagerCommon$ImageTableManager extends MediaStoreManagerCommon$TableManager {
		private MediaStoreManagerCommon$TableAccessor mImageMediaAcc;
		private MediaStoreManagerCommon$TableAccessor mImageThumbnailsAcc;

		public MediaStoreManagerCommon$ImageTableManager(MediaStoreManagerCommon owner,
				MediaStoreManagerCommon$TableAccessor imageMediaAcc,
				MediaStoreManagerCommon$TableAccessor imageThumbnailsAcc) {
			super(owner);
			if (imageMediaAcc == null
					|| imageThumbnailsAcc == null) {
				// Both accessors are used without null checks later, so construction fails early
				// instead.
				throw new IllegalArgumentException("acc == null");
			}
			mImageMediaAcc = imageMediaAcc;
			mImageThumbnailsAcc = imageThumbnailsAcc;
		}

		@Override
		public ContentItem fillupByTableAcc(ContentItem item, Res res, boolean overwrite) {
			mImageMediaAcc.fillup(item, res, overwrite);
			// Runs after the media accessor. With the default thumbnails accessor, whose query
			// returns null, this step reads nothing.
			mImageThumbnailsAcc.fillup(item, res, overwrite);
			return item;
		}

		@Override
		public ContentItem create(Uri contentUri) {
			ContentItem ret = null;
			ret = mImageMediaAcc.create(contentUri);
			if (ret == null) return null;
			return ret;
		}
	}
