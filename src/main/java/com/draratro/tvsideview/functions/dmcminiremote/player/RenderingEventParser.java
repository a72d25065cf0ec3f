/*
 * Parses the XML value of one GENA state variable into rendering-control changes (mute or volume)
 * and a transport state. A pull parser walks the document: start tags for Mute, Volume and
 * TransportState update the state objects and set changed flags, and text inside an Event element
 * is stored. That text is then parsed again as XML of its own with the same handlers. The state
 * objects are reused across calls, so callers read the flags to see what the last parse changed.
 */
package com.draratro.tvsideview.functions.dmcminiremote.player;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RenderingEventParser {

    public static final String TAG = "c";
    public static final String TRUE_VALUE = "1";
    public static final String FALSE_VALUE = "0";
    public static final String EVENT_TAG = "Event";
    public static final String INSTANCE_ID_TAG = "InstanceID";
    public static final String MUTE_TAG = "Mute";
    public static final String VOLUME_TAG = "Volume";
    public static final String VAL_ATTR = "val";
    public static final String CHANNEL_ATTR = "channel";
    public static final String TRANSPORT_STATE_TAG = "TransportState";
    public final String encoding = "UTF-8";
    /**
     * Holds the Event element's text from the current parse. When it is non-null, the parse adds a
     * second pass over it.
     */
    public String eventXml = null;
    public boolean rcsChanged = false;
    public boolean avtChanged = false;
    public DmrRcsStateData rcsState = null;
    public DmrAvtStateData avtState = null;

    public DmrAvtStateData getAvtState() {
        return avtState;
    }

    public DmrRcsStateData getRcsState() {
        return rcsState;
    }

    public final void onEndTag(XmlPullParser parser, String tag) {
    }

    /**
     * The numbers are the XmlPullParser constants END_DOCUMENT (1), START_TAG (2), END_TAG (3) and
     * TEXT (4). Text is routed using the name of the most recent start tag.
     */
    public final void parseEvents(XmlPullParser parser) throws XmlPullParserException, IOException {
        String tag = new String();
        int eventType = parser.getEventType();

        while (eventType != 1) {
            if (eventType == 2) {
                tag = parser.getName();
                handleStartTag(parser, tag);
            } else if (eventType == 3) {
                // After an end tag, any following text is matched against no tag.
                onEndTag(parser, parser.getName());
                tag = "";
            } else if (eventType == 4) {
                handleText(parser, tag);
            }
            eventType = parser.next();
        }
    }

    public final void handleStartTag(XmlPullParser parser, String tag) {
        // Only the val attribute decides: "1" gives muted, and any other value gives unmuted.
        if (tag.equals(MUTE_TAG)) {
            rcsChanged = true;
            String mute = parser.getAttributeValue(null, VAL_ATTR);
            String channel = parser.getAttributeValue(null, CHANNEL_ATTR);
            if (rcsState == null) {
                rcsState = new DmrRcsStateData();
            }
            if (mute.equals(TRUE_VALUE)) {
                rcsState.setMute(true);
            } else if (mute.equals(FALSE_VALUE)) {
                rcsState.setMute(false);
            } else {
                rcsState.setMute(false);
            }
            rcsState.setStatus(DmrRcsStateData.RcsStatus.MUTE);
        } else if (tag.equals(VOLUME_TAG)) {
            rcsChanged = true;
            String volume = parser.getAttributeValue(null, VAL_ATTR);
            String channel = parser.getAttributeValue(null, CHANNEL_ATTR);
            if (rcsState == null) {
                rcsState = new DmrRcsStateData();
            }
            rcsState.setVolume(Integer.parseInt(volume));
            rcsState.setStatus(DmrRcsStateData.RcsStatus.VOLUME);
        } else if (tag.equals(TRANSPORT_STATE_TAG)) {
            avtChanged = true;
            String state = parser.getAttributeValue(null, VAL_ATTR);
            // Transport state comes from the val attribute, not from element text.
            avtState = DmrAvtStateData.fromString(state);
        }
    }

    public final void handleText(XmlPullParser parser, String tag) {
        String text = parser.getText();
        if (text == null) {
            return;
        }

        // Keeps only the last text node seen inside Event, which is then parsed as nested XML.
        if (tag.equals(EVENT_TAG)) {
            eventXml = text;
            return;
        }

        if (tag.equals(INSTANCE_ID_TAG)) {
            return;
        }

        // Text inside Mute or Volume only makes sure the state object exists. The values are taken
        // from attributes.
        if (tag.equals(MUTE_TAG)) {
            if (rcsState == null) {
                rcsState = new DmrRcsStateData();
            }
            return;
        }

        if (tag.equals(VOLUME_TAG)) {
            if (rcsState == null) {
                rcsState = new DmrRcsStateData();
            }
            return;
        }

        tag.equals(TRANSPORT_STATE_TAG);
    }

    public boolean isAvtChanged() {
        return avtChanged;
    }

    public boolean isRcsChanged() {
        return rcsChanged;
    }

    /**
     * Unlike parseString, this resets only eventXml, so changed flags from an earlier parse carry
     * over.
     */
    public boolean parseStream(InputStream inputStream) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            eventXml = null;
            parser.setInput(inputStream, encoding);
            parseEvents(parser);
            if (eventXml != null) {
                // The second pass writes into the same fields, so Mute, Volume or TransportState
                // found in the nested XML set the flags for this call.
                reparseEventXml();
            }
            return true;
        } catch (XmlPullParserException e) {
            e.getMessage();
            return false;
        } catch (IOException e) {
            e.getMessage();
            return false;
        }
    }

    public boolean parseString(String xmlString) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // The changed flags and eventXml are reset on each call. rcsState and avtState keep
            // their values from earlier calls.
            rcsChanged = false;
            avtChanged = false;
            eventXml = null;
            parser.setInput(new StringReader(xmlString));
            parseEvents(parser);
            if (eventXml != null) {
                reparseEventXml();
            }
            return true;
        } catch (XmlPullParserException e) {
            e.getMessage();
            return false;
        } catch (IOException e) {
            e.getMessage();
            return false;
        }
    }

    // Parses the text found inside the Event element as XML of its own
    public final void reparseEventXml() throws XmlPullParserException, IOException {
        // Uses a new parser, and eventXml is not checked afterwards, so nested text is only parsed
        // one level deep.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(eventXml));
        parseEvents(parser);
    }
}
