/*
 * Parses a GetUtcTime response and keeps the time element as raw text. Nothing here converts it
 * into a date.
 */
package jp.co.prirolix.ka.kds;

import org.w3c.dom.Document;

public class GetUtcTimeResponse extends KdsResponse {

    private String time;

    public GetUtcTimeResponse(String respXml) {
        super("GetUtcTime", respXml);
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    protected void parseOperationPart(Document doc) {
        // Throwing here also fails the KdsResponse constructor, so no instance exists without a
        // time.
        String time = getElementValue(doc, "time");
        if (time == null) {
            throw new IllegalArgumentException("<time> is not found.");
        }

        this.time = time;
    }
}
