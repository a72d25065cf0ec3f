/*
 * Fetches a fixed video RSS feed through RssFeedParser and rewrites each item: the thumbnail is
 * the src of an img tag with an empty alt, and the description is cut down to the contents of its
 * first span. A single shared instance is obtained through getInstance.
 */
package com.draratro.sel.espresso.io.service.rss;

import com.draratro.sel.espresso.io.service.Message;

import java.util.ArrayList;

public class YoutubeTheUSGAVideoRss {
	private final String LOGTAG = YoutubeTheUSGAVideoRss.class.getSimpleName();
	private final String BASE_URI = "http://www.youtube.com/rss/user/TheUSGA/videos.rss";

	/**
	 * Lazy Initialization holder class idiom for static fields
	 * This is a thread-safe implementation of lazy loading object holder
	 */
	private static class LazyHolder {
		public static final YoutubeTheUSGAVideoRss sINSTANCE = new YoutubeTheUSGAVideoRss();
	}

	public static YoutubeTheUSGAVideoRss getInstance() { 		
		return LazyHolder.sINSTANCE; 
	} 
	
	YoutubeTheUSGAVideoRss() { }
	
	public ArrayList<Message> request() {
		ArrayList<Message> messages = (ArrayList<Message>) new RssFeedParser(BASE_URI).parse();
		for (Message thisMsg : messages ) {
			// The order matters: the thumbnail is taken from the original description, which the
			// next line replaces.
			thisMsg.setThumbnail(getImg(thisMsg.getDescription()));
			thisMsg.setDescription(getTextDescription(thisMsg.getDescription()));			
		}
		return messages;
		
	}
	
	String getImg(String description) {
		String url = null;
		String start = "<img alt=\"\" src=\"http:";
		if (description.contains(start)) {
			// The search starts at the matched prefix, so "http" is found inside src, and the URL
			// runs up to the next quote.
			int startIndex = description.indexOf("http",description.indexOf(start));
			int endIndex = description.indexOf("\"", startIndex);
			url = description.substring(startIndex, endIndex);
		}
		return url;	
	}
	
	String getTextDescription(String description) {
		String text = null;
		String start = "<span>";
		if (description.contains(start)) {
			// startIndex is shifted by the marker's length to skip "<span>" itself; with
			// "a<span>Clip</span>", "<span>" begins at index 1, the text at index 7, and the
			// result is "Clip".
			int startIndex = description.indexOf(start) + (new String(start)).length();
			String end = "</span>";
			int endIndex = description.indexOf(end, startIndex);
			text = description.substring(startIndex, endIndex);
		}
		return text;	
	}
	
}
