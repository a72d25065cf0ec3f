/*
 * Reads the signed-in user's instant queue from users/{id}/queues/instant and turns each
 * queue_item into a Message. get checks sign-in and the user id before making the request,
 * parseWOException maps parser errors to null, and parse gathers for each item its alternate link,
 * its synopsis link, an id taken from that link, the regular title and the large box art.
 */
package com.draratro.sel.espresso.io.service.netflix;

import android.net.Uri;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.Service;
import com.draratro.log.SLog;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetQueuesInstant {
	private final String LOGTAG = GetQueuesInstant.class.getSimpleName();

	private final String BASE_URI = "https://api-public.netflix.com/users";

	GetQueuesInstant() {
	}

	public static GetQueuesInstant getInstance(){
		return LazyHolder.sINSTANCE;
	}

	/**
	 * Lazy Holder. A lazy threadsafe singleton
	 */
	private static class LazyHolder{
		public static final GetQueuesInstant sINSTANCE = new GetQueuesInstant();

		private LazyHolder() {
		}
	}

	private Uri getUrl(String id){
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		builder.appendPath(id);
		builder.appendPath("queues");
		builder.appendPath("instant");
		return builder.build();
	}

	/**
	 * Returns null when nobody is signed in, when the user id is null or empty, when the reply is
	 * null, or when parsing fails; a queue without items gives an empty list. The request is made
	 * with the URL alone, with no method or bundle.
	 */
	public List<Message> get() {
		List<Message> ret = null;
		if (service().isSignedIn()) {
			String id = service().userId();
			if (id != null && id.length() != 0) {
				String response = service().request(getUrl(id).toString());
				if (response != null) {
					StringReader xml = new StringReader(response);
					ret = parseWOException(xml);
				}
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
		// The scan stops at the closing queue tag or at the end of the document.
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("queue_item")) {
					message = new Message();
				} else if(message != null){
					// Child tag names are logged only while the list is still empty, that is,
					// while the first queue item is being read.
					if (ret.isEmpty()) {
						SLog.i(LOGTAG, name);
					}
					if(name.equalsIgnoreCase("link")){
						String rel = parser.getAttributeValue(null, "rel");
						if(rel != null && rel.equals("alternate")){
							//getting link
							String temp_ret = parser.getAttributeValue(null, "href");
							message.setLink(temp_ret);
						}

						// The synopsis link is kept as the description and also gives the id:
						// .../titles/movies/123/synopsis is cut to .../titles/movies/123 before it
						// goes to getNetflixCategoryPlusId.
						if(rel != null && rel.equals("http://schemas.netflix.com/catalog/titles/synopsis")){
							//getting synopsis link
							String temp_ret = parser.getAttributeValue(null, "href");
							message.setDescription(temp_ret);
							if(temp_ret != null && temp_ret.endsWith("/synopsis")){
								message.setId(Service.getNetflixCategoryPlusId(temp_ret.substring(0, temp_ret.lastIndexOf("/synopsis"))));
							}
						}
					}else if(name.equalsIgnoreCase("title")){
						//app just get title partial
						String regular = parser.getAttributeValue(null, "regular");
						if(regular != null){
							message.setTitle(regular);
						}
					}else if(name.equalsIgnoreCase("box_art")){
						//only get large image
						String temp_ret = parser.getAttributeValue(null, "large");
						if(temp_ret != null){
							message.setThumbnail(temp_ret);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				// An item is added on its closing tag only if one has been opened.
				if (name.equalsIgnoreCase("queue_item") && message != null){
					ret.add(message);
				}else if (name.equalsIgnoreCase("queue")){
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
