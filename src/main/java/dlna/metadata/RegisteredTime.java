/*
 * Holds a registered time as a raw int under the key registeredTime, starting at 0; this class
 * does no conversion to a date.
 */
package dlna.metadata;

/**
 * 登録日時を表します。<br/>
 */
public class RegisteredTime {
	
	public final static String KEY = "registeredTime";
	
	public int time = 0;
	
	/**
	 * コンストラクタ
	 */
	public RegisteredTime() {
	}
	
	/**
	 * コンストラクタ
	 */
	public RegisteredTime(int time) {
		this.setTime(time);
	}

	public int getTime() {
		return this.time;
	}
	
	/**
	 * @param time
	 */
	public void setTime(int time) {
		this.time = time;
	}
}
