/*
 * Parses a FetchProductExtension response and stores the text of the first extension element for
 * getExtension.
 */
package jp.co.prirolix.ka.kds;

import org.w3c.dom.Document;

public class FetchProductExtensionResponse extends KdsResponse {

    private String extension;

    public FetchProductExtensionResponse(String respXml) {
        super("FetchProductExtension", respXml);
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String ext) {
        this.extension = ext;
    }

    @Override
    protected void parseOperationPart(Document doc) {
        // Both an absent extension element and one whose first child is not text, such as an empty
        // element, give null here, and either one fails the whole construction.
        String ext = getElementValue(doc, "extension");
        if (ext == null) {
            throw new IllegalArgumentException("<extension> is not found.");
        }
        this.extension = ext;
    }
}
