/*
 * Looks up one GetGlue object by key and fills an snsGlueOjbectInfo from the XML reply: Twitter
 * and Facebook handles, liked and checkedIn values, hashtag, image, and the starring items joined
 * into one string. request builds the object/get URL, sends it through the "getglue" service as an
 * unsigned request, and parses the result. A null reply, an XML or I/O error, or a reply with no
 * response element yields null. checkFbHandle cuts the Facebook handle down to its last path
 * segment.
 */
package com.draratro.sel.espresso.io.sns.getglue;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.snsGlueOjbectInfo;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetObjectGet {
    private final String LOGTAG = "GetGlueObjectGet";
    private final String BASE_URI = "http://api.getglue.com/v2/object";

    GetObjectGet() {
    }

    /** Step 1. Singleton **/
    private static class LazyHolder {
        public static final GetObjectGet sINSTANCE = new GetObjectGet();
    }
    public static GetObjectGet getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /** Step 2. Construct Url **/
    private Uri getUrl(String objectKey) {
        // appendPath adds a get segment after the base path. The object key goes in the objectId
        // query parameter, and the builder percent-encodes it.
        Uri.Builder builder = Uri.parse(BASE_URI).buildUpon().appendPath("get");
        builder.appendQueryParameter("objectId", objectKey);
        return builder.build();
    }

    /** Step 3. Request via sns service **/
    public snsGlueOjbectInfo request(String objectKey) {

        /* Unsigned request (no signature creation, anonymous access). */
        final String xmldata =  this.service().request(getUrl(objectKey).toString(), "GET_UNSIGNED");

        return (xmldata == null) ? null : parseWOException(xmldata);
    }

    /** Step 4. Parse Xml Results **/
    private snsGlueOjbectInfo parseWOException(String xmldata) {
        snsGlueOjbectInfo result = null;
        try {
            result = parse(xmldata);
        }
        catch (XmlPullParserException e) {}
        catch (IOException e) {}
        return result;
    }
    private snsGlueOjbectInfo parse(String xmldata) throws IOException, XmlPullParserException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(xmldata));

        snsGlueOjbectInfo oo = null;
        int event = xpp.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {

            if (event == XmlPullParser.START_TAG) {

                // The response start tag creates the record. Field tags seen before it are ignored
                // because oo is still null.
                if (xpp.getName().equals("response")) {

                    oo = new snsGlueOjbectInfo();
                }
                else if (xpp.getName().equals("twitterHandle")) {
                    if (oo != null) {
                        oo.twitterHandle = xpp.nextText();
                    }
                }
                else if (xpp.getName().equals("liked")) {
                    if (oo != null) {
                        oo.liked = xpp.nextText();
                    }
                }
                else if (xpp.getName().equals("checkedIn")) {
                    if (oo != null) {
                        oo.checkedIn = xpp.nextText();
                    }
                }
                else if (xpp.getName().equals("hashtag")) {
                    if (oo != null) {
                        oo.hashtag = xpp.nextText();
                    }
                }
                else if (xpp.getName().equals("image")) {
                    if (oo != null) {
                        oo.image = xpp.nextText();
                    }
                }
                else if (xpp.getName().equals("facebookHandle")) {
                    if (oo != null) {
                        oo.facebookHandle = xpp.nextText();
                        oo.facebookHandle = checkFbHandle(oo.facebookHandle); // handles may come as "facebook.com/username"
                    }
                }
                else if (xpp.getName().equals("starring_item")){

                    if ((oo != null) ) {

                        // The first starring_item sets the field and each later one is appended
                        // after ", ". Items A, B and C give "A, B, C".
                        if (oo.starring == null){

                            oo.starring = xpp.nextText();
                        }
                        else {
                            oo.starring = oo.starring + ", " +  xpp.nextText();
                        }
                    }
                }
            }
            else if (event == XmlPullParser.END_TAG) {

                // Parsing ends at the first closing response tag, so a second response block in
                // the same reply is never read.
                if (xpp.getName().equals("response")) {

                    break;
                }
            }
            event = xpp.next();
        }
        return oo;
    }

    /**
     * Checks if the FB handle is in the form "facebook.com/username" or just "username"
     * and returns only the username portion
     * @param fbHandle the handle as received
     * @return the username portion, or null if fbHandle is null
     */
    private String checkFbHandle(String fbHandle) {
        String handle = null;
        if (fbHandle != null) {
            handle = fbHandle.trim();
            if (handle.contains("/")) {
                String sep = "/";
                // Example: "facebook.com/someuser " trims to "facebook.com/someuser". The last
                // slash is at 12, so index is 13, below the length 21, and the result is
                // "someuser". For "facebook.com/", index 13 equals the length, so the trimmed
                // string is returned whole.
                int index = handle.lastIndexOf(sep) + sep.length();
                if (index < handle.length()) {
                    handle = handle.substring(index);
                } //else we'll just use the handle we got
            }
        }
        return handle;
    }
    Service service() {
        return Sns.getInstance().service("getglue");
    }
}
