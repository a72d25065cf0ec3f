/*
 * Decides how to tune a channel on the device named by devId and sends the request over the route
 * that device supports: infrared through the IR remote manager, UNR with IRCC keys, Scalar Web API
 * by URI or by number and signal, or XSRS through a channel lookup. tuneChannelWithOptions is the
 * main entry: it reads the favorite channel from EpgChannelCache, prefers a Scalar URI, then a
 * channel number, and asks the user for a number through ChannelNumberResponse when none is
 * stored. Scalar requests go out through requestScalarTune and requestScalarTuneNamed, whose
 * callbacks can reinitialize the device and resend. All members are static and keep no state
 * between calls.
 */
package devicecontrol;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.detail2.ProgramDisplayUtils;
import app.devices.DeviceRecordUtils;
import app.infrared.devices.ChannelNumbers;
import listener.ClientListener;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.infrared.IrStatusCode;
import com.draratro.tvsideview.common.ircc.IrccResultListener;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.common.tuning.DeviceCallback;
import com.draratro.tvsideview.common.unr.MUnrClient;
import com.draratro.tvsideview.functions.epg.detail.ReservationStatusUtils;
import com.draratro.tvsideview.ui.sequence.ChangeInputSequence;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence2;
import com.draratro.tvsideview.ui.sequence.ScalarConnectFlow;
import com.draratro.tvsideview.util.MessageUtils;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface.RemoteUiNotificationsResponseInterface;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import pinentry.DeviceErrorMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * デバイスコントロールにてチャンネル操作を行うクラス
 */
public class ChannelTuner {

    public static final String TAG = "e";

    /**
     * チャンネルを選択する.
     */
    public static void tuneChannelDefault(final RemoteUiNotificationsInterface runi, final String serviceId, final String channelNum, final String channelId, final String devId, final Context context, final DeviceCallback listener) {
        // Always asks for repeat confirmation by passing true as confirmRepeat.
        tuneChannelWithOptions(runi, serviceId, channelNum, channelId, devId, context, true, listener);
    }

    /**
     * チャンネルを選択する.
     */
    public static void tuneChannelWithOptions(final RemoteUiNotificationsInterface runi, final String serviceId, final String channelNum, final String channelId,
                                              final String devId, final Context context, final boolean confirmRepeat, final DeviceCallback listener) {

        // The favorite entry is looked up once and drives both the URI route and the fallback to a
        // stored channel number.
        EpgChannel favoriteChannel = findFavoriteChannel(context, channelId, serviceId);

        // A Scalar CoreTV with a favorite URI is tuned by URI, and channelNum is ignored. The
        // serviceId parameter of tuneScalarByUri receives devId here and is used as the device
        // uuid.
        if (isScalarCoreTvDevice(devId, context) && favoriteChannel != null && !TextUtils.isEmpty(favoriteChannel.getUri())) {
            String channelUri = favoriteChannel.getUriForScalarDevice();
            tuneScalarByUri(runi, channelUri, devId, context, confirmRepeat, listener);
            return;
        }

        //    特定のデバイスではチャンネル番号が存在しない場合がある
        if (TextUtils.isEmpty(channelNum)) {
            // With no channel number and no favorite entry, nothing is tuned and the listener is
            // not called. A stored number is used before the user is asked to type one.
            if (favoriteChannel != null) {
                if (!TextUtils.isEmpty(favoriteChannel.getChannelNum())) {
                    tuneChannelByType(runi, favoriteChannel.getChannelNum(), devId, findFavoriteBroadcastingType(context, channelId), context, confirmRepeat, listener);
                } else {
                    //チャンネル番号数字を直接入力させる
                    requestChannelNumber(context, runi, channelId, serviceId, devId, confirmRepeat, listener);
                }
            }
        } else if (isCoreTvAvailable(devId, context)) {
            // A given channel number is sent only when isCoreTvAvailable accepts the device;
            // otherwise the call ends with no feedback.
            tuneChannelByType(runi, channelNum, devId, findFavoriteBroadcastingType(context, channelId), context, confirmRepeat, listener);
        }
    }

    /**
     * チャンネルナンバーを直接指定する
     */
    public static void requestChannelNumber(Context context, RemoteUiNotificationsInterface runi, final String channelId, final String serviceId, final String devId, final boolean confirmRepeat, final DeviceCallback listener) {
        // devId fills the sourceName slot, which ChannelNumberCallback later uses as the device to
        // tune.
        RemoteUiNotificationsResponseInterface response = new ChannelNumberResponse(context, channelId, serviceId, runi, devId, confirmRepeat, listener);

        // Tuning continues in ChannelNumberResponse.onTextResult when the dialog delivers the
        // typed text.
        runi.showInfoDialog(response);
    }

