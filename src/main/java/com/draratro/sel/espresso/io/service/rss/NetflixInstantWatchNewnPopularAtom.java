/*
 * Fetches an Atom feed through AtomFeedParser and rewrites each entry. The first .jpg URL in the
 * description becomes the thumbnail, and the description is reduced to plain text. The id comes
 * from Service.getNetflixId applied to the link, and a trailing " (...)" part is cut from the
 * title. A single shared instance is obtained through getInstance.
 */
package com.draratro.sel.espresso.io.service.rss;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.Service;

import java.util.ArrayList;

public class NetflixInstantWatchNewnPopularAtom {
	private final String LOGTAG = NetflixInstantWatchNewnPopularAtom.class.getSimpleName();
	private final String BASE_URI = "http://feeds.feedburner.com/netflix-instant-new-popular";

	/**
	 * Lazy Initialization holder class idiom for static fields
	 * This is a thread-safe implementation of lazy loading object holder
	 */
	private static class LazyHolder {
		public static final NetflixInstantWatchNewnPopularAtom sINSTANCE = new NetflixInstantWatchNewnPopularAtom();
	}

	public static NetflixInstantWatchNewnPopularAtom getInstance() { 		
		return LazyHolder.sINSTANCE; 
	} 
	
	NetflixInstantWatchNewnPopularAtom() { }
	
	public ArrayList<Message> request() {
		ArrayList<Message> messages = (ArrayList<Message>) new AtomFeedParser(BASE_URI).parse();
		for (Message message : messages ) {
			// The thumbnail is extracted before the next line strips tags, since the jpg URL sits
			// inside that markup.
			message.setThumbnail(getJpgUrl(message.getDescription()));
			message.setDescription(stripHtmlTags(message.getDescription()));
			message.setId(Service.getNetflixId(message.getLink()));
			message.setTitle(reviewTitle(message.getTitle()));
		}
		return messages;
		
	}
	
	String getJpgUrl(String description) {
		String url = null;
		if (description.contains(".jpg") ) {
			int endIndex = description.indexOf(".jpg") + (new String(".jpg")).length();
			url = description.substring(0,endIndex);
			int startIndex = url.lastIndexOf("http:");
			url = url.substring(startIndex);
			if(url.contains("/large/")){
				url = url.replace("/large/", "/ghd/");
			}
		}
		return url;	
	}
	
	String stripHtmlTags(String description) {
		return description.replaceAll("\\<.*?>","");
	}
	
	String reviewTitle(String title){
		// The title is cut at the last " (", so "Name (Extra)" becomes "Name"; because yearIndex
		// must be above zero, a title with no " (", or one starting with it, comes back unchanged.
		int yearIndex = title.lastIndexOf(" (");
		if(yearIndex > 0){
			title = title.substring(0,yearIndex);
		}
		return title;
	}
}
