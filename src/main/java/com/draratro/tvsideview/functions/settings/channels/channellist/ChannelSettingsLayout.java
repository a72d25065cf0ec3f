/*
 * Lets the user edit the channel list that is stored in the local EPG channel cache: favorites,
 * channel numbers and order. Each cached channel becomes a ChannelOptionsItem, shown in a sortable
 * list whose header holds a search box, a favorite counter and a check-all button. In
 * multi-broadcast mode the items are split into TERR, BS, CS and BS4K stores, and a spinner
 * chooses which one is copied into `channels`. Otherwise a single list is used, with a favorite
 * limit and a running favorite counter. Taps, drags, searches and dialogs all change the shared
 * items in place. saveChannels compares them with the cache and sends the whole list to
 * ChannelManager only when something changed.
 */
package com.draratro.tvsideview.functions.settings.channels.channellist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.util.DeviceMemConfig;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.ui.SortableListView;
import com.draratro.tvsideview.util.FullWidthConverter;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.util.Strings;

import app.channel.impl.ChannelManager;
import channeladapter.ChannelSettingsAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelSettingsLayout extends LinearLayout
{
    public static final String TAG = "ChannelSettingsLayout";

    /**
     * The working list for the current view. In multi-broadcast mode it holds only the selected
     * type; otherwise it holds every cached channel. It is null before loadChannels runs and after
     * release.
     */
    private ArrayList<ChannelOptionsItem> channels;
    /**
     * The part of channels that matches the search keyword, kept in channels' order. It backs the
     * adapter, so a list row position minus the one header row indexes into it.
     */
    private ArrayList<ChannelOptionsItem> displayedChannels;
    private ArrayAdapter<ChannelOptionsItem> adapter;
    private SortableListView listView;
    /**
     * Index in displayedChannels of the row being dragged, or -1 when no drag is active.
     * ChannelDragListener keeps it current.
     */
    private int dragPosition = -1;

    /**
     * Running favorite count for single-list mode. loadChannels resets it to zero, and
     * createChannelList counts up from there. Multi-broadcast mode recounts from the items instead
     * of using this field.
     */
    private int favoriteCount = 0;
    /**
     * Favorite limit for single-list mode, read from DeviceMemConfig in initialize. It is checked
     * before each new favorite is added.
     */
    private int maxFavoriteCount;

    private TextView checkedCountText;

    private EditText searchEditText;

    private Button checkAllButton;

    /**
     * The last search text that was applied. The watcher compares against it and skips refiltering
     * when the text is unchanged.
     */
    private String keyword = "";

    private final Context context;
    /**
     * Set to true only in createChannelList, when the feature config supports favoriting all and
     * the cache has new channels. loadChannels uses it to show the favorite-all button in the US
     * layout.
     */
    private boolean favoriteAllAvailable;
    /**
     * True when no item in channels is a favorite. In that state, in multi-broadcast mode, the
     * check-all button favorites every shown channel instead of asking to clear. The
     * updateCheckAllButton methods set it.
     */
    private boolean selectAllMode;

    /**
     * Type codes in spinner order, so spinner position p selects broadcastingTypes.get(p).
     */
    private final List<String> broadcastingTypes = new ArrayList<>();

    private View headerView;

    // replaces the header while channel numbers are shown
    private LinearLayout emptyHeader;

    /**
     * Records which header is attached, so setShowNumber swaps headers only when the mode actually
     * changes.
     */
    private boolean emptyHeaderShown;
    /**
     * Type code shown in multi-broadcast mode. It is null until loadChannels picks one, and it
     * defaults to TERR.
     */
    private String broadcastingType;

    private BroadcastingTypeStateListener stateListener;
    /**
     * Last mode passed to setShowNumber. loadChannels reapplies it to freshly built items.
     */
    private boolean showNumber = false;

    /**
     * Rebuilds displayedChannels from channels on each change of the search text, then refreshes
     * the adapter. Matching is case- and width-normalized substring search on display name or
     * channel number.
     */
    private final TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Setting the same text again does not rebuild the list. This covers, for example,
            // loadChannels clearing a box that is already empty.
            if (keyword.equals(s.toString()))
            {
                return;
            }
            keyword = s.toString();

            displayedChannels.clear();
            // The loop walks channels in order, so filtered rows keep the user's sort order. For
            // example, keyword "1" keeps a channel numbered "011" even when its name has no "1".
            for (ChannelOptionsItem channelOptionsItem : channels)
            {
                if (matchesKeyword(keyword, channelOptionsItem.getDisplayName()) || matchesKeyword(keyword, channelOptionsItem.getChannelNum()))
                {
                    displayedChannels.add(channelOptionsItem);
                }
            }

            adapter.notifyDataSetChanged();
        }

        // Both sides pass through the same normalize step, so a full-width keyword can match a
        // half-width name or number.
        private boolean matchesKeyword(String fullWidthKeyword, String halfWidthChannelName)
        {
            fullWidthKeyword = normalize(fullWidthKeyword);
            halfWidthChannelName = normalize(halfWidthChannelName);
            return halfWidthChannelName.contains(fullWidthKeyword);
        }

        private String normalize(String keyword)
        {
            keyword = FullWidthConverter.toHalfWidth(keyword);
            return Strings.toLowerCaseEngCheck(keyword);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * Handles row taps. With numbers hidden, a tap toggles the item's favorite state; with numbers
     * shown, it opens the channel-number dialog.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // the list has one header view
            ChannelOptionsItem item = displayedChannels.get(position - 1);
            // The position counts the header view as row 0, which is why one is subtracted. The
            // check below chooses between favorite toggling and number editing.
            if (!item.isShowNumber())
            {
                if (item.isFavorite())
                {
                    item.setFavorite(false);
                    favoriteCount--;
                }
                else if (!broadcastmode.BroadcastModeUtil.isMultiBroadcastMode(context) && favoriteCount >= maxFavoriteCount)
                {
                    // The limit applies only in single-list mode. The refresh redraws the row from
                    // the item's state, which was left unchanged.
                    ToastUtil.showToast(getContext(), R.string.channel_settings_saved, 0);
                    adapter.notifyDataSetChanged();
                    return;
                }
                else
                {
                    item.setFavorite(true);
                    favoriteCount++;
                }

                // Multi-broadcast mode does not keep favoriteCount up to date, so it recounts from
                // the items. Single-list mode shows the running counter.
                if (broadcastmode.BroadcastModeUtil.isMultiBroadcastMode(context))
                {
                    countAndShowFavorites();
                }
                else
                {
                    showFavoriteCount();
                }

                adapter.notifyDataSetChanged();
            }
            else if (item.hasCustomChannelNum())
            {
                // The dialog starts from the item's custom number, or from its regular number when
                // no custom value is returned.
                String channelNum = ChannelOptionsItem.getCustomChannelNum(item);
                if (channelNum == null)
                {
                    channelNum = item.getChannelNum();
                }

                // The typed number replaces the item's number in memory only. It reaches storage
                // later through saveChannels.
                ChannelsUtils.showChannelNumberDialog(getContext(), channelNum, "", new ChannelsUtils.OnChannelNumberInputListener()
                {
                    @Override
                    public void onInput(String inputChannelName)
                    {
                        item.setChannelNum(inputChannelName);
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            else
            {
                editChannelNumber(item);
            }
        }
    };
    /**
     * Per-type stores for multi-broadcast mode. Each holds the last kept state of its type while
     * channels holds the type on screen. They stay empty in single-list mode.
     */
    private ArrayList<ChannelOptionsItem> terrChannels = new ArrayList<>();
    private ArrayList<ChannelOptionsItem> bsChannels = new ArrayList<>();
    private ArrayList<ChannelOptionsItem> csChannels = new ArrayList<>();
    private ArrayList<ChannelOptionsItem> bs4kChannels = new ArrayList<>();

    public ChannelSettingsLayout(Context context)
    {
        super(context);
        this.context = context;
    }

    public ChannelSettingsLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Opens the number dialog seeded with the item's current number. The input is written back to
     * the item and the list is redrawn.
     */
    private void editChannelNumber(ChannelOptionsItem item) {
        String channelName = item.getChannelNum();
        ChannelsUtils.showChannelNumberDialog(getContext(), channelName, "", new ChannelsUtils.OnChannelNumberInputListener()
        {
            @Override
            public void onInput(String inputChannelName)
            {
                item.setChannelNum(inputChannelName);
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * In number mode, the search and count header is replaced by an empty layout, and every item
     * in channels is flagged to show its number. A call made before channels is loaded returns
     * before the flag is stored, so loadChannels will not reapply it.
     */
    public void setShowNumber(boolean showNumber)
    {
        if (channels == null)
        {
            return;
        }

        if (showNumber)
        {
            if (!emptyHeaderShown)
            {
                // Removing before adding keeps exactly one header on the list. itemClickListener's
                // offset of one relies on that.
                listView.removeHeaderView(headerView);
                listView.addHeaderView(emptyHeader);
                emptyHeaderShown = true;
            }
        }
        else
        {
            if (emptyHeaderShown)
            {
                listView.removeHeaderView(emptyHeader);
                listView.addHeaderView(headerView);
                emptyHeaderShown = false;
            }
        }

        for (ChannelOptionsItem channel : channels)
        {
            channel.setShowNumber(showNumber);
        }
        adapter.notifyDataSetChanged();

        this.showNumber = showNumber;
    }

    /**
     * Drops the lists, the adapter and the list view. Methods that guard on channels being null
     * return early afterwards.
     */
    public void release()
    {
        channels = null;
        displayedChannels = null;
        terrChannels = null;
        bsChannels = null;
        csChannels = null;
        bs4kChannels = null;
        adapter = null;
        listView = null;
        emptyHeaderShown = false;
    }

    /**
     * Single-list clear. Each cleared item also decrements favoriteCount, so the counter keeps
     * matching the items before it is displayed.
     */
    private void unfavoriteAllChannels()
    {
        if (channels == null)
        {
            return;
        }
        for (ChannelOptionsItem channel : channels)
        {
            if (channel.isFavorite())
            {
                channel.setFavorite(false);
                favoriteCount--;
            }
        }

        adapter.notifyDataSetChanged();
        showFavoriteCount();
    }

    /**
     * Multi-broadcast clear. It affects only the type on screen and recounts favorites from the
     * items rather than using favoriteCount.
     */
    private void unfavoriteCurrentChannels()
    {
        if (channels == null)
        {
            return;
        }
        for (ChannelOptionsItem channel : channels)
        {
            if (channel.isFavorite())
            {
                channel.setFavorite(false);
            }
        }

        adapter.notifyDataSetChanged();

        countAndShowFavorites();
    }

    /**
     * Builds one item per cached channel. When selectListQueried is true, each favorite flag comes
     * from the matching item of the previous list, so unsaved toggles survive a reload.
     * favoriteCount is incremented, never reset, so the caller must zero it first.
     */
    private ArrayList<ChannelOptionsItem> createChannelList(final boolean selectListQueried)
    {
        // Captured before channels is replaced, so getStoredFavorite can look up the earlier
        // in-memory favorite state.
        final ArrayList<ChannelOptionsItem> oldAllChannels = channels;
        final ArrayList<ChannelOptionsItem> allChannels = new ArrayList<>();
        EpgChannelList epgChannelList = new EpgChannelCache(getContext()).getEpgChannelListFromDb();

        if (new featureconfig.FeatureConfig().isFavoriteAllSupported() && new newchannel.NewChannelFilter().hasNewChannels(epgChannelList))
        {
            favoriteAllAvailable = true;
        }

        final ActionLogManager activityLog = ((TvSideView)getContext().getApplicationContext()).getActivityLog();

        boolean isTablet = isTablet(getContext());

        for (EpgChannel channel : epgChannelList)
        {
            String broadcastSignalId = channel.getSignal();
            String broadcastUri = channel.getUri();
            List<String> imageUrls = channel.getImageUrls();
            String channelId = channel.getChannelId();
            boolean isFavorite = channel.getFavorite();
            if (selectListQueried)
            {
                isFavorite = getStoredFavorite(oldAllChannels, channel);
            }
            if (isFavorite)
            {
                favoriteCount++;
            }
            final String channelName = channel.getDisplayName();
            final String channelNum = channel.getChannelNum();
            final String broadcastingType = channel.getBroadcastingType();
            final boolean hasPlayreadyLicense = channel.getPlayable();
            // Each item carries its own listener. The listener enforces the limit and keeps
            // favoriteCount and the activity log in step with checkbox changes.
            allChannels.add(new ChannelOptionsItem(getContext(),
                    broadcastUri, broadcastSignalId, channelId, isFavorite, channelName, channelNum, broadcastingType, isTablet, hasPlayreadyLicense, imageUrls, new ChannelOptionsItem.OnItemActionListener()
            {
                // Returning false rejects the checkbox change. For example, with a limit of 50 and
                // 50 favorites, checking a 51st shows the toast and returns false. Unchecking is
                // always accepted and decrements the counter.
                @Override
                public boolean onFavoriteChanged(boolean isChecked)
                {
                    if (isChecked && favoriteCount >= maxFavoriteCount)
                    {
                        ToastUtil.showToast(getContext(), R.string.channel_settings_saved, 0);
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                        return false;
                    }

                    if (isChecked)
                    {
                        favoriteCount++;
                    }
                    else
                    {
                        favoriteCount--;
                    }
                    showFavoriteCount();

                    // log favorite message.
                    if (activityLog != null)
                    {
                        activityLog.reportEpgFavorite(isChecked, channelName, channelNum);
                    }

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }

                @Override
                public void onSortStart()
                {
                    if(listView != null)
                    {
                        listView.setSortable(true);
                    }
                }
            }));
        }

        return allChannels;
    }

    /**
     * Rebuilds the four per-type stores from the cache. Channels with a null or unrecognized type
     * are skipped. The previous stores are kept only long enough to carry favorite flags over when
     * selectListQueried is true. Unlike createChannelList, this method leaves favoriteCount alone
     * and passes false for the playable argument.
     */
    private void createBroadcastingTypeChannelLists(boolean selectListQueried)
    {
        final ActionLogManager activityLog = ((TvSideView)getContext().getApplicationContext()).getActivityLog();

        final ArrayList<ChannelOptionsItem> oldTerrChannels = terrChannels;
        final ArrayList<ChannelOptionsItem> oldBsChannels = bsChannels;
        final ArrayList<ChannelOptionsItem> oldCsChannels = csChannels;
        final ArrayList<ChannelOptionsItem> oldBs4kChannel = bs4kChannels;
        terrChannels = new ArrayList<>();
        bsChannels = new ArrayList<>();
        csChannels = new ArrayList<>();
        bs4kChannels = new ArrayList<>();

        boolean isTablet = isTablet(getContext());

        EpgChannelCache cache = new EpgChannelCache(getContext());
        EpgChannelList epgChannelList = cache.getEpgChannelListFromDb();

        EpgChannel channel;
        for (int i = 0; i < epgChannelList.size(); i++)
        {
            channel = epgChannelList.get(i);
            String broadcastSignalId = channel.getSignal();
            String broadcastUri = channel.getUri();
            String channelId = channel.getChannelId();
            List<String> imageUrls = channel.getImageUrls();
            final String channelName = channel.getDisplayName();
            final String channelNum = channel.getChannelNum();
            final String broadcastingType = channel.getBroadcastingType();

            ArrayList<ChannelOptionsItem> oldChannelsList = null;
            ArrayList<ChannelOptionsItem> channelsList = null;
            // A switch on a null String throws NullPointerException, so null types are skipped
            // before the switch.
            if (broadcastingType == null)
            {
                continue;
            }
            switch (broadcastingType)
            {
                case "TERR":
                    oldChannelsList = oldTerrChannels;
                    channelsList = terrChannels;
                    break;
                case "BS":
                    oldChannelsList = oldBsChannels;
                    channelsList = bsChannels;
                    break;
                case "CS":
                    oldChannelsList = oldCsChannels;
                    channelsList = csChannels;
                    break;
                case "BS4K":
                    oldChannelsList = oldBs4kChannel;
                    channelsList = bs4kChannels;
                    break;
                default:
                    continue;
            }

            // The store for this type is passed, so the favorite lookup searches only among
            // channels of the same type.
            boolean isFavorite = channel.getFavorite();
            if (selectListQueried)
            {
                isFavorite = getStoredFavorite(oldChannelsList, channel);
            }
            if (channelsList != null)
            {
                channelsList.add(new ChannelOptionsItem(getContext(),
                        broadcastUri, broadcastSignalId, channelId, isFavorite, channelName, channelNum, broadcastingType, isTablet, false, imageUrls, new ChannelOptionsItem.OnItemActionListener()
                {
                    // Multi-broadcast mode has no favorite limit, so every change is accepted. The
                    // count and button helpers add the pending change on top of the items' current
                    // flags.
                    @Override
                    public boolean onFavoriteChanged(boolean isChecked)
                    {
                        // log favorite message.
                        if (activityLog != null)
                        {
                            activityLog.reportEpgFavorite(isChecked, channelName, channelNum);
                        }
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                        countAndShowFavoritesWithChange(isChecked);
                        updateCheckAllButtonWithChange(isChecked);
                        return true;
                    }

                    @Override
                    public void onSortStart()
                    {
                        if(listView != null)
                        {
                            listView.setSortable(true);
                        }
                    }

                }));
            }

        }

    }

    /**
     * Called from the confirm dialog and from outside. In multi-broadcast mode it logs the current
     * selectAllMode, clears only the shown type and refreshes the button. Otherwise it clears the
     * whole single list.
     */
    public void clearAllFavorites()
    {
        if (broadcastmode.BroadcastModeUtil.isMultiBroadcastMode(getContext()))
        {
            ActionLogManager.getInstance().reportSelectAllChannels(broadcastingType, selectAllMode);
            unfavoriteCurrentChannels();
            updateCheckAllButton();
            return;
        }
        unfavoriteAllChannels();
    }

    /**
     * Recounts favorites in channels; zero favorites switches the button into favorite-all mode.
     * The updates are posted, so selectAllMode changes only after the current UI message finishes.
     */
    private void updateCheckAllButton()
    {
        int favCount = 0;
        for (ChannelOptionsItem item : channels)
        {
            if (item.isFavorite())
            {
                favCount++;
            }
        }
        if (favCount == 0)
        {
            // Posting defers both the label and the flag, so code running right after this call
            // still sees the old selectAllMode.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    checkAllButton.setText(R.string.channel_uncheck_all);
                    selectAllMode = true;
                }
            });
        }
        else
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    checkAllButton.setText(R.string.channel_check_all);
                    selectAllMode = false;
                }
            });
        }
    }

    // same as updateCheckAllButton, but counts the pending change of one item
    private void updateCheckAllButtonWithChange(boolean isChecked)
    {
        // Unlike updateCheckAllButton, this sets the label and the flag immediately rather than
        // posting them.
        int favCount = 0;
        for (ChannelOptionsItem item : channels)
        {
            if (item.isFavorite())
            {
                favCount++;
            }
        }

        // For example, with 2 favorites and an item being checked, the count becomes 3. Unchecking
        // the only favorite gives 0, and selectAllMode becomes true.
        if (isChecked)
        {
            favCount++;
        }
        else
        {
            favCount--;
        }

        if (favCount == 0)
        {
            checkAllButton.setText(R.string.channel_uncheck_all);
            selectAllMode = true;
        }
        else
        {
            checkAllButton.setText(R.string.channel_check_all);
            selectAllMode = false;
        }
    }

    /**
     * Shows the running favoriteCount against channels.size(). The total is the full list, not the
     * filtered rows.
     */
    private void showFavoriteCount()
    {
        if (checkedCountText == null || channels == null)
        {
            return;
        }

        setCheckedCountText(favoriteCount, channels.size());
    }

    /**
     * Counts the favorite flags directly, for modes where favoriteCount is not maintained. The
     * total is again the size of channels.
     */
    private void countAndShowFavorites()
    {
        if (checkedCountText == null || channels == null)
        {
            return;
        }

        int favCount = 0;
        for (ChannelOptionsItem item : channels)
        {
            if (item.isFavorite())
            {
                favCount++;
            }
        }

        setCheckedCountText(favCount, channels.size());
    }

    // same as countAndShowFavorites, but counts the pending change of one item
    private void countAndShowFavoritesWithChange(boolean isChecked)
    {
        // This method must run before the item stores the new flag; otherwise the change would be
        // counted twice.
        if (checkedCountText == null || channels == null)
        {
            return;
        }

        int favCount = 0;
        for (ChannelOptionsItem item : channels)
        {
            if (item.isFavorite())
            {
                favCount++;
            }
        }

        if (isChecked)
        {
            favCount++;
        }
        else
        {
            favCount--;
        }

        setCheckedCountText(favCount, channels.size());
    }

    /**
     * Must be called once after construction, before any other method that uses the views. It
     * inflates the layout, builds the header, wires the controls, reads the favorite limit and
     * performs the first loadChannels.
     */
    public void initialize()
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.channel_settings_layout_layout1, this);
        headerView = inflater.inflate(R.layout.channel_settings_layout_layout2, null);
        emptyHeader = new LinearLayout(context);

        searchEditText = (EditText)headerView.findViewById(R.id.search_edit_text);
        searchEditText.setHint(R.string.channel_search_hint);
        searchEditText.setHintTextColor(getResources().getColor(R.color.channel_settings_layout_color1, null));
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setSingleLine();
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Hides the soft keyboard for done, search or unspecified actions. It returns false, so
        // the default editor handling still runs.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent)
            {
                if (view == null || view.getContext() == null)
                {
                    return false;
                }
                switch (actionId)
                {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                        ((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                        break;
                }
                return false;
            }
        });

        // Read here, before loadChannels, because the favorite listeners compare against it.
        maxFavoriteCount = DeviceMemConfig.getSmallLimit();

        checkedCountText = (TextView)headerView.findViewById(R.id.checked_count_text);

        checkAllButton = (Button)headerView.findViewById(R.id.check_all_button);
        checkAllButton.setText(R.string.channel_check_all);
        checkAllButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In multi-broadcast mode with no favorites, the button favorites every shown
                // channel directly. In every other case it asks for confirmation before clearing.
                if (broadcastmode.BroadcastModeUtil.isMultiBroadcastMode(context) && selectAllMode)
                {
                    ActionLogManager.getInstance().reportSelectAllChannels(broadcastingType, selectAllMode);
                    favoriteCurrentChannels();
                    updateCheckAllButton();
                }
                else
                {
                    showClearFavoritesDialog();
                }
            }
        });

        // The header is attached here, before loadChannels sets the adapter. itemClickListener's
        // offset of one assumes exactly this one header.
        listView = (SortableListView)findViewById(R.id.list_view_2a8);
        listView.addHeaderView(headerView);
        listView.setDragListener(new ChannelDragListener());

        listView.setSortable(false);
        listView.setSortableMode(SortableListView.SortableMode.TOUCH);
        listView.setOnItemClickListener(itemClickListener);

        emptyHeaderShown = false;

        loadChannels(false);
    }

    /**
     * Fills the type codes and the spinner labels, then installs the selection handler. The
     * spinner position indexes both broadcastingTypes and broadcastingTypeNames.
     */
    private void setUpBroadcastingTypeSpinner()
    {
        broadcastingTypes.add("TERR");
        broadcastingTypes.add("BS");
        broadcastingTypes.add("CS");
        broadcastingTypes.add("BS4K");

        final List<String> broadcastingTypeNames = new ArrayList<>();
        broadcastingTypeNames.add(getResources().getString(R.string.broadcast_type_bs4k));
        broadcastingTypeNames.add(getResources().getString(R.string.broadcast_type_bs));
        broadcastingTypeNames.add(getResources().getString(R.string.broadcast_type_cs));
        broadcastingTypeNames.add(getResources().getString(R.string.broadcast_type_terrestrial));

        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.profile_preferences_layout1, broadcastingTypeNames);
        Spinner spinner = (Spinner)findViewById(R.id.spinner_da);
        if (spinner != null)
        {
            spinner.setAdapter(spinnerAdapter);
            if (stateListener != null)
            {
                // Applies the listener's stored type before the selection handler is attached.
                // selectBroadcastingType does nothing unless the spinner is visible and the code
                // is known.
                selectBroadcastingType(stateListener.getBroadcastingType());
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Compares the label of the current type with the selected label, so selecting
                    // the current type only refreshes the counts. When they differ, the current
                    // items are written into their store, the new type's store is copied into
                    // channels, and a new adapter is bound.
                    if (!broadcastingTypeNames.get(broadcastingTypes.indexOf(broadcastingType)).equals(((Spinner)parent).getSelectedItem()))
                    {
                        // keep the edits of the type being left
                        switch (broadcastingType)
                        {
                            case "TERR":
                                terrChannels.clear();
                                terrChannels.addAll(channels);
                                break;
                            case "BS":
                                bsChannels.clear();
                                bsChannels.addAll(channels);
                                break;
                            case "CS":
                                csChannels.clear();
                                csChannels.addAll(channels);
                                break;
                            case "BS4K":
                                bs4kChannels.clear();
                                bs4kChannels.addAll(channels);
                                break;
                        }

                        // The spinner position maps back to a type code through broadcastingTypes.
                        broadcastingType = broadcastingTypes.get(position);

                        if (stateListener != null)
                        {
                            stateListener.setBroadcastingType(broadcastingType);
                        }

                        updateFooterText();

                        switch (broadcastingType)
                        {
                            case "TERR":
                                channels.clear();
                                channels.addAll(terrChannels);
                                break;
                            case "BS":
                                channels.clear();
                                channels.addAll(bsChannels);
                                break;
                            case "CS":
                                channels.clear();
                                channels.addAll(csChannels);
                                break;
                            case "BS4K":
                                channels.clear();
                                channels.addAll(bs4kChannels);
                                break;
                            default:
                                return;
                        }

                        // The search text is not reapplied here; every item of the new type is
                        // shown. loadChannels hides the search box in this mode.
                        if (displayedChannels != null)
                        {
                            displayedChannels.clear();
                        }
                        else
                        {
                            displayedChannels = new ArrayList<>();
                        }

                        for (ChannelOptionsItem channelOptionsItem : channels)
                        {
                            displayedChannels.add(channelOptionsItem);
                        }

                        // A new adapter is created over the refilled displayedChannels, and the
                        // list view is rebound to it.
                        adapter = new ChannelSettingsAdapter(getContext(), R.layout.channel_settings_layout_layout3, displayedChannels);

                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    // Runs on every selection callback, including one that leaves the type
                    // unchanged, so the counter and button always match channels.
                    countAndShowFavorites();
                    updateCheckAllButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }
    }

    /**
     * The special footer appears only in the "jp" country, when no TERR channels are known and
     * TERR is the selected type; every other case gets the none text.
     */
    private void updateFooterText()
    {
        TextView footerText = (TextView)headerView.findViewById(R.id.footer_text);
        boolean isJapanModel = ChannelsUtils.getCurrentCountry().equals("jp");
        if (isJapanModel && !ChannelsUtils.hasChannelsOfType(getContext(), "TERR") && broadcastingType != null && broadcastingType.equals("TERR"))
        {
            footerText.setText(R.string.channel_settings_footer);
        }
        else
        {
            footerText.setText(R.string.channel_settings_footer_none);
        }
    }

    /**
     * True when either list is empty, so a search with no matches also counts as an empty list.
     */
    public boolean isChannelListEmpty()
    {
        return (channels == null || channels.isEmpty()) || (displayedChannels == null || displayedChannels.isEmpty());
    }

    /**
     * Changes only the spinner selection. The spinner's item-selected handler then does the store
     * switching.
     */
    public void selectBroadcastingType(String broadcastingType)
    {
        Spinner spinner = (Spinner) findViewById(R.id.spinner_da);
        if (spinner.getVisibility() == VISIBLE && broadcastingTypes.contains(broadcastingType))
        {
            spinner.setSelection(broadcastingTypes.indexOf(broadcastingType));
        }

    }

    /**
     * Formats the count resource with favorites and total, and posts the text update to the text
     * view's queue.
     */
    private void setCheckedCountText(final int fav, final int total)
    {
        final String format = getContext().getString(R.string.channel_count_format);
        checkedCountText.post(new Runnable()
        {

            @Override
            public void run()
            {
                checkedCountText.setText(String.format(format, fav, total));
            }
        });
    }

    /**
     * Returns the favorite state of the matching item in the given list, or the EPG channel's own state if none matches.
     */
    private boolean getStoredFavorite(final ArrayList<ChannelOptionsItem> channelStore, final EpgChannel channel)
    {
        // A channel without an id is matched by signal; otherwise it is matched by id. The first
        // match wins, and the cached flag is the fallback.
        String channelId = channel.getChannelId();
        if (channelId == null)
        {
            for (ChannelOptionsItem channelItem : channelStore)
            {
                if (TextUtils.equals(channelItem.getSignal(), channel.getSignal()))
                {
                    return channelItem.isFavorite();
                }
            }
        }
        else
        {
            for (ChannelOptionsItem channelItem : channelStore)
            {
                if (TextUtils.equals(channelItem.getChannelId(), channel.getChannelId()))
                {
                    return channelItem.isFavorite();
                }
            }
        }

        return channel.getFavorite();
    }

    /**
     * Returns the first item in channels whose signal equals the argument. In multi-broadcast
     * mode, only the shown type is searched.
     */
    public ChannelOptionsItem findChannelBySignal(final String signal)
    {
        if (channels == null || signal == null)
        {
            return null;
        }

        for (ChannelOptionsItem channelItem : channels)
        {
            if (signal.equals(channelItem.getSignal()))
            {
                return channelItem;
            }
        }
        return null;
    }

    /**
     * Marks every item in channels as a favorite without checking maxFavoriteCount, then recounts
     * from the items.
     */
    private void favoriteCurrentChannels()
    {
        if (channels == null)
        {
            return;
        }

        for (ChannelOptionsItem channel : channels)
        {
            if (!channel.isFavorite())
            {
                channel.setFavorite(true);
            }
        }

        adapter.notifyDataSetChanged();
        countAndShowFavorites();
    }

    /**
     * The confirm dialog's OK listener looks the layout up through the host activity. getContext()
     * must be an Activity, or the cast throws ClassCastException.
     */
    public void showClearFavoritesDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.channel_settings_clear_favorites_confirm));
        builder.setCancelable(true);
        // A static listener holding only a weak reference, so the dialog does not keep the
        // activity alive.
        builder.setPositiveButton(R.string.dialog_ok_label, new ClearFavoritesDialogListener((Activity)getContext()));
        builder.setNegativeButton(R.string.dialog_cancel_label, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Snapshots the lists with ArrayList.clone, which copies references only, not items. For each
     * item it finds the cached channel by id and signal, by id alone, or by signal alone, and
     * skips items with no match. It builds an outgoing channel from the user's name, number and
     * favorite plus the cached fields, and sends only if a favorite, number or order changed.
     * onSaved runs only after a successful response.
     */
    public void saveChannels(final Runnable onSaved, final boolean restoreLists)
    {
        ArrayList<ChannelOptionsItem> savedChannels;
        ArrayList<ChannelOptionsItem> savedTerrChannels;
        ArrayList<ChannelOptionsItem> savedBsChannels;
        ArrayList<ChannelOptionsItem> savedCsChannels;
        ArrayList<ChannelOptionsItem> savedBs4kChannels;
        // Single-list mode needs at least one channel. The per-type clones are taken so
        // restoreLists can put every field back.
        if (!broadcastmode.BroadcastModeUtil.isMultiBroadcastMode(context))
        {
            if (channels == null || channels.size() == 0)
            {
                return;
            }

            // Cloned before anything is modified, so restoreLists can undo the merging done for
            // multi-broadcast mode.
            savedChannels = (ArrayList<ChannelOptionsItem>)channels.clone();
            savedTerrChannels = (ArrayList<ChannelOptionsItem>)terrChannels.clone();
            savedBsChannels = (ArrayList<ChannelOptionsItem>)bsChannels.clone();
            savedCsChannels = (ArrayList<ChannelOptionsItem>)csChannels.clone();
            savedBs4kChannels = (ArrayList<ChannelOptionsItem>)bs4kChannels.clone();
        }
        else
        {
            if (channels == null || terrChannels == null)
            {
                return;
            }
            if (bsChannels == null || csChannels == null || broadcastingType == null)
            {
                return;
            }

            savedChannels = (ArrayList<ChannelOptionsItem>)channels.clone();
            savedTerrChannels = (ArrayList<ChannelOptionsItem>)terrChannels.clone();
            savedBsChannels = (ArrayList<ChannelOptionsItem>)bsChannels.clone();
            savedCsChannels = (ArrayList<ChannelOptionsItem>)csChannels.clone();
            savedBs4kChannels = (ArrayList<ChannelOptionsItem>)bs4kChannels.clone();

            // The shown type's edits must be written into its store first; otherwise the merged
            // list would carry that type's stale state.
            switch (broadcastingType)
            {
                case "TERR":
                    terrChannels.clear();
                    terrChannels.addAll(channels);
                    break;
                case "BS":
                    bsChannels.clear();
                    bsChannels.addAll(channels);
                    break;
                case "CS":
                    csChannels.clear();
                    csChannels.addAll(channels);
                    break;
                case "BS4K":
                    bs4kChannels.clear();
                    bs4kChannels.addAll(channels);
                    break;
                default:
                    return;
            }

            // send the channels of all broadcasting types together
            channels.clear();
            // The merge order is TERR, BS, CS, BS4K. That order is what the outgoing list carries
            // and what the order check below compares against the cache.
            channels.addAll(terrChannels);
            channels.addAll(bsChannels);
            channels.addAll(csChannels);
            channels.addAll(bs4kChannels);

            if (channels.size() == 0)
            {
                return;
            }
        }

        // Reloaded from the database so each item is compared against the last stored state.
        EpgChannelCache cache = new EpgChannelCache(getContext());
        EpgChannelList epgChannelList = cache.getEpgChannelListFromDb();

        boolean isFavoriteChanged = false;
        boolean isOrderChanged = false;
        boolean isChannelNumChanged = false;
        EpgChannelList epgChannelListTosend = new EpgChannelList();
        EpgChannel epgChannelTosend;
        EpgChannel epgChannel = null;

        // The comparison flags only move from false to true, so a single changed item is enough to
        // trigger a send.
        for (ChannelOptionsItem channelItem : channels)
        {
            String id = channelItem.getChannelId();
            String signal = channelItem.getSignal();
            epgChannel = null;

            // Lookup by id and signal together is the most specific; the other branches cover
            // items that lack one of the two.
            if ((id != null) && (signal != null))
            {
                epgChannel = epgChannelList.getEpgChannel(id, signal);
            }
            else if (id != null)
            {
                epgChannel = epgChannelList.getEpgChannel(id);
            }
            else if (signal != null)
            {
                epgChannel = epgChannelList.getEpgChannelBySignal(signal);
            }

            if (epgChannel == null)
            {
                continue;
            }
            // Only display name, channel number and favorite come from the user's item. Everything
            // else is copied from the cached channel so fields the user cannot edit stay as they
            // are.
            epgChannelTosend = new EpgChannel(id, epgChannel.getGnid());
            epgChannelTosend.setDisplayName(channelItem.getDisplayName());
            epgChannelTosend.setChannelNum(channelItem.getChannelNum());
            epgChannelTosend.setFavorite(channelItem.isFavorite());
            epgChannelTosend.setPlayable(epgChannel.getPlayable());
            epgChannelTosend.setName(epgChannel.getName());
            epgChannelTosend.setImageUrls(epgChannel.getImageUrls());
            epgChannelTosend.setSignal(epgChannel.getSignal());
            epgChannelTosend.setBroadcastingType(epgChannel.getBroadcastingType());
            epgChannelTosend.setUri(epgChannel.getUri());
            epgChannelTosend
                    .setTripletStr(epgChannel.getOriginalNetworkId(), epgChannel.getTransportStreamId(), epgChannel.getServiceId());
            epgChannelTosend.setDirectRemoteNum(epgChannel.getDirectRemoteNum());
            epgChannelTosend.setManualAdd(epgChannel.isManualAdd());

            // Once a number change is found, later items skip this comparison. A null cached
            // number counts as changed when the item has a number.
            if (!isChannelNumChanged)
            {
                if(epgChannel.getChannelNum() == null ? channelItem.getChannelNum() != null : epgChannel.getChannelNum().compareTo(channelItem.getChannelNum()) != 0)
                {
                    isChannelNumChanged = true;
                }
            }

            // Any favorite flag that differs from the cached one marks the list as changed.
            if (channelItem.isFavorite() != epgChannel.getFavorite())
            {
                isFavoriteChanged = true;

                if (channelItem.isFavorite())
                {
                    epgChannel.getChannelId();
                    epgChannel.getSignal();
                }
            }
            // Compares list positions. For example, swapping the first two channels puts the first
            // item at 0 in channels but at 1 in the cache, so the order counts as changed.
            if(channels.indexOf(channelItem) != epgChannelList.indexOf(epgChannel))
            {
                isOrderChanged = true;
            }

            epgChannelListTosend.add(epgChannelTosend);
        }

        // Without restoreLists, channels in multi-broadcast mode keeps the merged list of all
        // types.
        if (restoreLists)
        {
            channels = savedChannels;
            terrChannels = savedTerrChannels;
            bsChannels = savedBsChannels;
            csChannels = savedCsChannels;
            bs4kChannels = savedBs4kChannels;
        }

        if (getContext() != null)
        {
            if (isFavoriteChanged || isChannelNumChanged || isOrderChanged)
            {
                // The store runs asynchronously, and the callback may fire after this method
                // returns. Failures show a toast, and success runs onSaved.
                ChannelManager.getInstance().storeChannelsAsync(epgChannelListTosend, true, new ChannelManager.ChannelResultCallback()
                {
                    @Override
                    public void onResult(EpgResponse response)
                    {
                        if (response.getResponseCode() != EpgResponse.EpgResponseCode.Success)
                        {
                            showErrorToast(response);
                        }
                        else
                        {
                            if (onSaved != null)
                            {
                                onSaved.run();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds a reason line for three known failure codes. Other failures show only the base message,
     * and Success shows nothing.
     */
    private void showErrorToast(EpgResponse response)
    {
        if (getContext() == null)
        {
            return;
        }
        String errorText = getContext().getString(R.string.channel_settings_error);
        switch (response.getResponseCode())
        {
            case Success:
                return;
            case InternalServerError:
                errorText += "\n" + getContext().getString(R.string.server_internal_error);
                break;
            case ServerUnavailable:
                errorText += "\n" + getContext().getString(R.string.server_unavailable);
                break;
            case NetworkError:
                errorText += "\n" + getContext().getString(R.string.streaming_network_error);
                break;
            default:
                break;
        }

        ToastUtil.showToast(getContext(), errorText, Toast.LENGTH_LONG);
    }

    /**
     * Resets favoriteCount and builds one of three setups. Multi-broadcast mode shows the spinner
     * and per-type stores; the US country gets search plus an optional favorite-all button; others
     * get search only. It then refills displayedChannels, binds a new adapter, reapplies number
     * mode, clears the search box and updates the footer.
     */
    public void loadChannels(boolean selectListQueried)
    {
        favoriteCount = 0;
        Spinner spinner = (Spinner) findViewById(R.id.spinner_da);
        Button allChannelFavoriteButton = (Button) findViewById(R.id.all_channel_favorite_button);

        boolean isOnline = broadcastmode.BroadcastModeUtil.isMultiBroadcastMode(context);
        String country = ChannelsUtils.getCurrentCountry();

        if (isOnline)
        {
            searchEditText.setVisibility(View.GONE);
            if (spinner != null)
            {
                spinner.setVisibility(VISIBLE);
            }
            if (allChannelFavoriteButton != null)
            {
                allChannelFavoriteButton.setVisibility(View.GONE);
            }

            // Defaults to TERR. A type stored by the listener takes precedence once, and is then
            // cleared to null so later reloads fall back to TERR.
            broadcastingType = "TERR";
            if (stateListener != null) {
                String storedType = stateListener.getBroadcastingType();
                if (storedType != null)
                {
                    broadcastingType = storedType;
                }
                stateListener.setBroadcastingType(null);
            }
            setUpBroadcastingTypeSpinner();

            channels = new ArrayList<>();
            createBroadcastingTypeChannelLists(selectListQueried);
            // An unrecognized stored type returns here, before the adapter and footer are rebuilt.
            switch (broadcastingType)
            {
                case "TERR":
                    channels.addAll(terrChannels);
                    break;
                case "BS":
                    channels.addAll(bsChannels);
                    break;
                case "CS":
                    channels.addAll(csChannels);
                    break;
                case "BS4K":
                    channels.addAll(bs4kChannels);
                    break;
                default:
                    return;
            }

            countAndShowFavorites();
            updateCheckAllButton();
        }
        else if (country.equals("us"))
        {
            searchEditText.setVisibility(VISIBLE);
            if (spinner != null)
            {
                spinner.setVisibility(View.GONE);
            }

            channels = createChannelList(selectListQueried);
            if (allChannelFavoriteButton != null)
            {
                if (favoriteAllAvailable)
                {
                    allChannelFavoriteButton.setText(R.string.channel_all_favorite);
                    allChannelFavoriteButton.setVisibility(VISIBLE);
                    allChannelFavoriteButton.setOnClickListener(favoriteAllClickListener);
                }
                else
                {
                    allChannelFavoriteButton.setVisibility(View.GONE);
                }
            }

            showFavoriteCount();
        }
        else
        {
            searchEditText.setVisibility(VISIBLE);
            if (spinner != null)
            {
                spinner.setVisibility(View.GONE);
            }

            if (allChannelFavoriteButton != null)
            {
                allChannelFavoriteButton.setVisibility(View.GONE);
            }

            channels = createChannelList(selectListQueried);
            showFavoriteCount();
        }

        View line = findViewById(R.id.line);
        if (line != null)
        {
            // The divider is shown only when both the search box and the check-all button are
            // visible.
            if (searchEditText.getVisibility() == VISIBLE && checkAllButton.getVisibility() == VISIBLE)
            {
                line.setVisibility(VISIBLE);
            }
            else
            {
                line.setVisibility(GONE);
            }
        }

        // No filter is applied here; every loaded item is displayed, and the search box is cleared
        // below to match.
        if (displayedChannels != null)
        {
            displayedChannels.clear();
        }
        else
        {
            displayedChannels = new ArrayList<>();
        }

        for (ChannelOptionsItem channelOptionsItem : channels)
        {
            displayedChannels.add(channelOptionsItem);
        }

        adapter = new ChannelSettingsAdapter(getContext(), R.layout.channel_settings_layout_layout3, displayedChannels);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Reapplies the stored mode to the new items and, when needed, swaps the header back.
        setShowNumber(showNumber);

        // If the old keyword was not empty, this triggers the watcher, which refilters from
        // channels. Otherwise the watcher returns early.
        searchEditText.setText("");
        
        updateFooterText();
    }
    
    /**
     * Favorites the channels the new-channel filter reports, while respecting the single-list
     * limit.
     */
    private final OnClickListener favoriteAllClickListener = new OnClickListener()
    {
        
        // Marks the first item with this id that is not yet a favorite and counts it. Items that
        // are already favorites are left alone and do not change the count.
        private void favoriteChannel(String channelId)
        {
            if ((channelId == null) || (channels == null))
            {
                return;
            }

            for (ChannelOptionsItem channelItem : channels)
            {
                if (channelId.equals(channelItem.getChannelId()) && !channelItem.isFavorite())
                {
                    channelItem.setFavorite(true);
                    favoriteCount++;
                    return;
                }
            }
        }
        
        @Override
        public void onClick(View v)
        {
            EpgChannelCache cache = new EpgChannelCache(v.getContext());
            EpgChannelList epgChannelList = cache.getEpgChannelListFromDb();
            
            ArrayList<EpgChannel> newChannel = new newchannel.NewChannelFilter().getNewChannels(epgChannelList);
            if (newChannel == null)
            {
                return;
            }
            
            if (channels == null)
            {
                return;
            }
            
            for (EpgChannel channel : newChannel)
            {
                // The limit is checked before each channel. For example, with a limit of 50 and 48
                // favorites, the first two new channels are favorited and the third triggers the
                // toast and stops the loop.
                if (favoriteCount >= maxFavoriteCount)
                {
                    ToastUtil.showToast(getContext(), R.string.channel_settings_saved, Toast.LENGTH_SHORT);
                    break;
                }
                String channelId = channel.getChannelId();
                if (channelId == null)
                {
                    continue;
                }
                favoriteChannel(channelId);
            }
            
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
            showFavoriteCount();
            if (searchEditText != null)
            {
                // TextView treats null as empty text, so the watcher refilters and every channel
                // is shown again.
                searchEditText.setText(null);
            }
        }
    };
    
    public String getBroadcastingType()
    {
        return broadcastingType;
    }

    public String getSearchKeyword()
    {
        if(searchEditText != null)
        {
            return searchEditText.getText().toString();
        }
        
        return null;
    }

    
    public void setBroadcastingTypeStateListener(BroadcastingTypeStateListener listener)
    {
        stateListener = listener;
    }
    
    public void setSearchKeyword(String keyword)
    {
        if(searchEditText != null)
        {
            searchEditText.setText(keyword);
        }
    }
    
    /**
     * Reads the tablet flag from the application object; getApplicationContext() must return that
     * application class or the cast fails.
     */
    public static boolean isTablet(Context context)
    {
        TvSideView application = (TvSideView)context.getApplicationContext();
        if (application != null && application.isTablet())
        {
            return true;
        }
        return false;
    }

    /**
     * Overwrites id, name, number and URI of the item at this index of channels, which is the full
     * list, not the filtered rows. The favorite state is kept.
     */
    public void updateChannel(int position, ChannelOptionsItem item)
    {
        if (channels == null)
        {
            return;
        }

        ChannelOptionsItem newItem = channels.get(position);
        newItem.setChannelId(item.getChannelId());
        newItem.setDisplayName(item.getDisplayName());
        newItem.setChannelNum(item.getChannelNum());
        newItem.setUri(item.getUri());
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves rows inside displayedChannels while dragging, then applies the last move to channels
     * on drop, so the stored order follows the visible one.
     */
    class ChannelDragListener extends SortableListView.DefaultDragListener
    {
        private ChannelOptionsItem fromItem;
        private ChannelOptionsItem toItem;

        @Override
        public int onDragStart(int which)
        {
            dragPosition = which;
            listView.invalidateViews();
            return which;
        }

        /**
         * Removes the item at form and reinserts it at to, shifting the rows in between by one.
         * For example, [A,B,C,D] dragged from 1 to 3 becomes [A,C,D,B].
         */
        @Override
        public int onDragging(int form, int to)
        {
            if(form < 0 || to < 0 || form == to)
            {
                return form;
            }
            // Read before shifting, so fromItem is the moving item and toItem is the one whose
            // slot it takes; moveInAllChannels uses this pair.
            fromItem = displayedChannels.get(form);
            toItem = displayedChannels.get(to);

            // Moving down shifts the rows in between up by one. The branch below handles moving up
            // by shifting them down.
            if (form < to)
            {
                ChannelOptionsItem temp = displayedChannels.get(form);
                for (int i = form; i < to; i++)
                {
                    ChannelOptionsItem channelOptionsItem = displayedChannels.get(i + 1);
                    displayedChannels.set(i, channelOptionsItem);
                }
                displayedChannels.set(to, temp);
            }
            else if (form > to)
            {
                ChannelOptionsItem temp = displayedChannels.get(form);
                for (int i = form; i > to; i--)
                {
                    ChannelOptionsItem channelOptionsItem = displayedChannels.get(i - 1);
                    displayedChannels.set(i, channelOptionsItem);
                }
                displayedChannels.set(to, temp);
            }

            dragPosition = to;
            adapter.notifyDataSetChanged();
            listView.invalidateViews();

            return to;
        }

        /**
         * Syncs channels, clears the drag marker and disables sorting until an item reports a new
         * sort start.
         */
        @Override
        public boolean onDrop(int from, int to)
        {
            moveInAllChannels();
            dragPosition = -1;
            listView.invalidateViews();
            
            listView.setSortable(false);
            return super.onDrop(from, to);
        }

        // applies the last move of the displayed list to the full channel list
        private void moveInAllChannels()
        {
            // Both items are located by equals in channels. The filtered rows can be a subset, so
            // their positions in channels can differ from their display positions.
            int fromPostion = -1;
            int toPostion = -1;
            for (int i = 0; i < channels.size(); i++)
            {
                if(fromItem != null && fromItem.equals(channels.get(i)))
                {
                    fromPostion = i;
                }
                if(toItem != null && toItem.equals(channels.get(i)))
                {
                    toPostion = i;
                }
            }

            // Nothing moves when either item is not in channels or both are the same item.
            if(fromPostion == -1 || toPostion == -1 || fromPostion == toPostion)
            {
                return;
            }

            // Applies the same rotation as onDragging. For example, channels [A,B,C,D,E] with a
            // search showing [B,D]: dropping B on D moves B from 1 to 3, giving [A,C,D,B,E].
            if (fromPostion < toPostion)
            {
                ChannelOptionsItem temp = channels.get(fromPostion);
                for (int i = fromPostion; i < toPostion; i++)
                {
                    ChannelOptionsItem channelOptionsItem = channels.get(i + 1);
                    channels.set(i, channelOptionsItem);
                }
                channels.set(toPostion, temp);
            }
            else if (fromPostion > toPostion)
            {
                ChannelOptionsItem temp = channels.get(fromPostion);
                for (int i = fromPostion; i > toPostion; i--)
                {
                    ChannelOptionsItem channelOptionsItem = channels.get(i - 1);
                    channels.set(i, channelOptionsItem);
                }
                channels.set(toPostion, temp);
            }
        }
    }

    /**
     * Lets the host keep the selected type across reloads. loadChannels reads the value and then
     * clears it, and the spinner writes every new selection to it.
     */
    public interface BroadcastingTypeStateListener
    {
         String getBroadcastingType();
         void setBroadcastingType(String type);
    }

    /**
     * Handles the clear-favorites confirmation. It holds the activity only through a weak
     * reference, so the listener does not keep the activity from being collected.
     */
    private static class ClearFavoritesDialogListener implements DialogInterface.OnClickListener
    {
        private WeakReference<Activity> hostActivityRef;

        public ClearFavoritesDialogListener(Activity hostActivity)
        {
            hostActivityRef = new WeakReference<Activity>(hostActivity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            Activity dialogHost = hostActivityRef.get();
            if (dialogHost == null)
            {
                return;
            }

            // Finds the layout by its fixed id in the host activity. The view with that id must be
            // a ChannelSettingsLayout, or the cast throws ClassCastException.
            View rootView = dialogHost.findViewById(R.id.channel_settings_addchannel_layout);
            if (rootView != null)
            {
                ((ChannelSettingsLayout)rootView).clearAllFavorites();
            }
        }
    }

}
