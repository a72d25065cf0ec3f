package dlna.metadata;

import app.soap.XmlTags;

/**
 * 競合IDを表します。<br/>
 */
public class ConflictID {
	
	public final static String KEY = "conflictID";
									
	public String id;
	
	/**
	 * コンストラクタ
	 */
	public ConflictID() {
	}
	
	/**
	 * コンストラクタ
	 */
	public ConflictID(String id) {
		this.setId(id);
	}

	/**
	 * @return 書式化した競合ＩＤ
	 */
	public String getFormattedId() {
		return this.formatId(false);
	}
	
	/**
	 * @param isDoubleQuoteAdded
	 * @return 書式化した競合ＩＤ
	 */
	public String formatId(boolean isDoubleQuoteAdded) {
		// The ID is passed unchanged, null included, with no parameters. id stays null until set.
		return XmlTags.element(ConflictID.KEY, null, this.id, isDoubleQuoteAdded);
	}
	
	/**
	 * @return 競合ＩＤ
	 */
	public String getId() {
		return this.id;
	}
	
	/**
	 * @param id 競合ＩＤ
	 */
	public void setId(String id) {
		this.id = id;
	}
}
