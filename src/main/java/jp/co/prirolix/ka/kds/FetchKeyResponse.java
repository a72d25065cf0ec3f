/*
 * Parses a FetchKey response and keeps the text of its keyData element, which callers read through
 * getKeyData.
 */
package jp.co.prirolix.ka.kds;

import org.w3c.dom.Document;

public class FetchKeyResponse extends KdsResponse {

    private String keyData;

    public FetchKeyResponse(String respXml) {
        super("FetchKey", respXml);
    }

    public String getKeyData() {
        return this.keyData;
    }

    public void setKeyData(String data) {
        this.keyData = data;
    }

    @Override
    protected void parseOperationPart(Document doc) {
        // A missing or empty keyData element gives null here. The exception thrown then reaches
        // callers wrapped by the KdsResponse constructor.
        String data = getElementValue(doc, "keyData");
        if (data == null) {
            throw new IllegalArgumentException("<keyData> is not found.");
        }
        this.keyData = data;
    }
}
