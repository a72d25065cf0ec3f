/*
 * Keeps a started service in the foreground while a player runs, and collects the player's
 * broadcasts into resume points, operation logs and new-flag updates. onStartCommand stores the
 * session state (remote or local, udn, title or odekake id, log info), announces the start over a
 * local broadcast and starts reconnection for remote play. The receivers registered in onCreate
 * are given this service, and the package-private methods they can call read that stored state.
 * onDestroy undoes each registration, drops the foreground notification and stops the
 * ReconnectManager.
 */
package com.draratro.tvsideview.common.player;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.R;
import com.draratro.tvsideview.common.operationlog.BroadcastType;
import com.draratro.tvsideview.common.operationlog.DeviceInfo2;
import com.draratro.tvsideview.common.operationlog.GeoLocation;
import com.draratro.tvsideview.common.operationlog.OperationLogEntry;
import com.draratro.tvsideview.common.operationlog.OperationLogSender;
import com.draratro.tvsideview.common.operationlog.OperationType;
import com.draratro.tvsideview.common.operationlog.RemoteContentInfo;
import com.draratro.tvsideview.common.recording.ResumePointManager;
import com.draratro.tvsideview.common.recording.client.RecordingRepository;
import com.draratro.tvsideview.common.recording.db.RecordedTitleDatabase;
import com.draratro.tvsideview.common.util.DevLog;

import java.util.LinkedList;
import java.util.List;

public class PlayerSupportService extends Service {

    private static final String UPDATE_RESUME_POINT_ACTION = "com.draratro.tvsideview.common.player.PlayerSupportManager.UPDATE_RESUME_POINT_ACTION";

    private static final String PLAYER_LOG_ACTION = "com.draratro.tvsideview.player.log";

    private static final String DMS_UUID_EXTRA = "dms_uuid";

    private static final String RESUME_TITLE_ID_EXTRA = "title_id";

    private static final String RESUME_POINT_EXTRA = "resume_point";

    private static final int NOTIFICATION_ID = 1000;

    static final String TAG = PlayerSupportService.class.getSimpleName();

    /**
     * Saves a resume point taken wholly from the intent's dms_uuid, title_id and resume_point
     * extras, and returns without saving if any one is missing. A missing resume_point reads as -1
     * and is rejected like any negative value, while 0 is accepted and stored.
     */
    final void updateResumePoint(Context context, Intent intent) {
        DevLog.d(TAG, "updateResumePoint");

        ResumePointManager manager = new ResumePointManager(context);

        String dmsUuid = intent.getStringExtra(DMS_UUID_EXTRA);
        if (dmsUuid == null) {
            DevLog.e(TAG, "dms_uuid not find");
            return;
        }

        String titleId = intent.getStringExtra(RESUME_TITLE_ID_EXTRA);
        if (titleId == null) {
            DevLog.e(TAG, "title_id not find");
            return;
        }

        int resumePoint = intent.getIntExtra(RESUME_POINT_EXTRA, -1);
        if (resumePoint < 0) {
            DevLog.e(TAG, "resume_point invalid value. " + resumePoint);
            return;
        }

        manager.updateResumePoint(dmsUuid, titleId, resumePoint);
    }

    public static final String SOMC_TITLE_EXTRA = "com.sonyericsson.video.service.playbackstate.extra.TITLE";

    public static final String SOMC_PLAYBACK_POSITION_EXTRA = "com.sonyericsson.video.service.playbackstate.extra.PLAYBACK_POSITION";

    public static final String SOMC_DURATION_EXTRA = "com.sonyericsson.video.service.playbackstate.extra.DURATION";

