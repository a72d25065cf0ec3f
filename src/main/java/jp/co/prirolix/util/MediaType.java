package jp.co.prirolix.util;

/**
 * Values start at 1; zero is not a defined media type.
 */
public class MediaType {

	/** Unknow type */
	public static final int UNKNOW = 1;
	/** None */
	public static final int NONE = 2;
	/** JPEG */
	public static final int IMAGE_JPEG = 3;
	/** BMP */
	public static final int IMAGE_BMP = 4;
}
