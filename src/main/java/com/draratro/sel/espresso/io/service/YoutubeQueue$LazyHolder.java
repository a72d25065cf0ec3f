package com.draratro.sel.espresso.io.service;

//Lazy load, the instance is only created when getInstance() is first called,
//since this class has to be loaded before you can get access to it
/*package local*/ class YoutubeQueue$LazyHolder {
	/**
	 * Built once, when this holder class is first initialized.
	 */
	public static final YoutubeQueue sINSTANCE = new YoutubeQueue();		

	private YoutubeQueue$LazyHolder() {}
}
