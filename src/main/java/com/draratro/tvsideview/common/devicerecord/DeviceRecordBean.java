/*
 * Holds one device's settings as a flat set of fields and exposes them through short get/set
 * property names. The static from() copies every value out of a DeviceRecord into the fields. The
 * getters mostly return fields as stored, but convert the enum- and object-typed ones into plain
 * values: strings, string maps, string lists and sets, nested beans, or Base64 text. Most of those
 * converted fields have a matching setter that rebuilds the typed value from that plain form.
 * Setters write straight into the same fields from() fills. Some setters ignore a null argument
 * and keep the earlier value, while others need a non-null argument.
 */
package com.draratro.tvsideview.common.devicerecord;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.externalinput.InputPortBean;
import com.draratro.tvsideview.common.player.DtcpPlayer;
import com.draratro.tvsideview.common.remoteaccess.DeviceCapability;
import com.draratro.tvsideview.common.remoteaccess.UndefinedEnumException;
import com.draratro.tvsideview.common.scalar.TVSScalarService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fields have package access, so code in this package can read or write them directly without
 * going through the get/set pairs. A bean made with the no-argument constructor starts with null
 * references, false flags and zero numbers, except for the fields given explicit initial values
 * below.
 */
public class DeviceRecordBean {

    String mClientSideAliasName;
    String mServerSideAliasName;
    String mModelName;
    String mGeneration;
    String mUuid;
    /**
     * Starts as an empty string rather than null, so getCid() on a fresh bean returns "" until
     * from() or setCid() replaces it.
     */
    String mCid = "";
    AreaCode mArea;
    boolean mIsDemoDevice;
    DeviceType mDeviceType;
    String mSubRemoteType;
    String mMacAddress;
    boolean mIsWolSupported;
    boolean mIsShareSupported;
    boolean mIsNotificationSupported;
    boolean mIsRdisSessionControl;
    DeviceIcon mIconInfo;
    String mWebServiceHelpUrl;
    String mWebServiceHelpUserAgent;
    /**
     * Keyed by SsdpServiceType here, but getUpnp_sub() and setUpnp_sub() expose and accept it
     * keyed by each type's URN string.
     */
    Map<SsdpServiceType, String> mSubServiceTypes;
    /**
     * Held as typed services, while getSclr_srvs() exposes it as a list of each service's value
     * string.
     */
    Set<TVSScalarService> mScalarServiceList;
    String mIrDeviceManufacturerName;
    boolean mIsConnectedIrDeviceEnabled;
    String mConnectedIrDeviceUuid;
    InputPorts.InputPort mIrConnectedInputPort;
    List<InputPorts.InputPort> mInputPorts;
    ClientType mClientType;
    boolean mIsWifiEverUsed;
    String mWifiDirectMacAddress;
    boolean mIsSetChannelVisibilitySettingsAvailable;
    boolean mIsSyncChannelVisibilitySettingsAvailable;
    String mDtvRemoteType;
    String mModelDescription;
    boolean mIsPvrControl;
    boolean mIsAvVideoLiveTuner;
    boolean mIsAvVideoAutoSync;
    String mTelepathyDeviceId;
    boolean mIsTelepathySupported;
    boolean mIsTransferAvailable;
    /**
     * Primitive longs and ints such as this one read as 0 when never set, because they have no
     * null state.
     */
    long mLastRemoteAccessExpireCheckDate;
    int mRaRegisterPort;
    String mXsrsSetupInfoRecorderId;
    String mMetaUxDeviceType;
    String mDeviceId;
    String mChanToruRecorderId;
    /**
     * Stored as DtcpPlayer objects, but getDtcp_plyr() and setDtcp_plyr() exchange them as
     * player-name strings.
     */
    Set<DtcpPlayer> mRARegisteredPlayers;
    int mRecordingListDataVersion;
    boolean mIsRegisteredByIP;
    String mDeviceDescriptionUrl;
    String mDialDescriptionPath;
    /**
     * Keyed by DeviceCapability, but exposed through getTp_capa() and setTp_capa() with the
     * capability's value string as the key.
     */
    Map<DeviceCapability, String> mTelepathyDeviceCapabilityMap;
    Set<String> mDestinationSet;
    Set<String> mQualitySet;
    String mScalarSessionId;
    int mRecMainHddRemainSize;
    int mRecMainHddTotalSize;
    int mRecMainHddRecordableRemainSize;
    boolean mRecIsUsbHddMounted;
    int mRecUsbHddRemainSize;
    int mRecUsbHddTotalSize;
    int mRecUsbHddRecordableRemainSize;
    long mRemoteAccessExpireTimeInMillis;
    long mRemoteAccessExpireDateTimeInMillis;
    RegionCode mRegion;
    boolean mIsRemoteRecRegistered;
    boolean mIsRemotePlayRegistered;
    long mRemotePlayRegisteredDateTimeInMillis;
    /**
     * Kept as raw bytes. getGcm_reg_id() and setGcm_reg_id() convert to and from single-line
     * Base64 text, and null means no ID.
     */
    byte[] mGcmRegistrationId = null;

    String mLastConnectedWifiBssId;
    Set<String> mSupportedRecRepeatTypes;
    String mLastConnectedWifiSsId;

