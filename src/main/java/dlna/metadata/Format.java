/*
 * Holds an optional format string, such as the MP4 constant, and renders it as a Format element
 * with no attributes.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class Format {
    public static final String FORMAT_KEY = "Format";
    public static final String FORMAT_NAME = "format";
    public static final String MP4_FORMAT = "MP4";
    public String format;

    public Format() {
        this.format = null;
    }

    public Format(String format) {
        this.format = format;
    }

    public String toXml() {
        return buildXml(false);
    }

    /**
     * Rendering replaces a null format with the empty string in the field itself, so the element
     * always has string content.
     */
    public String buildXml(boolean escape) {
        if (this.format == null) {
            this.format = "";
        }
        return XmlTags.element(FORMAT_KEY, null, this.format, escape);
    }

    /**
     * Never returns null: a null field reads as the empty string without changing the field.
     */
    public String getFormat() {
        String format = this.format;
        return format != null ? format : "";
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
