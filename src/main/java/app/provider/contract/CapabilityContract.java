/*
 * String constants naming a capability content provider: its authority, base URI, and the
 * dtv_services table with its channel_id column.
 */
package app.provider.contract;

public final class CapabilityContract {
    public static final String CONTENT_URI_BASE = "content://com.velnenor.video.capability/";
    public static final String PACKAGE_NAME = "com.velnenor.video.capability";

    public static class DtvServices {
        /**
         * Equals CONTENT_URI_BASE followed by TABLE_NAME.
         */
        public static final String CONTENT_URI = "content://com.velnenor.video.capability/dtv_services";
        public static final String TABLE_NAME = "dtv_services";

        public interface ChannelColumns {
            public static final String CHANNEL_ID = "channel_id";
        }
    }
}
