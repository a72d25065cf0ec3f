/*
 * Runs playback of one media-server item behind a progress dialog. setPlayItem must supply the
 * server UDN and a cursor on the item before startPlayback runs; startPlayback then builds a local
 * MobilePlayerDevice and starts PlayPrepareTask. The listeners, tasks and service connection it
 * builds with itself reach its private state through the static access methods. Through them it
 * binds the UPnP control-point service, creates or reuses the shared DmrPlayer, lists renderers in
 * a DeviceSelectDialog, connects to the chosen device and launches RendererPlayTask or the local
 * player. Device lookups query the UpnpServiceCp content provider and match rows by dmsUdn.
 */
package com.draratro.tvsideview.functions.homenetwork.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;

import com.draratro.huey.dlna.DlnaCdsStore;
import com.draratro.huey.dlna.IUpnpServiceCp;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.activitylog.ContentType;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.connection.SsdpServiceUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.RecentDeviceStore;
import com.draratro.tvsideview.functions.detail.ui.DeviceSelectDialog;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem;
import com.draratro.tvsideview.functions.homenetwork.device.model.UpnpDevice;
import com.draratro.tvsideview.phone.R;
import com.draratro.util.ThreadPoolExecutorWrapper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayExecutorFragment extends DialogFragment {

    public static final String LOG_TAG = "HomeNetwork";

    public static final int SERVICE_VERSION = 2;

    public static final String VIDEO_ITEM_CLASS = "object.item.videoItem";

    public static final String VIDEO_BROADCAST_CLASS = "object.item.videoItem.videoBroadcast";

    /**
     * BDR models listed here keep the General classification in determineContentClassification;
     * only BDR-family types outside this list are checked for Live or Recorded content. It is
     * filled once in the static block below.
     */
    public static final ArrayList<DeviceType> BDR_DEVICE_TYPES = new ArrayList<DeviceType>();

    /**
     * Substring searched for in a media server's service type; its presence is passed to
     * XsrsClient.resolveDeviceType as the PVR-control flag.
     */
    public static final String PVR_CONTROL_TOKEN = "X_PvrControl";

    /**
     * UDN of the media server that holds the item; every provider lookup in this class compares
     * each row's UDN column against it.
     */
    public String dmsUdn;

    /**
     * Cursor on the item to play. startPlayback, launchPlayTask and the classification read it,
     * and each returns early or treats the item as missing when it is null.
     */
    public Cursor playCursor;

    /**
     * Renderer player shared through the application's player holder: createDmrPlayer takes it
     * from there or creates it, and releaseResources hands it back.
     */
    public DmrPlayer dmrPlayer;

    /**
     * Local player built in startPlayback with the fixed UDN "Mobile", the same string
     * sendActionLog checks to tell local playback from a remote renderer.
     */
    public MobilePlayerDevice mobilePlayer;

    /**
     * Set only through accessSetUpnpService. Any non-null value makes bindUpnpService return at
     * once.
     */
    public IUpnpServiceCp upnpService;

    public ServiceConnection serviceConnection;

    /**
     * Called at most once: onDismiss clears it after the first call.
     */
    public DismissListener dismissListener;

    public interface DismissListener {
        public void onDismiss();
    }

    public enum ContentClassification {
        General,
        Live,
        Recorded;
    }

    static {
        BDR_DEVICE_TYPES.add(DeviceType.BDR4G);
        BDR_DEVICE_TYPES.add(DeviceType.BDR4_5G);
        BDR_DEVICE_TYPES.add(DeviceType.BDR5G);
        BDR_DEVICE_TYPES.add(DeviceType.BDR5_5G);
        BDR_DEVICE_TYPES.add(DeviceType.BDR6G);
        BDR_DEVICE_TYPES.add(DeviceType.BDR6_5G);
        BDR_DEVICE_TYPES.add(DeviceType.BDR7G_NORMAL);
        BDR_DEVICE_TYPES.add(DeviceType.BDR7G_TV);
        BDR_DEVICE_TYPES.add(DeviceType.UNDEFINED_BDR);
    }

    /**
     * Must be called before startPlayback runs; otherwise startPlayback finds playCursor null,
     * shows the cannot-play alert and dismisses.
     */
    public void setPlayItem(String udn, Cursor cursor) {
        dmsUdn = udn;

        playCursor = cursor;
    }

    /**
     * Binds through the application context, so the binding is not tied to the hosting activity;
     * unbindUpnpService uses the same context, which unbinding requires. The guard checks only
     * upnpService, so a second call made before the connection delivers a service creates and
     * binds another UpnpServiceConnection.
     */
    private void bindUpnpService() {
        if (upnpService != null) {
            return;
        }

        ContextWrapper context = w();
        if (context == null) {
            DevLog.debug(LOG_TAG, "Try to bind service, but it couldn't because context is null.");
            return;
        }

        serviceConnection = new UpnpServiceConnection(this);

        DevLog.debug(LOG_TAG, "bindService");
        Context baseContext = context.getApplicationContext();
        baseContext.bindService(new Intent(baseContext, UpnpServiceCp.class), serviceConnection, Context.BIND_AUTO_CREATE);

    }

    private void unbindUpnpService() {
        ContextWrapper context = w();
        if (context == null) {
            DevLog.debug(LOG_TAG, "Try to unbind service, but it couldn't because context is null.");
            return;
        }

        // Unbinds whenever a binding is held, even before the connection has delivered a
        // service.
        if (serviceConnection != null) {
            DevLog.debug(LOG_TAG, "unbindService");
            context.getApplicationContext().unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Runs the renderer task on the shared executor and starts a separate thread for
     * PlayTaskWatcher, which gets both the task and the activity. Nothing starts when the activity
     * or the cursor is missing.
     */
    private void launchPlayTask(String rendererUdn, String serviceVersion) {
        FragmentActivity activity = w();
        if (activity == null) {
            return;
        }

        if (playCursor == null) {
            return;
        }
        RendererPlayTask task = new RendererPlayTask( //
                activity,
                dmrPlayer,
                rendererUdn,
                serviceVersion,
                playCursor);
        task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
        new Thread(new PlayTaskWatcher(this, task, activity)).start();
    }

    /**
     * Unbinds first. The player is then written back to the application's player holder so a later
     * fragment can reuse it through createDmrPlayer. The fields are cleared only after that; if
     * the application object cannot be reached, they keep their values.
     */
    private void releaseResources() {
        unbindUpnpService();

        TvSideView tvSideView = getTvSideView();
        if (tvSideView == null) {
            return;
        }
        tvSideView.getPlayerHolder().setPlayer(dmrPlayer);

        dmsUdn = null;
        dmrPlayer = null;
        playCursor = null;
        mobilePlayer = null;
    }

    /**
     * Finds the media server's row by dmsUdn, resolves its DeviceType and picks a classification
     * from the item's upnp:class and arib:objectType. Example: a NASNE item with class
     * object.item.videoItem.videoBroadcast is Live; one whose objectType contains "ARIB_" is
     * Recorded. Any server not found, any other major type and any unmatched item yield General.
     */
    private ContentClassification determineContentClassification() {
        String upnpClass = getCursorString(playCursor, "upnp:class");
        String objectType = getCursorString(playCursor, "arib:objectType");

        ContentClassification classification = ContentClassification.General;

        DevLog.debug(LOG_TAG, "Content upna:class : " + upnpClass);
        DevLog.debug(LOG_TAG, "Content arib:objectType : " + objectType);

        ContextWrapper context = w();
        if (context == null) {
            return classification;
        }

        DeviceType deviceType = null;
        Cursor cursor = context.getContentResolver().query(//
                UpnpServiceCp.CONTENT_URI,//
                UpnpServiceCp.PROJECTION,//
                UpnpServiceCp.DEVICE_TYPE + " like '%:" + UpnpServiceCp.MEDIA_SERVER + ":%'",//
                null, null);
        // Stops at the first row whose UDN equals dmsUdn. If no row matches, deviceType stays null
        // and the method returns General after logging an error.
        if (cursor.moveToFirst()) {
            do {
                if (getCursorString(cursor, UpnpServiceCp.UDN).equals(dmsUdn)) {
                    deviceType = XsrsClient.resolveDeviceType(//
                            isPvrControl(getCursorString(cursor, UpnpServiceCp.SERVICE_TYPE)),//
                            getCursorString(cursor, UpnpServiceCp.MODEL_NAME),//
                            getCursorString(cursor, UpnpServiceCp.MODEL_DESCRIPTION));

                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        if (deviceType == null) {
            DevLog.error(LOG_TAG, "DMS deviceType is null ");
            return classification;
        }

        DevLog.debug(LOG_TAG, "DMS deviceType : " + deviceType.toString());

        switch (deviceType.getMajorType()) {
            case NASNE:
                if (upnpClass.equals(VIDEO_BROADCAST_CLASS)) {
                    classification = ContentClassification.Live;

                } else if (objectType.indexOf("ARIB_") != -1) {
                    classification = ContentClassification.Recorded;
                }

                break;

            case BDR:
                // Only BDR models outside the listed generations are classified here
                if (!BDR_DEVICE_TYPES.contains(deviceType)) {
                    // The broadcast test must come first: "object.item.videoItem.videoBroadcast"
                    // also contains "object.item.videoItem", so testing the substring first would
                    // label live broadcasts as Recorded.
                    if (upnpClass.equals(VIDEO_BROADCAST_CLASS)) {
                        classification = ContentClassification.Live;

                    } else if (upnpClass.indexOf(VIDEO_ITEM_CLASS) != -1) {
                        classification = ContentClassification.Recorded;
                    }
                }

                break;

            default:
                break;
        }

        DevLog.debug(LOG_TAG, "Content General Classification : " + classification.toString());
        return classification;
    }

    private boolean isPvrControl(String serviceType) {
        return (serviceType.indexOf(PVR_CONTROL_TOKEN) != -1);
    }

    private String getFriendlyName() {
        return getDmsProperty(UpnpServiceCp.FRIENDLY_NAME);
    }

    private String getModelName() {
        return getDmsProperty(UpnpServiceCp.MODEL_NAME);
    }

    /**
     * Runs the same media-server query as the classification and returns the requested column of
     * the row whose UDN equals dmsUdn. Returns an empty string when there is no context or no row
     * matches.
     */
    private String getDmsProperty(String columnName) {
        ContextWrapper context = w();
        if (context == null) {
            return "";
        }

        String propertyValue = null;
        Cursor cursor = context.getContentResolver().query(//
                UpnpServiceCp.CONTENT_URI,//
                UpnpServiceCp.PROJECTION,//
                UpnpServiceCp.DEVICE_TYPE + " like '%:" + UpnpServiceCp.MEDIA_SERVER + ":%'",//
                null, null);
        if (cursor.moveToFirst()) {
            do {
                if (getCursorString(cursor, UpnpServiceCp.UDN).equals(dmsUdn)) {
                    propertyValue = getCursorString(cursor, columnName);
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return (propertyValue != null) ? propertyValue : "";
    }

    /**
     * Turns both a null column value and an IllegalStateException from the cursor into an empty
     * string. Callers can therefore call equals, indexOf and startsWith on the result without null
     * checks.
     */
    private String getCursorString(Cursor cursor, String columnName) {
        String value = "";

        try {
            value = cursor.getString(cursor.getColumnIndex(columnName));
        } catch (IllegalStateException e) {
            return "";
        }

        return (value != null) ? value : "";
    }

    /**
     * Maps the DLNA class by prefix. For example, a class starting with the audio-item prefix
     * gives music; anything matching none of the three prefixes gives unknown.
     */
    private ContentType getContentType(Cursor cursor) {
        String type = getCursorString(cursor, DlnaCdsStore.CLASS);

        ContentType result = ContentType.unknown;

        if (type.startsWith(DlnaCdsStore.OBJECT_ITEM_AUDIO_ITEM)) {
            result = ContentType.music;

        } else if (type.startsWith(DlnaCdsStore.OBJECT_ITEM_VIDEO_ITEM)) {
            result = ContentType.movie;

        } else if (type.startsWith(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM)) {
            result = ContentType.photo;
        }

        return result;
    }

    /**
     * "Mobile" is the UDN given to the local MobilePlayerDevice, so playing on the phone logs
     * TYPE_SELF and any other UDN logs TYPE_RENDERER. The model name comes from the media server
     * row, not from the renderer.
     */
    private void sendActionLog(String rendererUdn) {
        boolean self = false;
        if ("Mobile".equals(rendererUdn)) {
            self = true;
        }

        ActionLogUtil.Type type = self ? ActionLogUtil.Type.TYPE_SELF : ActionLogUtil.Type.TYPE_RENDERER;
        ActionLogger.getInstance().sendPlayLog(type, getModelName(), getContentType(playCursor).name());
    }

    /**
     * The preselected entry is the last device stored under key 3, the same key stopMobilePlayer
     * writes "Mobile" to. Choosing the local player therefore preselects it the next time this
     * dialog opens. Selection and cancel are handled by listeners that hold this fragment.
     */
    private void showDeviceSelectDialog(List<SelectDeviceItem> deviceItems) {
        FragmentActivity activity = w();
        if (activity == null) {
            onDismiss(mb());
            return;
        }

        RecentDeviceStore historySupport = new RecentDeviceStore(activity);
        String activeRenderer = historySupport.getLastDevice(3);

        AlertDialog dialog = new DeviceSelectDialog(activity, deviceItems, activeRenderer, new DeviceSelectListener(this));

        dialog.setOnCancelListener(new DeviceSelectCancelListener(this));

        dialog.show();
    }

    /**
     * The renderer UDN and the record go to RendererConnectListener so the connect result can be
     * tied back to this fragment and the chosen device.
     */
    private void connectToDevice(final DeviceRecord record) {
        FragmentActivity activity = w();
        if (activity == null) {
            onDismiss(mb());
            return;
        }

        final String renderUdn = record.getUuid();

        RendererConnector.connect(
                activity,
                record,
                new RendererConnectListener(this, renderUdn, record)
                );
    }

    private TvSideView getTvSideView() {
        ContextWrapper context = w();
        if (context == null) {
            DevLog.debug(LOG_TAG + "[sendlog] Could not get context. do nothing.");
            return null;
        }
        // The cast assumes the application object is a TvSideView.
        return (TvSideView) context.getApplicationContext();
    }

    /**
     * Returns null both when the application cannot be reached and when the client manager throws
     * IllegalArgumentException for the UDN.
     */
    private DeviceRecord findDeviceRecord(String udn) {
        TvSideView tvSideView = getTvSideView();
        if (tvSideView == null) {
            DevLog.debug(LOG_TAG + "[sendlog] Could not get application class. do nothing.");
            return null;
        }

        DeviceRecord record = null;
        try {
            record = tvSideView.getRemoteClientManager().getDeviceRecord(udn);

        } catch (IllegalArgumentException e) {
            // Do nothing.
        }

        return record;
    }

    /**
     * Without an item, shows a cancelable cannot-play alert and dismisses at once. Otherwise it
     * creates the local player before PlayPrepareTask starts, so helpers reading it through
     * accessMobilePlayer see a non-null value.
     */
    private void startPlayback() {
        FragmentActivity activity = w();
        if (activity == null) {
            return;
        }
        if (playCursor == null) {
            DevLog.error(LOG_TAG, "set playitem before showing");
            AlertDialog alert = new AlertDialog.Builder(activity)
                    .setMessage(R.string.IDMR_CAUTION_CANNOT_PLAYBACK)
                    .setCancelable(true)
                    .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null)
                    .create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
            onDismiss(mb());
            return;
        }

        mobilePlayer = new MobilePlayerDevice(activity, "Mobile", dmsUdn, playCursor);
        new PlayPrepareTask(this).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    /**
     * Despite the name, it launches the local player, records "Mobile" as the last device under
     * key 3 and then dismisses. mobilePlayer must already be set, which startPlayback ensures.
     */
    private void stopMobilePlayer() {
        FragmentActivity activity = w();
        if (activity == null) {
            onDismiss(mb());
            return;
        }

        mobilePlayer.launch();

        RecentDeviceStore tvList = new RecentDeviceStore(activity);
        tvList.saveLastDevice("Mobile", 3);

        onDismiss(mb());
    }

    /**
     * Reuses the holder's player when one exists, so only the first call creates and initializes a
     * DmrPlayer. That player is stored in the holder at once so later calls find it.
     */
    private void createDmrPlayer() {
        TvSideView tvSideView = getTvSideView();
        if (tvSideView == null) {
            return;
        }

        dmrPlayer = tvSideView.getPlayerHolder().getPlayer();
        if (dmrPlayer == null) {
            DevLog.debug("Create DmrPlayer.");
            dmrPlayer = new DmrPlayer(tvSideView);
            dmrPlayer.initialize();
            tvSideView.getPlayerHolder().setPlayer(dmrPlayer);

        } else {
            DevLog.debug("PlayerFragment has player. Reuse it.");
        }
    }

    /**
     * Lists enabled device records that offer a MediaRenderer service first, in record order, then
     * any discovered renderers that no record covers. Example: record A whose renderer UDN is X,
     * and discovered renderers X and Y, give the list [A, Y]. Entries from records carry the
     * record's UUID, not the renderer UDN.
     */
    private List<SelectDeviceItem> buildDeviceList() {
        List<SelectDeviceItem> result = new ArrayList<SelectDeviceItem>();

        ContextWrapper context = w();
        if (context == null) {
            return result;
        }

        List<RendererDevice> rendererList = getRendererRecords(context);

        TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        List<DeviceRecord> deviceRecords = tvSideView.getRemoteClientManager().getAllRecords();

        for (DeviceRecord record : deviceRecords) {
            if (record.isDisabled()) {
                continue;
            }

            if (SsdpServiceUtil.hasService(record, SsdpServiceType.MediaRenderer)) {
                String rendererUdn = SsdpServiceUtil.getServiceUdn(record, SsdpServiceType.MediaRenderer);

                // Drop renderers that are already known as device records
                Iterator<RendererDevice> iter = rendererList.iterator();
                // Removing inside the loop is followed by break, so the iterator is never advanced
                // after the list changes. Only the first match is removed.
                while (iter.hasNext()) {
                    UpnpDevice item = iter.next();
                    if (item.getUdn().equals(rendererUdn)) {
                        rendererList.remove(item);
                        break;
                    }
                }
                result.add(SelectDeviceItem.create(record.getFriendlyName(), record.getUuid(), record.getDeviceInfo().getCategory()));
            }
        }

        Iterator<RendererDevice> iter = rendererList.iterator();
        while (iter.hasNext()) {
            UpnpDevice item = iter.next();
            result.add(SelectDeviceItem.create(item.getFriendlyName(), item.getUdn(), item.getCategory()));
        }

        return result;
    }

    /**
     * Builds one RendererDevice from each provider row whose device type contains the
     * media-renderer token between colons. An empty result leaves the list empty.
     */
    private List<RendererDevice> getRendererRecords(Context context) {
        List<RendererDevice> result = new ArrayList<RendererDevice>();

        Cursor cursor = context.getContentResolver().query(//
                UpnpServiceCp.CONTENT_URI,//
                UpnpServiceCp.PROJECTION,//
                UpnpServiceCp.DEVICE_TYPE + " like '%:" + UpnpServiceCp.MEDIA_RENDERER + ":%'",//
                null, null);
        if (cursor.moveToFirst()) {
            do {
                RendererDevice item = new RendererDevice(cursor);
                result.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return result;
    }

    /**
     * Releases the binding and hands back the player before delegating to the superclass.
     */
    @Override
    public void Qa() {
        releaseResources();
        super.Qa();
    }

    @Override
    public Dialog o(Bundle savedInstanceState) {
        Dialog dialog = new ProgressDialog(w());
        ((ProgressDialog) dialog).setMessage(g(R.string.IDMR_TEXT_LOADING));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface di) {
        super.onDismiss(di);
        if (dismissListener != null) {
            dismissListener.onDismiss();
            dismissListener = null;
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        startPlayback();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    // Accessors used by the helper classes of this fragment.

    public static ContentClassification accessContentClassification(PlayExecutorFragment fragment) {
        return fragment.determineContentClassification();
    }

    public static void accessBindUpnpService(PlayExecutorFragment fragment) {
        fragment.bindUpnpService();
    }

    public static void accessStopMobilePlayer(PlayExecutorFragment fragment) {
        fragment.stopMobilePlayer();
    }

    public static IUpnpServiceCp accessUpnpService(PlayExecutorFragment fragment) {
        return fragment.upnpService;
    }

    public static void accessCreateDmrPlayer(PlayExecutorFragment fragment) {
        fragment.createDmrPlayer();
    }

    public static List accessBuildDeviceList(PlayExecutorFragment fragment) {
        return fragment.buildDeviceList();
    }

    public static MobilePlayerDevice accessMobilePlayer(PlayExecutorFragment fragment) {
        return fragment.mobilePlayer;
    }

    public static String accessFriendlyName(PlayExecutorFragment fragment) {
        return fragment.getFriendlyName();
    }

    public static Cursor accessPlayCursor(PlayExecutorFragment fragment) {
        return fragment.playCursor;
    }

    public static void accessConnectToDevice(PlayExecutorFragment fragment, DeviceRecord record) {
        fragment.connectToDevice(record);
    }

    public static void accessSendActionLog(PlayExecutorFragment fragment, String rendererUdn) {
        fragment.sendActionLog(rendererUdn);
    }

    public static void accessLaunchPlayTask(PlayExecutorFragment fragment, String rendererUdn, String serviceVersion) {
        fragment.launchPlayTask(rendererUdn, serviceVersion);
    }

    /**
     * Returns the service it stores, so a caller can assign and use it in one expression.
     */
    public static IUpnpServiceCp accessSetUpnpService(PlayExecutorFragment fragment, IUpnpServiceCp service) {
        fragment.upnpService = service;
        return service;
    }

    public static void accessShowDeviceSelectDialog(PlayExecutorFragment fragment, List deviceItems) {
        fragment.showDeviceSelectDialog(deviceItems);
    }

    public static DeviceRecord accessFindDeviceRecord(PlayExecutorFragment fragment, String udn) {
        return fragment.findDeviceRecord(udn);
    }
}
