package jp.co.prirolix.media.pms.api;

import android.net.Uri;
import android.provider.BaseColumns;

public class MediaIndicatorColumns implements BaseColumns {
    private MediaIndicatorColumns() {
    }

    /**
     * Same authority as PmsTaskColumns, so both tables are served under one provider.
     */
    public static final String AUTHORITY = "jp.co.prirolix.media.pms.s0005.pmstaskprovider";
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + MediaIndicatorColumns.DB_TABLE);

    static public final String COLUMN_AFS_PATH = "afspath"; // PMS保存ファイル格納先ディレクトリ
    static public final String COLUMN_DIR_PATH = "dirpath"; // PMS保存ファイル格納先ディレクトリ
    static public final String COLUMN_FILE_NAME = "filename"; // PMS保存ファイルファイル名
    static public final String COLUMN_FILE_TYPE = "fileType"; // PMS保存ファイルタイプ
    static public final String COLUMN_PMS_URI = "pmsUri"; // PMS保存ファイルURI

    public static final String DB_TABLE = "media_idc";
}
