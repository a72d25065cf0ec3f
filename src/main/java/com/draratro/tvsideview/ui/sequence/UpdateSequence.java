/*
 * Takes a list of device records and tries to bring each one to a connected, initialized state,
 * then reports every processed entry to a SequenceCallback. start() records each entry's state and
 * connection type and checks the network. It then handles a single device through processFirst,
 * shows a selection dialog, or walks the queue with processNext. Each entry is removed from
 * entries and sent through network checks, wake-on-LAN, remote-access initialization, new-IP or
 * device initialization flows. Most branches end in queueAndContinue, which adds the entry to
 * pendingEntries and advances to the next one. finishSequence computes final states and delivers
 * pendingEntries, while the static activeSequences map flags which sequence types are running.
 */
package com.draratro.tvsideview.ui.sequence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.ui.DeviceIconCache;
import pinentry.DeviceErrorMessages;
import app.recording.core.RecordingKey;
import app.remoteui.RemoteUiFactory;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ErrorCode;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.IrccDeviceInitializer.AuthMode;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener.RARegResult;
import com.draratro.tvsideview.common.connection.RemoteAccessListener.RegistrationCallback;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.device.ConnectUtil.FunctionType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.ui.fragment.InitializeModel;
import com.draratro.tvsideview.ui.fragment.RemoteInitializeModel;
import com.draratro.tvsideview.ui.fragment.RemoteInitializeModel.RemoteInitResult;
import com.draratro.tvsideview.ui.fragment.WolModel;
import com.draratro.tvsideview.ui.fragment.WolModel.WolResult;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.ViewAlphaUtil;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each instance is meant for one run: the constructor registers a device listener and flags the
 * type as active, and start() drives the rest asynchronously through model callbacks and dialogs.
 */
public class UpdateSequence {

    public static final String TAG = UpdateSequence.class.getSimpleName();
    /**
     * Passed as the prefix argument to DeviceErrorMessages.getRemoteInitErrorMessage when a
     * remote-initialization error message is built.
     */
    public static final String logPrefix = "USQ";

    /**
     * Values come from getDeviceState. Initialized means registered and XSRS, or registered with a
     * connected IRCC client. Online means registered but not connected. Remote means unregistered
     * but remote-registered for this sequence type. Offline covers the rest.
     */
    public enum DeviceState {
        Initialized,
        Online,
        Offline,
        Remote;

        public static DeviceState[] allStates() {
            // A new array is built on every call, so a caller may change it without affecting
            // other callers.
            return new DeviceState[]{DeviceState.Initialized,
                    DeviceState.Online,
                    DeviceState.Offline,
                    DeviceState.Remote};
        }
    }

    /**
     * One entry per input record. initialState and connectionType are filled in start(),
     * finalState in finishSequence(), and resultCode only on paths where errors are recorded
     * instead of shown.
     */
    public static class DeviceEntry {
        public DeviceRecord record;
        public DeviceState initialState;
        public DeviceState finalState;
        /**
         * Stays NotKnown for registered devices, and checkNetwork passes a NotKnown entry straight
         * to queueAndContinue without any connection attempt.
         */
        public ConnectionType connectionType = ConnectionType.NotKnown;
        /**
         * Set once a wake-on-LAN succeeds, so the retryable-error check in processDevice does not
         * ask to power the same device on again. start() resets it for every entry.
         */
        public boolean wolConfirmed;
        /**
         * Holds either a code from buildResult, which errorMessage can decode, or the raw value of
         * a RemoteInitResult.
         */
        public RecordingKey resultCode;
    }

    /**
     * onComplete is reached through notifyDone each time the user cancels one device's step, so it
     * can fire several times per run. onResult comes from finishSequence, and onCancel from
     * cancelSequence.
     */
    public interface SequenceCallback {
        public void onComplete();

        public void onResult(List<DeviceEntry> records);

        public void onCancel();
    }

    /**
     * Selects which remote registrations count in isRemoteAvailable and which FunctionType
     * getFunctionType reports. General also makes shouldShowUi return false.
     */
    public enum SequenceType {
        RecList, TimerList, ErrorList, General;

        public static SequenceType[] allTypes() {
            return new SequenceType[]{RecList, TimerList, ErrorList, General};
        }

    }

    public enum ConnectionType {
        Wifi,
        WifiDirect,
        Remote,
        NotKnown;

        public static ConnectionType[] allConnectionTypes() {
            return new ConnectionType[]{Wifi,
                    WifiDirect,
                    Remote,
                    NotKnown};
        }
    }

    public final FragmentActivity activity;
    public final DeviceConnectionManager deviceManager;
    public final RemoteClientManager clientManager;
    /**
     * Only the device-selection dialog is stored here, because confirm dialogs stay local.
     * isDialogShowing() therefore tells whether that selection dialog is open.
     */
    public AlertDialog dialog;
    /**
     * While true, failures are stored in DeviceEntry.resultCode and the toast helpers return
     * early. While false, messages and dialogs are shown directly. processNext sets it true, and
     * interactive single-device, dialog and no-network paths set it false.
     */
    public boolean dialogAllowed;
    /**
     * Queue of entries not yet processed. processFirst and processNext take from the head, and the
     * selection dialog's adapter is backed by this same list.
     */
    public final ArrayList<DeviceEntry> entries = new ArrayList<DeviceEntry>();
    public DeviceListAdapter adapter;
    public final SequenceCallback callback;
    public final SequenceType sequenceType;
    /**
     * Set by start() when exactly one record was given, and it changes shouldShowUi's answer.
     */
    public boolean singleDevice;
    public final boolean silent;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the sequence, and
     * notifyAdapterChanged posts its work there.
     */
    public final Handler handler = new Handler();
    /**
     * Entries already processed, unique by UUID through addPending, and delivered in this order by
     * finishSequence.
     */
    public final ArrayList<DeviceEntry> pendingEntries = new ArrayList<UpdateSequence.DeviceEntry>();
    public final DeviceDetectionAssistant.DeviceListener deviceListener = new DeviceIdListener(this);
    /**
     * The range that buildResult codes fall into. errorMessage returns null for any channel id
     * outside it.
     */
    public static final int MIN_ERROR_CODE = 20000;
    public static final int MAX_ERROR_CODE = 29999;
    /**
     * Static and shared by all instances, with one Boolean per type rather than a count. The
     * constructor stores true, and finishSequence and cancelSequence store false.
     */
    public static final Map<SequenceType, Boolean> activeSequences = new HashMap<UpdateSequence.SequenceType, Boolean>();

