/*
 * Models a media object and serialises it as an object XML element. The constructor routes all
 * five strings through initialize. Its setters always wrap type and format in helper objects, but
 * wrap recordDestination in a RecordDestination only when it is non-null. toXmlElement then writes
 * type, id and format as attributes, and the record destination and resource as child elements,
 * skipping any that are null.
 */
package dlna.metadata;

import app.soap.NameValuePair;
import app.soap.XmlTags;

import java.util.ArrayList;
import java.util.List;

/**
 * メディアオブジェクトを表すクラスです。
 */
public class MediaObject {
    public static final String ELEMENT_NAME = "object";

    /**
     * Nested holder for the type attribute value; it defaults to TITLE_TYPE when built without an
     * argument.
     */
    public static class ObjectType {
        public static final String ELEMENT_NAME = "type";

        // タイプ値
        public static final String TITLE_TYPE = "TITLE";
        public static final String LIVE_TYPE = "LIVE";

        // 属性 - タイプ
        public String value = TITLE_TYPE;

        public ObjectType() {}
        public ObjectType(String type) {
            setValue(type);
        }

        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
    }

    // フィールド
    public String id = null;
    /**
     * setType always stores a new ObjectType, even for a null type string, so this is non-null
     * after construction.
     */
    public ObjectType type = null;
    /**
     * Likewise setFormat always stores a new Format, even when the format string is null.
     */
    public Format format = null;
    public RecordDestination recordDestination;
    public String resource = null;

    /**
     * コンストラクタです。
     * @param id
     * @param type
     * @param format
     * @param recordDestination
     * @param resource
     */
    public MediaObject(String id, String type, String format, String recordDestination,
            String resource) {
        // initialize is final, so a subclass cannot change what this constructor does.
        initialize(id, type, format, recordDestination, resource);
    }

    /**
     * XMLを返却します。
     * @return object 要素を表した文字列
     */
    public String toXml() {
        return toXmlElement(false);
    }

    /**
     * XMLを返却します。
     * @param escapeXml 属性値をXMLエスケープするかどうかを指定します。
     * @return object 要素を表した文字列
     */
    public String toXmlElement(boolean escapeXml) {
        // Attributes are added in the fixed order type, id, format.
        List<NameValuePair> attrs = new ArrayList<NameValuePair>();
        if (this.type != null) {
            // Because type is never null after construction, the type attribute is always present;
            // its value is null if a null type string was given.
            attrs.add(new NameValuePair("type", type.getValue()));
        }
        if (this.id != null) {
            attrs.add(new NameValuePair("id", id));
        }
        if (this.format != null) {
            attrs.add(new NameValuePair("format", format.getFormat()));
        }
        // Child content is built first and then passed to the outer element as its text.
        StringBuilder sb = new StringBuilder();
        if (this.recordDestination != null) {
            // The child element uses the same escapeXml flag as the outer element.
            sb.append(this.recordDestination.toXmlElement(escapeXml));
        }
        if (this.resource != null) {
            // The resource is emitted as a res child element after the record destination.
            sb.append(XmlTags.element("res", null, this.resource, escapeXml));
        }

        return XmlTags.element(ELEMENT_NAME, attrs, sb.toString(), escapeXml);
    }

    // ゲッター
    public String getId() {
        return id;
    }
    public ObjectType getType() {
        return type;
    }

    /**
     * Replaces every field, including setting recordDestination back to null when its id is null.
     */
    public final void initialize(String id, String type, String format, String recordDestination,
            String resource) {
        setId(id);
        setType(type);
        setFormat(format);
        setRecordDestination(recordDestination);
        setResource(resource);
    }

    // セッター
    public final void setFormat(String format) {
        this.format = new Format(format);
    }
    public final void setId(String id) {
        this.id = id;
    }
    public final void setRecordDestination(String recordDestinationId) {
        // A null id keeps recordDestination null, so toXmlElement omits the child; unlike type and
        // format, no wrapper is made around a null value.
        if (recordDestinationId != null) {
            this.recordDestination = new RecordDestination(recordDestinationId);
        } else {
            this.recordDestination = null;
        }
    }
    public final void setResource(String resource) {
        this.resource = resource;
    }
    public final void setType(String type) {
        this.type = new ObjectType(type);
    }
}
