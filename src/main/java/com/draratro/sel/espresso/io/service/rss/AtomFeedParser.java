/*
 * Reads an Atom document from a URL and turns each entry element into a Message. parse() walks the
 * pull-parser events once. An entry start tag begins a Message, and link, content, updated and
 * title fill its fields. Any other tag goes to the optional RssExt set by setRssExtParser. An
 * entry end tag appends the Message and the feed end tag stops the loop. Any error is logged and
 * ends parsing, so the list holds the entries completed before it.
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

public class AtomFeedParser {
      private static final String LOGTAG = AtomFeedParser.class.getSimpleName();

    static final String FEED = "feed";
    static final String ITEM = "entry";
    static final String TITLE = "title";
    static final String LINK = "link";
    static final String UPDATED = "updated";
    static final String CONTENT = "content";
    static final String ATTRIBUTE_HREF = "href";

    /**
     * A malformed address fails in the constructor as a RuntimeException, not later in parse().
     */
    final URL feedUrl;

    private RssExt extendedParser = null;

    interface RssExt {
        void extendedParser(XmlPullParser parser, Message message, String entry);
    }

    public AtomFeedParser(String feedUrl) {
        SLog.i(LOGTAG, feedUrl);
        try {
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A subclass can override this to supply its own stream. An IOException becomes a
     * RuntimeException, which parse() catches and logs.
     */
    protected InputStream getInputStream() {
        try {
            return feedUrl.openConnection().getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the feed xml
     * @return a list of messages from the xml
     */
    public List<Message> parse() {
        Message currentMessage = null;
        boolean done = false;
        List<Message> messages = new ArrayList<Message>();

        XmlPullParser parser = Xml.newPullParser();
        InputStream in = null;
        try {
            in = this.getInputStream();
            // A null encoding lets the parser work out the encoding from the document itself.
            parser.setInput(in, null);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String name = null;
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase(ITEM)) {
                        currentMessage = new Message();
                    } else if (currentMessage != null) {
                        if (name.equalsIgnoreCase(LINK)) {
                            // Atom puts the URL in the href attribute, not in text; with several
                            // link tags the last one is kept.
                            currentMessage.setLink(parser.getAttributeValue(null, ATTRIBUTE_HREF));
                        } else if (name.equalsIgnoreCase(CONTENT)) {
                            // nextText() reads through the matching end tag, so that end tag never
                            // reaches the END_TAG case.
                            currentMessage.setDescription(parser.nextText());
                        } else if (name.equalsIgnoreCase(UPDATED)) {
                            currentMessage.setDate(parser.nextText());
                        } else if (name.equalsIgnoreCase(TITLE)) {
                            currentMessage.setTitle(parser.nextText());
                        } else {
                            if(null!=extendedParser && null!=currentMessage)
                                extendedParser.extendedParser(parser, currentMessage, name);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase(ITEM) && currentMessage != null) {
                        messages.add(currentMessage);
                    } else if (name.equalsIgnoreCase(FEED)) {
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
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return messages;
    }

    public void setRssExtParser(RssExt rssExt) {
        extendedParser = rssExt;
    }
}
