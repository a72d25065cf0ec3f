/*
 * Lets the user pick favourite channels from the channel database and writes the choices back.
 * Construction inflates the layout and loads the list in one of three modes. Digital mode uses a
 * broadcast-type spinner over separate terrestrial, BS and CS lists. The "us" mode adds a search
 * box and an optional popular-channels button. Every other case shows only the search box. Helper
 * listener classes receive this layout and act on its package-private fields. saveChannels
 * compares the edited items with the stored channels, writes them, and starts a background sync
 * plus an EPG update when anything changed. Edits are reported through ChannelSettingsListener.
 */
package com.draratro.tvsideview.newsettings.channels.channellist;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.AppContext;
import com.draratro.tvsideview.common.epg.EpgHelper;
import com.draratro.tvsideview.common.epg.db.ChannelDatabase;
import com.draratro.tvsideview.common.epg.info.ChannelInfoSaver;
import com.draratro.tvsideview.common.epg.matcher.ProgramMatcher;
import com.draratro.tvsideview.common.epg.model.Channel2;
import com.draratro.tvsideview.common.epg.model.ProgramList;
import com.draratro.tvsideview.common.log.FavoriteSettings;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.playback.PlaybackController;
import com.draratro.tvsideview.newsettings.channels.ChannelSettings;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.ListInteractionMode;
import com.draratro.tvsideview.ui.SortableListView;

import java.util.ArrayList;

public class ChannelSettingsLayout extends LinearLayout {

    static final String TAG = ChannelSettingsLayout.class.getSimpleName();

    /**
     * Read from FavoriteSettings once, in initViews.
     */
    int favoriteLimit;
    /**
     * The list the counters, lookups and saves work on. In digital mode it holds only the selected
     * broadcast type, until saveChannels merges all three types into it.
     */
    ArrayList<ChannelItem> channels;
    /**
     * The adapter's backing list. loadChannels refills it with the same ChannelItem objects as
     * channels, so edits to an item show in both.
     */
    ArrayList<ChannelItem> displayedChannels;
    int selectedIndex = -1;
    /**
     * A running favourite counter for the non-digital modes. loadChannels resets it to zero,
     * buildChannelList increments it for each favourite, and deselectAll decrements it. The
     * digital mode recounts by scanning instead.
     */
    int selectedCount = 0;
    private TextView selectedCountText;
    EditText searchBox;
    String searchText = "";
    ArrayAdapter<ChannelItem> adapter;
    SortableListView listView;
    final Context context;
    final DialogInterface.OnClickListener dialogClickListener = new ChannelDialogListener(this);

    private final TextWatcher textWatcher = new ChannelSearchWatcher(this);
    private final AdapterView.OnItemClickListener itemClickListener = new ChannelItemClickListener(this);
    private ChannelSettingsListener listener;

    /**
     * The per-type lists used in digital mode. saveChannels returns without writing if any of them
     * is null, which is the state after clearChannels nulls the first two.
     */
    ArrayList<ChannelItem> terrChannels = new ArrayList<ChannelItem>();
    ArrayList<ChannelItem> bsChannels = new ArrayList<ChannelItem>();
    ArrayList<ChannelItem> csChannels = new ArrayList<ChannelItem>();
    /**
     * Holds "TERR", "BS" or "CS", matching the spinner's type list. It is reset to "TERR" on every
     * digital load.
     */
    String broadcastType;
    ChannelLoadListener loadListener;

    /**
     * Only ever set to true, in buildChannelList, so it has to be checked after that call.
     */
    private boolean hasPopularButton;

    private final View.OnClickListener popularClickListener = new PopularButtonListener(this);

