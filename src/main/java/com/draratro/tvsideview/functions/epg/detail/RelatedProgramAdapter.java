/*
 * Turns each related-program entry into one list row showing a thumbnail, a title, a time line
 * with an optional countdown or live badge, a recording icon, a play icon and a channel name. The
 * favorite channel list is read once in the constructor and reused by every row for the recording,
 * play and channel-name lookups. Time text normally comes from the entry's airing. When setTrends
 * supplied a list, the Program at the same position is used instead if it has no first airing.
 * Airings found to be over are flagged with markNotified so the owning screen can drop them on its
 * next refresh.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.detail2.ProgramDisplayUtils;
import app.image.ImageLoader;
import app.image.PicassoCacheHolder;
import app.search.SearchTextFormatter;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.util.GenreThumbnailUriCreator;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.epg.EpgRelatedParceItem;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.ProgramRelatedParceItem;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.ReservationIconUtil;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.ProgramCategory;
import com.draratro.txp.data.epg.ProgramCategoryType;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.txp.util.CsxDateConverter;

import detail.DetailNavigator;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 番組詳細画面の関連番組タブに表示するリストのアダプタ
 */
public class RelatedProgramAdapter extends BaseAdapter {
    /**
     * May be null; the constructor then skips the channel setup and the binders that test it
     * return early.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Kept as the caller's own list object, so entries the fragment removes disappear from
     * getCount once notifyDataSetChanged runs.
     */
    private final List<EpgRelatedParceItem> items;
    private EpgChannelCache mChannelCache;
    /**
     * Only favorite channels are searched, so an airing on any other channel shows no recording
     * icon, no play icon and no channel name.
     */
    private EpgChannelList mFavoriteChannels;

    /**
     * Countdown window before start: for a 20:00 start, the countdown shows from 19:45.
     */
    private static final long NEAR_START_MS = 15 * 60 * 1000L;
    /**
     * Divisor that turns seconds into minutes for the countdown.
     */
    private static final double IMMEDIATE_START_TIME_MARGIN_SECOND = 60.0;

    private final ImageLoader imageLoader;

