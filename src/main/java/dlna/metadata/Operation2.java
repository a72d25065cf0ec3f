/*
 * Carries one operation keyword and writes it as an Operation XML element; the constants list the
 * keywords this code defines.
 */
package dlna.metadata;

import app.soap.XmlTags;

// Operation
public class Operation2 {
    public static final String ELEMENT_NAME = "Operation";
    /**
     * Playback control keywords, from play through captionchange, used as the element text.
     */
    public static final String PLAY = "play";
    public static final String RESUME_PLAY = "resumeplay";
    public static final String FAST_PLAY = "fastplay";
    public static final String TIME_SEARCH = "timesearch";
    public static final String FLASH_PLUS = "flashplus";
    public static final String FLASH_MINUS = "flashminus";
    public static final String SKIP_NEXT = "skipnext";
    public static final String SKIP_PREV = "skipprev";
    public static final String SKIP_PREV_PREV = "skipprevprev";
    public static final String FAST_FORWARD = "fastforward";
    public static final String FAST_BACKWARD = "fastbackward";
    public static final String PAUSE = "pause";
    public static final String STOP = "stop";
    public static final String AUDIO_CHANGE = "audiochange";
    public static final String CAPTION_CHANGE = "captionchange";
    /**
     * on and off are defined alongside the other keywords and are stored and rendered the same
     * way.
     */
    public static final String ON = "on";
    public static final String OFF = "off";

    // フィールド
    public String operation = null;

    // コンストラクタ
    public Operation2() {}
    public Operation2(String operation) {
        setOperation(operation);
    }

    /**
     * Renders without escaping.
     */
    public String toXml() {
        return toXmlElement(false);
    }

    public String toXmlElement(boolean escapeXml) {
        // Any string can be set and is written as is; it is not checked against the constants
        // above, and null is passed through.
        return XmlTags.element(ELEMENT_NAME, null, this.operation, escapeXml);
    }

    public String getOperation() {
        return operation;
    }
    public void setOperation(String operation) {
        this.operation = operation;
    }
}
