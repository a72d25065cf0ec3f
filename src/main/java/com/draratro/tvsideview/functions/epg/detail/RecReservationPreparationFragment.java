/*
 * Collects what a recording reservation needs for one airing, then opens the matching reservation
 * screen. newInstance adds the fragment without a visible layout, and onCreate reads its arguments
 * and shows a blocking progress dialog. onResume gathers recordings and reservations that overlap
 * the airing, then asks EpgProgramLoader for the matching broadcast programs. A background thread
 * polls LoadState until both program info and program list are marked ready, then posts
 * handleLoadFinished to the main thread. That method lets resolveNextAction choose between a
 * toast, the add screen or the select screen. onPause blocks that post and removes the fragment,
 * so the fragment does not outlive its first pause.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.detail2.ProgramDisplayUtils;
import app.dialog.ProgressDialog;
import app.recording.RecordingItem;
import app.support.EpgProgramLoader;
import app.support.ProgramCallback;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.recording.RecordingUtils;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.functions.recording.reservation.ReservationActivity;
import com.draratro.tvsideview.functions.recording.reservation.ReservationIntents;
import com.draratro.tvsideview.functions.recording.reservation.ReservationSelectData;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.dialog.MessageDialogFragment;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.AribProgram;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import devicecontrol.ChannelTuner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Must be created through newInstance, because onCreate reads every field from the argument bundle
 * that method fills, and there is no fallback when the bundle is absent.
 */
public class RecReservationPreparationFragment extends Fragment {

    public static final String TAG = "RecReservationPreparationFragment";
    /**
     * Bundle keys written by newInstance and read back in onCreate; each value must use the same
     * key on both sides.
     */
    public static final String KEY_AIRING = "rec_reservation_preparation_key_airing";
    public static final String KEY_CHANNEL_SIGNAL = "rec_reservation_preparation_key_channel_signal";
    public static final String KEY_PROGRAM_INFO = "rec_reservation_preparation_key_program_info";
    public static final String KEY_AIRING_ID = "rec_reservation_preparation_key_airing_id";
    public static final String KEY_FROM_RECORDING_REMINDER = "rec_reservation_preparation_key_from_recording_reminder";
    public static final int REQUEST_CODE = 100;
    /**
     * Static, so all instances share it. fetchPrograms sets it when the channel lookup fails, so
     * handleLoadFinished skips the toast because an error dialog is already showing. It is cleared
     * on each onResume and when that branch consumes it.
     */
    public static boolean channelInvalid = false;

    /**
     * Application context captured in onCreate; the recording lookups, the channel URI and the
     * reservation intents use it.
     */
    public Context appContext;


    public ParceAiring airing;
    /**
     * Used for the channel URI, the channel number and the cached-channel lookups.
     */
    public String channelSignal;
    /**
     * Airing start rewritten by formatAiringStartUtc on each onResume; null when the start string
     * does not parse.
     */
    public String airingStartUtc;
    /**
     * Channel URI from ChannelTuner; when it is empty, onResume skips the lookup by channel key
     * and runs only the index-based lookups.
     */
    public String channelKey;
    /**
     * Supplies title, subtitle, gn id and categories; onResume dereferences it without a check, so
     * it must be non-null.
     */
    public MetaProgramInfo programInfo;
    /**
     * Value of the first category of programInfo, or null when it has none; recomputed on every
     * onResume.
     */
    public String category;
    public String airingId;
    public boolean fromRecordingReminder;

    /**
     * Programs from the loader. It stays null when the channel check fails or the loader reports
     * an error, and resolveNextAction treats that like an empty list.
     */
    public List<AribProgram> programs;
    /**
     * Filled in onResume from both the channel-key and the channel-index lookups; no duplicates
     * are removed between the two.
     */
    public List<RecordingUtils.OverlapResult> nonOmakaseRecordings;
    public List<RecordingUtils.OverlapResult> omakaseRecordings;
    /**
     * Starts as a default response, then the loader's error or SuccessButNoContents for an empty
     * list replaces it; handleLoadFinished maps its code to a toast message.
     */
    public EpgResponse response = new EpgResponse();

    /**
     * Shown non-cancelable in onCreate, dismissed in handleLoadFinished and again in onDestroy, so
     * the screen stays blocked until loading ends or the fragment goes away.
     */
    public ProgressDialog progressDialog;

