/*
 * Carries the outcome of a channel request: the request, an optional fault, and a channel feed and
 * provider attached through chainable setters. The event types "list" and "popular" both go to the
 * listener's onChannels callback, and any other type falls back to the base class dispatch.
 */
package com.draratro.sel.espresso.io.epg.event;

import com.draratro.epg.model.ChannelFeed;
import com.draratro.epg.model.Provider;
import com.draratro.model.Fault;
import com.draratro.model.Request;
import com.draratro.model.event.BaseRequestEvent;
import com.draratro.sel.espresso.io.epg.Channels$Listener;

public class ChannelEvent extends BaseRequestEvent<Channels$Listener> {

	public static final String LIST = "list";

	public static final String POPULAR = "popular";

	private ChannelFeed mFeed;
	private Provider mProvider;

	public ChannelEvent(String type, Request request) {
		super(type, request);
	}

	public ChannelEvent(String type, Request request, Fault fault) {
		super(type, request, fault);
	}

	public ChannelFeed feed() {
		return mFeed;
	}

	public ChannelEvent feed(ChannelFeed feed) {
		mFeed = feed;
		return this;
	}

	public Provider provider() {
		return mProvider;
	}

	public ChannelEvent provider(Provider provider) {
		mProvider = provider;
		return this;
	}

	@Override
	public void notify(Channels$Listener listener) {
		// Matching ignores case, so "LIST" or "Popular" also reaches onChannels.
		if (type().equalsIgnoreCase(LIST) || type().equalsIgnoreCase(POPULAR)) {
			listener.onChannels(this);
		} else {
			super.notify(listener);
		}
	}

}
