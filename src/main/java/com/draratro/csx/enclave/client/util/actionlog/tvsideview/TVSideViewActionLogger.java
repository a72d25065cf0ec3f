package com.draratro.csx.enclave.client.util.actionlog.tvsideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.NetworkType;
import com.draratro.csx.bda.format.actionlog.UidType;
import com.draratro.csx.bda.format.actionlog.content.AdContent;
import com.draratro.csx.bda.format.actionlog.content.AxelSpringerContent;
import com.draratro.csx.bda.format.actionlog.content.ChapterContent;
import com.draratro.csx.bda.format.actionlog.content.DeviceContent;
import com.draratro.csx.bda.format.actionlog.content.DiscContent;
import com.draratro.csx.bda.format.actionlog.content.ErrorInfoContent;
import com.draratro.csx.bda.format.actionlog.content.EventContent;
import com.draratro.csx.bda.format.actionlog.content.MediaContent;
import com.draratro.csx.bda.format.actionlog.content.ProgramCdnContent;
import com.draratro.csx.bda.format.actionlog.content.ReportInfoContent;
import com.draratro.csx.bda.format.actionlog.content.ScreenContent;
import com.draratro.csx.bda.format.actionlog.content.SettingContent;
import com.draratro.csx.bda.format.actionlog.content.TvProgramContent;
import com.draratro.csx.bda.format.actionlog.content.WebPageContent;
import com.draratro.csx.bda.format.actionlog.tv.TvServiceInfo;
import com.draratro.csx.bda.format.actionlog.tv.action.TuneProtocol;
import com.draratro.csx.bda.format.actionlog.tv.action.TvChooseAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvDetailedPlacement;
import com.draratro.csx.bda.format.actionlog.tv.action.TvLinkAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayContentAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvReserveActionBase;
import com.draratro.csx.bda.format.actionlog.tv.action.TvShareAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvSignUpAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvTransferAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvWatchAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvProgramContentInfo;
import com.draratro.csx.bda.format.actionlog.tvs.ActionLog;
import com.draratro.csx.bda.format.actionlog.tvs.TvsChooseAdContent;
import com.draratro.csx.bda.format.actionlog.tvs.TvsChooseAxelSpringerContent;
import com.draratro.csx.bda.format.actionlog.tvs.TvsChooseItemFromCSS;
import com.draratro.csx.bda.format.actionlog.tvs.TvsChooseVideo;
import com.draratro.csx.bda.format.actionlog.tvs.TvsChooseWebPage;
import com.draratro.csx.bda.format.actionlog.tvs.TvsClick;
import com.draratro.csx.bda.format.actionlog.tvs.TvsClickAxelSpringerContent;
import com.draratro.csx.bda.format.actionlog.tvs.TvsConfigureSetting;
import com.draratro.csx.bda.format.actionlog.tvs.TvsConnectDevice;
import com.draratro.csx.bda.format.actionlog.tvs.TvsControlDevice;
import com.draratro.csx.bda.format.actionlog.tvs.TvsImpressAd;
import com.draratro.csx.bda.format.actionlog.tvs.TvsLaunch;
import com.draratro.csx.bda.format.actionlog.tvs.TvsLaunchOtherApplicationDevice;
import com.draratro.csx.bda.format.actionlog.tvs.TvsLaunchWebPage;
import com.draratro.csx.bda.format.actionlog.tvs.TvsLikeMediaContent;
import com.draratro.csx.bda.format.actionlog.tvs.TvsLinkVideo;
import com.draratro.csx.bda.format.actionlog.tvs.TvsNotifyEvent;
import com.draratro.csx.bda.format.actionlog.tvs.TvsOccurErrorInfo;
import com.draratro.csx.bda.format.actionlog.tvs.TvsPlayContentAxelSpringerContent;
import com.draratro.csx.bda.format.actionlog.tvs.TvsPlayContentChapter;
import com.draratro.csx.bda.format.actionlog.tvs.TvsPlayContentMediaContent;
import com.draratro.csx.bda.format.actionlog.tvs.TvsPlayTvProgram;
import com.draratro.csx.bda.format.actionlog.tvs.TvsPowerOffDevice;
import com.draratro.csx.bda.format.actionlog.tvs.TvsPowerOnDevice;
import com.draratro.csx.bda.format.actionlog.tvs.TvsRegisterDevice;
import com.draratro.csx.bda.format.actionlog.tvs.TvsReportDevice;
import com.draratro.csx.bda.format.actionlog.tvs.TvsReportInfo;
import com.draratro.csx.bda.format.actionlog.tvs.TvsRetrieve;
import com.draratro.csx.bda.format.actionlog.tvs.TvsSelectAxelSpringerContent;
import com.draratro.csx.bda.format.actionlog.tvs.TvsServiceInfo;
import com.draratro.csx.bda.format.actionlog.tvs.TvsShareMediaContent;
import com.draratro.csx.bda.format.actionlog.tvs.TvsStop;
import com.draratro.csx.bda.format.actionlog.tvs.TvsTerminate;
import com.draratro.csx.bda.format.actionlog.tvs.TvsUnRegisterDevice;
import com.draratro.csx.bda.format.actionlog.tvs.TvsViewScreen;
import com.draratro.csx.bda.format.actionlog.tvs.TvsWatchMediaContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsChooseFromCSSAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsClickAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsConfigureAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsControlAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsImpressAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsLaunchAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsLaunchOtherApplicationAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsLikeCdnAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsNotifyAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsOccurAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsRegisterAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsReportAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsRetrieveAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsSelectAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsStopAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsTerminateAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsViewAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsAdContentInfo;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsAxelSpringerContentInfo;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsDeviceContentInfo;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsDiscContentInfo;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsErrorInfoContentInfo;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsEventContentInfo;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsMediaContentInfo;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsProgramCdnContentInfo;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsSettingContentInfo;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsVideoContent;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsWebPageContentInfo;
import com.draratro.csx.bda.format.actionlog.v12.ActionLogV12;
import com.draratro.csx.bda.format.actionlog.validator.ActionLogValidateException;
import com.draratro.csx.bda.format.actionlog.validator.ActionLogValidator;
import com.draratro.csx.enclave.client.IEnclaveWrapper;
import com.draratro.csx.enclave.client.consolelog.Log;
import com.draratro.csx.enclave.client.util.actionlog.Util;
import com.draratro.csx.enclave.client.util.actionlog.tv.LikeFlag;
import com.draratro.csx.enclave.client.util.actionlog.tv.ReservationFlag;
import com.draratro.csx.enclave.client.util.actionlog.tv.TvActionLogger;
import com.draratro.csx.enclave.client.util.actionlog.tv.content.KeywordBase;
import com.draratro.csx.enclave.client.util.actionlog.tv.content.ServiceContentBase;
import com.draratro.csx.enclave.client.util.actionlog.tv.content.SignalBase;
import com.draratro.csx.enclave.client.util.actionlog.tv.content.TvProgramBase;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.action.StopParam;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.adid.AdIdInfo;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.adid.AdIdManager;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.Ad;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.AxelSpringer;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.Chapter;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.Device;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.Disc;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.ErrorInfo;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.Keyword;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.Media;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.Program;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.RecommendedParam;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.RecordedParam;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.ReportInfo;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.Screen;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.ServiceContent;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.Setting;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.TvProgram;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.content.WebPage;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.threadutil.LogUtilCallback;
import com.draratro.csx.enclave.client.util.actionlog.tvsideview.threadutil.ResultEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import org.json.JSONException;
import org.json.JSONObject;

public class TVSideViewActionLogger {

    private static final String TAG = TVSideViewActionLogger.class.getSimpleName();

    private final ActionLogger logger;

    private Long notifyTimeStamp;

    private Integer notifyTimeZoneRawOffset;

    private TVSideViewActionLogger() {
        logger = new ActionLogger();
    }

    private static final TVSideViewActionLogger instance = new TVSideViewActionLogger();

    /**
     * Executes AsyncTask.
     *
     * @param callback The callback to be invoked after send-data, without
     *            regard to its result. Passing null will be ignored.
     * @return return code
     */
    private int invokeAsyncTask(final LogUtilCallback callback, final TVActionLoggerAPI api, final Object... obj) {

        // The task keeps references to api, obj and callback and reads them only when
        // doInBackground runs, not when this method returns. A caller that changes a passed
        // object, list or Device after the call, but before the task runs, changes what gets
        // logged.
        final AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {

                // This runs on the AsyncTask worker thread. dispatchTvActionLogger takes the same
                // monitor as the synchronized public entry points. The send result becomes only the task's own
                // result. No onPostExecute reads it, so it never reaches the caller.
                final int ret = dispatchTvActionLogger(api, obj);

                // The callback fires after the dispatch returns, whatever its result, and on the
                // worker thread. A callback that touches UI has to post back to the main thread
                // itself.
                if (callback != null) {
                    final ResultEvent event = new ResultEvent();
                    event.setErrorStatus(ret);
                    callback.onFinish(event);
                }

                return ret;
            }
        };

        // execute() with no executor argument uses AsyncTask's default executor. The log is handed
        // off here and this method does not wait for it.
        task.execute();

