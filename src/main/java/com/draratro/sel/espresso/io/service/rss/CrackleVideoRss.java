/*
 * Holds a single lazily created instance that returns the items of a fixed video feed parsed by
 * RssFeedParser. The only per-feed logic is the extension below, which sets a thumbnail only from
 * thumbnail tags that are 400 wide.
 */
package com.draratro.sel.espresso.io.service.rss;

import com.draratro.sel.espresso.io.service.Message;
import com.draratro.log.SLog;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class CrackleVideoRss {

    private final String LOGTAG = CrackleVideoRss.class.getSimpleName();

    private final String BASE_URI = "http://www.crackle.com/rss/media.ashx?b64=ZmNjPTgyJmZ4PQ";

    CrackleVideoRss() {
    }

    public static CrackleVideoRss getInstance() {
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

    String getJpgUrl(String in) {
        if(!in.contains(".jpg"))
            return null;
        String jpgTrimmed = in.substring(0, in.indexOf(".jpg")+(new String(".jpg")).length());
        return jpgTrimmed.substring(jpgTrimmed.lastIndexOf("http:"));
    }

    String stripHtmlTags(String in) {
        return in.replaceAll("\\<.*?>","");
    }

    static class LazyHolder {
        public final static CrackleVideoRss sINSTANCE = new CrackleVideoRss();
        private LazyHolder() {}
    }

    /*
     * Crackle includes multiple thumbnails, so take the one that is
     * exactly 400 wide
     */
    static class RssParserExtension implements RssFeedParser.RssExt {
        final CrackleVideoRss rss;

        RssParserExtension(CrackleVideoRss rss) {
            this.rss = rss;
        }

        @Override
        public void extendedParser(XmlPullParser parser, Message message, String entry) {
            if (entry.equalsIgnoreCase("thumbnail")) {
                String thumb = parser.getAttributeValue(null, "url");
                String width = parser.getAttributeValue(null, "width");
                // The width is compared as text, so "400" matches but "400.0" or a missing width
                // does not. If several tags match, the last one is kept.
                if ("400".equals(width)){
                    message.setThumbnail(thumb);
                    SLog.i(CrackleVideoRss.RssParserExtension.class.getSimpleName(), thumb);
                }
            }
        }
    }

}