    // -----------------------
    //
    // ScalarWebAPI関係のTune処理
    //
    // -----------------------

    /**
     * Scalar機器の接続初期化を行い、成功した場合に onSuccess を実行する
     */
    public static void initDeviceThenRun(final RemoteUiNotificationsInterface runi, final Context context, final String devId, final boolean confirmRepeat, final Runnable onSuccess) {

        // Only SUCCESS runs onSuccess, which the Scalar callbacks use to resend the tune. CANCEL
        // ends quietly, and every other result shows an init error message built from the result
        // and the device record of devId.
        ScalarConnectFlow.ResultListener connectListener = new ScalarConnectFlow.ResultListener() {
            @Override
            public void onComplete(DeviceInitResult result) {
                switch (result) {
                    case SUCCESS:
                        onSuccess.run();
                        break;
                    case CANCEL:
                        break;
                    default:
                        runi.showMessage(DeviceErrorMessages.getInitErrorMessage(context, result, fetchDeviceRecord(context, devId)));
                        break;
                }
            }
        };

        // confirmRepeat is handed to the connect flow unchanged.
        ScalarConnectFlow.startWithDialog(context, devId, connectListener, confirmRepeat);
    }

    /**
     * Sends a Scalar tune by number and signal only when channelNum is non-empty. An empty number
     * returns without telling runi or the listener.
     */
    public static void tuneScalarIfChannelSet(ScalarClient client, final RemoteUiNotificationsInterface runi, final String signal, String channelNum, Context context, DeviceCallback listener, final String devId, final boolean confirmRepeat) {
        if (TextUtils.isEmpty(channelNum)) {
            // no-op
        } else {
            requestScalarTuneNamed(client, runi, signal, channelNum, context, listener, devId, confirmRepeat);
        }
    }


    /**
     * Only a null URI is skipped here, so an empty string would still reach requestScalarTune.
     * tuneScalarByUri, the caller shown, already rejects empty URIs before calling this.
     */
    public static void tuneScalarIfSourceSet(ScalarClient client, final RemoteUiNotificationsInterface runi, String curChUri, Context context, DeviceCallback listener, final String devId,
                                             final boolean confirmRepeat) {
        if (curChUri == null) {
            // source not set
        } else {
            requestScalarTune(client, runi, curChUri, context, listener, devId, confirmRepeat);
        }
    }

    /**
     * channelIdからデータベースを通して向こうの持つTune対象のURIを取得する
     */
    public static String getScalarUri(String channelId, String connectedDeviceUUID, Context context) {
        // Returns null when channelId or context is null or when no favorite matches.
        // connectedDeviceUUID is used as the serviceId key of the favorite lookup.
        String ret = null;
        if (channelId != null && context != null) {
            EpgChannel epgChannel = findFavoriteChannel(context, channelId, connectedDeviceUUID);
            if (epgChannel != null) {
                ret = epgChannel.getUriForScalarDevice();
            }
        }

        return ret;
    }


    // -----------------------
    //
    // 最低限のデータベースアクセス処理
    //
    // -----------------------

    /**
     * お気に入りチャンネルのうちchannelIdが一致するチャンネルの放送種別を取得する。
     *
     * @param channelId チャンネルID
     * @return 対応するBroadcastingType。存在しない場合はnullを返す。
     */
    public static BroadcastingTypeManager.BroadcastingType findFavoriteBroadcastingType(Context context, String channelId) {
        // A null context or channelId gives null, the same as no match, so callers cannot tell
        // these cases apart.
        if (context == null || channelId == null) {
            return null;
        }

        BroadcastingTypeManager.BroadcastingType ret = null;
        // Reads the list through getFavoriteEpgChannelList, whereas findFavoriteChannel goes
        // through getFavoriteEpgChannelListFromDb.
        List<EpgChannel> epgChannelList = new EpgChannelCache(context).getFavoriteEpgChannelList();
        for (EpgChannel epgChannel : epgChannelList) {
            String favoriteChannelId = epgChannel.getChannelId();
            // Matches by exact string equality and stops at the first match, so later entries with
            // the same channelId are never examined.
            if (favoriteChannelId != null && channelId.compareTo(favoriteChannelId) == 0) {
                String bt = epgChannel.getBroadcastingType();
                if (bt == null) {
                    ret = null;
                } else {
                    // The literal text "null" is treated like a missing value: a stored type
                    // "null" yields null instead of being passed to getSignal.
                    if ("null".compareTo(bt) == 0) {
                        ret = null;
                    } else {
                        ret = BroadcastingTypeManager.BroadcastingType.getSignal(bt);
                    }
                }

                break;
            }
        }
        return ret;
    }

