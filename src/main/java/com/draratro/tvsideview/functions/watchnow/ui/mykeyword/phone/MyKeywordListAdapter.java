/*
 * Shows keyword search results as an expandable list with one group per service and one row per
 * matching trend, capped at 50 rows per group. The constructor and updateTrends call
 * rebuildGroups, which sorts each Trend into childrenByGroup by its Program's trendsGroup. It then
 * adds an empty group for each available service that has no results, sorts the keys with
 * ServiceComparator, and builds the matching icon list. groupKeys, groupIcons and childrenByGroup
 * are all indexed by group position, so they must be rebuilt together. getChildView passes each
 * row to bindChildView, which chooses the broadcast, recording, service or empty-group binder.
 * Group clicks keep at most one group expanded, and scroll events show a sticky copy of the
 * current group's header.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.epg.EpgPreferences;
import app.image.ImageLoader;
import app.trends.TrendLauncher;

import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.util.BitmapUtil;
import com.draratro.sel.espresso.util.CommonRecordingUtil;
import com.draratro.sel.espresso.util.DateUtils;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.functions.watchnow.ui.ServiceComparator;
import com.draratro.tvsideview.util.ActivityPresenterUtil;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.ReservationIconUtil;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The adapter is also the click listener for child rows, the group click listener and the scroll
 * listener; the constructor registers it with the list view for the last two.
 */
public class MyKeywordListAdapter extends BaseExpandableListAdapter implements View.OnClickListener, ExpandableListView.OnGroupClickListener, AbsListView.OnScrollListener {
    public static final String TAG = "a";
    /**
     * getChildrenCount uses this to cap the rows shown per group, and bindGroupHeader adds "+" to
     * the count once a group's full list reaches it.
     */
    public static final int MAX_VISIBLE_CHILDREN = 50;
    /**
     * Read from the database once, in the constructor; bindChannelInfo looks channels up here, so
     * broadcast rows on channels not in this list get no reservation badge.
     */
    public final EpgChannelList favoriteChannels;
    public final Context context;
    public final LayoutInflater inflater;
    public final ExpandableListView listView;
    public final ViewGroup stickyHeader;
    public final String providerId;
    /**
     * Replaced by updateTrends; rebuildGroups reads it to fill the groups.
     */
    public List<Trend<?>> trends;

    /**
     * The index into this list is the group position; groupIcons holds one icon per key in the
     * same order, filled after sorting.
     */
    public final List<String> groupKeys = new ArrayList<>();
    public final List<Integer> groupIcons = new ArrayList<>();

    /**
     * rebuildGroups gives every key in groupKeys a list here, possibly empty; an empty list is
     * shown as a single message row.
     */
    public final HashMap<String, List<Trend<?>>> childrenByGroup = new HashMap<>();

    /**
     * Set when a tapped row has no ChildViewHolder; getChildType reads it, and updateTrends clears
     * it.
     */
    public boolean placeholderClicked = false;

    /**
     * The group last expanded through onGroupClick; clicking the sticky header toggles this group.
     */
    public int expandedGroupIndex = 0;
    /**
     * The group currently bound into the sticky header, or -1 for none, so onScroll rebinds the
     * header only when the group changes.
     */
    public int stickyGroupIndex = -1;

    /**
     * True shows just the localized title and the empty_message view; false appends the result
     * count and uses empty_message_ttaui instead.
     */
    public boolean plainGroupTitles = true;
    /**
     * Stays null unless the context is a FragmentActivity; in that case bindChildView never starts
     * a thumbnail load for rows that have an image URL.
     */
    public ImageLoader imageLoader = null;

