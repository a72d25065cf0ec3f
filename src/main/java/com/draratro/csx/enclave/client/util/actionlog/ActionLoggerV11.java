/*
 * Base for app loggers that validate a version-11 action log, fill in device, locale, time and
 * user fields, encode it to JSON and hand the string to the enclave's action log API. The
 * one-argument addActionLog first fetches the application property from the account API. The
 * two-argument form then runs checkLog, setCommon, ActionLogEncoder.encode and a size check before
 * the private string form submits the log, and the first step that fails ends the call with its
 * code. Subclasses supply the service ID, application ID, service version and network type, and
 * may override the device getters. init must set the wrapper first, because every enclave call,
 * including the upload controls, goes through it.
 */
package com.draratro.csx.enclave.client.util.actionlog;

import android.os.Build;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.LocationType;
import com.draratro.csx.bda.format.actionlog.NetworkType;
import com.draratro.csx.bda.format.actionlog.UidType;
import com.draratro.csx.bda.format.actionlog.v11.ActionLogV11;
import com.draratro.csx.bda.format.actionlog.validator.ActionLogValidateException;
import com.draratro.csx.bda.format.actionlog.validator.ActionLogValidator;
import com.draratro.csx.enclave.client.IClientApi;
import com.draratro.csx.enclave.client.IEnclaveWrapper;
import com.draratro.csx.enclave.client.account.information.IAccountInformation;
import com.draratro.csx.enclave.client.actionlog2.IActionLog2;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログエンコード処理共通実装部を分離するための抽象クラス ・このクラスを継承し、抽象メソッドをオーバーライドすることでaddActionLogが使用可能になる。
 */
public abstract class ActionLoggerV11 {

    private static final String TAG = ActionLoggerV11.class.getSimpleName();

    /**
     * Key read from the application property to fill the log's user ID.
     */
    protected static final String KEY_GUID  = "ngid";
    protected static final String KEY_APPID = "app_id";
    /**
     * Limit passed with the encoded string to Util.checkLogSize; 40 * 1024 is 40960.
     */
    protected static final Integer MAX_LOG_SIZE = 40 * 1024;
    protected static final String OS_NAME = "Android";

    /**
     * Set by init and read by getEnclaveApi; while it is null, every enclave call fails with
     * 201392391.
     */
    private IEnclaveWrapper wrapper = null;
    /**
     * Starts true; when false, setUserId marks the log anonymous and leaves the user ID null.
     */
    private boolean userIdUploadFlag = true;

    /**
     * 初期化
     *
     * @param aWrapper
     */
    public synchronized int init(IEnclaveWrapper aWrapper) {
        // Stores the wrapper under this object's lock, the same lock held by
        // getApplicationProperty, the string addActionLog and callMethod; no check is made, so
        // null leaves every enclave call failing. Always returns 0.
        wrapper = aWrapper;
        return 0;
    }

    /**
     * アプリログ登録
     *
     * <pre>
     * エンクレーブからアプリプロパティを取得し、ログ登録処理を行う。
     * 本機能の利用時はこのクラスを継承してください。
     * </pre>
     *
     * @param aLog 各アプリにて生成し設定を行うログ
     * @return 0:正常 それ以外:エラーコード
     */
    protected int addActionLog(ActionLogV11<?, ?, ?> aLog) {

        // エンクレーブからアプリプロパティを取得する。
        JSONObject[] applicationProperty = new JSONObject[1];
        // ログ登録処理に必要な情報をエンクレーブから取得する。
        final int result = getApplicationProperty(applicationProperty);

        // アプリプロパティ取得の結果が正常の時は、
        // ログ登録処理を実施する。
        if( result == 0 ) {

            // The one-slot array is an out parameter: getApplicationProperty fills slot 0 and
            // returns 0 only when that slot is non-null, which setUserId relies on.
            return addActionLog(aLog, applicationProperty);
        }

        // A non-zero code from fetching the property is returned unchanged, and no log is built.
        return result;
    }

