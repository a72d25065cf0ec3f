package com.draratro.csx.enclave.client.util.actionlog.tv;

import android.annotation.SuppressLint;

import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.UidType;
import com.draratro.csx.bda.format.actionlog.content.CastContent;
import com.draratro.csx.bda.format.actionlog.content.KeywordContent;
import com.draratro.csx.bda.format.actionlog.content.DradaTecContent;
import com.draratro.csx.bda.format.actionlog.content.TvProgramContent;
import com.draratro.csx.bda.format.actionlog.tv.TvChooseCast;
import com.draratro.csx.bda.format.actionlog.tv.TvChooseDradaTecContent;
import com.draratro.csx.bda.format.actionlog.tv.TvChooseTvProgram;
import com.draratro.csx.bda.format.actionlog.tv.TvDisplayTvProgram;
import com.draratro.csx.bda.format.actionlog.tv.TvLikeCast;
import com.draratro.csx.bda.format.actionlog.tv.TvLikeProgram;
import com.draratro.csx.bda.format.actionlog.tv.TvLikeServiceContent;
import com.draratro.csx.bda.format.actionlog.tv.TvLinkDradaTecContent;
import com.draratro.csx.bda.format.actionlog.tv.TvPlayTvProgram;
import com.draratro.csx.bda.format.actionlog.tv.TvPlayoutServiceContent;
import com.draratro.csx.bda.format.actionlog.tv.TvPlayoutTvProgram;
import com.draratro.csx.bda.format.actionlog.tv.TvRecordTvProgram;
import com.draratro.csx.bda.format.actionlog.tv.TvSearchKeyword;
import com.draratro.csx.bda.format.actionlog.tv.TvServiceInfo;
import com.draratro.csx.bda.format.actionlog.tv.TvShareCast;
import com.draratro.csx.bda.format.actionlog.tv.TvShareProgram;
import com.draratro.csx.bda.format.actionlog.tv.TvShareServiceContent;
import com.draratro.csx.bda.format.actionlog.tv.TvSignUp;
import com.draratro.csx.bda.format.actionlog.tv.TvTransferTvProgram;
import com.draratro.csx.bda.format.actionlog.tv.TvTuneTvProgram;
import com.draratro.csx.bda.format.actionlog.tv.TvViewTvProgram;
import com.draratro.csx.bda.format.actionlog.tv.TvWatchTvProgram;
import com.draratro.csx.bda.format.actionlog.tv.action.TuneProtocol;
import com.draratro.csx.bda.format.actionlog.tv.action.TvChooseAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvDisplayAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvLikeAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvLinkAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayoutAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvRecordAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvReserveActionBase;
import com.draratro.csx.bda.format.actionlog.tv.action.TvSearchAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvShareAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvSignUpAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvTransferAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvTuneAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvViewAction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvWatchAction;
import com.draratro.csx.bda.format.actionlog.tv.content.IRecommendedParam;
import com.draratro.csx.bda.format.actionlog.tv.content.IRecordedParam;
import com.draratro.csx.bda.format.actionlog.tv.content.ISignal;
import com.draratro.csx.bda.format.actionlog.tv.content.TvCastContentInfo;
import com.draratro.csx.bda.format.actionlog.tv.content.TvKeywordContentInfo;
import com.draratro.csx.bda.format.actionlog.tv.content.TvDradaTecContentInfo;
import com.draratro.csx.bda.format.actionlog.tv.content.TvProgramContentInfo;
import com.draratro.csx.bda.format.actionlog.v12.ActionLogV12;
import com.draratro.csx.enclave.client.consolelog.Log;
import com.draratro.csx.enclave.client.util.actionlog.ActionLoggerV12;
import com.draratro.csx.enclave.client.util.actionlog.Util;
import com.draratro.csx.enclave.client.util.actionlog.tv.content.KeywordBase;
import com.draratro.csx.enclave.client.util.actionlog.tv.content.RecommendedParamBase;
import com.draratro.csx.enclave.client.util.actionlog.tv.content.RecordedParamBase;
import com.draratro.csx.enclave.client.util.actionlog.tv.content.ServiceContentBase;
import com.draratro.csx.enclave.client.util.actionlog.tv.content.SignalBase;
import com.draratro.csx.enclave.client.util.actionlog.tv.content.TvProgramBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * TV-ActionLog Format Logger.
 */
public abstract class TvActionLogger extends ActionLoggerV12 {

    /** Logging TAG. */
    private static final String TAG = TvActionLogger.class.getSimpleName();

    /**
     * Query fragments used by getChannelUri and getAiringUri. The separators are split on purpose:
     * DISPNUM carries the leading "?", TRIP and CHANNELID carry none because getChannelUri has
     * already appended "?" or "&", and the remaining keys carry their own "&".
     */
    protected static final String CHANNEL_URI_DISPNUM = "?dispNum=";
    protected static final String CHANNEL_URI_TRIP = "trip=";
    protected static final String CHANNEL_URI_SRVNAME = "&srvName=";
    protected static final String CHANNEL_URI_CHANNELID = "channelId=";
    protected static final String AIRING_URI_STARTTIME = "&startTime=";
    protected static final String AIRING_URI_EVENTID = "&eventId=";
    protected static final String AIRING_URI_AIRINGID = "&airingId=";

    /**
     * One formatter is shared by the whole instance. SimpleDateFormat keeps mutable state while
     * parsing, so every use goes through the lock in getProgramLength. The trailing Z is a quoted
     * literal: the input must contain it, but it sets no time zone. Both times are read in the
     * same default zone and only their difference is used.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * TV Program View Log.<br>
     * @param placement Namespace of the component which triggers the click.
     * @param viewFlag Flag of playback action.
     * @param tvProgram Information of the selected TV program.
     * @param keyword Keyword information.
     * @return Result code of this API.
     */
    public int viewTvProgram(String placement, ViewFlag viewFlag, TvProgramBase tvProgram,
            KeywordBase keyword) {
        // viewFlag is the only required argument. 201392389 is the result code every public method
        // here returns for a missing required argument, and in that case nothing is queued.
        if (viewFlag == null) {
            Log.e(TAG, "parameter errror (ViewFlag)");
            return 201392389;
        }

        TvViewTvProgram log = new TvViewTvProgram();
        log.setAction(createViewAction(placement, viewFlag));
        
        // Program and keyword are both optional and independent. When both are given, the program
        // content comes first and the keyword second.
        Contents contents = new Contents();
        if (tvProgram != null) {
            contents.add(createTvProgramContent(tvProgram));
        }
        if (keyword != null) {
            contents.add(createKeywordContent(keyword));
        }
        // An empty Contents is never attached. A view with neither program nor keyword carries no
        // contents at all, rather than an empty list.
        if (!contents.isEmpty()) {
            log.setContents(contents);
        }
        
        return sendActionLog(log);
    }

