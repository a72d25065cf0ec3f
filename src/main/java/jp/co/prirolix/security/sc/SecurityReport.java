/*
 * Pairs a status code with a detail code to describe one check result. The status is one of three
 * values, 1 to 3 (secure, risky, error). Detail codes fall into ranges: 0x1000 for no problem,
 * 0x2000 to 0x2600 for risks, and 0x3000 to 0x3102 for errors. The fields are private and have no
 * setters, so a report never changes after it is built. The executors build reports pairing
 * SECURITY_STATUS_ERROR with ERROR_PROCESS_TIMEOUT or ERROR_UNKNOWN.
 */
package jp.co.prirolix.security.sc;

/**
 * セキュリティの情報を保持するクラスです。<br>
 */
public class SecurityReport {

    /**
     * ステータス：セキュリティの問題なし<br>
     */
    public static final int SECURITY_STATUS_SECURE = 1;

    /**
     * ステータス：セキュリティのリスクあり<br>
     */
    public static final int SECURITY_STATUS_RISKY = 2;

    /**
     * ステータス：エラー<br>
     */
    public static final int SECURITY_STATUS_ERROR = 3;

    /**
     * リスク詳細：不明なエラー
     */
    public static final int ERROR_UNKNOWN = 0x3000;

    /**
     * リスク詳細：メモリ不足
     */
    public static final int ERROR_MEMORY = 0x3001;

    /**
     * リスク詳細：通信エラー
     */
    public static final int ERROR_NETWORK_OFFLINE = 0x3002;

    /**
     * リスク詳細：タイムアウト
     */
    public static final int ERROR_PROCESS_TIMEOUT = 0x3003;

    /**
     * リスク詳細：サーバーエラー
     */
    public static final int ERROR_SERVER = 0x3100;

    /**
     * リスク詳細：サーバー応答：メンテナンス中
     */
    public static final int ERROR_SERVER_MAINTENANCE = 0x3101;

    /**
     * リスク詳細：サーバー応答：タイムアウト
     */
    public static final int ERROR_SERVER_TIMEOUT = 0x3102;

    // リスク
    /**
     * リスク：セキュアのため
     */
    public static final int NO_SECURITY_PROBLEM = 0x1000;

    /**
     * リスク：不正なプロセス(ADB)
     */
    public static final int DETECT_ILLEGAL_PROCESS_ADBD = 0x2101;

    /**
     * リスク：不正なプロセス
     */
    public static final int DETECT_ILLEGAL_PROCESS = 0x2100;

    /**
     * リスク：rootの実行が許可された
     */
    public static final int ROOT_AUTHORIZED = 0x2000;

    /**
     * リスク：APK自体の改ざん
     */
    public static final int DETECT_FALSIFICATION_APK = 0x2200;

    /**
     * リスク：無効なライセンス
     */
    public static final int ILLEGAL_LICENSE = 0x2400;

    /**
     * リスク：シグネチャの改ざん
     */
    public static final int DETECT_FALSIFICATION_SIGNATURE = 0x2300;

    /**
     * リスク：未対応OSバージョン
     */
    public static final int UNSUPPORTED_OS_VERSION = 0x2600;

    /**
     * リスク：Android OSがファームウェアが更新されていない
     */
    public static final int NOT_LATEST = 0x2500;

    private int mStatus;
    private int mDetail;

    /**
     * Both values are stored as given, with no range check; for example, the executors' timeout
     * result is new SecurityReport(3, 0x3003).
     */
    public SecurityReport(int status, int detail) {
        mStatus = status;
        mDetail = detail;
    }

    /**
     * セキュリティステータスを取得します。<br>
     *
     * @return SECURITY_STATUS_ERROR 以外の場合は、SECURITY_STATUS_SECURE
     *         （セキュアなステータスであること）、もしくは、
     *         SECURITY_STATUS_RISKY（セキュリティリスクの可能性があること）を
     *         意味します。
     *
     * @see SecurityChecker
     */
    public int getStatus() {
        // The executors compare this with SECURITY_STATUS_SECURE to decide whether to stop early
        // or go on to the next check.
        return mStatus;
    }

    /**
     * セキュリティリスク詳細を取得します。
     *
     * @return 返すセキュリティリスクのリスク詳細です
     */
    public int getDetail() {
        return mDetail;
    }

}
