/*
 * Hosts the five-step first-run wizard and stores the choices that the steps report through its
 * setters and getters. onCreate may start ChannelSetupTask, whose result comes back through weakly
 * held listeners. Success finishes the wizard; an error shows a retry dialog, where retry restarts
 * the task and cancel finishes the activity. onStepsFinished writes the completion flags, forwards
 * the launch intent to LauncherActivity and sets setupFinished. That flag keeps onDestroy from
 * stopping services, which a destroy before completion does. A blocking dialog is also kept up
 * while the activity is in multi-window mode.
 */
package com.draratro.tvsideview.initial.setup;

import app.dialog.DialogFactory;
import app.dialog.ErrorDialogHelper;
import app.dialog.ProgressDialog2;
import app.dialog.RequestPermissionFragment;
import app.epg.EpgPreferences;
import app.profile.ProfilePreferences;
import app.setup.StepActivity;
import app.setup.StepSkipUtils;
import app.setup.steps.ChannelStepFragment;
import app.setup.steps.CompletionStepFragment;
import app.setup.steps.CountryStepFragment;
import app.setup.steps.ProfileStepFragment;
import app.setup.steps.RegionSetupFragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import channelsettings.ChannelRegionUtils;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.ConnectionServiceKiller;
import com.draratro.tvsideview.common.OtherServiceKiller;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelListPresenter;
import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelSettingsLayout;
import com.draratro.tvsideview.functions.settings.device.DeviceSettingsHelper;
import com.draratro.tvsideview.util.notification.NotificationChannelCreator;
import com.draratro.txp.csx.dradatec.MetaGetServiceProvider;
import com.draratro.txp.csx.dradatec.MetaServiceProviderRegion;
import com.draratro.util.AsyncTask;

