/*
 * Extracts faultstring, errorCode and errorDescription from a SOAP fault body into static fields,
 * which SoapClient reads right after calling parse. parse clears all three fields first, so values
 * from an earlier fault do not carry over. The fields are static and shared, so a result must be
 * read before the next parse.
 */
package app.soap;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFaultParser {

    public static final String TAG = "c";

    public static String faultString;

    /**
     * -1 means no numeric errorCode element was read.
     */
    public static int errorCode;

    public static String errorDescription;

    public static void parse(final InputStream is) {

        final XmlPullParser pullParser = Xml.newPullParser();

        faultString = null;
        errorCode = -1;
        errorDescription = null;

        try {
            pullParser.setInput(is, "UTF-8");
            parseDocument(pullParser);
        } catch (final XmlPullParserException e) {
            // Malformed XML or a read error ends parsing quietly. Fields set before the failure
            // keep their values, and the rest keep their reset values.
            e.getMessage();
        } catch (final IOException e) {
            e.getMessage();
        }
    }

    public static String getFaultString() {
        return faultString;
    }

    public static int getErrorCode() {
        return errorCode;
    }

    public static String getErrorDescription() {
        return errorDescription;
    }

    public static void parseDocument(final XmlPullParser parser) throws XmlPullParserException, IOException {

        int eventType = parser.getEventType();

        // Holds the name of the most recently opened element. END_TAG clears it, so text after a
        // closing tag, such as whitespace between elements, matches nothing in onText.
        String elementName = new String();

        while (true) {

            switch (eventType) {

                case XmlPullParser.END_DOCUMENT: {
                    return;
                }

                case XmlPullParser.START_TAG: {
                    elementName = parser.getName();
                    onStartElement(parser, elementName);
                    break;
                }

                case XmlPullParser.END_TAG: {
                    onEndElement(parser, parser.getName());
                    elementName = "";
                    break;
                }

                case XmlPullParser.TEXT: {
                    onText(parser, elementName);
                    break;
                }

                default: {
                    break;
                }
            }

            // next() runs only after the current event has been handled, so the first event
            // checked is the one the parser starts on.
            eventType = parser.next();
        }
    }

    public static void onStartElement(final XmlPullParser parser, final String elementName) {
    }

    public static void onEndElement(final XmlPullParser parser, final String elementName) {
    }

    public static void onText(final XmlPullParser parser, final String elementName) {

        final String value = parser.getText();

        if (value == null) {
            return;
        }

        if (elementName.equals("faultstring")) {
            SoapFaultParser.faultString = value;
        } else if (elementName.equals("errorCode")) {
            try {
                // parseInt does not trim, so text 401 sets 401, but padded or non-numeric text
                // leaves -1.
                final int ec = Integer.parseInt(value);
                SoapFaultParser.errorCode = ec;
            } catch (final NumberFormatException e) {
                // ignore
            }
        } else if (elementName.equals("errorDescription")) {
            SoapFaultParser.errorDescription = value;
        }
    }
}
