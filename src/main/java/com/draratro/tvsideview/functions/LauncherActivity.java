/*
 * Hosts the app's main screen: one function fragment at a time in the content frame, chosen from a
 * footer menu or from intent extras. FunctionManager supplies the visible function list; each id
 * gets a cached fragment, created by reflection from a static id-to-class map, and an action
 * listener that launches it. onCreate builds the list, listeners, receivers and startup checks,
 * and rewrites the launch intent; onResume dispatches that intent and then clears it. Device
 * registration changes, country changes, heap pressure and back navigation all act on the shared
 * mFunctionList and mFragmentCache. mLock guards mStartingActivity, which blocks a second activity
 * launch until the next resume.
 */
package com.draratro.tvsideview.functions;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.service.ServiceController;
import com.draratro.sel.espresso.service.ServiceHelper;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.ConnectionServiceKiller;
import com.draratro.tvsideview.common.OtherServiceKiller;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.RemoteAccessClientType;
import com.draratro.tvsideview.common.connection.RemoteAccessListener;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MigrationFlag;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.common.util.DeviceMemConfig;
import com.draratro.tvsideview.functions.backgroundtasks.BackgroundNetworkTasksImpl;
import com.draratro.tvsideview.functions.backgroundtasks.EulaPpDialogFragment;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.functions.search.SearchFunction;
import com.draratro.tvsideview.functions.settings.device.DeviceSettingsHelper;
import com.draratro.tvsideview.functions.settings.general.MovieAdProvider;
import com.draratro.tvsideview.functions.settings.general.SettingsProfileScreenActivity;
import com.draratro.tvsideview.functions.watchnow.ui.PresenterCallbacks;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet.DeviceChangeReceiver;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFragment;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFragment2;
import com.draratro.tvsideview.functions.telvalin.PageListFragment;
import com.draratro.tvsideview.functions.telvalin.TelvaLinListFragment;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.util.DeviceListUtil;
import com.draratro.tvsideview.util.DeviceRecordFilters;
import com.draratro.tvsideview.util.RecordingStatusUtil;
import com.draratro.tvsideview.util.ScreenIdResolver;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.notification.PopularProgramNotifier;
import com.draratro.tvsideview.util.notification.RecordingReminderNotificationJobService;
import com.draratro.txp.util.HeapUtil;
import com.draratro.util.ScreenUtil;

import com.draratro.tvsideview.functions.epg.RootEpgFragment;
import app.meldazo.LorraTroFragment;
import app.epg.toppicks.RecordingReminderFragment;
import app.epg.toppicks.TopPicksUpdater;
import app.keyword.KeywordFragment;
import app.recording3.GenreTabFragment;
import app.recording3.RecordListFragment;
import app.recording.errors.TimerListFragment;
import app.css.search.CssSearchFragment;
import app.settings.LorraTroLauncher;
import app.settings.SettingsFragment;
import app.update.InformationConfig;
import app.update.InformationDialogFragment;
import app.recording2.TitleManager;
import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.sync.SyncManager;
import app.dialog.ConfirmDialog;
import dialog.DialogHelper;
import app.channel.EpgHelper;
import app.profile.ProfilePreferences;
import app.devices.DeviceRecordUtils;
import app.feature.DefaultFeatureProvider;
import app.remote.LauncherActivityCallback;
import watchlist.WatchListPrefs;
import app.ui.DeviceIconCache;
import app.channel.impl.ChannelManager;
import launch.LaunchHelper;
import devicedialog.DeviceRegistrationDialog;
import devicedialog.DeviceRemoveDialogFragment;
import devicedialog.IgnoredDeviceStore;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Observer receives ServiceHelper updates only between onResume and onPause; the footer listener
 * decides which footer taps select an item; CancelListener runs when the recording reminder list
 * is cancelled.
 */
public class LauncherActivity extends ToolbarActivity implements Observer, FooterMenuView.OnItemSelectedListener, FunctionListFragment.CancelListener {

    public static final String TAG = LauncherActivity.class.getSimpleName();

    /**
     * onNewIntent reads this extra to decide whether an EPG request should be kept for one extra
     * resume, and onCreate compares it with the popular program notification value to skip the
     * timer list update.
     */
    public static final String EXTRA_NEXT_FUNCTION = "EXTRA_NEXT_FUNCTION";

    public static final String EXTRA_NEXT_EXECUTE_TYPE = "EXTRA_NEXT_EXECUTE_TYPE";

    /**
     * Set to true on the launch intent in onCreate, together with the stored default function.
     */
    public static final String EXTRA_INITIAL_STATE = "EXTRA_INITIAL_STATE";

    /**
     * Holds the default function id chosen in onCreate; resolveStartFunction falls back to it, and
     * then to the first function, when a requested id is not in the list.
     */
    public static final String EXTRA_STORED_FUNCTION = "EXTRA_STORED_FUNCTION";

    /**
     * Read once in onCreate into mAfterInitialSetup and then reset to false on the same intent, so
     * later reads of that intent see false.
     */
    public static final String EXTRA_AFTER_INITIAL_SETUP = "EXTRA_AFTER_INITIAL_SETUP";

    /**
     * Tag used both to show the registration dialog and to look it up, so a second copy is not
     * posted while one is attached.
     */
    public static final String DEVICE_DIALOG_TAG = DeviceRegistrationDialog.class.getSimpleName();

    /**
     * Same role as the registration tag, for the removal dialog that showSecondaryDialog posts.
     */
    public static final String SECONDARY_DIALOG_TAG = DeviceRemoveDialogFragment.class.getSimpleName();

    /**
     * Maps function id to fragment class; createFunctionFragment instantiates from it through the
     * no-argument constructor and findFunctionIdFor searches it in reverse with isInstance. Two
     * ids share TimerListFragment, so a reverse lookup for it returns whichever of the two the
     * HashMap yields first; both lead to the same footer item, so the selection is the same either
     * way.
     */
    public static final Map<String, Class> FUNCTION_FRAGMENT_CLASSES;

    // sentinel for "navigation bar color not yet saved"; also applied as the footer's navigation bar color
    public static int sUnsetNavColor = -1;

    /**
     * Built by initEulaListener, which onCreate calls before creating mBackgroundTasks, since the
     * listener is passed into that constructor.
     */
    public EulaPpDialogFragment.EulaPpListener mEulaListener;

    /**
     * Method reference to launchProfileSettings, also passed to the background task constructor.
     */
    public BackgroundTaskCallback mSetupListener;

    /**
     * Season coach overlay; updateSeasonCoachVisibility decides whether it shows and its OK button
     * hides it for good.
     */
    public FrameLayout mSeasonCoachLayout;

    /**
     * Arrow inside the coach overlay; positionCoachMark moves it with margins so it points at the
     * recording reminder footer item.
     */
    public ImageView mCoachMarkArrow;

    /**
     * While true the season coach stays hidden; it starts true at the end of onCreate and
     * setHomeUpEnabled copies its argument here.
     */
    public boolean mCoachMarkDismissed;

    /**
     * Set by onNewIntent when the EPG is already showing and the new intent asks for the EPG
     * again; onResume then keeps the intent extras for that pass and clears the flag.
     */
    public boolean mReopenEpg;

    /**
     * Copy of the launch extra, taken before the extra is reset; isInitialSetup returns it.
     */
    public boolean mAfterInitialSetup;

    /**
     * Recording reminder list shown over the content in its own container; non-null and added
     * means open, and back or another footer item closes it.
     */
    public FunctionListFragment recordingReminderFragment;

    /**
     * Set to null in onDestroy; the device and country callbacks test it to skip work on a
     * destroyed activity.
     */
    public FunctionManager mFunctionProvider;

    public FooterMenuView mFooterMenu;

    /**
     * Visible functions only; refreshFunctionList replaces it and loadFunctionFragments builds
     * fragments for its ids.
     */
    public FunctionList mFunctionList;

    public BackgroundNetworkTasksImpl mBackgroundTasks;

    /**
     * Holds the download in progress for the information popup; a new one cancels the old, and
     * onDestroy cancels it.
     */
    public InformationConfig mPopupHelper;

    public Context mContext;

    /**
     * True when onCreate received a saved state bundle, meaning the activity is being recreated.
     */
    public boolean mHasSavedState;

    /**
     * Stored by onActionModeStarted so finishActionMode can end it; onActionModeFinished does not
     * clear it.
     */
    public ActionMode mActionMode;

    /**
     * Screen class at the last check; onConfigurationChanged compares it with the new class to
     * decide whether top picks must rebuild its tabs.
     */
    public boolean mWasPhoneScreen;

    public CountryChangedReceiver mCountryReceiver;

    public AppPreferences mPreferences;

    /**
     * One fragment per function id, reused across launches so switching back to a function keeps
     * its instance; cleared on a full reload and set to null in onDestroy.
     */
    public HashMap<String, FunctionFragment> mFragmentCache = new HashMap<String, FunctionFragment>();

    /**
     * Heap use in percent above which releaseInactiveFragments frees the views of hidden cached
     * fragments; 90 is replaced in onCreate by the value DeviceMemConfig returns.
     */
    public float mHeapThresholdPercent = 90f;

    /**
     * Guards against starting a second activity before this one resumes again; read and set under
     * mLock in startActivityForResult, cleared in onResume.
     */
    public boolean mStartingActivity = false;

    /**
     * Makes back navigation target top picks instead of the default feature; nothing in this class
     * clears it once set.
     */
    public boolean mForceTopPicks = false;

    /**
     * Shared singleton; this activity observes it only while resumed.
     */
    public final ServiceHelper mServiceHelper = ServiceHelper.getInstance();

