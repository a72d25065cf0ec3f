/*
 * Searches GetGlue for movies or TV shows by term and turns the XML reply into result objects.
 * request builds the findObjects URL from the term and a category chosen by isMovie, fetches it
 * unsigned, and parse streams the XML with a pull parser. Each tv_shows or movies element opens a
 * result, its key, title and description children fill it, and the closing tag adds it to the
 * list. null means no reply or unreadable XML; an empty list means no matches.
 */
package com.draratro.sel.espresso.io.sns.getglue;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.snsGlueFindObjectsResult;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetGlueFindObjects {
	private final String LOGTAG = GetGlueFindObjects.class.getSimpleName();
	private final String BASE_URI = "https://api.getglue.com/v2/glue";
	
	GetGlueFindObjects() {}
	public static GetGlueFindObjects getInstance() {
		return LazyHolder.sINSTANCE;
	}
	private static class LazyHolder {
		public static final GetGlueFindObjects sINSTANCE = new GetGlueFindObjects();
	}

	private Uri getUrl(String searchTerm, boolean isMovie){
	   Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
	   builder.appendPath("findObjects");
	   // isMovie true sends category=movies and false sends category=tv_shows; these same names
	   // are the element tags that parse treats as results.
	   builder.appendQueryParameter("q", searchTerm);
		if(isMovie) {
			builder.appendQueryParameter("category", "movies");
		} else {
			builder.appendQueryParameter("category", "tv_shows");
		}
		return builder.build();
	}

	public List<snsGlueFindObjectsResult> request(String searchTerm, boolean isMovie) {
	   String uri = getUrl(searchTerm, isMovie).toString();
		String contents = service().request(uri, "GET_UNSIGNED");
		if(contents == null) {return null;}	
	   return parseWOException(contents);
	}	

	private List<snsGlueFindObjectsResult> parseWOException(String contents) {
	   List<snsGlueFindObjectsResult> objectList = null;			
	   try {
         objectList = parse(contents);
	   	} catch (XmlPullParserException e) {
   	} catch (IOException e) {
   	}   	
	   return objectList;
	}	

	/**
	 * obj is non-null only between the opening and closing tag of a tv_shows or movies element, so
	 * key, title or description tags outside such an element are ignored.
	 */
	private List<snsGlueFindObjectsResult> parse(String xml) throws IOException, XmlPullParserException {

		XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
		XmlPullParser parser =  xmlFactoryObject.newPullParser();
		StringReader stringReader = new StringReader(xml);
		parser.setInput(stringReader);

		List<snsGlueFindObjectsResult> objectList = new ArrayList<snsGlueFindObjectsResult>();			
		snsGlueFindObjectsResult obj = null;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType == XmlPullParser.START_TAG) {
			   if(parser.getName().equals("tv_shows") || parser.getName().equals("movies")) {
			      obj = new snsGlueFindObjectsResult();
			   } else if(parser.getName().equals("key")) {
		         // nextText consumes the element's text and its end tag, so the END_TAG branch
		         // never sees key, title or description.
		         if(obj != null) { obj.key =parser.nextText(); }
				} else if(parser.getName().equals("title")) {
		         if(obj != null) { obj.title =parser.nextText(); }
				} else if(parser.getName().equals("description")) {
		         if(obj != null) { obj.description =parser.nextText(); }
				}
		   } else if(eventType == XmlPullParser.END_TAG) {
			   if(parser.getName().equals("tv_shows") || parser.getName().equals("movies")) {
			   	if(obj != null) {
			   	   objectList.add(obj);
			   	   // Clearing obj after it is added stops a later stray field tag from changing a
			   	   // result that is already in the list.
			   	   obj = null;
			   	}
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
