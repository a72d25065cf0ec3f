/*
 * Mutable name and value pair, used by SoapClient as an XML attribute entry and rendered by
 * format.
 */
package app.soap;

public class NameValuePair {

    public String name;

    public String value;

    public NameValuePair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public NameValuePair() {
        this.name = null;
        this.value = null;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    /**
     * With q as the quote from XmlTags.escapedQuote, name a and value b give a=qbq. A null name or
     * value appears as the text null.
     */
    public String format(boolean isEscape) {
        return name + "=" + XmlTags.escapedQuote(isEscape) + value + XmlTags.escapedQuote(isEscape);
    }
}
