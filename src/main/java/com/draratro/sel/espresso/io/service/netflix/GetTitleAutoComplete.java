/*
 * Fetches title suggestions for a search prefix. get builds a URL carrying the term, sends it
 * through the "netflix" service from Sns, and parse collects the "short" attribute of every title
 * element in the XML reply. A null reply gives null. A parse or I/O error is swallowed and also
 * gives null, while a reply with no usable titles gives an empty list. One shared instance is
 * reached through getInstance.
 */
package com.draratro.sel.espresso.io.service.netflix;

import android.net.Uri;
import android.text.TextUtils;

import com.draratro.log.SLog;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetTitleAutoComplete {
    private final String LOGTAG = GetTitleAutoComplete.class.getSimpleName();

    private final String BASE_URI = "http://api-public.netflix.com/catalog/titles/autocomplete";

    GetTitleAutoComplete() {
    }

    /**
     * The holder class is initialised only on the first getInstance call, so the single instance
     * is created lazily, and JVM class initialisation makes that creation happen once even across
     * threads.
     */
    private static class LazyHolder {
        public static final GetTitleAutoComplete sINSTANCE = new GetTitleAutoComplete();
    }
    
    public static GetTitleAutoComplete getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /*
     * http://api-public.netflix.com/catalog/titles/autocomplete?term=ch
     */
    private Uri getUrl(String term) {
        Uri.Builder b = Uri.parse(BASE_URI).buildUpon();
        // appendQueryParameter percent-encodes the term, so "ch" gives ...autocomplete?term=ch and
        // characters such as spaces or ampersands cannot break the query.
        b.appendQueryParameter("term", term);
        
        Uri u = b.build();
        SLog.i(LOGTAG, "getUrl : " + u.toString());
        return u;
    }

    /**
     * Gets a list of suggestions matching the search terms
     */
    public List<String> get(String term) {
        Service service = service();

        // The mode string "GET_UNSIGNED" is passed to Service.request unchanged; a null return
        // means no body was received.
        String responseString = service.request(getUrl(term).toString(), "GET_UNSIGNED");
        SLog.i(LOGTAG, "get : received");

        // Callers must handle null here as well as an empty list, because a missing reply is not
        // turned into an empty result.
        return (responseString == null) ? null : parseWOException(new StringReader(responseString));
    }

    /**
     * Any XmlPullParserException or IOException drops everything parsed so far and returns null
     * instead of a partial list.
     */
    private List<String> parseWOException(StringReader reader) {
        List<String> result = null;
        try {
            result = parse(reader);
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        
        return result;
    }

    private List<String> parse(StringReader stringReader) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(stringReader);

        List<String> result = new ArrayList<String>();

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
                // Tag names match without regard to case, and TextUtils.isEmpty skips titles whose
                // short attribute is missing or empty, so no null or blank entries reach the list.
                if (tag.equalsIgnoreCase("title")) {
                    String short_title = xpp.getAttributeValue(null, "short");
                    if (!TextUtils.isEmpty(short_title)) {
                        result.add(short_title);
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                tag = xpp.getName();
                break;
            }

            // Advancing here is what ends the loop: once next() reports END_DOCUMENT, the while
            // condition stops and the collected list is returned.
            event = xpp.next();
        }

        return result;
    }

    Service service() {
        // The service is looked up from Sns on every request rather than kept in a field.
        return Sns.getInstance().service("netflix");
    }
}
