/*
 * Shows one group of trends, taken from a list of trend lists, in a list view; selectedIndex picks
 * which group supplies the rows and how many there are. getView inflates either a normal item
 * layout with a ViewHolder tag or an untagged placeholder layout, and binds only normal items.
 * bindView reads the Program inside each trend and passes the row on by its trendsGroup string to
 * bindBroadcastView, bindRecordingView or bindVideoView, which set child visibilities and text,
 * and then fills the thumbnail. Clicking a bound row marks UiServiceHelperTablet pending and
 * launches the trend; clicking the placeholder sets placeholderVisible and refreshes.
 * updateTrendGroups swaps in new lists and keeps the current selectedIndex.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.image.ImageLoader;
import app.trends.TrendLauncher;

import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.util.BitmapUtil;
import com.draratro.sel.espresso.util.DateUtils;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone.MyKeywordListAdapter;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ActivityPresenterUtil;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.ReservationIconUtil;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class TrendListAdapter extends ArrayAdapter<Trend<?>> implements View.OnClickListener {

    /** Tag */
    public static final String TAG = "f";

    /** Trend lists, one per group */
    public List<List<Trend<?>>> trendGroups;

    /** Context */
    public final Context context;

    /** Layout inflater */
    public final LayoutInflater inflater;

    /** Image loader */
    public ImageLoader imageLoader = null;

    /** The cache of favorite channels */
    public final EpgChannelList favoriteChannels;

    /**
     * Row 4 of group 0 uses the placeholder layout only while this is false. It starts true, and
     * clicking the placeholder sets it back to true.
     */
    public boolean placeholderVisible = true;
    /**
     * Index into trendGroups of the group being shown; getCount, getItemViewType, bindView and
     * showEmptyMessage all read it.
     */
    public int selectedIndex = 0 ;
    /**
     * Constructor
     *
     * @param context The context
     * @param objects The trend lists, one per group
     * @param textViewResourceId Passed to the super constructor and also used as the selected group index
     */
    public TrendListAdapter(Context context, List<List<Trend<?>>> objects, int textViewResourceId) {
        // The super constructor gets no list, so ArrayAdapter's own storage stays empty; rows come
        // only from the overridden getCount and from trendGroups.
        super(context, textViewResourceId);

        this.context = context;

        // The favorite channel list is loaded once here, and setChannelDescription looks up
        // channels in this copy.
        favoriteChannels = new EpgChannelCache(context).getFavoriteEpgChannelListFromDb();

        this.trendGroups = objects;

        // The same int passed to super also becomes the initially selected group index.
        this.selectedIndex = textViewResourceId;

        // A loader is obtained only for a FragmentActivity context; otherwise it stays null and
        // bindView never loads remote images.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            imageLoader = ActivityPresenterUtil.getPresenter(activity);
        }
        inflater = LayoutInflater.from(context);

    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // An out-of-range selection gives zero rows instead of throwing; for example, with 3
        // groups and selectedIndex 3 the count is 0.
        if(selectedIndex<trendGroups.size()){
            return trendGroups.get(selectedIndex).size();
        }else{
            return 0;
        }


    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Trend<?> getItem(int position) {
        // Rows are bound straight from trendGroups in bindView rather than through this method,
        // which yields null for every position.
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 needs all three conditions: with placeholderVisible false, position 4 and
        // selectedIndex 0 the result is 1, and any other combination gives 0.
        if (!placeholderVisible && position == 4 && selectedIndex == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because there are two view types, the list passes in a convertView of the same type, so
        // a reused normal row still carries its ViewHolder tag.
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null) {
            // The placeholder layout gets no tag, and onClick relies on that null tag to recognize
            // it.
            if (type != 0) {
                view = inflater.inflate(R.layout.ui_layout_select_trend_item_placeholder_right, parent, false);
            } else {
                view = inflater.inflate(R.layout.ui_layout_select_trend_item_right, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.thumbnail = (ImageView)view.findViewById(R.id.image);
                holder.titleView = (TextView)view.findViewById(R.id.title);
                holder.subtitleView = (TextView)view.findViewById(R.id.subtitle);
                view.setTag(holder);
                // This is only an initial value; bindView recomputes unbound on every bind.
                holder.unbound = false;
            }
            // The click listener is attached once when the view is created, and recycled views
            // keep it.
            view.setOnClickListener(this);
        }

        // Placeholder rows have no holder and are never bound.
        if (type == 0) {
            bindView(position, view);
        }

        return view;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // This must match the two values getItemViewType returns, 0 and 1; otherwise recycled
        // views of one layout could be handed to the other.
        return 2;
    }

    /**
     * Creates header view.
     * @return The text view
     */
    public TextView createHeaderView() {
        // The height 64 and left padding 36 are raw pixel values because these setters take
        // pixels, not dp.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 64);
        TextView view = new TextView(context);
        view.setLayoutParams(params);
        view.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        view.setPadding(36, 0, 0, 0);

        return view;
    }

    /**
     * Fills one normal row from the selected group: it stores the trend in the holder, sets
     * subtitle and title, runs the binder for the group and then loads or clears the thumbnail.
     */
    public final void bindView(int position, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // The row is unbound when the selected group is missing, null or empty; it then shows the
        // empty message instead of content, and onClick ignores it.
        holder.unbound = trendGroups.size() <= selectedIndex
            || trendGroups.get(selectedIndex) == null
            || trendGroups.get(selectedIndex).isEmpty();
        if (holder.unbound) {
            showEmptyMessage(selectedIndex, view);
            return;
        }
        // The unchecked cast assumes every trend in the group carries a Program; any other payload
        // fails when data() is assigned on the next line.
        @SuppressWarnings("unchecked")
        Trend<Program> trend = (Trend<Program>)trendGroups.get(selectedIndex).get(position);

        Program program = trend.data();

        // onClick launches the trend kept here, so it must be stored before any early return
        // below.
        holder.trend = trend;

        holder.groupIndex = selectedIndex;
        holder.position = position;

        // Set subtitle
        holder.subtitleView.setText(program.subtitle());
        ChannelNameDescriptions.setChannelContentDescription(context, holder.subtitleView, program.subtitle());

        // With no group string, only the subtitle is refreshed; title, thumbnail and visibilities
        // stay as this reused view last showed them.
        String trendsGroup = program.trendsGroup();
        if( trendsGroup == null ) {
            return;
        }


        // Set title
        holder.titleView.setText(buildTitle(trendsGroup, trend, program));
        // resId is the fallback drawable: broadcast and other groups get a default, while
        // recordings keep 0 and end up with a cleared image.
        int resId = 0;
        if (trendsGroup.equals("broadcast")) {
            bindBroadcastView(view, program, trendsGroup);
            resId = R.drawable.ui_trendnow_def_024;
        } else if (trendsGroup.equals("recordings")) {
            holder.thumbnail.setVisibility(View.GONE);
            bindRecordingView(view, program, trendsGroup);
        } else {
            bindVideoView(view, program, trendsGroup);
            resId = R.drawable.ui_trendnow_def_025;
        }

        // A null or empty URL means no loading: the fallback drawable is shown, or the image is
        // cleared when resId is 0.
        String url = program.getImageUrl(null);
        if ( url == null || url.length() <= 0 ) {
            if ( resId != 0 ) {
                holder.thumbnail.setImageResource(resId);
            } else {
                holder.thumbnail.setImageDrawable(null);
            }
            return;
        }

        // Each run of whitespace becomes a single %20, so "a  b.jpg" turns into "a%20b.jpg".
        url = url.replaceAll("\\s+", "%20");


        if(imageLoader != null){

            // The previous bitmap of this reused ImageView is handed to BitmapUtil before the new
            // load; resId then serves as the load placeholder.
            BitmapUtil.recycleBitmap(holder.thumbnail);

            imageLoader.loadWithPlaceholder(url, holder.thumbnail, resId);
        }
    }

    /**
     * Sets icon resource.
     * @param view The item view
     * @param resourceId The resource ID
     */
    public final void setIconResource(View view, int resourceId) {
        // The failure icon is made visible before its drawable is set, so the icon shows even if a
        // binder hid it earlier.
        view.findViewById(R.id.failure_icon_image).setVisibility(View.VISIBLE);
        BitmapUtil.setImageResource(view, R.id.failure_icon_image, resourceId);
    }

    /**
     * Sets channel status description.
     * @param view The item view
     * @param airing The airing object
     * @param channelId The channel ID
     * @param deliverySystem The delivery system
     */
    public final void setChannelDescription(
            View view,
            Airing airing,
            String channelId,
            String deliverySystem) {

        // The channel is found by id and delivery system in the favorites snapshot; channels that
        // are not favorites leave the icon and the description untouched.
        EpgChannel channel = favoriteChannels.getEpgChannel(channelId, deliverySystem);
        if (channel == null) {
            return;
        }

        // The duration passed is end minus start, so an airing from 1000 to 4000 ms gives 3000. A
        // result of -1 means no icon, and the method then returns without setting a description.
        int status = ReservationIconUtil.getReservationIconResId(
                context, channel, airing.startTime(), airing.endTime() - airing.startTime());
        if (status != -1) {
            setIconResource(view, status);
        } else {
            return;
        }

        // The description resource is derived from the icon id; when it is -1, an empty string
        // replaces whatever description this row held before.
        int statusId = ReservationIconUtil.getReservationIconDescResId(status);
        if (statusId != -1) {
            view.setContentDescription(context.getString(statusId));
        } else {
            view.setContentDescription("");
        }
    }
    /**
     * Caches the child views of a normal row together with the trend, group and position it was
     * last bound to; getView sets it as the view tag, and bindView and onClick read it back.
     */
    public class ViewHolder {
        public boolean unbound;
        public Trend<?> trend;
        public int groupIndex;
        public int position;
        public ImageView thumbnail;
        public TextView titleView;
        public TextView subtitleView;


    }

    /**
     * Hides the thumbnail, duration and bookmark areas and shows the emptyMessage view, with text
     * chosen from the helper's state and section names.
     */
    public final void showEmptyMessage(int selectedIndex, View view) {
        View root = view.findViewById(R.id.failure_icon_layout);
        root.setVisibility(View.GONE);
        view.findViewById(R.id.image).setVisibility(View.GONE);
        view.findViewById(R.id.durationLayoutR).setVisibility(View.GONE);
        view.findViewById(R.id.bookmark).setVisibility(View.GONE);
        view.findViewById(R.id.emptyMessage).setVisibility(View.VISIBLE);
        TextView titleTextView =(TextView)view.findViewById(R.id.emptyMessage);

        if (trendGroups != null) {
            for (List<Trend<?>> trendsGroup : trendGroups) {
                if (trendsGroup != null) {
                    trendsGroup.size();
                }
            }
        }

        // A missing helper, or one that has state, gives the failed-to-receive text. Otherwise the
        // section name at selectedIndex picks the broadcast, recordings or online-video message,
        // so getSectionNames must have an entry at that index.
        if(UiServiceHelperTablet.getInstance() == null){
            titleTextView.setText(R.string.IDMR_TEXT_FAILED_TO_RECEIVE_INFO);
        }else{
            if (UiServiceHelperTablet.getInstance().hasState()) {
                titleTextView.setText(R.string.IDMR_TEXT_FAILED_TO_RECEIVE_INFO);
            } else {
                List<String> groupNames = UiServiceHelperTablet.getInstance().getSectionNames();
                if (groupNames.get(selectedIndex).equals("broadcast")) {
                    titleTextView.setText(R.string.IDMR_TEXT_NO_LIVE_SHOWS_ON_RIGHT_NOW);
                } else if (groupNames.get(selectedIndex).equals("recordings")) {
                    titleTextView.setText(R.string.IDMR_TEXT_NO_RECORDINGS);
                } else {
                    titleTextView.setText(R.string.IDMR_TEXT_NO_ONLINE_VIDEOS_AVAILABLE);
                }
            }
        }

    }

    /**
     * Lays out a recording row: no thumbnail or source logo, with the duration,
     * new/protected/auto-record labels and device name shown.
     */
    public final void bindRecordingView(View view, Program program, String trendsGroup) {
        TextView duration = (TextView) view.findViewById(R.id.duration);
        view.findViewById(R.id.durationLayoutR).setVisibility(View.VISIBLE);
        view.findViewById(R.id.emptyMessage).setVisibility(View.GONE);
        view.findViewById(R.id.bookmark).setVisibility(View.GONE);
        view.findViewById(R.id.image).setVisibility(View.GONE);
        view.findViewById(R.id.failure_icon_image).setVisibility(View.GONE);
        view.findViewById(R.id.infoLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.duration).setVisibility(View.VISIBLE);
        view.findViewById(R.id.onWatchDuration).setVisibility(View.GONE);
        view.findViewById(R.id.inStartTime).setVisibility(View.GONE);
        view.findViewById(R.id.isComplete).setVisibility(View.GONE);
        view.findViewById(R.id.iconLabel).setVisibility(View.VISIBLE);
        Date startTime = null;
        Date endTime = null;

        // Only the first airing is used, and both of its times must be positive; otherwise the
        // duration text is left as the reused view had it.
        if ((program.airings() != null && program.airings().size() > 0)) {
            if (program.airings().get(0) != null) {
                if (program.airings().get(0).startTime() > 0
                        && program.airings().get(0).endTime() > 0) {
                    startTime = new Date(program.airings().get(0).startTime());
                    endTime = new Date(program.airings().get(0).endTime());
                }
            }
        }

        if ((startTime != null) && (endTime != null)) {
            duration.setText(DateUtils.getDurationDisplay4Recording(context,
                    startTime, endTime));
        }

        // A flag is true only for the exact string "1"; null or any other value hides its label
        // with INVISIBLE, which keeps the layout space.
        boolean newFlag = "1".equals(program.data().getString("trends_is_new"));
        boolean bookmarkFlag = "1".equals(program.data().getString("trends_is_protected"));
        boolean autoRecordFlag = "1".equals(program.data().getString("trends_auto_internal"));

        view.findViewById(R.id.new_window_label).setVisibility(newFlag ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.prot_icon).setVisibility(bookmarkFlag ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.autorec_window_label).setVisibility(autoRecordFlag ? View.VISIBLE : View.INVISIBLE);

        TextView onDeviceName = (TextView) view.findViewById(R.id.iconLabel);
        // The device name is looked up by program id, and a null name is shown as empty text.
        String deviceName = MyKeywordListAdapter.getDeviceName(context, program.id());
        onDeviceName.setText(deviceName == null ? "" : deviceName);
    }

    /**
     * Lays out an online-video row: thumbnail visible, a source logo only for youtube, and a
     * duration and view count parsed from program data.
     */
    public final void bindVideoView(View view, Program program, String trendsGroup) {
        view.findViewById(R.id.durationLayoutR).setVisibility(View.VISIBLE);
        view.findViewById(R.id.emptyMessage).setVisibility(View.GONE);
        view.findViewById(R.id.bookmark).setVisibility(View.GONE);
        view.findViewById(R.id.image).setVisibility(View.VISIBLE);
        view.findViewById(R.id.failure_icon_image).setVisibility(View.GONE);
        view.findViewById(R.id.failure_icon_layout).setVisibility(View.GONE);
        view.findViewById(R.id.infoLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.onWatchDuration).setVisibility(View.GONE);
        view.findViewById(R.id.inStartTime).setVisibility(View.GONE);
        view.findViewById(R.id.iconLabel).setVisibility(View.GONE);
        view.findViewById(R.id.isComplete).setVisibility(View.VISIBLE);
        ImageView contentSource = (ImageView)view.findViewById(R.id.isComplete);

        // Only youtube shows a service logo; every other group hides the isComplete view.
        if (trendsGroup.equals("youtube")) {
            contentSource.setImageResource(R.drawable.ui_trendnow_service_logo_youtube);
        } else {
            contentSource.setVisibility(View.GONE);
        }

        int videoDuration = 0;
        int viewCount = 0;
        // If the duration string fails to parse, the view-count lookup is skipped and both values
        // stay 0; for example, "abc" gives videoDuration 0 and viewCount 0.
        try {
            if (program.data().getString("trends_duration") != null) {
                videoDuration
                        = Integer.parseInt( program.data().getString("trends_duration"));
            }
            if (program.data().getString("trends_view_count") != null) {
                viewCount = program.viewCount();
            }
        } catch (NumberFormatException nfe) {
            // Unparsable values leave the view count at 0
            viewCount = 0;
        }

        TextView duration = (TextView) view.findViewById(R.id.duration);
        TextView substitle = (TextView) view.findViewById(R.id.subtitle);

        if (trendsGroup.equals("youtube")) {
            if (videoDuration > 0) {
                duration.setText(DateUtils.getDurationDisplay4Youtube(videoDuration));
                duration.setVisibility(View.VISIBLE);
            } else {
                duration.setVisibility(View.GONE);
            }

            // The count is formatted with the default locale's grouping, so 12345 shows as
            // "12,345" in a US locale.
            String viewCountStr = NumberFormat.getNumberInstance().format(viewCount);

            // The plural string is used only above 1, so counts of 0 and 1 both use the singular
            // text.
            if (viewCount > 1) {
                substitle.setText(String.format(
                        context.getResources().
                        getString(R.string.IDMR_TEXT_NUM_VIEWS), viewCountStr));
            } else {
                substitle.setText(String.format(
                        context.getResources().
                        getString(R.string.IDMR_TEXT_NUM_VIEW), viewCountStr));
            }
            substitle.setVisibility(View.VISIBLE);
        } else {
            // For groups other than youtube, a zero duration ends up INVISIBLE rather than GONE,
            // keeping its space in the row.
            duration.setVisibility(View.GONE);
            if (videoDuration > 0) {
                duration.setText(DateUtils.getDurationDisplay4Youtube(videoDuration));
                duration.setVisibility(View.VISIBLE);
            } else {
                duration.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Lays out a broadcast row: thumbnail visible, timing text chosen by where now falls relative
     * to the first airing, and a reservation icon when the channel is a favorite.
     */
    public final void bindBroadcastView(View view, Program program, String trendsGroup) {
        TextView duration = (TextView) view.findViewById(R.id.duration);
        view.findViewById(R.id.durationLayoutR).setVisibility(View.VISIBLE);
        view.findViewById(R.id.emptyMessage).setVisibility(View.GONE);
        view.findViewById(R.id.bookmark).setVisibility(View.GONE);
        view.findViewById(R.id.failure_icon_layout).setVisibility(View.GONE);
        view.findViewById(R.id.image).setVisibility(View.VISIBLE);
        view.findViewById(R.id.failure_icon_image).setVisibility(View.GONE);
        view.findViewById(R.id.iconLabel).setVisibility(View.GONE);
        view.findViewById(R.id.infoLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.duration).setVisibility(View.VISIBLE);
        view.findViewById(R.id.isComplete).setVisibility(View.GONE);

        Date startTime = null;
        Date endTime = null;

        if ((program.airings() != null && program.airings().size() > 0)) {
            if (program.airings().get(0) != null) {
                if (program.airings().get(0).startTime() > 0
                        && program.airings().get(0).endTime() > 0) {
                    startTime = new Date(program.airings().get(0).startTime());
                    endTime = new Date(program.airings().get(0).endTime());
                }
            }
        }

        if ((startTime != null) && (endTime != null)) {

            // The checks run in order: airing now, already ended, about to start, later. Each
            // picks its own duration format, and only "about to start" shows the inStartTime
            // countdown.
            if (DateUtils.isCurrentTime(context, startTime, endTime)) {
                view.findViewById(R.id.onWatchDuration).setVisibility(View.VISIBLE);
                view.findViewById(R.id.inStartTime).setVisibility(View.GONE);
                duration.setText(DateUtils.getDurationDisplayWithEndTime(context, startTime, endTime));
            } else {
                view.findViewById(R.id.onWatchDuration).setVisibility(View.GONE);

                if (DateUtils.isPastTime(endTime)) {
                    view.findViewById(R.id.inStartTime).setVisibility(View.GONE);
                    duration.setText(DateUtils.getPastDurationDisplayWithEndTime(context, startTime, endTime));
                } else if (DateUtils.isAboutToStart(context, startTime)) {
                    view.findViewById(R.id.inStartTime).setVisibility(View.VISIBLE);
                    TextView inStartTimeView = (TextView) view.findViewById(R.id.inStartTime);
                    inStartTimeView.setText(DateUtils.getInStartTime(context, startTime));
                    duration.setText(DateUtils.getDurationDisplayWithEndTime(context, startTime, endTime));
                } else {
                    view.findViewById(R.id.inStartTime).setVisibility(View.GONE);
                    duration.setText(DateUtils.getDateAndDurationDisplayWithEndTime(context, startTime, endTime));
                }
            }

            // The reservation icon is set only when the airing times were valid, using the channel
            // id and signal strings from program data.
            if ((program.airings() != null && program.airings().size() > 0)) {
                if (program.airings().get(0) != null) {
                    setChannelDescription(view, program.airings().get(0),
                            program.data().getString("trends_channelID"),
                    program.data().getString("trends_signal"));
                }
            }
        }
    }

    /**
     * Builds title to be displayed.
     * @param trendsGroup The group name of trends
     * @param trend The trend object
     * @param program The program object
     * @return The title to be displayed
     */
    public final String buildTitle(String trendsGroup, Trend<?> trend, Program program) {
        // Broadcast titles append the trends_description value after a space; recordings, youtube
        // and every other group use the trend title alone. bindView calls this only after ruling
        // out a null group.
        switch(trendsGroup) {
        case "broadcast":
            return trend.title() + " " + program.data().getString("trends_description");
        case "recordings":
            return trend.title();
        case "youtube":
            return trend.title();
        default:
            break;
        }
        return trend.title();
    }

    @Override
    public void onClick(View v) {
        // A null tag identifies the placeholder row, because only normal rows get a ViewHolder.
        ViewHolder holder = (ViewHolder) v.getTag();

        if (holder == null) {
            // Setting this true makes getItemViewType return 0 for row 4 again, so the refresh
            // turns the placeholder back into a normal item.
            placeholderVisible = true;
            notifyDataSetChanged();
            return;
        }
        if (!holder.unbound) {
            // The helper is marked pending before the stored trend is handed to TrendLauncher with
            // the clicked view's context.
            UiServiceHelperTablet.getInstance().markPending();
            Trend<?> trend = holder.trend;
            TrendLauncher.onTrendClicked(v.getContext(), trend);



        }
    }

    /**
     * Replaces every group but keeps selectedIndex, so if the new list is shorter than that index,
     * getCount reports 0 rows.
     */
    public void updateTrendGroups(List<List<Trend<?>>> trendGroups) {

        this.trendGroups = trendGroups;
        notifyDataSetChanged();

    }

}
