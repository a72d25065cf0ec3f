/*
 * Shows the detail screen for one program from the data passed in the fragment arguments: title,
 * airing, channel signal and program info. onCreateView reads those arguments, looks up the
 * reservation status, binds the view fields and starts a live-mode remote search. onStart may
 * fetch extra rating and gallery data, then calls updateViews to fill every view. updateViews is
 * also called after a configuration change rebuilds the layout. The view fields are only valid
 * between bindViews and clearViews (in onDestroyView), so updateViews must run in that window. The
 * time-based parts (reservation icon, state suffix, time bar) compare the airing's start plus its
 * duration with the current clock.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.sel.espresso.util.DateUtils;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.AppServices;
import com.draratro.tvsideview.common.axelspringer.AxelspringerHelper;
import com.draratro.tvsideview.common.axelspringer.model.AxelspringerProgramInfo;
import com.draratro.tvsideview.common.epg.EpgSettings;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.time.AiringTimeCalculator;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.BaseForAllDetailsFragment;
import com.draratro.tvsideview.functions.RemoteStopper;
import com.draratro.tvsideview.functions.detail.DetailUtils;
import com.draratro.tvsideview.functions.detail.PoweredByScrollView;
import com.draratro.tvsideview.functions.dmcminiremote.remote.RemoteManager;
import com.draratro.tvsideview.functions.dmcminiremote.remote.RemoteMode;
import com.draratro.tvsideview.functions.dmcminiremote.remote.RemoteSearchTask;
import com.draratro.tvsideview.functions.dmcminiremote.remote.RemoteTargetBuilder;
import com.draratro.tvsideview.functions.epg.EpgConstants;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.ToastUtils;
import com.draratro.txp.csx.dradatec.ImageUrl;
import com.draratro.txp.csx.dradatec.MetaCategory;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;
import com.draratro.txp.csx.dradatec.MetaProgramInfo.Synopsis;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.csx.dradatec.Response.ResultCode;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.ProgramCategoryType;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.txp.data.reservation.ReservationStatusType;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * 番組詳細画面のFragmentの１つ。<br>
 * 番組詳細画面で使用するViewクラスのLayoutManagerクラスに相当する。<br>
 * <p/>
 * 以下のViewのデータを設定する。
 * <ul>
 * <li>{@link #thumbnail} : サムネイル画像</li>
 * <li>{@link #titleView} : タイトルView</li>
 * <li>{@link #subtitleView} : サブタイトルView</li>
 * <li>{@link #info1View} : １行目のテキストView</li>
 * <li>{@link #info2View} : ２行目のテキストView</li>
 * <li>{@link #timeBar} : タイムバー</li>
 * <li>{@link #detailTextView} : 詳細文言</li>
 * <li>{@link #copyrightTextView} : 著作権情報文言</li>
 * </ul>
 */
public class ProgramDetailSingleFragment extends BaseForAllDetailsFragment {

    /**
     * Log tag for DevLog and Log calls; it is package-visible, so other classes in this package
     * can use it too.
     */
    static final String TAG = ProgramDetailSingleFragment.class.getSimpleName();

    /** サムネイル画像 */
    ImageView thumbnail;
    /** タイトルView */
    private TextView titleView;
    /** タイトルView(空白用） */
    private TextView titlePaddingView;
    /** 予約アイコンView */
    private ImageView reservationIcon;
    /** サブタイトルView */
    private TextView subtitleView;
    /** １行目のテキストView */
    private TextView info1View;
    /** ２行目のテキストView */
    private TextView info2View;
    /** テキストView */
    private TextView extInfoView;
    /** タイムバー */
    private LinearLayout timeBar;

    /** 番組 RATING 用 Rating Layout. */
    private ProgramDetailRatingLayout ratingLayout;
    /** サマリーテキスト全体のレイアウト */
    private ViewGroup summaryLayout;

    /** 詳細 TextView. */
    private TextView detailTextView;
    /** 著作権情報 TextView. */
    private TextView copyrightTextView;

    /** 画面(詳細)全体のScrollView */
    private PoweredByScrollView scrollView;
    /** 画像ギャラリー用 Layout. */
    private ProgramDetailGalleryLayout galleryLayout;

    /**
     * Search-by-title button; bindViews attaches searchClickListener to it each time the layout is
     * built.
     */
    private ImageButton searchButton;

    /** キャストを表示するレイアウト */
    protected ProgramDetailCastLayout castLayout;

    /**
     * Created in onCreate and used by postUpdate, so postUpdate must not run before onCreate.
     */
    private Handler handler;

