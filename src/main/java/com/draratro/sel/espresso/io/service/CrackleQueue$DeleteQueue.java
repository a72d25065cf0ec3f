/*
 * Background task that removes the item whose id is the first execute argument through
 * RemoveItemFromUserQueue, and returns that call's Boolean to the listener.
 */
package com.draratro.sel.espresso.io.service;

import com.draratro.sel.espresso.io.service.crackle.RemoveItemFromUserQueue;

final /*package local*/ class CrackleQueue$DeleteQueue extends QueueHandler$BaseQueueTask {
	
	final CrackleQueue queue;
	/*package local*/ CrackleQueue$DeleteQueue(CrackleQueue q){ 
		this.queue = q;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String id = params[0];
		return RemoveItemFromUserQueue.getInstance().get(id);
	}
	
}
