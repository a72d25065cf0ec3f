/*
 * Wraps one boolean and renders it as an isCapable element whose text is 1 when capable and 0
 * otherwise.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class IsCapable {
    public static final String IS_CAPABLE_KEY = "isCapable";
    public static final int TRUE_VALUE = 1;
    public static final int FALSE_VALUE = 0;
    public boolean capable = false;

    public IsCapable() {
    }

    public IsCapable(boolean capable) {
        setCapable(capable);
    }

    /**
     * Passes false as the escape flag; a new instance renders as 0.
     */
    public String toXml() {
        return buildXml(false);
    }

    public String buildXml(boolean escape) {
        return XmlTags.element(IS_CAPABLE_KEY, null, this.capable ? String.valueOf(TRUE_VALUE) : String.valueOf(FALSE_VALUE), escape);
    }

    public boolean isCapable() {
        return this.capable;
    }

    public void setCapable(boolean capable) {
        this.capable = capable;
    }
}
