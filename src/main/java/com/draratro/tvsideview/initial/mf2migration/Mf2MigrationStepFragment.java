/*
 * Migration step that moves stored EPG channel data to new server ids once the user confirms an
 * update prompt. Each step starts a ChannelApi or ChannelRequest call. Its callback rewrites the
 * saved country info or the channel cache, sets a flag in the MigrationState held by the
 * application, and calls advanceStep again. advanceStep reads those flags to pick the first
 * unfinished step, so a retry after a failure skips the steps already done. Any failure goes
 * through showFailure, which hides the progress dialog, shows a toast and opens a retry dialog.
 */
package com.draratro.tvsideview.initial.mf2migration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cache.CacheCleaner;
import cache.DaoCacheHelper;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.CommonApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecClient;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.util.Toaster;
import com.draratro.txp.csx.CsxConfig;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.GnCountryInfo;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.viewpagerindicator.R;

import step.StepFragment;

import countryinfo.CountryInfoStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import migration.MigrationState;

import csxapi.ChannelApi;

import channel.ChannelRequest;

import dialog.ProgressDialogHolder;
import dialog.ProgressDialogs;

public class Mf2MigrationStepFragment extends StepFragment {
    public static final String TAG = Mf2MigrationStepFragment.class.getSimpleName();

    /**
     * One ChannelApi instance is shared by the area-mapping, provider-mapping, logo and channel-id
     * requests.
     */
    public final ChannelApi channelApi = new ChannelApi();
    /**
     * Created on the first showProgress call and reused after that. It stays null until then,
     * which is why dismissProgress checks it.
     */
    public ProgressDialogHolder progressDialog;

    /**
     * Handles the area-to-region mapping in the jp flow: the saved region id is looked up in the
     * returned map, and the matched value replaces both regionId and serviceProvider.
     */
    public final DradaTecClient.Callback<Map<String, String>> regionCallback = new DradaTecClient.Callback<Map<String, String>>() {
        @Override
        public void onSuccess(Map<String, String> idMap) {
            final MigrationState commonState = getAppState();
            // A detached fragment, a null map or an empty map fails at once, and the mapping flag
            // stays unset.
            if (commonState == null || idMap == null || idMap.isEmpty()) {
                showFailure(FailType.TaskFailError);
                return;
            }

            final CountryInfoStore store = new CountryInfoStore();
            final GnCountryInfo info = store.getRegionInfo();

            // For example, a stored regionId "R1" with the map {"R1": "P9"} saves "P9" as both
            // regionId and serviceProvider. A missing or empty value fails the step.
            final String serviceProvider = idMap.get(info.regionId);
            if (TextUtils.isEmpty(serviceProvider)) {
                new StringBuilder().append("no match regionId : ").append(info.regionId);
                showFailure(FailType.TaskFailError);
                return;
            }

            info.regionId = serviceProvider;
            info.serviceProvider = serviceProvider;
            store.saveCountryInfo(info);
            commonState.setMappingDone(true);
            advanceStep();
        }

        @Override
        public void onError(Response.ResultCode resultCode) {
            handleError(resultCode);
        }
    };

    /**
     * Handles the provider mapping in the non-jp flow. It works like regionCallback, but reads
     * getCountryInfo and uses the stored serviceProvider as the lookup key.
     */
    public final DradaTecClient.Callback<Map<String, String>> providerCallback = new DradaTecClient.Callback<Map<String, String>>() {
        @Override
        public void onSuccess(Map<String, String> idMap) {
            final MigrationState commonState = getAppState();
            if (commonState == null || idMap == null || idMap.isEmpty()) {
                showFailure(FailType.TaskFailError);
                return;
            }

            final CountryInfoStore store = new CountryInfoStore();
            final GnCountryInfo info = store.getCountryInfo();

            final String serviceProvider = idMap.get(info.serviceProvider);
            if (TextUtils.isEmpty(serviceProvider)) {
                new StringBuilder().append("no match providerId : ").append(info.serviceProvider);
                showFailure(FailType.TaskFailError);
                return;
            }

            info.regionId = serviceProvider;
            info.serviceProvider = serviceProvider;
            store.saveCountryInfo(info);
            commonState.setMappingDone(true);
            advanceStep();
        }

        @Override
        public void onError(Response.ResultCode resultCode) {
            handleError(resultCode);
        }
    };

