/*
 * Holds an integer starting index, zero by default, and renders it as a StartingIndex element
 * containing its decimal text.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class StartingIndex {
    public static final String STARTING_INDEX_KEY = "StartingIndex";
    public int startingIndex = 0;

    public StartingIndex() {
    }

    public StartingIndex(int startingIndex) {
        this.startingIndex = startingIndex;
    }

    public String toXml() {
        return buildXml(false);
    }

    /**
     * Values are not range-checked: -1 renders as the text -1. toXml passes false as the escape
     * flag.
     */
    public String buildXml(boolean escape) {
        return XmlTags.element(STARTING_INDEX_KEY, null, String.valueOf(this.startingIndex), escape);
    }

    public int getStartingIndex() {
        return this.startingIndex;
    }

    public void setStartingIndex(int startingIndex) {
        this.startingIndex = startingIndex;
    }
}
