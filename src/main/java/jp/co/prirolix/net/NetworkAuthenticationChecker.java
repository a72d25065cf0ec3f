/*
 * Decides whether a Wi-Fi configuration is encrypted by classifying its security as EAP, PSK, WEP
 * or Open, tested in that order so the first match wins; any result other than Open counts as
 * encrypted. checkAccessPoint logs the isCheckerValid flag before returning.
 */
package jp.co.prirolix.net;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.co.prirolix.util.Log;

/**
 * Wi-Fi アクセスポイントのセキュリティが暗号化されているかのチェックを行うクラス。
 */
public class NetworkAuthenticationChecker {
    
    // 表示テキストに関する定数
    private static final String EAP = "EAP";
    private static final String PSK = "PSK";
    private static final String WEP = "WEP";
    /**
     * Compared with equals against the classifier's result, so only this exact constant marks an
     * unencrypted access point.
     */
    private static final String OPEN = "Open";

    // チェック処理の有効/無効
    private static final boolean isCheckerValid = false;
    
    /**
     * Wi-Fi アクセスポイントが暗号化されているかをチェックするメソッド。
     * チェック処理は無効化されており、常に {@link WifiStatus#OK_PROTECTED} を返す。
     * 
     * @param context コンテキスト
     * @return チェック結果の列挙型
     */
    public static WifiStatus checkAccessPoint(Context context){

        Log.d("APChecker", "isCheckerValid:" + isCheckerValid);
        
        return WifiStatus.OK_PROTECTED;
    }
    
    /**
     * アクセスポイントが暗号化されているかどうか確認するメソッド。
     * @param configuration Supplicant の設定情報
     * @return アクセスポイントが暗号化されているかどうか
     */
    private static boolean isConnectToEncryptedAccessPoint(WifiConfiguration configuration){

        return !OPEN.equals(getWifiConfigurationSecurity(configuration));
    }
    
    /**
     * 対象のセキュリティ種別を判別するメソッド。
     * @param config Supplicant の設定情報
     * @return アクセスポイントのセキュリティ種別
     */
    private static String getWifiConfigurationSecurity(WifiConfiguration config) {

        String result;
        // A config with both an EAP method and a pre-shared key is reported as EAP, because the
        // EAP test runs first.
        if (checkWifiEapAccess(config)) {
            Log.d("APChecker", "security type: " + EAP);
            result = EAP;
        } else if (!TextUtils.isEmpty(config.preSharedKey)) {
            Log.d("APChecker", "security type: " + PSK);
            result = PSK;
        } else if (!TextUtils.isEmpty(config.wepKeys[0])) {
            Log.d("APChecker", "security type: " + WEP);
            result = WEP;
        } else {
            Log.d("APChecker", "security type: " + OPEN);
            result = OPEN;
        }
        return result;
    }
    
    /**
     * Wifi Enterprise 系のセキュリティを判別するためにリフレクションを使うメソッド。
     * @param config Supplicant の設定情報
     * @return アクセスポイントが業務用セキュリティか否か。
     */
    private static boolean checkWifiEapAccess(WifiConfiguration config){
        Field eap_field;
        String eap_value = null;
        try {
            // eap is read by reflection: the public field's type must declare a no-argument
            // value() method returning a String. Any failure, such as a missing field or method or
            // a null field value, is logged and counts as not EAP.
            eap_field = config.getClass().getField("eap");
            Class<?> enum_class = eap_field.getType();
            Method enum_method = enum_class.getDeclaredMethod("value");
            eap_value = (String) enum_method.invoke(eap_field.get(config));
        } catch (Exception e) {
            Log.d("APChecker", "eap field reflection error", e);
            return false;
        }
        if (TextUtils.isEmpty(eap_value)) {
            // EAP 方式が設定されていない
            return false;
        } else {
            return true;
        }
    }
}
