/*
 * Holds the app-wide remote-control state: the active and enabled flags, a weak link to the
 * current RemoteActivity, and the cursor and keyboard listeners. Device selection runs in order:
 * startRemoteSelection gathers remote-capable records, selectDeviceAndStart logs a screen view and
 * shows the selection sequence, and on a pick the uuid is stored as the last control device before
 * startRemote launches RemoteActivity, so that activity's client getters resolve the chosen
 * device. Device status arrives either as a list of name/status pairs or as a map keyed by
 * NotifyStatus.StatusName, and both forms become calls on the registered listeners.
 */
package com.draratro.tvsideview.functions.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.unr.MUnrClient;
import com.draratro.tvsideview.common.unr.cers.NotifyStatus;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.remote.rdis.RdisClientBase;
import com.draratro.tvsideview.ui.sequence.ScalarConnectFlow;
import com.draratro.tvsideview.ui.sequence.SelectDeviceSequence;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.ScreenIdResolver;

import model.NameStatus;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Application-wide remote state, reached through TvSideView. Device-bound getters resolve the
 * target from the last control device stored in LastControlDeviceStore, read again on every call.
 */
public class RemoteManager {

    public static final String TAG = RemoteManager.class.getSimpleName();

    public static final String DEMO_MODE_UUID = "DEMO_MODE_UUID";
    /**
     * Names and values matched against NameStatus entries in dispatchStatusList; matching is exact
     * and case-sensitive via equals.
     */
    public static final String TEXT_INPUT_STATUS = "textInput";
    public static final String CURSOR_DISPLAY_STATUS = "cursorDisplay";
    public static final String STATUS_ON = "on";
    public static final String STATUS_OFF = "off";
    /**
     * Set true by startRemote before the activity is launched; volatile makes a write on one
     * thread visible to readers on any other thread.
     */
    public volatile boolean active;
    public final Context context;
    /**
     * Static and weak, so the manager never keeps a finished RemoteActivity alive; it is shared by
     * every RemoteManager instance.
     */
    public static WeakReference<RemoteActivity> activeActivity;
    public boolean enabled = true;
    public CursorStatusListener cursorListener;
    public KeyboardStatusListener keyboardListener;

