/*
 * Turns one Trend, whose data is cast to Program, into the text, flags and images that a Top Picks
 * card shows. The constructor fixes the title and then calls refresh. refresh clears the
 * per-refresh fields, fills them through bindBroadcast or bindVod depending on whether
 * TopPicksUtil treats the trends group as broadcast, and ends with updatePlayable. refresh zeroes
 * the signal level without computing it, so updateSignal has to run after refresh for a signal
 * icon to appear. Thumbnail size comes from the display width split by columnCount and shaped by
 * aspectType, and view-count text is built on demand from viewCount and trendsGroup.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.util.DateUtils;
import com.draratro.sel.espresso.util.TopPicksUtil;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.viewtype.WorkViewUtils;
import com.draratro.tvsideview.util.ReservationIconUtil;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.util.ScreenUtil;
import com.velnenor.cardview.CardCommon;
import com.velnenor.cardview.DrawableSource;

import app.detail2.ProgramDisplayUtils;
import imaging.ImageHelper;
import view.work.VodTimeInfo;

import java.text.NumberFormat;
import java.util.Date;

public class TopPicksItem {
    /**
     * Shown in place of the number once viewCount exceeds 99999.
     */
    public static final String MAX_COUNT_TEXT = "99,999+";
    public static final String PREFIX = "J";
    /**
     * Zero-based position of the card in its list; bindBroadcast turns the first ten positions
     * into a ranking badge.
     */
    public final int index;
    @NonNull
    public final String tabId;
    public int aspectType;
    @NonNull
    public final Trend<?> trend;
    /**
     * Empty while on air, a countdown string when about to start, and null otherwise.
     */
    public String startText;
    public String durationText;
    public boolean onAir = false;
    public boolean aboutToStart = false;
    /**
     * refresh does not clear this, so it keeps its last value when updatePlayable cannot find the
     * channel.
     */
    public boolean playable;
    public int signalLevel;
    public int rankResId;
    public Date airDate;
    public String trendsGroup;
    public String title;
    public String channelName;
    public int columnCount;
    /**
     * Read from the program only in bindBroadcast; zero or less removes the ranking badge and
     * makes getViewCountText return null.
     */
    public int viewCount;

    public TopPicksItem(@NonNull Context context, @Nullable Service service, @NonNull String tabId, int aspectType, int index, @NonNull Trend<?> trend, int columnCount) {
        this.tabId = tabId;
        this.aspectType = aspectType;
        this.index = index;
        this.trend = trend;
        this.columnCount = columnCount;
        // Season programs keep the bare title, and any other program gets a space and its
        // trends_description value appended. For non-broadcast groups, bindVod later replaces this
        // title with the dynamic VOD title.
        if (trend != null) {
            Program program = (Program) trend.data();
            title = program.title();
            if (!program.isSeason()) {
                title += " " + program.data().getString("trends_description");
            }
            program.subtitle();
        } else {
            title = "unknown";
        }
        refresh(context);
    }

    /**
     * Re-derives every time-dependent field, so it can be called again as the clock moves on; it
     * returns without changes if the trend has no program.
     */
    public void refresh(@NonNull Context context) {
        Program program = (Program) trend.data();
        if (program == null) {
            return;
        }
        trendsGroup = program.trendsGroup();
        // bindBroadcast assigns some fields only on some paths, so these resets are needed;
        // without them, a card that was on air would keep that state once its airing has no valid
        // times.
        startText = null;
        durationText = null;
        rankResId = 0;
        signalLevel = 0;
        onAir = false;
        aboutToStart = false;

        // Default channel label; a season broadcast may replace it with its first airing's channel
        // name, and bindVod replaces it with trends_dynamic_vod_info2.
        channelName = program.subtitle();
        if (channelName == null) {
            channelName = "";
        }

        if (TopPicksUtil.isBroadcast(trendsGroup)) {
            bindBroadcast(context, program);
        } else {
            bindVod(context, program);
        }
        updatePlayable(program);
    }

    /**
     * Looks the channel up by the trends_channelID value; playable changes only when the channel
     * list, the program, its data and the channel all exist.
     */
    public final void updatePlayable(Program program) {
        if (CardCommon.getChannels() == null || program == null || program.data() == null) {
            return;
        }

        EpgChannel epgChannel = CardCommon.getChannels().getEpgChannel(program.data().getString("trends_channelID"));
        if (epgChannel != null) {
            playable = epgChannel.getPlayable();
        }
    }

    public void updateSignal(final Context context) {
        updateSignalLevel(context, (Program) trend.data());
    }

    /**
     * Uses only the first airing; with no airings, or a null first one, signalLevel keeps its
     * current value.
     */
    public void updateSignalLevel(Context context, Program program) {
        if (program.airings() != null && program.airings().size() > 0 && program.airings().get(0) != null) {
            signalLevel = getChannelSignal(context, program.airings().get(0), program.data().getString("trends_channelID"), program.data().getString("trends_signal"));
        }
    }

    /**
     * Only the first airing decides the state. A season with no first airing exits early: it shows
     * its first aired date, or the no-schedule text when that start is not positive, and it skips
     * the ranking and viewCount steps.
     */
    public final void bindBroadcast(@NonNull Context context, @NonNull Program program) {
        Date startDate;
        Date endDate;
        Airing firstAiring;
        if (program.isSeason()) {
            firstAiring = program.firstAiring();
            if (firstAiring == null) {
                onAir = false;
                aboutToStart = false;
                startText = null;
                long firstAiredStart = program.firstAiredStart();
                if (firstAiredStart > 0L) {
                    airDate = new Date(firstAiredStart);
                    durationText = ProgramDisplayUtils.formatDate(firstAiredStart, false, context);
                } else {
                    durationText = context.getString(R.string.IDMR_TEXT_DETAIL_NO_SCHEDULE);
                }
                return;
            }
            String channelName = firstAiring.channel().name();
            if (channelName != null) {
                this.channelName = channelName;
            }
        } else if (program.airings() != null && program.airings().size() > 0 && program.airings().get(0) != null) {
            firstAiring = program.airings().get(0);
        } else {
            firstAiring = null;
        }

        // Both times must be positive; otherwise no time state is set, and the fields keep the
        // values refresh reset.
        if (firstAiring == null || firstAiring.startTime() <= 0L || firstAiring.endTime() <= 0L) {
            startDate = null;
            endDate = null;
        } else {
            startDate = new Date(firstAiring.startTime());
            endDate = new Date(firstAiring.endTime());
        }
        if (startDate != null) {
            // Chooses one of four states: on air with its duration, ended with the past duration,
            // about to start with a countdown, or later with date and duration. In the
            // about-to-start state, aboutToStart is set only if the countdown text is non-empty.
            // Phone screens use the shorter formats without the end time.
            if (DateUtils.isCurrentTime(context, startDate, endDate)) {
                onAir = true;
                startText = "";
                durationText = formatDuration(context, startDate, endDate);
            } else {
                onAir = false;
                if (DateUtils.isPastTime(endDate)) {
                    startText = null;
                    durationText = formatPastDuration(context, startDate, endDate);
                } else if (DateUtils.isAboutToStart(context, startDate)) {
                    startText = DateUtils.getInStartTime(context, startDate);
                    if (!startText.isEmpty()) {
                        aboutToStart = true;
                    }
                    durationText = formatDuration(context, startDate, endDate);
                } else {
                    aboutToStart = false;
                    startText = null;
                    durationText = formatDateAndDuration(context, startDate, endDate);
                }
            }
        }

        // Builds a drawable name for the first ten positions: index 0 gives dux_ranking_01, index
        // 4 gives dux_ranking_2nd_05, and index 9 gives dux_ranking_2nd_10. getIdentifier returns
        // 0 when no such drawable exists, which leaves no badge.
        if ((int) program.popularity() > 0 && getIndex() < 10) {
            rankResId = context.getResources().getIdentifier(
                    "dux_ranking_" + ((getIndex() > 2) ? "2nd_" : "") + ((getIndex() < 9) ? "0" + (getIndex() + 1) : "10"), "drawable",
                    context.getPackageName());
        }

        viewCount = program.viewCount();
        // The badge is kept only when the program also has views.
        if (viewCount <= 0) {
            rankResId = 0;
        }

        // Null when the airing had no valid times.
        airDate = startDate;
    }

    /**
     * Reads everything from the dynamic VOD keys in the program data, replacing the title and
     * channel name set earlier.
     */
    public final void bindVod(@NonNull Context context, @NonNull Program program) {
        rankResId = 0;
        signalLevel = 0;

        title = program.data().getString("trends_dynamic_vod_title");

        long startDate = program.data().getLong("trends_dynamic_vod_start_time");
        long endDate = program.data().getLong("trends_dynamic_vod_end_time");

        // When either time is positive, three checks run in order and later ones win. First an
        // on-air status sets onAir; then a positive time until start clears onAir and sets the
        // countdown; then any non-empty display text becomes the duration. With neither time set,
        // the info1 text becomes the duration.
        if (startDate > 0 || endDate > 0) {
            VodTimeInfo timeInfo = WorkViewUtils.getAiringStatus(context, startDate, endDate, !ScreenUtil.isPhoneScreen(context));
            if (timeInfo != null && timeInfo.isOnAir()) {
                onAir = true;
                aboutToStart = false;
                startText = "";
                durationText = timeInfo.getDisplayText();
            }
            if (timeInfo != null && timeInfo.getTimeUntilStart() > 0) {
                onAir = false;
                aboutToStart = true;
                startText = DateUtils.getInStartTimeTest(context, timeInfo.getTimeUntilStart());
                durationText = timeInfo.getDisplayText();
            }
            if (timeInfo != null && !TextUtils.isEmpty(timeInfo.getDisplayText())) {
                durationText = timeInfo.getDisplayText();
            }
        } else {
            onAir = false;
            aboutToStart = false;
            startText = null;
            durationText = program.data().getString("trends_dynamic_vod_info1_text");
        }

        channelName = program.data().getString("trends_dynamic_vod_info2");
    }

    public String getDurationText() {
        return durationText;
    }

    /**
     * Each of these three formatters picks the phone variant without the end time on phone
     * screens, and the variant with the end time elsewhere.
     */
    public final String formatDuration(Context context, Date dateStart, Date dateEnd) {
        return ScreenUtil.isPhoneScreen(context) ? DateUtils.getDurationDisplay(context, dateStart, dateEnd) : DateUtils.getDurationDisplayWithEndTime(context, dateStart, dateEnd);
    }

    public final String formatPastDuration(Context context, Date dateStart, Date dateEnd) {
        return ScreenUtil.isPhoneScreen(context) ? DateUtils.getPastDurationDisplay(context, dateStart, dateEnd) : DateUtils.getPastDurationDisplayWithEndTime(context, dateStart, dateEnd);
    }

    public final String formatDateAndDuration(Context context, Date dateStart, Date dateEnd) {
        return ScreenUtil.isPhoneScreen(context) ? DateUtils.getDateAndDurationDisplay(context, dateStart, dateEnd) : DateUtils.getDateAndDurationDisplayWithEndTime(context, dateStart, dateEnd);
    }

    public String getTabId() {
        return tabId;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Returns null without a group or with no views. Counts above 99999 become 99,999+, and
     * smaller ones are grouped for the default locale. For most.popular, the count goes into a
     * views string, using the phone one when shouldApplyFormat is true. Other groups return the
     * bare number when shouldApplyFormat is true, or the getViewsLabel template otherwise.
     * Example: 1234 in most.viewed with false fills IDMR_TEXT_NUM_VIEWS with 1,234 in an English
     * locale.
     */
    public String getViewCountText(@NonNull final Context context, boolean shouldApplyFormat) {
        if (trendsGroup != null && viewCount > 0) {
            if (trendsGroup.equals("most.popular")) {

                if (viewCount <= 99999) {
                    if (shouldApplyFormat) {
                        return String.format(context.getString(R.string.IDMR_TEXT_NUM_VIEWS_PHONE), NumberFormat.getNumberInstance().format(viewCount));
                    } else {
                        return String.format(context.getString(R.string.IDMR_TEXT_NUM_VIEWS), NumberFormat.getNumberInstance().format(viewCount));
                    }
                } else {
                    if (shouldApplyFormat) {
                        return String.format(context.getString(R.string.IDMR_TEXT_NUM_VIEWS_PHONE), MAX_COUNT_TEXT);
                    } else {
                        return String.format(context.getString(R.string.IDMR_TEXT_NUM_VIEWS), MAX_COUNT_TEXT);
                    }
                }
            } else {

                if (viewCount <= 99999) {
                    if (shouldApplyFormat) {
                        return String.format(NumberFormat.getNumberInstance().format(viewCount));
                    } else {
                        return String.format(getViewsLabel(context, trendsGroup, viewCount), NumberFormat.getNumberInstance().format(viewCount));
                    }
                } else {
                    if (shouldApplyFormat) {
                        return MAX_COUNT_TEXT;
                    } else {
                        return String.format(getViewsLabel(context, trendsGroup, viewCount), MAX_COUNT_TEXT);
                    }
                }

            }
        }
        return null;
    }

    @NonNull
    public final String getViewsLabel(@NonNull Context context, @NonNull String trendsGroup, int viewCount) {
        String strTrendLabel = "IDMR_TEXT_NUM_VIEWS";

        if ((trendsGroup.equals("most.popular") || trendsGroup.equals("genre.tab"))) {
            if (viewCount == 1) {
                strTrendLabel = "IDMR_TEXT_NUM_TIMER";
            } else if (viewCount > 1) {
                strTrendLabel = "IDMR_TEXT_NUM_TIMERS";
            }
        } else if (trendsGroup.equals("most.viewed")) {
            if (viewCount == 1) {
                strTrendLabel = "IDMR_TEXT_NUM_VIEW";
            }
        }

        int rstr = context.getResources().getIdentifier(strTrendLabel, "string", context.getPackageName());
        return context.getResources().getString(rstr);
    }

    /**
     * The rank index for the image source comes from ImageHelper, keyed by this item's tab.
     */
    public final int getPopularityRank(@NonNull Program program) {
        return ImageHelper.getRankIndex(tabId, program);
    }

    @Nullable
    public DrawableSource createThumbnail(Context context) {
        if (context == null || trend == null) {
            return null;
        }
        Program program = (Program) trend.data();
        final String imageUrl = program.getImageUrl(null);
        final String altImageUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            altImageUrl = program.data().getString("trends_alt_img_uri");
        } else {
            altImageUrl = program.data().getString("trends_alt_img_uri");
        }

        ConditionalImageSource source = new ConditionalImageSource(context, imageUrl, altImageUrl, getPopularityRank(program), title);
        Rect bounds = computeThumbnailBounds(context);
        source.setTargetSize(bounds.width(), bounds.height());

        return source;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    @Nullable
    public String getImageUrl() {
        if (trend != null) {
            return ((Program) trend.data()).getImageUrl(null);
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    public boolean isAboutToStart() {
        return aboutToStart;
    }

    public boolean isOnAir() {
        return onAir;
    }

    public boolean isPlayable() {
        return playable;
    }

    public String getStartText() {
        return startText;
    }

    public int getRankResId() {
        return rankResId;
    }

    public int getAspectType() {
        return aspectType;
    }

    /**
     * Looks the channel up by ID and signal. Without a match, or when ReservationIconUtil returns
     * -1, the result is 0, meaning no icon. The airing's length is passed as end minus start.
     */
    public final int getChannelSignal(final Context context, final Airing airing, final String channelID, final String signal) {
        int signalImage = 0;
        final EpgChannel channel = CardCommon.getChannels().getEpgChannel(channelID, signal);
        if (channel == null) {
            return signalImage;
        }
        final int result = ReservationIconUtil.getReservationIconForScreen(context, channel, airing.startTime(), airing.endTime() - airing.startTime());
        if (result != -1) {
            signalImage = result;
        }
        return signalImage;
    }

    public Date getAirDate() {
        return airDate;
    }

    @NonNull
    @Override
    public String toString() {
        // Yields "{ Item 3 }" for index 3.
        final StringBuilder sb = new StringBuilder();
        sb.append('{').append(' ');
        sb.append("Item").append(' ').append(index).append(' ').append('}');
        return sb.toString();
    }

    public String getTitle() {
        return title;
    }

    @NonNull
    public Trend<?> getTrend() {
        return trend;
    }

    public boolean hasAirings() {
        // Delegates to the program, passing true.
        return ((Program) trend.data()).hasAirings(true);
    }

    /**
     * Always false for this type.
     */
    public boolean isPinned() {
        return false;
    }

    public final Rect computeThumbnailBounds(Context context) {
        final Rect r = CardCommon.getDisplaySize(context);
        // r.width() / columnCount is integer division before widening, so the fraction is dropped,
        // and a zero columnCount throws ArithmeticException. Example: width 1080 and 3 columns
        // give 360, so aspect type 1 yields 270, and the default 16:9 yields 202.5, truncated to
        // 202 in the Rect.
        final double cardWidth = r.width() / columnCount;
        double cardHeight;

        // aspect type 1 is a 4:3 card, 3 is square, anything else 16:9
        switch (aspectType) {
            case 1:
                cardHeight = ((cardWidth / 4) * 3);
                break;
            case 3:
                cardHeight = cardWidth;
                break;
            default:
                cardHeight = ((cardWidth / 16) * 9);
                break;
        }

        return new Rect(0, 0, (int) cardWidth, (int) cardHeight);
    }
}
