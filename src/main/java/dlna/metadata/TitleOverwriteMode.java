/*
 * Holds an overwrite mode string and renders it as a titleOverwriteMode XML element.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class TitleOverwriteMode {
    public static final String ELEMENT_NAME = "titleOverwriteMode";

    // フィールド
    public String overwriteMode = null;

    // コンストラクタ
    public TitleOverwriteMode() {}
    public TitleOverwriteMode(String overwriteMode) {
        setOverwriteMode(overwriteMode);
    }

    /**
     * Unescaped form of toXmlElement.
     */
    public String toXml() {
        return toXmlElement(false);
    }

    public String toXmlElement(boolean escapeXml) {
        // The mode string is passed through as it is, null included; no value is checked here.
        return XmlTags.element(ELEMENT_NAME, null, this.overwriteMode, escapeXml);
    }

    public String getOverwriteMode() {
        return overwriteMode;
    }
    public void setOverwriteMode(String overwriteMode) {
        this.overwriteMode = overwriteMode;
    }
}
