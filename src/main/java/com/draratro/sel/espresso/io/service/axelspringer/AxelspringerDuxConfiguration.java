/*
 * Holds a remotely fetched channel configuration as one process-wide JSON object and exposes its
 * top-level channels as an id-to-name map. asynchronousUpdate runs download and then load on a
 * shared executor thread. download fetches the JSON through
 * AxelspringerDuxConfigurationDownloader, and save stores its text plus a timestamp in a private
 * SharedPreferences file. load then parses the stored text back into mRawJSONConfig, and until a
 * load succeeds get1stLayerChannelMap returns null.
 */
package com.draratro.sel.espresso.io.service.axelspringer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.draratro.sel.espresso.util.JSONArrayExt;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.HashMap;

import org.json.JSONException;

public class AxelspringerDuxConfiguration {

    private final String TAG = AxelspringerDuxConfiguration.class.getSimpleName();


    private final long CONTENT_VALIDITY_PERIOD_MSECS = 6 * 3600 * 1000;    //6hours

    private final String AXELSPRINGER_DUX_SHARED_PREFERENCES = "axel_dux";
    private final String AXELSPRINGER_CONF_PREF = "axelspringerconfig";
    private final String AXELSPRINGER_LAST_PUBLISHED_SUFFIX = "axel_last_published";
    private final String CONF_TOPCHANNEL_STRING = "top_channel";
    private final String CONF_ID_STRING = "id";
    private final String CONF_NAME_STRING = "name";

    /**
     * Shared instance returned by getInstance; the constructor is public, so any other instance
     * keeps its own separate config.
     */
    private static final AxelspringerDuxConfiguration sINSTANCE = new AxelspringerDuxConfiguration();

    /**
     * Parsed configuration; null until load parses a stored string, and replaced on the background
     * thread of asynchronousUpdate.
     */
    private JSONObjectExt mRawJSONConfig;

    public static AxelspringerDuxConfiguration getInstance() {
        return sINSTANCE;
    }

    public AxelspringerDuxConfiguration() {
        mRawJSONConfig = null;
    }

    /**
     * Builds a fresh map from each entry of the top_channel array, keyed by id with the name as
     * value. A repeated id keeps the last name, so [{id:"1",name:"A"},{id:"1",name:"B"}] yields
     * {1=B}. Returns null when no config has been loaded.
     */
    public HashMap<String, String> get1stLayerChannelMap() {
        HashMap<String, String> ret = null;

        if (null == mRawJSONConfig)
            return ret;

        DevLog.d(TAG, "get1stLayerChannelMap() - rawJSON : " + mRawJSONConfig.toString());

        JSONArrayExt jsaTopChannel = mRawJSONConfig.getJSONArray(CONF_TOPCHANNEL_STRING);
        ret = new HashMap<String, String>();
        for (int idx = 0; idx < jsaTopChannel.length(); idx++) {
            JSONObjectExt jsoChannel = jsaTopChannel.getJSONObject(idx);
            ret.put(jsoChannel.getString(CONF_ID_STRING), jsoChannel.getString(CONF_NAME_STRING));
        }

        return ret;
    }

    public void asynchronousUpdate(final Context context) {
        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Order matters because load reads what download just saved; if download yields
                // nothing, save writes nothing and load re-reads the previously stored config.
                if (null != context) {
                    download(context);
                    load(context);
                }
                return null;
            }
        };
        async.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    private void setLastPublishedTime(Context context, long time) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(AXELSPRINGER_DUX_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously on this thread and returns only after the value is
        // persisted.
        editor.putLong(AXELSPRINGER_LAST_PUBLISHED_SUFFIX, time).commit();
    }

    final void load(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(AXELSPRINGER_DUX_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String str = prefs.getString(AXELSPRINGER_CONF_PREF, null);

        // A missing or empty stored string, or one that fails to parse, leaves the current
        // mRawJSONConfig unchanged.
        if (!TextUtils.isEmpty(str)) {
            try {
                mRawJSONConfig = new JSONObjectExt(str);
            } catch (JSONException e) {
                DevLog.e(TAG, "[JSONException] : " + e.getMessage());
            }
        }
    }

    private void save(Context context, JSONObjectExt conf) {
        if (null != conf) {

            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(AXELSPRINGER_DUX_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(AXELSPRINGER_CONF_PREF, conf.toString());

            // apply updates the in-memory preferences at once and writes to disk later, so the
            // load that follows in asynchronousUpdate already sees the new string.
            editor.apply();

            // commit lastpublishedtime if there was no exception
            setLastPublishedTime(context, System.currentTimeMillis());
        }
    }

    final void download(Context context) {
        DevLog.d(TAG, "downloading new configuration");
        save(context, new AxelspringerDuxConfigurationDownloader(context).get());
    }
}