    /**
     * Guards mainHandler between the polling thread, which posts through it, and onPause, which
     * nulls it. Holding the lock across the null check and the post keeps the two from
     * interleaving.
     */
    public final Object lock = new Object();
    public Handler mainHandler;

    public LoadState loadState;

    /**
     * Two readiness flags shared between the main thread and the polling thread. The methods
     * synchronize on the instance, so the poller sees writes made on other threads. onResume sets
     * the info flag; any outcome of fetchPrograms, or an interrupt of the poller, sets the list
     * flag.
     */
    public static class LoadState {

        public boolean infoReady;
        public boolean listReady;

        public synchronized void markInfoReady() {
            infoReady = true;
        }

        public synchronized void markListReady() {
            listReady = true;
        }

        /**
         * True only once both flags are set; the polling loop in onResume ends on this.
         */
        public synchronized boolean isReady() {
            return listReady && infoReady;
        }
    }

    /**
     * Packs the arguments into a bundle and adds the fragment with no container and no tag, so it
     * has no visible UI. commitAllowingStateLoss lets this run after the activity has saved its
     * state, but the transaction can then be lost on restore.
     */
    public static void newInstance(final FragmentActivity activity, final ParceAiring airing, final String channelSignal, final MetaProgramInfo program, final String airingId, boolean fromRecordingReminder) {

        RecReservationPreparationFragment fragment = new RecReservationPreparationFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_AIRING, airing);
        args.putString(KEY_CHANNEL_SIGNAL, channelSignal);
        args.putSerializable(KEY_PROGRAM_INFO, program);
        args.putString(KEY_AIRING_ID, airingId);
        args.putBoolean(KEY_FROM_RECORDING_REMINDER, fromRecordingReminder);
        fragment.setArguments(args);

        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getActivity().getApplicationContext();

        final Bundle args = getArguments();
        airing = args.getParcelable(KEY_AIRING);
        channelSignal = args.getString(KEY_CHANNEL_SIGNAL);
        programInfo = (MetaProgramInfo) args.getSerializable(KEY_PROGRAM_INFO);
        airingId = args.getString(KEY_AIRING_ID);
        fromRecordingReminder = args.getBoolean(KEY_FROM_RECORDING_REMINDER);

