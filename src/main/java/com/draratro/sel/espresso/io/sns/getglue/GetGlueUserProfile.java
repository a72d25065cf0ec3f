/*
 * Requests the GetGlue user profile endpoint, with no query parameters, and copies just the
 * username from the XML reply into an snsGetGlueUserProfile. request sends the URL through the
 * "getglue" service from Sns and parses the reply. A null reply, an XML or I/O error, or a reply
 * with no username element all give null.
 */
package com.draratro.sel.espresso.io.sns.getglue;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.snsGetGlueUserProfile;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetGlueUserProfile {
    private final String LOGTAG = "GetGlueUserProfile";
    private final String BASE_URI = "http://api.getglue.com/v2/user/profile";

    GetGlueUserProfile() {
    }

    /** Step 1. Singleton **/
    private static class LazyHolder {
        public static final GetGlueUserProfile sINSTANCE = new GetGlueUserProfile();
    }
    public static GetGlueUserProfile getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /** Step 2. Construct Url **/
    private Uri getUrl() {
        Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();

        return builder.build();
    }

    /** Step 3. Request via sns service **/
    public snsGetGlueUserProfile request() {
        String xmldata =  this.service().request(getUrl().toString());

        return (xmldata == null) ? null : parseWOException(new StringReader(xmldata));
    }

    /** Step 4. Parse Xml Results **/
    private snsGetGlueUserProfile parseWOException(StringReader xmldata) {
        snsGetGlueUserProfile result = null;
        try {
            result = parse(xmldata);
        }
        catch (XmlPullParserException e) {}
        catch (IOException e) {}
        return result;
    }
    private snsGetGlueUserProfile parse(StringReader xmldata) throws IOException, XmlPullParserException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(xmldata);

        snsGetGlueUserProfile lGg = null;
        int event = xpp.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {

            if (event == XmlPullParser.START_TAG) {

                // Every username start tag creates a new profile object, so if several appear
                // before the profile end tag the last one wins. nextText leaves the parser on the
                // username end tag.
                if (xpp.getName().equals("username")) {

                    lGg = new snsGetGlueUserProfile();
                    lGg.username = xpp.nextText();
                }
            }
            else if (event == XmlPullParser.END_TAG) {

                // Parsing stops at the first closing profile tag and ignores anything after it.
                // Without that tag the loop runs to the end of the document.
                if (xpp.getName().equals("profile")) {
                    break;
                }
            }
            event = xpp.next();
        }
        return lGg;
    }

    Service service() {
        return Sns.getInstance().service("getglue");
    }
}
