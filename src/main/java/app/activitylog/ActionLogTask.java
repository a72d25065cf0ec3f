/*
 * Counts elapsed seconds for a playback session and reports the session once enough have passed.
 * ActionLogScheduler schedules a new task every second and calls submitIfReady when playback
 * stops. send turns the entry into a start/end pair of Operations plus an ActivityRecord and hands
 * both to ActionLogManager. ticks and enabled are static, so every instance shares them, and each
 * constructor resets them.
 */
package app.activitylog;

import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActivityRecord;
import com.draratro.tvsideview.common.activitylog.Operation;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.TimerTask;

public class ActionLogTask extends TimerTask {
    public static final String TAG = "b";
    /**
     * Incremented by run on the timer thread and read by submitIfReady on the stopping thread;
     * volatile makes the new count visible across those threads.
     */
    public static volatile int ticks;

    /**
     * Resetting the statics here means each new session starts from zero and re-enables counting,
     * even after setEnabled(false).
     */
    public ActionLogTask() {
        ticks = 0;
        enabled = true;
    }

    /**
     * With the scheduler's zero delay and one-second period, ticks reach 1, 2 and 3 at 0 s, 1 s
     * and 2 s, so a session about two seconds long qualifies.
     */
    public static boolean isThresholdReached() {
        return ticks >= 3;
    }

    /**
     * When false, run stops counting, so ticks freeze at their current value.
     */
    public static boolean enabled;

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    /**
     * Reports nothing if either builder returns null.
     */
    public final void send(ActionLogEntry entry) {
        final List<Operation> actions = buildOperations(entry);
        if (actions == null) {
            return;
        }

        final ActivityRecord record = buildRecord(entry);
        if (record == null) {
            return;
        }
        // The values read here are not used.
        record.getDevice().getId();
        record.getDevice().getModelName();
        Objects.toString(record.getBroadcastType());
        record.getChannelNumber();
        record.getStation();
        record.getProgramTitle();
        record.getRecordStartTime();
        record.getDuration();
        record.getRecordEndTime();
        record.getNote();
        for (Operation ope : actions) {
            Objects.toString(ope.getType());
            ope.getPosition();
            ope.getTime();
            ope.getOperationId();
            ope.getVideoTitle();
            ope.getProgramId();
        }

        // Passes null as the first argument, with the operations and the record as the remaining
        // two.
        ActionLogManager.getInstance().reportStopRemotePlay(null, actions, record);
    }

    /**
     * The start operation takes startHour, startTime and title. The end operation takes endHour,
     * endTime and description. Both share the hour offset from begin(). An unknown code in either
     * position makes getType return null, and then no list is built. The list order is always
     * start, then end.
     */
    public final List<Operation> buildOperations(ActionLogEntry entry) {
        if (entry == null) {
            return null;
        }

        final int timeOffset = entry.getTimeZoneOffset();
        final int sTypeCode = entry.getStartHour();
        final String sTimeInstance = entry.getStartTime();
        final String sVideoTitle = entry.getTitle();

        final int eTypeCode = entry.getEndHour();
        final String eTimeInstance = entry.getEndTime();
        final String eVideoTitle = entry.getDescription();

        Operation.Type sOpe = Operation.Type.getType(sTypeCode);
        Operation.Type eOpe = Operation.Type.getType(eTypeCode);

        if (sOpe == null || eOpe == null) {
            return null;
        }

        final List<Operation> operations = new LinkedList<Operation>();
        final Operation startOpe = new Operation(sOpe, sTimeInstance, timeOffset, sVideoTitle, null, null);
        final Operation endOpe = new Operation(eOpe, eTimeInstance, timeOffset, eVideoTitle, null, null);
        operations.add(startOpe);
        operations.add(endOpe);
        return operations;
    }

    /**
     * The entry fields fill the constructor positions in order: deviceId, broadcast type,
     * typeCode, two empty strings, subtitle, count, resolution label, one empty string, then note.
     * For a non-null entry this never returns null.
     */
    public final ActivityRecord buildRecord(ActionLogEntry entry) {
        if (entry == null) {
            return null;
        }
        String resolutionName = entry.getResolutionName();
        final ActivityRecord.DeviceInfo2 device = new ActivityRecord.DeviceInfo2(entry.getDeviceId(), "");
        final ActivityRecord record = new ActivityRecord(
                device,
                entry.getBroadcastType(),
                entry.getTypeCode(),
                "",
                "",
                entry.getSubtitle(),
                entry.getCount(),
                resolutionName,
                "",
                entry.getNote());

        return record;
    }

    @Override
    public void run() {
        if (enabled) {
            ++ticks;
        }
    }

    /**
     * Below three ticks the entry is dropped without any report.
     */
    public void submitIfReady(ActionLogEntry entry) {
        // Send only after the timer has ticked at least three times.
        if (isThresholdReached()) {
            send(entry);
        }
    }
}
