/*
 * A CersClient whose register and enqueueKey overrides do no work. Each writes StatusCode.OK into
 * the caller's status holder and returns true, so callers see success.
 */
package com.draratro.tvsideview.common.unr.cers;

import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.ircc.KeyData;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.unr.NotificationStatus;

public class DemoClient extends CersClient {

    /**
     * Fixed name and id strings for this client, kept as public constants for callers to use.
     */
    public static final String DEMO_NAME = "Demo Player";
    public static final String DEMO_UUID = "uuid:com.draratro.tvsideview.unr.demo";


    public DemoClient() {
    	super("", "", "", "", "");
    }

    @Override
    public boolean register(String uid, boolean askUserPermission, NotificationStatus status) {
        // The OK code is written before returning true, so a caller that reads the holder sees
        // success. The holder must not be null.
        status.setStatusCode(StatusCode.OK);
        return true;
    }

    @Override
    public boolean enqueueKey(KeyData key, Control control, int mode, NotificationStatus notificationStatusHolder) {
        // The key, control and mode are ignored. Only the holder's status code changes.
        notificationStatusHolder.setStatusCode(StatusCode.OK);
        return true;
    }

}
