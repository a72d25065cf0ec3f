package jp.co.prirolix.security.rmsm.api;

/**
 * ネットワーク接続状態を示す Enum クラス
 */
public enum NetworkConnectionType {

    /** ローカル接続 */
    LOCAL,
    /** 遠隔接続 */
    REMOTE,
}
