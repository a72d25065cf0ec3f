/*
 * Drives a refresh of the channel list: it loads the saved country, zip code, region and provider
 * from ChannelSettings, then starts at the step named by the intent extra. Each step's callback
 * feeds the next. A country choice leads to a zip code dialog, a region fetch, a provider fetch or
 * resolveNextStep. A zip code leads to a provider fetch. A region choice leads to a provider
 * fetch, and a provider choice leads back to resolveNextStep, which ends in an update
 * confirmation. The selection fields are the shared state of these steps and are saved with
 * ChannelSettings.saveSettings before a refresh or update starts. The resumed flag lets
 * asynchronous callbacks finish the activity quietly when it is not in the foreground.
 */
package com.draratro.tvsideview.newsettings.channels.refreshchannels;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.channel.refresh.ChannelRefreshListener;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.epg.country.EpgCountry;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.provider.model.ProviderInfo;
import com.draratro.tvsideview.common.provider.model.ProviderStepInfo;
import com.draratro.tvsideview.common.provider.model.RegionInfo;
import com.draratro.tvsideview.common.visibility.ChannelVisibility;
import com.draratro.tvsideview.common.visibility.ChannelVisibilityChecker;
import com.draratro.tvsideview.functions.information.InformationManager;
import com.draratro.tvsideview.initial.setup.ProviderStepFragment;
import com.draratro.tvsideview.newsettings.channels.ChannelSettings;
import com.draratro.tvsideview.newsettings.channels.ChannelSettingsListener;
import com.draratro.tvsideview.newsettings.channels.ChannelSettingsUtil;
import com.draratro.tvsideview.newsettings.channels.ChannelVisibilityListener;
import com.draratro.tvsideview.newsettings.channels.ChannelsUpdateListener;
import com.draratro.tvsideview.newsettings.channels.EpgChangeListener;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog.CountryDialogListener;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog.FavouritesConfirmationDialog;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog.ProviderDialogListener;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog.RefreshFromCountryDialog;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog.RefreshFromProviderDialog;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog.RefreshFromZipCodeDialog;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog.RegionSelectionDialog;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.dialog.ZipCodeDialogListener;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.task.GetProvidersTask;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.task.GetProvidersTaskListener;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.task.GetRegionsTask;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.task.GetRegionsTaskListener;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.dialog.ProgressDialogFactory;
import com.draratro.tvsideview.widget.WidgetUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * チャンネル一覧更新を行うための画面クラス
 * 
 *         チャンネル取得はここから行われます
 */
