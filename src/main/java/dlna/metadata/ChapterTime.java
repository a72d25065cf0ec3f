/*
 * Turns an underscore-separated list of seconds into an Integer array of chapter positions.
 * parseTimes does the tokenizing, and setTimes copies its result into the times field.
 */
package dlna.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * チャプタの時間を秒数の列で表します。<br/>
 * 例<br/>
 * 0_15_1328_2345<br/>
 */
public class ChapterTime {
	
	public final static String LABEL = "i";
	
	public final static String KEY = "chapterTime";
									
	/**
	 * 区切り記号
	 */
	public static final String SEPARATOR = "_";

	/**
	 * Null until setTimes runs; input with no numeric tokens yields an empty array, not null.
	 */
	public Integer[] times = null;

	/**
	 * コンストラクタ
	 */
	public ChapterTime() {
	}
	
	/**
	 * コンストラクタ
	 */
	public ChapterTime(String text) {
		this.setTimes(text);
	}
	
	/**
	 * 秒数のリストを取り出します。<br/>
	 * 数値として読めない要素は無視します。
	 * @param text
	 * @return 秒数のリスト
	 */
	public static ArrayList<Integer> parseTimes(String text) {
		ArrayList<Integer> times = new ArrayList<Integer>();
		StringTokenizer tokenizer = new StringTokenizer(text, SEPARATOR);
		while (tokenizer.hasMoreTokens()) {
			// A token that is not a number is dropped rather than ending the parse, so 0_x_15
			// gives [0, 15].
			try {
				Integer time = Integer.valueOf(tokenizer.nextToken());
				times.add(time);
			} catch (NumberFormatException e) {
			}
		}
		return times;
	}
	/**
	 * チャプタの秒数列リストを取得します。(値)<br/>
	 * @return チャプタリスト
	 */
	public Integer[] getTimes() {
		return this.times;
	}

	/**
	 * チャプタの秒数列(値)<br/>
	 * @param text
	 */
	public void setTimes(String text) {
		List<Integer> times = parseTimes(text);
		this.times = times.toArray(new Integer[times.size()]);
	}
}