    /**
     * Handles the logo response in the jp flow. The map is keyed by each channel's triplet, and
     * its values become the new channel ids.
     */
    public final DradaTecClient.Callback<Map<String, String>> channelLogoCallback = new DradaTecClient.Callback<Map<String, String>>() {
        @Override
        public void onSuccess(Map<String, String> idMap) {

            final MigrationState commonState = getAppState();
            if (commonState == null || idMap == null || idMap.isEmpty()) {
                showFailure(FailType.TaskFailError);
                return;
            }

            // Cached channels with no entry in the map are left out of contentsList, so only
            // matched channels are passed to createDB.
            final List<EpgChannel> channels = new EpgChannelCache(getActivity()).getEpgChannelList();
            final List<EpgChannel> contentsList = new ArrayList<EpgChannel>();

            for (EpgChannel channel : channels) {
                final int oNetId = channel.getOriginalNetworkId();
                final int tsId = channel.getTransportStreamId();
                final int sId = channel.getServiceId();

                // The key joins the three ids with dots. For example, network 32736, stream 32736
                // and service 1024 give "32736.32736.1024".
                final String key = String.valueOf(oNetId) + "." + String.valueOf(tsId) + "." + String.valueOf(sId);
                if (!idMap.containsKey(key)) {
                    continue;
                }

                final String epgChannelId = idMap.get(key);
                final String url = buildLogoUrl(epgChannelId);
                channel.setChannelId(epgChannelId);
                // One-element list built by an anonymous ArrayList subclass. The serialVersionUID
                // is present because ArrayList is Serializable.
                channel.setImageUrls(new ArrayList<String>() {
                    private static final long serialVersionUID = 8921333866398658363L;

                    {
                        add(url);
                    }
                });
                contentsList.add(channel);
            }

            final EpgChannelCache epgChannelCache = new EpgChannelCache(getActivity());
            epgChannelCache.createDB(contentsList);

            commonState.setChannelIdsDone(true);
            advanceStep();
        }

        @Override
        public void onError(Response.ResultCode resultCode) {
            handleError(resultCode);
        }
    };

    /**
     * Handles the channel-id response in the non-jp flow. Each cached channel's current id is
     * looked up and replaced with the mapped id, and the logo URL is rebuilt from that new id.
     */
    public final DradaTecClient.Callback<Map<String, String>> channelIdCallback = new DradaTecClient.Callback<Map<String, String>>() {
        @Override
        public void onSuccess(Map<String, String> idMap) {
            final MigrationState commonState = getAppState();
            // Unlike the other callbacks, this one accepts an empty map. No channel then matches,
            // and an empty list is passed to createDB.
            if (commonState == null || idMap == null) {
                showFailure(FailType.TaskFailError);
                return;
            }

            final List<EpgChannel> channels = new EpgChannelCache(getActivity()).getEpgChannelList();
            final List<EpgChannel> contentsList = new ArrayList<EpgChannel>();

            for (EpgChannel channel : channels) {
                if (!idMap.containsKey(channel.getChannelId())) {
                    continue;
                }

                final String epgChannelId = idMap.get(channel.getChannelId());
                final String url = buildLogoUrl(epgChannelId);
                channel.setChannelId(epgChannelId);
                channel.setImageUrls(new ArrayList<String>() {
                    private static final long serialVersionUID = 5469158977223934606L;

                    {
                        add(url);
                    }
                });
                contentsList.add(channel);
            }

            final EpgChannelCache epgChannelCache = new EpgChannelCache(getActivity());
            epgChannelCache.createDB(contentsList);
            
            commonState.setChannelIdsDone(true);
            advanceStep();
        }

        @Override
        public void onError(Response.ResultCode resultCode) {
            handleError(resultCode);
        }
    };

