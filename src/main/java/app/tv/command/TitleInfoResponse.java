/*
 * Parses the X_GetTitleInfo reply into TitleInfoData. That data holds chapter count and times,
 * three digest scene lists with their counts, resume points, edit count, record start date,
 * channel number and two flags. parseResponse or parseFromString walks the outer XML and keeps the
 * Result text. parseResultString then parses that text as XML with the same parseDocument and
 * onText. onText matches the name of the enclosing element against a fixed list and writes one
 * field. A parser or I/O error makes the entry point return false, and values set before it
 * remain.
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
import dlna.metadata.ChapterTime;

public class TitleInfoResponse implements ResponseHandler
{
    public static final String RESPONSE_NAME = "X_GetTitleInfoResponse";

    /**
     * Values the reply does not mention keep their defaults: numbers 0, recordStartDate null,
     * lists empty, dlnaFlag true and remoteViewFlag false.
     */
    public static class TitleInfoData {
        public int chapterNum;
        public ArrayList<Integer> chapterTimes;
        public int longestSceneNum;
        /**
         * The three scene lists grow by one string per text event under the matching element.
         * Repeated elements therefore accumulate, e.g. three normalDigestSceneList elements give a
         * list of three.
         */
        public List<String> longestDigestSceneList;
        public int normalSceneNum;
        public List<String> normalDigestSceneList;
        public int  shortestSceneNum;
        public List<String> shortestDigestSceneList;
        public int resumePoint;
        public int resumePoint2;
        public int editCount;
        public String recordStartDate;
        public int channelNum;
        public boolean dlnaFlag;
        public boolean remoteViewFlag;

        public TitleInfoData() {
            chapterTimes = new ArrayList<Integer>();
            longestDigestSceneList = new ArrayList<String>();
            normalDigestSceneList = new ArrayList<String>();
            shortestDigestSceneList = new ArrayList<String>();
            dlnaFlag = true;
            remoteViewFlag = false;
        }
    }

    public TitleInfoData info    = null;
    public String  result  = null;

    public TitleInfoResponse()
    {
        info    = new TitleInfoData();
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

        if (value == null)
            return;

        // Each text event updates at most one field and unknown names are ignored. Integer fields
        // use Integer.parseInt, so text such as "abc" throws NumberFormatException. That exception
        // escapes parseResponse and parseFromString, which catch only XmlPullParserException and
        // IOException.
        if      (name.equals("Result"))                 { result            = value;                              }
		else if (name.equals("chapterNum"))             { info.chapterNum   = Integer.parseInt(value);            }
		else if (name.equals("chapterTime"))        	{ info.chapterTimes = ChapterTime.parseTimes(value);      }
        else if (name.equals("longestSceneNum"))        { info.longestSceneNum = Integer.parseInt(value);         }
        else if (name.equals("longestDigestSceneList"))	{ info.longestDigestSceneList.add(value);                 }
        else if (name.equals("normalSceneNum"))         { info.normalSceneNum = Integer.parseInt(value);          }
        else if (name.equals("normalDigestSceneList"))  { info.normalDigestSceneList.add(value);                  }
        else if (name.equals("shortestSceneNum"))  { info.shortestSceneNum = Integer.parseInt(value);             }
        else if (name.equals("shortestDigestSceneList"))  { info.shortestDigestSceneList.add(value);              }
		else if (name.equals("resumePoint"))        	{ info.resumePoint 	= Integer.parseInt(value);        }
		else if (name.equals("resumePoint"))            { info.resumePoint2 = Integer.parseInt(value);        }
		else if (name.equals("editCount"))         		{ info.editCount 	= Integer.parseInt(value);        }
		else if (name.equals("recordStartDate"))        { info.recordStartDate = value;                       }
		else if (name.equals("channelNum"))        		{ info.channelNum = Integer.parseInt(value);          }
        else if (name.equals("dlnaFlag")) {
            if ( Integer.parseInt(value) != 0 ) {
                // Nonzero = Enabled
                info.dlnaFlag = true;
            } else {
                // 0 = Disabled
                info.dlnaFlag = false;
            }
        } else if (name.equals("remoteViewFlag")) {
            // Any value other than exactly 1, for example 0 or 2, leaves remote viewing off.
            if ( Integer.parseInt(value) != 1 ) {
                info.remoteViewFlag = false;
            } else {
                // 1 = Enabled
                info.remoteViewFlag = true;
            }
        }
    }

    private void parseDocument(XmlPullParser parser) throws XmlPullParserException, java.io.IOException
    {
        int type            = parser.getEventType();
        String elementName  = new String();

        // Text is matched against the most recent start tag name; text after an end tag matches
        // no element.
        while (type != XmlPullParser.END_DOCUMENT)
        {
            switch(type)
            {
                case XmlPullParser.START_TAG:
                    elementName = parser.getName();
                    this.onStartElement(parser, elementName);
                break;
                case XmlPullParser.END_TAG:
                    // The end tag name goes to onEndElement before elementName is cleared, so
                    // trailing whitespace after an element is not assigned to it.
                    elementName = parser.getName();
                    this.onEndElement(parser, elementName);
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
        parser.setInput(new StringReader(result));
        parseDocument(parser);
    }
    
    @Override
    public boolean parseResponse(InputStream response)
    {
        XmlPullParser parser = Xml.newPullParser();
        try
        {
            parser.setInput(response, "UTF-8");
            parseDocument(parser);
            // Result holds an escaped inner document whose elements carry the actual title data,
            // so it needs a second parse.
            if (result != null)
                parseResultString();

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
    
    /**
     * Does the same two-pass parse as parseResponse, starting from an in-memory string.
     */
    public boolean parseFromString (String data) {
        XmlPullParser parser = Xml.newPullParser();
        try
        {
            parser.setInput(new StringReader (data));
            parseDocument(parser);
            if (result != null)
                parseResultString();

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

    /**
     * Returns the live object that the parse methods fill, not a copy.
     */
    public TitleInfoData getInfo()
    {
        return this.info;
    }
}
