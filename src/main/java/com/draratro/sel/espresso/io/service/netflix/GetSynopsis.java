/*
 * Fetches the XML at a given link without signing and returns the text of its synopsis element.
 * The result is null when the reply is null, parsing fails or no synopsis element is found. get
 * sends the request, parseWOException maps parser errors to null, and parse finds the text.
 */
package com.draratro.sel.espresso.io.service.netflix;

import android.net.Uri;

import com.draratro.log.SLog;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetSynopsis {
	private final String LOGTAG = GetSynopsis.class.getSimpleName();

	GetSynopsis() {
	}

	public static GetSynopsis getInstance(){
		return LazyHolder.sINSTANCE;
	}

	/**
	 * Lazy Holder. A lazy threadsafe singleton
	 */
	private static class LazyHolder{
		public static final GetSynopsis sINSTANCE = new GetSynopsis();

		private LazyHolder() {
		}
	}

	/**
	 * The link is parsed and rebuilt through Uri.Builder, then logged before use.
	 */
	private Uri getUrl(String link){
		Uri ret = Uri.parse(link).buildUpon().build();
		SLog.i(LOGTAG, "getUrl : " + ret.toString());
		return ret;
	}

	public String get(String link){
		String ret = null;
		String response = service().request(getUrl(link).toString(), "GET_UNSIGNED");
		if(response != null){
			StringReader xml = new StringReader(response);
			ret = parseWOException(xml);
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
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// nextText throws if the element holds child tags, and parseWOException turns that
				// into null. Otherwise it leaves the parser on the closing tag, which the next()
				// below steps past, so the scan goes on and a later synopsis element would replace
				// this text.
				if (name.equalsIgnoreCase("synopsis")) {
					ret = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equalsIgnoreCase("synopsis")){
					done = true;
				}
				break;
			}
			eventType = parser.next();
		}

		return ret;
	}

	Service service(){
		return Sns.getInstance().service("netflix");
	}
}
