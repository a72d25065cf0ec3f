/*
 * Sends a click action for a button, with the screen, content type and start source filled in when
 * known, plus optional device and media content entries. shouldLog checks the seven arguments, log
 * stores them in order and initialize sends them.
 */
package com.draratro.tvsideview.common.activitylog;

import android.text.TextUtils;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSClickAction;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSDeviceContentInfo;
import com.draratro.csx.bda.actionlog.format.tvs.content.TVSMediaContentContentInfo;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

/**
 * 各種ボタン押下Action(Click)のログ送信クラスです。
 */
public class ClickActionLog implements ActionLogSink {
    public static final String TAG = "j";

    /**
     * Preferred source of the screen id; screenIdType is used only when this is null.
     */
    public ActionLogUtil.ScreenId screenId;
    public ActionLogUtil.ButtonId buttonId;
    public DeviceRecord deviceRecord;
    public ContentType contentType;
    public ActionLogEntry contentMetadata;
    public ScreenID screenIdType;
    public ExecuteType executeType;

    public ClickActionLog() {
    }

    @Override
    public boolean shouldLog(final Object... args) {
        // Requires exactly seven arguments in field order; only the ButtonId must be non-null,
        // every other argument may be null.
        return args.length == 7
                && (args[0] instanceof ActionLogUtil.ScreenId || args[0] == null)
                && (args[1] instanceof ActionLogUtil.ButtonId)
                && (args[2] instanceof DeviceRecord || args[2] == null)
                && (args[3] instanceof ContentType || args[3] == null)
                && (args[4] instanceof ActionLogEntry || args[4] == null)
                && (args[5] instanceof ScreenID || args[5] == null)
                && (args[6] instanceof ExecuteType || args[6] == null);
    }

    @Override
    public void log(final Object... args) {
        screenId = (ActionLogUtil.ScreenId) args[0];
        buttonId = (ActionLogUtil.ButtonId) args[1];
        deviceRecord = (DeviceRecord) args[2];
        contentType = (ContentType) args[3];
        contentMetadata = (ActionLogEntry) args[4];
        screenIdType = (ScreenID) args[5];
        executeType = (ExecuteType) args[6];
    }

    @Override
    public void initialize(final CSXActionLogger actionLogger) {

        final TVSClickAction action = new TVSClickAction();
        // buttonId is non-null after a passing shouldLog.
        action.setTargetId(buttonId.getId());

        final String screenId;

        // Example: when both screen sources are given, the ScreenId's id wins; when neither is
        // given, the action gets a null screen id.
        if (this.screenId != null) {
            screenId = this.screenId.getId();
        } else if (screenIdType != null) {
            screenId = screenIdType.mScreenID;
        } else {
            screenId = null;
        }

        action.setScreenId(screenId);

        final String contentType;

        // A null content type or execute type leaves the matching action field null.
        if (this.contentType != null) {
            contentType = this.contentType.mId;
        } else {
            contentType = null;
        }

        action.setContentType(contentType);

        final String startFrom;

        if (this.executeType != null) {
            startFrom = this.executeType.mId;
        } else {
            startFrom = null;
        }

        action.setStartFrom(startFrom);

        // Contents are always sent, even when neither optional entry below is added.
        final ActionLog.Contents contents = new ActionLog.Contents();

        // The device entry always has a category name, while its id is set only when the record's
        // cid is non-empty.
        if (deviceRecord != null) {
            final TVSDeviceContentInfo deviceContentInfo = new TVSDeviceContentInfo();

            deviceContentInfo.setDeviceTypeName(DeviceCategory.getDeviceCategoryName(deviceRecord));

            deviceRecord.getDeviceType().name();

            if (!TextUtils.isEmpty(deviceRecord.getCid())) {
                deviceContentInfo.setId(deviceRecord.getCid());
            }

            contents.add(deviceContentInfo);
        }

        // The media entry is added only when the entry has a non-empty name. The name becomes the
        // content id, and the entry's id, when non-empty, becomes the category.
        if (contentMetadata != null && !TextUtils.isEmpty(contentMetadata.getName())) {
            final TVSMediaContentContentInfo contentInfo = new TVSMediaContentContentInfo();

            contentInfo.setId(contentMetadata.getName());

            if (!TextUtils.isEmpty(contentMetadata.getId())) {
                contentInfo.setCategory(contentMetadata.getId());
            }

            contents.add(contentInfo);
        }

        actionLogger.send(action, contents);
    }
}
