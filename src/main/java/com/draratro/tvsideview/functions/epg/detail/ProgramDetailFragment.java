/*
 * Shows one EPG programme's details as a page of the detail pager. onCreateView reads the airing,
 * programme metadata, channel signal and channel number from the fragment arguments, resolves the
 * reservation status and looks up every view. onStart then either fills those views through
 * bindProgramInfo or shows an error toast and goes back. While the fragment is resumed, a
 * SyncRefresher reruns refreshRunnable to update the on-air label, progress bar and reservation
 * icon, and a broadcast receiver redraws the reservation icon on UPDATE_RESERVATION_STATUS_ACTION.
 * The view fields are shared state: bindViews fills them and clearViews nulls them in
 * onDestroyView, which lets late callbacks detect views that are gone.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.DateUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.util.ProgramInfoUtils;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.detail.PoweredByScrollView;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.SyncRefresher;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.ImageUrl;
import com.draratro.txp.csx.dradatec.MetaCategory;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.ProgramCategoryType;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.txp.data.reservation.ReservationStatusType;

import app.detail2.DetailPatternFragment;
import app.detail2.ProgramDisplayUtils;
import app.image.ImageLoader;
import app.support.EpgPrefs;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 番組情報ページ用UI表示
 */
public class ProgramDetailFragment extends DetailPatternFragment {
    public static final String TAG = "a";

    public static final String UPDATE_RESERVATION_STATUS_ACTION = "com.draratro.tvsideview.epg.detail.action.UPDATE_RESERVATION_STATUS";

    /**
     * Fifteen minutes (900000 ms), passed to ProgramInfoUtils.getProgressDescription as the delta
     * separating the BEFORE_SPECIFIED_BEFORE_DELTA and IN_SPECIFIED_BEFORE_DELTA outcomes that
     * showAiringStatus maps to the "later" and "near" labels.
     */
    public static final long AIRING_WINDOW_MILLIS = TimeUnit.MINUTES.toMillis(15);

    /**
     * Read from the fragment arguments in onCreateView; programInfo is set back to null in
     * onDestroy.
     */
    public ParceAiring airing;
    public MetaProgramInfo programInfo;

    /**
     * An empty value means no image: loadImage then hides the thumbnail instead of starting a
     * load.
     */
    public String imageUrlString = "";
    /**
     * Used for the channel lookup and the reservation query; when it is null,
     * resolveReservationStatus always answers NONE.
     */
    public String channelSignal = null;
    /**
     * When non-empty, showChannelName places it after the broadcast label and before the channel
     * name.
     */
    public String channelNumber = null;

    @Nullable
    public ImageView thumbnail;
    @Nullable
    public TextView channelNameView;
    @Nullable
    public TextView genreView;
    @Nullable
    public TextView startTimeView;
    @Nullable
    public TextView subtitleView;
    @Nullable
    public ViewGroup synopsisContainer;
    @Nullable
    public TextView synopsisView;
    @Nullable
    public TextView copyrightView;

    @Nullable
    public TextView titleView;
    @Nullable
    public TextView reservationLabel;
    @Nullable
    public ImageView reservationIcon;
    /**
     * Starts as NONE and is recomputed in onCreateView and in applyReservationStatus; isReservable
     * reports true only when it is not NONE.
     */
    public ReservationStatusType reservationStatus = ReservationStatusType.NONE;
    /**
     * Created and registered in onResume, unregistered and cleared in onPause, so it only exists
     * while the fragment is resumed.
     */
    public BroadcastReceiver reservationReceiver;

    @Nullable
    public PoweredByScrollView poweredByScrollView;

    @Nullable
    public ImageButton detailButton;

    @Nullable
    public LinearLayout progressLayout;
    @Nullable
    public ImageView playableIcon;
    @Nullable
    public TextView ratingView;

    /**
     * A new instance is built on each onResume and cancelled in onPause.
     */
    public SyncRefresher refresher;

    @Nullable
    public LinearLayout castContainer;
    public ProgramDetailCastLayout castLayout;

    /**
     * The static accessors below let ThumbnailCallback and the anonymous runnable and receiver
     * reach the fragment's fields and methods through a fragment reference.
     */
    public static ParceAiring getAiring(ProgramDetailFragment f) {
        return f.airing;
    }

    public static LinearLayout getProgressLayout(ProgramDetailFragment f) {
        return f.progressLayout;
    }

    public static void updateProgressBar(ProgramDetailFragment f, LinearLayout ll) {
        f.drawProgressBar(ll);
    }

