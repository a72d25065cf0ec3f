/*
 * Fills audio items from MediaStore by running five table accessors against each resource, and
 * builds a new audio item from a content URI. When filling, each accessor queries by the
 * resource's transmit file path and writes only the fields it finds. The media accessor runs
 * first, so later accessors see its values. When creating, the media accessor reads the row behind
 * the URI and attaches a resource; the genres accessor then adds the genre using that resource's
 * file path.
 */
package jp.co.prirolix.util;

import android.net.Uri;

import java.util.List;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.Res;

	public class MediaStoreManagerCommon$AudioTableManager extends MediaStoreManagerCommon$TableManager {
		private MediaStoreManagerCommon$TableAccessor mAudioMediaAcc;
		private MediaStoreManagerCommon$TableAccessor mAudioGenresAcc;
		private MediaStoreManagerCommon$TableAccessor mAudioArtistsAcc;
		private MediaStoreManagerCommon$TableAccessor mAudioAlbumsAcc;
		private MediaStoreManagerCommon$TableAccessor mAudioPlaylistsAcc;

		public MediaStoreManagerCommon$AudioTableManager(MediaStoreManagerCommon owner,
				MediaStoreManagerCommon$TableAccessor audioMediaAcc,
				MediaStoreManagerCommon$TableAccessor audioGenresAcc,
				MediaStoreManagerCommon$TableAccessor audioArtistsAcc,
				MediaStoreManagerCommon$TableAccessor audioAlbumsAcc,
				MediaStoreManagerCommon$TableAccessor audioPlaylistsAcc) {
			super(owner);
			// Later calls use all five accessors without checks, so a null one is rejected here.
			if (audioMediaAcc == null
					|| audioGenresAcc == null
					|| audioArtistsAcc == null
					|| audioAlbumsAcc == null
					|| audioPlaylistsAcc == null) {
				throw new IllegalArgumentException("acc == null");
			}
			mAudioMediaAcc = audioMediaAcc;
			mAudioGenresAcc = audioGenresAcc;
			mAudioArtistsAcc = audioArtistsAcc;
			mAudioAlbumsAcc = audioAlbumsAcc;
			mAudioPlaylistsAcc = audioPlaylistsAcc;
		}

		@Override
		public ContentItem fillupByTableAcc(ContentItem item, Res res, boolean overwrite) {
			mAudioMediaAcc.fillup(item, res, overwrite);
			mAudioGenresAcc.fillup(item, res, overwrite);
			mAudioArtistsAcc.fillup(item, res, overwrite);
			mAudioAlbumsAcc.fillup(item, res, overwrite);
			mAudioPlaylistsAcc.fillup(item, res, overwrite);
			return item;
		}

		@Override
		public ContentItem create(Uri contentUri) {
			ContentItem ret = null;
			ret = mAudioMediaAcc.create(contentUri);
			if (ret == null) {
				ret = null;
			} else {
				// Genres are looked up by the file path that the media accessor stored on the
				// first resource, with overwrite forced on for a fresh item.
				List<Res> resList = ret.getAllRes();
				Res res = resList.get(0);
				mAudioGenresAcc.fillup(ret, res, true);
			}
			return ret;
		}
	}
