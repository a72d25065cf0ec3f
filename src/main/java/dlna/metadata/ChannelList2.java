/*
 * Turns an underscore-separated string of numbers into a list of Integer channel values, so
 * 101_103_211 becomes [101, 103, 211].
 */
package dlna.metadata;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * チャンネルリストを表します。<br/>
 */
public class ChannelList2 {
	
	public final static String KEY = "channelList";
									
	/**
	 * 区切り文字
	 */
	public static final String SEPARATOR = "_";

	/**
	 * Stays null until setChannels runs, so after the no-argument constructor getChannels returns
	 * null.
	 */
	public ArrayList<Integer> channels = null;

	/**
	 * コンストラクタ
	 */
	public ChannelList2() {
	}
	
	public ChannelList2(String text) {
		this.setChannels(text);
	}
	
	/**
	 * チャンネルリストを取得します。(値)<br/>
	 * @return チャンネルリスト
	 */
	public ArrayList<Integer> getChannels() {
		return this.channels;
	}

	/**
	 * チャンネルリスト(値)<br/>
	 * @param s
	 */
	public void setChannels(String s) {
		ArrayList<Integer> channels = new ArrayList<Integer>();
		// StringTokenizer skips empty tokens, so 101__103 yields two entries; a non-numeric token
		// makes Integer.valueOf throw NumberFormatException before the field is replaced.
		StringTokenizer tokenizer = new StringTokenizer(s, ChannelList2.SEPARATOR);
		while (tokenizer.hasMoreTokens()) {
			Integer channel = Integer.valueOf(tokenizer.nextToken());
			channels.add(channel);
		}
		this.channels = channels;
	}
}
