/*
 * Builds XML tag strings in either literal or entity-escaped form, chosen by one escape flag. The
 * escaped form, such as "&lt;/b&gt;" for closeTag("b", true), reads as literal markup when placed
 * in the text of another XML document. element joins openTag, the text and closeTag, and every
 * angle bracket goes through pickEscaped.
 */
package app.soap;

import java.util.List;

public class XmlTags {

    public static final String OPEN_ANGLE = "<";
    public static final String ESCAPED_OPEN_ANGLE = "&lt;";
    public static final String CLOSE_ANGLE = ">";
    public static final String ESCAPED_CLOSE_ANGLE = "&gt;";
    public static final String AMPERSAND = "&";
    public static final String ESCAPED_AMPERSAND = "&amp;";
    public static final String QUOTE = "\"";
    public static final String ESCAPED_QUOTE = "&quot;";
    public static final String APOSTROPHE = "'";
    public static final String ESCAPED_APOSTROPHE = "&apos;";

    public static String escapedAmpersand(boolean escape) {
        return pickEscaped(AMPERSAND, ESCAPED_AMPERSAND, escape);
    }

    public static String escapedApostrophe(boolean escape) {
        return pickEscaped(APOSTROPHE, ESCAPED_APOSTROPHE, escape);
    }

    /**
     * Text is appended as given and never escaped. Null text gives an empty element: element("a",
     * null, null, false) is "<a></a>", and with escape true it is "&lt;a&gt;&lt;/a&gt;".
     */
    public static String element(String name, List<NameValuePair> attrs, String text, boolean escape) {
        StringBuilder b = new StringBuilder();
        b.append(openTag(name, attrs, escape));
        if (text != null) b.append(text);
        b.append(closeTag(name, escape));
        return b.toString();
    }

    public static String closeTag(String name, boolean escape) {
        return openAngle(escape) + "/" + name + closeAngle(escape);
    }

    /**
     * Each attribute follows a single space and is formatted by NameValuePair.format with the same
     * flag. A null list gives a bare tag such as "<a>".
     */
    public static String openTag(String name, List<NameValuePair> attrs, boolean escape) {
        StringBuilder b = new StringBuilder();
        b.append(openAngle(escape)).append(name);
        if (attrs != null) {
            for (NameValuePair nvp : attrs) {
                b.append(" ").append(nvp.format(escape));
            }
        }
        return b.append(closeAngle(escape)).toString();
    }

    public static String closeAngle(boolean escape) {
        return pickEscaped(CLOSE_ANGLE, ESCAPED_CLOSE_ANGLE, escape);
    }

    public static String openAngle(boolean escape) {
        return pickEscaped(OPEN_ANGLE, ESCAPED_OPEN_ANGLE, escape);
    }

    public static String escapedQuote(boolean escape) {
        return pickEscaped(QUOTE, ESCAPED_QUOTE, escape);
    }

    public static String pickEscaped(String normal, String escaped, boolean escape) {
        return escape ? escaped : normal;
    }
}
