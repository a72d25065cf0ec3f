/*
 * Fetches a fixed RSS feed through RssFeedParser and then rewrites each item. The first img URL in
 * the HTML description becomes the thumbnail, and the description is replaced by its text with
 * tags stripped. A single shared instance is obtained through getInstance.
 */
package com.draratro.sel.espresso.io.service.rss;

import com.draratro.sel.espresso.io.service.Message;

import java.util.ArrayList;

public class NetflixDvdNewReleaseRss {
	private final String LOGTAG = NetflixDvdNewReleaseRss.class.getSimpleName();
	private final String BASE_URI = "http://dvd.netflix.com/NewReleasesRSS";

	/**
	 * Lazy Initialization holder class idiom for static fields
	 * This is a thread-safe implementation of lazy loading object holder
	 */
	private static class LazyHolder {
		/**
		 * Built the first time getInstance touches LazyHolder; the JVM initialises a class only
		 * once, so every caller gets this same object.
		 */
		public static final NetflixDvdNewReleaseRss sINSTANCE = new NetflixDvdNewReleaseRss();
	}

	public static NetflixDvdNewReleaseRss getInstance() { 		
		return LazyHolder.sINSTANCE; 
	} 
	
	NetflixDvdNewReleaseRss() { }
	
	public ArrayList<Message> request() {
		ArrayList<Message> messages = (ArrayList<Message>) new RssFeedParser(BASE_URI).parse();
		for (Message thisMsg : messages ) {
			// The thumbnail must be taken before the next line overwrites the description, because
			// stripping tags removes the img markup it is read from.
			thisMsg.setThumbnail(getImg(thisMsg.getDescription()));
			thisMsg.setDescription(getTextDescription(thisMsg.getDescription()));			
		}
		return messages;
		
	}
	
	String getImg(String description) {
		String url = null;
		String start = "<img src=\"http:";
		if (description.contains(start)) {
			int startIndex = description.indexOf("http",description.indexOf(start));
			int endIndex = description.indexOf("\"", startIndex);
			url = description.substring(startIndex, endIndex);
		}
		return url;	
	}
	
	String getTextDescription(String description) {
		return stripHtmlTags(description);
	}
	
	String getJpgUrl(String description) {
		String url = null;
		if (description.contains(".jpg") ) {
			int endIndex = description.indexOf(".jpg") + (new String(".jpg")).length();
			url = description.substring(0,endIndex);
			int startIndex = url.lastIndexOf("http:");
			url = url.substring(startIndex);
		}
		return url;	
	}
	
	String stripHtmlTags(String description) {
		// The non-greedy .*? removes each tag on its own, so "<b>Hi</b> there" becomes "Hi there"
		// rather than losing everything between the first < and the last >.
		return description.replaceAll("\\<.*?>","");
	}
}
