/*
 * Holds MIME type string constants, with ALL_TYPES composed from WILDCARD.
 */
package app.common;

public class MimeTypes {

    public static final String WILDCARD = "*";

    public static final String ALL_TYPES = WILDCARD + "/" + WILDCARD;

    public static final String APPLICATION_XML = "application/xml";

    public static final String APPLICATION_ATOM_XML = "application/atom+xml";

    public static final String APPLICATION_XHTML_XML = "application/xhtml+xml";

    public static final String APPLICATION_SVG_XML = "application/svg+xml";

    public static final String APPLICATION_JSON = "application/json";

    public static final String FORM_URLENCODED = "application/x-www-form-urlencoded";

    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    public static final String TEXT_PLAIN = "text/plain";

    public static final String TEXT_XML = "text/xml";

    public static final String TEXT_HTML = "text/html";
}