    /**
     * お気に入りチャンネル一覧(DB)からchannelIdとserviceIdに一致するEpgChannelを取得する。
     *
     * @param channelId 操作対象のチャンネルID
     * @return 対象となるEpgChannelを返す。存在しない場合はnullを返す。
     */
    public static EpgChannel findFavoriteChannel(Context context, String channelId, String serviceId) {
        // Only the context is checked; a null channelId or serviceId is passed to getEpgChannel as
        // it is.
        if (context == null) {
            return null;
        }
        EpgChannel epgChannel;
        epgChannel = new EpgChannelCache(context).getFavoriteEpgChannelListFromDb().getEpgChannel(channelId, serviceId);
        return epgChannel;
    }

    /**
     * channelIdから数値を取得する
     *
     * @param channelId : channelId
     */
    public static int getEpgChannelIndex(String channelId) {

        // Parsing is delegated to ReservationStatusUtils.parseChannelNumber, and its result is
        // returned unchanged.
        int index = ReservationStatusUtils.parseChannelNumber(channelId);

        return index;
    }

    /**
     * Shared lookup by uuid for most record checks in this class. Callers here treat a null result
     * as an unknown device and stop.
     */
    public static DeviceRecord fetchDeviceRecord(Context context, String devId) {

        return DeviceRecordUtils.findRecordByUuid(context, devId);
    }


    /**
     * Picks the protocol value logged for a tune. It returns CHANNEL_URI for a Scalar CoreTV whose
     * favorite has a URI, CHANNEL_NUM for the record types checked below, and null when the
     * favorite, the record or a matching type is missing. Unlike the other helpers, it throws
     * IllegalArgumentException on a null context.
     */
    public static ActionLogUtil.TuneProtocol getTuneLogInformation(String channelId, String serviceId, String devId, Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }

        // EpgChannelを取得
        EpgChannel appChannel = ChannelTuner.findFavoriteChannel(context, channelId, serviceId);

        if (appChannel == null) {
            return null;
        }

        // Scalar の CoreTV で URI がある場合
        if (ChannelTuner.isScalarCoreTvDevice(devId, context) && TextUtils.isEmpty(appChannel.getUri()) == false) {
            return ActionLogUtil.TuneProtocol.CHANNEL_URI;
        }

        DeviceRecord record = fetchDeviceRecord(context, devId);
        if (record == null) {
            return null;
        }

