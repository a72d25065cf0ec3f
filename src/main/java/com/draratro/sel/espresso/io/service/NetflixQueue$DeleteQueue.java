/*
 * Background task that passes the id, already converted by Service.getNetflixId in NetflixQueue,
 * to DeleteQueuesInstant and returns its Boolean to the listener.
 */
package com.draratro.sel.espresso.io.service;

import com.draratro.sel.espresso.io.service.netflix.DeleteQueuesInstant;

final /*package local*/ class NetflixQueue$DeleteQueue extends QueueHandler$BaseQueueTask {
	
	final NetflixQueue queue;
	/*package local*/ NetflixQueue$DeleteQueue(NetflixQueue q){ 
		this.queue = q;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String id = params[0];
		return DeleteQueuesInstant.getInstance().get(id);
	}
	
}
