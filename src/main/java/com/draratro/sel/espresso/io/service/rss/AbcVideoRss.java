/*
 * Holds a single lazily created instance that downloads a fixed video feed and returns its items.
 * request() parses the feed with RssFeedParser, using an extension that picks thumbnails, and then
 * strips HTML tags from every description in place.
 */
package com.draratro.sel.espresso.io.service.rss;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.log.SLog;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class AbcVideoRss {

    private final String LOGTAG = AbcVideoRss.class.getSimpleName();

    private final String BASE_URI = "http://feeds.abcnews.com/abcnews/mostviewedvideos";


    AbcVideoRss() {
    }

    public static AbcVideoRss getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /*
     * Returns a list of recent Videos
     */
    public ArrayList<Message> request() {
        RssFeedParser parser = new RssFeedParser(BASE_URI);
        parser.setRssExtParser(new RssParserExtension(this));
        ArrayList<Message> messages = (ArrayList<Message>) parser.parse();
        for (Message m : messages) {
            m.setDescription(stripHtmlTags(m.getDescription()));
        }
        return messages;
    }

    String stripHtmlTags(String in) {
        // The reluctant .*? ends each match at the first >, so "<b>Hi</b>" becomes "Hi" instead of
        // losing everything between the first < and the last >.
        return in.replaceAll("\\<.*?>","");
    }

    static class LazyHolder {
        public final static AbcVideoRss sINSTANCE = new AbcVideoRss();
        private LazyHolder() {}
    }

    /*
     * ABC News includes multiple thumbnails, so take the first one that is
     * at least 300 wide
     */
    static class RssParserExtension implements RssFeedParser.RssExt {
        final AbcVideoRss rss;

        RssParserExtension(AbcVideoRss rss) {
            this.rss = rss;
        }

        @Override
        public void extendedParser(XmlPullParser parser, Message message, String entry) {
            if (entry.equalsIgnoreCase("thumbnail")) {
                String thumb = parser.getAttributeValue(null, "url");
                String width = parser.getAttributeValue(null, "width");
                // A missing width counts as 0 and is skipped. The getThumbnail()==null check keeps
                // the first image that qualifies, so widths 150, 320, 480 keep the 320 image.
                int i = width==null?0:Integer.parseInt(width);
                if (i>=300 && message.getThumbnail()==null) {
                    message.setThumbnail(thumb);
                    SLog.i(AbcVideoRss.RssParserExtension.class.getSimpleName(), thumb);
                }
            }
        }
    }
}