    /**
     * Lock object used only around mStartingActivity.
     */
    public final Object mLock = new Object();

    /**
     * Registered with the local broadcast manager in onCreate and unregistered in onDestroy.
     */
    public final DeviceChangeReceiver mKeywordReceiver = new DeviceChangeReceiver();

    /**
     * Text form of the fragment found in the content frame after the last replace;
     * shouldReplaceFragment compares it with the current fragment to skip a replace.
     */
    public String mLastFragmentClass = null;

    /**
     * Original navigation bar color of the window, captured on the first setNavigationBarVisible
     * call and restored when the footer hides.
     */
    public int mDefaultNavColor = sUnsetNavColor;

    /**
     * True at start and after a stop with no active application work; checkPopupAndRefresh
     * consumes it to decide whether background checks run as top-level ones.
     */
    public boolean mPendingRefresh = true;

    /**
     * Registered with the application's device state controller in onCreate; removed and set to
     * null in onDestroy.
     */
    public DeviceStateHandler mDeviceStateListener = new DeviceStateHandler(this);

    /**
     * Single-method callback so a method reference can be passed to the background tasks.
     */
    @FunctionalInterface
    public interface BackgroundTaskCallback {
        void onBackgroundTasksDone();
    }

    /**
     * Holds the activity through a weak reference, because the controller it is registered with
     * belongs to the application object and can outlive this activity.
     */
    public static class DeviceStateHandler implements DeviceStateController.DeviceStateListener {

        public WeakReference<LauncherActivity> mActivityRef;

        public DeviceStateHandler(LauncherActivity activity) {
            mActivityRef = new WeakReference<LauncherActivity>(activity);
        }

        @Override
        public void onDeviceInitialized(DeviceRecord deviceRecord) {

        }

        @Override
        public void onDeviceUpdated(DeviceRecord deviceRecord) {

        }

        /**
         * A new device can change which functions are visible, so device function ids are
         * reloaded, the list and fragments rebuilt and the options menu redrawn; it stops if the
         * activity was collected or already destroyed.
         */
        @Override
        public void onDeviceRegistered(DeviceRecord deviceRecord) {
            LauncherActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            FunctionManager functionManager = activity.mFunctionProvider;
            if (functionManager == null) {
                return;
            }
            functionManager.loadDeviceFunctionIds();
            LauncherActivity.reloadFunctions(activity);
            activity.supportInvalidateOptionsMenu();
        }

        /**
         * Same reload as for a registration, then moves away from the current function when the
         * removed device took it out of the list.
         */
        @Override
        public void onDeviceUnregistered(String deviceUuid) {
            LauncherActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            FunctionManager functionManager = activity.mFunctionProvider;
            if (functionManager == null) {
                return;
            }
            functionManager.loadDeviceFunctionIds();
            LauncherActivity.reloadFunctions(activity);
            activity.supportInvalidateOptionsMenu();

            // Reads whatever fragment sits in the content frame; the cast assumes it is a
            // FunctionFragment.
            FunctionFragment currentFragment = (FunctionFragment)activity.getCurrentFragment();
            if (currentFragment == null) {
                return; // not yet loaded
            }
            String currentItemId = currentFragment.getFunctionId();
            // change to the first available function if the current one is gone
            if (LauncherActivity.getFunctionListOf(activity).findItemById(currentItemId) == null
                    && activity.findFirstFunction() != null) {
                // Runs the first function's action directly with no parameters, as a function
                // switch of unknown origin.
                activity.findFirstFunction().getAction().onFunctionExecuted(null, ExecuteType.unknown);
            }
        }

        @Override
        public void onServiceDetected(DeviceRecord deviceRecord, String serviceType, SsdpServiceType ssdpServiceType) {

        }
    }

    /**
     * Receives the in-app country change broadcast; a new country changes the function list, so it
     * reloads the list and fixes the current selection.
     */
    public static class CountryChangedReceiver extends BroadcastReceiver {

        public WeakReference<LauncherActivity> mActivityRef;

        public CountryChangedReceiver(LauncherActivity activity) {
            mActivityRef = new WeakReference<LauncherActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LauncherActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            // Unlike the device listener, this path does not test the provider for null before
            // using it.
            FunctionManager functionManager = activity.mFunctionProvider;
            functionManager.loadDeviceFunctionIds();
            LauncherActivity.reloadFunctions(activity);

            FunctionFragment currentFragment = (FunctionFragment) activity.getCurrentFragment();
            if (currentFragment == null) {
                return; // not yet loaded
            }
            String currentItemId = currentFragment.getFunctionId();
            // reselect top picks, or change to the first available function if the current one is gone
            if (currentItemId.equals("service:sony.com:tvsideview:toppicks")) {
                Bundle param = new Bundle();
                // Top picks stays the current function, so it is relaunched with
                // FORCE_RESELECT_FUNCTION set in the parameter bundle.
                param.putBoolean("FORCE_RESELECT_FUNCTION", true);
                activity.launchFunction("service:sony.com:tvsideview:toppicks", param, ExecuteType.unknown);
            } else if (LauncherActivity.getFunctionListOf(activity).findItemById(currentItemId) == null && activity.findFirstFunction() != null) {
                Bundle param = new Bundle();
                // Launches the first function by id with an empty bundle rather than null
                // parameters.
                activity.launchFunction(activity.findFirstFunction().getItemId(), param, ExecuteType.unknown);
            }
        }
    }

    static {
        // Filled once at class load through an anonymous HashMap subclass whose initializer block
        // performs the puts.
        FUNCTION_FRAGMENT_CLASSES = new HashMap<String, Class>() {

            {
                put("service:sony.com:tvsideview:improvedepg",
                        RootEpgFragment.class);

                put("service:sony.com:tvsideview:lorratro",
                        LorraTroFragment.class);

                put("service:sony.com:tvsideview:recording_reminder",
                        RecordingReminderFragment.class);

                put("service:sony.com:tvsideview:keyword", KeywordFragment.class);

                put("service:sony.com:tvsideview:toppicks", TopPicksFragment.class);

                put("service:sony.com:tvsideview:reclist", GenreTabFragment.class);

                put("service:sony.com:tvsideview:rectimer", TimerListFragment.class);

                // Shares its fragment class with the recording timer id; see the note on the map
                // field.
                put("service:sony.com:tvsideview:reminder", TimerListFragment.class);

                put("service:sony.com:tvsideview:wirelesstransferlist", PageListFragment.class);

                put("service:sony.com:tvsideview:css", CssSearchFragment.class);
                put("service:sony.com:tvsideview:settings",
                        SettingsFragment.class);
            }
        };
    }

    /**
     * After the reminder list is cancelled, the footer selection is set back to the item matching
     * the function in the content frame.
     */
    @Override
    public void onCancel() {
        selectFooterItemFor(getCurrentFragment());
    }

    /**
     * Ends the stored action mode once and drops the reference, so a second call does nothing.
     */
    public void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        MiscUtils.checkStopWatch(TAG + " onCreate");
        super.onCreate(savedInstanceState);
        mHasSavedState = savedInstanceState != null;
        setContentView(R.layout.activity_launcher);
        // Toolbar and tabs are set up right after the content view exists, before the action bar
        // is read below.
        initToolbarAndTabs();

        mContext = this;
        mPreferences = ((TvSideView)getApplication()).getPreferences();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mFooterMenu = findViewById(R.id.footer_menu);
        mFooterMenu.initialize(this, R.menu.menu_footer_items);
        mFooterMenu.setOnSelectedListener(this);
        // Whenever the footer lays out again the arrow is moved, since the reminder item's
        // position may have changed.
        mFooterMenu.setOnChangeLayoutListener(new FooterMenuView.OnLayoutChangeListener() {
            @Override
            public void onLayoutChanged() {
                positionCoachMark();
            }
        });

