/*
 * Parses the X_GetTitleInfoExt reply into one RecordingItem held by TitleInfoExtData.
 * parseResponse or parseFromString first walks the outer XML and keeps the Result text.
 * parseResultString then parses that text as XML with the same handlers, and onText copies each
 * known element's text onto a RecordingItem setter. The setter names do not match the element
 * names, and the mapping in onText is the only place that pairs them. Parser or I/O errors return
 * false and leave already filled fields in place.
 */
package app.tv.command;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.recording5.RecordingItem;
import app.soap.ResponseHandler;
import dlna.metadata.ChapterTime;

public class TitleInfoExtResponse implements ResponseHandler {
    public static final String RESPONSE_NAME = "X_GetTitleInfoExtResponse";

    /**
     * The RecordingItem is created up front so onText can call its setters without a null check.
     */
    public static class TitleInfoExtData {
        public RecordingItem titleSummary = null; 
        
        public TitleInfoExtData() {
            titleSummary = new RecordingItem();
        }
    }

    public TitleInfoExtData info    = null;
    public String  result  = null;

    public TitleInfoExtResponse() {
        info    = new TitleInfoExtData();
    }

    private void onStartElement(XmlPullParser parser, String name) {
    }

    private void onEndElement(XmlPullParser parser, String name) {
    }

    private void onText(XmlPullParser parser, String name) {
        String value = parser.getText();

        if (value == null) {
            return;
        }
        
        // At most one branch handles each text event, and any element name not listed is ignored.
        if (name.equals("Result")) {
            result = value;
            return;
        } else if (name.equals("eventSummary")) {
            info.titleSummary.setTitle(value);
            return;
        } else if (name.equals("eventDetail")) {
            info.titleSummary.setDescription(value);
            return;
        } else if (name.equals("chapterTime")) {
            // The chapterTime text goes through ChapterTime.parseTimes and is stored as the item's
            // durations.
            info.titleSummary.setDurations(ChapterTime.parseTimes(value));
            return;
        } else if (name.equals("dlnaFlag")) {
            // Any nonzero value enables the item. For example 2 gives true and 0 gives false,
            // while non-numeric text throws NumberFormatException, which is not caught here or by
            // the callers.
            if (Integer.parseInt(value) != 0) {
                info.titleSummary.setEnabled(true);
            } else {
                info.titleSummary.setEnabled(false);
            }
            return;
        } else if (name.equals("remoteViewFlag")) {
            // Only exactly 1 sets locked; 0, 2 or any other number clears it.
            if (Integer.parseInt(value) != 1) {
                info.titleSummary.setLocked(false);
            } else {
                info.titleSummary.setLocked(true);
            }
            return;
        } else if (name.equals("resumePoint")) {
            // The numeric elements resumePoint, chapterNum, editCount and titleNewFlag2 are parsed
            // with Integer.parseInt and stored as end time, start time, start padding and end
            // padding. recordStartDate text is stored unparsed as the channel name.
            info.titleSummary.setEndTime(Integer.parseInt(value));
            return;
        } else if (name.equals("chapterNum")) {
            info.titleSummary.setStartTime(Integer.parseInt(value));
            return;
        } else if (name.equals("editCount")) {
            info.titleSummary.setStartPadding(Integer.parseInt(value));
            return;
        } else if (name.equals("recordStartDate")) {
            info.titleSummary.setChannelName(value);
            return;
        } else if (name.equals("titleNewFlag2")) {
            info.titleSummary.setEndPadding(Integer.parseInt(value));
            return;
        }
    }

    private void parseDocument(XmlPullParser parser) throws XmlPullParserException, java.io.IOException {
        int type = parser.getEventType();
        String elementName = new String();
        while (type != XmlPullParser.END_DOCUMENT) {
            switch(type) {
                case XmlPullParser.START_TAG:
                    elementName = parser.getName();
                    onStartElement(parser, elementName);
                    break;
                case XmlPullParser.END_TAG:
                    // The end tag's own name is passed to onEndElement. elementName is then
                    // cleared, so text after an end tag matches no element.
                    elementName = parser.getName();
                    onEndElement(parser, elementName);
                    elementName = "";
                    break;
                case XmlPullParser.TEXT:
                    onText(parser, elementName);
                    break;
            }
            type = parser.next();
        }
    }

    private void parseResultString() throws XmlPullParserException, java.io.IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(result));
        parseDocument(parser);
    }

    @Override
    public boolean parseResponse(InputStream response) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(response, "UTF-8");
            parseDocument(parser);
            // The Result text holds a nested XML document, so it gets its own parse into the same
            // info object.
            if (result != null) {
                parseResultString();
            }
            return true;
        } catch (XmlPullParserException ex) {
            ex.getMessage();
        } catch (java.io.IOException ex) {
            ex.getMessage();
        }
        return false;
    }
    
    /**
     * Does the same two-pass parse as parseResponse, but from a string instead of a UTF-8 stream.
     */
    public boolean parseFromString (String data) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader (data));
            parseDocument(parser);
            if (result != null) {
                parseResultString();
            }
            return true;
        } catch (XmlPullParserException ex) {
            ex.getMessage();
        } catch (java.io.IOException ex) {
            ex.getMessage();
        }
        return false;
    }

    /**
     * Returns the same object on every call. Each further parse on this instance overwrites its
     * fields instead of creating a new one.
     */
    public TitleInfoExtData getInfo() {
        return this.info;
    }
}
