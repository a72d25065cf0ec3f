/*
 * Fetches the comment feed for one video as XML, using an unsigned GET through the google Service,
 * and turns each entry element into a Message. get builds the URL, returns null when the service
 * gives no response, and hands the text to parseWOException. parseWOException returns null instead
 * of throwing when parsing fails. parse walks the document with a pull parser, fills the current
 * Message from child tags, and adds it to the list when its entry closes.
 */
package com.draratro.sel.espresso.io.service.youtube.Request;

import android.net.Uri;

import com.draratro.log.SLog;
import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommentsFeedRequest {
	private final String TAG = CommentsFeedRequest.class.getSimpleName();

	private final String BASE_URI = "https://gdata.youtube.com/feeds/api/videos"; 
	
	/**
	 * Gives BASE_URI/<videoId>/comments?v=2; the video id is appended as a path segment, so
	 * Uri.Builder encodes it.
	 */
	private Uri getUrl(String videoId) {
		Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
		builder.appendPath(videoId);
		builder.appendPath("comments");
		builder.appendQueryParameter("v", "2");
		return builder.build();
	}
	
	public List<Message> get(String videoId){
		String response = service().request(getUrl(videoId).toString(), "GET_UNSIGNED");
		if(response == null){
			return null;
		}
		return parseWOException(new StringReader(response));
	}
	
	/**
	 * Parse and read errors are caught here and yield null, so a caller of get sees the same null
	 * as for a missing response. A feed with no entries yields an empty list instead.
	 */
	private List<Message> parseWOException(StringReader reader){
		List<Message> mes = null;
		try {
			mes = parse(reader);
		} catch (XmlPullParserException e) {
			//Do nothing
		} catch (IOException e) {
			//Do nothing
		}
		return mes;
	}
	
	private List<Message> parse(StringReader reader) throws IOException, XmlPullParserException {		
		boolean done = false;
		
		List<Message> data = new ArrayList<Message>();
		// The Message being filled. While it is null, tags outside an entry are ignored. After the
		// first entry it stays set until the next entry start replaces it.
		Message item = null;
		
		XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
		xpp.setInput(reader);
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tag = xpp.getName();
				// Tag names are compared ignoring case. published fills the date, content the
				// description, name the title and yt:userId the id.
				if (tag.equalsIgnoreCase("entry")) {
					item = new Message();
				} else if (item != null) {
					if (tag.equalsIgnoreCase("published")) {
						// nextText reads the element's text and leaves the parser on that
						// element's end tag.
						item.setDate(xpp.nextText());
					} else if (tag.equalsIgnoreCase("content")) {
						item.setDescription(xpp.nextText());
					} else if (tag.equalsIgnoreCase("name")) {
						item.setTitle(xpp.nextText());
					} else if (tag.equalsIgnoreCase("yt:userId")) {
						item.setId(xpp.nextText());
					} else if (tag.equalsIgnoreCase("content")) {
						item.setDescription(xpp.nextText());
					}
				}
				break;
	
			case XmlPullParser.END_TAG:
				tag = xpp.getName();
	            if (tag.equalsIgnoreCase("entry") && item != null)  {
	                data.add(item);
	                SLog.d(TAG, item.getId() + ", " + item.getDescription() + ", " + item.getTitle() + ", " + item.getDate());
	            } else if (tag.equalsIgnoreCase("feed")) {
	            	done = true;
	            }
	            break;
			}
			eventType = xpp.next();
		}
		return data;
	}
		
	Service service(){
		return Sns.getInstance().service("google");
	}
	
}
