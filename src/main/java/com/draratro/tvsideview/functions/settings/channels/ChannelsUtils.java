package com.draratro.tvsideview.functions.settings.channels;

import app.channel.EpgHelper;
import app.channel.impl.ChannelManager;
import app.devices.DeviceRecordUtils;
import app.epg.EpgPreferences;
import app.support.EpgPrefs;

import channelsettings.ChannelRegionUtils;

import dialogs.DeviceDialogs;
import dialogs.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.FragmentActivity;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.common.util.CountryUtil;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.util.ActivityPresenterUtil;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.MetaGetServiceProvider;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.GnCountryInfo;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper methods for the channel and EPG settings.
 */
public class ChannelsUtils {
    /**
     * Tag for logging
     */
    public static final String TAG = "ChannelsUtils";

    public static final String COUNTRY_CHANGED_ACTION = "com.draratro.tvsideview.functions.settings.channels.ACTION_COUNTRY_CHANGED";

    /**
     * Callback for input of zip codes.
     */
    public interface ZipcodeInputCallback {
        void onZipcodeEntered(String zipcode);
    }


    public interface ProviderCallback {
        /**
         * Passes the selected service provider.
         * @param serviceProvider The service provider string.
         */
        void onProviderSelected(String serviceProvider);
    }

    /**
     * Callback for the load operation of a channel list.
     */
    public interface EpgLoadCallback {
        /**
         * The channel list was loaded successfully.
         */
        void onSuccess();

        /**
         * A failed operation
         */
        void onError();
    }


    /**
     * Receives the text entered in the channel number dialog.
     */
    public interface OnChannelNumberInputListener {
        void onInput(String channelNumber);
    }

