/*
 * Refreshes the stored channel list. On create it reads the saved country, area, lineup, service
 * area and provider settings, then follows the launch extra: it either loads the region's service
 * providers or goes straight to provider selection. A loaded provider list is either picked
 * automatically, when it has one entry, or offered in a picker; the pick feeds selectProvider,
 * which shows a setup dialog. Confirming that dialog starts either a cache-clearing EPG reload or
 * a device sequence. Success writes the collected fields back through applyCountrySettings, and
 * the resumed flag decides whether the progress dialog is dismissed and a toast is shown before
 * finishing.
 */
package com.draratro.tvsideview.functions.settings.channels.refreshchannels;

import app.dialog.DialogFactory;
import app.dialog.ProgressDialog2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.window.OnBackInvokedCallback;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import channelsettings.ChannelRegionUtils;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.EspressoAppManager;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.ui.sequence.SequenceLauncher;
import com.draratro.tvsideview.util.DeviceRecordFilters;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.notification.PopularProgramNotifier;
import com.draratro.txp.csx.dradatec.MetaGetServiceProvider;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.txp.data.epg.db.EpgChannelPreLangCache;
import com.draratro.util.ThreadPoolExecutorWrapper;

import dialogs.ChannelPickerFragment;
import dialogs.DeviceDialogs;
import dialogs.Dialogs;

import loader.tasks.ServiceProviderLoadTask;

import java.util.List;

import app.setup.steps.RegionSetupFragment;

public class RefreshListOfChannelsActivity extends ToolbarActivity implements ChannelsUtils.EpgChangeListener, ServiceProviderLoadTask.ServiceProviderListener, ChannelPickerFragment.PickerListener, ChannelsUtils.EpgLoadCallback {
    /**
     * These location and provider fields start from ChannelsUtils in onCreate, may be overwritten
     * by onSelected, and are written back together by applyCountrySettings on success.
     */
    public String countryCode;
    public String areaCode;
    public String lineupId;
    public String serviceAreaId;
    public String providerId;
    public String providerName;
    /**
     * Null until onProvidersLoaded stores it; onFinished, showProviderChooser and onSelected all
     * read it after that.
     */
    public List<MetaGetServiceProvider.DradaTecServiceProvider> providerList;
    public BroadcastReceiver epgChangeReceiver;
    public EpgChannelPreLangCache preLangCache;
    /**
     * Created on first use in showDialog and reused on later calls.
     */
    public ProgressDialog2 dialog;
    /**
     * Taken from the launch extra; it picks the first step in onCreate and whether the picker
     * preselects the current provider.
     */
    public String updateSource;
    public static final String updateChannelsKey = "update_channels_key";
    public static final String updateChannelsFromProvider = "update_channels_from_provider";
    public static final String updateChannelsFromRefresh = "update_channels_from_refresh";
    /**
     * True only between onResume and onPause; the finish paths skip the dialog dismissal, toast
     * and follow-up work while it is false.
     */
    public boolean resumed;
    /**
     * Set by the device listener; when non-null, confirming the setup dialog runs the device
     * sequence instead of the local EPG update.
     */
    public DeviceRecord deviceRecord;
    /**
     * Always true, so selectProvider's first branch depends only on the EPG check and an empty
     * provider id.
     */
    public static final boolean enableRefresh = true;

    public static final String TAG = "RefreshListOfChannelsActivity";

    /**
     * Empties the pre-language mapping and entries plus the channel cache, so the following EPG
     * load starts from nothing.
     */
    public final void clearChannelCache() {
        this.preLangCache.clearMapping();
        this.preLangCache.clear();
        new EpgChannelCache(this).clear();
    }

    public final void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * When not resumed, the activity closes with no dismissal or toast.
     */
    public final void finishWithMessage(String msg) {
        if (!this.resumed) {
            finish();
            return;
        }
        dismissDialog();
        ToastUtil.showToast(this, msg, 0);
        finish();
    }

