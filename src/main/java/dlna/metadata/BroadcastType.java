/*
 * Holds one integer broadcast-type code, starting at CODE_0, and renders it through
 * XmlTags.element under the key BroadcastType with the number as decimal text. The CODE_ constants
 * are the codes offered to callers, and setType stores any int without checking it against them.
 */
package dlna.metadata;

import app.soap.XmlTags;

/**
 * 放送タイプを表します。<br/>
 */
public class BroadcastType {
	
	public final static String KEY = "BroadcastType";
	
	/**
	 * 放送タイプ
	 */
	public final static int CODE_0  = 0;
	public final static int CODE_1  = 1;
	public final static int CODE_2  = 2;
	public final static int CODE_3  = 3;
	public final static int CODE_4  = 4;
	public final static int CODE_5  = 5;
	public final static int CODE_22 = 22;
	public final static int CODE_23 = 23;
	public final static int CODE_24 = 24;
	public final static int CODE_25 = 25;
	public final static int CODE_26 = 26;
	
	
	/**
	 * Any int may end up here, including values not listed among the CODE_ constants.
	 */
	public int type = CODE_0;
	
	/**
	 * コンストラクタ
	 */
	public BroadcastType() {
	}
	
	public BroadcastType(int type) {
		this.setType(type);
	}
	
	/**
	 * @return 書式化した放送タイプ
	 */
	public String getFormattedType() {
		// Renders without the double-quote option, so type 23 is passed on as the text 23.
		return this.formatType(false);
	}
	
	/**
	 * @param isDoubleQuoteAdded
	 * @return 書式化した放送タイプ
	 */
	public String formatType(boolean isDoubleQuoteAdded) {
		return XmlTags.element(BroadcastType.KEY, null, String.valueOf(this.type), isDoubleQuoteAdded);
	}
	
	/**
	 * @return 放送タイプ
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}
}
