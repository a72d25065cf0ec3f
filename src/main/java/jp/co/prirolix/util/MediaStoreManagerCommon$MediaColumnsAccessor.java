/*
 * Shared base for the image, audio and video media accessors. It reads the columns every
 * MediaStore media table has (title, display name, MIME type, size and file path) into an item and
 * its resource. query finds a row by exact file path in the table the subclass names. create turns
 * a single-row content URI into a new item with one resource. Subclasses supply the item type and
 * table URI, and extend fillupFromCursor after calling this one.
 */
package jp.co.prirolix.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.DataFormatException;
import jp.co.prirolix.dlna.MimeType;
import jp.co.prirolix.dlna.MimeTypeParseException;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.dlna.Res;

import org.w3c.dom.DOMException;

	abstract class MediaStoreManagerCommon$MediaColumnsAccessor extends MediaStoreManagerCommon$TableAccessor {
		private static final String TAG = "MediaStoreMgr";

		public MediaStoreManagerCommon$MediaColumnsAccessor(MediaStoreManagerCommon owner, ContentResolver resolver) {
			super(owner, resolver);
		}

		@Override
		public ContentItem create(Uri contentUri) {
			ContentItem ret = null;
			Cursor c = mResolver.query(contentUri, null, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						ret = createItem();
						Res newRes = new Res();
						// A fresh Res is filled with overwrite on and then attached. Runtime
						// failures are swallowed, and the cursor is closed in finally.
						fillupFromCursor(ret, newRes, c, true);
						ret.addRes(newRes);
					}
				} catch (IllegalArgumentException e) {
				} catch (DOMException e) {
				} catch (RuntimeException e) {
				} finally {
					c.close();
				}
			}
			return ret;
		}

		protected abstract ContentItem createItem();

		@Override
		protected void fillupFromCursor(ContentItem item, Res res,
				Cursor cursor, boolean overwrite) {
			try {
				// When TITLE is null, DISPLAY_NAME is used instead. If both are null, the title is
				// left as it was.
				if (overwrite || item.getTitle() == null) {
					String title = cursor.getString(cursor.getColumnIndex(MediaColumns.TITLE));
					if (title != null) {
						item.setTitle(title);
						Log.d(TAG, "Title: " + title);
					} else {
						String displayName = cursor.getString(cursor.getColumnIndex(MediaColumns.DISPLAY_NAME));
						if (displayName != null) {
							item.setTitle(displayName);
							Log.d(TAG, "Title(displayName): " + displayName);
						}
					}
				}
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}

			try {
				ProtocolInfo protoInfo = res.getProtocolInfo();
				// The MIME type is filled only when the resource has no protocol info or its third
				// field is empty. An existing ProtocolInfo is reused, so its other fields stay.
				if (protoInfo == null || protoInfo.getThirdField() == null) {
					String mimeType = cursor.getString(cursor.getColumnIndex(MediaColumns.MIME_TYPE));
					if (mimeType != null) {
						if (protoInfo == null) {
							protoInfo = new ProtocolInfo();
						}
						MimeType mime = new MimeType(mimeType);
						protoInfo.setThirdField(mime);
						res.setProtocolInfo(protoInfo);
						Log.d(TAG, "MimeType: " + mimeType);
					}
				}
			} catch (MimeTypeParseException e) {
				// An unparsable MIME type is logged and not stored.
				Log.d(TAG, "mimeType is invalid.", e);
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}

			try {
				// A negative size on the resource means unknown. A null SIZE column or a negative
				// value leaves it so.
				if (res.getSize() < 0L && !cursor.isNull(cursor.getColumnIndex(MediaColumns.SIZE))) {
					long size = cursor.getLong(cursor.getColumnIndex(MediaColumns.SIZE));
					if (0L <= size) {
						res.setSize(size);
						Log.d(TAG, "Size: " + size);
					}
				}
			} catch (IllegalArgumentException e) {
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}

			// This step has no try block, so a failure here propagates. create swallows it, but
			// the inherited fillup passes it to its caller.
			if (res.getTransmitFilePath() == null) {
				String filepath = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
				if (filepath != null) {
					res.setTransmitFilePath(filepath);
					Log.d(TAG, "Filepath: " + filepath);
				}
			}
		}

		@Override
		protected Cursor query(String transmitFilePath) {
			Log.d(TAG, "target: " + transmitFilePath);
			String[] whereArgs = { transmitFilePath };
			Uri contentUri = getContentUri(transmitFilePath);
			// Exact match on the DATA column. null is returned only when the resolver returns
			// null; a cursor with no rows means no match.
			return mResolver.query(contentUri, null, MediaColumns.DATA + "=?", whereArgs, null);
		}

		protected abstract Uri getContentUri(String transmitFilePath);
	}