    /**
     * Handles the provider channel list in the non-jp flow. It copies each server channel's
     * network, stream and service ids into the cached channel that has the same channel id.
     */
    public final DradaTecClient.Callback<ResultArray<Channel>> tripletCallback = new DradaTecClient.Callback<ResultArray<Channel>>() {
        @Override
        public void onSuccess(ResultArray<Channel> channels) {
            final MigrationState commonState = getAppState();
            if (commonState == null || channels == null || channels.isEmpty()) {
                showFailure(FailType.TaskFailError);
                return;
            }

            // Channels are indexed by id. If an id appears twice, the later channel replaces the
            // earlier one in the map.
            final Map<String, Channel> channelMap = new HashMap<String, Channel>();
            for (Channel channel : channels.items) {
                channelMap.put(channel.id, channel);
            }

            final List<EpgChannel> epgChannels = new EpgChannelCache(getActivity()).getEpgChannelList();
            final List<EpgChannel> contentsList = new ArrayList<EpgChannel>();

            // This runs after channelIdCallback, so the cached ids already hold the server ids and
            // can match channel.id.
            for (EpgChannel epgChannel : epgChannels) {
                if (!channelMap.containsKey(epgChannel.getChannelId())) {
                    continue;
                }

                final Channel channel = channelMap.get(epgChannel.getChannelId());
                epgChannel.setTripletStr(channel.originalNetworkId, channel.transportStreamId, channel.serviceId);
                contentsList.add(epgChannel);
            }

            final EpgChannelCache epgChannelCache = new EpgChannelCache(getActivity());
            epgChannelCache.createDB(contentsList);
                
            commonState.setTripletsDone(true);
            advanceStep();
        }

        @Override
        public void onError(Response.ResultCode resultCode) {
            handleError(resultCode);
        }
    };

    public final void onMapReceived(Map<String, String> idMap) {
    }

    /**
     * For example, id "abc" gives the base endpoint followed by
     * "/rest/tv/channel/abc/image/small.png".
     */
    public final String buildLogoUrl(String epgChannelId) {
        return CsxConfig.getBaseEndPoint() + "/rest/tv/channel/" + epgChannelId + "/image/small.png";
    }

    /**
     * Central dispatcher. It is called again after every finished step, so the chain keeps going
     * until a step starts an asynchronous request, fails, or reaches completeMigration.
     */
    public final void advanceStep() {
        final MigrationState commonState = getAppState();
        if (commonState == null) {
            showFailure(FailType.TaskFailError);
            return;
        }

        // If the current country is not "jp", no steps run and the migration completes at once.
        // Under "jp", the state's isJpFlow chooses between the two step sequences.
        if ("jp".equals(ChannelsUtils.getCurrentCountry())) {
            if (commonState.isJpFlow()){
                runJpSteps(commonState);
            } else {
                runNonJpSteps(commonState);
            }


        } else {
            completeMigration();
        }
    }

    /**
     * Steps shared by both flows. Marking the state prepared and clearing caches both finish
     * synchronously and re-enter advanceStep. If isReadyToComplete is false once both are done,
     * the method returns without calling anything.
     */
    public final void runCommonSteps(MigrationState commonState){
        if (!commonState.isPrepared()) {
            commonState.setPrepared(true);
            advanceStep();
        } else if (!commonState.isCachesCleared()) {
            clearCaches();
        } else if (commonState.isReadyToComplete()) {
            completeMigration();
        }
    }

    /**
     * Order: provider mapping, then channel ids, then triplets, then the common steps. Each branch
     * runs only after the flag set by the step before it.
     */
    public final void runNonJpSteps(MigrationState commonState){
        if (!commonState.isMappingDone()) {
            fetchProviderMapping();
        } else if (!commonState.isChannelIdsDone()) {
            fetchChannelIds();
        } else if (!commonState.isTripletsDone()) {
            fetchChannelsByProvider();
        } else {
            runCommonSteps(commonState);
        }
    }

    /**
     * Order: area mapping, then logos, then the common steps. This flow has no triplet request.
     */
    public final void runJpSteps(MigrationState commonState){
        if (!commonState.isMappingDone()) {
            fetchAreaMapping();
        } else if (!commonState.isChannelIdsDone()) {
            fetchRegionLogos();
        } else {
            runCommonSteps(commonState);
        }
    }

    /**
     * Does nothing when the fragment is detached; otherwise it finishes the host activity.
     */
    public void exitMigration() {
        if (getActivity() == null) {
            return;
        }

        getActivity().finish();
    }

    /**
     * Uses the serviceProvider saved by providerCallback, so it must run after the mapping step.
     */
    public final void fetchChannelsByProvider() {
        final CountryInfoStore store = new CountryInfoStore();
        final GnCountryInfo info = store.getCountryInfo();
        final ChannelRequest channelRequest = new ChannelRequest();
        channelRequest.requestChannels(info.serviceProvider, tripletCallback);
    }