    boolean mIsRecordingSupported;
    boolean mIsReminderSupported;
    /**
     * Defaults to true, so a bean that never receives a value reports the WOL state as on.
     */
    boolean mIsWOLTurnedON = true;
    /**
     * Boxed so that null can mean no status has been set. getStatus() passes that null through
     * instead of turning it into 0.
     */
    @Nullable Integer mStatus = null;
    boolean mIs4KSupported = false;
    /**
     * Defaults to DONE. getMigration_flag() dereferences this field without a null check, so it
     * has to hold a non-null value whenever that getter runs.
     */
    MigrationFlag mMigrationFlag = MigrationFlag.DONE;
    String mProductName;

    /**
     * Stores each value the record's getters return, without converting anything. Collection and
     * array fields therefore end up pointing at whatever objects those calls hand back. Every
     * field is assigned once here, so the order of the assignments has no effect on the result.
     */
    public static DeviceRecordBean from(@NonNull DeviceRecord deviceRecord) {
        DeviceRecordBean bean = new DeviceRecordBean();

        bean.mClientSideAliasName = deviceRecord.getClientAliasName();
        bean.mServerSideAliasName = deviceRecord.getServerAliasName();
        bean.mModelName = deviceRecord.getModelName();
        bean.mGeneration = deviceRecord.getGeneration();
        bean.mUuid = deviceRecord.getUuid();
        // Overwrites the empty-string default with whatever the record reports, including null if
        // that is what it returns.
        bean.mCid = deviceRecord.getCid();
        bean.mArea = deviceRecord.getArea();
        bean.mIsDemoDevice = deviceRecord.isDemoDevice();
        bean.mDeviceType = deviceRecord.getDeviceType();
        bean.mSubRemoteType = deviceRecord.getSubRemoteType();
        bean.mMacAddress = deviceRecord.getMacAddress();
        bean.mIsWolSupported = deviceRecord.isWolSupported();
        bean.mIsShareSupported = deviceRecord.isShareSupported();
        bean.mIsNotificationSupported = deviceRecord.isNotificationSupported();
        bean.mIsRdisSessionControl = deviceRecord.isRdisSessionControl();
        bean.mIconInfo = deviceRecord.getIconInfo();
        bean.mWebServiceHelpUrl = deviceRecord.getWebServiceHelpUrl();
        bean.mWebServiceHelpUserAgent = deviceRecord.getWebServiceHelpUserAgent();
        bean.mSubServiceTypes = deviceRecord.getSubServiceTypes();
        bean.mScalarServiceList = deviceRecord.getScalarServiceList();
        bean.mIrDeviceManufacturerName = deviceRecord.getIrDeviceManufacturerName();
        bean.mIsConnectedIrDeviceEnabled = deviceRecord.isConnectedIrDeviceEnabled();
        bean.mConnectedIrDeviceUuid = deviceRecord.getConnectedIrDeviceUuid();
        bean.mIrConnectedInputPort = deviceRecord.getIrConnectedInputPort();
        bean.mInputPorts = deviceRecord.getInputPorts();
        bean.mClientType = deviceRecord.getClientType();
        bean.mIsWifiEverUsed = deviceRecord.isWifiEverUsed();
        bean.mWifiDirectMacAddress = deviceRecord.getWifiDirectMacAddress();
        bean.mIsSetChannelVisibilitySettingsAvailable = deviceRecord.isSetChannelVisibilitySettingsAvailable();
        bean.mIsSyncChannelVisibilitySettingsAvailable = deviceRecord.isSyncChannelVisibilitySettingsAvailable();
        bean.mDtvRemoteType = deviceRecord.getDtvRemoteType();
        bean.mModelDescription = deviceRecord.getModelDescription();
        bean.mIsPvrControl = deviceRecord.isPvrControl();
        bean.mIsAvVideoLiveTuner = deviceRecord.isAvVideoLiveTuner();
        bean.mIsAvVideoAutoSync = deviceRecord.isAvVideoAutoSync();
        bean.mTelepathyDeviceId = deviceRecord.getTelepathyDeviceId();
        bean.mIsTelepathySupported = deviceRecord.isTelepathySupported();
        bean.mLastRemoteAccessExpireCheckDate = deviceRecord.getLastRemoteAccessExpireCheckDate();
        bean.mRaRegisterPort = deviceRecord.getRaRegisterPort();
        bean.mXsrsSetupInfoRecorderId = deviceRecord.getXsrsSetupInfoRecorderId();
        bean.mMetaUxDeviceType = deviceRecord.getMetaUxDeviceType();
        bean.mDeviceId = deviceRecord.getDeviceId();
        bean.mChanToruRecorderId = deviceRecord.getChanToruRecorderId();
        bean.mRARegisteredPlayers = deviceRecord.getDtcpPlayers();
        bean.mRecordingListDataVersion = deviceRecord.getRecordingListDataVersion();
        bean.mIsRegisteredByIP = deviceRecord.isRegisteredByIp();
        bean.mDeviceDescriptionUrl = deviceRecord.getDeviceDescriptionUrl();
        bean.mDialDescriptionPath = deviceRecord.getDialDescriptionPath();
        bean.mTelepathyDeviceCapabilityMap = deviceRecord.getTelepathyDeviceCapabilityMap();
        bean.mDestinationSet = deviceRecord.getDestinationSet();
        bean.mIsTransferAvailable = deviceRecord.isTransferAvailable();
        bean.mQualitySet = deviceRecord.getQualitySet();
        bean.mScalarSessionId = deviceRecord.getScalarSessionId();
        bean.mRecMainHddRemainSize = deviceRecord.getRecMainHddRemainSize();
        bean.mRecMainHddTotalSize = deviceRecord.getRecMainHddTotalSize();
        bean.mRecMainHddRecordableRemainSize = deviceRecord.getRecMainHddRecordableRemainSize();
        bean.mRecIsUsbHddMounted = deviceRecord.isRecIsUsbHddMounted();
        bean.mRecUsbHddRemainSize = deviceRecord.getRecUsbHddRemainSize();
        bean.mRecUsbHddTotalSize = deviceRecord.getRecUsbHddTotalSize();
        bean.mRecUsbHddRecordableRemainSize = deviceRecord.getRecUsbHddRecordableRemainSize();
        bean.mRemoteAccessExpireTimeInMillis = deviceRecord.getRemoteAccessExpireTimeInMillis();
        bean.mRemoteAccessExpireDateTimeInMillis = deviceRecord.getRemoteAccessExpireDateTimeInMillis();
        bean.mRegion = deviceRecord.getRegion();
        bean.mIsRemoteRecRegistered = deviceRecord.isRemoteRecRegistered();
        bean.mIsRemotePlayRegistered = deviceRecord.isRemotePlayRegistered();
        bean.mRemotePlayRegisteredDateTimeInMillis = deviceRecord.getRemotePlayRegisteredDateTimeInMillis();
        // Reads the record's field directly instead of calling a getter. The bean holds the same
        // array reference, so later changes to that array's contents are visible through both
        // objects.
        bean.mGcmRegistrationId = deviceRecord.gcmRegistrationId;
        bean.mIsRecordingSupported = deviceRecord.isRecordingSupported();
        bean.mIsReminderSupported = deviceRecord.isReminderSupported();
        bean.mLastConnectedWifiBssId = deviceRecord.getLastConnectedWifiBssId();
        bean.mSupportedRecRepeatTypes = deviceRecord.getSupportedRecRepeatTypes();
        bean.mLastConnectedWifiSsId = deviceRecord.getLastConnectedWifiSsId();
        bean.mIsWOLTurnedON = deviceRecord.isWolTurnedOn();
        bean.mStatus = deviceRecord.getStatus();
        bean.mIs4KSupported = deviceRecord.is4KSupported();
        bean.mProductName = deviceRecord.getProductName();
        // Copied last, but nothing above depends on it. Whatever the record returns becomes the
        // value that getMigration_flag() dereferences.
        bean.mMigrationFlag = deviceRecord.getMigrationFlag();

        return bean;

    }

