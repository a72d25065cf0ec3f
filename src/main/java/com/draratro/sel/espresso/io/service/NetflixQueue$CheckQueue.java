/*
 * Background task that fetches the queue through GetQueuesInstant. It returns true when some
 * item's link, run through Service.getNetflixId, equals the given id, and false otherwise.
 */
package com.draratro.sel.espresso.io.service;

import com.draratro.sel.espresso.io.service.netflix.GetQueuesInstant;

import java.util.List;

final /*package local*/ class NetflixQueue$CheckQueue extends QueueHandler$BaseQueueTask {

	final NetflixQueue queue;
	/*package local*/ NetflixQueue$CheckQueue(NetflixQueue q){ 
		this.queue = q;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String id = params[0]; 
		List<Message> queuedItems = GetQueuesInstant.getInstance().get();
		if(queuedItems != null) {
			for(Message item : queuedItems) {
				if(item != null && item.getLink() != null) {
    				// Both sides of the comparison go through Service.getNetflixId: the given id
    				// in NetflixQueue.isInQueue and each link here.
    				String itemId = Service.getNetflixId(item.getLink());
    				if(itemId != null && itemId.equals(id))
    					return true;
				}
			}
		}
		return false;
	}
	
}