    public final void fetchRegionLogos() {
        channelApi.fetchLogos(channelLogoCallback);
    }

    /**
     * An empty saved provider id fails the step before any request is sent.
     */
    public final void fetchChannelIds() {
        final String providerId = CountryInfoStore.getSavedProviderId();

        if (TextUtils.isEmpty(providerId)) {
            showFailure(FailType.TaskFailError);
            return;
        }

        channelApi.fetchChannelIds(providerId, channelIdCallback);
    }

    /**
     * Returns null when the fragment has no activity or the application is not a
     * CommonApplication. Callers treat null as a failure, or, in setFlagsDone, as nothing to do.
     */
    public final MigrationState getAppState() {
        if (getActivity() == null) {
            return null;
        }

        if (!(getActivity().getApplication() instanceof CommonApplication)) {
            return null;
        }

        final CommonApplication app = (CommonApplication) getActivity().getApplication();
        if (app == null) {
            return null;
        }

        return app.getMigrationState();
    }

    /**
     * A negative saved area id fails the step. Otherwise the id is sent as its decimal string in a
     * one-element list.
     */
    public final void fetchAreaMapping() {
        final long areaId = CountryInfoStore.getSavedAreaId();
        if (areaId < 0) {
            showFailure(FailType.TaskFailError);
            return;
        }

        channelApi.fetchRegionMapping(new ArrayList<String>() {
            private static final long serialVersionUID = -4920065497536195595L;

            {
                add(String.valueOf(areaId));
            }
        }, regionCallback);
    }

    public final void fetchProviderMapping() {
        final String providerId = CountryInfoStore.getSavedProviderId();

        if (TextUtils.isEmpty(providerId)) {
            showFailure(FailType.TaskFailError);
            return;
        }

        channelApi.fetchProviderMapping(new ArrayList<String>() {
            private static final long serialVersionUID = -3461251360758248304L;

            {
                add(providerId);
            }
        }, providerCallback);
    }

    /**
     * Clears the default DAO cache, the trends and temporary trends items, and the CacheCleaner
     * data, all synchronously. The flag is set only after all four calls return.
     */
    public final void clearCaches() {
        final MigrationState commonState = getAppState();
        if (commonState == null) {
            showFailure(FailType.TaskFailError);
            return;
        }

        new DaoCacheHelper(getActivity()).getDefaultDao().clearCache();
        ProcessorDbHelper.getInstance().deleteTrendsItems();
        ProcessorDbHelper.getInstance().deleteTempTrendsItems();
        CacheCleaner.clear(getActivity());

        commonState.setCachesCleared(true);
        advanceStep();
    }

    /**
     * The inherited state is cleared before it is loaded again.
     */
    public final void initState() {
        clearState();
        loadState();
    }

    /**
     * Skipped while the activity is missing or finishing.
     */
    public void showProgress() {
        if ((getActivity() == null) || getActivity().isFinishing()) {
            return;
        }

        if (progressDialog == null) {
            Context context = getActivity();
            if (context == null) {
                return;
            }
            progressDialog = ProgressDialogs.create(context);
            progressDialog.setMessage(context.getText(R.string.IDMR_TEXT_UPDATING));
        }
        progressDialog.show();
    }