    /**
     * クライアント側で設定された別名を取得します。
     *
     * @return クライアント側で設定された別名
     */
    public String getCs_alias() {
        return mClientSideAliasName;
    }

    /**
     * サーバ側で設定された別名を取得します。
     *
     * @return サーバ側で設定された別名
     */
    public String getSs_alias() {
        return mServerSideAliasName;
    }

    /**
     * モデル名を取得します。
     *
     * @return モデル名
     */
    public String getMdl_name() {
        return mModelName;
    }

    /**
     * デバイスの世代を取得します。
     *
     * @return デバイスの世代
     */
    public String getGen() {
        return mGeneration;
    }

    /**
     * デバイスのuuidを取得します。
     *
     * @return デバイスのuuid
     */
    public String getUuid() {
        return mUuid;
    }

    /**
     * デバイスのCIDを取得します。
     *
     * @return デバイスのCID
     */
    public String getCid() {
        return mCid;
    }

    /**
     * エリアコードを取得します。
     *
     * @return エリアコード
     */
    public AreaCode getArea() {
        return mArea;
    }

    /**
     * デモ機かどうかを取得します。
     *
     * @return デモ機の場合はtrue、そうでない場合はfalse
     */
    public boolean isDemo() {
        return mIsDemoDevice;
    }

    /**
     * デバイスのタイプを取得します。
     *
     * @return デバイスのタイプ
     */
    public String getD_type() {
        // Converts the enum to its value string and passes null through unchanged. setD_type()
        // runs the reverse lookup through DeviceType.getType.
        return mDeviceType == null ? null : mDeviceType.getValue();
    }

    /**
     * サブリモコンの種類を取得します。
     *
     * @return サブリモコンの種類
     */
    public String getSub_rmt_type() {
        return mSubRemoteType;
    }

    /**
     * MACアドレスを取得します。
     *
     * @return MACアドレス
     */
    public String getMaddr() {
        return mMacAddress;
    }

    /**
     * Wake On LAN が可能かどうかを取得します。
     *
     * @return Wake On LAN が可能な場合はtrue、不可能な場合はfalse
     */
    public boolean isWol() {
        return mIsWolSupported;
    }

    /**
     * Share機能が可能かどうかを取得します。
     *
     * @return Share機能が可能な場合はtrue、不可能な場合はfalse
     */
    public boolean isShare() {
        return mIsShareSupported;
    }

    /**
     * プッシュ通知機能が利用可能かどうかを取得します。
     *
     * @return プッシュ通知機能が利用可能な場合はtrue、不可能な場合はfalse
     */
    public boolean isNoti() {
        return mIsNotificationSupported;
    }

    /**
     * RDISセッション制御に対応しているかどうかを取得します。
     *
     * @return 対応している場合はtrue、対応していない場合はfalse
     */
    public boolean isRdis_sess() {
        return mIsRdisSessionControl;
    }

