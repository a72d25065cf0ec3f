/*
 * Holds one id string that can be rendered under two element names, TitleID or Id.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class TitleId {
    public static final String TITLE_ID_ELEMENT = "TitleID";
    public static final String ID_ELEMENT = "Id";

    public String id;

    /**
     * コンストラクタ
     */
    public TitleId(){
        this.id = null;
    }

    /**
     * コンストラクタ
     */
    public TitleId(String id){
        this.id = id;
    }

    /**
     * Id element without escaping.
     */
    public String idXml(){
        return idElement(false);
    }

    public String idElement(boolean escapeXml){
        // Both element forms read the same id field, so they always carry the same content.
        return XmlTags.element(ID_ELEMENT, null, this.id, escapeXml);
    }

    /**
     * TitleID element without escaping.
     */
    public String titleIdXml(){
        return titleIdElement(false);
    }

    public String titleIdElement(boolean escapeXml){
        return XmlTags.element(TITLE_ID_ELEMENT, null, this.id, escapeXml);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
