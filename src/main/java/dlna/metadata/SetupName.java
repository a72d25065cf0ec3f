/*
 * Holds a setup name string and renders it as a SetupName element with no attributes.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class SetupName {
    public static final int DISABLED_VALUE = 0;
    public static final int ENABLED_VALUE = 1;
    public static final String POST_META_RECORDER_ID_KEY = "postMetaRecorderID";
    public static final String REMOTE_ACCESS_PERMISSION_KEY = "remoteAccessPermission";
    public static final String SETUP_NAME_KEY = "SetupName";
    public String setupName = null;

    public SetupName() {
    }

    public SetupName(String setupName) {
        this.setupName = setupName;
    }

    public String toXml() {
        return buildXml(false);
    }

    /**
     * The name is passed unchanged as the element text; null content goes through as null, and
     * toXml passes false as the escape flag.
     */
    public String buildXml(boolean escape) {
        return XmlTags.element(SETUP_NAME_KEY, null, this.setupName, escape);
    }

    public String getSetupName() {
        return this.setupName;
    }

    public void setSetupName(String setupName) {
        this.setupName = setupName;
    }
}
