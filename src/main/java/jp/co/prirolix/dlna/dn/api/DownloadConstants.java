package jp.co.prirolix.dlna.dn.api;

/**
 * Download Notifierの定数値を定義する。
 */
/**
 * This class defines the constants for Download Notifier.
 */
public class DownloadConstants {
	/** インテント-コンテンツ情報のエクストラキー(サービス指定) */
	/** Key for extra intent-content information(indicate service) */
	public static final String ACTION_DOWNLOAD_SERVICE_SPECIFY  =
										"jp.co.prirolix.dlna.dn.api.s0005.action.SPECIFY";
	/** インテント-コンテンツ情報のエクストラキー(サービス通知) */
	/** Key for extra intent-content information(service notification) */
	public static final String ACTION_DOWNLOAD_SERVICE_NOTIFY  =
										"jp.co.prirolix.dlna.dn.api.s0005.action.SERVICE_NOTIFY";
	/** インテント-コンテンツ情報のエクストラキー(転送通知) */
	/** Key for extra intent-content information(transfer notification) */
	public static final String ACTION_DOWNLOAD_TASK_NOTIFY =
										"jp.co.prirolix.dlna.dn.api.s0005.action.TASK_NOTIFY";
	/** インテント-コンテンツ情報のエクストラキー(ジョブ通知) */
	/** Key for extra intent-content information(job notification) */
	public static final String ACTION_DOWNLOAD_JOB_NOTIFY =
										"jp.co.prirolix.dlna.dn.api.s0005.action.JOB_NOTIFY";

	/** インテント-コンテンツ情報のエクストラキー(ダウンロードタスク情報) */
	/** Key for extra intent-content information(download information) */
    public static final String EXTRA_DOWNLOAD_INFO = "downloadInfo";
	/** インテント-コンテンツ情報のエクストラキー(コンテンツURI) */
	/** Key for extra intent-content information(content URI) */
	public static final String EXTRA_CONTENT_URI   = "contentUri";
	/** インテント-コンテンツ情報のエクストラキー(イベントタイプ) */
	/** Key for extra intent-content information(event type) */
	public static final String EXTRA_EVENT_TYPE    = "eventType";
	/** インテント-コンテンツ情報のエクストラキー(エラーコード) */
	/** Key for extra intent-content information(error code) */
	public static final String EXTRA_ERROR_CODE    = "errorCode";
	/** インテント-コンテンツ情報のエクストラキー(ダウンロードジョブ情報) */
	/** Key for extra intent-content information(download job information) */
	public static final String EXTRA_DOWNLOAD_JOB  = "downloadJob";

	/** ダウンロードシンタイプ：単体ダウンロード   */
	/** Type of download: single download  */
	public static final int DOWNLOAD_TYPE_UNIT       = 0;
	/** ダウンロードシンタイプ：一括ダウンロード   */
	/** Type of download: bundle download  */
	public static final int DOWNLOAD_TYPE_BUNDLE     = 1;

	/** イベントタイプ：ステータス更新             */
	/** Type of event: status event  */
	public static final String EVENT_TYPE_UPDATED     = "updated";
	/** イベントタイプ：転送開始                 */
	/** Type of event: transfer start  */
	public static final String EVENT_TYPE_STARTED     = "started";
	/** イベントタイプ：転送完了                 */
	/** Type of event: transfer completed  */
	public static final String EVENT_TYPE_COMPLETED   = "completed";
	/** イベントタイプ：転送中断                 */
	/** Type of event: transfer interval  */
	public static final String EVENT_TYPE_HALT        = "halt";
	/** イベントタイプ：一時中断                 */
	/** Type of event: temporary intervals  */
	public static final String EVENT_TYPE_INTERRUPTED = "interrupted";
	/** イベントタイプ：ダウンロードエラー         */
	/** Type of event: download error */
	public static final String EVENT_TYPE_ERROR       = "error";

	// データベース関係(1xx)
	// Database-related (1xx)
	/** 内部ステータス：準備中           */
	/** Internal status: preparing  */
	public static final int STATUS_PENDING    = 190;
	/** 内部ステータス：転送中           */
	/** Internal status: transferring  */
	public static final int STATUS_RUNNING    = 191;
	/** 内部ステータス：転送一時停止中    */
	/** Internal status: temporary pause transfer  */
	public static final int STATUS_RUNNING_PAUSED = 192;
	/** 内部ステータス：転送キャンセル中   */
	/** Internal status: transport cancellation  */
	public static final int STATUS_CANCELING  = 193;
	/** 内部ステータス：転送停止中        */
	/** Internal status: transfer stop  */
	public static final int STATUS_INTERRUPTING  = 194;
	/** 内部ステータス：ユーザーによる一時停止中 */
	/** Internal status: pausing by user  */
	public static final int STATUS_USER_PAUSING  = 197;
	/** 内部ステータス：キャンセル待ち     */
	/** Internal status: cancel-waiting  */
	public static final int STATUS_WAIT_FOR_CANCEL  = 195;
	/** 内部ステータス：中断待ち          */
	/** Internal status: interval-waiting  */
	public static final int STATUS_USER_PAUSED  = 198;
	/** 内部ステータス：プロバイダ格納完了 */
	/** Internal status: provider storage completed  */
	public static final int STATUS_INTERRUPTED  = 196;

