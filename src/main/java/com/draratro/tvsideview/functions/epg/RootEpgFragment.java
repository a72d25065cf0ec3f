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

import d.b.a.ActionBar;
import d.b.a.AppCompatActivity;
import d.o.a.FragmentActivity;
import d.o.a.FragmentTransaction;

import app.core.main.common.network.NetworkInfo;
import app.core.main.common.util.DebugLog;
import app.core.main.common.util.ModeChecker;
import app.core.main.common.util.NetworkStateChecker;
import app.core.main.common.util.NetworkTypeConverter;
import app.core.main.feature.epg.EpgFragment;
import app.core.main.feature.epg.NormalEpgFragment;
import app.core.main.feature.epg.TouchExplorationListener;
import app.core.main.feature.epg.talkback.EpgListFragment;
import app.core.main.feature.epg.talkback.TalkBackChannelFragment;
import app.core.main.feature.epg.talkback.TalkBackProgramFragment;
import app.core.main.feature.epg.talkback.TalkBackReceiver;

public class RootEpgFragment extends FunctionFragment {

    public static final String TAG = RootEpgFragment.class.getSimpleName();

    public static final int REQUEST_CODE_GENRE_COLOR = 101;

    public EpgFragment currentFragment = null;

    public NormalEpgFragment normalFragment = null;

    public TalkBackChannelFragment channelFragment = null;

    public TalkBackProgramFragment programFragment = null;

    public EpgListFragment epgListFragment = null;

    public enum TalkBackEpgMode {
        CHANNEL,
        PROGRAM
    }

    public boolean created;

    public int rotation;

    public String channelId = null;

    public String programId = null;

    public boolean programLive;

    public String programLabel;

    public TalkBackEpgMode talkBackMode = TalkBackEpgMode.CHANNEL;

    public TalkBackReceiver talkBackReceiver;

    public boolean paused = false;

    public static final int TIMER_INTERVAL = 60 * 1000;

    public static boolean isNormalEpgActive = true;

    @SuppressLint("NewApi")
    public AccessibilityManager.TouchExplorationStateChangeListener touchExplorationListener;

    public static String getLogTag() {
        return TAG;
    }

    public boolean isCreated() {
        return created;
    }

    private EpgFragment getCurrentFragment() {
        if (shouldUseNormalEpg()) {
            isNormalEpgActive = true;
            if (normalFragment == null) {
                normalFragment = new NormalEpgFragment();
            }
            DebugLog.debug(TAG, "getCurrentFragment : NormalEpgFragment");
            return normalFragment;
        } else {
            isNormalEpgActive = false;
            return getTalkBackFragment();
        }
    }

    private EpgFragment getTalkBackFragment() {
        if (talkBackMode == TalkBackEpgMode.CHANNEL) {
            DebugLog.debug(TAG, "getCurrentFragment : TalkBackChannelFragment");
            channelFragment = TalkBackChannelFragment.newInstance();
            return channelFragment;
        } else {
            DebugLog.debug(TAG, "getCurrentFragment : TalkBackProgramFragment");
            programFragment = TalkBackProgramFragment.newInstance(channelId, programId, programLive, programLabel);
            return programFragment;
        }
    }

    private FragmentTransaction beginFragmentTransaction() {
        currentFragment = getCurrentFragment();
        boolean isProgramTalkBack = currentFragment instanceof TalkBackProgramFragment;
        return (isProgramTalkBack ? ba() : V()).a();
    }

    private boolean isNotTalkBackMode() {
        return !(this instanceof NormalEpgFragment) && !(this instanceof TalkBackChannelFragment) && !(this instanceof TalkBackProgramFragment);
    }

    private void setEpgFragment() {
        DebugLog.debug(TAG, "setEpgFragment");
        FragmentTransaction transaction = beginFragmentTransaction();

        transaction.b(R.id.fragment_root_epg, currentFragment);

        if (currentFragment instanceof TalkBackProgramFragment) {
            transaction.addToBackStack((String) null);
        }

        transaction.b();
    }

    public static void updateEpgFragment(RootEpgFragment fragment) {
        fragment.setEpgFragment();
    }

    private void startTimer(Context context) {
        DebugLog.debug(TAG, "setupTimer");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.draratro.local.broadcast.action.TALKBACK_EPG_AUTO_UPDATE");
        PendingIntent pend = PendingIntent.getBroadcast(context, 0, intent, 0);
        try {
            long start = System.currentTimeMillis() + TIMER_INTERVAL;
            am.setRepeating(AlarmManager.RTC, start, TIMER_INTERVAL, pend);
        } catch (IllegalStateException e) {
            DebugLog.logException(e);
        }
    }

    private void cancelTimer(Context context) {
        DebugLog.debug(TAG, "cancelTimer");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.draratro.local.broadcast.action.TALKBACK_EPG_AUTO_UPDATE");
        PendingIntent pend = PendingIntent.getBroadcast(context, 0, intent, 0);
        pend.cancel();
        am.cancel(pend);
    }

