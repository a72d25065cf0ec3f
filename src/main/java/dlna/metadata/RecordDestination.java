/*
 * Holds a recording destination id and renders it as a recordDestinationID XML element.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class RecordDestination {
    public static final String ELEMENT_NAME = "recordDestinationID";

    /**
     * Destination id values defined here; setId still takes any string.
     */
    public static final String HDD = "HDD";
    public static final String USB_HDD = "USBHDD";
    public static final String BD = "BD";

    // フィールド
    public String id = null;

    // コンストラクタ
    public RecordDestination() {}

    public RecordDestination(String id) {
        setId(id);
    }

    public String toXml() {
        return toXmlElement(false);
    }

    public String toXmlElement(boolean escapeXml) {
        // A null id is handed unchanged to XmlTags.element as content; MediaObject does not create
        // this object for a null id.
        return XmlTags.element(
                ELEMENT_NAME,
                null,
                this.id,
                escapeXml);
    }

    // ゲッター
    public String getId() {
        return id;
    }
    // セッター
    public void setId(String id) {
        this.id = id;
    }
}
