/*
 * Static helpers behind the device settings screens. They decide which device features apply,
 * gather network and IR device records from the application's managers, build the card list views,
 * and manage which input port of a network device is bound to another device. Most methods start
 * from the TvSideView application object and return false, null or nothing when the context,
 * application or a manager is missing. Binding a port goes through several steps: untitled inputs
 * trigger an update sequence and an input fetch first, a target already found in another
 * descriptor brings up an overwrite confirmation, and the port choice dialog then rewrites the
 * dial descriptors in RemoteClientManager. Registration, removal and restore paths also report to
 * the activity log and touch the last-control device stored for type 1.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.InterfaceType;
import com.draratro.tvsideview.common.activitylog.RegistrationType;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.InputPorts.DeviceDescriptor;
import com.draratro.tvsideview.common.devicerecord.InputPorts.InputPort;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.util.DeviceTypes;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.remote.fullremote.InputsClient;
import com.draratro.tvsideview.functions.remote.ir.IrRemoteManager;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.util.BitmapUtils;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.util.ScreenUtil;

import app.callback.SequenceListener;
import app.devices.DeviceRecordUtils;
import app.ui.DeviceIconCache;
import app.infrared.devices.IrDeviceRegistry;
import app.model.AppLink;
import ui.widgets.CategoryView;
import ui.widgets.DefaultCardLayout;
import ui.widgets.InputItemLayout;
import ui.widgets.SimpleLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceSettingsHelper {

    public static final String TAG = "b";

    public static final int CLIENT_CONNECT_RETRIES = 6;
    public static final int CLIENT_SEND_RETRIES = 6;
    public static final int CLIENT_TIMEOUT_SECONDS = 30;

    /**
     * Callbacks for the input binding flow. onConfirmed fires after a port choice is saved and its
     * dialog dismissed. onCancelled fires only from the choice dialog's cancel button, never from
     * the overwrite confirmation.
     */
    public interface DeviceActionListener {
        void onConfirmed();

        void onCancelled();
    }

    /**
     * Result of an input list load. Every early exit in loadRemoteInputs and
     * loadRemoteInputsFromClient reports onFailure, and onSuccess follows only after the fetched
     * ports are set on the record.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * True on a non-phone screen when IR is activated. It reads isIrActivated, unlike
     * isTabletTvFeatureEnabled, which needs isIrFullSupported. populateDeviceList uses it to
     * decide whether to add its header.
     */
    public static boolean isTvFeatureEnabledNonPhone(Context context) {
        if (context == null) {
            return false;
        }

        if (ScreenUtil.isPhoneScreen(context)) {
            return false;
        }

        if (!isIrFeatureEnabled(context)) {
            return false;
        }

        return true;
    }

    /**
     * True when the app may switch Wi-Fi on by itself, which Android allows apps only below
     * Android 10.
     */
    public static boolean isWifiSettingSupported(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * Same screen test as isTvFeatureEnabledNonPhone, but gated on isTvFeatureEnabled, so it reads
     * isIrFullSupported rather than isIrActivated.
     */
    public static boolean isTabletTvFeatureEnabled(Context context) {
        if (context == null) {
            return false;
        }

        if (ScreenUtil.isPhoneScreen(context)) {
            return false;
        }

        if (!isTvFeatureEnabled(context)) {
            return false;
        }

        return true;
    }

    /**
     * The instanceof check means any other application class yields false instead of a
     * ClassCastException.
     */
    public static boolean isTvFeatureEnabled(Context context) {
        if (context == null) {
            return false;
        }

        if (!(context.getApplicationContext() instanceof TvSideView)) {
            return false;
        }

        TvSideView application = (TvSideView) context.getApplicationContext();
        if (!application.isIrFullSupported()) {
            return false;
        }

        return true;
    }

    /**
     * Same shape as isTvFeatureEnabled but reads isIrActivated, the flag getIrDeviceRecords also
     * requires before returning any IR record.
     */
    public static boolean isIrFeatureEnabled(Context context) {
        if (context == null) {
            return false;
        }

        if (!(context.getApplicationContext() instanceof TvSideView)) {
            return false;
        }

        TvSideView application = (TvSideView) context.getApplicationContext();
        if (!application.isIrActivated()) {
            return false;
        }

        return true;
    }

    /**
     * True when either source has a record: network devices from RemoteClientManager, or IR
     * devices held by IrDeviceRegistry. The IR lookup runs only when there is no network record.
     */
    public static boolean hasAnyDevices(Activity activity) {
        return hasDevices(activity) || hasAssignedDevices(activity);
    }

    /**
     * False whenever IR is not activated, because getRegisteredIrDevices then returns null.
     */
    public static boolean hasAssignedDevices(Activity activity) {
        if (activity == null) {
            return false;
        }

        if (!(activity.getApplication() instanceof TvSideView)) {
            return false;
        }

        TvSideView application = (TvSideView) activity.getApplication();
        List<DeviceRecord> records = getRegisteredIrDevices(application);

        if (records == null || records.isEmpty()) {
            return false;
        }

        return true;
    }

    public static boolean hasDevices(Activity activity) {
        List<DeviceRecord> records = getDeviceRecordsForContext(activity);
        if (records == null || records.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * True only when RemoteClientManager holds dial data, the DeviceDescriptor read by
     * getDialSettings, for this record's uuid.
     */
    public static boolean hasRemoteConfig(Context context, DeviceRecord record) {
        if (context == null) {
            return false;
        }

        if (!(context.getApplicationContext() instanceof TvSideView)) {
            return false;
        }

        TvSideViewApplication app = (TvSideView) context.getApplicationContext();
        if (app == null) {
            return false;
        }

        RemoteClientManager dialManager = app.getRemoteClientManager();
        if (dialManager == null) {
            return false;
        }

        if (record == null) {
            return false;
        }

        return dialManager.hasDialData(record.getUuid());
    }

    /**
     * True when getScalarClient yields a client. That requires a dedicated-scalar record and a
     * lookup that throws no exception.
     */
    public static boolean hasScalarClient(Context context, DeviceRecord record) {
        ScalarClient client = getScalarClient(context, record);
        if (client == null) {
            return false;
        }

        return true;
    }

    /**
     * Network device records come from RemoteClientManager through
     * DeviceRecordUtils.getManagerRecords. Null, not an empty list, marks a missing context or a
     * foreign application class, so callers test for both.
     */
    public static List<DeviceRecord> getDeviceRecordsForContext(Context context) {
        if (context == null) {
            return null;
        }

        if (!(context.getApplicationContext() instanceof TvSideView)) {
            return null;
        }

        TvSideView application = (TvSideView) context.getApplicationContext();

        if (application == null) {
            return null;
        }

        return DeviceRecordUtils.getManagerRecords(application.getRemoteClientManager());
    }

    /**
     * Keeps the IR records whose uuid IrDeviceRegistry holds; getUnassignedIrRecords keeps the
     * rest. Example: IR records A, B and C with only B in the registry give [B] here and [A, C]
     * there. Null means IR is off or a manager is missing, which differs from an empty list
     * meaning nothing is registered.
     */
    public static List<DeviceRecord> getRegisteredIrDevices(TvSideView application) {
        List<DeviceRecord> records = getIrDeviceRecords(application);
        if (records == null) {
            return null;
        }

        if (application == null) {
            return null;
        }

        IrDeviceRegistry dataManager = application.getDataManager();
        if (dataManager == null) {
            return null;
        }

        List<DeviceRecord> result = new ArrayList<DeviceRecord>();
        for (DeviceRecord deviceRecord : records) {
            if (dataManager.hasDevice(deviceRecord.getUuid())) {
                result.add(deviceRecord);
            }
        }
        return result;
    }

    public static List<DeviceRecord> getConnectionRecords(TvSideView application) {
        if (application == null) {
            return null;
        }

        DeviceConnectionManager connectionManager = application.getConnectionHelper();
        return DeviceRecordUtils.getActiveRecords(connectionManager);
    }

    /**
     * Records from RemoteClientManager with the target record left out by
     * DeviceRecordUtils.getRecordsExcluding.
     */
    public static List<DeviceRecord> getRemoteDeviceRecords(TvSideView application, DeviceRecord target) {
        if (application == null) {
            return null;
        }

        RemoteClientManager remoteManager = application.getRemoteClientManager();
        return DeviceRecordUtils.getRecordsExcluding(remoteManager, target);
    }

    /**
     * Starts from the remote records other than the target. It drops core TVs, BDV and BDR major
     * types, and records DeviceRecordUtils.isNasne accepts, and keeps the rest in their original
     * order.
     */
    public static List<DeviceRecord> getCompatibleDevices(TvSideView application, DeviceRecord target) {
        List<DeviceRecord> records = getRemoteDeviceRecords(application, target);
        List<DeviceRecord> result = new ArrayList<DeviceRecord>();
        for (DeviceRecord record : records) {
            if (!DeviceTypes.isCoreTv(record.getDeviceType())
                    && MajorDeviceType.BDV != record.getDeviceType().getMajorType()
                    && MajorDeviceType.BDR != record.getDeviceType().getMajorType()
                    && !DeviceRecordUtils.isNasne(record)) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Complement of getRegisteredIrDevices over the same IR record list, with the same null
     * results.
     */
    public static List<DeviceRecord> getUnassignedIrRecords(TvSideView application) {
        List<DeviceRecord> ir = getIrDeviceRecords(application);
        if (ir == null) {
            return null;
        }

        if (application == null) {
            return null;
        }

        IrDeviceRegistry dataManager = application.getDataManager();
        if (dataManager == null) {
            return null;
        }

        List<DeviceRecord> result = new ArrayList<DeviceRecord>();
        for (DeviceRecord deviceRecord : ir) {
            if (!dataManager.hasDevice(deviceRecord.getUuid())) {
                result.add(deviceRecord);
            }
        }
        return result;
    }

    /**
     * True only when the record has at least one input port and every port has a non-empty title.
     * Example: titles ["HDMI 1", ""] give false. The binding flow treats false as a reason to run
     * the update sequence before offering ports. The record itself must be non-null.
     */
    public static boolean hasNamedInputs(DeviceRecord appDeviceRecord) {
        List<InputPort> records = appDeviceRecord.getInputPorts();

        if (records == null || records.isEmpty()) {
            return false;
        }

        for (InputPort feature : records) {
            if (TextUtils.isEmpty(feature.title)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Walks every dial descriptor except the one stored under uuidToExclude and returns true at
     * the first whose hasInput accepts the key. Callers pass the target device's uuid as the key
     * and the home device's uuid as the exclusion, so this asks whether another descriptor reports
     * the target. Any null argument gives false.
     */
    public static boolean hasOtherDeviceOnInput(Context context, String inputId, String uuidToExclude) {
        if (context == null || inputId == null || uuidToExclude == null) {
            return false;
        }

        TvSideViewApplication application = (TvSideViewApplication) context.getApplicationContext();
        RemoteClientManager remoteManager = application.getRemoteClientManager();

        if (remoteManager == null) {
            return false;
        }

        Set<String> uuids = remoteManager.getDialUuids();

        for (String uuid : uuids) {
            if (!uuidToExclude.equals(uuid)) {
                DeviceDescriptor featureForUuid = remoteManager.getDialSettings(uuid);
                if (featureForUuid.hasInput(inputId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the key from every dial descriptor that reports it. Unlike hasOtherDeviceOnInput, no
     * uuid is excluded, so the caller's own device is swept too.
     */
    public static void clearInputBindings(Context context, String inputId) {
        if (context == null || inputId == null) {
            return;
        }

        TvSideViewApplication application = (TvSideViewApplication) context.getApplicationContext();
        RemoteClientManager remoteManager = application.getRemoteClientManager();

        if (remoteManager == null) {
            return;
        }

        Set<String> uuids = remoteManager.getDialUuids();

        for (String uuid : uuids) {
            DeviceDescriptor featureForUuid = remoteManager.getDialSettings(uuid);
            if (featureForUuid.hasInput(inputId)) {
                featureForUuid.removeInput(inputId);
            }
        }
    }

    /**
     * Returns the scalar client for the record, or null. Null covers a missing context, a
     * non-TvSideView application, a null record, a record InputsClient does not treat as dedicated
     * scalar, a missing manager, and a ClientTypeException or IllegalArgumentException from the
     * lookup, so callers need no try block.
     */
    public static ScalarClient getScalarClient(Context context, DeviceRecord appDeviceRecord) {
        if (context == null) {
            return null;
        }

        if (!(context.getApplicationContext() instanceof TvSideView)) {
            return null;
        }

        TvSideView application = (TvSideView) context.getApplicationContext();
        if (application == null) {
            return null;
        }

        RemoteClientManager remoteManager = application.getRemoteClientManager();

        if (appDeviceRecord == null) {
            return null;
        }

        if (!InputsClient.isDedicatedScalar(appDeviceRecord)) {
            return null;
        }

        if (remoteManager == null) {
            return null;
        }

        ScalarClient client = null;
        try {
            client = remoteManager.getScalarClient(appDeviceRecord.getUuid());
        } catch (RemoteClientManager.ClientTypeException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
        return client;
    }

    /**
     * Validates through getScalarClient first, so failure is reported before any request is sent.
     * It then repeats the application lookup and hands the manager to loadRemoteInputsFromClient,
     * which fetches the client again. The callback must be non-null, since every path calls it.
     */
    public static void loadRemoteInputs(final Context context, final DeviceRecord appDeviceRecord, final ResultCallback callback) {
        ScalarClient client = getScalarClient(context, appDeviceRecord);
        if (client == null) {
            callback.onFailure();
            return;
        }

        if (context == null) {
            callback.onFailure();
            return;
        }

        if (!(context.getApplicationContext() instanceof TvSideView)) {
            callback.onFailure();
            return;
        }

        TvSideView application = (TvSideView) context.getApplicationContext();
        if (application == null) {
            callback.onFailure();
            return;
        }

        RemoteClientManager remoteManager = application.getRemoteClientManager();
        loadRemoteInputsFromClient(remoteManager, appDeviceRecord, callback);
    }

    /**
     * Asks the device's AV content service for its input list; the answer arrives later through
     * the SequenceListener. Only ClientTypeException is caught here, so other exceptions from
     * getScalarClient reach the caller.
     */
    public static void loadRemoteInputsFromClient(RemoteClientManager remoteManager, final DeviceRecord appDeviceRecord, final ResultCallback callback) {
        try {
            if (appDeviceRecord == null) {
                callback.onFailure();
                return;
            }

            if (!InputsClient.isDedicatedScalar(appDeviceRecord)) {
                callback.onFailure();
                return;
            }

            if (remoteManager == null) {
                callback.onFailure();
                return;
            }

            ScalarClient client = remoteManager.getScalarClient(appDeviceRecord.getUuid());
            if (client == null) {
                callback.onFailure();
                return;
            }

            client.getAvContentService().requestInputList(new SequenceListener() {

                // Replaces the record's input ports with one InputPort per received link, in the
                // order received. It then queues a database update through DeviceDbAccessor and
                // reports success. A null array reports failure and leaves the stored ports
                // untouched.
                private void handleLinks(AppLink[] appLinks, int status) {
                    if (appLinks == null) {
                        callback.onFailure();
                        return;
                    }

                    List<InputPort> feature = new ArrayList<InputPort>();
                    for (AppLink appLink : appLinks) {
                        feature.add(toRecordInfo(appLink));
                    }

                    appDeviceRecord.setInputPorts(feature);
                    DeviceDbAccessor.getInstance().updateAsync(appDeviceRecord);
                    callback.onSuccess();
                }

                @Override
                public void onLinksReceived(AppLink[] appLinks) {
                    handleLinks(appLinks, 0);
                }

                // Any status report counts as failure. The status code is passed along, but
                // handleLinks does not use it.
                @Override
                public void handleStatus(int arg0, String arg1) {
                    handleLinks(null, arg0);
                }
            });
        } catch (RemoteClientManager.ClientTypeException e) {
            callback.onFailure();
        }
    }

    /**
     * Copies the five fields of an AppLink into a new anonymous InputPort subclass through an
     * instance initializer. The link must be non-null.
     */
    public static InputPort toRecordInfo(final AppLink link) {
        return new InputPort() {
            {
                connection = link.connection;
                icon = link.icon;
                uri = link.uri;
                label = link.label;
                title = link.title;
            }
        };
    }

    /**
     * Shared way into the port choice dialog, used by the click listener, the overwrite
     * confirmation and the reload that follows an update sequence.
     */
    public static void retryInputChoice(final Context context, final DeviceRecord appDeviceRecord, final DeviceRecord target, final String input, final DeviceActionListener listener) {
        showInputChoiceDialog(context, appDeviceRecord, target, input, listener);
    }

    /**
     * Lists the record's input port titles as single-choice items and preselects the one equal to
     * chooseInputRow. Example: titles ["HDMI 1", "HDMI 2"] with chooseInputRow "HDMI 2" preselect
     * index 1, while null or no match preselects index 0. The record's port list must be non-null.
     */
    public static void showInputChoiceDialog(final Context context, final DeviceRecord appDeviceRecord, final DeviceRecord target, final String chooseInputRow, final DeviceActionListener listener) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(context);
        choiceDialog.setTitle(R.string.dTitleSelectInputPort);

        List<InputPort> remoteFeatures = appDeviceRecord.getInputPorts();
        final String[] item = new String[remoteFeatures.size()];
        int currentIndex = 0;

        // If several titles match, the last index wins because the loop never stops early.
        for (int i = 0; i < remoteFeatures.size(); i++) {
            String row = remoteFeatures.get(i).title;
            item[i] = row;
            if (chooseInputRow != null && row.equals(chooseInputRow)) {
                currentIndex = i;
            }
        }

        choiceDialog.setSingleChoiceItems(item, currentIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(
                    DialogInterface dialog,
                    int which
                    ) {
                // When the application is not TvSideView or has no RemoteClientManager, the click
                // does nothing and the dialog stays open.
                if (context.getApplicationContext() instanceof TvSideView) {
                    TvSideView application = (TvSideView) context.getApplicationContext();
                    if (application == null) {
                        return;
                    }

                    RemoteClientManager remoteManager = application.getRemoteClientManager();

                    if (remoteManager == null) {
                        return;
                    }

                    DeviceDescriptor dial = null;

                    // Reusing the stored descriptor keeps bindings already set on other ports. A
                    // device without dial data starts from an empty descriptor.
                    if (remoteManager.hasDialData(appDeviceRecord.getUuid())) {
                        dial = remoteManager.getDialSettings(appDeviceRecord.getUuid());
                    } else {
                        dial = new DeviceDescriptor();
                    }

                    if (dial == null) {
                        return;
                    }

                    // Sweeps the target uuid out of every stored descriptor before the new binding
                    // is set. Sweeping afterwards would also remove the binding made on the next
                    // line.
                    removeInputBinding(context, target.getUuid());

                    dial.setInput(item[which], target.getUuid());

                    // Stores the descriptor, then may pass the last-control selection from the
                    // home device to the target.
                    remoteManager.setDialSettings(appDeviceRecord.getUuid(), dial);

                    updateSelectedDevice((TvSideView) context.getApplicationContext(), appDeviceRecord, target);

                    // Single-choice item clicks do not close an AlertDialog by themselves, so the
                    // dialog is dismissed here before the listener is told.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onConfirmed();
                    }
                }
            }
        });
        // Negative buttons dismiss the dialog automatically; this handler only informs the
        // listener, if one was given.
        choiceDialog.setNegativeButton(R.string.dCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) {
                    return;
                }

                listener.onCancelled();
            }
        });
        choiceDialog.show();
    }

    public static void showConfirmAndRetry(final Context context, final DeviceRecord appDeviceRecord, final DeviceRecord target, final String input, final DeviceActionListener listener) {
        showConfirmDialog(context, appDeviceRecord, target, input, listener);
    }

    /**
     * Shows the dMsgAlertInputPortStreamOverwrited message. OK reopens the port choice dialog.
     * Cancel has no handler, so DeviceActionListener.onCancelled is never called from this dialog.
     */
    public static void showConfirmDialog(final Context context, final DeviceRecord appDeviceRecord, final DeviceRecord target, final String input, final DeviceActionListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(R.string.dMsgAlertInputPortStreamOverwrited);
        dialog.setPositiveButton(R.string.dOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                retryInputChoice(context, appDeviceRecord, target, input, listener);
            }
        });
        dialog.setNegativeButton(R.string.dCancel, null);
        dialog.show();
    }

    /**
     * Click handler for device views whose tag holds the DeviceRecord to bind. If the home record
     * has untitled inputs, it runs the update sequence. If another descriptor already reports the
     * clicked uuid, it asks for confirmation. Otherwise it opens the port choice dialog directly.
     * Views without a DeviceRecord tag are ignored.
     */
    public static View.OnClickListener createInputClickListener(final Context context, final DeviceRecord appDeviceRecord, final String input, final DeviceActionListener listener) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(v.getTag() instanceof DeviceRecord)) {
                    DeviceSettingsHelper.getTag();
                    return;
                }

                DeviceRecord clicked = (DeviceRecord) v.getTag();

                if (!hasNamedInputs(appDeviceRecord)) {
                    DeviceSettingsHelper.getTag();
                    startUpdateSequence(context, appDeviceRecord, clicked, input, listener);
                    return;
                }

                if (isInputUsedByOther(context, clicked.getUuid(), appDeviceRecord.getUuid())) {
                    DeviceSettingsHelper.getTag();
                    showConfirmAndRetry(context, appDeviceRecord, clicked, input, listener);
                    return;
                }

                retryInputChoice(context, appDeviceRecord, clicked, input, listener);
            }
        };
    }

    public static String getUnsetValue() {
        return null;
    }

    /**
     * Adds a header and one card per registered IR device, then returns true. It returns false and
     * adds nothing when IR is off or no IR device is registered. Each card opens
     * SettingsDetailedActivity on the device-info page for its uuid.
     */
    public static boolean populateIrDeviceList(final Activity activity, LinearLayout linearLayout) {
        if (activity == null) {
            return false;
        }

        if (!(activity.getApplication() instanceof TvSideView)) {
            return false;
        }

        final TvSideView application = (TvSideView) activity.getApplication();
        if (application == null) {
            return false;
        }

        List<DeviceRecord> deviceRecords = getRegisteredIrDevices(application);
        if (deviceRecords == null || deviceRecords.isEmpty()) {
            return false;
        }

        CategoryView category = new CategoryView(activity);
        category.setCategory(activity.getString(R.string.IDMR_HEADER_DIALOG_IR_COMMANDER));
        linearLayout.addView(category);

        // Each SimpleLayout is added only when the next card comes along. Example: three records
        // yield card, layout, card, layout, card, and none follows the last card.
        SimpleLayout lastHost = null;
        for (DeviceRecord deviceRecord : deviceRecords) {
            if (lastHost != null) {
                linearLayout.addView(lastHost);
            }

            lastHost = new SimpleLayout(activity);

            final DefaultCardLayout card = new DefaultCardLayout(activity);
            card.setTitle(deviceRecord.getClientAliasName());
            card.setSubTitle(deviceRecord.getIrDeviceManufacturerName());
            loadDeviceIcon(application, card.getImageView(), deviceRecord);
            card.setTag(deviceRecord);
            card.setBackgroundResource(R.drawable.card_background);

            card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!(v.getTag() instanceof DeviceRecord)) {
                        return;
                    }

                    // The two string extras select the device-info detail page and carry the
                    // tapped device's uuid.
                    Intent intent = new Intent(activity, SettingsDetailedActivity.class);
                    intent.putExtra("settings_tag_detail_activity", "settings_detail_device_info");
                    intent.putExtra("settings_device_uuid", ((DeviceRecord) v.getTag()).getUuid());
                    activity.startActivity(intent);
                }
            });

            linearLayout.addView(card);
        }

        return true;
    }

    /**
     * IR records come from IrRemoteManager only while IR is activated, and null otherwise. That
     * null is why the other IR helpers return null.
     */
    public static List<DeviceRecord> getIrDeviceRecords(TvSideView application) {
        if (application == null) {
            return null;
        }

        IrRemoteManager irManager = application.getIrRemoteManager();

        if (irManager == null) {
            return null;
        }

        if (!application.isIrActivated()) {
            return null;
        }

        return irManager.getIrDeviceRecords();
    }

    /**
     * Builds the network device list. The header appears only when isTvFeatureEnabledNonPhone
     * holds. Then comes one card per record with alias, server URL and icon, and inside each card
     * one row per bound input whose device still resolves. Returns false with nothing added when
     * there are no records.
     */
    public static boolean populateDeviceList(final Activity activity, LinearLayout linearLayout) {
        if (activity == null) {
            return false;
        }

        if (!(activity.getApplication() instanceof TvSideView)) {
            return false;
        }

        final TvSideView application = (TvSideView) activity.getApplication();
        if (application == null) {
            return false;
        }

        List<DeviceRecord> deviceRecords = getDeviceRecordsForContext(activity);

        if (deviceRecords == null || deviceRecords.isEmpty()) {
            return false;
        }

        if (isTvFeatureEnabledNonPhone(activity)) {
            CategoryView category = new CategoryView(activity);
            category.setCategory(activity.getString(R.string.IDMR_TEXT_SELECT_DEVICE));
            linearLayout.addView(category);
        }

        SimpleLayout lastHost = null;
        for (final DeviceRecord deviceRecord : deviceRecords) {
            if (lastHost != null) {
                linearLayout.addView(lastHost);
            }

            lastHost = new SimpleLayout(activity);

            final DefaultCardLayout card = new DefaultCardLayout(activity);
            card.setTitle(deviceRecord.getClientAliasName());
            card.setSubTitle(com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.getServerUrl(deviceRecord));
            // DeviceIconCache returns a drawable at once and may deliver another later through the
            // callback, which replaces the card image.
            card.setImage(DeviceIconCache.getDeviceIcon(activity, deviceRecord, new BitmapUtils.DrawableCallback() {
                @Override
                public void onDrawableLoaded(Drawable drawable) {
                    card.setImage(drawable);
                }
            }));
            card.setTag(deviceRecord);
            // Vertical orientation stacks the input rows, added to the card further down, beneath
            // its header.
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundResource(R.drawable.card_background);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(v.getTag() instanceof DeviceRecord)) {
                        return;
                    }

                    Intent intent = new Intent(activity, SettingsDetailedActivity.class);
                    intent.putExtra("settings_tag_detail_activity", "settings_detail_device_info");
                    intent.putExtra("settings_device_uuid", ((DeviceRecord) v.getTag()).getUuid());
                    activity.startActivity(intent);
                }
            });

            linearLayout.addView(card);

            RemoteClientManager remoteClientManager = application.getRemoteClientManager();
            // A device without dial data still gets a card, just no input rows.
            if (!remoteClientManager.hasDialData(deviceRecord.getUuid())) {
                continue;
            }

            DeviceDescriptor descriptor = remoteClientManager.getDialSettings(deviceRecord.getUuid());
            List<String> inputIds = descriptor.getInputIds();

            // Each InputItemLayout is created and given its input id first. It is added to the
            // card only after the bound uuid and its record are both found.
            for (String inputId : inputIds) {
                InputItemLayout input = new InputItemLayout(activity);
                input.setInputView(inputId);

                String uuid = descriptor.getInput(inputId);
                if (uuid == null) {
                    continue;
                }

                // Resolves the bound uuid across the application's records. A binding to a device
                // that is no longer found is skipped without notice.
                DeviceRecord client = DeviceRecordUtils.findRecordByUuid(application, uuid);
                if (client == null) {
                    continue;
                }

                input.setTitle(client.getClientAliasName());
                input.setSubTitle(com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.getServerUrl(client));
                loadDeviceIcon(application, input.getImageView(), client);

                card.addView(input);
            }
        }

        return true;
    }

    /**
     * Moves the last-control device stored for type 1 from oldDevice to newDevice. This happens
     * only if newDevice is a registered IR device and oldDevice is the current one, meaning either
     * stored for type 1 or, when nothing is stored, first in the WATCH category. Examples: stored
     * uuid equals old, so new is saved; stored uuid belongs to a third device, so nothing changes;
     * nothing stored and the WATCH list starts with old, so new is saved.
     */
    public static void updateSelectedDeviceIfCurrent(TvSideView application, DeviceRecord oldDevice, DeviceRecord newDevice) {
        if (newDevice == null || newDevice.getUuid() == null) {
            return;
        }

        boolean found = false;
        List<DeviceRecord> irRecords = getRegisteredIrDevices(application);
        if (irRecords == null) {
            return;
        }

        for (DeviceRecord each : irRecords) {
            if (newDevice.getUuid().equals(each.getUuid())) {
                found = true;
                break;
            }
        }

        if (!found) {
            return;
        }

        if (oldDevice == null || oldDevice.getUuid() == null) {
            return;
        }

        // Type key 1 is the only type this file reads or writes through LastControlDeviceStore.
        LastControlDeviceStore store = new LastControlDeviceStore(application);
        String selectedUuid = store.getLastControlDeviceForType(1);

        if (oldDevice.getUuid().equals(selectedUuid)) {
            saveWatchDevice(store, newDevice);
            return;
        }

        if (selectedUuid != null) {
            return;
        }

        // Fallback when nothing is stored for type 1: the first WATCH record counts as the current
        // device.
        List<DeviceRecord> watchRecords = DeviceRecordUtil.getRecordsForCategory(application, DeviceRecordUtil.FuntionCategory.WATCH);
        if (watchRecords != null && !watchRecords.isEmpty()) {
            DeviceRecord formerTopWatch = watchRecords.get(0);
            if (formerTopWatch == null) {
                return;
            }

            if (oldDevice.getUuid().equals(formerTopWatch.getUuid())) {
                saveWatchDevice(store, newDevice);
            }
        }
    }

    /**
     * Saves the record's uuid as the last-control device for type 1. A null store or record does
     * nothing.
     */
    public static void saveWatchDevice(LastControlDeviceStore store, DeviceRecord appDeviceRecord) {
        if (store == null || appDeviceRecord == null) {
            return;
        }

        store.saveDeviceForType(appDeviceRecord.getUuid(), 1);
    }

    public static void updateSelectedDevice(final TvSideView application, final DeviceRecord oldDevice, final DeviceRecord newDevice) {
        updateSelectedDeviceIfCurrent(application, oldDevice, newDevice);
    }

    /**
     * Reports the unregistration to the activity log, then removes the record through the
     * connection helper and IrDeviceRegistry. Last, it clears the IR manager's selected device if
     * that was this record. A null application does nothing.
     */
    public static void removeDeviceRecord(final TvSideView application, final DeviceRecord deviceRecord) {
        if (application == null) {
            return;
        }

        DeviceConnectionManager connectionManager = application.getConnectionHelper();
        IrDeviceRegistry dataManager = application.getDataManager();

        notifyDeviceRemoved(application, deviceRecord);

        DeviceRecordUtils.removeRecord(connectionManager, dataManager, deviceRecord);
        clearSelectedIrDeviceIfMatches(application, deviceRecord);
    }

    /**
     * The application must be non-null; a missing activity log skips the report.
     */
    public static void notifyDeviceRemoved(TvSideViewApplication application, DeviceRecord deviceRecord) {
        ActionLogManager logger = application.getActivityLog();
        if (logger == null) {
            return;
        }

        logger.reportUnregisterDevice(deviceRecord);
    }

    /**
     * Logs an IR registration, adds the record to IrDeviceRegistry, and saves its uuid as the
     * last-control device for type 1. Does nothing unless the application is TvSideView.
     * restoreIrDevice calls it before storing the dial settings.
     */
    public static void removeIrDeviceRecord(final Context context, final DeviceRecord deviceRecord) {
        if (context != null && context.getApplicationContext() instanceof TvSideView) {
            TvSideView application = (TvSideView) context.getApplicationContext();
            if (application != null) {
                IrDeviceRegistry dataManager = application.getDataManager();

                notifyIrDeviceAdded(application, deviceRecord);

                DeviceRecordUtils.addRecordToStore(dataManager, deviceRecord);
                new LastControlDeviceStore(context).saveDeviceForType(deviceRecord.getUuid(), 1);
            }
        }
    }

    public static void notifyIrDeviceAdded(TvSideViewApplication application, DeviceRecord deviceRecord) {
        ActionLogManager logger = application.getActivityLog();
        if (logger == null) {
            return;
        }

        logger.reportRegisterDevice(deviceRecord, InterfaceType.Ir, RegistrationType.Normal);
    }

    /**
     * Compares uuids and clears the IR selection only on a match. A null selection or record
     * leaves it as is, and the record's uuid must be non-null.
     */
    public static void clearSelectedIrDeviceIfMatches(TvSideView application, DeviceRecord deviceRecord) {
        IrRemoteManager irManager = application.getIrRemoteManager();
        if (irManager == null) {
            return;
        }

        DeviceRecord selectedDevice = irManager.getSelectedIrDeviceRecord();
        if (selectedDevice == null || deviceRecord == null) {
            return;
        }

        if (!deviceRecord.getUuid().equals(selectedDevice.getUuid())) {
            return;
        }

        irManager.clearSelectedIrDevice();
    }

    /**
     * Uuids starting with "ir:" get a resource icon id from IrRemoteManager. Others get
     * DeviceIconCache's immediate drawable, plus any later one delivered through the callback. Any
     * null argument leaves the image unchanged.
     */
    public static void loadDeviceIcon(final TvSideView application, final ImageView imageView, DeviceRecord deviceRecord) {
        if (application == null || imageView == null || deviceRecord == null) {
            return;
        }

        if (!deviceRecord.getUuid().startsWith("ir:")) {
            Drawable drawable = DeviceIconCache.getDeviceIcon(application, deviceRecord, new BitmapUtils.DrawableCallback() {
                @Override
                public void onDrawableLoaded(Drawable drawable) {
                    imageView.setImageDrawable(drawable);
                }
            });

            imageView.setImageDrawable(drawable);
            return;
        }

        IrRemoteManager irManager = application.getIrRemoteManager();
        if (irManager == null) {
            return;
        }

        int iconId = irManager.getIconId(deviceRecord.getUuid());
        imageView.setImageResource(iconId);
    }

    /**
     * Runs restoreIrDevice for each network record; with no records there is nothing to do.
     */
    public static void restoreIrRemotes(Context context) {
        List<DeviceRecord> remoteDevices = getDeviceRecordsForContext(context);
        if (remoteDevices == null || remoteDevices.isEmpty()) {
            return;
        }

        for (DeviceRecord remoteDevice : remoteDevices) {
            restoreIrDevice(context, remoteDevice);
        }
    }

    /**
     * Moves a connection kept on the record itself into the dial settings. It builds a descriptor
     * that maps the port title to the IR device uuid, registers the IR record, and stores the
     * descriptor for the network device. Each failed precondition returns without changing the
     * record.
     */
    public static void restoreIrDevice(Context context, DeviceRecord remoteDevice) {
        if (!remoteDevice.isConnectedIrDeviceEnabled()) {
            return;
        }

        String irDeviceUuid = remoteDevice.getConnectedIrDeviceUuid();
        if (TextUtils.isEmpty(irDeviceUuid)) {
            return;
        }

        InputPort connectedInputPort = remoteDevice.getIrConnectedInputPort();
        String portTitle = connectedInputPort.title;
        if (TextUtils.isEmpty(portTitle)) {
            return;
        }

        // The stored descriptor holds just this one binding; it is built fresh, not merged with
        // dial data already present.
        DeviceDescriptor descriptor = new DeviceDescriptor();
        descriptor.setInput(portTitle, irDeviceUuid);

        if (context == null) {
            return;
        }

        if (!(context.getApplicationContext() instanceof TvSideView)) {
            return;
        }

        TvSideView application = (TvSideView) context.getApplicationContext();
        if (application == null) {
            return;
        }

        RemoteClientManager remoteManager = application.getRemoteClientManager();
        if (remoteManager == null) {
            return;
        }

        IrRemoteManager irManager = application.getIrRemoteManager();
        if (irManager == null) {
            return;
        }

        DeviceRecord irDevice = irManager.getIrDeviceRecordFromUuid(irDeviceUuid);
        if (irDevice == null) {
            return;
        }

        // On IllegalArgumentException the record's connected-IR fields stay set. If
        // setDialSettings is what threw, the IR record has already been registered by then.
        try {
            removeIrDeviceRecord(context, irDevice);
            remoteManager.setDialSettings(remoteDevice.getUuid(), descriptor);
        } catch (IllegalArgumentException e) {
            return;
        }

        // Clearing the flag, uuid and port makes a later restore stop at the first check for this
        // record.
        remoteDevice.setConnectedIrDeviceEnabled(false);
        remoteDevice.setConnectedIrDeviceUuid("");
        remoteDevice.setIrConnectedInputPort(null);
    }

    public static void startUpdateSequence(Context context, DeviceRecord home, final DeviceRecord target, final String inputId, final DeviceActionListener listener) {
        runUpdateSequence(context, home, target, inputId, listener);
    }

    /**
     * Starts the general update sequence for the home device alone. It runs only if that device is
     * registered with RemoteClientManager and the context is a FragmentActivity; otherwise nothing
     * happens and the listener is never called. The callback keeps every argument so the binding
     * flow can resume after the update.
     */
    public static void runUpdateSequence(Context context, DeviceRecord home, final DeviceRecord target, final String inputId, final DeviceActionListener listener) {
        if (context == null) {
            return;
        }

        TvSideViewApplication application = (TvSideViewApplication) context.getApplicationContext();
        RemoteClientManager remoteClientManager = application.getRemoteClientManager();

        if (home == null) {
            return;
        }

        boolean registered = remoteClientManager.isRegistered(home.getUuid());
        if (!registered) {
            return;
        }

        ArrayList<DeviceRecord> devices = new ArrayList<DeviceRecord>();
        devices.add(home);

        if (!(context instanceof FragmentActivity)) {
            return;
        }

        FragmentActivity activity = (FragmentActivity) context;
        UpdateSequence.startGeneral(activity, devices, new DeviceUpdateCallback(context, home, target, inputId, listener));
    }

    /**
     * Same decision order as createInputClickListener, but it takes the home record as a parameter
     * and calls showConfirmDialog and showInputChoiceDialog directly.
     */
    public static void handleDeviceSelection(Context context, DeviceRecord deviceRecord, String inputId, DeviceRecord target, DeviceActionListener listener) {
        if (!DeviceSettingsHelper.hasNamedInputs(deviceRecord)) {
            startUpdateSequence(context, deviceRecord, target, inputId, listener);
        } else {
            if (DeviceSettingsHelper.hasOtherDeviceOnInput(context, target.getUuid(), deviceRecord.getUuid())) {
                showConfirmDialog(context, deviceRecord, target, inputId, listener);
            } else {
                showInputChoiceDialog(context, deviceRecord, target, inputId, listener);
            }
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Carries the original binding arguments through UpdateSequence so the port choice dialog can
     * be reopened once the inputs are reloaded.
     */
    private static class DeviceUpdateCallback implements UpdateSequence.SequenceCallback {
        private final Context context;
        private final DeviceRecord device;
        private final DeviceRecord target;
        private final String inputId;
        private final DeviceActionListener listener;

        public DeviceUpdateCallback(Context context, DeviceRecord device, DeviceRecord target, String inputId, DeviceActionListener listener) {
            this.context = context;
            this.device = device;
            this.target = target;
            this.inputId = inputId;
            this.listener = listener;
        }

        /**
         * Only the first entry is checked. It must have reached Initialized with a non-null
         * record, or the flow stops without telling the listener. That entry's record is the one
         * whose inputs are loaded.
         */
        @Override
        public void onResult(List<UpdateSequence.DeviceEntry> result) {
            if (result == null || result.isEmpty()) {
                return;
            }

            UpdateSequence.DeviceEntry item = result.get(0);

            if (item == null || !item.finalState.equals(UpdateSequence.DeviceState.Initialized)) {
                return;
            }

            DeviceRecord update = item.record;
            if (update == null) {
                return;
            }

            loadRemoteInputs(context, update, new SequenceResultListener(this));
        }

        /**
         * Cancel and completion need no action; only onResult continues the flow.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Links the input load back to the dialog. Success reopens the port choice dialog with the
     * original home record, target, input and listener, while failure ends the flow without
     * notifying the listener.
     */
    private static class SequenceResultListener implements ResultCallback {

        private final DeviceUpdateCallback callback;

        public SequenceResultListener(DeviceUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            retryInputChoice(callback.context, callback.device, callback.target, callback.inputId, callback.listener);
        }

        @Override
        public void onFailure() {
        }
    }

    /**
     * Forwards to clearInputBindings; callers pass a device uuid as the key.
     */
    public static void removeInputBinding(Context context, String remoteDeviceUuid) {
        clearInputBindings(context, remoteDeviceUuid);
    }

    /**
     * Forwards to hasOtherDeviceOnInput, with the key first and the excluded uuid second.
     */
    public static boolean isInputUsedByOther(Context context, String remoteDeviceUuid, String deviceUuid) {
        return hasOtherDeviceOnInput(context, remoteDeviceUuid, deviceUuid);
    }
}