    private TvViewAction createViewAction(String placement, ViewFlag viewFlag) {
        // viewFlag must be non-null because getValue() is called on it unguarded; viewTvProgram
        // checks this first. placement is stored as given, even when null.
        TvViewAction action = new TvViewAction();
        action.setPlacement(placement);
        action.setViewFlag(viewFlag.getValue());
        return action;
    }

    protected TvProgramContent<TvProgramContentInfo> createTvProgramContent(TvProgramBase tvProgram) {
        TvProgramContent<TvProgramContentInfo> content = new TvProgramContent<TvProgramContentInfo>();
        content.setInfo(createTvProgramContentInfo(tvProgram));

        return content;
    }

    private TvProgramContentInfo createTvProgramContentInfo(TvProgramBase tvProgram) {
        // The ids are copied straight from tvProgram. The three optional groups below add fields
        // only when present, so a program with no signal, recorded or recommended parameters
        // yields just these ids.
        TvProgramContentInfo info = new TvProgramContentInfo();
        info.setAiringId(tvProgram.getAiringId());
        info.setProgramId(tvProgram.getProgramId());
        info.setChannelId(tvProgram.getChannelId());

        // The three helpers write disjoint fields of info, so their order does not matter.
        setSignal(tvProgram, info);
        setRecordedParam(tvProgram, info);
        setRecommendedParam(tvProgram, info);

        return info;
    }

    private void setSignal(TvProgramBase tvProgram, TvProgramContentInfo info) {
        // Without a signal, none of the broadcast fields, the program length or the two URIs are
        // set.
        SignalBase signal = tvProgram.getSignal();
        if (signal != null) {
            setInputType(info, signal);
            info.setEventId(signal.getEventId());
            info.setProgramName(signal.getProgramName());
            info.setSrvName(signal.getSrvName());
            info.setChannelNumber(signal.getChannelNumber());
            info.setTrip(signal.getTrip());

            // Start and end strings are stored unchanged and are not validated here. The same
            // strings are reused below for the program length and the airing URI.
            String startTime = signal.getStartTime();
            info.setStartTime(startTime);
            String endTime = signal.getEndTime();
            info.setEndTime(endTime);

            info.setOriginalDispNum(signal.getOriginalDispNum());

            setSignalSource(info, signal);
            info.setGenres(signal.getGenres());
            info.setDetailGenres(signal.getDetailGenres());
            // This is 0 when either time is missing, unparsable, or gives a length outside 0..999
            // minutes.
            info.setProgramLength(getProgramLength(startTime, endTime));

            // The source for the URI is signalSource, not inputType. channelId comes from
            // tvProgram, not from the signal. The result may be null.
            String channelUri = getChannelUri(signal.getSignalSource(),
                    signal.getChannelNumber(), tvProgram.getChannelId(),
                    signal.getTrip(), signal.getSrvName());
            info.setChannelUri(channelUri);
            // The airing URI extends the channel URI, so it must be computed after it. A null
            // channelUri always yields a null airingUri.
            info.setAiringUri(getAiringUri(channelUri, signal, tvProgram.getAiringId()));
        }

    }

    private void setInputType(TvProgramContentInfo info, SignalBase signal) {
        // Enum fields are stored through getValue(). A null enum leaves the field unset instead of
        // storing null.
        ISignal.InputType inputType = signal.getInputType();
        if (inputType != null) {
            info.setInputType(inputType.getValue());
        }
    }

    private void setSignalSource(TvProgramContentInfo info, SignalBase signal) {
        ISignal.SignalSource signalSource = signal.getSignalSource();
        if (signalSource != null) {
            info.setSignalSource(signalSource.getValue());
        }
    }

    /**
     * generate programLength.
     * @param startTime broadcast start time
     * @param endTime broadcast end time
     * @return programLength in minutes, or 0 if unknown or out of range
     */
    public Integer getProgramLength(String startTime, String endTime) {
        Integer programLength = 0;
        // A missing start or end time gives 0 without parsing.
        if (startTime != null && endTime != null) {
            try {
                // This lock on the instance guards the shared sdf. Both parses must happen under
                // the same lock.
                synchronized (this) {
                    Date startDate = sdf.parse(startTime);
                    Date endDate = sdf.parse(endTime);
                    // The millisecond difference is truncated to whole minutes. For example, start
                    // 20:00:00 and end 20:54:30 give 3,270,000 ms / 60,000 = 54.
                    long length = (endDate.getTime() - startDate.getTime()) / (60 * 1000);
                    // Negative lengths (end before start) and lengths above 999 minutes are
                    // reported as 0, not clamped to the range.
                    if (0 <= length && 999 >= length) {
                        programLength = (int) length;
                    }
                }
            } catch (ParseException e) {
                // Any unparsable time gives 0, so no exception leaves this method.
                programLength = 0;
            }
        }

        return programLength;
    }

    /**
     * generate ChannelUri.
     * @param signalSource signal source
     * @param channelNumber channel number
     * @param channelId channel identifier
     * @param trip program identification parameter
     * @param srvName service name
     * @return ChannelUri
     */
    public String getChannelUri(ISignal.SignalSource signalSource, String channelNumber, String channelId,
            String trip, String srvName) {
        // Every early return below yields null, and any partly built builder is dropped.
        String channelUri = null;

        if (signalSource == null) {
            Log.d(TAG, "signalSource is null");

            return channelUri;
        }
        // Only sources whose value starts with "tv:" get a URI. That value becomes the leading
        // part of the URI.
        if (!signalSource.getValue().startsWith("tv:")) {
            Log.d(TAG, "signalSource does not match");

            return channelUri;
        }

        // Each value is appended exactly as given, with no encoding. A value containing "&" or "="
        // therefore changes the query structure.
        StringBuilder builder = new StringBuilder();
        builder.append(signalSource.getValue());

        // These three sources identify the channel by display number, so a display number is
        // required for them. All other "tv:" sources go straight to "?".
        if (ISignal.SignalSource.TV_ATSCT == signalSource
                || ISignal.SignalSource.TV_ATSCC == signalSource
                || ISignal.SignalSource.TV_STB == signalSource) {
            if (Util.isEmpty(channelNumber)) {
                Log.d(TAG, "channelNumber is empty");

                return channelUri;
            }

            builder.append(CHANNEL_URI_DISPNUM);
            builder.append(channelNumber);
            // This "&" joins dispNum to the key appended next.
            builder.append("&");
        }
        else {
            builder.append("?");
        }

        // STB identifies the channel by channelId. Every other source uses trip plus srvName.
        if (ISignal.SignalSource.TV_STB == signalSource) {
            if (Util.isEmpty(channelId)) {
                Log.d(TAG, "channelId is empty");

                return channelUri;
            }

            builder.append(CHANNEL_URI_CHANNELID);
            builder.append(channelId);
        }
        else {
            // Resulting shapes: an ATSC source gives
            // "<source>?dispNum=5&trip=<trip>&srvName=<name>", STB gives
            // "<source>?dispNum=5&channelId=<id>", and any other "tv:" source gives
            // "<source>?trip=<trip>&srvName=<name>".
            if (Util.isEmpty(trip)) {
                Log.d(TAG, "trip is empty");

                return channelUri;
            }

            builder.append(CHANNEL_URI_TRIP);
            builder.append(trip);
            builder.append(CHANNEL_URI_SRVNAME);
            // srvName is optional. A null value leaves "srvName=" with an empty value, so the key
            // is always present.
            if (srvName != null) {
                builder.append(srvName);
            }
        }

        channelUri = builder.toString();

        return channelUri;
    }