    /**
     * エンクレーブModuleからログ登録処理に必須な情報をクライアントへ返却する。
     *
     * @param applicationProperty アプリプロパティ
     * @return エラーコード
     */
    protected synchronized int getApplicationProperty(JSONObject[] applicationProperty) {

        // エンクレーブAPIの取得
        IAccountInformation api = getEnclaveApi(IAccountInformation.class);

        // エンクレーブAPIの取得が失敗した場合
        if( api == null ) {

            Log.e(TAG, "getApi error (IAccountInformation)");
            // Returned when getEnclaveApi yields null, whether from a missing wrapper or a missing
            // API.
            return 201392391;
        } else {
            // エンクレーブ関連リターンコード。
            final int result = api.getApplicationProperty(applicationProperty);

            // アプリプロパティ取得のリターンコードが
            // エラーであった場合。
            if( result != 0 ) {

                Log.e(TAG, "getApplicationProperty error");
                return result;
            } else if( applicationProperty[0] == null ) {

                // アプリプロパティにオブジェクトが入っていない場合
                Log.e(TAG, "Application property error");
                // A zero result with an empty slot is still treated as a failure, so callers never
                // see slot 0 as null.
                return 201392391;
            }
        }
        return 0;
    }

    /**
     * アプリログ登録
     *
     * <pre>
     * ログを検証し、端末情報等の共通項目を設定してエンコードした後、アプリログとして登録を行う
     *
     * このメソッドの利用時はこのクラスを継承してください。
     *
     * 設定する共通項目は以下の通り
     * ・ユーザID（ユーザIDの有無（UserIDType）はこのクラスの変数にて設定が可能）
     * ・国 / 地域（取得できない場合はUnknownとして設定）
     * ・端末情報（Manufacturer, HardType, HardModel, OS, OS version, Software, Software version）
     * ・LOG ID（自動生成 UUID）
     * ・タイムゾーン (TimeZone)、UNIX時間（TimeStamp）
     * </pre>
     *
     * @param aActionLog 登録するログ
     * @param aApplicationProperty エンクレーブから取得したアプリプロパティパラメータ
     * @return 結果コード
     */
    protected int addActionLog(ActionLogV11<?, ?, ?> aActionLog,
                               JSONObject[] aApplicationProperty) {

        // This value is overwritten by checkLog straight away and is never returned.
        int ret = 201392391;

        // ログのチェック。
        // サービス情報・アクション・コンテンツ情報の値が不正でないかチェックする。
        // NGの場合、ログチェックNGのエラーコードを返す。
        ret = checkLog(aActionLog);

        if( ret != 0 ) {

            return ret;
        } else {

            // OK の場合
            // 各情報をもとに端末情報の取得・設定を行う。
            ret = setCommon(aActionLog, aApplicationProperty);

            // 上記とセッティング処理でエラーが発生した場合、
            // エラーとして処理終了。
            if( ret != 0 ) {

                return ret;
            } else {

                // ログのエンコード。
                final String aLog = ActionLogEncoder.encode(aActionLog);

                // エンコードの結果 null だった場合、ログエンコード異常のエラーコードを返して
                // 処理を終了する。
                if( aLog == null ) {

                    // encode returns null for a reflection or JSON error, or for a log with no
                    // non-null values.
                    Log.e(TAG, "encode error");
                    ret = 201392393;
                    return ret;
                } else if( Util.checkLogSize(aLog, MAX_LOG_SIZE) != true ) {

                    // 一定の長さに達していた場合
                    // ログチェックNGとして この処理を終了する。
                    ret = 201392389;
                    // A log that Util.checkLogSize rejects against MAX_LOG_SIZE returns the same
                    // code as a failed validation.
                    return ret;
                } else {

                    // 問題なくログ登録処理を実施する。
                    return addActionLog(aLog);
                }
            }
        }
    }

