/*
 * Shows the programs of a single channel, identified by arguments set through newInstance, as a
 * list with a loading indicator. Each time the fragment resumes, and on the refresh menu item,
 * requestProgramData asks a lazily created ChannelLoader for the channel's programs, and the
 * results go to the ProgramListener. Tapping a row builds a ProgramDetailDataHolder from the
 * EpgProgram and opens the detail screen. The BACK key pops the back stack and switches the
 * talkback mode back to CHANNEL. Toolbar navigation is taken over between onResume and onPause,
 * and a talkback receiver is registered between onStart and onStop.
 */
package com.draratro.tvsideview.functions.epg.talkback;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.like.LikeInfoManager;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.epg.BaseEpgFragment;
import com.draratro.tvsideview.functions.epg.RootEpgFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.data.like.LikeInfo;
import com.draratro.txp.data.program.EpgProgram;

import java.util.List;

import app.support.EpgProgramLoader.ProgramQuery;
import detail.DetailActionLogger;
import detail.DetailNavigator;

public class TalkBackEpgProgramFragment extends BaseEpgFragment
implements View.OnKeyListener, AdapterView.OnItemClickListener {

    static final String TAG = TalkBackEpgProgramFragment.class.getSimpleName();

    /**
     * Argument keys shared by newInstance, which writes them, and loadArguments, which reads them
     * back; the two must stay in step.
     */
    private static final String CHANNEL_ID_KEY = "channel_id";

    private static final String CHANNEL_NAME_KEY = "channel_name";

    private static final String CHANNEL_PLAYABLE_KEY = "channel_playable";

    private static final String CHANNEL_SIGNAL_KEY = "channel_signal";

    private String channelId;

    private String channelName;

    boolean channelPlayable;

    private String channelSignal;

    ProgramQuery programQuery;

    ListView programList;

    /**
     * While this is false, onResume replaces the channel title with the loading text.
     */
    boolean dataLoaded;

    boolean autoUpdate = true;

    /**
     * Created together with the fragment and attached to the ChannelLoader once, when
     * requestProgramData first builds the loader.
     */
    private ProgramListener listener = new ProgramListenerImpl(this);

    RelativeLayout progressBarLayout;

    private ChannelLoader channelLoader;

    /**
     * Callback through which the loader hands back the list of programs it loaded for the
     * requested channel.
     */
    interface ProgramListener {
        void onProgramsLoaded(List<EpgProgram> programs);
    }

    /**
     * Arguments go into a Bundle rather than fields, so the framework can restore them if it
     * recreates the fragment.
     */
    public static TalkBackEpgProgramFragment newInstance(String channelId, String channelName, boolean channelPlayable, String channelSignal) {
        TalkBackEpgProgramFragment result = new TalkBackEpgProgramFragment();

        Bundle args = new Bundle();
        args.putString(CHANNEL_ID_KEY, channelId);
        args.putString(CHANNEL_NAME_KEY, channelName);
        args.putBoolean(CHANNEL_PLAYABLE_KEY, channelPlayable);
        args.putString(CHANNEL_SIGNAL_KEY, channelSignal);
        result.setArguments(args);

        return result;
    }

    @Override
    public int getLayoutResource() {
        Logger.debug(TAG, "getLayoutId");
        return R.layout.talkback_epg_program_fragment;
    }

    @Override
    public int getNavigationLevel() {
        Logger.debug(TAG, "getLayerLevel");
        return 1;
    }

    @Override
    public String getFunctionId() {
        Logger.debug(TAG, "getFunctionId");
        return super.getFunctionId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Logger.debug(TAG, "onCreate");

        // The fragment must be created through newInstance, because loadArguments reads the
        // arguments bundle with no null check.
        loadArguments();
    }

    private void loadArguments() {
        Bundle args = getArguments();
        channelId = args.getString(CHANNEL_ID_KEY);
        channelName = args.getString(CHANNEL_NAME_KEY);
        channelPlayable = args.getBoolean(CHANNEL_PLAYABLE_KEY);
        channelSignal = args.getString(CHANNEL_SIGNAL_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View view = inflater.inflate(getLayoutResource(), container, false);
        // The key listener only gets BACK events while the root view has focus, so the view is
        // made focusable in touch mode and focus is requested at once.
        view.setOnKeyListener(this);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        setActionBarTitle(channelName);
        ((ToolbarActivity) getActivity()).setAppBarExpanded(true, false);

        progressBarLayout = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
        TextView progressstatusMessage = (TextView) progressBarLayout.findViewById(com.draratro.beamly.R.id.message_status);
        progressstatusMessage.setText(com.draratro.beamly.R.string.IDMR_TEXT_LOADING);
        progressstatusMessage.setTextColor(getResources().getColor(com.draratro.beamly.R.color.ui_common_color_b2));
        progressBarLayout.setVisibility(View.VISIBLE);

        programList = (ListView) view.findViewById(R.id.talkback_program_list);
        programList.setOnItemClickListener(this);

        ActionLogManager.getInstance().reportScreenView(ScreenID.FEATURE_PROGRAMGUIDE, null);

        return view;
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart");
        super.onStart();
        // Paired with unregisterTalkBackReceiver in onStop, so the receiver is active only while
        // the fragment is started.
        registerTalkBackReceiver(this);
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();

        // While resumed, toolbar navigation goes to NavigationClickListener instead of the
        // default; onPause undoes this.
        setNavigationEnabled(false);
        ((LauncherActivity) getActivity()).getToolbar().setNavigationOnClickListener(new NavigationClickListener(this));

        // The intent extras are cleared before popping so that the improved-EPG launch check does
        // not fire again on a later resume.
        if (isLaunchedFromImprovedEpg()) {
            getActivity().getIntent().replaceExtras((Bundle) null);
            popBackStack();
        } else {
            // The title is set twice: first to the channel text, then overridden with the loading
            // text if no data has loaded yet.
            requestProgramData();
            setActionBarTitle(getString(com.draratro.beamly.R.string.IDMR_TEXT_PROGRAMGUIDE_PGLIST_TALKBACK, channelName));
            if (!dataLoaded) {
                setActionBarTitle(getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_LOADING));
            }
        }
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");
        super.onPause();
        // Mirrors onResume: navigation is re-enabled and the activity's own navigation click
        // handling is restored.
        setNavigationEnabled(true);
        ((LauncherActivity) getActivity()).getToolbar().setNavigationOnClickListener(null);
        ((LauncherActivity) getActivity()).setupNavigationClick();
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "onStop");
        unregisterTalkBackReceiver();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        buildOptionsMenu(menu, inflater);
    }

    @Override
    public void buildOptionsMenu(Menu menu, MenuInflater inflater) {
        // getResources needs an attached fragment, so the menu is built only while the fragment is
        // added.
        if (isAdded()) {

            Logger.debug(TAG, "createOptionsMenu");

            // Sort orders come from integer resources: top picks use the small order, and search,
            // refresh and channel settings use the remote order plus 1, 2 and 4.
            MenuItem menuNetflix = menu.add(Menu.NONE, R.id.menu_id_toppicks, getResources().getInteger(R.integer.menu_order_small),
                    com.draratro.beamly.R.string.IDMR_TEXT_TOPPICKS);
            menuNetflix.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuNetflix.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_toppicks);

            MenuItem menuCss = menu.add(Menu.NONE, R.id.menu_id_css, getResources().getInteger(R.integer.menu_order_remote) + 1,
                    com.draratro.beamly.R.string.IDMR_TEXT_TOOLBAR_FUNC_CSS);
            menuCss.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuCss.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_search);

            menu.add(Menu.NONE, R.id.menu_id_refresh, getResources().getInteger(R.integer.menu_order_remote) + 2,
                    com.draratro.beamly.R.string.IDMR_TEXT_UPDATE);

            menu.add(Menu.NONE, R.id.menu_id_channel_settings, getResources().getInteger(R.integer.menu_order_remote) + 4,
                    com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_CHANNEL_PROGRAMGUIDE);
        }
    }

    @Override
    public void refreshPrograms() {
        // not used here
    }

    /**
     * Re-requests the data through the same path as the refresh menu item.
     */
    @Override
    public void showPrograms() {
        Logger.debug(TAG, "autoUpdateList");
        requestProgramData();
    }

    /**
     * Only resets the title to the channel text; the loaded list is left as it is.
     */
    @Override
    public void clearPrograms() {
        Logger.debug(TAG, "closeDrawerMenu");
        setActionBarTitle(getString(com.draratro.beamly.R.string.IDMR_TEXT_PROGRAMGUIDE_PGLIST_TALKBACK, channelName));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.debug(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.menu_id_toppicks:
                openTopPicks();
                break;
            case R.id.menu_id_css:
                openCssSettings();
                break;
            case R.id.menu_id_refresh:
                requestProgramData();
                break;
            case R.id.menu_id_channel_settings:
                openChannelListSettings();
                break;
            default:
                break;
        }
        // Returns true for every item, unknown IDs included, so no other handler sees these
        // selections.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView) parent;
        // Rows of the list adapter are expected to be EpgProgram instances.
        EpgProgram selected = (EpgProgram) listView.getItemAtPosition(position);
        Logger.debug(TAG, "onItemClick : " + selected.toString());

        openProgram(selected);

    }

    private void requestProgramData() {
        Logger.debug(TAG, "requestProgramData");
        // The loader is built once and reused, so repeated resumes and refreshes do not attach the
        // listener again.
        if (channelLoader == null) {
            channelLoader = new ChannelLoader(getContext());
            channelLoader.setListener(listener);
        }
        channelLoader.request(channelId, channelSignal);
    }

    /**
     * launch the selected program.
     */
    private void openProgram(EpgProgram selected) {

        if (selected != null) {

            EpgChannel channel = selected.getChannel();

            // The start time is converted to the date format that ParceAiring takes, and the
            // duration is cast to int, which drops any part beyond the int range.
            String date = DateTimeUtils.convertToCsxDateFormat(selected.getStartTime());
            ParceAiring airing = new ParceAiring(date, (int) selected.getDuration(), channel.getChannelId(), channel.getSignal());
            ProgramDetailDataHolder params = new ProgramDetailDataHolder(selected.getProgramId(), selected.getTitle(), selected.getListing(), airing);
            params.channelSignal = channel.getSignal();
            params.channelNum = channel.getChannelNum();

            // The image URL is copied only when present, so the holder keeps its own default
            // otherwise.
            if (selected.getImageUrl() != null) {
                params.imageUrl = selected.getImageUrl();
            }

            // The like count is set only when LikeInfoManager already holds info for this program
            // ID.
            LikeInfo lInfo = LikeInfoManager.getInstance().getLikeInfo(selected.getProgramId());
            if (lInfo != null) {
                params.likeCount = lInfo.getCount();
            }

            params.categoryL1 = selected.getProgramCategoryType().name();
            // The detail screen opens first, and then the view is logged with the EPG service and
            // execute type.
            DetailNavigator.showProgramDetail(getContext(), params, ActionLogUtil.Placement.SPECIAL_CONTENT);
            DetailActionLogger.logDetail(getContext(), params.programId, DetailConfig.Service.EPG, null, ExecuteType.epg);

        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only BACK is consumed; every other key returns false so normal handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popBackStack();
            return true;
        } else {
            return false;
        }
    }

    public void popBackStack() {
        Logger.debug(TAG, "popBackStack");
        FragmentManager fm = getFragmentManager();
        // With an empty back stack nothing happens, and the talkback mode stays unchanged;
        // otherwise the mode is set to CHANNEL before the pop.
        if (fm.getBackStackEntryCount() > 0) {
            setTalkBackMode(RootEpgFragment.TalkBackEpgMode.CHANNEL);
            fm.popBackStack();
        }
    }
}