    public static void refreshReservation(ProgramDetailFragment f) {
        f.applyReservationStatus();
    }

    public static ImageView getThumbnail(ProgramDetailFragment f) {
        return f.thumbnail;
    }

    public static TextView getCopyrightView(ProgramDetailFragment f) {
        return f.copyrightView;
    }

    public static void applyThumbnail(ProgramDetailFragment f, Bitmap bmp, String... channelName) {
        f.showImageWithTexts(bmp, channelName);
    }

    /**
     * Receives the loaded thumbnail and holds the fragment only weakly, so a pending image load
     * does not keep the fragment reachable; a collected fragment simply gets no update.
     */
    public static class ThumbnailCallback implements ImageLoader.BitmapCallback {
        public WeakReference<ProgramDetailFragment> fragmentRef;

        public ThumbnailCallback(ProgramDetailFragment fragment) {
            fragmentRef = new WeakReference<ProgramDetailFragment>(fragment);
        }

        @Override
        public void onBitmap(Bitmap bmp) {
            final ProgramDetailFragment fragment = fragmentRef.get();
            // A null bitmap or a fragment that is gone ends the callback with no change.
            if (fragment != null && bmp != null) {
                ImageView thumbnail = getThumbnail(fragment);
                // The thumbnail is null after clearViews, so a bitmap arriving after the view was
                // destroyed is dropped here.
                if (thumbnail != null) {
                    getThumbnail(fragment).setScaleType(ImageView.ScaleType.FIT_CENTER);
                    getThumbnail(fragment).setImageBitmap(bmp);
                }
                TextView copyright = getCopyrightView(fragment);
                if (copyright != null) {
                    getCopyrightView(fragment).setVisibility(View.VISIBLE);
                }
                // Hands the bitmap, with no channel names, to the inherited showImageWithTexts.
                applyThumbnail(fragment, bmp, new String[0]);
            }
        }

    }

    /**
     * Starts the thumbnail load for imageUrlString; the component from getComponent fetches the
     * image into the thumbnail and then calls ThumbnailCallback.
     */
    private void loadImage() {
        if (TextUtils.isEmpty(imageUrlString)) {
            setImageVisible(false);
            return;
        }
        // With no thumbnail view there is nothing to load into, so the load is not started.
        if (thumbnail == null) {
            return;
        }
        setImageVisible(true);
        getComponent().loadWithCallback(imageUrlString, thumbnail, new ThumbnailCallback(this));
    }

    /**
     * Draws elapsed airtime as two weighted children of the layout. Example: start 20:00, duration
     * 3600 s, now 20:15 gives ratio1 = 900000 / 3600000 = 0.25 and ratio2 = 0.75, so the filled
     * part takes a quarter of the width.
     */
    public final void drawProgressBar(@NonNull LinearLayout layout) {
        if (airing == null)
            return;

        String startTime = airing.getStartTime();
        int duration = airing.getDuration();
        // A zero duration is rejected here, which also keeps the ratio below from dividing by
        // zero.
        if (TextUtils.isEmpty(startTime) || duration == 0) {
            return;
        }

        Date parsed = ProgramDisplayUtils.parseCsxDate(startTime);
        if (parsed == null) {
            return;
        }
        long programStartMillis = parsed.getTime();
        long programEndMillis = parsed.getTime() + duration * 1000;

        long currentTimeMillis = new Date().getTime();

        // Outside the airing (before the start or after the end, both ends inclusive) the bar is
        // emptied, so a finished programme loses its bar on the next refresh.
        if (!(currentTimeMillis >= programStartMillis) || !(programEndMillis >= currentTimeMillis)) {
            layout.removeAllViews();
            return;
        }

        // A context is needed to create the child views; a detached fragment keeps whatever bar it
        // already had.
        Context context = getActivity();
        if (context == null) {
            return;
        }

        float ratio1 = (float) ((double) (currentTimeMillis - programStartMillis) /
                (airing.getDuration() * 1000));
        float ratio2 = 1 - ratio1;

        View text1 = new View(context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, ratio1);
        text1.setLayoutParams(params1);
        text1.setBackgroundResource(R.drawable.lib_program_inner_progress);

        View text2 = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, ratio2);
        text2.setLayoutParams(params);
        text2.setBackgroundResource(R.drawable.lib_program_inner_blank);

