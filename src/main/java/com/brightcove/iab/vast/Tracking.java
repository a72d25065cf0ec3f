package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a VAST Tracking element and encapsulates data extracted
 * from the current START_TAG position of the provided {@link XmlPullParser}.
 */
public class Tracking extends XppBase {

    /**
     * Enumeration for the Tracking element's event attribute.
     */
    public enum Type {
        /**
         * UNSUPPORTED is the fallback that getType returns for any event text it cannot map.
         */
        UNSUPPORTED("unsupported"),
        CREATIVE_VIEW("creativeView"),
        START("start"),
        FIRST_QUARTILE("firstQuartile"),
        MIDPOINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        MUTE("mute"),
        UNMUTE("unmute"),
        PAUSE("pause"),
        REWIND("rewind"),
        RESUME("resume"),
        FULLSCREEN("fullscreen"),
        EXIT_FULLSCREEN("exitFullscreen"),
        EXPAND("expand"),
        COLLAPSE("collapse"),
        ACCEPT_INVITATION("acceptInvitation"),
        CLOSE("close"),

        /**
         * The event name where an ad has been skipped
         *
         */
        SKIP("skip"),
        PROGRESS("progress");

        String text;

        /**
         * Map attribute text values to {@link Tracking.Type} enum
         *
         * @return The map
         */
        private static Map<String, String> getTextMap() {
            // Keys are attribute texts and values are constant names for Enum.valueOf. Each entry
            // must match a constant's name and its constructor text, or that event parses as
            // UNSUPPORTED.
            Map<String, String> map = new HashMap<String, String>();

            map.put("unsupported", "UNSUPPORTED");
            map.put("creativeView", "CREATIVE_VIEW");
            map.put("start", "START");
            map.put("firstQuartile", "FIRST_QUARTILE");
            map.put("midpoint", "MIDPOINT");
            map.put("thirdQuartile", "THIRD_QUARTILE");
            map.put("complete", "COMPLETE");
            map.put("mute", "MUTE");
            map.put("unmute", "UNMUTE");
            map.put("pause", "PAUSE");
            map.put("rewind", "REWIND");
            map.put("resume", "RESUME");
            map.put("fullscreen", "FULLSCREEN");
            map.put("exitFullscreen", "EXIT_FULLSCREEN");
            map.put("expand", "EXPAND");
            map.put("collapse", "COLLAPSE");
            map.put("acceptInvitation", "ACCEPT_INVITATION");
            map.put("close", "CLOSE");
            map.put("skip", "SKIP");
            map.put("progress", "PROGRESS");

            return map;
        }

        /**
         * Static fields of an enum are initialised after its constants, so the constructor cannot
         * read this map. Only getType uses it.
         */
        private static Map<String, String> textMap = Type.getTextMap();

        public String getText() {
            return this.text;
        }

        public static Type getType(String text) {
            Type type = Type.UNSUPPORTED;

            try {
                // Lookup is case-sensitive, so "Start" maps to UNSUPPORTED. Unknown or null text
                // yields a null name, valueOf then throws, and the catch leaves UNSUPPORTED.
                type = Type.valueOf(Type.class, textMap.get(text));
            } catch (Exception ex) {}

            return type;
        }

        private Type(String text) {
            this.text = text;
        }
    }

    private String event;
    
    /**
     * Returns the event attribute as a String.  The value will
     * be one of the strings in the {@link Tracking.Type} enum.
     * 
     * @return The event text value.
     */
    public String getEvent() {
        // This is the raw attribute text as read. It is not normalised to a Type constant.
        return this.event;
    }

    /**
     * An offset value in whole seconds representing the time at
     * which the tracking event is occurring.
     * 
     */
    private String offset;
    
    /**
     * Returns the offset attribute as a string.
     * 
     * @return The offset text value.
     */
    public String getOffset() {
        return this.offset;
    }

    private int validateOffset() {
        return -1;
    }

    /**
     * The offset as an integer value in milliseconds that indicates the
     * time that the track event should be sent to the corresponding
     * tracking URI in the ad.
     */
    private int offsetAsPosition;
    
    /**
     * Returns the converted offset value in milliseconds.
     * 
     * @return The offset value in milliseconds.
     */
    public int getOffsetAsPosition() {
        // This is zero until parse() runs.
        return this.offsetAsPosition;
    }

    /**
     * The url value as a string.
     */
    private String text;
    
    public String getText() {
        return this.text;
    }

    /**
     * The url value as a URI.
     */
    private URI textAsUri;
    
    public URI getTextAsUri() {
        return this.textAsUri;
    }

    public Tracking(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public final void parse() throws XmlPullParserException {
        // parse the attributes.
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String attributeName = xpp.getAttributeName(i);
            String attributeValue = xpp.getAttributeValue(i);

            if (attributeName.equals("event")) {
                this.event = attributeValue;
            }
            else if (attributeName.equals("offset")) {
                this.offset = attributeValue;
            }
            else {
                processUnexpectedAttribute(attributeName);
            }
        }

        // Check for required attributes
        Map<String, String> requiredAttributes = new HashMap<String, String>();
        requiredAttributes.put("event", this.event);

        this.checkRequiredAttributes(requiredAttributes);

        // Validate
        validateType("Tracking", this.getEventAsEnum(), this.event);

        // Whole seconds are scaled to milliseconds, so an offset of 5 gives 5000. Above 2147483
        // seconds the product exceeds int range and wraps.
        this.offsetAsPosition = validateInt("Tracking", "offset", this.offset, false, 0) * 1000;

        // Attributes are read above because they are only available while the parser sits on the
        // START_TAG. This call moves past it to the element text.
        int eventType = getNextTextEvent();

        this.text = getXppText();
        this.textAsUri = validateUri("Tracking", this.text);

        finish(eventType, "Tracking");
    }

    /**
     * Returns the Tracking element as a {@link Tracking.Type} enum instance.
     *
     * @return The Tracking element as an enum value.
     */
    public Type getEventAsEnum() {
        // This is computed on each call, and a null or unrecognised event yields UNSUPPORTED.
        return Type.getType(this.event);
    }
}
