/*
 * Holds a boolean new-title flag and writes it as a titleNewFlag XML element.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class TitleNewFlag {
    public static final String ELEMENT_NAME = "titleNewFlag";
    /**
     * Numeric forms used as the XML text.
     */
    public static final int TRUE_VALUE = 1;
    public static final int FALSE_VALUE = 0;

    // フィールド
    public boolean newFlag = false;

    // コンストラクタ
    public TitleNewFlag() {}
    public TitleNewFlag(boolean newFlag) {
        setNewFlag(newFlag);
    }

    public String toXml() {
        return toXmlElement(false);
    }

    public String toXmlElement(boolean escapeXml) {
        // true gives the text 1 and false gives 0; a fresh instance is false, so it renders 0.
        return XmlTags.element(
                ELEMENT_NAME,
                null,
                isNewFlag() ? String.valueOf(TRUE_VALUE) : String.valueOf(FALSE_VALUE),
                escapeXml);
    }

    public boolean isNewFlag() {
        return newFlag;
    }
    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }
}