    @SuppressLint("NewApi")
    private void updateTouchExplorationListener(boolean enable) {
        if (isNotTalkBackMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) w().getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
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
        Bundle bundle = w().getIntent().getExtras();
        if (bundle != null) {
            String nextfunc = bundle.getString("EXTRA_NEXT_FUNCTION");
            if (nextfunc.equals("service:sony.com:tvsideview:improvedepg")) {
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
    public int getFunctionMode() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_root_epg;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.debug(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_root_epg, container, false);
        setTalkBackMode(TalkBackEpgMode.CHANNEL);
        setEpgFragment();
        return rootView;
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    @SuppressLint("NewApi")
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        j(true);

        created = true;
        DebugLog.debug(TAG, "onCreate");
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        DebugLog.debug(TAG, "onCreateOptionsMenu");

        if (Ba() && isNotTalkBackMode()) {
            if (currentFragment != null) {
                currentFragment.createOptionsMenu(menu, inflater);
            }

            super.a(menu, inflater);
        }
    }


    @Override
    public void Ta() {
        super.Ta();

        DebugLog.debug(TAG, "onResume");

        if (paused && isNormalEpgActive != shouldUseNormalEpg()) {
            DebugLog.debug(TAG, "onResume : CHANGE");
            setEpgFragment();
            paused = false;
        }

        updateTouchExplorationListener(true);
    }

    @Override
    public void Pa() {
        DebugLog.debug(TAG, "onDestroyOptionsMenu");

        super.Pa();

        if (!isNotTalkBackMode()) {
            return;
        }

        if (currentFragment != null) {
            currentFragment.destroyOptionsMenu();
        }
    }

    @Override
    public void Sa() {
        super.Sa();

        DebugLog.debug(TAG, "onPause");

        paused = true;

        updateTouchExplorationListener(false);
    }

    @Override
    public void Ua() {
        super.Ua();
        DebugLog.debug(TAG, "onStart");
    }

    @Override
    public void onDrawerStateChange(boolean isOpen) {
        super.onDrawerStateChange(isOpen);
        DebugLog.debug(TAG, String.format("onDrawerStateChange : isOpen[%s]", isOpen));
        if (!isOpen) {
            // サイドメニューが閉じられたことをepgFragmentに通知する
            currentFragment.onDrawerClosed();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void Oa() {
        DebugLog.debug(TAG, "onDestroy");

        super.Oa();
    }

    public boolean shouldUseNormalEpg() {
        return !ModeChecker.isEnabled() || !NetworkStateChecker.isAvailable(w());
    }

    public void announceForAccessibility(String text) {
        FragmentActivity activity = w();
        AccessibilityManager accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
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

    public void setActionBarTitle(String str) {
        if (str == null) return;

        ActionBar ab = ((AppCompatActivity) w()).P();
        ab.b("");
        ab.setDisplayOptions(8, 8);
        ab.c(str);
    }

    public void setTalkBackMode(TalkBackEpgMode mode) {
        this.talkBackMode = mode;
    }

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
        ((LauncherActivity) w()).startFunction("service:sony.com:tvsideview:css", bundle, ExecuteType.epg);
    }

    public void openChannelListSettings() {
        Intent intent = new Intent(w(), ChannelListSettingsActivity.class);
        intent.putExtra("BROADCASTING_TYPE_KEY", NetworkTypeConverter.toBroadcastingType(getNetworkType()));
        a(intent);
    }

    public void openGenreColorSettings() {
        Intent intent = new Intent(w(), EpgGenreColorSettingActivity.class);
        startActivityForResult(intent, REQUEST_CODE_GENRE_COLOR);
    }

    public void openTopPicks() {
        LauncherActivity activity = (LauncherActivity) w();
        activity.startFunction("service:sony.com:tvsideview:toppicks", null, ExecuteType.epg);
    }

    @Override
    public boolean shouldRecreateView() {
        DebugLog.debug(TAG, "shouldRecreateView");
        Display display = w().getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        boolean shouldRecreate = (this.rotation != rotation);
        this.rotation = rotation;
        return shouldRecreate;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    public NetworkType getNetworkType() {
        if (w() == null) {
            DebugLog.warn(TAG, "onFinalDestroyView has been already called");
            return NetworkType.All;
        }
        String networkType = NetworkInfo.getNetworkType(w());

        DebugLog.debug(TAG, "getNetworkType " + networkType);

        return NetworkTypeConverter.fromString(networkType);
    }

    public int getRotation2() {
        return rotation;
    }

    public void registerTalkBackReceiver(EpgFragment fragment) {
        DebugLog.debug(TAG, "registerTalkBackAlarmBroadcastReceiver");

        talkBackReceiver = new TalkBackReceiver(fragment);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.local.broadcast.action.TALKBACK_EPG_AUTO_UPDATE");
        w().registerReceiver(talkBackReceiver, filter);

        startTimer(w().getApplicationContext());
    }

    public void unregisterTalkBackReceiver() {
        DebugLog.debug(TAG, "unregisterTalkBackAlarmBroadcastReceiver");

        w().unregisterReceiver(talkBackReceiver);
        cancelTimer(w().getApplicationContext());
    }

    public void setLauncherDrawerOpen(boolean isOpen) {
        LauncherActivity activity = (LauncherActivity) w();
        activity.setDrawerOpen(isOpen);
    }

    public void notifyNormalFragmentDrawer(boolean open) {
        if (isNormalEpgActive) {
            if (normalFragment != null) {
                normalFragment.setDrawerOpen(open);
            }
        }
    }
}
