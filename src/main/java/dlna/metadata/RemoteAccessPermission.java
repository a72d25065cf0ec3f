/*
 * Keeps remote-access permission as a boolean and renders it through XmlTags.element under the key
 * remoteAccessPermission as 1 or 0.
 */
package dlna.metadata;

import app.soap.XmlTags;

/**
 * 外部ネットワークからのアクセス許可を表します。<br/>
 * 有効/無効フラグ(0:無効、1：有効)<br/>
 */
public class RemoteAccessPermission {
	
	public final static String 	KEY = "remoteAccessPermission";
	
	public final static int 	ENABLED = 1;
	public final static int 	DISABLED = 0;
	
	/**
	 * Defaults to true, so an instance from the no-argument constructor renders as permitted,
	 * unlike RemoteViewFlag, which starts disabled.
	 */
	public boolean permitted = true;
	
	/**
	 * コンストラクタ
	 */
	public RemoteAccessPermission() {
	}
	
	/**
	 * @param permitted false:無効、true:有効
	 */
	public RemoteAccessPermission(boolean permitted) {
		this.setPermitted(permitted);
	}
	
	/**
	 * @return 書式化したアクセス許可
	 */
	public String getFormattedPermission() {
		return this.formatPermission(false);
	}

	/**
	 * @param isDoubleQuoteAdded
	 * @return 書式化したアクセス許可
	 */
	public String formatPermission(boolean isDoubleQuoteAdded) {
		// Maps true to ENABLED and false to DISABLED, so a denied permission yields the element
		// text 0.
		return XmlTags.element(RemoteAccessPermission.KEY, null, permitted ? String.valueOf(RemoteAccessPermission.ENABLED) : String.valueOf(RemoteAccessPermission.DISABLED), isDoubleQuoteAdded);
	}
	
	/**
	 * @return 許可されているか？
	 */
	public boolean isPermitted() {
		return this.permitted;
	}
	
	/**
	 * @param permitted 許可されているか？
	 */
	public void setPermitted(boolean permitted) {
		this.permitted = permitted;
	}
}
