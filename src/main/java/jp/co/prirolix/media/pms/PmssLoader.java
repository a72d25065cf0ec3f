/*
 * Loads the native library adlnapmss after the libraries it depends on, exactly once per class
 * load.
 */
package jp.co.prirolix.media.pms;

import jp.co.prirolix.util.CcmLoader;
import jp.co.prirolix.util.CommonLoader;
import jp.co.prirolix.util.CprmContentWriterLoader;
import jp.co.prirolix.util.SdvAccLoader;
import jp.co.prirolix.util.SdvideoContentWriterLoader;

public class PmssLoader
{

	private static String LIB_NAME = "adlnapmss";

	static
	{
		// 依存するライブラリを先にロードしてから本体をロードする。
		CcmLoader.loadLibrary();
		SdvAccLoader.loadLibrary();
		CommonLoader.loadLibrary();
		CprmContentWriterLoader.loadLibrary();
		SdvideoContentWriterLoader.loadLibrary();
		System.loadLibrary(LIB_NAME);
	}

	/**
	 * Has an empty body on purpose: calling it forces class initialization, which runs the static
	 * block that loads the libraries.
	 */
	public static void loadLibrary()
	{
		// DO NOTHING
	}
	
}
