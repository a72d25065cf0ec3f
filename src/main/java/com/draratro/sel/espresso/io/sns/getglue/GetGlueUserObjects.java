/*
 * Fetches a user's GetGlue interactions for the TV-show and movie categories and turns the XML
 * reply into a list of records holding objectKey and action. getInstance hands out one shared
 * instance. request builds the query URL, sends it through the "getglue" service from Sns, and
 * passes the reply to a pull parser. A null reply or any XML or I/O error yields null, so callers
 * can tell failure (null) from a user with no interactions (empty list).
 */
package com.draratro.sel.espresso.io.sns.getglue;

import android.net.Uri;

import com.draratro.sel.espresso.io.sns.Sns.snsGetGlueInteractions;
import com.draratro.sns.Service;
import com.draratro.sns.Sns;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetGlueUserObjects {
    private final String LOGTAG = "GetGlueUserObjects";
    private final String BASE_URI = "http://api.getglue.com/v2/user/objects";

    GetGlueUserObjects() {
    }

    /** Step 1. Singleton **/
    private static class LazyHolder {
        /**
         * Created once, when getInstance first touches LazyHolder; the JVM's class initialization
         * makes this lazy without explicit locking.
         */
        public static final GetGlueUserObjects sINSTANCE = new GetGlueUserObjects();
    }
    public static GetGlueUserObjects getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /** Step 2. Construct Url **/
    private Uri getUrl(String userId) {
        Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
        // Both categories travel as one comma-joined value of a single category parameter.
        builder.appendQueryParameter("category", "tv_shows,movies");
        builder.appendQueryParameter("userId", userId);

        return builder.build();
    }

    /** Step 3. Request via sns service **/
    public List<snsGetGlueInteractions> request(String userId) {
        String xmldata =  this.service().request(getUrl(userId).toString());

        return (xmldata == null) ? null : parseWOException(new StringReader(xmldata));
    }

    /** Step 4. Parse Xml Results **/
    private List<snsGetGlueInteractions> parseWOException(StringReader xmldata) {
        List<snsGetGlueInteractions> result = null;
        try {
            // On XmlPullParserException or IOException the result stays null, so any interactions
            // parsed before the error are dropped.
            result = parse(xmldata);
        }
        catch (XmlPullParserException e) {}
        catch (IOException e) {}
        return result;
    }
    private List<snsGetGlueInteractions> parse(StringReader xmldata) throws IOException, XmlPullParserException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(xmldata);

        List<snsGetGlueInteractions> lList = new ArrayList<snsGetGlueInteractions>();
        snsGetGlueInteractions lGg = null;
        int event = xpp.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {

            if (event == XmlPullParser.START_TAG){
                // An interaction start tag begins a fresh record. objectKey and action tags met
                // while lGg is null are skipped. An interaction that opens before the previous one
                // closes replaces it without saving it.
                if (xpp.getName().equals("interaction")){
                    lGg = new snsGetGlueInteractions();
                }
                else if (xpp.getName().equals("objectKey")){
                    if (lGg != null) {
                        lGg.objectKey = xpp.nextText();
                    }
                }
                else if (xpp.getName().equals("action")){
                    if (lGg != null) {
                        lGg.action = xpp.nextText();
                    }
                }
            } else if(event == XmlPullParser.END_TAG){
                // Records are saved only on the closing interaction tag, and resetting lGg stops
                // later stray tags from overwriting a saved record. Example: interaction
                // containing objectKey k and action a, then its end tag, adds one record with
                // objectKey k and action a.
                if ((xpp.getName().equals("interaction") && (lGg != null))){
                    lList.add(lGg);
                    lGg= null;
                }
            }
            event = xpp.next();
        }
        for (snsGetGlueInteractions glInt : lList) {
        }
        return lList;
    }

    Service service() {
        return Sns.getInstance().service("getglue");
    }
}
