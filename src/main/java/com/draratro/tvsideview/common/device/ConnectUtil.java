/*
 * Decides which connection route, either a home-network one or the remote TELEPATHY one, should
 * carry a given function to a given device. getConnectType reads the device record's registration
 * flags and works out whether remote use is allowed on this Android build. It passes these to
 * getConnectTypesForFunction, which hands off to a per-function helper that builds an ordered
 * candidate list, with the local route first and TELEPATHY appended only when the flags permit.
 * getConnectType then reduces that list to one route. supportsFunction is a separate check keyed
 * on the device's major type, and every method is static with no state shared between calls.
 */
package com.draratro.tvsideview.common.device;

import android.content.Context;
import android.os.Build;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.remoteaccess.TelepathyConnectUtil;
import com.draratro.tvsideview.common.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConnectUtil
{
    public static final String TAG = "ConnectUtil";

    /**
     * These are the candidate routes: the helpers below put LOCAL_XSRS or LOCAL_OTHER first and
     * TELEPATHY after it, while NOT_SUPPORTED always stands alone in its list.
     */
    public enum ConnectType
    {
        // 自宅内用（XSRS）
        LOCAL_XSRS,

        // 自宅内用（上記以外の方法）
        LOCAL_OTHER,

        // リモート用
        TELEPATHY,

        // 非対応
        NOT_SUPPORTED;

        /**
         * Returns a new array of the four constants in declaration order on every call.
         */
        public static ConnectType[] getAll()
        {
            ConnectType[] connectTypes = {
                    LOCAL_XSRS,
                    LOCAL_OTHER,
                    TELEPATHY,
                    NOT_SUPPORTED,
            };

            return connectTypes;
        }
    }

    /**
     * These are the operations a caller may ask about. Each case of getConnectTypesForFunction
     * maps one or more of them to a route list, and FUNCTION_REGISTER_REMOTE_ACCESS and
     * FUNCTION_LAUNCH_APP fall through to its default.
     */
    public enum FunctionType
    {
        FUNCTION_GET_REC_TITLE_LIST,     // 録画済み一覧
        FUNCTION_GET_REC_TITLE_INFO,     // 録画済み個別情報
        FUNCTION_GET_REC_TITLE_DETAIL,   // 録画済み詳細情報
        FUNCTION_DELETE_REC_TITLE,       // 録画済み削除
        FUNCTION_PROTECT_REC_TITLE,      // 録画済みプロテクト設定/解除
        FUNCTION_PELNERA,             // ミニリモ
        FUNCTION_FULLREMOTE,
        FUNCTION_STREAMING,              // ストリーミング機能
        FUNCTION_WIRELESS_TRANSFER,      // 無線転送機能
        FUNCTION_GENERAL,                // その他全般処理
        FUNCTION_DMS,
        FUNCTION_GET_TIMER_TITLE_LIST,   // 予約済み一覧
        FUNCTION_DELETE_TIMER_TITLE,     // 予約済み削除
        FUNCTION_STOP_TIMER_RECORDING,   // 録画中番組の録画停止
        FUNCTION_GET_ERROR_TITLE_LIST,   // 録画失敗情報の一覧表示
        FUNCTION_ADD_TIMER,              // 録画予約追加
        FUNCTION_REGISTER_REMOTE_ACCESS, // 遠隔再生・予約の利用登録
        FUNCTION_LAUNCH_APP,             // アプリ起動
        FUNCTION_NEARBY_BACKGROUND;      // the notification remote

        /**
         * Returns a new array of all nineteen constants in declaration order on every call.
         */
        public static FunctionType[] getAll()
        {
            FunctionType[] functionTypes = {
                    FUNCTION_GET_REC_TITLE_LIST,
                    FUNCTION_GET_REC_TITLE_INFO,
                    FUNCTION_GET_REC_TITLE_DETAIL,
                    FUNCTION_DELETE_REC_TITLE,
                    FUNCTION_PROTECT_REC_TITLE,
                    FUNCTION_PELNERA,
                    FUNCTION_FULLREMOTE,
                    FUNCTION_STREAMING,
                    FUNCTION_WIRELESS_TRANSFER,
                    FUNCTION_GENERAL,
                    FUNCTION_DMS,
                    FUNCTION_GET_TIMER_TITLE_LIST,
                    FUNCTION_DELETE_TIMER_TITLE,
                    FUNCTION_STOP_TIMER_RECORDING,
                    FUNCTION_GET_ERROR_TITLE_LIST,
                    FUNCTION_ADD_TIMER,
                    FUNCTION_REGISTER_REMOTE_ACCESS,
                    FUNCTION_LAUNCH_APP,
                    FUNCTION_NEARBY_BACKGROUND,
            };

            return functionTypes;

        }
    }

    /**
     * <pre>
     * 該当する機能を使うための接続タイプを全て返す
     * 接続タイプが複数ある場合、自宅内用の接続タイプを先に格納する。
     * </pre>
     *
     * @param deviceType        デバイス機種
     * @param isPlayRegistered  再生系遠隔利用登録有無
     * @param isRecRegistered   予約系遠隔利用登録有無
     * @param isVersionEqNoughetOrLomp Android 10以上、またはREAD_PHONE_STATE許可済みか
     * @param function             実行したい機能
     * @return List<ConnectType> 接続タイプ
     */
    public static List<ConnectType> getConnectTypesForFunction(DeviceType deviceType
        , boolean isPlayRegistered
        , boolean isRecRegistered
        , boolean isVersionEqNoughetOrLomp
        , FunctionType function)
    {
        List<ConnectType> connectTypes;

        Objects.toString(function);
        Objects.toString(deviceType);

        Objects.toString(function);

        // The default case returns this empty list, for FUNCTION_REGISTER_REMOTE_ACCESS and
        // FUNCTION_LAUNCH_APP, and getConnectType turns an empty list into NOT_SUPPORTED.
        connectTypes = new ArrayList<ConnectType>();

        // Switching on a null function throws a NullPointerException, so callers must always pass
        // a value.
        switch (function)
        {
            case FUNCTION_GET_REC_TITLE_DETAIL:
                // ローカル / リモート判断
                connectTypes = getRecTitleDetailConnectTypes(deviceType, isPlayRegistered, isVersionEqNoughetOrLomp);
                break;

            case FUNCTION_PROTECT_REC_TITLE:
            case FUNCTION_DELETE_REC_TITLE:
            case FUNCTION_GET_REC_TITLE_LIST:
                // ローカル / リモート判断
                connectTypes = getRecTitleListConnectTypes(deviceType, isPlayRegistered || isRecRegistered, isVersionEqNoughetOrLomp);
                break;

            case FUNCTION_DELETE_TIMER_TITLE:
            case FUNCTION_ADD_TIMER:
            case FUNCTION_GET_TIMER_TITLE_LIST:
            case FUNCTION_STOP_TIMER_RECORDING:
                // ローカル / リモート判断
                connectTypes = getTimerTitleConnectTypes(deviceType, isRecRegistered);
                break;

            case FUNCTION_GET_REC_TITLE_INFO:
                // ローカル / リモート判断
                connectTypes = getRecTitleInfoConnectTypes(deviceType, isPlayRegistered, isVersionEqNoughetOrLomp);
                break;

            case FUNCTION_GET_ERROR_TITLE_LIST:
                // ローカル / リモート判断
                connectTypes = getErrorTitleListConnectTypes(deviceType,isRecRegistered);
                break;

            case FUNCTION_STREAMING:
                // ローカル / リモート判断
                connectTypes = getStreamingConnectTypes(deviceType, isPlayRegistered);
                break;

            case FUNCTION_WIRELESS_TRANSFER:
                // Wireless transfer always uses LOCAL_OTHER, whatever the device type.
                connectTypes = new ArrayList<ConnectType>();
                connectTypes.add(ConnectUtil.ConnectType.LOCAL_OTHER);
                break;

            case FUNCTION_DMS:
                connectTypes = getDmsConnectTypes(deviceType);
                break;

            case FUNCTION_GENERAL:
                // General work is likewise always LOCAL_OTHER and never remote.
                connectTypes = new ArrayList<>();
                connectTypes.add(ConnectUtil.ConnectType.LOCAL_OTHER);
                break;

            case FUNCTION_PELNERA:
                connectTypes = getPelneRaConnectTypes(deviceType);
                break;

            case FUNCTION_FULLREMOTE:
            case FUNCTION_NEARBY_BACKGROUND:
                // The notification remote shares the full-remote mapping, so it too is
                // NOT_SUPPORTED for NASNE.
                connectTypes = getFullRemoteConnectTypes(deviceType);
                break;

            default:

                break;
        }

        return connectTypes;
    }

    public static List<ConnectType> getConnectTypes(DeviceType deviceType
        , FunctionType function)
    {
        // With every flag false, no helper adds TELEPATHY. The result therefore holds at most one
        // entry: the local route, NOT_SUPPORTED, or nothing for unmapped functions.
        return getConnectTypesForFunction(deviceType
            , false /* isPlayRegistered */
            , false /* isRecRegistered */
            , false /* isVersionEqNoughetOrLomp */
            , function);
    }

    /**
     * Only the listed BDR models and NASNE get LOCAL_OTHER; every other device type gets
     * NOT_SUPPORTED.
     */
    public static List<ConnectType> getDmsConnectTypes(DeviceType deviceType)
    {
        List<ConnectType> connectTypes = new ArrayList<>();

        switch(deviceType)
        {
        case BDR10G:
        case BDR12G:
        case BDR15G:
        case BDR13_7G:
        case BDR17G:
        case NASNE:
            connectTypes.add(ConnectType.LOCAL_OTHER);
            break;
        default:
            connectTypes.add(ConnectType.NOT_SUPPORTED);
        }

        return connectTypes;
    }

    public static List<ConnectType> getErrorTitleListConnectTypes(DeviceType deviceType, boolean isRecRegistered)
    {
        List<ConnectType> connectTypes = new ArrayList<>();

        // Devices for which isBravia2015orLater is true are checked before the XSRS reservation
        // flag. Such a device therefore gets LOCAL_OTHER even if isXsrsReservation would also
        // report true.
        if(DeviceType.isBravia2015orLater(deviceType))
        {
            connectTypes.add(ConnectType.LOCAL_OTHER);
            if (isRecRegistered)
            {
                connectTypes.add(ConnectType.TELEPATHY);
            }
        }
        else
        {
            if (deviceType.isXsrsReservation())
            {
                connectTypes.add(ConnectType.LOCAL_XSRS);
                if (isRecRegistered)
                {
                    connectTypes.add(ConnectType.TELEPATHY);
                }
            }
            else
            {
                // Devices without XSRS reservation get no remote option here, even when
                // registered.
                connectTypes.add(ConnectType.LOCAL_OTHER);
            }
        }

        return connectTypes;
    }

    /**
     * Same mapping as getPelneRaConnectTypes: BDR models use LOCAL_XSRS, NASNE gets
     * NOT_SUPPORTED, and any other type uses LOCAL_OTHER.
     */
    public static List<ConnectType> getFullRemoteConnectTypes(DeviceType deviceType)
    {
        List<ConnectType> connectTypes = new ArrayList<>();

        switch (deviceType)
        {
            case BDR10G:
            case BDR12G:
            case BDR15G:
            case BDR13_7G:
            case BDR17G:
                connectTypes.add(ConnectType.LOCAL_XSRS);
                break;

            case NASNE:
                connectTypes.add(ConnectType.NOT_SUPPORTED);
                break;

            default:
                connectTypes.add(ConnectType.LOCAL_OTHER);
                break;
        }

        return connectTypes;
    }

    public static List<ConnectType> getPelneRaConnectTypes(DeviceType deviceType)
    {
        List<ConnectType> connectTypes = new ArrayList<>();

        // A null deviceType throws a NullPointerException at this switch, as it does in the other
        // switch-based helpers.
        switch (deviceType)
        {
            case BDR10G:
            case BDR12G:
            case BDR15G:
            case BDR13_7G:
            case BDR17G:
                connectTypes.add(ConnectType.LOCAL_XSRS);
                break;

            case NASNE:
                connectTypes.add(ConnectType.NOT_SUPPORTED);
                break;

            default:
                connectTypes.add(ConnectType.LOCAL_OTHER);
                break;
        }

        return connectTypes;
    }

    /**
     * Recording details use LOCAL_XSRS for the BDR models and NASNE, adding TELEPATHY only when
     * both isPlayRegistered and isVersionEqNoughetOrLomp are true. For example, true and false
     * gives just [LOCAL_XSRS], while any other device type gets [LOCAL_OTHER].
     */
    public static List<ConnectType> getRecTitleDetailConnectTypes(DeviceType deviceType, boolean isPlayRegistered, boolean isVersionEqNoughetOrLomp)
    {
        List<ConnectType> connectTypes = new ArrayList<>();

        switch (deviceType)
        {
            case BDR10G:
            case BDR12G:
            case BDR15G:
            case BDR13_7G:
            case BDR17G:
            case NASNE:
                connectTypes.add(ConnectType.LOCAL_XSRS);
                if (isPlayRegistered)
                {
                    if (isVersionEqNoughetOrLomp)
                    {
                        connectTypes.add(ConnectType.TELEPATHY);
                    }
                }

                break;

            default:
                connectTypes.add(ConnectType.LOCAL_OTHER);
                break;
        }

        return connectTypes;
    }

    /**
     * Returns the same lists as getRecTitleDetailConnectTypes for every input.
     */
    public static List<ConnectType> getRecTitleInfoConnectTypes(DeviceType deviceType, boolean isPlayRegistered, boolean isVersionEqNoughetOrLomp)
    {
        List<ConnectType> connectTypes = new ArrayList<>();

        switch (deviceType)
        {
            case BDR10G:
            case BDR12G:
            case BDR15G:
            case BDR13_7G:
            case BDR17G:
            case NASNE:
                connectTypes.add(ConnectType.LOCAL_XSRS);
                if (isPlayRegistered)
                {
                    if (isVersionEqNoughetOrLomp)
                    {
                        connectTypes.add(ConnectType.TELEPATHY);
                    }
                }

                break;

            default:
                connectTypes.add(ConnectType.LOCAL_OTHER);
                break;
        }

        return connectTypes;
    }

    public static List<ConnectType> getRecTitleListConnectTypes(DeviceType deviceType, boolean isRegistered, boolean isVersionEqNoughetOrLomp)
    {
        List<ConnectType> connectTypes = new ArrayList<>();

        // This branch ignores isVersionEqNoughetOrLomp. A registered device for which
        // isBravia2015orLater is true therefore gets [LOCAL_OTHER, TELEPATHY] even when that flag
        // is false.
        if(DeviceType.isBravia2015orLater(deviceType))
        {
            connectTypes.add(ConnectType.LOCAL_OTHER);
            if (isRegistered)
            {
                connectTypes.add(ConnectType.TELEPATHY);
            }
        }
        else
        {
            switch (deviceType)
            {
                case BDR10G:
                case BDR12G:
                case BDR15G:
                case BDR13_7G:
                case BDR17G:
                case NASNE:
                    connectTypes.add(ConnectType.LOCAL_XSRS);
                    // Unlike the branch above, TELEPATHY here also needs isVersionEqNoughetOrLomp;
                    // for example, registered with the flag false gives [LOCAL_XSRS].
                    if (isRegistered)
                    {
                        if (isVersionEqNoughetOrLomp)
                        {
                            connectTypes.add(ConnectType.TELEPATHY);
                        }
                    }

                    break;

                default:
                    connectTypes.add(ConnectType.LOCAL_OTHER);
                    break;
            }
        }

        return connectTypes;
    }

    /**
     * Streaming is offered only on the BDR models and NASNE, and any other type gets
     * NOT_SUPPORTED. TELEPATHY needs only isPlayRegistered, with no version check.
     */
    public static List<ConnectType> getStreamingConnectTypes(DeviceType deviceType, boolean isPlayRegistered)
    {
        List<ConnectType> connectTypes = new ArrayList<>();

        switch (deviceType)
        {
            case BDR10G:
            case BDR12G:
            case BDR15G:
            case BDR13_7G:
            case BDR17G:
            case NASNE:
                connectTypes.add(ConnectType.LOCAL_XSRS);
                if (isPlayRegistered)
                {
                    connectTypes.add(ConnectType.TELEPATHY);
                }

                break;

            default:
                connectTypes.add(ConnectType.NOT_SUPPORTED);
                break;
        }

        return connectTypes;
    }

    public static List<ConnectType> getTimerTitleConnectTypes(DeviceType deviceType, boolean isRegistered)
    {
        List<ConnectType> connectTypes = new ArrayList<>();

        // Follows the same order as getErrorTitleListConnectTypes: newer TVs are checked first,
        // then XSRS reservation devices, and each of these adds TELEPATHY when isRegistered is
        // true.
        if(DeviceType.isBravia2015orLater(deviceType))
        {
            connectTypes.add(ConnectType.LOCAL_OTHER);
            if (isRegistered)
            {
                connectTypes.add(ConnectType.TELEPATHY);
            }
        }
        else
        {

            if (deviceType.isXsrsReservation())
            {
                connectTypes.add(ConnectType.LOCAL_XSRS);
                if (isRegistered)
                {
                    connectTypes.add(ConnectType.TELEPATHY);
                }
            }
            else
            {
                connectTypes.add(ConnectType.LOCAL_OTHER);
            }
        }

        return connectTypes;
    }

    /**
     * 指定された機器と機能で使用する接続タイプを一つ決定する
     */
    public static ConnectType getConnectType(Context context, DeviceRecord record, FunctionType function)
    {
        // This is only a starting value; it is overwritten on every path except a multi-entry list
        // where the feature is off and no TELEPATHY entry is present.
        ConnectType connectType = ConnectType.LOCAL_OTHER;

        // 新しいConnectTypes取得
        List<ConnectType> connectTypes;

        // Remote routes count as allowed on Android 10 (API 29) and later, or on older versions
        // once READ_PHONE_STATE has been granted. This value becomes the isVersionEqNoughetOrLomp
        // argument.
        boolean allowRemote = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            || PermissionUtil.isPermissionGranted(context, "android.permission.READ_PHONE_STATE");

        connectTypes = getConnectTypesForFunction(record.getDeviceType()
            , record.isRemotePlayRegistered()
            , record.isRemoteRecRegistered()
            , allowRemote
            , function);

        // A null or empty list, such as the one returned for unmapped functions, yields
        // NOT_SUPPORTED.
        if(connectTypes != null && connectTypes.size() != 0)
        {
            // A single candidate is used as it is, including NOT_SUPPORTED.
            if (connectTypes.size() == 1)
            {
                connectType = connectTypes.get(0);
            }
            else
            {
                // Feature OFF Telepathy優先
                //  Feature ON Local優先
                if (isFeatureEnabled(context, record.getUuid()))
                {
                    if (TelepathyConnectUtil.isLoopbackAttribute(DeviceRecordUtils.getServerAttribute(record)))
                    {
                        connectType = ConnectType.TELEPATHY;
                    }
                    else
                    {
                        connectType = ConnectType.LOCAL_XSRS;
                    }
                }
                else
                {
                    // テレパシ有効の機能なら設定
                    if (connectTypes.contains(ConnectType.TELEPATHY))
                    {
                        connectType = ConnectType.TELEPATHY;
                    }
                }
            }
        }
        else
        {
            connectType = ConnectType.NOT_SUPPORTED;
        }

        return connectType;
    }

    /**
     * 指定されたdeviceRecordで機能が使えるかどうかをチェックする
     */
    public static boolean supportsFunction(DeviceRecord deviceRecord, FunctionType function)
    {
        boolean supports = false;
        switch (deviceRecord.getDeviceType().getMajorType())
        {
            case CORETV:
                supports = isCoreTvFunction(function);
                break;
            case BDR:
            case NASNE:
                supports = isBdrFunction(function);
                break;
            default:
                break;
        }
        return supports;
    }

    /**
     * coretvが対応している機能かどうかをチェックする
     */
    public static boolean isCoreTvFunction(FunctionType functionType)
    {
        boolean isSupported = false;
        switch (functionType)
        {
            case FUNCTION_GET_REC_TITLE_LIST:
            case FUNCTION_DELETE_REC_TITLE:
            case FUNCTION_PROTECT_REC_TITLE:
            case FUNCTION_GET_REC_TITLE_DETAIL:
            case FUNCTION_GET_TIMER_TITLE_LIST:
            case FUNCTION_DELETE_TIMER_TITLE:
            case FUNCTION_STOP_TIMER_RECORDING:
            case FUNCTION_ADD_TIMER:
            case FUNCTION_GET_ERROR_TITLE_LIST:
                isSupported = true;
                break;
            default:
                isSupported = false;
                break;
        }

        return isSupported;
    }

    /**
     * bdr/nasneが対応している機能かどうかをチェックする
     */
    public static boolean isBdrFunction(FunctionType functionType)
    {
        boolean isSupported = false;
        switch (functionType)
        {
            case FUNCTION_ADD_TIMER:
            case FUNCTION_GET_ERROR_TITLE_LIST:
            case FUNCTION_GET_REC_TITLE_INFO:
            case FUNCTION_DELETE_TIMER_TITLE:
            case FUNCTION_GET_TIMER_TITLE_LIST:
            case FUNCTION_STOP_TIMER_RECORDING:
            case FUNCTION_GET_REC_TITLE_LIST:
            case FUNCTION_GET_REC_TITLE_DETAIL:
            case FUNCTION_DELETE_REC_TITLE:
            case FUNCTION_PROTECT_REC_TITLE:
            case FUNCTION_STREAMING:
                isSupported = true;
                break;
            default:
                isSupported = false;
                break;
        }

        return isSupported;

    }

    /**
     * Returns true when the application's connection helper contains the given UUID. The
     * application context must be a TvSideViewApplication, or the cast throws a
     * ClassCastException.
     */
    public static boolean isFeatureEnabled(Context context, String deviceUuid) {
        return ((TvSideViewApplication) context.getApplicationContext()).getConnectionHelper().containsDevice(deviceUuid);
    }


}
