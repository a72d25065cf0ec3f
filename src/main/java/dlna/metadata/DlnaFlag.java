/*
 * Wraps one boolean and renders it as a dlnaFlag element with no attributes, whose text is 1 when
 * the flag is set and 0 when clear.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class DlnaFlag {
    public boolean dlnaFlag = false;
    public static final String DLNA_FLAG_KEY = "dlnaFlag";
    public static final int ENABLED_VALUE = 1;
    public static final int DISABLED_VALUE = 0;

    public DlnaFlag() {
    }

    public DlnaFlag(boolean dlnaFlag) {
        setDlnaFlag(dlnaFlag);
    }

    /**
     * Passes false as the escape flag; call buildXml(true) for the other form. A new instance
     * renders as 0.
     */
    public String toXml() {
        return buildXml(false);
    }

    public String buildXml(boolean escape) {
        return XmlTags.element(DLNA_FLAG_KEY, null, this.dlnaFlag ? String.valueOf(ENABLED_VALUE) : String.valueOf(DISABLED_VALUE), escape);
    }

    public boolean isDlnaFlag() {
        return this.dlnaFlag;
    }

    public void setDlnaFlag(boolean dlnaFlag) {
        this.dlnaFlag = dlnaFlag;
    }
}
