/*
 * Reads one image row of MediaStore into an image item. It builds the item with its UPnP image
 * class and uses the external or internal images table chosen from the file path. After the base
 * class's common columns, it adds the description and the time the picture was taken, each guarded
 * so that a failing column is skipped.
 */
package jp.co.prirolix.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;

import java.util.Calendar;

import jp.co.prirolix.dlna.ContentImageItem;
import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.Res;

import org.w3c.dom.DOMException;

	public class MediaStoreManagerCommon$DefaultImageMediaAccessor extends MediaStoreManagerCommon$MediaColumnsAccessor {
		private static final String TAG = "MediaStoreMgr";

		public MediaStoreManagerCommon$DefaultImageMediaAccessor(MediaStoreManagerCommon owner, ContentResolver resolver) {
			super(owner, resolver);
		}

		@Override
		protected ContentItem createItem() {
			ContentItem ret = new ContentImageItem();
			ret.setUpnpClass("object.item.imageItem");
			return ret;
		}

		@Override
		public Uri getContentUri(String transmitFilePath) {
			return getContentUriForImagesMedia(transmitFilePath);
		}

		@Override
		public void fillupFromCursor(ContentItem item, Res res,
				Cursor cursor, boolean overwrite) {
			super.fillupFromCursor(item, res, cursor, overwrite);

			ContentImageItem iitem = (ContentImageItem)item;
			try {
				// Any non-null description is taken; a null one leaves the field as it was.
				if (overwrite || iitem.getDescription() == null) {
					String description = cursor.getString(cursor.getColumnIndex(ImageColumns.DESCRIPTION));
					if (description != null) {
						iitem.setDescription(description);
						Log.d(TAG, "Description: " + description);
					}
				}
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}

			try {
				// When overwrite is on and the item already has a date, the Calendar returned by
				// getDate is cleared and reset, not replaced. clear() drops any leftover fields
				// before the taken time, in milliseconds since the epoch, is applied.
				Calendar date = iitem.getDate();
				if (overwrite || iitem.getDate() == null) {
					// A null DATE_TAKEN leaves the date unchanged even with overwrite on.
					if (!cursor.isNull(cursor.getColumnIndex(ImageColumns.DATE_TAKEN))) {
						long datetaken = cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_TAKEN));
						if (date == null) {
							date = Calendar.getInstance();
						}
						date.clear();
						date.setTimeInMillis(datetaken);
						iitem.setDate(date);
						Log.d(TAG, "Date: " + date.getTime() + "(" + datetaken + " ms)");
					}
				}
			} catch (IllegalArgumentException e) {
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}
		}
	}