    /**
     * Unlike updateResumePoint, the UUID and title id come from SomcPlayerProxy, and only the
     * position and duration are read from the intent. Nothing is saved unless the proxy reports
     * that the SOMC player is in use.
     */
    final void updateResumePointSomc(Context context, Intent intent) {
        DevLog.d(TAG, "updateResumePointSOMC");

        // SOMCの使用判定
        SomcPlayerProxy somcPlayerProxy = new SomcPlayerProxy(context);
        if (!somcPlayerProxy.isSomcPlayerUsed()) {
            return;
        }

        ResumePointManager manager = new ResumePointManager(context);

        // uuid確認
        String dmsUuid = somcPlayerProxy.getDmsUuid();
        if (dmsUuid == null) {
            DevLog.e(TAG, "SOMC uuid not find");
            return;
        }

        DevLog.d(TAG, "updateResumePointSOMC uuid." + dmsUuid);

        // TitleID確認
        String titleId = somcPlayerProxy.getTitleId();
        if (titleId == null) {
            DevLog.e(TAG, "com.sonyericsson.video.service.playbackstate.extra.TITLE not find");
            return;
        }

        DevLog.d(TAG, "updateResumePointSOMC titleId." + titleId);

        // ResumePoint確認
        int resumePoint = intent.getIntExtra(SOMC_PLAYBACK_POSITION_EXTRA, -1);
        if (resumePoint < 0) {
            DevLog.e(TAG, "com.sonyericsson.video.service.playbackstate.extra.PLAYBACK_POSITION invalid value. " + resumePoint);
            return;
        }

        DevLog.d(TAG, "updateResumePointSOMC resumePoint." + resumePoint);

        // A missing duration reads as -1, which fails the duration > 0 test below, so the position
        // is then stored unchanged.
        int duration = intent.getIntExtra(SOMC_DURATION_EXTRA, -1);
        DevLog.d(TAG, "updateResumePointSOMC duration." + duration);

        // Example: duration 3600 with position 3600 or more resets the point to 0. Duration 3600
        // with position 1200 keeps 1200, and duration 0 never resets.
        if (duration > 0 && duration <= resumePoint) {
            // 最後まで再生した場合は、ResumePointを0に
            resumePoint = 0;
            DevLog.d(TAG, "updateResumePointSOMC reached at end of content");
        }

        manager.updateResumePoint(dmsUuid, titleId, resumePoint);
    }

    /**
     * The two receivers below are registered with the context in onCreate, and the stop-foreground
     * receiver with LocalBroadcastManager. onDestroy unregisters each from the same place.
     */
    private final BroadcastReceiver resumePointReceiver = new ResumePointReceiver(this);

    private final BroadcastReceiver somcResumePointReceiver = new SomcResumePointReceiver(this);

    public static final String STOP_FOREGROUND_ACTION = "com.draratro.tvsideview.common.player.PlayerSupportManager.STOP_FOREGROUND_ACTION";

    private final BroadcastReceiver stopForegroundReceiver = new StopForegroundReceiver(this);

    /**
     * Created in onCreate, started only for remote play with a non-null udn, and stopped and
     * cleared in onDestroy.
     */
    private ReconnectManager reconnectManager;

    // start

    public static final String STARTED_ACTION = "com.draratro.tvsideview.common.player.PlayerSupportService.STARTTED_ACTION";

    public static final String RESULT_EXTRA = "result";

    public static final String IS_REMOTE_EXTRA = "is_remote";

    public static final String UDN_EXTRA = "udn";

    public static final String TITLE_ID_EXTRA = "title_id";

    public static final String LOG_INFO_EXTRA = "loginfo";

    public static final String ODEKAKE_ID_EXTRA = "odekake_id";

    /**
     * The session fields below are overwritten on each onStartCommand that has an intent, and the
     * flag updates and log methods read them later.
     */
    private boolean isRemote;

    String udn;

    private String titleId;

    private LogInfo logInfo;

    private int odekakeId;

    @Override
    public void onCreate() {
        DevLog.d(TAG, "onCreate");
        super.onCreate();

        // Created before any receiver is registered, so it already exists when onStartCommand or
        // onDestroy uses it.
        reconnectManager = new ReconnectManager(this);

        final String PLAYER_ERROR_LOG_ACTION = "com.draratro.tvsideview.player.errorlog";
        final String SOMC_UPDATE_NEW_FLAG_ACTION = "com.draratro.tvsideview.common.player.SomcPlayerProxy.UPDATE_NEW_FLAG_ACTION";
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_RESUME_POINT_ACTION);
        filter.addAction(PLAYER_LOG_ACTION);
        filter.addAction(PLAYER_ERROR_LOG_ACTION);
        filter.addAction(SOMC_UPDATE_NEW_FLAG_ACTION);
        registerReceiver(resumePointReceiver, filter);

