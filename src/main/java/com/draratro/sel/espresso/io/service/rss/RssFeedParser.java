/*
 * Streams an RSS document from a URL through Android's XmlPullParser and builds one Message per
 * item element. Inside an item, link, description, pubDate and title are copied with nextText, and
 * any other tag goes to the optional RssExt hook, which must be set before parse runs. Parsing
 * ends at the end of the document or at the closing channel tag. Any exception during fetch or
 * parsing is logged, and the messages finished so far are returned, so callers receive a possibly
 * empty list instead of an error.
 */
package com.draratro.sel.espresso.io.service.rss;

import android.util.Xml;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.log.SLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Generic RSS Feed parsing class
 */
public class RssFeedParser {
	private final static String LOGTAG = RssFeedParser.class.getSimpleName();

	/**
	 * Fixed at construction; each parse call opens a new connection to it.
	 */
	final URL feedUrl;

	// Tag field constants
	static final String CHANNEL 	= "channel";
	static final String PUB_DATE 	= "pubDate";
	static final String DESCRIPTION = "description";
	static final String LINK 		= "link";
	static final String TITLE 		= "title";
	static final String ITEM 		= "item";   
	static final String THUMBNAIL 	= "thumbnail";
	static final String CONTENT		= "content";
	static final String URL			= "url";

	/**
	 * RSS Extended XML parser interface for parsing name/attribute pairs that require custom processing
	 */
	interface RssExt {
		/**
		 * Called for a start tag inside an item that none of the built-in names matched; the
		 * implementation may read from parser and set fields on msg.
		 */
		void extendedParser(XmlPullParser parser, Message msg, String name);
	}

	private RssExt extendedParser = null;
	
	public RssFeedParser(String feedUrl) {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			// A bad address fails here, at construction, as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Protected, so a subclass can supply its own stream; the IOException is rethrown unchecked,
	 * and parse's catch logs it.
	 */
	protected InputStream getInputStream() {
		try {
			return feedUrl.openConnection().getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public List<Message> parse() {

		List<Message> messages = new ArrayList<Message>();

		XmlPullParser parser 	= Xml.newPullParser();
		Message message 	 	= null;
		boolean done 		 	= false;

		int eventType;
		InputStream in = null;
		try {
			in = this.getInputStream();
			// A null encoding lets the parser detect the encoding from the document.
			parser.setInput(in, null);
			eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT && !done){
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Tag names are matched case-insensitively; channel-level tags before the
					// first item are skipped because message is still null.
					if (name.equalsIgnoreCase(ITEM)){
						message = new Message();
					} else if (message != null){
						// Tag names are logged only while the first item is read, that is, until
						// one message has been added.
						if(messages.isEmpty()){
							SLog.i(LOGTAG,name);
						}

						if (name.equalsIgnoreCase(LINK)){
							// nextText consumes through the matching end tag, so the loop's next()
							// carries on after this element.
							message.setLink(parser.nextText());
						} else if (name.equalsIgnoreCase(DESCRIPTION)){
							message.setDescription(parser.nextText());
						} else if (name.equalsIgnoreCase(PUB_DATE)){
							message.setDate(parser.nextText());
						} else if (name.equalsIgnoreCase(TITLE)){
							message.setTitle(parser.nextText());
						} else if(extendedParser != null && message != null) {
							extendedParser.extendedParser(parser, message, name);
						}
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// An item is added only on its closing tag, so a document cut off mid-item
					// leaves that item out.
					if (name.equalsIgnoreCase(ITEM) && message != null){
						messages.add(message);
					} else if (name.equalsIgnoreCase(CHANNEL)){
						done = true;
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			SLog.exception(LOGTAG,e);
		} finally {
			if (in != null) {
				try {
					// Closing in finally releases the stream whether parsing finished or failed.
					in.close();
				} catch (IOException e) {
					SLog.exception(LOGTAG,e);
				}
			}
		}

		return messages;
	}

	/**
	 * Extended parsers let rss sub-classes deal with generic tag/attribute processing
	 * Default processing above will ignore anything it doesn't understand
	 * @param rss
	 */
	public void setRssExtParser(RssExt rss)	{
		this.extendedParser = rss;
	}

}