    /**
     *
     * @param actionLog
     * @return 検証結果
     */
    private int checkLog(ActionLogV11<?, ?, ?> actionLog) {

        // パラメータチェック
        // ログが存在しない場合は
        // このメソッドを抜ける。
        if( actionLog == null ) {

            // A null log gets 201392389, the code every validation failure in these checks uses.
            Log.e(TAG, "parameter error (log is null)");
            return 201392389;
        }

        // Service InfomationのBeanObjectの取得
        Object serviceInfo = actionLog.getServiceInfo();
        // serviceInfoがnullでない時、バリデーションチェックを行う。
        if( serviceInfo != null ) {

            // Service info is optional; when present, every @Restriction getter on it must pass.
            try {

                // バリデーションチェック
                ActionLogValidator.validateMessageEx(serviceInfo);
            } catch( ActionLogValidateException e ) {

                Log.e(TAG, "validation error (service info)");
                // The exception message names the failing class and getter and is logged only at
                // debug level.
                Log.d(TAG, e.getMessage());
                return 201392389;
            }
        }

        // ２．Action
        int ret = checkAction(actionLog);
        // Checks run in the order service info, action, contents, and the first non-zero code
        // skips the rest.
        if( ret != 0 ) {

            // actionチェック結果がNGの場合
            return ret;
        } else {
            ret = checkContents(actionLog);
            if( ret != 0 ) {

                // contentsチェック結果がNGの場合
                return ret;
            } else {

                // ３．ログID（自前で生成）
                // チェック独自にチェックすることなし。
                return 0;
            }
        }
    }