    /**
     * Returns false for a null type or for a type that has never been put in the map.
     */
    public static boolean isActive(final SequenceType type) {
        if (type == null || activeSequences == null) {
            return false;
        }
        Boolean b = activeSequences.get(type);
        if (b == null) {
            return false;
        }
        return b;
    }

    /**
     * Reverses buildResult. For example, channel id 20203 gives offset 203, WolResult ordinal 203
     * / 100 = 2 and FunctionType ordinal 203 % 100 = 3. An Ok result skips the function type and
     * falls back to buildStatusMessage. resultCode must be non-null.
     */
    public static String errorMessage(Context context, RecordingKey resultCode, DeviceRecord record) {
        int channelId = resultCode.getChannelId();
        if (channelId < MIN_ERROR_CODE || MAX_ERROR_CODE < channelId) {
            return null;
        }
        int offset = channelId - MIN_ERROR_CODE;
        int wolOrdinal = offset / 100;
        // Rejects ordinals beyond the WolResult constants, so any code in range that buildResult
        // did not produce yields null instead of an index error.
        if (wolOrdinal < 0 || WolResult.values().length <= wolOrdinal) {
            return null;
        }

        WolResult wolResult = WolResult.values()[wolOrdinal];
        if (wolResult == WolResult.Ok) {
            return buildStatusMessage(context, record);
        }

        int functionOrdinal = offset % 100;
        if (functionOrdinal < 0 || FunctionType.values().length <= functionOrdinal) {
            return null;
        }
        return formatMessage(context, record, wolResult, FunctionType.values()[functionOrdinal]);
    }

    public static String getTag() {
        return TAG;
    }

    public static void startSilently(FragmentActivity activity, List<DeviceRecord> records, SequenceCallback callback,
                                     SequenceType type) {
        // Silent mode keeps dialogAllowed true, so toasts are suppressed. It also makes
        // shouldShowUi true for non-General types and turns confirm dialogs into immediate
        // queueing.
        new UpdateSequence(activity, records, callback, type, true).start();
    }

    public static void startInteractive(FragmentActivity activity, List<DeviceRecord> records,
                                        SequenceCallback callback, SequenceType type) {
        new UpdateSequence(activity, records, callback, type, false).start();
    }

    public static void startGeneral(FragmentActivity activity, List<DeviceRecord> records,
                                    SequenceCallback callback) {
        // With SequenceType.General, shouldShowUi always returns false and isRemoteAvailable
        // always returns false, so no entry is classified as Remote.
        new UpdateSequence(activity, records, callback, SequenceType.General, false).start();
    }

    /**
     * Entries are built in the order of records. A null records list fails in the for-each loop,
     * after the listener has been registered and the type has been flagged active.
     */
    public UpdateSequence(FragmentActivity context, List<DeviceRecord> records,
                          SequenceCallback callback, SequenceType sequenceType, boolean silent) {
        this.activity = context;
        this.sequenceType = sequenceType;
        deviceManager = ((TvSideView) activity.getApplication()).getConnectionHelper();
        deviceManager.addListener(deviceListener);
        this.clientManager = ((TvSideView) context.getApplication()).getRemoteClientManager();
        this.callback = callback;
        this.singleDevice = false;
        this.silent = silent;
        this.dialogAllowed = true;
        // The type is marked active at construction time, before start() runs.
        activeSequences.put(sequenceType, true);
        entries.clear();
        for (DeviceRecord record : records) {
            DeviceEntry entry = new DeviceEntry();
            entry.record = record;
            entries.add(entry);
        }
        pendingEntries.clear();
        dialog = null;
    }

    /**
     * The order of work is: classify all entries, check the network, then choose among the
     * single-device path, the selection dialog and the plain queue.
     */
    public final void start() {
        List<DeviceEntry> wolEntries = new ArrayList<UpdateSequence.DeviceEntry>();

        if (activity == null) {
            throw new IllegalArgumentException("Null Activity is not allowed");
        }

        // Stays true unless some entry is Remote or uses the telepathy loopback attribute. If it
        // stays true, the mobile-network rule applies; otherwise any connectivity is enough.
        boolean noInternet = true;
        for (DeviceEntry local : entries) {
            local.initialState = getDeviceState(local.record);
            local.connectionType = getConnectionType(local.record);

            // Offline devices that are neither XSRS-capable nor nasne count as wake-on-LAN
            // candidates, but the list is only used to decide whether to show the selection
            // dialog.
            if (local.initialState == DeviceState.Offline && !DeviceRecordUtils.isXsrsCapable(local.record)
                    && !app.devices.DeviceRecordUtils.isNasne(local.record)) {
                wolEntries.add(local);
            }
            if (local.initialState == DeviceState.Remote || isTelepathy(local.record)) {
                noInternet = false;
            }
            local.wolConfirmed = false;
        }

        if (noInternet) {
            if (!NetworkUtil.isMobileAllowed(activity)) {
                // An interactive run clears dialogAllowed so the toast below is actually shown. A
                // silent run keeps it true, and the toast helper returns without showing anything.
                if (!silent) {
                    dialogAllowed = false;
                }
                showNoWifiToast();
                // Ending here delivers an empty pendingEntries list through onResult.
                finishSequence();
                return;
            }
        } else {
            if (!NetworkUtil.isConnected(activity)) {
                if (!silent) {
                    dialogAllowed = false;
                }
                showNoRemoteToast();
                finishSequence();
                return;
            }
        }

        // One record always takes processFirst, even in silent mode, and skips the selection
        // dialog.
        if (entries.size() == 1) {
            singleDevice = true;
            processFirst();
            return;
        }

        // The selection dialog is shown only for interactive runs with several records and at
        // least one wake-on-LAN candidate. Every other case goes straight to processNext.
        if (!silent && wolEntries.size() > 0) {
            showSelectDialog();
            return;
        }

        processNext();

    }