    /**
     * アイコンの情報を取得します。
     *
     * @return アイコンの情報bean
     */
    public IconInfoBean getIcon() {
        // Builds a new IconInfoBean from the stored DeviceIcon on every call, so changes a caller
        // makes to the returned bean are not written back into this bean.
        return mIconInfo == null ? null : IconInfoBean.toBean(mIconInfo);
    }

    /**
     * サービスのヘルプUrlを取得します。
     *
     * @return サービスのヘルプUrl
     */
    public String getHlp_url() {
        return mWebServiceHelpUrl;
    }

    /**
     * サービスのヘルプUrlのユーザーエージェントを取得します。
     *
     * @return サービスのヘルプUrlのユーザーエージェント
     */
    public String getHlp_ua() {
        return mWebServiceHelpUserAgent;
    }

    /**
     * UPnPサービスのリストを取得します。
     *
     * @return UPnPサービスのリスト
     */
    public Map<String, String> getUpnp_sub() {
        // Returns null, not an empty map, when no sub-service types were stored. This keeps
        // "unset" apart from "set but empty".
        if (mSubServiceTypes == null) {
            return null;
        }
        // Builds a new HashMap keyed by each type's URN string. For example, a stored entry whose
        // type's URN is U and whose value is V comes out as the entry U→V, and the stored map
        // itself is left untouched.
        Map<String, String> subServiceTypes = new HashMap<>();
        for (Map.Entry<SsdpServiceType, String> entry : mSubServiceTypes.entrySet()) {
            subServiceTypes.put(entry.getKey().getUrn(), entry.getValue());
        }
        return subServiceTypes;
    }

    /**
     * スカラーサービスのリストを取得します。
     *
     * @return スカラーサービスのリスト
     */
    public List<String> getSclr_srvs() {
        // A null stored set yields null, not an empty list.
        if (mScalarServiceList == null) {
            return null;
        }

        // List order follows the iteration order of the stored set. When that set came from
        // setSclr_srvs(), it is a HashSet, so the order is not the order of the original input
        // list.
        List<String> scalarServices = new ArrayList<>();
        for (TVSScalarService service : mScalarServiceList) {
            scalarServices.add(service.getValue());
        }

        return scalarServices;
    }

    /**
     * 赤外線送信機のメーカー名を取得します。
     *
     * @return 赤外線送信機のメーカー名
     */
    public String getIrd_mfr() {
        return mIrDeviceManufacturerName;
    }

    /**
     * 赤外線送信機が接続されているかどうか
     */
    public boolean isIrd_enabled() {
        // Plain flag copy with no link to the stored UUID or input port. Any combination of
        // enabled, UUID and port can be held at once.
        return mIsConnectedIrDeviceEnabled;
    }

    /**
     * 赤外線送信機のUUIDを取得します。
     *
     * @return 赤外線送信機のUUID
     */
    public String getIrd_uuid() {
        return mConnectedIrDeviceUuid;
    }

    /**
     * テレビと赤外線送信機が接続されている入力ポートの情報を取得します。
     *
     * @return テレビと赤外線送信機が接続されている入力ポートの情報
     */
    public InputPortBean getIrd_conn_port() {
        // Converts the stored port into a fresh InputPortBean on each call, and returns null when
        // no port is stored.
        return mIrConnectedInputPort == null ? null : InputPortBean.from(mIrConnectedInputPort);
    }

    /**
     * テレビの入力情報を取得します。
     *
     * @return テレビの入力情報
     */
    public List<InputPortBean> getIn_prt() {
        // A null port list gives null. An empty list gives a new empty list, so the two cases stay
        // distinct.
        if (mInputPorts == null) {
            return null;
        }
        List<InputPortBean> inputPortBeans = new ArrayList<>();
        for (InputPorts.InputPort inputPort : mInputPorts) {
            // Each port becomes its own new InputPortBean, in the same order as the stored list.
            inputPortBeans.add(InputPortBean.from(inputPort));
        }
        return inputPortBeans;
    }

    /**
     * クライアント側のタイプを取得します。
     *
     * @return クライアント側のタイプ
     */
    public String getClnt_type() {
        // Exposes the client type by its old name string rather than the enum. setClnt_type()
        // turns a string back into a ClientType through ClientType.fromPrefs.
        return mClientType == null ? null : mClientType.getOldName();
    }

    /**
     * Wi-Fiを使用したことがあるかどうか
     */
    public boolean isWf_used() {
        return mIsWifiEverUsed;
    }

    /**
     * Wi-Fi DirectのMACアドレスを取得します。
     *
     * @return Wi-Fi DirectのMACアドレス
     */
    public String getP2p_maddr() {
        return mWifiDirectMacAddress;
    }

    /**
     * チャンネル表示設定のset対応かを取得します
     * @return set対応の場合はtrue,非対応の場合はfalse
     */
    public boolean isSet_ch_vis() {
        return mIsSetChannelVisibilitySettingsAvailable;
    }

    /**
     * チャンネル表示設定の同期対応かを取得します
     * @return 同期対応の場合はtrue,非対応の場合はfalse
     */
    public boolean isSync_ch_vis() {
        return mIsSyncChannelVisibilitySettingsAvailable;
    }

    /**
     * リモコンタイプを取得します
     * @return リモコンタイプ
     */
    public String getTv_rmt_type() {
        return mDtvRemoteType;
    }

    /**
     * モデルの説明を取得します
     * @return モデルの説明
     */
    public String getMdl_desc() {
        return mModelDescription;
    }

