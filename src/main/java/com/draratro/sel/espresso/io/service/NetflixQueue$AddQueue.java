/*
 * Background task that adds a title by prefixing the id with a fixed catalog-title URL and passing
 * the result to AddQueuesInstant.
 */
package com.draratro.sel.espresso.io.service;

import com.draratro.sel.espresso.io.service.netflix.AddQueuesInstant;

final /*package local*/ class NetflixQueue$AddQueue extends QueueHandler$BaseQueueTask {

	final NetflixQueue queue;
	/*package local*/ NetflixQueue$AddQueue(NetflixQueue q){ 
		this.queue = q;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] has already been converted by Service.getNetflixId in NetflixQueue.addToQueue.
		String id = "http://api-public.netflix.com/catalog/titles/movie/" + params[0];
		return AddQueuesInstant.getInstance().get(id);
	}
	
}
