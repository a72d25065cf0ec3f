/*
 * Parses the X_UpdateTitleResponse reply into a RecordingInfo. parseResponse runs parseDocument
 * over the envelope, sending start tags to startElement for attributes and text to readText under
 * the name of the enclosing element. The Result text captured there is parsed again as XML through
 * the same code. Unlike the schedule response parsers, it also catches NumberFormatException, so
 * bad numeric text makes parseResponse return false instead of throwing.
 */
package app.tv.command;

import android.util.Xml;

import app.recording5.RecordingInfo;

import dlna.metadata.ScheduledChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateTitleResponse
        implements app.soap.ResponseHandler {
    public static final String RESPONSE_NAME = "X_UpdateTitleResponse";

    public String resultCode = null;
    /**
     * Created in the constructor and filled by both passes. A value from the inner Result document
     * overwrites one set from the envelope.
     */
    public RecordingInfo data = null;

    public UpdateTitleResponse() {
        data = new RecordingInfo();
    }

    private void startElement(XmlPullParser parser, String name) {
        if (name.equals("item")) {
            // setTitle is called even when the id attribute is absent, in which case it passes
            // null.
            data.setTitle(parser.getAttributeValue(null, "id"));
        }

        else if (name.equals("scheduledChannelID")) {
            ScheduledChannel sched = new ScheduledChannel();
            // ScheduledChannel parses its own attributes. Each of its three parts is copied only
            // when present.
            sched.readAttributes(parser);
            {
                if(Objects.nonNull(sched.getBroadcasting()))
                    data.setDuration(sched.getBroadcasting().getType());
            }
            {
                if(Objects.nonNull(sched.getChannel()))
                    data.setSize(sched.getChannel().getType());
            }
            {
                if(Objects.nonNull(sched.getBranch()))
                    data.setStartTime(sched.getBranch().getNum());
            }
        }

        else if (name.equals("desiredMatchingID")) {
            String type = parser.getAttributeValue(null, "type");
            if (Objects.nonNull(type)) {
                data.setGroupName(type);
            }
        }

        else if (name.equals("genreID")) {
            // This branch and the scheduledChannelID branch both write setSize, so whichever of
            // the two elements comes later in the document decides the stored value.
            String type = parser.getAttributeValue(null, "type");
            if (Objects.nonNull(type)) {
                // A non-integer type attribute throws NumberFormatException, which makes
                // parseResponse return false.
                data.setSize(Integer.parseInt(type));
            }
        }
    }

    /**
     * Receives each closing tag name but stores nothing.
     */
    private void endElement(XmlPullParser parser, String name) {

    }

    /**
     * Text is matched against the name of the last opened element. Names outside this list, and
     * the empty name set after a closing tag, are ignored.
     */
    private void readText(XmlPullParser parser, String lastElement) {
        String content = parser.getText();
        if (Objects.nonNull(content)) {
            if (lastElement.equals("Result")) {
                resultCode = content;
            }

            else if (lastElement.equals("title")) {
                data.setEpisodeTitle(content);
            }

            else if (lastElement.equals("scheduledStartDateTime")) {
                data.setRecordedPath(content);
            }

            else if (lastElement.equals("scheduledDuration")) {
                // scheduledDuration, titleNewFlag and recordingFlag also need integer text. A
                // value like "30" stores 30, while "abc" makes parseResponse return false.
                data.setIndex(Integer.parseInt(content));
            }

            else if (lastElement.equals("scheduledConditionID")) {
                data.setGenre(content);
            }

            else if (lastElement.equals("scheduledChannelID")) {
                data.setCategory(content);
            }

            else if (lastElement.equals("desiredMatchingID")) {
                data.setGroupId(content);
            }

            else if (lastElement.equals("desiredQualityMode")) {
                data.setMetaId(content);
            }

            else if (lastElement.equals("genreID")) {
                data.setContentType(content);
            }

            else if (lastElement.equals("reservationCreatorID")) {
                data.setRecordingCode(content);
            }

            else if (lastElement.equals("titleProtectFlag")) {
                // Only an integer value of 1 counts as true. Non-numeric text makes parseResponse
                // return false.
                data.setHd(Integer.parseInt(content) == 1);
            }

            else if (lastElement.equals("titleNewFlag")) {
                data.setResolution(Integer.parseInt(content));
            }

            else if (lastElement.equals("recordingFlag")) {
                data.setCopyProtected(Integer.parseInt(content) == 1);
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
                    endElement(parser, parser.getName());
                    // The name is cleared after the hook runs, so the whitespace that follows a
                    // closing tag is not stored.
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
     * Feeds the Result text, with entities already resolved by the first parser, through the same
     * dispatch as a separate document.
     */
    private void parseResultText() throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(resultCode));
        parseDocument(parser);
    }

    /**
     * Returns false on malformed XML, a read error or non-integer numeric text, keeping any values
     * set before the failure. Fields are not cleared between calls.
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
        catch (NumberFormatException e) {
            bRet = false;
        }

        return bRet;
    }

    public RecordingInfo getData() {
        return data;
    }
}
