/*
 * Carries a byte-position result for one instance: the track size and the relative and absolute
 * byte positions, stored as given.
 */
package jp.co.prirolix.upnp.avt;

public class XDlnaGetBytePositionInfoResponse extends AvtActionResponse {
	/**
	 * Three distinct negative constants are defined next to the fields. This class never compares
	 * against them, so any checking is left to the caller.
	 */
	public static final long NO_CONTENT_IS_RENDRED	= -1;
	public static final long OUT_OF_RANGE			= -2;
	public static final long NOT_VALID_NUMBER		= -3;

	private long trackSize;
	private long relByte;
	private long absByte;

	public XDlnaGetBytePositionInfoResponse(String actionName, long instanceID, long trackSize, long relByte, long absByte) {
		super(actionName, instanceID);
		this.trackSize = trackSize;
		this.relByte = relByte;
		this.absByte = absByte;
	}

	public long getTrackSize() {
		return trackSize;
	}

	public long getRelByte() {
		return relByte;
	}

	public long getAbsByte() {
		return absByte;
	}

}
