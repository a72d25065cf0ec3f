/*
 * Hosts the program guide screen and chooses the child fragment that fills R.id.fragment_root_epg:
 * ImprovedEpgFragment when touch exploration is off or the network is down, otherwise a TalkBack
 * channel list or, after showTalkBackProgram, a TalkBack program view. setEpgFragment is the one
 * path that swaps children: it asks getCurrentFragment, records the choice in the static
 * isNormalEpgActive, and commits a replace. onPause and onResume compare that flag with the
 * current accessibility and network state and swap the child if it changed while paused. The class
 * also forwards menu, drawer, page and orientation events to the shown child, runs a repeating
 * one-minute alarm broadcast that refreshes the TalkBack list, and opens several settings screens.
 */
package com.draratro.tvsideview.functions.epg;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.epg.setting.EpgGenreColorSettingActivity;
import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelListSettingsActivity;
import com.draratro.tvsideview.phone.R;
import com.draratro.txp.data.NetworkType;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.epg2.ImprovedEpgFragment;
import app.support.EpgPrefs;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.common.util.DebugLog;
import com.draratro.tvsideview.common.util.DeviceCapabilities;
import com.draratro.tvsideview.common.util.NetworkUtil;
import app.core.main.feature.epg.TouchExplorationListener;
import app.core.main.feature.epg.talkback.TalkBackReceiver;
import com.draratro.tvsideview.functions.epg.talkback.TalkBackEpgChannelFragment;
import com.draratro.tvsideview.functions.epg.talkback.TalkBackEpgProgramFragment;

public class RootEpgFragment extends FunctionFragment {

    public static final String TAG = RootEpgFragment.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult so the genre color screen's result can be told
     * apart.
     */
    public static final int REQUEST_CODE_GENRE_COLOR = 101;

    /**
     * Child last chosen by beginFragmentTransaction; null until onCreateView runs; menu, drawer,
     * page and orientation calls are forwarded to it.
     */
    public BaseEpgFragment currentFragment = null;

    /**
     * Created once and reused on later swaps, while the TalkBack children are built anew on each
     * swap.
     */
    public ImprovedEpgFragment normalFragment = null;

    public TalkBackEpgChannelFragment channelFragment = null;

    public TalkBackEpgProgramFragment programFragment = null;

    public BaseEpgFragment epgListFragment = null;

    public enum TalkBackEpgMode {
        CHANNEL,
        PROGRAM
    }

    /**
     * Set in onCreate; read through isCreated and changed through setCreated.
     */
    public boolean created;

    /**
     * Last display rotation stored by shouldRecreateContent or setRotation.
     */
    public int rotation;

    /**
     * These four values are stored by showTalkBackProgram and passed to
     * TalkBackEpgProgramFragment.newInstance.
     */
    public String channelId = null;

    public String programId = null;

    public boolean programLive;

    public String programLabel;

    /**
     * Picks the channel or program TalkBack child; onCreateView resets it to CHANNEL.
     */
    public TalkBackEpgMode talkBackMode = TalkBackEpgMode.CHANNEL;

    public TalkBackReceiver talkBackReceiver;

    /**
     * Set by onPause; cleared by onResume only when a swap happened, so it stays true otherwise.
     */
    public boolean paused = false;

    /** Set until the first resume has told the launcher that this function is shown. */
    public boolean notifyLauncher = true;

    /**
     * One minute in milliseconds, used both as the delay before the first alarm and as the repeat
     * interval.
     */
    public static final int TIMER_INTERVAL = 60 * 1000;

    /**
     * Static, so it is shared by all instances; it holds the last choice made by
     * getCurrentFragment.
     */
    public static boolean isNormalEpgActive = true;

    /**
     * Created lazily and kept, so the same instance is removed in onPause that was added in
     * onResume.
     */
    @SuppressLint("NewApi")
    public AccessibilityManager.TouchExplorationStateChangeListener touchExplorationListener;

    public static String getLogTag() {
        return TAG;
    }

    public boolean isCreated() {
        return created;
    }

