/*
 * Holds the single WatchLater instance, built when this class is first initialized.
 */
package com.draratro.sel.espresso.io.service.youtube;

class WatchLater$LazyHolder {

	public static final WatchLater sINSTANCE;

	static {
		sINSTANCE = new WatchLater();
	}

	private WatchLater$LazyHolder() {
	}
}
