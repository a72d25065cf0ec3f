package app.player;

/**
 * Ids of the notifications posted for transfers and downloads to the phone.
 */
public final class Notifications {

    private Notifications() {
    }

    public static final class Ids {
        /** The foreground notification kept while a wireless transfer session runs. */
        public static final int WIRELESS_TRANSFER = 1001;
    }

    public static final class NotificationIds {
        /** The progress of the running download; the user may dismiss it. */
        public static final int DOWNLOAD_PROGRESS = 1002;
        /** The result (done or failed) of the downloads; a new result replaces the last. */
        public static final int DOWNLOAD_RESULT = 1003;
    }
}
