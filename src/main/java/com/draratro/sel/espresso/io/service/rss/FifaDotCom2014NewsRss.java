/*
 * Holds a single lazily created instance that returns the items of a fixed news feed parsed by
 * RssFeedParser, with thumbnails taken from enclosure tags. request() returns the parser's list
 * unchanged.
 */
package com.draratro.sel.espresso.io.service.rss;

import com.draratro.sel.espresso.io.service.Message;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class FifaDotCom2014NewsRss {

    private final String LOGTAG = "FifaDotCom2014NewsRss";

    private final String BASE_URI = "http://www.fifa.com/worldcup/news/rss.xml";

    FifaDotCom2014NewsRss() {
    }

    public static FifaDotCom2014NewsRss getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /*
     * Returns a list of recent news
     */
    public ArrayList<Message> request() {
        RssFeedParser parser = new RssFeedParser(BASE_URI);
        parser.setRssExtParser(new RssParserExtension(this));
        ArrayList<Message> messages = (ArrayList<Message>) parser.parse();
        for (Message m : messages) {
        }
        return messages;
    }

    static class LazyHolder {
        public final static FifaDotCom2014NewsRss sINSTANCE = new FifaDotCom2014NewsRss();
        private LazyHolder() {}
    }

    static class RssParserExtension implements RssFeedParser.RssExt {
        final FifaDotCom2014NewsRss rss;

        RssParserExtension(FifaDotCom2014NewsRss rss) {
            this.rss = rss;
        }

        @Override
        public void extendedParser(XmlPullParser parser, Message message, String entry) {
            // Any enclosure's url becomes the thumbnail, whatever its type. With several
            // enclosures the last one wins, and one without a url sets the thumbnail to null.
            if (entry.equalsIgnoreCase("enclosure")) {
                String thumb = parser.getAttributeValue(null, "url");
                message.setThumbnail(thumb);
            }
        }
    }
}
