package jp.co.prirolix.dlna.dn.api;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * DownloadProviderのジョブテーブル用カラム名定義。
 */
/**
 * Provider for defining column names of the job table download.
 */
public final class DownloadJobColumns implements BaseColumns {
	/** コンストラクタ */
	/** the constructor */
    private DownloadJobColumns() {}
    /** プロバイダのオーソリティ */
	/** Authority of the provider */
    public static final String AUTHORITY = "jp.co.prirolix.dlna.dn.s0005.downloadprovider";
    /** 管理するテーブル名 */
	/** managed table name */
    public static final String DB_TABLE = "download_job";
    /** ジョブテーブルのURI */
	/** URI of the job table */
    public static final Uri CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/job");

    /** ステータス */
	/** Status */
    public static final String COLUMN_STATUS = "status";
    /** 最終更新日 */
	/** Lastmod */
    public static final String COLUMN_LASTMOD = "lastmod";
    /** ダウンロードサービスのタイプ */
	/** Service type of download */	
    public static final String COLUMN_DN_TYPE = "dnType";
    /** ジョブ中のタスク数 */
	/** Number of tasks in the job */
    public static final String COLUMN_TOTAL_COUNT = "totalCount";
    /** ジョブ中の正常完了したタスク数  */
	/** Number of successfully tasks in the job */
    public static final String COLUMN_SUCCESS_COUNT = "successCount";
    /** ジョブ中の異常終了したタスク数  */
	/** Number of the abnormal end of the job task */
	public static final String COLUMN_ERROR_COUNT= "errorCount";
    /** 同期ID  */
	/** Synchronization ID */
	public static final String COLUMN_SYNC_ID= "syncId";

	/** デバッグ用カラム名 */
    // for debug
    public static final String COLUMN_EX0 = "ex0";
	/** デバッグ用カラム名 */
    // for debug
	public static final String COLUMN_EX1 = "ex1";
	/** デバッグ用カラム名 */
    // for debug
	public static final String COLUMN_EX2 = "ex2";

	/** 同期セッションID  */
	/** Synchronous Session ID */
	public static final String COLUMN_SYNC_SESSION_ID= "syncSessionId";
}
