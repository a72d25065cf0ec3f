/*
 * Drives this app's home-screen widgets, where each instance shows either an Epg list or a
 * recording list. The chosen type is stored in WidgetPrefs under the widget id as a string.
 * onReceive acts only while at least one instance exists and the application is initialized. Its
 * update actions set an in-progress flag in WidgetPrefs, redraw the affected widgets, and then
 * start an Epg request or a recording sync. Those callback chains end in finishEpgUpdate or
 * finishRecordingUpdate, which clear the flag, may show a toast on failure, and redraw. onEnabled
 * and onDisabled add and remove a static listener on the sync manager.
 */
package com.draratro.tvsideview.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.phone.R;
import com.draratro.util.ThreadPoolExecutorWrapper;

import app.main.core.common.recording.RecordingSyncListener;
import app.main.core.common.recording.UpdateNotifier;
import app.main.core.common.recording.UpdateResult;
import app.main.core.common.recording.sync.UpdateStatusHelper;
import app.main.core.common.log.DebugLog;
import app.main.core.common.media.epg.EpgProgram;
import app.main.core.common.media.epg.EpgProvider;
import app.main.core.common.media.epg.EpgQueryListener;
import app.main.core.util.RecordingUtils;
import app.main.core.util.ToastHelper;
import app.main.core.widget.EpgProgramListTask;
import app.main.core.widget.RecordingToastRunnable;
import app.main.core.widget.WidgetPrefs;
import app.main.core.widget.WidgetSupport;
import app.main.core.widget.WidgetUpdater;
import app.main.core.widget.WidgetViewBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@TargetApi(11) public class TvcWidgetProvider extends AppWidgetProvider {

    public static final String TAG = TvcWidgetProvider.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    public static final String ACTION_UPDATE_WIDGET = "com.draratro.tvsideview.phone.UPDATE_WIDGET";
    public static final String EXTRA_EPG_CHANNEL_ID = "EXTRA_EPG_CHANNEL_ID";
    public static final String EXTRA_EPG_START_TIME = "EXTRA_EPG_START_TIME";
    public static final String EXTRA_EPG_DURATION = "EXTRA_EPG_DURATION";
    public static final String EXTRA_EPG_IMAGE_URL = "EXTRA_EPG_IMAGE_URL";
    public static final String EXTRA_START_FUNCTION = "EXTRA_START_FUNCIION";
    public static final String EXTRA_FROM_REFRESH_BUTTON = "EXTRA_FROM_REFRESH_BUTTON";

    public static final String ACTION_UPDATE_EPG = "com.draratro.tvsideview.phone.UPDATE_EPG";
    public static final String ACTION_UPDATE_RECORDING = "com.draratro.tvsideview.phone.UPDATE_RECORDING";

    public static final String ACTION_CLICK_FUNCTION_BUTTON = "com.draratro.tvsideview.phone.CLICK_FUNCTION_BUTTON";
    public static final String ACTION_CLICK_EPG_TAB = "com.draratro.tvsideview.phone.CLICK_EPG_TAB";
    public static final String ACTION_CLICK_RECORDING_TAB = "com.draratro.tvsideview.phone.CLICK_RECORDING_TAB";
    public static final String ACTION_CLICK_EPG_ITEM = "com.draratro.tvsideview.phone.CLICK_EPG_ITEM";
    public static final String ACTION_CLICK_RECORDING_ITEM = "com.draratro.tvsideview.phone.CLICK_RECORDING_ITEM";

    /**
     * Passed unchanged as the request type to requestPrograms on every Epg update.
     */
    public static final int EPG_UPDATE_TYPE = 8;

    /**
     * Widget type codes stored per widget id in WidgetPrefs; UNSET means neither list can be
     * shown, so buildViews draws a placeholder.
     */
    public final int UNSET_WIDGET_TYPE = -1;
    public final int TYPE_EPG = 0;
    public final int TYPE_RECORDING = 1;

    /**
     * Serializes the read-then-set of the KEY_UPDATING_* flags in onReceive within this provider
     * object.
     */
    public final Object updateLock = new Object();
    /**
     * Static so that onDisabled removes the same listener that onEnabled added, whichever provider
     * object handles each call; it is null until onEnabled runs.
     */
    public static RecordingSyncListener recordingUpdateListener;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DebugLog.info(TAG, "onUpdate");
        updateWidgets(context, appWidgetManager, appWidgetIds);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        DebugLog.debug(TAG, "onDeleted");
        for (int appWidgetId : appWidgetIds) {
            WidgetPrefs.remove(context, String.valueOf(appWidgetId));
        }
    }

    @Override
    public void onDisabled(Context context) {
        DebugLog.debug(TAG, "onDisabled");
        ((TvSideView)context.getApplicationContext()).getWidgetSettings().setWidgetEnabled(false);
        if (WidgetSupport.isWidgetAvailable()) {
            WidgetUpdater.cancelUpdates(context);
        }
        ((TvSideView)context.getApplicationContext()).getWidgetCache().clear();
        WidgetPrefs.clear(context);

        // Removes the listener registered in onEnabled, found through the static field.
        UpdateStatusHelper.getSyncManager(context).removeListener(recordingUpdateListener);
    }

    @Override
    public void onEnabled(Context context) {
        DebugLog.debug(TAG, "onEnabled");
        ((TvSideView)context.getApplicationContext()).getWidgetSettings().setWidgetEnabled(true);
        // Clears WidgetPrefs before scheduling so that a stale KEY_UPDATING_* flag cannot make
        // onReceive skip the first updates.
        WidgetPrefs.clear(context);
        WidgetUpdater.scheduleUpdates(context, true);

        // The listener outlives this call in a static field, so it is given the application
        // context.
        recordingUpdateListener = new RecordingUpdateListener(context.getApplicationContext());

        UpdateStatusHelper.getSyncManager(context).addListener(recordingUpdateListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debug(TAG, "onReceive action=" + intent.getAction());
        // Unless at least one instance exists and the application is initialized, the broadcast
        // goes only to the superclass; the superclass turns standard widget broadcasts into
        // onUpdate, onDeleted, onEnabled and onDisabled.
        if (hasWidgetInstances(context) && ((TvSideView)context.getApplicationContext()).isInitialized()) {
            String action = intent.getAction();
            if (action.equals(ACTION_UPDATE_EPG)) {
                // Only a refresh-button broadcast calls scheduleEpgUpdate and sets
                // KEY_NEED_TOAST_EPG, so finishEpgUpdate shows a failure toast only for updates
                // the user asked for.
                if (intent.getBooleanExtra(EXTRA_FROM_REFRESH_BUTTON, false)) {
                    WidgetUpdater.scheduleEpgUpdate(context, false);
                    WidgetPrefs.put(context, "KEY_NEED_TOAST_EPG", true);
                }
                // Check-and-set: while KEY_UPDATING_EPG is still true, this broadcast reaches only
                // the superclass and returns, so no second request starts until finishEpgUpdate
                // clears the flag.
                synchronized (updateLock) {
                    if (WidgetPrefs.get(context, "KEY_UPDATING_EPG", false)) {
                        DebugLog.info(TAG, "Epg is updating.");
                        super.onReceive(context, intent);
                        return;
                    }
                    WidgetPrefs.put(context, "KEY_UPDATING_EPG", true);
                }

                // Redraws after the flag is set, so buildViews draws the Epg widgets in their
                // updating state.
                refreshEpgWidgets(context);
                // This start time is copied to KEY_UPDATE_DISPLAY_MILLIS only when finishEpgUpdate
                // reports success.
                WidgetPrefs.put(context, "KEY_UPDATE_START_MILLIS", System.currentTimeMillis());
                EpgProvider epgProvider = ((TvSideView)context.getApplicationContext()).getEpgProvider();
                DebugLog.info(TAG, "updateCurrentProgramList");
                // The result travels through EpgQueryCallback and EpgImageCallback to
                // finishEpgUpdate, which clears KEY_UPDATING_EPG.
                epgProvider.requestPrograms(EPG_UPDATE_TYPE, new EpgQueryCallback(context));
            } else if (action.equals(ACTION_UPDATE_RECORDING)) {
                // Same rules as the Epg branch, using the recording flags and
                // scheduleRecordingUpdate.
                if (intent.getBooleanExtra(EXTRA_FROM_REFRESH_BUTTON, false)) {
                    WidgetUpdater.scheduleRecordingUpdate(context, false);
                    WidgetPrefs.put(context, "KEY_NEED_TOAST_RECORDING", true);
                }
                synchronized (updateLock) {
                    if (WidgetPrefs.get(context, "KEY_UPDATING_RECORDING", false)) {
                        DebugLog.info(TAG, "Recording is updating.");
                        super.onReceive(context, intent);
                        return;
                    }
                    WidgetPrefs.put(context, "KEY_UPDATING_RECORDING", true);
                }
                refreshRecordingWidgets(context);

                // Keeps the ids of devices on the three listed protocols that are not excluded and
                // are recordable; for example, two such devices with one excluded give one target.
                List<DeviceRecord> devList = ((TvSideView)context.getApplicationContext()).getDeviceRecordManager()
                        .getRecordsByProtocol(ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.XSRS,
                                ClientType.ClientProtocol.CHANTORU);

                ArrayList<String> targets = new ArrayList<String>();
                for (DeviceRecord device : devList) {
                    if (!device.isExcluded() && RecordingUtils.isRecordable(device)) {
                        targets.add(device.getDeviceId());
                    }
                }
                // With no targets there is nothing to sync, so the update finishes at once as a
                // success, which also clears KEY_UPDATING_RECORDING.
                if (targets.isEmpty()) {
                    finishRecordingUpdate(context, true);
                } else {
                    // The callback counts down from targets.size() and finishes the update once
                    // every target has reported.
                    UpdateStatusHelper.getSyncManager(context).syncRecordings(targets, new RecordingSyncCallback(context, targets));
                }
            } else if (action.equals(ACTION_CLICK_FUNCTION_BUTTON)) {
                // Toggles the widget between its two lists; a widget with an unset or unknown
                // stored type is left unchanged.
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int widgetType = WidgetPrefs.get(context, String.valueOf(appWidgetId), UNSET_WIDGET_TYPE);
                if (widgetType == TYPE_RECORDING) {
                    RemoteViews remoteViews = buildViews(context, appWidgetManager, appWidgetId, TYPE_EPG);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    // The widget now shows the Epg list, so every instance's Epg collection is
                    // told to reload.
                    notifyEpgListChanged(context);
                } else if (widgetType == TYPE_EPG) {
                    RemoteViews remoteViews = buildViews(context, appWidgetManager, appWidgetId, TYPE_RECORDING);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    notifyRecordingListChanged(context);
                }
            } else if (action.equals(ACTION_CLICK_EPG_TAB)) {
                // Switches this widget to the Epg list whatever its current type; buildViews
                // stores the new type.
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                RemoteViews remoteViews = buildViews(context, appWidgetManager, appWidgetId, TYPE_EPG);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                notifyEpgListChanged(context);
            } else if (action.equals(ACTION_CLICK_RECORDING_TAB)) {
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                RemoteViews remoteViews = buildViews(context, appWidgetManager, appWidgetId, TYPE_RECORDING);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                notifyRecordingListChanged(context);
            } else if (action.equals(ACTION_UPDATE_WIDGET) || action.equals("com.draratro.tvsideview.functions.settings.channels.ACTION_COUNTRY_CHANGED")) {
                WidgetUpdater.scheduleUpdates(context, true);
                refreshAllWidgets(context);
            } else if (action.equals("com.draratro.tvsideview.common.recording.CHANGE_RECORDING_DATA")) {
                notifyRecordingListChanged(context);
            } else if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                if (WidgetSupport.isWidgetAvailable()) {
                    WidgetUpdater.cancelUpdates(context);
                    WidgetUpdater.scheduleUpdates(context, false);
                    refreshEpgWidgets(context);
                }
            }
            super.onReceive(context, intent);
        } else {
            super.onReceive(context, intent);
        }
    }

    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            RemoteViews remoteViews;
            // When widgets are unsupported, each id gets the loading layout with a caution text;
            // otherwise buildRemoteViews picks each widget's type.
            if (!WidgetSupport.isWidgetAvailable()) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_loading);
                remoteViews.setTextViewText(R.id.widget_text, context.getResources().getString(R.string.IDMR_CAUTION_CANNOT_USE_WIDGETS_MOBILE));
            } else {
                remoteViews = buildRemoteViews(context, appWidgetManager, appWidgetIds[i]);
            }
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }
    }

    private boolean hasWidgetInstances(Context context) {
        ComponentName provider = new ComponentName(context, TvcWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // True when the system lists at least one instance of this provider.
        return appWidgetManager.getAppWidgetIds(provider).length > 0;
    }

    private RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        int widgetType = UNSET_WIDGET_TYPE;
        // A stored type is kept only while its feature is still available, otherwise it falls back
        // to Epg, then recording, then UNSET; for example, a stored TYPE_EPG with Epg unavailable
        // and recording available becomes TYPE_RECORDING.
        if (WidgetPrefs.contains(context, String.valueOf(appWidgetId))) {
            widgetType = WidgetPrefs.get(context, String.valueOf(appWidgetId), UNSET_WIDGET_TYPE);

            if (widgetType == TYPE_EPG && !WidgetSupport.isEpgAvailable()) {
                widgetType = UNSET_WIDGET_TYPE;
            }
            if (widgetType == TYPE_RECORDING && !RecordingUtils.isRecordingAvailable(context.getApplicationContext())) {
                widgetType = UNSET_WIDGET_TYPE;
            }
        }
        // Fall back to the first available widget type
        if (widgetType == UNSET_WIDGET_TYPE) {
            if (WidgetSupport.isEpgAvailable()) {
                widgetType = TYPE_EPG;
            } else if (RecordingUtils.isRecordingAvailable(context.getApplicationContext())) {
                widgetType = TYPE_RECORDING;
            }
        }
        return buildViews(context, appWidgetManager, appWidgetId, widgetType);
    }

    /**
     * Each branch passes the matching in-progress flag so the views can show the updating state.
     * The type is stored for this id on every call, so any caller that rebuilds a widget also
     * changes its saved type.
     */
    private RemoteViews buildViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int widgetType) {
        RemoteViews remoteViews = null;
        switch (widgetType) {
            case TYPE_EPG:
                boolean isUpdating = (boolean) WidgetPrefs.get(context, "KEY_UPDATING_EPG", false);
                long epgUpdateDisplayMillis = WidgetPrefs.get(context, "KEY_UPDATE_DISPLAY_MILLIS", -1L);
                Date date = null;
                if (epgUpdateDisplayMillis != -1L) {
                    date = new Date(epgUpdateDisplayMillis);
                }
                remoteViews = WidgetViewBuilder.buildEpgViews(context, appWidgetId, isUpdating);
                break;
            case TYPE_RECORDING:
                isUpdating = (boolean) WidgetPrefs.get(context, "KEY_UPDATING_RECORDING", false);
                remoteViews = WidgetViewBuilder.buildRecordingViews(context, appWidgetId, isUpdating);
                break;
            case UNSET_WIDGET_TYPE:
                // Placeholder when neither list is available.
                remoteViews = WidgetViewBuilder.buildPlaceholderViews(context);
                break;
        }
        WidgetPrefs.put(context, String.valueOf(appWidgetId), widgetType);
        return remoteViews;
    }

    private void refreshAllWidgets(Context context) {
        ComponentName provider = new ComponentName(context, TvcWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        // Goes through updateWidgets, so each type is resolved again with the fallback rules.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    private void refreshEpgWidgets(Context context) {
        ComponentName provider = new ComponentName(context, TvcWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        for (int appWidgetId : appWidgetIds) {
            // Rebuilds only widgets whose stored type is Epg; recording and unset widgets are left
            // as they are.
            if (WidgetPrefs.get(context, String.valueOf(appWidgetId), UNSET_WIDGET_TYPE) == TYPE_EPG) {
                RemoteViews remoteViews = buildViews(context, appWidgetManager, appWidgetId, TYPE_EPG);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }

    private void refreshRecordingWidgets(Context context) {
        ComponentName provider = new ComponentName(context, TvcWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        for (int appWidgetId : appWidgetIds) {
            // Rebuilds only widgets whose stored type is recording.
            if (WidgetPrefs.get(context, String.valueOf(appWidgetId), UNSET_WIDGET_TYPE) == TYPE_RECORDING) {
                RemoteViews remoteViews = buildViews(context, appWidgetManager, appWidgetId, TYPE_RECORDING);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }

    private void notifyEpgListChanged(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, TvcWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        // Notifies every instance's list_epg collection, including widgets that currently show the
        // other list; the framework then asks each list's factory to reload.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_epg);
    }

    private void notifyRecordingListChanged(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, TvcWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_rec);
    }

    private void finishEpgUpdate(Context context, boolean success) {
        // A toast appears only when the user pressed refresh and the update failed; both flags are
        // then cleared.
        boolean showToast = (boolean) WidgetPrefs.get(context, "KEY_NEED_TOAST_EPG", false);
        if (showToast && !success) {
            ToastHelper.show(context, R.string.IDMR_CAUTION_UPDATED_VOICE_DICTIONARY, Toast.LENGTH_SHORT);
        }
        WidgetPrefs.put(context, "KEY_UPDATING_EPG", false);
        WidgetPrefs.put(context, "KEY_NEED_TOAST_EPG", false);
        // On success the saved start time becomes the display time, for example a start of 1000 is
        // shown as 1000; on failure it is reset to -1, which buildViews reads as no time.
        if (success) {
            WidgetPrefs.put(context, "KEY_UPDATE_DISPLAY_MILLIS", WidgetPrefs.get(context, "KEY_UPDATE_START_MILLIS", -1L));
        } else {
            WidgetPrefs.put(context, "KEY_UPDATE_DISPLAY_MILLIS", -1L);
        }
        // The redraw follows the flag reset, so the widgets leave their updating state, and then
        // the lists reload.
        refreshEpgWidgets(context);
        notifyEpgListChanged(context);
    }

    /**
     * Receives the program list from EpgProvider and hands it, null included, to an
     * EpgProgramListTask on the shared executor; if the application is not initialized, no task is
     * started.
     */
    private class EpgQueryCallback implements EpgQueryListener {

        public Context context;

        public EpgQueryCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onProgramsLoaded(List<EpgProgram> programList) {
            if (programList == null) {
                DebugLog.info(TAG, "program count=null");
            } else {
                DebugLog.info(TAG, "program count=" + programList.size());
            }
            if (((TvSideView)context.getApplicationContext()).isInitialized()) {
                EpgProgramListTask task = new EpgProgramListTask(context, programList, new EpgImageCallback(context));
                task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
            }
        }
    }

    private class EpgImageCallback implements EpgProgramListTask.Callback {

        public final Context context;

        public EpgImageCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onFinish(boolean success) {
            DebugLog.info(TAG, "onFinish result=" + success);
            ((TvSideView)context.getApplicationContext()).getWidgetCache().refresh();
            onEpgUpdateFinished(TvcWidgetProvider.this, context, success);
        }

    }

    private void finishRecordingUpdate(Context context, boolean isSuccess) {
        // Works like finishEpgUpdate but keeps no timestamp.
        boolean showToast = (boolean) WidgetPrefs.get(context, "KEY_NEED_TOAST_RECORDING", false);
        if (showToast && !isSuccess) {
            // The failure toast is posted to the main looper, so it is shown from the main thread
            // whichever thread calls this.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new RecordingToastRunnable(this, context));

        }
        WidgetPrefs.put(context, "KEY_UPDATING_RECORDING", false);
        WidgetPrefs.put(context, "KEY_NEED_TOAST_RECORDING", false);
        refreshRecordingWidgets(context);
        notifyRecordingListChanged(context);
    }

    /**
     * Forwards to finishEpgUpdate on the given provider; the inner callbacks pass the outer
     * instance.
     */
    private void onEpgUpdateFinished(TvcWidgetProvider provider, Context context, boolean success) {
        provider.finishEpgUpdate(context, success);
    }

    private void onRecordingUpdateFinished(TvcWidgetProvider provider, Context context, boolean isSuccess) {
        provider.finishRecordingUpdate(context, isSuccess);
    }

    /**
     * Counts per-device results down from the number of targets. A result with code 1 returns
     * early and is not counted; any other code counts one device. A nonzero code that comes with a
     * device marks the batch as failed. For example, with targets a and b, a reports 0 and b
     * reports 2, so remaining reaches 0 and the update finishes with allSucceeded false.
     */
    private class RecordingSyncCallback implements UpdateNotifier.Listener<UpdateResult, DeviceRecord> {

        public int remaining;

        public Context context;

        public boolean allSucceeded = true;

        public RecordingSyncCallback(Context context, List<String> targets) {
            this.context = context;
            remaining = targets.size();
        }

        @Override
        public synchronized void onNotify(UpdateResult result, DeviceRecord device) {
            DebugLog.info(TAG, "onNotify result=" + result.getCode());

            if (result.getCode() == 1) {
                return;
            }
            if (result.getCode() != 0 && device != null) {
                allSucceeded = false;
            }
            remaining--;
            if (remaining == 0) {
                onRecordingUpdateFinished(TvcWidgetProvider.this, context, allSucceeded);
            }
        }
    }

    /**
     * Follows every sync that the sync manager reports to its listeners: onStart and onFinish set
     * and clear KEY_UPDATING_RECORDING and redraw the recording widgets, and per-item results are
     * ignored.
     */
    private class RecordingUpdateListener implements RecordingSyncListener {

        public final Context context;

        public RecordingUpdateListener(Context context) {
            this.context = context;
        }

        @Override
        public void onStart() {
            DebugLog.info(TAG, "onStart");
            WidgetPrefs.put(context, "KEY_UPDATING_RECORDING", true);
            onRecordingUpdateChanged(TvcWidgetProvider.this, context);
        }

        @Override
        public void onItemResult(UpdateResult result, DeviceRecord device) {
        }

        @Override
        public void onFinish() {
            DebugLog.info(TAG, "onFinish");
            WidgetPrefs.put(context, "KEY_UPDATING_RECORDING", false);
            onRecordingUpdateChanged(TvcWidgetProvider.this, context);
        }
    }

    /**
     * Redraws the recording widgets only; the list data is not reloaded here.
     */
    private void onRecordingUpdateChanged(TvcWidgetProvider provider, Context context) {
        provider.refreshRecordingWidgets(context);
    }
}
