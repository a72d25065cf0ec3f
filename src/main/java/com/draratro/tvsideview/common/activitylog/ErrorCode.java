package com.draratro.tvsideview.common.activitylog;

/**
 * Each constant carries the status string sent in logs. Codes run from "3" to "28" with no gaps.
 */
public enum ErrorCode {
    // status: 3 エラー
    ERROR("3"),
    // status: 4 正常
    OK("4"),
    // status: 5 不明
    Unknown("5"),
    // status: 6 WiFi エラー
    WiFiError("6"),
    // status: 7 ネットワークエラー
    NetworkError("7"),
    // status: 8 SSDP エラー
    SsdpError("8"),
    // status: 9 アプリケーション例外
    ApplicationException("9"),
    // status: 10 アクセスエラー
    AccessError("10"),
    // status: 11 Server エラー
    ServerError("11"),
    // status: 12 Unavailable エラー
    UnavailableError("12"),
    // status: 13 Not Acceptable エラー
    NotAcceptable("13"),
    // status: 14 Not Found エラー
    NotFound("14"),
    // status: 15 Ircc エラー
    IrccError("15"),
    // status: 16 Unauthorized エラー
    Unauthorized("16"),
    // status: 17 Not Found ダイアログ表示
    ShowNotFoundDialog("17"),
    // status: 18 登録台数上限
    RegistrationLimit("18"),
    // status: 19 PIN 必要
    NeedPin("19"),
    // status: 20 デバイスオフライン
    DeviceOffline("20"),
    // status: 21 キャンセル
    Cancel("21"),
    // status: 22 タイムアウト
    Timeout("22"),
    // status: 23 SSDP トランスポート切断
    SsdperrorTransportDisconnected("23"),
    // status: 24 SSDP 不正な状態
    SsdperrorIllegalState("24"),
    // status: 25 認証失敗（ディスプレイ OFF）
    AuthFailedDisplayOff("25"),
    // status: 26 事前認証チェックエラー
    PreAuthCheckError("26"),
    // status: 27 Wake on LAN パケット送信失敗
    FailedToSendWol("27"),
    // status: 28 リモート起動 OFF
    RemoteStartOFF("28");

    /* package-private */final String mErrorCode;

    private ErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * A hand-written list in declaration order. A new constant must be added here too, or getAll
     * callers will not see it.
     */
    public static ErrorCode[] getAll() {
        return new ErrorCode[]{
                ERROR, OK, Unknown, WiFiError, NetworkError, SsdpError, ApplicationException, AccessError,
                ServerError, UnavailableError, NotAcceptable, NotFound, IrccError, Unauthorized,
                ShowNotFoundDialog, RegistrationLimit, NeedPin, DeviceOffline, Cancel, Timeout,
                SsdperrorTransportDisconnected, SsdperrorIllegalState, AuthFailedDisplayOff,
                PreAuthCheckError, FailedToSendWol, RemoteStartOFF
        };
    }
}
