/*
 * Wraps one boolean and renders it as an isAvailable element whose text is 1 when available and 0
 * otherwise.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class IsAvailable {
    public static final int FALSE_VALUE = 0;
    public static final String IS_AVAILABLE_KEY = "isAvailable";
    public static final int TRUE_VALUE = 1;
    public boolean available = false;

    public IsAvailable() {
    }

    public IsAvailable(boolean available) {
        setAvailable(available);
    }

    /**
     * Passes false as the escape flag; a new instance renders as 0.
     */
    public String toXml() {
        return buildXml(false);
    }

    public String buildXml(boolean escape) {
        return XmlTags.element(IS_AVAILABLE_KEY, null, this.available ? String.valueOf(TRUE_VALUE) : String.valueOf(FALSE_VALUE), escape);
    }

    public boolean isAvailable() {
        return this.available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