    /**
     * Read from the arguments in onCreateView and set to null in onDestroy; updateViews binds
     * content only while it is non-null.
     */
    MetaProgramInfo programInfo = null;

    /**
     * Title from the arguments; it is passed to the detail fetch task and is separate from
     * programInfo.title, which the title view shows.
     */
    private String title;

    /**
     * Channel signal from the arguments; with the airing's channel id it selects the channel in
     * the cached channel list.
     */
    private String channelSignal;

    /**
     * Airing from the arguments; it may be null, and every method that uses it checks for null
     * first.
     */
    private ParceAiring airing;

    /**
     * An empty string means no image, and loadThumbnail then hides the thumbnail; loadImageUrl
     * replaces this value.
     */
    private String imageUrl = "";

    /**
     * Passed to bindTitleAndReservation, where it selects the alarm icon when the
     * airing-reservation branch does not apply.
     */
    private boolean alarmSet = false;

    /**
     * Starts as NONE and is replaced in onCreateView; NONE makes isAiringOnNow return false.
     */
    private ReservationStatusType reservationStatus = ReservationStatusType.NONE;

    /**
     * Extra program data; when non-null, fetchAxelspringerData skips the fetch, and bindRating and
     * bindGallery fill their layouts from it.
     */
    AxelspringerProgramInfo axelspringerInfo = null;

    /**
     * Passed to AiringTimeCalculator.getAiringState as the margin before the start time that
     * separates the BEFORE and IN states.
     */
    static final long deltaMillis = EpgConstants.BEFORE_DELTA;

    /**
     * Reset to false in onResume; onDestroy stops the remote only while this is true.
     */
    private boolean remoteRegistered;
    /**
     * Taken from the application object in onCreate and released and set to null in onDestroy.
     */
    private RemoteManager remoteManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        DevLog.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // A Handler made with no Looper argument is bound to the thread that runs onCreate, so
        // posted updates run on that thread.
        handler = new Handler();