        final String SOMC_UPDATE_RESUME_DATABASE_ACTION = "com.draratro.tvsideview.common.player.SomcPlayerProxy.UPDATE_RESUME_DATABASE_ACTION";
        filter = new IntentFilter();
        filter.addAction(SOMC_UPDATE_RESUME_DATABASE_ACTION);
        // With a data scheme and MIME types added, this filter only matches intents that carry
        // http data of one of the two types. An intent with just the action and no data is not
        // delivered to this receiver.
        filter.addDataScheme("http");
        try {
            filter.addDataType("application/x-dtcp1");
            filter.addDataType("application/x-dtcp1-nonsecure");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // 決め打ちなのでありません。
            DevLog.v(TAG, "Never happens");
        }
        registerReceiver(somcResumePointReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(STOP_FOREGROUND_ACTION);
        // STOP_FOREGROUND_ACTION is only heard through LocalBroadcastManager, so it has to be sent
        // with that manager from within this app.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopForegroundReceiver, filter);
    }

    @Override
    public void onDestroy() {
        DevLog.d(TAG, "onDestroy");
        super.onDestroy();

        unregisterReceiver(resumePointReceiver);
        unregisterReceiver(somcResumePointReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopForegroundReceiver);

        // Removes the foreground notification together with the foreground state.
        setForegroundMode(false);

        reconnectManager.stop();
        reconnectManager = null;

        titleId = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DevLog.d(TAG, "onStartCommand");
        // A null intent is only logged: no state changes, no foreground mode, and START_NOT_STICKY
        // is still returned.
        if (intent == null) {
            DevLog.w(TAG, "no intent");
        } else {
            DevLog.d(TAG, "action = " + intent.getAction());

            isRemote = intent.getBooleanExtra(IS_REMOTE_EXTRA, false);
            udn = intent.getStringExtra(UDN_EXTRA);
            DevLog.v(TAG, "udn = " + udn);
            // 録画に対する処理
            if (!"00000000-0000-0000-0000-000000000000".equals(udn)) {
                titleId = intent.getStringExtra(TITLE_ID_EXTRA);
            } else {
                // 録画以外（お出掛け）に対する処理
                odekakeId = intent.getIntExtra(ODEKAKE_ID_EXTRA, 0);
                DevLog.d(TAG, "mColumnId = " + odekakeId);
            }
            logInfo = intent.getParcelableExtra(LOG_INFO_EXTRA);

            // The started broadcast goes out before reconnection and foreground mode begin.
            sendStartedBroadcast();

            if (isRemote) {
                DevLog.v(TAG, "remote play. ReconnectManager start.");
                if (udn != null) {
                    reconnectManager.start(udn);
                } else {
                    DevLog.v(TAG, "udn null. can not start Reconnectmanager.");
                }
            } else {
                DevLog.v(TAG, "local play. ReconnectManager not start.");
            }

            // Reset on each start, so each playback session gets one new-flag update.
            newFlagUpdated = false;

            setForegroundMode(true);
        }
        // START_NOT_STICKY tells the system not to restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    private void sendStartedBroadcast() {
        Intent intent = new Intent(STARTED_ACTION);
        // The result is always SUCCESS, because this is only sent once the intent has been
        // accepted.
        intent.putExtra(RESULT_EXTRA, ServiceStartResult.SUCCESS);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Shared by updateTitleNewFlag and updateOdekakeNewFlag, so in one session only whichever runs
     * first makes the repository call.
     */
    private boolean newFlagUpdated;

    // log

    private static final String OPERATION_START_TYPE_KEY = "operation_start_type";

    private static final String OPERATION_START_TIME_KEY = "operation_start_time";

    private static final String OPERATION_START_POSITION_KEY = "operation_start_position";

    private static final String OPERATION_STOP_TYPE_KEY = "operation_stop_type";

    private static final String OPERATION_STOP_TIME_KEY = "operation_stop_time";

    private static final String OPERATION_STOP_POSITION_KEY = "operation_stop_position";

    private static final String TIMEZONE_OFFSET_KEY = "timezone_offset";

    private static final String RESOLUTION_KEY = "resolution";

    private static final String AD_URL_KEY = "ad_url";

    private static final String LINK_URL_KEY = "link_url";

    /**
     * Builds the operation list from the intent and the content info from the logInfo saved at
     * start, and sends them only if both parse. The first argument to sendLog is null.
     */
    final void logOperation(Context context, Intent intent) {
        List<OperationLogEntry> logList = parseOperations(intent);
        if (logList == null) {
            DevLog.v(TAG, "can not getLogOperationList");
            return;
        }

        RemoteContentInfo rc = parseRemoteContent(intent);
        if (rc == null) {
            DevLog.v(TAG, "can not getLogRemoteContent");
            return;
        }
        DevLog.v(TAG, "RemoteContent");
        DevLog.v(TAG, " - ModelName:" + rc.getDevice().getModelName());
        DevLog.v(TAG, " - DeviceId:" + rc.getDevice().getDeviceId());
        DevLog.v(TAG, " - BroadcastType:" + rc.getBroadcastType());
        DevLog.v(TAG, " - ServiceId:" + rc.getServiceId());
        DevLog.v(TAG, " - ChannelName:" + rc.getChannelName());
        DevLog.v(TAG, " - ProgramTitle:" + rc.getProgramTitle());
        DevLog.v(TAG, " - RecordStartTime:" + rc.getRecordStartTime());
        DevLog.v(TAG, " - TimeZoneOffset:" + rc.getTimeZoneOffset());
        DevLog.v(TAG, " - Resolution:" + rc.getResolution());

        DevLog.v(TAG, "Operation");
        for (OperationLogEntry entry : logList) {
            DevLog.v(TAG, " - Type:" + entry.getType());
            DevLog.v(TAG, " - Position:" + entry.getPosition());
            DevLog.v(TAG, " - Time:" + entry.getTime());
            DevLog.v(TAG, " - TimeZoneOffset:" + entry.getTimeZoneOffset());
            if (entry.getLocation() != null) {
                DevLog.v(TAG, " - Latitude:" + entry.getLocation().getLatitude());
                DevLog.v(TAG, " - Longitude:" + entry.getLocation().getLongitude());
            }
            DevLog.v(TAG, " - AdURL:" + entry.getAdUrl());
            DevLog.v(TAG, " - LinkURL:" + entry.getLinkUrl());
            DevLog.v(TAG, " ---");
        }

        OperationLogSender.getInstance().sendLog(null, logList, rc);
    }

    private List<OperationLogEntry> parseOperations(Intent intent) {
        List<OperationLogEntry> logList = null;
        // The integer extras default to 0, which cannot be told apart from a real 0, so the check
        // below uses hasExtra for them and null checks for the strings.
        int timezoneOffset = intent.getIntExtra(TIMEZONE_OFFSET_KEY, 0);
        int startType = intent.getIntExtra(OPERATION_START_TYPE_KEY, 0);
        String startTime = intent.getStringExtra(OPERATION_START_TIME_KEY);
        String startPosition = intent.getStringExtra(OPERATION_START_POSITION_KEY);
        int stopType = intent.getIntExtra(OPERATION_STOP_TYPE_KEY, 0);
        String stopTime = intent.getStringExtra(OPERATION_STOP_TIME_KEY);
        String stopPosition = intent.getStringExtra(OPERATION_STOP_POSITION_KEY);
        String adURL = intent.getStringExtra(AD_URL_KEY);
        String linkURL = intent.getStringExtra(LINK_URL_KEY);

        // All seven values are required. The ad and link URLs are optional and may be passed on as
        // null.
        if (intent.hasExtra(TIMEZONE_OFFSET_KEY)
                && intent.hasExtra(OPERATION_START_TYPE_KEY)
                && startTime != null
                && startPosition != null
                && intent.hasExtra(OPERATION_STOP_TYPE_KEY)
                && stopTime != null
                && stopPosition != null) {
            DevLog.v(TAG, "timezoneOffset:" + timezoneOffset);
            DevLog.v(TAG, "startType:" + startType);
            DevLog.v(TAG, "startTime:" + startTime);
            DevLog.v(TAG, "startPosition:" + startPosition);
            DevLog.v(TAG, "stopType:" + stopType);
            DevLog.v(TAG, "stopTime:" + stopTime);
            DevLog.v(TAG, "stopPosition:" + stopPosition);
            DevLog.v(TAG, "adURL:" + adURL);
            DevLog.v(TAG, "linkURL:" + linkURL);
            OperationType startOperationType = OperationType.fromValue(startType);
            OperationType stopOperationType = OperationType.fromValue(stopType);
            // If fromValue returns null for either type code, the whole pair is rejected and null
            // is returned.
            if (startOperationType != null && stopOperationType != null) {
                // Both entries share one GeoLocation and one timezone offset. The start entry is
                // added before the stop entry, so the list keeps that order.
                GeoLocation gl = new GeoLocation();
                logList = new LinkedList<OperationLogEntry>();
                logList
                        .add(new OperationLogEntry(startOperationType, startTime, timezoneOffset, startPosition, gl, adURL, linkURL));
                logList.add(new OperationLogEntry(stopOperationType, stopTime, timezoneOffset, stopPosition, gl, adURL, linkURL));
            } else {
                DevLog.e(TAG, "invalid operation type");
            }
        } else {
            DevLog.e(TAG, "invalid input value.");
        }
        return logList;
    }

    private RemoteContentInfo parseRemoteContent(Intent intent) {
        // Returns null when the last onStartCommand had no loginfo extra, or none has run yet,
        // which makes logOperation drop the log.
        if (logInfo == null) {
            DevLog.e(TAG, "no loginfo");
            return null;
        }
        String resolution = intent.getStringExtra(RESOLUTION_KEY);
        DevLog.v(TAG, "resolution:" + resolution);
        // Only the model name, broadcast type, service id, timezone offset and record start time
        // come from logInfo. The resolution comes from this intent, and the remaining text fields
        // are empty strings.
        DeviceInfo2 deviceInfo = new DeviceInfo2(logInfo.getModelName(), "");
        BroadcastType broadcastType = BroadcastType.fromValue(logInfo.getBroadcastType());
        RemoteContentInfo rc = new RemoteContentInfo(deviceInfo, broadcastType, logInfo.getServiceId(), "", "",
                logInfo.getTimeZoneOffset(), logInfo.getRecordStartTime(), resolution, "");
        return rc;
    }

    private void setForegroundMode(final boolean active) {
        if (active) {
            DevLog.v(TAG, "startForeground");
            // The notification is built at minimum priority, and each start reuses
            // NOTIFICATION_ID, so a later session replaces the earlier notification instead of
            // adding one.
            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launcher_tvsideview)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentTitle(getString(R.string.IDMR_TEXT_NOW_PLAYING)).build();
            startForeground(NOTIFICATION_ID, notification);
        } else {
            DevLog.v(TAG, "stopForeground");
            stopForeground(true);
        }
    }

