/*
 * Holds a position value in units and renders it as a Position XML element.
 */
package dlna.metadata;

import app.soap.XmlTags;

/**
 * ポジションを表すクラスです。
 */
public class PositionUnits {

    /**
     * Number of ticks in one unit, used by toTicks.
     */
    public static final int TICKS_PER_UNIT = 45000;

    public static final String ELEMENT_NAME = "Position";

    // フィールド
    public int value = 0;

    // コンストラクタ
    public PositionUnits() {
    }

    public PositionUnits(int value) {
        setValue(value);
    }

    public static int toTicks(int value) {
        // For example, 2 units give 90000 ticks; int arithmetic overflows once value exceeds
        // 47721.
        return value * TICKS_PER_UNIT;
    }

    public String toXml() {
        return toXmlElement(false);
    }

    public String toXmlElement(boolean escapeXml) {
        // The value is written in units, not converted to ticks.
        return XmlTags.element(
                ELEMENT_NAME,
                null,
                String.valueOf(value),
                escapeXml);
    }

    // ゲッター
    public int getValue() {
        return value;
    }

    // セッター
    public void setValue(int value) {
        this.value = value;
    }

}
