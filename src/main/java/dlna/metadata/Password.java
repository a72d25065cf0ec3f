/*
 * Wraps a password string and renders it as a password XML element.
 */
package dlna.metadata;

import app.soap.XmlTags;

/**
 * パスワードを表すクラスです。
 */
public class Password {
    public static final String ELEMENT_NAME = "password";

    // フィールド
    public String password;

    //コンストラクタ
    public Password(String password) {
        this.password = password;
    }

    /**
     * Calls toXmlElement with escaping turned off, so the text goes to XmlTags unescaped.
     */
    public String toXml() {
        return toXmlElement(false);
    }

    public String toXmlElement(boolean escapeXml) {
        return XmlTags.element(ELEMENT_NAME, null, this.password, escapeXml);
    }

    public String getPassword() {
        return password;
    }
}
