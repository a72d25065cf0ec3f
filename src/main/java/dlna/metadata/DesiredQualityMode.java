/*
 * Holds a recording-quality mode as a string and renders it through XmlTags.element under the key
 * desiredQualityMode. The MODE_ constants are the mode strings offered to callers, and setMode
 * stores any string, null included, without checking it against them.
 */
package dlna.metadata;

import app.soap.XmlTags;

/**
 * 録画品質を指定します。
 */
public class DesiredQualityMode {
	
	public final static String KEY = "desiredQualityMode";
	
	public final static String MODE_1 = "1";
	public final static String MODE_2 = "2";
	public final static String MODE_3 = "3";
	public final static String MODE_4 = "4";
	public final static String MODE_5 = "5";
	public final static String MODE_6 = "6";
	public final static String MODE_7 = "7";
	public final static String MODE_8 = "8";
	public final static String MODE_100 = "100";
	public final static String MODE_101 = "101";
	public final static String MODE_102 = "102";
	public final static String MODE_103 = "103";
	public final static String MODE_104 = "104";
	public final static String MODE_210 = "210";
	public final static String MODE_220 = "220";
	public final static String MODE_230 = "230";
	public final static String MODE_240 = "240";
	public final static String MODE_250 = "250";
	public final static String MODE_260 = "260";
	
	/**
	 * Null until a mode is set, so after the no-argument constructor formatMode passes null text
	 * to XmlTags.element.
	 */
	public String	mode = null;
	
	/**
	 * コンストラクタ
	 */
	public DesiredQualityMode() {
	}
	
	/**
	 * コンストラクタ
	 */
	public DesiredQualityMode(String mode) {
		this.setMode(mode);
	}
	
	/**
	 * @return 書式化した録画モード
	 */
	public String getFormattedMode() {
		return this.formatMode(false);
	}
	
	/**
	 * @param isDoubleQuoteAdded
	 * @return 書式化した録画モード
	 */
	public String formatMode(boolean isDoubleQuoteAdded) {
		// The mode text is passed on exactly as stored, so MODE_210 yields the element text 210.
		return XmlTags.element(DesiredQualityMode.KEY, null, this.mode, isDoubleQuoteAdded);
	}
	
	/**
	 * @return 録画モード
	 */
	public String getMode() {
		return this.mode;
	}
	
	/**
	 * @param mode 録画モード
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}
}
