/*
 * Parses the X_PowerControlResponse reply to extract a power status string. parseResponse runs
 * parseDocument over the envelope, where readText keeps the Result text. That text is then parsed
 * again as XML, and there readText picks up the powerstatus element. The empty startElement and
 * endElement hooks are called on each tag but store nothing.
 */
package app.tv.command;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PowerControlResponse
        implements app.soap.ResponseHandler {
    public static final String RESPONSE_NAME = "X_PowerControlResponse";

    public static class PowerStatusData {
        public String powerStatus = null;
    }

    public String resultCode = null;
    public PowerStatusData data = null;

    /**
     * The holder is created here, so readText can write powerStatus without a null check.
     */
    public PowerControlResponse() {
        data = new PowerStatusData();
    }

    /**
     * Called for every start tag but stores nothing. Only text content matters for this reply.
     */
    private void startElement(XmlPullParser parser, String name) {

    }

    private void endElement(XmlPullParser parser, String name) {

    }

    /**
     * Stores text by the last element name. powerStatus remains null if no powerstatus text
     * appears in either pass.
     */
    private void readText(XmlPullParser parser, String lastElement) {
        String content = parser.getText();
        if (content != null) {
            if (lastElement.equals("Result")) {
                resultCode = content;
            }

            else if (lastElement.equals("powerstatus")) {
                data.powerStatus = content;
            }
        }
    }

    private void parseDocument(XmlPullParser parser) throws XmlPullParserException, IOException {
        String lastElement = new String();
        boolean done = false;
        int eventType = parser.getEventType();
        while (!done) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    lastElement = parser.getName();
                    startElement(parser, lastElement);
                    break;
                case XmlPullParser.END_TAG:
                    // The closing name is passed to endElement and then cleared, so whitespace
                    // after the tag is not assigned to it.
                    lastElement = parser.getName();
                    endElement(parser, lastElement);
                    lastElement = "";
                    break;
                case XmlPullParser.TEXT:
                    readText(parser, lastElement);
                    break;
            }
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done = true;
            } else {
                eventType = parser.next();
            }
        }
    }
    /**
     * Re-parses the Result text as its own document. This is where the powerstatus element is
     * expected to appear.
     */
    private void parseResultText() throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(resultCode));
        parseDocument(parser);
    }

    /**
     * Returns false on malformed XML or a read error. A powerStatus read before the error is kept.
     */
    @Override
    public boolean parseResponse(InputStream responseData) {
        boolean bRet = true;

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(responseData, "UTF-8");

            parseDocument(parser);
            if (resultCode != null) {
                parseResultText();
            }
        }
        catch (XmlPullParserException e) {
            String errorMsg = e.getMessage();
            bRet = false;
        }
        catch (IOException e) {
            String errorMsg = e.getMessage();
            bRet = false;
        }

        return bRet;
    }

    public PowerStatusData getData() {
        return data;
    }

}