    /**
     * Shows a dialog with one number field, prefilled with channelNumber. OK hands the entered
     * text, which may be empty, to the listener; Cancel just closes. An empty title shows none.
     */
    public static void showChannelNumberDialog(Context context, String channelNumber, String title, final OnChannelNumberInputListener listener) {
        final EditText editText = new EditText(context);
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (channelNumber != null) {
            editText.setText(channelNumber);
            editText.setSelection(channelNumber.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setView(editText);
        builder.setPositiveButton(R.string.IDMR_TEXT_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onInput(editText.getText().toString());
                }
            }
        });
        builder.setNegativeButton(R.string.IDMR_TEXT_CANCEL, null);
        builder.create().show();
    }

    /**
     * Checks if a string is a valid, 5-digit decimal number or not.
     * @param zipcode The string to be validated.
     * @return {@code true} if the string is a valid value, {@code false} if it is not.
     */
    public static boolean isValidZipcode(final String zipcode) {
        // Exactly five ASCII digits are accepted. For example, "12345" is valid, while "1234",
        // "123456" and "1234a" are not.
        if (TextUtils.isEmpty(zipcode) || zipcode.length() != 5) {
            return false;
        }

        return zipcode.matches("[0-9]+");
    }

    public static void updateCountry(Activity activity, String countryToSave) {
        // Only the country is passed, so no zip code or provider is stored. If the country
        // requires a provider, the saved provider count is left unchanged because the list is
        // null.
        applyCountrySettings(activity, countryToSave, null, null, null, null, null, null);
    }

    public static void setSavedChannelCount(Context context, int count) {
        // Counts are saved only through TvSideViewApplication preferences. Any other context is
        // ignored.
        Context ctxApp = context != null ? context.getApplicationContext() : null;
        if (ctxApp == null) {
            return;
        }

        if (ctxApp instanceof TvSideViewApplication) {
            TvSideViewApplication appApp = (TvSideViewApplication) ctxApp;
            AppPreferences prefs = appApp.getPreferences();
            prefs.setProviderCount(count);
        }
    }

    /**
     * Applies new country settings.
     * @param activity The activity requesting the update.
     * @param country The ISO country code to save.
     * @param zipcode The zip code, saved only for the US.
     * @param regionId Not used.
     * @param regionName Not used.
     * @param serviceProvider The service provider, saved only where the country requires one.
     * @param providerName The name of the service provider.
     * @param providerList list of service providers available for the service
     */
    public static void applyCountrySettings(Activity activity, String country, String zipcode, String regionId, String regionName, String serviceProvider, String providerName, List<MetaGetServiceProvider.DradaTecServiceProvider> providerList) {

        Context context = activity;

        // notify the app that the country has changed
        TvSideView activityApp = (TvSideView) activity.getApplication();
        Intent intent = new Intent(COUNTRY_CHANGED_ACTION);
        // Setting the package keeps the country-changed broadcast inside this app.
        intent.setPackage(activity.getPackageName());
        activityApp.sendBroadcast(intent);

        ActivityPresenterUtil.attachActivity(activityApp, activity);

        GnCountryInfo info = new GnCountryInfo();
        info.country = country;

        // isUnitedStates() takes no argument, so this test does not look at the country parameter.
        // The zip code is kept only when that test passes and a zip code was given.
        if (CountryChecks.isUnitedStates() && (zipcode != null)) {
            info.zipcode = zipcode;
        }

        // Provider fields are stored only for countries that require a provider and only when a
        // provider was given.
        if (CountryConfiguration.isSetupRequireProvider(country) && (serviceProvider != null)) {
            info.serviceProvider = serviceProvider;
            info.providerName = providerName;
        }

        EpgPreferences prefs = new EpgPreferences();
        // The country info is saved before loadEpgCountry() and notifyEpgChanged() run.
        prefs.saveCountryInfo(info);
        MiscUtils.loadEpgCountry();
        notifyEpgChanged(context);

        // A country change resets the channel sync state to -1.
        setSyncState(context, -1);

        // only save count if it is needed by country
        if (CountryConfiguration.isSetupRequireProvider(country)) {
            if (providerList != null) {
                setSavedChannelCount(context, providerList.size());
            }

        } else {
            setSavedChannelCount(context, -1);
        }
    }

    public static void setSyncState(Context context, int state) {
        Context ctxApp = context != null ? context.getApplicationContext(): null;
        if (ctxApp == null) {
            return;
        }

        if (ctxApp instanceof TvSideViewApplication) {
            TvSideViewApplication appApp = (TvSideViewApplication) ctxApp;
            AppPreferences prefs = appApp.getPreferences();
            prefs.setChannelSyncState(state);
        }
    }

    public static void showZipcodeDialog(Context context, String country, String title, final ZipcodeInputCallback callback) {
        final EditText editText = new EditText(context);
        // Whatever is passed as country pre-fills the field.
        if (!TextUtils.isEmpty(country)) {
            editText.setText(country);
        }

        editText.setSingleLine(true);
        editText.setRawInputType(Configuration.KEYBOARD_12KEY);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.STRID_ENTER_ZIPCODE_INFO)
                .setView(editText)
                .setInverseBackgroundForced(true)
                .setPositiveButton(R.string.STRID_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entered text is passed on without validation, so callers must check
                        // it, for example with isValidZipcode().
                        String country = editText.getText().toString();
                        callback.onZipcodeEntered(country);
                    }
                })
                .setNegativeButton(R.string.STRID_CANCEL, null);

        if (!TextUtils.isEmpty(title)) {
            builder.setMessage(title);
        }

        final AlertDialog dialog = builder.create();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Forces the soft keyboard to show once the field gets focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        dialog.show();

    }


    public static void showChannelSetupDialog(final Activity activity,
                                              Dialogs.DialogListener dialogCallback,
                                              DeviceDialogs.DeviceListener selectionListener) {

        boolean supportsSync = CountryConfiguration.isChannelSyncSupported(MiscUtils.getSavedCountryCode());
        List<DeviceRecord> deviceRecords = getEligibleDevices(activity);
        boolean hasSupportedDevices = (deviceRecords != null) && (deviceRecords.size() > 0);

        AlertDialog alertDialog;
        // The device setup dialog needs sync support, at least one eligible device, and a DTV_JP
        // device among them. Otherwise the channel dialog is used. The size check comes first, so
        // hasJapanDtv() never iterates a null list.
        if (supportsSync && hasSupportedDevices && hasJapanDtv(deviceRecords)) {
            alertDialog = createSetupDialog(activity, selectionListener);

        } else {
            alertDialog = createChannelDialog(activity, dialogCallback);
        }

        if (alertDialog != null) {
            // TIRAMISU is API 33. From there, back goes through the dialog's dispatcher. Older
            // versions use the key listener.
            boolean is_14_above = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
            if (is_14_above) {
                final AlertDialog shown_dialog = alertDialog;
                // Create and register custom back button callback to the dialog
                OnBackInvokedCallback c = new OnBackInvokedCallback() {
                    @Override
                    public void onBackInvoked() {
                        shown_dialog.dismiss();
                        activity.finish();
                    }
                };
                // Back dismisses the dialog and also finishes the activity, instead of only
                // closing the dialog.
                alertDialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, c);
                // Unregister the custom back button callback on dismiss
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        shown_dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(c);
                    }
                });
            } else {
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Override regular back button behavior of dismissing the dialog
                        // only, not activity
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Only the key-up finishes the activity, so a down/up pair acts once.
                            // Returning true for both stops the default dismiss-only handling.
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                dialog.dismiss();
                                activity.finish();
                            }
                            // return true to indicate this back key event has been handled.
                            return true;
                        }
                        // return false to indicate this back key event has not been handled
                        return false;
                    }
                });
            }
        }
    }

    public static void showMessageDialog(final Activity activity, int mesgResID, final boolean finishOnOk) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String message = activity.getResources().getString(mesgResID);

        builder.setMessage(message);
        // The dialog cannot be cancelled, so only OK closes it. The activity finishes only when
        // finishOnOk is set.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.STRID_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (finishOnOk && (activity != null)) {
                    activity.finish();
                }
            }
        });

        final AlertDialog alert = builder.create();

        // Showing is posted to the UI thread, so callers may invoke this from another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    /**
     * Callback interface for message events from device initialization.
     */
    public interface DeviceRegisterCallback {
        /**
         * Indicates that the device initialization succeeded.
         */
        void onSuccess();

        /**
         * Indicates that the device initialization failed.
         */
        void onFailure();
    }


    /**
     * Sends the request to initialize the device. The result is not returned here, but rather on
     * a callback which indicates success or failure of device initialization.
     * @param currentActivity The current activity making the request.
     * @param deviceRecord The current device taking the request.
     * @param callback The consumer callback notifying caller of the state of the request.
     */
    public static void initializeDevice(FragmentActivity currentActivity, DeviceRecord deviceRecord, final DeviceRegisterCallback callback) {
        // A null record returns at once, and neither callback method is called.
        if (deviceRecord == null) {
            return;
        }

        DeviceConnectSequence.ConnectSequenceCallback connectCallback = new DeviceConnectSequence.ConnectSequenceCallback() {
            @Override
            public void onCancel() {
                callback.onFailure();
            }

            @Override
            public void onResult(DeviceInitResult result) {
                // Every result other than SUCCESS is reported as a failure.
                if (DeviceInitResult.SUCCESS == result) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        };

        DeviceConnectSequence.startForRecord(currentActivity, deviceRecord, connectCallback);
    }

    public static void loadEpg(final TvSideView activityApp,
                               final FragmentActivity activity,
                               final EpgLoadCallback callback) {
        loadEpgForCountry(activityApp, activity, callback, null);
    }

    /**
     * Loads the channel list for the activity, based on the specified country.
     * @param activityApp The application context of the activity.
     * @param activity The activity to load the list for.
     * @param callback Results callback for the operation.
     * @param countryToUse The country to load the list for, or {@code null}.
     */
    public static void loadEpgForCountry(final TvSideView activityApp,
                                         final FragmentActivity activity,
                                         final EpgLoadCallback callback,
                                         final String countryToUse) {
        if (activity == null) {
            return;
        }

        final Context appContext = activityApp.getApplicationContext();
        // The loaded flag is cleared before the request starts. The EPG settings are reported
        // before loading.
        activityApp.getPreferences().setChannelListLoaded(false);

        updateEpgInfo(activityApp);

        ChannelManager.getInstance().loadChannelList(new ChannelManager.ChannelResultCallback() {
            @Override
            public void onResult(EpgResponse epgResponse) {
                if (appContext == null) {
                    return;
                }

                switch (epgResponse.getResponseCode()) {
                    // On success the callback runs first, then the Top Picks tabs are reset. Any
                    // other response code shows an error toast even when callback is null.
                    case Success:
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        ActivityPresenterUtil.resetTopPicksTabs(appContext);
                        break;

                    default:
                        if (callback != null) {
                            callback.onError();
                        }
                        // show an error
                        ToastUtil.showToast(appContext, R.string.STRID_settings_error, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }, countryToUse);
    }


    public static void refreshChannels(TvSideView activityApp) {
        Context appContext = activityApp.getApplicationContext();
        ActivityPresenterUtil.resetTopPicksTabs(appContext);
    }

    public static String getTag() {
        return TAG;
    }

    public interface EpgChangeListener {
        void onEpgChanged();
    }

    /**
     * Notifies for EPG updates.
     * @param context The application context for the call.
     */
    public static void notifyEpgChanged(Context context) {
        Context ctxApp = context != null ? context.getApplicationContext() : null;
        if (ctxApp == null) {
            return;
        }
        if (ctxApp instanceof TvSideViewApplication) {
            ActionLogManager activityLog = ((TvSideViewApplication) ctxApp).getActivityLog();
            if (activityLog != null) {
                activityLog.updateServiceInfoLocale();
            }
        }
    }

    public static void updateEpgInfo(final TvSideView activityApp) {
        if (activityApp != null) {
            String country = getCurrentCountry();
            if (country != null) {
                String zipCode = getZipcode(activityApp);
                String profileOrId = getProviderName(activityApp);

                ActionLogManager activityLog = activityApp.getActivityLog();
                if (activityLog != null) {
                    activityLog.reportEpgSettings(activityApp, country, zipCode, profileOrId);
                }
            }
        }
    }

    //------ BEGIN utilities ----------------------------------

    /**
     * Checks the channel list cache for the existence of channels. If there are some, then return
     * {@code true}, otherwise return false.
     * @param context The application context for the operation.
     * @return {@code true} if there are channels in the cache, {@code false} if not.
     */
    public static boolean hasEpgChannels(final Context context) {
        if (context == null) {
            return false;
        }

        EpgChannelCache epgChannelCache = new EpgChannelCache(context);
        return !epgChannelCache.isEmpty();
    }

    public static BroadcastReceiver createEpgReceiver(final EpgChangeListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the EPG_CHANGE action with key 1 notifies the listener. A missing key reads
                // as 0 and is ignored.
                if ((action == null) || !action.equals("com.draratro.local.broadcast.action.EPG_CHANGE")) {
                    return;
                }

                BaseBundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                int key = bundle.getInt("com.draratro.local.broadcast.action.EPG_CHANGE_KEY");
                getTag();
                if (key == 1) {
                    getTag();
                    listener.onEpgChanged();
                }
            }
        };
    }


    /**
     * Collects the registered devices that support channel setup.
     * @param currentContext The current activity in which to scope the search.
     * @return The eligible devices and an empty list if there is no device found.
     */
    public static List<DeviceRecord> getEligibleDevices(Context currentContext) {
        // A null context yields null, not an empty list. Records are copied before filtering.
        if (currentContext == null) {
            return null;
        }

        TvSideView tvSideView = (TvSideView) currentContext.getApplicationContext();
        RemoteClientManager rcm = tvSideView.getRemoteClientManager();

        List<DeviceRecord> records = new ArrayList<>(DeviceRecordUtils.getManagerRecords(rcm));
        List<DeviceRecord> eligibleRecords = new ArrayList<>();
        for (DeviceRecord rec : records) {
            if (isSupportedDevice(rec)) {
                eligibleRecords.add(rec);
            }
        }
        return eligibleRecords;
    }

    /**
     * Creates a zip code input control for the given country.
     * @return The new input edit control.
     */
    public static EditText createZipcodeEditText(final Context context, String country, String zipcode) {
        EditText editText = new EditText(context);

        // The input is numeric only when the current-country check passes, whatever the country
        // argument is.
        ZipcodeType type = getZipcodeType(context, country);
        if (type == ZipcodeType.NUMERIC) {
             editText.setRawInputType(Configuration.KEYBOARD_12KEY);
             editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // country must be non-null. Input is capped at 5 characters for "us" and "mx" and at 7 for
        // "ca". Other countries have no length cap.
        if (country.equals("us") || country.equals("mx")) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(5);
            editText.setFilters(filterArray);
        }

        if (country.equals("ca")) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(7);
            editText.setFilters(filterArray);
        }

        if (country.equals("us")) {
            editText.setHint(R.string.zip_code_label_us);
        } else {
            editText.setHint(R.string.postal_code_label);
        }

        // set text after filter is added as text is checked via filter when set
        editText.setText(zipcode);
        if (zipcode != null) {
            editText.setSelection(zipcode.length());
        }

        return editText;
    }

    /**
     * Returns the dialog appropriate for selection of the channel, based on if there are
     * channels in the cache.
     * @param activity The activity used in the creation of the dialog.
     * @param callback The args used for the dialog set-up.
     * @return The dialog object.
     */
    public static AlertDialog createChannelDialog(Activity activity, Dialogs.DialogListener callback) {
        if (hasEpgChannels(activity)) {
            return Dialogs.show(activity, true, callback);
        } else {
            return Dialogs.show(activity, false, callback);
        }
    }

    /**
     * Returns the dialog appropriate for selection of the channel, based on if there are
     * channels in the cache.
     * @param activity The activity used in the creation of the dialog.
     * @param callback The args used for the dialog set-up.
     * @return The dialog object.
     */
    public static AlertDialog createSetupDialog(Activity activity, DeviceDialogs.DeviceListener callback) {
        if (hasEpgChannels(activity)) {
            return DeviceDialogs.show(activity, true, callback);
        } else {
            return DeviceDialogs.show(activity, false, callback);
        }
    }

    /**
     * Returns the currently stored country.
     * @return The country code.
     */
    public static String getCurrentCountry() {
        return EpgPreferences.getCountry();
    }

    public static String getAccountId(final Context context) {
        return CountryUtil.getServiceProvider(context);
    }

    public static String getProviderName(final Context context) {
        GnCountryInfo info = getCountryInfo(context);
        if (info == null) {
            return null;
        }
        return info.providerName;
    }

    public static String getRegionId(final Context context) {
        GnCountryInfo info = getCountryInfo(context);
        // An empty region ID is returned as null. The other getters return the stored field as is.
        if ((info == null) || TextUtils.isEmpty(info.regionId)) {
            return null;
        }
        return info.regionId;
    }

    public static GnCountryInfo getCountryInfo(final Context context) {
        return CountryUtil.getCountryInfo(context);
    }

    public static String getRegionName(final Context context) {
        GnCountryInfo info = getCountryInfo(context);
        if (info == null) {
            return null;
        }
        return info.regionName;
    }

    /**
     * Gets the currently saved zip code for the user.
     * @param context The application context for the method.
     * @return The string currently saved for Zip code, or {@code null} if none is found.
     */
    public static String getZipcode(final Context context) {
        GnCountryInfo info = getCountryInfo(context);
        if (info == null) {
            return null;
        }
        return info.zipcode;
    }

    /**
     * Types of zip codes.
     */
    public enum ZipcodeType {
        /**
         * Zip code uses only decimal digits.
         */
        NUMERIC,

        /**
         * Unknown or unspecified zip code type.
         */
        UNSPECIFIED,

    }

    /**
     * Gets the zip code type to use, based on the current country code.
     * @return The current zip code type.
     */
    public static ZipcodeType getZipcodeType(final Context context, final String country) {
        // The country argument is not consulted. NUMERIC requires a non-null context and a passing
        // US check.
        if (context == null) {
            return ZipcodeType.UNSPECIFIED;
        }

        if (!CountryChecks.isUnitedStates()) {
            return ZipcodeType.UNSPECIFIED;
        }

        // Currently valid for US only
        return ZipcodeType.NUMERIC;
    }

   /**
     * Determines if the channel's fundamental setup is complete or not, including the device.
     * @param context    Current application context.
     * @param compatList List of compatibility items to validate.
     * @return {@code true} if every item is satisfied and the device is registered;
     * {@code false} otherwise.
     */
    public static boolean isChannelSetupReady(final Context context, List<String> compatList) {

        // A null list counts as ready without checking device registration.
        if (compatList == null) {
            return true;
        }

        // validate each compatibility option
        for (String compat : compatList) {
            switch (compat) {
                // "tv:dvbsj" needs SKP channels whose first entry has a URI. Other items are not
                // checked.
                case "tv:dvbsj":
                    if (!hasChannelsOfType(context, "SKP")) {
                        // the required channels are missing
                        return false;
                    }
                    break;

                default:
                    // do nothing for other items
                    break;
            }
        }

        // the compatibility items are satisfied; check the device registration
        if (!isDeviceRegistered(context)) {
            return false;
        }

        return true;
    }

    /**
     * Determines if the saved device is currently registered or not.
     * @return {@code true} if the device is registered; {@code false} otherwise.
     */
    public static boolean isDeviceRegistered(final Context context) {
        String deviceUri = EpgPrefs.getSource(context);

        TvSideView appApp = (TvSideView) context.getApplicationContext();

        RemoteClientManager remoteClientManager = appApp.getRemoteClientManager();
        return (remoteClientManager != null) &&
                remoteClientManager.isRegistered(deviceUri);
    }

    /**
     * Determines if the list of device records includes one based on the DTV-JP remote code type.
     * @param deviceRecords The list of devices to evaluate.
     * @return {@code true} if a device is found; {@code false} otherwise.
     */
    public static boolean hasJapanDtv(List<DeviceRecord> deviceRecords) {
        boolean hasJapanDtv = false;
        // deviceRecords must be non-null. The loop stops at the first DTV_JP record.
        for (DeviceRecord record : deviceRecords) {
            if (record.getDtvRemoteType().equals("DTV_JP")) {
                hasJapanDtv = true;
                break;
            }
        }
        return hasJapanDtv;
    }

    /**
     * Verifies if the feature can be enabled.
     * @return {@code true} if it is this a region for which this feature is supported; {@code false} otherwise.
     */
    public static boolean isFeatureEnabled() {
        return CountryChecks.isJapan();
    }

    /**
     * Tests if an external device can synchronize channels or not. The operation tests for
     * general country support, and whether or not the current device supports it.
     *
     * @param context The application context for the method.
     * @param currentDeviceRecord The currently connected device, if there is one.
     * @return {@code true} if channel sync is supported; {@code false} otherwise.
     */
    public static boolean canSyncChannels(final Context context, final DeviceRecord currentDeviceRecord) {
        if (context == null) {
            return false;
        }

        if (!EpgHelper.isEpgEnabled(context)) {
            return false;
        }

        // Sync needs EPG enabled, country support and a supported device, in that order.
        if (!CountryConfiguration.isChannelSyncSupported(MiscUtils.getSavedCountryCode())) {
            return false;
        }

        if (!isSupportedDevice(currentDeviceRecord)) {
            return false;
        }

        // device & country checks passed...
        return true;
    }

    /**
     * True when the stored favorite channels are not exactly the channels with the given URIs,
     * such as the channels tuned on a device.
     */
    public static boolean isChannelListChanged(final Context context, final List<String> channelUris) {
        EpgChannelList favorites = new EpgChannelCache(context).getEpgChannelListFromDb().getFavoriteEpgChannelList();
        if (favorites.size() != channelUris.size()) {
            return true;
        }
        for (EpgChannel channel : favorites) {
            if (!channelUris.contains(channel.getUri())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEpgAvailable() {
        // EPG needs country support, and it is never available while the current region code is
        // "id".
        return CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())
               && !"id".equals(ChannelRegionUtils.getCurrentCountryCode());
    }

    public static boolean isEpgEnabledPref(final Context context) {
        if (context == null) {
            return false;
        }

        Context ctxApp = context.getApplicationContext();
        if (ctxApp == null) {
            return false;
        }

        if (ctxApp instanceof TvSideViewApplication) {
            TvSideViewApplication appApp = (TvSideViewApplication) ctxApp;
            AppPreferences prefs = appApp.getPreferences();
            if (prefs != null) {
                int epgSetting = prefs.getChannelSyncState();
                // Only the setting value 1 counts as enabled.
                return (epgSetting == 1);
            }
        }
        return false;
    }

    /*
     * Check to see if there are channels of the stipulated type.
     * @param context The application context.
     * @param type The broadcast type.
     * @return true if the first channel of the supplied {@code type} has a URI, false if it
     * has none or there aren't any channels of the specified {@code type}.
     */
    public static boolean hasChannelsOfType(final Context context, final String type) {
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(type)) {
            return false;
        }

        EpgChannelCache epgChannelCache = new EpgChannelCache(context);
        EpgChannelList channelList = epgChannelCache.getEpgChannelListFromDb();

        // Only the first channel of the filtered list is tested for a URI.
        EpgChannelList filterList = channelList.filterByBroadcastType(type);
        if ((filterList != null) && !filterList.isEmpty()) {
            // there are channels, the first one needs a URI
            return !TextUtils.isEmpty(filterList.get(0).getUri());
        }

        return false;
    }

    public static boolean isSupportedDevice(final DeviceRecord currentDeviceRecord) {
        if (currentDeviceRecord == null) {
            return false;
        }

        // Both the client type and the major device type must match. A null record is never
        // supported.
        if (ClientType.DEDICATED_SCALAR != currentDeviceRecord.getClientType()) {
            return false;
        }

        if (MajorDeviceType.CORETV != currentDeviceRecord.getDeviceType().getMajorType()) {
            return false;
        }

        // These remote types are always rejected, before any generation check.
        switch (currentDeviceRecord.getDtvRemoteType()) {
            case "DTV_UCM":
            case "DTV_KR":
            case "DTV_CH":
            case "DTV_LA":
            case "DTV_TW":
                return false;
                default:
        }

        // For DTV_BAARCo the generation must have exactly three dot-separated parts. For example,
        // "1.0.4" is rejected, "1.0.5" and "1.2.0" pass, "2.0.7" is rejected, and "2.1.0" and
        // "3.0.0" pass.
        if (currentDeviceRecord.getDtvRemoteType().equals("DTV_BAARCo")) {
            String device_gen_major = currentDeviceRecord.getGeneration();
            if (device_gen_major == null) {
                return false;
            }
            String[] version = device_gen_major.split("\\.");
            if (version.length != 3) {
                return false;
            }

            int major_version = Integer.parseInt(version[0]);
            if (major_version == 1) {
                // For version 1.0.x, check since which release we support channel setup
                if (Integer.parseInt(version[1]) == 0) {
                    if (Integer.parseInt(version[2]) < 5) {  //Since 1.0.5
                        return false;
                    }
                }
            } else if (major_version == 2) {
                if (Integer.parseInt(version[1]) == 0) {  // Never support 2.0.x
                    return false;
                }
            }
        }

        return true;
    }

    //------ END utilities ------------------------------------
}