    /**
     * actionのチェック
     * @param actionLog
     * @return 検証結果
     */
    private int checkAction(ActionLogV11<?, ?, ?> actionLog) {

        // Action Type IDとアクションの取得
        final Integer actionTypeId = actionLog.getActionTypeId();
        // A null type ID is allowed only with a null action, so both null passes. A non-null type
        // ID must equal the value of an ActionTypeId constant, and an action, if present, must
        // then pass validation.
        final Object action = actionLog.getAction();

        // Action Type IDがnullの場合
        if( actionTypeId == null ) {

            // action非nullのときはログチェックエラー
            if( action != null ) {
                Log.e(TAG, "validation error (action type ID is null)");
                return 201392389;
            }
        } else {

            // ActionTypeIdとActionチェック
            if( contains(ActionTypeId.class, actionTypeId) != true ) {

                // An unknown type ID fails even when the action itself would validate.
                Log.e(TAG, "validation error (action type ID)");
                return 201392389;
            } else {

                // アクションが存在する場合
                // アクションチェックを行う。
                if( action != null ) {

                    try {

                        // アクションチェック
                        ActionLogValidator.validateMessageEx(action);
                    } catch( ActionLogValidateException e ) {

                        Log.e(TAG, "validation error (action)");
                        Log.d(TAG, e.getMessage());
                        return 201392389;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * ActionTypeIdの有効性チェック
     * @param enumClass ActionTypeId
     * @param value
     * @return true 有効
     *
     */
    private boolean contains(Class<? extends EnumBase> enumClass, Integer value) {

        boolean ret = false;

        // Scans the enum's constants with equals, so an Integer value matches only a constant
        // whose getValue() returns an equal Integer.
        final EnumBase[] enums = enumClass.getEnumConstants();

        for( int p = 0; p < enums.length; p++ ) {

            if( value.equals(enums[p].getValue()) == true ) {

                ret = true;

                break;
            }
        }

        return ret;
    }

    /**
     * データチェック
     * @param actionLog
     * @return 検証結果
     */
    private int checkContents(ActionLogV11<?, ?, ?> actionLog) {

        int ret = 0;

        Contents<?> contents = actionLog.getContents(); // カレントコンテンツ 取得

        // A null contents list passes; otherwise each element is cast to Content and validated,
        // then its info is validated if present.
        if( contents != null ) {

            // コンテンツ数だけ走査する。
            for( int p = 0; p < contents.size(); p++ ) {

                // コンテンツの取得
                Content content = (Content) contents.get(p);

                try {

                    // コンテンツ単位でチェックする。
                    ActionLogValidator.validateMessageEx(content);
                } catch( ActionLogValidateException e ) {

                    // The first failing content or info ends the loop with 201392389, and later
                    // contents are not checked.
                    Log.e(TAG, "validation error (content type ID)");
                    Log.d(TAG, e.getMessage());
                    ret = 201392389;
                    break;
                }

                // Info is optional; only a non-null info is validated.
                Object info = content.getInfo();
                if( info != null ) {

                    try {

                        // contentのInfoに対してチェックする。
                        ActionLogValidator.validateMessageEx(info);
                    } catch( ActionLogValidateException e ) {

                        Log.e(TAG, "validation error (content info)");
                        Log.d(TAG, e.getMessage());
                        ret = 201392389;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 端末の各情報を取得し各必須項目に設定
     */
    private int setCommon(ActionLogV11<?, ?, ?> actionLog, JSONObject[] applicationProperty) {

        // Starts as an error and is set to 0 only once the service ID, application ID and service
        // version are all non-null.
        int ret = 201392393;

        // ログIDの生成
        final String logId = UUID.randomUUID().toString();
        // A fresh random UUID is set on each call, so submitting the same log object again gives
        // it a new ID.
        actionLog.setLogId(logId);

        // タイムゾーン取得
        final String timeZone = getTimeZone();
        actionLog.setTimeZone(timeZone);

        // タイムスタンプ取得
        final Long timeStamp = getTimeStamp();
        actionLog.setTimeStamp(timeStamp);

        // 国 / 地域
        try {
            // 取得ロケールの国/地域データ
            final String country = Locale.getDefault().getISO3Country();

            // 国 / 地域 取得に成功した場合
            // locationタイプに COUNTRY を指定し、取得した国コードを Locationにセット
            if (!Util.isEmpty(country)) {

                // getISO3Country gives the three-letter country code of the default locale. When
                // Util.isEmpty finds none, or MissingResourceException is thrown, the type becomes
                // UNKNOWN and no location is set.
                actionLog.setLocationType(LocationType.COUNTRY.getValue());
                actionLog.setLocation(country);
            } else {

                // 国 / 地域 取得に失敗した場合
                // locationタイプに UNKNOWN を指定
                actionLog.setLocationType(LocationType.UNKNOWN.getValue());
            }

        } catch (MissingResourceException e) {
            // ISO-3166-1 の国・地域名（3文字）に該当する国・地域が存在しないときに発生

            Log.e(TAG, "get country code error");

            // 例外が発生した場合、Unknown として処理する。
            actionLog.setLocationType(LocationType.UNKNOWN.getValue());
        }

        // ネットワークタイプ設定
        setNetworkType(actionLog);

        // ユーザID設定
        setUserId(actionLog, applicationProperty);

        // 端末メーカ
        String manufacturer = getManufacturer();
        // Device fields come from the overridable getters, and null results such as getHardType's
        // default are set as null.
        actionLog.setManufacturer(manufacturer);

        // 端末種別
        actionLog.setHardType(getHardType());

        // 端末 (機種名) を設定
        String hardModel = getHardModel();
        actionLog.setHardModel(hardModel);

        // OS
        String os = getOs();
        actionLog.setOs(os);

        // OSバージョン
        String osVersion = getOsVersion();
        actionLog.setOsVersion(osVersion);

        // アプリ名(連携先メーカ)
        String software = getSoftware();
        actionLog.setSoftware(software);

        // アプリ名(連携先メーカ)バージョン
        String softwareVersion = getSoftwareVersion();
        actionLog.setSoftwareVersion(softwareVersion);

        // サービス ID
        String serviceId = getServiceId();
        // The three IDs are checked in sequence, and the first null one stops filling while every
        // field set above stays on the log; for example, a null application ID leaves the service
        // ID set, no service version, and a return of 201392393.
        if (serviceId == null) {

            Log.e(TAG, "service ID is null");
        } else {
            actionLog.setServiceId(serviceId);
            // アプリケーション ID
            String applicationid = getApplicationId();
            if (applicationid == null) {

                Log.e(TAG, "application ID is null");
            } else {
                actionLog.setApplicationId(applicationid);
                // サービスバージョン
                String versionOfService = getVersionOfService();
                if (versionOfService == null) {

                    Log.e(TAG, "version of service is null");
                } else {
                    actionLog.setVersionOfService(versionOfService);
                    // 最後まで値の設定まで成功している場合のみ
                    // 返り値を 0 にセットし返す。
                    ret = 0;
                }
            }
        }

        return ret;
    }

    /**
     * タイムゾーン取得
     *
     * @return String タイムゾーン
     */
    public String getTimeZone() {
        return Util.getTimeZone();
    }

    /**
     * タイムスタンプ取得
     *
     * @return 現在時刻（ミリ秒）
     */
    protected Long getTimeStamp() {
        // Epoch time in milliseconds from the system clock.
        return System.currentTimeMillis();
    }

    /**
     *
     * ネットワーク情報の設定
     *
     */
    private void setNetworkType(ActionLogV11<?, ?, ?> actionLog) {
        NetworkType networkType = getNetworkType();

        // A null from the subclass is recorded as NetworkType.UNKNOWN.
        if( networkType == null ) {

            actionLog.setNetworkType(NetworkType.UNKNOWN.getValue());
        } else {
            actionLog.setNetworkType(networkType.getValue());
        }
    }

    /**
     *
     * ログに設定するユーザIDを取得
     *
     * @param actionLog
     * @param applicationProperty エンクレーブから取得したアプリプロパティパラメータ ngidが入っていること
     */
    protected void setUserId(ActionLogV11<?, ?, ?> actionLog,
                             JSONObject[] applicationProperty) {
        // uid stays null unless the flag is on and the property holds "ngid"; setUid runs either
        // way, so an anonymous log always carries a null uid.
        String uid = null;
        if (userIdUploadFlag) { // ユーザーID有効状態のみ設定

            try {

                // getString throws JSONException when the key is missing, which falls back to
                // ANONYMOUS.
                uid = applicationProperty[0].getString(KEY_GUID);
                actionLog.setUidType(UidType.CSXGUID.getValue());
            } catch (JSONException e) {

                // 例外が発生した場合、匿名処理とする。
                actionLog.setUidType(UidType.ANONYMOUS.getValue());
            }

        } else {

            // ユーザID無効状態は匿名処理
            actionLog.setUidType(UidType.ANONYMOUS.getValue());
        }
        actionLog.setUid(uid);
    }

    /**
     *
     * 端末のメーカ名を取得
     *
     * @return メーカ
     *
     */
    protected String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     *
     * 端末種別を取得
     *
     * @return String
     *
     */
    protected String getHardType() {
        // No device type by default; a subclass can override this to supply one.
        return null;
    }

    /**
     *
     * 端末機種名を取得 "HT-03A" など、端末メーカ・キャリアが定めた端末を指す
     *
     * @return 機種名
     *
     */
    protected String getHardModel() {
        return Build.MODEL;
    }

    /**
     * 端末のOS種別を取得
     *
     * @return OS種別
     *
     */
    protected String getOs() {
        return OS_NAME; // 「Android」
    };

    /**
     * OSのバージョン情報を取得
     *
     * @return 端末 の OSバージョン名称
     *
     */
    protected String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * アプリ名(連携先メーカ) を取得
     *
     * 設定を行う場合は継承先でオーバーライドで実装を行う
     *
     * @return String
     */
    protected String getSoftware() {
        return null;
    };

    /**
     * アプリ名(連携先メーカ)バージョンを取得
     *         設定を行う場合は継承先でオーバーライドで実装を行う
     *
     * @return String
     */
    protected String getSoftwareVersion() {
        return null;
    };

    /**
     * サービス ID
     *        各アプリ毎に内容が異なるため、継承先でオーバーライドで実装してください
     *
     * @return サービス ID
     */
    protected abstract String getServiceId();
    /**
     * アプリケーション ID
     *         各アプリ毎に内容が異なるため、継承先でオーバーライドで実装してください
     *
     * @return アプリケーション ID
     */
    protected abstract String getApplicationId();
    /**
     * サービスバージョン
     *        各アプリ毎に内容が異なるため、継承先でオーバーライドで実装してください
     * @return サービスバージョン
     */
    protected abstract String getVersionOfService();

    /**
     * ネットワークの種類を取得
     *        各アプリ毎に内容が異なるため、継承先でオーバーライドで実装してください
     * @return NetworkType
     */
    protected abstract NetworkType getNetworkType();

    /**
     * addActionLog 本体 初期化で渡されたEnclaveWrapperからIActionLog2のAPIを取得し、ログ登録処理を実行する。
     *
     * @param aLog
     *            ログ登録処理に渡す文字列データ。
     * @return 結果コード 0:正常終了、 それ以外：エンクレーブからのエラーコードがセット。
     */
    private synchronized int addActionLog(String aLog) {
        // エンクレーブAPIの取得
        IActionLog2 api = getEnclaveApi(IActionLog2.class);

        // エンクレーブAPIが取得不可の時
        if (api == null) {
            Log.e(TAG, "getApi error (IActionLog2)");
            return 201392391;
        } else {

            // The enclave result is returned as is; a non-zero value is only logged.
            final int result = api.addActionLog(aLog);

            // エンクレーブのリターンコード（API返り値）がエラーコードであった場合。
            if( result != 0 ) {
                Log.e(TAG, "addActionLog error");
            }
            return result;
        }


    }

    /**
     * enableUpload メソッド用列挙型
     */
    public enum Method {
        /**
         * Selects which IActionLog2 upload call callMethod makes.
         */
        ENABLE_UPLOAD, DISABLE_UPLOAD, UPLOAD
    }

    /**
     * データ送信可能化要求 バックグラウンドのデータ送信を有効化
     */
    public int enableUpload() {
        return callMethod(Method.ENABLE_UPLOAD);
    }

    /**
     * データ送信抑制要求 バックグラウンドのデータ送信を抑制します。
     */
    public int disableUpload() {
        return callMethod(Method.DISABLE_UPLOAD);
    }

    /**
     * アップロード要求
     * データ送信抑制要求やデータ送信保留からの復帰時に本メソッドを呼び出すことで、蓄積されているデータが送信されます。
     */
    public int upload() {
        return callMethod(Method.UPLOAD);
    }

    /**
     * enableUpload系メソッドのコールAPI
     *
     * @param aMethod enableUpload系列挙型
     * @return 0:正常 それ以外:エラーコード
     */
    private synchronized int callMethod(Method aMethod) {

        // エンクレーブAPIの取得
        IActionLog2 api = getEnclaveApi(IActionLog2.class);

        // A missing API returns 201392391 without calling anything.
        if( api == null ) {
            Log.e(TAG, "getApi error (IActionLog2)");
            return 201392391;
        } else {
            switch(aMethod) {
                case ENABLE_UPLOAD:
                    return api.enableUpload();
                case DISABLE_UPLOAD:
                    return api.disableUpload();
                case UPLOAD:
                // UPLOAD and any other value both reach api.upload().
                default:
                    return api.upload();



            }
        }
    }

    /**
     * エンクレーブAPIの取得
     *
     * @param aClazz
     */
    @SuppressWarnings("unchecked")
    private <T extends IClientApi> T getEnclaveApi(final Class<T> aClazz) {
        // エンクレーブAPI取得
        T ret = null;

        // エンクレーブラッパー領域の中身が null の時
        if( wrapper == null ) {
            // Returning null here lets each caller report 201392391 rather than fail on a null
            // wrapper.
            Log.e(TAG, "getApi error (wrapper is null)");

            /// プログラミング上の異常にてヌルポしないように
            ret = null;

        } else {

            // ラッパー領域から、指定したクラスと同じクラスのインスタンスを抜き出す。
            ret = wrapper.getApi(aClazz);
        }

        return ret;
    }

    /**
     * アクションログに"ユーザID"を含める設定を有効にする （デフォルト。初期値は有効化状態）。
     */
    public void enableUserIdUpload() {
        userIdUploadFlag = true;
    }

    /**
     * アクションログに"ユーザID"を含める設定を無効にする。
     */
    public void disableUserIdUpload() {
        userIdUploadFlag = false;
    }

    /**
     * アクションログに"ユーザID"を含めることが有効かを返す
     */
    public boolean isUserIdUpload() {

        return userIdUploadFlag;
    }
}