        // Clearing before adding keeps exactly two children, however often the refresher redraws
        // the bar.
        layout.removeAllViews();
        layout.addView(text1);
        layout.addView(text2);
    }

    /**
     * Builds the channel label. The display name comes from the cached EPG channel list matched by
     * channel id and signal, and falls back to the name ProgramDisplayUtils takes from the airing.
     * The result is prefixed with the broadcast label and channel number, e.g. number "101" and
     * name "X" give label + "101 X".
     */
    public void showChannelName(TextView channelName, Context context) {
        if (airing == null || getActivity() == null) {
            return;
        }

        EpgChannel epgChannel = new EpgChannelCache(getActivity()).getEpgChannelListFromDb().getEpgChannel(airing.getChannelid(), channelSignal);
        String buffer = null;
        if (epgChannel != null) {
            buffer = epgChannel.getDisplayName();
        }

        // epgChannel の ChannelName が null のときは airing から取り出す
        if (buffer == null) {
            buffer = ProgramDisplayUtils.getChannelName(airing, getActivity());
        }

        // With no name from either source, the view keeps its current text.
        if (buffer == null) {
            return;
        }

        String broadcastLabel = getBroadcastLabel(context);

        if (!TextUtils.isEmpty(channelNumber)) {
            buffer = broadcastLabel + channelNumber + " " + buffer;
        }
        // The playable icon is only ever shown here, never hidden, and only for a cached channel
        // marked playable.
        if (playableIcon != null && epgChannel != null && epgChannel.getPlayable()) {
            playableIcon.setVisibility(View.VISIBLE);
        }
        channelName.setText(buffer);
        ChannelNameDescriptions.setChannelContentDescription(
                getContext(),
                channelName,
                buffer
        );
    }

    /**
     * Returns a band label only for a Japanese EPG source. "BS4K" is tested before "BS" because
     * any "BS4K" type also contains "BS"; other types and other sources give an empty string.
     */
    public final String getBroadcastLabel(Context context) {
        if (EpgPrefs.isSourceJp(context)) {
            // Reads the airing's channel id, so callers must have a non-null airing, as
            // showChannelName checks.
            String broadcastingType = getBroadcastingType(airing.getChannelid(), context);
            if (broadcastingType.contains("BS4K")) {
                return context.getResources().getString(R.string.IDMR_TEXT_BROADCASTING_BANDUSE_BSHD);
            } else if (broadcastingType.contains("BS")) {
                return context.getResources().getString(R.string.IDMR_TEXT_BROADCASTING_BANDUSE_BSSLASHCS);
            } else if (broadcastingType.contains("CS")) {
                return context.getResources().getString(R.string.IDMR_TEXT_BROADCASTING_BANDUSE);
            }
        }
        return "";
    }

    /**
     * Looks the channel up in the channel cache by id; an unknown channel gives an empty string,
     * which matches none of the band checks in getBroadcastLabel.
     */
    public final String getBroadcastingType(String channelId, Context context) {
        EpgChannel epgChannel = new EpgChannelCache(context).getEpgChannel(channelId);
        if (epgChannel != null) {
            return epgChannel.getBroadcastingType();
        }
        return "";
    }

    public final void showStartTime(@NonNull TextView startTime) {
        if (airing == null) {
            return;
        }

        // ProgramDisplayUtils formats the airing's date and time with the activity as context.
        String timeString = ProgramDisplayUtils.getDateAndTimeText(airing, getActivity());
        startTime.setText(timeString);
    }

    /**
     * Loads the supplier logo for the metadata into the powered-by scroll view through the shared
     * component.
     */
    public final void showSupplierImage() {
        if (programInfo != null) {
            poweredByScrollView.loadLogo(getComponent(), programInfo.supplierImageUrl, null);
        }
    }

    public final void showCopyright(MetaProgramInfo programInfo) {
        if (programInfo == null) {
            return;
        }
        String copyright = programInfo.copyright;
        if (copyright != null) {
            copyrightView.setText(copyright);
        }
    }

    /**
     * The synopsis block stays hidden, as bindViews left it, unless a long synopsis text exists.
     */
    public final void showSynopsis(MetaProgramInfo programInfo) {
        if (programInfo == null) {
            return;
        }
        MetaProgramInfo.Synopsis synopsis = programInfo.synopsis;
        if (synopsis == null) {
            return;
        }
        if (synopsis.longs != null) {
            synopsisContainer.setVisibility(View.VISIBLE);
            synopsisView.setVisibility(View.VISIBLE);
            synopsisView.setText(synopsis.longs);
        }
    }

    /**
     * Shows exactly one of four status labels. All four are hidden first, so the label from an
     * earlier call or refresh never lingers, and then the label matching the airing's progress
     * relative to the 15-minute window is shown.
     */
    public void showAiringStatus(ParceAiring airing, View view) {

        int[] statusResources = {
                R.id.IDMR_ID_AIRING_STATUS_LATER,
                R.id.IDMR_ID_AIRING_STATUS_NEAR,
                R.id.IDMR_ID_AIRING_STATUS_ON_THE_AIR,
                R.id.IDMR_ID_AIRING_STATUS_FINISHED
        };

        for (int status : statusResources) {
            View child = view.findViewById(status);
            child.setVisibility(View.GONE);
        }

        // A null airing leaves all four labels hidden.
        if (airing == null) {
            return;
        }

        TextView airingStatus = null;
        switch (ProgramInfoUtils.getProgressDescription(
                airing.getStartTime(),
                airing.getDuration(),
                AIRING_WINDOW_MILLIS)) {
            case BEFORE_SPECIFIED_BEFORE_DELTA:
                airingStatus = ((TextView) view.findViewById(R.id.IDMR_ID_AIRING_STATUS_LATER));
                break;
            case IN_SPECIFIED_BEFORE_DELTA:
                // The "near" label also carries the start time produced by getStartTimeText.
                String startTime = getStartTimeText(getActivity(), airing);
                airingStatus = ((TextView) view.findViewById(R.id.IDMR_ID_AIRING_STATUS_NEAR));
                airingStatus.setText(startTime);
                break;
            case STARTED:
                airingStatus = ((TextView) view.findViewById(R.id.IDMR_ID_AIRING_STATUS_ON_THE_AIR));
                break;
            case FINISHED:
                airingStatus = ((TextView) view.findViewById(R.id.IDMR_ID_AIRING_STATUS_FINISHED));
                break;
        }

        // Any outcome other than the four handled cases leaves every label hidden.
        if (airingStatus != null)
            airingStatus.setVisibility(View.VISIBLE);
    }

    public String getStartTimeText(Context context, ParceAiring airing) {
        // DateUtils.getInStartTime formats the airing's start date, as computed by
        // ProgramInfoUtils, into the near-start label text.
        return DateUtils.getInStartTime(context, ProgramInfoUtils.getStartDate(airing));
    }

    /**
     * Recomputes the reservation status and redraws the title and icon. It needs an attached
     * activity and a non-null airing, both read before any check. It is called from onStart,
     * refreshRunnable and the reservation receiver.
     */
    public final void applyReservationStatus() {
        Context context = getActivity().getApplicationContext();
        reservationStatus = ReservationStatusUtils.resolveReservationStatus(context, airing, channelSignal, getBroadcastingType(airing.getChannelid(), getContext()));
        showTitleAndReservation(programInfo, titleView, reservationStatus, reservationLabel, reservationIcon);
    }

    public final void registerReservationReceiver() {
        if (getActivity() == null) {
            return;
        }
        // The action is checked again inside onReceive, and only a matching intent triggers a
        // redraw.
        reservationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!UPDATE_RESERVATION_STATUS_ACTION.equals(intent.getAction())) {
                    return;
                }
                refreshReservation(ProgramDetailFragment.this);
            }
        };
        IntentFilter filter = new IntentFilter(UPDATE_RESERVATION_STATUS_ACTION);
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps are not delivered to it.
        if (AndroidCompatUtil.isApi33OrLater()) {
            getActivity().registerReceiver(reservationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(reservationReceiver, filter);
        }
    }

    /**
     * Unregisters only when a receiver exists and the activity is still attached; the field is
     * cleared in every case, so a second call does nothing.
     */
    public final void unregisterReservationReceiver() {
        if (reservationReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(reservationReceiver);
        }
        reservationReceiver = null;
    }

    /**
     * Maps a category id to a genre string resource, or 0 when the factory does not recognise the
     * id. TV_Series picks the drama label in Japan, and any other known type not listed falls to
     * the "other" label.
     */
    public static int getCategoryLabelRes(String categoryId) {
        int labelId = 0;

        ProgramCategoryType type = ProgramCategoryType.programCategoryTypeFactory(categoryId);
        if (type == null) {
            return 0;
        }

        switch (type) {
            case Movie:
                labelId = R.string.IDMR_TEXT_TV_GENRE_MOVIE;
                break;
            case News_Info:
                labelId = R.string.IDMR_TEXT_TV_GENRE_NEWS;
                break;
            case Sports:
                labelId = R.string.IDMR_TEXT_TV_GENRE_SPORTS;
                break;
            case Entertainment:
                labelId = R.string.IDMR_TEXT_TV_GENRE_CINEMA;
                break;
            case Music:
                labelId = R.string.IDMR_TEXT_TV_GENRE_MUSIC;
                break;
            case Kids:
                labelId = R.string.IDMR_TEXT_TV_GENRE_KIDS;
                break;
            case Anime:
                labelId = R.string.IDMR_TEXT_TV_GENRE_ANIMATION;
                break;
            case TV_Series:
                if (CountryChecks.isJapan()) {
                    labelId = R.string.IDMR_TEXT_TV_GENRE_DRAMA;
                } else {
                    labelId = R.string.IDMR_TEXT_TV_GENRE_WYSIWYG;
                }
                break;
            case Topics_Documentary:
                labelId = R.string.IDMR_TEXT_TV_GENRE_TOPICS;
                break;
            default:
                labelId = R.string.IDMR_TEXT_TV_GENRE_OTHER;
                break;
        }
        return labelId;
    }

    /**
     * Writes the distinct category labels joined by ", ". Ids are de-duplicated in first-seen
     * order, so categories Movie, Sports, Movie give "Movie, Sports" (with the localised texts).
     */
    public void showGenres(MetaProgramInfo programInfo, TextView genres) {
        StringBuffer buf = new StringBuffer();
        // Without an attached activity the method returns before touching the view.
        Context context = getActivity() != null ? getActivity().getApplicationContext() : null;
        if (context == null) {
            return;
        }

        Resources r = getResources();
        List<MetaCategory> list = programInfo.categories;
        // Missing or empty categories clear the text by setting the empty buffer.
        if (list == null || list.size() <= 0) {
            genres.setText(buf);
            return;
        }

        Set<String> uniqueSet = new LinkedHashSet<String>(); // 順序を保持

        for (MetaCategory cat : programInfo.categories) {
            if (cat.category != null && !TextUtils.isEmpty(cat.category.idStr)) {
                uniqueSet.add(cat.category.idStr);
            }
        }

        Iterator<String> iterator = uniqueSet.iterator();

        String delimiter = "";
        while (iterator.hasNext()) {
            buf.append(delimiter);

            String categoryId = iterator.next();
            int labelId = getCategoryLabelRes(categoryId);
            // An id with no label adds nothing and resets the delimiter, so Movie, unknown, Sports
            // still reads "Movie, Sports" with a single separator.
            if (labelId <= 0) {
                delimiter = "";
                continue;
            }
            if (r != null) {
                buf.append(r.getString(labelId));
            }
            delimiter = ", ";
        }

        genres.setText(buf);
    }

    public final void showRating(TextView ratingView, MetaProgramInfo programInfo) {
        // The rating is shown only when the country configuration allows ratings and the metadata
        // carries a non-empty rating; otherwise the view is hidden.
        if (!CountryConfiguration.isRatingVisible() || programInfo == null || TextUtils.isEmpty(programInfo.rating) || ratingView == null) {
            ratingView.setVisibility(View.GONE);
        } else {
            ratingView.setVisibility(View.VISIBLE);
            ratingView.setText(programInfo.rating);
        }
    }

    /**
     * Needs non-null metadata; a missing subtitle hides the view instead of leaving it blank.
     */
    public final void showSubtitle(MetaProgramInfo programInfo, TextView subtitle) {
        String text = programInfo.subtitle;

        if (text != null) {
            subtitle.setText(text);
        } else {
            subtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the reservation marker beside the title. A reservable airing gets the icon for its
     * status; OMAKASE gets the automatic-recording icon even when the airing has ended; every
     * other case shows the plain label and hides the icon. When the title is null, the title is
     * hidden and the reservation views are left as they were.
     */
    public final void showTitleAndReservation(MetaProgramInfo programInfo,
                                              TextView title,
                                              ReservationStatusType reservationStatus,
                                              TextView reservationLabel,
                                              ImageView reservationIcon) {

        String titleText = programInfo.title;
        if (titleText != null) {
            // アイコン表示
            if (isReservable() && reservationStatus != ReservationStatusType.OMAKASE) {
                // isReservable is true only for a status other than NONE, so the default case
                // covers the remaining types and leaves the views unchanged.
                switch (reservationStatus) {
                    case RECORDING:
                        showReservationIcon(R.drawable.lib_icon_tvguide_program_jumpto,
                                reservationLabel,
                                reservationIcon);
                        reservationIcon.setContentDescription(getContext().getString(R.string.IDMR_TEXT_ACSBLTY_GUIDE_RECORDING));
                        break;
                    case WHOLE:
                        showReservationIcon(R.drawable.lib_icon_tvguide_program_rec10,
                                reservationLabel,
                                reservationIcon);
                        reservationIcon.setContentDescription(getContext().getString(R.string.IDMR_TEXT_ACSBLTY_GUIDE_RESERVED));
                        break;
                    case REMINDER:
                        showReservationIcon(R.drawable.lib_icon_reminder,
                                reservationLabel,
                                reservationIcon);
                        reservationIcon.setContentDescription(getContext().getString(R.string.IDMR_TEXT_ACSBLTY_GUIDE_REMINDER));
                        break;
                    case PART:
                        showReservationIcon(R.drawable.lib_icon_tvguide_program_reckeep,
                                reservationLabel,
                                reservationIcon);
                        reservationIcon.setContentDescription(getContext().getString(R.string.IDMR_TEXT_ACSBLTY_GUIDE_RECORD));
                        break;
                    default:
                        break;
                }
            } else if (reservationStatus == ReservationStatusType.OMAKASE) {
                showReservationIcon(R.drawable.lib_icon_omakase_guide,
                        reservationLabel,
                        reservationIcon);
                reservationIcon.setContentDescription(getContext().getString(R.string.IDMR_TEXT_ACSBLTY_REC_SETTING_AUTO));
            } else {
                reservationLabel.setVisibility(View.VISIBLE);
                reservationIcon.setVisibility(View.GONE);
                reservationIcon.setContentDescription("");
            }
            // タイトル表示
            title.setText(titleText);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the label for the icon and draws the drawable as the icon's background; callers set
     * the content description afterwards.
     */
    public final void showReservationIcon(int id, TextView reservationLabel, ImageView reservationIcon) {
        reservationLabel.setVisibility(View.GONE);
        reservationIcon.setVisibility(View.VISIBLE);
        reservationIcon.setBackgroundResource(id);
    }

    /**
     * True only when the airing has a parseable start, a non-zero duration and has not yet ended,
     * and its status is not NONE. Example: start 20:00 with 1800 s ends at 20:30, so at 20:30 it
     * is still reservable and at 20:31 it is not.
     */
    public final boolean isReservable() {
        if (airing == null) {
            return false;
        }

        String startTime = airing.getStartTime();
        int duration = airing.getDuration();
        if (TextUtils.isEmpty(startTime) || duration == 0) {
            return false;
        }

        Date parsed = ProgramDisplayUtils.parseCsxDate(startTime);
        if (parsed == null) {
            return false;
        }

        long programEndMillis = parsed.getTime() + duration * 1000;
        long currentTimeMillis = new Date().getTime();
        if (currentTimeMillis > programEndMillis) {
            return false;
        }

        if (reservationStatus != ReservationStatusType.NONE) {
            return true;
        }
        return false;
    }

    /**
     * Called from onDestroyView; nulling these references lets the null checks in
     * ThumbnailCallback and loadImage skip views that no longer exist.
     */
    public final void clearViews() {
        castContainer = null;
        copyrightView = null;
        detailButton = null;
        synopsisView = null;
        castLayout = null;
        thumbnail = null;
        channelNameView = null;
        genreView = null;
        startTimeView = null;
        subtitleView = null;
        synopsisContainer = null;
        progressLayout = null;
        titleView = null;
        reservationLabel = null;
        reservationIcon = null;
    }

    /**
     * Assumes the thumbnail view is bound.
     */
    public final void setImageVisible(boolean visible) {
        if (visible) {
            thumbnail.setVisibility(View.VISIBLE);
        } else {
            thumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the views from programInfo. A non-OK result shows its error message and goes back. A
     * null result or missing metadata shows the download error and goes back. onStart passes OK
     * when metadata exists and null otherwise, so the second branch handles missing metadata.
     */
    public void bindProgramInfo(Response.ResultCode result) {
        FragmentActivity activity = getActivity();
        if ((result != null) && (result != Response.ResultCode.OK)) {
            String message = ErrorMessages.getResponseErrorMessage(activity.getApplicationContext(), result);
            ToastUtil.showToast(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
            activity.onBackPressed();
            return;
        }

        if ((programInfo == null) || (result == null)) {
            ToastUtil.showToast(activity.getApplicationContext(), R.string.IDMR_TEXT_DOWNLOAD_ERROR, Toast.LENGTH_SHORT);
            activity.onBackPressed();
            return;
        }

        // Made visible here and decided again below from the contributor list.
        castContainer.setVisibility(View.VISIBLE);

        // Replaces the image URL and restarts the thumbnail load.
        updateImageUrl(programInfo.imageUrl);
        showSubtitle(programInfo, subtitleView);
        // Uses the status resolved in onCreateView; onStart calls applyReservationStatus right
        // after to recompute it.
        showTitleAndReservation(programInfo, titleView, reservationStatus, reservationLabel, reservationIcon);
        showRating(ratingView, programInfo);
        showChannelName(channelNameView, activity);
        showGenres(programInfo, genreView);
        showStartTime(startTimeView);
        showAiringStatus(airing, getView());
        drawProgressBar(progressLayout);
        showSynopsis(programInfo);
        showCopyright(programInfo);

        // A missing or empty contributor list hides the cast section.
        List<MetaProgramInfo.Contributor> contributors = programInfo.contributors;
        if (contributors == null || contributors.size() == 0) {
            castContainer.setVisibility(View.GONE);
        } else {
            castContainer.setVisibility(View.VISIBLE);
            if (castLayout != null) {
                castLayout.showContributors(programInfo.contributors);
            }
        }

        showSupplierImage();
    }

    /**
     * Converts the image URL to a string and reloads; when the string is empty, loadImage hides
     * the thumbnail.
     */
    public final void updateImageUrl(@Nullable ImageUrl imageUrl) {
        imageUrlString = ProgramDisplayUtils.getImageUrlString(imageUrl);
        loadImage();
    }

    @Override
    public void onBecomeVisible() {
        super.onBecomeVisible();
        Context context = getActivity();
        if (context == null)
            return;

        // Reports the information tab as viewed, but only while the fragment is attached to an
        // activity.
        ActionLogManager.getInstance().reportTabView(ActionLogUtil.TabId.TAB_INFORMATION);
    }

    @Override
    public DetailViewPager.DetailPattern getDetailPattern() {
        return DetailViewPager.DetailPattern.PROGRAM_DETAIL;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class is called first so that inflateContainer returns the container the
        // programme layout is attached to.
        super.onCreateView(inflater, container, savedInstanceState);
        View programInfoView = inflater.inflate(R.layout.lib_fragment_program_info, inflateContainer(), true);
        poweredByScrollView = (PoweredByScrollView) programInfoView.findViewById(R.id.powered_by);

        // These keys must match those written by the code that builds the fragment's arguments;
        // the pager adapter writes the programme-info key.
        airing = getArguments().getParcelable("program_detail_airing_key");
        programInfo = (MetaProgramInfo) getArguments().getSerializable("program_detail_program_info");
        channelSignal = getArguments().getString("program_channel_signal_key");
        channelNumber = getArguments().getString("program_channel_number_key");

        Context context = getActivity().getApplicationContext();
        // The airing argument is required: its channel id is read here before any null check.
        reservationStatus = ReservationStatusUtils.resolveReservationStatus(context, airing, channelSignal, getBroadcastingType(airing.getChannelid(), getContext()));
        Objects.toString(reservationStatus);

        // Views are bound before the image loads start, because loadImage and castLayout use the
        // bound fields.
        bindViews(programInfoView);

        loadImage();
        castLayout.loadImages();

        // Without metadata the inherited header texts are set to an empty string, and the detail
        // button keeps no content description.
        if (programInfo == null) {
            setTexts("");
            return programInfoView;
        }

        // With a subtitle the header shows the title, subtitle and date-and-time; without one it
        // shows the title, airing date and time range.
        String subTitle = programInfo.subtitle;
        if (subTitle != null) {
            String recordingTime = ProgramDisplayUtils.getDateAndTimeText(airing, getActivity());
            setTexts(programInfo.title, subTitle, recordingTime);
        } else {
            setTexts(
                    programInfo.title,
                    ProgramDisplayUtils.getAiringDate(airing, getActivity()),
                    ProgramDisplayUtils.getAiringTimeRange(airing, getActivity())
            );
        }
        detailButton.setContentDescription(requireContext().getString(R.string.IDMR_TEXT_ACC_EPG_DETAIL_BUTTON, programInfo.title));
        return programInfoView;
    }

    @Override
    public void onDestroy() {
        programInfo = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases images and empties the cast and programme layouts before clearViews drops the
        // references and the base view is torn down.
        if (thumbnail != null) {
            thumbnail.setImageDrawable(null);
        }
        if (castLayout != null) {
            castLayout.clearImages();
            castLayout.clear();
            castLayout.removeAllViews();
            castLayout.removeAllViewsInLayout();
            castLayout.removeCallbacks(null);
        }
        View v = getView();
        if (v != null) {
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.program_info_layout);
            layout.removeAllViews();
        }
        clearViews();
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        // Pairs with onResume: stops periodic refreshes and broadcast updates while the fragment
        // is not in the foreground.
        refresher.cancel();
        unregisterReservationReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh refresher on the fragment's handler is started on each resume, driving
        // refreshRunnable.
        refresher = new SyncRefresher(getHandler(), refreshRunnable);
        refresher.start();
        registerReservationReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With metadata, bindProgramInfo receives OK and the reservation status is recomputed;
        // otherwise null makes bindProgramInfo show the download error and go back.
        if (programInfo != null) {
            bindProgramInfo(Response.ResultCode.OK);
            applyReservationStatus();
        } else {
            bindProgramInfo(null);
        }
    }

    /**
     * Periodic refresh of the time-dependent parts: airing label, progress bar and reservation
     * icon. It does nothing once the view is destroyed.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isViewDestroyed()) {
                return;
            }

            showAiringStatus(getAiring(ProgramDetailFragment.this), getView());
            updateProgressBar(ProgramDetailFragment.this, getProgressLayout(ProgramDetailFragment.this));
            refreshReservation(ProgramDetailFragment.this);
        }
    };

    public void bindViews(View view) {
        thumbnail = (ImageView) view.findViewById(R.id.program_info_detailed_icon);

        reservationLabel = (TextView) view.findViewById(R.id.program_info_reservation_rec_keep);
        reservationIcon = (ImageView) view.findViewById(R.id.program_info_reservation_status);

        titleView = (TextView) view.findViewById(R.id.program_info_title);
        subtitleView = (TextView) view.findViewById(R.id.program_info_subtitle);
        channelNameView = (TextView) view.findViewById(R.id.program_info_channel_name);
        playableIcon = (ImageView) view.findViewById(R.id.program_info_icon_view);
        ratingView = (TextView) view.findViewById(R.id.program_info_rating);
        genreView = (TextView) view.findViewById(R.id.program_info_genre);
        startTimeView = (TextView) view.findViewById(R.id.program_info_start_time);

        progressLayout = (LinearLayout) view.findViewById(R.id.program_info_program_progress);

        synopsisContainer = (ViewGroup) view.findViewById(R.id.program_info_synopsis_title);
        TextView synopsysTitle = (TextView) synopsisContainer.findViewById(R.id.program_info_text_view_title);
        synopsysTitle.setText(R.string.IDMR_TEXT_TV_ITEM_INFO);
        synopsisContainer.setVisibility(View.GONE);
        synopsisView = (TextView) view.findViewById(R.id.program_info_synopsis_body);
        synopsisView.setVisibility(View.GONE);
        copyrightView = (TextView) view.findViewById(R.id.program_info_copyright);
        copyrightView.setVisibility(View.GONE);

        castContainer = (LinearLayout) view.findViewById(R.id.casts_container);
        // The cast title text view is nested inside the cast_title_view include, so it is looked
        // up in two steps.
        TextView castTitle = (TextView) castContainer.findViewById(R.id.cast_title_view).findViewById(R.id.program_info_text_view_title);
        castTitle.setText(R.string.IDMR_TEXT_CAST_LIST);
        castContainer.setVisibility(View.GONE);
        castLayout = (ProgramDetailCastLayout) view.findViewById(R.id.ProgramDetailCastLayout);
        castLayout.setImageFetcher(getComponent());
        castLayout.setService(DetailConfig.Service.EPG);

        detailButton = (ImageButton) view.findViewById(R.id.menu_program_detail_button);
        detailButton.setOnClickListener(detailClickListener);
    }

    /**
     * Opens DetailActivity with the programme title as the "query" extra; it does nothing when
     * metadata is missing.
     */
    public final View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (programInfo == null) {
                return;
            }
            Intent detailIntent = new Intent(activity, DetailActivity.class);
            detailIntent.putExtra("query", programInfo.title);
            startActivity(detailIntent);
        }
    };
}
