/*
 * Fetches a single catalog title and maps it into one Message. get requests
 * BASE_URI/prog_type/ba_id through the "netflix" Sns service, and parse reads the XML reply.
 * Parsing stops as soon as the first catalog_title element closes, so only that title is read. The
 * result is null if the reply is null, if parsing throws, or if no catalog_title element starts.
 */
package com.draratro.sel.espresso.io.service.netflix;

import android.net.Uri;

import com.draratro.log.SLog;
import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetVideoDetail {
    private final String LOGTAG = GetVideoDetail.class.getSimpleName();

    private final String BASE_URI = "http://api-public.netflix.com/catalog/titles";

    GetVideoDetail() {
    }

    private static class LazyHolder {
        public static final GetVideoDetail sINSTANCE = new GetVideoDetail();
    }
    
    public static GetVideoDetail getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /**
     * Generates URL to get API response for single video
     * @param prog_type  - video type
     * @param ba_id  - identifier of video
     * @return  URL to get API response
     */
    private Uri getUrl(String prog_type, String ba_id) {
        Uri.Builder b = Uri.parse(BASE_URI).buildUpon();
        // appendPath encodes each segment, so "movies" and "70103396" give
        // .../catalog/titles/movies/70103396.
        b.appendPath(prog_type);
        b.appendPath(ba_id);

        Uri u = b.build();
        
        SLog.i(LOGTAG, "getUrl : " + u.toString());
        
        return u;
    }

    public Message get(String prog_type, String ba_id) {
        Service service = service();

        // The mode string "GET_UNSIGNED" is passed to Service.request unchanged, and a null reply
        // short-circuits to a null result.
        String responseString = service.request(getUrl(prog_type, ba_id).toString(), "GET_UNSIGNED");

        return (responseString == null) ? null : parseWOException(new StringReader(responseString));
    }

    /**
     * Either parser exception makes the whole lookup return null, dropping any fields already
     * filled.
     */
    private Message parseWOException(StringReader reader) {
        Message result = null;
        try {
            result = parse(reader);
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        
        return result;
    }

    
    private Message parse(StringReader stringReader) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(stringReader);

        Message m = null;

        int event = xpp.getEventType();
        // The loop checks this flag as well as END_DOCUMENT, so the first closing catalog_title
        // ends parsing and anything after it in the reply is never read.
        boolean title_seen = false;
        while (event != XmlPullParser.END_DOCUMENT && !title_seen) {
            String tag = null;
            switch (event) {
            case XmlPullParser.START_DOCUMENT:
            case XmlPullParser.END_DOCUMENT:
                // nop
                break;
            case XmlPullParser.START_TAG:
                tag = xpp.getName();
                // A Message exists only from the first catalog_title start onward; fields met
                // before it are skipped by the m != null test.
                if (tag.equalsIgnoreCase("catalog_title")) {
                    m = new Message();
                } else if (m != null) {
                    if (tag.equalsIgnoreCase("link")) {
                        String rel = xpp.getAttributeValue(null, "rel");
                        // The rel value must equal "alternate" exactly and is case-sensitive,
                        // unlike tag names. The href is stored even when it is absent, so the link
                        // can end up null.
                        if (rel != null && rel.equals("alternate")) {
                            String link = xpp.getAttributeValue(null, "href");
                            m.setLink(link);
                        }
                    } else if (tag.equalsIgnoreCase("title")) {
                        String title = xpp.getAttributeValue(null, "regular");
                        if (title != null)
                            m.setTitle(title);
                    } else if (tag.equalsIgnoreCase("box_art")) {
                        String thumb = xpp.getAttributeValue(null, "large");
                        if (thumb != null)
                            m.setThumbnail(thumb);
                    } else if (tag.equalsIgnoreCase("release_year")) {
                        // nextText returns the element's text and moves the parser to its end tag,
                        // so the loop's next() continues after it.
                        String date = xpp.nextText();
                        if (date != null)
                            m.setDate(date);
                    } else if (tag.equalsIgnoreCase("average_rating")) {
                        String rating = xpp.nextText();
                        if (rating != null)
                            m.setRating(rating);
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                tag = xpp.getName();
                // Only the end of catalog_title matters; other end tags pass through without
                // effect.
                if (tag.equalsIgnoreCase("catalog_title")) {
                    title_seen = true;
                }
                break;
            }

            event = xpp.next();
        }

        // The Message may be only partly filled, since each field is set only when its element and
        // attribute were present.
        return m;
    }

    Service service() {
        return Sns.getInstance().service("netflix");
    }
}