        // Not cancelable, so Back does not close it before handleLoadFinished does.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A fresh state for each creation; onResume marks the info flag ready at once.
        loadState = new LoadState();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // An empty placeholder view; the fragment's work needs no layout.
        return new LinearLayout(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset here because the flag is static and an earlier run may have left it set.
        channelInvalid = false;

        airingStartUtc = formatAiringStartUtc(airing);
        channelKey = ChannelTuner.getScalarUri(airing.getChannelid(), channelSignal, appContext);

        nonOmakaseRecordings = new ArrayList<>();
        omakaseRecordings = new ArrayList<>();

        // The lookup by service URI runs only when a channel key was found.
        if (!TextUtils.isEmpty(channelKey)) {
            List<RecordingUtils.OverlapResult> nRec = findRecordingsForAiring(appContext, airing, channelKey);
            if (nRec != null)
                nonOmakaseRecordings.addAll(nRec);
        }

        // A value of -1 means channelSignal yields no channel number; then neither index-based
        // lookup runs and omakaseRecordings stays empty.
        int channelIndex = getChannelIndex();

        if (-1 != channelIndex) {
            List<RecordingUtils.OverlapResult> nRec = findRecordingsByIndex(appContext, airing, channelIndex);
            if (nRec != null)
                nonOmakaseRecordings.addAll(nRec);

            List<RecordingUtils.OverlapResult> oRec = findOmakaseRecordings(appContext, airing, channelIndex);
            if (oRec != null)
                omakaseRecordings.addAll(oRec);
        }

        category = null;
        if (programInfo.categories != null && programInfo.categories.size() > 0) {
            category = programInfo.categories.get(0).category.value;
        }

        // 番組情報は既に揃ってる
        loadState.markInfoReady();

        // Created under the same lock that the poller and onPause use, so the poller never posts
        // through a handler that onPause has just cleared.
        synchronized (lock) {
            mainHandler = new Handler(getActivity().getMainLooper());
        }

        // Every path in fetchPrograms marks the list ready, either at once for a bad channel or
        // from a loader callback. Without that, the poller below would loop until interrupted.
        fetchPrograms();

        // Checks LoadState every 100 ms; the loop has no timeout, so it relies on one of those
        // paths setting the list flag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!loadState.isReady()) {
                    // 全てのデータの読み込みが完了するまで待機する
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt forces the list flag so the flow still reaches
                        // handleLoadFinished; programs may then still be null, which gives
                        // BACK_TO_DETAIL.
                        loadState.markListReady();
                        break;
                    }
                }

                synchronized (lock) {
                    // Null once onPause has run, so a paused fragment never runs
                    // handleLoadFinished and the loaded result is dropped.
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleLoadFinished();
                            }
                        });
                    }
                }
            }
        }).start();

    }

    @Override
    public void onPause() {

        // Blocks any pending result post before the fragment removes itself.
        synchronized (lock) {
            mainHandler = null;
        }

        // Removes itself on the first pause, so onResume's lookups and loading do not run again
        // when the activity returns.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Also covers the case where onPause dropped the post and handleLoadFinished never
        // dismissed the dialog.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // 番組情報取得
    public final void fetchPrograms() {

        // Builds the query from the airing and channel signal; the loader also receives airingId.
        // The channel must first be found in the cached channel list with valid ids.
        EpgProgramLoader.ProgramQuery query = new EpgProgramLoader.ProgramQuery();
        query.serviceId = airing.getChannelid();
        query.channelId = channelSignal;
        query.broadcastingType = airing.getStartTime();
        query.startHour = airing.getDuration();

        Context ctx = getActivity().getApplicationContext();

        EpgChannel epgChannel = new EpgChannelCache(getActivity()).getEpgChannelListFromDb().getEpgChannel(query.serviceId, query.channelId);

        // チャンネルの識別情報が無効な場合はエラーを表示する
        if (epgChannel == null || epgChannel.getServiceId() == -1 || epgChannel.getOriginalNetworkId() == -1 || epgChannel.getTransportStreamId() == -1) {
            channelInvalid = true;
            showErrorDialog();
            // Marked ready so the poller ends. programs stays null, so resolveNextAction returns
            // BACK_TO_DETAIL, and handleLoadFinished shows no toast because channelInvalid is set.
            loadState.markListReady();
            return;
        }

        EpgProgramLoader loader = new EpgProgramLoader(ctx);
        loader.loadPrograms(query, airingId, new ProgramCallback() {
            @Override
            public void onSuccess(final List<AribProgram> list) {

                // Copied into a new list, so programs does not share list structure with the
                // loader.
                programs = new ArrayList<>();
                programs.addAll(list);

                // An empty result leaves programs non-null but empty; this response code gives
                // handleLoadFinished the no-programs message.
                if (programs.size() <= 0) {
                    response = new EpgResponse(EpgResponse.EpgResponseCode.SuccessButNoContents);
                }

                loadState.markListReady();
            }

            @Override
            public void onError(final EpgResponse errorData) {
                // Only the response is stored; programs stays null, which leads to BACK_TO_DETAIL
                // with a message chosen from this code.
                response = errorData;
                loadState.markListReady();
            }
        });
    }

    /*
        ロード終了後の処理
        ------------------
        結果に応じて以下の戦略をとる
            ・エラーを表示して元の画面に戻る(BackToDetail)
            ・番組選択画面へすすむ(MoveToSelect)
            ・直接、新規予約手続きに進む(MoveToAdd)
     */
    public void handleLoadFinished() {
        // Dismissed first, so every outcome, including a toast, appears without the dialog.
        progressDialog.dismiss();

        // 次の画面に進むためのディスパッチ
        switch (resolveNextAction()) {
            case BACK_TO_DETAIL:
                // fetchPrograms has already shown the error dialog, so the flag is cleared and no
                // toast follows.
                if (channelInvalid) {
                    channelInvalid = false;
                    break;
                }

                // ロード失敗 ---> 詳細画面に戻して終了
                int id = R.string.channel_setup_undefined_error;
                // Codes not listed here, including whatever code the initial default response
                // holds, keep the generic channel-setup message.
                switch (response.getResponseCode()) {
                    case ServerUnavailable:
                        id = R.string.server_unavailable;
                        break;
                    case InternalServerError:
                        id = R.string.server_internal_error;
                        break;
                    case SuccessButNoContents :
                        id = R.string.epg_no_programs;
                        break;
                }
                ToastUtil.showToast(getActivity().getApplicationContext(), id, Toast.LENGTH_SHORT);
                break;
            case MOVE_TO_ADD:
                // Reached only with exactly one program and no overlapping recordings or
                // reservations, so programs.get(0) is that program. The EPG airing supplies the
                // display fields, and the program supplies its own title, start, duration,
                // service, event and broadcast type.
                String channelName = getChannelName();
                ReservationData.ReservationBuilder builder = new ReservationData.ReservationBuilder();
                builder.setTitle(programInfo.title)
                        .setSubTitle(programInfo.subtitle)
                        .setChannelId(airing.getChannelid())
                        .setChannelName(channelName)
                        .setStartDateTime(airing.getStartTime())
                        .setChannelUri(channelKey)
                        .setDurSec(airing.getDuration())
                        .setGnId(programInfo.id)
                        .setCategory(category)
                        .setAiringUuid(airingId);
                AribProgram p = programs.get(0);
                builder.setRompassTitle(p.mTitle)
                        .setRompassStartDateTime( p.mStartTime)
                        .setRompassDurSec((int) p.mDuration)
                        .setServiceId(p.mServiceId)
                        .setEventId(p.mEventId)
                        .setChannelType(p.mBroadcastingCategory);

                // fromRecordingReminder is passed on unchanged to the reservation screen.
                Intent newAddIntent = ReservationIntents.createIntent(appContext, ReservationActivity.ReservationSceneType.Add, builder.build(), fromRecordingReminder);
                getActivity().startActivity(newAddIntent);
                break;

            case MOVE_TO_SELECT:
                // Builds one entry per loaded program, one per overlapping recording and one per
                // overlapping reservation, then sends all three lists to the select screen
                // together.
                String channelNameB = getChannelName();
                // One builder is reused for every program; each pass calls the same setters, so
                // the entries differ only in their program-specific fields.
                ReservationData.ReservationBuilder builderB = new ReservationData.ReservationBuilder();
                List<ReservationData> programBList = new ArrayList<>();
                for (AribProgram aribProgram : programs) {
                    // An empty EPG title is replaced by the no-title string.
                    builderB.setTitle(TextUtils.isEmpty(programInfo.title) ? getString(R.string.program_no_title) : programInfo.title)
                            .setSubTitle(programInfo.subtitle)
                            .setChannelId(airing.getChannelid())
                            .setChannelName(channelNameB)
                            .setStartDateTime(airing.getStartTime())
                            .setChannelUri(channelKey)
                            .setDurSec(airing.getDuration())
                            .setGnId(programInfo.id)
                            .setCategory(category)
                            .setAiringUuid(airingId)
                            .setRompassTitle(aribProgram.mTitle)
                            .setRompassStartDateTime(aribProgram.mStartTime)
                            .setRompassDurSec((int)aribProgram.mDuration)
                            .setServiceId(aribProgram.mServiceId)
                            .setEventId(aribProgram.mEventId)
                            .setChannelType(aribProgram.mBroadcastingCategory);
                    programBList.add(builderB.build());
                }

                // Each overlapping recording becomes an entry that carries its device settings;
                // modification is restricted while the item is recording or a reminder.
                List<ReservationData> nonOmakaseList = new ArrayList<>();
                if (nonOmakaseRecordings != null) {
                    for (RecordingUtils.OverlapResult result : nonOmakaseRecordings) {
                        ReservationData.ReservationBuilder builderDoubleB = new ReservationData.ReservationBuilder();
                        RecordingItem item = result.program;
                        builderDoubleB.setTitle(TextUtils.isEmpty(item.getOriginalTitle()) ? getString(R.string.program_no_title) : item.getOriginalTitle())
                                .setSubTitle("")
                                .setChannelName(item.getChannelName())
                                .setStartDateTime(item.getTitle())
                                .setChannelUri(item.getUri())
                                .setDurSec(item.getDuration())
                                .setDeviceUuid(item.getUuid())
                                .setQuality(item.getQuality())
                                .setRepeat(item.getRepetition())
                                .setDestination(item.getDestination())
                                .setTransfer(item.getPortableTransfer())
                                .setOverwrite(item.getOverwrite())
                                .setAutoRemove(item.getAutoRemove())
                                .setMarkingId(item.getMarkingId())
                                .setScheduleItemId(item.getId())
                                .setScheduleInfoUri(item.getUri())
                        .setModificationRestricted(item.isRecordingOrReminder())
                        .setRecording(item.getRecordingStatus().equals("recording"))
                        .setProgramSpecificRec(item.hasEventId())
                        .setUndeletableRec(item.isUndeletable());

                        // Only the exact string Overlapped sets the overlap state; any other
                        // status, including null, clears it.
                        if ("Overlapped".equals(item.getOverlapStatus())) {
                            builderDoubleB.setOverlapState(true);
                        } else {
                            builderDoubleB.setOverlapState(false);
                        }

                        // Device type 0 marks the entry as a SCALAR reservation; other device
                        // types leave the reservation type unset here.
                        if (item.getDeviceType() == 0) {
                            builderDoubleB.setReservationType(ReservationData.ReservationType.SCALAR.ordinal());
                        }

                        try {
                            if (item.getEventId() != null) {
                                // Integer.decode accepts decimal, 0x or # hex and leading-zero
                                // octal, so "0x1A" gives 26; a malformed id leaves the event id
                                // unset.
                                builderDoubleB.setEventId(Integer.decode(item.getEventId()));
                            }
                        } catch (NumberFormatException ignored) {
                            // 失敗してもそのまま何もしない
                        }

                        builderDoubleB.setType(item.getType());
                        builderDoubleB.setProgramSpecificRec(item.hasEventId());

                        nonOmakaseList.add(builderDoubleB.build());
                    }
                }

                // Same mapping for overlapping reservations, tagged OMAKASE, adding the
                // reservation item id and service id. The gn id comes from the current program,
                // not from the item.
                List<ReservationData> omakaseList = new ArrayList<>();
                if (omakaseRecordings != null) {
                    for (RecordingUtils.OverlapResult result : omakaseRecordings) {
                        ReservationData.ReservationBuilder builderTripelB = new ReservationData.ReservationBuilder();
                        RecordingItem item = result.program;
                        builderTripelB.setTitle(TextUtils.isEmpty(item.getOriginalTitle()) ? getString(R.string.program_no_title) : item.getOriginalTitle())
                                .setSubTitle("")
                                .setChannelName(item.getChannelName())
                                .setStartDateTime(item.getTitle())
                                .setChannelUri(item.getUri())
                                .setDurSec(item.getDuration())
                                .setGnId(programInfo.id)
                                .setDeviceUuid(item.getUuid())
                                .setQuality(item.getQuality())
                                .setRepeat(item.getRepetition())
                                .setDestination(item.getDestination())
                                .setTransfer(item.getPortableTransfer())
                                .setOverwrite(item.getOverwrite())
                                .setAutoRemove(item.getAutoRemove())
                                .setMarkingId(item.getMarkingId())
                                .setScheduleItemId(item.getId())
                                .setScheduleInfoUri(item.getUri())
                                .setReservationType(ReservationData.ReservationType.OMAKASE.ordinal())
                                .setReservationItemId(item.getItemId())
                                .setServiceId(item.getServiceId())
                        .setModificationRestricted(item.isRecordingOrReminder())
                        .setRecording(item.getRecordingStatus().equals("recording"))
                        .setChannelType(item.getCategory());

                        try {
                            if (item.getEventId() != null) {
                                // Same decoding as for recordings; a malformed id leaves the event
                                // id unset.
                                builderTripelB.setEventId(Integer.decode(item.getEventId()));
                            }
                        } catch (NumberFormatException ignored) {
                            // 失敗してもそのまま何もしない
                        }

                        omakaseList.add(builderTripelB.build());
                    }
                }

                ReservationSelectData data = new ReservationSelectData();
                data.addReservationData(programBList, nonOmakaseList, omakaseList);
                
                // The three lists travel together in one ReservationSelectData inside the select
                // intent.
                Intent intent = ReservationIntents.createSelectIntent(appContext, ReservationActivity.ReservationSceneType.Select, data, fromRecordingReminder);

                getActivity().startActivity(intent);

                break;
        }

    }

    // 次の画面遷移判定
    public final NextAction resolveNextAction() {

        // Order matters. A missing or empty list always goes back, any overlap forces the select
        // screen even for one program, and only a single program with no overlaps goes straight to
        // add. For example, one program and one overlapping recording gives MOVE_TO_SELECT, while
        // one program and none gives MOVE_TO_ADD.
        if (programs == null || programs.size() <= 0) {
            return NextAction.BACK_TO_DETAIL;
        }

        if (nonOmakaseRecordings != null && nonOmakaseRecordings.size() > 0) {
            return NextAction.MOVE_TO_SELECT;
        }

        if (omakaseRecordings != null && omakaseRecordings.size() > 0) {
            return NextAction.MOVE_TO_SELECT;
        }

        if (programs.size() > 1) {
            return NextAction.MOVE_TO_SELECT;
        }

        return NextAction.MOVE_TO_ADD;
    }

    /**
     * Outcomes of resolveNextAction; each is handled by one branch of handleLoadFinished.
     */
    public enum NextAction {
        BACK_TO_DETAIL, MOVE_TO_ADD, MOVE_TO_SELECT
    }

    /**
     * Prefers the cached channel's display name; when no cached channel matches, it falls back to
     * a name derived from the airing.
     */
    public final String getChannelName() {

        EpgChannel epgChannel = new EpgChannelCache(getActivity()).getEpgChannelListFromDb().getEpgChannel(airing.getChannelid(), channelSignal);
        if (epgChannel != null) {
            return epgChannel.getDisplayName();
        } else {
            // チャンネル情報がない場合は airing の情報からとる
            return ProgramDisplayUtils.getChannelName(airing, appContext);
        }
    }

    /**
     * Returns null for a null airing, which onResume treats as no matches. Duration is in seconds,
     * so 1800 becomes 1,800,000 ms; an unparsable start reaches RecordingUtils as -1.
     */
    public final List<RecordingUtils.OverlapResult> findRecordingsForAiring(Context context, ParceAiring airing, String channelKey) {

        if (airing == null)
            return null;

        long startTimeMillis = parseStartTimeMillis(airing.getStartTime());
        long durationMillis  = airing.getDuration() * 1000; // Duration軸は秒なのでミリ秒に変換

        return RecordingUtils.findOverlappingByService(context, channelKey, startTimeMillis, durationMillis);
    }

    /**
     * Delegates to ReservationStatusUtils; onResume treats -1 as no usable channel number.
     */
    public final int getChannelIndex(){
        return ReservationStatusUtils.parseChannelNumber(channelSignal);
    }

    /**
     * Uses the same time window as findRecordingsForAiring but matches recordings by channel
     * number instead of service URI.
     */
    public final List<RecordingUtils.OverlapResult> findRecordingsByIndex(Context context, ParceAiring airing, int channelIndex) {

        if (airing == null)
            return null;

        long startTimeMillis = parseStartTimeMillis(airing.getStartTime());
        long durationMillis  = airing.getDuration() * 1000; // Duration軸は秒なのでミリ秒に変換

        return RecordingUtils.findOverlappingRecordings(context, channelIndex, startTimeMillis, durationMillis);
    }

    //エラーをダイアログで表示する
    public final void showErrorDialog() {
        // Shows the missing-service message with only an OK button. Every listener callback is
        // empty, so closing the dialog does nothing further; the flow goes on through LoadState.
        MessageDialogFragment.showWithPositive(getActivity(),
                R.string.streaming_no_service_id,
                R.string.dialog_ok_label,
                new MessageDialogFragment.ButtonListener() {
                    @Override
                    public void onPositive() {
                    }

                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onCancel() {
                    }
                },
                false);

    }
    
    /**
     * Uses the same window but searches reservations instead of recordings; the results feed the
     * omakase list.
     */
    public final List<RecordingUtils.OverlapResult> findOmakaseRecordings(Context context, ParceAiring airing, int channelIndex) {

        if (airing == null)
            return null;

        long startTimeMillis = parseStartTimeMillis(airing.getStartTime());
        long durationMillis  = airing.getDuration() * 1000; // Duration軸は秒なのでミリ秒に変換

        return RecordingUtils.findOverlappingReservations(context, channelIndex, startTimeMillis, durationMillis);

    }


    /**
     * Parses a start with a literal trailing Z as UTC and returns -1 on failure instead of
     * throwing, so callers pass -1 on unchecked. A new formatter per call avoids sharing
     * SimpleDateFormat, which is not thread-safe.
     */
    public final long parseStartTimeMillis(String startTimeString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = sdf.parse(startTimeString);
        } catch (ParseException e) {
            return -1L;
        }

        return date.getTime();
    }

    /**
     * Replaces the literal Z with a numeric offset: in UTC the Z pattern prints +0000, so a start
     * ending 09:30:00Z comes out ending 09:30:00+0000. Returns null when the start does not parse.
     */
    public final String formatAiringStartUtc(final ParceAiring airing) {
        SimpleDateFormat originFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        originFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = originFormatter.parse(airing.getStartTime());
        } catch (ParseException e) {
            return null;
        }

        SimpleDateFormat pFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        pFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return pFormatter.format(date);
    }

}
