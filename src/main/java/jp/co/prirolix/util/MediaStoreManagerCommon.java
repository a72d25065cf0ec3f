/*
 * Entry point that fills or creates DLNA items from Android's MediaStore. It holds one table
 * manager each for images, audio and video, all built on one ContentResolver. fillupItem routes an
 * existing item by its UPnP class number and lets the manager fill each resource that has a file
 * path. createItem matches a MediaStore row URI with the static UriMatcher and asks the matching
 * manager to build a new item; unknown URIs give null.
 */
package jp.co.prirolix.util;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.MediaStore;

import jp.co.prirolix.dlna.ContentItem;

public class MediaStoreManagerCommon {
	private static final String TAG = "MediaStoreMgr";

	/**
	 * Maps single-row MediaStore URIs to the six codes below. The image, audio and video codes sit
	 * in separate ranges, so each switch pair groups one kind.
	 */
	private static final UriMatcher URI_MATCHER;
	private static final int IMAGE_MEDIA_EXTERNAL = 1;
	private static final int IMAGE_MEDIA_INTERNAL = 2;
	private static final int AUDIO_MEDIA_EXTERNAL = 100;
	private static final int AUDIO_MEDIA_INTERNAL = 101;
	private static final int VIDEO_MEDIA_EXTERNAL = 200;
	private static final int VIDEO_MEDIA_INTERNAL = 201;

	private static final String IMAGE_MEDIA_EXTERNAL_PATH;
	private static final String IMAGE_MEDIA_INTERNAL_PATH;
	private static final String AUDIO_MEDIA_EXTERNAL_PATH;
	private static final String AUDIO_MEDIA_INTERNAL_PATH;
	private static final String VIDEO_MEDIA_EXTERNAL_PATH;
	private static final String VIDEO_MEDIA_INTERNAL_PATH;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		// Each pattern is the table URI's path without its leading slash plus "/#". For example,
		// /external/images/media becomes external/images/media/#.
		IMAGE_MEDIA_EXTERNAL_PATH = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath().substring(1) + "/#";
		IMAGE_MEDIA_INTERNAL_PATH = MediaStore.Images.Media.INTERNAL_CONTENT_URI.getPath().substring(1) + "/#";
		AUDIO_MEDIA_EXTERNAL_PATH = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath().substring(1) + "/#";
		AUDIO_MEDIA_INTERNAL_PATH = MediaStore.Audio.Media.INTERNAL_CONTENT_URI.getPath().substring(1) + "/#";
		VIDEO_MEDIA_EXTERNAL_PATH = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath().substring(1) + "/#";
		VIDEO_MEDIA_INTERNAL_PATH = MediaStore.Video.Media.INTERNAL_CONTENT_URI.getPath().substring(1) + "/#";