	// 2xx：処理完了ステータス
	// 2xx: Completion status
	/** HTTP結果コード：ダウンロード成功     */
	/** HTTP result code: download completed  */
	public static final int STATUS_SUCCESS    = 200;
	/** 内部ステータス：ダウンロード完了     */
	/** Internal status: download complete  */
	public static final int STATUS_COMPLETED     = 201;
	/** 内部ステータス：ダウンロードキャンセル */
	/** Internal status: download cancel  */
	public static final int STATUS_CANCELED    = 202;
	
	// 4xx: エラーコード
	// 4xx: Error code
	public static final int STATUS_BAD_REQUEST = 400;
	/** HTTP結果コード：未認証                */
	/** HTTP result code: unauthorized  */
	public static final int STATUS_UNAUTHORIZED = 401;
	/** HTTP結果コード：アクセス権限なし        */
	/** HTTP result code: no access rights  */
	public static final int STATUS_FORBIDDEN            = 403;
	/**
	 * HTTP 404 Not Found, stored as the numeric HTTP code itself. This 4xx block shares the
	 * 400-499 range with the internal codes 481-483 and 491-499 further down. A range test such as
	 * status >= 400 && status < 500 therefore matches both server replies and internal failures.
	 * Compare against the named constants when the two must be told apart.
	 */
	public static final int STATUS_NOT_FOUND_ERROR = 404;
	/**
	 * HTTP 406 Not Acceptable: the server cannot supply a representation that matches the
	 * request's Accept headers. Like its neighbours, the value equals the HTTP status number, so
	 * renumbering it would stop it matching a raw response status.
	 */
	public static final int STATUS_NOT_ACCEPTABLE = 406;
	/** HTTP結果コード：ダウンロードレンジ外     */
	/** HTTP result code: has passed the download range  */
	public static final int STATUS_REQUESTED_RANGE_NOT_SATISFIABLE = 416;

	// 5xx: サーバーエラー
	// 5xx: Server error
	public static final int STATUS_INTERNAL_SERVER_ERROR = 500;
	/**
	 * HTTP 503 Service Unavailable. The 5xx group holds only the two HTTP server codes 500 and
	 * 503. The 600-611 DTCP-IP codes, the 701 and 799 database codes and the 800-803 CCM codes
	 * below are internal values. A 500-599 "server error" range test does not include them, and a
	 * 400-499 test does not include them either.
	 */
	public static final int STATUS_SERVICE_UNAVAILABLE_ERROR = 503;