    /**
     * Works on the only entry. An interactive run clears dialogAllowed, so errors are shown
     * directly instead of stored. entries is empty after the remove, so the next processNext call
     * finishes the sequence.
     */
    public final void processFirst() {
        if (!silent) {
            dialogAllowed = false;
        }
        DeviceEntry local = entries.remove(0);
        // An already initialized device needs no work, so the sequence ends right away with just
        // this entry.
        if (getDeviceState(local.record) == DeviceState.Initialized) {
            addPending(local);
            finishSequence();
            return;
        }

        if (getDeviceState(local.record) == DeviceState.Online) {
            processDevice(local);
            return;
        }

        checkNetwork(local);
    }

    /**
     * Setting dialogAllowed to true here means list processing records failures in resultCode.
     * When entries is empty, the sequence finishes.
     */
    public final void processNext() {
        dialogAllowed = true;
        DeviceEntry local;
        if (entries.isEmpty()) {
            finishSequence();
            return;
        }

        local = entries.remove(0);
        getDeviceState(local.record);

        // Online devices go to initialization and Remote devices to checkNetwork. Offline devices
        // reach checkNetwork only when silent or XSRS-capable. Other interactive offline devices
        // get an Ok-coded result and are queued without any attempt, and Initialized entries are
        // queued as they are.
        switch (getDeviceState(local.record)) {
            case Initialized:
                break;
            case Online:
                processDevice(local);
                return;
            case Offline:
                if (silent) {
                    checkNetwork(local);
                    return;
                }
                if (DeviceRecordUtils.isXsrsCapable(local.record)) {
                    checkNetwork(local);
                    return;
                }
                if (dialogAllowed) {
                    // An Ok-coded result is decoded by errorMessage into buildStatusMessage text,
                    // not into a WoL error message.
                    local.resultCode = buildResult(WolResult.Ok);
                }
                break;
            case Remote:
                checkNetwork(local);
                return;
            default:
                break;

        }
        // This recursion runs once for each entry queued without async work, so the call depth
        // grows with a run of consecutive such entries.
        addPending(local);
        processNext();

    }

    /**
     * XSRS records skip initialization. Other records start InitializeModel with the auth mode
     * from getAuthMode, and every result path ends in queueAndContinue unless a confirm dialog
     * takes over.
     */
    public final void processDevice(final DeviceEntry entry) {
        if (isXsrs(entry.record)) {
            queueAndContinue(entry);
            return;
        }
        AuthMode mode = getAuthMode(entry.record);
        InitializeModel.launchWithMode(activity,
                                    RemoteUiFactory.create(activity),
                                    entry.record.getUuid(), new InitializeModel.Callback2() {

                        @Override
                        public void onCanceled2() {
                            notifyDone();
                            queueAndContinue(entry);
                        }

                        @Override
                        public void onResult(DeviceInitResult result) {
                            // Only the direct-feedback mode reacts to the result. In list mode the
                            // entry is simply queued and its state is read again in
                            // finishSequence.
                            if (!dialogAllowed) {
                                // A retryable WoL error offers the power-on dialog once. That
                                // dialog's WoL success calls processDevice again with wolConfirmed
                                // true, so this branch cannot repeat for the entry.
                                if (result.isCanWolRetryError() && !isDialogShowing()) {
                                    if (!entry.wolConfirmed) {
                                        showConfirmDialog(entry);
                                        return;
                                    }
                                }

                                if (result != DeviceInitResult.SUCCESS) {
                                    ToastUtil.showToast(activity, activity.getText(R.string.IDMR_TEXT_UNEXPECTED_ERROR), Toast.LENGTH_SHORT);
                                }
                                // Success on a telepathy record whose function this sequence type
                                // cannot use still gets a warning toast. finishSequence later
                                // reports a RecList entry like this as Offline.
                                if (result == DeviceInitResult.SUCCESS && needsNewIp(entry.record)) {
                                    ToastUtil.showToast(activity, activity.getText(R.string.IDMR_TEXT_RECERROR_ATTENTION), Toast.LENGTH_SHORT);
                                }
                            }
                            queueAndContinue(entry);
                        }
                    }, shouldShowUi(entry.record, false), mode

            );
    }

    /**
     * While the selection dialog is open, this does nothing: the entry is not recorded and the
     * queue does not advance. The dialog's positive button resumes with processNext.
     */
    public final void queueAndContinue(DeviceEntry entry) {
        if (isDialogShowing()) {
            return;
        }
        addPending(entry);
        processNext();
    }

    /**
     * Gives NORMAL only for a non-telepathy record for which shouldShowUi(record, false) is false.
     * Every other record gets SILENT.
     */
    public final AuthMode getAuthMode(DeviceRecord record) {
        if (!isTelepathy(record) && !shouldShowUi(record, false)) {
            return AuthMode.NORMAL;
        }
        return AuthMode.SILENT;
    }

    /**
     * Registered UUIDs give NotKnown. Unregistered records are checked in a fixed order: remote
     * registration, then reachability, then a known address, with Wifi as the default when none
     * applies.
     */
    public final ConnectionType getConnectionType(DeviceRecord record) {
        if (!deviceManager.isRegisteredUuid(record.getUuid())) {
            if (isRemoteAvailable(record)) {
                return ConnectionType.Remote;
            }

            if (NetworkUtil.isRecordReachable(activity, record)) {
                return ConnectionType.Wifi;
            }

            if (NetworkUtil.hasRecordAddress(record)) {
                return ConnectionType.WifiDirect;
            }

            return ConnectionType.Wifi;
        }
        return ConnectionType.NotKnown;
    }

    /**
     * The registration check comes first, so an unregistered record can never be Initialized or
     * Online.
     */
    public final DeviceState getDeviceState(DeviceRecord record) {
        record.getModelName();
        String uuid = record.getUuid();

        if (!deviceManager.isRegisteredUuid(uuid)) {
            if (isRemoteAvailable(record)) {
                return DeviceState.Remote;
            }
            return DeviceState.Offline;
        }

        if (isXsrs(record)) {
            return DeviceState.Initialized;
        }

        // Registered but not connected means the device is reachable yet still needs
        // initialization, which processNext handles through processDevice.
        if (!clientManager.getIrccClient(uuid).isConnected()) {
            return DeviceState.Online;
        }

        return DeviceState.Initialized;
    }

    public final boolean needsNewIp(DeviceRecord record) {
        // True only for a telepathy record whose ConnectUtil support does not include this
        // sequence's function type.
        return isTelepathy(record) && !ConnectUtil.supportsFunction(record, getFunctionType());
    }

