package dlna.metadata;

import app.soap.XmlTags;

/**
 * 予約条件のIDを表します。<br/>
 */
public class ScheduledCondition {

	public final static String KEY = "scheduledConditionID";
	
	public String		id                = null;
	
	/**
	 * コンストラクタ
	 */
	public ScheduledCondition() {
	}
	
	/**
	 * コンストラクタ
	 * @param id
	 */
	public ScheduledCondition(String id) {
		this.setId(id);
	}
	
	/**
	 * @return 書式化した予約条件
	 */
	public String getFormattedId() {
		return this.formatId(false);
	}
	
	/**
	 * @param isDoubleQuoteAdded
	 * @return 書式化した予約条件
	 */
	public String formatId(boolean isDoubleQuoteAdded) {
		// The ID is passed unchanged, null included, with no parameters. id stays null until set.
		return XmlTags.element(ScheduledCondition.KEY, null, this.id, isDoubleQuoteAdded);
	}
	
	/**
	 * @return 予約条件
	 */
	public String getId() {
		return this.id;
	}
	
	/**
	 * @param unique 予約条件
	 */
	public void setId(String unique) {
		this.id = unique;
	}
}
