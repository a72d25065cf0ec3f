/*
 * Wraps a record schedule id string for rendering as a RecordScheduleID XML element.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class RecordScheduleId {
    public static final String ELEMENT_NAME = "RecordScheduleID";


    public String id;

    /**
     * コンストラクタ
     */
    public RecordScheduleId(){
        // The no-argument form leaves id null.
        this.id = null;
    }

    /**
     * コンストラクタ
     */
    public RecordScheduleId(String id){
        this.id = id;
    }

    public String toXml(){
        return toXmlElement(false);
    }

    public String toXmlElement(boolean escapeXml){
        // No attributes are written, and escapeXml is passed through to XmlTags.
        return XmlTags.element(ELEMENT_NAME, null, this.id, escapeXml);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
