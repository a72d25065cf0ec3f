/*
 * Periodically asks eligible devices to mount their USB recording storage; a device is eligible
 * when it uses the SCALAR protocol, is accepted by DeviceType.isBravia2024orLater and supports
 * recording. A single Timer first fires 5 seconds after it starts and then every 570,000 ms (9
 * minutes 30 seconds). Each tick rebuilds the eligible list and works through it one device at a
 * time, with each mount reply, success or status, triggering the next device. Device add and
 * remove events and ensureTimer start the timer when eligible devices exist and stop it when none
 * remain. stopTimer also empties the work list, so a chain in progress ends at its next step.
 */
package com.draratro.tvsideview.ui.sequence;

import android.content.Context;

import androidx.annotation.NonNull;

import app.device.UriInfo;
import listener.ClientListener;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.scalar.SystemService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * scalar 対応機種を extended storage に自動マウントさせるクラス。
 * 定期的に storage を自動マウントを行う
 */
public class ScalarStorageMonitor {

    private static final String TAG = "g";

    /** 定期処理の間隔。固定値 */
    private static final int PERIOD_MS = 9 * 60 * 1000 + 30 * 1000;

    /** タイマー開始時の遅延。固定値 */
    private static final int DELAY_MS = 5000;

    /** 対象デバイスのストレージ名 */
    private static final String USB_STORAGE_ID = "usb:recStorage";

