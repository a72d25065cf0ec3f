/*
 * Holds one detail string under the key detail; it starts as null, and setDetail stores whatever
 * it is given, null included.
 */
package dlna.metadata;

/**
 * 詳細情報(detail)を表します。<br/>
 */
public class Detail {
	
	public final static String	KEY = "detail";
	
	public String	detail = null;
	
	
	/**
	 * コンストラクタ
	 */
	public Detail() {
	}
	
	/**
	 * コンストラクタ
	 */
	public Detail(String detail) {
		this.setDetail(detail);
	}
	
	/**
	 * @return 詳細
	 */
	public String getDetail() {
		return this.detail;
	}
	
	/**
	 * @param detail
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}
}
