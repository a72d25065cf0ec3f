/*
 * Parses the X_GetTitleDetail reply into a TitleDetail holding a summary, an ordered list of
 * detail strings and a size. Parsing takes two passes on one instance. parseResponse or
 * parseFromString first walks the outer XML and keeps the text of its Result element. When a
 * Result was found, parseResultString then parses that text as XML through the same parseDocument
 * and onText handlers. A parser or I/O error makes the entry point return false, but fields filled
 * before the error stay set.
 */
package app.tv.command;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.soap.ResponseHandler;

public class TitleDetailResponse implements ResponseHandler
{
    public static final String RESPONSE_NAME = "X_GetTitleDetailResponse";

    /**
     * Holder filled by onText. details starts empty and size at 0, so elements that never appear
     * leave these defaults.
     */
    public static class TitleDetail {
        public String           summary = null;
        public List<String> details;
        public int size;
        
        public TitleDetail()
        {
            details = new ArrayList<String>();
            size    = 0;
        }
    }

    public TitleDetail detail  = null;
    public String  result  = null;
    /**
     * Number in the name of the next detail element accepted, so details are taken only in the
     * sequence detail0, detail1, and so on. After detail0 the expected name is detail1, so a
     * detail2 arriving next is ignored. The counter is never reset and carries over from the outer
     * pass to the inner pass.
     */
    public int detailIndex = 0;
    
    public TitleDetailResponse()
    {
        detail  = new TitleDetail();
    }

    private void onStartElement(XmlPullParser parser, String name)
    {
    }

    private void onEndElement(XmlPullParser parser, String name)
    {
    }

    private void onText(XmlPullParser parser, String name)
    {
        String value    = parser.getText();
        if (value == null) return;
        
        // Each Result text event overwrites result, so the last one seen is the one that gets
        // reparsed.
        if (name.equals("Result"))
        {
            result  = value;
        } else if (name.equals("summary")) {
            detail.summary = value;
        } else if (name.equals("detail" + detailIndex)) {
            detail.details.add(value);
            detailIndex++;
        } else if (name.equals("size")) {
            // A non-numeric size throws NumberFormatException, which the catch blocks of
            // parseResponse and parseFromString do not handle, so it reaches the caller.
            detail.size  = Integer.parseInt(value);
        }
    }

    private void parseDocument(XmlPullParser parser) throws XmlPullParserException, java.io.IOException
    {
        int type            = parser.getEventType();
        String elementName  = new String();

        // Text is matched against the last start tag name seen, cleared at each end tag. Text
        // before any tag or after an end tag is matched against the empty name.
        while (type != XmlPullParser.END_DOCUMENT)
        {
            switch(type)
            {
                case XmlPullParser.START_TAG:
                    elementName = parser.getName();
                    this.onStartElement(parser, elementName);
                break;
                case XmlPullParser.END_TAG:
                    this.onEndElement(parser, parser.getName());
                    elementName = "";
                break;
                case XmlPullParser.TEXT:
                    this.onText(parser, elementName);
                break;
            }
            type    = parser.next();
        }
    }

    private void parseResultString() throws XmlPullParserException, java.io.IOException
    {
        XmlPullParser parser = Xml.newPullParser();
        // A Reader input already holds characters, so no encoding is passed here, unlike the
        // stream input in parseResponse.
        parser.setInput(new StringReader(result));
        parseDocument(parser);
    }

    @Override
    public boolean parseResponse(InputStream response)
    {
        XmlPullParser parser = Xml.newPullParser();
        try
        {
            // The stream is decoded as UTF-8 regardless of what the XML declaration says.
            parser.setInput(response, "UTF-8");
            parseDocument(parser);
            // The second pass runs only when the outer document had Result text. A Result found
            // inside the inner document would overwrite result, but no third pass follows.
            if (result != null) {
                parseResultString();
            }
            return true;
        }
        catch (XmlPullParserException ex)
        {
            ex.getMessage();
        }
        catch (java.io.IOException ex)
        {
            ex.getMessage();
        }
        return false;
    }

    public TitleDetail getDetail()
    {
        return detail;
    }
    
    /**
     * Does the same two-pass parse as parseResponse, but starts from XML text already held in
     * memory.
     */
    public boolean parseFromString (String data) {
        XmlPullParser parser = Xml.newPullParser();
        try
        {
            parser.setInput(new StringReader (data));
            parseDocument(parser);
            if (result != null) {
                parseResultString();
            }
            return true;
        }
        catch (XmlPullParserException ex)
        {
            ex.getMessage();
        }
        catch (java.io.IOException ex)
        {
            ex.getMessage();
        }
        return false;
    }
}