    /** シングルトン */
    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialization makes that creation thread-safe.
         */
        static final ScalarStorageMonitor INSTANCE = new ScalarStorageMonitor();
    }

    public static ScalarStorageMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Non-null while a timer is scheduled; startTimer sets it and stopTimer clears it.
     */
    private Timer timer;
    /**
     * Work queue for the current tick, consumed from the front; accessed under this object's lock
     * and set to null by stopTimer.
     */
    private List<DeviceRecord> deviceRecords;

    private ScalarStorageMonitor() {
    }

    private boolean isTimerRunning() {
        return timer != null;
    }

    /**
     * タイマーが動いているかに関わらず停止させるメソッド
     */
    public void stopTimer() {
        // cancel stops future ticks but does not interrupt a tick already running; clearing the
        // list below makes that tick's chain stop.
        if (isTimerRunning()) {
            timer.cancel();
            timer = null;
        }

        synchronized (this) {
            deviceRecords = null;
        }
    }

    /**
     * 複数デバイスが存在する場合はタイマー内で
     * {@link #deviceRecords} の要素数分だけ setStorage を回す
     */
    private void startTimer(final Context context) {
        // Keeps at most one timer: a start while one is running is ignored.
        if (isTimerRunning()) {
            return;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 登録済み BRAVIA / 2024年以降 を再検索する / 新しく登録が増えることもあり得る
                refreshDevices(context);
            }
        }, DELAY_MS, PERIOD_MS);
    }

    /**
     * The count is taken after the addition, so exactly 1 means a single eligible device now
     * exists and the timer starts; with 2 or more, startTimer is not called here.
     */
    public void onDeviceAdded(Context context, DeviceRecord addedDevice) {
        if (addedDevice == null) {
            return;
        }

        if (!DeviceType.isBravia2024orLater(addedDevice.getDeviceType())) {
            return;
        }

        // 追加の場合には list.size() == 1 でタイマー起動
        if (getEligibleRecords(context).size() == 1) {
            startTimer(context);
        }
    }

    /**
     * タイマーを開始するメソッド
     */
    public void ensureTimer(final Context context) {
        // Unlike onDeviceAdded, any nonzero count starts the timer, and startTimer ignores the
        // call if one is already running.
        if (getEligibleRecords(context).size() >= 1) {
            startTimer(context);
        }
    }

    public void onDeviceRemoved(Context context, DeviceRecord removedDevice) {
        if (removedDevice == null) {
            return;
        }
        if (!DeviceType.isBravia2024orLater(removedDevice.getDeviceType())) {
            return;
        }

        // 削除の場合には size が 0 でタイマー停止
        if (getEligibleRecords(context).size() == 0) {
            stopTimer();
        }
    }

    /**
     * Each tick replaces the queue with a fresh eligible list, so devices registered since the
     * last tick are picked up.
     */
    private void refreshDevices(Context context) {
        final List<DeviceRecord> records = getEligibleRecords(context);
        synchronized (this) {
            deviceRecords = records;
        }
        checkNextDevice(context);
    }

    /**
     * Pops one record under the lock and mounts it outside the lock; skipped devices recurse back
     * here directly, and a mount request continues from its listener. Example: queue [A, B] mounts
     * A, A's reply pops B, and B's reply finds the queue empty, so the chain ends until the next
     * tick.
     */
    private void checkNextDevice(Context context) {
        final DeviceRecord removedRecord;
        synchronized (this) {
            if (deviceRecords == null || deviceRecords.size() == 0) {
                return;
            }

            removedRecord = deviceRecords.remove(0);
        }
        mountStorage(context, removedRecord);
    }

    @NonNull
    private List<DeviceRecord> getEligibleRecords(final Context context) {
        // A null context yields an empty list, which counts as no eligible devices for the start
        // and stop decisions.
        if (context == null) {
            return new ArrayList<>();
        }

        RemoteClientManager remoteClientManager =
                ((TvSideView) context.getApplicationContext()).getRemoteClientManager();
        List<DeviceRecord> tmpRecords = remoteClientManager.getRecordsByProtocol(
                ClientType.ClientProtocol.SCALAR);
        List<DeviceRecord> tmpWorkRecords = new ArrayList<>();

        for (DeviceRecord rec : tmpRecords) {
            if (rec == null) {
                continue;
            }

            if (!DeviceType.isBravia2024orLater(rec.getDeviceType())) {
                continue;
            }

            if (!rec.isRecordingSupported()) {
                continue;
            }

            tmpWorkRecords.add(rec);
        }

        return tmpWorkRecords;
    }

    /**
     * Recording 用ストレージを自動マウントさせる
     */
    private void mountStorage(final Context context, final DeviceRecord record) {
        if (record == null) {
            return;
        }

        // A device without a client, without mount support or not registered is skipped straight
        // to the next one.
        ScalarClient scalarClient = getScalarClient(context, record.getUuid());
        if (scalarClient == null) {
            checkNextDevice(context);
            return;
        }

        SystemService service = scalarClient.getSystemService();
        if (service == null || !service.canMountStorage()) {
            checkNextDevice(context);
            return;
        }
        if (!isAccessEnabled(context, record)) {
            checkNextDevice(context);
            return;
        }

        // setStorage 実行
        UriInfo info = new UriInfo();
        info.uri = USB_STORAGE_ID;
        // Both success and any status reply move on to the next device, so one device's failure
        // does not stall the rest.
        scalarClient.getSystemService().applyStorage(info, new ClientListener() {
            @Override
            public void onSuccess() {
                checkNextDevice(context);
            }

            @Override
            public void handleStatus(int statusCode, String statusMessage) {
                checkNextDevice(context);
            }
        });
    }

    /**
     * Client lookup errors become null so that mountStorage skips the device.
     */
    private ScalarClient getScalarClient(Context context, String uuid) {
        try {
            return ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getScalarClient(uuid);
        } catch (RemoteClientManager.ClientTypeException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Registration is looked up by UUID through the connection helper; a null context counts as
     * not registered.
     */
    private boolean isAccessEnabled(Context context, DeviceRecord deviceRecord) {
        if (context == null) {
            return false;
        }

        TvSideViewApplication application = (TvSideViewApplication) context.getApplicationContext();
        return application
                .getConnectionHelper()
                .isRegisteredUuid(deviceRecord.getUuid());
    }
}
