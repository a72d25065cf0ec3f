/*
 * Immutable holder of encoder settings: quality, media type, aspect-ratio code, width and height.
 */
package jp.co.prirolix.util;

public class MediaEncodeParameter {

	/** quality */
	private int mQuarity;
	/** type */
	private int mType;
	/** aspect ratio */
	private int mAspectRatio;
	/** width */
	private int mWidth;
	/** height */
	private int mHeight;
	
	public MediaEncodeParameter() {
		// Defaults are quality 50, type NONE, aspect FULL, and -1 for both width and height.
		this(50, MediaType.NONE, MediaAspectRatio.FULL, -1, -1);
	}
	
	public MediaEncodeParameter(int q, int t, int a, int w, int h) {
		this.mQuarity = q;
		this.mType = t;
		this.mAspectRatio = a;
		this.mWidth = w;
		this.mHeight = h;
	}

	public int getQuarity() {
		return mQuarity;
	}
	
	public int getMediaType() {
		return mType;
	}
	
	public int getAspectRatio() {
		return mAspectRatio;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
}
