/*
 * Keeps a remote-viewing flag as a boolean, starting false, and renders it as 1 or 0 under the key
 * remoteViewFlag through XmlTags.element.
 */
package dlna.metadata;

import app.soap.XmlTags;

/**
 * リモート視聴フラグを表します。<br/>
 * 有効/無効フラグ(0:無効、1：有効)<br/>
 */
public class RemoteViewFlag {
	
	public final static String	KEY = "remoteViewFlag";
	
	public final static int 	ON = 1;
	public final static int 	OFF = 0;
	
	public boolean	enabled = false;
	
	/**
	 * コンストラクタ
	 */
	public RemoteViewFlag() {
	}
	
	/**
	 * @param enabled false:無効、true:有効
	 */
	public RemoteViewFlag(boolean enabled) {
		this.setEnabled(enabled);
	}
	
	/**
	 * @return 書式化したフラグ
	 */
	public String getFormattedFlag() {
		return this.formatFlag(false);
	}

	/**
	 * @param isDoubleQuoteAdded
	 * @return 書式化したフラグ
	 */
	public String formatFlag(boolean isDoubleQuoteAdded) {
		// True becomes String.valueOf(ON), which is 1, and false becomes 0; no other text is
		// produced.
		return XmlTags.element(RemoteViewFlag.KEY, null, enabled ? String.valueOf(RemoteViewFlag.ON) : String.valueOf(RemoteViewFlag.OFF), isDoubleQuoteAdded);
	}
	
	/**
	 * @return 有効か？
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * @param enabled 有効か？
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
