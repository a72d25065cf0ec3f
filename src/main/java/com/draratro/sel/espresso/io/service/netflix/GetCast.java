/*
 * Fetches the cast of a catalog title from catalog/titles/{category}/{title_id}/cast as unsigned
 * XML and turns each person element into a Message. get builds the URL and sends the request,
 * parseWOException turns parser errors into null, and parse fills each Message with the id run
 * through Service.getNetflixCategoryPlusId, the name as title and the alternate link. The imported
 * Service provides only that static helper; requests go through the sns Service named in full in
 * service().
 */
package com.draratro.sel.espresso.io.service.netflix;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.Service;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetCast {
	private final String BASE_URI = "http://api-public.netflix.com/catalog/titles";

	GetCast() {
	}

	public static GetCast getInstance(){
		return LazyHolder.sINSTANCE;
	}

	/**
	 * Lazy Holder. A lazy threadsafe singleton
	 */
	private static class LazyHolder{
		public static final GetCast sINSTANCE = new GetCast();

		private LazyHolder() {
		}
	}

	private Uri getUrl(String category, String title_id){
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		builder.appendPath(category);
		builder.appendPath(title_id);
		builder.appendPath("cast");
		return builder.build();
	}

	/**
	 * Returns null when category or title_id is null, when the reply is null, or when parsing
	 * fails; a reply with no person elements gives an empty list.
	 */
	public List<Message> get(String category, String title_id){
		List<Message> ret = null;
		Bundle bundle = new Bundle();
		if(category != null && title_id != null){
			String response = service().request(getUrl(category, title_id).toString(), "GET_UNSIGNED", bundle);
			if(response != null){
				StringReader xml = new StringReader(response);
				ret = parseWOException(xml);
			}
		}
		return ret;
	}

	private List<Message> parseWOException(StringReader xml){
		List<Message> ret = null;
		try{
			ret = parse(xml);
		}catch(XmlPullParserException e){
			ret = null;
		}catch(IOException e){
			ret = null;
		}
		return ret;
	}

	private List<Message> parse(StringReader xml)throws IOException, XmlPullParserException{
		List<Message> ret = new ArrayList<Message>();
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(xml);
		int eventType = parser.getEventType();

		boolean done = false;
		Message message = null;
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// Child tags count only once a person has opened; id, name or link tags before the
				// first person are skipped because message is still null.
				if (name.equalsIgnoreCase("person")) {
					message = new Message();
				} else if(message != null){
					if(name.equalsIgnoreCase("id")){
						String temp_ret = parser.nextText();
						message.setId(Service.getNetflixCategoryPlusId(temp_ret));
					}else if(name.equalsIgnoreCase("name")){
						String temp_ret = parser.nextText();
						message.setTitle(temp_ret);
					}else if(name.equalsIgnoreCase("link")){
						//just get alternate link
						String rel = parser.getAttributeValue(null, "rel");
						if(rel != null && rel.equals("alternate")){
							String temp_ret = parser.getAttributeValue(null, "href");
							message.setLink(temp_ret);
						}
					}
				}
				break;
			// A person is added to the list when its closing tag is seen, and the closing people
			// tag ends the scan.
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("person") && message != null){
					ret.add(message);
				}else if (name.equalsIgnoreCase("people")){
					done = true;
				}
				break;
			}
			eventType = parser.next();
		}

		return ret;
	}


	com.draratro.sns.Service service(){
		return Sns.getInstance().service("netflix");
	}
}
