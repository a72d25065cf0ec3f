/*
 * Searches the catalog for a term. get sends BASE_URI?term=key through the "netflix" Sns service
 * with a new Bundle, and parse turns each catalog_title in the XML reply into a Message until the
 * catalog_titles list closes. Title ids arrive as URLs and are cut down by getNetflixCategoryId to
 * the part after "titles/". A null key, a null reply or a parse failure gives null, while a reply
 * with no titles gives an empty list.
 */
package com.draratro.sel.espresso.io.service.netflix;

import android.net.Uri;
import android.os.Bundle;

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

public class SearchCatalog {
    private final String BASE_URI = "http://api-public.netflix.com/catalog/titles";

    SearchCatalog() {
    }

    private static class LazyHolder {
        public static final SearchCatalog sINSTANCE = new SearchCatalog();
    }
    
    public static SearchCatalog getInstance() {
        return LazyHolder.sINSTANCE;
    }

    private Uri getUrl(String key) {
        Uri.Builder b = Uri.parse(BASE_URI).buildUpon();
        // appendQueryParameter percent-encodes the key, so a multi-word search still forms a
        // single term parameter.
        b.appendQueryParameter("term", key);

        return b.build();
    }

    public List<Message> get(String key) {
        List<Message> response = null;
        
        // The Bundle is passed as the third argument to request and is not read again here.
        Bundle bundle = new Bundle();
        
        // A null key skips the request entirely and returns null.
        if (key != null) {
            Service service = service();
            String responseString = service.request(getUrl(key).toString(), "GET_UNSIGNED", bundle);
    
            if (responseString != null) {
                response = parseWOException(new StringReader(responseString));
            }
        }
        
        return response;
    }

    /**
     * Either parser exception discards titles already collected and returns null.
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
        List<Message> messages = new ArrayList<Message>();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(stringReader);

        Message msg = null;

        int event = xpp.getEventType();
        boolean titles_end = false;
        // Parsing ends at END_DOCUMENT or when the catalog_titles element closes, whichever comes
        // first.
        while (event != XmlPullParser.END_DOCUMENT && !titles_end) {
            String tag = null;
            switch (event) {
            case XmlPullParser.START_DOCUMENT:
            case XmlPullParser.END_DOCUMENT:
                // nop
                break;
            case XmlPullParser.START_TAG:
                tag = xpp.getName();
                if (tag.equalsIgnoreCase("catalog_title")) {
                    msg = new Message();
                } else if (msg != null) {
                    if (tag.equalsIgnoreCase("id")) {
                        // The id text is a URL. For .../catalog/titles/movies/70103396 it is
                        // stored as "movies/70103396", and it is stored as null when "titles/" is
                        // absent.
                        msg.setId(getNetflixCategoryId(xpp.nextText()));
                    } else if (tag.equalsIgnoreCase("title")) {
                        String title = xpp.getAttributeValue(null, "regular");
                        if (title != null)
                            msg.setTitle(title);
                    } else if (tag.equalsIgnoreCase("box_art")) {
                        String thumb = xpp.getAttributeValue(null, "large");
                        if (thumb != null)
                            msg.setThumbnail(thumb);
                    } else if (tag.equalsIgnoreCase("link")) {
                        String rel = xpp.getAttributeValue(null, "rel");
                        // The rel value is compared case-sensitively with "alternate", and the
                        // href is stored even if missing.
                        if (rel != null && rel.equals("alternate")) {
                            String link = xpp.getAttributeValue(null, "href");
                            msg.setLink(link);
                        }
                    } else if (tag.equalsIgnoreCase("release_year")) {
                        // nextText leaves the parser on the release_year end tag, which the loop's
                        // next() then steps past.
                        String date = xpp.nextText();
                        msg.setDate(date);
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                tag = xpp.getName();
                // Titles are added only when their own end tag arrives after a Message was
                // started, so elements outside any catalog_title never produce entries.
                if (tag.equalsIgnoreCase("catalog_title") && msg != null) {
                    messages.add(msg);
                } else if (tag.equalsIgnoreCase("catalog_titles")) {
                    titles_end = true;
                }
                break;
            }
            event = xpp.next();
        }
        
        return messages;
    }

    /*
     * URL order
     * http://api-public.netflix.com/catalog/titles/movies/70103396
     *                                              ^^^^^^
     */
    String getCategory(String url) {
        // Example: for .../titles/movies/70103396, pos is the last slash, prev ends in "/movies",
        // pos_again is the slash before "movies", and the result is "movies". A URL with no slash
        // gives pos -1 and substring throws StringIndexOutOfBoundsException.
        int pos = url.lastIndexOf("/");
        String prev = url.substring(0, pos);
        int pos_again = prev.lastIndexOf("/");
        return url.substring(pos_again + 1, pos);
    }

    /*
     * URL order
     * http://api-public.netflix.com/catalog/titles/movies/70103396
     *                                              ^^^^^^^^^^^^^^^
     */
    String getNetflixCategoryId(String url) {
        // Only the first "titles/" counts, so everything after it is returned, including any
        // further path segments.
        if ((url != null) && url.contains("titles/")) {
            int pos = url.indexOf("titles/");
            return url.substring(pos + "titles/".length());
        }
        return null;
    }

    Service service() {
        return Sns.getInstance().service("netflix");
    }
}
