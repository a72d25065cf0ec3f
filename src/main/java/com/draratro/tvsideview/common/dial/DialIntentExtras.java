package com.draratro.tvsideview.common.dial;

/**
 * Keys for intent extras that carry a DIAL app's device and details. Sender and receiver must use
 * the same constants.
 */
public class DialIntentExtras {

    /**
     * Intent extra key for the device UUID.
     */
    public final static String EXTRA_UUID = "com.draratro.tvsideview.extra.UUID";

    /**
     * Intent extra key for the application ID.
     */
    public final static String EXTRA_APP_ID = "com.draratro.tvsideview.extra.APP_ID";

    /**
     * Intent extra key for the application name.
     */
    public final static String EXTRA_APP_NAME = "com.draratro.tvsideview.extra.APP_NAME";

    /**
     * Intent extra key for the application icon URL.
     */
    public final static String EXTRA_APP_ICON_URL = "com.draratro.tvsideview.extra.APP_ICON_URL";

    /**
     * Intent extra key for the show app detail flag.
     */
    public final static String EXTRA_APP_SHOW_DETAIL = "com.draratro.tvsideview.extra.APP_SHOW_DETAIL";

    /**
     * Intent extra key for the payload for the application.
     */
    public final static String EXTRA_APP_PAYLOAD = "com.draratro.tvsideview.extra.APP_PAYLOAD";
}
