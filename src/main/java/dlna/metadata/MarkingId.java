/*
 * Holds a marking ID string and renders it as a markingID XML element through XmlTags.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class MarkingId {
    public static final String ELEMENT_NAME = "markingID";

    // フィールド
    public String markingId = null;

    // コンストラクタ
    public MarkingId() {}
    public MarkingId(String markingId) {
        setMarkingId(markingId);
    }

    /**
     * Shortcut that renders the element without escaping.
     */
    public String toXml() {
        return toXmlElement(false);
    }

    public String toXmlElement(boolean escapeXml) {
        // No attributes are written, and a null markingId is passed straight through to
        // XmlTags.element as the content.
        return XmlTags.element(ELEMENT_NAME, null, this.markingId, escapeXml);
    }

    public String getMarkingId() {
        return markingId;
    }
    public void setMarkingId(String markingId) {
        this.markingId = markingId;
    }
}
