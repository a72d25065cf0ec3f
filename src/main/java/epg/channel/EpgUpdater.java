/*
 * Runs one channel setup for a device uuid: startFetch picks one of three searches, the first
 * batch found is converted, marked favorite and sent to ChannelManager.mapChannels, and the later
 * update starts a background thread that waits for that mapping result before syncing the
 * remaining channels. A CountDownLatch links the two: uploadChannels stores the response and
 * releases it, and awaitAndMerge blocks on it for up to TIMEOUT_MINUTES. Progress goes to an
 * optional UpdateListener, each notification skipped when it is null.
 */
package epg.channel;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.channel.EpgHelper;
import app.channel.impl.ChannelManager;
import app.devices.DeviceRecordUtils;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.common.util.DeviceMemConfig;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class EpgUpdater {

    private static final String TAG = "e";

    private final TvSideViewApplication appContext;
    private final UpdateListener callback;

    private final String uuid;
    /**
     * Written before the latch is released, so the waiting thread sees the value once await
     * returns true.
     */
    private EpgResponse response;
    /**
     * Count of one: the first mapping result opens it for good, so every later await returns at
     * once.
     */
    private final CountDownLatch responseLatch = new CountDownLatch(1);

    private static final int TIMEOUT_MINUTES = 2;

    /**
     * Rejects a null context or empty uuid; cb may be null, as every notify helper checks it.
     */
    public EpgUpdater(Context context, String uuid, UpdateListener cb) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }
        if (TextUtils.isEmpty(uuid)) {
            throw new IllegalArgumentException("Null or empty uuid is not allowed");
        }

        appContext = (TvSideViewApplication) context.getApplicationContext();
        this.uuid = uuid;
        callback = cb;
    }

    private void notifyFinished() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void reportError(int code) {
        if (callback != null) {
            callback.onError(appContext, uuid, code);
        }
    }

    private void notifyNoData() {
        if (callback != null) {
            callback.onNoData();
        }
    }

    private void notifyStarted() {
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Waits off the calling thread for the first batch's mapping result, up to two minutes. On
     * timeout, interruption or a code other than Success it returns without onFinish, so the
     * listener hears nothing more; on success the "tv" entries of all missing from sync are synced
     * and onFinish follows.
     */
    private void awaitAndMerge(List<ChannelInfo> sync, List<ChannelInfo> all) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    success = responseLatch.await(TIMEOUT_MINUTES, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    success = false;
                }
                if (!success) {
                    return;
                }
                EpgResponse.EpgResponseCode code = response.getResponseCode();
                if (code != EpgResponse.EpgResponseCode.Success) {
                    return;
                }
                List<ChannelInfo> rest = ChannelUtils.filterTvChannels(all);
                ChannelUtils.registerNewChannels(sync, rest);
                notifyFinished();
            }
        }).start();
    }

    private void sendChannels(List<ChannelInfo> list) {
        notifyStarted();
        uploadChannels(list);
    }

    /**
     * Filters to "tv" entries because ChannelScanner's unflushed report passes allChannels, which
     * holds entries of any logoUrl; null input uploads an empty list.
     */
    private void sendMergedChannels(List<ChannelInfo> list) {
        notifyStarted();
        uploadChannels(ChannelUtils.filterTvChannels(list));
    }


    /**
     * A non-null indices wins over showAll. The channel limit depends on whether EpgHelper treats
     * the device as a Japan scalar, and setup is marked not completed before any search starts.
     */
    public void startFetch(ArrayList<Integer> indices, boolean showAll) throws IllegalArgumentException {
        DeviceRecord rec = DeviceRecordUtils.findRecordByUuid(appContext, uuid);
        int channelLimit;
        if (EpgHelper.isJapanScalar(rec)) {
            channelLimit = DeviceMemConfig.getLargeLimit();
        } else {
            channelLimit = DeviceMemConfig.getSmallLimit();
        }
        appContext.getPreferences().setChannelSetupCompleted(false);
        if (indices != null) {
            fetchSelected(indices, channelLimit);
        } else if (showAll) {
            fetchAllChannels(channelLimit);
        } else {
            fetchScanned(channelLimit);
        }
    }

    /**
     * Converts the batch, marks each channel favorite and maps it for the device's area; the
     * result callback stores the response before counting down so awaitAndMerge can read it, then
     * hands it to onSuccess.
     */
    private void uploadChannels(List<ChannelInfo> scan) {
        DeviceRecord rec = DeviceRecordUtils.findRecordByUuid(appContext, uuid);

        List<EpgChannel> epgChannels = ChannelUtils.toEpgChannels(scan);
        List<EpgChannel> newChannels = ChannelUtils.setAllFavorite(epgChannels);
        EpgChannelList incomingChannels = new EpgChannelList(newChannels);
        ChannelManager chm = ChannelManager.getInstance();
        chm.mapChannels(incomingChannels, ChannelUtils.getAreaCode(rec), uuid,  new ChannelManager.ChannelResultCallback() {
            @Override
            public void onResult(EpgResponse resp) {
                response = resp;
                responseLatch.countDown();
                if (callback != null) {
                    callback.onSuccess(appContext, uuid, response);
                }
            }
        });
    }

    private void fetchSelected(ArrayList<Integer> indices, int channelLimit) {
        ChannelSearch srch = new ChannelSearch(appContext);
        srch.startSearch(uuid, channelLimit, indices, new SearchListener() {
            @Override
            public void onFailure(int code) {
                reportError(code);
            }

            @Override
            public void onChannelsFound(List<ChannelInfo> list) {
                sendChannels(list);
            }

            @Override
            public void onSearchComplete() {
                notifyNoData();
            }

            @Override
            public void onChannelsUpdated(@Nullable List<ChannelInfo> newChannels, @Nullable List<ChannelInfo> all) {
                awaitAndMerge(newChannels, all);
            }
        });
    }

    private void fetchAllChannels(int channelLimit) {
        QuickChannelSearch srch = new QuickChannelSearch(appContext);
        srch.startSearch(uuid, channelLimit, new SearchListener() {
            @Override
            public void onFailure(int code) {
                reportError(code);
            }

            @Override
            public void onChannelsFound(List<ChannelInfo> list) {
                sendChannels(list);
            }

            @Override
            public void onSearchComplete() {

            }

            @Override
            public void onChannelsUpdated(@Nullable List<ChannelInfo> newChannels, @Nullable List<ChannelInfo> all) {
                awaitAndMerge(newChannels, all);
            }
        });
    }

    private void fetchScanned(int channelLimit) {
        ChannelScanner srch = new ChannelScanner(appContext);
        srch.startScan(uuid, channelLimit, new SearchListener() {
            @Override
            public void onFailure(int code) {
                reportError(code);
            }

            @Override
            public void onChannelsFound(List<ChannelInfo> list) {
                sendMergedChannels(list);
            }

            @Override
            public void onSearchComplete() {

            }

            @Override
            public void onChannelsUpdated(@Nullable List<ChannelInfo> newChannels, @Nullable List<ChannelInfo> all) {
                awaitAndMerge(newChannels, all);
            }
        });
    }

    /**
     * onStart comes before each upload, onSuccess with each mapping result and onFinish after the
     * merge sync; onError reports a search failure, and onNoData comes only from the
     * selected-index search.
     */
    public interface UpdateListener {
        void onStart();

        void onNoData();

        void onSuccess(Context context, String uuid, EpgResponse result);

        void onError(Context context, String uuid, int resultCode);

        void onFinish();
    }
}
