/*
 * Each broadcast names a MsgToWear by ordinal. onReceive maps it to a message path and payload,
 * and every send runs as a SendToWearTask on a pool of ten threads. For BRAVIA_LIST it first
 * gathers a name, uuid and Base64 PNG icon for each device into a shared list; some icons arrive
 * at once and others through IconLoadCallback. collectTvResult sends the JSON array only when that
 * list is as long as the device list. The executor and GoogleApiClient are created on the first
 * broadcast an instance receives and kept in fields, and the static call helpers let other classes
 * reach the private methods.
 */
package com.draratro.tvsideview.widget.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.wearcommon.WearCommon;

import app.ui.DeviceIconCache;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Forwards messages from the app to the connected Wear devices, including the list of BRAVIA devices with their icons.
 */
public class WearNotifyReceiver extends BroadcastReceiver {
    public static final String TAG = WearNotifyReceiver.class.getSimpleName();

    /**
     * Created lazily in onReceive and shared by every send from this instance.
     */
    public ThreadPoolExecutor executor;
    public GoogleApiClient wearApi;

    public static String getTag() {
        return TAG;
    }

    public static Collection<String> callLoadConnectedNodeIds(WearNotifyReceiver receiver) {
        return receiver.loadConnectedNodeIds();
    }

    public static GoogleApiClient getWearApi(WearNotifyReceiver receiver) {
        return receiver.wearApi;
    }

    public static String callEncodeIcon(WearNotifyReceiver receiver, BitmapDrawable drawable) {
        return receiver.encodeIcon(drawable);
    }

    public static void callCollectTvResult(WearNotifyReceiver receiver, ArrayList<DeviceRecord> braviaList, ArrayList<WearCommon.Tv> tvResults, DeviceRecord device, String imageUrl) {
        receiver.collectTvResult(braviaList, tvResults, device, imageUrl);
    }

    private Collection<String> loadConnectedNodeIds() {
        Collection<String> nodeIds = new HashSet<>();

        // await blocks the calling thread until the node query finishes, so this must run off the
        // main thread.
        NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(wearApi).await();
        List<Node> connectedNodes =  result.getNodes();

        // The HashSet drops duplicate node ids.
        for (Node node: connectedNodes) {
            nodeIds.add(node.getId());
        }
        return nodeIds;
    }

    private String encodeIcon(BitmapDrawable drawable) {
        final Bitmap bitmap = drawable.getBitmap();

        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        final byte[] bytes = stream.toByteArray();
        // Base64.DEFAULT adds line breaks to long output.
        return new String(Base64.encode(bytes, Base64.DEFAULT));
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (executor == null) {
            // newFixedThreadPool returns a ThreadPoolExecutor, which is what the cast relies on.
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
        }
        if (wearApi == null) {
            wearApi = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .build();
            // connect returns at once, and the connection completes in the background.
            wearApi.connect();
        }

        final Bundle bundle = intent.getExtras();
        // The ordinal indexes values(); a missing msgToWear extra reads as 0, which is the first
        // constant.
        final WearCommon.MsgToWear msg = WearCommon.MsgToWear.values()[bundle.getInt("msgToWear")];
        switch (msg) {
            case TV_STATUS:
                // TV_STATUS reads its payload through the intent, while the toast cases read the
                // same key through the bundle; both give the string extra.
                sendToWear("/tvOn", intent.getStringExtra("msgToWearData"));
                break;

            case BRAVIA_LIST:
                sendBraviaList(context, intent.<DeviceRecord>getParcelableArrayListExtra("msgToWearData"));
                break;

            case TOAST:
                sendToWear("/toast", bundle.getString("msgToWearData"));
                break;

            case TOAST_SHORT:
                sendToWear("/toastShort", bundle.getString("msgToWearData"));
                break;

            case PROGRESS:
                // PROGRESS and PROGRESS_DISMISS share one path and differ only in the On or Off
                // payload.
                sendToWear("/progress", "On");
                break;

            case PROGRESS_DISMISS:
                sendToWear("/progress", "Off");
                break;
        }
    }

    private void sendToWear(String path, String data) {
        DevLog.debug(TAG, "sendToWear " + data);
        // Each send is its own task on a ten-thread pool, so sends can run at the same time and
        // may finish out of queue order.
        executor.execute(new SendToWearTask(this, path, data));
    }

    private void sendBraviaList(final Context context, final ArrayList<DeviceRecord> braviaList) {
        final ArrayList<WearCommon.Tv> tvResults = new ArrayList<>();
        // A null or empty list sends an empty JSON array right away, because collectTvResult would
        // never be reached with zero devices.
        final int braviaCount = braviaList != null ? braviaList.size() : 0;
        if (braviaCount <= 0) {
            sendToWear("/braviaList", new JSONArray().toString());
        } else for (final DeviceRecord device : braviaList) {
            // A cached icon is taken at once from the resolver. Otherwise DeviceIconCache gives the
            // icon it has now (the default one while the TV's icon loads) and may deliver the
            // loaded icon later through the callback.
            boolean hasNodeForBravia = hasNode(context, device.getUuid());
            if (hasNodeForBravia) { // get remote's preloaded icon
                final int iconId = ((TvSideView)context.getApplicationContext()).getIrRemoteManager().getIconId(device.getUuid());
                // The resource named by the icon id must be a BitmapDrawable for this cast to
                // work.
                final BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(iconId);
                collectTvResult(braviaList, tvResults, device, encodeIcon(drawable));
            } else { // load the icon; the callback delivers it if it is not ready yet
                final Drawable drawable = DeviceIconCache.getDeviceIcon(context, device, new IconLoadCallback(this, braviaList, tvResults, device));
                // When null comes back, this device is not added here, and the size check in
                // collectTvResult cannot pass until it is added.
                if (drawable != null) {
                    collectTvResult(braviaList, tvResults, device, encodeIcon((BitmapDrawable)drawable));
                }
            }
        }
    }

    private boolean hasNode(Context context, String deviceUdn) {
        // A device without a uuid always takes the icon-cache path.
        if (deviceUdn == null) return false;

        return ((TvSideView) context.getApplicationContext()).getDataManager().hasDevice(deviceUdn);
    }

    private void collectTvResult(ArrayList<DeviceRecord> braviaList, ArrayList<WearCommon.Tv> tvResults, DeviceRecord device, String imageUrl) {
        final WearCommon.Tv tv = new WearCommon.Tv(device.getDeviceName(), device.getUuid(), imageUrl);
        // Locking the shared list keeps each add and its size check together, even when callers
        // run on different threads.
        synchronized (tvResults) {
            tvResults.add(tv);
            // With three devices, the first two adds send nothing and the third sends all three; a
            // fourth add would no longer match.
            if (tvResults.size() == braviaList.size()) {
                final JSONArray devices = new JSONArray();
                for (final WearCommon.Tv t : tvResults) {
                    try {
                        devices.put(t.toJsonObject());
                    } catch (JSONException e) {
                        // A Tv that fails to serialise is left out, but the array is still sent.
                        e.printStackTrace();//nothing else to do here
                    }
                }
                DevLog.debug(TAG, "JSON devices " + devices.toString());

                // all devices are collected: send the list to the watch
                sendToWear("/braviaList", devices.toString());
            }
        }
    }
}
