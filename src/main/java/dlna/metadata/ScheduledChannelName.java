package dlna.metadata;

/**
 * チャンネルの名前を表します。<br/>
 */
public class ScheduledChannelName {
	
	public final static String KEY = "scheduledChannelName";
									
	public String name;

	/**
	 * コンストラクタ
	 */
	public ScheduledChannelName() {
	}
	
	/**
	 * @param name
	 */
	public ScheduledChannelName(String name) {
		this.setName(name);
	}

	/**
	 * @return  name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 設定します。<br/>
	 * @param name the name to set
	 */
	public void setName(String name) {
		// Stored as given, null included, with no length or content check.
		this.name = name;
	}
}