    /**
     * The choice rests entirely on shouldUseNormalEpg; the flag is written before returning so
     * onResume can later detect a change.
     */
    private BaseEpgFragment getCurrentFragment() {
        if (shouldUseNormalEpg()) {
            isNormalEpgActive = true;
            if (normalFragment == null) {
                normalFragment = new ImprovedEpgFragment();
            }
            DebugLog.logDebug(TAG, "getCurrentFragment : NormalEpgFragment");
            return normalFragment;
        } else {
            isNormalEpgActive = false;
            return getTalkBackFragment();
        }
    }

    /**
     * Builds a new instance on every call, so a program view always shows the latest stored
     * channel and program values.
     */
    private BaseEpgFragment getTalkBackFragment() {
        if (talkBackMode == TalkBackEpgMode.CHANNEL) {
            DebugLog.logDebug(TAG, "getCurrentFragment : TalkBackChannelFragment");
            channelFragment = TalkBackEpgChannelFragment.newInstance();
            return channelFragment;
        } else {
            DebugLog.logDebug(TAG, "getCurrentFragment : TalkBackProgramFragment");
            programFragment = TalkBackEpgProgramFragment.newInstance(channelId, programId, programLive, programLabel);
            return programFragment;
        }
    }

    private FragmentTransaction beginFragmentTransaction() {
        currentFragment = getCurrentFragment();
        boolean isProgramTalkBack = currentFragment instanceof TalkBackEpgProgramFragment;
        // A TalkBack program view is committed through the manager that holds this fragment; every
        // other child goes through this fragment's own child manager.
        return (isProgramTalkBack ? getParentFragmentManager() : getChildFragmentManager()).beginTransaction();
    }

    private boolean isNotTalkBackMode() {
        // True unless this object is one of the three child types, so those types skip the menu
        // and listener work below.
        return !(this instanceof ImprovedEpgFragment) && !(this instanceof TalkBackEpgChannelFragment) && !(this instanceof TalkBackEpgProgramFragment);
    }

    private void setEpgFragment() {
        DebugLog.logDebug(TAG, "setEpgFragment");
        FragmentTransaction transaction = beginFragmentTransaction();

        // Replace removes whatever child held the container before.
        transaction.replace(R.id.fragment_root_epg, currentFragment);

        if (currentFragment instanceof TalkBackEpgProgramFragment) {
            // Only the program view goes on the back stack, so Back undoes this replace and shows
            // what was there before.
            transaction.addToBackStack((String) null);
        }

        transaction.commit();
    }

    public static void updateEpgFragment(RootEpgFragment fragment) {
        fragment.setEpgFragment();
    }

    private void startTimer(Context context) {
        DebugLog.logDebug(TAG, "setupTimer");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.draratro.local.broadcast.action.TALKBACK_EPG_AUTO_UPDATE");
        // Start and cancel build the same action with request code 0, so cancelTimer's
        // getBroadcast matches the alarm set here.
        PendingIntent pend = PendingIntent.getBroadcast(context, 0, intent, 0);
        try {
            long start = System.currentTimeMillis() + TIMER_INTERVAL;
            // RTC uses wall-clock time without waking the device; the first broadcast comes one
            // minute from now, then one each minute.
            am.setRepeating(AlarmManager.RTC, start, TIMER_INTERVAL, pend);
        } catch (IllegalStateException e) {
            DebugLog.logError(e);
        }
    }

    private void cancelTimer(Context context) {
        DebugLog.logDebug(TAG, "cancelTimer");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.draratro.local.broadcast.action.TALKBACK_EPG_AUTO_UPDATE");
        PendingIntent pend = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Cancels both the PendingIntent and the alarm that holds it.
        pend.cancel();
        am.cancel(pend);
    }

