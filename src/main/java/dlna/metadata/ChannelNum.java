package dlna.metadata;

/**
 * チャンネル番号を表します。<br/>
 */
public class ChannelNum {
	
	public final static String KEY = "channelNum";
	
	public int number = 0;
	
	/**
	 * コンストラクタ
	 */
	public ChannelNum() {
	}
	
	/**
	 * コンストラクタ
	 * @param number
	 */
	public ChannelNum(int number) {
		this.setNumber(number);
	}
	
	/**
	 * @return number
	 */
	public int getNumber() {
		return this.number;
	}
	
	/**
	 * チャンネル番号(値)<br/>
	 * @param number
	 */
	public void setNumber(int number) {
		// Stored as given; 0 until set, with no range check.
		this.number = number;
	}
}