    /**
     * Runs only when both titleId and udn are set, and at most once per session. The flag is set
     * before the watched check, so a title that is already watched also uses up the session's
     * single update.
     */
    final void updateTitleNewFlag() {
        if (titleId != null && udn != null) {
            // 今回の起動で一度も実行されていない場合に限り処理。
            if (!newFlagUpdated) {
                newFlagUpdated = true;

                // Titles already marked watched in the local database are skipped, with no
                // repository call.
                if (new RecordedTitleDatabase(this).isTitleWatched(udn, titleId)) {
                    return;
                }
                DevLog.v(TAG, "call updateTitleNewFlag.");
                TitleNewFlagCallback callback = new TitleNewFlagCallback(this);
                RecordingRepository.getInstance(this.getApplicationContext()).updateTitleNewFlag(udn, titleId, true,
                        callback);
            }
        }
    }

    /**
     * There are no null checks here, because it uses the stored odekakeId, turned into a string
     * such as 42 to "42", under the fixed UDN used in onStartCommand.
     */
    final void updateOdekakeNewFlag() {
        DevLog.v(TAG, "updateNewFlagOdekake");
        if (!newFlagUpdated) {
            newFlagUpdated = true;
            DevLog.v(TAG, "call updateTitleNewFlag.");
            OdekakeNewFlagCallback callback = new OdekakeNewFlagCallback(this);
            RecordingRepository.getInstance(this.getApplicationContext()).updateTitleNewFlag(
                    "00000000-0000-0000-0000-000000000000", String.valueOf(odekakeId), true, callback);
        }
    }
}