public class RefreshListOfChannelsActivity extends BaseActivity implements ChannelRefreshListener, ChannelsUpdateListener,
        EpgChangeListener, ChannelSettingsListener, ChannelVisibilityListener, GetProvidersTaskListener,
        CountryDialogListener, ZipCodeDialogListener, ProviderDialogListener {

    /**
     * Intent extra that onCreate reads and compares against the constants below, so the launching
     * intent is expected to carry one of them.
     */
    public static final String UPDATE_CHANNELS_KEY = "update_channels_key";

    /**
     * Starts the flow at the country dialog.
     */
    public static final String UPDATE_FROM_COUNTRY = "update_channels_from_country";

    /**
     * Starts at the zip code dialog, prefilled with the saved zip code.
     */
    public static final String UPDATE_FROM_ZIPCODE = "update_channels_from_zipcode";

    /**
     * Starts with a region fetch for the saved country, and lets the region dialog preselect the
     * saved region.
     */
    public static final String UPDATE_FROM_REGION = "update_channels_from_region";

    /**
     * Starts with a provider fetch using the saved zip code and region, and lets the provider
     * dialog preselect the saved provider.
     */
    public static final String UPDATE_FROM_PROVIDER = "update_channels_from_provider";

    /**
     * Starts at resolveNextStep, which asks only for whatever the saved settings still lack.
     */
    public static final String UPDATE_FROM_REFRESH = "update_channels_from_refresh";

    static final String TAG = RefreshListOfChannelsActivity.class.getSimpleName();

    /**
     * Registered in onCreate and unregistered in onDestroy, so both calls stay paired with the
     * activity's lifetime.
     */
    private BroadcastReceiver epgReceiver;

    /**
     * Besides choosing the first step, it decides whether the region and provider dialogs
     * preselect saved values: this happens only when it is null or matches that dialog's own
     * source.
     */
    private String updateSource;

    /**
     * Created lazily by showProgress and reused on later calls.
     */
    ProgressDialog progressDialog;

    /**
     * One listener instance is shared by every GetRegionsTask this activity starts.
     */
    private final GetRegionsTaskListener taskListener = new RegionsLoadedListener(this);

    /**
     * Starts as the saved country and is replaced when a locale is chosen; an empty value makes
     * resolveNextStep show the country dialog.
     */
    String countryCode;

    private String zipCode;

    /**
     * A value of 0 or below counts as not chosen in resolveNextStep; -1 is passed when no region
     * applies. For "jp" it is overwritten with the chosen provider's numeric id.
     */
    long regionId;

    /**
     * Result of the last provider fetch; onProviderIndexSelected indexes into it, so a selected
     * index must be valid for this list.
     */
    private List<ProviderInfo> providers;

    /**
     * Passed to the provider-step handler and the region dialog, and saved with the settings.
     */
    List<RegionInfo> regions;

    /**
     * Taken from the region entry when exactly one region is offered.
     */
    String providerId;

    /**
     * Code of the chosen provider; while it is empty and a provider is required, resolveNextStep
     * starts a provider fetch. It is also used to preselect the saved provider.
     */
    private String providerIdInfo;

    private String providerName;

    /**
     * Source for the channel visibility mode and the target of a device refresh.
     */
    DeviceRecord deviceRecord;

    /**
     * True only between onResume and onPause; callbacks check it before touching the UI.
     */
    private boolean resumed;

    private void registerEpgReceiver() {
        LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // The action must match the one used by the EPG-change broadcaster, or the receiver never
        // fires.
        intentFilter.addAction("com.draratro.local.broadcast.action.EPG_CHANGE");
        epgReceiver = ChannelSettings.createEpgReceiver(this);
        lbc.registerReceiver(epgReceiver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerEpgReceiver();
        // Loading the saved values first lets flows that start mid-way reuse the earlier answers.
        countryCode = ChannelSettings.getCountryCode();
        zipCode = ChannelSettings.getZipCode(this);
        regionId = ChannelSettings.getRegionId(this);
        providerId = ChannelSettings.getProviderId(this);
        providerIdInfo = ChannelSettings.getProviderIdInfo(this);
        providerName = ChannelSettings.getProviderName(this);

        Bundle bundle = getIntent().getExtras();
        updateSource = bundle.getString(UPDATE_CHANNELS_KEY);

        // The checks are independent ifs, but the constants are distinct, so at most one branch
        // runs; an unknown value starts no step.
        if (updateSource.equals(UPDATE_FROM_COUNTRY)) {
            showCountryDialog();
        }

        if (updateSource.equals(UPDATE_FROM_ZIPCODE)) {
            showZipCodeDialog(zipCode);
        }

        if (updateSource.equals(UPDATE_FROM_REGION)) {
            startRegionTask(countryCode);
        }

        if (updateSource.equals(UPDATE_FROM_PROVIDER)) {
            startGetProviderTask2(countryCode, zipCode, regionId);
        }

        if (updateSource.equals(UPDATE_FROM_REFRESH)) {
            resolveNextStep();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed before the progress dialog is dismissed, so no EPG callback
        // reaches a destroyed activity.
        unregisterEpgReceiver();
        hideProgress();
    }

    /**
     * onResume called.
     * 
     * @see android.support.v4.app.FragmentActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onUpdateFinished() {
        // In the background it finishes without a toast; the progress dialog is still dismissed by
        // onDestroy.
        if (!resumed) {
            finish();
            return;
        }
        hideProgress();
        Toast.makeText(this, R.string.IDMR_TEXT_MSG_UPDATE_CHANNELLIST_FINISH, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onSettingsFinished() {
        if (!resumed) {
            finish();
            return;
        }
        hideProgress();
        Toast.makeText(this, R.string.IDMR_TEXT_SET_TVS_SETTINGS, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void unregisterEpgReceiver() {
        LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(this);
        lbc.unregisterReceiver(epgReceiver);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself closes it.
        finish();
        return super.onTouchEvent(event);
    }

    private void showCountryDialog() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        DialogFragment df = RefreshFromCountryDialog.create(this);
        fragmentTransaction.add(df, RefreshFromCountryDialog.class.getSimpleName());
        // Allowing state loss lets the dialog be added even after the activity state is saved, for
        // example when called from an asynchronous callback.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onLocaleSelected(Locale locale) {
        countryCode = ChannelSettingsUtil.getCountryCode(locale);

        EpgCountry epgCountryEnum = ChannelSettings.getEpgCountry(this, countryCode);
        // The last update time is set to 0 before the support check, so this also happens for
        // unsupported countries.
        new InformationManager(this).setLastUpdateTime(0L);

        // A null EpgCountry means the country is unsupported; the handler is told and the flow
        // ends.
        if (epgCountryEnum == null) {
            ChannelSettings.handleUnsupportedCountry(this, countryCode);
            finish();
            return;
        }

        // Order matters: a country that uses both zip code and provider first gets the zip dialog,
        // and onZipCodeEntered then starts the provider fetch.
        if (epgCountryEnum.usesZipCode) {
            showZipCodeDialog(null);
        } else if (epgCountryEnum.usesRegion) {
            startRegionTask(countryCode);
        } else if (epgCountryEnum.usesProvider) {
            // No zip code or region has been collected on this path, so null and -1 are sent.
            startGetProviderTask2(countryCode, null, -1);
        } else {
            resolveNextStep();
        }
    }

    @Override
    public void onDismissed() {
        finish();
    }

    private void showZipCodeDialog(String zipcode) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        DialogFragment df = RefreshFromZipCodeDialog.create(this, countryCode, zipcode);
        fragmentTransaction.add(df, RefreshFromZipCodeDialog.class.getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onZipCodeEntered(String zipcode) {
        zipCode = zipcode;
        // Zip code flows use no region, hence -1.
        startGetProviderTask2(countryCode, zipCode, -1);
    }

    @Override
    public void onClosed() {
        finish();
    }

    private void startRegionTask(String countryCode) {
        new GetRegionsTask(this, countryCode, taskListener).execute();
    }

    private void onProviderStep(ProviderStepInfo stepInfo) {
        // Regions are passed with the flag false, while the provider step passes true. A false
        // result ends the flow.
        boolean isOk = ProviderStepFragment.handleProviderStep(this, countryCode, false, stepInfo, regions);
        if (!isOk) {
            finish();
        } else {
            // The step handler may already have finished the activity; no dialog is shown in that
            // case.
            if (isFinishing()) {
                return;
            }
            showRegionSelection();
        }
    }

    private void showRegionSelection() {
        // A single region is chosen automatically: its id and provider id are stored and the
        // provider fetch starts directly, skipping the dialog.
        if (regions != null && regions.size() == 1) {
            RegionInfo regionInfo = regions.get(0);
            regionId = regionInfo.id;
            providerId = regionInfo.providerId;
            startGetProviderTask2(countryCode, null, regionId);
        } else {
            int index = -1;
            // Otherwise the index stays -1 and the dialog gets no preselection.
            if (updateSource == null || updateSource.equals(UPDATE_FROM_REGION)) {
                index = ChannelSettingsUtil.indexOfRegion(ChannelSettings.getRegionId(this), regions);
            }
            RegionSelectionDialog.create(this, regions, index, new RegionSelectedListener(this)).show();
        }
    }

    final void closeActivity() {
        finish();
    }

    private void startGetProviderTask2(String countryCode, String zipCode, long regionId) {
        Logger.debug(TAG, "startGetProviderTask(countryCode = " + countryCode + ", zipcode = " + zipCode + ", regionId = " + regionId + " )");
        // This activity is the task listener; results come back through onGetProviders2,
        // onProviderSelectedStep and onError.
        new GetProvidersTask(this, zipCode, regionId, countryCode, this).execute();
    }

    @Override
    public void onGetProviders2(List<ProviderInfo> providers) {
        Logger.debug(TAG, "onGetProviders() : providers num : " + providers.size());
        this.providers = providers;
    }

    @Override
    public void onProviderSelectedStep(ProviderStepInfo stepInfo) {
        if (!resumed) {
            finish();
        } else {
            // Unlike the region step, this call receives the provider list and the flag true.
            boolean isOk = ProviderStepFragment.handleProviderStep(this, countryCode, true, stepInfo, providers);
            if (!isOk) {
                finish();
            } else {
                showProviderDialog();
            }
        }
    }

    private void showProviderDialog() {
        // A single provider is selected automatically as index 0, with no dialog.
        if (providers != null && providers.size() == 1) {
            onProviderIndexSelected(0);
        } else {
            String[] items = ChannelSettingsUtil.getProviderNames(countryCode, providers);

            int index = -1;
            if (updateSource == null || updateSource.equals(UPDATE_FROM_PROVIDER)) {
                index = ChannelSettingsUtil.indexOfProvider(providerIdInfo, providers);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            DialogFragment dialog;
            // Japan gets a different dialog variant, and onProviderIndexSelected treats its
            // provider id as the region id.
            if ("jp".equals(countryCode)) {
                dialog = RefreshFromProviderDialog.create(this, items, index, true);
            } else {
                dialog = RefreshFromProviderDialog.create(this, items, index, false);
            }
            transaction.add(dialog, RefreshFromProviderDialog.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onProviderIndexSelected(int index) {
        ProviderInfo info = providers.get(index);
        providerIdInfo = info.code;
        providerName = info.name;

        if ("jp".equals(countryCode)) {
            // info.id must be numeric text; for example "12" gives regionId 12.
            regionId = Long.parseLong(info.id);
        }

        // With providerIdInfo now set, resolveNextStep moves on to the confirmation unless an
        // earlier value is still missing.
        resolveNextStep();
    }

    @Override
    public void onError() {
        finish();
    }

    // Asks for whatever the selected country still needs before confirming the update
    final void resolveNextStep() {

        // The checks run in the order country, zip code, region, provider. The first missing value
        // starts its step and returns. For example, with the country and zip code saved but
        // providerIdInfo empty, a provider fetch starts, and a provider choice comes back here.
        if (TextUtils.isEmpty(countryCode)) {
            showCountryDialog();
            return;
        }

        if (ChannelSettings.isZipCodeRequired(this)) {
            if (TextUtils.isEmpty(zipCode)) {
                showZipCodeDialog(zipCode);
                return;
            }
        }

        if (ChannelSettings.isRegionRequired(this)) {
            // Both 0 and the -1 default count as no region.
            if (regionId <= 0) {
                startRegionTask(countryCode);
                return;
            }

        }

        if (ChannelSettings.isProviderRequired(this)) {
            if (TextUtils.isEmpty(providerIdInfo)) {
                startGetProviderTask2(countryCode, zipCode, regionId);
                return;
            }
        }

        // Confirmation and cancellation are handled by the helper listeners, which hold a
        // reference to this activity.
        ChannelSettings.confirmUpdate(this, countryCode, new ConfirmUpdateListener(this), new CancelUpdateListener(this));

    }

    final void applyChannelUpdate() {
        // The collected values are saved before the refresh is requested; the activity is passed
        // as both callback targets.
        ChannelSettings.saveSettings(this, countryCode, zipCode, regionId, providerId, regions, providerIdInfo, providerName, providers);
        ChannelSettings.requestChannelRefresh((TvSideView) getApplication(), this, this);
        // The progress dialog stays until a finish, failure or error callback hides it, or until
        // onDestroy.
        showProgress();
    }

    final void applyFromDevice() {
        ChannelSettings.requestDeviceRefresh((TvSideView) getApplication(), this, deviceRecord, this);
    }

    @Override
    public void onChannelVisibilityCheck() {
        if (!resumed) {
            finish();
            return;
        }

        // The visibility mode picks the update: none updates without locking, the show/hide modes
        // update with lockApp true, and favourites first asks the user.
        ChannelVisibility visibilitySupported = ChannelVisibilityChecker.getVisibility(deviceRecord);

        switch (visibilitySupported) {
            case NoVisibility:
                startUpdateTask(null, false);
                break;
            case ShowHideAuto:
            case ShowHide:
                startUpdateTask(null, true);
                break;
            case Favorites:
                showFavouritesDialog();
                break;
            default:
                startUpdateTask(null, false);
        }
    }

    private void startUpdateTask(ArrayList<Integer> favouritesIds, boolean lockApp) {
        showProgress();
        // The settings are saved again here, so this path also persists the current selection
        // before the thread runs.
        ChannelSettings.saveSettings(this, countryCode, zipCode, regionId, providerId, regions, providerIdInfo, providerName, providers);
        // The update runs on its own thread; callbacks that show UI post to the UI thread with
        // runOnUiThread.
        new ChannelUpdateThread(this, favouritesIds, lockApp).start();
    }

    final void showFavouritesDialog() {
        FavouritesConfirmationDialog favouritesConfirmationDialog = new FavouritesConfirmationDialog();
        favouritesConfirmationDialog.setListener(new FavouritesConfirmedListener(this));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        favouritesConfirmationDialog.show(fragmentTransaction, "favouritesconfirmationdialog");
    }

    @Override
    public void onRefreshCancelled() {
        finish();
    }

    @Override
    public void onRefreshFailed() {
        hideProgress();
        // A refresh failure is reported as no channel in favourites; confirming the message closes
        // the activity.
        showNoFavoriteError();
    }

    private void showNoFavoriteError() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.IDMR_TEXT_ERRMSG_NO_CHANNEL_IN_FAVORITE));
        alert.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                }
                // Returning false leaves the key event unconsumed after the dialog is dismissed
                // and the activity is finished.
                return false;
            }

        });

        // Posted to the UI thread so the dialog can be shown even when this runs on another
        // thread.
        runOnUiThread(new ShowDialogRunnable(this, alert));
    }

    @Override
    public void onRefreshStarted() {
    }

    @Override
    public void onServiceError(Context context, String deviceUuid, int errorCode) {
        if (!resumed) {
            finish();
            return;
        }
        hideProgress();
        // Error code 0 finishes silently. Code 403 resets the device's registration and shows the
        // server caution. Any other code shows the generic failure message.
        if (errorCode == 0) {
            finish();
        } else if (errorCode == 403) {
            TvSideView tvSideView = (TvSideView) context.getApplicationContext();
            // Expects the device record manager to hold a record for the given uuid.
            tvSideView.getDeviceRecordManager().getDeviceRecord(deviceUuid).resetRegistration();
            ChannelSettings.showErrorDialog(this, R.string.IDMR_TEXT_CAUTION_SERVER_STRING, true);
        } else {
            ChannelSettings.showErrorDialog(this, R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING, true);
        }
    }

    @Override
    public void onRefreshComplete(Context context, String uuid) {
        TvSideView application = (TvSideView) context.getApplicationContext();
        // Notification and widget updates happen even in the background; only the UI step is
        // skipped when not resumed.
        ChannelSettings.notifyChannelsRefreshed(application);
        WidgetUpdater.updateAll(context);
        if (!resumed) {
            return;
        }

        runOnUiThread(new RefreshCompleteRunnable(this, context));
    }

    @Override
    public void onRefreshStopped() {
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFactory.create(this);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        // The key listener is set again on each call; BACK dismisses the dialog and closes the
        // activity.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });

        progressDialog.setMessage(getText(R.string.IDMR_TEXT_UPDATING));
        progressDialog.show();
    }

    final void hideProgress() {
        // This guard makes it safe to call before any dialog exists or after it has already been
        // dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
