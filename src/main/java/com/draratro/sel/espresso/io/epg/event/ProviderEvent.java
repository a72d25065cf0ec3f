/*
 * Carries the outcome of a provider request: the request, an optional fault, and a provider feed
 * set through a chainable setter. Only the "list" type, matched ignoring case, goes to
 * onProviders; other types use the base class dispatch.
 */
package com.draratro.sel.espresso.io.epg.event;

import com.draratro.epg.model.ProviderFeed;
import com.draratro.model.Fault;
import com.draratro.model.Request;
import com.draratro.model.event.BaseRequestEvent;
import com.draratro.sel.espresso.io.epg.Providers$Listener;

public class ProviderEvent extends BaseRequestEvent<Providers$Listener> {

	public static final String LIST = "list";

	private ProviderFeed mFeed;

	public ProviderEvent(String type, Request request) {
		super(type, request);
	}

	public ProviderEvent(String type, Request request, Fault fault) {
		super(type, request, fault);
	}

	public ProviderFeed feed() {
		return mFeed;
	}

	public ProviderEvent feed(ProviderFeed feed) {
		mFeed = feed;
		return this;
	}

	@Override
	public void notify(Providers$Listener listener) {
		if (type().equalsIgnoreCase(LIST)) {
			listener.onProviders(this);
		} else {
			super.notify(listener);
		}
	}

}
