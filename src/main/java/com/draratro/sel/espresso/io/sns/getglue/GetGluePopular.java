/*
 * Fetches GetGlue's popular TV shows and parses them into items. request builds the popular URL
 * with category tv_shows, fetches it unsigned, and hands the XML to parse. parse walks the XML
 * with a pull parser: each interaction element starts a new item, and the known child tags fill
 * its string fields. null means no reply or unreadable XML.
 */
package com.draratro.sel.espresso.io.sns.getglue;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.snsPopularItem;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetGluePopular {
	private final String LOGTAG = GetGluePopular.class.getSimpleName();
	private final String BASE_URI = "https://api.getglue.com/v2/glue";
	
	GetGluePopular() {}
	public static GetGluePopular getInstance() {
		return LazyHolder.sINSTANCE;
	}
	private static class LazyHolder {
		public static final GetGluePopular sINSTANCE = new GetGluePopular();
	}

	private Uri getUrl(){
	   Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		builder.appendPath("popular");
		builder.appendQueryParameter("category", "tv_shows");
		return builder.build();
	}

	public List<snsPopularItem> request() {
	   String uri = getUrl().toString();
		String contents = service().request(uri, "GET_UNSIGNED");
		if(contents == null) {return null;}	
	   return parseWOException(contents);
	}	

	private List<snsPopularItem> parseWOException(String contents) {
	   List<snsPopularItem> objectList = null;			
	   try {
         objectList = parse(contents);
	   	} catch (XmlPullParserException e) {
   	} catch (IOException e) {
   	}   	
	   return objectList;
	}	

	private List<snsPopularItem> parse(String xml) throws IOException, XmlPullParserException {

		XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
		XmlPullParser parser =  xmlFactoryObject.newPullParser();
		StringReader stringReader = new StringReader(xml);
		parser.setInput(stringReader);

		List<snsPopularItem> objectList = new ArrayList<snsPopularItem>();			
		snsPopularItem obj = null;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType == XmlPullParser.START_TAG) {
			   // Items are created only on an interaction start tag; field tags seen before the
			   // first one are skipped because obj is still null.
			   if(parser.getName().equals("interaction")) {
			   	obj = new snsPopularItem();
			   } else if(parser.getName().equals("rank")) {
		         // nextText reads the element's text and moves past its end tag, so these field
		         // elements never reach the END_TAG branch below.
		         if(obj != null) { obj.rank=parser.nextText(); }
				} else if(parser.getName().equals("rankChange")) {
		         if(obj != null) { obj.rankChange=parser.nextText(); }
				} else if(parser.getName().equals("title")) {
		         if(obj != null) { obj.title=parser.nextText(); }
				} else if(parser.getName().equals("image")) {
		         if(obj != null) { obj.image=parser.nextText(); }
				} else if(parser.getName().equals("category")) {
		         if(obj != null) { obj.category=parser.nextText(); }
				} else if(parser.getName().equals("objectKey")) {
		         if(obj != null) { obj.objectKey=parser.nextText(); }
				} else if(parser.getName().equals("link")) {
		         if(obj != null) { obj.link=parser.nextText(); }
				} else if(parser.getName().equals("activity")) {
		         if(obj != null) { obj.activity=parser.nextText(); }
				}
			} else if(eventType == XmlPullParser.END_TAG) {
				// obj stays set after it is added, so field tags that appear before the next
				// interaction start tag still write into the item already in the list.
				if(parser.getName().equals("interaction")) {
					objectList.add(obj);
				}
			}
			eventType = parser.next();
		}
		return objectList;
	}                         	
   Service service(){
      return Sns.getInstance().service("getglue");
   }
}