import dialogs.ZipCodeDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InitialSetupActivity extends StepActivity implements View.OnClickListener, ChannelListPresenter.ChannelListHost, ChannelSettingsLayout.BroadcastingTypeStateListener, ZipCodeDialogFragment.ZipCodeListener {

    public static final String TAG = "InitialSetupActivity";

    public String countryCode;
    public boolean reloadRequired;
    public String areaId;
    public boolean saveRequired;
    public List<String> channelIds;
    public MetaGetServiceProvider.DradaTecServiceProvider serviceProvider;
    public List<MetaGetServiceProvider.DradaTecServiceProvider> serviceProviders;
    public String providerId;
    public String providerName;
    public MetaServiceProviderRegion region;
    public boolean setupFinished = false; // 点击完成后，再退出这个页面时，不需要关闭已连接的IR服务
    /**
     * Used until setBroadcastingType passes a non-null mode.
     */
    public String broadcastMode = "TERR";

    /**
     * At most one progress dialog is tracked; showProgressDialog dismisses a showing one before
     * creating the next.
     */
    public ProgressDialog2 progressDialog;

    /**
     * Non-null while the multi-window dialog exists; dismissLoadingDialog resets it to null.
     */
    public AlertDialog loadingDialog;

    /**
     * The guard stops repeated multi-window callbacks from stacking a second dialog; the dialog
     * cannot be cancelled by the user.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.initial_setup_exit_confirm);
        builder.setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    /**
     * Expects loadingDialog to be set, that is, a preceding showLoadingDialog call.
     */
    private void dismissLoadingDialog() {
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * The region text entered in the region step; empty after the step is reset.
     */
    public String postalCode;

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Null and "" both count as unset.
     */
    public boolean isRegionSet() {
        return !TextUtils.isEmpty(postalCode);
    }

    /**
     * Records in the preferences that the region and provider step was completed.
     */
    public void setProviderSetupDone(boolean done) {
        ((TvSideView) getApplication()).getAppPreferences().setRegionSetupDone(done);
    }

    public String getAreaId() {
        return areaId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<String> getChannelIds() {
        return channelIds;
    }

    public MetaGetServiceProvider.DradaTecServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public List<MetaGetServiceProvider.DradaTecServiceProvider> getServiceProviders() {
        return serviceProviders;
    }

    public MetaServiceProviderRegion getRegion() {
        return region;
    }


    public String getProviderId() {
        return providerId;
    }


    public String getProviderName() {
        return providerName;
    }


    /**
     * The first source that yields a value wins, and the later sources are not consulted.
     */
    public final void detectCountryCode() {
        // 1. setting 画面での国地域設定情報を確認
        String countryCode = EpgPreferences.getCountry();
        if (!TextUtils.isEmpty(countryCode)) {
            this.countryCode = countryCode;
            return;
        }

        // 2. OS の国地域情報をサポート国リストとマッチング
        countryCode = ChannelRegionUtils.getCountryCodeLower(Locale.getDefault());
        // The value from getCountryCodeLower is kept as returned when the country of any supported
        // locale equals it ignoring case.
        ArrayList<Locale> locales = ChannelRegionUtils.loadCountryLocales(this);
        for (Locale locale : locales) {
            // Case-insensitive match against Locale.getCountry() of each supported locale.
            if (locale.getCountry().equalsIgnoreCase(countryCode)) {
                this.countryCode = countryCode;
                return;
            }
        }

        // 3. Others
        this.countryCode = "other_country_code";
    }

    public final void createNotificationChannel() {
        NotificationChannelCreator channelCreator = new NotificationChannelCreator(this);
        channelCreator.createChannels();
    }

    public boolean isReloadRequired() {
        return reloadRequired;
    }

    public boolean isSaveRequired() {
        return saveRequired;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    /**
     * The flags change only on the first assignment or on a different code. Example: "us" then
     * "us" leaves both flags as they were, while "us" then "jp" sets both to true. A null argument
     * while a code is set also counts as a change.
     */
    public void setCountryCode(String countryCode) {
        // 国地域が未設定、または前回の国地域設定と違う場合、リロードフラグを設定
        if (this.countryCode == null) {
            this.countryCode = countryCode;
            reloadRequired = true;
            saveRequired = true;
        } else if (!this.countryCode.equals(countryCode)) {
            this.countryCode = countryCode;
            reloadRequired = true;
            saveRequired = true;
        }
    }

    public void setChannelIds(List<String> ids) {
        this.channelIds = ids;
    }

    public void setSaveRequired(boolean saveRequired) {
        this.saveRequired = saveRequired;
    }

    /**
     * Choosing a provider clears any reload requested by a country change and asks for a save.
     */
    public void setServiceProvider(MetaGetServiceProvider.DradaTecServiceProvider service) {
        this.serviceProvider = service;
        reloadRequired = false;
        saveRequired = true;
    }

    public void setServiceProviders(List<MetaGetServiceProvider.DradaTecServiceProvider> services) {
        this.serviceProviders = services;
    }

    public void setRegion(MetaServiceProviderRegion region) {
        this.region = region;
    }

    public void setRegionList(List<MetaServiceProviderRegion> regionList) {
        //do nothing.
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    /**
     * The order of addStep calls is the order in which the wizard shows the steps.
     */
    @Override
    public void defineSteps() {
        // 画面の構成を定義
        addStep(new CountryStepFragment());
        addStep(new RegionSetupFragment());
        addStep(new ChannelStepFragment());
        addStep(new ProfileStepFragment());
        addStep(new CompletionStepFragment());
    }

    /**
     * A zipcode that arrives while another step is current is dropped.
     */
    @Override
    public void onZipCodeSubmitted(String zipCode) {
        if (getCurrentStep() instanceof RegionSetupFragment) {
            ((RegionSetupFragment) getCurrentStep()).setRegionText(zipCode);
        }
    }

    @Override
    public void setBroadcastingType(String mode) {
        // The menu is refreshed even for a null mode, which leaves the previous mode in place.
        invalidateOptionsMenu();
        if (mode != null) {
            broadcastMode = mode;
        }
    }

    /**
     * Next is held while channel numbers are being edited, so the step is not left mid-edit.
     */
    public void onChannelEditStarted() {
        disableNextButton();
    }

    public void onChannelEditFinished() {
        enableNextButton();
    }

    public void showErrorDialog(String message) {
        // The weak listener keeps the dialog from holding the activity reachable.
        ErrorDialogHelper.showRetryDialog(this, message, new WeakRetryListener(this));
    }

    @Override
    public String getBroadcastingType() {
        return broadcastMode;
    }

    /**
     * Held by a loader running in a background task that can outlive the activity; the weak
     * reference lets the activity be collected, and results for a finishing activity are dropped.
     */
    public static class WeakSetupListener implements ChannelSetupLoader.SetupLoaderListener {

        public WeakReference<InitialSetupActivity> activityRef;

        public WeakSetupListener(InitialSetupActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess() {
            InitialSetupActivity activity = activityRef.get();

            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.onStepsFinished();
                }
            }
        }

        @Override
        public void onError(String errorMessage) {
            InitialSetupActivity activity = activityRef.get();

            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.showErrorDialog(errorMessage);
                }
            }
        }
    }


    /**
     * Cancel finishes the activity before setupFinished is set, so onDestroy stops the services.
     */
    public static class WeakRetryListener implements ErrorDialogHelper.RetryListener {

        public WeakReference<InitialSetupActivity> activityRef;

        public WeakRetryListener(InitialSetupActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onRetry() {
            InitialSetupActivity activity = activityRef.get();

            if (activity != null) {
                activity.startSetupTask();
            }
        }

        @Override
        public void onCancel() {
            InitialSetupActivity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Does nothing outside the United States, so no listener callback follows there. The task gets
     * no setParams, so it discovers providers. The setup time is stored right after the task
     * starts, not when it completes.
     */
    public void startSetupTask() {
        if (CountryChecks.isUnitedStates()) {
            ChannelSetupLoader.SetupLoaderListener listener = new WeakSetupListener(this);
            new ChannelSetupTask(this, true, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Initial Setup の開始時刻を保存する
            TvSideView application = (TvSideView) getApplication();
            AppPreferences preferences = application.getAppPreferences();
            ChannelSetupLoader.markSetupTime(preferences);
        }
    }

    @Override
    public void showProgressDialog(String message) {
        // Skipped while finishing or destroyed; otherwise any showing dialog is dismissed first
        // through onDataChanged.
        if (!isFinishing() && !isDestroyed()) {
            if (progressDialog != null) {
                onDataChanged();
            }
            progressDialog = DialogFactory.create(this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onDataChanged() {
        // A dialog that is no longer showing is left referenced; only a showing one is dismissed
        // and cleared.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onStepsFinished() {
        // 初回設定完了のフラグを書き込む
        AppPreferences appPreferences = ((TvSideView) getApplication()).getAppPreferences();
        // Completion flags are written before the launcher starts, so the launcher reads setup as
        // done.
        appPreferences.setInitialSetupDone(true);

        appPreferences.setShowInitialSetup(false);

        appPreferences.setTermsAccepted(true);
        // The terms accepted in the steps are the EULA that the launcher's EULA/PP check reads.
        appPreferences.setEulaAccepted(true);

        appPreferences.setPrivacyPolicyAccepted(true);
        appPreferences.setAnalyticsEnabled(true);
        appPreferences.setTrialUser(false);

        StepSkipUtils.markSetupDone(appPreferences);

        ProfilePreferences.setSex(providerId);
        ProfilePreferences.setBirth(areaId);
        if (channelIds != null) {
            ProfilePreferences.setFavoriteGenres(channelIds);
        }

        createNotificationChannel();

        // The launcher receives the extras, action and data of the current intent plus the
        // after-setup marker; onNewIntent keeps that intent up to date.
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("EXTRA_AFTER_INITIAL_SETUP", true);

        intent.setAction(getIntent().getAction());
        intent.setData(getIntent().getData());

        startActivity(intent);

        // onDestroy() で Service を停止しないようにフラグを立てておく
        setupFinished = true;

        // setupFinished is set before finish so that the onDestroy that follows sees it and leaves
        // the services running.
        finish();
    }

    @Override
    public void onStepsLoaded() {
        // リモコンデータをリストアする
        DeviceSettingsHelper.restoreIrRemotes(this);
        // 国地域情報を決定する
        detectCountryCode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onMultiWindowModeChanged fires only on a change, so an activity created already in
        // multi-window needs the dialog shown here.
        if (AndroidCompatUtil.isInMultiWindow(this)) showLoadingDialog();

        AppPreferences appPreferences = ((TvSideView) getApplication()).getAppPreferences();
        // The task also requires the United States check inside startSetupTask before it runs.
        if (appPreferences.isChannelSetupRequired()) {
            startSetupTask();
        }

        // The POST_NOTIFICATIONS runtime permission exists only from Android 13 (TIRAMISU), so it
        // is requested only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RequestPermissionFragment.requestPermission(this, "android.permission.POST_NOTIFICATIONS", null);
        }

        // タイトルは後から切り替わるため、ここでは空の文字をセットしておく
        setTitle("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // セットアップ未完了のまま破棄された場合はサービスを停止する
        if (!setupFinished) {
            // Any destroy before completion, including a configuration change, stops the
            // connection and other services and resets the device manager.
            ConnectionServiceKiller.getInstance().kill();
            OtherServiceKiller.getInstance().kill();

            TvSideView application = (TvSideView) getApplication();
            application.getDeviceManager().reset();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) showLoadingDialog();
        else dismissLoadingDialog();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intent を差し替える
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // back button
        if (item.getItemId() == android.R.id.home) {
            // Home acts as back, and the item is still passed to super afterwards.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDismissed() {
        // Only the region step is told about the dismissal; other steps ignore it.
        if (getCurrentStep() instanceof RegionSetupFragment) {
            ((RegionSetupFragment) getCurrentStep()).onProviderSetupDone();
        }
    }


}
