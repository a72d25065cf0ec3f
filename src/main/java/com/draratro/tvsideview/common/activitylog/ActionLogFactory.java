/*
 * Turns an ActionLogAPI kind plus loose arguments into a filled ActionLogSink. create asks
 * commandFor for the sink that matches the kind, lets that sink's shouldLog check the argument
 * count and types, and on success passes the same arguments to log. In ScreenViewActionLog,
 * TerminateActionLog, TransferActionLog and UnregisterActionLog, log only copies the arguments
 * into fields. The send happens later, when the caller hands a CSXActionLogger to initialize on
 * the returned sink, so log must run before initialize. Rejected arguments yield a NullActionLog
 * instead of the typed sink.
 */
package com.draratro.tvsideview.common.activitylog;

/**
 * ActionLogSinkを生成するクラス
 */
public class ActionLogFactory {

    public enum ActionLogAPI {
        VIEW_SCREEN,
        REPORT_REGISTERED_DEVICES,
        CLICK,
        LAUNCH,
        TERMINATE,
        PLAY_PROGRAM,
        SEARCH_KEYWORD,
        NOTIFY_EVENT,
        REGISTER_DEVICE,
        UNREGISTER_DEVICE,
        CONFIGURE_SETTING,
        ERROR_OCCUR,
        REPORT_INFO,
        CHOOSE_ITEM_FROM_CSS,
        STOP_REMOTE_PLAY,
        ALARM_PROGRAM,
        CHOOSE_SERVICE_CONTENT,
        PLAY_PROGRAM_FOR_REC_CONTENT,
        LIKE_PROGRAM,
        CHOOSE_VIDEO,
        CHOOSE_PROGRAM,
        TRANSFER_RECORDED_PROGRAM,
        RECORD_RESERVATION,
        PLAY_VIDEO,
        PLAY_SERVICE_CONTENT,
        CHOOSE_WEB_PAGE,
        CHOOSE_ERROR_DIALOG;

        /** 取りうる種類をすべて取得する */
        public static ActionLogAPI[] getAll() {
            // The list is kept by hand in declaration order, and commandFor's switch is kept
            // separately. A new constant must be added to both, since neither is derived from the
            // other.
            return new ActionLogAPI[]{
                    VIEW_SCREEN, REPORT_REGISTERED_DEVICES, CLICK, LAUNCH, TERMINATE, PLAY_PROGRAM, SEARCH_KEYWORD,
                    NOTIFY_EVENT, REGISTER_DEVICE, UNREGISTER_DEVICE, CONFIGURE_SETTING, ERROR_OCCUR, REPORT_INFO,
                    CHOOSE_ITEM_FROM_CSS, STOP_REMOTE_PLAY, ALARM_PROGRAM, CHOOSE_SERVICE_CONTENT,
                    PLAY_PROGRAM_FOR_REC_CONTENT, LIKE_PROGRAM, CHOOSE_VIDEO, CHOOSE_PROGRAM,
                    TRANSFER_RECORDED_PROGRAM, RECORD_RESERVATION, PLAY_VIDEO, PLAY_SERVICE_CONTENT,
                    CHOOSE_WEB_PAGE, CHOOSE_ERROR_DIALOG
            };
        }
    }

    public static final String LOG_TAG = "ActionLogFactory";

    /**
     * Example: create(TERMINATE, 5000L) gives a TerminateActionLog with duration 5000.
     * create(TERMINATE, 5000) boxes the int to Integer, fails TerminateActionLog.shouldLog and
     * gives a NullActionLog.
     */
    public static ActionLogSink create(ActionLogAPI api, Object... params) {
        ActionLogSink result = commandFor(api);

        // Checking before log keeps the unchecked casts and index reads in each sink's log from
        // throwing on badly shaped arguments.
        if (!result.shouldLog(params)) {
            return new NullActionLog();
        }

        result.log(params);
        return result;
    }

    /**
     * Each call makes a new sink instance, so sinks never share field state between uses. A null
     * api makes the enum switch throw NullPointerException.
     */
    public static ActionLogSink commandFor(ActionLogAPI api) {
        switch (api) {
            case VIEW_SCREEN:
                return new ScreenViewActionLog();
            case REPORT_REGISTERED_DEVICES:
                return new DeviceListActionLog();
            case CLICK:
                return new ClickActionLog();
            case LAUNCH:
                return new LaunchLog();
            case TERMINATE:
                return new TerminateActionLog();
            case PLAY_PROGRAM:
                return new PlayLog();
            case SEARCH_KEYWORD:
                return new SearchActionLog();
            case NOTIFY_EVENT:
                return new NotifyLog();
            case REGISTER_DEVICE:
                return new RegisterActionLog();
            case UNREGISTER_DEVICE:
                return new UnregisterActionLog();
            case CONFIGURE_SETTING:
                return new ConfigureSettingLog();
            case ERROR_OCCUR:
                return new ErrorLog();
            case REPORT_INFO:
                return new ReportActionLog();
            case CHOOSE_ITEM_FROM_CSS:
                return new ChooseCssActionLog();
            case STOP_REMOTE_PLAY:
                return new StopActionLog();
            case ALARM_PROGRAM:
                return new WatchAlarmActionLog();
            case CHOOSE_SERVICE_CONTENT:
                return new ChooseDradaTecActionLog();
            case PLAY_PROGRAM_FOR_REC_CONTENT:
                return new ReportPlayLog();
            case LIKE_PROGRAM:
                return new LikeLog();
            case CHOOSE_VIDEO:
                return new ChooseVideoActionLog();
            case CHOOSE_PROGRAM:
                return new ChooseProgramActionLog();
            case TRANSFER_RECORDED_PROGRAM:
                return new TransferActionLog();
            case RECORD_RESERVATION:
                return new RecordLog();
            case PLAY_VIDEO:
                return new VideoLinkLog();
            case PLAY_SERVICE_CONTENT:
                return new LinkLog();
            case CHOOSE_WEB_PAGE:
                return new ChooseWebPageActionLog();
            case CHOOSE_ERROR_DIALOG:
                return new ChooseListActionLog();
        }
        // Reached only for a constant that has no case above; every current constant has one.
        return new NullActionLog();
    }
}
