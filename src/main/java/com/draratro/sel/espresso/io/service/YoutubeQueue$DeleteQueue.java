/*
 * Background task that deletes the item id, the first execute argument, through WatchLater.delete
 * and returns its Boolean to the listener.
 */
package com.draratro.sel.espresso.io.service;

import com.draratro.sel.espresso.io.service.youtube.WatchLater;

final /*package local*/ class YoutubeQueue$DeleteQueue extends QueueHandler$BaseQueueTask {
	
	final YoutubeQueue queue;
	/*package local*/ YoutubeQueue$DeleteQueue(YoutubeQueue q){ 
		this.queue = q;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String id = params[0];
		return WatchLater.getInstance().delete(id);
	}
	
}
