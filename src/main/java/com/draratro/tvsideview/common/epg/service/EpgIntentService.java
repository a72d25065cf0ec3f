/*
 * Runs EPG queries and updates on the IntentService worker thread, one Intent at a time, choosing
 * the operation by the int under SERVICE_KEY_EXTRA: 1 reports the update state, 2 reports the EPG
 * state, 3 updates the EPG for a list of channel IDs, and 4 does the same with a signal per
 * channel. Each operation sets the application context on the EpgManager singleton, calls it, and
 * passes the manager's int as the result code to the ResultReceiver taken from
 * STATUS_RECEIVER_EXTRA. The Bundle sent back holds "key_receive_result" set to the operation
 * number, so one receiver can tell the replies apart.
 */
package com.draratro.tvsideview.common.epg.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.draratro.tvsideview.common.epg.EpgManager;
import com.draratro.tvsideview.common.util.Logger;

public class EpgIntentService extends IntentService {

    public static final String STATUS_RECEIVER_EXTRA = "com.draratro.tvsideview:epg.STATUS_RECEIVER";

    public static final String SERVICE_KEY_EXTRA = "com.draratro.tvsideview.service.key";

    private static final String TAG = EpgIntentService.class.getSimpleName();

    /**
     * Replaced at the start of each non-null Intent, so every reply goes to the receiver of the
     * Intent being handled; it is null when that Intent carried none.
     */
    private ResultReceiver statusReceiver;

    public EpgIntentService(String name) {
        super(name);
        Logger.info(TAG, "EpgIntentService: " + name);

    }

    /**
     * The platform creates services through a no-argument constructor; this one names the worker
     * thread after TAG.
     */
    public EpgIntentService() {
        super(TAG);
        Logger.info(TAG, "EpgIntentService: " + TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info(TAG, "onHandleIntent()");
        if (intent != null) {
            statusReceiver = intent.getParcelableExtra(STATUS_RECEIVER_EXTRA);
            Bundle b = intent.getExtras();
            if (b != null) {
                // A missing key reads as 0, which falls to the default branch, so no result is
                // sent.
                int key = b.getInt(SERVICE_KEY_EXTRA);
                switch (key) {
                case 1:
                    reportUpdateState();
                    break;

                case 2:
                    reportEpgState();
                    break;

                case 3:
                    updateEpgWithChannelIds(b);
                    break;

                case 4:
                    updateEpgWithSignals(b);
                    break;

                default:
                    break;
                }

            }
        }
    }

    /**
     * With no receiver the result is dropped silently.
     */
    private void sendResult(int code, Bundle result) {
        if (statusReceiver != null) {
            statusReceiver.send(code, result);
        }
    }

    private void reportUpdateState() {
        EpgManager.getInstance().setContext(getApplicationContext());
        int code = EpgManager.getInstance().getUpdateState();
        Bundle b = new Bundle();
        // The receiver finds the operation number under this key; the manager's state travels
        // separately as the result code.
        b.putInt("key_receive_result", 1);
        sendResult(code, b);
    }

    private void updateEpgWithChannelIds(Bundle b) {
        String startTime = b.getString("update_starttime");
        String duration = b.getString("update_duration");
        String epgSource = b.getString("update_epg_source");
        long epgUpdateTime = b.getLong("update_epg_time");

        String epgChanId[] = b.getStringArray("update_epg_channel_id");

        // Two passes compact the IDs: the first counts non-null entries to size the array, and the
        // second copies them in order, e.g. {"a", null, "b"} gives size 2 and {"a", "b"}.
        int size = 0;
        for (int i = 0; i < epgChanId.length; i++) {

            if (epgChanId[i] != null) {
                size++;
            }
        }

        String epgChanId_check[] = new String[size];

        int num = 0;
        for (int i = 0; i < epgChanId.length; i++) {
            if (epgChanId[i] != null) {
                epgChanId_check[num] = epgChanId[i];
                num++;
            }
        }

        Logger.info(TAG, ("startTime: " + startTime + ", duration: " + duration + ", epg source: " + epgSource));
        EpgManager.getInstance().setContext(getApplicationContext());
        int code = EpgManager.getInstance().updateEpg(startTime, duration, epgSource, epgUpdateTime, epgChanId_check);

        Bundle sendB = new Bundle();
        sendB.putInt("key_receive_result", 3);
        sendResult(code, sendB);
    }

    private void updateEpgWithSignals(Bundle b) {
        String startTime = b.getString("update_starttime");
        String duration = b.getString("update_duration");
        String epgSource = b.getString("update_epg_source");
        long epgUpdateTime = b.getLong("update_epg_time");

        // The signal array must have an entry at every index of the ID array, since signals are
        // read by the ID array's indices.
        String epgChanId[] = b.getStringArray("update_epg_channel_id");
        String epgChanSig[] = b.getStringArray("update_epg_channel_signal");

        Logger.info(TAG, "startTime: " + startTime + ", duration: " + duration + ", epg source: " + epgSource);
        EpgManager.getInstance().setContext(getApplicationContext());

        int size = 0;
        for (int i = 0; i < epgChanId.length; i++) {
            if (epgChanId[i] != null) {
                size++;
            }
        }

        String epgChanId_check[] = new String[size];
        String epgChanSig_check[] = new String[size];
        int num = 0;
        // IDs and signals are compacted with the same index, so each kept ID stays paired with the
        // signal at its original position; e.g. IDs {"a", null, "b"} with signals {"x", "y", "z"}
        // give {"a", "b"} and {"x", "z"}.
        for (int i = 0; i < epgChanId.length; i++) {
            if (epgChanId[i] != null) {
                epgChanId_check[num] = epgChanId[i];
                epgChanSig_check[num] = epgChanSig[i];
                num++;
            }
        }

        int code = EpgManager.getInstance().updateEpgWithSignals(startTime,
                duration, epgSource, epgUpdateTime, epgChanId_check, epgChanSig_check);

        Bundle sendB = new Bundle();
        sendB.putInt("key_receive_result", 4);
        sendResult(code, sendB);
    }

    private void reportEpgState() {
        EpgManager.getInstance().setContext(getApplicationContext());
        int code = EpgManager.getInstance().getEpgState();
        Bundle b = new Bundle();
        b.putInt("key_receive_result", 2);
        sendResult(code, b);
    }

}
