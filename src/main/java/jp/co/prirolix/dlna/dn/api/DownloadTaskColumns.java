package jp.co.prirolix.dlna.dn.api;

import android.net.Uri;

/**
 * Provider for the task table of download: its URI.
 */
public final class DownloadTaskColumns {
    private DownloadTaskColumns() {}
    /** managed table name */
    public static final String DB_TABLE = "download_task";
    /** URI of the task table */
    public static final Uri CONTENT_URI =
        Uri.parse("content://" + DownloadJobColumns.AUTHORITY + "/task");
}