    public final boolean isXsrs(DeviceRecord record) {
        return record.getClientType() == ClientType.DEDICATED_XSRS;
    }

    public final boolean isRemoteAvailable(DeviceRecord record) {
        // RecList accepts either remote-play or remote-rec registration, TimerList and ErrorList
        // accept only remote-rec, and General accepts none.
        switch (sequenceType) {
            case RecList:
                return record.isRemotePlayRegistered() || record.isRemoteRecRegistered();
            case TimerList:
            case ErrorList:
                return record.isRemoteRecRegistered();
            default:
                return false;

        }
    }

    public final boolean isTimerList() {
        return sequenceType == SequenceType.TimerList;
    }

    public final boolean isTelepathy(DeviceRecord record) {
        return TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(record));
    }

    /**
     * Silent runs never start the new-IP flow. Success retries initialization, while cancel
     * reports completion and queues the entry.
     */
    public final void startNewIp(final DeviceEntry entry) {
        if (silent) {
            queueAndContinue(entry);
            return;
        }
        NewIPSequence.startWithActivity(activity, entry.record, new SequenceListener() {

            @Override
            public void onSuccess() {
                processDevice(entry);
            }

            @Override
            public void onCanceled() {
                notifyDone();
                queueAndContinue(entry);
            }

        });

    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public final void notifyDone() {
        if (callback == null) {
            return;
        }
        callback.onComplete();
    }

    /**
     * The checks run in a fixed order: General first, then silent, then single device, then the
     * default. With one device, the result is true when manual is set or the type is newer than
     * Bravia 2014. With several devices, it is true only while the selection dialog is closed. In
     * startConnectionCheck, a true result selects connectSilently.
     */
    public final boolean shouldShowUi(DeviceRecord record, boolean manual) {
        if (sequenceType == SequenceType.General) {
            return false;
        } else if (silent) {
            return true;
        } else if (singleDevice) {
            return manual || !DeviceType.isBravia2014orEarlier(record.getDeviceType());
        } else {
            return !isDialogShowing();
        }
    }

    /**
     * Tries a direct connection. Success leads to initialization, and failure chooses between
     * power-on confirmation, the new-IP flow and recording a status result.
     */
    public final void startConnectionCheck(final DeviceEntry entry) {
        ConnectionDialogs.ConnectCallback callback = new ConnectionDialogs.ConnectCallback() {

            @Override
            public void onFailed() {
                getTag();
                // When reached from the select dialog, IP-registered devices that were not found go
                // to the new-IP flow and for others the check ends here.
                if (isDialogShowing()) {
                    if (entry.record.isRegisteredByIp()) {
                        startNewIp(entry);
                        return;
                    } else {
                        completeCheck();
                        return;
                    }
                }
                if (silent) {
                    completeCheck();
                    return;
                }
                // For interactive runs with the selection dialog closed, the order is: WoL-capable
                // and enabled devices get the power-on dialog, then IP-registered devices get the
                // new-IP flow, then everything else ends the check.
                if (entry.record.isWolSupported() && entry.record.isWolTurnedOn()) {
                    showConfirmDialog(entry);
                    return;
                }
                if (entry.record.isRegisteredByIp()) {
                    startNewIp(entry);
                    return;
                }
                completeCheck();
            }

            @Override
            public void onConnected() {
                getTag();
                processDevice(entry);
            }

            @Override
            public void onCanceled() {
                notifyDone();
                queueAndContinue(entry);
            }

            // In list mode the entry only gets an Ok-coded result. Otherwise a nasne device gets a
            // long toast, a device with WoL turned off gets a logged RemoteStartOFF error and a
            // remote notification, and any other device gets a short toast.
            private void completeCheck() {
                if (dialogAllowed) {
                    entry.resultCode = buildResult(WolResult.Ok);
                } else {
                    String message = buildStatusMessage(activity, entry.record);
                    if (app.devices.DeviceRecordUtils.isNasne(entry.record)) {
                        ToastUtil.showToast(activity, message, Toast.LENGTH_LONG);
                    } else if (!entry.record.isWolTurnedOn()) {
                        ((TvSideView) activity.getApplicationContext()).getActivityLog()
                                .reportWolError(ErrorCode.RemoteStartOFF, entry.record);
                        showRemoteNotification(message, entry);
                    } else {
                        ToastUtil.showToast(activity, message, Toast.LENGTH_SHORT);
                    }
                }
                queueAndContinue(entry);
            }

        };

        if (shouldShowUi(entry.record, true)) {
            ConnectionDialogs.connectSilently(activity, entry.record, callback);
        } else {
            ConnectionDialogs.connect(activity, entry.record, callback);
        }

    }

    /**
     * Uses a linear scan by UUID. The first entry queued for a UUID stays, and later duplicates
     * are dropped.
     */
    public final void addPending(DeviceEntry entry) {
        for (DeviceEntry local : pendingEntries) {
            if (local.record.getUuid().equals(entry.record.getUuid())) {
                return;
            }
        }
        pendingEntries.add(entry);
    }

    /**
     * Shows the selection dialog, where tapping a device runs checkNetwork on it. The positive
     * button closes the dialog and processes the whole queue, and the negative button or a back
     * press cancels the run without onResult. dismissDialog runs before processNext, so
     * isDialogShowing is false during list processing.
     */
    public final void showSelectDialog() {
        dialogAllowed = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.device_select_dialog, null);
        TextView msg = (TextView) view.findViewById(R.id.dialog_message);
        msg.setText(R.string.DIMM_30);
        // The adapter shares the entries list itself, and the resource id is irrelevant because
        // getView inflates its own layouts.
        adapter = new DeviceListAdapter(activity, 0, entries);

        ListView list = (ListView) view.findViewById(R.id.device_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is checked without being removed from entries, so it is still
                // processed later by processNext after the positive button.
                checkNetwork(entries.get(position));
            }
        });
        builder.setView(view);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(R.string.DIMM_15, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog();
                processNext();
            }
        });
        builder.setNegativeButton(R.string.DIMM_9, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog();
                cancelSequence();
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissDialog();
                cancelSequence();
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public final void checkNetwork(final DeviceEntry entry) {
        // Without Wi-Fi, only records passing isWolSupported go on. Any other record gets the
        // no-Wi-Fi toast and is queued.
        if (!NetworkUtil.isWifiAvailable(activity) && !isWolSupported(entry.record)) {
            showNoWifiToast();
            queueAndContinue(entry);
            return;
        }

        // Remote entries use remote access and Wifi entries need Wi-Fi to be allowed. WifiDirect
        // and NotKnown entries are queued without a connection attempt.
        switch (entry.connectionType) {
            case Remote:
                connectRemote(entry);
                break;
            case Wifi:
                if (!NetworkUtil.isWifiAllowed(activity)) {
                    showNoWifiToast();
                    queueAndContinue(entry);
                    return;
                }
                // && binds tighter than ||, so WoL starts when WoL is on and the record is either
                // XSRS-capable, or WoL-supported while the selection dialog is open.
                if (entry.record.isWolTurnedOn() && (DeviceRecordUtils.isXsrsCapable(entry.record)
                        || isDialogShowing() && entry.record.isWolSupported())) {
                    startWol(entry);
                } else {
                    startConnectionCheck(entry);
                }
                break;
            default:
                queueAndContinue(entry);
                break;
        }

    }

    // True for a record registered for remote access, which checkNetwork lets through without
    // Wi-Fi so that connectRemote can reach it over mobile data.
    public final boolean isWolSupported(DeviceRecord record) {
        return DeviceRecordUtils.hasPendingSync(record);
    }

    /**
     * Needs any connectivity. The same shouldShowUi value goes both to RemoteInitializeModel and
     * to the callback as its showUi flag.
     */
    public final void connectRemote(final DeviceEntry entry) {
        if (!NetworkUtil.isConnected(activity)) {
            showNoRemoteToast();
            queueAndContinue(entry);
            return;
        }

        DeviceRecord record = entry.record;
        boolean manual = shouldShowUi(record, false);

        final RemoteUiNotificationsInterface runi = RemoteUiFactory.create(activity);
        RemoteInitializeModel.initialize(
                activity,
                runi,
                record.getUuid(),
                new RemoteInitCallback(this, record, entry, manual, runi),
                manual);
    }

    /**
     * On Ok, the entry is marked confirmed and initialization is retried. Cancel ends the entry
     * after notifyDone. The three listed errors are recorded or toasted. Any other result sends
     * IP-registered devices to the new-IP flow and otherwise records or toasts.
     */
    public final void startWol(final DeviceEntry entry) {
        WolModel.start(activity,
                                (RemoteUiFactory.create(activity)),
                                entry.record.getUuid(),
                                new WolModel.ResultCallback() {

                                    @Override
                                    public void onResult(WolResult result) {
                                        getTag();
                                        switch (result) {
                                            case Ok:
                                                entry.wolConfirmed = true;
                                                processDevice(entry);
                                                return;
                                            case Cancel:
                                                notifyDone();
                                                break;
                                            case WiFiError:
                                            case NetworkNotConnectedError:
                                            case GeneralError:
                                                if (dialogAllowed) {
                                                    entry.resultCode = buildResult(result);
                                                } else {
                                                    showWolError(entry.record, result);
                                                }
                                                break;
                                            default:
                                                if (entry.record.isRegisteredByIp()) {
                                                    startNewIp(entry);
                                                    return;
                                                } else {
                                                    if (dialogAllowed) {

                                                        entry.resultCode = buildResult(result);
                                                    } else {
                                                        showWolError(entry.record, result);
                                                    }
                                                    break;

                                                }
                                        }
                                        queueAndContinue(entry);
                                    }

                                }, shouldShowUi(entry.record, false)
        );

    }

    /**
     * In silent or list mode, the entry is queued before the notification is built. Otherwise
     * queueing waits for a button index in onIndexResult.
     */
    public final void showRemoteNotification(String message, final DeviceEntry entry) {
        if (silent || dialogAllowed) {
            queueAndContinue(entry);
        }

        RemoteUiNotificationsInterface runi = RemoteUiFactory.create(activity);
        RemoteUiNotificationsResponseInterface listener = new RemoteUiNotificationsResponseInterface() {

            @Override
            public boolean onTextResult(Type type, String result) {
                return false;
            }

            @Override
            public boolean onIndexResult(Type type, int result) {
                queueAndContinue(entry);
                return false;
            }
        };

        runi.showConfirmDialog(
                listener,
                null,
                message,
                activity.getString(R.string.DIMM_15), null,
                false
        );
    }

    public final void showNoRemoteToast() {
        // List mode keeps this silent, and the entry's absence of progress shows up in its final
        // state instead.
        if (dialogAllowed) {
            return;
        }
        ToastUtil.showToast(activity, R.string.AVDM_MSG_REMOTE_ACCESS_STOP, Toast.LENGTH_SHORT);

    }

    public final void showNoWifiToast() {
        if (dialogAllowed) {
            return;
        }
        ToastUtil.showToast(activity, R.string.DIMM_52, Toast.LENGTH_SHORT);
    }

    /**
     * Silent runs skip the question and queue the entry. Otherwise dialogAllowed is cleared so the
     * later WoL outcome is reported directly.
     */
    public final void showConfirmDialog(final DeviceEntry entry) {
        if (silent) {
            queueAndContinue(entry);
            return;
        }
        dialogAllowed = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.IDMR_TEXT_MESSAGE_POWER_ON, entry.record.getClientAliasName()));
        builder.setPositiveButton(R.string.DIMM_15, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTag();
                startWol(entry);
            }
        });
        builder.setNegativeButton(R.string.DIMM_9, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyDone();
                queueAndContinue(entry);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyDone();
                queueAndContinue(entry);
            }
        });
        builder.setCancelable(true);
        AlertDialog confirmDialog = builder.create();
        try {
            confirmDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.getMessage();
            queueAndContinue(entry);
        }
    }

    /**
     * The checks run in order: nasne records get a message naming the device, then devices with
     * WoL turned off get a not-connected message (the _PS variant for Bravia 2015 or later), then
     * the rest get a communication-error message.
     */
    public static String buildStatusMessage(Context context, DeviceRecord record) {
        if (app.devices.DeviceRecordUtils.isNasne(record)) {
            return context.getString(R.string.RVLM_50, record.getClientAliasName());
        }
        if (!record.isWolTurnedOn()) {
            if (DeviceType.isBravia2015orLater(record.getDeviceType())) {
                return context.getString(R.string.AVDM_MSG_NOTCONNECTED_1_PS);
            }
            return context.getString(R.string.AVDM_MSG_NOTCONNECTED_1);
        }
        return context.getString(R.string.ID_IDMR_PS_DEVICE_COMMUNICATION_ERROR);
    }

    public static String formatMessage(Context activity, DeviceRecord record, WolResult wolError, FunctionType functionType) {
        int messageResId = DeviceErrorMessages.getWolErrorResId(activity, wolError, record, functionType);
        // The looked-up string is used as a format pattern, with the device alias as its only
        // argument.
        return String.format(activity.getString(messageResId), record.getClientAliasName());
    }

    public final FunctionType getFunctionType() {
        switch (sequenceType) {
            case RecList:
                return FunctionType.FUNCTION_GET_REC_TITLE_LIST;
            case TimerList:
                return FunctionType.FUNCTION_GET_TIMER_TITLE_LIST;
            case ErrorList:
                return FunctionType.FUNCTION_GET_ERROR_TITLE_LIST;
            default:
                return FunctionType.FUNCTION_GENERAL;
        }
    }

    // The code carries the WoL result in the hundreds and the function type in the units
    public final RecordingKey buildResult(WolResult wolError) {
        // For example, WolResult ordinal 3 with FunctionType ordinal 2 gives 20000 + 300 + 2 =
        // 20302. The code stays within MAX_ERROR_CODE and decodable only while FunctionType has at
        // most 100 constants and the WolResult ordinal is at most 99.
        int code = MIN_ERROR_CODE + wolError.ordinal() * 100 + getFunctionType().ordinal();
        return new RecordingKey(code);
    }

    public final void showWolError(DeviceRecord record, WolResult result) {
        result.toString();
        FunctionType functionType = getFunctionType();
        String formatMessage = formatMessage(activity, record, result, functionType);
        ToastUtil.showToast(activity, formatMessage, Toast.LENGTH_SHORT);
    }

    /**
     * Created per connectRemote call. It keeps the entry and UI objects so later dialogs and
     * retries can continue the same sequence.
     */
    public static class RemoteInitCallback implements RemoteInitializeModel.ResultListener {

        public final UpdateSequence sequence;
        public final DeviceRecord record;
        public final DeviceEntry entry;
        public final boolean showUi;
        public final RemoteUiNotificationsInterface notifications;

        public RemoteInitCallback(UpdateSequence sequence, DeviceRecord record, DeviceEntry entry,
                                  boolean showUi, RemoteUiNotificationsInterface notifications) {

            this.sequence = sequence;
            this.record = record;
            this.entry = entry;
            this.showUi = showUi;
            this.notifications = notifications;
        }

        @Override
        public void onCancel() {
            sequence.notifyDone();
            sequence.queueAndContinue(entry);
        }

        @Override
        public void onFinished(RemoteInitResult result) {
            getTag();
            Objects.toString(result);
            // An access-denied result, plain or expired, first gets a WoL attempt when the
            // mobile-network rule allows it, and WolRetryCallback remembers the original result.
            if ((result == RemoteInitResult.access_denied || result == RemoteInitResult.access_denied_expire)
                    && NetworkUtil.isMobileAllowed(sequence.activity)) {
                WolModel.start(sequence.activity,
                                        RemoteUiFactory.create(sequence.activity),
                                        record.getUuid(),
                                        new WolRetryCallback(this, result), showUi);
                return;
            }

            // On failure, list mode stores the RemoteInitResult value as resultCode and moves on,
            // while direct mode shows a dialog whose listener queues the entry.
            if (result != RemoteInitResult.success) {
                if (sequence.dialogAllowed) {
                    entry.resultCode = new RecordingKey(result.getValue());
                    sequence.queueAndContinue(entry);
                    return;
                }
                showResultDialog(result);
                return;
            }

            sequence.processDevice(entry);
        }

        /**
         * An expired access grant offers unregistration, a permission error shows a dialog with a
         * help link, and every other result goes to AccessDeniedDialogListener.
         */
        private void showResultDialog(RemoteInitResult result) {
            if (result == RemoteInitResult.access_denied_expire) {
                notifications.showNumberInput(new UnregisterDialogListener(this),
                        sequence.activity.getString(R.string.AVDM_RTL_ERROR_ACCESSDENIED, record.getClientAliasName()),
                        R.string.DMRM_DELETE_32,
                        R.string.DMRM_DELETE_18,
                        -1,
                        false);
            } else if (result == RemoteInitResult.system_permission_error) {
                notifications.showDeviceDialog(new PermissionDialogListener(this, result),
                        null,
                        DeviceErrorMessages.getRemoteInitErrorMessage(sequence.activity, result, logPrefix, record),
                        sequence.activity.getString(R.string.MSG_FAQ68_STORAGE_SETTING),
                        sequence.activity.getString(R.string.DIMM_0),
                        false,
                        sequence.activity.getString(R.string.DIMM_86),
                        HelpLinkAddress.getFaq68Url(),
                        null
                );
            } else {
                notifications.showNumberInput(new AccessDeniedDialogListener(this, result),
                        DeviceErrorMessages.getRemoteInitErrorMessage(sequence.activity, result, logPrefix, record),
                        R.string.DIMM_15,
                        -1,
                        -1,
                        false);
            }
        }
    }

    /**
     * After the WoL retry, Ok leads to initialization. Any other outcome falls back to handling
     * the original RemoteInitResult, not the WoL result.
     */
    public static class WolRetryCallback implements WolModel.ResultCallback {

        public final RemoteInitCallback owner;
        public final RemoteInitResult initResult;

        public WolRetryCallback(RemoteInitCallback owner, RemoteInitResult initResult) {
            this.owner = owner;
            this.initResult = initResult;
        }

        @Override
        public void onResult(WolResult result) {
            if (result == WolResult.Ok) {
                owner.sequence.processDevice(owner.entry);
                return;
            }
            if (owner.sequence.dialogAllowed) {
                owner.entry.resultCode = new RecordingKey(initResult.getValue());
                owner.sequence.queueAndContinue(owner.entry);
            } else {
                owner.showResultDialog(initResult);
            }
        }
    }

    /**
     * The positive button opens this app's settings for a permission error, unregisters remote
     * access for access_denied, or just queues the entry for other results. The negative button
     * queues it, and any other type does nothing and returns true.
     */
    public static class AccessDeniedDialogListener implements RemoteUiNotificationsResponseInterface {

        public final RemoteInitCallback owner;
        public final RemoteInitResult initResult;

        public AccessDeniedDialogListener(RemoteInitCallback owner, RemoteInitResult initResult) {
            this.owner = owner;
            this.initResult = initResult;
        }

        @Override
        public boolean onTextResult(Type type, String result) {
            // Nothing to do here
            return false;
        }

        @Override
        public boolean onIndexResult(Type type, int result) {
            switch (type) {
                case Dialog_POSITIVE: {
                    if (initResult == RemoteInitResult.system_permission_error) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: URI with ACTION_APPLICATION_DETAILS_SETTINGS opens the system
                        // settings page for this app.
                        intent.setData(Uri.parse("package:" + owner.sequence.activity.getPackageName()));
                        owner.sequence.activity.startActivity(intent);
                        owner.sequence.queueAndContinue(owner.entry);
                    } else {
                        if (initResult == RemoteInitResult.access_denied) {
                            // Queueing waits for AccessDeniedResultListener, which continues
                            // whatever the unregister result is.
                            owner.sequence.deviceManager.unregisterRemoteAccess(
                                    owner.record,
                                    RemoteAccessClientType.Unregister_With_SubSystem,
                                    new AccessDeniedResultListener(this));
                        } else {
                            owner.sequence.queueAndContinue(owner.entry);
                        }
                    }
                    break;
                }

                case Dialog_NEGATIVE:
                    owner.sequence.queueAndContinue(owner.entry);
                    break;

                default:
                    break;

            }

            return true;
        }

    }

    /**
     * Moves the entry on once unregistration reports back, whether it succeeded or not.
     */
    public static class AccessDeniedResultListener implements RegistrationCallback {

        public final AccessDeniedDialogListener dialogListener;

        public AccessDeniedResultListener(AccessDeniedDialogListener dialogListener) {
            this.dialogListener = dialogListener;

        }

        @Override
        public void onResult(DeviceRecord record, RARegResult result) {
            if (result != RARegResult.SUCCESS) {
                Objects.toString(result);
            }
            // Dont show result dialog
            dialogListener.owner.sequence.queueAndContinue(dialogListener.owner.entry);
        }
    }

    /**
     * Same button handling as AccessDeniedDialogListener, except that the positive button never
     * unregisters.
     */
    public static class PermissionDialogListener implements RemoteUiNotificationsResponseInterface {

        public final RemoteInitCallback owner;
        public final RemoteInitResult initResult;

        public PermissionDialogListener(RemoteInitCallback owner, RemoteInitResult initResult) {
            this.owner = owner;
            this.initResult = initResult;
        }

        @Override
        public boolean onTextResult(Type type, String result) {
            // Nothing to do here
            return false;
        }

        @Override
        public boolean onIndexResult(Type type, int result) {
            switch (type) {
                case Dialog_POSITIVE: {
                    if (initResult == RemoteInitResult.system_permission_error) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + owner.sequence.activity.getPackageName()));
                        owner.sequence.activity.startActivity(intent);
                        owner.sequence.queueAndContinue(owner.entry);
                    } else {
                        owner.sequence.queueAndContinue(owner.entry);
                    }
                    break;
                }

                case Dialog_NEGATIVE:
                    owner.sequence.queueAndContinue(owner.entry);
                    break;

                default:
                    break;

            }

            return true;
        }

    }

    /**
     * The positive button unregisters remote access and leaves queueing to
     * UnregisterResultListener, and the negative button queues at once.
     */
    public static class UnregisterDialogListener implements RemoteUiNotificationsResponseInterface {

        public final RemoteInitCallback owner;

        public UnregisterDialogListener(RemoteInitCallback owner) {
            this.owner = owner;
        }

        @Override
        public boolean onTextResult(Type type, String result) {
            // Nothing to do here
            return false;
        }

        @Override
        public boolean onIndexResult(Type type, int result) {
            switch (type) {
                case Dialog_POSITIVE: {
                    owner.sequence.deviceManager.unregisterRemoteAccess(
                            owner.record,
                            RemoteAccessClientType.Unregister_With_SubSystem,
                            new UnregisterResultListener(this));
                    break;
                }

                case Dialog_NEGATIVE:
                    owner.sequence.queueAndContinue(owner.entry);
                    break;

                default:
                    break;

            }

            return true;
        }

    }

    /**
     * Continues the sequence after unregistration, whether it succeeded or not.
     */
    public static class UnregisterResultListener implements RegistrationCallback {

        public final UnregisterDialogListener dialogListener;

        public UnregisterResultListener(UnregisterDialogListener dialogListener) {
            this.dialogListener = dialogListener;

        }

        @Override
        public void onResult(DeviceRecord record, RARegResult result) {
            if (result != RARegResult.SUCCESS) {
                Objects.toString(result);
            }
            // Dont show result dialog
            dialogListener.owner.sequence.queueAndContinue(dialogListener.owner.entry);
        }
    }

    /**
     * Reads each processed device's state again. A RecList entry that is initialized but needs a
     * new IP is reported as Offline. The type is marked inactive before onResult and the dialog is
     * dismissed afterwards.
     */
    public final void finishSequence() {
        for (DeviceEntry entry : pendingEntries) {
            entry.finalState = getDeviceState(entry.record);
            entry.connectionType = getConnectionType(entry.record);
            entry.record.getClientAliasName();
            if (entry.finalState == DeviceState.Initialized &&
                    sequenceType == SequenceType.RecList && needsNewIp(entry.record)) {
                entry.finalState = DeviceState.Offline;
            }

        }
        activeSequences.put(sequenceType, false);

        if (callback != null) {
            callback.onResult(pendingEntries);
        }
        dismissDialog();
    }

    /**
     * dialog is always cleared, so isDialogShowing stays false until a new dialog is created.
     */
    public void dismissDialog() {
        if (isDialogShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Ends the run without delivering pendingEntries. The callback gets only onCancel.
     */
    public final void cancelSequence() {
        activeSequences.put(sequenceType, false);
        dismissDialog();
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Called from DeviceIdListener when a registered device appears or disappears, so the
     * selection list shows the current state.
     */
    public final void refreshRecord(DeviceRecord record) {
        replaceRecord(record);
        notifyAdapterChanged();
    }

    /**
     * Only entries still waiting in entries are updated, and only the first one with the matching
     * UUID is changed.
     */
    public final void replaceRecord(DeviceRecord record) {
        for (DeviceEntry entry : entries) {
            if (entry.record.getUuid().equals(record.getUuid())) {
                entry.record = record;
                entry.initialState = getDeviceState(record);
                entry.connectionType = getConnectionType(entry.record);
                break;
            }
        }

    }

    /**
     * Does nothing until showSelectDialog has created the adapter, and posts the refresh to the
     * handler's thread.
     */
    public final void notifyAdapterChanged() {
        if (adapter == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                getTag();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the sequence weakly so the registered listener does not keep it alive, and it ignores
     * events once the sequence is collected or the UUID is null.
     */
    public static class DeviceIdListener implements DeviceDetectionAssistant.DeviceListener {

        public WeakReference<UpdateSequence> activityRef;

        public DeviceIdListener(UpdateSequence sequence) {
            activityRef = new WeakReference<UpdateSequence>(sequence);
        }

        @Override
        public void onRegisteredDeviceFound(String uuid) {
            UpdateSequence sequence = activityRef.get();
            if (sequence == null || uuid == null) {
                return;
            }
            getTag();

            sequence.refreshRecord(sequence.clientManager.getRecord(uuid));

        }

        @Override
        public void onRegisteredDeviceLost(String uuid) {
            UpdateSequence sequence = activityRef.get();
            if (sequence == null || uuid == null) {
                return;
            }
            getTag();
            sequence.refreshRecord(sequence.clientManager.getRecord(uuid));

        }
    }

    /**
     * An inner class, so it uses the sequence's deviceManager, activity and isXsrs. Disabled rows
     * are not clickable in the selection dialog.
     */
    public class DeviceListAdapter extends ArrayAdapter<DeviceEntry> {

        public static final int VIEW_TYPE_DISABLED = 0;
        public static final int VIEW_TYPE_ENABLED = 1;

        public final LayoutInflater inflater;
        public final Context context;
        public final List<DeviceEntry> entries;

        public DeviceListAdapter(Context context, int textViewResourceId, List<DeviceEntry> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.entries = objects;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Must return only 0 or 1 to match getViewTypeCount. A registered or initialized entry
            // is disabled.
            return !isDisabledEntry(entries.get(position)) ? VIEW_TYPE_ENABLED : VIEW_TYPE_DISABLED;
        }

        @Override
        public boolean isEnabled(int position) {
            return !isDisabledEntry(entries.get(position));
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            View view = null;
            // A layout is inflated only when ListView offers no recycled view, and recycling is
            // per view type, so convertView already has the right layout: item_with_desc for
            // disabled rows, item_dim for enabled ones.
            if (convertView == null) {
                int viewType = getItemViewType(pos);
                switch (viewType) {
                    case VIEW_TYPE_DISABLED:
                        convertView = inflater.inflate(R.layout.item_with_desc, null);
                        view = convertView;
                        break;
                    case VIEW_TYPE_ENABLED:
                        convertView = inflater.inflate(R.layout.item_dim, null);
                        view = convertView;
                        break;
                }
            } else {
                view = convertView;
            }

            final ImageView imgView = (ImageView) view.findViewById(R.id.list_item_icon);
            DeviceRecord record = entries.get(pos).record;
            getTag();
            DeviceRecordUtils.getServerUrl(record);
            loadIcon(imgView, record);

            TextView text = (TextView) view.findViewById(R.id.list_item_title);
            text.setText(entries.get(pos).record.getClientAliasName());

            TextView descriptionTextView = (TextView) view.findViewById(R.id.list_item_description);
            // Some row layouts have no description view. A description is set only for XSRS
            // records and for Wifi entries, where WoL support chooses between the two texts.
            if (descriptionTextView != null) {
                if (isXsrs(entries.get(pos).record)) {
                    descriptionTextView.setText(R.string.IDMR_TEXT_IP_CHANGE_REQUIRED);
                } else {
                    if (entries.get(pos).connectionType.equals(ConnectionType.Wifi)) {
                        if (entries.get(pos).record.isWolSupported()) {
                            descriptionTextView.setText(R.string.IDMR_TEXT_ON_OFF_REQUIRED);
                        } else {
                            descriptionTextView.setText(R.string.IDMR_TEXT_IP_CHANGE_REQUIRED);
                        }
                    }
                }
            }

            // Dimming uses isEnabledEntry, a different rule from isDisabledEntry, so a row can be
            // unclickable yet undimmed.
            if (isEnabledEntry(entries.get(pos))) {
                ViewAlphaUtil.undimView(text);
                ViewAlphaUtil.undimView(imgView);
            } else {
                ViewAlphaUtil.dimView(text);
                ViewAlphaUtil.dimView(imgView);
                ViewAlphaUtil.dimView(descriptionTextView);
            }
            return view;
        }

        public final void loadIcon(final ImageView imgView, DeviceRecord record) {
            // A cached drawable is set immediately when available, and the callback sets a
            // drawable delivered later by DeviceIconCache.
            Drawable img = DeviceIconCache.getDeviceIcon(context, record, new BitmapUtils.DrawableCallback() {

                @Override
                public void onDrawableLoaded(Drawable drawable) {
                    imgView.setImageDrawable(drawable);
                }
            });
            if (img != null) {
                imgView.setImageDrawable(img);
            }
        }

        public final boolean isRemoteCapable(DeviceRecord record) {
            // Requires remote registration and current network connectivity.
            return (record.isRemotePlayRegistered() || record.isRemoteRecRegistered())
                    && NetworkUtil.isConnected(activity);
        }

        public final boolean isEnabledEntry(DeviceEntry entry) {
            return deviceManager.isRegisteredUuid(entry.record.getUuid()) || isRemoteCapable(entry.record);
        }

        public final boolean isDisabledEntry(DeviceEntry entry) {
            return deviceManager.isRegisteredUuid(entry.record.getUuid()) || entry.initialState == DeviceState.Initialized;
        }

    }

}
