/*
 * Parses an underscore-separated string of numbers into a list of Integer channel properties. The
 * PROPERTY_ constants name the values 0 to 3, but parsing accepts any integer.
 */
package dlna.metadata;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * チャンネル属性のリストを表します。<br/>
 */
public class ChannelPropertyList {
	
	public final static String 	KEY = "channelPropertyList";
	
	/**
	 * 区切り文字
	 */
	public static final String SEPARATOR = "_";

	/**
	 * 値定義
	 */
	public final static int PROPERTY_0 = 0;
	public final static int PROPERTY_1 = 1;
	public final static int PROPERTY_2 = 2;
	public final static int PROPERTY_3 = 3;
	
	/**
	 * Null until setProperties runs; each call replaces the whole list rather than appending to
	 * it.
	 */
	public ArrayList<Integer> properties = null;

	/**
	 * コンストラクタ
	 */
	public ChannelPropertyList() {
	}
	
	/**
	 * コンストラクタ
	 */
	public ChannelPropertyList(String text) {
		this.setProperties(text);
	}
	
	/**
	 * チャンネル属性のリストを取得します。<br/>
	 * 
	 * @return チャンネル属性のリスト
	 */
	public ArrayList<Integer> getProperties() {
		return this.properties;
	}

	/**
	 * チャンネル属性(値)<br/>
	 * @param text
	 */
	public void setProperties(String text) {
		ArrayList<Integer> properties = new ArrayList<Integer>();
		// Empty tokens are skipped, so 1__2 gives [1, 2]; a non-numeric token throws
		// NumberFormatException from the Integer constructor and leaves the previous list in
		// place.
		StringTokenizer tokenizer = new StringTokenizer(text, SEPARATOR);
		while (tokenizer.hasMoreTokens()) {
			Integer property = new Integer(tokenizer.nextToken());
			properties.add(property);
		}
		this.properties = properties;
	}
}
