/*
 * Builds and sends a screen-view action. log stores the current screen, an optional previous
 * screen, the previous viewing time, the execute type and, when there is a fifth argument, a
 * DeviceRecord. initialize turns these into a TVSScreenViewAction plus a Contents list of screen
 * and device infos, then sends both through the given CSXActionLogger. shouldLog guards the
 * argument shapes so the casts in log succeed.
 */
package com.draratro.tvsideview.common.activitylog;

import android.text.TextUtils;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSScreenViewAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSScreenContentInfo;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class ScreenViewActionLog implements ActionLogSink {

    public static final String ACTION_TAG = "D";

    public ScreenInfo currentScreen;

    public ScreenInfo previousScreen;

    public Long previousViewingTime;

    public ExecuteType executeType;

    public DeviceRecord deviceRecord;

    @Override
    public void initialize(CSXActionLogger csxActionLogger) {

        final TVSScreenViewAction action = new TVSScreenViewAction();

        // TextUtils.isEmpty treats null and the empty string alike, so either one leaves the
        // current field unset.
        if (currentScreen != null && !TextUtils.isEmpty(currentScreen.getId())) {
            action.setCurrent(currentScreen.getId());
            logScreenInfo(currentScreen, "[cur] ");
        }
        if (previousScreen != null && !TextUtils.isEmpty(previousScreen.getId())) {
            action.setPrevious(previousScreen.getId());
            logScreenInfo(previousScreen, "[pre] ");
        }
        // Both helpers pass null through, so a null execute type or viewing time leaves that field
        // null.
        action.setStartFrom(toExecuteId(executeType));
        action.setPreviousViewingTime(formatViewingTime(previousViewingTime));

        // contentを用意する
        ActionLog.Contents contents = new ActionLog.Contents();
        // Through create, shouldLog has already made currentScreen non-null. The previous-screen
        // and device entries are appended after it only when they are present.
        contents.add(toContentInfo(currentScreen));
        if (previousScreen != null) {
            contents.add(toContentInfo(previousScreen));
        }
        if (deviceRecord != null) {
            contents.add(ActionLogUtil.createDeviceContentInfo(ACTION_TAG, deviceRecord));
        }

        csxActionLogger.send(action, contents);

    }

    @Override
    public boolean shouldLog(Object... args) {
        // Example: (cur, null, null, null) passes, while (null, ...) fails because instanceof is
        // false for null. Five arguments with a null fifth also fail, so a device must either be
        // given or left off.
        return ((args.length == 4 || args.length == 5)
                && args[0] instanceof ScreenInfo
                && (args[1] instanceof ScreenInfo || args[1] == null)
                && (args[2] instanceof Long || args[2] == null)
                && (args[3] instanceof ExecuteType || args[3] == null)
                && ((args.length != 5) || (args[4] instanceof DeviceRecord)));
    }

    @Override
    public void log(Object... args) {
        this.currentScreen = (ScreenInfo)args[0];
        this.previousScreen = (ScreenInfo)args[1];
        this.previousViewingTime = (Long)args[2];
        this.executeType = (ExecuteType)args[3];

        // With four arguments, deviceRecord keeps its prior value, which is null on a fresh
        // instance from commandFor.
        if (args.length == 5) {
            this.deviceRecord = (DeviceRecord)args[4];
        }
    }

    public final TVSScreenContentInfo toContentInfo(ScreenInfo info) {
        if (info == null) {
            return null;
        }
        TVSScreenContentInfo content = new TVSScreenContentInfo();
        content.setId(info.getId());
        content.setCategoryId(info.getCategoryId());
        content.setTabId(info.getTabId());
        content.setStatus(info.getStatus());
        return content;
    }

    /** ミリ秒の時間を読みやすい文字列にする */
    public final String formatDuration(long duration) {
        // Integer division drops partial units. Example: 3725000 ms gives sec 3725, min 62, hour
        // 1, so the result is "1 hours " plus formatDuration(125000), which yields 1 hours 2 min 5
        // sec. Each recursion passes a smaller remainder, so it always ends in the sec branch.
        final long sec = duration / 1000;
        final long min = sec / 60;
        final long hour = min / 60;
        final long day = hour / 24;
        if (sec < 60) {
            return sec + " sec";
        } else if (min < 60) {
            return min + " min " + formatDuration(sec % 60 * 1000);
        } else if (hour < 24) {
            return hour + " hours " + formatDuration(sec % (60 * 60) * 1000);
        } else {
            return day + " days " + formatDuration(sec % (60 * 60 * 24) * 1000);
        }
    }

    public final void logScreenInfo(ScreenInfo info, String prefix) {
        if (info == null) {
            return;
        }
        if (info.getId() != null) {
            info.getId();
        }
        if (info.getCategoryId() != null) {
            info.getCategoryId();
        }
        if (info.getTabId() != null) {
            info.getTabId();
        }
        if (info.getStatus() != null) {
            info.getStatus();
        }
    }

    /**
     * Returns the Long exactly as it was passed to log, so the action carries the raw value and
     * null stays null.
     */
    public final Long formatViewingTime(Long previousViewingTime) {
        if (previousViewingTime == null) {
            return null;
        }
        formatDuration(previousViewingTime);
        return previousViewingTime;
    }

    /**
     * Example: ExecuteType.epg gives 10, and null gives null.
     */
    public final String toExecuteId(ExecuteType executeType) {
        if (executeType == null) {
            return null;
        }
        executeType.name();
        return executeType.mId;
    }
}
