/*
 * Connects to a DLNA renderer and starts playback of one item on a background thread, then reports
 * the outcome through ConnectCallback on the main thread. The work runs as a fixed chain in
 * doInBackground: open a session with the helper, turn the metadata into a name-to-URL map, check
 * that the renderer's sink protocols accept one of those names, set the data source, and play,
 * optionally seeking. Each failing step stops the chain and returns its own negative RESULT_ code.
 * The renderer's protocol info is read from the application's shared DmrPlayerController.
 */
package com.draratro.tvsideview.functions.dmcminiremote.player;

import android.content.Context;
import android.os.AsyncTask;

import com.draratro.huey.dlna.DlnaDmcPlayer;
import com.draratro.huey.dlna.ProtocolInfo;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import app.dlna.ProtocolInfoMatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DmrConnectTask extends AsyncTask<Void, Void, Integer> {

    public static final String TAG = "d";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_NO_SESSION = -1;
    public static final int RESULT_NO_METADATA = -2;
    public static final int RESULT_NO_SINK = -3;
    public static final int RESULT_SET_FAILED = -4;
    public static final int RESULT_START_FAILED = -5;

    public final String udn;
    public final BrowseMetadataInfo metadata;
    public final Context context;
    public final DmrPlaybackController helper;
    public int startPosition;
    public ConnectCallback callback;
    public List<String> sinkList;

    public DmrConnectTask(Context context, DmrPlaybackController helper, String udn, BrowseMetadataInfo metadata, int startPosition, ConnectCallback callback) {
        this.context = context;
        this.helper = helper;
        this.udn = udn;
        this.metadata = metadata;
        this.startPosition = startPosition;
        this.callback = callback;
    }

    /**
     * Needs sinkList, which only buildMetadataMap fills in, so it must run after that method. It
     * returns false when the controller has no selected protocol info, which is the case after its
     * player is released, or when that info lists no sinks.
     */
    public final boolean hasMatchingSink() {
        TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        DmrPlayerController controller = tvSideView.getDmcPlayerController();
        ProtocolInfo protocolInfo = controller.getSelectedProtocolInfo();
        if (protocolInfo == null) {
            return false;
        }

        String[] sinks = protocolInfo.getSink();

        if (sinks == null) {
            return false;
        }

        for (String sink : sinks) {
        }

        return ProtocolInfoMatcher.findMatchingAny(sinkList, sinks);
    }

    /**
     * Pairs the i-th name with the i-th URL from the metadata. It also stores the names in
     * sinkList as a side effect, and hasMatchingSink later matches against them.
     */
    public final Map<String, String> buildMetadataMap(BrowseMetadataInfo metadataInfo) {
        Map<String, String> map = new HashMap<>();

        if (metadataInfo == null) {
            return null;
        }

        sinkList = metadataInfo.getAllNames();
        List<String> urlList = metadataInfo.getAllUrls();

        if (sinkList == null || urlList == null) {
            return null;
        }

        // When the lists differ in length, no pairs are added. For example, 2 names and 1 URL give
        // an empty map, which doInBackground reports as RESULT_NO_METADATA.
        if (sinkList.size() == urlList.size()) {
            for (int i = 0; i < sinkList.size(); i++) {
                map.put(sinkList.get(i), urlList.get(i));
            }
        }
        return map;
    }

    @Override
    public Integer doInBackground(Void... voids) {
        // The order matters. The session must exist before the data source is set, and the
        // metadata map must be built before hasMatchingSink reads sinkList.
        if (!helper.connect(udn)) {
            return RESULT_NO_SESSION;
        }

        Map<String, String> metadataMap = buildMetadataMap(metadata);

        if (metadataMap == null || metadataMap.isEmpty()) {
            return RESULT_NO_METADATA;
        }

        if (!hasMatchingSink()) {
            return RESULT_NO_SINK;
        }

        if (!helper.setDataSource(metadataMap, metadata.getRawMetadata())) {
            return RESULT_SET_FAILED;
        }

        TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        DmrPlayerController controller = tvSideView.getDmcPlayerController();
        // The renderer is recorded as the controller's selected device only after its data source
        // is accepted.
        controller.updateSelectedDevice(udn);

        // When cancelled at this point, play is not called. AsyncTask then delivers onCancelled
        // instead of onPostExecute, so the success code is not reported.
        if (isCancelled()) {
            return RESULT_SUCCESS;
        }

        if (!helper.play()) {
            return RESULT_START_FAILED;
        }

        // A start position of 0 or below means play from the start, and no seek is sent.
        if (startPosition > 0) {
            helper.seek(startPosition);
        }

        return RESULT_SUCCESS;
    }

    @Override
    public void onPostExecute(Integer result) {
        if (isCancelled()) {
            return;
        }

        // Error codes come paired with the DLNA player library's last error, which is read here on
        // the main thread after the background work.
        if (result != RESULT_SUCCESS) {
            if (callback != null) {
                callback.onError(result, DlnaDmcPlayer.getLastError());
            }
        } else if (context != null && callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Runs instead of onPostExecute once cancel has been requested.
     */
    @Override
    public void onCancelled() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public interface ConnectCallback {
        void onSuccess();
        void onError(int errorCode, int dlnaError);
        void onCancel();
    }
}
