/*
 * Parses the X_CreateRecordScheduleResponse SOAP reply, including the new schedule's id and update
 * counter, into a shared data holder. parseResponse or parseString runs parseDocument over the
 * envelope. parseDocument sends start tags to startElement for attributes and text events to
 * readText, keyed by the name of the enclosing element. After that pass, any Result text is parsed
 * again as its own XML document by the same code, filling the RecordingInfo. getData returns the
 * holder afterwards.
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

public class CreateRecordScheduleResponseFull
        implements ResponseHandler {
    public static final String RESPONSE_NAME = "X_CreateRecordScheduleResponse";

    /**
     * recordScheduleId stays "" and updateId stays 0 unless the reply contains RecordScheduleID or
     * UpdateID text.
     */
    public static class CreateRecordScheduleResponseData {
        public String recordScheduleId = "";
        public int updateId = 0;
        public RecordingInfo scheduleData = new RecordingInfo();
    }

    /**
     * Result text captured during the envelope pass. When it is non-null after that pass, it is
     * parsed again as XML.
     */
    public String resultCode = null;
    public CreateRecordScheduleResponseData data = new CreateRecordScheduleResponseData();

    /**
     * Handles attributes of the current start tag. Unlisted elements are ignored, and absent
     * attributes do not clear earlier values.
     */
    private void startElement(XmlPullParser parser, String name) {
        if (name.equals("item")) {
            String id = parser.getAttributeValue(null, "id");
            if(Objects.nonNull(id))
                data.scheduleData.setTitle(id);

        } else if (name.equals("scheduledChannelID")) {
            ScheduledChannel sched = new ScheduledChannel();
            // The ScheduledChannel parses its own attributes. Only the parts it actually found are
            // copied into scheduleData.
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
            // Non-integer type text raises NumberFormatException, which the parse methods let
            // through to the caller.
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
     * Chooses the target field from the element name passed in by parseDocument. Text after a
     * closing tag comes with "" and is dropped.
     */
    private void readText(XmlPullParser parser, String lastElement) {
        String content = parser.getText();
        if (Objects.nonNull(content)) {
            if (lastElement.equals("RecordScheduleID")) {
                data.recordScheduleId = content;
            }

            else if (lastElement.equals("UpdateID")) {
                // UpdateID must be integer text. For example, "12" stores 12, while "abc" throws
                // NumberFormatException past the parse methods.
                data.updateId = Integer.parseInt(content);
            }

            else if (lastElement.equals("Result")) {
                resultCode = content;
            }

            else if (lastElement.equals("title")) {
                data.scheduleData.setEpisodeTitle(content);
            }

            else if (lastElement.equals("scheduledStartDateTime")) {
                data.scheduleData.setRecordedPath(content);
            }

            else if (lastElement.equals("scheduledDuration")) {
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
                // Only 1 maps to true for this flag and for recordingFlag. Any other integer maps
                // to false.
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
     * Advances with next until END_DOCUMENT has been handled, never calling next after it. Each
     * event is routed by type.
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
                    // Forgetting the element at each end tag keeps inter-tag whitespace out of
                    // fields. For example, the newline after </title> is not written as the
                    // episode title.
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
     * Runs the shared dispatch over the Result text as a new document, so elements inside it fill
     * scheduleData. The parser has already resolved entities in that text.
     */
    private void parseResultText() throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(resultCode));
        parseDocument(parser);
    }

    /**
     * Returns false on malformed XML or a read error, keeping whatever was stored before the
     * error. State carries over between calls, because nothing is cleared first.
     */
    @Override
    public boolean parseResponse(InputStream responseData) {
        boolean bRet = true;

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(responseData, "UTF-8");

            parseDocument(parser);
            // The second pass must come after the first, since the Result text is only complete
            // once the envelope has been read.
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

    public CreateRecordScheduleResponseData getData() {
        return data;
    }
    /**
     * Same flow as parseResponse, but from a String via a StringReader, so no encoding name is
     * given.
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
