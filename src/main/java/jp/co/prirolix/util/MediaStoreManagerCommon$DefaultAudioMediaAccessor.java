/*
 * Reads one audio row of MediaStore into an audio item. It builds the item with its UPnP audio
 * class and picks the external or internal audio table from the file path. It then layers album,
 * artist, creator, actor, duration and track number on top of the base class's title, MIME type,
 * size and file path. Each field is filled in its own try block, so one bad column does not stop
 * the others.
 */
package jp.co.prirolix.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import java.io.IOException;

import jp.co.prirolix.dlna.ContentAudioItem;
import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.Duration;
import jp.co.prirolix.dlna.Res;

import org.w3c.dom.DOMException;

	public class MediaStoreManagerCommon$DefaultAudioMediaAccessor extends MediaStoreManagerCommon$MediaColumnsAccessor {
		private static final String TAG = "MediaStoreMgr";

		public MediaStoreManagerCommon$DefaultAudioMediaAccessor(MediaStoreManagerCommon owner, ContentResolver resolver) {
			super(owner, resolver);
		}

		@Override
		protected ContentItem createItem() {
			ContentItem ret = new ContentAudioItem();
			ret.setUpnpClass("object.item.audioItem");
			return ret;
		}

		@Override
		protected Uri getContentUri(String transmitFilePath) {
			// Paths under the external storage root use the external audio table; any other path
			// uses the internal one.
			Uri ret = isInExternalStorage(transmitFilePath) ?
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
			return ret;
		}

		@Override
		protected void fillupFromCursor(ContentItem item, Res res,
				Cursor cursor, boolean overwrite) {
			// The base class fills title, MIME type, size and file path before the audio columns
			// are read.
			super.fillupFromCursor(item, res, cursor, overwrite);

			ContentAudioItem aitem = (ContentAudioItem)item;
			try {
				// With overwrite off, the album is added only when the item has no first album
				// yet.
				if (overwrite || aitem.getAlbum(0) == null) {
					String album = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM));
					if (album != null) {
						aitem.addAlbum(album);
						Log.d(TAG, "Album: " + album);
					}
				}
			} catch (IllegalArgumentException e) {
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}

			// upnp:artist
			// dc:creator
			// upnp:actor
			// upnp:artist@role
			try {
				// artist keeps the existing value when it is not replaced. For example, with
				// overwrite off and an item already naming "A", creator and actor are filled with
				// "A" rather than with the cursor value. If the cursor gives "<unknown>", none of
				// the three is set.
				String artist = aitem.getArtist(0);
				if (overwrite || artist == null) {
					artist = cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST));
					if (artist != null && !isUnknownValue(artist)) {
						// upnp:artist
						aitem.addArtist(artist);
						// upnp:artist@role
						aitem.setValue("upnp:artist@role", "Performer", 0);
						Log.d(TAG, "Artist: " + artist);
					}
				}
				if (overwrite || aitem.getCreator() == null) {
					// dc:creator
					if (artist != null && !isUnknownValue(artist)) {
						aitem.setCreator(artist);
						Log.d(TAG, "Creator: " + artist);
					}
				}
				if (overwrite || aitem.getValue("upnp:actor", 0) == null) {
					// upnp:actor
					if (artist != null && !isUnknownValue(artist)) {
						aitem.setValue("upnp:actor", artist, 0);
						Log.d(TAG, "Actor: " + artist);
					}
				}
			} catch (IllegalArgumentException e) {
			} catch (DOMException e) {
			} catch (IndexOutOfBoundsException e) {
			} catch (RuntimeException e) {
			}

			try {
				// Duration is filled only when the resource has none, whatever overwrite says. The
				// column is in milliseconds, and negative values are dropped.
				if (res.getDuration() == null && !cursor.isNull(cursor.getColumnIndex(AudioColumns.DURATION))) {
					long duration = cursor.getLong(cursor.getColumnIndex(AudioColumns.DURATION));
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
				// A negative track number on the item means none is set yet. A null TRACK column
				// or a negative track leaves it unset.
				if (overwrite || aitem.getOriginalTrackNumber() < 0) {
					if (!cursor.isNull(cursor.getColumnIndex(AudioColumns.TRACK))) {
						int track = cursor.getInt(cursor.getColumnIndex(AudioColumns.TRACK));
						if (0 <= track) {
							aitem.setOriginalTrackNumber(track);
							Log.d(TAG, "OriginalTrackNumber: " + track);
						}
					}
				}
			} catch (IllegalArgumentException e) {
			} catch (DOMException e) {
			} catch (RuntimeException e) {
			}
		}
	}
