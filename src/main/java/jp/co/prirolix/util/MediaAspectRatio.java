/*
 * Integer codes for aspect-ratio handling: FULL is 0, and KEEP_0 to KEEP_3 are 1 to 4.
 */
package jp.co.prirolix.util;

public class MediaAspectRatio {

	public static final int FULL = 0;
	public static final int KEEP_0 = 1;
	public static final int KEEP_1 = 2;
	public static final int KEEP_2 = 3;
	public static final int KEEP_3 = 4;
}
