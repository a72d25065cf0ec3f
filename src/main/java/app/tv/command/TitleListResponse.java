/*
 * Parses a title list reply into a TitleListResult: the NumberReturned, TotalMatches and UpdateID
 * counts, and one RecordingInfo per item element. The first pass walks the outer XML, setting the
 * counts and keeping the Result text. parseResultString then parses that text as XML. During that
 * pass onStartElement creates a RecordingInfo at each item start and fills it from attributes,
 * onText fills it from child element text, and onEndElement appends it to items at the item's end.
 * The finished items are copied into info.items. A parser or I/O error returns false.
 */
package app.tv.command;

import android.util.Xml;

import dlna.metadata.ScheduledChannel;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.recording5.RecordingInfo;
import app.soap.ResponseHandler;

public class TitleListResponse implements ResponseHandler {

    /**
     * Counts start at 0 and the list starts empty. Counts are overwritten by each parse, but items
     * are only ever appended.
     */
    public static class TitleListResult {
        public List<RecordingInfo> items;

        public int numberReturned;

        public int totalMatches;

        public int updateId;

        public TitleListResult() {
            items = new ArrayList<RecordingInfo>();
            numberReturned = 0;
            totalMatches = 0;
            updateId = 0;
        }
    }

    public TitleListResult info;

    public String result;

    /**
     * Items for the current inner pass. This is null until parseResultString creates a fresh list,
     * then copied into info.items.
     */
    public List<RecordingInfo> items;

    /**
     * The item being filled, shared by the three handlers. The same object stays here after its
     * end tag until the next item start replaces it.
     */
    public RecordingInfo currentItem;

    /**
     * When true, markingID text is ignored, so setVideoCodec is never called from it.
     */
    public boolean skipMarking;

    public TitleListResponse(boolean skipMarking) {
        info = new TitleListResult();
        items = null;
        currentItem = null;
        result = null;
        this.skipMarking = skipMarking;
    }

    private void onStartElement(XmlPullParser parser, String name) {
        if (name.equals("item")) {
            // Every item start begins a new RecordingInfo. Its id attribute, when present, is
            // stored with setTitle.
            currentItem = new RecordingInfo();

            String value = parser.getAttributeValue(null, "id");
            if (value != null) {
                currentItem.setTitle(value);
            }
            return;
        }

        if (name.equals("scheduledChannelID")) {
            ScheduledChannel scheduledChannel = new ScheduledChannel();
            // Attributes can only be read at the start tag, so the channel details are taken here.
            // Broadcasting, channel and branch are each optional and feed setDuration, setSize and
            // setStartTime.
            scheduledChannel.readAttributes(parser);
            if (scheduledChannel.getBroadcasting() != null) {
                currentItem.setDuration(scheduledChannel.getBroadcasting()
                        .getType());
            }
            if (scheduledChannel.getChannel() != null) {
                currentItem.setSize(scheduledChannel.getChannel().getType());
            }
            if (scheduledChannel.getBranch() != null) {
                currentItem.setStartTime(scheduledChannel.getBranch().getNum());
            }
            return;
        }

        if (name.equals("desiredMatchingID")) {
            // The type attribute becomes the group name, while onText later stores the same
            // element's text as the group id.
            String value = parser.getAttributeValue(null, "type");
            if (value != null) {
                currentItem.setGroupName(value);
            }
            return;
        } else if (name.equals("genreID")) {
            String value = parser.getAttributeValue(null, "type");
            if (value != null) {
                // The genreID type attribute is parsed as an integer rating, so a non-numeric
                // attribute throws NumberFormatException.
                currentItem.setRating(Integer.parseInt(value));
            }
            return;
        } else if (name.equals("portableRecordFile")) {
            // portableRecordFile fills subtitle from target and description from transferPath. Its
            // text is handled separately in onText as the priority.
            String value = parser.getAttributeValue(null, "target");
            if (value != null) {
                currentItem.setSubtitle(value);
            }

            value = parser.getAttributeValue(null, "transferPath");
            if (value != null) {
                currentItem.setDescription(value);
            }

            return;
        }
    }

    private void onEndElement(XmlPullParser parser, String name) {

        if (name.equals("item")) {
            // The finished item joins the pass-local list, not info.items directly.
            items.add(currentItem);

            return;
        }
    }