    /**
     * Dismisses only a dialog that exists and is showing.
     */
    public void dismissProgress() {
        if ((getActivity() == null) || getActivity().isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * False when the fragment is detached or when there is no active network, or the active one is
     * not connected.
     */
    public final boolean isNetworkConnected() {
        if (getActivity() == null) {
            return false;
        }

        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if ((ni != null) && ni.isConnected()) {
            connected = true;
        }
        return connected;
    }

    /**
     * Chooses the toast text in showErrorMessage: NetworkError shows the network caution, and
     * TaskFailError shows the update-failed message.
     */
    public enum FailType {
        NetworkError,
        TaskFailError
    }

    /**
     * Runs in this order: hide the progress dialog, set the completion flags, show the finish
     * toast, and end the step.
     */
    public final void completeMigration() {
        dismissProgress();
        setFlagsDone(true);
        showFinishMessage();
        finishStep();
    }

    @Override
    public ScreenID getScreenId() {
        return ScreenID.INITIAL_MIGRATION;
    }

    @Override
    public String getFragmentId() {
        return "step_fragment_id_mf2_migration";
    }

    /**
     * The step is offered only when isEpgMigrationNeeded is true for the host application.
     */
    @Override
    public boolean isAvailable(final Activity legacyActivity) {
        return isEpgMigrationNeeded((TvSideView) legacyActivity.getApplication());
    }

    /**
     * Every failure path ends here, and each one leaves a retry dialog as the only way to continue
     * or exit.
     */
    public final void showFailure(FailType failType) {
        failType.toString();
        dismissProgress();
        showErrorMessage(failType);
        showRetryDialog();
    }

    /**
     * The NetworkError result code maps to FailType.NetworkError. Every other code maps to
     * TaskFailError.
     */
    public final void handleError(Response.ResultCode resultCode) {
        resultCode.toString();

        switch (resultCode) {
            case NetworkError:
                showFailure(FailType.NetworkError);
                break;
            default:
                showFailure(FailType.TaskFailError);
        }
    }

    /**
     * Sets the flagsSet and epgFlagSet flags on the shared state, and does nothing when that state
     * is unavailable.
     */
    public final void setFlagsDone(boolean done) {
        final MigrationState commonState = getAppState();
        if (commonState == null) {
            return;
        }

        commonState.setFlagsSet(true);
        commonState.setEpgFlagSet(true);
    }

    /**
     * Starts the migration. OK first checks the network; when offline it goes straight to
     * showFailure without showing progress.
     */
    public final void showUpdatePrompt() {
        AlertDialog.Builder regionDialog = new AlertDialog.Builder(getActivity());
        regionDialog.setMessage(R.string.IDMR_TEXT_MSG_CHUPDATE_INFO_UPDATE);
        regionDialog.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isNetworkConnected()) {
                    showFailure(FailType.NetworkError);
                    return;
                }

                showProgress();
                advanceStep();
            }
        });
        // Not cancelable, so the dialog can only be closed through its button and the chain cannot
        // be skipped.
        regionDialog.setCancelable(false);
        regionDialog.show();
    }

    public final void showFinishMessage() {
        showToast(R.string.IDMR_TEXT_MSG_UPDATE_FINISH);
    }

    /**
     * Toasts are dropped while the activity is missing or finishing.
     */
    public final void showToast(int id) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Toaster.show(getActivity(), id, Toast.LENGTH_SHORT);
    }

    public final void showErrorMessage(FailType failType) {
        switch (failType) {
            case NetworkError:
                showToast(R.string.IDMR_TEXT_CAUTION_NETWORK_STRING);
                break;
            case TaskFailError:
                showToast(R.string.IDMR_TEXT_ERRMSG_UPDATE_FAILED);
                break;
        }
    }

    /**
     * Retry shows progress before checking the network, then re-enters advanceStep, which resumes
     * at the first unfinished step. Exit finishes the activity.
     */
    public final void showRetryDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        AlertDialog.Builder regionDialog = new AlertDialog.Builder(getActivity());
        regionDialog.setMessage(R.string.IDMR_TEXT_ERRMSG_UPDATE_FAILED);
        regionDialog.setPositiveButton(R.string.IDMR_TEXT_RETRY, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress();

                if (!isNetworkConnected()) {
                    showFailure(FailType.NetworkError);
                    return;
                }

                advanceStep();
            }
        });
        regionDialog.setNegativeButton(R.string.IDMR_TEXT_ANDROID_DTB_EXIT_STRING, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitMigration();
            }
        });
        // Not cancelable, so the user must choose retry or exit.
        regionDialog.setCancelable(false);
        regionDialog.show();
    }

    @Override
    public void onStepShow() {
    }

    @Override
    public void onStepHide() {
    }

    /**
     * Sets the title and reloads the state, then waits for the user's OK in the update prompt
     * before any step runs.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.IDMR_TEXT_APPLICATION_NAME);
        initState();
        showUpdatePrompt();
    }

    /**
     * Returns true only when EPG is enabled for the saved country code, the app and its state are
     * present, migration is needed, and the EPG has not been migrated yet. The checks run in that
     * order.
     */
    public static boolean isEpgMigrationNeeded(final CommonApplication app) {
        if (!CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
            return false;
        }

        if (app == null) {
            return false;
        }

        final MigrationState commonState = app.getMigrationState();
        if (commonState == null) {
            return false;
        }

        if (!commonState.isMigrationNeeded()) {
            return false;
        }

        return !commonState.isEpgMigrated();
    }
}
