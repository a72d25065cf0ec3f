/*
 * Parses the X_CreateRecordScheduleResponse SOAP reply into a RecordingInfo. parseResponse or
 * parseString runs parseDocument over the envelope. parseDocument sends each start tag to
 * startElement, which reads attribute values, and each text event to readText, together with the
 * name of the element that text belongs to. The Result text found in that pass is itself XML, so
 * parseResultText feeds it through the same parseDocument afterwards. Both passes write into the
 * shared resultCode and data fields, which getData exposes.
 */
package app.tv.command;

import android.util.Xml;

import app.recording5.RecordingInfo;
import app.soap.ResponseHandler;

import dlna.metadata.ScheduledChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreateRecordScheduleResponseBasic
        implements ResponseHandler {
    public static final String RESPONSE_NAME = "X_CreateRecordScheduleResponse";

    /**
     * Holds the parsed schedule. It starts with an empty RecordingInfo, so the handlers can call
     * setters on it before anything has been parsed.
     */
    public static class CreateRecordScheduleBasicData {
        public RecordingInfo scheduleData = new RecordingInfo();
    }

    /**
     * Raw text of the Result element from the first pass, or null if the envelope had none. A
     * non-null value triggers the second pass over that text.
     */
    public String resultCode = null;
    public CreateRecordScheduleBasicData data = new CreateRecordScheduleBasicData();

    /**
     * Reads attributes of the current start tag. Element names not listed here are ignored, and a
     * missing attribute leaves the earlier value in place.
     */
    private void startElement(XmlPullParser parser, String name) {
        if (name.equals("item")) {
            String id = parser.getAttributeValue(null, "id");
            if(Objects.nonNull(id))
                data.scheduleData.setTitle(id);

        } else if (name.equals("scheduledChannelID")) {
            ScheduledChannel sched = new ScheduledChannel();
            // ScheduledChannel reads its attributes straight from the parser. Each of its three
            // parts is copied only when present, so an absent part keeps whatever value was there
            // before.
            sched.readAttributes(parser);
            {
                if(Objects.nonNull(sched.getBroadcasting()))
                    data.scheduleData.setDuration(sched.getBroadcasting().getType());
            }
            {
                if(Objects.nonNull(sched.getChannel()))
                    data.scheduleData.setSize(sched.getChannel().getType());
            }
            {
                if(Objects.nonNull(sched.getBranch()))
                    data.scheduleData.setStartTime(sched.getBranch().getNum());
            }
        }

        else if (name.equals("desiredMatchingID")) {
            String type = parser.getAttributeValue(null, "type");
            if(Objects.nonNull(type))
                data.scheduleData.setGroupName(type);
        }

        else if (name.equals("genreID")) {
            String type = parser.getAttributeValue(null, "type");
            // A non-integer type attribute throws NumberFormatException. parseResponse does not
            // catch it, so it reaches the caller.
            if(Objects.nonNull(type))
                data.scheduleData.setRating(Integer.parseInt(type));
        }

        else if (name.equals("portableRecordFile")) {
            String target = parser.getAttributeValue(null, "target");
            if(Objects.nonNull(target))
                data.scheduleData.setSubtitle(target);

            String transferPath = parser.getAttributeValue(null, "transferPath");
            if(Objects.nonNull(transferPath))
                data.scheduleData.setDescription(transferPath);
        }
    }
    
    /**
     * Routes a text event to a field by the name of the most recently opened element. Text that
     * follows an end tag arrives with an empty name and matches no branch.
     */
    private void readText(XmlPullParser parser, String lastElement) {
        String content = parser.getText();
        if (Objects.nonNull(content)) {
            if (lastElement.equals("Result")) {
                resultCode = content;
            }

            else if (lastElement.equals("title")) {
                data.scheduleData.setEpisodeTitle(content);
            }

            else if (lastElement.equals("scheduledStartDateTime")) {
                data.scheduleData.setRecordedPath(content);
            }

            else if (lastElement.equals("scheduledDuration")) {
                // scheduledDuration, portableRecordFile, titleProtectFlag, titleNewFlag and
                // recordingFlag must hold integer text. Other text throws NumberFormatException
                // out of the parse methods.
                data.scheduleData.setIndex(Integer.parseInt(content));
            }

            else if (lastElement.equals("scheduledConditionID")) {
                data.scheduleData.setGenre(content);
            }

            else if (lastElement.equals("scheduledChannelID")) {
                data.scheduleData.setCategory(content);
            }

            else if (lastElement.equals("desiredMatchingID")) {
                data.scheduleData.setGroupId(content);
            }

            else if (lastElement.equals("desiredQualityMode")) {
                data.scheduleData.setMetaId(content);
            }

            else if (lastElement.equals("genreID")) {
                data.scheduleData.setContentType(content);
            }

            else if (lastElement.equals("reservationCreatorID")) {
                data.scheduleData.setRecordingCode(content);
            }

            else if (lastElement.equals("portableRecordFile")) {
                data.scheduleData.setPriority(Integer.parseInt(content));
            }

            else if (lastElement.equals("titleProtectFlag")) {
                // Both flags count as true only for the value 1: "1" gives true, while "0" or "2"
                // gives false.
                data.scheduleData.setHd(Integer.parseInt(content) == 1);
            }

            else if (lastElement.equals("titleNewFlag")) {
                data.scheduleData.setResolution(Integer.parseInt(content));
            }

            else if (lastElement.equals("recordingFlag")) {
                data.scheduleData.setCopyProtected(Integer.parseInt(content) == 1);
            }

            else if (lastElement.equals("recordDestinationID")) {
                data.scheduleData.setFolderId(content);
            }

            else if (lastElement.equals("markingID")) {
                data.scheduleData.setVideoCodec(content);
            }

            else if (lastElement.equals("titleAutoRemoveFlag")) {
                data.scheduleData.setImagePath(content);
            }

            else if (lastElement.equals("titleOverwriteMode")) {
                data.scheduleData.setUrl(content);
            }

            else if (lastElement.equals("mediaRemainAlertID")) {
                data.scheduleData.setStation(content);
            }
        }
    }

    /**
     * Steps through events from the parser's current event until END_DOCUMENT. END_DOCUMENT is
     * handled once, and the loop then stops without calling next again.
     */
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
                    // Clearing the name keeps whitespace between tags from being taken as element
                    // text. In <title>A</title> followed by a newline and <item>, the newline
                    // arrives with an empty name, so the episode title stays "A".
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
     * Parses resultCode as a separate document. The first parser hands over the Result text with
     * entities already resolved, so markup sent escaped inside Result can be read here as XML.
     */
    private void parseResultText() throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(resultCode));
        parseDocument(parser);
    }

    /**
     * Returns false when the XML is malformed or reading fails. Values stored before the failure
     * stay in data. No field is reset, so a second call on the same instance adds to and
     * overwrites the first call's results.
     */
    @Override
    public boolean parseResponse(InputStream responseData) {
        boolean bRet = true;

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(responseData, "UTF-8");

            parseDocument(parser);
            // The inner pass can only run after the whole envelope has been read, because the
            // Result text is known only then.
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

    public CreateRecordScheduleBasicData getData() {
        return data;
    }
    /**
     * Runs the same two passes as parseResponse but reads from an in-memory String, so no encoding
     * is passed to the parser.
     */
    public boolean parseString(String responseData) {
        boolean bRet = true;

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(responseData));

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
}
