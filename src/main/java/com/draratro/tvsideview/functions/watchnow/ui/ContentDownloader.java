/*
 * Abstract fetcher that holds a pending flag and an integer state for subclasses to share.
 * markPending raises the flag unless the state is 13, and reset clears it.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import com.draratro.sel.espresso.DownloadListener;

public abstract class ContentDownloader {

	public final static String tag = "a";

	public boolean pending = false;
	public int state = 1;

	public abstract boolean fetch(String thumbnailUri, String networkId, boolean resolve);

	public abstract boolean fetchWithListener(String thumbnailUri, String networkId,
			boolean resolve, DownloadListener downloadListener);

	public void reset() {
		this.pending = false;
	}

	public int getState() {
		return this.state;
	}

	public boolean isPending() {
		return this.pending;
	}

	public boolean hasState() {
		// True for any state other than 0, including the initial 1.
		return 0 != state;
	}

	public void markPending() {
		if (13 != this.state) {
			this.pending = true;
		}
	}
	public void setState(int state) {

		if (state != this.state) {
			this.state = state;
		}
	}
}