	/** 内部ステータス：不明なエラー */
	/** Internal status: unknown error  */
	public static final int STATUS_UNKNOWN_ERROR         = 491;
	/** 内部ステータス：ファイル未発見エラー */
	/** Internal status: file not found error  */
	public static final int STATUS_FILE_NOT_FOUND_ERROR  = 492;
	/** 内部ステータス：リソース不足エラー(URIパスが対応していない/開けないなど) */
	/** Internal status: resource missing error (URI path does not support / cannot open, etc)  */
	public static final int STATUS_INSUFFICIENT_RESOURCE_ERROR = 493;
	/** 内部ステータス：ソケットエラー (ダウンロードソースが無残故、ストリーム取得失敗など) */
	/** Internal status: socket error (stream fetch failed, etc)  */
	public static final int STATUS_SOCKET_ERROR = 494;
	/** 内部ステータス：未処理のHTTPエラー         */
	/** Internal status: unhandled HTTP error  */
	public static final int STATUS_UNHANDLED_HTTP_CODE   = 495;
	/** 内部ステータス：HTTPデータ転送エラー        */
	/** Internal status: HTTP data transfer error  */
	public static final int STATUS_HTTP_DATA_ERROR       = 496;
	/** 内部ステータス：リソース転送モード未対応エラー  */
	/** Internal status: resources transfer mode not supported error  */
	public static final int STATUS_UNSUPPORTED_TRANSFER_MODE_ERROR = 497;
	/** 内部ステータス：リソースフォーマット未対応エラー */
	/** Internal status: resource format does not support the error  */
	public static final int STATUS_UNSUPPORTED_MEDIA_FORMAT_ERROR  = 498;
	/** 内部ステータス：要求未対応エラー           */
	/** Internal status: request not supported error  */
	public static final int STATUS_NOT_SUPPORTED_ERROR   = 499;
	/** 内部ステータス：未対応ストレージタイプエラー  */
	/** Internal status: type of storage not supported error  */
	public static final int STATUS_INVALID_STORE_TYPE_ERROR   = 481;
	/** 内部ステータス：対応ファイル数エラー  */
	/** Internal status: number of reply file error  */
	public static final int STATUS_FILE_NUM_OVER_ERROR   = 482;
	/** 内部ステータス：保存ファイル破損エラー */
	/** Internal status: saved file corruption error  */
	public static final int STATUS_FILE_BROKEN_ERROR     = 483;
	/** 内部ステータス：DB超過エラー             */
	/** Internal status: DB over the error  */
	public static final int STATUS_DB_FULL               = 701;
	/** 内部ステータス：CCMエラー */
	/** Internal status: CCM error  */
	public static final int STATUS_CCM_ERROR             = 800;
	/** 内部ステータス：CCMリソースエラー */
	/** Internal status: CCM resource error  */
	public static final int STATUS_CCM_SERVICE_LIMIT_ERROR = 801;
	/** 内部ステータス：CCMDBリソースエラー */
	/** Internal status: CCMDB resource error  */
	public static final int STATUS_CCM_DB_INSUFFICIENT_RESOURCE_ERROR = 802;
	/** 内部ステータス：CCMDBファイル破損エラー */
	/** Internal status: CCMDB file corruption error  */
	public static final int STATUS_CCM_DB_FILE_BROKEN_ERROR  = 803;
	/** 内部ステータス：DBエラー */
	/** Internal status: DB error  */
	public static final int STATUS_DB_ERROR              = 799;
	
	/** 内部ステータス：DTCP-IPエラー */
	/** Internal status: DTCP-IP error  */
	public static final int STATUS_DTCPIP_ERROR          = 600;
	/** 内部ステータス：PCP非対応エラー */
	/** Internal status: PCP not support error  */
	public static final int STATUS_DTCPIP_UNPROTECTED_ACCESSPOINT_ERROR = 601;
	/** 内部ステータス：ダウンロード非対応エラー */
	/** Internal status: download not supported error  */
	public static final int STATUS_DTCPIP_DOWNLOAD_NOT_SUPPORTED_ERROR  = 602;
	/** 内部ステータス：認証エラー */
	/** Internal status: authentication error  */
	public static final int STATUS_DTCPIP_AUTHENTICATION_ERROR          = 603;
	/** 内部ステータス：外部認証サービス停止中エラー */
	/** Internal status: external authentication service stops error  */
	public static final int STATUS_DTCPIP_EXTERNAL_SERVICE_NOT_RUNNING_ERROR = 604;
	/** 内部ステータス：SRM利用不可エラー */
	/** Internal status: SRM not available error  */
	public static final int STATUS_DTCPIP_SRM_UNUSABLE_ERROR = 605;
	/** 内部ステータス：デバッガON検知エラー */
	/** Internal status: debugger ON detection error  */
	public static final int STATUS_DTCPIP_DEBUGGER_DETECTED_ERROR = 606;
	/** 内部ステータス：外部サービスリソースエラー */
	/** Internal status: external service resource error  */
	public static final int STATUS_DTCPIP_EXTERNAL_SERVICE_LIMIT_ERROR = 607;
	/** 内部ステータス：デバイス証明書エラー */
	/** Internal status: device certificate error  */
	public static final int STATUS_DTCPIP_DEVICE_CERTIFICATE_ERROR = 608;
	/** 内部ステータス：暗号パラメータエラー */
	/** Internal status: encryption parameter error  */
	public static final int STATUS_DTCPIP_SECRET_PARAM_ERROR = 609;
	/** Internal status: unregistered-ra error  */
	public static final int STATUS_DTCPIP_RA_UNREGISTERED_ERROR = 610;
	/** Internal status: ra limit error  */
	public static final int STATUS_DTCPIP_RA_LIMIT_ERROR = 611;

	/** リトライ間隔の上限(ミリ秒) */
	/** Maximum retry interval in milliseconds */
	public static final int MAX_RETRY_INTERVAL = (1000 * 60 * 3);
	/** リトライ回数の上限 */
	/** Maximum number of retries */
	public static final int MAX_RETRIES = 10;

}
