/*
 * Fills video items from MediaStore by sending each resource either to the thumbnails accessor or
 * to the video media accessor. Resources are told apart by their MIME type. It creates items from
 * a content URI through the media accessor only.
 */
package jp.co.prirolix.util;

import android.net.Uri;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.MimeType;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.dlna.Res;

	public class MediaStoreManagerCommon$VideoTableManager extends MediaStoreManagerCommon$TableManager {
		private MediaStoreManagerCommon$TableAccessor mVideoMediaAcc;
		private MediaStoreManagerCommon$TableAccessor mVideoThumbnailsAcc;

		public MediaStoreManagerCommon$VideoTableManager(MediaStoreManagerCommon owner,
				MediaStoreManagerCommon$TableAccessor videoMediaAcc,
				MediaStoreManagerCommon$TableAccessor videoThumbnailsAcc) {
			super(owner);
			if (videoMediaAcc == null
					|| videoThumbnailsAcc == null) {
				// Both accessors are used without checks later, so a null one is refused here.
				throw new IllegalArgumentException("acc == null");
			}
			mVideoMediaAcc = videoMediaAcc;
			mVideoThumbnailsAcc = videoThumbnailsAcc;
		}

		@Override
		public ContentItem fillupByTableAcc(ContentItem item, Res res, boolean overwrite) {
			// Each resource goes to exactly one accessor. A resource with an image MIME type is
			// treated as a thumbnail and skips the video columns.
			if (isThumbnail(res)) {
				mVideoThumbnailsAcc.fillup(item, res, overwrite);
			} else {
				mVideoMediaAcc.fillup(item, res, overwrite);
			}
			return item;
		}

		private boolean isThumbnail(Res res) {
			// A resource counts as a thumbnail only when it has protocol info whose MIME base type
			// equals "image", ignoring case. Without protocol info it is treated as the main
			// video.
			ProtocolInfo protoInfo = res.getProtocolInfo();
			if (protoInfo != null) {
				MimeType mimetype = protoInfo.getThirdField();
				String type = mimetype.getBaseType();
				if (type != null && type.equalsIgnoreCase("image")) {
					return true;
				}
			}
			return false;
		}

		@Override
		public ContentItem create(Uri contentUri) {
			ContentItem ret = null;
			ret = mVideoMediaAcc.create(contentUri);
			if (ret == null) return null;
			return ret;
		}
	}