    /**
     * pvrコントロール対応かを取得します
     * @return 対応の場合true,非対応の場合false
     */
    public boolean isPvr_ctrl() {
        return mIsPvrControl;
    }

    /**
     * AVビデオのライブチューナーか否かを取得します
     * @return ライブチューナーの場合はtrue,そうでない場合はfalse
     */
    public boolean isLive_tuner() {
        return mIsAvVideoLiveTuner;
    }

    /**
     * AVビデオの自動同期か否かを取得します
     * @return 自動同期の場合はtrue,そうでない場合はfalse
     */
    public boolean isVd_auto_sync() {
        return mIsAvVideoAutoSync;
    }

    /**
     * テレパスデバイスIDを取得します
     * @return テレパスデバイスID
     */
    public String getTp_id() {
        return mTelepathyDeviceId;
    }

    /**
     * テレパス対応端末か否かを取得します
     * @return テレパス対応の場合はtrue、非対応の場合はfalse
     */
    public boolean isTp_sprt() {
        return mIsTelepathySupported;
    }

    /**
     * 相手端末に送信のフラグを取得します
     * @return 相手端末に送信可能な場合はtrue、不可能な場合はfalse
     */
    public boolean isXfer() {
        return mIsTransferAvailable;
    }

    /**
     * 最終のRA有効期限チェック日時を取得します
     */
    public long getLst_exp_chk() {
        return mLastRemoteAccessExpireCheckDate;
    }

    /**
     * RA登録Port番号を取得します。
     */
    public int getRa_port() {
        return mRaRegisterPort;
    }

    /**
     * XSRS setup情報のレコーダIDを取得します。
     */
    public String getRcdr_id() {
        return mXsrsSetupInfoRecorderId;
    }

    /**
     * UxPF sbras登録用のdevice Typeを取得します。
     */
    public String getUxpf_dt() {
        return mMetaUxDeviceType;
    }

    /**
     * UxPF sbras登録用のdevice IDを取得します。
     */
    public String getUxpf_did() {
        return mDeviceId;
    }

    /**
     * CT録画リストID.
     */
    public String getCt_rec_id() {
        return mChanToruRecorderId;
    }

    /**
     * RA登録プレイヤー名の一覧.
     */
    public Set<String> getDtcp_plyr() {

        if (mRARegisteredPlayers == null) {
            return null;
        }

        // Collects player names into a HashSet. If two stored players report the same name, only
        // one copy of that name is returned.
        Set<String> players = new HashSet<String>();
        for (DtcpPlayer player : mRARegisteredPlayers) {
            players.add(player.getPlayerName());
        }

        return players;
    }

    /**
     * 録画リストのデータバージョン
     */
    public int getRec_data_ver() {
        return mRecordingListDataVersion;
    }

    /**
     * IPでRA登録されているかを取得します。
     * @return true:IP登録, false:UUID登録
     */
    public boolean isIp_reg() {
        return mIsRegisteredByIP;
    }

    /**
     * dd_url.
     */
    public String getDd_url() {
        return mDeviceDescriptionUrl;
    }

    /**
     * dial_p.
     */
    public String getDial_p() {
        return mDialDescriptionPath;
    }

    /**
     * tp_capa.
     */
    public Map<String, String> getTp_capa() {
        // Returns null when no capability map is stored, and otherwise a new map keyed by each
        // capability's value string.
        if (mTelepathyDeviceCapabilityMap == null) {
            return null;
        }
        Map<String, String> tpCapaMap = new HashMap<>();
        for (Map.Entry<DeviceCapability, String> entry : mTelepathyDeviceCapabilityMap.entrySet()) {
            tpCapaMap.put(entry.getKey().getValue(), entry.getValue());
        }
        return tpCapaMap;
    }

    /**
     * 端末に対応する転送先情報.
     */
    public Set<String> getDest() {
        // Hands back the stored set itself, not a copy. Adding to or removing from the result
        // changes this bean's state.
        return mDestinationSet;
    }

    /**
     * 画質の一覧.
     */
    public Set<String> getQty() {
        // Returns the stored set directly, like getDest(), so changes made by the caller show up
        // in the bean.
        return mQualitySet;
    }

    /**
     * スカラーのセッションID.
     */
    public String getSclr_sess_id() {
        return mScalarSessionId;
    }

    /**
     * hdd_rmng.
     */
    public int getHdd_rmng() {
        // The main HDD sizes are plain ints copied in by from() or set one by one. No method here
        // checks that remaining is at most total.
        return mRecMainHddRemainSize;
    }

    /**
     * hdd_ttl.
     */
    public int getHdd_ttl() {
        return mRecMainHddTotalSize;
    }

    /**
     * hdd_rec_rmng.
     */
    public int getHdd_rec_rmng() {
        return mRecMainHddRecordableRemainSize;
    }

    /**
     * ext_mnt.
     */
    public boolean isExt_mnt() {
        return mRecIsUsbHddMounted;
    }

    /**
     * ext_rmng.
     */
    public int getExt_rmng() {
        return mRecUsbHddRemainSize;
    }

    /**
     * ext_ttl.
     */
    public int getExt_ttl() {
        return mRecUsbHddTotalSize;
    }

    /**
     * ext_rec_rmng.
     */
    public int getExt_rec_rmng() {
        return mRecUsbHddRecordableRemainSize;
    }

