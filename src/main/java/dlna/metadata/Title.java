/*
 * Holds a title string and renders it as a title XML element.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class Title {
    public static final String ELEMENT_NAME = "title";

    // フィールド
    public String title = null;

    // コンストラクタ
    public Title() {}
    public Title(String title) {
        setTitle(title);
    }

    /**
     * Escaping is off here; toXmlElement(true) asks XmlTags to escape.
     */
    public String toXml() {
        return toXmlElement(false);
    }

    public String toXmlElement(boolean escapeXml) {
        // A null title is passed through as null content.
        return XmlTags.element(ELEMENT_NAME, null, this.title, escapeXml);
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
