/*
 * Holds the intent action strings for download broadcasts: start, added task, progress,
 * completion, error and cancel result. It also holds the extra keys and int result codes that go
 * with them.
 */
package app.download;

public class DownloadBroadcastActions {
    public static final String ACTION_DOWNLOAD_START = "com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_START_NOTIFY";
    public static final String ACTION_DOWNLOAD_ADD_TASK = "com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ADD_TASK_NOTIFY";
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_PROGRESS_NOTIFY";
    public static final String ACTION_DOWNLOAD_COMPLETED = "com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_COMPLETED_NOTIFY";
    public static final String ACTION_DOWNLOAD_ERROR = "com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_ERROR_NOTIFY";
    public static final String ACTION_CANCEL_DOWNLOAD_RESULT = "com.draratro.tvsideview.dtcpplayer.action.CANCEL_DOWNLOAD_RESULT_ACTION";

    /**
     * These keys read an id and a result from such intents. RESULT_CODE_0 and RESULT_CODE_1 are
     * the two int values defined here for the result extra.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_RESULT = "result";
    public static final int RESULT_CODE_0 = 0;
    public static final int RESULT_CODE_1 = 1;
}
