/*
 * Listens for device registered and unregistered broadcasts and, on either one, overwrites the
 * shared preference "my.keywords.dirty.flags" with an empty string. It also turns a map of section
 * loading flags into a JSON string and back. A null or empty map serializes to "", and "" or null
 * parses back to an empty map, so blanking the preference reads back as no flags at all.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratro.sel.espresso.common.AppConfig;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class DeviceChangeReceiver extends BroadcastReceiver {
    /**
     * Holds exactly the two actions onReceive accepts, so register the receiver with this filter
     * to get those broadcasts.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.tvsideview.connection.device.registered");
        filter.addAction("com.draratro.tvsideview.connection.device.unregistered");
        return filter;
    }

    /**
     * A map such as {broadcast=false} becomes the JSON object string {"broadcast":false}.
     */
    public static String serializeLoadingStates(HashMap<String, Boolean> loadingStates) {
        if (loadingStates != null && !loadingStates.isEmpty()) {
            return new JSONObject(loadingStates).toString();
        }

        return "";
    }

    /**
     * Gson needs the TypeToken to build a HashMap with Boolean values rather than a generic map.
     */
    public static HashMap<String, Boolean> parseLoadingStates(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            Type hashMapType = new TypeToken<HashMap<String, Boolean>>(){}.getType();
            return new Gson().fromJson(jsonString, hashMapType);
        }
        return new HashMap<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Repeats the filter's check, because the receiver may also be registered with some other
        // filter.
        if (action == null || !(
                action.equals("com.draratro.tvsideview.connection.device.registered") ||
                        action.equals("com.draratro.tvsideview.connection.device.unregistered")
        )) {
            return;
        }

        // apply() writes the preference asynchronously and does not report whether the write
        // succeeded.
        AppConfig.getSharedPreference().edit().putString("my.keywords.dirty.flags", "").apply();
    }
}
