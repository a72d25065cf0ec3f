package jp.co.prirolix.util;

public class ImageConverter {

	static {
		CommonLoader.loadLibrary();
		native_init();
	}
	
	/**
	 * Not supported in this class; always throws UnsupportedOperationException.
	 * 
	 * @param srcfile
	 * @param destfile
	 * @param encodeParam
	 * @param decodeParam
	 */
	public static void convert(String srcfile, String destfile, MediaEncodeParameter encodeParam, MediaDecodeParameter decodeParam) {
		// Static methods are hidden, not overridden, so calls through ImageConverter throw even
		// when PvpImageConverterImpl is meant.
		throw new UnsupportedOperationException();
	}
	
	private static final native void native_init();
	
	private static final native void native_convert(String srcfile, String destfile, MediaEncodeParameter encodeParam, MediaDecodeParameter decodeParam);
}
