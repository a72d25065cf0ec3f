/*
 * Names the columns of the task table served under the same provider authority as
 * MediaIndicatorColumns. Its content URI ends in the segment "task" rather than the table name
 * pms_task. The private constructor and final modifier keep it a constant holder, and BaseColumns
 * adds _ID and _COUNT.
 */
package jp.co.prirolix.media.pms.api;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PmsTaskColumns implements BaseColumns {
    private PmsTaskColumns() {
    }

    public static final String AUTHORITY = "jp.co.prirolix.media.pms.s0005.pmstaskprovider";
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/task");

    static public final String COLUMN_TASK_TYPE = "taskType"; // タスクタイプ
    static public final String COLUMN_STATUS = "status"; // タスク状態
    static public final String COLUMN_IN_FILE_ID = "infile_id"; // 入力ファイルID
    static public final String COLUMN_OUT_FILE_ID = "outfile_id"; // 出力ファイルID
    static public final String COLUMN_PROCESSED_SIZE = "processed_size"; // 転送済みサイズ
    static public final String COLUMN_TOTAL_SIZE = "total_size"; // 総転送サイズ

    public static final String DB_TABLE = "pms_task";
}
