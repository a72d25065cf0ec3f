/*
 * Describes a portable video record and serialises it as a portableRecordFile XML element. Two
 * nested holders carry the transfer target and transfer path strings, each with its own default
 * and constants. Constructors and initialize set these through setters that always create fresh
 * holders. toXmlElement turns target and transferPath into attributes and index into the element
 * text, leaving the text out while index is -1.
 */
package dlna.metadata;

import app.soap.NameValuePair;
import app.soap.XmlTags;

import java.util.ArrayList;
import java.util.List;

/**
 * [ポータブルビデオ情報]を表すクラスです。
 */
public class PortableRecordFile {
    public static final String ELEMENT_NAME = "portableRecordFile";

    /**
     * Holder for the transferPath attribute; it defaults to NONE when constructed without a value.
     */
    public static class TransferPath {
        public static final String ELEMENT_NAME = "transferPath";

        // 転送経路
        public static final String PRESELECT = "preselect";
        public static final String IP = "IP";
        public static final String USB = "USB";
        public static final String IP_USB = "IP_USB";
        public static final String NONE = "none";

        // 属性 - 転送経路
        public String value = NONE;

        public TransferPath() {}
        public TransferPath(String transferPath) {
            setValue(transferPath);
        }

        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Holder for the target attribute; it defaults to WM when constructed without a value.
     */
    public static class TransferTarget {
        public static final String ELEMENT_NAME = "target";

        // 外部出力先ID
        public static final String PRESELECT = "preselect";
        public static final String WM = "WM";
        public static final String PSP = "PSP";
        public static final String MOB = "MOB";

        // 属性 - 外部出力先ID
        public String value = WM;

        public TransferTarget() {}
        public TransferTarget(String target) {
            setValue(target);
        }

        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
    }

    // フィールド
    public int index = -1;
    /**
     * Stays null after the no-argument constructor, in which case toXmlElement writes no target
     * attribute.
     */
    public TransferTarget target = null;
    public TransferPath transferPath = null;

    /**
     * コンストラクタです。
     */
    public PortableRecordFile() {}

    /**
     * コンストラクタです。
     * @param transferPath 転送条件の指定
     */
    public PortableRecordFile(String transferPath) {
        // The target is fixed to PRESELECT and index stays -1, so this form renders attributes but
        // no element text.
        setTarget(TransferTarget.PRESELECT);
        setTransferPath(transferPath);
    }

    /**
     * コンストラクタです。
     * @param index
     * @param target
     * @param transferPath
     */
    public PortableRecordFile(int index, String target, String transferPath) {
        // Same result as calling initialize on a freshly built object.
        initialize(index, target, transferPath);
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
        List<NameValuePair> attrs = new ArrayList<NameValuePair>();

        // The target attribute comes before transferPath in the attribute list.
        if (this.target != null) {
            attrs.add(new NameValuePair("target", this.target.getValue()));
        }
        if (this.transferPath != null) {
            attrs.add(new NameValuePair("transferPath", this.transferPath.getValue()));
        }

        // -1 is the no-value marker: index 3 gives the text 3, while index -1 gives null text; any
        // other negative number is written as it is.
        return XmlTags.element(ELEMENT_NAME, attrs,
                index != -1 ? String.valueOf(this.index) : null, escapeXml);
    }

    // ゲッター
    public TransferPath getTransferPath() {
        return transferPath;
    }
    public int getIndex() {
        return index;
    }
    public TransferTarget getTarget() {
        return target;
    }

    /**
     * Replaces all three fields; a null target or path string still produces a holder, so that
     * attribute is then written with a null value.
     */
    public void initialize(int index, String target, String transferPath) {
        setIndex(index);
        setTarget(target);
        setTransferPath(transferPath);
    }

    // セッター
    public void setIndex(int index) {
        this.index = index;
    }
    public void setTarget(String target) {
        // Always a new holder, so a TransferTarget obtained earlier from getTarget is no longer
        // tied to this object.
        this.target = new TransferTarget(target);
    }
    public void setTransferPath(String transferPath) {
        this.transferPath = new TransferPath(transferPath);
    }

}