    /**
     * リモートアクセス期限(ミリ秒値).
     */
    public long getRa_exp() {
        // Two separate expiry values are kept. This one and getRa_exp_date() each read their own
        // field and are never derived from each other.
        return mRemoteAccessExpireTimeInMillis;
    }

    /**
     * リモートアクセス期限（日付）.
     */
    public long getRa_exp_date() {
        return mRemoteAccessExpireDateTimeInMillis;
    }

    /**
     * リージョン情報.
     */
    public RegionCode getRegion() {
        // Unlike the device type, area and region are returned as enum values and accepted as such
        // by setArea() and setRegion(), with no string conversion.
        return mRegion;
    }

    /**
     * RA登録されているデバイスから見てRemoteREC利用可能かどうかを返します。
     */
    public boolean isRmt_rec_reg() {
        return mIsRemoteRecRegistered;
    }

    /**
     * RA登録されているデバイスから見てRemotePlay利用可能かどうかを返します。
     */
    public boolean isRmt_play_reg() {
        return mIsRemotePlayRegistered;
    }

    /**
     * RA登録されているデバイスのRemotePlay登録日時を返します。
     */
    public long getRmt_play_reg_date() {
        return mRemotePlayRegisteredDateTimeInMillis;
    }

    /**
     * GCM Registration IDをBase64文字列で返します。
     */
    public String getGcm_reg_id() {
        // Returns null when no ID is stored, so no encoding runs on a missing array.
        if (mGcmRegistrationId == null) {
            return null;
        }
        // Encodes with NO_WRAP, so the text has no line breaks. For example, the bytes 0x01 0x02
        // 0x03 come out as "AQID", and setGcm_reg_id("AQID") decodes back to those three bytes.
        return Base64.encodeToString(mGcmRegistrationId, Base64.NO_WRAP);
    }

    /**
     * recording_support状態かどうかを返します。
     */
    public boolean isRec_sprt() {
        return mIsRecordingSupported;
    }

    /**
     * reminder_support状態かを返します。
     */
    public boolean isRem_sprt() {
        return mIsReminderSupported;
    }

    /**
     * 最後に接続したアクセスポイントのBSSIDを返します。
     */
    public String getWf_bss_id() {
        return mLastConnectedWifiBssId;
    }

    /**
     * 最後に接続したアクセスポイントのSSIDを返します。
     */
    public String getWf_ssid() {
        return mLastConnectedWifiSsId;
    }

    /**
     * 録画での繰り返し対応を調べるAPIです。supported_rec_repeat_types.
     */
    public Set<String> getSupported_rec_repeat_types() {
        // Returns the stored set itself. It is null until from() or a non-null
        // setSupported_rec_repeat_types() call fills it.
        return mSupportedRecRepeatTypes;
    }

    /**
     * WOLの状態を返却します。
     *
     */
    public boolean isWol_tnd_on() {
        return mIsWOLTurnedON;
    }

    /**
     * ステータスの状態を返却します。
     *
     */
    @Nullable
    public Integer getStatus() {
        return mStatus;
    }

    /**
     * 4Kサポートの状態を返却します。
     *
     */
    public boolean is4KSupported() {
        return mIs4KSupported;
    }

    /**
     * product_nameを返却します。
     */
    public String getSbras_product_name() {
        return mProductName;
    }

    /**
     * migration状態を返却します。
     *
     */
    public int getMigration_flag() {
        // Unboxes the enum to its int value with getValue(). This throws NullPointerException if
        // the field holds null.
        return mMigrationFlag.getValue();
    }

    /**
     * A null argument is ignored and the earlier icon is kept. Otherwise the bean is converted
     * through DeviceIcon.fromBean and replaces the stored icon.
     */
    public void setIcon(IconInfoBean iconInfoBean) {
        if (iconInfoBean != null) {
            mIconInfo = DeviceIcon.fromBean(iconInfoBean);
        }
    }

    /**
     * The list must not be null, because the loop would throw NullPointerException. An empty list
     * replaces the stored ports with an empty list.
     */
    public void setIn_prt(List<InputPortBean> inputPortBeans) {
        List<InputPorts.InputPort> inputPorts = new ArrayList<>();
        for (InputPortBean inputPortBean : inputPortBeans) {
            // Each bean is converted back with InputPort.fromBean, keeping the caller's order.
            inputPorts.add(InputPorts.InputPort.fromBean(inputPortBean));
        }
        this.mInputPorts = inputPorts;
    }

    /**
     * Needs a non-null map. A null argument makes entrySet() throw before anything is stored.
     */
    public void setUpnp_sub(Map<String, String> upnpSub) {
        Map<SsdpServiceType, String> map = new HashMap<>();
        for (Map.Entry<String, String> entry : upnpSub.entrySet()) {
            // Each URN key is turned back into its SsdpServiceType through getByUrn. Two URNs that
            // resolve to the same type would leave only the last one iterated.
            map.put(SsdpServiceType.getByUrn(entry.getKey()), entry.getValue());
        }
        // Replaces the whole stored map in one step, after every entry has been converted.
        mSubServiceTypes = map;
    }

    public void setSclr_srvs(List<String> scalar) {
        // A null list leaves the stored services unchanged instead of clearing them.
        if (scalar != null) {
            Set<TVSScalarService> scalarServices = new HashSet<>();
            for (String service : scalar) {
                // Each value string is mapped through TVSScalarService.getFromValue. Duplicate
                // values collapse into one set entry, so ["a","a"] stores a single service.
                scalarServices.add(TVSScalarService.getFromValue(service));
            }
            this.mScalarServiceList = scalarServices;
        }
    }

