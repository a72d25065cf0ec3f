/*
 * Holds constants shared by the scanner service and its clients: intent action names, values for
 * the EXTRA_EVENT_TYPE extra, extra keys, status codes and task type codes.
 * ProtectedMediaMover.move returns codes from Status, and the same codes fill the status column of
 * PmsTaskColumns. The classes hold no state and are only read.
 */
package jp.co.prirolix.media.pms.api;

public class ProtectedMediaScannerConstants {

    // for intent action
    public static final String ACTION_PROTECTEDMEDIA_SCANNER_MOVE_NOTIFY = "jp.co.prirolix.media.pms.api.s0005.action.MOVE_NOTIFY";
    /**
     * Intent filters compare action names as exact strings, so each WITH_TARGET or NO_CLR_TEMP
     * variant is a separate action and has to be listed on its own in a filter.
     */
    public static final String ACTION_PROTECTEDMEDIA_SCANNER_CLR_TEMP_NOTIFY = "jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP_NOTIFY";
    public static final String ACTION_PROTECTEDMEDIA_SCANNER_SERVICE_SPECIFY = "jp.co.prirolix.media.pms.api.s0005.action.SPECIFY";
    public static final String ACTION_PROTECTEDMEDIA_SCANNER_NOTIFY = "jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY";
    public static final String ACTION_CLR_TEMP_PROTECTEDMEDIA = "jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP";
    public static final String ACTION_CLR_TEMP_PROTECTEDMEDIA_WITH_TARGET = "jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP_WITH_TARGET";
    public static final String ACTION_SCAN_PROTECTEDMEDIA = "jp.co.prirolix.media.pms.api.s0005.action.SCAN";
    public static final String ACTION_SCAN_PROTECTEDMEDIA_WITH_TARGET = "jp.co.prirolix.media.pms.api.s0005.action.SCAN_WITH_TARGET";
    public static final String ACTION_SCAN_PROTECTEDMEDIA_NO_CLR_TEMP = "jp.co.prirolix.media.pms.api.s0005.action.SCAN_NO_CLR_TEMP";
    public static final String ACTION_SCAN_PROTECTEDMEDIA_WITH_TARGET_NO_CLR_TEMP = "jp.co.prirolix.media.pms.api.s0005.action.SCAN_WITH_TARGET_NO_CLR_TEMP";
    public static final String ACTION_CANCEL_SCAN_PROTECTEDMEDIA = "jp.co.prirolix.media.pms.api.s0005.action.CANCEL_SCAN";
    public static final String ACTION_CANCEL_CLR_TEMP_PROTECTEDMEDIA = "jp.co.prirolix.media.pms.api.s0005.action.CANCEL_CLR_TEMP";

    // for intent event
    public static final String EVENT_TYPE_EXTERNAL_READY = "ex_ready";
    /**
     * These values are sent under EXTRA_EVENT_TYPE and matched as strings, so renaming one breaks
     * any receiver that still compares against the old value.
     */
    public static final String EVENT_TYPE_EXTERNAL_GONE = "ex_gone";
    public static final String EVENT_TYPE_SCAN_STARTED = "scan_start";
    public static final String EVENT_TYPE_SCAN_CANCELED = "scan_canceled";
    public static final String EVENT_TYPE_CLR_TEMP_STARTED = "clr_temp_start";
    public static final String EVENT_TYPE_CLR_TEMP_CANCELED = "clr_temp_canceled";
    public static final String EVENT_TYPE_SCAN_FINISHED = "scan_comp";
    public static final String EVENT_TYPE_MOVE_STARTED = "move_started";
    public static final String EVENT_TYPE_MOVE_COMPLETED = "move_completed";
    public static final String EVENT_TYPE_CLR_TEMP_FINISHED = "clr_temp_comp";
    public static final String EVENT_TYPE_MOVE_CANCELED = "move_canceled";
    public static final String EVENT_TYPE_CONTENT_ADDED = "content_added";
    public static final String EVENT_TYPE_CONTENT_DELETED = "content_deleted";
    public static final String EVENT_TYPE_CONTENT_UPDATED = "content_updated";

    // for intent extra
    public static final String EXTRA_EVENT_TYPE = "eventType";
    /**
     * EXTRA_EVENT_TYPE holds one of the EVENT_TYPE values above, and EXTRA_STATUS is the key for a
     * status value.
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_REMOVABLE ="removable";
    public static final String EXTRA_MIME_TYPE = "mimeType";
    public static final String EXTRA_MOVE_ID = "move_id";
    public static final String EXTRA_TARGET_PATH = "target_path";
    public static final String EXTRA_STATUS = "status";

    /**
     * for PmsTaskColumns static final String COLUMN_STATUS = "status"; タスク状態
     */
    public static class Status {
        /**
         * Positive codes are task states grouped by thousands: 1000 pending, the 2000s in progress
         * (2000 running, 2010 cancelling) and the 3000s finished (3000 success, 3010 cancelled).
         * Negative codes are errors grouped the same way: -1000s general and format, -2000s file,
         * -3000s external service and debugger, -4000s database, -5000s CCM.
         */
        public static final int PENDING = 1000;
        public static final int CANCELLING = 2010;
        public static final int RUNNING = 2000;
        public static final int CANCELLED = 3010;
        public static final int SUCCESS = 3000;
        public static final int EXTERNAL_SERVICE_NOT_RUNNING_ERROR = -3000;
        public static final int EXTERNAL_SERVICE_LIMIT_ERROR = -3020;
        public static final int DEBUGGER_DETECTED_ERROR = -3010;
        public static final int FILE_IO_ERROR = -2000;
        public static final int PERMISSION_DENIED_ERROR = -2020;
        public static final int INSUFFICIENT_RESOURCE_ERROR = -2030; // 空き領域不足
        public static final int FILE_NOT_FOUND_ERROR = -2010;
        public static final int FILE_NUM_OVER_ERROR = -2040; // ファイル数制限
        public static final int FILE_SIZE_LIMIT_ERROR = -2050; // ファイルサイズ制限オーバー
        public static final int UNSUPPORTED_MEDIA_FORMAT_ERROR = -1010; // 未サポートフォーマット
        /**
         * ProtectedMediaMover.move starts from UNKNOWN_ERROR and returns it whenever no other code
         * applies; it never returns PENDING, RUNNING, CANCELLING, DB_ERROR or DB_FULL.
         */
        public static final int UNKNOWN_ERROR = -1000;
        public static final int DB_ERROR = -4000; // DBエラー全種
        public static final int DB_FULL = -4010;
        /**
         * move maps SQLiteDatabaseCorruptException to CCM_DB_FILE_BROKEN_ERROR,
         * SQLiteFullException to CCM_DB_INSUFFICIENT_RESOURCE_ERROR and any other SQLiteException
         * to CCM_ERROR.
         */
        public static final int CCM_ERROR = -5000; // 標準DBエラー
        public static final int CCM_DB_INSUFFICIENT_RESOURCE_ERROR = -5020;     // SQLITE_FULL::CCM用
        public static final int CCM_DB_FILE_BROKEN_ERROR = -5030;    // SQLITE_CORRUPTED::CCM用
        public static final int CCM_SERVICE_LIMIT_ERROR = -5010;
    }

    /**
     * TASK種別コード。pms_task : taskTypeはここに従う
     */
    public static class TaskType {
        /**
         * MOVE, value 0, is the only task type defined here.
         */
        public static final int MOVE = 0;
    }

}