        // enable app icon
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);

        setTitle(""); // we only show function item titles

        // Needs the toolbar created by initToolbarAndTabs; it returns early when there is none.
        setupNavigationClick();

        // The provider, list and fragment cache must exist before any launchFunction call;
        // loadFunctionFragments with true starts from an empty cache and binds every item's
        // action.
        mFunctionProvider = new FunctionManager(this);
        mFunctionList = mFunctionProvider.getVisibleFunctions();
        loadFunctionFragments(true);

        ((TvSideView) getApplication()).getDeviceStateController().addListener(mDeviceStateListener);

        // accept intent parameters
        Intent intent = getIntent();

        // A missing intent is replaced by an empty one so the extras below can still be written
        // and read.
        if (null == intent) {
            intent = new Intent();
        }


        String defaultFunctionId;

        // When the EPG is enabled for the saved country the default feature provider picks the
        // start function; otherwise the settings function is the default.
        if (CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
            defaultFunctionId = new DefaultFeatureProvider(this).getDefaultFeature();
        } else {
            defaultFunctionId = "service:sony.com:tvsideview:settings";
        }

        // The flag is copied and then reset on the intent, so it takes effect only for this
        // creation.
        mAfterInitialSetup = intent.getBooleanExtra(EXTRA_AFTER_INITIAL_SETUP, false);
        intent.putExtra(EXTRA_AFTER_INITIAL_SETUP, false);

        intent.putExtra(EXTRA_INITIAL_STATE, true);
        intent.putExtra(EXTRA_STORED_FUNCTION, defaultFunctionId);

        // The rewritten intent replaces the launch intent so onResume and resolveStartFunction
        // read these extras.
        setIntent(intent);

        ((TvSideView) getApplication()).getActivityLog().reportLaunchFromScreen(
                ScreenIdResolver.resolveScreenId(defaultFunctionId));

        // Register for country update
        final IntentFilter theFilter = new IntentFilter();
        // The receiver lives as long as the activity and is removed in onDestroy; on API 33 and
        // later it is registered as not exported, so broadcasts from other apps do not reach it.
        theFilter.addAction("com.draratro.tvsideview.functions.settings.channels.ACTION_COUNTRY_CHANGED");
        mCountryReceiver = new CountryChangedReceiver(this);
        if(AndroidCompatUtil.isApi33OrLater()) {
            this.registerReceiver(mCountryReceiver, theFilter, RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mCountryReceiver, theFilter);
        }

        // Replaces the default heap threshold with the value chosen for this device's memory
        // class.
        mHeapThresholdPercent = DeviceMemConfig.getImageQuality(this);

        // Both listeners must exist before the background tasks are built, because they are passed
        // in as constructor arguments.
        initEulaListener();
        initSetupListener();

        mBackgroundTasks = new BackgroundNetworkTasksImpl(this,
                ((TvSideView) getApplication()).getPreferences(),
                getSupportFragmentManager(), mEulaListener,
                mSetupListener);
        // The EULA check is scheduled at creation; its listener leads to the demographics prompt
        // on acceptance.
        mBackgroundTasks.scheduleEulaCheck();

        registerRecListUpdates();

        // A launch from the popular program notification skips the timer list refresh; every other
        // launch refreshes timers for dedicated devices.
        if (!"com.draratro.tvsideview.notifications.POPULAR_PROGRAM_NOTIFICATION_ON_CLICK".equals(intent.getStringExtra(EXTRA_NEXT_FUNCTION))) {
            updateTimerList();
        }

        showRecordingReminderNotifications();

        showCoachMarks();

        ChannelManager.getInstance().fetchChannelHashIfMissing();

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mKeywordReceiver,
                DeviceChangeReceiver.createIntentFilter());

        showExpiredDeviceDialog();

        // Clear last opened tab states on launch.
        SharedPreferences sp = AppConfig.sSharedPreferences;
        // Each launch reopens top picks on its first tab; the other two saved tabs are reset only
        // when a device of the matching kind is registered.
        sp.edit().putInt("current_toppicks_tab", 0).apply();

        if (DeviceRecordFilters.hasJapanDedicatedDevice(this)) {
            sp.edit().putInt("rec_list_last_opened_tab", 0).apply();
        }
        if (DeviceRecordFilters.hasTelvaLinTarget(this)) {
            sp.edit().putInt("odekake_transfer_list_last_opened_tab", 0).apply();
        }

        logActionStatus();
        logGeneralSettings();

        // Stores the starting screen class for later configuration changes.
        mWasPhoneScreen = ScreenUtil.isPhoneScreen(this);

        // Both requests are one-shot: each is carried out and then cleared in the preferences so
        // the next launch skips it.
        if (mPreferences != null) {
            if (mPreferences.isUnregisterRequired()) {
                unregisterRemoteDevices();
                mPreferences.clearUnregisterRequest();
            }

            if (mPreferences.isNasneResetRequired()) {
                resetNasneDevices();
                mPreferences.setNasneResetRequired(false);
            }
        }

        // Runs on every creation, removing device records that are still undefined.
        resetDevices();
        DialogHelper.showDialogs(this);
        updateAccessibilityState();

        mSeasonCoachLayout = findViewById(R.id.season_coach_layout);
        RelativeLayout overlay = findViewById(R.id.season_coach_overlay);
        // The empty handler consumes taps on the overlay so they do not reach the footer items
        // below.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Don't let touches go through the overlay to the footer items.
            }
        });
        Button okButton = findViewById(R.id.season_coach_ok_button);
        // Hides the coach and stores the flag that updateSeasonCoachVisibility checks, so it does
        // not appear again.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSeasonCoachLayout.setVisibility(View.GONE);
                SharedPreferences.Editor editor = AppConfig.sSharedPreferences
                        .edit();
                editor.putBoolean("last_season_coach_flag", true);
                editor.apply();
            }
        });
        mCoachMarkArrow = findViewById(R.id.season_coach_arrow);
        // Arrow placement is requested now; the layout listener applies it once the footer item
        // has a position.
        positionCoachMark();

        // Starts dismissed, so the season coach stays hidden until setHomeUpEnabled(false) clears
        // this flag.
        mCoachMarkDismissed = true;
    }

    /**
     * Uses commitAllowingStateLoss because it runs from finish, which may come after the state has
     * been saved.
     */
    public final void removeCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(getCurrentFragment() != null) {
            ft.remove(getCurrentFragment()).commitAllowingStateLoss();
        }
    }

    /**
     * Replaces the content fragment under the given tag unless the same fragment is still current,
     * then records the current fragment's text form for the next comparison.
     */
    public final void replaceFragment(FragmentTransaction ft, Fragment fragment, String sectionName) {
        if(shouldReplaceFragment()) {
            ft.replace(R.id.content_frame, fragment, sectionName).commitAllowingStateLoss();
            if(getCurrentFragment() != null) {
                mLastFragmentClass = getCurrentFragment().toString();
            }
        }
    }

    /**
     * Reports termination, finishes, removes the content fragment and stops the connection and
     * other services; the process itself is ended only when the application reports no active
     * work.
     */
    @Override
    public void finish() {
        ((TvSideView)getApplication()).getActivityLog().reportTerminate();

        super.finish();
        removeCurrentFragment();

        ConnectionServiceKiller.getInstance().kill();
        OtherServiceKiller.getInstance().kill();

        if (!((TvSideView)getApplication()).hasActiveWork()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Returns true when nothing has been recorded yet, no fragment is current, or the recorded
     * text differs; with Fragment's default toString that text carries the class name and an
     * identity hash, so an equal text means the same instance is still shown.
     */
    public final boolean shouldReplaceFragment() {
        if (mLastFragmentClass == null || getCurrentFragment() == null
                || !mLastFragmentClass.equals(getCurrentFragment().toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs only while the preference asks for it and marks it shown right after, so the program
     * detail coach mark is reset at most once per request.
     */
    public final void showCoachMarks() {
        if (mPreferences.shouldShowCoachMarks()) {
            CoachMarksHelper coachMarksHelper = new CoachMarksHelper(this);
            coachMarksHelper.resetCoachMark(CoachMarksHelper.CoachMarkType.PROGRAM_DETAIL);

            mPreferences.markCoachMarksShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with addObserver in onResume so service results reach this activity only while it
        // is resumed.
        mServiceHelper.deleteObserver(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * API 33 and later route back through getBackCallback, which ends in the same navigateBack.
     */
    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Back first closes an open reminder list; with no function fragment it finishes; a
     * transparent function ignores back. Otherwise the target is improvedepg right after setup
     * when the EPG is enabled, toppicks right after setup without it, and the default feature (or
     * toppicks when forced) in other cases; being on the target already finishes the activity.
     */
    private void navigateBack() {
        if(recordingReminderFragment != null && recordingReminderFragment.isAdded()) {
            recordingReminderFragment.close();
            recordingReminderFragment = null;
        } else {
            if(getCurrentFragment() == null || !(getCurrentFragment() instanceof FunctionFragment)){
                finish();
                return;
            }

            FunctionFragment currentFragment = (FunctionFragment) getCurrentFragment();

            if (currentFragment.isTransparent()) {
                return;
            }

            DefaultFeatureProvider defaultFeatureProvider = new DefaultFeatureProvider(this);

            String functionId = "service:sony.com:tvsideview:toppicks";
            String defaultFunctionId = mForceTopPicks
                    ? "service:sony.com:tvsideview:toppicks" : defaultFeatureProvider.getDefaultFeature();

            if(isInitialSetup()) {
                if (CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
                    functionId = "service:sony.com:tvsideview:improvedepg";
                }
            } else {
                functionId = defaultFunctionId;
            }

            if (currentFragment.getFunctionId().equals(functionId)) {
                finish();
            } else {
                launchFunction(functionId, null, ExecuteType.unknown);
            }
        }
    }

    /**
     * Home or up does not navigate; it tells the current function that it became visible again.
     */
    public final void handleHomeUp() {
        if (getCurrentFragment() != null && getCurrentFragment() instanceof FunctionFragment) {
            ((FunctionFragment)getCurrentFragment()).onBecomeVisible();
        }
    }

    /**
     * Logs whether any accessibility service is on when the activity is created.
     */
    public final void updateAccessibilityState() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        ActionLogManager.getInstance().reportAccessibility(accessibilityManager.isEnabled());
    }

    public final void logGeneralSettings() {
        MovieAdProvider movieAdProvider = new MovieAdProvider(this);
        movieAdProvider.getSelectedValue();
        ActionLogManager.getInstance().reportMovieAdAutoPlay(movieAdProvider.getSelectedValue());
    }

    /**
     * Collects notification settings in a LinkedHashMap so they are reported in insertion order;
     * the first argument to toOnOffValue is true when the feature is unsupported, such as no
     * vibrator for vibration.
     */
    public final void logActionStatus() {
        WatchListPrefs watchListPrefs = new WatchListPrefs(this);
        Map<String, Object> prefs = new LinkedHashMap<>();
        prefs.put("notification", ActionLogUtil.toOnOffValue(false, watchListPrefs.isAllNotificationEnabled()));

        List<String> topPrograms = new LinkedList<>();
        // The popular programs entry is a two-item list: the on/off value, then the notification
        // time when the EPG is enabled or "na" when it is not.
        topPrograms.add(ActionLogUtil.toOnOffValue(!EpgHelper.isEpgEnabled(this), watchListPrefs.isPopularProgramNotificationEnabled()));
        if(EpgHelper.isEpgEnabled(this)) {
            topPrograms.add(formatTime(watchListPrefs.getPopularProgramNotificationTime()));
        } else {
            topPrograms.add("na");
        }
        prefs.put("today's_popular_programs", topPrograms);

        prefs.put("news", ActionLogUtil.toOnOffValue(false, watchListPrefs.isPushInfoEnabled()));
        prefs.put("notice_from_app", ActionLogUtil.toOnOffValue(false, watchListPrefs.isPushInfoEnabled()));
        prefs.put("tone", ActionLogUtil.toOnOffValue(!watchListPrefs.isSoundSupported(), watchListPrefs.isSoundEnabled()));
        prefs.put("vibration", ActionLogUtil.toOnOffValue(!watchListPrefs.hasVibrator(), watchListPrefs.isVibrationEnabled()));
        prefs.put("led", ActionLogUtil.toOnOffValue(!watchListPrefs.isLedSupported(), watchListPrefs.isLedEnabled()));

        ActionLogManager.getInstance().reportNotificationSettings(prefs);
    }

    /**
     * Splits minutes since midnight into hour and minute, parses them back as a time, then formats
     * with DateTimeHelper. Example: 390 gives 6 and 30, the text "6:30" parses with the HH:mm
     * pattern and the helper formats that time. Returns null when parsing fails.
     */
    public final String formatTime(int minutes) {
        int hour = minutes / 60;
        int minute = minutes % 60;

        DateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date;
        try {
            date = df.parse(hour + ":" + minute);
        } catch (ParseException e) {
            return null;
        }
        return new DateTimeHelper(mContext, date).formatDate(true);
    }

    /**
     * Returns true only when a registration dialog was posted; it returns false when one is
     * already attached or no connection record remains after ignored devices are removed. Only the
     * first remaining record is offered.
     */
    public final boolean showDeviceDialog(final TvSideView application, final FragmentManager manager) {
        Fragment dialog = manager.findFragmentByTag(DEVICE_DIALOG_TAG);

        if (dialog == null) {
            List<DeviceRecord> records = DeviceSettingsHelper.getConnectionRecords(application);

            if (records == null || records.isEmpty()) {
                return false;
            }

            records = filterOutDevices(records);

            if (records.size() == 0) {
                return false;
            }

            final DeviceRegistrationDialog deviceRegistrationDialog = DeviceRegistrationDialog.newInstance(records.get(0));
            // Posting defers the show to a later message on the main looper; the catch covers
            // state being saved by then, in which case the dialog is dropped.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    try {
                        deviceRegistrationDialog.show(manager, DEVICE_DIALOG_TAG);
                    } catch (IllegalStateException e) {
                        // state already saved, dialog cannot be shown
                    }
                }
            });

            return true;
        }
        return false;

    }

    /**
     * Builds a new list, keeping the input order, without the records whose UUID is in the ignored
     * device store; an empty store returns every record.
     */
    public final List<DeviceRecord> filterOutDevices(List<DeviceRecord> records) {
        List<?> ignoredUuids = new IgnoredDeviceStore(mContext).getIgnoredDevices();
        List<DeviceRecord> filteredRecords = new ArrayList<>();
        for (DeviceRecord record : records) {
            if (ignoredUuids.contains(record.getUuid())) {
                continue;
            }
            filteredRecords.add(record);
        }
        return filteredRecords;
    }

    /**
     * Keeps records that still need a removal prompt: other models are kept only with a migration
     * flag other than NONE and DONE, this model is kept with any flag but DONE, and CASE_3 needs
     * an IP address. Example: this model with NONE is kept; another model with CASE_3 and no
     * address is not.
     */
    public final boolean showSecondaryDialog(final TvSideView application, final FragmentManager manager) {
        Fragment dialog = manager.findFragmentByTag(SECONDARY_DIALOG_TAG);

        if (dialog == null) {
            List<DeviceRecord> records = DeviceSettingsHelper.getDeviceRecordsForContext(application);

            if (records == null || records.isEmpty()) {
                return false;
            }

            List<DeviceRecord> matchedRecords = new ArrayList<>();
            for (DeviceRecord record : records) {
                // manual filtering
                if (record.getDeviceType() != DeviceType.BDR17G && (record.getMigrationFlag() == MigrationFlag.NONE || record.getMigrationFlag() == MigrationFlag.DONE)) {
                    continue;
                }
                if (record.getDeviceType() == DeviceType.BDR17G && record.getMigrationFlag() == MigrationFlag.DONE) {
                    continue;
                }
                if (record.getMigrationFlag() == MigrationFlag.CASE_3 && !record.hasIpAddress()) {
                    continue;
                }
                matchedRecords.add(record);
            }
            // Sorts by the flag's declaration order, so the record with the earliest flag is the
            // one offered.
            matchedRecords.sort(new Comparator<DeviceRecord>() {
                @Override
                public int compare(DeviceRecord brLeft, DeviceRecord brRight) {
                    // order by enum order
                    return (brLeft.getMigrationFlag().compareTo(brRight.getMigrationFlag()));
                }
            });

            if (matchedRecords.isEmpty()) {
                return false;
            }

            // As with the registration dialog, only one record is offered per call and it is shown
            // on a later message.
            final DeviceRemoveDialogFragment deviceRemoveDialog = DeviceRemoveDialogFragment.newInstance(matchedRecords.get(0));
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    try {
                        deviceRemoveDialog.show(manager, SECONDARY_DIALOG_TAG);
                    } catch (IllegalStateException e) {
                        // state already saved, dialog cannot be shown
                    }
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Storing the new intent lets onResume dispatch it; a repeated EPG request while the EPG is
     * shown sets mReopenEpg so the extras survive the next resume.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent); // we want to resolve it in onResume

        // refresh current state
        setIntent(intent);

        if (getCurrentFragment() != null
                && getCurrentFragment() instanceof RootEpgFragment) {

            if (intent.getExtras() != null && intent.getExtras().getString(EXTRA_NEXT_FUNCTION) != null
                    && intent.getExtras().getString(EXTRA_NEXT_FUNCTION)
                    .equals("service:sony.com:tvsideview:improvedepg")) {

                mReopenEpg = true;
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // A resume means any activity started before has returned, so the double-launch guard is
        // released.
        synchronized (mLock) {
            mStartingActivity = false;
        }

        final Intent intent = getIntent();

        // The intent is dispatched first; then its extras, data and action are cleared so a later
        // resume does not run it again, except when mReopenEpg asks to keep the extras for one
        // pass.
        IntentRouter.dispatchNextFunction(this, intent);
        if (!mReopenEpg) {
            intent.replaceExtras((Bundle) null);
        } else {
            mReopenEpg = false;
        }
        intent.setData(null);
        intent.setAction(null);

        // Retries connecting the service result receiver before observing the helper again.
        if (mServiceHelper.needsRetryRegisterResultReceiver()) {
            mServiceHelper.handleServiceConnected(this);
        }

        mServiceHelper.addObserver(this);

        ((TvSideView) getApplication()).getActivityLog().reportRegisteredDevices(this);

        // The EPG check runs only when shouldShowEpg allows it.
        if (shouldShowEpg()) {
            mBackgroundTasks.startEpgCheck();
        }

        // Runs the information popup check and the background checks on every resume.
        checkPopupAndRefresh();

        LaunchHelper.onResumed(this, 0);
        ((TvSideView)getApplication()).getDmcPelneRaManager().refresh();

        showDemographicsIfEligible();
    }

    /**
     * When the recording reminder feature is available and its fragment is not current, top picks
     * data is refreshed in the background; the content resolver is set first because the update
     * reads through the processor database helper.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (TopPicksUpdater.isRecordingReminderAvailable() && (getCurrentFragment() == null || 
                (!(getCurrentFragment() instanceof RecordingReminderFragment)))) {
            ProcessorDbHelper.getInstance().setContentResolver(
                    mContext.getApplicationContext().getContentResolver());
            TopPicksUpdater.updateInBackground(mContext, false, new Runnable() {
                @Override
                public void run() {
                    // The callback can arrive after the activity is gone, so it stops on a
                    // destroyed activity before touching views.
                    if (isDestroyed()) {
                        return;
                    }
                    updateSeasonCoachVisibility();
                    if (getCurrentFragment() != null &&
                            getCurrentFragment() instanceof TopPicksFragment) {
                        Fragment function = ((TopPicksFragment)
                                getCurrentFragment()).getCurrentTabFragment();
                        if (function != null &&
                                function instanceof TopPicksFragment2) {
                            TopPicksFragment2 fragment = (TopPicksFragment2) function;
                            // The trends of the current top picks tab are refreshed once if that
                            // tab holds any new-season category; break stops after the first
                            // match.
                            for (String categoryId :
                                    TopPicksTabList.NEW_SEASON_IDS) {
                                if (fragment.indexOfCategory(categoryId) != -1) {
                                    fragment.refreshTrends();
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }

        // Visibility is rechecked on every start; the data manager registered here is released in
        // onDestroy.
        updateSeasonCoachVisibility();
        ((TvSideView)getApplication()).getDataManager2().register(this);
    }

    /**
     * @return true when should present EPG screen
     */
    public final boolean shouldShowEpg() {
        // False right after initial setup in Japan; otherwise true when the EPG is enabled for the
        // saved country code.
        return  !(isInitialSetup() && CountryChecks.isJapan()) && CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Background work still running means the next resume is not treated as a fresh top-level
        // start.
        if (!((TvSideView) getApplication()).hasActiveWork()) {
            mPendingRefresh = true;
        }
    }

    /**
     * Undoes onCreate in turn: receivers, cached fragment views, the device listener, the cache
     * and list, window views, icon cache, service controller entry, data manager and popup
     * download, with super last.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mKeywordReceiver);

        // The catch covers a receiver that is no longer registered.
        try {
            unregisterReceiver(mCountryReceiver);
        } catch (IllegalArgumentException e) {
            // ignore as it is only raised when already unregistered
        }
        // Views are released while the cache still exists, before it is cleared below.
        for (FunctionFragment fragment : mFragmentCache.values()) {
            fragment.releaseView(null);
        }

        if (mDeviceStateListener != null) {
            ((TvSideView) getApplication()).getDeviceStateController().removeListener(mDeviceStateListener);
            mDeviceStateListener = null;
        }
        if (mFragmentCache != null) {
            mFragmentCache.clear();
            mFragmentCache = null;
        }
        if (mFunctionList != null) {
            mFunctionList.clear();
            mFunctionList = null;
        }
        mFunctionProvider = null;

        // ensure to take away all views
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();

        DeviceIconCache.clearCache();

        // clear helper instance
        ServiceController.remove(this);

        ((TvSideView)getApplication()).getDataManager2().release();

        if (mPopupHelper != null) {
            mPopupHelper.cancelDownload();
        }
        mPopupHelper = null;

        super.onDestroy();
    }

    /**
     * Positions the arrow once the reminder footer item has a known position; it returns at once
     * when the footer has no such item.
     */
    public final void positionCoachMark() {
        View footerItem;
        if ((footerItem = (LinearLayout) mFooterMenu.findViewById(R.id.footer_menu_recording_reminder)) == null) {
            return;
        }

        Button button = footerItem.findViewById(R.id.footer_item_button);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A zero coordinate means the item has not been laid out yet, so the listener
                // stays attached for the next pass.
                Point footerPoint = mFooterMenu.getItemPosition(R.id.footer_menu_recording_reminder);
                if (footerPoint.x == 0 || footerPoint.y == 0) {
                    // position not known yet, wait for the next layout pass
                    return;
                }
                int[] locIn = new int[2];
                mSeasonCoachLayout.getLocationInWindow(locIn);
                Point inPoint = new Point(locIn[0], locIn[1]);
                int buttonMarginVer = getResources().getDimensionPixelSize(R.dimen.dialog_button_margin_vertical) ;
                int buttonMarginHor = getResources().getDimensionPixelSize(R.dimen.dialog_button_margin_horizontal);
                ViewGroup.MarginLayoutParams arrowMarginLayout = (ViewGroup.MarginLayoutParams) mCoachMarkArrow.getLayoutParams();
                // Margins are the item position minus a dimension and minus the overlay's window
                // origin. Example: item at (400, 1800), overlay at (0, 100), dimensions 16 and 8:
                // left 400 − 16 − 0 = 384, top 1800 − 8 − 100 = 1692.
                arrowMarginLayout.setMargins(footerPoint.x - buttonMarginVer - inPoint.x, footerPoint.y - buttonMarginHor - inPoint.y, 0, 0);
                mCoachMarkArrow.setLayoutParams(arrowMarginLayout);
                // Position applied, remove the listener.
                button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };

        // Each call adds a new listener, and each removes itself after applying its margins.
        button.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // The footer relayout also triggers an arrow reposition through the layout listener set in
        // onCreate.
        mFooterMenu.refreshLayout();
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        // Storing the mode lets finishActionMode close it from code.
        setActionMode(mode);
    }

    public final void setActionMode(ActionMode mode) {
        mActionMode = mode;
    }

    /**
     * Consumes the pending flag, then: a fresh cache shows startup dialogs and runs background
     * checks with the old flag; an expired cache downloads new configuration, and the checks run
     * as top-level only if no information dialog was shown and the flag was set.
     */
    public final void checkPopupAndRefresh() {
        final boolean wasPending = mPendingRefresh;
        mPendingRefresh = false;
        if (!InformationConfig.isCacheExpired()) {
            showStartupDialogs();
            setBackgroundState(wasPending);
            return;
        }

        if (mPopupHelper != null) {
            // A download still running is cancelled before a new helper replaces it.
            mPopupHelper.cancelDownload();
        }
        mPopupHelper = new InformationConfig(this);
        mPopupHelper.startDownload(new InformationConfig.ConfigListener() {
            @Override
            public void onConfigLoaded(JSONObject jsonContent) {
                showStartupDialogs();

                boolean handled = false;
                if (jsonContent != null) {
                    handled = handlePopupResponse(jsonContent);
                }
                setBackgroundState(!handled && wasPending);
            }
        });
    }

    /**
     * Shows the information dialog only when its id is nonzero, higher than the last id shown and
     * marked as forced. Example: last shown 5 and new forced id 6 shows it; new id 5 does not. An
     * IllegalStateException from the helper counts as nothing shown.
     */
    public boolean handlePopupResponse(JSONObject jsonContent) {
        long lastShownId = mPopupHelper.loadCurrentVersion();
        mPopupHelper.selectCountryConfig(jsonContent);
        long informationId;
        try {
            boolean displayable = mPopupHelper.isForce();
            informationId = mPopupHelper.getVersion();
            if (informationId == 0L || informationId <= lastShownId || !displayable) {
                return false;
            }
        } catch (IllegalStateException e) {
            return false;
        }
        showInformationDialog(informationId, mPopupHelper.getBaseUrl(jsonContent));
        return true;
    }

    public void showInformationDialog(long informationId, String content) {
        final InformationDialogFragment informationDialog = InformationDialogFragment.newInstance(content, informationId);
        // Deferred like the device dialogs; an already saved state drops the dialog.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    informationDialog.show(getSupportFragmentManager(), InformationDialogFragment.class.getSimpleName());
                } catch (IllegalStateException e) {
                    // state already saved, dialog cannot be shown
                }
            }
        });
    }

    /**
     * Refreshes timers only for dedicated devices; the update sequence runs silently and its
     * results are passed on to a device sync.
     */
    public final void updateTimerList() {

        RemoteClientManager rcm = ((TvSideViewApplication)getApplication()).getRemoteClientManager();

        List<DeviceRecord> records = rcm.getRecordsByType(ClientType.DEDICATED_XSRS);

        if (records == null || records.size() == 0) {
            return;
        }

            UpdateSequence.SequenceCallback sequenceListener = new UpdateSequence.SequenceCallback() {
                @Override
                public void onResult(List<UpdateSequence.DeviceEntry> results) {
                    // Empty results end here; entries without a record are skipped, and the
                    // remaining UUIDs are synced with a callback that ignores each result.
                    if (results == null || results.size() == 0) {
                        return;
                    }

                    List<UpdateSequence.DeviceEntry> deviceEntries = results;
                    List<String> devices = new ArrayList<String>(deviceEntries.size());

                    for (UpdateSequence.DeviceEntry entry : deviceEntries) {
                        if (entry.record == null) {
                            continue;
                        }
                        devices.add(entry.record.getUuid());
                    }

                    Callbacks.Callback2<RecordingKey, DeviceRecord> callback = new Callbacks.Callback2<RecordingKey, DeviceRecord>() {

                        @Override
                        public void onResult(RecordingKey t1, DeviceRecord t2) {
                        }
                    };
                    SyncManager.getInstance(getApplicationContext()).syncDevices(devices, callback);
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onCancel() {
                }
            };

            UpdateSequence.startSilently(this, records, sequenceListener, UpdateSequence.SequenceType.TimerList);
    }

    /**
     * Accepting the EULA leads to the demographics prompt; cancelling does nothing.
     */
    public final void initEulaListener() {
        mEulaListener = new EulaPpDialogFragment.EulaPpListener() {
            @Override
            public void onAccept() {
                showDemographicsIfEligible();
            }

            @Override
            public void onCanceled() {

            }
        };
    }

    public final void initSetupListener() {
        mSetupListener = this::launchProfileSettings;
    }

    /**
     * Tab sync is posted so it runs after the configuration change is processed; a switch between
     * phone and tablet class rebuilds top picks tabs, and the coach arrow and overlay are updated
     * for the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // apply the selected tab to Action bar tab
                TopPicksFragment topPicksFragment = getCurrentFragment() instanceof TopPicksFragment ? (TopPicksFragment) getCurrentFragment() : null;
                if (topPicksFragment != null) {
                    setTabPosition(topPicksFragment.getCurrentTabIndex());
                }
            }
        });

        if(mWasPhoneScreen != ScreenUtil.isPhoneScreen(this)) {
            if (getCurrentFragment() instanceof TopPicksFragment) {
                ((TopPicksFragment)getCurrentFragment()).refreshTabs();
            }

            mWasPhoneScreen = ScreenUtil.isPhoneScreen(this);
        }

        // Reposition coach mark
        positionCoachMark();
        updateSeasonCoachVisibility();
    }

    /**
     * The reminder footer badge is active only when the reminder notification flag is set and the
     * reminder feature is available.
     */
    public void updateRecordingReminderBadge() {
        boolean visible = AppConfig.sSharedPreferences.getBoolean("recording_reminder_notification_flag", false)
                && TopPicksUpdater.isRecordingReminderAvailable();
        mFooterMenu.setItemActive(R.id.footer_menu_recording_reminder, visible);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current fragment receives the result before super handles it.
        Fragment f = getCurrentFragment();
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                handleHomeUp();
                break;
            }
            case R.id.menu_remote: {
                // Starts remote selection only when no remote session is active; both handled
                // items still reach super.
                RemoteManager remoteManager = ((TvSideView)getApplicationContext()).getRemoteManager();
                if (!remoteManager.isActive()) {
                    remoteManager.startRemoteSelection(ExecuteType.icon, this);
                }
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives every function item an action listener: three ids get dedicated handlers and all
     * others a generic callback with the cached fragment for that id, which is null when the id
     * has no class in the map.
     */
    public final void bindFunctionItemHandlers() {
        ArrayList<FunctionItem> currentList = mFunctionProvider.getFunctionList();

        for (FunctionItem item : currentList) {

            FunctionActionListener actionListener;
            switch (item.getItemId()) {
                case "service:sony.com:tvsideview:lorratro":
                    actionListener = new LorraTroLauncher(this);
                    break;
                case "service:sony.com:tvsideview:remote":
                    actionListener = new LauncherActivityCallback(this);
                    break;
                case "service:sony.com:tvsideview:css":
                    actionListener = new SearchFunction(this,
                            mFragmentCache.get(item.getItemId()), item.getItemId());
                    break;
                default:
                    actionListener = new LauncherFunctionCallback(this,
                            mFragmentCache.get(item.getItemId()), item.getItemId());
                    break;
            }

            item.setAction(actionListener);
        }

    }

    public void setForceTopPicks() {
        mForceTopPicks = true;
    }

    /**
     * The current function fragment sees each key event first; only unhandled events reach the
     * default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (getCurrentFragment() != null && getCurrentFragment() instanceof FunctionFragment) {
            if (((FunctionFragment) getCurrentFragment()).handleKeyEvent(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * An unknown id falls back to the start function from the intent; that id always comes from
     * the current list, so the retry runs at most once. Nothing is launched when the list has no
     * usable function.
     */
    public void launchFunction(String itemId, Bundle params, ExecuteType executeType) {
        // fetch item by id
        FunctionItem item = mFunctionList.findItemById(itemId);
        for (int i = 0; i < mFunctionList.size(); i++) {
            mFunctionList.get(i).getItemId();
        }
        if (item == null) {

            String functionId = resolveStartFunction(getIntent());
            if (functionId != null) {
                launchFunction(functionId, null, ExecuteType.unknown);
            }
            return;
        }

        // execute its launch action
        item.getAction().onFunctionExecuted(params, executeType);

    }

    /**
     * Uses the stored function when it is still in the list; otherwise the first usable function's
     * id, or null when there is none.
     */
    public String resolveStartFunction(Intent intent) {
        String functionId = intent.getStringExtra(EXTRA_STORED_FUNCTION);
        if(functionId == null || mFunctionList.findItemById(functionId) == null) {
           FunctionItem item = findFirstFunction();
           if (item == null) {
               return null;
           }

           functionId = item.getItemId();
        }

        return functionId;
    }

    /**
     * Shows a function fragment only when it is non-null and not already added; under heap
     * pressure other cached fragments release their views first.
     */
    public void showFragment(Fragment fragment, Bundle params) {
        // The EPG root is told to pass the change to its child before it is replaced.
        if(getCurrentFragment() instanceof RootEpgFragment) {
            ((RootEpgFragment) getCurrentFragment()).propagateToChild(true);
        }

        boolean allowedFragmentTransition = (null != fragment && !fragment.isAdded());

        if (allowedFragmentTransition) {
            releaseInactiveFragments(fragment); // release unused ones

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // The tag is the subtitle of the fragment as passed in, taken before any substitution
            // below.
            String sectionName = fragment instanceof FunctionFragment ? ((FunctionFragment) fragment).getSubtitle() : null;

            // A RecordListFragment is replaced by a new GenreTabFragment, which keeps the old
            // fragment's arguments when no parameters were given.
            if(fragment instanceof RecordListFragment) {
                if(params == null) {
                    params = fragment.getArguments();
                }

                fragment = new GenreTabFragment();
            }

            // The same substitution applies here: PageListFragment replaces
            // TelvaLinListFragment and inherits its arguments when params is null.
            if(fragment instanceof TelvaLinListFragment) {
                if(params == null) {
                    params = fragment.getArguments();
                }

                fragment = new PageListFragment();
            }

            // Explicit parameters override any arguments the fragment already had.
            if (params != null) {
                fragment.setArguments(params);

            }
            replaceFragment(ft, fragment, sectionName);

            // The app bar is expanded without animation so a new function starts with the toolbar
            // visible.
            AppBarLayout appBarLayout = (AppBarLayout) toolbar.getParent();
            appBarLayout.setExpanded(true, false);

            // The toolbar scrolls away for top picks, and for the EPG only on a phone in
            // landscape; every other function keeps it pinned.
            int scrollFlags = fragment instanceof TopPicksFragment ||
                    (fragment instanceof RootEpgFragment && ScreenUtil.isPhoneScreen(this) && getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_LANDSCAPE) ?
                    (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS) : 0;
            ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(scrollFlags);

            setFooterVisible(true);
            selectFooterItemFor(fragment);
        }
    }

    /**
     * Showing the up arrow also dismisses the season coach, and hiding it allows the coach again,
     * since the coach flag takes the same value.
     */
    public void setHomeUpEnabled(boolean enable) {
        if (enable) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.IDMR_HEADER_UP);
        } else {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        mCoachMarkDismissed = enable;
        updateSeasonCoachVisibility();
    }

    /** A function reports its first resume; the footer marks it as the shown one. */
    public void onFunctionResumed() {
        selectFooterItemFor(getCurrentFragment());
    }

    /** A screen reports the side menu opening or closing; the current function is told. */
    public void setDrawerOpen(boolean isOpen) {
        if (getCurrentFragment() instanceof FunctionFragment) {
            ((FunctionFragment) getCurrentFragment()).onDrawerStateChange(isOpen);
        }
    }

    /**
     * Footer visibility also drives navigation bar styling and the bottom background: white with
     * the footer, black without it.
     */
    public void setFooterVisible(boolean visible) {
        mFooterMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
        setNavigationBarVisible(visible);
        setBottomBarBackground(visible ? android.R.color.white : android.R.color.black);
    }

    /**
     * The window's own color is saved on the first call, so hiding the footer can restore it;
     * showing the footer switches the navigation bar to light appearance through the insets
     * controller on API 30 and later, or a system UI flag before that.
     */
    public final void setNavigationBarVisible(boolean visible) {
        if (mDefaultNavColor == sUnsetNavColor) {
            mDefaultNavColor = getWindow().getNavigationBarColor();
        }

        if (visible) {
            getWindow().setNavigationBarColor(sUnsetNavColor);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                getWindow().getInsetsController().setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } else {
            getWindow().setNavigationBarColor(mDefaultNavColor);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                getWindow().getInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
    }

    /**
     * Maps the current function to a footer item; recording and timer ids share one item, and an
     * unmapped function selects -1. Example: a TimerListFragment resolves to the timer or reminder
     * id, and both select the recording reminder item. The remote id leaves the selection
     * unchanged.
     */
    public final void selectFooterItemFor(Fragment fragment) {
        String functionId = findFunctionIdFor(fragment);
        int menuItemId = -1;
        if (functionId != null) {
            switch (functionId) {
                case "service:sony.com:tvsideview:rectimer":
                case "service:sony.com:tvsideview:reminder":
                case "service:sony.com:tvsideview:recording_reminder":
                case "service:sony.com:tvsideview:wirelesstransferlist":
                case "service:sony.com:tvsideview:reclist":
                    menuItemId = R.id.footer_menu_recording_reminder;
                    break;
                case "service:sony.com:tvsideview:css":
                    menuItemId = R.id.footer_menu_search;
                    break;
                case "service:sony.com:tvsideview:toppicks":
                    menuItemId = R.id.footer_menu_top_picks;
                    break;
                case "service:sony.com:tvsideview:improvedepg":
                    menuItemId = R.id.footer_menu_epg;
                    break;
                case "service:sony.com:tvsideview:remote":
                    return; // do nothing in this case
                default:
                    break;
            }
        }
        mFooterMenu.setItemSelected(menuItemId);
    }

    /**
     * Returns the first id whose class the fragment is an instance of; a null fragment matches
     * none and gives null.
     */
    public final String findFunctionIdFor(Fragment fragment) {
        // must match functions' fragment class names
        for (Map.Entry<String, Class> entry : FUNCTION_FRAGMENT_CLASSES.entrySet()) {

            if (entry.getValue().isInstance(fragment)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public Fragment getCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The current function is whatever fragment occupies the content frame.
        return fm.findFragmentById(R.id.content_frame);
    }

    public void setupNavigationClick() {
        if (toolbar == null) {
            return;
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHomeClicked(LauncherActivity.this);
            }
        });
    }

    /**
     * Does nothing when called before the background tasks exist.
     */
    public final void setBackgroundState(boolean isTopFragment) {
        if (mBackgroundTasks == null) {
            return;
        }

        mBackgroundTasks.startChecks(isTopFragment);
    }

    /**
     * Used on API 33 and later. A function holding a pending back consumes it and keeps this
     * callback; otherwise the callback unregisters itself before navigating back.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    @Override
    public OnBackInvokedCallback getBackCallback() {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                Fragment currentFragment = getCurrentFragment();

                if(currentFragment instanceof FunctionFragment) {
                    FunctionFragment functionFragment = (FunctionFragment) currentFragment;

                    if(functionFragment.isPendingFlag()) {
                        functionFragment.consumePendingBack();
                        return;
                    }
                }

                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);

                navigateBack();
            }
        };
    }

    // implements Observer
    @Override
    public void update(Observable observable, Object data) {
        observable.getClass();
        if(getCurrentFragment() instanceof KeywordFragment) {
            if (observable instanceof ServiceHelper) {
                if (data instanceof Bundle) {
                    int requestId = ((Bundle) data).getInt("requestId");
                    int responseCode = ((Bundle) data).getInt("responseCode");

                    String currentFunctionId = ((FunctionFragment) getCurrentFragment()).getFunctionId();
                    if ("service:sony.com:tvsideview:keyword".equals(currentFunctionId)) {
                        ((PresenterCallbacks) getCurrentFragment()).onServiceResult((Bundle) data);
                    }
                }
            }
        }
    }

    /**
     * @return true when this activity was launched right after the initial setup.
     */
    public boolean isInitialSetup() {
        return mAfterInitialSetup;
    }

    public boolean hasSavedStateFlag() {
        return mHasSavedState;
    }

    /**
     * Rebuilds the visible list without clearing the cache, so existing fragments are kept,
     * missing ones created and every item rebound.
     */
    public final void refreshFunctionList() {
        if (mFunctionProvider == null) {
            return;
        }
        mFunctionList = mFunctionProvider.getVisibleFunctions();

        loadFunctionFragments(false);
    }

    /**
     * Returns null when the id has no class or construction throws; the search fragment is created
     * with its configuration locked.
     */
    public final FunctionFragment createFunctionFragment(String functionId) {
        Class<?> fragmentClass = FUNCTION_FRAGMENT_CLASSES.get(functionId);
        if (fragmentClass != null) {
            try {
                FunctionFragment fragment = (FunctionFragment) fragmentClass.getDeclaredConstructor().newInstance();
                if(fragment instanceof CssSearchFragment) {
                    ((CssSearchFragment) fragment).setConfigLocked(true);
                }
                return fragment;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A full reload clears the cache first; otherwise only ids without a fragment get one.
     * Handlers are rebound last because they need the cached fragments.
     */
    public final void loadFunctionFragments(boolean reCreate) {
        if (reCreate) {
            mFragmentCache.clear();
        }

        for (FunctionItem item : mFunctionList) {
            String id = item.getItemId();
            if (!mFragmentCache.containsKey(id)) {
                FunctionFragment fragment = createFunctionFragment(id);
                if (fragment != null) {
                    mFragmentCache.put(id, fragment);
                }
            }
        }

        bindFunctionItemHandlers();
    }

    /**
     * Compares used heap as a percentage with the threshold. Example: a ratio of 0.93 gives 93,
     * which with a threshold of 90 releases the views of every cached fragment except the active
     * one; 0.5 gives 50 and releases nothing.
     */
    public final void releaseInactiveFragments(Fragment active) {
        HeapUtil.getHeapMessage();
        float usage = HeapUtil.getusedHeapRatio() * 100.0f;
        if (usage < mHeapThresholdPercent) {
            return; // no need to release them
        }
        for (FunctionFragment fragment : mFragmentCache.values()) {
            if (fragment.equals(active)) {
                continue;
            }
            String functionId = fragment.getFunctionId();
            fragment.releaseView(null);
        }
    }

    /**
     * Returns the first plain function item, skipping the login id; null when the list has none.
     */
    public FunctionItem findFirstFunction() {
        for (FunctionItem item : mFunctionList) {
            if (item.getItemType() == FunctionItem.ItemType.Function && !item.getItemId().equals("service:sony.com:tvsideview:login")) {
                return item;
            }
        }

        return null;
    }

    public FunctionList getFunctionList() {
        return mFunctionList;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Removes every undefined device record, working over a copy of the manager's values.
     */
    public final void resetDevices() {
        final TvSideView application = (TvSideView) getApplication();

        if (application != null) {
            RemoteClientManager remoteClientManager = application.getRemoteClientManager();
            if (remoteClientManager != null) {
                List<DeviceRecord> records = new ArrayList<>(remoteClientManager.getUndefinedRecords().values());
                for (DeviceRecord record : records) {
                    record.getServerAliasName();
                    DeviceSettingsHelper.removeDeviceRecord(application, record);
                }
            }
        }
    }

    /**
     * Removes each stored record whose model name equals the literal below.
     */
    public final void resetNasneDevices() {
        final TvSideView application = (TvSideView) getApplication();

        if (application != null) {
            List<DeviceRecord> records = DeviceRecordUtils.getAllRecords(mContext);

            if (records != null) {
                for (DeviceRecord record : records) {
                    String defaultModelName = record.getModelName();

                    if (defaultModelName != null && defaultModelName.equals("buffalo-nasne")) {
                        record.getServerAliasName();
                        DeviceSettingsHelper.removeDeviceRecord(application, record);
                    }
                }
            }
        }
    }

    /**
     * Outside Japan, SCALAR devices with telepathy support and a telepathy device id are
     * unregistered from remote access with the subsystem; the callback result is not used.
     */
    public final void unregisterRemoteDevices() {
        if(CountryChecks.isJapan()) {
            return;
        }

        RemoteClientManager rcm = ((TvSideViewApplication)getApplicationContext()).getRemoteClientManager();
        DeviceConnectionManager connectionManager =  ((TvSideViewApplication)getApplicationContext()).getConnectionHelper();
        ArrayList<DeviceRecord> list = rcm.getRecordsByProtocol(ClientType.ClientProtocol.SCALAR);
        for(DeviceRecord record : list) {
            if(record.isTelepathySupported() && !TextUtils.isEmpty(record.getTelepathyDeviceId())) {
                connectionManager.unregisterRemoteAccess(record,
                        RemoteAccessClientType.Unregister_With_SubSystem,
                        new RemoteAccessListener.RegistrationCallback() {
                            @Override
                            public void onResult(DeviceRecord deviceRecord, RemoteAccessListener.RARegResult result) {
                                deviceRecord.getDeviceId();
                            }
                        });
            } else {
                record.getDeviceId();
            }
        }
    }

    /**
     * Only XSRS devices whose recording list data version is below 6 are updated; with none,
     * nothing starts. Each updated device's UUID is then passed to TitleManager to sync titles.
     */
    public final void registerRecListUpdates() {
        TvSideView app = (TvSideView) mContext.getApplicationContext();
        ArrayList<DeviceRecord> list = app.getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.XSRS);
        List<DeviceRecord> devices = new ArrayList<>();

        for(DeviceRecord r : list) {
            if(r.getRecordingListDataVersion() < 6) {
                devices.add(r);
            }
        }

        if(devices.size() == 0) {
            return;
        }

        Callbacks.Callback2<RecordingKey, DeviceRecord> callback = new Callbacks.Callback2<RecordingKey, DeviceRecord>() {

            @Override
            public void onResult(RecordingKey t1, DeviceRecord t2) {
            }
        };

        final Context appContext = getApplicationContext();

        UpdateSequence.SequenceCallback sequenceListener = new UpdateSequence.SequenceCallback() {

            @Override
            public void onResult(List<UpdateSequence.DeviceEntry> entries) {
                List<String> devices = new ArrayList<>();

                for (UpdateSequence.DeviceEntry entry : entries) {
                    devices.add(entry.record.getUuid());
                }

                TitleManager.getInstance(appContext).sync(devices, callback);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
            }
        };

        UpdateSequence.startSilently(this, devices, sequenceListener, UpdateSequence.SequenceType.RecList);
    }

    /**
     * The coach shows only when it is not dismissed, the reminder feature is available, the user
     * has not confirmed it and the reminder notification flag is set.
     */
    public final void updateSeasonCoachVisibility() {
        if (mSeasonCoachLayout != null) {
            if (!mCoachMarkDismissed && TopPicksUpdater.isRecordingReminderAvailable() &&
                    !AppConfig.sSharedPreferences.getBoolean("last_season_coach_flag", false) &&
                    AppConfig.sSharedPreferences.getBoolean("recording_reminder_notification_flag", false)) {
                mSeasonCoachLayout.setVisibility(View.VISIBLE);
            } else {
                mSeasonCoachLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Routes plain starts through startActivityForResult so the same double-launch guard
        // covers both.
        startActivityForResult(intent, -1);
    }

    @Override
    public void startActivityForResult(final Intent intent, int requestCode) {
        // Only the first start between two resumes goes through; later calls return silently until
        // onResume clears the flag.
        synchronized (mLock) {
            if (mStartingActivity) {
                return;
            } else {
                mStartingActivity = true;
            }
        }

        // A VIEW intent is checked against installed activities first; with no match a toast is
        // shown and the guard released instead of starting.
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            Intent i = new Intent(Intent.ACTION_VIEW, intent.getData());
            PackageManager pm = getPackageManager();
            List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(i, 0);
            if (resolvedActivityList == null || resolvedActivityList.size() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(LauncherActivity.this, R.string.IDMR_TEXT_NO_MATCHING_ACTIVITY_FOUND, Toast.LENGTH_SHORT);
                    }
                });
                mStartingActivity = false;
                return;
            }
        }

        try {
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            mStartingActivity = false;
            throw e;
        }
    }

    /**
     * Prompts only in Japan, when a demographic update is due and allowed.
     */
    public final void showDemographicsIfEligible() {
        if (!CountryChecks.isJapan() || !mPreferences.isDemographicUpdateDue() ||
                !mPreferences.isDemographicUpdateAllowed()) {
            return;
        }

        launchProfileSettings();
    }
    /**
     * Opens the profile screen only in Japan and only while the profile is incomplete, without
     * back or OK buttons and with a "not yet" option.
     */
    public final void launchProfileSettings() {
        if (ProfilePreferences.isProfileComplete()) {
            // Already have information entered.
            return;
        }
        if (!CountryChecks.isJapan()) {
            return;
        }

        Intent intent = new Intent(this, SettingsProfileScreenActivity.class);
        intent.putExtra("profile_settings_enable_back", false);
        intent.putExtra("profile_settings_add_not_yet_option", true);
        intent.putExtra("profile_settings_show_ok_button", false);
        intent.putExtra("profile_settings_screen_type",
                ActionLogUtil.ScreenId.SCREEN_DEMOGRAPHIC_UPDATE);
        startActivity(intent);
    }

    /**
     * Refreshes the popular program schedule and makes sure the recording reminder job is
     * scheduled.
     */
    public void showRecordingReminderNotifications() {
        PopularProgramNotifier notifier = new PopularProgramNotifier(this);
        notifier.updateSchedule();

        RecordingReminderNotificationJobService.ensureScheduled(this);
    }

    /**
     * Opens the reminder list over the content with transitions and adds it to the back stack; a
     * second call while it is open does nothing.
     */
    public final void showRecordingReminder() {
        if(recordingReminderFragment != null && recordingReminderFragment.isAdded()) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        boolean isEnabled = AppConfig.sSharedPreferences.getBoolean("recording_reminder_notification_flag", false) &&
                TopPicksUpdater.isRecordingReminderAvailable();

        recordingReminderFragment = FunctionListFragment.newInstance(isEnabled);

        recordingReminderFragment.setEnterTransition(FunctionListFragment.createEnterTransition());
        recordingReminderFragment.setExitTransition(FunctionListFragment.createExitTransition());

        ft.replace(R.id.recording_reminder_content, recordingReminderFragment);
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * Returning false leaves the footer selection unchanged; only the remote item does that,
     * either after a not-available dialog when no recording device other than the excluded kind
     * exists or after starting remote selection.
     */
    @Override
    public boolean shouldSelect(int resId) {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        if(inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mFooterMenu.getWindowToken(), 0);
        }

        // Tapping any footer item other than the reminder item closes an open reminder list first.
        if(recordingReminderFragment != null && recordingReminderFragment.isAdded() && resId != R.id.footer_menu_recording_reminder) {
            recordingReminderFragment.close();
            recordingReminderFragment = null;
        }

        switch(resId) {
            case R.id.footer_menu_remote: {
                if (!DeviceListUtil.hasRecordingDevicesExcludingNasne(this)) {
                    String title = getString(R.string.IDMR_TEXT_REMOTE);
                    String message = getString(R.string.IDMR_TEXT_NO_RECORDED_DEVICES);
                    new ConfirmDialog(this)
                            .setTitleResId(R.string.IDTV_TEXT_NOT_AVAILABLE)
                            .setTitleAndMessage(title, message, message)
                            .setPositiveButton(R.string.IDMR_TEXT_BUTTON_OK, null)
                            .create()
                            .show();
                    return false;
                }

                RemoteManager remoteManager = ((TvSideView) getApplicationContext()).getRemoteManager();
                if (!remoteManager.isActive()) {
                    remoteManager.startRemoteSelection(ExecuteType.icon, this);
                }
                return false;
            }

            case R.id.footer_menu_epg: {
                this.launchFunction("service:sony.com:tvsideview:improvedepg", null, ExecuteType.launcher);
                break;
            }

            case R.id.footer_menu_search: {
                this.launchFunction("service:sony.com:tvsideview:css", null, ExecuteType.launcher);
                break;
            }

            case R.id.footer_menu_top_picks: {
                this.launchFunction("service:sony.com:tvsideview:toppicks", null, ExecuteType.launcher);
                break;
            }

            case R.id.footer_menu_recording_reminder: {
                showRecordingReminder();
                break;
            }
        }

        return true;
    }

    /**
     * Collects XSRS records whose remote play registration flag is set, filters them through
     * RecordingStatusUtil, and shows one message dialog with a help link for those left; each
     * shown record's last viewed time is then updated.
     */
    public final void showExpiredDeviceDialog() {
        ArrayList<DeviceRecord> list = ((TvSideView) getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.XSRS);
        List<DeviceRecord> notRegisteredRecords = new ArrayList<>();

        for (DeviceRecord record : list) {
            if (record.isRemotePlayRegistered()) {
                record.getTypeLabel();
                notRegisteredRecords.add(record);
            }
        }

        notRegisteredRecords = RecordingStatusUtil.filterRecords(notRegisteredRecords, true);

        if (!notRegisteredRecords.isEmpty()) {
            String message = RecordingStatusUtil.getStatusMessage(this, notRegisteredRecords);

            Map<String, String> nameAndUrls = new HashMap<String, String>(1);

            nameAndUrls.put(getString(R.string.IDTM_TEXT_GET_HELP), HelpLinkAddress.getExpireUrl(HelpLinkAddress.ExpireHelpLinkURLType.FROM_EXPIRE_DIALOG));

            DialogFragment dialogFragment = MessageDialogFragment.newInstance2(message, nameAndUrls);
            dialogFragment.show(getSupportFragmentManager(),
                    dialogFragment.getClass().getSimpleName());

            for (DeviceRecord record : notRegisteredRecords) {
                RecordingStatusUtil.updateLastViewedTime(record);
            }
        }
    }

    /**
     * Message and links travel in the arguments bundle, so a recreated dialog can rebuild them; it
     * cannot be cancelled.
     */
    public static class MessageDialogFragment extends DialogFragment {

        public static final String MESSAGE_KEY = "msgKey";

        public static final String LINK_MAP_KEY = "linkMapKey";

        public static MessageDialogFragment newInstance2(String message, Map<String, String> linkMap) {
            Bundle args = new Bundle();

            args.putString(MESSAGE_KEY, message);
            // The cast requires callers to pass a HashMap, since the bundle needs a Serializable
            // value; any other Map type would throw here.
            args.putSerializable(LINK_MAP_KEY, (HashMap<String, String>) linkMap);

            MessageDialogFragment instance = new MessageDialogFragment();
            instance.setArguments(args);

            instance.setCancelable(false);

            return instance;
        }

        /**
         * Builds the confirm dialog with clickable links and a single OK button that cannot be
         * dismissed by an outside tap.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String message = getArguments().getString(MESSAGE_KEY);
            Map<String, String> linkData = (HashMap<String, String>) getArguments().getSerializable(LINK_MAP_KEY);

            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessageWithLinks(message, linkData);
            dialog.setPositiveButton(R.string.IDMR_TEXT_BUTTON_OK, null);
            dialog.create().setCanceledOnTouchOutside(false);

            return dialog.create();
        }
    }


    /**
     * The registration dialog has priority; the removal dialog is tried only when no registration
     * dialog was posted.
     */
    public final void showStartupDialogs() {
        TvSideView application = (TvSideView) getApplication();

        if (application == null) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();

        // nothing else is shown while an EULA / privacy policy dialog is showing
        if (manager.findFragmentByTag(EulaPpDialogFragment.getDialogTag(
                EulaPpDialogFragment.EulaPpFlag.PP)) != null) {
            return;
        }
        if (manager.findFragmentByTag(EulaPpDialogFragment.getDialogTag(
                EulaPpDialogFragment.EulaPpFlag.EULA)) != null) {
            return;
        }
        if (manager.findFragmentByTag(EulaPpDialogFragment.getDialogTag(
                EulaPpDialogFragment.EulaPpFlag.EULA_PP)) != null) {
            return;
        }

        if (!showDeviceDialog(application, manager)) {
            showSecondaryDialog(application, manager);
        }
    }

    /**
     * Static wrappers that let other classes read these members or call these methods through an
     * activity reference.
     */
    public static FooterMenuView getFooterMenu(LauncherActivity activity) {
        return activity.mFooterMenu;
    }

    public static FrameLayout getSeasonCoachLayout(LauncherActivity activity) {
        return activity.mSeasonCoachLayout;
    }

    public static ImageView getCoachMarkArrow(LauncherActivity activity) {
        return activity.mCoachMarkArrow;
    }

    public static void repositionCoachMark(LauncherActivity activity) {
        activity.positionCoachMark();
    }

    public static FunctionManager getFunctionProvider(LauncherActivity activity) {
        return activity.mFunctionProvider;
    }

    public static void reloadFunctions(LauncherActivity activity) {
        activity.refreshFunctionList();
    }

    public static FunctionList getFunctionListOf(LauncherActivity activity) {
        return activity.mFunctionList;
    }

    public static void checkEulaAndPrompts(LauncherActivity activity) {
        activity.showStartupDialogs();
    }

    public static void onHomeClicked(LauncherActivity activity) {
        activity.handleHomeUp();
    }

    public static void onEulaAccepted(LauncherActivity activity) {
        activity.showDemographicsIfEligible();
    }

    public static void onSetupFinished(LauncherActivity activity) {
        activity.launchProfileSettings();
    }

    public static void refreshSeasonCoach(LauncherActivity activity) {
        activity.updateSeasonCoachVisibility();
    }

    public static void goBack(LauncherActivity activity) {
        activity.navigateBack();
    }

    public static void applyBackgroundState(LauncherActivity activity, boolean isTopFragment) {
        activity.setBackgroundState(isTopFragment);
    }

    public static String getTag() {
        return TAG;
    }

    public static String getDeviceDialogTag() {
        return DEVICE_DIALOG_TAG;
    }

    public static String getSecondaryDialogTag() {
        return SECONDARY_DIALOG_TAG;
    }
}
