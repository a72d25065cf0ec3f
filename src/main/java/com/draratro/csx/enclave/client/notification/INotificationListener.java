/*
 * Callback that receives an event level and the notifications as a JSONArray.
 */
package com.draratro.csx.enclave.client.notification;

import org.json.JSONArray;

public interface INotificationListener {
    public abstract void onNotify(int eventLevel, JSONArray notifications);
}
