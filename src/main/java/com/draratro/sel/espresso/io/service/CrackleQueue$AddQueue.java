/*
 * Background task that adds the item id, the first execute argument, through AddItemToUserQueue;
 * that call's Boolean reaches the listener as success or failure.
 */
package com.draratro.sel.espresso.io.service;

import com.draratro.sel.espresso.io.service.crackle.AddItemToUserQueue;

final /*package local*/ class CrackleQueue$AddQueue extends QueueHandler$BaseQueueTask {
	
	final CrackleQueue queue;
	/*package local*/ CrackleQueue$AddQueue(CrackleQueue q){ 
		this.queue = q;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String id = params[0];
		return AddItemToUserQueue.getInstance().get(id);
	}
	
}