    private void onText(XmlPullParser parser, String name) {
        // Each branch returns after storing one value, and names not listed are ignored. The count
        // and Result names are checked in both passes.
        String value = parser.getText();
        if (value != null) {
            if (name.equals("NumberReturned")) {
                info.numberReturned = Integer.parseInt(value);
                return;
            } else if (name.equals("TotalMatches")) {
                info.totalMatches = Integer.parseInt(value);
                return;
            } else if (name.equals("UpdateID")) {
                info.updateId = Integer.parseInt(value);
                return;
            } else if (name.equals("Result")) {
                result = value;
                return;
            } else if (name.equals("title")) {
                currentItem.setEpisodeTitle(value);
                return;
            } else if (name.equals("scheduledStartDateTime")) {
                currentItem.setRecordedPath(value);
                return;
            } else if (name.equals("scheduledDuration")) {
                currentItem.setIndex(Integer.parseInt(value));
                return;
            } else if (name.equals("scheduledConditionID")) {
                currentItem.setGenre(value);
                return;
            } else if (name.equals("scheduledChannelID")) {
                currentItem.setCategory(value);
                return;
            } else if (name.equals("scheduledChannelName")) {
                currentItem.setChannelId(value);
                return;
            } else if (name.equals("desiredMatchingID")) {
                currentItem.setGroupId(value);
                return;
            } else if (name.equals("desiredQualityMode")) {
                currentItem.setMetaId(value);
                return;
            } else if (name.equals("genreID")) {
                currentItem.setContentType(value);
                return;
            } else if (name.equals("reservationCreatorID")) {
                currentItem.setRecordingCode(value);
                return;
            } else if (name.equals("portableRecordFile")) {
                currentItem.setPriority(Integer.parseInt(value));
                return;
            } else if (name.equals("titleProtectFlag")) {
                // titleProtectFlag, recordingFlag and titleHevcFlag all count only exactly 1 as
                // true. A value of 2 gives false.
                currentItem.setHd(Integer.parseInt(value) == 1);
                return;
            } else if (name.equals("titleNewFlag") || name.equals("titleNewFlag2")) {
                currentItem.setResolution(Integer.parseInt(value));
                return;
            } else if (name.equals("recordingFlag")) {
                currentItem.setCopyProtected(Integer.parseInt(value) == 1);
                return;
            } else if (name.equals("recordDestinationID")) {
                currentItem.setFolderId(value);
                return;
            } else if (name.equals("titleHevcFlag")) {
                currentItem.setNew(Integer.parseInt(value) == 1);
                return;
            } else if (name.equals("markingID") && skipMarking == false) {
                currentItem.setVideoCodec(value);
                return;
            }
        }
    }

    private void parseDocument(XmlPullParser parser) throws XmlPullParserException,
            java.io.IOException {
        int type = parser.getEventType();
        String elementName = new String();

        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    elementName = parser.getName();
                    this.onStartElement(parser, elementName);
                    break;
                case XmlPullParser.END_TAG:
                    elementName = parser.getName();
                    this.onEndElement(parser, elementName);
                    elementName = "";
                    break;
                case XmlPullParser.TEXT:
                    this.onText(parser, elementName);
                    break;
            }

            type = parser.next();
        }
    }

    private void parseResultString() throws XmlPullParserException, java.io.IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A fresh list on each call keeps this pass's items separate. info.items keeps everything
        // from earlier parses, e.g. 3 items then 2 more leave 5.
        items = new ArrayList<RecordingInfo>();

        parser.setInput(new StringReader(result));
        parseDocument(parser);

        // The copy happens only after the inner document parsed without an exception. Items from a
        // failed inner pass never reach info.items.
        if (items.size() > 0)
            info.items.addAll(items);
    }

    @Override
    public boolean parseResponse(InputStream response) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(response, "UTF-8");
            parseDocument(parser);
            // The item elements live inside the Result text, so without this second pass
            // info.items stays empty.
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
     * Does the same two-pass parse as parseResponse, starting from XML already held in a string.
     */
    public boolean parseFromString(String data) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(data));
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
     * Returns the live result object, which later parses on this instance keep changing.
     */
    public TitleListResult getInfo() {
        return this.info;
    }
}
