/*
 * Stores a skip state as 0 or 1 and renders it as a SkipChannel element with that digit as its
 * text.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class SkipChannel {
    public static final int NOT_SKIPPED = 0;
    public static final String SKIP_CHANNEL_KEY = "SkipChannel";
    public static final int SKIPPED = 1;
    public int skipChannel = NOT_SKIPPED;

    public SkipChannel() {
    }

    /**
     * Goes through setSkipChannel, so the value is normalized to 0 or 1.
     */
    public SkipChannel(int skipChannel) {
        setSkipChannel(skipChannel);
    }

    public String toXml() {
        return buildXml(false);
    }

    public String buildXml(boolean escape) {
        return XmlTags.element(SKIP_CHANNEL_KEY, null, String.valueOf(this.skipChannel), escape);
    }

    public int getSkipChannel() {
        return this.skipChannel;
    }

    /**
     * Only exactly 1 sets SKIPPED; every other value, such as 2 or -1, becomes NOT_SKIPPED.
     */
    public void setSkipChannel(int skipChannel) {
        if (skipChannel == SKIPPED) {
            this.skipChannel = SKIPPED;
        } else {
            this.skipChannel = NOT_SKIPPED;
        }
    }
}
