package dlna.metadata;

import app.soap.XmlTags;

/**
 * リクエストカウントを表します。<br/>
 */
public class RequestedCount {
	
	/**
	 * This key starts with a capital R, unlike most keys in this package.
	 */
	public final static String KEY = "RequestedCount";
	
	public int count = 0;

	/**
	 * コンストラクタ
	 */
	public RequestedCount() {
	}
	
	/**
	 * コンストラクタ
	 */
	public RequestedCount(int count) {
		this.count = count;
	}
	
	/**
	 * @return 文字列
	 */
	public String getFormattedCount() {
		return this.formatCount(false);
	}
	
	/**
	 * @param isDoubleQuoteAdded
	 * @return 文字列
	 */
	public String formatCount(boolean isDoubleQuoteAdded) {
		// The count is written as decimal text with no parameters.
		return XmlTags.element(RequestedCount.KEY, null, String.valueOf(this.count), isDoubleQuoteAdded);
	}
	
	/**
	 * @return int count
	 */
	public int getCount() {
		return this.count;
	}
	
	/**
	 * @param i count
	 */
	public void setCount(int count) {
		this.count = count;
	}
}
