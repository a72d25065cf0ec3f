/*
 * Holds an auto-remove flag as a string and renders it as a titleAutoRemoveFlag element; ItemNode
 * writes this element into an item's content.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class TitleAutoRemoveFlag {
    public static final String TITLE_AUTO_REMOVE_FLAG_KEY = "titleAutoRemoveFlag";
    public String titleAutoRemoveFlag = null;

    public TitleAutoRemoveFlag() {
    }

    public TitleAutoRemoveFlag(String titleAutoRemoveFlag) {
        setTitleAutoRemoveFlag(titleAutoRemoveFlag);
    }

    public String toXml() {
        return buildXml(false);
    }

    /**
     * The string is written as given, with no mapping to 1 or 0 as in the boolean flag classes; a
     * null flag passes null content.
     */
    public String buildXml(boolean escape) {
        return XmlTags.element(TITLE_AUTO_REMOVE_FLAG_KEY, null, this.titleAutoRemoveFlag, escape);
    }

    public String getTitleAutoRemoveFlag() {
        return this.titleAutoRemoveFlag;
    }

    public void setTitleAutoRemoveFlag(String titleAutoRemoveFlag) {
        this.titleAutoRemoveFlag = titleAutoRemoveFlag;
    }
}
