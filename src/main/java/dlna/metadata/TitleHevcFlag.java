/*
 * Holds a boolean HEVC flag and writes it as a titleHevcFlag XML element.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class TitleHevcFlag {
    public static final String ELEMENT_NAME = "titleHevcFlag";
    /**
     * Text values written for true and false.
     */
    public static final int TRUE_VALUE = 1;
    public static final int FALSE_VALUE = 0;

    // フィールド
    public boolean hevc = false;

    public TitleHevcFlag() {}
    public TitleHevcFlag(boolean hevc) {
        setHevc(hevc);
    }

    public String toXml() {
        return toXmlElement(false);
    }

    public String toXmlElement(boolean escapeXml) {
        // For example, setHevc(true) renders the text 1, while the default false renders 0.
        return XmlTags.element(
                ELEMENT_NAME,
                null,
                isHevc() ? String.valueOf(TRUE_VALUE) : String.valueOf(FALSE_VALUE),
                escapeXml);
    }

    public boolean isHevc() {
        return hevc;
    }

    public void setHevc(boolean hevc) {
        this.hevc = hevc;
    }
}
