/*
 * Names the download_file table and its columns, with _ID inherited from BaseColumns.
 * DownloadDbConnection builds the table from these names and DownloadFileDao queries by them.
 * Renaming a constant affects only newly created tables, because an existing table keeps its old
 * column until an upgrade drops it.
 */
package jp.co.prirolix.dlna.dn.dao;

import android.provider.BaseColumns;

/**
 * download_fileテーブルのカラム定義
 */
public class DownloadFileColumns implements BaseColumns {

    /**
     * Holds only static constants and cannot be instantiated.
     */
    private DownloadFileColumns() {
    }

    /** テーブル名 */
    public static final String DB_TABLE = "download_file";
    /** タスクID */
    public static final String COLUMN_TASK_ID = "taskId";
    /** URL */
    public static final String COLUMN_URI = "uri";
    /** ファイルパス */
    public static final String COLUMN_FILEPATH = "filepath";
    /** ステータス */
    public static final String COLUMN_STATUS = "status";
    /** トータルサイズ */
    public static final String COLUMN_TOTAL_SIZE = "totalSize";
    /** ダウンロード済みサイズ */
    public static final String COLUMN_DOWNLOADED_SIZE = "downloadedSize";
    /** ファイルタイプ */
    public static final String COLUMN_FILE_TYPE = "fileType";
    /** INDEX */
    public static final String COLUMN_INDEX = "fileIndex";
    /** MIMEタイプ */
    public static final String COLUMN_MIME_TYPE = "mimeType";
    /** ストアタイプ */
    public static final String COLUMN_STORE_TYPE = "storeType";
    /** コピーカウント */
    public static final String COLUMN_COPY_COUNT = "copyCount";
    /** フォーマットタイプ */
    public static final String COLUMN_FORMAT_TYPE = "formatType";
    /** ファイルID */
    public static final String COLUMN_FILE_ID = "fileId";

}
