/*
 * Immutable holder for a media type plus a start position given either in bytes or as a time; the
 * position not given is -1.
 */
package jp.co.prirolix.util;

public class MediaDecodeParameter {

	/** type */
	private int mType;
	/** position in byte (-1 if unset) */
	private long mBytePos;
	/** time position (-1 if unset) */
	private float mTimePos;
	
	public MediaDecodeParameter() {
		// NONE and -1 are ints, and Java prefers the (int, long) constructor over (int, float), so
		// both positions end up -1.
		this(MediaType.NONE, -1);
	}
	
	public MediaDecodeParameter(int t, long b) {
		this.mType = t;
		this.mBytePos = b;
		this.mTimePos = -1;
	}
	
	public MediaDecodeParameter(int t, float m) {
		this.mType = t;
		this.mBytePos = -1;
		this.mTimePos = m;
	}
	
	public int getMediaType() {
		return mType;
	}
	
	public long getBytePosition() {
		return mBytePos;
	}
	
	public float getTimePosition() {
		return mTimePos;
	}
}