    public MyKeywordListAdapter(Context context, String providerId, Trends trends, ExpandableListView listView, ViewGroup stickyHeader) {
        EpgChannelCache cacheList = new EpgChannelCache(context);
        favoriteChannels = cacheList.getFavoriteEpgChannelListFromDb();
        this.context = context;
        this.trends = trends.data();
        this.listView = listView;
        this.stickyHeader = stickyHeader;
        this.providerId = providerId;
        if (context instanceof FragmentActivity) {
            this.imageLoader = ActivityPresenterUtil.getPresenter((FragmentActivity) context);
        }
        inflater = LayoutInflater.from(context);
        // context and trends must be assigned before this call, because rebuildGroups reads both.
        rebuildGroups();
        stickyHeader.setVisibility(View.GONE);
        stickyHeader.setSoundEffectsEnabled(false);
        stickyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onGroupClick ignores its view argument, so null is acceptable; if that group is
                // already expanded, this collapses it.
                onGroupClick(MyKeywordListAdapter.this.listView, null, expandedGroupIndex, 0);
            }
        });
        // onGroupClick returns true, which replaces the list's own expand and collapse handling
        // with the single-expanded-group logic below.
        listView.setOnGroupClickListener(MyKeywordListAdapter.this);
        listView.setOnScrollListener(MyKeywordListAdapter.this);
    }

    /**
     * Returns the display name of a registered remote device, or null when the id is empty or not
     * registered. The application context must be a TvSideView; bindRecordingView passes the
     * program id here.
     */
    public static String getDeviceName(Context context, String targetDeviceUdnId) {

        RemoteClientManager manager = ((TvSideView) context.getApplicationContext()).getRemoteClientManager();
        String deviceName = null;
        if (StringUtils.isEmpty(targetDeviceUdnId)) {
            return deviceName;
        }
        if (!manager.isRegistered(targetDeviceUdnId)) {
            return deviceName;
        }

        deviceName = manager.getRecord(targetDeviceUdnId).getDisplayName();
        return deviceName;
    }

    public void setPlainGroupTitles(boolean plainGroupTitles) {
        this.plainGroupTitles = plainGroupTitles;
    }

    /**
     * Builds a full-width row 64 px tall with 36 px of left padding; both values are raw pixels,
     * because LayoutParams and setPadding take pixels.
     */
    public TextView createPlaceholderView() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64);
        TextView placeholderView = new TextView(context);
        placeholderView.setLayoutParams(params);
        placeholderView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        placeholderView.setPadding(36, 0, 0, 0);
        return placeholderView;
    }

    /**
     * Returns the display title for a service group key.
     */
    public String localizeGroupTitle(String groupTitle) {
        // Three keys map to string resources and three to fixed uppercase labels; any other key,
        // or any key when context is null, is returned unchanged. groupTitle must not be null.
        String localizedGroupTitle = groupTitle;
        if (context == null) return localizedGroupTitle;
        Resources res = context.getResources();
        if (groupTitle.equals("broadcast")) localizedGroupTitle = res.getString(R.string.IDMR_TEXT_KEYWORD_TYPE_TV_SHOW);
        else if (groupTitle.equals("youtube")) localizedGroupTitle = res.getString(R.string.IDMR_TEXT_EPG_TYPE_ON_INTERNET);
        else if (groupTitle.equals("recordings")) localizedGroupTitle = res.getString(R.string.IDMR_TEXT_KEYWORD_TYPE_RECORDING);
        else if (groupTitle.equals("bbc")) localizedGroupTitle = "BBC";
        else if (groupTitle.equals("pbs")) localizedGroupTitle = "PBS";
        else if (groupTitle.equals("att")) localizedGroupTitle = "ATT";
        return localizedGroupTitle;
    }

    /**
     * Fallback service list used when UiServiceHelper gives no feed names: four candidates in a
     * fixed order, kept only if their provider value is configured for the country in
     * EpgPreferences. For example, if only "broadcast" and "youtube" are configured, the result is
     * ["broadcast", "youtube"].
     */
    public List<String> getDefaultGroupKeys() {
        List<String> groups = new ArrayList<>();
        groups.add("broadcast");
        groups.add("recordings");
        groups.add("bbc");
        groups.add("youtube");

        new EpgPreferences();
        ArrayList<FeatureConfiguration.Service> availableServices = FeatureConfiguration.KeywordConfig.getConfiguredServices(EpgPreferences.getCountry());

        List<String> availableFeedTitles = new ArrayList<String>();
        for (FeatureConfiguration.Service service : availableServices) {
            availableFeedTitles.add(service.provider().value());
        }
        // Drop the groups whose service is not configured
        for (int i = 0; i < groups.size(); ) {

            String title = groups.get(i);
            if (!availableFeedTitles.contains(title)) {
                groups.remove(title);
            } else {
                i++;
            }
        }

        return groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int type = 0;
        // Type 1 applies only to the fifth row of the first group, and only until
        // placeholderClicked is set; every other row is type 0.
        if (!placeholderClicked && childPosition == 4 && groupPosition == 0) type = 1;
        return type;
    }

    @Override
    public int getChildTypeCount() {
        // Matches the two values getChildType can return, so the list keeps a separate recycling
        // pool for each type.
        return 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.atv_mykeyword_list_item, parent, false);
            holder = new ChildViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
            holder.isEmpty = false;
            convertView.setTag(holder);
            convertView.setOnClickListener(MyKeywordListAdapter.this);
        }
        bindChildView(groupPosition, childPosition, convertView);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty group reports one row, for its message; otherwise the count is capped, so a
        // group with 75 trends shows 50 rows. Every key in groupKeys has a list in the map, so get
        // never returns null here.
        int size = childrenByGroup.get(groupKeys.get(groupPosition)).size();
        if (size == 0) { // service group or error
            return 1;
        }
        return size >= MAX_VISIBLE_CHILDREN ? MAX_VISIBLE_CHILDREN : size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is its service key string.
        return groupKeys.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupKeys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are their positions, which hasStableIds declares stable.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.atv_mykeyword_group_header, parent, false);
        }
        bindGroupHeader((ViewGroup) convertView, groupPosition, isExpanded);

        return convertView;
    }

    /**
     * Clears and refills all three group collections so their indexes stay matched; callers must
     * follow with notifyDataSetChanged once the adapter is attached.
     */
    public final void rebuildGroups() {
        groupKeys.clear();
        groupIcons.clear();
        childrenByGroup.clear();

        UiServiceHelper helper = UiServiceHelper.getInstance();
        List<String> availableServices = null;
        if (helper != null) {
            // A null helper or a null list falls back to getDefaultGroupKeys.
            availableServices = helper.getFeedNames();
        }

        if (availableServices == null) {
            availableServices = getDefaultGroupKeys();
        }

        for (Trend<?> trend : trends) {
            // Every trend's data is cast to Program; trends whose group is null or not an
            // available service are left out.
            String group = ((Program) trend.data()).trendsGroup();
            if (group != null && availableServices.contains(group)) {
                // The first trend of a group creates its key and list, so groups with results are
                // added in order of first appearance, before the empty service groups.
                if (groupKeys.indexOf(group) == -1) {
                    groupKeys.add(group);
                    childrenByGroup.put(group, new ArrayList<Trend<?>>());
                }

                childrenByGroup.get(group).add(trend);
            }
        }

        // This removal happens after the trends loop, so recording trends already grouped above
        // still keep their group; only an empty recordings group is left out.
        if (!CommonRecordingUtil.isRecTitleAvailable(context)) {
            if (availableServices.contains("recordings")) {
                availableServices.remove(availableServices.indexOf("recordings"));
            }
        }

        // Add the service groups
        for (String service : availableServices) {
            // Services with no trends get an empty list, which shows as one message row.
            if (groupKeys.indexOf(service) == -1) {
                groupKeys.add(service);
                childrenByGroup.put(service, new ArrayList<Trend<?>>());
            }
        }

        // sort by service
        try {
            // Collections.sort can throw IllegalArgumentException when a comparator breaks its
            // contract; the keys then keep their insertion order.
            Collections.sort(groupKeys, new ServiceComparator());
        } catch (java.lang.IllegalArgumentException ex) {
            // keep the unsorted order
        }

        // Add icons for the groups
        for (String group : groupKeys) {
            if (group.equalsIgnoreCase("broadcast")) {
                groupIcons.add(R.drawable.tvsv_atv_keywords_service_broadcast);
            } else if (group.equalsIgnoreCase("recordings")) {
                groupIcons.add(R.drawable.tvsv_atv_keywords_service_recordings);
            } else if (group.equalsIgnoreCase("youtube")) {
                groupIcons.add(R.drawable.tvsv_atv_keywords_service_youtube);
            } else {
                groupIcons.add(R.drawable.tvsv_atv_keywords_service_broadcast);
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Used both for the list's group headers and for the sticky header. In the non-plain style the
     * count is the full list size, not the capped row count: 120 broadcast trends give "<title>
     * (120+)" while 50 rows are shown, and other keys never get the "+".
     */
    public final void bindGroupHeader(ViewGroup groupView, int groupPosition, boolean isExpanded) {
        TextView titleView = (TextView) groupView.findViewById(R.id.group_title);
        if (plainGroupTitles) {
            titleView.setText(localizeGroupTitle(groupKeys.get(groupPosition)));
        } else {
            String card = "";
            if (groupKeys.get(groupPosition).equalsIgnoreCase("broadcast")
                    || groupKeys.get(groupPosition).equalsIgnoreCase("youtube")
                    || groupKeys.get(groupPosition).equalsIgnoreCase("recordings")) {
                if (childrenByGroup.get(groupKeys.get(groupPosition)).size() >= MAX_VISIBLE_CHILDREN) {
                    card = "+";
                }
            }

            titleView.setText(localizeGroupTitle(groupKeys.get(groupPosition)) + " (" + childrenByGroup.get(groupKeys.get(groupPosition)).size()
                    + card + ")");
        }
        BitmapUtil.setImageResource((ImageView) groupView.findViewById(R.id.service_icon), groupIcons.get(groupPosition));
        ImageView groupViewToggle = (ImageView) groupView.findViewById(R.id.toggle);
        // onScroll always passes true here for the sticky header, so it shows the collapse icon.
        if (isExpanded) {
            BitmapUtil.setImageResource(groupViewToggle, R.drawable.tvsv_atv_ic_keywords_collapse);
        } else {
            BitmapUtil.setImageResource(groupViewToggle, R.drawable.tvsv_atv_ic_keywords_expand);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The row binders hide the badge at the start of each bind, so a recycled row shows a badge
     * only when bindChannelInfo sets one.
     */
    public final void bindBadge(View view, int resId) {
        view.findViewById(R.id.badge).setVisibility(View.VISIBLE);
        BitmapUtil.setImageResource(view, R.id.badge, resId);
    }

    /**
     * Broadcast rows append the program's "trends_description" value to the trend title; all other
     * groups use the trend title alone.
     */
    public final String buildChildTitle(String group, Trend<?> trend, Program program) {
        switch (group) {
            case "broadcast":

                return trend.title() + " " + program.data().getString("trends_description");
            default:
                return trend.title();

        }
    }

    /**
     * Resets the click flag, expanded index and sticky header state before rebuilding, because
     * group positions can change with new results.
     */
    public void updateTrends(Trends trends) {
        placeholderClicked = false;
        expandedGroupIndex = 0;
        stickyGroupIndex = -1;
        stickyHeader.setVisibility(View.GONE);
        this.trends = trends.data();
        rebuildGroups();
        notifyDataSetChanged();
    }

    /**
     * Looks up the favorite channel by id and signal and does nothing for channels not in the
     * list. The reservation icon depends on the channel, the airing start and its duration (end
     * minus start); -1 means no icon. The content description is set to the icon's description, or
     * cleared when there is none.
     */
    public final void bindChannelInfo(View customView, Airing airing, String channelId, String signal) {
        EpgChannel channel = favoriteChannels.getEpgChannel(channelId, signal);

        if (channel == null) {
            return;
        }
        int resId = ReservationIconUtil.getReservationIconResId(context, channel, airing.startTime(), airing.endTime() - airing.startTime());
        if (resId != -1) {
            bindBadge(customView, resId);
            int descResId = ReservationIconUtil.getReservationIconDescResId(resId);
            if (descResId != -1) {
                customView.setContentDescription(context.getString(descResId));
            } else {
                customView.setContentDescription("");
            }
        }
    }

    /**
     * Empty groups get a message row and isEmpty is set so onClick ignores the row. Otherwise the
     * holder records the trend and positions that onClick uses.
     */
    public final void bindChildView(int groupPosition, int childPosition, View view) {
        ChildViewHolder holder = (ChildViewHolder)view.getTag();
        if (childrenByGroup.get(groupKeys.get(groupPosition)).size() == 0) {
            bindEmptyGroupView(groupPosition, view);
            holder.isEmpty = true;
            return;
        }
        holder.isEmpty = false;

        Trend<?> trend = childrenByGroup.get(groupKeys.get(groupPosition)).get(childPosition);
        Program program = (Program) trend.data();

        holder.trend = trend;
        holder.groupPosition = groupPosition;
        holder.childPosition = childPosition;

        holder.subtitleView.setText(program.subtitle());
        ChannelNameDescriptions.setChannelContentDescription(context, holder.subtitleView, program.subtitle());

        String group = program.trendsGroup();
        // With a null group the method returns after setting the subtitle, before the title,
        // section views and thumbnail are bound.
        if (group == null) return;

        holder.titleView.setText(buildChildTitle(group, trend, program));

        // Stays 0 for recordings, whose thumbnail is hidden.
        int placeholderResId = 0;
        if (group.equals("broadcast")) {
            placeholderResId = R.drawable.tvsv_atv_keywords_placeholder_tv;
            bindBroadcastView(view, program);
        } else if (group.equals("recordings")) {
            holder.thumbnail.setVisibility(View.GONE);
            bindRecordingView(view, program);
        } else {
            placeholderResId = R.drawable.tvsv_atv_keywords_placeholder_generic;
            bindServiceView(view, program, group);
        }

        // The thumbnail tag holds the last URL requested for this view. It is cleared first, so it
        // stays null on paths that start no load, and restored only when the new URL matches,
        // which skips a reload of the same image.
        String oldUrl = null;
        if (holder.thumbnail.getTag() instanceof String) {
            oldUrl = (String) holder.thumbnail.getTag();
            holder.thumbnail.setTag(null);
        }
        String imageUrl = program.getImageUrl(null);
        if (TextUtils.isEmpty(imageUrl)) {
            BitmapUtil.setImageResource(holder.thumbnail, placeholderResId);
        } else {
            // Each run of whitespace becomes one %20, so "a b  c.jpg" becomes "a%20b%20c.jpg".
            imageUrl = imageUrl.replaceAll("\\s+", "%20");
            if (imageLoader != null) {
                if (oldUrl != null && oldUrl.equals(imageUrl)) {
                    holder.thumbnail.setTag(oldUrl);
                } else {
                    // The old bitmap is recycled only when a different image is about to load into
                    // the same view.
                    BitmapUtil.recycleBitmap(holder.thumbnail);

                    imageLoader.loadWithPlaceholder(imageUrl, holder.thumbnail, placeholderResId);
                    holder.thumbnail.setTag(imageUrl);
                }
            }
        }
    }

    /**
     * Sets every view it toggles explicitly, because a recycled row may last have shown a
     * recording, service or empty group. Only the first airing is used, and only when both its
     * start and end times are positive.
     */
    public final void bindBroadcastView(View view, Program program) {
        TextView durationText = (TextView) view.findViewById(R.id.duration);
        view.findViewById(R.id.end_time_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.empty_message).setVisibility(View.GONE);
        view.findViewById(R.id.empty_message_ttaui).setVisibility(View.GONE);
        view.findViewById(R.id.recording_subtitle_layout).setVisibility(View.GONE);
        view.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
        view.findViewById(R.id.badge).setVisibility(View.GONE);
        view.findViewById(R.id.screen).setVisibility(View.GONE);
        view.findViewById(R.id.duration_icon).setVisibility(View.VISIBLE);
        view.findViewById(R.id.duration).setVisibility(View.VISIBLE);
        view.findViewById(R.id.youtube_icon).setVisibility(View.GONE);

        Date startDate = null;
        Date endDate = null;
        if (program.airings() != null && program.airings().size() > 0 && program.airings().get(0) != null
                && program.airings().get(0).startTime() > 0L
                && program.airings().get(0).endTime() > 0L) {
            startDate = new Date(program.airings().get(0).startTime());
            endDate = new Date(program.airings().get(0).endTime());
        }

        // Four cases: on air now shows the live icon; already ended uses the past format; about to
        // start shows the "in start" text; anything later shows the date with the duration.
        if (startDate != null && endDate != null) {
            if (DateUtils.isCurrentTime(context, startDate, endDate)) {
                view.findViewById(R.id.live_icon).setVisibility(View.VISIBLE);
                view.findViewById(R.id.in_start).setVisibility(View.GONE);
                durationText.setText(DateUtils.getDurationDisplayWithEndTime(context, startDate, endDate));
            } else {
                view.findViewById(R.id.live_icon).setVisibility(View.GONE);
                if (DateUtils.isPastTime(endDate)) {
                    view.findViewById(R.id.in_start).setVisibility(View.GONE);
                    durationText.setText(DateUtils.getPastDurationDisplayWithEndTime(context, startDate, endDate));
                } else if (DateUtils.isAboutToStart(context, startDate)) {
                    view.findViewById(R.id.in_start).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.in_start)).setText(DateUtils.getInStartTime(context, startDate));
                    durationText.setText(DateUtils.getDurationDisplayWithEndTime(context, startDate, endDate));
                } else {
                    view.findViewById(R.id.in_start).setVisibility(View.GONE);
                    durationText.setText(DateUtils.getDateAndDurationDisplayWithEndTime(context, startDate, endDate));
                }
            }


            // The channel badge is set only inside the valid-times branch, using the channel id
            // and signal stored in the program data.
            if (program.airings() != null && program.airings().size() > 0 && program.airings().get(0) != null) {

                bindChannelInfo(view, program.airings().get(0), program.data().getString("trends_channelID"), program.data().getString(
                        "trends_signal"));

            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tapped view with no ChildViewHolder is treated as the placeholder: the flag is set and
        // the list refreshed, so getChildType then returns 0 for that position.
        ChildViewHolder holder = (ChildViewHolder) v.getTag();

        Objects.toString(holder);
        if (holder == null) {
            placeholderClicked = true;
            notifyDataSetChanged();
            return;
        }

        // Message rows in empty groups are ignored; for result rows the helper is marked pending
        // before the trend is launched.
        if (!holder.isEmpty) {
            if (UiServiceHelper.getInstance() != null) {
                UiServiceHelper.getInstance().markPending();
            }
            Trend<?> trend = holder.trend;
            TrendLauncher.onTrendClicked(v.getContext(), trend);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
        // Keeps at most one group expanded: expanding collapses every group first, records the
        // index for the sticky header and selects group 0. Returning true stops the list's own
        // toggle from undoing this.
        if (this.listView.isGroupExpanded(groupPosition)) {
            this.listView.collapseGroup(groupPosition);
        } else {
            for (int i = 0; i < groupKeys.size(); ++i) {
                this.listView.collapseGroup(i);
            }
            this.listView.expandGroup(groupPosition);
            expandedGroupIndex = groupPosition;
            this.listView.setSelectedGroup(0);
        }
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Finds the group owning the first visible flat row and the flat position of the next
        // group's header. The sticky header is shown while that next header exists (flatPos > 0)
        // and the top row is not the one just before it. For example, with group 0's header at 0,
        // five children at 1 to 5 and group 1's header at 6, a first visible row of 3 shows group
        // 0 and a first visible row of 5 hides the header.
        if (getGroupCount() == 0 || firstVisibleItem < 0) {
            stickyHeader.setVisibility(View.GONE);
            return;
        }

        // Show the sticky header while the current group's rows are on top
        int group = ExpandableListView.getPackedPositionGroup(listView.getExpandableListPosition(firstVisibleItem));
        if (group >= 0) {
            long pos = ExpandableListView.getPackedPositionForGroup(group + 1);

            int flatPos = listView.getFlatListPosition(pos);

            if (flatPos > 0 && firstVisibleItem != flatPos - 1) {

                if (stickyGroupIndex != group) {
                    bindGroupHeader(stickyHeader, group, true);
                    stickyGroupIndex = group;
                    stickyHeader.findViewById(R.id.group_title);
                }
                stickyHeader.setVisibility(View.VISIBLE);
                stickyHeader.setBackgroundResource(R.drawable.tvsv_atv_group_header_selector);
                return;
            }
        }
        stickyHeader.setVisibility(View.GONE);
    }

    /**
     * Nothing to do here; the method exists only because the scroll listener interface requires
     * it.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    /**
     * Both message views are toggled by plainGroupTitles, but text is set only on
     * empty_message_ttaui; empty_message keeps its layout text.
     */
    public final void bindEmptyGroupView(int groupPosition, View view) {
        view.findViewById(R.id.recording_subtitle_layout).setVisibility(View.GONE);
        view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        view.findViewById(R.id.end_time_layout).setVisibility(View.GONE);
        if (plainGroupTitles) {
            view.findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
            view.findViewById(R.id.empty_message_ttaui).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.empty_message).setVisibility(View.GONE);
            view.findViewById(R.id.empty_message_ttaui).setVisibility(View.VISIBLE);
        }

        TextView emptyMessageView = (TextView) view.findViewById(R.id.empty_message_ttaui);
        if (UiServiceHelper.getInstance() == null) {
            emptyMessageView.setText(R.string.IDMR_TEXT_KEYWORD_SEARCH_TO_VIEW_ONLINE);
        } else if (UiServiceHelper.getInstance().hasError(providerId)) {
            emptyMessageView.setText(R.string.IDMR_TEXT_KEYWORD_SEARCH_TO_VIEW_ONLINE);
            ToastUtil.showToast(context, R.string.IDMR_TEXT_OOPS_SOMETHING_HAS_GONE_WRONG, Toast.LENGTH_SHORT);
        } else {
            final List<String> feedTitles = UiServiceHelper.getInstance().getFeedNames();
            // Without an error, broadcast and recordings get their own no-match messages, and
            // every other service gets the request-failed message.
            if (groupKeys.get(groupPosition).equals("broadcast")) {
                emptyMessageView.setText(R.string.IDMR_TEXT_NO_TV_SHOWS_MATCH_KEYWORD);
            } else if (groupKeys.get(groupPosition).equals("recordings")) {
                emptyMessageView.setText(R.string.IDMR_TEXT_NO_RECORDINGS_MATCH_KEYWORD);
            } else {
                emptyMessageView.setText(R.string.TXTMR_REQUESTS_FAILED_MSSG);
            }
        }
    }

    /**
     * Shows the recording's time span and the name of the device found by program id, or an empty
     * string if none. Its thumbnail and channel badge stay hidden.
     */
    public final void bindRecordingView(View view, Program program) {
        TextView durationText = (TextView) view.findViewById(R.id.duration);
        view.findViewById(R.id.end_time_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.empty_message).setVisibility(View.GONE);
        view.findViewById(R.id.empty_message_ttaui).setVisibility(View.GONE);
        view.findViewById(R.id.recording_subtitle_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        view.findViewById(R.id.badge).setVisibility(View.GONE);
        view.findViewById(R.id.live_icon).setVisibility(View.GONE);
        view.findViewById(R.id.in_start).setVisibility(View.GONE);
        view.findViewById(R.id.duration_icon).setVisibility(View.VISIBLE);
        view.findViewById(R.id.duration).setVisibility(View.VISIBLE);
        view.findViewById(R.id.youtube_icon).setVisibility(View.GONE);
        view.findViewById(R.id.screen).setVisibility(View.VISIBLE);
        Date startDate = null;
        Date endDate = null;

        if (program.airings() != null && program.airings().size() > 0 && program.airings().get(0) != null
                && program.airings().get(0).startTime() > 0L
                && program.airings().get(0).endTime() > 0L) {
            startDate = new Date(program.airings().get(0).startTime());
            endDate = new Date(program.airings().get(0).endTime());
        }
        if (startDate != null && endDate != null) {
            durationText.setText(DateUtils.getDurationDisplay4Recording(context, startDate, endDate));
        }

        // Each flag counts as set only when its value is exactly "1"; any other or missing value
        // leaves its icon INVISIBLE, which keeps the icon's space so the row layout does not
        // shift.
        boolean isNew = "1".equals(program.data().getString("trends_is_new"));
        boolean isProtected = "1".equals(program.data().getString("trends_is_protected"));
        boolean isAutoInternal = "1".equals(program.data().getString("trends_auto_internal"));

        view.findViewById(R.id.new_icon).setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.protected_icon).setVisibility(isProtected ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.autoInternal_icon).setVisibility(isAutoInternal ? View.VISIBLE : View.INVISIBLE);

        TextView screenText = (TextView) view.findViewById(R.id.screen);
        String deviceName = getDeviceName(context, program.id());

        if (deviceName == null) {
            deviceName = "";
        }
        screenText.setText(deviceName);
    }

    /**
     * For "youtube" rows it shows the service icon, the duration and a view count; other groups
     * hide that icon and show only a positive duration.
     */
    public final void bindServiceView(View view, Program program, String group) {
        view.findViewById(R.id.end_time_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.empty_message).setVisibility(View.GONE);
        view.findViewById(R.id.empty_message_ttaui).setVisibility(View.GONE);
        view.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
        view.findViewById(R.id.badge).setVisibility(View.GONE);
        view.findViewById(R.id.recording_subtitle_layout).setVisibility(View.GONE);
        view.findViewById(R.id.duration_icon).setVisibility(View.VISIBLE);
        view.findViewById(R.id.live_icon).setVisibility(View.GONE);
        view.findViewById(R.id.in_start).setVisibility(View.GONE);
        view.findViewById(R.id.screen).setVisibility(View.GONE);
        view.findViewById(R.id.youtube_icon).setVisibility(View.VISIBLE);

        ImageView iconBtn = (ImageView) view.findViewById(R.id.youtube_icon);
        if (group.equals("youtube")) {
            BitmapUtil.setImageResource(iconBtn, R.drawable.tvsv_indi_ic_youtube);
        } else {
            iconBtn.setVisibility(View.GONE);
        }

        int duration = 0;
        int viewCount = 0;

        // Both values share one try, so a malformed "trends_duration" such as "abc" leaves
        // duration at 0 and skips reading the view count, which also stays 0.
        try {
            if (program.data().getString("trends_duration") != null) {
                duration = Integer.parseInt(program.data().getString("trends_duration"));
            }

            // The view count is read only when the "trends_view_count" key is present.
            if (program.data().getString("trends_view_count") != null) {
                viewCount = program.viewCount();
            }
        } catch (NumberFormatException e) {
            // malformed values fall back to the defaults
        }

        TextView durationText = (TextView) view.findViewById(R.id.duration);
        TextView viewCountText = (TextView) view.findViewById(R.id.subtitle);

        if (group.equals("youtube")) {
            if (duration > 0) {
                durationText.setText(DateUtils.getDurationDisplay4Youtube(duration));
                durationText.setVisibility(View.VISIBLE);
            } else {
                durationText.setVisibility(View.GONE);
            }
            // The count is formatted with the default locale's grouping; a count above 1 uses the
            // plural string, so 1234 becomes "1,234" in an English locale, while 0 and 1 use the
            // singular string.
            String vCount = NumberFormat.getNumberInstance().format(viewCount);

            if (viewCount > 1) {
                viewCountText.setText(String.format(context.getResources().getString(R.string.IDMR_TEXT_EVENT_VIEWS), vCount));
            } else {
                viewCountText.setText(String.format(context.getResources().getString(R.string.IDMR_TEXT_EVENT_VIEW), vCount));
            }
            viewCountText.setVisibility(View.VISIBLE);
        } else {
            // For non-youtube rows the subtitle keeps the program subtitle set in bindChildView.
            durationText.setVisibility(View.GONE);

            if (duration > 0) {
                durationText.setText(DateUtils.getDurationDisplay4Youtube(duration));
                durationText.setVisibility(View.VISIBLE);
            } else {
                durationText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stored as each row view's tag. trend and the positions are set only for result rows, and
     * isEmpty tells onClick to ignore message rows.
     */
    public class ChildViewHolder {
        public Trend<?> trend;
        public int groupPosition;
        public int childPosition;
        public boolean isEmpty;
        public ImageView thumbnail;
        public TextView titleView;
        public TextView subtitleView;
    }
}