        // The manager is fetched only when none is held, so a second onCreate on the same instance
        // keeps the current manager.
        if (null == remoteManager) {
            remoteManager = ((TvSideView) getActivity().getApplication()).getRemoteManager();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false; the caller adds the view, for example root.addView in
        // onConfigurationChanged.
        View view = inflater.inflate(R.layout.program_detail_fragment, container, false);

        setLoadingVisible(true);
        // 引数から番組情報を取得
        title = getArguments().getString("program_detail_title_key");
        // getArguments() must be non-null here; a missing key leaves the field null, and the bind
        // methods check for that.
        airing = getArguments().getParcelable("program_detail_airing_key");
        channelSignal = getArguments().getString("program_channel_signal_key");
        programInfo = (MetaProgramInfo) getArguments().getSerializable("program_detail_program_info");
        // Computed before bindViews and before any updateViews call, because isAiringOnNow and the
        // title icon read it.
        reservationStatus = ReservationStatusProvider.getReservationStatus(getActivity().getApplicationContext(), airing, channelSignal);
        DevLog.d(TAG, "mReservationStatus = " + reservationStatus);

        // Viewを取得
        bindViews(view);

        // On first creation imageUrl is still empty, so the thumbnail starts hidden; after a
        // configuration change the kept URL reloads the image into the new view.
        loadThumbnail();

        thumbnail = (ImageView) view.findViewById(R.id.program_detail_thumbnail);

        if (null != airing && !TextUtils.isEmpty(getBroadcastingType(airing.getChannelId()))) {
        }

        // Builds a remote search in LIVE mode for the hosting activity.
        RemoteTargetBuilder remoteTargetBuilder = new RemoteTargetBuilder(getActivity());
        RemoteSearchTask task = new RemoteSearchTask(getActivity(), remoteTargetBuilder.setMode(RemoteMode.LIVE));

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    @Override
    public void onStart() {

        DevLog.d(TAG, "onStart");

        super.onStart();

        // Axelspringerの情報更新
        if (AxelspringerHelper.isEnabled()) {
            // Runs before the direct updateViews below; when data is already cached, it also
            // queues a postUpdate that runs after onStart returns.
            fetchAxelspringerData();
        }

        // 番組情報があれば表示
        if (null != programInfo) {
            // Replaces imageUrl with the URL derived from the program info and reloads the
            // thumbnail.
            loadImageUrl(programInfo.imageUrl, thumbnail);
        }

        if (null != programInfo) {
            // Passing OK selects the binding branch of updateViews instead of either error toast.
            updateViews(Response.ResultCode.OK);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() is null before onCreateView or after the view is destroyed; then there is
        // nothing to rebuild.
        ViewGroup root = (ViewGroup) getView();
        if (root == null) {
            return;
        }

        // Clears the old layout so that the inflate below does not stack a second copy inside the
        // same root.
        root.removeAllViewsInLayout();

        // recreate everything
        View view = onCreateView(getActivity().getLayoutInflater(), root, null);
        // onCreateView has rebound every view field to the new layout, so updateViews now writes
        // into the visible views.
        if (view != null) {
            root.addView(view);
            if (null != programInfo) {
                updateViews(Response.ResultCode.OK);
            }
        }
    }

    @Override
    public void onPause() {

        DevLog.d(TAG, "onPause");

        super.onPause();
    }

    @Override
    public void onResume() {

        DevLog.d(TAG, "onResume");

        // Cleared on each resume, so onDestroy stops the remote only if something set this again
        // after the last resume.
        remoteRegistered = false;

        super.onResume();

        // Filter for the remote key action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager.REMOTE_KEY_ACTION");

    }

    @Override
    public void onDestroy() {

        // Cleared first, so any updateViews call that comes later shows the network caution toast
        // instead of binding.
        programInfo = null;

        super.onDestroy();

        if (remoteRegistered) {
            // Stops the remote through the activity; this needs getActivity() to still return the
            // activity at this point.
            new RemoteStopper(getActivity()).stop();
            remoteRegistered = false;
        }

        if (null != remoteManager) {
            // Releases the application's remote manager and drops the reference, so this fragment
            // cannot use it after destruction.
            remoteManager.release();
            remoteManager = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
           // Sets the support Fragment's private child manager field to null after detach, so a
           // later attach does not reuse a child manager tied to the old activity.
           Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
           childFragmentManager.setAccessible(true);
           childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
           // If the support library has no such field, the reflection failure is rethrown
           // unchecked and detach crashes.
           throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
           throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the scroll view's listener from the application-wide powered-by manager; the
        // application context must implement AppServices.
        if (null != getActivity() && null != scrollView) {
            ((AppServices) getActivity().getApplicationContext()).getPoweredByManager()
                    .removeListener(scrollView.getPoweredByListener());
        }
        if (null != thumbnail) {
            // Removes the drawable so the image is not held after the view goes away.
            thumbnail.setImageDrawable(null);
        }
        if (null != castLayout) {
            // Stops any pending loads before the contents and child views are cleared.
            castLayout.cancelLoading();
            castLayout.clearContents();
            castLayout.removeAllViews();
            castLayout.removeAllViewsInLayout();
            castLayout.removeCallbacks(null);
        }

        if (null != galleryLayout) {
            galleryLayout.cancelLoading();
            galleryLayout.clearContents();
            galleryLayout.removeAllViews();
            galleryLayout.removeAllViewsInLayout();
        }

        if (null != getView()) {
            // The main layout must be a LinearLayout, or this cast throws.
            LinearLayout v = (LinearLayout) getView().findViewById(R.id.program_detail_main_layout);
            v.removeAllViews();
        }
        // Runs after the layouts are emptied; from here until the next onCreateView every view
        // field is null, so updateViews must not be called.
        clearViews();

        super.onDestroyView();

    }

    private void clearViews() {
        copyrightTextView = null;
        searchButton = null;
        detailTextView = null;
        castLayout = null;
        thumbnail = null;
        info1View = null;
        info2View = null;
        extInfoView = null;
        subtitleView = null;
        summaryLayout = null;
        timeBar = null;
        ratingLayout = null;
        galleryLayout = null;
        titleView = null;
        titlePaddingView = null;
        reservationIcon = null;
    }

    /**
     * Returns the broadcasting type of the channel found in the channel cache for this id, or an
     * empty string when no channel matches.
     */
    private String getBroadcastingType(String siganl) {
        EpgChannelCache channelDb = new EpgChannelCache(getActivity());
        EpgChannel epgChannel = channelDb.getEpgChannel(siganl);
        return epgChannel == null ? "" : epgChannel.getBroadcastingType();
    }

    protected void bindViews(View view) {
        thumbnail = (ImageView) view.findViewById(R.id.program_detail_thumbnail);
        scrollView = (PoweredByScrollView)view.findViewById(R.id.powered_by_scroll_view);
        titleView = (TextView) view.findViewById(R.id.program_detail_program_title);
        titlePaddingView = (TextView) view.findViewById(R.id.program_detail_program_title_padding);
        reservationIcon = (ImageView) view.findViewById(R.id.program_detail_reservation_icon);
        titleView = (TextView) view.findViewById(R.id.program_detail_program_title);
        subtitleView = (TextView) view.findViewById(R.id.program_detail_program_subtitle);
        info1View = (TextView) view.findViewById(R.id.program_detail_program_info1);
        info2View = (TextView) view.findViewById(R.id.program_detail_program_info2);
        extInfoView = (TextView) view.findViewById(R.id.program_detail_program_ext_info);
        timeBar = (LinearLayout) view.findViewById(R.id.program_detail_timebar);
        ratingLayout = (ProgramDetailRatingLayout) view.findViewById(R.id.program_detail_rating);
        // Hidden until rating data arrives; bindRating only passes ratings to this layout.
        ratingLayout.setVisibility(View.GONE);

        summaryLayout = (ViewGroup) view.findViewById(R.id.summary_text);
        ((TextView) summaryLayout.findViewById(R.id.section_header_text)).setText(R.string.IDMR_TEXT_SUMMARY_STRING);
        summaryLayout.setVisibility(View.GONE);

        detailTextView = (TextView) view.findViewById(R.id.program_detail_detail_textview);
        detailTextView.setVisibility(View.GONE);
        copyrightTextView = (TextView) view.findViewById(R.id.program_detail_copyright_textview);
        copyrightTextView.setVisibility(View.GONE);
        galleryLayout = (ProgramDetailGalleryLayout) view.findViewById(R.id.program_detail_gallery);
        // The gallery loads images with the same image fetcher that this fragment uses for the
        // thumbnail.
        galleryLayout.setImageFetcher(getImageFetcher());
        galleryLayout.setVisibility(View.GONE);
        searchButton = (ImageButton) view.findViewById(R.id.program_detail_search_by_title);
        searchButton.setOnClickListener(searchClickListener);
    }

    /**
     * Hides the thumbnail when imageUrl is empty; otherwise shows it and loads the image
     * asynchronously, with a callback that holds this fragment.
     */
    private void loadThumbnail() {
        if (TextUtils.isEmpty(imageUrl)) {
            // This branch does not check for null, so thumbnail must already be bound when
            // imageUrl is empty.
            setThumbnailVisible(false);
        } else {
            if (null != thumbnail) {
                setThumbnailVisible(true);
                getImageFetcher().loadImage(imageUrl, thumbnail, new ThumbnailLoadCallback(this));
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a missing thumbnail takes up no space.
     */
    private void setThumbnailVisible(boolean visible) {
        if (visible) {
            thumbnail.setVisibility(View.VISIBLE);
        } else {
            thumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses one of three cases: a non-null result other than OK shows that error's message, any
     * other non-null result with programInfo present binds every view, and a null result or
     * missing programInfo shows the network caution toast. For example, OK with programInfo null
     * shows the network toast. getActivity() must be non-null in every case.
     */
    protected void updateViews(Response.ResultCode result) {
        Log.d(TAG, "Updating views");
        Activity a = getActivity();
        if (result != null && result != Response.ResultCode.OK) {
            // エラーメッセージ表示
            String errorMessage = ErrorMessages.getMessage(a.getApplicationContext(), result);
            ToastUtils.show(a.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
        } else if (programInfo != null && null != result) {
            // Refreshes imageUrl from the program info before the text views are filled.
            loadImageUrl(programInfo.imageUrl, thumbnail);
            // Viewに値を設定
            bindSubtitle(programInfo, subtitleView);
            // Must run after onCreateView has set reservationStatus, because the icon depends on
            // it.
            bindTitleAndReservation(programInfo, titleView, reservationStatus, alarmSet, titlePaddingView, reservationIcon);
            bindChannelName(info1View);
            bindGenres(programInfo, info2View);

            bindStartTime(extInfoView);
            // Needs getView() to be non-null, because the state suffix views are looked up from
            // the root view.
            updateExtInfoSuffix(airing, getView());

            updateTimeBar(timeBar);

            bindSynopsis(programInfo);
            bindCopyright(programInfo);
            bindRating();
            bindGallery();

            // Loading display is a no-op in this class.
            setLoadingVisible(false);
        } else {
            ToastUtils.show(a.getApplicationContext(), 
                    R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING,
                    Toast.LENGTH_SHORT
                    );
        }
    }

    /**
     * Stores the URL that DetailUtils derives from the program's image data, then reloads through
     * loadThumbnail, so a later rebuild can reuse the URL.
     */
    private void loadImageUrl(ImageUrl imageUrl2, ImageView imageView) {
        imageUrl = DetailUtils.getImageUrl(imageUrl2);
        loadThumbnail();
    }

    /**
     * The icon is chosen in this order: an airing reservation while not ended (not OMAKASE), then
     * alarm, then OMAKASE, then none. For example, WHOLE before the end shows the reserved-all
     * icon, while WHOLE after the end falls through and shows the padding with no icon. A status
     * in the switch default leaves the icon and padding as they were. A null title hides the title
     * view and does not touch the icon.
     */
    private void bindTitleAndReservation(MetaProgramInfo programInfo, TextView titleView, ReservationStatusType reserved, boolean reAlarmSet
            , TextView titlePaddingView, ImageView reservationIcon) {

        String title = programInfo.title;

        if (null != title) {
            if (isAiringOnNow() && reserved != ReservationStatusType.OMAKASE) {
                switch (reserved) {
                    case RECORDING:
                        showReservationIcon(R.drawable.ic_detail_rec_large, titlePaddingView, reservationIcon);
                        break;
                    case WHOLE:
                        showReservationIcon(R.drawable.ic_detail_rec_reserved_all_large, titlePaddingView, reservationIcon);
                        break;
                    case PART:
                        showReservationIcon(R.drawable.ic_detail_rec_reserved_part_large, titlePaddingView, reservationIcon);
                        break;
                    case REMINDER:
                        showReservationIcon(R.drawable.ic_detail_watch_reserved_all_large, titlePaddingView, reservationIcon);
                        break;
                    default :
                        break;
                }
            } else if (reAlarmSet) {
                showReservationIcon(R.drawable.ic_detail_alarm_large, titlePaddingView, reservationIcon);
            } else if (reserved == ReservationStatusType.OMAKASE) {
                showReservationIcon(R.drawable.ic_detail_omakase_large, titlePaddingView, reservationIcon);
            } else {
                titlePaddingView.setVisibility(View.VISIBLE);
                reservationIcon.setVisibility(View.GONE);
            }
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * The icon replaces the padding view in the title row; the drawable is set as the background,
     * not as the image.
     */
    private void showReservationIcon(int drawableResourceId, TextView titlePaddingView, ImageView reservationIcon) {
        titlePaddingView.setVisibility(View.GONE);
        reservationIcon.setVisibility(View.VISIBLE);
        reservationIcon.setBackgroundResource(drawableResourceId);
    }

    /**
     * A null subtitle hides the view; an empty string is still set and leaves the view visible.
     */
    private void bindSubtitle(MetaProgramInfo programInfo, TextView subtitleView) {

        String subtitle = programInfo.subtitle;

        if (subtitle != null) {
            subtitleView.setText(subtitle);
        } else {
            // サブタイトルがnull：Viewを非表示にする
            subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * True only when a reservation exists and the airing has not ended yet, with no lower bound on
     * the start time. For example, start 10:00 with 1800 s gives an end of 10:30; with status
     * WHOLE it is true at 09:00 and false at 10:31. An empty start, zero duration or an unparsable
     * date gives false.
     */
    private boolean isAiringOnNow() {
        boolean result = false;
        if (null != airing) {
            String start = airing.getStartTime();
            int periodSec = airing.getDuration();

            if (!TextUtils.isEmpty(start) && periodSec != 0) {

                Date startTime = DetailUtils.parseDate(start);

                if (null != startTime) {
                    // The end time is the start time plus the duration in seconds, converted to
                    // milliseconds.
                    long endTimeMillis = (1000 * periodSec) +  startTime.getTime();
                    long curentTimeMillis = new Date().getTime();

                    if (curentTimeMillis <= endTimeMillis && ReservationStatusType.NONE != reservationStatus) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * チャンネル名を設定する
     *
     * @param info1View    番組詳細1のTextView
     */
    protected void bindChannelName(TextView info1View) {
        // Prefers the display name of the cached channel that matches both the channel id and
        // channelSignal, and falls back to DetailUtils; if both are null, or there is no activity,
        // the text is left unchanged.
        if (null != airing) {
            String name = null;
            if (null != getActivity()) {
                EpgChannelCache channelDb = new EpgChannelCache(getActivity());

                EpgChannel epgChannel = channelDb.getEpgChannelListFromDb().getEpgChannel(airing.getChannelId(), channelSignal);
                if (null != epgChannel) {
                    name = epgChannel.getDisplayName();
                }

                if (null == name) {
                    name = DetailUtils.getChannelName(airing, (Context) getActivity());
                }

                if (null != name) {
                    info1View.setText(name);
                }
            }
        }
    }

    /**
     * Builds a comma-separated list of genre names; with no activity nothing is set, and with no
     * categories the view is set to empty text.
     */
    protected void bindGenres(MetaProgramInfo programInfo, TextView info2View) {
        StringBuffer sb = new StringBuffer();
        String divider = "";
        Context c = null;
        if (null != getActivity()) {
            c = getActivity().getApplicationContext();
        }
        if (null != c) {
            Resources r = getResources();

            // getResources() below needs an attached fragment, which the activity check above
            // ensures.
            if (programInfo.categories != null && programInfo.categories.size() > 0) {
                Set<String> list = new HashSet<String>();
                // Read once, because it decides whether TV_Series is shown as drama or as TV
                // series for every entry.
                boolean isDrama = EpgSettings.isDramaGenreEnabled(c);
                for (MetaCategory mc : programInfo.categories) {
                    // Categories with a null category or an empty id string are skipped before
                    // de-duplication.
                    if (mc.category != null
                            && !TextUtils.isEmpty(mc.category.idStr)) {
                        list.add(mc.category.idStr);
                    }
                }

                // The HashSet drops duplicate category IDs, so their order in the text is not
                // fixed. A divider is appended before each mapped entry that follows earlier text.
                // For example, A, an unmapped ID, then C gives "A, C".
                for (String id : list) {
                    // A result of 0 means the id maps to no known type, so no text is added for
                    // it.
                    int resId = getGenreStringResId(id, isDrama);
                    if (resId > 0) {
                        sb.append(divider);
                        if (null != r) {
                            sb.append(r.getString(resId));
                        }
                        divider = ", ";
                    } else {
                        // Keeps a divider ready only if earlier text exists, so an unmapped first
                        // entry adds no leading comma.
                        divider = sb.length() > 0 ? ", " : "";
                    }
                }
            }
            // An empty buffer clears any genre text left from an earlier bind.
            info2View.setText(sb);
        }
    }

    /**
     * Returns 0 only when the factory does not recognise the id; any recognised type that is not
     * listed gets the OTHER string, and TV_Series follows the drama setting.
     */
    private int getGenreStringResId(String id, boolean isDrama) {
        int result = 0;

        ProgramCategoryType type = ProgramCategoryType.programCategoryTypeFactory(id);
        if (type == null) {
            return result;
        }

        switch (type) {
            case Movie:
                result = R.string.IDMR_TEXT_GENRE_MOVIE;
                break;
            case Anime:
                result = R.string.IDMR_TEXT_GENRE_ANIME;
                break;
            case Sports:
                result = R.string.IDMR_TEXT_GENRE_SPORTS;
                break;
            case News_Info:
                result = R.string.IDMR_TEXT_GENRE_NEWS_INFO;
                break;
            case Entertainment:
                result = R.string.IDMR_TEXT_GENRE_ENTERTAINMENT;
                break;
            case Music:
                result = R.string.IDMR_TEXT_GENRE_MUSIC;
                break;
            case Kids:
                result = R.string.IDMR_TEXT_GENRE_KIDS;
                break;
            case Topics_Documentary:
                result = R.string.IDMR_TEXT_GENRE_TOPICS_DOCUMENTARY;
                break;
            case TV_Series:
                if (isDrama) {
                    result = R.string.IDMR_TEXT_GENRE_DRAMA;
                } else {
                    result = R.string.IDMR_TEXT_GENRE_TVSERIES;
                }
                break;
            default:
                result = R.string.IDMR_TEXT_GENRE_OTHER;
                break;
        }

        return result;
    }

    /**
     * 番組詳細3Viewの文字列情報を設定する
     *
     * @param extInfoView    番組詳細3のTextView
     */
    private void bindStartTime(TextView extInfoView) {
        // With no airing, the start-time text stays as it was.
        if (airing != null) {
            extInfoView.setText(DetailUtils.getAiringTimeText(airing, getActivity()));
        }
    }

    /**
     * 番組詳細3の放送状態の文字列情報を設定する。
     *
     * @param airing    番組の放送情報
     * @param root      番組詳細のルートView
     */
    void updateExtInfoSuffix(ParceAiring airing, View root) {
       // suffixViewが何個あろうともいいように全非表示に
        int[] ids = new int[] {
                R.id.program_detail_program_ext_info_suffix_before,
                R.id.program_detail_program_ext_info_suffix_in_time,
                R.id.program_detail_program_ext_info_suffix_on_air,
                R.id.program_detail_program_ext_info_suffix_finished
        };
        // Hides all four suffix views first, so only the state chosen below is visible even when
        // this runs again after a rebuild.
        for (int i : ids) {
            View tv = root.findViewById(i);
            tv.setVisibility(View.GONE);
        }

        if (airing != null) {
            TextView suffixView;
            // Gets the state from the start time, the duration and deltaMillis; a state not
            // handled below returns early and leaves every suffix hidden.
            switch (AiringTimeCalculator.getAiringState(airing.getStartTime(), airing.getDuration(), deltaMillis)) {
                case BEFORE_SPECIFIED_BEFORE_DELTA:
                    suffixView = (TextView) root.findViewById(R.id.program_detail_program_ext_info_suffix_before);
                    break;

                case IN_SPECIFIED_BEFORE_DELTA:
                    // Only in the window just before the start does the suffix get text, which is
                    // built from the calculated start time.
                    String timeStr = getStartTimeText(getActivity(), airing);
                    suffixView = (TextView) root.findViewById(R.id.program_detail_program_ext_info_suffix_in_time);
                    suffixView.setText(timeStr);
                    break;

                case STARTED:
                    suffixView = (TextView) root.findViewById(R.id.program_detail_program_ext_info_suffix_on_air);
                    break;

                case FINISHED:
                    suffixView = (TextView) root.findViewById(R.id.program_detail_program_ext_info_suffix_finished);
                    break;

                default:
                    return;
            }
            suffixView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks DateUtils to format the start time that AiringTimeCalculator derives from the airing,
     * for the given context.
     */
    String getStartTimeText(Context c, ParceAiring a) {
        return DateUtils.getInStartTime(c, AiringTimeCalculator.getStartTime(a));
    }

    /**
     * タイムバーを設定する
     * <p/>
     * 番組の放送時間内の場合、タイムバーを表示する
     *
     * @param timeBar 　番組詳細のタイムバー
     */
    private void updateTimeBar(LinearLayout timeBar) {

        // Splits the bar into played and remaining parts by layout weight while the airing is on.
        // For example, start 10:00, duration 3600 s and now 10:15 give a red weight of 0.25 and a
        // black weight of 0.75. Outside the airing the bar is emptied; an empty start, zero
        // duration, an unparsable date or no activity leaves it unchanged.
        if (null != airing) {
            String start = airing.getStartTime();
            int periodSec = airing.getDuration();

            if (!TextUtils.isEmpty(start) && periodSec != 0) {

                Date startTime = DetailUtils.parseDate(start);

                FragmentActivity activity;

                if (null != startTime) {
                    long startTimeMillis = startTime.getTime();
                    long endTimeMillis = (1000 * periodSec) +  startTime.getTime();

                    long curentTimeMillis = new Date().getTime();

                    // 1.放送時間内
                    if (curentTimeMillis >= startTimeMillis && endTimeMillis >= curentTimeMillis) {
                        // New child views need an activity context, so nothing is drawn after
                        // detach.
                        activity = getActivity();

                        if (null != activity) {
                            // The fraction stays within 0 to 1, because now lies between start and
                            // end here.
                            float redareaWigth = (float) ( (double) (curentTimeMillis - startTimeMillis) / (airing.getDuration() * 1000) );

                            View red = new View(activity);

                            // 2.現在の時間から「前半を赤く」
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    0, ViewGroup.LayoutParams.MATCH_PARENT, redareaWigth);

                            // Zero width with a weight lets the LinearLayout share its width in
                            // the ratio of red to black.
                            red.setLayoutParams(params);
                            red.setBackgroundResource(R.drawable.ic_nowwatch_progress_active);

                            View black = new View(activity);

                            // 3 .現在の時間から「後半を黒く」
                            params = new LinearLayout.LayoutParams(
                                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1 - redareaWigth);

                            black.setLayoutParams(params);
                            black.setBackgroundResource(R.drawable.ic_nowwatch_progress_base);

                            // Removes the old segments first, so repeated updates replace the bar
                            // instead of adding more segments to it.
                            timeBar.removeAllViews();
                            timeBar.addView(red);
                            timeBar.addView(black);
                        }
                    } else {
                        // 4.まだ放送前/放送後は非表示
                        timeBar.removeAllViews();
                    }
                }
            }
        }
    }

    /**
     * Only the long synopsis is shown; it reveals both the summary header and the detail text, and
     * if it is missing both stay hidden as set in bindViews.
     */
    private void bindSynopsis(MetaProgramInfo programInfo) {
        if (null != programInfo && null != programInfo.synopsis) {
           Synopsis synopsis = programInfo.synopsis;
           if (synopsis.longs != null) {
              summaryLayout.setVisibility(View.VISIBLE);
              detailTextView.setVisibility(View.VISIBLE);
              detailTextView.setText(synopsis.longs);
           }
        }
    }

    /**
     *
     * 著作権情報を設定する
     *
     * @param programInfo    番組情報
     */
    private void bindCopyright(MetaProgramInfo programInfo) {
        if (null != programInfo && null != programInfo.copyright) {
            copyrightTextView.setText(programInfo.copyright);
            copyrightTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no extra data the rating layout stays hidden, as set in bindViews.
     */
    private void bindRating() {
        if (null != axelspringerInfo) {
            ratingLayout.setRatings(axelspringerInfo.getRatings());
        }
    }

    /**
     * The gallery receives the whole extra-data object rather than a list of images.
     */
    private void bindGallery() {
        if (null != axelspringerInfo) {
            galleryLayout.setProgramInfo(axelspringerInfo);
        }
    }

    /**
     * 番組の詳細情報を非同期で取得する。
     */
    private void fetchAxelspringerData() {
        // Cached data leads to a posted update. Otherwise, when an airing exists and its channel
        // maps to a non-empty extra-data channel id, a task is started for the window from the
        // start time to one second before the end. For example, a duration of 3600 s gives an end
        // 3,599,000 ms after the start.
        if (null != axelspringerInfo) {
            // すでにデータがある場合
            postUpdate(ResultCode.OK);
        } else {
            // パラメータはすべてnullまたは空文字なら取得すべきデータはない
            if (null != airing) {
                // DBから情報を取得
                EpgChannelCache channelDb = new EpgChannelCache(getActivity());
                // Looks the channel up in the cached channel list by channel id and channelSignal;
                // if no channel is found, an empty id is converted below.
                EpgChannel epgChannel = channelDb.getEpgChannelListFromDb().getEpgChannel(airing.getChannelId(), channelSignal);

                boolean allParamsEmpty = true;
                String channelId = AxelspringerHelper.toAxelspringerChannelId(null != epgChannel ? epgChannel.getChannelId() : "");
                // Only the converted channel id decides whether there is anything to fetch; an
                // empty id means no task is started.
                allParamsEmpty &= TextUtils.isEmpty(channelId);
                if (!allParamsEmpty) {

                    String startDate = airing.getStartTime();
                    int airingTime = airing.getDuration();
                    airingTime -= 1;
                    long time = airingTime * 1000;

                    // 終了時刻は放送終了の１秒前
                    SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    // The pattern reads 'Z' as plain text, not as a time zone, so setting GMT is
                    // what makes the start and end be read and written as UTC.
                    spf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    try {
                        Date d = spf.parse(startDate);
                        time += d.getTime();
                        String endDate = spf.format(new Date(time));
                        // The end date is formatted with the same pattern, so both dates passed to
                        // the task use the same form.
                        AxelspringerFetchTask subTask = new AxelspringerFetchTask(this, title, startDate, endDate, channelId);
                        // execute() queues the task on the default AsyncTask executor.
                        subTask.execute();
                    } catch (ParseException e) {
                        // If the start time cannot be parsed, no fetch starts; onStart still binds
                        // the program info directly.
                        DevLog.e(TAG, "[ParseException] fail parse time : " + e.getMessage());
                    }
                    return;
                }
            }
        }

    }

    final void onAxelspringerDataAvailable(Response.ResultCode result) {
        DevLog.i(TAG, "updateAxelspringerDataAvailable ...");
        // 結果による処理は行わない
        if (isActive() || result == null || result == Response.ResultCode.OK) {
        }
    }

    /**
     * The runnable gets this fragment and the result code and runs on the handler's thread after
     * the current callback returns.
     */
    private void postUpdate(final ResultCode resultCode) {
        handler.post(new PostUpdateRunnable(this, resultCode));
    }

    /**
     * Created once per fragment instance and attached to the search button again each time
     * bindViews runs.
     */
    private final View.OnClickListener searchClickListener = new SearchClickListener(this);

    private void setLoadingVisible(boolean visible) {
        // ローディング表示は行わない
    }

}
