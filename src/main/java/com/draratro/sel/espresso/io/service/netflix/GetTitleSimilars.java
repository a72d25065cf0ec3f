/*
 * Fetches the titles listed as similar to one catalog entry. get requests
 * BASE_URI/prog_type/ba_id/similars through the "netflix" Sns service, and parse turns each
 * similars_item element of the XML reply into a Message. Child elements are read only after the
 * first similars_item has started. The current Message is kept across loop iterations and added to
 * the list when its similars_item element closes. A null reply or any parse or I/O error gives
 * null rather than a list.
 */
package com.draratro.sel.espresso.io.service.netflix;

import android.net.Uri;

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

public class GetTitleSimilars {
    private final String BASE_URI = "http://api-public.netflix.com/catalog/titles";

    GetTitleSimilars() {
    }

    private static class LazyHolder {
        public static final GetTitleSimilars sINSTANCE = new GetTitleSimilars();
    }
    
    public static GetTitleSimilars getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /**
     * Generate URL to get similar videos for specified prog_type and ba_id.
     * @param prog_type  - video type
     * @param ba_id  - identifier of media clip
     * @return  - URL to get API response
     */
    private Uri getUrl(String prog_type, String ba_id) {
        Uri.Builder b = Uri.parse(BASE_URI).buildUpon();
        // Each appendPath call encodes its segment, so prog_type "movies" and ba_id "123" give
        // .../catalog/titles/movies/123/similars, and a slash inside ba_id would be escaped rather
        // than add a path level.
        b.appendPath(prog_type);
        b.appendPath(ba_id);
        b.appendPath("similars");

        return b.build();
    }

    public List<Message> get(String prog_type, String ba_id) {
        Service service = service();

        String responseString = service.request(getUrl(prog_type, ba_id).toString(), "GET_UNSIGNED");

        // A missing reply returns null, not an empty list, so callers must check for both.
        return (responseString == null) ? null : parseWOException(new StringReader(responseString));
    }

    /**
     * Either parser exception discards any items already built and returns null.
     */
    private List<Message> parseWOException(StringReader reader) {
        List<Message> result = null;
        try {
            result = parse(reader);
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        
        return result;
    }

    
    private List<Message> parse(StringReader stringReader) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(stringReader);

        List<Message> result = new ArrayList<Message>();

        // m stays null until the first similars_item starts, and the else-if below relies on that
        // to ignore id or title elements that appear before any item.
        Message m = null;
        int event = xpp.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String tag = null;
            switch (event) {
            case XmlPullParser.START_DOCUMENT:
            case XmlPullParser.END_DOCUMENT:
                // nop
                break;
            case XmlPullParser.START_TAG:
                tag = xpp.getName();
                if (tag.equalsIgnoreCase("similars_item")) {
                    m = new Message();
                } else if (m != null) {
                    if (tag.equalsIgnoreCase("id")) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the next() at the bottom of the loop steps past it and that end tag
                        // never reaches the END_TAG case.
                        m.setId(xpp.nextText());
                    } else if (tag.equalsIgnoreCase("title")) {
                        // Only the "regular" title attribute is used, and for box_art only the
                        // "large" image; other attribute variants are ignored.
                        String title = xpp.getAttributeValue(null, "regular");
                        if (title != null)
                            m.setTitle(title);
                    } else if (tag.equalsIgnoreCase("box_art")) {
                        String thumb = xpp.getAttributeValue(null, "large");
                        if (thumb != null)
                            m.setThumbnail(thumb);
                    } else if (tag.equalsIgnoreCase("release_year")) {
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
                if (tag.equalsIgnoreCase("similars_item")) {
                    // The item is added when its end tag arrives, even if some of its fields were
                    // never set, so every Message field may be unset.
                    result.add(m);
                }
                break;
            default:
                break;
            }

            event = xpp.next();
        }

        return result;
    }
    
    Service service() {
        return Sns.getInstance().service("netflix");
    }
}
