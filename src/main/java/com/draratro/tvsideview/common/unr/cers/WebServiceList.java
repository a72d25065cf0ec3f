/*
 * An ordered list of WebServiceItem entries plus a default-focus string. Items can be found by
 * position or by id.
 */
package com.draratro.tvsideview.common.unr.cers;

import java.util.ArrayList;

public class WebServiceList extends ArrayList<WebServiceItem> {

	private static final long serialVersionUID = 1222468497015169329L;

	/**
	 * Stays null until setDefaultFocus is called.
	 */
	String mDefaultFocus;

	public WebServiceItem getWebServiceItem(int index) {
		return get(index);
	}

	/**
	 * Scans in list order and returns the first item whose id equals the argument, or null if none
	 * match. Items with a null id never match, and the argument itself must not be null.
	 */
	public WebServiceItem getWebServiceItem(String id) {
		for (WebServiceItem item : this) {
			if (id.equals(item.getId())) {
				return item;
			}
		}
		return null;

	}

	public void addWebServiceItem(WebServiceItem item) {
		add(item);
	}

	public String getDefaultFocus() {
		return mDefaultFocus;
	}

	public int getWebServiceNum() {
		return size();
	}

	public void setDefaultFocus(String defaultFocus) {
		mDefaultFocus = defaultFocus;
	}

}
