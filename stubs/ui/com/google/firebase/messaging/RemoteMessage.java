package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN (see {@link FirebaseMessagingService}): a push message with its data payload.
 */
public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = new HashMap<String, String>(data);
    }

    public Map<String, String> getData() {
        return mData;
    }
}
