/*
 * Hosts the program guide grid. It binds an EpgSurfaceView and its EpgEngine, a date strip, a now
 * button, a now-watching bar and, for Japanese sources, a broadcast-type spinner, then keeps the
 * grid in step with the clock, channel syncs and the last controlled TV. Lifecycle callbacks set
 * this up in order: onCreateView binds views and registers the sync and time-zone receivers,
 * onStart registers the EPG change receiver, schedules one-minute alarms and subscribes to device
 * events, and onResume sets the engine's times and loads channels. onPause, onStop and releaseView
 * undo those steps. The engine, the date strip, the scalar client and the receivers call back
 * through listener objects, most of which hold the fragment by WeakReference so they can check
 * whether it is still there.
 */
package app.epg2;

import com.draratro.tvsideview.R;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import app.model.ProgramDetail;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.sync.SyncManager;
import app.remoteui.RemoteUiFactory;
import app.support.EpgPrefs;
import app.remote.clients.ClientFactory;
import app.remote.clients.ConnectableClient;
import app.remote.clients.ScalarCallback;
import app.epg.paint.EpgSurfaceView;
import com.draratro.tvsideview.functions.epg.BaseEpgFragment;
import app.epg.paint.Channel2;
import app.epg.paint.FloatRect;
import app.epg.paint.ProgramGroup;
import app.epg.paint.ProgramItem;
import channelsettings.ChannelRegionUtils;
import devicecontrol.ChannelTuner;
import devicecontrol.RemoteErrorHandler;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.CoachMarksHelper;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.epg.parts.EpgDateContainer;
import com.draratro.tvsideview.functions.epg.parts.NowWatchingBar;
import com.draratro.tvsideview.functions.epg.view.LayoutInfo;
import com.draratro.tvsideview.ui.sequence.SelectDeviceSequence;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.util.DeviceRecordFilters;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.notification.PopularProgramNotificationBroadcastReceiver;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.NetworkType;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.CalendarUtil;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.util.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class ImprovedEpgFragment extends BaseEpgFragment {
	
    private static final String TAG = "i";
    
    /**
     * Remembers the last controlled TV under type key 1. subscribeDeviceEvents and
     * DeviceEventListener read it to pick the TV the status timer follows, and a channel tap
     * writes it after tuning.
     */
    private LastControlDeviceStore mTuneController;
    /**
     * In-process EPG_CHANGE filter. onCreateView registers mSyncReceiver on it through
     * LocalBroadcastManager, and releaseView unregisters it.
     */
    private final IntentFilter mChangeFilter = new IntentFilter("com.draratro.local.broadcast.action.EPG_CHANGE");
    /**
     * This instance is replaced with a new one in every onStart before it is registered on the
     * activity. onStop unregisters it.
     */
    private BroadcastReceiver mEpgChangeReceiver = new EpgChangeReceiver(this);
	
    /**
     * The refresh item kept from buildOptionsMenu. A non-null action view on it means the refresh
     * icon is spinning, and clearRefreshAction reports that to decide whether an error toast is
     * shown.
     */
    private MenuItem mRefreshMenu;
    /**
     * Chosen in bindEpgSurface from one of two layout ids, depending on whether the EPG source is
     * Japanese. releaseEpgEngine sets it to null.
     */
    private EpgSurfaceView mEpgSurfaceView;
    /**
     * The engine owned by the current surface view. It is nulled in releaseEpgEngine, and
     * showPrograms and refreshPrograms check for null before using it.
     */
    private EpgEngine mEpgEngine;
    private NowWatchingBar mNowWatchingBar;
    private EpgDateContainer mDateContainer;
    /**
     * Scalar client started by startRefreshTimer. stopRefreshTimer stops it and sets it to null,
     * so the next start creates a client for whichever device is then current.
     */
    private ConnectableClient mScalarHandler;
    /**
     * UUID of the TV whose status the timer follows. stopRefreshTimer leaves it set; only
     * startRefreshTimer changes it, when a different uuid arrives.
     */
    private String mCurrentDeviceId;
    /**
     * Built in onCreateView, where the activity is known, and registered on the application
     * context for TIMEZONE_CHANGED. releaseView unregisters it through mContext.
     */
    private BroadcastReceiver mRefreshReceiver;
    /**
     * Application context taken in onCreateView and cleared in releaseView after the receivers are
     * unregistered. While it is null, applyNetworkType saves nothing.
     */
    private Context mContext;
    /**
     * Root of the inflated layout. setupDateContainer runs against it again in the four o'clock
     * minute and on a time zone refresh, and onConfigurationChanged replaces it with the new
     * layout.
     */
    private View mContentView;
    private Animation mRotationAnimation;
    /**
     * Set in onCreateView and after a full channel sync, so the next onChannelsLoaded scrolls to
     * the selected date once and clears it. A rotation clears it so the saved scroll is kept.
     */
    private boolean mForceRefresh = false;
    /**
     * Channel column width in pixels, read in onAttach. EpgScrollRunnable compares it with the
     * width after a rotation to rescale horizontal scroll, then stores the new width.
     */
    private float mChannelBarWidth;
    
    /**
     * Holds only TIMEZONE_CHANGED. Its only use is registering mRefreshReceiver.
     */
    private final IntentFilter timeChangeIntentFilter = new IntentFilter("android.intent.action.TIMEZONE_CHANGED");
    /**
     * Added to the application's DeviceStateController in subscribeDeviceEvents and removed in
     * onPause.
     */
    private DeviceEventListener mDeviceEventListener = new DeviceEventListener(this);
    /**
     * Registered from onCreate, before any views exist, and removed in onDestroy, so it can fire
     * while the date strip or engine is null and must return then. On a clock or time zone change
     * it rebuilds the date list and scrolls the grid to the current date index.
     */
    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (mDateContainer == null || mEpgEngine == null) {
                return;
            }
            if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                getLogTag();
                mDateContainer.populateDates();
                mEpgEngine.scrollToTime(mDateContainer.getCurrentDateIndex());
            }
        }
    };
    
    /**
     * Attached to the engine in bindEpgSurface and detached in releaseEpgEngine. Only
     * onEpgResponse, onChannelsLoaded and onDateOffsetChanged do any work; the draw, scroll, zoom
     * and load-start hooks are empty.
     */
    private final EpgEngine.Listener mEpgEngineListener = new EpgEngine.Listener() {
        
        @Override
        public void onDrawBackground(Canvas canvas) {
            // Nothing yet
        }

        @Override
        public void onLoadStarted() {
            // Nothing yet
        }

        @Override
        public void onDrawChannelHighlight(Canvas canvas, FloatRect epgRect, String channelId) {
            // Nothing yet
        }

        @Override
        public void onDrawProgramHighlight(Canvas canvas, FloatRect epgRect, String programId) {
            // Nothing yet
        }
        
        @Override
        public void onEpgResponse(final EpgResponse epgResponse) {
            // A detached fragment drops the response. Otherwise the menu and toast work is posted
            // through runOnUiThread, so it runs on the UI thread whatever thread delivers the
            // response.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An error is toasted only when a spinning refresh icon was cleared, which
                    // happens after a user-started refresh. For example, a tapped refresh that
                    // fails gives didClear true and a toast, but a failed load from onResume has
                    // no icon and shows nothing.
                    boolean didClear = clearRefreshAction();
                    if (EpgResponse.EpgResponseCode.Success != epgResponse.getResponseCode() && didClear) {
                        Context context = activity.getApplicationContext();
                        ToastUtil.showToast(context, ErrorMessages.getEpgErrorMessage(context, epgResponse.getResponseCode()), Toast.LENGTH_SHORT);
                    }
                }
            });
        }

        @Override
        public void onDrawProgramGroups(Canvas canvas, List<ProgramGroup> programGroups, FloatRect epgRect, float zoom, float scrollY, long time) {
            // Nothing yet
        }

        @Override
        public void onScrollStarted() {
            // Nothing yet
        }

        @Override
        public void onChannelsLoaded() {
            getLogTag();
            // Only the first channel load after view creation or a full sync jumps to the selected
            // date. Later loads keep the user's scroll position.
            if (mForceRefresh) {
                mEpgEngine.scrollToTime(mDateContainer.getCurrentDateIndex());
                mForceRefresh = false;
            }
        }

        @Override
        public void onDrawChannels(Canvas canvas, List<Channel2> channels, FloatRect epgRect, float scrollX, float scrollY, LayoutInfo layout) {
            // Nothing yet
        }

        @Override
        public void onScrollFinished() {
            // Nothing yet
        }

        @Override
        public void onDateOffsetChanged(int offset) {
            // The engine reports a change of date offset, and moveDateIndex shifts the strip's
            // selected index by that many days on the UI thread.
            moveDateIndex(offset);
        }

        @Override
        public void onDrawPrograms(Canvas canvas, List<ProgramItem> programItems, FloatRect epgRect, float zoom, float scrollX, LayoutInfo layout, long time) {
            // Nothing yet
        }

        @Override
        public void onZoomStarted() {
            // Nothing yet
        }

        @Override
        public void onZoomFinished() {
            // Nothing yet
        }
    };
    
    public ImprovedEpgFragment() {
        super();
    }
    
    @Override
    public int getLayoutResource() {
        return R.layout.fragment_epg;
    }
    
    @Override
    public void navigateToRoot() {
        // Called from onPause, so the support action bar is shown again when the user leaves this
        // screen.
        if (getActivity() != null) {
            final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }
    
    @Override
    public void onPageSelected() {
        // Nothing yet
    }
    
    @Override
    public String getFunctionId() {
        return super.getFunctionId();
    }
    
    /**
     * Undoes onCreateView. It unregisters the two receivers registered there, stops the status
     * timer, releases the engine and surface, and drops view references so late callbacks find
     * nulls.
     */
    @Override
    public void releaseView(View view) {
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSyncReceiver);
            mContext.unregisterReceiver(mRefreshReceiver);
        }
        // stopRefreshTimer ignores a null id. With no device it leaves any client as it is.
        stopRefreshTimer(mCurrentDeviceId);
        releaseEpgEngine();
        mContext = null;
        if (mNowWatchingBar != null) {
            mNowWatchingBar.setVisibility(View.GONE);
            mNowWatchingBar = null;
        }
        mDateContainer = null;
        mContentView = null;
        super.releaseView(view);
    }
    
    /**
     * The grid is reloaded only when request 101 returns extras whose epgGenreColorResultKey is
     * 12. Any other result leaves the colors as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.getInt("epgGenreColorResultKey") == 12) {
                    onGenreColorChanged();
                }
            }
        }

    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read at attach as the baseline that EpgScrollRunnable compares with the width under the
        // new configuration after a rotation.
        mChannelBarWidth = getResources().getDimension(R.dimen.epg_channel_width);
    }
    
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        
        // Only a real orientation change rebuilds the layout. When the stored rotation already
        // matches, other configuration changes keep the current views.
        if (getRotation2() == config.orientation) {
            return;
        }
        
        setRotation(config.orientation);
        
        // The pause and resume steps run around the view swap. Clearing mForceRefresh afterwards
        // stops the reload from jumping to the selected date, so the restored scroll below is not
        // overridden.
        onPause();
        mForceRefresh = false;
        
        // Keep the scroll position and zoom for the new surface
        float scrollX = mEpgSurfaceView.getEpgEngine().getScrollPosition().x;
        float scrollY = mEpgSurfaceView.getEpgEngine().getScrollPosition().y;
        float zoom = mEpgSurfaceView.getEpgEngine().getLayoutInfo().getZoomLevel();
        
        // contentView is the base class container. The old layout is removed and the layout
        // resource is inflated again, so resources for the new orientation apply.
        contentView.removeAllViews();

        LayoutInflater inflator = getActivity().getLayoutInflater();
        View newContentView = inflator.inflate(getLayoutResource(), null);
        mContentView = newContentView;
        contentView.addView(newContentView);

        // bindViews releases the old engine before binding the new surface, so scroll and zoom had
        // to be read from the old engine above.
        bindViews(newContentView);
        onResume();
        // onResume does not resubscribe. This call restarts the status timer for the last
        // controlled TV and adds again the device listener that onPause removed.
        subscribeDeviceEvents();

        // Posted to the new surface's queue, so the restore runs after the current pass instead of
        // during the view swap. The runnable converts the old scroll to unzoomed units before
        // dragging.
        mEpgSurfaceView.post(new EpgScrollRunnable(this, scrollX, scrollY, zoom));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu callbacks; the items themselves are added in buildOptionsMenu.
        setHasOptionsMenu(true);

        // ブロードキャストを登録
        registerTimeReceiver();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        mContext = getActivity().getApplicationContext();
        setActionBarTitle("");

        // Created per view. DeviceEventListener, subscribeDeviceEvents and the channel tap path
        // all read or write through this instance.
        mTuneController = new LastControlDeviceStore(mContext);

        bindViews(view);
        
        mContentView = view;
        
        // Makes the first onChannelsLoaded after creation scroll the grid to the selected date.
        mForceRefresh = true;
        // Loaded once per view. startRefreshAnimation runs it on the refresh item's action view.
        mRotationAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_loading);
        
        // Add epg change alarm broadcast
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mSyncReceiver, mChangeFilter);
        
        // Refresh the EPG on time zone changes (the receiver is made here, where the activity it
        // runs its reload on is known)
        mRefreshReceiver = new EpgRefreshReceiver(getActivity(), this);
        // Registered on the application context, so releaseView must unregister it with mContext
        // before clearing that field.
        mContext.registerReceiver(mRefreshReceiver, timeChangeIntentFilter);

        // Stores the starting orientation so onConfigurationChanged can tell a real rotation from
        // other changes.
        setRotation(getActivity().getResources().getConfiguration().orientation);
        ActionLogManager.getInstance().reportScreenView(ScreenID.FEATURE_PROGRAMGUIDE, null);
        return view;
    }

    /**
     * Called from onCreate, so timeChangeReceiver lives from creation to onDestroy, apart from the
     * view lifecycle. getContext needs the fragment to be attached at that point.
     */
    private void registerTimeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        getContext().registerReceiver(timeChangeReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // ブロードキャストを解除
        getContext().unregisterReceiver(timeChangeReceiver);
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch, including unknown ids, returns true, so the selection is always reported
        // as handled.
        switch (item.getItemId()) {
            case R.id.option_menu_refresh:
                // Refresh drops queued loads before reloading channels, fetches timer lists again
                // and spins the icon until onEpgResponse clears it.
                mEpgEngine.cancelPendingLoads();
                mEpgEngine.updateChannels(getNetworkType());
                updateTimerList();
                startRefreshAnimation();
                break;
            case R.id.improved_option_menu_search:
                ActionLogManager.getInstance().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_EPG, ActionLogUtil.ButtonId.CROSS_SERVICE_SEARCH_ICON);
                openCssSettings();
                break;
            case R.id.improved_option_menu_top_picks:
                ActionLogManager.getInstance().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_EPG, ActionLogUtil.ButtonId.TOPPICKS_ICON);
                openTopPicks();
                break;
            case R.id.improved_option_menu_genre_color:
                ActionLogManager.getInstance().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_MENU_ON_EPG, ActionLogUtil.ButtonId.GENRE_COLOR_SET);
                openGenreColorSettings();
                break;
            case R.id.improved_option_menu_channel_setting:
                ActionLogManager.getInstance().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_MENU_ON_EPG, ActionLogUtil.ButtonId.CHANNEL_SETTING);
                openChannelListSettings();
                break;
            default:
                break;
        }
        return true;
    }
    
    @Override
    public void propagateToChild(boolean isDefaultOrientation) {
        // Nothing is done before a surface is bound. requestLayout follows the media-overlay
        // z-order change so the surface is laid out again with it.
        if (mEpgSurfaceView == null) {
            return;
        }

        mEpgSurfaceView.setZOrderMediaOverlay(isDefaultOrientation);
        mEpgSurfaceView.requestLayout();
    }
    
    /**
     * The date strip is bound before the surface, so mDateContainer is already set when the engine
     * is started and its listener begins to fire.
     */
    private void bindViews(View view) {
        mNowWatchingBar = view.findViewById(R.id.epg_now_watching_bar);
        
        bindNowButton(view);
        setupDateContainer(view);
        bindEpgSurface(view);
        bindChannelTypeSpinner(view);
    }
    
    @Override
    public void buildOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Returns while detached, because getResources throws when the fragment is not attached.
        if (!isAdded()) { return; }
        MenuItem item;
        final int groupId = 0;
        // Items are ordered relative to this resource base. Only the refresh item is kept, for the
        // spinning icon.
        final int order = getResources().getInteger(R.integer.epg_view_menu_base_order);
        
        item = menu.add(groupId, R.id.option_menu_refresh,
                order + 2,
                R.string.ALC_EPG_0014);
        mRefreshMenu = item;

        item = menu.add(groupId, R.id.improved_option_menu_genre_color,
                order + 3,
                R.string.IDMR_TEXT_COLOR_SELECT);
        
        item = menu.add(groupId, R.id.improved_option_menu_channel_setting,
                order + 4,
                R.string.IDMP_TXT_BODY_CHANNEL_SETTINGS_1);
    }

    /** Loads the channels and programs of the chosen broadcast type again. */
    @Override
    public void showPrograms() {
        if (mEpgEngine != null) {
            mEpgEngine.updateChannelsAndPrograms(getNetworkType(), false);
        }
    }

    /** Drops the pending program loads and reloads the channels, as the refresh menu item does. */
    @Override
    public void refreshPrograms() {
        if (mEpgEngine != null) {
            mEpgEngine.cancelPendingLoads();
            mEpgEngine.updateChannels(getNetworkType());
        }
    }

    /** The grid keeps its programs when the side menu closes; only the title set in onCreateView is restored. */
    @Override
    public void clearPrograms() {
        setActionBarTitle("");
    }

    @Override
    public void cancelRefreshAnimation() {
        // Same clearing as clearRefreshAction, without reporting whether anything was spinning.
        if (mRefreshMenu != null && mRefreshMenu.getActionView() != null) {
            mRefreshMenu.getActionView().clearAnimation();
            mRefreshMenu.setActionView(null);
        }
    }

    /**
     * The spinner is shown only for Japanese sources. typeCodes and labels are parallel lists, so
     * a spinner position indexes both; for example, position 2 is the CS label and the code CS.
     */
    private void bindChannelTypeSpinner(View view) {
        final LinearLayout spinnerContainer = view.findViewById(R.id.epg_channel_type);
        
        if (!EpgPrefs.isSourceJp(getActivity())) {
            spinnerContainer.setVisibility(View.GONE);
            return;
        }

        spinnerContainer.setVisibility(View.VISIBLE);
        
        final Spinner spinner = view.findViewById(R.id.epg_channel_type_spinner);
        final Resources res = getResources();

        final List<String> typeCodes = new ArrayList<>();
        typeCodes.add("TERR");
        typeCodes.add("BS");
        typeCodes.add("CS");
        typeCodes.add("BS4K");

        final List<String> labels = new ArrayList<>();
        labels.add(res.getString(R.string.IDMR_TEXT_BROADCASTING_TYPE_TERR));
        labels.add(res.getString(R.string.IDMR_TEXT_BROADCASTING_TYPE_BS));
        labels.add(res.getString(R.string.IDMR_TEXT_BROADCASTING_TYPE_CS));
        labels.add(res.getString(R.string.IDMR_TEXT_BROADCASTING_TYPE_BS4K));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_epg_parts_content_outer);
        spinnerAdapter.setDropDownViewResource(R.layout.epg_channel_type_spinner_item);
        for (String label : labels) {
            spinnerAdapter.add(label);
        }

        spinner.setAdapter(spinnerAdapter);
        // Starting unfocusable is a marker. The listener treats the first selection event as setup
        // and only turns focus on.
        spinner.setFocusable(false);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, final long id) {
                // The first selection event only makes the spinner focusable
                if (!spinner.isFocusable()) {
                    spinner.setFocusable(true);
                    return;
                }

                // A real choice is reached only once the spinner is focusable, either after the
                // first event or when preselection below set focus.
                spinner.setSelection(position);
                
                if (getActivity() == null) {
                    return;
                }
                
                // The code maps to a NetworkType that applyNetworkType saves to preferences before
                // the engine reloads channels and programs for getNetworkType(), here with true as
                // the second flag, unlike showPrograms.
                final String category = typeCodes.get(position);
                final NetworkType networkType = ChannelTypeMapper.nameToNetworkType(category);
                applyNetworkType(networkType);
                if (mEpgEngine != null) {
                    mEpgEngine.updateChannelsAndPrograms(getNetworkType(), true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        // Preselects the saved type. Setting focus first makes the posted selection count as a
        // real choice and reload. For example, saved code BS gives position 1, and a code missing
        // from typeCodes gives -1, which falls back to 0. With a null code the spinner stays
        // unfocusable.
        final String channelCode = ChannelTypeMapper.toChannelCode(getNetworkType());
        if (channelCode != null) {
            final int startPosition = typeCodes.indexOf(channelCode);
            spinner.setFocusable(true);
            spinner.post(new Runnable() {
                @Override
                public void run() {
                    spinner.setSelection(startPosition < 0 ? 0 : startPosition);
                }
            });
        }

    }
    
    public static String getLogTag() {
        return TAG;
    }

    /**
     * Both alarms repeat every 60 * 1000 ms, one minute, from RTC time 0. That time is already
     * past, so the first one fires at once, and RTC alarms do not wake the device. An
     * IllegalStateException from setRepeating is ignored.
     */
    private static void scheduleAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        try {
            alarmManager.setRepeating(AlarmManager.RTC, 0, 60 * 1000, createEpgChangeIntent(context));
            alarmManager.setRepeating(AlarmManager.RTC, 0, 60 * 1000, createPopularProgramIntent(context));
        } catch (IllegalStateException e) {
            // Ignored
        }
    }
    
    /**
     * Targets this package with EPG_CHANGE and change key 4, which EpgChangeReceiver treats as a
     * clock tick. onStop builds the same intent again to cancel the alarm, matching on action,
     * package and request code 0.
     */
    private static PendingIntent createEpgChangeIntent(Context context) {
        Intent intent = new Intent("com.draratro.local.broadcast.action.EPG_CHANGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.draratro.local.broadcast.action.EPG_CHANGE_KEY", 4);
        return PendingIntent.getBroadcast(context, 0, intent, AndroidCompatUtil.withMutableFlag(0));
    }

    /**
     * An explicit intent to PopularProgramNotificationBroadcastReceiver with the same action and
     * key. Its component makes it a different PendingIntent from the EPG change one, so the two
     * alarms do not replace each other.
     */
    private static PendingIntent createPopularProgramIntent(Context context) {
        Intent intent = new Intent(context, PopularProgramNotificationBroadcastReceiver.class);
        intent.setAction("com.draratro.local.broadcast.action.EPG_CHANGE");
        intent.putExtra("com.draratro.local.broadcast.action.EPG_CHANGE_KEY", 4);
        return PendingIntent.getBroadcast(context, 0, intent, AndroidCompatUtil.withMutableFlag(0));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The device listener is removed, the refresh icon is cleared and any fling is stopped, so
        // nothing keeps running for this screen while paused.
        TvSideView application = (TvSideView)getActivity().getApplicationContext();
        
        application.getDeviceStateController().removeListener(mDeviceEventListener);
        clearRefreshAction();
        resetEpgSurface();
        navigateToRoot();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Nothing below runs until bindViews has set the surface.
        if (mEpgSurfaceView == null) {
            return; 
        }
        mEpgSurfaceView.setZOrderOnTop(false);
        mEpgSurfaceView.requestLayout();
        
        // The selected time becomes now and the base time comes from computeUtcHourMillis. Both
        // are set before updateChannels starts the load.
        mEpgEngine.setSelectedTime(System.currentTimeMillis());
        mEpgEngine.setBaseTime(computeUtcHourMillis());
        mEpgEngine.updateChannels(getNetworkType());
        updateTimerList();
        mNowWatchingBar.setVisibility(View.GONE);

        // On phones in landscape the toolbar scrolls away with the content and comes back on any
        // upward scroll. In all other cases flags stay 0 and the toolbar is pinned.
        int flags = 0;
        if (ScreenUtil.isPhoneScreen(getActivity())) {
            setFullScreenMode(true);
            flags = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS : flags;
        }
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams)((ToolbarActivity) getActivity()).getToolbar().getLayoutParams();
        p.setScrollFlags(flags);
     
        // Show the coach marks on the next message loop
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showCoachMarks();
            }
        });
        

        if (isCreated()) {
            setCreated(false);
        }
    }
    
    /**
     *  ヘッダー全画面表示・非表示設定
     *
     *  @param  isFullScreen true:全画面表示、false:ヘッダー表示
     */
    private void setFullScreenMode(boolean isFullScreen) {
        if (getActivity() != null && getActivity() instanceof ToolbarActivity) {
            // In portrait the argument is forced to true, so a swipe down only changes the app bar
            // in landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isFullScreen = true;
            }
            ((ToolbarActivity) getActivity()).setAppBarExpanded(isFullScreen, false);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is created on every start and registered on the activity. From API 33 it
        // is registered as not exported, so other apps cannot send to it.
        mEpgChangeReceiver = new EpgChangeReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.local.broadcast.action.EPG_CHANGE");
        filter.addAction("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED");
        if (AndroidCompatUtil.isApi33OrLater()) {
            requireActivity().registerReceiver(mEpgChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(mEpgChangeReceiver, filter);
        }
        /** アップデート更新イベントブロードキャストのセットアップ. */
        scheduleAlarms(requireActivity().getApplicationContext());

        // Starts the status timer for the last controlled TV and listens for device events.
        // onPause removes the listener again.
        subscribeDeviceEvents();
    }

    @Override
    public void onStop() {
        // Unregisters the receiver from onStart and cancels the EPG change alarm by building its
        // PendingIntent again. The status timer is stopped when a device was being followed.
        getActivity().unregisterReceiver(mEpgChangeReceiver);
        ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE))
                .cancel(createEpgChangeIntent(getActivity().getApplicationContext()));
        if (mCurrentDeviceId != null) {
            stopRefreshTimer(mCurrentDeviceId);
        }
        super.onStop();
    }

    /**
     * Handles broadcasts registered on the activity. ALL_CHANNELS_SYNCED is forwarded to
     * mSyncReceiver, and EPG_CHANGE with key 4, the one-minute alarm, advances the clock. It does
     * nothing while the fragment is gone, has no surface or is not visible.
     */
    private static class EpgChangeReceiver extends  BroadcastReceiver {

        private WeakReference<ImprovedEpgFragment> epgFragment;

        EpgChangeReceiver(ImprovedEpgFragment fragment) {
            epgFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ImprovedEpgFragment fragment = epgFragment.get();
            if (fragment == null || fragment.mEpgSurfaceView == null) {
                return;
            }
            if (!fragment.isVisible()) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED".equals(action)) {
                fragment.mSyncReceiver.onReceive(context, intent);
                return;
            }
            // Any action other than the two in the onStart filter throws.
            if (!action.equals("com.draratro.local.broadcast.action.EPG_CHANGE")) {
                throw new IllegalArgumentException("AlarmBroadcastReceiver bad action!!");
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.getInt("com.draratro.local.broadcast.action.EPG_CHANGE_KEY") == 4) {
                getLogTag();
                fragment.updateEpgClock();
            }
        }
    }

    /**
     * Starts the status timer when the initialized device is the last controlled TV, and stops it
     * when the device it follows is updated. Registration, unregistration and service detection
     * are ignored.
     */
    private static class DeviceEventListener implements DeviceStateController.DeviceStateListener {

        private WeakReference<ImprovedEpgFragment> epgFragment;

        DeviceEventListener(ImprovedEpgFragment fragment) {
            epgFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onDeviceInitialized(DeviceRecord record) {
            ImprovedEpgFragment fragment = epgFragment.get();
            if (fragment != null) {
                // Compared with the stored last device, so initializing any other TV leaves the
                // timer alone.
                String uuid = fragment.mTuneController.getLastControlDeviceForType(1);
                if (record.getUuid().equals(uuid)) {
                    getLogTag();
                    fragment.startRefreshTimer(record.getUuid());
                }
            }
        }

        @Override
        public void onDeviceRegistered(DeviceRecord record) {
            // Nothing yet
        }

        @Override
        public void onDeviceUnregistered(String uuid) {
            // Nothing yet
        }

        @Override
        public void onServiceDetected(DeviceRecord serviceId, String oldService, SsdpServiceType currentService) {
            // Nothing yet
        }

        @Override
        public void onDeviceUpdated(DeviceRecord record) {
            ImprovedEpgFragment fragment = epgFragment.get();
            // stopRefreshTimer keeps mCurrentDeviceId, so a later initialization of the same TV
            // starts it again.
            if (fragment != null && record.getUuid().equals(fragment.mCurrentDeviceId)) {
                fragment.stopRefreshTimer(record.getUuid());
            }
        }
    }

    /**
     * Phones in landscape never run the timer, matching ScalarStatusListener, which hides the bar
     * there. A detached fragment stops any running client, and a null uuid stops the current one.
     */
    private void startRefreshTimer(String uuid) {
        if (getActivity() == null
                || (ScreenUtil.isPhoneScreen(getActivity()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            stopRefreshTimer(mCurrentDeviceId);
            return;
        }
        if (uuid == null) {
            if (mCurrentDeviceId != null) {
                stopRefreshTimer(mCurrentDeviceId);
            }
            return;
        }
        /**
         * TV のステータス表示を行うタイマーを開始する
         * 既に別の TV で開始されている場合は切り替える
         */
        if (mCurrentDeviceId == null) {
            mCurrentDeviceId = uuid;
        } else if (mCurrentDeviceId.compareTo(uuid) != 0) {
            stopRefreshTimer(mCurrentDeviceId);
            mCurrentDeviceId = uuid;
        }

        if (mScalarHandler == null) {
            // The factory result is checked before start, so a null client leaves the timer off.
            mScalarHandler = ClientFactory.createScalarHandler(getActivity(), uuid, mScalarListener);
        }
        if (mScalarHandler != null) {
            mScalarHandler.start();
        }
    }

    /**
     * Receives program details from the scalar client. It shows the now-watching bar only when
     * updateFromTuning accepts them and the screen is not a phone in landscape, and hides it
     * otherwise.
     */
    private static class ScalarStatusListener implements ScalarCallback {

        private WeakReference<ImprovedEpgFragment> epgFragment;

        ScalarStatusListener(ImprovedEpgFragment fragment) {
            epgFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onDeviceId(String s) {
            // Nothing yet
        }
        
        @Override
        public void onScalarEvent(ScalarClient scalarClient, ProgramDetail info) {
            ImprovedEpgFragment fragment = epgFragment.get();
            if (fragment == null) {
                return;
            }
            if (fragment.getActivity() != null && fragment.isAdded()) {
                if (fragment.mNowWatchingBar.updateFromTuning(info)) {
                    boolean isPhone = ScreenUtil.isPhoneScreen(fragment.getActivity());
                    if (!isPhone || fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        fragment.mNowWatchingBar.setVisibility(View.VISIBLE);
                    } else {
                        fragment.mNowWatchingBar.setVisibility(View.GONE);
                    }
                } else {
                    fragment.mNowWatchingBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Field initializers run during construction, before any method can call startRefreshTimer, so
     * this is set even though it is declared below its first use.
     */
    private final ScalarCallback mScalarListener = new ScalarStatusListener(this);
    
    /**
     * The uuid only acts as a guard. Null does nothing, and any other value stops whatever client
     * is running and hides the bar, whichever device it served.
     */
    private void stopRefreshTimer(String uuid) {
        if (uuid == null) {
            return;
        }
        
        if (mScalarHandler != null) {
            mScalarHandler.stop();
        }
        mScalarHandler = null;

        if (mNowWatchingBar != null) {
            mNowWatchingBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Registered locally in onCreateView for EPG_CHANGE, and also called directly by
     * EpgChangeReceiver for ALL_CHANNELS_SYNCED. A full sync loads and updates channels and sets
     * mForceRefresh so the next load scrolls to the selected date. EPG_CHANGE with key 1 only
     * reloads channels.
     */
    private static final class ChannelSyncReceiver extends BroadcastReceiver {

        private WeakReference<ImprovedEpgFragment> epgFragment;

        ChannelSyncReceiver(ImprovedEpgFragment fragment) {
            epgFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            getLogTag();
            
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            ImprovedEpgFragment fragment = epgFragment.get();
            if (fragment == null) {
                return;
            }
            if ("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED".equals(action)) {
                // ローカルEPGデータ反映
                fragment.mEpgEngine.loadChannels(fragment.getNetworkType());
                fragment.mEpgEngine.updateChannels(fragment.getNetworkType());
                fragment.mForceRefresh = true;
            } else if (action.equals("com.draratro.local.broadcast.action.EPG_CHANGE")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null || fragment.mEpgSurfaceView == null) {
                    return;
                }
                int changeKey = bundle.getInt("com.draratro.local.broadcast.action.EPG_CHANGE_KEY");
                getLogTag();
                if (changeKey == 1) {
                    getLogTag();
                    fragment.mEpgEngine.loadChannels(fragment.getNetworkType());
                    fragment.mEpgEngine.updateChannels(fragment.getNetworkType());
                }
            }
        }
    }

    /**
     * Set during construction, so it exists before onCreateView registers it and EpgChangeReceiver
     * forwards to it.
     */
    private final ChannelSyncReceiver mSyncReceiver = new ChannelSyncReceiver(this);

    /**
     * Restores the grid position after a rotation from the scroll and zoom read from the old
     * engine, scaled for the new layout.
     */
    private static class EpgScrollRunnable implements Runnable {

        private WeakReference<ImprovedEpgFragment> fragmentRef;
        private float scrollX;
        private float scrollY;
        private float zoom;

        EpgScrollRunnable(ImprovedEpgFragment fragment, float x, float y, float zoom) {
            fragmentRef = new WeakReference<>(fragment);
            scrollX = x;
            scrollY = y;
            this.zoom = zoom;
        }

        @Override
        public void run() {
            ImprovedEpgFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getContext() != null) {

                // Dividing by the old zoom gives unzoomed scroll. For example, scrollX 600 at zoom
                // 2 becomes 300.
                PointF scroll = new PointF(scrollX / zoom, scrollY / zoom);

                Resources resources = fragment.getResources();
                float channelBarWidth = resources.getDimension(R.dimen.epg_channel_width);
                // When the channel column width changed, x is scaled by the new width over the
                // old. For example, 300 with 80 px before and 120 px after becomes 450. The new
                // width is stored as the baseline for the next rotation.
                if (fragment.mChannelBarWidth != channelBarWidth) {
                    scroll.x *= channelBarWidth / fragment.mChannelBarWidth;
                    fragment.mChannelBarWidth = channelBarWidth;
                }
                // The engine is taken from the current surface, which bindViews has already
                // replaced with the new one.
                fragment.mEpgSurfaceView.getEpgEngine().dragTo(scroll);
            }
        }
    }

    /**
     * Runs the silent timer-list sequence on the visible devices and syncs the UUIDs of the
     * entries returned with a record. It does nothing while detached or when there are no such
     * devices.
     */
    private void updateTimerList() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final List<DeviceRecord> validRecords = getVisibleDeviceRecords(activity);
        if (validRecords == null || validRecords.size() == 0) {
            return;
        }

        UpdateSequence.SequenceCallback callback = new UpdateSequence.SequenceCallback() {
            @Override
            public void onResult(final List<UpdateSequence.DeviceEntry> results) {
                getLogTag();
                if (results == null || results.size() == 0) {
                    return;
                }

                // Entries without a record are skipped, so validDeviceIds can be shorter than
                // results.
                List<String> validDeviceIds = new ArrayList<>(results.size());
                for (UpdateSequence.DeviceEntry entry : results) {
                    if (entry.record == null) {
                        continue;
                    }

                    getLogTag();
                    entry.record.getUuid();
                    validDeviceIds.add(entry.record.getUuid());
                }

                getLogTag();
                validDeviceIds.size();

                // activity comes from the enclosing method, so the sync uses the activity captured
                // when updateTimerList started.
                SyncManager.getInstance(activity).syncDevices(validDeviceIds, new Callbacks.Callback2<RecordingKey, DeviceRecord>() {
                    @Override
                    public void onResult(RecordingKey recordingKey, DeviceRecord deviceRecord) {
                        getLogTag();
                        Objects.toString(recordingKey);
                    }
                });
            }

            @Override
            public void onCancel() {
                // Nothing yet
            }

            @Override
            public void onComplete() {
                // Nothing yet
            }
        };
        UpdateSequence.startSilently(activity, validRecords, callback, UpdateSequence.SequenceType.TimerList);
    }

    /**
     * Dedicated scalar devices count only when the connection manager holds them, dedicated XSRS
     * devices are always kept, and other client types are dropped. For example, connected scalar
     * A, unconnected scalar B and XSRS C give [A, C].
     */
    private List<DeviceRecord> getVisibleDeviceRecords(Activity activity) {
        final List<DeviceRecord> deviceList = DeviceRecordFilters.getScalarOrXsrsRecordDevices(activity.getApplicationContext());
        if (deviceList.size() == 0) {
            return new ArrayList<>(0);
        }

        DeviceConnectionManager conMgr = ((TvSideViewApplication)activity.getApplication()).getConnectionHelper();
        List<DeviceRecord> result = new ArrayList<DeviceRecord>(deviceList.size());
        for (DeviceRecord r : deviceList) {
            switch (r.getClientType()) {
                case DEDICATED_SCALAR:
                    if (conMgr.containsDevice(r.getUuid())) {
                        result.add(r);
                    }
                    break;
                case DEDICATED_XSRS:
                    result.add(r);
                    break;
                default:
                    continue;
            }
        }

        return result;
    }

    private void applyNetworkType(NetworkType networkType) {
        if (mContext == null) {
            return;
        }
        // Stored as its channel code, the same form bindChannelTypeSpinner looks up in typeCodes
        // when it preselects.
        String networkTypeName = ChannelTypeMapper.toChannelCode(networkType);
		EpgPrefs.setBroadcastingType(mContext, networkTypeName);
    }

    /**
     * Stops and detaches the engine, then clears the surface's listener and pending work. Both
     * references become null, so bindEpgSurface can call this on every bind.
     */
    private void releaseEpgEngine() {

        if (mEpgEngine != null) {
            mEpgEngine.stop();
            mEpgEngine.removeListener(mEpgEngineListener);
            mEpgEngine = null;
        }

        if (mEpgSurfaceView != null) {
            mEpgSurfaceView.setVisibility(View.GONE);
            mEpgSurfaceView.setOnEpgSurfaceViewEventListener(null);
            mEpgSurfaceView.clearPending();
            mEpgSurfaceView = null;
        }
    }

    private void bindEpgSurface(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Releasing first means a rebind never leaves the previous engine running or listening.
        releaseEpgEngine();

        if (!EpgPrefs.isSourceJp(activity)) {
            mEpgSurfaceView = view.findViewById(R.id.epg_surface_view);
        } else {
            mEpgSurfaceView = view.findViewById(R.id.epg_jp_surface_view);
        }

        mEpgSurfaceView.setVisibility(View.VISIBLE);
        mEpgSurfaceView.setOnEpgSurfaceViewEventListener(new EpgSurfaceListener());
        mEpgSurfaceView.setActionBar(((AppCompatActivity)activity).getSupportActionBar());

        // The engine belongs to whichever surface id was chosen above, so JP and international
        // grids each use their own engine.
        mEpgEngine = mEpgSurfaceView.getEpgEngine();
        
        mEpgEngine.addListener(mEpgEngineListener);
        
        // Started only after the listener is added, so the engine's first callbacks reach the
        // fragment.
        mEpgEngine.start2(getActivity(), mEpgSurfaceView.getHolder());
    }

    /**
     * Rebuilds the date list and installs a new listener. The view must contain
     * epg_date_container. It runs at bind time, in the four o'clock minute and on a time zone
     * refresh.
     */
    private void setupDateContainer(View view) {
        mDateContainer = view.findViewById(R.id.epg_date_container);
        mDateContainer.populateDates();
        mDateContainer.setDateChangeListener(new DateChangeListener(this));
    }

    /**
     * Gesture and channel-tap callbacks from the surface. Swipes toggle phone full-screen mode,
     * and a channel tap tunes a chosen TV.
     */
    private class EpgSurfaceListener implements EpgSurfaceView.EpgSurfaceListener {
        @Override
        public void onSwipeDown() {
            getLogTag();
            if (ScreenUtil.isPhoneScreen(getActivity())) {
                setFullScreenMode(false);
            }
        }

        @Override
        public void onChannelSelected(final EpgChannel channel) {
            final FragmentActivity activity = getActivity();
            // No tuning while detached, when the region code is "id", or in the United States. The
            // same checks gate the coach marks.
            if (activity == null || "id".equals(ChannelRegionUtils.getCurrentCountryCode()) || CountryChecks.isUnitedStates()) {
                return;
            }

            List<DeviceRecord> deviceList = DeviceRecordUtil.getRecordsForCategory(activity, DeviceRecordUtil.FuntionCategory.WATCH_CHANNEL);
            if (deviceList == null || deviceList.size() == 0) {
                return;
            }

            // Tuning waits until the user picks a device. The chosen TV is then saved as last
            // controlled under key 1, which the status timer follows on the next subscribe.
            SelectDeviceSequence.start(activity, deviceList, new SelectDeviceSequence.SelectDeviceCallback() {
                @Override
                public void onDeviceInitialized(DeviceRecord remoteDeviceRecord, DeviceInitResult result) {
                    // Nothing yet
                }

                @Override
                public void onCancelled(DeviceRecord remoteDeviceRecord) {
                    // Nothing yet
                }

                @Override
                public void onDeviceSelected(final DeviceRecord remoteDeviceRecord) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    if (remoteDeviceRecord == null) {
                        getActivity();
                        return;
                    }

                    final String currentTvUuid = remoteDeviceRecord.getUuid();
                    if (currentTvUuid == null) {
                        getLogTag();
                        return;
                    }

                    getLogTag();
                    ChannelTuner.tuneChannelDefault(RemoteUiFactory.create(getActivity()), channel.getSignal(), channel.getChannelNum(), channel.getChannelId(), currentTvUuid, activity, new RemoteErrorHandler(activity));
                    mTuneController.saveDeviceForType(currentTvUuid, 1);
                    ActionLogManager application = ((TvSideViewApplication)activity.getApplicationContext()).getActivityLog();
                    ActionLogUtil.TuneProtocol tuneProtocol = ChannelTuner.getTuneLogInformation(channel.getChannelId(), channel.getSignal(), currentTvUuid, getActivity());
                    // The broadcasting type comes from the channel cache; a channel missing from
                    // the cache passes an empty string to nameToUri.
                    application.reportPlayProgramEpg(remoteDeviceRecord, tuneProtocol, ChannelTypeMapper.nameToUri(lookupBroadcastingType(getActivity(), channel.getChannelId())));
                }
            });
        }

        @Override
        public void onSwipeUp() {
            getLogTag();
            if (ScreenUtil.isPhoneScreen(getActivity())) {
                setFullScreenMode(true);
            }
        }
    }
    
    /**
     * Applies the new colors to the surface, then reloads channels and timer lists as refresh
     * does, but without the spinning icon.
     */
    private void onGenreColorChanged() {
        mEpgSurfaceView.setSettingColor(mContext);
        mEpgEngine.cancelPendingLoads(); 
        mEpgEngine.updateChannels(getNetworkType());
        updateTimerList();
    }
    
    /**
     * Handles time zone changes. It holds both the activity and the fragment weakly and posts the
     * reload to the activity's UI thread.
     */
    private static class EpgRefreshReceiver extends BroadcastReceiver {

        private WeakReference<Activity> activityRef;
        private WeakReference<ImprovedEpgFragment> fragmentRef;

        EpgRefreshReceiver(Activity activity, ImprovedEpgFragment fragment) {
            activityRef = new WeakReference<>(activity);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reload the EPG and jump to the current time
            getLogTag();
            final Activity activity = activityRef.get();
            final ImprovedEpgFragment fragment = fragmentRef.get();
            if (activityRef == null || fragmentRef == null || activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Order: new base time, drop queued loads, reload channels and timers. Then,
                    // if views are bound, it selects today, rebuilds the strip, stops any fling
                    // and scrolls to the resulting date index.
                    fragment.mEpgEngine.setBaseTime(fragment.computeUtcHourMillis());
                    fragment.mEpgEngine.cancelPendingLoads();
                    fragment.mEpgEngine.updateChannels(fragment.getNetworkType());
                    fragment.updateTimerList();
                    if (fragment.mDateContainer != null) {
                        fragment.mDateContainer.selectDate(Calendar.getInstance());
                        fragment.setupDateContainer(fragment.mContentView);
                        fragment.resetEpgSurface();
                        fragment.mEpgEngine.scrollToTime(fragment.mDateContainer.getCurrentDateIndex());
                    }
                }

            });
        }
    }

    /**
     * True only during the minute when Calendar.HOUR_OF_DAY is 4 and the minute is 0; this works only
     * because the alarm ticks once a minute.
     */
    private boolean isFourOClock() {
        Calendar cal = Calendar.getInstance();
        // For example, 04:00 and 04:00:59 give true, while 04:01 or 16:00 give false.
        if (cal.get(Calendar.HOUR_OF_DAY) != 4) {
            return false;
        }
        if (cal.get(Calendar.MINUTE) != 0) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Called on each one-minute alarm. It moves the selected time to now and, only in the four
     * o'clock minute, rebuilds the date strip and base time on the UI thread.
     */
    private void updateEpgClock() {
        mEpgEngine.setSelectedTime(System.currentTimeMillis());
        if (isFourOClock()) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupDateContainer(mContentView);
                    mEpgEngine.setBaseTime(computeUtcHourMillis());
                }
            });
        }
    }
    
    private long computeUtcHourMillis() {
        // onResume, updateEpgClock and EpgRefreshReceiver all use this for the engine's base time.
        return DateTimeUtils.utcHourTimeInMilis(CalendarUtil.getCurrentDisplayLocalCalendar(), 4);
    }
    
    private void moveDateIndex(final int offset) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Relative move: an index of 3 with offset -1 selects 2.
                mDateContainer.setCurrentDateIndex(mDateContainer.getCurrentDateIndex() + offset);
            }
        });
    }
    
    /**
     * Starts the timer for the last controlled TV right away, then listens so a later
     * initialization of that TV starts it too. It is called from onStart and after a rotation.
     */
    private void subscribeDeviceEvents() {
        String uuid = mTuneController.getLastControlDeviceForType(1);
        startRefreshTimer(uuid);

        TvSideView application = (TvSideView)getActivity().getApplicationContext();
        application.getDeviceStateController().addListener(mDeviceEventListener);
    }
    
    /**
     * Installs rotate_view as the action view when none exists and spins it. It returns false
     * while the menu is not built.
     */
    private boolean startRefreshAnimation() {
        if (mRefreshMenu == null) {
            return false;
        }
        
        if (mRefreshMenu.getActionView() == null) {
            mRefreshMenu.setActionView(R.layout.rotate_view);
        }
        mRefreshMenu.getActionView().startAnimation(mRotationAnimation);
        return true;
    }

    /**
     * The return value tells whether an icon was spinning, which onEpgResponse uses to decide on
     * the error toast.
     */
    private boolean clearRefreshAction() {
        if (mRefreshMenu == null || mRefreshMenu.getActionView() == null) {
            return false;
        }
        
        mRefreshMenu.getActionView().clearAnimation();
        mRefreshMenu.setActionView(null);
        return true;
    }
    
    /**
     * Uses the support action bar's current height, otherwise the theme's actionBarSize, with -1
     * when that attribute is missing. It returns 0 while detached.
     */
    private int getToolbarHeight() {
        int toolbarHeight = 0;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                toolbarHeight = actionBar.getHeight();
            } else {
                TypedValue tv = new TypedValue();
                int[] attrs = new int[] {android.R.attr.actionBarSize};
                TypedArray array = getActivity().obtainStyledAttributes(tv.data, attrs);
                toolbarHeight = array.getDimensionPixelSize(0, -1);
                array.recycle();
            }
        }
    
        return toolbarHeight;
    }
    
    /**
     * The coach-mark layout matches the surface choice in bindEpgSurface, JP or international.
     */
    private int getChannelBarLayoutId(Activity activity) {
        if (EpgPrefs.isSourceJp(activity)) {
            return R.layout.epg_channel_coachmarks_jp;
        }
        
        return R.layout.epg_channel_coachmarks_intl;
    }
    
    /**
     * Builds a cache over the application context for each lookup and returns an empty string when
     * the channel is not cached.
     */
    private String lookupBroadcastingType(Context context, String channelId) {
        EpgChannelCache channelCache = new EpgChannelCache(context.getApplicationContext());
        EpgChannel chan = channelCache.getEpgChannel(channelId);
        if (chan != null) {
            return chan.getBroadcastingType();
        }
        return "";
    }
    
    /**
     * Shows the tune-channel coach mark at most once. It is skipped when already shown, with no
     * watch-channel devices, in region "id" or the United States, or while a dialog fragment is
     * present. It is marked shown right after it starts, with the toolbar height passed in the
     * bundle.
     */
    private final void showCoachMarks() {
        // The cast needs the host to be a LauncherActivity. The null check only covers a detached
        // fragment.
        LauncherActivity launchActivity = (LauncherActivity)getActivity();
        if (launchActivity == null) {
            return;
        }
        
        CoachMarksHelper helper = new CoachMarksHelper(launchActivity);
        if (helper.isCoachMarkShown(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE)) {
            return;
        }
        
        List<DeviceRecord> checkList = DeviceRecordUtil.getRecordsForCategory(launchActivity, DeviceRecordUtil.FuntionCategory.WATCH_CHANNEL);
        if (checkList == null || checkList.isEmpty()) {
            return;
        } else if ("id".equals(ChannelRegionUtils.getCurrentCountryCode())) {
            return;
        } else if (CountryChecks.isUnitedStates()) {
            return;
        } else if (hasDialogFragment(launchActivity)) {
            return;
        }
        
        final int layoutId = getChannelBarLayoutId(launchActivity);
        Bundle bundle = new Bundle();
        bundle.putInt("Toolbar_Height", getToolbarHeight());
        helper.startCoachMarks(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE, layoutId, bundle);
        helper.setCoachMarkShown(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE);
    }
    
    /**
     * Pending transactions run first, so a dialog that was just committed is counted.
     */
    private boolean hasDialogFragment(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.executePendingTransactions();
        List<Fragment> list = fm.getFragments();
        for (Fragment fragment : list) {
            if (fragment instanceof DialogFragment) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getNavigationLevel() {
        return 1;
    }

    /**
     * Stops any fling before a programmatic jump, so momentum does not move the grid afterwards.
     */
    private final void resetEpgSurface() {
        if (null == mEpgSurfaceView) {
            return;
        }
        mEpgSurfaceView.cancelFling();
    }

    /**
     * Reacts to date strip steps and holds the fragment weakly, doing nothing once it is gone.
     */
    private static class DateChangeListener implements EpgDateContainer.DateChangeListener {

        private WeakReference<ImprovedEpgFragment> epgFragment;

        DateChangeListener(ImprovedEpgFragment fragment) {
            epgFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onDateChanged(boolean today) {
            ImprovedEpgFragment fragment = epgFragment.get();
            if (fragment == null) {
                return;
            }
            fragment.resetEpgSurface();

            // The date strip reports a step to the next day (true) or the previous one (false);
            // the grid moves by that day, and programs are reloaded before the redraw.
            if (today) {
                fragment.mEpgEngine.scrollUp();
            } else {
                fragment.mEpgEngine.scrollDown();
            }

            fragment.mEpgEngine.updateChannels(fragment.getNetworkType());
            fragment.mEpgEngine.redraw();
        }
    }

    /**
     * Selects the current display-local date, stops any fling and scrolls the grid to that date
     * index, then logs the click. It does nothing before the date strip is bound.
     */
    private void bindNowButton(View view) {
        LinearLayout nowButton = view.findViewById(R.id.epg_now_button);
        nowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mDateContainer == null) {
                    return;
                }
                mDateContainer.selectDate(CalendarUtil.getCurrentDisplayLocalCalendar());
                resetEpgSurface();
                mEpgEngine.scrollToTime(mDateContainer.getCurrentDateIndex());
                ActionLogManager.getInstance().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_EPG, ActionLogUtil.ButtonId.NOW_BUTTON);
            }
        });
    }
}
