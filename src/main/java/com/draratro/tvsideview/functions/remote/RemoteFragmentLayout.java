/*
 * Container view for the remote screens. It builds the RemoteScreenFragments the connected device
 * supports, gives them to a RemoteTabLayout, and swaps the clicked tab's fragment into the
 * R.id.fragment slot. It tracks the current and previous tab so that closing text input returns to
 * the earlier tab. Keyboard status from RemoteManager can open the text-input tab. An externally
 * supplied refresh button is shown only on the APPS tab, and release() drops the fragments, tabs
 * and tab bar, after which methods that walk the fragment list do nothing.
 */
package com.draratro.tvsideview.functions.remote;

import app.remote2.RemoteFreeCursorFragment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.devices.RemoteAppsFragment;
import res.R;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.functions.remote.RemoteTabLayout.TabClickListener;
import com.draratro.tvsideview.functions.remote.RemoteTabLayout.TabType;
import com.draratro.tvsideview.functions.remote.fullremote.FullRemoteBaseFragment;
import com.draratro.tvsideview.functions.remote.simple.SimpleRemoteFragment;
import com.draratro.tvsideview.functions.remote.textinput.TextInputFragment;
import com.draratro.tvsideview.functions.remote.textinput.TextInputFragment.CloseListener;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoteFragmentLayout extends LinearLayout implements RemoteManager.KeyboardStatusListener {

    public static final String TAG = "RemoteFragmentLayout";

    /**
     * Used by replaceFragment, which needs it to be a FragmentActivity, and by launch for
     * RemoteManager lookups.
     */
    public final Context context;
    public final RelativeLayout overlay;

    public final ActionLogManager activityLogger;
    /**
     * Null when no device record existed at construction, and again after release.
     */
    public List<RemoteScreenFragment> fragments;
    public TabType currentTab = null;
    /**
     * Updated only through setCurrentTab; previousTab is where the text-input close returns.
     */
    public TabType previousTab = null;
    public RemoteTabLayout tabLayout;
    public LinearLayout tabBar;
    /**
     * Set when the TEXT tab is opened by a click and cleared when the device reports the keyboard
     * dismissed, so a repeated DISPLAYED does not reopen text input.
     */
    public boolean keyboardShown = false;
    public boolean interactive = true;
    public ImageButton refreshButton;

    /**
     * Consumes clicks on the overlay so they do not reach views beneath it.
     */
    public final OnClickListener emptyClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // prevent events propagation
        }
    };

    /**
     * Finds the first fragment matching the clicked tab type and, unless it is already visible,
     * swaps it in, records the tab, toggles the refresh button and marks the keyboard shown for
     * TEXT; clicking the visible tab does nothing.
     */
    private class ShowFragmentOnTabClick implements TabClickListener {

        @Override
        public void onTabClicked(TabType tabType) {
            if (fragments != null && tabType != null) {
                for (RemoteScreenFragment fragment : fragments) {
                    if (tabType.equals(fragment.getTabType())) {
                        if (!fragment.isVisible()) {
                            replaceFragment(fragment);
                            setCurrentTab(tabType);
                            updateRefreshButton(tabType);
                            if (TabType.TEXT.equals(tabType)) {
                                setKeyboardShown();
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    public RemoteFragmentLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.remote_fragment_layout_layout1, this);

        overlay = (RelativeLayout) findViewById(R.id.remote_overlay);
        overlay.setOnClickListener(emptyClickListener);

        tabBar = (LinearLayout) findViewById(R.id.remote_tab_bar);
        tabBar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // prevent events propagation
            }
        });

        activityLogger = getApp().getActivityLog();

        RemoteManager remoteManager = RemoteManager.getRemoteManager(context);
        DeviceRecord device = remoteManager.getDeviceRecord();
        // Without a device record, fragments and tabLayout stay null, so tab handling is inert.
        if (device == null) {
            return;
        }

        fragments = createFragments(context, device);

        tabLayout = (RemoteTabLayout) findViewById(R.id.tabs_host);
        // Tabs are built from the fragment list, so their presence and order follow
        // createFragments.
        tabLayout.setTabs(context, fragments);
        tabLayout.setTabClickedListener(new ShowFragmentOnTabClick());
        tabLayout.selectTab(TabType.FULL);
    }

    public TvSideView getApp() {
        return (TvSideView) getContext().getApplicationContext();
    }

    public final void setCurrentTab(TabType tab) {
        // The old current tab becomes previous; for example, FULL then TEXT leaves previous as
        // FULL, which the text-input close selects again.
        previousTab = currentTab;
        currentTab = tab;
    }

    @Override
    public void onKeyboardStatusChanged(RemoteManager.KeyboardStatus status) {
        // While interaction is disabled every status is dropped, DISMISSED included, so
        // keyboardShown can stay true.
        if (!interactive) {
            return;
        }

        switch (status) {
            case DISPLAYED:
                // Opens text input only when it is not already marked as shown.
                if (!keyboardShown && interactive) {
                    showTextInput();
                }
                break;

            case DISMISSED:
                resetKeyboardShown();
                break;
        }
    }

    public final void resetKeyboardShown() {
        keyboardShown = false;
    }

    /**
     * Drops the fragment list, tabs and tab bar references.
     */
    public void release() {
        clearFragments();
        releaseTabLayout();
        releaseTabBar();
    }

    public final void clearFragments() {
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

    public final void releaseTabLayout() {
        if (tabLayout != null) {
            tabLayout.clearTabs();
            tabLayout = null;
        }
    }

    public final void releaseTabBar() {
        if (tabBar != null) {
            tabBar.setDividerDrawable(null);
            AndroidCompatUtil.setViewBackground(tabBar, null);
            tabBar.removeAllViewsInLayout();
            tabBar = null;
        }
    }

    /**
     * The full and simple remote fragments are always added first. Free cursor, apps (given the
     * device uuid under "uuid") and text input are appended only when the device supports them.
     */
    public final List<RemoteScreenFragment> createFragments(Context context, DeviceRecord device) {
        List<RemoteScreenFragment> fragmentList = new ArrayList<RemoteScreenFragment>();

        fragmentList.add(new FullRemoteBaseFragment());
        fragmentList.add(new SimpleRemoteFragment());

        if (RemoteFreeCursorFragment.canUseFreeCursor(device)) {
            fragmentList.add(new RemoteFreeCursorFragment());
        }

        if (isRemoteAppsSupported(device)) {
            final RemoteAppsFragment appsFragment = new RemoteAppsFragment();
            final Bundle args = new Bundle();
            args.putString("uuid", device.getUuid());
            appsFragment.setArguments(args);

            fragmentList.add(appsFragment);
        }

        if (TextInputFragment.isTextInputSupported(context, device)) {

            TextInputFragment textInputFragment = new TextInputFragment(new CloseListener() {

                @Override
                public void onClose() {
                    // Selects the tab that was current before TEXT was opened.
                    tabLayout.selectTab(previousTab);
                }

            });
            fragmentList.add(textInputFragment);
        }

        return fragmentList;
    }

    public void disableInteraction() {
        interactive = false;
    }

    public void enableInteraction() {
        interactive = true;
    }

    public final boolean isRemoteAppsSupported(DeviceRecord record) {
        if (record == null) {
            return false;
        }

        // 2024-or-later types qualify only with a DEDICATED_SCALAR client; older types qualify
        // when the record lists the DIAL service type.
        return DeviceType.isBravia2024orLater(record.getDeviceType()) && record.getClientType() == ClientType.DEDICATED_SCALAR
                || !DeviceType.isBravia2024orLater(record.getDeviceType()) && DeviceRecordUtils.hasServiceType(record, SsdpServiceType.DIAL);
    }

    public void launch(ExecuteType executeType) {
        RemoteManager remoteManager = RemoteManager.getRemoteManager(context);

        // With no device record it shows an error toast and leaves visibility unchanged; otherwise
        // it logs the launch and shows the layout.
        if (remoteManager.getDeviceRecord() == null) {
            String errMsg = context.getResources().getString(R.string.remote_error_message);
            ToastUtil.showToast(context, errMsg, Toast.LENGTH_LONG);
            return;
        }

        logExecute(executeType);

        setVisibility(View.VISIBLE);
    }

    public final void setKeyboardShown() {
        keyboardShown = true;
    }

    public final void logExecute(ExecuteType executeType) {
        activityLogger.reportScreenView(ScreenID.FEATURE_LAUNCHED_REMOTE, executeType);
    }

    public void setRefreshButton(ImageButton refreshButton) {
        // Ignored when there are no fragments; otherwise the button is stored for
        // updateRefreshButton and given to the first APPS fragment if it is a RemoteAppsFragment.
        if (fragments != null) {
            this.refreshButton = refreshButton;
            for (RemoteScreenFragment fragment : fragments) {
                if (TabType.APPS.equals(fragment.getTabType())) {
                    if (fragment instanceof RemoteAppsFragment) {
                        ((RemoteAppsFragment) fragment).setActionButton(refreshButton);
                    }
                    break;
                }

            }
        }

    }

    /**
     * Swaps in the TEXT fragment if it is not visible and then selects its tab; it does not itself
     * call setCurrentTab or setKeyboardShown.
     */
    public void showTextInput() {
        if (fragments != null) {
            for (RemoteScreenFragment fragment : fragments) {
                if (TabType.TEXT.equals(fragment.getTabType())) {

                    if (!fragment.isVisible()) {
                        replaceFragment(fragment);
                    }
                    tabLayout.selectTab(TabType.TEXT);
                    break;
                }
            }
        }
    }

    public final void replaceFragment(Fragment fragment) {
        // Fragments can be swapped only when hosted by a FragmentActivity; otherwise nothing
        // happens.
        if (!(context instanceof FragmentActivity)) {
            return;
        }

        FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Removes whatever occupies the slot in the same transaction as the replace.
        Fragment oldFragment = fm.findFragmentById(R.id.fragment);
        if (oldFragment != null) {
            ft.remove(oldFragment);
        }

        // commitAllowingStateLoss lets the swap run even after the activity's state was saved, at
        // the cost that it may not be restored.
        ft.replace(R.id.fragment, fragment).commitAllowingStateLoss();
    }

    /**
     * Shows the refresh button only for APPS and sets it GONE for every other tab; does nothing
     * before a button is set.
     */
    public final void updateRefreshButton(TabType tab) {
        if (refreshButton != null) {
            if (TabType.APPS.equals(tab)) {
                refreshButton.setVisibility(View.VISIBLE);
            } else {
                refreshButton.setVisibility(View.GONE);
            }
        }
    }
}
