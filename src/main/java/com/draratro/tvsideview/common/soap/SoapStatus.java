/*
 * Maps the numeric result codes of SOAP calls to named statuses. Zero and the negative values
 * cover success, unknown and network failures, 101 and 102 are recording warnings, and the larger
 * values are error codes. getSoapStatus turns a raw code into a status and falls back to
 * ERR_UNKNOWN.
 */
package com.draratro.tvsideview.common.soap;

public enum SoapStatus {
    /**
     * 成功
     */
    SUCCESS(0),
    /**
     * 不明なエラー
     */
    ERR_UNKNOWN(-1),
    /**
     * ネットワークエラー（圏外を含む）
     */
    ERR_NETWORK(-2),
    /**
     * ネットワークタイムアウト
     */
    ERR_NETWORK_SOCKET_TIMEOUT(-3),
    /**
     * 記録する番組がHDDの残量を超えているため、録画を実行できません。
     */
    WARNING_MEDIA_ALERT_HDD_REMAIN_NOT_ENOUGH(101),
    /**
     * 録画予約・延長録画・予約取り消しは<br />
     * USBHDDが接続されていないと実行することは出来ません。
     */
    WARNING_MEDIA_ALERT_SQV_USBHDD(102),
    /**
     * 未サポートコマンド
     */
    ERR_NOT_IMPLEMENTS(401),
    /**
     * 仕様のない禁止コマンド
     */
    ERR_FORBIDDEN(403),
    /**
     * 無効なオブジェクト
     */
    ERR_NO_SUCH_OBJECT(701),
    /**
     * 無効なパラメータ
     */
    ERR_XSRS_INVALID_SYNTAX(801),
    /**
     * パラメータが不十分
     */
    ERR_XSRS_REMOTE_INSUFFICIENT_PROPERTIES(802),
    /**
     * パラメータが無効
     */
    ERR_XSRS_INVALID_VALUE(803),
    /**
     * 無効な録画予約ID
     */
    ERR_XSRS_NO_SUCH_RECORD_SCHEDULE_ID(804),
    /**
     * 実行中の操作により処理できない
     */
    ERR_XSRS_RECORD_SCHEDULE_ACTIVELY_RECORDING(805),
    /**
     * 操作中である
     */
    ERR_XSRS_CANNOT_PROCESS_REQUEST(820),
    /**
     * 予約が重複
     */
    ERR_XSRS_CONFLICT(830),
    /**
     * 保護されたコンテンツ
     */
    ERR_XSRS_PROTECTED_CONTENT(831),
    /**
     * HDDリストがいっぱい
     */
    ERR_XSRS_FILLED_R1(832),
    /**
     * 録画できない番組
     */
    ERR_XSRS_CANNOT_RECORD_PROGRAM(834),
    /**
     * 予約に上限あり
     */
    ERR_XSRS_TOO_MANY_RECORD_SCHEDULE(836),
    /**
     * 起動中
     */
    ERR_XSRS_SYSTEM_STARTING_UP(845),
    /**
     * その他のエラー
     */
    ERR_XSRS_OTHER_ERROR(860),
    /**
     * その他のエラーのタイトルエラー
     */
    ERR_XSRS_OTHER_ERROR_ABOUT_TITLE(861),
    /**
     * 無効なTitleId
     */
    ERR_XSRS_NO_SUCH_TITLE_ID(874),
    /**
     * 保護されたTitle
     */
    ERR_XSRS_PROTECTED_TITLE(877),
    /**
     * なんらかの理由により削除または編集が出来ない
     */
    ERR_XSRS_CANNOT_DELETE_OR_EDIT_BY_ANY_REASON(878),
    /**
     * 電源状態異常
     */
    ERR_XSRS_INVALID_POWER_STATUS(880),
    /**
     * 電源状態がTranspondingからPowerOnへ移行
     */
    ERR_XSRS_POWER_TRANSITION_TO_POWER_ON(881),
    /**
     * アクトビラHDVoDへのアクセスには、ダイアログ表示が必要
     */
    ERR_XSRS_NEED_DIALOG_INPUT_ACTVILA_HDRL_TITLE(882),
    /**
     * 同一番組の予約済
     */
    ERR_XSRS_SAME_PROGRAM_ALREADY_RESERVED(884),
    /**
     * 未定義のサービス事業者
     */
    ERR_XSRS_UNKNOWN_SERVICE_NETWORK(2001),
    /**
     * サービス事業者からの通知
     */
    ERR_XSRS_SERVICE_NETWORK_DOWN(2002),
    /**
     * 登録デバイス数オーバー
     */
    ERR_XSRS_DAP_REGISTERED_DEVICE_NUM_REACHED_MAX(2003),
    /**
     * Web-Xアクセス失敗
     */
    ERR_XSRS_WEB_SERVICE_ACCESS_FAILED(2202);

    /**
     * The numeric code for this constant. All values are distinct, so the lookup below finds at
     * most one match.
     */
    private int mValue;

    private SoapStatus(final int pValue) {
        mValue = pValue;
    }

    /**
     * 値からステータスを取得する
     * @param pValue 値 {@link int}
     */
    public static SoapStatus getSoapStatus(final int pValue) {

        // Scans every constant in declaration order, and values() builds a new array on each call.
        // For example, 830 returns ERR_XSRS_CONFLICT, while 999 matches nothing and falls through.
        for (SoapStatus lError : values()) {
            if (lError.getValue() == pValue) {
                return lError;
            }
        }
        // An unrecognised code and a genuine -1 both map to ERR_UNKNOWN, so callers cannot tell
        // them apart.
        return SoapStatus.ERR_UNKNOWN;
    }

    public int getValue() {
        return mValue;
    }

}
