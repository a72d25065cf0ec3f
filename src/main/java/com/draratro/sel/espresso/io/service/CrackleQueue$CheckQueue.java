/*
 * Background task that reports whether an item id is in the user's queue. It fetches all queued
 * items and returns true at the first item whose id equals the given one.
 */
package com.draratro.sel.espresso.io.service;

import com.draratro.sel.espresso.io.service.crackle.GetUserQueueItems;

import java.util.List;

final /*package local*/ class CrackleQueue$CheckQueue extends QueueHandler$BaseQueueTask {
	
	final CrackleQueue queue;
	/*package local*/ CrackleQueue$CheckQueue(CrackleQueue q){ 
		this.queue = q;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String id = params[0]; 
		List<Message> queuedItems = GetUserQueueItems.getInstance().get();
		// A null list, null items and items without an id never match, so in those cases the task
		// ends with false.
		if(queuedItems != null) {
			for(Message item : queuedItems) {
				if(item != null && item.getId() != null) {
    				String itemId = item.getId();
    				if(itemId != null && itemId.equals(id))
    					return true;
				}
			}
		}
		return false;
	}
}