    public ChannelSettingsLayout(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.channel_settings_layout, this);
        this.context = context;
        initViews();
    }

    public ChannelSettingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.channel_settings_layout, this);
        this.context = context;
        initViews();
    }

    /**
     * The intro text switches to the Japan-specific message only when the country code is "jp" and
     * the region is not locked.
     */
    private void initViews() {
        TextView textView = (TextView) findViewById(R.id.channel_settings_text);
        String country = ChannelSettings.getCountryCode();
        if (country.equals("jp")&& !ChannelSettings.isRegionLocked(getContext())) {
            textView.setText(R.string.IDMR_TEXT_MSG_CHANNEL_SETTINGS_JP);
        } else {
            textView.setText(R.string.IDMR_TEXT_SETTINGS_MESSAGE_1_PROGRAMGUIDE);
        }

        searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.setHint(R.string.IDMR_TEXT_COMMON_SEARCH_STRING);
        searchBox.setHintTextColor(getResources().getColor(R.color.ui_common_color_c3));
        searchBox.addTextChangedListener(textWatcher);
        searchBox.setSingleLine();
        searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBox.setOnEditorActionListener(new SearchEditorActionListener(this));

        favoriteLimit = FavoriteSettings.getFavoriteLimit(getContext());

        selectedCountText = (TextView) findViewById(R.id.channel_settings_favorite_num);

        Button clearButton = (Button) findViewById(R.id.channel_settigns_clear_button);
        clearButton.setText(R.string.IDMR_TEXT_DESELECT_ALL);
        clearButton.setOnClickListener(new ClearButtonListener(this));

        listView = (SortableListView) findViewById(R.id.listview);
        listView.setOnSortListener(new SortCallback(this));
        listView.setSortEnabled(false);
        listView.setInteractionMode(ListInteractionMode.TOUCH);
        listView.setOnItemClickListener(itemClickListener);

        // At construction, listener and loadListener are still null, so this first load sends no
        // onReload. Passing false means favourites come straight from the database.
        loadChannels(false);
    }

    public void setListener(ChannelSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * When reloadFavorite is true, each rebuilt item keeps the favourite state from the previous
     * in-memory items instead of the stored flag, so unsaved ticks survive a reload.
     */
    public void loadChannels(boolean reloadFavorite) {
        // The reset must come before buildChannelList, which adds to this counter.
        selectedCount = 0;
        Spinner broadcastSpinner = (Spinner) findViewById(R.id.channel_settings_broadcastingtype_spinner);
        Button popularButton = (Button) findViewById(R.id.channel_settigns_popular_button);

        boolean dtv = EpgHelper.isDigitalEnabled(context);
        String country = ChannelSettings.getCountryCode();

        if (dtv) {
            searchBox.setVisibility(View.GONE);
            broadcastSpinner.setVisibility(View.VISIBLE);
            popularButton.setVisibility(View.GONE);

            // Each digital load starts on the terrestrial type, so after a reload, channels and
            // broadcastType both point at TERR.
            broadcastType = "TERR";

            if (loadListener != null) {
                loadListener.onReload();
            }

            setupBroadcastSpinner();

            // channels gets a new list holding the same TERR item objects, and the count is
            // recomputed by scanning rather than from selectedCount.
            channels = new ArrayList<ChannelItem>();
            loadTerrBsCsChannels(reloadFavorite);
            channels.addAll(terrChannels);
            updateCountText();

        } else if (country.equals("us")) {
            searchBox.setVisibility(View.VISIBLE);
            broadcastSpinner.setVisibility(View.GONE);

            // buildChannelList reads the old this.channels for favourite carry-over before this
            // assignment replaces it.
            channels = buildChannelList(reloadFavorite);

            if (hasPopularButton) {
                popularButton.setText(R.string.IDMR_TEXT_SELECT_POPULAR);
                popularButton.setVisibility(View.VISIBLE);
                popularButton.setOnClickListener(popularClickListener);
            } else {
                popularButton.setVisibility(View.GONE);
            }

            updateSelectedCount();

        } else {
            searchBox.setVisibility(View.VISIBLE);
            broadcastSpinner.setVisibility(View.GONE);
            popularButton.setVisibility(View.GONE);

            channels = buildChannelList(reloadFavorite);
            updateSelectedCount();
        }

        Button deselectButton = (Button) findViewById(R.id.channel_settigns_clear_button);
        View marginView = findViewById(R.id.margin_between_search_box_and_buttons);
        // The spacer appears only when both the search box and the deselect button are visible;
        // otherwise it collapses.
        if (searchBox.getVisibility() == View.VISIBLE && deselectButton.getVisibility() == View.VISIBLE) {
            marginView.setVisibility(View.VISIBLE);
        } else {
            marginView.setVisibility(View.GONE);
        }

        // The display list is reused and refilled, but a new ChannelAdapter is attached on every
        // load.
        if (displayedChannels != null) {
            displayedChannels.clear();
        } else {
            displayedChannels = new ArrayList<ChannelItem>();
        }

        for (ChannelItem channel : channels) {
            displayedChannels.add(channel);
        }

        adapter = new ChannelAdapter(getContext(), R.layout.channel_settings_list_item, displayedChannels);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Clearing the search box happens after the new adapter is in place. setText also fires
        // the attached TextWatcher.
        searchBox.setText("");
    }

    /**
     * Searches the full channels list, not the filtered display list, and returns the first item
     * whose signal id matches. It returns null when nothing matches or either input is null.
     */
    public ChannelItem findChannel(String signalId) {
        if (channels == null || signalId == null) {
            return null;
        }

        for (ChannelItem channel : channels) {
            if (signalId.equals(channel.getSignalId())) {
                return channel;
            }
        }
        return null;
    }

    /**
     * csChannels is left alone. After this call, updateChannel and findChannel return early, and
     * saveChannels returns without writing in either mode.
     */
    public void clearChannels() {
        channels = null;
        displayedChannels = null;

        terrChannels = null;
        bsChannels = null;

        adapter = null;
        listView = null;
    }

    /**
     * index addresses channels, not displayedChannels. The existing item is changed in place, so
     * the adapter's list sees the new values on the refresh that follows. adapter must be non-null
     * here.
     */
    public void updateChannel(int index, ChannelItem channel) {
        if (channels == null) {
            return;
        }

        ChannelItem updated = channels.get(index);
        updated.setServiceId(channel.getServiceId());
        updated.setChannelName(channel.getChannelName());
        updated.setChannelNumber(channel.getChannelNumber());
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds one ChannelItem per stored channel, in database order. Each item gets a
     * ChannelEditListener bound to the channel's original name and number. For example, five
     * stored channels with two favourites give five items and raise selectedCount by 2.
     */
    private ArrayList<ChannelItem> buildChannelList(boolean reloadFavorite) {
        final ArrayList<ChannelItem> oldChannelItems = this.channels;
        final ArrayList<ChannelItem> channelItems = new ArrayList<ChannelItem>();

        final ProgramList channels = new ChannelDatabase(getContext()).getChannels();
        // The popular button becomes available when the channel info saver is supported and the
        // matcher finds popular channels in the stored list.
        if (new ChannelInfoSaver().isSupported() && new ProgramMatcher().hasPopularChannels(channels)) {
            hasPopularButton = true;
        }

        final PlaybackController controller = ((TvSideView) getContext().getApplicationContext()).getPlaybackController();

        final boolean isChannelNumberEditable = ChannelDisplayUtil.isChannelNumberEditable(getContext());

        for (Channel2 ch : channels) {
            final String signalId = ch.getSignalId();
            final String serviceId = ch.getServiceId();
            final boolean isFavorite = reloadFavorite ? isChannelFavorite(oldChannelItems, ch) : ch.isFavorite();
            if (isFavorite) {
                selectedCount++;
            }
            final String channelName = ch.getChannelName();
            final String channelNumber = ch.getChannelNumber();
            final String genre = ch.getBroadcastType();
            channelItems.add(new ChannelItem(signalId, serviceId, isFavorite, channelName, channelNumber, genre, isChannelNumberEditable, new ChannelEditListener(this, controller, channelName, channelNumber)));
        }

        return channelItems;
    }

    /**
     * In digital mode, the visible list replaces the stored list for its type, and channels is
     * rebuilt as TERR + BS + CS. For example, while viewing BS with 4 items, bsChannels becomes
     * those 4 and channels becomes every terrestrial item, the 4 BS items, then every CS item.
     * Either mode writes nothing for an empty list.
     */
    public void saveChannels() {
        if (EpgHelper.isDigitalEnabled(context)) {
            if (channels == null || terrChannels == null || bsChannels == null || csChannels == null) {
                return;
            }

            if (broadcastType == null) {
                return;
            }

            if (broadcastType.equals("TERR")) {
                terrChannels.clear();
                terrChannels.addAll(channels);
            } else if (broadcastType.equals("BS")) {
                bsChannels.clear();
                bsChannels.addAll(channels);
            } else if (broadcastType.equals("CS")) {
                csChannels.clear();
                csChannels.addAll(channels);
            }

            channels.clear();
            channels.addAll(terrChannels);
            channels.addAll(bsChannels);
            channels.addAll(csChannels);

            if (channels.size() == 0) {
                    return;
            }
        } else {
            if (channels == null || channels.size() == 0) {
                return;
            }
        }

        final ChannelDatabase db = new ChannelDatabase(getContext());
        final ProgramList prev = db.getChannels();

        ProgramList newChannels = new ProgramList();
        ProgramList updatesChannels = new ProgramList();

        boolean favChange = false;
        boolean numChange = false;
        boolean orderChange = false;

        Channel2 prevChannel = null;
        // Each item is matched to its stored record by service id and signal id together,
        // otherwise by whichever id is present. Items with no match are left out of the write.
        for (ChannelItem item : channels) {
            String serviceId = item.getServiceId();
            String signalId = item.getSignalId();
            prevChannel = null;

            if (serviceId != null && signalId != null) {
                prevChannel = prev.findChannel(serviceId, signalId);
            } else if (serviceId != null) {
                prevChannel = prev.findChannelByServiceId(serviceId);
            } else if (signalId != null) {
                prevChannel = prev.findChannelBySignalId(signalId);
            }

            if (prevChannel == null) {
                continue;
            }

            // The rebuilt record takes name, number and favourite flag from the edited item; every
            // other field comes from the stored record.
            final Channel2 channel = new Channel2(serviceId, prevChannel.getSourceId());

            channel.setChannelName(item.getChannelName());
            channel.setChannelNumber(item.getChannelNumber());
            channel.setFavorite(item.isFavorite());
            channel.setCallSign(prevChannel.getCallSign());
            channel.setLogoUri(prevChannel.getLogoUri());
            channel.setSignalId(prevChannel.getSignalId());
            channel.setBroadcastType(prevChannel.getBroadcastType());
            channel.setAreaCode(prevChannel.getAreaCode());
            channel.setTriplet(prevChannel.getNetworkId(), prevChannel.getTransportStreamId(), prevChannel.getServiceNumber());
            channel.setRemoteKey(prevChannel.getRemoteKey());
            channel.setSortKey(prevChannel.getSortKey());

            // Once a number change is found, the comparison is skipped for the remaining items.
            if (!numChange) {
                if (prevChannel.getChannelNumber() == null) {
                    if (item.getChannelNumber() != null) {
                        Logger.debug(TAG, "ch num is changed.");
                        numChange = true;
                    }
                } else {
                    if (prevChannel.getChannelNumber().compareTo(item.getChannelNumber()) != 0) {
                        Logger.debug(TAG, "ch num is changed.");
                        numChange = true;
                    }
                }
            }

            // A newly ticked favourite whose stored record has a signal id but no service id is
            // also collected into updatesChannels.
            if (item.isFavorite() != prevChannel.isFavorite()) {
                Logger.debug(TAG, "favorite is changed.");
                favChange = true;

                if (item.isFavorite()) {
                    Logger.debug(TAG, "prev, id: " + prevChannel.getServiceId() + ", signal: " + prevChannel.getSignalId());

                    if (prevChannel.getServiceId() == null && prevChannel.getSignalId() != null) {
                        Logger.debug(TAG, "add update channel");
                        updatesChannels.add(channel);
                    }
                }
            }

            // Order is compared by position. For example, an item at index 2 whose stored record
            // sits at index 3 marks the list as reordered.
            if (channels.indexOf(item) != prev.indexOf(prevChannel)) {
                orderChange = true;
            }

            newChannels.add(channel);
        }

        if (getContext() != null) {
            Context appContext = getContext().getApplicationContext();

            // The write happens whenever a context exists, even when no flag changed. Notification
            // happens only when a flag changed or the app's ChannelSettings reports that an update
            // is required.
            db.updateChannels(newChannels);

            if (favChange || numChange || orderChange || ((AppContext)appContext).getChannelSettings().isUpdateRequired()) {
                notifyChannelsChanged(appContext);
            }
        }
    }

    /**
     * The sync runs on a new thread, and the EPG notifier is told straight away without waiting
     * for that thread.
     */
    private void notifyChannelsChanged(Context appContext) {
        Logger.debug(TAG, "notify update");
        Thread thread = new Thread(new ChannelSyncTask(this, appContext));
        thread.start();

        Logger.debug(TAG, "notify update epg");
        AppContext app = ((AppContext) appContext.getApplicationContext());
        app.getEpgUpdateNotifier().notifyUpdate();
    }

    private void updateChannelNumber(ChannelItem channel) {
        String channelNumber = channel.getChannelNumber();
        ChannelSettings.updateChannelNumber(getContext(), channelNumber,
                new ChannelNumberCallback(this, channel));
    }

    /**
     * The listener hears, in this order, mode 2, the item update at index, the new number, and the
     * channel itself. Each call is skipped when no listener is set.
     */
    private void applyChannelChange(ChannelItem channel, int index) {
        notifyListenerSelected(2);
        notifyListenerUpdated(index, channel);
        notifyListenerNumber(channel.getChannelNumber());
        notifyListenerChannel(channel);
    }

    private void notifyListenerSelected(int type) {
        if (listener != null) {
            listener.onModeChanged(type);
        }
    }

    private void notifyListenerUpdated(int index, ChannelItem channel) {
        if (listener != null) {
            listener.onChannelUpdated(index, channel);
        }
    }

    private void notifyListenerNumber(String num) {
        if (listener != null) {
            listener.onChannelNumberChanged(num);
        }
    }

    private void notifyListenerChannel(ChannelItem channel) {
        if (listener != null) {
            listener.onChannelChanged(channel);
        }
    }

    /**
     * Shows the running counter against the total, so it is only accurate where selectedCount is
     * maintained, that is, outside digital mode.
     */
    final void updateSelectedCount() {
        if (selectedCountText != null && channels != null) {
            showSelectedCount(selectedCount, channels.size());
        }
    }

    /**
     * Keeps selectedCount in step by decrementing it once for each item it clears. adapter must
     * already exist.
     */
    final void deselectAll() {
        if (channels != null) {
            for (ChannelItem channel : channels) {
                if (channel.isFavorite()) {
                    channel.setFavorite(false);
                    selectedCount--;
                }
            }
            adapter.notifyDataSetChanged();

            updateSelectedCount();
        }
    }

    String getBroadcastType() {
        return broadcastType;
    }

    void setLoadListener(ChannelLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * The two lists are parallel: position i of the display names maps to position i of the type
     * codes (TERR, BS, CS). The selection listener receives both.
     */
    private void setupBroadcastSpinner() {
        ArrayList<String> typeList = new ArrayList<String>();
        typeList.add("TERR");
        typeList.add("BS");

        ArrayList<String> broadcastList = new ArrayList<String>();
        broadcastList.add(getResources().getString(R.string.IDMR_TEXT_DIGITAL));
        broadcastList.add(getResources().getString(R.string.IDMR_TEXT_BS_DIGITAL));

        typeList.add("CS");
        broadcastList.add(getResources().getString(R.string.IDMR_TEXT_CS_DIGITAL));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.ui_common_spinner_a_item, broadcastList);

        Spinner broadcastSpinner = (Spinner) findViewById(R.id.channel_settings_broadcastingtype_spinner);
        broadcastSpinner.setAdapter(spinnerAdapter);

        broadcastSpinner.setOnItemSelectedListener(new BroadcastTypeSelectListener(this, broadcastList, typeList));
    }

    /**
     * The previous per-type lists are kept only for favourite carry-over, then replaced with new
     * lists. Channels with a null or unrecognised broadcast type are skipped, and each item also
     * receives its network id, transport stream id, service number and remote key.
     */
    private void loadTerrBsCsChannels(boolean reloadFavorite) {
        final PlaybackController controller = ((TvSideView) getContext().getApplicationContext()).getPlaybackController();

        ArrayList<ChannelItem> oldTerrChannels = new ArrayList<ChannelItem>();
        ArrayList<ChannelItem> oldBsChannels = new ArrayList<ChannelItem>();
        ArrayList<ChannelItem> oldCsChannels = new ArrayList<ChannelItem>();

        oldTerrChannels = terrChannels;
        oldBsChannels = bsChannels;
        oldCsChannels = csChannels;

        terrChannels = new ArrayList<ChannelItem>();
        bsChannels = new ArrayList<ChannelItem>();
        csChannels = new ArrayList<ChannelItem>();

        final boolean isChannelNumberEditable = ChannelDisplayUtil.isChannelNumberEditable(getContext());

        final ProgramList channels = new ChannelDatabase(getContext()).getChannels();
        for (Channel2 ch : channels) {
            final String signalId = ch.getSignalId();
            final String serviceId = ch.getServiceId();
            final String channelName = ch.getChannelName();
            final String channelNumber = ch.getChannelNumber();
            final String genre = ch.getBroadcastType();

            if (genre == null) {
                continue;
            }

            ArrayList<ChannelItem> channelList = null;
            boolean isFavorite = false;
            if (genre.equals("TERR")) {
                isFavorite = reloadFavorite ? isChannelFavorite(oldTerrChannels, ch) : ch.isFavorite();
                channelList = terrChannels;
            } else if (genre.equals("BS")) {
                isFavorite = reloadFavorite ? isChannelFavorite(oldBsChannels, ch) : ch.isFavorite();
                channelList = bsChannels;
            } else if (genre.equals("CS")) {
                isFavorite = reloadFavorite ? isChannelFavorite(oldCsChannels, ch) : ch.isFavorite();
                channelList = csChannels;
            } else {
                continue;
            }

            if (channelList != null) {
                // Digital items use ChannelDetailClickListener, while buildChannelList gives its
                // items ChannelEditListener.
                ChannelItem item = new ChannelItem(signalId, serviceId, isFavorite, channelName, channelNumber, genre, isChannelNumberEditable, new ChannelDetailClickListener(this, controller, channelName, channelNumber));
                item.setNetworkId(ch.getNetworkId());
                item.setTransportStreamId(ch.getTransportStreamId());
                item.setServiceNumber(ch.getServiceNumber());
                item.setRemoteKey(ch.getRemoteKey());

                channelList.add(item);
            }
        }
    }

    /**
     * Looks up the previous favorite state of a channel, matching by signal id when the
     * channel has no service id and by service id otherwise.
     */
    private boolean isChannelFavorite(ArrayList<ChannelItem> channelItems, Channel2 ch) {
        boolean isFavorite = false;

        if (ch.getServiceId() == null) {
            for (ChannelItem oldIitem : channelItems) {
                if (TextUtils.equals(oldIitem.getSignalId(), ch.getSignalId())) {
                    isFavorite = oldIitem.isFavorite();
                    return isFavorite;
                }
            }
            // When no old item has the same signal id, the stored flag is used.
            isFavorite = ch.isFavorite();
            return isFavorite;
        } else {
            for (ChannelItem oldIitem : channelItems) {
                if (TextUtils.equals(oldIitem.getServiceId(), ch.getServiceId())) {
                    isFavorite = oldIitem.isFavorite();
                    return isFavorite;
                }
            }
            isFavorite = ch.isFavorite();
        }
        return isFavorite;
    }

    /**
     * Recounts favourites by scanning channels, so the result is right whether or not
     * selectedCount is maintained.
     */
    final void updateCountText() {
        if (selectedCountText != null && channels != null) {
            int selected = 0;
            for (ChannelItem channel : channels) {
                if (channel.isFavorite()) {
                    selected++;
                }
            }
            showSelectedCount(selected, channels.size());
        }
    }

    /**
     * Counts the flags already set, then adds or subtracts one for a toggle not yet reflected in
     * them. For example, 4 favourites with isChecked true display as 5 of the list size.
     */
    final void updateCountAfterToggle(boolean isChecked) {
        if (selectedCountText != null && channels != null) {
            int selected = 0;
            for (ChannelItem channel : channels) {
                if (channel.isFavorite()) {
                    selected++;
                }
            }

            if (isChecked) {
                selected++;
            } else {
                selected--;
            }

            showSelectedCount(selected, channels.size());
        }
    }

    /**
     * The format string receives the selected count first and the total list size second.
     */
    private void showSelectedCount(int selected, int shown) {
        final String selectedNum = getContext().getString(R.string.IDMR_TEXT_SELECTED_NUM);
        selectedCountText.setText(String.format(selectedNum, selected, shown));
    }

    /**
     * Unlike deselectAll, this does not adjust selectedCount; it refreshes the text by rescanning.
     */
    final void clearSelection() {
        if (channels != null) {
            for (ChannelItem channel : channels) {
                if (channel.isFavorite()) {
                    channel.setFavorite(false);
                }
            }

            adapter.notifyDataSetChanged();
            updateCountText();
        }
    }
}
