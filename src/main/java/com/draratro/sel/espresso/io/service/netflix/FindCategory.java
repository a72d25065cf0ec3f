/*
 * Finds the catalog category a title belongs to. get searches catalog/titles with the term and
 * fetches the unsigned XML reply, parse looks for the first id element whose text ends in
 * /{title_id}, and getCategory cuts out the path segment just before that id. The title id reaches
 * parse through the title_id field, not as an argument. A parse failure or no match gives null.
 */
package com.draratro.sel.espresso.io.service.netflix;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.log.SLog;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FindCategory {
	private final String LOGTAG = FindCategory.class.getSimpleName();

	private final String BASE_URI = "http://api-public.netflix.com/catalog/titles";
	/**
	 * Written by each get() call and read by parse(). The instance is a shared singleton, and get()
	 * is synchronized, so the value always belongs to the call in progress.
	 */
	private String title_id = null;

	FindCategory() {
	}

	public static FindCategory getInstance(){
		return LazyHolder.sINSTANCE;
	}

	/**
	 * Lazy Holder. A lazy threadsafe singleton
	 */
	private static class LazyHolder{
		public static final FindCategory sINSTANCE = new FindCategory();

		private LazyHolder() {
		}
	}

	/**
	 * The term is added as a query parameter, which Uri.Builder encodes, and the finished URL is
	 * logged.
	 */
	private Uri getUrl(String term){
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		builder.appendQueryParameter("term", term);
		Uri ret = builder.build();
		SLog.i(LOGTAG, ret.toString());
		return ret;
	}

	/**
	 * Returns null without any request when either argument is null, and null when the reply is
	 * null or holds no matching id.
	 */
	public synchronized String get(String term, String title_id){
		String ret = null;
		Bundle bundle = new Bundle();
		if(term != null && title_id != null){
			this.title_id = title_id;
			String response = service().request(getUrl(term).toString(), "GET_UNSIGNED", bundle);
			if(response != null){
				StringReader xml = new StringReader(response);
				ret = parseWOException(xml);
			}
		}
		return ret;
	}

	private String parseWOException(StringReader xml){
		String ret = null;
		try{
			ret = parse(xml);
		}catch(XmlPullParserException e){
			ret = null;
		}catch(IOException e){
			ret = null;
		}
		return ret;
	}

	private String parse(StringReader xml)throws IOException, XmlPullParserException{
		String ret = null;
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(xml);
		int eventType = parser.getEventType();

		boolean done = false;
		// The scan ends at the end of the document or at the closing catalog_titles tag, whichever
		// comes first.
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("id")) {
					String temp_ret = parser.nextText();
					// the first id ending with the requested title id gives the category
					if(temp_ret != null && temp_ret.endsWith("/" + this.title_id)){
						ret = getCategory(temp_ret);
						return ret;
					}
				}else if(name.equalsIgnoreCase("title")){
					String regular = parser.getAttributeValue(null, "regular");
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("catalog_titles")){
					done = true;
				}
				break;
			}
			eventType = parser.next();
		}

		return ret;
	}

	/**
	 * Returns the segment between the last two slashes. For catalog/titles/movies/123, lastIndex
	 * is the slash before 123, temp is catalog/titles/movies, firstIndex falls just after titles/,
	 * and the result is movies. With only one slash it returns everything before that slash.
	 */
	String getCategory(String id){
		int lastIndex = id.lastIndexOf("/");
		String temp = id.substring(0, lastIndex);
		int firstIndex = temp.lastIndexOf("/")+1;
		return id.substring(firstIndex, lastIndex);
	}

	Service service() {
		return Sns.getInstance().service("netflix");
	}
}