    /**
     * generate AiringUri from channelUri.
     * @param channelUri channelUri
     * @param signal signal
     * @param airingId airing identifier
     * @return AiringUri
     */
    public String getAiringUri(String channelUri, SignalBase signal, String airingId) {
        String airingUri = null;

        // A null or empty channelUri gives null, and so does each missing part below.
        if (Util.isEmpty(channelUri)) {
            Log.d(TAG, "channelUri is empty");
            return airingUri;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(channelUri);

        // signal must be non-null because it is dereferenced without a check. setSignal only calls
        // this inside its own null check.
        String startTime = signal.getStartTime();
        // A start time is required for every source. It is appended as given, and its format is
        // not checked here.
        if (Util.isEmpty(startTime)) {
            Log.d(TAG, "startTime is empty");
            return airingUri;
        }

        builder.append(AIRING_URI_STARTTIME);
        builder.append(startTime);

        ISignal.SignalSource signalSource = signal.getSignalSource();
        // STB airings are keyed by the airingId of tvProgram, all others by the signal's eventId.
        // Example: "<channelUri>&startTime=<start>&eventId=123".
        if (ISignal.SignalSource.TV_STB == signalSource) {
            if (Util.isEmpty(airingId)) {
                Log.d(TAG, "airingId is empty");
                return airingUri;
            }

            builder.append(AIRING_URI_AIRINGID);
            builder.append(airingId);
        }
        else {
            Integer eventId = signal.getEventId();
            if (eventId == null) {
                Log.d(TAG, "eventId is null");
                return airingUri;
            }

            builder.append(AIRING_URI_EVENTID);
            builder.append(eventId);
        }

        airingUri = builder.toString();
        return airingUri;
    }

    private void setRecordedParam(TvProgramBase tvProgram, TvProgramContentInfo info) {
        RecordedParamBase recordedParam = tvProgram.getRecordedParam();
        // Without recorded parameters, all three reservation fields stay unset.
        if (recordedParam != null) {
            setReservationType(info, recordedParam);
            setReservationPeriod(info, recordedParam);
            setReservationRate(info, recordedParam);
        }
    }

    private void setReservationType(TvProgramContentInfo info, RecordedParamBase recordedParam) {
        IRecordedParam.ReservationType reservationType = recordedParam.getReservationType();
        if (reservationType != null) {
            info.setReservationType(reservationType.getValue());
        }
    }

    private void setReservationPeriod(TvProgramContentInfo info, RecordedParamBase recordedParam) {
        IRecordedParam.ReservationPeriod reservationPeriod = recordedParam.getReservationPeriod();
        if (reservationPeriod != null) {
            info.setReservationPeriod(reservationPeriod.getValue());
        }
    }

    private void setReservationRate(TvProgramContentInfo info, RecordedParamBase recordedParam) {
        IRecordedParam.ReservationRate reservationRate = recordedParam.getReservationRate();
        if (reservationRate != null) {
            info.setReservationRate(reservationRate.getValue());
        }
    }

    private void setRecommendedParam(TvProgramBase tvProgram, TvProgramContentInfo info) {
        RecommendedParamBase recommendedParam = tvProgram.getRecommendedParam();
        // Without recommended parameters, the category and reason fields stay unset.
        if (recommendedParam != null) {
            setCategoryType(info, recommendedParam);
            setReasonType(info, recommendedParam);
            // reasonValue is copied even when null, unlike the two enum fields above.
            info.setReasonValue(recommendedParam.getReasonValue());
        }
    }

    private void setCategoryType(TvProgramContentInfo info, RecommendedParamBase recommendedParam) {
        IRecommendedParam.CategoryType categoryType = recommendedParam.getCategoryType();
        if (categoryType != null) {
            info.setCategoryType(categoryType.getValue());
        }
    }

    private void setReasonType(TvProgramContentInfo info, RecommendedParamBase recommendedParam) {
        IRecommendedParam.ReasonType reasonType = recommendedParam.getReasonType();
        if (reasonType != null) {
            info.setReasonType(reasonType.getValue());
        }
    }

    private KeywordContent<TvKeywordContentInfo> createKeywordContent(KeywordBase keyword) {
        KeywordContent<TvKeywordContentInfo> content = new KeywordContent<TvKeywordContentInfo>();
        // The keyword object itself becomes the info, and no separate TvKeywordContentInfo is
        // built. This compiles only because KeywordBase is assignable to TvKeywordContentInfo.
        content.setInfo(keyword);

        return content;
    }

    protected int sendActionLog(ActionLogV12<TvServiceInfo, ?, ?> log) {
        // Every log goes through here. The subclass service info is attached just before
        // addActionLog, and its result code is returned unchanged.
        log.setServiceInfo(getServiceInfo());
        return super.addActionLog(log);
    }

    /**
     * Keyword Search Log.<br>
     * notification of keyword.
     * @param placement Namespace of the component which triggers the click.
     * @param keyword Keyword information.
     * @param tvProgram Information of the selected TV program.
     * @return Result code of this API.
     */
    public int searchKeyword(String placement, KeywordBase keyword, TvProgramBase tvProgram) {
        // keyword is required and tvProgram is optional. Contents are therefore always set, with
        // the keyword first.
        if (keyword == null) {
            Log.e(TAG, "parameter errror (keyword)");
            return 201392389;
        }
        TvSearchKeyword log = new TvSearchKeyword();
        setSearchAction(placement, log);
        
        Contents contents = new Contents();
        contents.add(createKeywordContent(keyword));
        if (tvProgram != null) {
            contents.add(createTvProgramContent(tvProgram));
        }
        log.setContents(contents);
        
        return sendActionLog(log);
    }

    private void setSearchAction(String placement, TvSearchKeyword log) {
        // Unlike most actions here, the search action is left out entirely when placement is null.
        if (placement != null) {
            TvSearchAction action = new TvSearchAction();
            action.setPlacement(placement);
            log.setAction(action);
        }
    }

    /**
     * Tune Log.<br>
     * @param placement Namespace of the component which triggers the click.
     * @param tvProgram Tune target program information.
     * @return Result code of this API.
     */
    public int tuneTvProgram(String placement, TvProgramBase tvProgram) {
        // No argument is required. With both null, the log has neither action nor contents.
        TvTuneTvProgram log = new TvTuneTvProgram();
        setTuneAction(placement, log);
        setTvProgramContents(tvProgram, log);
        
        return sendActionLog(log);
    }

    private void setTuneAction(String placement, TvTuneTvProgram log) {
        // As with search, the tune action is left out entirely when placement is null.
        if (placement != null) {
            TvTuneAction action = new TvTuneAction();
            action.setPlacement(placement);
            log.setAction(action);
        }
    }

    private void setTvProgramContents(TvProgramBase tvProgram, ActionLogV12<?, ?, Contents<TvProgramContent<TvProgramContentInfo>>> actLog) {
        // A null program leaves the log without contents. Otherwise the contents hold exactly one
        // program.
        if (tvProgram != null) {
            Contents<TvProgramContent<TvProgramContentInfo>> contents = new Contents<TvProgramContent<TvProgramContentInfo>>();
            contents.add(createTvProgramContent(tvProgram));
            actLog.setContents(contents);
        }
    }

    /**
     * Choose Log.<br>
     * selection TV program.
     * @param placement Namespace of the component which triggers the click.
     * @param tvProgram Information of the selected TV program.
     * @return Result code of this API.
     */
    public int chooseProgram(String placement, TvProgramBase tvProgram) {
        // Delegates with null category and service ids, which are then stored as null.
        return chooseProgram(placement, null, null, tvProgram);
    }

    /**
     * Choose Log.<br>
     * selection TV program.
     * @param placement Namespace of the component which triggers the click.
     * @param placementCategoryId Hashed id of Spotlight Blade profile service category
     * @param placementServiceId Hashed id of Spotlight Blade profile
     * @param tvProgram Information of the selected TV program.
     * @return Result code of this API.
     */
    public int chooseProgram(String placement, String placementCategoryId, String placementServiceId, TvProgramBase tvProgram) {
        TvChooseTvProgram log = new TvChooseTvProgram();
        setChooseAction(placement, placementCategoryId, placementServiceId, log);
        setTvProgramContents(tvProgram, log);
        
        return sendActionLog(log);
    }

    public void setChooseAction(String placement, String placementCategoryId, String placementServiceId,
            ActionLogV12<?, TvChooseAction, ?> actLog) {
        // Public so it can be reused for any log whose action type is TvChooseAction. All three
        // values may be null and are stored as given.
        TvChooseAction action = new TvChooseAction();
        action.setPlacement(placement);
        action.setPlacementCategoryId(placementCategoryId);
        action.setPlacementServiceId(placementServiceId);
        actLog.setAction(action);
    }

    /**
     * Choose ContentProvider Log.<br>
     * Selection of program's contributorId.
     * @param placement Namespace of the component which triggers the click.
     * @param contributorId Information of the selected program's contributorId.
     * @return Result code of this API.
     */
    public int chooseCast(String placement, String contributorId) {
        // contributorId is the only required argument. Without it no cast content could be built.
        if (contributorId == null) {
            Log.e(TAG, "parameter errror (contributorId)");
            return 201392389;
        }
        TvChooseCast log = new TvChooseCast();
        setChooseAction(placement, null, null, log);
        setCastContents(contributorId, log);
        return sendActionLog(log);
    }

    private void setCastContents(String contributorId, ActionLogV12<?, ?, Contents<CastContent<TvCastContentInfo>>> actLog) {
        // A cast log always carries exactly one cast content.
        Contents<CastContent<TvCastContentInfo>> contents = new Contents<CastContent<TvCastContentInfo>>();
        contents.add(createCastContent(contributorId));
        actLog.setContents(contents);
    }

    private CastContent<TvCastContentInfo> createCastContent(String contributorId) {
        CastContent<TvCastContentInfo> content = new CastContent<TvCastContentInfo>();
        content.setInfo(createTvCastContentInfo(contributorId));
        return content;
    }

    private TvCastContentInfo createTvCastContentInfo(String contributorId) {
        TvCastContentInfo info = new TvCastContentInfo();
        info.setContributorId(contributorId);
        return info;
    }

    /**
     * Choose ServiceContent Log.<br>
     * selection ServiceContent.
     * @param placement Namespace of the component which triggers the click.
     * @param serviceContent Information of the selected ServiceContent.
     * @return Result code of this API.
     */
    public int chooseServiceContent(String placement, ServiceContentBase serviceContent) {
        return chooseServiceContent(placement, null, null, serviceContent);
    }

    /**
     * Choose ServiceContent Log.<br>
     * selection for ServiceContent.
     * @param placement Namespace of the component which triggers the click.
     * @param placementCategoryId Hashed id of Spotlight Blade profile service category
     * @param placementServiceId Hashed id of Spotlight Blade profile
     * @param serviceContent Information of the selected ServiceContent.
     * @return Result code of this API.
     */
    public int chooseServiceContent(String placement, String placementCategoryId, String placementServiceId, ServiceContentBase serviceContent) {
        // serviceContent is required; createTvDradaTecContentInfo dereferences it.
        if (serviceContent == null) {
            Log.e(TAG, "parameter errror (Service Content)");
            return 201392389;
        }
        TvChooseDradaTecContent log = new TvChooseDradaTecContent();
        setChooseAction(placement, placementCategoryId, placementServiceId, log);
        setDradaTecContents(serviceContent, log);
        
        
        return sendActionLog(log);
    }

    private void setDradaTecContents(ServiceContentBase serviceContent, ActionLogV12<?, ?, Contents<DradaTecContent<TvDradaTecContentInfo>>> actLog) {
        Contents<DradaTecContent<TvDradaTecContentInfo>> contents = new Contents<DradaTecContent<TvDradaTecContentInfo>>();
        contents.add(createDradaTecContent(serviceContent));
        actLog.setContents(contents);
    }

    private DradaTecContent<TvDradaTecContentInfo> createDradaTecContent(
            ServiceContentBase serviceContent) {
        DradaTecContent<TvDradaTecContentInfo> content = new DradaTecContent<TvDradaTecContentInfo>();
        content.setInfo(createTvDradaTecContentInfo(serviceContent));

        return content;
    }

    private TvDradaTecContentInfo createTvDradaTecContentInfo(
            ServiceContentBase serviceContent) {
        // serviceContent must be non-null; every public caller checks this first. The three fields
        // are copied as given, including nulls.
        TvDradaTecContentInfo info = new TvDradaTecContentInfo();
        info.setContentType(serviceContent.getContentType());
        info.setServiceId(serviceContent.getServiceId());
        info.setContentId(serviceContent.getContentId());
        return info;
    }

    /**
     * Deeplink Log.<br>
     * movement services with serviceContent.
     * @param placement Namespace of the component which triggers the click.
     * @param serviceContent Transition target ServiceContent.
     * @return Result code of this API.
     */
    public int deeplink(String placement, ServiceContentBase serviceContent) {
        return deeplink(placement, null, null, serviceContent);
    }

    /**
     * Deeplink Log.<br>
     * movement services with serviceContent.
     * @param placement Namespace of the component which triggers the click.
     * @param placementCategoryId Hashed id of Spotlight Blade profile service category
     * @param placementServiceId Hashed id of Spotlight Blade profile
     * @param serviceContent Transition target ServiceContent.
     * @return Result code of this API.
     */
    public int deeplink(String placement, String placementCategoryId, String placementServiceId, ServiceContentBase serviceContent) {
        if (serviceContent == null) {
            Log.e(TAG, "parameter errror (Service Content)");
            return 201392389;
        }
        TvLinkDradaTecContent log = new TvLinkDradaTecContent();
        setLinkAction(placement, placementCategoryId, placementServiceId, log);
        setDradaTecContents(serviceContent, log);
        
        return sendActionLog(log);
    }

    public void setLinkAction(String placement, String placementCategoryId, String placementServiceId,
            ActionLogV12<?, TvLinkAction, ?> actLog) {
        TvLinkAction action = new TvLinkAction();
        action.setPlacement(placement);
        action.setPlacementCategoryId(placementCategoryId);
        action.setPlacementServiceId(placementServiceId);
        actLog.setAction(action);
    }

    /**
     * Reservation Log.<br>
     * reservation to record TV program.
     * @param placement Namespace of the component which triggers the click.
     * @param reservationFlag Reservation propriety.
     * @param tvProgram Information of the target TV program.
     * @return Result code of this API.
     */
    public int recordReservation(String placement, ReservationFlag reservationFlag, TvProgramBase tvProgram) {
        // reservationFlag is required because setRecordAction calls getValue() on it unguarded.
        if (reservationFlag == null) {
            Log.e(TAG, "parameter errror (Reservation Flag)");
            return 201392389;
        }
        TvRecordTvProgram log = new TvRecordTvProgram();
        // This overload leaves id, device and network fields null. setRecordAction then skips
        // idType and accessNetworkType.
        setRecordAction(placement, reservationFlag, null, null, null, null, null, null, log);
        setTvProgramContents(tvProgram, log);

        return sendActionLog(log);
    }

    private void setRecordAction(String placement, ReservationFlag reservationFlag, String id, UidType idType,
            String deviceType, String deviceTypeName, String boardType, TvReserveActionBase.AccessNetworkType accessNetworkType,
            ActionLogV12<?, TvRecordAction, ?> actLog) {
        // reservationFlag must be non-null, and every caller checks this. The optional enums are
        // skipped when null, while the plain strings are stored even when null.
        TvRecordAction action = new TvRecordAction();
        action.setPlacement(placement);
        action.setReservationFlag(reservationFlag.getValue());
        action.setId(id);
        if (idType != null) {
            action.setIdType(idType.getValue());
        }
        action.setDeviceType(deviceType);
        action.setDeviceTypeName(deviceTypeName);
        action.setBoardType(boardType);
        if (accessNetworkType != null) {
            action.setAccessNetworkType(accessNetworkType.getValue());
        }
        actLog.setAction(action);
    }

    /**
     * Reservation Log.<br>
     * reservation to record TV program.
     * @param placement Namespace of the component which triggers the click.
     * @param reservationFlag Reservation propriety.
     * @param id ID of a device which initiated this reservation.
     * @param idType Type of id. This enumeration shall be one of the UidType except PUB, PSID.
     * @param deviceType Name of a device user to reserve this recording. 
     * @param deviceTypeName User identifiable device name.
     * @param boardType Type of board device which initiated this reservation.
     * @param accessNetworkType Type of access network which user has accessed in order to reserve.
     * @param tvProgram Information of the target TV program.
     * @return Result code of this API.
     */
    public int recordReservation(String placement, ReservationFlag reservationFlag,
            String id, UidType idType, String deviceType, String deviceTypeName, String boardType,
            TvReserveActionBase.AccessNetworkType accessNetworkType, TvProgramBase tvProgram) {
        if (reservationFlag == null) {
            Log.e(TAG, "parameter error (Reservation Flag)");
            return 201392389;
        }
        TvRecordTvProgram log = new TvRecordTvProgram();
        setRecordAction(placement, reservationFlag, id, idType, deviceType, deviceTypeName, boardType, accessNetworkType, log);
        setTvProgramContents(tvProgram, log);

        return sendActionLog(log);
    }

    /**
     * Reservation Log.<br>
     * reservation to record TV program.
     * @param placement Namespace of the component which triggers the click.
     * @param reservationFlag Reservation propriety.
     * @param id ID of a device which initiated this reservation.
     * @param idType Type of id. This enumeration shall be one of the UidType except PUB, PSID.
     * @param tvProgram Information of the target TV program.
     * @return Result code of this API.
     */
    public int recordReservation(String placement, ReservationFlag reservationFlag,
            String id, UidType idType, TvProgramBase tvProgram) {
        return recordReservation(placement, reservationFlag, id, idType, null, null, null, null, tvProgram);
    }

    /**
     * Reservation Log.<br>
     * reservation to notify TV program.
     * @param placement Namespace of the component which triggers the click.
     * @param reservationFlag Reservation propriety.
     * @param id ID of a device which initiated this reservation.
     * @param idType Type of id. This enumeration shall be one of the UidType except PUB, PSID.
     * @param deviceType Name of a device user to reserve this watching. 
     * @param deviceTypeName User identifiable device name.
     * @param boardType Type of board device which initiated this reservation.
     * @param accessNetworkType Type of access network which user has accessed in order to reserve.
     * @param tvProgram Information of the target TV program.
     * @return Result code of this API.
     */
    public int alarmProgram(String placement, ReservationFlag reservationFlag,
            String id, UidType idType, String deviceType, String deviceTypeName, String boardType,
            TvReserveActionBase.AccessNetworkType accessNetworkType, TvProgramBase tvProgram) {
        // reservationFlag is required because setWatchAction calls getValue() on it unguarded.
        if (reservationFlag == null) {
            Log.e(TAG, "parameter errror (Reservation Flag)");
            return 201392389;
        }

        // A program alarm is logged as a watch reservation (TvWatchTvProgram), not as a recording.
        TvWatchTvProgram log = new TvWatchTvProgram();
        setWatchAction(placement, reservationFlag, id, idType, deviceType, deviceTypeName, boardType, accessNetworkType, log);
        setTvProgramContents(tvProgram, log);

        return sendActionLog(log);
    }

    /**
     * Reservation Log.<br>
     * reservation to notify TV program.
     * @param placement Namespace of the component which triggers the click.
     * @param reservationFlag Reservation propriety.
     * @param tvProgram Information of the target TV program.
     * @return Result code of this API.
     */
    public int alarmProgram(String placement, ReservationFlag reservationFlag, TvProgramBase tvProgram) {
        // Delegates with every optional reservation field null.
        return alarmProgram(placement, reservationFlag, null, null, null, null, null, null, tvProgram);
    }

    private void setWatchAction(String placement, ReservationFlag reservationFlag, String id, UidType idType,
            String deviceType, String deviceTypeName, String boardType, TvReserveActionBase.AccessNetworkType accessNetworkType,
            ActionLogV12<?, TvWatchAction, ?> actLog) {
        // Same field layout as setRecordAction, but it builds a TvWatchAction.
        TvWatchAction action = new TvWatchAction();
        action.setPlacement(placement);
        action.setReservationFlag(reservationFlag.getValue());
        action.setId(id);
        if (idType != null) {
            action.setIdType(idType.getValue());
        }
        action.setDeviceType(deviceType);
        action.setDeviceTypeName(deviceTypeName);
        action.setBoardType(boardType);
        if (accessNetworkType != null) {
            action.setAccessNetworkType(accessNetworkType.getValue());
        }
        actLog.setAction(action);
    }

    /**
     * LIKE Log.<br>
     * notice of interested TV program.
     * @param placement Namespace of the component which triggers the click.
     * @param likeFlag Like flag.
     * @param tvProgram Target TV program.
     * @return Result code of this API.
     */
    public int likeProgram(String placement, LikeFlag likeFlag, TvProgramBase tvProgram) {
        // likeFlag is required; tvProgram may be null and then no contents are attached.
        if (likeFlag == null) {
            Log.e(TAG, "parameter errror (Like Flag)");
            return 201392389;
        }
        TvLikeProgram log = new TvLikeProgram();
        setLikeAction(placement, likeFlag, log);
        setTvProgramContents(tvProgram, log);

        return sendActionLog(log);
    }

    private void setLikeAction(String placement, LikeFlag likeFlag, ActionLogV12<?, TvLikeAction, ?> log) {
        TvLikeAction action = new TvLikeAction();
        action.setPlacement(placement);
        action.setLikeFlag(likeFlag.getValue());
        log.setAction(action);
    }

    /**
     * LIKE Log.<br>
     * notice of interested contributor.
     * @param placement Namespace of the component which triggers the click.
     * @param likeFlag Like flag.
     * @param contributorId Information of the selected program's contributorId.
     * @return Result code of this API.
     */
    public int likeCast(String placement, LikeFlag likeFlag, String contributorId) {
        // likeFlag is checked before contributorId. Both return the same code, and only the logged
        // message differs.
        if (likeFlag == null) {
            Log.e(TAG, "parameter errror (Like Flag)");
            return 201392389;
        } else if (contributorId == null) {
            Log.e(TAG, "parameter errror (contributorId)");
            return 201392389;
        }
        TvLikeCast log = new TvLikeCast();
        setLikeAction(placement, likeFlag, log);
        setCastContents(contributorId, log);

        return sendActionLog(log);
    }

    /**
     * LIKE Log.<br>
     * notice of interested serviceContent.
     * @param placement Namespace of the component which triggers the click.
     * @param likeFlag Like flag.
     * @param serviceContent Target ServiceContent.
     * @return Result code of this API.
     */
    public int likeServiceContent(String placement, LikeFlag likeFlag, ServiceContentBase serviceContent) {
        // Here serviceContent is checked before likeFlag. The code is the same either way; only
        // the message differs.
        if (serviceContent == null) {
            Log.e(TAG, "parameter errror (Service Content)");
            return 201392389;
        } else if (likeFlag == null) {
            Log.e(TAG, "parameter errror (Like Flag)");
            return 201392389;
        }
        TvLikeServiceContent log = new TvLikeServiceContent();
        setLikeAction(placement, likeFlag, log);
        setDradaTecContents(serviceContent, log);

        return sendActionLog(log);
    }

    /**
     * Display Log.<br>
     * Indeterminate Display on the TV program UI.
     * @param placement Namespace of the component which triggers the click.
     * @param tvProgramList TvProgramBase List.
     * @return Result code of this API.
     */
    public int displayPrograms(String placement, List<TvProgramBase> tvProgramList) {
        // No argument is required. A null or empty list yields a display log without contents.
        TvDisplayTvProgram log = new TvDisplayTvProgram();
        setDisplayAction(placement, log);
        setTvProgramList(tvProgramList, log);

        return sendActionLog(log);
    }

    private void setTvProgramList(List<TvProgramBase> tvProgramList,
            ActionLogV12<?, ?, Contents<TvProgramContent<TvProgramContentInfo>>> actLog) {
        // Every element must be non-null, because createTvProgramContent dereferences it. List
        // order is kept in the contents.
        if (tvProgramList != null) {
            Contents<TvProgramContent<TvProgramContentInfo>> contents = new Contents<TvProgramContent<TvProgramContentInfo>>();

            for (TvProgramBase tvProgram : tvProgramList) {
                contents.add(createTvProgramContent(tvProgram));
            }

            // An empty list leaves contents unset rather than attaching an empty one.
            if (contents.size() > 0) {
                actLog.setContents(contents);
            }
        }
    }

    private void setDisplayAction(String placement,
            ActionLogV12<?, TvDisplayAction, ?> log) {
        TvDisplayAction action = new TvDisplayAction();
        action.setPlacement(placement);
        log.setAction(action);
    }

    /**
     * Play Log.<br>
     * Selection for the recorded program.
     * @param placement Namespace of the component which triggers the click.
     * @param outputType Type of output. 
     * @param tvProgram identity information of the record program.
     * @return Result code of this API.
     */
    public int playRecordedProgram(String placement, TvPlayAction.OutputType outputType, TvProgramBase tvProgram) {
        // outputType is required because setPlayAction calls getValue() on it unguarded.
        if (outputType == null) {
            Log.e(TAG, "parameter errror (Output Type)");
            return 201392389;
        }
        TvPlayTvProgram log = new TvPlayTvProgram();
        // The recorded-program variant never sends category id, service id or tune protocol.
        setPlayAction(placement, null, null, outputType, null, log);
        setTvProgramContents(tvProgram, log);

        return sendActionLog(log);
    }

    private void setPlayAction(String placement, String placementCategoryId, String placementServiceId, TvPlayAction.OutputType outputType, TuneProtocol tuneProtocol,
            ActionLogV12<?, TvPlayAction, ?> actLog) {
        // outputType must be non-null, and both callers check it. tuneProtocol is optional and
        // skipped when null.
        TvPlayAction action = new TvPlayAction();
        action.setPlacement(placement);
        action.setPlacementCategoryId(placementCategoryId);
        action.setPlacementServiceId(placementServiceId);
        action.setOutputType(outputType.getValue());
        if (tuneProtocol != null) {
            action.setTuneProtocol(tuneProtocol.getValue());
        }
        actLog.setAction(action);
    }

    /**
     * Play Log.<br>
     * Selection for TvProgram.
     * @param placement placement Namespace of the component which triggers the click.
     * @param outputType Output type.
     * @param tvProgram Information of selected TV program.
     * @return Result code of this API.
     */
    public int playProgram(String placement, TvPlayAction.OutputType outputType, TvProgramBase tvProgram) {
        // Delegates with null category id, service id and tune protocol.
        return playProgram(placement, null, null, outputType, null, tvProgram);
    }

    /**
     * Play Log.<br>
     * Selection for TvProgram.
     * @param placement placement Namespace of the component which triggers the click.
     * @param placementCategoryId Hashed id of Spotlight Blade profile service category
     * @param placementServiceId Hashed id of Spotlight Blade profile
     * @param outputType Output type.
     * @param tuneProtocol The communication protocol of the playbacked content.
     * @param tvProgram Information of selected TV program.
     * @return Result code of this API.
     */
    public int playProgram(String placement, String placementCategoryId, String placementServiceId,
            TvPlayAction.OutputType outputType, TuneProtocol tuneProtocol, TvProgramBase tvProgram) {
        if (outputType == null) {
            Log.e(TAG, "parameter error (Output Type)");
            return 201392389;
        }
        TvPlayTvProgram log = new TvPlayTvProgram();
        setPlayAction(placement, placementCategoryId, placementServiceId, outputType, tuneProtocol, log);
        setTvProgramContents(tvProgram, log);

        return sendActionLog(log);
    }


    /**
     * Recorded Program Transfer Log.<br>
     * Recorded program transfer action.
     * @param placement Namespace of the component which triggers the click.
     * @param id Identifier of the target device.
     * @param idType Type of identifier. A value shall be one of UidTypes except PUB and PSID.
     * @param transferFlag Flag to express the way of transfer.
     * @param transferToStorage Storage name where to be transferred the program to.
     * @param tvProgram Recorded TV program to be transferred.
     * @return Result code of this API.
     */
    public int transferRecordedProgram(String placement, String id, UidType idType,
            TvTransferAction.TransferFlag transferFlag, String transferToStorage, TvProgramBase tvProgram) {
        // Only transferFlag is checked here. idType must also be non-null, because
        // setTransferAction dereferences it.
        if (transferFlag == null) {
            Log.e(TAG, "parameter error (Transfer Flag)");
            return 201392389;
        }
        TvTransferTvProgram log = new TvTransferTvProgram();
        setTransferAction(placement, id, idType, transferFlag, transferToStorage, log);
        setTvProgramContents(tvProgram, log);

        return sendActionLog(log);
    }

    private void setTransferAction(String placement, String id, UidType idType,
            TvTransferAction.TransferFlag transferFlag, String transferToStorage,
            ActionLogV12<?, TvTransferAction, ?> actLog) {
        TvTransferAction action = new TvTransferAction();
        action.setPlacement(placement);
        action.setId(id);
        // idType must be non-null: getValue() is called without a guard, unlike in
        // setRecordAction.
        action.setIdType(idType.getValue());
        action.setTransferFlag(transferFlag.getValue());
        action.setTransferToStorage(transferToStorage);
        actLog.setAction(action);
    }

    /**
     * Playout Log.<br>
     * Playout action.
     * @param placement Namespace of the component which triggers the click.
     * @param id Identifier of the target device.
     * @param idType Type of identifier. A value shall be one of UidTypes except PUB and PSID.
     * @param deviceType Type of the playback device used.
     * @param tvProgram TvProgram to be displayed.
     * @return Result code of this API.
     */
    public int playoutProgram(String placement, String id, UidType idType, String deviceType, TvProgramBase tvProgram) {
        // idType must be non-null, because setPlayoutAction dereferences it.
        return playoutProgram(placement, null, null, id, idType, deviceType, null, null, tvProgram);
    }

    /**
     * Playout Log.<br>
     * Playout action.
     * @param placement Namespace of the component which triggers the click.
     * @param placementCategoryId Hashed id of Spotlight Blade profile service category
     * @param placementServiceId Hashed id of Spotlight Blade profile
     * @param id Identifier of the target device.
     * @param idType Type of identifier. A value shall be one of UidTypes except PUB and PSID.
     * @param deviceType Type of the playback device used.
     * @param deviceTypeName User identifiable device name.
     * @param tuneProtocol The communication protocol of the playbacked content.
     * @param tvProgram TvProgram to be displayed.
     * @return Result code of this API.
     */
    public int playoutProgram(String placement, String placementCategoryId, String placementServiceId, String id, UidType idType, String deviceType,
            String deviceTypeName, TuneProtocol tuneProtocol, TvProgramBase tvProgram) {
        // No argument is checked here. idType must still be non-null, while tvProgram may be null.
        TvPlayoutTvProgram log = new TvPlayoutTvProgram();
        setPlayoutAction(placement, placementCategoryId, placementServiceId, id, idType, deviceType, deviceTypeName, tuneProtocol, log);
        setTvProgramContents(tvProgram, log);

        return sendActionLog(log);
    }

    private void setPlayoutAction(String placement, String placementCategoryId, String placementServiceId, String id, UidType idType,
            String deviceType, String deviceTypeName, TuneProtocol tuneProtocol,
            ActionLogV12<?, TvPlayoutAction, ?> actLog) {
        TvPlayoutAction action = new TvPlayoutAction();
        action.setPlacement(placement);
        action.setPlacementCategoryId(placementCategoryId);
        action.setPlacementServiceId(placementServiceId);
        action.setId(id);
        // idType must be non-null: getValue() is called without a guard. tuneProtocol below is
        // optional.
        action.setIdType(idType.getValue());
        action.setDeviceType(deviceType);
        action.setDeviceTypeName(deviceTypeName);
        if (tuneProtocol != null) {
            action.setTuneProtocol(tuneProtocol.getValue());
        }
        actLog.setAction(action);
    }

    /**
     * Playout Log.<br>
     * Playout action.
     * @param placement Namespace of the component which triggers the click.
     * @param id Identifier of the target device.
     * @param idType Type of identifier. A value shall be one of UidTypes except PUB and PSID.
     * @param deviceType Type of the playback device used.
     * @param serviceContent ServiceContent to be displayed.
     * @return Result code of this API.
     */
    public int playoutServiceContent(String placement, String id, UidType idType, String deviceType, ServiceContentBase serviceContent) {
        // idType must be non-null, because setPlayoutAction dereferences it.
        return playoutServiceContent(placement, null, null, id, idType, deviceType, null, serviceContent);
    }

    /**
     * Playout Log.<br>
     * Playout action.
     * @param placement Namespace of the component which triggers the click.
     * @param placementCategoryId Hashed id of Spotlight Blade profile service category
     * @param placementServiceId Hashed id of Spotlight Blade profile
     * @param id Identifier of the target device.
     * @param idType Type of identifier. A value shall be one of UidTypes except PUB and PSID.
     * @param deviceType Type of the playback device used.
     * @param deviceTypeName User identifiable device name.
     * @param serviceContent ServiceContent to be displayed.
     * @return Result code of this API.
     */
    public int playoutServiceContent(String placement, String placementCategoryId, String placementServiceId, String id, UidType idType, String deviceType,
            String deviceTypeName, ServiceContentBase serviceContent) {
        // serviceContent is checked but idType is not, and idType is dereferenced in
        // setPlayoutAction.
        if (serviceContent == null) {
            Log.e(TAG, "parameter error (Service Content)");
            return 201392389;
        }

        TvPlayoutServiceContent log = new TvPlayoutServiceContent();
        // Service content playout never carries a tune protocol.
        setPlayoutAction(placement, placementCategoryId, placementServiceId, id, idType, deviceType, deviceTypeName, null, log);
        setDradaTecContents(serviceContent, log);

        return sendActionLog(log);
    }

    /**
     * Share log.<br>
     * Share TV program.
     * @param placement Namespace of the component which triggers the click.
     * @param shareType Type of sharing.
     * @param tvProgram TV program shared.
     * @return Result code of this API.
     */
    public int shareProgram(String placement, TvShareAction.ShareType shareType, TvProgramBase tvProgram) {
        // shareType is required because setShareAction calls getValue() on it unguarded.
        if (shareType == null) {
            Log.e(TAG, "parameter errror (Share Type)");
            return 201392389;
        }
        TvShareProgram log = new TvShareProgram();
        setShareAction(placement, shareType, log);
        setTvProgramContents(tvProgram, log);

        return sendActionLog(log);
    }

    private void setShareAction(String placement, TvShareAction.ShareType shareType, ActionLogV12<?, TvShareAction, ?> log) {
        TvShareAction action = new TvShareAction();
        action.setPlacement(placement);
        action.setShareType(shareType.getValue());
        log.setAction(action);
    }

    /**
     * Share log.<br>
     * Share contributor.
     * @param placement Namespace of the component which triggers the click.
     * @param shareType Type of sharing.
     * @param contributorId Information of the program's contributorId.
     * @return Result code of this API.
     */
    public int shareCast(String placement, TvShareAction.ShareType shareType, String contributorId) {
        // shareType is checked before contributorId. Both give the same code, and only the message
        // differs.
        if (shareType == null) {
            Log.e(TAG, "parameter errror (Share Type)");
            return 201392389;
        } else if (contributorId == null) {
            Log.e(TAG, "parameter errror (contributorId)");
            return 201392389;
        }
        TvShareCast log = new TvShareCast();
        setShareAction(placement, shareType, log);
        setCastContents(contributorId, log);

        return sendActionLog(log);
    }

    /**
     * Share log.<br>
     * Share ServiceContent.
     * @param placement Namespace of the component which triggers the click.
     * @param shareType Type of sharing.
     * @param serviceContent ServiceContent shared.
     * @return Result code of this API.
     */
    public int shareServiceContent(String placement, TvShareAction.ShareType shareType, ServiceContentBase serviceContent) {
        // Here serviceContent is checked before shareType. The code is the same either way.
        if (serviceContent == null) {
            Log.e(TAG, "parameter errror (Service Content)");
            return 201392389;
        } else if (shareType == null) {
            Log.e(TAG, "parameter errror (Share Type)");
            return 201392389;
        }
        TvShareServiceContent log = new TvShareServiceContent();
        setShareAction(placement, shareType, log);
        setDradaTecContents(serviceContent, log);

        return sendActionLog(log);
    }

    /**
     * SignUp Log.<br>
     * account register.
     * @param placement Namespace of the component which triggers the click.
     * @param accountType Type of account.
     * @param registerType Type of register.
     * @return Result code of this API.
     */
    public int register(String placement, TvSignUpAction.AccountType accountType, TvSignUpAction.RegisterType registerType) {
        // Both enums are required, because setRegisterAction calls getValue() on each without a
        // guard.
        if (accountType == null) {
            Log.e(TAG, "parameter errror (Account Type)");
            return 201392389;
        } else if (registerType == null) {
            Log.e(TAG, "parameter errror (Register Type)");
            return 201392389;
        }
        TvSignUp log = new TvSignUp();
        setRegisterAction(placement, accountType, registerType, log);

        return sendActionLog(log);
    }

    private void setRegisterAction(String placement, TvSignUpAction.AccountType accountType, TvSignUpAction.RegisterType registerType,
            ActionLogV12<?, TvSignUpAction, ?> log) {
        // accountType and registerType must be non-null, and register checks both first.
        TvSignUpAction action = new TvSignUpAction();
        action.setPlacement(placement);
        action.setAccountType(accountType.getValue());
        action.setRegisterType(registerType.getValue());
        log.setAction(action);
    }

    // subclasses must implement
    protected abstract TvServiceInfo getServiceInfo();
}
