/*
 * Finds a channel provider for an area, then downloads and merges that provider's channel list,
 * reporting the outcome through a SetupLoaderListener. fetchServiceProviders resolves the area id
 * and asks for the providers of the saved country and that area. It then picks one provider and
 * hands off to applyChannelSetup, which calls loadChannels to download and merge, and saves
 * country settings only when that succeeds. Every path makes at most one listener call: onError
 * with a ready-to-show message, or onSuccess. The work is synchronous network and preference
 * access, which ChannelSetupTask runs off the main thread.
 */
package com.draratro.tvsideview.initial.setup;

import app.channel.impl.ChannelManager;
import app.metadata.MetaDataRepository;
import app.metaapi.MetaApi2;

import android.app.Activity;
import android.text.TextUtils;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.txp.csx.dradatec.MetaGetServiceProvider;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.util.Strings;

import java.util.List;
import java.util.Locale;

/**
 * ServiceProvider の設定、ローディング、チャンネルのDL
 */
public class ChannelSetupLoader {
    public static final String TAG = "a";

    /**
     * Callback for one setup run: onSuccess after a successful merge, onError with a localized
     * message suitable for display.
     */
    public interface SetupLoaderListener {
        void onSuccess();

        void onError(String errorMessage);
    }

    public SetupLoaderListener listener;
    public Activity activity;

    /**
     * 10 * 60 * 60 * 1000 = 36,000,000 ms, that is ten hours.
     */
    public static final long CACHE_DURATION_MS = 10 * 60 * 60 * 1000;
    /**
     * Provider name used by selectServiceProvider only when neither an account id nor a provider
     * name is saved.
     */
    public static final String DEFAULT_PROVIDER_NAME = "Continuum";
    /**
     * Area id used as the zipcode when none is saved; resolveAreaId also records in preferences
     * that this default was used.
     */
    public static final String DEFAULT_AREA_ID = "28115";


    public ChannelSetupLoader(Activity activity, SetupLoaderListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * A null response, a null provider list and an empty list all produce the no-channels message,
     * and the method returns without downloading channels.
     */
    public void fetchServiceProviders() {
        String areaId = resolveAreaId();
        MetaGetServiceProvider services;
        try {
            services = fetchProviderList(areaId);
            if (services == null || services.services == null || services.services.size() == 0) {
                if (listener != null) {
                    listener.onError(activity.getString(R.string.channel_setup_no_channels));
                }
                return;
            }
        } catch (DradaTecException e) {
            // BadRequestError and Undefined have dedicated messages; every other result code is
            // turned into text by ErrorMessages.
            Response.ResultCode errorCode = e.getErrorCode();
            if (listener != null) {
                switch (errorCode) {
                    case BadRequestError:
                        listener.onError(activity.getString(R.string.channel_setup_bad_request));
                        break;
                    case Undefined:
                        listener.onError(activity.getString(R.string.channel_setup_undefined_error));
                        break;
                    default:
                        listener.onError(ErrorMessages.getResponseErrorMessage(activity, errorCode));
                        break;
                }
            }
            return;
        }
        // The provider is non-null here because the list was checked non-empty and
        // selectServiceProvider falls back to the first entry; this path always passes
        // isCountrySetting as false.
        MetaGetServiceProvider.DradaTecServiceProvider provider = selectServiceProvider(services);
        applyChannelSetup(areaId, services.services, provider.id, provider.name, false);
    }

    /**
     * Returns true only when the download response has no error and mergeChannels reports success;
     * download failure and merge failure both give the same channel_setup_failed message.
     */
    public boolean loadChannels(String areaId, String providerId, boolean isCountrySetting) {
        EpgResponse response = new EpgResponse();
        // Errors are read from the response object that downloadChannelList2 fills, not from the
        // returned list.
        EpgChannelList channels = ChannelManager.getInstance().downloadChannelList2(providerId, response);

        if (!ChannelManager.isError(response)) {

            ResultArray<Channel> favoriteChannels = fetchChannels(areaId);

            // A missing area channel list becomes an empty array, so the merge still runs with the
            // provider's channels alone.
            if (favoriteChannels == null) {
                favoriteChannels = new ResultArray<>();
            }

            if (ChannelManager.getInstance().mergeChannels(channels, favoriteChannels, isCountrySetting)) {
                if (listener != null) {
                    listener.onSuccess();
                }
                return true;
            }
        }

        if (listener != null) {
            listener.onError(activity.getString(R.string.channel_setup_failed));
        }
        return false;
    }

    /**
     * Country settings are written only after loadChannels returns true, so a failed load writes
     * no country settings.
     */
    public void applyChannelSetup(String areaId, List<MetaGetServiceProvider.DradaTecServiceProvider> serviceProviders, String providerId, String providerName, boolean isCountrySetting) {

        if (loadChannels(areaId, providerId, isCountrySetting)) {
            ChannelsUtils.applyCountrySettings(activity, MiscUtils.getSavedCountryCode(), areaId, null, null, providerId, providerName, serviceProviders);
        }
    }

    public final ResultArray<Channel> fetchChannels(String areaId) {
        MetaApi2 metaApi = new MetaApi2();
        return metaApi.listChannels(areaId);
    }

    public final MetaGetServiceProvider fetchProviderList(String zipCode) throws DradaTecException {
        // Turns the saved two-letter country into its three-letter ISO form and lowercases it,
        // e.g. "US" becomes "USA" and then "usa"; getISO3Country throws MissingResourceException
        // when no three-letter code exists.
        String country3 = new Locale("", MiscUtils.getSavedCountryCode()).getISO3Country();
        String lowerCountry3 = Strings.toLowerCaseEngCheck(country3);

        MetaDataRepository metaDataRepository = new MetaDataRepository();
        return metaDataRepository.fetchServiceProviderByZipcode(lowerCountry3, zipCode);
    }

    /**
     * Matches on the saved account id and provider name; if both are empty it matches on
     * DEFAULT_PROVIDER_NAME, and if nothing matches it takes the first entry. The provider list
     * must be non-empty, or get(0) throws.
     */
    public final MetaGetServiceProvider.DradaTecServiceProvider selectServiceProvider(MetaGetServiceProvider serviceList) {
        String providerId = ChannelsUtils.getAccountId(activity);
        String providerName = ChannelsUtils.getProviderName(activity);

        // 設定情報がない場合は provider Name で DEFAULT_PROVIDER_NAME を指定
        if (TextUtils.isEmpty(providerId) && TextUtils.isEmpty(providerName)) {
            providerName = DEFAULT_PROVIDER_NAME;
        }
        MetaGetServiceProvider.DradaTecServiceProvider provider
                = ChannelManager.findServiceProvider(serviceList, providerId, providerName);
        if (provider == null) {
            provider = serviceList.services.get(0);
        }
        return provider;
    }

    /**
     * Every call that finds no saved zipcode sets the default-zipcode flag again before returning
     * DEFAULT_AREA_ID.
     */
    public final String resolveAreaId() {
        String areaId = ChannelsUtils.getZipcode(activity);

        // 設定情報がない場合は ZipCode として DEFAULT_AREA_ID を指定
        if (TextUtils.isEmpty(areaId)) {
            AppPreferences appPreferences = ((TvSideView) activity.getApplication()).getAppPreferences();
            appPreferences.setDefaultZipcodeUsed(true);
            areaId = DEFAULT_AREA_ID;
        }
        return areaId;
    }

    /**
     * Stores wall-clock milliseconds as the last setup time.
     */
    public static void markSetupTime(AppPreferences appPref) {
        appPref.setLastSetupTime(System.currentTimeMillis());
    }
}