		URI_MATCHER.addURI("media", IMAGE_MEDIA_EXTERNAL_PATH, IMAGE_MEDIA_EXTERNAL);
		URI_MATCHER.addURI("media", IMAGE_MEDIA_INTERNAL_PATH, IMAGE_MEDIA_INTERNAL);
		URI_MATCHER.addURI("media", AUDIO_MEDIA_EXTERNAL_PATH, AUDIO_MEDIA_EXTERNAL);
		URI_MATCHER.addURI("media", AUDIO_MEDIA_INTERNAL_PATH, AUDIO_MEDIA_INTERNAL);
		URI_MATCHER.addURI("media", VIDEO_MEDIA_EXTERNAL_PATH, VIDEO_MEDIA_EXTERNAL);
		URI_MATCHER.addURI("media", VIDEO_MEDIA_INTERNAL_PATH, VIDEO_MEDIA_INTERNAL);
	}

	/**
	 * One manager per media kind. These are null when the protected constructor is used, so a
	 * subclass must set them before fillupItem or createItem is called.
	 */
	protected MediaStoreManagerCommon$TableManager mImageMgr;
	protected MediaStoreManagerCommon$TableManager mAudioMgr;
	protected MediaStoreManagerCommon$TableManager mVideoMgr;

	protected MediaStoreManagerCommon() {
	}

	public MediaStoreManagerCommon(ContentResolver resolver) {
		// All eleven accessors share the same resolver, which each accessor rejects if null.
		mImageMgr = new MediaStoreManagerCommon$ImageTableManager(this,
				new MediaStoreManagerCommon$DefaultImageMediaAccessor(this, resolver),
				new MediaStoreManagerCommon$DefaultImageThumbnailsAccessor(this, resolver));

		mAudioMgr = new MediaStoreManagerCommon$AudioTableManager(this,
				new MediaStoreManagerCommon$DefaultAudioMediaAccessor(this, resolver),
				new MediaStoreManagerCommon$DefaultAudioGenresAccessor(this, resolver),
				new MediaStoreManagerCommon$DefaultAudioArtistsAccessor(this, resolver),
				new MediaStoreManagerCommon$DefaultAudioAlbumsAccessor(this, resolver),
				new MediaStoreManagerCommon$DefaultAudioPlaylistsAccessor(this, resolver));

		mVideoMgr = new MediaStoreManagerCommon$VideoTableManager(this,
				new MediaStoreManagerCommon$DefaultVideoMediaAccessor(this, resolver),
				new MediaStoreManagerCommon$DefaultVideoThumbnailsAccessor(this, resolver));
	}

	public ContentItem fillupItem(ContentItem item, boolean overwrite) {
		Log.d(TAG, "fillupItem(overWrite:" + overwrite + ") is called.");
		if (item == null) {
			throw new IllegalArgumentException("item == null");
		}

		// The code treats class number 5 as image, 3 as audio and 4 as video; any other number is
		// rejected below.
		int contentType = item.getUpnpClassTypes();
		switch (contentType) {
		case 5:
			Log.d(TAG, "ContentType: Image");
			mImageMgr.fillup(item, overwrite);
			break;
		case 3:
			Log.d(TAG, "ContentType: Audio");
			mAudioMgr.fillup(item, overwrite);
			break;
		case 4:
			Log.d(TAG, "ContentType: Video");
			mVideoMgr.fillup(item, overwrite);
			break;
		default:
			Log.d(TAG, "Unsupported ContentClassType: " + contentType);
			// Items of any other class are refused rather than returned unfilled.
			throw new IllegalArgumentException("Unsupported ContentClassType: " + contentType);
		}
		Log.d(TAG, "fillupItem() is end.");
		return item;
	}

	public ContentItem createItem(Uri contentUri) {
		Log.d(TAG, "createItem() is called.");
		if (contentUri == null) {
			throw new IllegalArgumentException("contentUri == null");
		}

		ContentItem item;
		// Internal and external URIs of one kind go to the same manager, which picks the table
		// from the URI itself.
		switch (URI_MATCHER.match(contentUri)) {
		case IMAGE_MEDIA_EXTERNAL:
		case IMAGE_MEDIA_INTERNAL:
			Log.d(TAG, "ContentType: Image");
			item = mImageMgr.create(contentUri);
			break;
		case AUDIO_MEDIA_EXTERNAL:
		case AUDIO_MEDIA_INTERNAL:
			Log.d(TAG, "ContentType: Audio");
			item = mAudioMgr.create(contentUri);
			break;
		case VIDEO_MEDIA_EXTERNAL:
		case VIDEO_MEDIA_INTERNAL:
			Log.d(TAG, "ContentType: Video");
			item = mVideoMgr.create(contentUri);
			break;
		default:
			Log.d(TAG, "Unsupported ContentURI: " + contentUri);
			// A URI that is not a single MediaStore image, audio or video row gives null, the same
			// as a row that cannot be read.
			return null;
		}
		Log.d(TAG, "createItem() is end.");
		return item;
	}
}
