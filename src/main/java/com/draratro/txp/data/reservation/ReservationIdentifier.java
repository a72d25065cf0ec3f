package com.draratro.txp.data.reservation;

/**
 * Class for identifying reserved programs.
 */
public class ReservationIdentifier {
	/**
	 * Plain holder with no checks: each setter stores its value as given. Unset fields stay null
	 * or 0, and both the duration and the start time are in milliseconds.
	 */
	private String mChannelUri;
	private long mDurationInMillis;
	private int mServiceId;
	private long mStartTime;

	/**
	 * Get channel URI.
	 *
	 * @return Channel URI
	 */
	public String getChannelUri() {
		return mChannelUri;
	}

	/**
	 * Get duration in milliseconds.
	 *
	 * @return Duration in milliseconds.
	 */
	public long getDuration() {
		return mDurationInMillis;
	}

	public int getServiceId() {
		return mServiceId;
	}

	/**
	 * Get broadcasting start time in milliseconds from January 1, 1970 UTC.
	 *
	 * @return program start time in milliseconds.
	 */
	public long getStartTime() {
		return mStartTime;
	}

	public void setChannelUri(final String channelUri) {
		mChannelUri = channelUri;
	}

	/**
	 * Set use selected duration.
	 *
	 * @param duration unit: milliseconds
	 */
	public void setDuration(final long duration) {
		mDurationInMillis = duration;
	}

	public void setServiceId(final int serviceId) {
		mServiceId = serviceId;
	}

	/**
	 * Set use selected start time in milliseconds from January 1, 1970 UTC.
	 *
	 * @param startTime
	 */
	public void setStartTime(final long startTime) {
		mStartTime = startTime;
	}

}
