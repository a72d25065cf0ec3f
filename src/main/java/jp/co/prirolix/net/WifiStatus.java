/*
 * Outcomes of a Wi-Fi check; checkAccessPoint here returns only OK_PROTECTED.
 */
package jp.co.prirolix.net;

/**
 * Wi-Fi状態に関する結果を返す列挙型。
 */
public enum WifiStatus {
    
    OK_PROTECTED,
    
    UNKNOWN_NO_WIFI_MANAGER,
    
    WIFI_IS_NOT_ENABLED,
    
    NO_ACCESS_POINT_FOUND,
    
    NO_CONNECTING_ACCESS_POINT,
    
    NOT_PROTECTED
}
