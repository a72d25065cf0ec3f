/*
 * Defines the action string and extra keys for a download request, and builds the intent for that
 * request, bound to one fixed package.
 */
package com.sonyericsson.dlna;

import android.content.Intent;

public final class DtcpDownloadIntents
{
    /**
     * The receiving component matches these strings exactly, so each value must stay exactly the
     * same as the one it expects.
     */
    public static final String ACTION_DTCP_IP_DOWNLOAD
                               = "com.sonyericsson.dlna.intent.action.DTCP_IP_DOWNLOAD";

    /**
     * The extra keys carry the content URI, target directory, device name, duration, file size,
     * item id, title, UDN and the update transfer flag.
     */
    public static final String EXTRA_DTCPIP_CONTENT_URI
                               = "com.sonyericsson.dlna.intent.extra.DTCPIP_CONTENT_URI";

    public static final String EXTRA_DTCPIP_DIR_PATH
                               = "com.sonyericsson.dlna.intent.extra.DTCPIP_DIR_PATH";

    public static final String EXTRA_DTCPIP_DEVICE_NAME
                               = "com.sonyericsson.dlna.intent.extra.DTCPIP_DEVICE_NAME";

    public static final String EXTRA_DTCPIP_DURATION
                               = "com.sonyericsson.dlna.intent.extra.DTCPIP_DURATION";

    public static final String EXTRA_DTCPIP_FILE_SIZE
                               = "com.sonyericsson.dlna.intent.extra.DTCPIP_FILE_SIZE";

    public static final String EXTRA_DTCPIP_ITEM_ID
                               = "com.sonyericsson.dlna.intent.extra.DTCPIP_ITEM_ID";

    public static final String EXTRA_DTCPIP_TITLE
                               = "com.sonyericsson.dlna.intent.extra.DTCPIP_TITLE";

    public static final String EXTRA_DTCPIP_UDN
                               = "com.sonyericsson.dlna.intent.extra.DTCPIP_UDN";

    public static final String EXTRA_DTCPIP_UPDATE_TRANSFER_FLAG
                               = "com.sonyericsson.dlna.intent.extra.DTCPIP_UPDATE_TRANSFER_FLAG";

    static public Intent createServiceIntent()
    {
        Intent intent = new Intent(ACTION_DTCP_IP_DOWNLOAD);
        // setPackage limits resolution to that package, which Android 5.0 and later require for
        // service intents. Only the action is set, so callers add the extras.
        intent.setPackage("com.velnenor.dlna");
        return intent;
    }
}
