/*
 * Holds a single lazily created instance that returns the items of a fixed top-video feed parsed
 * by RssFeedParser, using the extension below to fill thumbnails.
 */
package com.draratro.sel.espresso.io.service.rss;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.log.SLog;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class NbcVideoRss {

    private final String LOGTAG = NbcVideoRss.class.getSimpleName();

    private final String BASE_URI = "http://feeds.nbcnews.com/feeds/topvideo";

    NbcVideoRss() {
    }

    public static NbcVideoRss getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /*
     * Returns a list of recent Videos
     */
    public ArrayList<Message> request() {
        RssFeedParser parser = new RssFeedParser(BASE_URI);
        parser.setRssExtParser(new RssParserExtension(this));
        return (ArrayList<Message>) parser.parse();
    }

    String stripHtmlTags(String in) {
        // Each <...> run is removed up to its first >, so "a<br/>b" becomes "ab".
        return in.replaceAll("\\<.*?>","");
    }

    static class LazyHolder {
        /**
         * The holder class delays creating the instance until getInstance() first loads it.
         */
        public final static NbcVideoRss sINSTANCE = new NbcVideoRss();
        private LazyHolder() {}
    }

    /*
     * NBC News includes multiple thumbnails; the last listed one is kept.
     */
    static class RssParserExtension implements RssFeedParser.RssExt {
        final NbcVideoRss rss;

        RssParserExtension(NbcVideoRss rss) {
            this.rss = rss;
        }

        @Override
        public void extendedParser(XmlPullParser parser, Message message, String entry) {
            // Each thumbnail tag overwrites the value with no size check, and one without a url
            // attribute sets it back to null; every choice is logged.
            if (entry.equalsIgnoreCase("thumbnail")) {
                String thumb = parser.getAttributeValue(null, "url");
                message.setThumbnail(thumb);
                SLog.i(NbcVideoRss.RssParserExtension.class.getSimpleName(), thumb);
            }
        }

    }

}
