/*
 * Names the download task table, its columns and the starting id sequence as constants.
 * DownloadDatabase builds its CREATE TABLE statement from them, and DownloadTaskDao uses them for
 * inserts, queries and updates.
 */
package download.storage;

/**
 Download task column definition.
 */
public class DownloadTaskColumns {

    public static final String TABLE_NAME = "download_task";

    /**
     * DownloadDatabase.onCreate writes this value to SQLITE_SEQUENCE, so the first task row gets
     * _id 20001.
     */
    public static final long TASK_START_SEQUENCE = 20000L;

    /**
     * Declared INTEGER PRIMARY KEY AUTOINCREMENT, so it equals the row id returned by insert. The
     * DAO's delete, get and update methods all select on it.
     */
    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_UDN = "udn";

    public static final String COLUMN_ITEM_ID = "item_id";

    /**
     * Holds a ProgressData.DownloadStatus constant name. cursorToProgress parses it with valueOf,
     * so any other text makes reading the row throw.
     */
    public static final String COLUMN_STATUS = "status";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_RECORDING_DATE = "recording_date";

    public static final String COLUMN_DURATION = "duration";

    public static final String COLUMN_CHANNEL_NAME = "channel_name";

    public static final String COLUMN_DEVICE_NAME = "device_name";

    /**
     * Starts at 0 for rows from buildContentValues and is overwritten by updateDownloadedSize.
     */
    public static final String COLUMN_DOWNLOADED_SIZE = "downloaded_size";

    /**
     * Holds either the resource byte size or, for an SD stream, ticks parsed from the duration
     * text.
     */
    public static final String COLUMN_TOTAL_SIZE = "total_size";

    public static final String COLUMN_METADATA = "metadata";

    public static final String COLUMN_SUMMARY = "summary";

    public static final String COLUMN_DETAIL_INFO = "detail_info";

    public static final String COLUMN_SRC_ID = "src_id";

    public static final String COLUMN_CHANNEL_ID = "channel_id";

    public static final String COLUMN_RECORD_START_DATE = "record_start_date";

    public static final String COLUMN_EDIT_COUNT = "edit_count";

    public static final String COLUMN_DEVICE_TYPE = "device_type";

    /**
     * Stored as 1 or 0. It reads back as true only when the stored value equals 1.
     */
    public static final String COLUMN_IS_HD_TRANSFER = "is_hd_transfer";

    public static final String COLUMN_TARGET_URI = "target_uri";

    public static final String COLUMN_STORAGE_PATH = "storage_path";

    /**
     * Not set at insert time; updateTransferredFileName writes it later.
     */
    public static final String COLUMN_TRANSFERRED_FILE_NAME = "transferred_file_name";

    public static final String COLUMN_TRANSFERRED_MIME_TYPE = "transferred_mime_type";

    // Program genre
    public static final String COLUMN_GENRE = "genre";

    // DTCP connection host param
    public static final String COLUMN_DTCP1_HOST_PARAM = "dtcp1_host_param";

    // DTCP connection port param
    public static final String COLUMN_DTCP1_PORT_PARAM = "dtcp1_port_param";

    public static final String COLUMN_CHAPTER_TIME = "chapter_time";

    /**
     * Query projection used by DownloadTaskDao. Every name here must exist in the table, and the
     * order matches TASK_COLUMNS_SQL.
     */
    public static final String[] ALL_COLUMNS = {
        COLUMN_ID,
        COLUMN_UDN,
        COLUMN_ITEM_ID,
        COLUMN_STATUS,
        COLUMN_TITLE,
        COLUMN_RECORDING_DATE,
        COLUMN_DURATION,
        COLUMN_CHANNEL_NAME,
        COLUMN_DEVICE_NAME,
        COLUMN_DOWNLOADED_SIZE,
        COLUMN_TOTAL_SIZE,
        COLUMN_METADATA,
        COLUMN_SUMMARY,
        COLUMN_DETAIL_INFO,
        COLUMN_SRC_ID,
        COLUMN_CHANNEL_ID,
        COLUMN_RECORD_START_DATE,
        COLUMN_EDIT_COUNT,
        COLUMN_DEVICE_TYPE,
        COLUMN_IS_HD_TRANSFER,
        COLUMN_TARGET_URI,
        COLUMN_STORAGE_PATH,
        COLUMN_TRANSFERRED_FILE_NAME,
        COLUMN_TRANSFERRED_MIME_TYPE,
        COLUMN_GENRE,
        COLUMN_DTCP1_HOST_PARAM,
        COLUMN_DTCP1_PORT_PARAM,
        COLUMN_CHAPTER_TIME
    };
}