    /**
     * コンストラクタ
     * 
     * @param context
     *            コンテキスト
     * @param programList
     *            関連番組のリスト（リストの参照をそのまま保持し、Adapterの通知等は行わない）
     */
    public RelatedProgramAdapter(Context context, List<EpgRelatedParceItem> programList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = programList;
        imageLoader = PicassoCacheHolder.getInstance(context);
        if (context == null) {
            return;
        }

        mChannelCache = new EpgChannelCache(context);
        // Loaded once from the database; later changes to favorites are not seen by this adapter
        // instance.
        mFavoriteChannels = mChannelCache.getFavoriteEpgChannelListFromDb();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EpgRelatedParceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Rows are inflated only when no recycled view is given; the holder in the tag saves the
        // findViewById calls on reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.related_program_list_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.related_program_thumbnail_image);
            holder.recordIcon = (ImageView) convertView.findViewById(R.id.related_program_status_badge);
            holder.titleView = (TextView) convertView.findViewById(R.id.related_program_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.related_program_sub_header);
            holder.playableIcon = (ImageView) convertView.findViewById(R.id.related_program_item_play_icon);
            holder.summaryView = (TextView) convertView.findViewById(R.id.related_program_footer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EpgRelatedParceItem item = getItem(position);
        ProgramRelatedParceItem program = item.getProgram();

        // Rewritten on every bind, so the listener reads the position the recycled row now shows,
        // not the one it had when created.
        holder.thumbnail.setTag(position);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                openDetail(pos);
            }
        });
        loadThumbnail(holder.thumbnail, program);
        bindTitle(holder.titleView, program);

        // Content-Descriptionを設定
        holder.thumbnail.setContentDescription(holder.titleView.getText());

        ParceAiring airing = item.getAiring();

        // With trends set, they are read at the same position as items, so the list must be at
        // least as long and each data() must be a Program.
        if (trends == null) {
            bindAiringTime(convertView, holder.timeView, airing, item);
        } else {
            Trend<?> trend = trends.get(position);
            Program program2 = (Program)trend.data();
            if (program2.firstAiring() == null) {
                bindTime(convertView, holder.timeView, program2.firstAiredStart(), program2.firstAiredEnd(), item, program2);
            } else {
                bindAiringTime(convertView, holder.timeView, airing, item);
            }
        }
        // Each of these binders resets its view first, so a recycled row keeps no icon or text
        // from its previous entry.
        bindRecordingStatus(holder.recordIcon, airing);
        bindPlayableIcon(holder.playableIcon, airing);
        bindSummary(holder.summaryView, airing);

        return convertView;
    }

    /**
     * Used by thumbnail clicks. Entries without an airing are ignored, and the detail screen is
     * opened keyed by the airing UUID with the program's title, image and category.
     */
    public void openDetail(int position) {
        if (context == null || items == null || position < 0) {
            return;
        }

        EpgRelatedParceItem item = items.get(position);
        ProgramRelatedParceItem program = item.getProgram();
        ParceAiring airing = item.getAiring();

        if (airing == null) {
            return;
        }
        String id = airing.getAiringUuid();
        ProgramDetailDataHolder holder = new ProgramDetailDataHolder(id, program.getTitle(), program.getEpisodeTitle());
        holder.airing = airing;
        holder.imageUrl = program.getImageUrl();
        holder.channelSignal = airing.getSignal();
        holder.categoryL1 = program.getCategoryL1();

        DetailNavigator.showProgramDetail(context, holder, ActionLogUtil.Placement.RELATED_CONTENT);
    }

    static class ViewHolder {
        ImageView thumbnail;
        ImageView recordIcon;
        TextView titleView;
        TextView timeView;
        ImageView playableIcon;
        TextView summaryView;
    }

    /**
     * Optional; setting it does not refresh the list, so call it before rows are drawn or notify
     * afterwards.
     */
    private List<Trend<?>> trends;
    public void setTrends(List<Trend<?>> trends) {
        this.trends = trends;
    }

    /**
     * 開始・終了日時表示の間にライブラベルを表示する
     *
     */
    private void showLiveLabel(View convertView) {
        // The live label and the countdown are never shown together; each show method hides the
        // other.
        TextView liveLabel = (TextView) convertView.findViewById(R.id.related_program_live_label);
        liveLabel.setVisibility(View.VISIBLE);
        TextView cntdown = (TextView) convertView.findViewById(R.id.related_program_count_down);
        cntdown.setVisibility(View.GONE);
    }

    /**
     * 開始・終了日時表示の間に残り時間表示を出す
     *
     */
    private void showCountdown(View convertView, long startTime) {
        TextView cntdown = (TextView) convertView.findViewById(R.id.related_program_count_down);
        cntdown.setVisibility(View.VISIBLE);
        // Example: 600 seconds left gives 10, and 61 seconds gives ceil(1.02) = 2, so a partial
        // minute counts as a whole one.
        int minute = (int) Math.ceil(secondsUntil(startTime) / IMMEDIATE_START_TIME_MARGIN_SECOND);
        String format = context.getResources().getString(R.string.IDMR_TEXT_MINUTES_BEFORE);
        cntdown.setText(String.format(format, minute));
        TextView liveLabel = (TextView) convertView.findViewById(R.id.related_program_live_label);
        liveLabel.setVisibility(View.GONE);
    }

    /**
     * Shows one of four phases from raw start and end milliseconds: a date range until the
     * countdown window, start time plus countdown inside it, start time plus live label while
     * airing, and a date range again once ended.
     */
    private void bindTime(View convertView, TextView timeView, long start, long end, EpgRelatedParceItem item, Program program) {
        hideBadges(convertView);

        // A zero bound means the time is unknown, so only the error text is shown.
        if (start == 0 || end == 0) {
            timeView.setText(context.getString(R.string.IDMR_TEXT_ERROR));
            return ;
        }

        String startString = CsxDateConverter.toStringTime(start);
        long now = System.currentTimeMillis();
        int duration = (int) ((end - start) / 1000);
        String timeText = "";
        if (now < start - NEAR_START_MS) {
            // getView reaches this method only when firstAiring() is null, so the air date is
            // shown in both range branches.
            boolean showAirDate = !(program.firstAiring() != null);
            timeText = formatTimeRange(start, end, showAirDate);
        } else if (now < start) {
            timeText = SearchTextFormatter.formatSubheader(context, startString, duration, null);
            showCountdown(convertView, start);
        } else if (now < end) {
            timeText = SearchTextFormatter.formatSubheader(context, startString, duration, null);
            showLiveLabel(convertView);
        } else {                            // 過ぎ
            boolean showAirDate = !(program.firstAiring() != null);
            timeText = formatTimeRange(start, end, showAirDate);
        }

        timeView.setText(timeText);
    }

    // 放送が終了した番組には markNotified() で印を付ける
    private void bindAiringTime(View convertView, TextView timeView, ParceAiring airing, EpgRelatedParceItem item) {
        // A missing airing or start time is treated as already ended, and the entry is flagged for
        // removal.
        if (airing == null || airing.getStartTime() == null || airing.getStartTime().isEmpty()) {
            timeView.setText(context.getString(R.string.IDMR_TEXT_BROADCAST_ENDED));
            hideBadges(convertView);
            item.markNotified();
            return;
        }
            Date start = ProgramDisplayUtils.parseCsxDate(airing.getStartTime());
            // An unparsable start shows the error text but does not flag the entry.
            if (start == null) {
                timeView.setText(context.getString(R.string.IDMR_TEXT_ERROR));
                hideBadges(convertView);
                return;
            }
            long startTime = start.getTime();
            long now = System.currentTimeMillis();
            long nearStartTime = startTime - NEAR_START_MS;
            // Duration is in seconds: 3600 puts the end one hour after the start.
            long endTime = startTime + airing.getDuration() * 1000;
            String timeText = ""; SearchTextFormatter.formatHeader(context, airing.getStartTime(), airing.getDuration(), null);

            if (nearStartTime <= now && now < startTime) {
                SearchTextFormatter.formatSubheader(context, airing.getStartTime(), airing.getDuration(), null);
                showCountdown(convertView, startTime);
            } else if (startTime <= now && now < endTime) {
                SearchTextFormatter.formatSubheader(context, airing.getStartTime(), airing.getDuration(), null);
                showLiveLabel(convertView);
            }else
                hideBadges(convertView);

            int duration = airing.getDuration();
            // Example with a 20:00 start and 30 minute duration: before 19:45 the header date,
            // from 19:45 the countdown, from 20:00 the live label, and from 20:30 the ended text.
            if (now < nearStartTime) {      // 開始までずっと日時
                timeText = SearchTextFormatter.formatHeader(context, airing.getStartTime(), airing.getDuration(), null);
            } else if (nearStartTime <= now && now < startTime) {
                timeText = SearchTextFormatter.formatSubheader(context, airing.getStartTime(), duration, null);
                showCountdown(convertView, startTime);
            } else if (startTime <= now && now < endTime) {
                timeText = SearchTextFormatter.formatSubheader(context, airing.getStartTime(), duration, null);
                showLiveLabel(convertView);
            } else if (endTime <= now && isSameDay(endTime)) {
                timeText = context.getString(R.string.IDMR_TEXT_BROADCAST_ENDED);
                timeText += SearchTextFormatter.formatSubheader(context, airing.getStartTime(), duration, null);
                item.markNotified();
            } else if (endTime <= now) {
                timeText = context.getString(R.string.IDMR_TEXT_BROADCAST_ENDED);
                item.markNotified();
            } else {
                timeText = context.getString(R.string.IDMR_TEXT_BROADCAST_ENDED);
                item.markNotified();
            }

            timeView.setText(timeText);
    }

    private boolean isSameDay(long time) {
        // Compares local midnights: an airing ending at 23:50 is not the same day when checked at
        // 00:10.
        return startOfDay(time) == startOfDay(System.currentTimeMillis());
    }

    private long startOfDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    private double secondsUntil(long time) {
        // The long division drops partial seconds before the result becomes a double; the value is
        // negative once the time has passed.
        return (time - System.currentTimeMillis()) / 1000;
    }

    // 残り時間表示とライブラベルを非表示にする
    private void hideBadges(View convertView) {
        convertView.findViewById(R.id.related_program_count_down).setVisibility(View.GONE);
        convertView.findViewById(R.id.related_program_live_label).setVisibility(View.GONE);
    }

    /**
     * An empty program title clears the view's text. An episode title is appended after
     * a space, so "News" and "Ep 3" give "News Ep 3".
     */
    private void bindTitle(TextView titleView, ProgramRelatedParceItem program) {
        String programTitle = program.getTitle();
        String episodeTitle = program.getEpisodeTitle();
        if (TextUtils.isEmpty(programTitle)) {
            titleView.setText("");
            return;
        }
        StringBuilder tmp = new StringBuilder();
        tmp.append(programTitle);
        if (!TextUtils.isEmpty(episodeTitle)) {
            tmp.append(" ");
            tmp.append(episodeTitle);
        }
        titleView.setText(tmp.toString());
    }

    /**
     * The placeholder is set first so a recycled row does not keep the previous image while
     * loading; without an image URL, a genre image URI is built from the category and title.
     */
    private void loadThumbnail(ImageView thumbnail, ProgramRelatedParceItem airing) {
        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbnail.setVisibility(View.VISIBLE);
        thumbnail.setImageResource(R.drawable.empty_item_background_landscape);

        String url = airing.getImageUrl();
        if (TextUtils.isEmpty(airing.getImageUrl())) {
            ProgramCategoryType type = toCategoryType(airing.getCategoryL1());
            String genre = ProgramCategory.getProgramCategoryId(type);
            url = GenreThumbnailUriCreator.createUriFromGenre(genre, null, airing.getTitle());
        }
        imageLoader.loadWithPlaceholder(url, thumbnail, R.drawable.empty_item_background_landscape);
    }

    private void bindRecordingStatus(ImageView recordingStatus, ParceAiring airing) {
        // Hidden by default; shown only for airings that have not ended, are on a favorite
        // channel, and get an icon other than -1 from ReservationIconUtil.
        recordingStatus.setVisibility(View.GONE);
        if (context == null || airing == null || airing.getStartTime() == null) {
            return ;
        }

        DateTimeHelper helper = new DateTimeHelper(context, airing.getStartTime());

        long start = helper.getTimeMillis();
        long end = start + airing.getDuration() * 1000;

        if (end >= Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis()) {
            EpgChannel channel = mFavoriteChannels.getEpgChannel(airing.getChannelid(), airing.getSignal());
            if (channel == null) {
                return ;
            }
            int resId = ReservationIconUtil.getReservationIconResId(context, channel, start, end - start);
            if (resId != -1) {
                showImage(recordingStatus, resId);
                int resId2 = ReservationIconUtil.getReservationIconDescResId(resId);
                if (resId2 != -1) {
                    // The description follows the icon's matching text resource, or is cleared
                    // when none exists.
                    recordingStatus.setContentDescription(context.getString(resId2));
                } else {
                    recordingStatus.setContentDescription("");
                }
            }
        }
    }

    private void showImage(ImageView recordingStatus, int resId) {
        recordingStatus.setVisibility(View.VISIBLE);
        recordingStatus.setImageResource(resId);
    }

    private void bindSummary(TextView summary, ParceAiring airing) {

        if (context == null) {
            return;
        }

        // A null name clears both text and description so a recycled row does not announce the old
        // channel.
        String channelName = ProgramDisplayUtils.findChannelName(airing, mFavoriteChannels);
        if (channelName == null) {
            summary.setText("");
            summary.setContentDescription("");
        } else {
            summary.setText(channelName);
            ChannelNameDescriptions.setChannelContentDescription(context, summary, channelName);
        }
    }

    /**
     * The play icon appears only when the airing's channel is a favorite marked playable.
     */
    private void bindPlayableIcon(ImageView playableIcon, ParceAiring airing) {
        playableIcon.setVisibility(View.GONE);
        if (context == null || airing == null) {
            return;
        }

        EpgChannel channel = mFavoriteChannels.getEpgChannel(airing.getChannelid(), airing.getSignal());
        if (channel == null) {
            return;
        }

        if (channel.getPlayable()) {
            playableIcon.setImageResource(R.drawable.button_ic_s_play);
            playableIcon.setVisibility(View.VISIBLE);
        } else {
            playableIcon.setImageResource(android.R.color.transparent);
            playableIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a localized category label to a type: null gives null, and any unmatched label gives
     * Other.
     */
    private ProgramCategoryType toCategoryType(String category2) {
        ProgramCategoryType result = null;
        if (category2 == null) {
            return result;
        }

        // Spaces are stripped only from labels containing a slash, so "News / Info" is compared as
        // "News/Info".
        if (category2.contains("/")) {
            category2 = category2.replaceAll(" ", "");
        }

        if (category2.equals(context.getResources().getString(R.string.IDMR_TEXT_CATEGORY_MOVIE))) {
            result = ProgramCategoryType.Movie;
        } else if (category2.equals(context.getResources().getString(R.string.IDMR_TEXT_CATEGORY_DRAMA))
                || category2.equals(context.getResources().getString(R.string.IDMR_TEXT_CATEGORY_TV_SERIES))) {
            result = ProgramCategoryType.TV_Series;
        } else if (category2.equals(context.getResources().getString(R.string.IDMR_TEXT_CATEGORY_SPORTS))) {
            result = ProgramCategoryType.Sports;
        } else if (category2.equals(context.getResources().getString(R.string.IDMR_TEXT_CATEGORY_NEWS))) {
            result = ProgramCategoryType.News_Info;
        } else if (category2.equals(context.getResources().getString(R.string.IDMR_TEXT_CATEGORY_SHOW))) {
            result = ProgramCategoryType.Entertainment;
        } else if (category2.equals(context.getResources().getString(R.string.IDMR_TEXT_CATEGORY_MUSIC))) {
            result = ProgramCategoryType.Music;
        } else if (category2.equals(context.getResources().getString(R.string.IDMR_TEXT_CATEGORY_CHILD))) {
            result = ProgramCategoryType.Kids;
        } else if (category2.equals(context.getResources().getString(R.string.IDMR_TEXT_CATEGORY_DOCUMENTARY))) {
            result = ProgramCategoryType.Topics_Documentary;
        } else if (category2.equals(context.getResources().getString(R.string.IDMR_TEXT_CATEGORY_ANIM))) {
            result = ProgramCategoryType.Anime;
        } else {
            result = ProgramCategoryType.Other;
        }

        return result;
    }

    /**
     * A start of zero or less gives the error text; otherwise the range is formatted from the
     * start and a duration in seconds.
     */
    private String formatTimeRange(long start, long end, boolean noFirstAiring) {
        if (start > 0) {
            int duration = (int) (end - start) / 1000;
            return ProgramDisplayUtils.formatDateTimeWithOptions(start, duration,
                    false, noFirstAiring, context);
        } else {
            return context.getString(R.string.IDMR_TEXT_ERROR);
        }
    }
}