        // Always 0, meaning only that the task was queued. Parameter failures are reported by the
        // callers before this point, and send failures are not reported to the caller at all.
        return 0;
    }

    /**
     * Unpacks obj by position and forwards it to the matching logger method. The casts and indexes
     * in each case must match the order in which the calling public method packed its varargs. A
     * mismatch is thrown as ClassCastException or ArrayIndexOutOfBoundsException on the worker
     * thread, not at the call site. An api value without a case here leaves ret at 0 and logs
     * nothing.
     */
    final synchronized int dispatchTvActionLogger(final TVActionLoggerAPI api, final Object... obj) {

        int ret = 0;

        switch (api) {
            case DEEP_LINK:
                ret = logger.deeplink((String) obj[0], (String) obj[1], (String) obj[2], (ServiceContentBase) obj[3]);
                break;
            case PLAYOUT_SERVICE_CONTENT:
                ret = logger.playoutServiceContent((String) obj[0], (String) obj[1], (String) obj[2], (String) obj[3],
                        (UidType) obj[4], (String) obj[5], (String) obj[6], (ServiceContentBase) obj[7]);
                break;
            case PLAYOUT_PROGRAM:
                ret = logger.playoutProgram((String) obj[0], (String) obj[1], (String) obj[2], (String) obj[3],
                        (UidType) obj[4], (String) obj[5], (String) obj[6], (TuneProtocol) obj[7],
                        (TvProgramBase) obj[8]);
                break;
            case ALARM_PROGRAM:
                ret = logger.alarmProgram((String) obj[0], (ReservationFlag) obj[1], (String) obj[2], (UidType) obj[3],
                        (String) obj[4], (String) obj[5], (String) obj[6], (TvReserveActionBase.AccessNetworkType) obj[7],
                        (TvProgramBase) obj[8]);
                break;
            case RECORD_RESERVATION:
                ret = logger.recordReservation((String) obj[0], (ReservationFlag) obj[1], (String) obj[2],
                        (UidType) obj[3], (String) obj[4], (String) obj[5], (String) obj[6],
                        (TvReserveActionBase.AccessNetworkType) obj[7], (TvProgramBase) obj[8]);
                break;
            case CHOOSE_CAST:
                ret = logger.chooseCast((String) obj[0], (String) obj[1]);
                break;
            case CHOOSE_SERVICE_CONTENT:
                ret = logger.chooseServiceContent((String) obj[0], (String) obj[1], (String) obj[2],
                        (ServiceContentBase) obj[3]);
                break;
            case CHOOSE_PROGRAM:
                ret = logger.chooseProgram((String) obj[0], (String) obj[1], (String) obj[2], (TvProgramBase) obj[3]);
                break;
            case SEARCH_KEYWORD:
                ret = logger.searchKeyword((String) obj[0], (KeywordBase) obj[1], (TvProgramBase) obj[2]);
                break;
            case TRANSFER_RECORD_PROGRAM:
                ret = logger.transferRecordedProgram((String) obj[0], (String) obj[1], (UidType) obj[2],
                        (TvTransferAction.TransferFlag) obj[3], (String) obj[4], (TvProgramBase) obj[5]);
                break;
            case LIKE_PROGRAM:
                ret = logger.likeProgram((String) obj[0], (LikeFlag) obj[1], (TvProgramBase) obj[2]);
                break;
            case LIKE_CAST:
                ret = logger.likeCast((String) obj[0], (LikeFlag) obj[1], (String) obj[2]);
                break;
            case LIKE_SERVICE_CONTENT:
                ret = logger.likeServiceContent((String) obj[0], (LikeFlag) obj[1], (ServiceContentBase) obj[2]);
                break;
            case DISPLAY_PROGRAMS:
                // The list built in displayPrograms holds only TvProgram entries, so this
                // unchecked cast holds for every element.
                ret = logger.displayPrograms((String) obj[0], (List<TvProgramBase>) obj[1]);
                break;
            case SHARE_PROGRAM:
                ret = logger.shareProgram((String) obj[0], (TvShareAction.ShareType) obj[1], (TvProgramBase) obj[2]);
                break;
            case SHARE_SERVICE_CONTENT:
                ret = logger.shareServiceContent((String) obj[0], (TvShareAction.ShareType) obj[1],
                        (ServiceContentBase) obj[2]);
                break;
            case SHARE_CAST:
                ret = logger.shareCast((String) obj[0], (TvShareAction.ShareType) obj[1], (String) obj[2]);
                break;
            case REGISTER:
                ret = logger.register((String) obj[0], (TvSignUpAction.AccountType) obj[1],
                        (TvSignUpAction.RegisterType) obj[2]);
                break;

            // Used by every entry point that builds its ActionLog object in this class. The other
            // cases leave it to TvActionLogger to build the log from raw fields.
            case SEND_ACTIONLOG:
                // A notifyEvent time override applies to its own log only and is dropped once that
                // log has been handled.
                if (obj.length > 1) {
                    logger.setTimeStamp((Long) obj[1]);
                    logger.setTimeZoneRawOffset((Integer) obj[2]);
                }
                ret = logger.sendActionLog((ActionLog) obj[0]);
                logger.setTimeStamp(null);
                logger.setTimeZoneRawOffset(null);
                break;
        }

        return ret;
    }

    /**
     * Eagerly created singleton. All callers share one ActionLogger, and therefore one service
     * info state.
     */
    public static TVSideViewActionLogger getInstance() {
        return instance;
    }

    /**
     * Has to run before any log can be sent, because init is where osVersion is captured.
     */
    public synchronized int init(final IEnclaveWrapper iEnclaveWrapper, final Context context) {
        return logger.init(iEnclaveWrapper, context);
    }

    /**
     * The flag is read when each log is sent, so it also applies to logs already queued but not
     * yet sent.
     */
    public synchronized void enableAdId(final boolean enable) {
        logger.enableAdId(enable);
    }

    /**
     * See ActionLogger.setCommonInfo for the all-or-nothing validation and what a null argument
     * resets.
     */
    public synchronized int setCommonInfo(final CommonInfo commonInfo) {
        return logger.setCommonInfo(commonInfo);
    }

    /**
     * Writes into the current service info object, so a later setCommonInfo replaces this value.
     */
    public synchronized int setCountryCode(final String countryCode) {
        return logger.setCountryCode(countryCode);
    }

    public synchronized int setProviderId(final String providerId) {
        return logger.setProviderId(providerId);
    }

    public synchronized int setDeviceTypeList(final List<String> deviceTypeList, final List<String> deviceTypeNameList) {
        return logger.setDeviceTypeList(deviceTypeList, deviceTypeNameList);
    }

    /**
     * Reuses the validator by wrapping the two lists in a throwaway CommonInfo. It logs the
     * validator message and returns false on any violation.
     */
    private boolean validateDeviceTypeList(final List<String> deviceTypeList, final List<String> deviceTypeNameList) {

        final CommonInfo info = new CommonInfo();
        info.setDeviceTypeList(deviceTypeList);
        info.setDeviceTypeNameList(deviceTypeNameList);

        boolean ret = true;
        try {
            ActionLogValidator.validateMessageEx(info);

        } catch (final ActionLogValidateException e) {
            Log.e(TAG, e.getMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * Sets the splitmode type.
     *
     * @param splitmodeType the splitmode type
     * @return return code
     */
    public synchronized int setSplitmodeType(final String splitmodeType) {
        return logger.setSplitmodeType(splitmodeType);
    }

    /**
     * Sets the rotation type.
     *
     * @param rotationType the rotation type
     * @return return code
     */
    public synchronized int setRotationType(final String rotationType) {
        return logger.setRotationType(rotationType);
    }

    /**
     * Sets the screen id.
     *
     * @param curScreenId the current screen id
     * @param preScreenId the previous screen id
     * @return return code
     */
    public synchronized int setScreenId(final String curScreenId, final String preScreenId) {
        return logger.setScreenId(curScreenId, preScreenId);
    }

    /**
     * Sets the loggedInService.
     *
     * @param loggedInService the loggedInService list
     * @return return code
     */
    public synchronized int setLoggedInService(final List<String> loggedInService) {
        return logger.setLoggedInService(loggedInService);
    }

    /**
     * Sets the PlayServiceContent log data. (including DeepLink)
     *
     * @param placement where user operated.
     * @param screenId the screen id
     * @param startFrom the start from
     * @param outputType the output type
     * @param targetId the id of the device for reservation,
     *            If this parameter is null, DeepLink will be used.
     * @param targetName the device name for reservation
     * @param targetType the device type for reservation
     * @param content the ServiceContent obj
     * @return return code
     */
    public synchronized int playServiceContent(final Placement placement, final String screenId,
            final String startFrom, final TvPlayAction.OutputType outputType, final String targetId,
            final String targetName, final String targetType, final ServiceContent content) {
        return playServiceContent(placement, screenId, startFrom, outputType, targetId, targetName, targetType,
                content, null);
    }

    /**
     * Sets the PlayServiceContent log data. (including DeepLink)
     *
     * @param placement where user operated.
     * @param screenId the screen id
     * @param startFrom the start from
     * @param outputType the output type
     * @param targetId the id of the device for reservation,
     *            If this parameter is null, DeepLink will be used.
     * @param targetName the device name for reservation
     * @param targetType the device type for reservation
     * @param content the ServiceContent obj
     * @param callback callback
     * @return return code
     */
    public synchronized int playServiceContent(final Placement placement, final String screenId,
            final String startFrom, final TvPlayAction.OutputType outputType, final String targetId,
            final String targetName, final String targetType, final ServiceContent content,
            final LogUtilCallback callback) {

        // A null targetId selects the DEEP_LINK record. Any non-null value, even an empty one,
        // selects PLAYOUT_SERVICE_CONTENT with the id typed as DEVICE_ID.
        return targetId == null ? deeplink(placement, screenId, startFrom, content, callback) : playoutServiceContent(
                placement, screenId, startFrom, targetId, targetName, targetType, content, callback);
    }

    private int deeplink(final Placement placement, final String screenId, final String startFrom,
            final ServiceContent content, final LogUtilCallback callback) {
        return invokeAsyncTask(callback, TVActionLoggerAPI.DEEP_LINK, getPlacement(placement), screenId, startFrom,
                content);
    }

    private int playoutServiceContent(final Placement placement, final String screenId, final String startFrom,
            final String targetId, final String targetName, final String targetType, final ServiceContent content,
            final LogUtilCallback callback) {
        // UidType.DEVICE_ID is packed at position 4, where the PLAYOUT_SERVICE_CONTENT case reads
        // it.
        return invokeAsyncTask(callback, TVActionLoggerAPI.PLAYOUT_SERVICE_CONTENT, getPlacement(placement), screenId,
                startFrom, targetId, UidType.DEVICE_ID, targetName, targetType, content);
    }

    /**
     * Sets the PlayProgram Log data. (including DeepLink)
     *
     * @param placement where user operated
     * @param screenId the screen id
     * @param startFrom on which user operation program listed
     * @param outputType the output type
     * @param protocol the tune protocol
     * @param targetId the id of the device for reservation, If this parameter
     *            is null, DeepLink will be used.
     * @param targetName the device name for reservation
     * @param targetType the device type for reservation
     * @param program play program
     * @param reportInfo the reportInfo
     * @return return code
     */
    public synchronized int playProgram(final Placement placement, final String screenId, final String startFrom,
            final TvPlayAction.OutputType outputType, final TuneProtocol protocol, final String targetId,
            final String targetName, final String targetType, final TvProgram program, final ReportInfo reportInfo) {

        return playProgram(placement, screenId, startFrom, outputType, protocol, targetId, targetName, targetType,
                program, reportInfo, null);
    }

    /**
     * Sets the PlayProgram Log data. (including DeepLink)
     *
     * @param placement where user operated
     * @param screenId the screen id
     * @param startFrom on which user operation program listed
     * @param outputType the output type
     * @param protocol the tune protocol
     * @param targetId the id of the device for reservation, If this parameter
     *            is null, DeepLink will be used.
     * @param targetName the device name for reservation
     * @param targetType the device type for reservation
     * @param program play program
     * @param reportInfo the reportInfo
     * @param callback callback (using async)
     * @return return code
     */
    public synchronized int playProgram(final Placement placement, final String screenId, final String startFrom,
            final TvPlayAction.OutputType outputType, final TuneProtocol protocol, final String targetId,
            final String targetName, final String targetType, final TvProgram program, final ReportInfo reportInfo,
            final LogUtilCallback callback) {

        // Unlike playServiceContent, a null targetId here does not dispatch DEEP_LINK. It builds a
        // TvsPlayTvProgram locally and sends it through SEND_ACTIONLOG. A non-null targetId sends
        // PLAYOUT_PROGRAM, and reportInfo is not forwarded on that path.
        return targetId == null ? playProgram(placement, screenId, startFrom, outputType, protocol, program,
                reportInfo, callback) : playoutProgram(placement, screenId, startFrom, targetId, targetName,
                targetType, protocol, program, callback);
    }

    private int playProgram(final Placement placement, final String screenId, final String startFrom,
            final TvPlayAction.OutputType outputType, final TuneProtocol protocol, final TvProgram program,
            final ReportInfo reportInfo, final LogUtilCallback callback) {

        // This is the code every entry point returns when a check fails before anything is queued.
        // It is replaced only once the task has been started.
        int ret = 201392389;

        // outputType is required on this path because setPlayAction calls getValue() on it without
        // a null check.
        if (outputType == null) {
            Log.e(TAG, "parameter error (Output Type)");

        } else if (program == null) {
            Log.e(TAG, "Parameter error (program)");

        } else if (!checkTvProgram(program)) {
            // Do nothing

        } else {
            final TvsPlayTvProgram playlog = new TvsPlayTvProgram();
            setPlayAction(placement, screenId, startFrom, outputType, protocol, playlog);
            setPlayContents(program, reportInfo, playlog);

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, playlog);
        }

        return ret;
    }

    /**
     * screenId and startFrom go through setPlacement, so they are logged as the placement category
     * id and placement service id.
     */
    private void setPlayAction(final Placement placement, final String screenId, final String startFrom,
            final TvPlayAction.OutputType outputType, final TuneProtocol protocol,
            final ActionLogV12<?, TvPlayAction, ?> playlog) {

        final TvPlayAction action = new TvPlayAction();
        setPlacement(placement, screenId, startFrom, action);
        action.setOutputType(outputType.getValue());

        // The tune protocol is optional. Without it the field is left unset.
        if (protocol != null) {
            action.setTuneProtocol(protocol.getValue());
        }

        playlog.setAction(action);
    }

    /**
     * Contents holds the program first and the report info second. Either may be absent, and with
     * both null an empty Contents is still attached.
     */
    private void setPlayContents(final TvProgramBase program, final ReportInfo reportInfo,
            final TvsPlayTvProgram playlog) {

        final Contents contents = new Contents();

        if (program != null) {
            final TvProgramContent<TvProgramContentInfo> tvProgramContent = logger.createTvProgramContent(program);
            contents.add(tvProgramContent);
        }

        if (reportInfo != null) {
            final ReportInfoContent reportInfoContent = new ReportInfoContent();
            reportInfoContent.setInfo(reportInfo);
            contents.add(reportInfoContent);
        }

        playlog.setContents(contents);
    }

    /**
     * The program is validated here because the PLAYOUT_PROGRAM dispatch does not check it.
     * targetName and targetType pass through unchecked.
     */
    private int playoutProgram(final Placement placement, final String screenId, final String startFrom,
            final String targetId, final String targetName, final String targetType, final TuneProtocol protocol,
            final TvProgram program, LogUtilCallback callback) {

        int ret = 201392389;

        if (program == null) {
            Log.e(TAG, "Parameter error (program)");

        } else if (!checkTvProgram(program)) {
            // Do nothing

        } else {
            ret = invokeAsyncTask(callback, TVActionLoggerAPI.PLAYOUT_PROGRAM, getPlacement(placement), screenId,
                    startFrom, targetId, UidType.DEVICE_ID, targetName, targetType, protocol, program);
        }

        return ret;
    }

    /**
     * Sets the log data when alarmProgram is performed.
     *
     * @param placement where user operated
     * @param flag reservation flag
     * @param screenId the screen id
     * @param startFrom the start from
     * @param targetId the id of the alarm device
     * @param targetName the alarm device name
     * @param accessNetworkType the access network type
     * @param program the Program class
     * @return return code
     */
    public synchronized int alarmProgram(final Placement placement, final ReservationFlag flag, final String screenId,
            final String startFrom, final String targetId, final String targetName,
            final TvReserveActionBase.AccessNetworkType accessNetworkType, final TvProgram program) {
        return alarmProgram(placement, flag, screenId, startFrom, targetId, targetName, accessNetworkType, program,
                null);
    }

    public synchronized int alarmProgram(final Placement placement, final ReservationFlag flag, final String screenId,
            final String startFrom, final String targetId, final String targetName,
            final TvReserveActionBase.AccessNetworkType accessNetworkType, final TvProgram program,
            final LogUtilCallback callback) {

        int ret = 201392389;

        if (program == null) {
            Log.e(TAG, "Parameter error (program)");

        } else if (!checkTvProgram(program)) {
            // Do nothing
        } else {
            // The ALARM_PROGRAM packing order is placement, flag, screenId, uid type, startFrom,
            // targetId, targetName, access network type, program. The dispatcher depends on
            // exactly this order.
            ret = invokeAsyncTask(callback, TVActionLoggerAPI.ALARM_PROGRAM, getPlacement(placement), flag, screenId,
                    UidType.DEVICE_ID, startFrom, targetId, targetName, accessNetworkType, program);
        }

        return ret;
    }

    /**
     * Sets the log data when recordReservation is performed.
     *
     * @param placement where user operated
     * @param reservationFlag reservation flag
     * @param screenId the screen id
     * @param startFrom the start from
     * @param targetId the id of the reservation device
     * @param targetName the reservation device name
     * @param accessNetworkType the access network type
     * @param program the Program class
     * @return return code
     */
    public synchronized int recordReservation(final Placement placement, final ReservationFlag reservationFlag,
            final String screenId, final String startFrom, final String targetId, final String targetName,
            final TvReserveActionBase.AccessNetworkType accessNetworkType, final TvProgram program) {
        return recordReservation(placement, reservationFlag, screenId, startFrom, targetId, targetName,
                accessNetworkType, program, null);
    }

    /**
     * Sets the log data when recordReservation is performed.
     *
     * @param placement where user operated
     * @param reservationFlag reservation flag
     * @param screenId the screen id
     * @param startFrom the start from
     * @param targetId the id of the reservation device
     * @param targetName the reservation device name
     * @param accessNetworkType the access network type
     * @param program the Program class
     * @param callback callback
     * @return return code
     */
    public synchronized int recordReservation(final Placement placement, final ReservationFlag reservationFlag,
            final String screenId, final String startFrom, final String targetId, final String targetName,
            final TvReserveActionBase.AccessNetworkType accessNetworkType, final TvProgram program,
            final LogUtilCallback callback) {

        int ret = 201392389;

        if (program == null) {
            Log.e(TAG, "Parameter error (program)");

        } else if (!checkTvProgram(program)) {
            // Do nothing

        } else {
            // The RECORD_RESERVATION packing order matches ALARM_PROGRAM: placement, flag,
            // screenId, uid type, startFrom, targetId, targetName, access network type, program.
            ret = invokeAsyncTask(callback, TVActionLoggerAPI.RECORD_RESERVATION, getPlacement(placement),
                    reservationFlag, screenId, UidType.DEVICE_ID, startFrom, targetId, targetName, accessNetworkType,
                    program);
        }

        return ret;
    }

    /**
     * Sets the log data when chooseCast is performed.
     *
     * @param placement where user operated
     * @param url the url of cast
     * @return return code
     */
    public synchronized int chooseCast(final Placement placement, final String url) {
        return chooseCast(placement, url, null);
    }

    /**
     * Sets the log data when chooseCast is performed.
     *
     * @param placement where user operated
     * @param url the url of cast
     * @param callback callback
     * @return return code
     */
    public synchronized int chooseCast(final Placement placement, final String url, final LogUtilCallback callback) {
        return invokeAsyncTask(callback, TVActionLoggerAPI.CHOOSE_CAST, getPlacement(placement), url);
    }

    /**
     * Sets the log data when chooseServiceContent is performed.
     *
     * @param placement where user operated
     * @param screenId the screen id
     * @param startFrom the start from
     * @param content the ServiceContent obj
     * @return return code
     */
    public synchronized int chooseServiceContent(final Placement placement, final String screenId,
            final String startFrom, final ServiceContent content) {
        return chooseServiceContent(placement, screenId, startFrom, content, null);
    }

    /**
     * Sets the log data when chooseServiceContent is performed.
     *
     * @param placement where user operated
     * @param screenId the screen id
     * @param startFrom the start from
     * @param content the ServiceContent obj
     * @param callback callback
     * @return return code
     */
    public synchronized int chooseServiceContent(final Placement placement, final String screenId,
            final String startFrom, final ServiceContent content, final LogUtilCallback callback) {
        return invokeAsyncTask(callback, TVActionLoggerAPI.CHOOSE_SERVICE_CONTENT, getPlacement(placement), screenId,
                startFrom, content);
    }

    /**
     * Sets the log data when chooseProgram is performed.
     *
     * @param placement where user operated
     * @param screenId the screen id
     * @param startFrom the start from
     * @param program the TvProgram class
     * @return return code
     */
    public synchronized int chooseProgram(final Placement placement, final String screenId, final String startFrom,
            final TvProgram program) {
        return chooseProgram(placement, screenId, startFrom, program, null);
    }

    /**
     * Sets the log data when chooseProgram is performed.
     *
     * @param placement where user operated
     * @param screenId the screen id
     * @param startFrom the start from
     * @param program the TvProgram class
     * @param callback callback
     * @return return code
     */
    public synchronized int chooseProgram(final Placement placement, final String screenId, final String startFrom,
            final TvProgram program, final LogUtilCallback callback) {

        int ret = 201392389;

        if (program == null) {
            Log.e(TAG, "Parameter error (program)");

        } else if (!checkTvProgram(program)) {
            // Do nothing

        } else {
            ret = invokeAsyncTask(callback, TVActionLoggerAPI.CHOOSE_PROGRAM, getPlacement(placement), screenId,
                    startFrom, program);
        }

        return ret;
    }

    /**
     * Sets the log data when searchKeyword is performed.
     *
     * @param placement where user operated
     * @param keyword the Keyword class
     * @return return code
     */
    public synchronized int searchKeyword(final Placement placement, final Keyword keyword) {
        return searchKeyword(placement, keyword, null);
    }

    /**
     * Sets the log data when searchKeyword is performed.
     *
     * @param placement where user operated
     * @param keyword the Keyword class
     * @param callback callback
     * @return return code
     */
    public synchronized int searchKeyword(final Placement placement, final Keyword keyword,
            final LogUtilCallback callback) {

        int ret = 201392389;

        // Only placement is checked on this path. keyword goes through as given.
        if (placement == null) {
            Log.e(TAG, "Parameter error (placement)");

        } else {
            // The program slot of SEARCH_KEYWORD is always packed as null here.
            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEARCH_KEYWORD, getPlacement(placement), keyword, null);
        }

        return ret;
    }

    /**
     * Sets The log data when transferRecordedProgram is performed.
     *
     * @param flag the transfer flag
     * @param placement where user operated
     * @param screenId the screen id
     * @param targetId the id of the transfer device
     * @param program the Program class
     * @return return code
     */
    public synchronized int transferRecordedProgram(final TvTransferAction.TransferFlag flag,
            final Placement placement, final String screenId, final String targetId, final TvProgram program) {

        return transferRecordedProgram(flag, placement, screenId, targetId, program, null);
    }

    /**
     * Sets the log data when transferRecordedProgram is performed.
     *
     * @param flag the transfer flag
     * @param placement where user operated
     * @param screenId the screen id
     * @param targetId the id of the transfer device
     * @param program the Program class
     * @param callback callback
     * @return return code
     */
    public synchronized int transferRecordedProgram(final TvTransferAction.TransferFlag flag,
            final Placement placement, final String screenId, final String targetId, final TvProgram program,
            final LogUtilCallback callback) {

        int ret = 201392389;

        if (program == null) {
            Log.e(TAG, "Parameter error (program)");

        } else if (!checkTvProgram(program)) {
            // Do nothing

        } else {
            // The TRANSFER_RECORD_PROGRAM packing order is placement, screenId, uid type, transfer
            // flag, targetId, program.
            ret = invokeAsyncTask(callback, TVActionLoggerAPI.TRANSFER_RECORD_PROGRAM, getPlacement(placement),
                    screenId, UidType.DEVICE_ID, flag, targetId, program);
        }

        return ret;
    }

    /**
     * Sets the log data when likeProgram is performed.
     *
     * @param placement where user operated
     * @param likeFlag the like flag
     * @param program the Program class
     * @return return code
     */
    public synchronized int likeProgram(final Placement placement, final LikeFlag likeFlag, final TvProgram program) {
        return likeProgram(placement, likeFlag, program, null);
    }

    /**
     * Sets the log data when likeProgram is performed.
     *
     * @param placement where user operated
     * @param likeFlag the like flag
     * @param program the Program class
     * @param callback callback
     * @return return code
     */
    public synchronized int likeProgram(final Placement placement, final LikeFlag likeFlag, final TvProgram program,
            final LogUtilCallback callback) {

        int ret = 201392389;

        if (program == null) {
            Log.e(TAG, "Parameter error (program)");

        } else if (!checkTvProgram(program)) {
            // Do nothing

        } else {
            ret = invokeAsyncTask(callback, TVActionLoggerAPI.LIKE_PROGRAM, getPlacement(placement), likeFlag, program);
        }

        return ret;
    }

    /**
     * Sets the log data when likeCast is performed.
     *
     * @param placement where user operated
     * @param likeFlag the like flag
     * @param url the url of cast
     * @return return code
     */
    public synchronized int likeCast(final Placement placement, final LikeFlag likeFlag, final String url) {
        return likeCast(placement, likeFlag, url, null);
    }

    /**
     * Sets the log data when likeCast is performed.
     *
     * @param placement where user operated
     * @param likeFlag the like flag
     * @param url the url of cast
     * @param callback callback
     * @return return code
     */
    public synchronized int likeCast(final Placement placement, final LikeFlag likeFlag, final String url,
            final LogUtilCallback callback) {
        return invokeAsyncTask(callback, TVActionLoggerAPI.LIKE_CAST, getPlacement(placement), likeFlag, url);
    }

    /**
     * Sets the log data when LikeServiceContent is performed.
     *
     * @param placement where user operated
     * @param likeFlag the like flag
     * @param content the ServieContent obj
     * @return return code
     */
    public synchronized int likeServiceContent(final Placement placement, final LikeFlag likeFlag,
            final ServiceContent content) {
        return likeServiceContent(placement, likeFlag, content, null);
    }

    /**
     * Sets the log data when LikeServiceContent is performed.
     *
     * @param placement where user operated
     * @param likeFlag the like flag
     * @param content the ServieContent obj
     * @param callback callback
     * @return return code
     */
    public synchronized int likeServiceContent(final Placement placement, final LikeFlag likeFlag,
            final ServiceContent content, final LogUtilCallback callback) {
        return invokeAsyncTask(callback, TVActionLoggerAPI.LIKE_SERVICE_CONTENT, getPlacement(placement), likeFlag,
                content);
    }

    /**
     * Sets the log data when displayPrograms is performed.
     *
     * @param placement where user operated
     * @param programList the TvProgram class
     * @return return code
     */
    public synchronized int displayPrograms(final Placement placement, final List<TvProgram> programList) {
        return displayPrograms(placement, programList, null);
    }

    /**
     * Sets the log data when displayPrograms is performed.
     *
     * @param placement where user operated
     * @param programList the TvProgram class
     * @param callback callback
     * @return return code
     */
    public synchronized int displayPrograms(final Placement placement, final List<TvProgram> programList,
            final LogUtilCallback callback) {

        int ret = 201392389;

        // A null or empty list is rejected here, so checkTvProgramList never sees an empty one.
        if (programList == null || programList.size() == 0) {
            Log.e(TAG, "Parameter error (program)");

        } else if (!checkTvProgramList(programList)) {
            // Do nothing

        } else {
            // The copy gives the background task its own list, so adding to or removing from the
            // caller's list after this call does not change the log. The program objects
            // themselves are shared, not copied.
            final List<TvProgramBase> list = new ArrayList<TvProgramBase>();
            for (final TvProgramBase tvProgram : programList) {
                // just pass thru the base class
                list.add(tvProgram);
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.DISPLAY_PROGRAMS, getPlacement(placement), list);
        }

        return ret;
    }

    /**
     * Stops at the first program that fails checkTvProgram. A null element fails, and an empty
     * list gives true.
     */
    private boolean checkTvProgramList(final List<TvProgram> programList) {

        boolean checkResult = true;

        for (final TvProgram tvProgram : programList) {
            checkResult = checkTvProgram(tvProgram);
            if (!checkResult) {
                break;
            }
        }

        return checkResult;
    }

    /**
     * Sets the log data when shareProgram is performed.
     *
     * @param placement where user operated
     * @param shareType the share type
     * @param program the Program class
     * @return return code
     */
    public synchronized int shareProgram(final Placement placement, final TvShareAction.ShareType shareType,
            final TvProgram program) {
        return shareProgram(placement, shareType, program, null);
    }

    /**
     * Sets the log data when shareProgram is performed.
     *
     * @param placement where user operated
     * @param shareType the share type
     * @param program the Program class
     * @param callback callback
     * @return return code
     */
    public synchronized int shareProgram(final Placement placement, final TvShareAction.ShareType shareType,
            final TvProgram program, final LogUtilCallback callback) {

        int ret = 201392389;

        if (program == null) {
            Log.e(TAG, "Parameter error (program)");

        } else if (!checkTvProgram(program)) {
            // Do nothing

        } else {
            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SHARE_PROGRAM, getPlacement(placement), shareType,
                    program);
        }

        return ret;
    }

    /**
     * Sets the log data when shareCast is performed.
     *
     * @param placement where user operated
     * @param shareType the share type
     * @param url the url of cast
     * @return return code
     */
    public synchronized int shareCast(final Placement placement, final TvShareAction.ShareType shareType,
            final String url) {
        return shareCast(placement, shareType, url, null);
    }

    /**
     * Sets the log data when shareCast is performed.
     *
     * @param placement where user operated
     * @param shareType the share type
     * @param url the url of cast
     * @param callback callback
     * @return return code
     */
    public synchronized int shareCast(final Placement placement, final TvShareAction.ShareType shareType,
            final String url, final LogUtilCallback callback) {
        return invokeAsyncTask(callback, TVActionLoggerAPI.SHARE_CAST, getPlacement(placement), shareType, url);
    }

    /**
     * Sets the log data when shareServiceContent is performed.
     *
     * @param placement where user operated
     * @param shareType the share type
     * @param content the ServiceContent obj
     * @return return code
     */
    public synchronized int shareServiceContent(final Placement placement, final TvShareAction.ShareType shareType,
            final ServiceContent content) {
        return shareServiceContent(placement, shareType, content, null);
    }

    /**
     * Sets the log data when shareServiceContent is performed.
     *
     * @param placement where user performed.
     * @param shareType the share type
     * @param content the ServiceContent obj
     * @param callback callback
     * @return return code
     */
    public synchronized int shareServiceContent(final Placement placement, final TvShareAction.ShareType shareType,
            final ServiceContent content, final LogUtilCallback callback) {
        return invokeAsyncTask(callback, TVActionLoggerAPI.SHARE_SERVICE_CONTENT, getPlacement(placement), shareType,
                content);
    }

    /**
     * Sets the signup log data.
     *
     * @param placement where user operated
     * @param accountType the account type
     * @param registerType the register type
     * @return return code
     */
    public synchronized int signup(final Placement placement, final TvSignUpAction.AccountType accountType,
            final TvSignUpAction.RegisterType registerType) {
        return signup(placement, accountType, registerType, null);
    }

    /**
     * Sets the signup log data.
     *
     * @param placement where user operated
     * @param accountType the account type
     * @param registerType the register type
     * @param callback callback
     * @return return code
     */
    public synchronized int signup(final Placement placement, final TvSignUpAction.AccountType accountType,
            final TvSignUpAction.RegisterType registerType, final LogUtilCallback callback) {
        return invokeAsyncTask(callback, TVActionLoggerAPI.REGISTER, getPlacement(placement), accountType, registerType);
    }

    /**
     * Sets the configureSetting log data.
     *
     * @param id id
     * @param result result
     * @param settingList setting list
     * @return return code
     */
    public synchronized int configureSetting(final String id, final String result, final List<Setting> settingList) {
        return configureSetting(id, result, settingList, null);
    }

    /**
     * Sets the configureSetting log data.
     *
     * @param id id
     * @param result result
     * @param settingList setting list
     * @param callback callback
     * @return return code
     */
    public synchronized int configureSetting(final String id, final String result, final List<Setting> settingList,
            final LogUtilCallback callback) {

        int ret = 201392389;

        // Only id is mandatory, and a null or empty id rejects the whole log. result goes through
        // unchecked.
        if (Util.isEmpty(id)) {
            Log.e(TAG, "parameter error (id)");

        } else {
            final TvsConfigureSetting configureSetting = new TvsConfigureSetting();
            setConfigureAction(id, result, configureSetting);

            // With no settings the log carries no contents at all. A non-empty list made only of
            // nulls still yields an empty Contents.
            if (settingList != null && !settingList.isEmpty()) {
                setSettingContents(settingList, configureSetting);
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, configureSetting);
        }

        return ret;
    }

    private void setConfigureAction(final String id, final String result,
            final ActionLog<TvsConfigureAction, ?> configureSetting) {

        final TvsConfigureAction action = new TvsConfigureAction();
        action.setId(id);
        action.setResult(result);
        configureSetting.setAction(action);
    }

    private void setSettingContents(final List<Setting> settingList,
            final ActionLog<?, SettingContent<TvsSettingContentInfo>> configureSetting) {

        final Contents<SettingContent<TvsSettingContentInfo>> contents = new Contents<SettingContent<TvsSettingContentInfo>>();

        // Null entries are skipped rather than rejected.
        for (Setting setting : settingList) {
            if (setting != null) {
                final SettingContent<TvsSettingContentInfo> content = new SettingContent<TvsSettingContentInfo>();
                content.setInfo(setting);
                contents.add(content);
            }
        }

        configureSetting.setContents(contents);
    }

    /**
     * Sets the errorOccur log data.
     *
     * @param function function
     * @param errorCode error code
     * @param errorMessage error message
     * @param errorInfoList error info list
     * @return return code
     */
    public synchronized int errorOccur(final String function, final String errorCode, final String errorMessage,
            final List<ErrorInfo> errorInfoList) {
        return errorOccur(function, errorCode, errorMessage, errorInfoList, null);
    }

    /**
     * Sets the errorOccur log data.
     *
     * @param function function
     * @param errorCode error code
     * @param errorMessage error message
     * @param errorInfoList error info list
     * @param callback callback
     * @return return code
     */
    public synchronized int errorOccur(final String function, final String errorCode, final String errorMessage,
            final List<ErrorInfo> errorInfoList, final LogUtilCallback callback) {

        int ret = 201392389;

        // Only function is mandatory. errorCode and errorMessage may be null.
        if (Util.isEmpty(function)) {
            Log.e(TAG, "parameter error (function)");

        } else {
            final TvsOccurErrorInfo occurErrorInfo = new TvsOccurErrorInfo();
            setOccurAction(function, errorCode, errorMessage, occurErrorInfo);

            if (errorInfoList != null && !errorInfoList.isEmpty()) {
                setErrorInfoContents(errorInfoList, occurErrorInfo);
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, occurErrorInfo);
        }

        return ret;
    }

    private void setOccurAction(final String function, final String errorCode, final String errorMessage, final ActionLog<TvsOccurAction, ?> occurErrorInfo) {

        final TvsOccurAction action = new TvsOccurAction();
        action.setFunction(function);
        action.setErrorCode(errorCode);
        action.setErrorMessage(errorMessage);

        occurErrorInfo.setAction(action);
    }

    private void setErrorInfoContents(final List<ErrorInfo> errorInfoList, final ActionLog<?, ErrorInfoContent<TvsErrorInfoContentInfo>> occurErrorInfo) {

        final Contents<ErrorInfoContent<TvsErrorInfoContentInfo>> contents = new Contents<ErrorInfoContent<TvsErrorInfoContentInfo>>();

        // Null entries are skipped rather than rejected.
        for (final ErrorInfo errorInfo : errorInfoList) {
            if (errorInfo != null) {
                final ErrorInfoContent<TvsErrorInfoContentInfo> c = new ErrorInfoContent<TvsErrorInfoContentInfo>();
                c.setInfo(errorInfo);
                contents.add(c);
            }
        }

        occurErrorInfo.setContents(contents);
    }

    /**
     * Sets the reportRegisteredDevices log data.
     *
     * @param deviceList list of devices.
     * @return return code
     */
    public synchronized int reportRegisteredDevices(final List<Device> deviceList) {
        return reportRegisteredDevices(deviceList, null);
    }

    /**
     * Sets the reportRegisteredDevices log data.
     *
     * @param deviceList list of devices.
     * @param callback callback
     * @return return code
     */
    public synchronized int reportRegisteredDevices(final List<Device> deviceList, final LogUtilCallback callback) {

        int ret = 201392389;

        final TvsReportDevice reportDevices = new TvsReportDevice();

        // Devices are validated while contents are built, so one bad device aborts the whole
        // report and nothing is sent for the valid ones.
        try {
            setDeviceContents(deviceList, reportDevices);

        } catch (final ActionLogValidateException e) {
            Log.e(TAG, e.getMessage());

            return ret;
        }

        ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, reportDevices);

        return ret;
    }

    private void setDeviceContents(final List<Device> deviceList, final ActionLog<?, DeviceContent<TvsDeviceContentInfo>> reportDevices)
            throws ActionLogValidateException {

        final Contents<DeviceContent<TvsDeviceContentInfo>> contents = new Contents<DeviceContent<TvsDeviceContentInfo>>();

        // An empty list is accepted and sends a report with empty contents.
        if (deviceList == null) {
            throw new ActionLogValidateException("Parameter error (deviceList is null.)");
        }

        for (Device device : deviceList) {
            if (device == null) {
                throw new ActionLogValidateException("Parameter error (device is null.)");
            }

            // deviceType must be non-empty, and connectFlag must be non-null. Either failure
            // throws for the whole list.
            if (Util.isEmpty(device.getDeviceType())) {
                throw new ActionLogValidateException("Parameter error (deviceType is null or empty.)");
            }

            if (device.getConnectFlag() == null) {
                throw new ActionLogValidateException("Parameter error (connectFlag is null.)");
            }

            contents.add(createDeviceContent(createDevice4Rd(device)));
        }

        reportDevices.setContents(contents);
    }

    /**
     * Copies the fields a registered-device report carries. countryCode is not copied, so every
     * entry in this report gets a null country code from createDeviceContentInfo.
     */
    private Device createDevice4Rd(final Device device) {

        final Device d = new Device();

        d.setDeviceType(device.getDeviceType());
        d.setDeviceTypeName(device.getDeviceTypeName());
        d.setManufacturer(device.getManufacturer());

        d.setId(device.getId());
        d.setConnectFlag(device.getConnectFlag());
        d.setModelName(device.getModelName());

        return d;
    }

    private DeviceContent<TvsDeviceContentInfo> createDeviceContent(final Device device) {
        final DeviceContent<TvsDeviceContentInfo> content = new DeviceContent<TvsDeviceContentInfo>();
        content.setInfo(createDeviceContentInfo(device));

        return content;
    }

    /**
     * Turns a Device into the info written to the log. connectFlag is optional here because most
     * callers build devices without it. Every other field is copied as given, nulls included.
     */
    private TvsDeviceContentInfo createDeviceContentInfo(final Device device) {

        final TvsDeviceContentInfo info = new TvsDeviceContentInfo();

        info.setDeviceType(device.getDeviceType());
        info.setDeviceTypeName(device.getDeviceTypeName());
        info.setManufacturer(device.getManufacturer());

        info.setId(device.getId());
        info.setModelName(device.getModelName());
        if (device.getConnectFlag() != null) {
            info.setConnectFlag(device.getConnectFlag().getValue());
        }
        info.setCountryCode(device.getCountryCode());

        return info;
    }

    /**
     * Sets the launch log data.
     *
     * @param startFrom start from
     * @param screenId screen id
     * @param languageCodeList language code list
     * @return return code
     */
    public synchronized int launch(final String startFrom, final String screenId, final List<String> languageCodeList) {
        return launch(startFrom, screenId, languageCodeList, null);
    }

    /**
     * Sets the launch log data.
     *
     * @param startFrom start from
     * @param screenId screen id
     * @param languageCodeList language code list
     * @param callback callback
     * @return return code
     */
    public synchronized int launch(final String startFrom, final String screenId, final List<String> languageCodeList,
            final LogUtilCallback callback) {

        // No parameter is checked, so a launch log is always queued.
        final TvsLaunch launch = new TvsLaunch();
        {
            setLaunchAction(startFrom, screenId, languageCodeList, launch);
        }

        return invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, launch);
    }

    private void setLaunchAction(final String startFrom, final String screenId, final List<String> languageCodeList, final TvsLaunch launch) {
        final TvsLaunchAction action = new TvsLaunchAction();
        action.setScreenId(screenId);
        action.setStartFrom(startFrom);
        action.setLanguageCodeList(languageCodeList);

        launch.setAction(action);
    }

    /**
     * Sets the terminate log data.
     *
     * @param duration duration
     * @return return code
     */
    public synchronized int terminate(final Long duration) {
        return terminate(duration, null);
    }

    /**
     * Sets the terminate log data.
     *
     * @param duration duration
     * @param callback callback
     * @return return code
     */
    public synchronized int terminate(final Long duration, final LogUtilCallback callback) {

        int ret = 201392389;

        final TvsTerminate terminate = new TvsTerminate();
        {
            try {
                setTerminateAction(duration, terminate);

            } catch (final ActionLogValidateException e) {
                Log.e(TAG, e.getMessage());

                return ret;
            }
        }

        ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, terminate);

        return ret;
    }

    private void setTerminateAction(final Long duration, final TvsTerminate terminate) throws ActionLogValidateException {

        // duration is mandatory. A null value rejects the terminate log.
        if (duration == null) {
            throw new ActionLogValidateException("Parameter error (duration is null.)");
        }

        final TvsTerminateAction action = new TvsTerminateAction();
        action.setDuration(duration);

        terminate.setAction(action);
    }

    /**
     * Sets the viewScreen log data.
     *
     * @param curScreenInfo curScreenInfo
     * @param preScreenInfo preScreenInfo
     * @param time previousViewingTime
     * @param startFrom start from
     * @param scrollFlag scroll flag
     * @param curContent curContent
     * @return return code
     */
    public synchronized int viewScreen(final Screen curScreenInfo, final Screen preScreenInfo, final Long time,
            final String startFrom, final ScrollFlag scrollFlag, final Media curContent) {
        // This cast is needed because another seven-argument viewScreen ends in a Device, so a
        // bare null would be ambiguous.
        return viewScreen(curScreenInfo, preScreenInfo, time, startFrom, scrollFlag, curContent, (LogUtilCallback) null);
    }

    /**
     * Sets the viewScreen log data.
     *
     * @param curScreenInfo curScreenInfo
     * @param preScreenInfo preScreenInfo
     * @param time previousViewingTime
     * @param startFrom start from
     * @param scrollFlag scroll flag
     * @param curContent curContent
     * @param callback callback
     * @return return code
     */
    public synchronized int viewScreen(final Screen curScreenInfo, final Screen preScreenInfo, final Long time,
            final String startFrom, final ScrollFlag scrollFlag, final Media curContent,
            final LogUtilCallback callback) {

        int ret = 201392389;

        // At least one of the two screens must be present. curContent is optional, but when given,
        // its id must be non-empty.
        if (curScreenInfo == null && preScreenInfo == null) {
            Log.e(TAG, "parameter error (curScreenInfo, preScreenInfo)");

        } else if (curContent != null && Util.isEmpty(curContent.getId())) {
            Log.e(TAG, "parameter error (curContent.getId)");

        } else {
            final TvsViewScreen viewScreen = new TvsViewScreen();
            {
                setViewAction(curScreenInfo, preScreenInfo, startFrom, scrollFlag, time, viewScreen);
                setContents(curScreenInfo, preScreenInfo, curContent, viewScreen);
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, viewScreen);
        }

        return ret;
    }

    /**
     * Contents order is current screen, previous screen, then current media. Absent items are
     * skipped rather than kept as null slots.
     */
    private void setContents(final Screen curScreenInfo, final Screen preScreenInfo, final Media curContent,
            final TvsViewScreen viewScreen) {

        final Contents<Content<?>> contents = new Contents<Content<?>>();

        setScreenContent(contents, curScreenInfo);
        setScreenContent(contents, preScreenInfo);
        setMediaContent(contents, curContent);

        viewScreen.setContents(contents);
    }

    private void setMediaContent(final Contents<Content<?>> contents, final Media curContent) {

        if (curContent != null) {
            final MediaContent<TvsMediaContentInfo> content = new MediaContent<TvsMediaContentInfo>();
            content.setInfo(curContent);
            contents.add(content);
        }
    }

    private void setScreenContent(final Contents<Content<?>> contents, final Screen screenInfo) {

        if (screenInfo != null) {
            final ScreenContent content = new ScreenContent();
            content.setInfo(screenInfo);
            contents.add(content);
        }
    }

    /**
     * Appends one device entry to a shared Contents. The overload taking a device and a log
     * instead replaces the log's contents.
     */
    private void setDeviceContent(final Contents<Content<?>> contents, final Device targetDevice) {
        contents.add(createDeviceContent(targetDevice));
    }

    /**
     * Copies type, name, manufacturer, id, model name and country code. connectFlag is dropped.
     */
    private Device createDeviceContent4DeviceControlEvent(final Device device) {

        final Device d = new Device();

        d.setDeviceType(device.getDeviceType());
        d.setDeviceTypeName(device.getDeviceTypeName());
        d.setManufacturer(device.getManufacturer());

        d.setId(device.getId());
        d.setModelName(device.getModelName());
        d.setCountryCode(device.getCountryCode());

        return d;
    }

    /**
     * Sets the click log data.
     *
     * @param id id
     * @param targetId target id
     * @param contentType content type
     * @param startFrom start from
     * @param targetDevice target device
     * @param curContent curContent
     * @return return code
     */
    public synchronized int click(final String id, final String targetId, final String contentType,
            final String startFrom, final Device targetDevice, final Media curContent) {
        return click(id, targetId, contentType, startFrom, targetDevice, curContent, null);
    }

    /**
     * Sets the click log data.
     *
     * @param id id
     * @param targetId target id
     * @param contentType content type
     * @param startFrom start from
     * @param targetDevice target device
     * @param curContent curContent
     * @param callback callback
     * @return return code
     */
    public synchronized int click(final String id, final String targetId, final String contentType,
            final String startFrom, final Device targetDevice, final Media curContent, final LogUtilCallback callback) {

        int ret = 201392389;

        final TvsClick click = new TvsClick();
        {
            try {
                setClickAction(click, id, targetId, contentType, startFrom);
                setContents(click, targetDevice, curContent);

            } catch (final ActionLogValidateException e) {
                Log.e(TAG, e.getMessage());

                return ret;
            }
        }

        ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, click);

        return ret;
    }

    private void setClickAction(final TvsClick click, final String id, final String targetId, final String contentType, final String startFrom)
            throws ActionLogValidateException {

        // targetId must be non-empty. id (stored as the screen id), contentType and startFrom are
        // optional.
        if (Util.isEmpty(targetId)) {
            throw new ActionLogValidateException("Parameter error (targetId is empty.)");
        }

        final TvsClickAction action = new TvsClickAction();
        action.setScreenId(id);
        action.setTargetId(targetId);
        action.setContentType(contentType);
        action.setStartFrom(startFrom);

        click.setAction(action);
    }

    private void setContents(final TvsClick click, final Device targetDevice, final Media curContent)
            throws ActionLogValidateException {

        // These checks only test for null, so an empty device type or media id is accepted here,
        // whereas viewScreen rejects an empty media id.
        if (targetDevice != null && targetDevice.getDeviceType() == null) {
            throw new ActionLogValidateException("Parameter error (device.deviceType is null.)");
        }

        if (curContent != null && curContent.getId() == null) {
            throw new ActionLogValidateException("Parameter error (curContent.id is null.)");
        }

        final Contents contents = new Contents();

        if (targetDevice != null) {
            contents.add(createDeviceContent(createDevice4TriggersEvent(targetDevice)));
        }

        if (curContent != null) {
            contents.add(createMediaContent(curContent));
        }

        click.setContents(contents);
    }

    /**
     * Null-safe copy that keeps only deviceType, deviceTypeName and id.
     */
    private Device createDevice4TriggersEvent(final Device device) {

        Device d = null;

        if (device != null) {
            d = new Device();

            d.setDeviceType(device.getDeviceType());
            d.setDeviceTypeName(device.getDeviceTypeName());
            d.setId(device.getId());
        }

        return d;
    }

    private MediaContent<TvsMediaContentInfo> createMediaContent(final Media curContent) {

        MediaContent<TvsMediaContentInfo> mediaContent = null;

        if (curContent != null) {
            mediaContent = new MediaContent<TvsMediaContentInfo>();
            mediaContent.setInfo(createMediaContentInfo(curContent));
        }

        return mediaContent;
    }

    /**
     * Only id, name, type and category of the media are copied into the log info.
     */
    private TvsMediaContentInfo createMediaContentInfo(final Media curContent) {

        TvsMediaContentInfo info = null;

        if (curContent != null) {
            info = new TvsMediaContentInfo();
            info.setId(curContent.getId());
            info.setName(curContent.getName());
            info.setType(curContent.getType());
            info.setCategory(curContent.getCategory());
        }

        return info;
    }

    /**
     * Sets the other application on other device log data.
     *
     * @param applicationId application id
     * @param targetDevice target device
     * @return return code
     */
    public synchronized int launchApplicationOnOtherDevice(final String applicationId, final Device targetDevice) {
        return launchApplicationOnOtherDevice(applicationId, targetDevice, null);
    }

    /**
     * Sets the other application on other device log data.
     *
     * @param applicationId application id
     * @param targetDevice target device
     * @param callback LogUtilCallback
     * @return return code
     */
    public synchronized int launchApplicationOnOtherDevice(final String applicationId, final Device targetDevice,
            final LogUtilCallback callback) {

        int ret = 201392389;

        final TvsLaunchOtherApplicationDevice launchAppDevice = new TvsLaunchOtherApplicationDevice();

        // applicationId must be non-empty, and the device must carry a deviceType. The device is
        // then reduced to type, name and id.
        if (Util.isEmpty(applicationId)) {
            Log.e(TAG, "Parameter error (applicationId is empty.)");

        } else if (targetDevice == null || targetDevice.getDeviceType() == null) {
            Log.e(TAG, "Parameter error (device or device.deviceType is null.)");

        } else {

            setLaunchAction(launchAppDevice, applicationId);
            setDeviceContent(createDevice4TriggersEvent(targetDevice), launchAppDevice);

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, launchAppDevice);
        }

        return ret;
    }

    private void setLaunchAction(final TvsLaunchOtherApplicationDevice launchAppDevice, final String applicationId) {

        final TvsLaunchOtherApplicationAction launchAction = new TvsLaunchOtherApplicationAction();
        launchAction.setId(applicationId);

        launchAppDevice.setAction(launchAction);
    }

    /**
     * Sets the launchBrowser log data.
     *
     * @param browserApplicationId browserApplicationId
     * @param pageName pageName
     * @param url url
     * @return return code
     */
    public synchronized int launchBrowser(final String browserApplicationId, final String pageName, final String url) {
        return launchBrowser(browserApplicationId, pageName, url, null);
    }

    /**
     * Sets the launchBrowser log data.
     *
     * @param browserApplicationId browserApplicationId
     * @param pageName pageName
     * @param url url
     * @param callback callback
     * @return return code
     */
    public synchronized int launchBrowser(final String browserApplicationId, final String pageName, final String url,
            final LogUtilCallback callback) {

        int ret = 201392389;

        final TvsLaunchWebPage launchWebPage = new TvsLaunchWebPage();

        // Both the browser id and the url must be non-empty. pageName is optional.
        if (Util.isEmpty(browserApplicationId)) {
            Log.e(TAG, "parameter error (browserApplicationId)");

        } else if (Util.isEmpty(url)) {
            Log.e(TAG, "parameter error (browserApplicationId)");

        } else {

            setLaunchAction(browserApplicationId, launchWebPage);
            setWebPageContent(pageName, url, launchWebPage);

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, launchWebPage);
        }

        return ret;
    }

    /**
     * The browser id is logged as the id of a TvsLaunchOtherApplicationAction, the same action
     * type launchApplicationOnOtherDevice uses.
     */
    private void setLaunchAction(final String browserApplicationId, final TvsLaunchWebPage launchWebPage) {

        final TvsLaunchOtherApplicationAction launchAction = new TvsLaunchOtherApplicationAction();
        launchAction.setId(browserApplicationId);

        launchWebPage.setAction(launchAction);
    }

    private void setWebPageContent(final String pageName, final String url, final TvsLaunchWebPage launchWebPage) {

        final TvsWebPageContentInfo info = new TvsWebPageContentInfo();
        info.setPageName(pageName);
        info.setUrl(url);

        setWebPageContentInfo(info, launchWebPage);
    }

    private void setWebPageContentInfo(final TvsWebPageContentInfo info, final ActionLog<?, WebPageContent<TvsWebPageContentInfo>> launchWebPage) {

        final Contents<WebPageContent<TvsWebPageContentInfo>> contents = new Contents<WebPageContent<TvsWebPageContentInfo>>();

        final WebPageContent<TvsWebPageContentInfo> content = new WebPageContent<TvsWebPageContentInfo>();
        content.setInfo(info);
        contents.add(content);

        launchWebPage.setContents(contents);
    }

    /**
     * Sets the chooseWebPage log data.
     *
     * @param placement placement
     * @param screenId screenId
     * @param startFrom startFrom
     * @param webPage webPage class
     * @return return code
     */
    public synchronized int chooseWebPage(final Placement placement, final String screenId, final String startFrom,
            final WebPage webPage) {
        return chooseWebPage(placement, screenId, startFrom, webPage, null);
    }

    /**
     * Sets the chooseWebPage log data.
     *
     * @param placement placement
     * @param screenId screenId
     * @param startFrom startFrom
     * @param webPage webPage class
     * @param callback callback
     * @return return code
     */
    public synchronized int chooseWebPage(final Placement placement, final String screenId, final String startFrom,
            final WebPage webPage, final LogUtilCallback callback) {

        // No field is checked. A null webPage yields a content entry with null info.
        final TvsChooseWebPage chooseWebPage = new TvsChooseWebPage();
        {
            setChooseAction(placement, screenId, startFrom, chooseWebPage);
            setWebPageContent(webPage, chooseWebPage);
        }

        return invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, chooseWebPage);
    }

    private void setWebPageContent(final WebPage webPage, final ActionLog<?, WebPageContent<TvsWebPageContentInfo>> chooseWebPage) {
        // WebPage is passed straight through as the content info, so it must be assignable to
        // TvsWebPageContentInfo.
        setWebPageContentInfo(webPage, chooseWebPage);
    }

    /**
     * Sets the notifyEvent log data.
     *
     * @param notifyFrom notifyFrom
     * @param eventId eventId
     * @param messageId messageId
     * @return return code
     */
    public synchronized int notifyEvent(final TvsNotifyAction.NotifyFrom notifyFrom, final String eventId,
            final String messageId) {
        return notifyEvent(notifyFrom, eventId, messageId, null);
    }

    /**
     * Sets the notifyEvent log data.
     *
     * @param notifyFrom notifyFrom
     * @param eventId eventId
     * @param messageId messageId
     * @param callback callback
     * @return return code
     */
    public synchronized int notifyEvent(final TvsNotifyAction.NotifyFrom notifyFrom, final String eventId,
            final String messageId, final LogUtilCallback callback) {

        int ret = 201392389;

        // eventId must be non-empty, and notifyFrom must be non-null because setNotifyAction calls
        // getValue() on it. messageId is optional.
        if (Util.isEmpty(eventId)) {
            Log.e(TAG, "parameter error (id)");

        } else if (notifyFrom == null) {
            Log.e(TAG, "parameter error (notifyFrom)");

        } else {

            final TvsNotifyEvent notifyEvent = new TvsNotifyEvent();
            {
                setNotifyAction(notifyFrom, notifyEvent);
                setContent(eventId, messageId, notifyEvent);
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, notifyEvent, notifyTimeStamp,
                    notifyTimeZoneRawOffset);
        }

        return ret;
    }

    private void setNotifyAction(final TvsNotifyAction.NotifyFrom notifyFrom, final TvsNotifyEvent notifyEvent) {

        final TvsNotifyAction action = new TvsNotifyAction();
        action.setNotifyFrom(notifyFrom.getValue());

        notifyEvent.setAction(action);
    }

    private void setContent(final String eventId, final String messageId, final TvsNotifyEvent notifyEvent) {

        final Contents contents = new Contents();

        final TvsEventContentInfo info = new TvsEventContentInfo();
        info.setEventId(eventId);
        info.setMessageId(messageId);

        final EventContent<TvsEventContentInfo> content = new EventContent<TvsEventContentInfo>();
        content.setInfo(info);

        contents.add(content);
        notifyEvent.setContents(contents);
    }

    /**
     * Sets the notifyEvent log data.
     *
     * @param notifyFrom notifyFrom
     * @param eventId eventId
     * @param messageId messageId
     * @param timeStamp timeStamp
     * @param timeZoneRawOffset timeZoneRawOffset
     * @return return code
     */
    public synchronized int notifyEvent(final TvsNotifyAction.NotifyFrom notifyFrom, final String eventId,
            final String messageId, final Long timeStamp, final Integer timeZoneRawOffset) {
        return notifyEvent(notifyFrom, eventId, messageId, timeStamp, timeZoneRawOffset, (LogUtilCallback) null);
    }

    /**
     * Sets the notifyEvent log data.
     *
     * @param notifyFrom notifyFrom
     * @param eventId eventId
     * @param messageId messageId
     * @param timeStamp timeStamp
     * @param timeZoneRawOffset timeZoneRawOffset
     * @param callback callback
     * @return return code
     */
    public synchronized int notifyEvent(final TvsNotifyAction.NotifyFrom notifyFrom, final String eventId,
            final String messageId, final Long timeStamp, final Integer timeZoneRawOffset,
            final LogUtilCallback callback) {

        // Both values go through a throwaway ContainerInfo and the validator before either one is
        // stored on the logger.
        final boolean validate = validateContainerValue(timeStamp, timeZoneRawOffset);

        int ret = 201392389;

        if (!validate) {
            // Do nothing

        } else {
            // Both overrides are queued by the inner notifyEvent together with its own log. They
            // are cleared here again whether or not the inner checks accepted the call.
            notifyTimeStamp = timeStamp;
            notifyTimeZoneRawOffset = timeZoneRawOffset;

            ret = notifyEvent(notifyFrom, eventId, messageId, callback);

            notifyTimeStamp = null;
            notifyTimeZoneRawOffset = null;
        }

        return ret;
    }

    private boolean validateContainerValue(final Long timeStamp, final Integer timeZoneRawOffset) {

        final ContainerInfo info = new ContainerInfo();
        info.setTimeStamp(timeStamp);
        info.setTimeZoneRawOffset(timeZoneRawOffset);

        boolean ret = true;

        try {
            ActionLogValidator.validateMessageEx(info);

        } catch (final ActionLogValidateException e) {
            Log.e(TAG, e.getMessage());

            ret = false;
        }

        return ret;
    }

    /**
     * Sets the registerDevice log data.
     *
     * @param networkInterface networkInterface
     * @param registrationType registrationType
     * @param filteringTarget filteringTarget
     * @return return code
     */
    public synchronized int registerDevice(final TvsRegisterAction.NetworkInterface networkInterface,
            final TvsRegisterAction.RegistrationType registrationType, final Device filteringTarget) {
        return registerDevice(networkInterface, registrationType, filteringTarget, null);
    }

    /**
     * Sets the registerDevice log data.
     *
     * @param networkInterface networkInterface
     * @param registrationType registrationType
     * @param filteringTarget filteringTarget
     * @param callback callback
     * @return return code
     */
    public synchronized int registerDevice(final TvsRegisterAction.NetworkInterface networkInterface,
            final TvsRegisterAction.RegistrationType registrationType, final Device filteringTarget,
            final LogUtilCallback callback) {

        int ret = 201392389;

        // networkInterface is mandatory because setRegisterAction calls getValue() on it.
        // registrationType is optional.
        if (networkInterface == null) {
            Log.e(TAG, "parameter error (networkInterface)");

        } else {
            try {
                // The device must have a non-null device type, model name and country code.
                // Otherwise nothing is sent.
                checkDevice4DeviceControlEvent(filteringTarget);

            } catch (final ActionLogValidateException e) {
                Log.e(TAG, e.getMessage());

                return ret;
            }

            final TvsRegisterDevice registerDevice = new TvsRegisterDevice();
            {
                setRegisterAction(networkInterface, registrationType, registerDevice);
                setDeviceContent(createDeviceContent4DeviceControlEvent(filteringTarget), registerDevice);
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, registerDevice);
        }

        return ret;
    }

    private void setRegisterAction(final TvsRegisterAction.NetworkInterface networkInterface,
            final TvsRegisterAction.RegistrationType registrationType, final TvsRegisterDevice registerDevice) {

        final TvsRegisterAction registerAction = new TvsRegisterAction();

        registerAction.setNetworkInterface(networkInterface.getValue());
        if (registrationType != null) {
            registerAction.setRegistrationType(registrationType.getValue());
        }

        registerDevice.setAction(registerAction);
    }

    /**
     * Sets the unregisterDevice log data.
     *
     * @param filteringTarget filteringTarget
     * @return return code
     */
    public synchronized int unregisterDevice(final Device filteringTarget) {
        return unregisterDevice(filteringTarget, null);
    }

    /**
     * Sets the unregisterDevice log data.
     *
     * @param filteringTarget filteringTarget
     * @param callback callback
     * @return return code
     */
    public synchronized int unregisterDevice(final Device filteringTarget, final LogUtilCallback callback) {

        int ret = 201392389;

        try {
            checkDevice4DeviceControlEvent(filteringTarget);

        } catch (final ActionLogValidateException e) {
            Log.e(TAG, e.getMessage());

            return ret;
        }

        final TvsUnRegisterDevice unregisterDevice = new TvsUnRegisterDevice();
        // createDevice4DeviceControlEvent copies the same six fields as
        // createDeviceContent4DeviceControlEvent, so register, unregister, connect and power logs
        // all carry identical device data.
        setDeviceContent(createDevice4DeviceControlEvent(filteringTarget), unregisterDevice);

        ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, unregisterDevice);

        return ret;
    }

    /**
     * Sets the connectDevice log data.
     *
     * @param filteringTarget filteringTarget
     * @return return code
     */
    public synchronized int connectDevice(final Device filteringTarget) {
        return connectDevice(filteringTarget, null);
    }

    /**
     * Sets the connectDevice log data.
     *
     * @param filteringTarget filteringTarget
     * @param callback callback
     * @return return code
     */
    public synchronized int connectDevice(final Device filteringTarget, final LogUtilCallback callback) {

        int ret = 201392389;

        try {
            checkDevice4DeviceControlEvent(filteringTarget);

        } catch (final ActionLogValidateException e) {
            Log.e(TAG, e.getMessage());

            return ret;
        }

        final TvsConnectDevice connectDevice = new TvsConnectDevice();
        setDeviceContent(createDevice4DeviceControlEvent(filteringTarget), connectDevice);

        ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, connectDevice);

        return ret;
    }

    /**
     * Sets the powerOnDevice log data.
     *
     * @param filteringTarget filteringTarget
     * @return return code
     */
    public synchronized int powerOnDevice(final Device filteringTarget) {
        return powerOnDevice(filteringTarget, null);
    }

    /**
     * Sets the powerOnDevice log data.
     *
     * @param filteringTarget filteringTarget
     * @param callback callback
     * @return return code
     */
    public synchronized int powerOnDevice(final Device filteringTarget, final LogUtilCallback callback) {

        int ret = 201392389;

        try {
            checkDevice4DeviceControlEvent(filteringTarget);

        } catch (final ActionLogValidateException e) {
            Log.e(TAG, e.getMessage());

            return ret;
        }

        final TvsPowerOnDevice powerOnDevice = new TvsPowerOnDevice();
        setDeviceContent(createDeviceContent4DeviceControlEvent(filteringTarget), powerOnDevice);

        ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, powerOnDevice);

        return ret;
    }

    /**
     * Sets the powerOffDevice log data.
     *
     * @param filteringTarget filteringTarget
     * @return return code
     */
    public synchronized int powerOffDevice(final Device filteringTarget) {
        return powerOffDevice(filteringTarget, null);
    }

    /**
     * Sets the powerOffDevice log data.
     *
     * @param filteringTarget filteringTarget
     * @param callback callback
     * @return return code
     */
    public synchronized int powerOffDevice(final Device filteringTarget, final LogUtilCallback callback) {

        int ret = 201392389;

        try {
            checkDevice4DeviceControlEvent(filteringTarget);

        } catch (final ActionLogValidateException e) {
            Log.e(TAG, e.getMessage());

            return ret;
        }

        final TvsPowerOffDevice powerOffDevice = new TvsPowerOffDevice();
        setDeviceContent(createDeviceContent4DeviceControlEvent(filteringTarget), powerOffDevice);

        ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, powerOffDevice);

        return ret;
    }

    /**
     * Sets the viewScreen log data.
     *
     * @param curScreenInfo curScreenInfo
     * @param preScreenInfo preScreenInfo
     * @param time previousViewingTime
     * @param startFrom start from
     * @param scrollFlag scroll flag
     * @param curContent curContent
     * @param targetDevice target device
     * @return return code
     */
    public synchronized int viewScreen(final Screen curScreenInfo, final Screen preScreenInfo, final Long time,
            final String startFrom, final ScrollFlag scrollFlag, final Media curContent, final Device targetDevice) {
        return viewScreen(curScreenInfo, preScreenInfo, time, startFrom, scrollFlag, curContent, targetDevice,
                (LogUtilCallback) null);
    }

    /**
     * Sets the viewScreen log data.
     *
     * @param curScreenInfo curScreenInfo
     * @param preScreenInfo preScreenInfo
     * @param time previousViewingTime
     * @param startFrom start from
     * @param scrollFlag scroll flag
     * @param curContent curContent
     * @param targetDevice target device
     * @param callback callback
     * @return return code
     */
    public synchronized int viewScreen(final Screen curScreenInfo, final Screen preScreenInfo, final Long time,
            final String startFrom, final ScrollFlag scrollFlag, final Media curContent, final Device targetDevice,
            final LogUtilCallback callback) {

        int ret = 201392389;

        // Same checks as the seven-argument overload, plus a mandatory targetDevice.
        // checkDevice4DeviceControlEvent rejects null, so this overload cannot log a view without
        // a device.
        if (curScreenInfo == null && preScreenInfo == null) {
            Log.e(TAG, "parameter error (curScreenInfo, preScreenInfo)");

        } else if (curContent != null && Util.isEmpty(curContent.getId())) {
            Log.e(TAG, "parameter error (curContent.getId)");

        } else {

            try {
                checkDevice4DeviceControlEvent(targetDevice);

            } catch (final ActionLogValidateException e) {
                Log.e(TAG, e.getMessage());

                return ret;
            }

            final TvsViewScreen viewScreen = new TvsViewScreen();
            {
                setViewAction(curScreenInfo, preScreenInfo, startFrom, scrollFlag, time, viewScreen);
                setContents(curScreenInfo, preScreenInfo, curContent, targetDevice, viewScreen);
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, viewScreen);
        }

        return ret;
    }

    private void setViewAction(final Screen curScreenInfo, final Screen preScreenInfo, final String startFrom, final ScrollFlag scrollFlag, final Long time,
            final TvsViewScreen viewScreen) {

        final TvsViewAction action = new TvsViewAction();
        if (curScreenInfo != null) {
            action.setCurrent(curScreenInfo.getId());
        }

        if (preScreenInfo != null) {
            action.setPrevious(preScreenInfo.getId());
        }

        action.setStartFrom(startFrom);

        if (scrollFlag != null) {
            action.setScrollFlag(scrollFlag.getValue());
        }

        // time is stored as given, null included.
        action.setPreviousViewingTime(time);

        viewScreen.setAction(action);
    }

    /**
     * Contents order is current screen, previous screen, media, then the device. Only the device
     * entry is always present.
     */
    private void setContents(final Screen curScreenInfo, final Screen preScreenInfo, final Media curContent,
            final Device targetDevice, final TvsViewScreen viewScreen) {

        final Contents<Content<?>> contents = new Contents<Content<?>>();

        setScreenContent(contents, curScreenInfo);
        setScreenContent(contents, preScreenInfo);
        setMediaContent(contents, curContent);
        setDeviceContent(contents, createDeviceContent4DeviceControlEvent(targetDevice));

        viewScreen.setContents(contents);
    }

    private Device createDevice4DeviceControlEvent(final Device device) {

        final Device d = new Device();

        d.setDeviceType(device.getDeviceType());
        d.setDeviceTypeName(device.getDeviceTypeName());
        d.setManufacturer(device.getManufacturer());

        d.setId(device.getId());
        d.setModelName(device.getModelName());
        d.setCountryCode(device.getCountryCode());

        return d;
    }

    /**
     * Replaces the log's contents with a single device entry, so it has to be the only content
     * setter used on that log.
     */
    private void setDeviceContent(final Device targetDevice, final ActionLog<?, DeviceContent<TvsDeviceContentInfo>> log) {

        final Contents<DeviceContent<TvsDeviceContentInfo>> contents = new Contents<DeviceContent<TvsDeviceContentInfo>>();

        final DeviceContent<TvsDeviceContentInfo> content = createDeviceContent(targetDevice);
        contents.add(content);

        log.setContents(contents);
    }

    /**
     * Only null is rejected. Empty strings pass all four checks.
     */
    private void checkDevice4DeviceControlEvent(final Device targetDevice) throws ActionLogValidateException {

        if (targetDevice == null) {
            throw new ActionLogValidateException("parameter error (device)");
        }

        if (targetDevice.getDeviceType() == null) {
            throw new ActionLogValidateException("parameter error (deviceType)");
        }

        if (targetDevice.getModelName() == null) {
            throw new ActionLogValidateException("parameter error (modelName)");
        }

        if (targetDevice.getCountryCode() == null) {
            throw new ActionLogValidateException("parameter error (countryCode)");
        }
    }

    /**
     * Sets the shareMediaContent log data.
     *
     * @param placement placement
     * @param shareType shareType
     * @param multiId multiId
     * @param content content
     * @return return code
     */
    public synchronized int shareMediaContent(final Placement placement, final TvShareAction.ShareType shareType,
            final List<String> multiId, final Media content) {
        return shareMediaContent(placement, shareType, multiId, content, null);
    }

    /**
     * Sets the shareMediaContent log data.
     *
     * @param placement placement
     * @param shareType shareType
     * @param multiId multiId
     * @param content content
     * @param callback callback
     * @return return code
     */
    public synchronized int shareMediaContent(final Placement placement, final TvShareAction.ShareType shareType,
            final List<String> multiId, final Media content, final LogUtilCallback callback) {

        int ret = 201392389;

        // multiId must be non-empty and free of null elements. content is required, while
        // placement and shareType are optional.
        if (multiId == null || multiId.size() == 0) {
            Log.e(TAG, "Parameter error (targetId is null or empty)");

        } else if (multiId.contains(null)) {
            Log.e(TAG, "Parameter error (targetId contains null item)");

        } else if (content == null) {
            Log.e(TAG, "Parameter error (content is null)");

        } else {
            final TvsShareMediaContent shareMediaContent = new TvsShareMediaContent();
            {
                setShareAction(placement, shareType, multiId, shareMediaContent);
                setContents(content, shareMediaContent);
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, shareMediaContent);
        }

        return ret;
    }

    private void setShareAction(final Placement placement, final TvShareAction.ShareType shareType,
            final List<String> multiId, final TvsShareMediaContent shareMediaContent) {

        final TvShareAction action = new TvShareAction();
        action.setPlacement(getPlacement(placement));
        if (shareType != null) {
            action.setShareType(shareType.getValue());
        }
        // The caller's list itself becomes the share target ids, so changes to it before the log
        // is sent show up in the log.
        action.setTargetId(multiId);

        shareMediaContent.setAction(action);
    }

    private void setContents(final Media content, final TvsShareMediaContent shareMediaContent) {

        final Contents contents = new Contents();

        final MediaContent<TvsMediaContentInfo> c = new MediaContent<TvsMediaContentInfo>();
        c.setInfo(content);
        contents.add(c);

        shareMediaContent.setContents(contents);
    }

    /**
     * Sets the chooseItemFromCSS log data.
     *
     * @param id id
     * @param service service
     * @param keyword keyword
     * @return return code
     */
    public synchronized int chooseItemFromCSS(final String id, final String service, final String keyword) {
        return chooseItemFromCSS(id, service, keyword, null);
    }

    /**
     * Sets the chooseItemFromCSS log data.
     *
     * @param id id
     * @param service service
     * @param keyword keyword
     * @param callback LogUtilCallback
     * @return return code
     */
    public synchronized int chooseItemFromCSS(final String id, final String service, final String keyword,
            final LogUtilCallback callback) {

        // No field is checked. id, service and keyword may all be null.
        final TvsChooseItemFromCSS chooseItemFromCSS = new TvsChooseItemFromCSS();
        setChooseFromCSSAction(id, service, keyword, chooseItemFromCSS);

        return invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, chooseItemFromCSS);
    }

    private void setChooseFromCSSAction(final String id, final String service, final String keyword, final TvsChooseItemFromCSS chooseItemFromCSS) {

        final TvsChooseFromCSSAction action = new TvsChooseFromCSSAction();
        action.setId(id);
        action.setService(service);
        action.setKeyword(keyword);

        chooseItemFromCSS.setAction(action);
    }

    /**
     * Sets the controlDevice log data.
     *
     * @param controlType controlType
     * @param filteringTarget filteringTarget
     * @return return code
     */
    public synchronized int controlDevice(final String controlType, final Device filteringTarget) {
        return controlDevice(controlType, filteringTarget, null);
    }

    /**
     * Sets the controlDevice log data.
     *
     * @param controlType controlType
     * @param filteringTarget filteringTarget
     * @param callback LogUtilCallback
     * @return return code
     */
    public synchronized int controlDevice(final String controlType, final Device filteringTarget,
            final LogUtilCallback callback) {

        int ret = 201392389;

        // controlType must be non-null. filteringTarget is optional, and when it is absent no
        // contents are attached.
        if (controlType == null) {
            Log.e(TAG, "Parameter error (controlType is null)");

        } else {
            final TvsControlDevice controlDevice = new TvsControlDevice();
            {
                setControlAction(controlType, controlDevice);

                if (filteringTarget != null) {
                    final Device d = checkDeviceContentForControlDevice(filteringTarget);
                    setDeviceContent(d, controlDevice);
                }
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, controlDevice);
        }

        return ret;
    }

    private void setControlAction(final String controlType, final TvsControlDevice controlDevice) {

        final TvsControlAction action = new TvsControlAction();
        action.setControlType(controlType);

        controlDevice.setAction(action);
    }

    /**
     * Checks nothing. It only copies deviceType, deviceTypeName and id, so manufacturer, model
     * name, connect flag and country code never reach a control log.
     */
    private Device checkDeviceContentForControlDevice(final Device device) {

        final Device d = new Device();

        d.setDeviceType(device.getDeviceType());
        d.setDeviceTypeName(device.getDeviceTypeName());
        d.setId(device.getId());

        return d;
    }

    /**
     * Sets the likeMediaContent log data.
     *
     * @param confirmFlag confirmFlag
     * @param content content
     * @return return code
     */
    public synchronized int likeMediaContent(final TvsLikeCdnAction.ConfirmFlag confirmFlag, final Media content) {
        return likeMediaContent(confirmFlag, content, null);
    }

    /**
     * Sets the likeMediaContent log data.
     *
     * @param confirmFlag confirmFlag
     * @param likeMediaContent likeMediaContent
     * @param callback LogUtilCallback
     * @return return code
     */
    public synchronized int likeMediaContent(final TvsLikeCdnAction.ConfirmFlag confirmFlag,
            final Media likeMediaContent, final LogUtilCallback callback) {

        int ret = 201392389;

        // The media content is required. confirmFlag is optional.
        if (likeMediaContent == null) {
            Log.e(TAG, "Parameter error (content is null)");

        } else {
            final TvsLikeMediaContent likeContent = new TvsLikeMediaContent();
            {
                setLikeAction(confirmFlag, likeContent);
                setContents(likeMediaContent, likeContent);
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, likeContent);
        }

        return ret;
    }

    private void setLikeAction(final TvsLikeCdnAction.ConfirmFlag confirmFlag,
            final TvsLikeMediaContent likeMediaContent) {

        final TvsLikeCdnAction action = new TvsLikeCdnAction();
        if (confirmFlag != null) {
            action.setConfirmFlag(confirmFlag.getValue());
        }

        likeMediaContent.setAction(action);
    }

    private void setContents(final Media curContent, final TvsLikeMediaContent likeMediaContent) {

        final Contents contents = new Contents();

        final MediaContent<TvsMediaContentInfo> content = new MediaContent<TvsMediaContentInfo>();
        content.setInfo(curContent);
        contents.add(content);

        likeMediaContent.setContents(contents);
    }

    /**
     * Sets the alarmMediaContent log data.
     *
     * @param placement placement
     * @param reservationFlag reservationFlag
     * @param content content
     * @return return code
     */
    public synchronized int alarmMediaContent(final Placement placement, final ReservationFlag reservationFlag,
            final Media content) {
        return alarmMediaContent(placement, reservationFlag, content, null);
    }

    /**
     * Sets the alarmMediaContent log data.
     *
     * @param placement placement
     * @param reservationFlag reservationFlag
     * @param content content
     * @param callback LogUtilCallback
     * @return return code
     */
    public synchronized int alarmMediaContent(final Placement placement, final ReservationFlag reservationFlag,
            final Media content, final LogUtilCallback callback) {

        int ret = 201392389;

        if (content == null) {
            Log.e(TAG, "Parameter error (content is null)");

        } else {
            // Sent as a TvsWatchMediaContent with a TvWatchAction. reservationFlag is optional.
            final TvsWatchMediaContent watchMediaContent = new TvsWatchMediaContent();
            {
                setWatchAction(placement, reservationFlag, watchMediaContent);
                setContents(content, watchMediaContent);
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, watchMediaContent);
        }

        return ret;
    }

    private void setWatchAction(final Placement placement, final ReservationFlag reservationFlag, final TvsWatchMediaContent watchMediaContent) {

        final TvWatchAction action = new TvWatchAction();
        action.setPlacement(getPlacement(placement));
        if (reservationFlag != null) {
            action.setReservationFlag(reservationFlag.getValue());
        }

        watchMediaContent.setAction(action);
    }

    private void setContents(final Media content, final TvsWatchMediaContent watchMediaContent) {

        final Contents contents = new Contents();

        final MediaContent<TvsMediaContentInfo> c = new MediaContent<TvsMediaContentInfo>();
        c.setInfo(content);
        contents.add(c);

        watchMediaContent.setContents(contents);
    }

    /**
     * Sets the playAxelSpringerContent log data.
     *
     * @param placement placement
     * @param playApp playApp
     * @param axelSpringer axelSpringer
     * @return return code
     */
    public synchronized int playAxelSpringerContent(final Placement placement, final String playApp,
            final AxelSpringer axelSpringer) {
        return playAxelSpringerContent(placement, playApp, axelSpringer, null);
    }

    /**
     * Sets the playAxelSpringerContent log data.
     *
     * @param placement placement
     * @param playApp playApp
     * @param axelSpringer axelSpringer
     * @param logUtilCallback logUtilCallback
     * @return return code
     */
    public synchronized int playAxelSpringerContent(final Placement placement, final String playApp,
            final AxelSpringer axelSpringer, final LogUtilCallback logUtilCallback) {

        int ret = 201392389;

        // placement, content and isTrailer are required here. The other AxelSpringer flags are
        // optional.
        if (placement == null) {
            Log.e(TAG, "Parameter error (placement is null)");

        } else if (axelSpringer == null) {
            Log.e(TAG, "Parameter error (content is null)");

        } else if (axelSpringer.getIsTrailer() == null) {
            Log.e(TAG, "Parameter error (AxelSpringer.isTrailer is null)");

        } else {
            final TvsPlayContentAxelSpringerContent playAxelSpringerContent = new TvsPlayContentAxelSpringerContent();
            {
                setPlayContentAction(placement, playApp, playAxelSpringerContent);
                setAxelSpringerContent(axelSpringer, playAxelSpringerContent);
            }

            ret = invokeAsyncTask(logUtilCallback, TVActionLoggerAPI.SEND_ACTIONLOG, playAxelSpringerContent);

        }

        return ret;
    }

    private void setPlayContentAction(final Placement placement, final String playApp,
            final TvsPlayContentAxelSpringerContent playAxelSpringerContent) {

        final TvPlayContentAction action = new TvPlayContentAction();

        action.setPlacement(getPlacement(placement));
        action.setPlayer(playApp);

        playAxelSpringerContent.setAction(action);
    }

    /**
     * Null-safe on axelSpringer because clickAxelSpringerRelatedCategory does not check it. In
     * that case the log still carries one content entry, with an empty info. Only srvName and the
     * four flags are copied, and each flag only when set.
     */
    private void setAxelSpringerContent(final AxelSpringer axelSpringer, final ActionLog<?, AxelSpringerContent<TvsAxelSpringerContentInfo>> playAxelSpringerContent) {

        final Contents<AxelSpringerContent<TvsAxelSpringerContentInfo>> contents = new Contents<AxelSpringerContent<TvsAxelSpringerContentInfo>>();

        final AxelSpringerContent<TvsAxelSpringerContentInfo> axelSpringerContent = new AxelSpringerContent<TvsAxelSpringerContentInfo>();
        final TvsAxelSpringerContentInfo tvsAxelSpringerContentInfo = new TvsAxelSpringerContentInfo();

        if (axelSpringer != null) {
            tvsAxelSpringerContentInfo.setSrvName(axelSpringer.getSrvName());
            if (axelSpringer.getIsTrailer() != null) {
                tvsAxelSpringerContentInfo.setIsTrailer(axelSpringer.getIsTrailer().getValue());
            }
            if (axelSpringer.getTrailerAvailableFlag() != null) {
                tvsAxelSpringerContentInfo.setTrailerAvailableFlag(axelSpringer.getTrailerAvailableFlag().getValue());
            }
            if (axelSpringer.getRatingAvailableFlag() != null) {
                tvsAxelSpringerContentInfo.setRatingAvailableFlag(axelSpringer.getRatingAvailableFlag().getValue());
            }
            if (axelSpringer.getRelatedAvailableFlag() != null) {
                tvsAxelSpringerContentInfo.setRelatedAvailableFlag(axelSpringer.getRelatedAvailableFlag().getValue());
            }
        }

        axelSpringerContent.setInfo(tvsAxelSpringerContentInfo);
        contents.add(axelSpringerContent);

        playAxelSpringerContent.setContents(contents);
    }

    /**
     * Sets the chooseAxelSpringerContent log data.
     *
     * @param placement placement
     * @param axelSpringer axelSpringer
     * @return return code
     */
    public synchronized int chooseAxelSpringerContent(final Placement placement, final AxelSpringer axelSpringer) {
        return chooseAxelSpringerContent(placement, axelSpringer, null);
    }

    /**
     * Sets the chooseAxelSpringerContent log data.
     *
     * @param placement placement
     * @param axelSpringer axelSpringer
     * @param logUtilCallback logUtilCallback
     * @return return code
     */
    public synchronized int chooseAxelSpringerContent(final Placement placement, final AxelSpringer axelSpringer,
            final LogUtilCallback logUtilCallback) {

        int ret = 201392389;

        // The trailer and rating flags are required for a choose log. placement may be null.
        if (axelSpringer == null) {
            Log.e(TAG, "Parameter error (content is null)");

        } else if (axelSpringer.getTrailerAvailableFlag() == null) {
            Log.e(TAG, "Parameter error (AxelSpringer.trailerAvailableFlag is null)");

        } else if (axelSpringer.getRatingAvailableFlag() == null) {
            Log.e(TAG, "Parameter error (AxelSpringer.ratingAvailableFlag is null)");

        } else {
            final TvsChooseAxelSpringerContent chooseAxelSpringerContent = new TvsChooseAxelSpringerContent();
            {
                setChooseAction(placement, chooseAxelSpringerContent);
                setAxelSpringerContent(axelSpringer, chooseAxelSpringerContent);
            }

            ret = invokeAsyncTask(logUtilCallback, TVActionLoggerAPI.SEND_ACTIONLOG, chooseAxelSpringerContent);

        }

        return ret;
    }

    private void setChooseAction(final Placement placement, final ActionLog<TvChooseAction, ?> chooseAxelSpringerContent) {
        // Both placement ids are left null for this log.
        setChooseAction(placement, null, null, chooseAxelSpringerContent);
    }

    private void setChooseAction(final Placement placement, final String categoryId, final String serviceId,
            final ActionLog<TvChooseAction, ?> choose) {
        final TvChooseAction action = new TvChooseAction();

        setPlacement(placement, categoryId, serviceId, action);

        choose.setAction(action);
    }

    /**
     * The second and third arguments become placementCategoryId and placementServiceId. Callers
     * pass screenId or id there, then startFrom. For example, chooseWebPage(EPG, "s1", "home",
     * page) logs placement "EPG", category id "s1" and service id "home".
     */
    private void setPlacement(final Placement placement, final String categoryId, final String serviceId,
            final TvDetailedPlacement action) {
        action.setPlacement(getPlacement(placement));
        action.setPlacementCategoryId(categoryId);
        action.setPlacementServiceId(serviceId);

    }

    /**
     * Sets the chooseAdContent log data.
     *
     * @param placement placement
     * @param id id
     * @param startFrom startFrom
     * @param ad ad
     * @return return code
     */
    public synchronized int chooseAdContent(final Placement placement, final String id, final String startFrom,
            final Ad ad) {
        return chooseAdContent(placement, id, startFrom, ad, null);
    }

    /**
     * Sets the chooseAdContent log data.
     *
     * @param placement placement
     * @param id id
     * @param startFrom startFrom
     * @param ad ad
     * @param logUtilCallback logUtilCallback
     * @return return code
     */
    public synchronized int chooseAdContent(final Placement placement, final String id, final String startFrom,
            final Ad ad, final LogUtilCallback logUtilCallback) {

        // No field is checked. ad is passed straight through as the content info.
        final TvsChooseAdContent choose = new TvsChooseAdContent();

        setChooseAction(placement, id, startFrom, choose);
        setAdContent(ad, choose);

        return invokeAsyncTask(logUtilCallback, TVActionLoggerAPI.SEND_ACTIONLOG, choose);
    }

    private void setAdContent(final Ad ad, final ActionLog<?, AdContent<TvsAdContentInfo>> chooseAdContent) {
        final Contents<AdContent<TvsAdContentInfo>> contents = new Contents<AdContent<TvsAdContentInfo>>();

        final AdContent<TvsAdContentInfo> adContent = new AdContent<TvsAdContentInfo>();
        adContent.setInfo(ad);
        contents.add(adContent);

        chooseAdContent.setContents(contents);
    }

    /**
     * Sets the clickAxelSpringerRelatedCategory log data.
     *
     * @param categoryId categoryId
     * @param startFrom startFrom
     * @param axelSpringer axelSpringer
     * @return return code
     */
    public synchronized int clickAxelSpringerRelatedCategory(final String categoryId, final String startFrom,
            final AxelSpringer axelSpringer) {
        return clickAxelSpringerRelatedCategory(categoryId, startFrom, axelSpringer, null);
    }

    /**
     * Sets the clickAxelSpringerRelatedCategory log data.
     *
     * @param categoryId categoryId
     * @param startFrom startFrom
     * @param axelSpringer axelSpringer
     * @param logUtilCallback logUtilCallback
     * @return return code
     */
    public synchronized int clickAxelSpringerRelatedCategory(final String categoryId, final String startFrom,
            final AxelSpringer axelSpringer, final LogUtilCallback logUtilCallback) {

        int ret = 201392389;

        // categoryId and startFrom must be non-null, and categoryId is logged as the click target
        // id. axelSpringer may be null.
        if (categoryId == null) {
            Log.e(TAG, "Parameter error (targetId is null)");

        } else if (startFrom == null) {
            Log.e(TAG, "Parameter error (startFrom is null)");

        } else {

            final TvsClickAxelSpringerContent click = new TvsClickAxelSpringerContent();
            {
                setClickAction(categoryId, startFrom, click);
                setAxelSpringerContent(axelSpringer, click);
            }

            ret = invokeAsyncTask(logUtilCallback, TVActionLoggerAPI.SEND_ACTIONLOG, click);

        }

        return ret;
    }

    private void setClickAction(final String categoryId, final String startFrom, final TvsClickAxelSpringerContent click) {

        final TvsClickAction clickAction = new TvsClickAction();
        clickAction.setTargetId(categoryId);
        clickAction.setStartFrom(startFrom);

        click.setAction(clickAction);
    }

    /**
     * Sets the selectAxelSpringerCategory log data.
     *
     * @param placement placement
     * @param categoryId categoryId
     * @return return code
     */
    public synchronized int selectAxelSpringerCategory(final Placement placement, final String categoryId) {
        return selectAxelSpringerCategory(placement, categoryId, null);
    }

    /**
     * Sets the selectAxelSpringerCategory log data.
     *
     * @param placement placement
     * @param categoryId categoryId
     * @param logUtilCallback logUtilCallback
     * @return return code
     */
    public synchronized int selectAxelSpringerCategory(final Placement placement, final String categoryId,
            final LogUtilCallback logUtilCallback) {

        int ret = 201392389;

        // placement and categoryId are required. This log carries an action only; no contents are
        // attached.
        if (placement == null) {
            Log.e(TAG, "Parameter error (placement is null)");

        } else if (categoryId == null) {
            Log.e(TAG, "Parameter error (category is null)");

        } else {
            final TvsSelectAxelSpringerContent select = new TvsSelectAxelSpringerContent();
            {
                setSelectAction(placement, categoryId, select);
            }

            ret = invokeAsyncTask(logUtilCallback, TVActionLoggerAPI.SEND_ACTIONLOG, select);
        }

        return ret;
    }

    private void setSelectAction(final Placement placement, final String categoryId, final TvsSelectAxelSpringerContent select) {

        final TvsSelectAction selectAction = new TvsSelectAction();
        selectAction.setPlacement(getPlacement(placement));
        selectAction.setId(categoryId);

        select.setAction(selectAction);

    }

    /**
     * Sets the retrieveChapterInfo log data.
     *
     * @param deviceType deviceType
     * @param deviceTypeName deviceTypeName
     * @param errorCode errorCode
     * @param launchType launchType
     * @param chapter chapter
     * @return return code
     */
    public synchronized int retrieveChapterInfo(final String deviceType, final String deviceTypeName,
            final String errorCode, final String launchType, final Chapter chapter) {
        return retrieveChapterInfo(deviceType, deviceTypeName, errorCode, launchType, chapter, null);
    }

    /**
     * Sets the retrieveChapterInfo log data.
     *
     * @param deviceType deviceType
     * @param deviceTypeName deviceTypeName
     * @param errorCode errorCode
     * @param launchType launchType
     * @param chapter chapter
     * @param logUtilCallback logUtilCallback
     * @return return code
     */
    public synchronized int retrieveChapterInfo(final String deviceType, final String deviceTypeName,
            final String errorCode, final String launchType, final Chapter chapter,
            final LogUtilCallback logUtilCallback) {

        int ret = 201392389;

        // Every field that ends up in the chapter content is required except the chapter name and
        // chapter start time. deviceTypeName is optional.
        if (errorCode == null) {
            Log.e(TAG, "Parameter error (errorCode is null)");

        } else if (launchType == null) {
            Log.e(TAG, "Parameter error (lanuchType is null)");

        } else if (deviceType == null) {
            Log.e(TAG, "Parameter error (deviceType is null)");

        } else if (chapter == null) {
            Log.e(TAG, "Parameter error (chapter is null)");

        } else if (chapter.getGenre() == null) {
            Log.e(TAG, "Parameter error (Chapter.genre is null)");

        } else if (chapter.getServiceId() == null) {
            Log.e(TAG, "Parameter error (Chapter.serviceId is null)");

        } else if (chapter.getProgramName() == null) {
            Log.e(TAG, "Parameter error (Chapter.programName is null)");

        } else if (chapter.getProgramStartTime() == null) {
            Log.e(TAG, "Parameter error (Chapter.programStartTime is null)");

        } else if (chapter.getProgramLength() == null) {
            Log.e(TAG, "Parameter error (Chapter.programLength is null)");

        } else {

            final TvsRetrieve tvsRetrieve = new TvsRetrieve();
            {
                setRetrieveAction(errorCode, launchType, tvsRetrieve);
                setContents(chapter, deviceType, deviceTypeName, tvsRetrieve);
            }

            ret = invokeAsyncTask(logUtilCallback, TVActionLoggerAPI.SEND_ACTIONLOG, tvsRetrieve);
        }

        return ret;

    }

    private void setRetrieveAction(final String errorCode, final String launchType, final TvsRetrieve tvsRetrieve) {
        final TvsRetrieveAction setRetrieveAction = new TvsRetrieveAction();

        // errorCode is stored as the action result and launchType as its status. retrieveDiscInfo
        // uses the same two slots.
        setRetrieveAction.setResult(errorCode);
        setRetrieveAction.setStatus(launchType);

        tvsRetrieve.setAction(setRetrieveAction);
    }

    /**
     * Contents order is the chapter, then a device built from only deviceType and deviceTypeName.
     */
    private void setContents(final Chapter chapter, final String deviceType, final String deviceTypeName,
            final ActionLog<?, Content<?>> tvsRetrieve) {

        final Contents<Content<?>> contents = new Contents<Content<?>>();
        setChapterContent(contents, chapter);

        final Device device = new Device();
        device.setDeviceType(deviceType);
        device.setDeviceTypeName(deviceTypeName);
        setDeviceContent(contents, device);

        tvsRetrieve.setContents(contents);
    }

    private void setChapterContent(final Contents<Content<?>> contents, final Chapter chapter) {
        final ChapterContent content = new ChapterContent();
        content.setInfo(chapter);
        contents.add(content);
    }

    /**
     * Sets the viewScreen log data.
     *
     * @param curScreenInfo curScreenInfo
     * @param preScreenInfo preScreenInfo
     * @param time time
     * @param startFrom startFrom
     * @param scrollFlag scrollFlag
     * @param deviceType deviceType
     * @param deviceTypeName deviceTypeName
     * @param errorCode errorCode
     * @param chapter chapter
     * @return return code
     */
    public synchronized int viewScreen(final Screen curScreenInfo, final Screen preScreenInfo, final Long time,
            final String startFrom, final ScrollFlag scrollFlag, final String deviceType,
            final String deviceTypeName, final String errorCode, final Chapter chapter) {
        return viewScreen(curScreenInfo, preScreenInfo, time, startFrom, scrollFlag, deviceType, deviceTypeName,
                errorCode, chapter, (LogUtilCallback) null);
    }

    /**
     * Sets the viewScreen log data.
     *
     * @param curScreenInfo curScreenInfo
     * @param preScreenInfo preScreenInfo
     * @param time time
     * @param startFrom startFrom
     * @param scrollFlag scrollFlag
     * @param deviceType deviceType
     * @param deviceTypeName deviceTypeName
     * @param errorCode errorCode
     * @param chapter chapter
     * @param callback callback
     * @return return code
     */
    public synchronized int viewScreen(final Screen curScreenInfo, final Screen preScreenInfo, final Long time,
            final String startFrom, final ScrollFlag scrollFlag, final String deviceType,
            final String deviceTypeName, final String errorCode, final Chapter chapter,
            final LogUtilCallback callback) {

        int ret = 201392389;

        // Unlike the other viewScreen overloads, this one requires curScreenInfo with a status.
        // Chapter.serviceId is not checked here, while retrieveChapterInfo and playChapter require
        // it.
        if (errorCode == null) {
            Log.e(TAG, "Parameter error (errorCode is null)");

        } else if (curScreenInfo == null) {
            Log.e(TAG, "Parameter error (curScreenInfo is null)");

        } else if (curScreenInfo.getStatus() == null) {
            Log.e(TAG, "Parameter error (curScreenInfo.status is null)");

        } else if (deviceType == null) {
            Log.e(TAG, "Parameter error (deviceType is null)");

        } else if (chapter == null) {
            Log.e(TAG, "Parameter error (chapter is null)");

        } else if (chapter.getGenre() == null) {
            Log.e(TAG, "Parameter error (Chapter.genre is null)");

        } else if (chapter.getProgramName() == null) {
            Log.e(TAG, "Parameter error (Chapter.programName is null)");

        } else if (chapter.getProgramStartTime() == null) {
            Log.e(TAG, "Parameter error (Chapter.programStartTime is null)");

        } else if (chapter.getProgramLength() == null) {
            Log.e(TAG, "Parameter error (Chapter.programLength is null)");

        } else {
            final TvsViewScreen viewScreen = new TvsViewScreen();
            {
                setViewAction(curScreenInfo, preScreenInfo, startFrom, scrollFlag, time, viewScreen);
                setContents(curScreenInfo, preScreenInfo, chapter, deviceType, deviceTypeName, errorCode, viewScreen);
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, viewScreen);
        }

        return ret;
    }

    /**
     * Contents order is current screen, previous screen if any, chapter, device, then an error
     * info entry whose id is errorCode.
     */
    private void setContents(final Screen curScreenInfo, final Screen preScreenInfo, final Chapter chapter,
            final String deviceType, final String deviceTypeName, final String errorCode,
            final ActionLog<?, Content<?>> viewScreen) {

        final Contents<Content<?>> contents = new Contents<Content<?>>();

        setScreenContent(contents, curScreenInfo);
        setScreenContent(contents, preScreenInfo);

        setChapterContent(contents, chapter);

        final Device device = new Device();
        device.setDeviceType(deviceType);
        device.setDeviceTypeName(deviceTypeName);
        setDeviceContent(contents, device);

        setErrorInfoContent(contents, errorCode);

        viewScreen.setContents(contents);
    }

    private void setErrorInfoContent(final Contents<Content<?>> contents, final String errorCode) {

        final ErrorInfoContent<TvsErrorInfoContentInfo> content = new ErrorInfoContent<TvsErrorInfoContentInfo>();

        final TvsErrorInfoContentInfo info = new TvsErrorInfoContentInfo();
        info.setId(errorCode);

        content.setInfo(info);

        contents.add(content);
    }

    /**
     * Sets the playChapter log data.
     *
     * @param placement placement
     * @param type type
     * @param playApp playApp
     * @param inputDeviceType inputDeviceType
     * @param inputDeviceTypeName inputDeviceTypeName
     * @param chapter chapter
     * @return return code
     */
    public synchronized int playChapter(final Placement placement, final TvPlayContentAction.Type type,
            final String playApp, final String inputDeviceType, final String inputDeviceTypeName,
            final Chapter chapter) {
        return playChapter(placement, type, playApp, inputDeviceType, inputDeviceTypeName, chapter, null);
    }

    /**
     * Sets the playChapter log data.
     *
     * @param placement placement
     * @param type type
     * @param playApp playApp
     * @param inputDeviceType inputDeviceType
     * @param inputDeviceTypeName inputDeviceTypeName
     * @param chapter chapter
     * @param logUtilCallback logUtilCallback
     * @return return code
     */
    public synchronized int playChapter(final Placement placement, final TvPlayContentAction.Type type,
            final String playApp, final String inputDeviceType, final String inputDeviceTypeName,
            final Chapter chapter, final LogUtilCallback logUtilCallback) {

        int ret = 201392389;

        // playChapter also requires the chapter name and chapter start time. playApp and
        // inputDeviceTypeName are optional.
        if (placement == null) {
            Log.e(TAG, "Parameter error (placement is null)");

        } else if (type == null) {
            Log.e(TAG, "Parameter error (type is null)");

        } else if (inputDeviceType == null) {
            Log.e(TAG, "Parameter error (inputDeviceType is null)");

        } else if (chapter == null) {
            Log.e(TAG, "Parameter error (chapter is null)");

        } else if (chapter.getGenre() == null) {
            Log.e(TAG, "Parameter error (Chapter.genre is null)");

        } else if (chapter.getServiceId() == null) {
            Log.e(TAG, "Parameter error (Chapter.serviceId is null)");

        } else if (chapter.getProgramName() == null) {
            Log.e(TAG, "Parameter error (Chapter.programName is null)");

        } else if (chapter.getProgramStartTime() == null) {
            Log.e(TAG, "Parameter error (Chapter.programStartTime is null)");

        } else if (chapter.getProgramLength() == null) {
            Log.e(TAG, "Parameter error (Chapter.programLength is null)");

        } else if (chapter.getChapterName() == null) {
            Log.e(TAG, "Parameter error (Chapter.chapterName is null)");

        } else if (chapter.getChapterStartTime() == null) {
            Log.e(TAG, "Parameter error (Chapter.chapterStartTime is null)");

        } else {

            final TvsPlayContentChapter playContentChapter = new TvsPlayContentChapter();
            {
                setPlayContentAction(placement, type, playApp, inputDeviceType, inputDeviceTypeName, playContentChapter);
                setContents(chapter, playContentChapter);
            }

            ret = invokeAsyncTask(logUtilCallback, TVActionLoggerAPI.SEND_ACTIONLOG, playContentChapter);
        }

        return ret;
    }

    private void setContents(final Chapter chapter, final TvsPlayContentChapter playContentChapter) {

        final Contents contents = new Contents();

        final ChapterContent content = new ChapterContent();
        content.setInfo(chapter);
        contents.add(content);

        playContentChapter.setContents(contents);
    }

    private void setPlayContentAction(final Placement placement, final TvPlayContentAction.Type type,
            final String playApp, final String inputDeviceType, final String inputDeviceTypeName,
            final TvsPlayContentChapter playContentChapter) {

        final TvPlayContentAction action = new TvPlayContentAction();

        action.setPlacement(getPlacement(placement));
        if (type != null) {
            action.setType(type.getValue());
        }
        action.setPlayer(playApp);
        action.setInputDeviceType(inputDeviceType);
        action.setInputDeviceTypeName(inputDeviceTypeName);

        playContentChapter.setAction(action);
    }

    /**
     * Sets the RemotePlay program log data.
     *
     * @param stopParam stopParam
     * @param program program
     * @param device device
     * @return return code
     */
    public synchronized int stopRemotePlay(final StopParam stopParam, final Program program, final Device device) {
        return stopRemotePlay(stopParam, program, device, null);
    }

    /**
     * Sets the RemotePlay program log data.
     *
     * @param stopParam stopParam
     * @param program program
     * @param device device
     * @param callback callback
     * @return return code
     */
    public synchronized int stopRemotePlay(final StopParam stopParam, final Program program, final Device device,
            final LogUtilCallback callback) {

        int ret = 201392389;

        // The device is only checked for null. Its fields reach the log without validation.
        if (stopParam == null) {
            Log.e(TAG, "parameter error (param is null)");

        } else if (program == null) {
            Log.e(TAG, "parameter error (program is null)");

        } else if (program.getType() == null) {
            Log.e(TAG, "parameter error (Program.type is null)");

        } else if (device == null) {
            Log.e(TAG, "parameter error (device is null)");

        } else {

            final TvsStop stop = new TvsStop();
            {
                setStopAction(stopParam, stop);
                setContents(program, device, stop);
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, stop);
        }

        return ret;
    }

    /**
     * outputType and charge are optional. The other StopParam fields are copied as given, nulls
     * included.
     */
    private void setStopAction(final StopParam stopParam, final ActionLog<TvsStopAction, ?> stop) {

        final TvsStopAction action = new TvsStopAction();
        if (stopParam.getOutputType() != null) {
            action.setOutputType(stopParam.getOutputType().getValue());
        }
        action.setResolution(stopParam.getResolution());
        action.setStartTime(stopParam.getStartTime());
        action.setTimezoneOffset(stopParam.getTimezoneOffset());
        action.setStartPosition(stopParam.getStartPosition());
        action.setStopPosition(stopParam.getStopPosition());
        action.setStopBy(stopParam.getStopBy());
        action.setStopTime(stopParam.getStopTime());
        if (stopParam.getCharge() != null) {
            action.setCharge(stopParam.getCharge().getValue());
        }

        stop.setAction(action);
    }

    private void setContents(final Program program, final Device device, final ActionLog<?, Content<?>> stop) {

        final Contents<Content<?>> contents = new Contents<Content<?>>();

        setProgramContent(contents, program);
        setDeviceContent(contents, device);

        stop.setContents(contents);
    }

    /**
     * stopRemotePlay has already checked that the program type is non-null. The other fields are
     * optional and copied as given.
     */
    private void setProgramContent(final Contents<Content<?>> contents, final Program program) {
        final ProgramCdnContent<TvsProgramCdnContentInfo> content = new ProgramCdnContent<TvsProgramCdnContentInfo>();

        final TvsProgramCdnContentInfo info = new TvsProgramCdnContentInfo();
        if (program.getType() != null) {
            info.setType(program.getType().getValue());
        }
        info.setBroadcastType(program.getBroadcastType());
        info.setServiceId(program.getServiceId());
        info.setProgramName(program.getProgramName());
        info.setSrvName(program.getSrvName());
        info.setStartTime(program.getStartTime());
        info.setTimezoneOffset(program.getTimezoneOffset());
        info.setAdUrl(program.getAdUrl());
        info.setLinkUrl(program.getLinkUrl());
        info.setFileFormat(program.getFileFormat());

        content.setInfo(info);

        contents.add(content);
    }

    /**
     * Sets the reportInfo log data.
     *
     * @param id id
     * @param reportInfoList reportInfoList
     * @return return code
     */
    public synchronized int reportInfo(final String id, final List<ReportInfo> reportInfoList) {
        return reportInfo(id, reportInfoList, null);
    }

    /**
     * Sets the reportInfo log data.
     *
     * @param id id
     * @param reportInfoList reportInfoList
     * @param callback callback
     * @return return code
     */
    public synchronized int reportInfo(final String id, final List<ReportInfo> reportInfoList,
            final LogUtilCallback callback) {

        int ret = 201392389;

        // A null list is allowed and sends the report with no contents. A non-null list must not
        // contain null, and an empty one attaches an empty Contents. id is not checked.
        if (reportInfoList != null && reportInfoList.contains(null)) {
            Log.e(TAG, "parameter error (info contains null item)");

        } else {

            final TvsReportInfo reportInfo = new TvsReportInfo();
            {
                setReportAction(id, reportInfo);

                if (reportInfoList != null) {
                    final Contents contents = new Contents();

                    for (final ReportInfo reportInfoObj : reportInfoList) {
                        final ReportInfoContent content = new ReportInfoContent();
                        content.setInfo(reportInfoObj);
                        contents.add(content);
                    }

                    reportInfo.setContents(contents);
                }
            }

            ret = invokeAsyncTask(callback, TVActionLoggerAPI.SEND_ACTIONLOG, reportInfo);
        }

        return ret;
    }

    private void setReportAction(final String id, final ActionLog<TvsReportAction, ?> reportInfo) {

        final TvsReportAction action = new TvsReportAction();
        action.setId(id);

        reportInfo.setAction(action);
    }

    /**
     * Sets the playContentOnHomeNetwork log data.
     *
     * @param type type
     * @param inputDeviceModelName input device model name
     * @param category category
     * @return return code
     */
    public synchronized int playContentOnHomeNetwork(final TvPlayContentAction.Type type,
            final String inputDeviceModelName, final String category) {
        return playContentOnHomeNetwork(type, inputDeviceModelName, category, null);
    }

    /**
     * Sets the playContentOnHomeNetwork log data.
     *
     * @param type type
     * @param inputDeviceModelName input device model name
     * @param category category
     * @param logUtilCallback logUtilCallback
     * @return return code
     */
    public synchronized int playContentOnHomeNetwork(final TvPlayContentAction.Type type,
            final String inputDeviceModelName, final String category, final LogUtilCallback logUtilCallback) {

        // There is no validation here, so this log is always queued.
        int ret = 0;

        final TvsPlayContentMediaContent playContentMediaContent = new TvsPlayContentMediaContent();

        final TvPlayContentAction action = new TvPlayContentAction();

        // Placement is always HOME_NETWORK, whatever the caller intends.
        action.setPlacement(Placement.HOME_NETWORK.getValue());
        if (type != null) {
            action.setType(type.getValue());
        }
        action.setInputDeviceModelName(inputDeviceModelName);

        playContentMediaContent.setAction(action);

        final Media curContent = new Media();

        // No media id is passed in, so the literal "unknown" fills the id slot. Only category
        // comes from the caller.
        curContent.setId("unknown");
        curContent.setCategory(category);

        final Contents contents = new Contents();

        final MediaContent<TvsMediaContentInfo> content = new MediaContent<TvsMediaContentInfo>();
        content.setInfo(curContent);
        contents.add(content);

        playContentMediaContent.setContents(contents);

        ret = invokeAsyncTask(logUtilCallback, TVActionLoggerAPI.SEND_ACTIONLOG, playContentMediaContent);

        return ret;
    }

    /**
     * Sets the impression log data.
     *
     * @param placement placement
     * @param id id
     * @param startFrom startFrom
     * @param ad ad
     * @return return code
     */
    public synchronized int impression(final Placement placement, final String id, final String startFrom,
            final Ad ad) {
        return impression(placement, id, startFrom, ad, null);
    }

    /**
     * Sets the impression log data.
     *
     * @param placement placement
     * @param id id
     * @param startFrom startFrom
     * @param ad ad
     * @param logUtilCallback logUtilCallback
     * @return return code
     */
    public synchronized int impression(final Placement placement, final String id, final String startFrom,
            final Ad ad, final LogUtilCallback logUtilCallback) {

        // No field is checked. id and startFrom become the placement category id and service id,
        // and ad is used as the content info as given.
        final TvsImpressAd impressAd = new TvsImpressAd();

        setImpressionAction(placement, id, startFrom, impressAd);
        setAdContent(ad, impressAd);

        return invokeAsyncTask(logUtilCallback, TVActionLoggerAPI.SEND_ACTIONLOG, impressAd);
    }

    private void setImpressionAction(final Placement placement, final String id, final String startFrom,
            final ActionLog<TvsImpressAction, ?> impressAd) {
        final TvsImpressAction action = new TvsImpressAction();

        setPlacement(placement, id, startFrom, action);

        impressAd.setAction(action);
    }

    /**
     * Sets the chooseVideo log data.
     *
     * @param placement placement
     * @param id id
     * @param startFrom startFrom
     * @return return code
     */
    public synchronized int chooseVideo(final Placement placement, final String id, final String startFrom) {
        return chooseVideo(placement, id, startFrom, null);
    }

    /**
     * Sets the chooseVideo log data.
     *
     * @param placement placement
     * @param id id
     * @param startFrom startFrom
     * @param logUtilCallback logUtilCallback
     * @return return code
     */
    public synchronized int chooseVideo(final Placement placement, final String id, final String startFrom,
            final LogUtilCallback logUtilCallback) {

        final TvsChooseVideo chooseVideo = new TvsChooseVideo();

        setChooseAction(placement, id, startFrom, chooseVideo);
        // The video content is an empty TvsVideoContent. Only the action carries caller data.
        setVideoContent(chooseVideo);

        return invokeAsyncTask(logUtilCallback, TVActionLoggerAPI.SEND_ACTIONLOG, chooseVideo);
    }

    /**
     * Sets the playVideo log data.
     *
     * @param placement placement
     * @param id id
     * @param startFrom startFrom
     * @return return code
     */
    public synchronized int playVideo(final Placement placement, final String id, final String startFrom) {
        return playVideo(placement, id, startFrom, null);
    }

    /**
     * Sets the playVideo log data.
     *
     * @param placement placement
     * @param id id
     * @param startFrom startFrom
     * @param logUtilCallback logUtilCallback
     * @return return code
     */
    public synchronized int playVideo(final Placement placement, final String id, final String startFrom,
            final LogUtilCallback logUtilCallback) {

        // Sends a TvsLinkVideo with a TvLinkAction. The placement mapping is the same as in
        // chooseVideo.
        final TvsLinkVideo chooseVideo = new TvsLinkVideo();

        setLinkAction(placement, id, startFrom, chooseVideo);
        setVideoContent(chooseVideo);

        return invokeAsyncTask(logUtilCallback, TVActionLoggerAPI.SEND_ACTIONLOG, chooseVideo);
    }

    private void setLinkAction(final Placement placement, final String id, final String startFrom,
            final ActionLog<TvLinkAction, ?> chooseVideo) {
        final TvLinkAction action = new TvLinkAction();

        setPlacement(placement, id, startFrom, action);

        chooseVideo.setAction(action);
    }

    private void setVideoContent(final ActionLog<?, TvsVideoContent> chooseVideo) {

        final TvsVideoContent tvsVideoContent = new TvsVideoContent();
        final Contents<TvsVideoContent> contents = new Contents<TvsVideoContent>();
        contents.add(tvsVideoContent);
        chooseVideo.setContents(contents);
    }

    /**
     * Enables upload.
     *
     * @return return code
     */
    public synchronized int enableUpload() {
        // Goes straight to the base logger under this object's lock. Tasks already queued are not
        // waited for.
        return logger.enableUpload();
    }

    /**
     * Disables upload.
     *
     * @return return code
     */
    public synchronized int disableUpload() {
        return logger.disableUpload();
    }

    /**
     * Uploads the log data.
     *
     * @return return code
     */
    public synchronized int upload() {
        return logger.upload();
    }

    /**
     * Gets the channel URI.
     *
     * @param program program
     * @return channel URI
     */
    public String getChannelUri(final TvProgram program) {

        // Not synchronized, since it only reads the program and delegates. Returns null, after
        // logging, when the program or its signal is missing.
        String ret = null;

        if (program == null) {
            Log.e(TAG, "program is null");

        } else {
            final SignalBase signal = program.getSignal();

            if (signal == null) {
                Log.e(TAG, "signal is null");

            } else {
                // The channel id comes from the program. Every other part comes from its signal.
                ret = logger.getChannelUri(signal.getSignalSource(), signal.getChannelNumber(),
                        program.getChannelId(), signal.getTrip(), signal.getSrvName());
            }

        }

        return ret;
    }

    /**
     * Gets the airing URI.
     *
     * @param program program
     * @return airing URI
     */
    public String getAiringUri(final TvProgram program) {

        String ret = null;

        if (program == null) {
            Log.e(TAG, "program is null");

        } else {
            final SignalBase signal = program.getSignal();

            if (signal == null) {
                Log.e(TAG, "signal is null");

            } else {
                // The channel URI is computed first and passed on even if it came back null.
                final String channelUri = getChannelUri(program);
                ret = logger.getAiringUri(channelUri, signal, program.getAiringId());
            }
        }

        return ret;
    }

    /**
     * Not synchronized. Each call queries the application property again and returns the serial,
     * or null if it is missing or empty.
     */
    public String getSerial() {
        return logger.getSerial();
    }

    /**
     * disc and its type are required because createDiscContentInfo calls getType().getValue().
     * result, status, deviceTypeName and modelName are optional.
     */
    public synchronized int retrieveDiscInfo(final String deviceTypeName, final String modelName, final String result,
            final String status, final Disc disc) {
        return retrieveDiscInfo(deviceTypeName, modelName, result, status, disc, null);
    }

    public synchronized int retrieveDiscInfo(final String deviceTypeName, final String modelName, final String result,
            final String status, final Disc disc, final LogUtilCallback logUtilCallback) {

        int ret = 201392389;

        if (disc == null) {
            Log.e(TAG, "Parameter error (Disc is null)");

        } else if (disc.getType() == null) {
            Log.e(TAG, "Parameter error (Disc.getType is null)");

        } else {

            final TvsRetrieve tvsRetrieve = new TvsRetrieve();
            {
                setRetrieveAction(result, status, tvsRetrieve);
                setContents(disc, deviceTypeName, modelName, tvsRetrieve);
            }

            ret = invokeAsyncTask(logUtilCallback, TVActionLoggerAPI.SEND_ACTIONLOG, tvsRetrieve);
        }

        return ret;
    }

    private void setContents(final Disc disc, final String deviceTypeName, final String modelName,
            final ActionLog<?, Content<?>> tvsRetrieve) {

        final Contents<Content<?>> contents = new Contents<Content<?>>();

        setDiscContent(contents, disc);

        // The device entry carries only deviceTypeName and modelName.
        final Device device = new Device();
        device.setDeviceTypeName(deviceTypeName);
        device.setModelName(modelName);
        setDeviceContent(contents, device);

        tvsRetrieve.setContents(contents);
    }

    private void setDiscContent(final Contents<Content<?>> contents, final Disc disc) {

        final DiscContent<TvsDiscContentInfo> content = new DiscContent<TvsDiscContentInfo>();
        content.setInfo(createDiscContentInfo(disc));

        contents.add(content);
    }

    private TvsDiscContentInfo createDiscContentInfo(final Disc disc) {

        final TvsDiscContentInfo info = new TvsDiscContentInfo();

        info.setType(disc.getType().getValue());
        info.setMediaType(disc.getMediaType());
        info.setMediaFormat(disc.getMediaFormat());

        return info;
    }

    // ///////////////////////////////////////////////////////////////
    // Private methods
    // ///////////////////////////////////////////////////////////////

    /**
     * Checks the TvProgram
     *
     * @param program
     * @return if program has error, return false. other, return true.
     */
    private boolean checkTvProgram(final TvProgram program) {

        // Null gives false. RecordedParam and RecommendedParam are each validated only when
        // present. The first failure logs the parameter name at error level and the validator
        // message at debug level.
        boolean ret = true;

        if (program == null) {
            ret = false;
        } else {

            // The cast requires getRecordedParam to return a RecordedParam or null; any other type
            // throws ClassCastException here.
            final RecordedParam recordedParam = (RecordedParam) program.getRecordedParam();
            if (recordedParam != null) {
                try {
                    ActionLogValidator.validateMessageEx(recordedParam);

                } catch (final ActionLogValidateException e) {
                    Log.e(TAG, "Parameter error (RecordedParam)");
                    Log.d(TAG, e.getMessage());

                    ret = false;
                    return ret;
                }
            }

            final RecommendedParam recommendedParam = (RecommendedParam) program.getRecommendedParam();
            if (recommendedParam != null) {
                try {
                    ActionLogValidator.validateMessageEx(recommendedParam);

                } catch (final ActionLogValidateException e) {
                    Log.e(TAG, "Parameter error (RecommendedParam)");
                    Log.d(TAG, e.getMessage());

                    ret = false;
                    return ret;
                }
            }
        }

        return ret;
    }

    /**
     * Resizes string
     *
     * @param str source string
     * @param maxLength maximum length
     * @return resized string
     */
    private static String resize(final String str, final int maxLength) {

        // Null and empty input both give null, never an empty string. Longer input is cut in
        // UTF-16 units after the full text is logged at debug level. For example, resize("abcdef",
        // 4) gives "abcd", and a string of 4 or fewer chars comes back unchanged.
        String ret = null;

        if (Util.isEmpty(str)) {
            ret = null;

        } else {

            ret = str;
            if (maxLength < str.length()) {
                Log.d(TAG, str);
                ret = str.substring(0, maxLength);
            }
        }

        return ret;
    }

    /**
     * Checks size of string
     *
     * @param str source string
     * @param maxLength maximum length
     * @param defaultLength minimum length
     * @return size of string is valid, returns true else false.
     */
    private boolean checkSize(final String str, final int maxLength, final int defaultLength) {

        // Null passes, which is what makes the checked fields optional. Otherwise the length must
        // lie in [defaultLength, maxLength]. With (128, 1), "" fails, "a" passes and a 129-char
        // string fails.
        boolean ret = true;

        if (str != null) {

            final int length = str.length();

            if (maxLength < length) {
                ret = false;

            } else if (defaultLength > length) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Removes blank
     *
     * @param str source string
     * @return string
     */
    private String trimSpace(final String str) {
        // String.trim also strips control chars below the space char. Null stays null, so optional
        // fields remain optional.
        if (str != null) {
            return str.trim();
        }
        return str;
    }

    /**
     * A null placement maps to a null field rather than an error, which is why most entry points
     * accept one.
     */
    private String getPlacement(final Placement placement) {
        return placement == null ? null : placement.getValue();
    }

    // ///////////////////////////////////////////////////////////////
    // Enum
    // ///////////////////////////////////////////////////////////////

    public static enum Placement {
        /**
         * Each constant's string is the value written into the placement field. Changing a string
         * changes the logged data, while renaming a constant does not.
         */
        RECORDED_PROGRAMS_LIST("Recorded programs list"),
        CSS("CSS"),
        MY_KEYWORD("My Keyword"),
        OTHER("Other"),
        RELATED_CONTENT("Related Content"),
        ALARM("Alarm"),
        DUX_MOSTVIEWED("DUX MostViewed"),
        DUX_RANKING("DUX Ranking"),
        DUX_YML("DUX YML"),
        EPG("EPG"),
        LETS_WATCH("Let's watch"),
        NEWS_FEED("News Feed"),
        NICE_LIST("Nice List"),
        WIDGET("Widget"),
        DETAIL_CONTENT("Detail Content"),
        NOW_WATCHING_BAR("Now Watching Bar"),
        OTHER_APPLICATION("Other Application"),
        WATCH_NOW("Watch Now"),
        DUX_POPULAR("DUX Popular"),
        RECORDED_CONTENT("Recorded Content"),
        TRANSFERRED_CONTENT("Transferred Content"),
        SPECIAL_CONTENT("Special Content"),
        PRIME_TIME("Prime Time"),
        TOC_JUMP("Toc Jump"),
        WATCHMI("Watchmi"),
        TOPPICKS_FIRST_LAYER("Toppicks First Layer"),
        TOPPICKS_SECOND_LAYER("Toppicks Second Layer"),
        HOME_NETWORK("Home Network");

        private String value;

        private Placement(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * An inner, non-static class so it can use the outer class's checkSize, trimSpace and
     * validateDeviceTypeList. It holds the service info and device fields that sendActionLog
     * stamps onto every outgoing log.
     */
    private class ActionLogger extends TvActionLogger {

        private static final String APPLICATIONID = "YOUR_APPLICATION_ID";

        private static final String SERVICEID = "SocialTV";

        private static final String VERSION_OF_SERVICE = "1.13";

        private static final String OS = "Android";

        /**
         * Key read from the application property JSON to obtain the device serial.
         */
        private static final String KEY_SERIAL = "serial";

        private TvsServiceInfo serviceInfo;

        private String software;

        private String softwareVersion;

        private String hardType;

        private String osVersion;

        private Context context;

        private boolean isEnabledAdId;

        private Long timeStamp;

        private Integer timeZoneRawOffset;

        /**
         * serviceInfo starts non-null so the single setters can write to it before setCommonInfo
         * is ever called.
         */
        private ActionLogger() {

            serviceInfo = new TvsServiceInfo();
            software = null;
            softwareVersion = null;
            hardType = null;
            osVersion = null;

            context = null;
            isEnabledAdId = false;

            timeStamp = null;
            timeZoneRawOffset = null;
        }

        public int init(final IEnclaveWrapper iEnclaveWrapper, final Context context) {

            // osVersion is captured once here and capped at 128 chars. resize turns an empty
            // release string into null, which sendActionLog rejects.
            osVersion = TVSideViewActionLogger.resize(getOsVersion(), 128);

            this.context = context;

            return super.init(iEnclaveWrapper);
        }

        /**
         * Validates every field first and commits only at the end, so a failing call leaves the
         * previous service info and software fields untouched. A successful call installs a new
         * TvsServiceInfo. That drops any current or previous screen id and logged-in services set
         * earlier through the single setters. A null commonInfo resets to an empty TvsServiceInfo
         * and clears software, softwareVersion and hardType, but keeps osVersion.
         */
        public int setCommonInfo(final CommonInfo commonInfo) {

            int ret = 201392389;

            if (commonInfo == null) {

                serviceInfo = new TvsServiceInfo();
                software = null;
                softwareVersion = null;
                hardType = null;

            } else {

                final String countryCode = commonInfo.getCountryCode();
                // The country code must be exactly three uppercase ASCII letters: "JPN" passes,
                // while "jpn" and "JP" fail.
                if (ActionLogValidator.validate(countryCode, "^[A-Z]{3}$") != 0) {
                    Log.e(TVSideViewActionLogger.TAG, "validation error (countryCode)");

                    return ret;
                }

                final String providerId = commonInfo.getProviderId();
                // These text fields may be null, which checkSize accepts. When set, they must be 1
                // to 128 chars. xperiaGeneration allows up to 64, and the splitmode and rotation
                // types up to 16.
                if (!TVSideViewActionLogger.this.checkSize(providerId, 128, 1)) {
                    Log.e(TVSideViewActionLogger.TAG, "validation error (providerId)");

                    ret = 201392389;
                    return ret;
                }

                final List<String> deviceTypeList = commonInfo.getDeviceTypeList();
                final List<String> deviceTypeNameList = commonInfo.getDeviceTypeNameList();
                boolean result = TVSideViewActionLogger.this.validateDeviceTypeList(deviceTypeList, deviceTypeNameList);
                if (!result) {
                    ret = 201392389;
                    return ret;
                }

                final String clientId = commonInfo.getClientId();
                if (!TVSideViewActionLogger.this.checkSize(clientId, 128, 1)) {
                    Log.e(TVSideViewActionLogger.TAG, "validation error (clientId)");

                    ret = 201392389;
                    return ret;
                }

                final String xperiaGeneration = commonInfo.getXperiaGeneration();
                if (!TVSideViewActionLogger.this.checkSize(xperiaGeneration, 64, 1)) {
                    Log.e(TVSideViewActionLogger.TAG, "validation error (xperiaGeneration)");

                    ret = 201392389;
                    return ret;
                }

                final String splitmodeType = commonInfo.getSplitmodeType();
                if (!TVSideViewActionLogger.this.checkSize(splitmodeType, 16, 1)) {
                    Log.e(TVSideViewActionLogger.TAG, "validation error (splitmodeType)");

                    ret = 201392389;
                    return ret;
                }

                final String rotationType = commonInfo.getRotationType();
                if (!TVSideViewActionLogger.this.checkSize(rotationType, 16, 1)) {
                    Log.e(TVSideViewActionLogger.TAG, "validation error (rotationType)");

                    ret = 201392389;
                    return ret;
                }

                TvsServiceInfo waitServiceInfo = null;

                {
                    // This local shadows the serviceInfo field. The field is assigned only at the
                    // commit point, after the software checks below have also passed.
                    final TvsServiceInfo serviceInfo = new TvsServiceInfo();
                    serviceInfo.setCountryCode(countryCode);
                    serviceInfo.setProviderId(providerId);
                    serviceInfo.setDeviceTypeList(deviceTypeList);
                    serviceInfo.setDeviceTypeNameList(deviceTypeNameList);
                    serviceInfo.setClientId(clientId);
                    serviceInfo.setXperiaGeneration(xperiaGeneration);
                    serviceInfo.setSplitmodeType(splitmodeType);
                    serviceInfo.setRotationType(rotationType);

                    waitServiceInfo = serviceInfo;
                }

                // software, softwareVersion and hardType are trimmed before the size check, so an
                // all-blank value becomes empty and fails the minimum length of 1. The trimmed
                // form is what gets stored.
                String software = null;
                software = commonInfo.getSoftware();
                software = TVSideViewActionLogger.this.trimSpace(software);
                if (!TVSideViewActionLogger.this.checkSize(software, 128, 1)) {
                    Log.e(TVSideViewActionLogger.TAG, "validation error (software)");

                    ret = 201392389;
                    return ret;
                }

                String softwareVersion = null;
                softwareVersion = commonInfo.getSoftwareVersion();
                softwareVersion = TVSideViewActionLogger.this.trimSpace(softwareVersion);
                if (!TVSideViewActionLogger.this.checkSize(softwareVersion, 128, 1)) {
                    Log.e(TVSideViewActionLogger.TAG, "validation error (softwareVersion)");

                    ret = 201392389;
                    return ret;
                }

                String hardType = null;
                hardType = commonInfo.getHardType();
                hardType = TVSideViewActionLogger.this.trimSpace(hardType);
                if (!TVSideViewActionLogger.this.checkSize(hardType, 128, 1)) {
                    Log.e(TVSideViewActionLogger.TAG, "validation error (hardType)");

                    ret = 201392389;
                    return ret;
                }

                // Commit point, reached only when every check above passed. From here on, sends
                // use the new object.
                serviceInfo = waitServiceInfo;
                this.software = software;
                this.softwareVersion = softwareVersion;
                this.hardType = hardType;
            }

            ret = 0;

            return ret;
        }

        public int setCountryCode(final String countryCode) {

            int ret = 201392389;

            // Same three-uppercase-letter rule as setCommonInfo. The value goes into the current
            // service info, which a later setCommonInfo replaces.
            if (ActionLogValidator.validate(countryCode, "^[A-Z]{3}$") != 0) {
                Log.e(TVSideViewActionLogger.TAG, "Parameter error: " + countryCode);

            } else {
                serviceInfo.setCountryCode(countryCode);
                ret = 0;
            }

            return ret;
        }

        public int setProviderId(final String providerId) {

            int ret = 201392389;

            // null passes. Otherwise the id must be 1 to 128 chars, and a rejected value leaves
            // the stored one unchanged.
            if (!TVSideViewActionLogger.this.checkSize(providerId, 128, 1)) {
                return ret;
            }

            serviceInfo.setProviderId(providerId);
            ret = 0;

            return ret;
        }

        public int setDeviceTypeList(final List<String> deviceTypeList, final List<String> deviceTypeNameList) {

            int ret = 201392389;

            // Validated the same way as in setCommonInfo. On failure, neither list is stored.
            final boolean result = TVSideViewActionLogger.this.validateDeviceTypeList(deviceTypeList,
                    deviceTypeNameList);
            if (!result) {
                return ret;
            }

            serviceInfo.setDeviceTypeList(deviceTypeList);
            serviceInfo.setDeviceTypeNameList(deviceTypeNameList);

            ret = 0;

            return ret;
        }

        public int setScreenId(final String curScreenId, final String preScreenId) {

            int ret = 201392389;

            // curScreenId is stored before preScreenId is checked. An invalid preScreenId
            // therefore returns the failure code with the current id already updated. A null id
            // passes checkSize and clears that field.
            if (!TVSideViewActionLogger.this.checkSize(curScreenId, 128, 1)) {
                Log.e(TVSideViewActionLogger.TAG, "validation error (curScreenId)");

                return ret;
            } else {
                serviceInfo.setCurrentScreenId(curScreenId);

                if (!TVSideViewActionLogger.this.checkSize(preScreenId, 128, 1)) {
                    Log.e(TVSideViewActionLogger.TAG, "validation error (preScreenId)");

                    return ret;
                }
                serviceInfo.setPreviousScreenId(preScreenId);
            }

            ret = 0;

            return ret;
        }

        public int setLoggedInService(final List<String> loggedInService) {

            int ret = 201392389;

            // A null list is stored as null. Null entries pass checkSize, but one empty or
            // over-128-char entry rejects the whole list and leaves the stored one unchanged.
            if (loggedInService != null) {
                for (final String service : loggedInService) {
                    if (!TVSideViewActionLogger.this.checkSize(service, 128, 1)) {
                        Log.e(TVSideViewActionLogger.TAG, "validation error (loggedInservice)");
                        return ret;
                    }
                }
            }

            serviceInfo.setLoggedInService(loggedInService);

            ret = 0;

            return ret;
        }

        /**
         * Called on the worker thread once per log. The order is: fetch the application property,
         * derive the device id, stamp device, OS, language and ad id data onto the shared
         * serviceInfo, then hand the log to addActionLog. Every early return leaves the log
         * unsent.
         */
        @Override
        protected int sendActionLog(final ActionLogV12<TvServiceInfo, ?, ?> actionLog) {

            int ret = 0;
            // One-element array that getApplicationProperty fills in, used as an out-parameter.
            final JSONObject[] application = new JSONObject[1];

            ret = getApplicationProperty(application);
            if (ret != 0) {
                return ret;
            }

            final String deviceId = getDeviceId(application);
            if (deviceId == null) {
                // A missing serial has its own return code, distinct from the parameter failure
                // code the entry points use.
                return 201392391;
            }
            // The device id is capped at 255 chars, and the same value fills both deviceId and
            // calDeviceId.
            final String awaitDeviceId = TVSideViewActionLogger.resize(deviceId, 255);

            ret = 201392389;

            // These fields are written before the osVersion check, so a log rejected there still
            // leaves the new device id in serviceInfo.
            serviceInfo.setDeviceId(awaitDeviceId);
            serviceInfo.setCalDeviceId(awaitDeviceId);

            // osVersion is set only by init. Every log is rejected here until init has run.
            if (Util.isEmpty(osVersion)) {
                Log.e(TVSideViewActionLogger.TAG, "validation error (osVersion)");
                return ret;
            }

            serviceInfo.setOsVersion(osVersion);
            final String languageCode;
            try {
                // getISO3Language throws MissingResourceException when the locale has no
                // three-letter code. "zxx", the ISO 639-2 code for no linguistic content, is used
                // instead.
                languageCode = Locale.getDefault().getISO3Language();
                serviceInfo.setLanguageCode(languageCode);
            } catch (final MissingResourceException e) {
                Log.e(TVSideViewActionLogger.TAG, "get language code error");
                serviceInfo.setLanguageCode("zxx");
            }


            // While enabled, the ad id is fetched afresh for each log. optOuted is inverted into
            // the opt-in flag, and an unknown opt-out state stays null rather than defaulting
            // either way. When disabled, both fields are cleared so an earlier value is not
            // carried into later logs.
            if (isEnabledAdId) {
                final AdIdInfo adIdInfo = AdIdManager.getInstance().createAdIdInfo(context);
                final Boolean optOut = adIdInfo.optOuted();

                serviceInfo.setAdId(adIdInfo.getAdId());

                if (optOut == null) {
                    serviceInfo.setIsAdIdOptIn(null);
                } else {
                    serviceInfo.setIsAdIdOptIn(!optOut);
                }

            } else {
                serviceInfo.setAdId(null);
                serviceInfo.setIsAdIdOptIn(null);
            }

            // The same serviceInfo instance is attached to every log and keeps being changed by
            // the setters and by later sends.
            actionLog.setServiceInfo(serviceInfo);

            ret = addActionLog(actionLog, application);

            return ret;
        }

        /**
         * Redeclared here so the outer class, which sits in a different package from
         * TvActionLogger, may call this protected method through logger. The body only delegates.
         */
        @Override
        protected TvProgramContent<TvProgramContentInfo> createTvProgramContent(
                final TvProgramBase program) {

            return super.createTvProgramContent(program);
        }

        public void enableAdId(final boolean enable) {
            isEnabledAdId = enable;
        }

        public void setTimeZoneRawOffset(final Integer timeZoneRawOffset) {
            this.timeZoneRawOffset = timeZoneRawOffset;
        }

        /**
         * Read-and-clear: an offset stored through setTimeZoneRawOffset applies to exactly one
         * call of this method, and after that the base time zone is used again.
         */
        @Override
        public String getTimeZone() {

            final Integer timeZoneRawOffset = this.timeZoneRawOffset;
            this.timeZoneRawOffset = null;

            return timeZoneRawOffset == null ? super.getTimeZone() : Util.getTimeZone(timeZoneRawOffset.intValue());
        }

        public void setTimeStamp(final Long timeStamp) {
            this.timeStamp = timeStamp;
        }

        /**
         * Read-and-clear, like getTimeZone: a stored timestamp is used for one call only, after
         * which the base timestamp is used again.
         */
        @Override
        protected Long getTimeStamp() {

            final Long timeStamp = this.timeStamp;
            this.timeStamp = null;

            return timeStamp == null ? super.getTimeStamp() : timeStamp;
        }

        @Override
        protected TvServiceInfo getServiceInfo() {
            return serviceInfo;
        }

        @Override
        protected String getManufacturer() {
            return Build.MANUFACTURER;
        }

        @Override
        protected String getHardType() {
            return hardType;
        }

        @Override
        protected String getHardModel() {
            return Build.MODEL;
        }

        @Override
        protected String getOs() {
            return OS;
        }

        @Override
        protected String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        @Override
        protected String getSoftware() {
            return software;
        }

        @Override
        protected String getSoftwareVersion() {
            return softwareVersion;
        }

        @Override
        protected String getServiceId() {
            return SERVICEID;
        }

        @Override
        protected String getVersionOfService() {
            return VERSION_OF_SERVICE;
        }

        @Override
        protected NetworkType getNetworkType() {
            return null;
        }

        @Override
        protected String getApplicationId() {
            return APPLICATIONID;
        }

        /**
         * Queries the application property again on every call. Returns null on failure, or when
         * the serial is missing or empty.
         */
        public String getSerial() {

            String ret = null;

            final JSONObject[] application = new JSONObject[1];

            final int remoteRet = getApplicationProperty(application);
            if (remoteRet != 0) {
                Log.e(TVSideViewActionLogger.TAG, "Failed to getSerial");
                ret = null;
            } else {
                ret = getDeviceId(application);
            }

            return ret;
        }

        /**
         * JSONException covers a missing serial key. An empty value is treated like a missing one,
         * so callers only ever see a non-empty serial or null.
         */
        private String getDeviceId(final JSONObject[] application) {

            String ret = null;

            try {
                ret = application[0].getString(KEY_SERIAL);

            } catch (final JSONException e) {
                Log.e(TVSideViewActionLogger.TAG, "JSONException");
                return null;
            }

            if (Util.isEmpty(ret)) {
                Log.e(TVSideViewActionLogger.TAG, "Serial is empty");
                ret = null;
            }

            return ret;
        }

        public int setSplitmodeType(final String splitmodeType) {
            int ret = 201392389;

            // null passes. Otherwise the value must be 1 to 16 chars.
            if (!TVSideViewActionLogger.this.checkSize(splitmodeType, 16, 1)) {
                Log.e(TVSideViewActionLogger.TAG, "Parameter error: " + splitmodeType);
            } else {
                serviceInfo.setSplitmodeType(splitmodeType);
                ret = 0;
            }

            return ret;
        }

        public int setRotationType(final String rotationType) {
            int ret = 201392389;

            // null passes. Otherwise the value must be 1 to 16 chars.
            if (!TVSideViewActionLogger.this.checkSize(rotationType, 16, 1)) {
                Log.e(TVSideViewActionLogger.TAG, "Parameter error: " + rotationType);
            } else {
                serviceInfo.setRotationType(rotationType);
                ret = 0;
            }

            return ret;
        }
    }
}
