/*
 * Works out which description URL and DIAL URL a device at a given host answers on, by trying
 * candidate paths from a JSON configuration in turn. startDetection loads the configuration on a
 * new thread, from a remote download, then saved preferences, then a bundled asset. It turns that
 * configuration into a list of PathCandidate entries. Every step works on the head of mCandidates:
 * the detection callbacks either drop the head or, once a record is found, walk its DIAL URLs the
 * same way, head first. Each outcome reaches the PathResolveListener on the UI thread through the
 * notify methods.
 */
package com.draratro.tvsideview.common.connection;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.network.IPAddressFormatException;
import com.draratro.txp.http.HttpClient;
import com.draratro.txp.http.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicePathResolver {
    public static final String TAG = "l";

    public static final String PATH_CONF_URL =
            "http://config.example/TVCompanion/device/path_conf.json";
    public static final String PATHS_KEY = "paths";
    public static final String DESCRIPTION_PATH_KEY = "description_path";
    public static final String DIAL_PATHS_KEY = "dial_paths";
    public static final String DIAL_PATH_KEY = "dial_path";
    public static final String HTTP_SCHEME = "http://";

    public static final int CONNECT_TIMEOUT = 5 * 1000; // 5sec
    public static final int READ_TIMEOUT = 10 * 1000; // 10sec

    public static final String PREFS_NAME = "devicePathsPreferences";
    public static final String PREFS_CONF_KEY = "devicePathsConf";
    public static final String ASSET_PATH_CONF = "device/path_conf.json";

    public final Activity mActivity;
    public JSONObject mPathConf;
    /**
     * Candidates still to try, in configuration order; index 0 is the one under test and is
     * removed once it is ruled out.
     */
    public ArrayList<PathCandidate> mCandidates;
    public PathResolveListener mListener;
    public DeviceConnectionManager mConnMgr;

    /**
     * Set by stopDetection; loadCandidates checks it only after building the candidate list, so a
     * stop during the configuration download skips the probing but not the download.
     */
    public boolean mSkipDetection;
    /**
     * Becomes true once detection of any candidate reports onNotFound; finishDetection then asks
     * for a selection instead of reporting not found.
     */
    public boolean mMapContains = false;

    public DevicePathResolver(Activity activity) {
        mActivity = activity;
    }
    /**
     * Clears both flags and moves loading to a new thread, which keeps the blocking configuration
     * download and file reads off the caller's thread. The listener is replaced on every run, and
     * the method throws when the resolver was built with a null activity.
     */
    public void startDetection(String hostname, PathResolveListener listener)
            throws IllegalStateException {
        if (mActivity == null) {
            throw new IllegalStateException("mActivity is Null");
        }

        mListener = listener;
        mSkipDetection = false;
        mMapContains = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadCandidates(hostname);
            }
        }).start();
    }

    /**
     * Restarts detection on the application's connection helper and sets the skip flag; no
     * listener callback is sent from here.
     */
    public void stopDetection() throws IllegalStateException {
        if (mActivity == null) {
            throw new IllegalStateException("mActivity is Null");
        }

        TvSideViewApplication tvSideView =
                (TvSideViewApplication) mActivity.getApplicationContext();
        tvSideView.getConnectionHelper().restartDetection();
        mSkipDetection = true;
    }

    /**
     * Drops the first DIAL URL of the current candidate and tries the next one; when the list runs
     * out, connectNextHost reports the device as found without a DIAL path.
     */
    public final void removeFirstPath() {
        mCandidates.get(0).mDialUrls.remove(0);
        connectNextHost();
    }

    /**
     * Discards the current candidate and probes the next; with none left, finishDetection reports
     * the result.
     */
    public final void skipCandidate() {
        mCandidates.remove(0);
        detectNextDevice();
    }

    /**
     * An empty DIAL list still counts as success, and the record stored by onRecordFound is
     * reported as it is. Otherwise it connects to the first URL with the read timeout, and a
     * malformed address ends the run with onError.
     */
    public final void connectNextHost() {
        if (mCandidates.get(0).mDialUrls.isEmpty()) {
            notifyDeviceFound();
            return;
        }
        try {
            mConnMgr.connect(mCandidates.get(0).mDialUrls.get(0), READ_TIMEOUT, mConnectCallback);
        } catch (IPAddressFormatException e) {
            notifyError();
            return;
        }
    }

    /**
     * Probes the head candidate's description URL with the read timeout; an empty list ends the
     * run, and a malformed address ends it with onError.
     */
    public final void detectNextDevice() {
        if (mCandidates.isEmpty()) {
            finishDetection();
            return;
        }
        try {
            mConnMgr.detectDevice(mCandidates.get(0).mDescriptionUrl,
                                    READ_TIMEOUT, mConnDetectCallback);
        } catch (IPAddressFormatException e) {
            notifyError();
            return;
        }
    }

    /**
     * onStarted moves on to the next DIAL URL, while onSuccess uses the URL that is still at the
     * head of the list.
     */
    public final DeviceDetectionAssistant.ConnectStatusCallback mConnectCallback =
            new DeviceDetectionAssistant.ConnectStatusCallback() {
        @Override
        public void onStarted() {
            removeFirstPath();
        }

        @Override
        public void onSuccess() {
            DeviceRecord rec = mCandidates.get(0).mDevice;
            rec.setDialDescriptionPath(":" +
                mCandidates.get(0).mDialUrls.get(0).split("\\:")[2]);
            notifyDeviceFound();
        }
        @Override
        public void onCanceled() {
            notifyCanceled();
        }

    };

    public final DeviceDetectionAssistant.ConnectionCallback mConnDetectCallback =
                new DeviceDetectionAssistant.ConnectionCallback() {
        @Override
        public void onRecordFound(DeviceRecord rec) {
            // Stores the record so notifyDeviceFound can report it later, then starts on this
            // candidate's DIAL URLs.
            mCandidates.get(0).setDevice(rec);
            connectNextHost();
        }

        @Override
        public void onConnected() {
            skipCandidate();
        }

        @Override
        public void onNotFound() {
            // Records that a candidate answered onNotFound before moving on; onConnected moves on
            // without setting the flag.
            mMapContains = true;
            skipCandidate();
        }

        @Override
        public void onCanceled() {
            notifyCanceled();
        }
    };

    public final ArrayList<String> buildDialUrls(String ip, JSONObject obj) {
        ArrayList<String> candidates = new ArrayList<>();

        JSONObject dialPaths = null;
        try {
            dialPaths = obj.getJSONObject(DIAL_PATHS_KEY);
        } catch (JSONException e) {}

        if (dialPaths != null) {
            JSONArray names = dialPaths.names();
            // names() is null for an empty object, which the loop condition treats as zero
            // entries.
            for (int index = 0; names != null && index < names.length(); index++) {
                String path = null;
                try {
                    path = dialPaths.getString(names.getString(index));
                } catch (JSONException e) {}

                if (!TextUtils.isEmpty(path)) {
                    candidates.add(HTTP_SCHEME + ip + path);
                }
            }
        }
        return candidates;
    }

    /**
     * Runs on the detection thread. Each paths entry with a non-empty description_path becomes a
     * candidate, with its description URL built the same way as its DIAL URLs. Entries without a
     * description_path are dropped, even when they list DIAL paths.
     */
    public final void loadCandidates(String ip) {
        fetchRemoteConfig();
        // No configuration from any source, no paths array, or no usable entry each end the run
        // with onNotFound.
        if (mPathConf == null) {
            notifyNotFound();
            return;
        }

        JSONArray paths = null;
        try {
            paths = mPathConf.getJSONArray(PATHS_KEY);
        } catch(JSONException e) {}

        if (paths == null) {
            notifyNotFound();
            return;
        }

        mCandidates = new ArrayList<PathCandidate>();

        for (int index = 0; index < paths.length(); index++) {
            JSONObject obj = null;
            try {
                obj = paths.getJSONObject(index);
            } catch(JSONException e) {}

            if (obj != null) {
                String path = null;
                try {
                    path = obj.getString(DESCRIPTION_PATH_KEY);
                } catch (JSONException e) {}
                ArrayList<String> dialUrls = buildDialUrls(ip, obj);
                if (!TextUtils.isEmpty(path)) {
                    PathCandidate candidate =
                        new PathCandidate(HTTP_SCHEME + ip + path, dialUrls);
                    mCandidates.add(candidate);
                }
            }
        }

        if (mCandidates.isEmpty()) {
            notifyNotFound();
            return;
        }

        // A stopped run returns here without any listener call.
        if (mSkipDetection) {
            return;
        }

        // The connection manager is fetched just before first use, and detectNextDevice and
        // connectNextHost depend on this call having run.
        acquireManager();
        detectNextDevice();
    }

    public final void acquireManager() {
        TvSideViewApplication tvSideView =
                (TvSideViewApplication) mActivity.getApplicationContext();
        mConnMgr = tvSideView.getConnectionHelper();
    }

    public final void loadAssetConfig() {
        String json =  null;
        try {
            // Reads the bundled file in one read sized by available() and decodes it with the
            // platform default charset.
            InputStream is = mActivity.getAssets().open(ASSET_PATH_CONF);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (IOException ex) {
        }

        // Read or parse failures leave mPathConf unchanged, which is null when this is reached
        // from loadSavedConfig.
        if (!TextUtils.isEmpty(json)) {
            try {
                mPathConf = new JSONObject(json);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Second fallback is the last remote configuration stored by saveConfig; the bundled asset is
     * read only when that is absent or cannot be parsed.
     */
    public final void loadSavedConfig() {
        String json =  mActivity.getApplicationContext().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_CONF_KEY, null);

        if (!TextUtils.isEmpty(json)) {
            try {
                mPathConf = new JSONObject(json);
            } catch (JSONException e) {

            }
        }
        if (mPathConf == null) {
            loadAssetConfig();
        }
    }

    /**
     * Each notify method does nothing without a listener, and otherwise posts the call to the UI
     * thread because loadCandidates runs on a worker thread.
     */
    public final void notifyCanceled() {
        if (mListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onCanceled();
                }
            });
        }
    }

    /**
     * Reports onSelectionNeeded if any candidate answered onNotFound, and onNotFound otherwise.
     */
    public final void finishDetection() {
        if (mMapContains) {
            notifySelectionNeeded();
        } else {
            notifyNotFound();
        }
    }

    public final void notifyNotFound() {
        if (mListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onNotFound();
                }
            });
        }
    }

    public final void notifyError() {
        if (mListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onError();
                }
            });
        }
    }

    /**
     * Decides on the UI thread whether the head candidate's UUID is already registered with the
     * remote client manager, then reports onExistingDevice or onNewDevice; by then the head
     * candidate must hold a record.
     */
    public final void notifyDeviceFound() {
        if (mListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (((TvSideViewApplication) mActivity.getApplication()).getRemoteClientManager()
                            .isRegistered(mCandidates.get(0).mDevice.getUuid())) {
                        mListener.onExistingDevice(mCandidates.get(0).mDevice);
                    } else {
                        mListener.onNewDevice(mCandidates.get(0).mDevice);
                    }
                }
            });
        }
    }

    public final void notifySelectionNeeded() {
        if (mListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onSelectionNeeded();
                }
            });
        }
    }
    /**
     * First choice is the remote configuration, fetched with the connect timeout; an HTTP failure
     * only leaves json null.
     */
    public final void fetchRemoteConfig() {
        String json = null;
        try {
            HttpClient client = new HttpClient();
            json = client.httpGet(PATH_CONF_URL, CONNECT_TIMEOUT);
        } catch (HttpException e) {
        }
        // Cleared first so that a configuration from an earlier run is not reused. A parsed
        // download is saved for later runs; otherwise the saved copy and then the asset copy are
        // tried.
        mPathConf = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                mPathConf = new JSONObject(json);
            } catch (JSONException e) {
            }
        }
        if (mPathConf == null) {
            loadSavedConfig();
        } else {
            saveConfig();
        }
    }

    /**
     * apply() writes the preferences asynchronously; mPathConf must be non-null here.
     */
    public final void saveConfig() {
        mActivity.getApplicationContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit().putString(PREFS_CONF_KEY,
                        mPathConf.toString()).apply();
    }

    /**
     * One configuration entry resolved for a host. mDialUrls is consumed from the front as DIAL
     * URLs are tried, and mDevice stays null until detection finds a record.
     */
    public class PathCandidate {
        public final String mDescriptionUrl;
        public final ArrayList<String> mDialUrls;
        public DeviceRecord mDevice;

        public PathCandidate(String url, ArrayList<String> dialUrls) {
            this.mDescriptionUrl = url;
            this.mDialUrls = dialUrls;
        }

        public void setDevice(DeviceRecord device) {
            mDevice = device;
        }
    }

    /**
     * Outcomes of a detection run, each delivered on the UI thread.
     */
    public interface PathResolveListener {
        public void onNewDevice(DeviceRecord device);
        public void onExistingDevice(DeviceRecord device);
        public void onSelectionNeeded();
        public void onNotFound();
        public void onError();
        public void onCanceled();
    }
}
