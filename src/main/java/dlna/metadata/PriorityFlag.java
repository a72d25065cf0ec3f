/*
 * Holds a boolean priority flag and writes it as a priorityFlag XML element.
 */
package dlna.metadata;

import app.soap.XmlTags;

/**
 * 優先フラグを表すクラスです。
 */
public class PriorityFlag {
    public static final String ELEMENT_NAME = "priorityFlag";
    /**
     * Numeric forms used as the XML text for true and false.
     */
    public static final int TRUE_VALUE = 1;
    public static final int FALSE_VALUE = 0;

    // フィールド
    public boolean priority = false;

    // コンストラクタ
    public PriorityFlag() {}
    public PriorityFlag(boolean priority) {
        setPriority(priority);
    }

    /**
     * XMLを返却します。
     * @return xml文字列
     */
    public String toXml() {
        return toXmlElement(false);
    }

    /**
     * XMLを返却します。
     * @param escapeXml 属性値をXMLエスケープするかどうかを指定します。
     * @return xml文字列
     */
    public String toXmlElement(boolean escapeXml) {
        // The boolean becomes TRUE_VALUE or FALSE_VALUE through String.valueOf, so the default
        // false renders as 0 and setPriority(true) renders as 1.
        return XmlTags.element(
                ELEMENT_NAME,
                null,
                isPriority() ? String.valueOf(TRUE_VALUE) : String.valueOf(FALSE_VALUE),
                escapeXml);
    }

    // ゲッター
    public boolean isPriority() {
        return priority;
    }
    // セッター
    public void setPriority(boolean priority) {
        this.priority = priority;
    }
}