        // A CoreTV major type counts regardless of client type, while an XSRS client type counts
        // regardless of major type.
        if (record.getClientType() == ClientType.DEDICATED_IR || (record.getDeviceType().getMajorType() == MajorDeviceType.CORETV)) {
            return ActionLogUtil.TuneProtocol.CHANNEL_NUM;
        } else if (ClientType.DEDICATED_XSRS == record.getClientType()) {
            return ActionLogUtil.TuneProtocol.CHANNEL_NUM;
        } else {
            return null;
        }
    }


    // ========================
    // 以下Coretv関係のメソッド



    /**
     * そもそも端末上にCoreTVがあるかどうか判定する。
     */
    public static boolean hasAnyCoreTv(Context context) {
        if (context == null) {
            return false;
        }

        TvSideViewApplication tvSideViewApplication = (TvSideView) context.getApplicationContext();

        if (tvSideViewApplication == null) {
            return false;
        }

        // Any device registered in the IR data manager makes this true by itself. The remote
        // client records are scanned only when there is none.
        if (tvSideViewApplication.getDataManager().getDevices().isEmpty() == false) {
            return true;
        }

        RemoteClientManager manager = tvSideViewApplication.getRemoteClientManager();


        // Iterates over a copy of the manager's records, and only UNR or Scalar records of the
        // CoreTV major type count; XSRS and other client types never do.
        List<DeviceRecord> records = new ArrayList<DeviceRecord>(DeviceRecordUtils.getManagerRecords(manager));
        for (DeviceRecord record : records) {
            if (ClientType.DEDICATED_UNR == record.getClientType()) {
                if (MajorDeviceType.CORETV == record.getDeviceType().getMajorType()) {
                    return true;
                }
            } else if (ClientType.DEDICATED_SCALAR == record.getClientType()) {
                if (MajorDeviceType.CORETV == record.getDeviceType().getMajorType()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * CoreTvへ送信可能かどうかを判定する。
     */
    public static boolean isCoreTvAvailable(String devId, Context context) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(devId)) {
            return false;
        }

        TvSideView tvSideViewApplication = (TvSideView) context.getApplicationContext();

        // With IR active, a device registered in the IR data manager is accepted before any record
        // is read. This matches the IR route that tuneChannelByType tries first.
        if (tvSideViewApplication != null && tvSideViewApplication.isIrActivated()) {
            if (tvSideViewApplication.getDataManager().hasDevice(devId)) {
                return true;
            }
        }

        DeviceRecord record = fetchDeviceRecord(context, devId);
        if (record == null) {
            return false;
        }

        // UNR and Scalar records must be CoreTV, while any DEDICATED_XSRS record is accepted
        // whatever its major type.
        if (ClientType.DEDICATED_UNR == record.getClientType()) {
            if (MajorDeviceType.CORETV == record.getDeviceType().getMajorType()) {
                return true;
            }
        } else if (ClientType.DEDICATED_SCALAR == record.getClientType()) {
            if (MajorDeviceType.CORETV == record.getDeviceType().getMajorType()) {
                return true;
            }
        } else if (ClientType.DEDICATED_XSRS == record.getClientType()) {
            return true;
        }
        return false;
    }

    /**
     * @return 存在しない場合はfalse。ScalarのCoreTvが存在すればtrue
     */
    public static boolean hasScalarCoreTv(Context context) {
        if (context == null) {
            return false;
        }

        TvSideView app = (TvSideView) context.getApplicationContext();

        RemoteClientManager manager = app.getRemoteClientManager();
        ArrayList<DeviceRecord> records = new ArrayList<>(DeviceRecordUtils.getManagerRecords(manager));
        for (DeviceRecord record : records) {
            // IR devices are not considered here. The first DEDICATED_SCALAR record with a CoreTV
            // major type returns true.
            if (ClientType.DEDICATED_SCALAR == record.getClientType() && MajorDeviceType.CORETV == record.getDeviceType().getMajorType()) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for an existing record of devId whose client type is DEDICATED_SCALAR and whose
     * major type is CORETV. A null context, an empty devId or an unknown device gives false.
     */
    public static boolean isScalarCoreTvDevice(String devId, Context context) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(devId)) {
            return false;
        }

        DeviceRecord record = fetchDeviceRecord(context, devId);
        if (record == null) {
            return false;
        }
        return ClientType.DEDICATED_SCALAR == record.getClientType() && MajorDeviceType.CORETV.equals(record.getDeviceType().getMajorType());
    }

    /**
     * @return 存在しない場合はfalse。XSRS対応機器が存在すればtrue
     */
    public static boolean hasXsrsDevice(Context context) {
        if (context == null) {
            return false;
        }

        TvSideView app = (TvSideView) context.getApplicationContext();

        // Records are fetched by the XSRS protocol and then also filtered on the DEDICATED_XSRS
        // client type; the first match returns true.
        ArrayList<DeviceRecord> records = new ArrayList<DeviceRecord>(app.getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.XSRS));
        for (DeviceRecord record : records) {
            if (ClientType.DEDICATED_XSRS == record.getClientType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * serviceId is used as the device uuid for the record and client lookups. A missing argument,
     * an unknown record, a non-Scalar client, no client or a lookup exception each return silently
     * without calling the listener.
     */
    public static void tuneScalarByUri(final RemoteUiNotificationsInterface runi, final String channelUri, final String serviceId, final Context context, final boolean confirmRepeat, final DeviceCallback listener) {

        if (context == null || TextUtils.isEmpty(channelUri) || TextUtils.isEmpty(serviceId)) {
            return;
        }

        DeviceRecord record = fetchDeviceRecord(context, serviceId);
        if (record == null) {
            return;
        }


        TvSideViewApplication tvsidApp = (TvSideView) context.getApplicationContext();
        if (tvsidApp == null) {
            return;
        }

        if (ClientType.DEDICATED_SCALAR == record.getClientType()) {
            ScalarClient client;
            try {
                client = tvsidApp.getRemoteClientManager().getScalarClient(record.getUuid());
                if (client == null) {
                    return;
                }
            } catch (RemoteClientManager.ClientTypeException e) {
                return;
            } catch (IllegalArgumentException e2) {
                return;
            }

            try {
                client.isConnected();
                // Only a client that reports itself connected is tuned; otherwise nothing is sent.
                // A ClientTypeException from isConnected is swallowed the same way.
                if (client.isConnected()) {
                    tuneScalarIfSourceSet(client, runi, channelUri, context, listener, serviceId, confirmRepeat);
                }
            } catch (RemoteClientManager.ClientTypeException e) {
                // 接続状態が取得できない場合は何もしない
            }
        }
    }

    /**
     * Tries the IR route first when IR is active and the device is in the IR data manager.
     * Otherwise it reads the device record and tunes over UNR or Scalar for a CoreTV. type may be
     * null: that skips the IR channel check and leaves the Scalar signal null.
     */
    public static void tuneChannelByType(final RemoteUiNotificationsInterface runi, final String channelNum, final String devId, final BroadcastingTypeManager.BroadcastingType type, final Context context, final boolean confirmRepeat, final DeviceCallback listener) {

        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(devId)) {
            return;
        }

        TvSideView tvSideViewApplication = (TvSideView) context.getApplicationContext();
        if (tvSideViewApplication == null) {
            return;
        }

        if (tvSideViewApplication.isIrActivated() && tvSideViewApplication.getDataManager().hasDevice(devId)) {

            // typeがnullではなくかつchannelNumが対象チャンネルではない場合、エラーを吐いて次へ行かせないようにする。
            if (type != null) {

                if (!ChannelNumbers.isValidChannel(channelNum, type)) {

                    // Without a listener, an invalid number is dropped silently.
                    if (listener == null) {
                        return;
                    }
                    listener.onInfraredError(IrStatusCode.ERROR_JP_NO_PRIMAL_CHANNEL, context);
                    return;

                }
            }

            // 視聴
            TvSideView tvSideView = (TvSideView) context.getApplicationContext();
            tvSideView.getIrRemoteManager().tuneByChannelNum(channelNum, type, devId);

            // The record is found with the application as context and handed to
            // ChangeInputSequence. The cast below means context must be a FragmentActivity on this
            // route.
            DeviceRecord record = DeviceRecordUtils.findRecordByUuid(tvSideViewApplication, devId);
            // チャンネル変更時にデバイスの入力切替も行う
            ChangeInputSequence.start((FragmentActivity) context, record);

            // Returning here keeps the network routes from also being tried for an IR device.
            return;
        }

        DeviceRecord record = fetchDeviceRecord(context, devId);

        if (record == null) {
            return;
        }

        MajorDeviceType majorType = record.getDeviceType().getMajorType();
        ClientType clientType = record.getClientType();


        // Only UNR and Scalar CoreTV records are tuned below. Any other record falls through and
        // nothing is sent, including a DEDICATED_XSRS one, even though isCoreTvAvailable accepts
        // it.
        if (ClientType.DEDICATED_UNR == clientType && MajorDeviceType.CORETV == majorType) {
            // ------------------
            //
            // UNR経由のTune
            //
            // ------------------
            MUnrClient client;

            try {
                // A missing client or a ClientTypeException ends the call without reporting to the
                // listener.
                client = tvSideViewApplication.getRemoteClientManager().getUnrClient(record.getUuid());
                if (client == null) {
                    return;
                }
            } catch (RemoteClientManager.ClientTypeException e) {
                return;
            }

            try {
                client.isConnected();
                // Keys are sent only over a client that reports itself connected.
                if (client.isConnected()) {

                    if (listener != null) {
                        // The IRCC result listener made by the DeviceCallback is attached before
                        // the key is sent, so it is in place when the device answers. A null from
                        // createIrccCommand skips this step.
                        IrccResultListener irccListener = listener.createIrccCommand(client);
                        if (irccListener != null) {
                            //ここでAddListenerに登録し、受信後に処理を飛ばす。
                            client.addListener(irccListener);
                        }
                    }
                    // A null type is passed to getSwitchKey as it is.
                    client.sendIrccKey(channelNum, BroadcastingTypeManager.getSwitchKey(type));
                }
            } catch (RemoteClientManager.ClientTypeException e) {
                // 接続状態が取得できない場合は何もしない
            }
        } else if (ClientType.DEDICATED_SCALAR == clientType && MajorDeviceType.CORETV == majorType) {
            // ------------------
            //
            // ScalarWebAPI経由のTune
            //
            // ------------------
            ScalarClient client;
            // clientを取得
            try {
                // Same lookup as on the UNR route, but an IllegalArgumentException from
                // getScalarClient is also treated as having no client.
                client = tvSideViewApplication.getRemoteClientManager().getScalarClient(record.getUuid());
                if (client == null) {
                    return;
                }
            } catch (RemoteClientManager.ClientTypeException e) {
                return;
            } catch (IllegalArgumentException e2) {
                return;
            }

            // 接続後の動作
            try {
                client.isConnected();
                if (client.isConnected()) {

                    if (listener != null) {
                        // As on the UNR route, the IRCC result listener is attached before any
                        // request goes out.
                        IrccResultListener irccListener = listener.createIrccCommand(client);
                        if (irccListener != null) {
                            //ここでAddListenerに登録し、受信後に処理を飛ばす。
                            client.addListener(irccListener);
                        }
                    }

                    // A null type leaves signal null, and playBroadcast receives that null.
                    String signal = null;
                    if (type != null) {
                        signal = type.getScalarSignalStr();
                    }


                    // Devices that support playTvContent get a direct playBroadcast by number and
                    // signal. Others go through DeviceConnectSequence2, which receives the type
                    // itself instead of a signal string.
                    if (client.getAvContentService().supportsPlayTvContent()) {
                        tuneScalarIfChannelSet(client, runi, signal, channelNum, context, listener, devId, confirmRepeat);
                    } else {
                        DeviceConnectSequence2.start(context, client, record, channelNum, type, runi);
                    }

                }
            } catch (RemoteClientManager.ClientTypeException e) {
                // 接続状態が取得できない場合は何もしない
            }
        }
    }


    /**
     * Gets the XsrsClient for devId and asks the lookup, the common.tuning ChannelTuner rather
     * than this class, to find the channel for serviceId. XsrsTuneCallback then receives the
     * physical number or an error.
     */
    public static void requestXsrsSignal(FragmentActivity activity, String devId, String serviceId, com.draratro.tvsideview.common.tuning.ChannelTuner channelLookup, String channelId, DeviceCallback listener) {
        TvSideView tvSideView = (TvSideView) activity.getApplication();
        RemoteClientManager remoteClientManager = tvSideView.getRemoteClientManager();
        XsrsClient client = remoteClientManager.getXsrsClient(devId);

        channelLookup.findChannelIndex(devId, serviceId, new XsrsTuneCallback(listener, client, channelLookup, channelId, activity));
    }

    public static void startXsrsTune(String channelId, String devId, FragmentActivity activity, DeviceCallback listener) {

        com.draratro.tvsideview.common.tuning.ChannelTuner channelLookup = new com.draratro.tvsideview.common.tuning.ChannelTuner(activity, channelId);
        String serviceId = ProgramDisplayUtils.getServiceIdForChannel(channelId, activity);

        // An empty serviceId from ProgramDisplayUtils shows a message resource and stops without
        // calling the listener.
        if (TextUtils.isEmpty(serviceId)) {
            MessageUtils.showMessageResource(activity, R.string.IDMR_TEXT_SORRY_FOR_TEMPORARY_INCONVENIENCE);
            return;
        }

        requestXsrsSignal(activity, devId, serviceId, channelLookup, channelId, listener);
    }

    /**
     * Plays the channel URI. ScalarTuneCallback keeps every argument, so a 40005 status can
     * reinitialize the device and call this method again with the same values.
     */
    public static void requestScalarTune(final ScalarClient client, final RemoteUiNotificationsInterface runi, String uri, Context context, DeviceCallback listener, final String devId,
                                         final boolean confirmRepeat) {

        ClientListener contentListener = new ScalarTuneCallback(runi, context, devId, confirmRepeat, client, uri, listener);
        client.getAvContentService().playContent(uri, contentListener);
    }

    /**
     * Works like requestScalarTune but tunes by number and signal through playBroadcast, which
     * takes the number first and the signal second.
     */
    public static void requestScalarTuneNamed(final ScalarClient client, final RemoteUiNotificationsInterface runi, final String signal, final String channelNum, final Context context,
                                              final DeviceCallback listener, final String devId, final boolean confirmRepeat) {

        ClientListener contentListener = new ScalarNamedTuneCallback(runi, context, devId, confirmRepeat, client, signal, channelNum, listener);

        client.getAvContentService().playBroadcast(channelNum, signal, contentListener);
    }

}
