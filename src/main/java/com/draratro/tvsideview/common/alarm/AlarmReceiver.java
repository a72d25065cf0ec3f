/*
 * Handles alarm broadcasts. On the update action it walks the stored alarms, raises a pre-alarm
 * from 15 minutes before an item's start until its end, deletes items past their end and then
 * reschedules. On the remove action it marks items that are showing as REMOVED and deletes those
 * already over. Boot completion and a clock change re-register the alarm observer and reschedule.
 * onReceive stores the context and the current time in fields that the private helpers read, so
 * those helpers work only inside an onReceive call.
 */
package com.draratro.tvsideview.common.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.alarm.db.AlarmItem;
import com.draratro.tvsideview.common.alarm.db.AlarmItem.NotificationState;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lib.app.shared.common.log.DebugLog;

import lib.app.shared.common.schedule.AlarmScheduler;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = AlarmReceiver.class.getSimpleName();

    /**
     * Set at the start of each onReceive and read by the helpers.
     */
    public Context context;
    public long currentTime;

    private void handleAlarm(AlarmItem item) {
        long nextNotification = item.getNextNotification();

        // Items whose next notification lies in the future are left untouched.
        if (currentTime < nextNotification) {
            // not time for the next notification yet
            return;
        }


        // 900000 ms is 15 minutes. For a start at 10:00 with a 30-minute duration, the pre-alarm
        // window runs from 9:45 until just before 10:30, and from 10:30 on, deletion is tried.
        long alarmStart = item.getStartTime() - 900000L;
        long alarmEnd = item.getStartTime() + item.getDuration();

        if (alarmStart <= currentTime && currentTime < alarmEnd) {
            showPreAlarm(item);
        } else {
            if (alarmEnd <= currentTime) {
                // remove alarm cause end of duration time.
                deleteAlarm(item);
            }
        }
    }

    private void deleteAlarm(AlarmItem item) {
        // Deletion happens only in the REMOVED or NONE state, so an ended alarm still SHOWING
        // stays until the remove action marks it REMOVED.
        if ((item.getNotificationState() == NotificationState.REMOVED)
                || (item.getNotificationState() == NotificationState.NONE)) {
            AlarmUtils.removeAlarm(context, item);
        }
    }

    private void showPreAlarm(AlarmItem item) {
        // The pre-alarm intent is built only in the NONE state. The state then becomes SHOWING
        // with the next notification set to the end time, so later update passes skip the item
        // until it ends.
        if (item.getNotificationState() == NotificationState.NONE) {
            Intent intent = new Intent("com.draratro.tvsideview.common.alarm.ACTION_NOTIFY_PRE_ALARM");
            intent.putExtra("com.draratro.tvsideview.common.alarm.KEY_ALARM_ITEM", item);
            LocalBroadcastManager.a(context).a(intent);
        }

        long nextNotification = item.getStartTime() + item.getDuration();
        AlarmUtils.updateNotificationState(context, item, NotificationState.SHOWING, nextNotification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debug(LOG_TAG, "onReceive action=" + intent.getAction());

        this.context = context;
        this.currentTime = System.currentTimeMillis();

        if ("com.draratro.tvsideview.common.alarm.ACTION_UPDATE_ALART_SCHEDULE".equals(intent.getAction())) {
            List<AlarmItem> itemList = AlarmUtils.getAlarmsByNextNotification(context);
            for (AlarmItem item : itemList) {
                handleAlarm(item);
            }

            // Rescheduling happens after the stored items have been handled.
            AlarmScheduler.schedule(context);
        } else if ("com.draratro.tvsideview.common.alarm.ACTION_REMOVE_ALART_SCHEDULE".equals(intent.getAction())) {
            List<AlarmItem> itemList = AlarmUtils.getAlarmsByNextNotification(context);
            for (AlarmItem item : itemList) {
                if (item.getNotificationState() == NotificationState.SHOWING) {
                        long nextNotification = item.getNextNotification();
                        AlarmUtils.updateNotificationState(this.context, item, NotificationState.REMOVED, nextNotification);

                        long endTime = item.getStartTime() + item.getDuration();
                        // The test here is strictly later than the end, while handleAlarm deletes
                        // from the end time on.
                        if (currentTime > endTime) {
                            AlarmUtils.removeAlarm(this.context, item);
                        }
                }
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Boot completion and the time-change action are handled the same way.
            AlarmUtils.registerAlarmObserver(context);
            AlarmScheduler.schedule(context);
        } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            AlarmUtils.registerAlarmObserver(context);
            AlarmScheduler.schedule(context);
        }
    }
}
