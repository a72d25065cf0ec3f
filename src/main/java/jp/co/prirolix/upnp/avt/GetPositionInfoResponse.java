/*
 * Carries a position-info result: the track number, its duration, its metadata and URI, and the
 * relative and absolute position of playback. The constructor copies each argument into a field
 * without any checks, and the getters hand the fields back unchanged.
 */
package jp.co.prirolix.upnp.avt;

import android.net.Uri;

import jp.co.prirolix.dlna.ContentObject;
import jp.co.prirolix.dlna.Duration;

public class GetPositionInfoResponse extends AvtActionResponse {
	/**
	 * Track number is held as a long, while the two counters further down are plain ints.
	 */
	private long track;
	private Duration trackDuration;
	private ContentObject trackMetadata;;
	private Uri trackUri;
	/**
	 * Relative and absolute times are Duration objects, whereas relCount and absCount are raw int
	 * counters that are not derived from them.
	 */
	private Duration relTime;;
	private Duration absTime;
	private int relCount;
	private int absCount; 
	
	public GetPositionInfoResponse(String actionName, long instanceID, long track, Duration trackDuration, ContentObject trackMetadata, Uri trackUri, Duration relTime, Duration absTime, int relCount, int absCount) {
		super(actionName, instanceID);
		this.track = track;
		this.trackDuration = trackDuration;
		this.trackMetadata = trackMetadata;
		this.trackUri = trackUri;
		this.relTime = relTime;
		this.absTime = absTime;
		this.relCount = relCount;
		this.absCount = absCount;
	}

	public long getTrack() {
		return this.track;
	}

	public Duration getTrackDuration() {
		return this.trackDuration;
	}

	public ContentObject getTrackMetadata() {
		return this.trackMetadata;
	}

	public Uri getTrackUri() {
		return this.trackUri;
	}

	public Duration getRelTime() {
		return this.relTime;
	}

	public Duration getAbsTime() {
		return this.absTime;
	}

	public int getRelCount() {
		return this.relCount;
	}

	public int getAbsCount() {
		return this.absCount;
	}
		
	
}