    public void setIrd_conn_port(InputPortBean irdConnPort) {
        if (irdConnPort != null) {
            mIrConnectedInputPort = InputPorts.InputPort.fromBean(irdConnPort);
        }
    }

    public void setClnt_type(String clntType) {
        // No null check here. The string goes straight to ClientType.fromPrefs, and whatever that
        // returns becomes the stored type.
        mClientType = ClientType.fromPrefs(clntType);
    }

    /**
     * Needs a non-null map. The new map is assigned only after the loop, so a failure partway
     * leaves the old capability map in place.
     */
    public void setTp_capa(Map<String, String> tpCapa) {
        Map<DeviceCapability, String> capa = new HashMap<>();
        for (Map.Entry<String, String> entry : tpCapa.entrySet()) {
            try {
                capa.put(DeviceCapability.getCapability(entry.getKey()), entry.getValue());
            } catch (UndefinedEnumException e) {
                throw new RuntimeException(e);
            }
        }
        mTelepathyDeviceCapabilityMap = capa;
    }

    /**
     * The list must not be null, because addAll on it throws NullPointerException. Duplicates
     * collapse, so ["a","a","b"] is stored as the set {a, b}.
     */
    public void setDest(List<String> dest) {
        Set<String> destinationSet = new HashSet<>();
        destinationSet.addAll(dest);
        this.mDestinationSet = destinationSet;
    }

    public void setQty(List<String> qty) {
        // A null list keeps the earlier quality set. A non-null list replaces it with a new
        // HashSet without duplicates.
        if (qty != null) {
            Set<String> quality = new HashSet<>();
            quality.addAll(qty);
            this.mQualitySet = quality;
        }
    }

    public void setRec_sprt(boolean isRecordingSupported) {
        mIsRecordingSupported = isRecordingSupported;
    }

    public void setRem_sprt(boolean isReminderSupported) {
        mIsReminderSupported = isReminderSupported;
    }

    public void setSupported_rec_repeat_types(List<String> supRecRepeats) {
        // Same rule as setQty: null is ignored, and otherwise duplicates collapse into a new set.
        if (supRecRepeats != null) {
            Set<String> recRepeats = new HashSet<>();
            recRepeats.addAll(supRecRepeats);
            this.mSupportedRecRepeatTypes = recRepeats;
        }
    }

    public void setWf_bss_id(String wfBssId) {
        this.mLastConnectedWifiBssId = wfBssId;
    }

    public void setWf_ssid(String wfSSId) {
        this.mLastConnectedWifiSsId = wfSSId;
    }

    /**
     * Writes the same field as set4KSupported(), so the two setters are interchangeable.
     */
    public void set4KSupport(boolean is4KSupported) {
        this.mIs4KSupported = is4KSupported;
    }

    public void set4KSupported(boolean is4KSupported) {
        this.mIs4KSupported = is4KSupported;
    }

    public void setWol_tnd_on(boolean wolTurnedOn) {
        this.mIsWOLTurnedON = wolTurnedOn;
    }

    /**
     * Accepts null, which brings getStatus() back to its unset value.
     */
    public void setStatus(@Nullable Integer status) {
        this.mStatus = status;
    }

    public void setSbras_product_name(String productName) {
        this.mProductName = productName;
    }

    /**
     * The list must not be null. Each name is mapped through DtcpPlayer.getPlayer into a HashSet,
     * so repeated names are stored once.
     */
    public void setDtcp_plyr(List<String> dtcpPlyrs) {

        Set<DtcpPlayer> players = new HashSet<DtcpPlayer>();
        for (String playerName : dtcpPlyrs) {
            players.add(DtcpPlayer.getPlayer(playerName));
        }
        // Replaces the stored players only after every name has been converted.
        this.mRARegisteredPlayers = players;
    }

    public void setUxpf_dt(String deviceType) {
        this.mMetaUxDeviceType = deviceType;
    }

    public void setExt_mnt(boolean mounted) {
        this.mRecIsUsbHddMounted = mounted;
    }

    public void setExt_rec_rmng(int recordableRemain) {
        this.mRecUsbHddRecordableRemainSize = recordableRemain;
    }

    public void setExt_rmng(int remain) {
        this.mRecUsbHddRemainSize = remain;
    }

    public void setExt_ttl(int total) {
        this.mRecUsbHddTotalSize = total;
    }

    /**
     * A null argument keeps the earlier ID instead of clearing it.
     */
    public void setGcm_reg_id(String gcmRegistrationId) {
        if (gcmRegistrationId != null) {
            // Decodes with NO_WRAP to match the getter. Android's Base64.decode throws
            // IllegalArgumentException on text that is not valid Base64, and the old bytes are
            // then kept.
            mGcmRegistrationId = Base64.decode(gcmRegistrationId, Base64.NO_WRAP);
        }
    }

    public void setHdd_rmng(int remain) {
        this.mRecMainHddRemainSize = remain;
    }

    public void setHdd_ttl(int total) {
        this.mRecMainHddTotalSize = total;
    }

    public void setHdd_rec_rmng(int totalRecordable) {
        this.mRecMainHddRecordableRemainSize = totalRecordable;
    }

    public void setCs_alias(String csAlias) {
        this.mClientSideAliasName = csAlias;
    }

    public void setSs_alias(String ssAlias) {
        this.mServerSideAliasName = ssAlias;
    }

