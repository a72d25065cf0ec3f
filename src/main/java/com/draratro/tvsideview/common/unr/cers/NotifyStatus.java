/*
 * Holds a status as a StatusName plus one string value. Subclasses fix the name in their
 * constructors. setStatus fills both from a StatusParams, translating its name string and choosing
 * which property becomes the value.
 */
package com.draratro.tvsideview.common.unr.cers;

public class NotifyStatus {
	StatusName mStatusName = null;
	String mValue;

	public enum StatusName {
		/**
		 * Status Name: テキスト入力有効状態
		 */
		textInput,
		/**
		 * Status Name: ディスク挿入状態
		 */
		disc,
		/**
		 * Status Name: パーティ状態
		 */
		party,
		/**
		 * Status Name: viewing
		 */
		viewingStatus,
		/**
		 * Status Name: Web 
		 */
		webBrowse,
		/**
		 * Status Name: Cursor(Simulated Mouse) display
		 */
		cursorDisplay,
		/**
		 * Status Name: browse
		 */
		browse;


	    public static StatusName[] getAll() {
	    	return  new StatusName[] {
	    			textInput,
	    			disc,
	    			party,
	    			viewingStatus,
	    			webBrowse,
	    			cursorDisplay,
	    			browse
	    			};
	    }

	}

	public StatusName getStatusName() {
		return mStatusName;
	}

	public String getValue() {
		return mValue;
	}

	/**
	 * A null argument leaves this object unchanged. For disc, the value becomes the "type"
	 * property, and for party it becomes the "status" property. Because getProperty returns "" for
	 * a missing key, the value becomes "" rather than null.
	 */
	public void setStatus(StatusParams status){
		if (status != null) {
			setStatusName(status.getStatusName());
			if (mStatusName.equals(StatusName.disc)) {
				setValue(status.getProperty(StatusParams.TYPE));
			} else if (mStatusName.equals(StatusName.party)) {
				setValue(status.getProperty(ProtocolKeys.STATUS));
			}
		}
	}

	/**
	 * Only textInput, disc, party, webBrowse and cursorDisplay are recognised. Any other string,
	 * null included, leaves mStatusName as it was.
	 */
	public void setStatusName(String name) {
		if ("textInput".equals(name)) {
			mStatusName = StatusName.textInput;
		} else if (StatusParams.DISC.equals(name)) {
			mStatusName = StatusName.disc;
		} else if ("party".equals(name)) {
			mStatusName = StatusName.party;
		} else if ("webBrowse".equals(name)) {
			mStatusName = StatusName.webBrowse;
		} else if ("cursorDisplay".equals(name)) {
			mStatusName = StatusName.cursorDisplay;
		}
	}

	public void setValue(String value) {
		mValue = value;
	}

}
