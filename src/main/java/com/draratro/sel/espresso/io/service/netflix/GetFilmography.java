/*
 * Fetches a person's filmography from catalog/people/{id}/filmography as unsigned XML and maps
 * each filmography_item to a Message holding its id, regular title, large box art, release year
 * and average rating. get sends the request, parseWOException turns parser errors into null, and
 * parse does the mapping.
 */
package com.draratro.sel.espresso.io.service.netflix;

import android.net.Uri;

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

public class GetFilmography {
	private final String BASE_URI = "http://api-public.netflix.com/catalog/people";

	GetFilmography() {
	}

	public static GetFilmography getInstance(){
		return LazyHolder.sINSTANCE;
	}

	/**
	 * Lazy Holder. A lazy threadsafe singleton
	 */
	private static class LazyHolder{
		public static final GetFilmography sINSTANCE = new GetFilmography();

		private LazyHolder() {
		}
	}

	private Uri getUrl(String id){
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		builder.appendPath(id);
		builder.appendPath("filmography");
		return builder.build();
	}

	/**
	 * The id goes into the path as given, and no bundle is passed with the request. A null reply
	 * or a parse failure returns null; a reply without items gives an empty list.
	 */
	public List<Message> get(String id){
		List<Message> ret = null;
		String response = service().request(getUrl(id).toString(), "GET_UNSIGNED");
		if(response != null){
			StringReader xml = new StringReader(response);
			ret = parseWOException(xml);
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
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(xml);

		List<Message> ret = new ArrayList<Message>();
		int eventType = parser.getEventType();
		Message message = null;
		// Unlike the other parsers here this loop has no done flag, so it reads to the end of the
		// document unless the parser throws.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("filmography_item")) {
					message = new Message();
				} else if(message != null){
					// Field tags are read only after a filmography_item has opened; before that
					// message is null and the tag is passed over.
					if(name.equalsIgnoreCase("id")){
						String temp_ret = parser.nextText();
						message.setId(Service.getNetflixCategoryPlusId(temp_ret));
					}else if(name.equalsIgnoreCase("title")){
						//just get title partial
						String regular = parser.getAttributeValue(null, "regular");
						if(regular != null){
							message.setTitle(regular);
						}
					}else if(name.equalsIgnoreCase("box_art")){
						String temp_ret = parser.getAttributeValue(null, "large");
						if(temp_ret != null){
							message.setThumbnail(temp_ret);
						}
					}else if(name.equalsIgnoreCase("release_year")){
						// nextText leaves the parser on the element's closing tag, which the
						// following next() steps past.
						String temp_ret = parser.nextText();
						if(temp_ret != null){
							message.setDate(temp_ret);
						}
					}else if(name.equalsIgnoreCase("average_rating")){
						String temp_ret = parser.nextText();
						if(temp_ret != null){
							message.setRating(temp_ret);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				// In well-formed XML this closing tag comes after its opening tag, so message has
				// already been set when it is added.
				if (name.equalsIgnoreCase("filmography_item")){
					ret.add(message);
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
