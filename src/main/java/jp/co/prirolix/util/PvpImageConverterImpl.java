package jp.co.prirolix.util;

 public class PvpImageConverterImpl extends ImageConverter {

	static {
		// Initializing this class first initializes ImageConverter, so its native_init runs before
		// this one.
		CommonLoader.loadLibrary();
		native_init();
	}
	
	/**
	 * Converts image format with file
	 * 
	 * @param srcfile
	 * @param destfile
	 * @param encodeParam
	 * @param decodeParam
	 */
	public static void convert(String srcfile, String destfile, final MediaEncodeParameter encodeParam, final MediaDecodeParameter decodeParam) {
		native_convert(srcfile, destfile, encodeParam, decodeParam);
	}
	
	private static final native void native_init();
	
	private static final native void native_convert(String srcfile, String destfile, final MediaEncodeParameter encodeParam, final MediaDecodeParameter decodeParam);
}
