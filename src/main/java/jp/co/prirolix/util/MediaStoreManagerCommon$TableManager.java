package jp.co.prirolix.util;

import android.net.Uri;

import java.util.List;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.Res;

	/**
	 * Per-media-kind coordinator. fillup walks every resource, and subclasses decide which
	 * accessors run for each one.
	 */
	abstract class MediaStoreManagerCommon$TableManager {
		final MediaStoreManagerCommon mOwner;

		MediaStoreManagerCommon$TableManager(MediaStoreManagerCommon owner) {
			mOwner = owner;
		}

		public ContentItem fillup(ContentItem item, boolean overwrite) {
			List<Res> resList = item.getAllRes();
			for (int i = 0; i < resList.size(); i++) {
				Res res = resList.get(i);
				// Resources without a file path are skipped, since every accessor query is keyed
				// by that path.
				if (res.getTransmitFilePath() != null) {
					fillupByTableAcc(item, res, overwrite);
				}
			}
			return item;
		}

		/**
		 * Fill up fields of the {@link ContentItem} for the given resource.
		 * @return The filled up item.
		 */
		protected abstract ContentItem fillupByTableAcc(ContentItem item, Res res, boolean overwrite);

		/**
		 * Create new item.
		 * @param contentUri A piece of data you want to create item from.
		 * @return <code>null</code> if failed.
		 */
		public abstract ContentItem create(Uri contentUri);
	}
