/*
 * Holds a reservation creator ID string and renders it through XmlTags.element under the key
 * reservationCreatorID. The CODE_ constants are the ID strings offered to callers, falling in the
 * 1000s, the 2000s and 9900. setCreatorID accepts any string without checking it against them.
 */
package dlna.metadata;

import app.soap.XmlTags;

/**
 * 予約の作成者IDを表します。<br/>
 */
public class ReservationCreator {
	
	public final static String KEY = "reservationCreatorID";
	
	public final static String CODE_1000 = "1000";
	public final static String CODE_1100 = "1100";
	public final static String CODE_1200 = "1200";
	
	public final static String CODE_2000 = "2000";
	public final static String CODE_2100 = "2100";
	public final static String CODE_2110 = "2110";
	public final static String CODE_2120 = "2120";
	public final static String CODE_2190 = "2190";
	public final static String CODE_2200 = "2200";
	public final static String CODE_2210 = "2210";
	public final static String CODE_2220 = "2220";
	public final static String CODE_2290 = "2290";
	
	public final static String CODE_9900 = "9900";
	

	/**
	 * Null until set; after the no-argument constructor, formatCreatorID passes that null on as
	 * the element text.
	 */
	public String	creatorID = null;
	
	/**
	 * コンストラクタ
	 */
	public ReservationCreator() {
	}
	
	public ReservationCreator(String id) {
		this.setCreatorID(id);
	}
	
	/**
	 * @return 書式化した作成者ID
	 */
	public String getFormattedCreatorID() {
		return this.formatCreatorID(false);
	}
	
	/**
	 * @param isDoubleQuoteAdded
	 * @return 書式化した作成者ID
	 */
	public String formatCreatorID(boolean isDoubleQuoteAdded) {
		return XmlTags.element(ReservationCreator.KEY, null, this.creatorID, isDoubleQuoteAdded);
	}
	
	/**
	 * @return 予約の作成者ID
	 */
	public String getCreatorID() {
		return this.creatorID;
	}
	
	/**
	 * 予約の作成者ID
	 * @param id
	 */
	public void setCreatorID(String id) {
		this.creatorID = id;
	}
}
