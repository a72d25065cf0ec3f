package dlna.metadata;

import app.soap.XmlTags;

/**
 * Written exactly as given; unlike the boolean flags, it is not converted to "1" or "0".
 */
public class TitleAutoRemoveFlag {
    public static final String TITLE_AUTO_REMOVE_FLAG_KEY = "titleAutoRemoveFlag";
    public String titleAutoRemoveFlag = null;

    public TitleAutoRemoveFlag() {
    }

    public TitleAutoRemoveFlag(String str) {
        setTitleAutoRemoveFlag(str);
    }

    public String toXml() {
        return buildXml(false);
    }

    public String buildXml(boolean z) {
        return XmlTags.element(TITLE_AUTO_REMOVE_FLAG_KEY, null, this.titleAutoRemoveFlag, z);
    }

    public String getTitleAutoRemoveFlag() {
        return this.titleAutoRemoveFlag;
    }

    public void setTitleAutoRemoveFlag(String str) {
        this.titleAutoRemoveFlag = str;
    }
}
