/*
 * BigInteger keeps counts free of the long range limit; no code here sets the fields, so an absent
 * count stays null, not zero.
 */
package com.draratro.sel.espresso.io.service.youtube.Model.V3;

import java.math.BigInteger;

/**
 * View, like and comment counts of a video.
 */
public final class VideoStatistics {
	private BigInteger viewCount;
	private BigInteger likeCount;
	private BigInteger commentCount;

	public BigInteger getViewCount() {
		return viewCount;
	}

	public BigInteger getLikeCount() {
		return likeCount;
	}

	public BigInteger getCommentCount() {
		return commentCount;
	}
}