    @SuppressLint("NewApi")
    private void updateTouchExplorationListener(boolean enable) {
        // The touch-exploration state listener API exists only from KitKat on; child types never
        // register.
        if (isNotTalkBackMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) getActivity().getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (touchExplorationListener == null) {
                touchExplorationListener = new TouchExplorationListener(this);
            }
            if (enable) {
                accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationListener);
            } else {
                accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationListener);
            }
        }
    }

    public boolean isLaunchedFromImprovedEpg() {
        Bundle bundle = getActivity().getIntent().getExtras();
        // A missing extras bundle, or any other next-function value, gives false.
        if (bundle != null) {
            String nextfunc = bundle.getString("EXTRA_NEXT_FUNCTION");
            if ("service:sony.com:tvsideview:improvedepg".equals(nextfunc)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getFunctionId() {
        return "service:sony.com:tvsideview:improvedepg";
    }

    @Override
    public int getNavigationLevel() {
        return 1;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_root_epg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logDebug(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_root_epg, container, false);
        // Each new view starts with the channel list, or the normal guide if shouldUseNormalEpg
        // says so.
        setTalkBackMode(TalkBackEpgMode.CHANNEL);
        setEpgFragment();
        return rootView;
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        created = true;
        DebugLog.logDebug(TAG, "onCreate");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DebugLog.logDebug(TAG, "onCreateOptionsMenu");

        // Runs only while attached and not as a child type; the child adds its items before the
        // super call.
        if (isAdded() && isNotTalkBackMode()) {
            if (currentFragment != null) {
                currentFragment.buildOptionsMenu(menu, inflater);
            }

            super.onCreateOptionsMenu(menu, inflater);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        DebugLog.logDebug(TAG, "onResume");

        // Example: TalkBack is turned on while the screen is away, so the flag is true but
        // shouldUseNormalEpg is now false, and the channel list replaces the normal guide.
        if (paused && isNormalEpgActive != shouldUseNormalEpg()) {
            DebugLog.logDebug(TAG, "onResume : CHANGE");
            setEpgFragment();
            paused = false;
        }

        // Registration resumes here after onPause removed it; the check above catches changes made
        // while the listener was off.
        updateTouchExplorationListener(true);
    }

    @Override
    public void onDestroyOptionsMenu() {
        DebugLog.logDebug(TAG, "onDestroyOptionsMenu");

        super.onDestroyOptionsMenu();

        // Child types stop here and never touch the shown child's refresh animation.
        if (!isNotTalkBackMode()) {
            return;
        }

        if (currentFragment != null) {
            currentFragment.cancelRefreshAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        DebugLog.logDebug(TAG, "onPause");

        // Marks a pause so the next onResume checks whether the guide type must change.
        paused = true;

        updateTouchExplorationListener(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.logDebug(TAG, "onStart");
    }

    @Override
    public void onDrawerStateChange(boolean isOpen) {
        super.onDrawerStateChange(isOpen);
        DebugLog.logDebug(TAG, String.format("onDrawerStateChange : isOpen[%s]", isOpen));
        if (!isOpen) {
            // サイドメニューが閉じられたことをepgFragmentに通知する
            currentFragment.clearPrograms();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        DebugLog.logDebug(TAG, "onDestroy");

        super.onDestroy();
    }

    public boolean shouldUseNormalEpg() {
        // The normal guide is used whenever touch exploration is off or there is no connection;
        // TalkBack children only when both are on and connected.
        return !DeviceCapabilities.isTouchExplorationEnabled(getActivity()) || !NetworkUtil.isConnected(getActivity());
    }

    public void announceForAccessibility(String text) {
        FragmentActivity activity = getActivity();
        AccessibilityManager accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Nothing is sent when accessibility is off; otherwise the text becomes the only entry of
        // a fresh announcement event.
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setClassName(getClass().getName());
            event.setPackageName(activity.getPackageName());
            List<CharSequence> texts = event.getText();
            texts.add(text);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    public void setActionBarTitle(String title) {
        // A null title leaves the action bar untouched; otherwise the subtitle is cleared before
        // the title is set.
        if (title == null) return;

        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setSubtitle("");
        ab.setDisplayOptions(8, 8);
        ab.setTitle(title);
    }

    public boolean shouldNotifyLauncher() {
        return notifyLauncher;
    }

    public void setShouldNotifyLauncher(boolean notifyLauncher) {
        this.notifyLauncher = notifyLauncher;
    }

    /** With navigation off the toolbar shows the up arrow, whose click a TalkBack list handles itself. */
    public void setNavigationEnabled(boolean enabled) {
        ((LauncherActivity) getActivity()).setHomeUpEnabled(!enabled);
    }

    public void setTalkBackMode(TalkBackEpgMode mode) {
        // Only stores the mode; it takes effect on the next setEpgFragment.
        this.talkBackMode = mode;
    }

    /**
     * Stores the program values first, because setEpgFragment builds the program view from these
     * fields.
     */
    public void showTalkBackProgram(String channelId, String programId, boolean programLive, String programLabel) {
        this.channelId = channelId;
        this.programId = programId;
        this.programLive = programLive;
        this.programLabel = programLabel;
        setTalkBackMode(TalkBackEpgMode.PROGRAM);
        setEpgFragment();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void openCssSettings() {
        Bundle bundle = new Bundle();
        bundle.putString("css_from_page", "service:sony.com:tvsideview:improvedepg");
        ((LauncherActivity) getActivity()).launchFunction("service:sony.com:tvsideview:css", bundle, ExecuteType.epg);
    }

    public void openChannelListSettings() {
        Intent intent = new Intent(getActivity(), ChannelListSettingsActivity.class);
        // The stored broadcasting type is converted to the code that the channel list screen
        // expects.
        intent.putExtra("BROADCASTING_TYPE_KEY", ChannelTypeMapper.toChannelCode(getNetworkType()));
        startActivity(intent);
    }

    public void openGenreColorSettings() {
        Intent intent = new Intent(getActivity(), EpgGenreColorSettingActivity.class);
        startActivityForResult(intent, REQUEST_CODE_GENRE_COLOR);
    }

    public void openTopPicks() {
        LauncherActivity activity = (LauncherActivity) getActivity();
        activity.launchFunction("service:sony.com:tvsideview:toppicks", null, ExecuteType.epg);
    }

    @Override
    public boolean shouldRecreateContent() {
        DebugLog.logDebug(TAG, "shouldRecreateView");
        // Example: stored rotation 0 and display now 1 gives true and stores 1, so an immediate
        // second call gives false.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        boolean shouldRecreate = (this.rotation != rotation);
        this.rotation = rotation;
        return shouldRecreate;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    public NetworkType getNetworkType() {
        // A detached fragment has no preferences to read, so the All type is returned.
        if (getActivity() == null) {
            DebugLog.logWarning(TAG, "onFinalDestroyView has been already called");
            return NetworkType.All;
        }
        // The broadcasting type name stored in preferences is mapped to a NetworkType.
        String networkType = EpgPrefs.getBroadcastingType(getActivity());

        DebugLog.logDebug(TAG, "getNetworkType " + networkType);

        return ChannelTypeMapper.nameToNetworkType(networkType);
    }

    public int getRotation2() {
        return rotation;
    }

    public void registerTalkBackReceiver(BaseEpgFragment fragment) {
        DebugLog.logDebug(TAG, "registerTalkBackAlarmBroadcastReceiver");

        // The receiver is bound to the given child; unregisterTalkBackReceiver uses this field, so
        // it has to follow a register call.
        talkBackReceiver = new TalkBackReceiver(fragment);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.local.broadcast.action.TALKBACK_EPG_AUTO_UPDATE");
        getActivity().registerReceiver(talkBackReceiver, filter);

        // The alarm is set with the application context, so it does not depend on the activity's
        // lifetime.
        startTimer(getActivity().getApplicationContext());
    }

    public void unregisterTalkBackReceiver() {
        DebugLog.logDebug(TAG, "unregisterTalkBackAlarmBroadcastReceiver");

        // The receiver is removed before the alarm is cancelled.
        getActivity().unregisterReceiver(talkBackReceiver);
        cancelTimer(getActivity().getApplicationContext());
    }

    public void setLauncherDrawerOpen(boolean isOpen) {
        LauncherActivity activity = (LauncherActivity) getActivity();
        activity.setDrawerOpen(isOpen);
    }

    /** Passes the launcher's orientation hint on to the shown child; a child with a surface overrides it. */
    public void propagateToChild(boolean isDefaultOrientation) {
        if (currentFragment != null) {
            currentFragment.propagateToChild(isDefaultOrientation);
        }
    }

    /** The guide's page was selected; passed on to the shown child. */
    public void onPageSelected() {
        if (currentFragment != null) {
            currentFragment.onPageSelected();
        }
    }

    /** Stops the refresh item's spinner when the options menu goes away; a child with one overrides it. */
    public void cancelRefreshAnimation() {
    }

    public void notifyNormalFragmentDrawer(boolean open) {
        // Forwards only while the normal guide is the chosen child and has been created.
        if (isNormalEpgActive) {
            if (normalFragment != null) {
                normalFragment.setDrawerOpen(open);
            }
        }
    }
}