    /**
     * Rescheduling runs in both cases, but the tab refresh, the preference resets and clearing the
     * channel-refresh-required flag happen only while resumed.
     */
    public final void finishUpdate() {
        PopularProgramNotifier.rescheduleIfEnabled(this);
        if (!this.resumed) {
            finish();
            return;
        }
        EspressoAppManager.refreshTabList(getApplicationContext(), true);
        AppConfig.sSharedPreferences.edit().putInt("current_toppicks_tab", 0).apply();
        dismissDialog();
        ToastUtil.showToast(this, R.string.common_update_finished, 0);
        AppConfig.getSharedPreference().edit().putString("my.keywords.dirty.flags", "").apply();
        TvSideView tvSideView = (TvSideView) getApplication();
        tvSideView.getAppPreferences().setChannelRefreshRequired(false);
        finish();
    }

    /**
     * Back handling depends on the API level: from API 33 a predictive-back callback is registered
     * on the dialog itself, and older versions use a key listener.
     */
    public final void showDialog() {
        if (this.dialog == null) {
            this.dialog = DialogFactory.create(this);
        }
        this.dialog.setCanceledOnTouchOutside(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackInvokedCallback onBackInvokedCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    // The callback removes itself, then closes both the dialog and the activity,
                    // abandoning the update screen.
                    RefreshListOfChannelsActivity.this.dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                    RefreshListOfChannelsActivity.this.dialog.dismiss();
                    RefreshListOfChannelsActivity.this.finish();
                }
            };
            // Priority 0 is the default priority; the dismiss listener below removes the callback
            // however the dialog closes.
            this.dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, onBackInvokedCallback);
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    RefreshListOfChannelsActivity.this.dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
                }
            });
        } else {
            this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Keys other than back fall through to the dialog's normal handling.
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    // Both the down and up events are consumed, but only the up event acts, so one
                    // press closes the screen once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        RefreshListOfChannelsActivity.this.dialog.dismiss();
                        RefreshListOfChannelsActivity.this.finish();
                    }
                    return true;
                }
            });
        }
        this.dialog.setMessage(getText(R.string.ids_msg_msg_update_tvlist));
        this.dialog.show();
    }

    public final void fetchChannelLineup(String countryCode, String areaCode, String lineupId) {
        // The task takes area, lineup and country in that order, unlike this method's parameters;
        // it runs on the shared executor and reports back through this activity as its listener.
        new ServiceProviderLoadTask(this, areaCode, lineupId, countryCode, this).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR, new Void[0]);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // A color of 0 makes the window background fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Registered first so that EPG changes are received for the activity's whole life;
        // onDestroy unregisters it.
        registerEpgReceiver();
        this.preLangCache = new EpgChannelPreLangCache(this);
        getWindow().setStatusBarColor(getResources().getColor(R.color.statusBar, null));
        this.countryCode = ChannelsUtils.getCurrentCountry();
        this.areaCode = ChannelsUtils.getZipcode(this);
        this.lineupId = ChannelsUtils.getRegionId(this);
        this.serviceAreaId = ChannelsUtils.getRegionName(this);
        this.providerId = ChannelsUtils.getAccountId(this);
        this.providerName = ChannelsUtils.getProviderName(this);
        // The intent must carry this extra because it is dereferenced directly; a value that
        // matches neither constant starts no flow.
        this.updateSource = getIntent().getExtras().getString(updateChannelsKey);
        if (this.updateSource.equals(updateChannelsFromProvider)) {
            fetchChannelLineup(this.countryCode, this.areaCode, this.lineupId);
        }
        if (this.updateSource.equals(updateChannelsFromRefresh)) {
            selectProvider();
        }
        setTitle("");
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.onDestroy();
        unregisterEpgReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself, rather than one of its dialogs, closes it.
        finish();
        return super.onTouchEvent(event);
    }

    /**
     * The load reports back through onSuccess or onError; the progress dialog is shown after the
     * load has been requested.
     */
    public final void startChannelUpdate() {
        TvSideView tvSideView = (TvSideView) getApplication();
        ChannelsUtils.loadEpgForCountry(tvSideView, this, this, this.providerId);
        showDialog();
    }

    public final void startUpdateFlow() {
        // While a scalar device is recording, the user must confirm first; both paths clear the
        // cache before updating.
        if (DeviceRecordFilters.hasScalarDeviceInRecording(this)) {
            showConfirmDialog();
            return;
        }
        clearChannelCache();
        startChannelUpdate();
    }

    public final void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_information);
        builder.setMessage(R.string.cant_delete_channel_info);
        // OK repeats the clear-then-update steps of startUpdateFlow; cancel, back and an outside
        // tap all finish the activity.
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RefreshListOfChannelsActivity.this.clearChannelCache();
                RefreshListOfChannelsActivity.this.startChannelUpdate();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, (dialogInterface, i) -> RefreshListOfChannelsActivity.this.finish());
        builder.setCancelable(true);
        builder.setOnCancelListener(dialogInterface -> RefreshListOfChannelsActivity.this.finish());
        builder.create().show();
    }

    public final void registerEpgReceiver() {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draratro.local.broadcast.action.EPG_CHANGE");
        BroadcastReceiver createEpgReceiver = ChannelsUtils.createEpgReceiver(this);
        this.epgChangeReceiver = createEpgReceiver;
        instance.registerReceiver(createEpgReceiver, intentFilter);
    }

    public final void unregisterEpgReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.epgChangeReceiver);
    }

    @Override
    public void onEpgChanged() {
    }

    /**
     * EPG load completed: persists the current fields, then runs the shared finish steps.
     */
    @Override
    public void onSuccess() {
        ChannelsUtils.applyCountrySettings(this, this.countryCode, this.areaCode, this.lineupId, this.serviceAreaId, this.providerId, this.providerName, this.providerList);
        finishUpdate();
    }

    @Override
    public void onError() {
        finishWithMessage(getString(R.string.common_update_failed_by_td));
    }

    /**
     * Runs after provider loading ends; if the activity is paused, or validation of the result
     * code and list fails, it closes.
     */
    @Override
    public void onFinished(Response.ResultCode resultCode) {
        if (!this.resumed) {
            finish();
        } else if (!RegionSetupFragment.validateResult(this, true, resultCode, this.providerList)) {
            finish();
        } else {
            showProviderChooser();
        }
    }

    @Override
    public void onCancelled2() {
        finish();
    }

    @Override
    public void onProvidersLoaded(List<MetaGetServiceProvider.DradaTecServiceProvider> providers) {
        providers.size();
        // Kept for showProviderChooser and onSelected, which index into this same list.
        this.providerList = providers;
    }

    public final void showProviderChooser() {
        int indexOfProviderId;
        List<MetaGetServiceProvider.DradaTecServiceProvider> list = this.providerList;
        // Exactly one provider skips the picker and selects index 0; a null list or any other size
        // shows the picker. For example, with three providers and a refresh source, nothing is
        // preselected (-1), while a provider source preselects the current provider's index.
        if (list == null || list.size() != 1) {
            String[] providerDisplayNames = ChannelRegionUtils.getProviderDisplayNames(this.countryCode, this.providerList);
            String updateSource = this.updateSource;
            if (updateSource == null || updateSource.equals(updateChannelsFromProvider)) {
                indexOfProviderId = ChannelRegionUtils.indexOfProviderId(this.providerId, this.providerList);
            } else {
                indexOfProviderId = -1;
            }
            ChannelPickerFragment newInstance = ChannelPickerFragment.newInstance(this, providerDisplayNames, indexOfProviderId);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            beginTransaction.add(newInstance, ChannelPickerFragment.class.getSimpleName());
            // Allowing state loss keeps the commit from throwing when the callback arrives after
            // the activity state has been saved.
            beginTransaction.commitAllowingStateLoss();
            return;
        }
        onSelected(0);
    }

    @Override
    public void onSelected(int which) {
        // The picker's index matches providerList because the display names were built from the
        // same list.
        MetaGetServiceProvider.DradaTecServiceProvider dradaTecServiceProvider = this.providerList.get(which);
        this.providerId = dradaTecServiceProvider.id;
        this.providerName = dradaTecServiceProvider.name;
        // For Japan country codes the lineup id is also taken from the chosen provider's id.
        if (CountryChecks.isJapanCode(this.countryCode)) {
            this.lineupId = dradaTecServiceProvider.id;
        }
        // If the chosen provider has a non-empty id, selectProvider goes on to the setup dialog
        // instead of fetching again.
        selectProvider();
    }

    /**
     * On the refresh path with no provider and EPG enabled for the saved country, this fetches
     * providers; the chain onFinished, showProviderChooser, onSelected then returns here with a
     * provider set.
     */
    public final void selectProvider() {
        String savedCountryCode = MiscUtils.getSavedCountryCode();
        if (enableRefresh && CountryConfiguration.isEpgEnabled(savedCountryCode) && TextUtils.isEmpty(this.providerId)) {
            fetchChannelLineup(this.countryCode, this.areaCode, this.lineupId);
            return;
        }
        ChannelsUtils.showChannelSetupDialog(this, new Dialogs.DialogListener() {
            @Override
            public void onPositive() {
                RefreshListOfChannelsActivity.this.startChannelUpdate();
            }

            @Override
            public void onNegative() {
                RefreshListOfChannelsActivity.this.finish();
            }
        }, new DeviceDialogs.DeviceListener() {
            @Override
            public void onCancelled() {
                RefreshListOfChannelsActivity.this.finish();
            }

            @Override
            public void onSelected(DeviceRecord deviceRecord) {
                RefreshListOfChannelsActivity.this.deviceRecord = deviceRecord;
            }

            @Override
            public void onConfirmed() {
                // The forced tab-list refresh is set before either the local update or the device
                // sequence starts.
                TopPicksTabList.getInstance().setForceRefreshTabList();
                if (RefreshListOfChannelsActivity.this.deviceRecord == null) {
                    RefreshListOfChannelsActivity.this.startUpdateFlow();
                    return;
                }
                RefreshListOfChannelsActivity.this.launchSequence();
            }
        });
    }

    /**
     * Results come back through sequenceCallback below.
     */
    public final void launchSequence() {
        SequenceLauncher.launch(this, this.deviceRecord, this.sequenceCallback);
    }

    /**
     * Success persists the same fields and preference resets as finishUpdate, but without its
     * toast, tab refresh or reschedule; a required device init goes back to selectProvider.
     */
    public final SequenceLauncher.SequenceCallback sequenceCallback = new SequenceLauncher.SequenceCallback() {
        @Override
        public void onSuccess() {
            ChannelsUtils.applyCountrySettings(RefreshListOfChannelsActivity.this, RefreshListOfChannelsActivity.this.countryCode, RefreshListOfChannelsActivity.this.areaCode, RefreshListOfChannelsActivity.this.lineupId, RefreshListOfChannelsActivity.this.serviceAreaId, RefreshListOfChannelsActivity.this.providerId, RefreshListOfChannelsActivity.this.providerName, RefreshListOfChannelsActivity.this.providerList);
            AppConfig.sSharedPreferences.edit().putInt("current_toppicks_tab", 0).apply();
            AppConfig.getSharedPreference().edit().putString("my.keywords.dirty.flags", "").apply();
            RefreshListOfChannelsActivity.this.finish();
        }

        @Override
        public void onDeviceInitRequired() {
            RefreshListOfChannelsActivity.this.selectProvider();
        }

        @Override
        public void onError() {
            RefreshListOfChannelsActivity.this.finish();
        }

        @Override
        public void onCancelled() {
            RefreshListOfChannelsActivity.this.finish();
        }
    };
}
