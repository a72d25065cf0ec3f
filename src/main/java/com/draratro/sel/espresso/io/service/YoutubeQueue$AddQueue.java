/*
 * Background task that inserts the item id, the first execute argument, through WatchLater.insert
 * and returns that call's Boolean to the listener as success or failure.
 */
package com.draratro.sel.espresso.io.service;

import com.draratro.sel.espresso.io.service.youtube.WatchLater;

final /*package local*/ class YoutubeQueue$AddQueue extends QueueHandler$BaseQueueTask {
	
	final YoutubeQueue queue;
	/*package local*/ YoutubeQueue$AddQueue(YoutubeQueue q){ 
		this.queue = q;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String id = params[0];
		return WatchLater.getInstance().insert(id);
	}
	
}
