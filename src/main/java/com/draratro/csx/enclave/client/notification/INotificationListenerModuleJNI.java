/*
 * Native calls that create, free, connect and change the ownership of listener objects, plus a
 * static entry point. That entry point turns an array of JSON strings into a JSONArray and hands
 * it to a listener's onNotify. Loading the class runs the module's native init once.
 */
package com.draratro.csx.enclave.client.notification;

import com.draratro.csx.enclave.proguard.Keep;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class INotificationListenerModuleJNI {
    public final static native long new_INotificationNativeListener();
    public final static native void delete_INotificationNativeListener(long jarg1);
    public final static native void INotificationNativeListener_director_connect(INotificationNativeListener obj, long cptr, boolean mem_own, boolean weak_global);
    public final static native void INotificationNativeListener_change_ownership(INotificationNativeListener obj, long cptr, boolean take_or_release);
    public final static native void INotificationNativeListener_onNotify(long jarg1, INotificationNativeListener jarg1_, int jarg2, String[] jarg3);
    static {
        swig_module_init();
    }

    /**
     * Entries that do not parse are skipped, so the array can shrink: three strings with a
     * malformed middle one give two objects. Elements must be non-null, because each one is
     * dereferenced.
     */
    @Keep
    public static void SwigDirector_INotificationNativeListener_onNotify(INotificationNativeListener self, int eventLevel, String[] notificationsArray) {
        JSONArray notifications = new JSONArray();
        for (int i = 0; i < notificationsArray.length; i++) {
            JSONObject notification = null;
            try {
                notification = new JSONObject(notificationsArray[i].toString());
            } catch (JSONException e) {
                continue;
            }
            notifications.put(notification);
        }
        self.onNotify(eventLevel, notifications);
    }

    private final static native void swig_module_init();
}
