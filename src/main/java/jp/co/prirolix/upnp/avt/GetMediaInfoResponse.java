/*
 * Carries a media-info result: the track count, the total duration, the current and next URIs with
 * their metadata, the play and record media, and the write status. The constructor stores every
 * argument as given and each getter returns its field unchanged, so a null passed in comes back as
 * null. Nothing is validated here.
 */
package jp.co.prirolix.upnp.avt;

import android.net.Uri;

import jp.co.prirolix.dlna.ContentObject;
import jp.co.prirolix.dlna.Duration;

public class GetMediaInfoResponse extends AvtActionResponse {
	/**
	 * Track count is a long, and nothing here checks its sign or range.
	 */
	private long nrTracks;
	private Duration mediaDuration;
	private Uri currentUri;
	private ContentObject currentUriMetadata;
	/**
	 * The next URI and its metadata are kept apart from the current pair, and nothing ties the two
	 * pairs together.
	 */
	private Uri nextUri;
	private ContentObject nextUriMetadata;
	private String playMedium;
	private String recordMedium;
	/**
	 * A WriteStatus constant, or whatever the caller passed, including null.
	 */
	private WriteStatus writeStatus;

	public GetMediaInfoResponse(String actionName, long instanceID, long nrTracks, Duration mediaDuration, Uri currentUri, ContentObject currentUriMetadata, Uri nextUri, ContentObject nextUriMetadata, String playMedium, String recordMedium, WriteStatus writeStatus) {
		super(actionName, instanceID);
		this.nrTracks = nrTracks;
		this.mediaDuration = mediaDuration;
		this.currentUri = currentUri;
		this.currentUriMetadata = currentUriMetadata;
		this.nextUri = nextUri;
		this.nextUriMetadata = nextUriMetadata;
		this.playMedium = playMedium;
		this.recordMedium = recordMedium;
		this.writeStatus = writeStatus;
	}

	public long getNrTracks() {
		return this.nrTracks;
	}

	public Duration getMediaDuration() {
		return this.mediaDuration;
	}

	public Uri getCurrentUri() {
		return this.currentUri;
	}

	public ContentObject getCurrentUriMetadata() {
		return this.currentUriMetadata;
	}

	public Uri getNextUri() {
		return this.nextUri;
	}

	public ContentObject getNextUriMetadata() {
		return this.nextUriMetadata;
	}

	public String getPlayMedium() {
		return this.playMedium;
	}

	public String getRecordMedium() {
		return this.recordMedium;
	}

	public WriteStatus getWriteStatus() {
		return this.writeStatus;
	}
}
