/*
 * A callback that receives the name of a changed status as a plain string.
 */
package com.draratro.tvsideview.common.unr.cers;

public interface StatusListener {
	public void onStatusChanged(String statusName);
}
