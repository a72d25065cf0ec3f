/*
 * Holds a boolean protect flag and writes it as a titleProtectFlag XML element.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class TitleProtectFlag {
    public static final String ELEMENT_NAME = "titleProtectFlag";
    /**
     * Text values written for true and false.
     */
    public static final int TRUE_VALUE = 1;
    public static final int FALSE_VALUE = 0;

    // フィールド
    public boolean protect = false;

    // コンストラクタ
    public TitleProtectFlag() {}
    public TitleProtectFlag(boolean protect) {
        setProtect(protect);
    }

    public String toXml() {
        return toXmlElement(false);
    }

    public String toXmlElement(boolean escapeXml) {
        // For example, setProtect(true) renders 1, while the default false renders 0.
        return XmlTags.element(
                ELEMENT_NAME,
                null,
                isProtect() ? String.valueOf(TRUE_VALUE) : String.valueOf(FALSE_VALUE),
                escapeXml);
    }

    public boolean isProtect() {
        return protect;
    }
    public void setProtect(boolean protect) {
        this.protect = protect;
    }
}
