/*
 * Parses a FetchLatestSrm response, the same operation name that FetchSrmRequest sends, and keeps
 * the text of the srmData element.
 */
package jp.co.prirolix.ka.kds;

import org.w3c.dom.Document;

public class FetchSrmResponse extends KdsResponse {

    private String srmData;

    public FetchSrmResponse(String respXml) {
        super("FetchLatestSrm", respXml);
    }

    public String getSrmData() {
        return this.srmData;
    }

    public void setSrmData(String data) {
        this.srmData = data;
    }

    @Override
    protected void parseOperationPart(Document doc) {
        // Null covers both a missing srmData element and an empty one, and either case aborts
        // construction.
        String data = getElementValue(doc, "srmData");
        if (data == null) {
            throw new IllegalArgumentException("<srmData> is not found.");
        }
        this.srmData = data;
    }
}
