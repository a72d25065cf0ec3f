package jp.co.prirolix.dlna.media;

/**
 * class <b>TimeCode</b> <br>
 * TimeCodeを管理するクラス。
 * 内部的に保持している変数はmsec単位とする。
 */
class ChapterList$TimeCode {
	static final String DELIMITER = ":";
	
	private int m_timeCode = 0;
	
	/**
	 * constructor
	 * @param timeCode msec単位の時間情報
	 */
	public ChapterList$TimeCode(final int timeCode){
		m_timeCode = timeCode;
	}
	/**
	 * constructor
	 * @param timeCode xmlのtime codeタグの内容（時:分:秒）
	 */
	public ChapterList$TimeCode(final String timeCode){
		// Needs at least three fields; fewer throws ArrayIndexOutOfBoundsException. Example:
		// "01:02:03.5" gives 3600000 + 120000 + 3500 = 3723500 ms.
		String[] hmsf = timeCode.split(DELIMITER);
		m_timeCode += Integer.parseInt(hmsf[0]) * 60 * 60 * 1000;
		m_timeCode += Integer.parseInt(hmsf[1]) * 60 * 1000;
		// The compound assignment casts back to int, dropping fractions of a millisecond.
		m_timeCode += Double.parseDouble(hmsf[2]) * 1000;
	}
	/**
	 * TimeCodeをmsec単位で取得する。
	 * @return long msec単位になったtimecode
	 */
	public long parseTimeCode(){
		return m_timeCode;
	}
}
