/*
 * Fetches a GetGlue user's friend list and returns the friends' user ids. request puts userId in
 * the query string, fetches the URL through the "getglue" service's default request call, and
 * wraps the reply in a StringReader for parse. parse creates the list only when it meets a friends
 * element and then adds the text of every later userId element. A reply without a friends element
 * yields null rather than an empty list, as does a missing reply or unreadable XML.
 */
package com.draratro.sel.espresso.io.sns.getglue;

import android.net.Uri;

import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetGlueUserFriends {
	private final String LOGTAG = GetGlueUserFriends.class.getSimpleName();
	private final String BASE_URI = "https://api.getglue.com/v2/user/friends";
	
	GetGlueUserFriends() {}
	public static GetGlueUserFriends getInstance() {
		return LazyHolder.sINSTANCE;
	}
	private static class LazyHolder {
		public static final GetGlueUserFriends sINSTANCE = new GetGlueUserFriends();
	}

	private Uri getUrl(String userId){
	   Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
	   builder.appendQueryParameter("userId", userId);
		return builder.build();
	}

	public List<String> request(String userId) {
	   String uri = getUrl(userId).toString();
		String contents = service().request(uri);
		if(contents == null) {return null;}	
		StringReader stringReader = new StringReader(contents);
	   return parseWOException(stringReader);
	}	

	private List<String> parseWOException(StringReader stringReader) {
	   List<String> objectList = null;
	   try {
         objectList = parse(stringReader);
	   	} catch (XmlPullParserException e) {
   	} catch (IOException e) {
   	}   	
	   return objectList;
	}	

	private List<String> parse(StringReader stringReader) throws IOException, XmlPullParserException {

		XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
		XmlPullParser parser =  xmlFactoryObject.newPullParser();
		
		parser.setInput(stringReader);

		// The list starts as null so that only a friends element opens it; a second friends
		// element replaces it with a new empty list and drops the ids gathered so far.
		List<String> objectList = null;			
		String obj = null;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType == XmlPullParser.START_TAG) {
			   if(parser.getName().equals("friends")) {
			   	objectList = new ArrayList<String>();
			   } else if(parser.getName().equals("userId")) {
		         // userId tags that come before the friends element are skipped because the list
		         // does not exist yet.
		         if(objectList != null) { 
		         	// nextText returns the element's text and advances past its end tag, so each
		         	// id is read exactly once.
		         	obj =new String(parser.nextText());
		         	objectList.add(obj);
		         }
				}				
			} else if(eventType == XmlPullParser.END_TAG) {
				if(parser.getName().equals("friends")) {
				}
			}
			eventType = parser.next();
		}

		if(objectList != null) {
			for(String friend : objectList) {
			}
		}
		return objectList;
	}                         	

   Service service(){
      return Sns.getInstance().service("getglue");
   }
}