    public void setMdl_name(String modelName) {
        this.mModelName = modelName;
    }

    public void setGen(String generation) {
        this.mGeneration = generation;
    }

    public void setDemo(boolean isDemo) {
        this.mIsDemoDevice = isDemo;
    }

    /**
     * Looks the string up through DeviceType.getType, the reverse of getD_type(), and stores
     * whatever that lookup returns.
     */
    public void setD_type(String dType) {
        this.mDeviceType = DeviceType.getType(dType);
    }

    public void setSub_rmt_type(String subRmtType) {
        this.mSubRemoteType = subRmtType;
    }

    public void setMaddr(String maddr) {
        this.mMacAddress = maddr;
    }

    public void setWol(boolean enabled) {
        this.mIsWolSupported = enabled;
    }

    public void setShare(boolean enabled) {
        this.mIsShareSupported = enabled;
    }

    public void setNoti(boolean enabled) {
        this.mIsNotificationSupported = enabled;
    }

    public void setRdis_sess(boolean enabled) {
        this.mIsRdisSessionControl = enabled;
    }


    public void setHlp_url(String hlpUrl) {
        this.mWebServiceHelpUrl = hlpUrl;
    }

    public void setHlp_ua(String hlpUa) {
        this.mWebServiceHelpUserAgent = hlpUa;
    }

    public void setIrd_mfr(String iceMfr) {
        this.mIrDeviceManufacturerName = iceMfr;
    }

    public void setIrd_enabled(boolean enabled) {
        this.mIsConnectedIrDeviceEnabled = enabled;
    }

    public void setIrd_uuid(String iceUuid) {
        this.mConnectedIrDeviceUuid = iceUuid;
    }

    public void setWf_used(boolean used) {
        this.mIsWifiEverUsed = used;
    }

    public void setP2p_maddr(String mAddr) {
        this.mWifiDirectMacAddress = mAddr;
    }

    public void setSet_ch_vis(boolean visible) {
        this.mIsSetChannelVisibilitySettingsAvailable = visible;
    }

    public void setSync_ch_vis(boolean visible) {
        this.mIsSyncChannelVisibilitySettingsAvailable = visible;
    }

    public void setTv_rmt_type(String rmtType) {
        this.mDtvRemoteType = rmtType;
    }

    public void setMdl_desc(String mdlDesc) {
        this.mModelDescription = mdlDesc;
    }

    public void setPvr_ctrl(boolean control) {
        this.mIsPvrControl = control;
    }

    public void setLive_tuner(boolean tuner) {
        this.mIsAvVideoLiveTuner = tuner;
    }

    public void setVd_auto_sync(boolean sync) {
        this.mIsAvVideoAutoSync = sync;
    }

    public void setTp_id(String tpId) {
        this.mTelepathyDeviceId = tpId;
    }

    public void setTp_sprt(boolean support) {
        this.mIsTelepathySupported = support;
    }

    public void setIp_reg(boolean register) {
        this.mIsRegisteredByIP = register;
    }

    /**
     * Can store null over the empty-string default, and getCid() will then return null.
     */
    public void setCid(String cid) {
        this.mCid = cid;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }

    public void setArea(AreaCode areaCode) {
        this.mArea = areaCode;
    }

    public void setXfer(boolean xfer) {
        this.mIsTransferAvailable = xfer;
    }

    public void setRegion(RegionCode regionCode) {
        this.mRegion = regionCode;
    }

    public void setRmt_rec_reg(boolean rmtRecReg) {
        this.mIsRemoteRecRegistered = rmtRecReg;
    }

    public void setRmt_play_reg(boolean rmtPlayReg) {
        this.mIsRemotePlayRegistered = rmtPlayReg;
    }

    public void setRmt_play_reg_date(long date) {
        this.mRemotePlayRegisteredDateTimeInMillis = date;
    }

    public void setDial_p(String dialPath) {
        this.mDialDescriptionPath = dialPath;
    }

    public void setSclr_sess_id(String sessionId) {
        this.mScalarSessionId = sessionId;
    }

    /**
     * Stored as given, with no check against the expiry values. It is the value getLst_exp_chk()
     * returns.
     */
    public void setLst_exp_chk(long check) {
        this.mLastRemoteAccessExpireCheckDate = check;
    }

    public void setRec_data_ver(int ver) {
        this.mRecordingListDataVersion = ver;
    }

    public void setUxpf_did(String uxpfDid) {
        this.mDeviceId = uxpfDid;
    }

    public void setCt_rec_id(String ctRecId) {
        this.mChanToruRecorderId = ctRecId;
    }

    public void setRcdr_id(String rcdrId) {
        this.mXsrsSetupInfoRecorderId = rcdrId;
    }

    /**
     * Any int is accepted. No range check is made on the port number.
     */
    public void setRa_port(int port) {
        this.mRaRegisterPort = port;
    }

    public void setRa_exp(long exp) {
        this.mRemoteAccessExpireTimeInMillis = exp;
    }

    public void setRa_exp_date(long date) {
        this.mRemoteAccessExpireDateTimeInMillis = date;
    }

    public void setDd_url(String url) {
        this.mDeviceDescriptionUrl = url;
    }

    /**
     * Maps the int back to an enum through MigrationFlag.get. The stored result is what
     * getMigration_flag() later dereferences.
     */
    public void setMigration_flag(int migrationFlag) {
        this.mMigrationFlag = MigrationFlag.get(migrationFlag);
    }
}