    public RemoteManager(Context context) {
        this.context = context;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * The cast requires the application object to be a TvSideView, otherwise a ClassCastException
     * is thrown.
     */
    public static TvSideView getTvSideView(Context context) {
        return (TvSideView) context.getApplicationContext();
    }

    public static RemoteManager getRemoteManager(Context context) {
        return getTvSideView(context).getRemoteManager();
    }

    /**
     * Returns null both when no activity was ever set and when the referenced activity has been
     * garbage-collected.
     */
    public static RemoteActivity getActiveActivity() {
        return activeActivity == null ? null : activeActivity.get();
    }

    public static void setActiveActivity(RemoteActivity remoteActivity){
        activeActivity = new WeakReference<RemoteActivity>(remoteActivity);
    }

    /**
     * NEW_TASK allows launching from a non-activity context, and CLEAR_TOP brings an existing
     * RemoteActivity forward by finishing the activities above it; the target uuid travels as the
     * "EXTRA_UUID" extra.
     */
    public void startRemote(Context context,String uuid){
        setActive(true);
        Intent intent = new Intent(context,RemoteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
        intent.putExtra("EXTRA_UUID",uuid);
        context.startActivity(intent);
    }

    /**
     * Checks run in a fixed order: a device known to the data manager is available whatever its
     * type; a DEDICATED_XSRS device depends only on the connection helper's registration; any
     * other device must be registered with RemoteClientManager and then have a connected IRCC
     * client or be a demo device.
     */
    public static boolean isRemoteAvailable(Activity activity, DeviceRecord device) {
        if(((TvSideView)activity.getApplication()).getDataManager().hasDevice(device.getUuid())){
            return true;
        }
        if(device.getClientType() == ClientType.DEDICATED_XSRS){
            if(((TvSideView)activity.getApplication()).getConnectionHelper().isRegisteredUuid(device.getUuid()))
                return true;
            else
                return false;
        }
        if (!((TvSideView) activity.getApplication()).getRemoteClientManager().isRegistered(device.getUuid())) {
            return false;
        }
        // A demo device passes without a live connection, but only after the registration check
        // above has succeeded.
        return ((TvSideView) activity.getApplication()).getRemoteClientManager().getIrccClient(device.getUuid()).isConnected() || device.isDemoDevice();
    }

    public TvSideView getTvSideView(){
        return getTvSideView(context);
    }

    /**
     * The stored uuid is read again on every call; the declared exceptions are passed on from the
     * RemoteClientManager lookup.
     */
    public IrccController getRemoteClient() throws RemoteClientManager.ClientTypeException, IllegalArgumentException{
        RemoteClientManager remoteClientManager = getTvSideView().getRemoteClientManager();
        return remoteClientManager.getIrccClient(getDeviceRecord().getUuid());
    }

    public RdisClientBase getRdisClient(){
        DeviceRecord deviceRecord = getDeviceRecord();
        // Unlike the other client getters, this one asks the device manager rather than
        // RemoteClientManager.
        return getTvSideView().getDeviceManager().getClient(deviceRecord.getUuid());
    }

    public ScalarClient getScalarClient() throws RemoteClientManager.ClientTypeException, IllegalArgumentException{
        RemoteClientManager remoteClientManager = getTvSideView().getRemoteClientManager();
        return remoteClientManager.getScalarClient(getDeviceRecord().getUuid());
    }

    /**
     * A new LastControlDeviceStore is created on each call, so a device chosen since the last call
     * is picked up. Only IllegalArgumentException from the lookup is caught and turned into a null
     * result; other exceptions propagate.
     */
    public DeviceRecord getDeviceRecord(){
        DeviceRecord deviceRecord = null;
        try{
            RemoteClientManager remoteClientManager = getTvSideView().getRemoteClientManager();
            LastControlDeviceStore localStorageAccessor = new LastControlDeviceStore(context);
            String controlDeviceUuid = localStorageAccessor.getLastControlDevice();
            deviceRecord = remoteClientManager.getRecord(controlDeviceUuid);
        }catch (IllegalArgumentException e){
            // no usable control device: report null
        }
        return deviceRecord;
    }

    public MUnrClient getMUnrClient() throws RemoteClientManager.ClientTypeException, IllegalArgumentException{
        RemoteClientManager remoteClientManager = getTvSideView().getRemoteClientManager();
        return remoteClientManager.getUnrClient(getDeviceRecord().getUuid());
    }

    public XsrsClient getXsrsClient() throws RemoteClientManager.ClientTypeException, IllegalArgumentException{
        RemoteClientManager remoteClientManager = getTvSideView().getRemoteClientManager();
        return remoteClientManager.getXsrsClient(getDeviceRecord().getUuid());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive(){
        return active;
    }

    public interface CursorStatusListener {
        public void onCursorStatusChanged(CursorStatus status);
    }

    public enum CursorStatus {
        ON,OFF
    }

    public interface KeyboardStatusListener {
        public void onKeyboardStatusChanged(KeyboardStatus status);
    }

    public enum KeyboardStatus {
        DISPLAYED,DISMISSED
    }

    /**
     * A null list does nothing. Each entry is tested against both names. For textInput, "on" means
     * DISPLAYED and any other value means DISMISSED. For cursorDisplay, only "on" and "off" are
     * mapped and other values are ignored. Example: [("textInput","off"), ("cursorDisplay","x")]
     * yields one DISMISSED call and no cursor call.
     */
    public final void dispatchStatusList(List<NameStatus> statusList){
        if(statusList != null){
            for(NameStatus nameStatus : statusList){
                if (nameStatus.name.equals(TEXT_INPUT_STATUS)) {
                    if (keyboardListener != null) {
                        if(nameStatus.status.equals(STATUS_ON)){
                            keyboardListener.onKeyboardStatusChanged(KeyboardStatus.DISPLAYED);
                        }else{
                            keyboardListener.onKeyboardStatusChanged(KeyboardStatus.DISMISSED);
                        }
                    }
                }

                if (nameStatus.name.equals(CURSOR_DISPLAY_STATUS)) {
                    if (cursorListener != null) {
                        if(nameStatus.status.equals(STATUS_ON)){
                            cursorListener.onCursorStatusChanged(CursorStatus.ON);
                        }else if(nameStatus.status.equals(STATUS_OFF)){
                            cursorListener.onCursorStatusChanged(CursorStatus.OFF);
                        }
                    }
                }
            }
        }
    }

    /**
     * Exactly one of the two arguments must be non-null; if both are null or both are set, nothing
     * is dispatched.
     */
    public void onStatusChanged(List<NameStatus> statusList,Map<NotifyStatus.StatusName,NotifyStatus> statusMap){
        if(statusList != null && statusMap == null){
            dispatchStatusList(statusList);
        }else if(statusList == null && statusMap != null){
            dispatchStatusMap(statusMap);
        }
    }

    /**
     * Only the presence of a key matters, not its value, so each call tells every set listener a
     * definite state. Example: a map holding only textInput gives DISPLAYED to the keyboard
     * listener and OFF to the cursor listener.
     */
    public void dispatchStatusMap(Map<NotifyStatus.StatusName,NotifyStatus> statusMap){
        if (keyboardListener != null) {
            if (statusMap.get(NotifyStatus.StatusName.textInput) != null) {
                keyboardListener.onKeyboardStatusChanged(KeyboardStatus.DISPLAYED);
            } else {
                keyboardListener.onKeyboardStatusChanged(KeyboardStatus.DISMISSED);
            }
        }
        if (cursorListener != null) {
            if (statusMap.get(NotifyStatus.StatusName.cursorDisplay) != null) {
                cursorListener.onCursorStatusChanged(CursorStatus.ON);
            } else {
                cursorListener.onCursorStatusChanged(CursorStatus.OFF);
            }
        }
    }

    public void setCursorListener(CursorStatusListener cursorListener) {
        this.cursorListener = cursorListener;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setKeyboardListener(KeyboardStatusListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void startRemoteSelection(ExecuteType executeType, final FragmentActivity activity){
        List<DeviceRecord> devices = DeviceRecordUtil.getRecordsForCategory(
                activity,
                DeviceRecordUtil.FuntionCategory.REMOTE);
        selectDeviceAndStart(executeType, activity, devices);
    }

    /**
     * The screen view is reported before the sequence starts, so it is logged even if the user
     * cancels.
     */
    public void selectDeviceAndStart(final ExecuteType executeType, final FragmentActivity activity, final List<DeviceRecord> devices) {

        getTvSideView().getActivityLog().reportScreenView(
                ScreenIdResolver.resolveScreenId("service:sony.com:tvsideview:remote"),
                executeType
        );

        SelectDeviceSequence.start(activity, devices, new SelectDeviceSequence.SelectDeviceCallback() {
            @Override
            public void onDeviceSelected(final DeviceRecord deviceRecord) {
                // The uuid is stored before startRemote so the getters in RemoteActivity resolve
                // this device.
                new LastControlDeviceStore(activity).setLastControlDevice(deviceRecord.getUuid());
                startRemote(activity,deviceRecord.getUuid());
            }

            @Override
            public void onCancelled(DeviceRecord deviceRecord) {

            }

            @Override
            public void onDeviceInitialized(DeviceRecord deviceRecord, DeviceInitResult result) {

            }
        });
    }

    /**
     * Starts the dialog-based ScalarConnectFlow for the record's uuid, using the supplied context
     * rather than the manager's own.
     */
    public final void initDevice(final Context context, final DeviceRecord deviceRecord) {
        ScalarConnectFlow.startWithDialog(
                context,
                deviceRecord.getUuid(),
                new ScalarConnectFlow.ResultListener() {
                    @Override
                    public void onComplete(final DeviceInitResult result) {
                        getTag();
                        result.name();
                    }
                },
                false
        );
    }
}
