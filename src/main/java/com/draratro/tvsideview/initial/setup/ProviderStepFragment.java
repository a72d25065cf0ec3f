/*
 * Drives the setup step where the user picks a TV service provider, either directly for the
 * country, through a region list, or after entering a zip or postal code. Provider and region
 * lists are fetched by background tasks. Their callbacks store the list in a field, check it with
 * handleProviderResult, and then fill a spinner or reset the step. The hosting
 * InitialSetupActivity holds the shared state: selections, lists and the zip code are pushed to it
 * and read back so the step can be restored without a new fetch. resetStep saves the chosen region
 * and provider and clears the EPG channel language cache before the step advances.
 */
package com.draratro.tvsideview.initial.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.AppRuntimeState;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.settings.AppSettings;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.functions.settings.channels.ChannelLocaleUtils;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.functions.settings.channels.refreshchannels.dialog.RefreshFromZipCodeDialog;
import com.draratro.tvsideview.functions.settings.channels.refreshchannels.dialog.RegionListUtils;
import com.draratro.tvsideview.functions.settings.channels.refreshchannels.task.GetServiceProviderRegionTask;
import com.draratro.tvsideview.functions.settings.channels.refreshchannels.task.GetServiceProviderTask;
import com.draratro.tvsideview.initial.common.AbstractStepFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ResultCodeMessages;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.txp.csx.dradatec.MetaGetServiceProvider;
import com.draratro.txp.csx.dradatec.MetaGetServiceProvider.DradaTecServiceProvider;
import com.draratro.txp.csx.dradatec.MetaServiceProviderRegion;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.csx.dradatec.Response.ResultCode;
import com.draratro.txp.data.epg.db.EpgChannelPreLangCache;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup step for Information provider (Region, Postal code and Service Provider)
 */
public class ProviderStepFragment extends AbstractStepFragment implements GetServiceProviderTask.Callback {
    /**
     * Tag used for every log line written by this fragment.
     */
    static final String logTag = ProviderStepFragment.class.getSimpleName();
    /**
     * Latest provider list, replaced by onServiceProvidersReceived or copied from the activity
     * when a prior selection is restored; spinner positions index into it.
     */
    List<MetaGetServiceProvider.DradaTecServiceProvider> providerList = new ArrayList();
    /**
     * Latest region list, replaced by the region callback; region spinner positions index into it.
     */
    List<MetaServiceProviderRegion> regionList = new ArrayList();
    /**
     * Static, so it is shared across instances; when true, autoSelectProvider advances on a single
     * provider even after EPG setup is done.
     */
    static boolean forceSelect = false;
    /**
     * Static flag that limits the channel-setting dialog to one showing per process, not one per
     * fragment instance.
     */
    private static boolean dialogShown = false;

    /**
     * Builds the step view. The navigation labels depend on whether initial setup is running. The
     * step is cleared when there is neither a previous step nor initial setup; otherwise it is
     * prepared with navigation shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.initial_step_provider, container, false);
        setNextButtonText(com.draratro.beamly.R.string.IDMR_TEXT_NEXT_STRING);
        if (isInitialSetupActive()) {
            setPrevButtonText(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_BACK_STRING);
        } else {
            setPrevButtonText(com.draratro.beamly.R.string.IDMR_TEXT_PREV_STRING);
        }
        setProgressVisible(false);

        if (!hasPreviousStep() && !isInitialSetupActive()) {
            clearStepLayout();
        } else {
            prepareStep();
            setNavigationVisible(true);
        }

        bindSectionHeaders(view);
        toggleUnitVisibility(view);
        updateDescriptionText(view);
        return view;
    }

    /**
     * Switches the title and description between the provider-by-country wording and the
     * select-a-provider wording.
     */
    private void updateDescriptionText(View view) {
        View panelView = view.findViewById(R.id.setup_provider_message);
        TextView descriptionView = (TextView) panelView.findViewById(R.id.settings_description_wrapper);

        RelativeLayout headerUnit = (RelativeLayout) view.findViewById(R.id.header_provider);
        // Provider-by-country hides the provider section header, because only the spinner is
        // needed there.
        if (RegionUtils.isProviderByCountry(getCountryCode())) {
            headerUnit.setVisibility(View.GONE);
            setTitle(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_COUNTRYSETTINGS);
            descriptionView.setText(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_PROGRAM_GUIDE);
        } else {
            setTitle(com.draratro.beamly.R.string.IDMR_TEXT_TV_PROVIDER);
            descriptionView.setText(com.draratro.beamly.R.string.IDMR_TEXT_SELECT_PROVIDER_MESSAGE);
        }
    }

    /**
     * Sets which input units start visible: the zip unit alone when a zip code is required, or the
     * provider unit alone for an EPG country without one. Otherwise the layout's own defaults
     * stay.
     */
    private void toggleUnitVisibility(View view) {
        // The tap-to-refresh text starts hidden and only appears after a failed fetch, through
        // showRefreshButton.
        TextView tapToRefreshView = (TextView) view.findViewById(R.id.tap_to_refresh_view);
        tapToRefreshView.setVisibility(View.GONE);

        if (isZipCodeEnabled()) {
            LinearLayout zipCodeUnit = (LinearLayout) view.findViewById(R.id.zip_code_unit);
            zipCodeUnit.setVisibility(View.VISIBLE);
            LinearLayout regionUnit = (LinearLayout) view.findViewById(R.id.region_unit);
            regionUnit.setVisibility(View.GONE);
            LinearLayout providerUnit = (LinearLayout) view.findViewById(R.id.provider_unit);
            providerUnit.setVisibility(View.GONE);
        }
        // isEpgCountry reads the saved country code, while getCountryCode uses the current
        // country, so these checks can differ if the two disagree.
        if (!isZipCodeEnabled() && isEpgCountry()) {
            // show provider spinner when no zip code required
            LinearLayout zipCodeUnit = (LinearLayout) view.findViewById(R.id.zip_code_unit);
            zipCodeUnit.setVisibility(View.GONE);
            LinearLayout regionUnit = (LinearLayout) view.findViewById(R.id.region_unit);
            regionUnit.setVisibility(View.GONE);
            LinearLayout providerUnit = (LinearLayout) view.findViewById(R.id.provider_unit);
            providerUnit.setVisibility(View.VISIBLE);
        }
        if (!isZipCodeEnabled() && isEpgCountry()) {
            // show provider spinner when no zip code required
            LinearLayout zipCodeUnit = (LinearLayout) view.findViewById(R.id.zip_code_unit);
            zipCodeUnit.setVisibility(View.GONE);
            LinearLayout regionUnit = (LinearLayout) view.findViewById(R.id.region_unit);
            regionUnit.setVisibility(View.GONE);
            LinearLayout providerUnit = (LinearLayout) view.findViewById(R.id.provider_unit);
            providerUnit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Labels the three section headers; the zip header says zip code only for the country code
     * "us" and postal code for every other country.
     */
    private void bindSectionHeaders(View view) {
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.header_zipcode);
        TextView textView = (TextView) layout.findViewById(com.draratro.beamly.R.id.section_header_text);
        if (getCountryCode().equals("us")) {
            textView.setText(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_ZIP_CODE);
        } else {
            textView.setText(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_POSTAL_CODE);
        }

        layout = (RelativeLayout) view.findViewById(R.id.header_region);
        textView = (TextView) layout.findViewById(com.draratro.beamly.R.id.section_header_text);
        textView.setText(com.draratro.beamly.R.string.IDMR_TEXT_REGION);

        layout = (RelativeLayout) view.findViewById(R.id.header_provider);
        textView = (TextView) layout.findViewById(com.draratro.beamly.R.id.section_header_text);
        textView.setText(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_PROVIDER);
    }

    /**
     * Runs once the activity exists, because the dialog, the activity-held state and getView are
     * needed here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The informational dialog comes before any fetch, so it appears over the step while
        // providers load.
        showChannelSettingDialog();

        if (RegionUtils.isProviderByCountry(getCountryCode())) {
            // If the selection was not reset and the activity still holds a selected provider, its
            // cached list is reused with no network call. Otherwise providers are fetched for the
            // whole country, with no zip code and no region.
            if (!hasProviderSelection() && getSelectedProvider() != null) {
                providerList = getProviderList();
                populateProviderSpinner();
            } else {
                fetchProviders(null, null);
            }
        }

        // The zip button reads the saved zip code and may start a fetch itself through
        // applyZipCode.
        if (isZipCodeEnabled()) {
            bindZipCodeButton(getView());
        }

        if (isZipCodeEnabled()) {
            bindZipCodeButton(getView());
        }
    }

    /**
     * Delegates to ChannelsUtils, so whether a zip code is needed is decided per country outside
     * this class.
     */
    private boolean isZipCodeEnabled() {
        return ChannelsUtils.isZipCodeRequired();
    }

    /**
     * Returns false when there is no activity, no application context or no settings, so early
     * lifecycle calls treat EPG as not set up.
     */
    private boolean isEpgReady() {
        boolean ret = false;
        if(getActivity()!= null && getActivity().getApplicationContext() != null ){
            AppSettings appSettings = ((TvSideViewApplication)getActivity().getApplicationContext()).getSettings();
            ret = appSettings != null && appSettings.isEpgSetupDone();
        }
        return ret;
    }

    /**
     * Shown only outside initial setup, once EPG setup is done, and once per process. The message
     * depends on whether EPG data is available.
     */
    private void showChannelSettingDialog() {
        if (isEpgReady() == true && dialogShown == false && isInitialSetupActive() == false) {
            String message;
            AppSettings appSettings = ((TvSideViewApplication)getActivity().getApplicationContext()).getSettings();
            if(appSettings.isEpgAvailable()){
                message = getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_MSG_CHSETTING_AVAILABLE_EPG);
            }else{
                message = getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_MSG_CHSETTING_INFO_UPDATE);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            // A touch outside the dialog does not close it, so the user has to press OK.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialogShown = true;
        }
    }

    /**
     * Asks CountryConfiguration about the saved country code, which is not necessarily the one
     * returned by getCountryCode.
     */
    final boolean isEpgCountry() {
        String countryCode = MiscUtils.getSavedCountryCode();
        return CountryConfiguration.isEpgEnabled(countryCode);
    }

    /**
     * Returns true only when the activity reports that the provider selection was reset. Callers
     * treat false, together with existing activity state, as the cue to restore rather than
     * refetch.
     */
    private boolean hasProviderSelection() {
        return getActivity() != null && ((InitialSetupActivity) getActivity()).isProviderSelectionReset();
    }

    /**
     * These accessors cast the activity to InitialSetupActivity and return null when the fragment
     * is detached.
     */
    private DradaTecServiceProvider getSelectedProvider() {
        return getActivity() == null ? null : ((InitialSetupActivity) getActivity()).getSelectedProvider();
    }

    private List<DradaTecServiceProvider> getProviderList() {
        return getActivity() == null ? null : ((InitialSetupActivity) getActivity()).getProviderList();
    }

    /**
     * Stores the list in the activity so that a recreated step can repopulate without a network
     * call.
     */
    private void pushProviders(List<DradaTecServiceProvider> providers) {
        if (getActivity() != null) {
            ((InitialSetupActivity) getActivity()).setProviderList(providers);
        }
    }

    private void pushProvider(DradaTecServiceProvider provider) {
        if (getActivity() != null) {
            ((InitialSetupActivity) getActivity()).setSelectedProvider(provider);
        }
    }

    /**
     * Starts an asynchronous provider lookup for the current country, filtered by zip code or
     * region id when given; null for both means country-wide. Results come back through
     * onServiceProvidersReceived and then onServiceProviderResult.
     */
    final void fetchProviders(String areacode, String regionId) {
        String countrycode = getCountryCode();
        Logger.debug(logTag, "GetServiceProviderTask: zipcode: " + areacode + ", countrycode: " + countrycode);
        new GetServiceProviderTask(getActivity(), areacode, regionId, countrycode, this)
                .executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    /**
     * Shared check for provider and region results. It returns true only for an OK result with a
     * non-empty list and shows a short toast for each failure. Example: OK with three providers
     * returns true; OK with an empty list shows "no provider" on the provider step; a null code
     * shows the network caution; a null activity returns false with no toast.
     */
    public static boolean handleProviderResult(Activity activity, boolean isProviderStep, ResultCode resultCode, List<?> list) {
        boolean result = false;
        if (activity != null) {
            if (resultCode == null) {
                ToastHelper.show(activity.getApplicationContext(), com.draratro.beamly.R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING, Toast.LENGTH_SHORT);
            } else {
                // A bad request is reported only in zip-lookup regions, where it means the entered
                // code matched nothing; elsewhere it fails with no toast.
                if (resultCode == ResultCode.BadRequestError) {
                    if (RegionUtils.isZipCodeLookupRegion()) {
                        ToastHelper.show(activity.getApplicationContext(), com.draratro.beamly.R.string.IDMR_CAUTION_NOT_MUCH_ZIPCODE_MESSAGE, Toast.LENGTH_SHORT);
                    }
                } else if (resultCode != ResultCode.OK) {
                    // Any other non-OK code is shown with its mapped message from
                    // ResultCodeMessages.
                    String errorStr = ResultCodeMessages.getMessage(activity.getApplicationContext(), resultCode);
                    ToastHelper.show(activity.getApplicationContext(), errorStr, Toast.LENGTH_SHORT);
                } else if(list == null || list.size() == 0 ) { // resultCode = ok
                    if (isProviderStep) {
                        ToastHelper.show(activity.getApplicationContext(), com.draratro.beamly.R.string.IDMR_TEXT_NO_PROVIDER, Toast.LENGTH_SHORT);
                    }else{
                        ToastHelper.show(activity.getApplicationContext(), com.draratro.beamly.R.string.IDMR_TEXT_THERE_IS_NO_ITEM, Toast.LENGTH_SHORT);
                    }
                } else{
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Checks providerList as stored by onServiceProvidersReceived. If that callback did not run
     * first, the previous list is the one checked.
     */
    private void handleProviderResponse(Response.ResultCode resultCode) {
        if (!handleProviderResult(getActivity(), true, resultCode, providerList)) {
            resetProviderSelection();
        } else {
            populateProviderSpinner();
        }
    }

    /**
     * Fills the provider spinner from providerList. With exactly one provider, the unit is hidden
     * and that provider is recorded at once. It may then move to the next step automatically. It
     * does nothing while the view is absent.
     */
    private void populateProviderSpinner() {
        if (getView() != null) {
            LinearLayout providerUnit = (LinearLayout) getView().findViewById(R.id.provider_unit);

            // auto select if single provider available
            if (providerList != null && providerList.size() == 1) {
                providerUnit.setVisibility(View.GONE);
                markStepComplete();
                pushProviders(providerList);
                pushProvider(providerList.get(0));
            } else {
                providerUnit.setVisibility(View.VISIBLE);
            }

            // The display names are built in providerList order, so spinner position n maps to
            // providerList.get(n).
            final String[] prefixedNames = ChannelLocaleUtils.getProviderNames(getCountryCode(), providerList);
            // Pre-selects the provider the activity or the saved settings already know, so
            // returning to the step keeps the earlier choice.
            int pos = getSelectedProviderIndex();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), com.draratro.beamly.R.layout.ui_common_spinner_a_item, prefixedNames);
            Spinner providerspinner = (Spinner) getView().findViewById(R.id.provider_spinner);
            providerspinner.setAdapter(adapter);
            providerspinner.setSelection(pos);
            providerspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> view, View arg1, int pos, long id) {
                    String providerName = prefixedNames[pos];
                    Logger.info(logTag, "selected service provider: " + providerName);
                    // Each selection marks the step complete and pushes both the list and the
                    // chosen entry to the activity. This is the state that saveSelectedSettings
                    // later writes.
                    markStepComplete();
                    pushProviders(providerList);
                    pushProvider(providerList.get(pos));
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Checked after the spinner is set up, so a single provider can skip the step before
            // the auto-setup branch runs.
            autoSelectProvider();

            // When auto-setup data is present, the first provider is chosen without user input,
            // the settings are saved and the step advances.
            if(AppRuntimeState.autoSetupData!= null){
                String providerName = prefixedNames[0];
                Logger.info(logTag, "selected service provider: " + providerName);
                markStepComplete();
                pushProviders(providerList);
                pushProvider(providerList.get(0));

                resetStep();
                goNext();
            }
        }
    }

    /**
     * Advances only when exactly one provider exists and either EPG setup is not done yet or
     * forceSelect is set. resetStep runs first so the selection is saved before goNext.
     */
    final void autoSelectProvider() {
        if ((!isEpgReady() || forceSelect) && providerList != null && providerList.size() == 1) {
            // go to next step
            resetStep();
            goNext();
        }
    }

    /**
     * Uses the activity's selected provider id when the selection was not reset and a provider is
     * held; otherwise it uses the id saved in settings.
     */
    private int getSelectedProviderIndex() {
        if (!hasProviderSelection() && getSelectedProvider() != null) {
            return ChannelLocaleUtils.indexOfProvider(getSelectedProvider().id, providerList);
        } else {
            return ChannelLocaleUtils.indexOfProvider(ChannelsUtils.getSavedProviderId(getActivity()), providerList);
        }
    }

    /**
     * Same rule as getSelectedProviderIndex, applied to region ids and regionList.
     */
    private int getSelectedRegionIndex() {
        if (!hasProviderSelection() && getSelectedRegion() != null) {
            return ChannelLocaleUtils.indexOfRegion(getSelectedRegion().id, regionList);
        } else {
            return ChannelLocaleUtils.indexOfRegion(ChannelsUtils.getSavedRegionId(getActivity()), regionList);
        }
    }

    /**
     * Tells the activity that a provider has been chosen.
     */
    final void markStepComplete() {
        if (getActivity() != null) {
            ((InitialSetupActivity) getActivity()).setProviderSelected(true);
        }
    }

    private String getCountryCode() {
        return ChannelsUtils.getCurrentCountry();
    }

    /**
     * The step framework asks this to decide whether to include the step; the answer comes from
     * isProviderSetupRequired.
     */
    @Override
    public boolean isAvailable(TvSideView application) {
        return isProviderSetupRequired((TvSideViewApplication)application);
    }

    /**
     * Always required during initial setup. Otherwise it is required only in an EPG-enabled
     * country outside zip lookup that needs a provider, and then only while EPG setup is not done.
     * Every other case returns false.
     */
    static public boolean isProviderSetupRequired(TvSideViewApplication application){
        boolean required = false;
        if (isInitialSetupActive()) {
            required = true;
        } else if (!RegionUtils.isZipCodeLookupRegion()
                && CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
            AppSettings appSettings = application.getSettings();
            if(CountryConfiguration.isSetupRequireProvider(MiscUtils.getSavedCountryCode())){
                required = !appSettings.isEpgSetupDone();
            }
        }
        return required;
    }

    @Override
    protected ScreenID getScreenId() {
        return ScreenID.INITIAL_REGION;
    }

    /**
     * Runs only when the application is a TvSideView with settings. It clears both the mapping and
     * the data of the EPG channel language cache and flags the provider settings as updated, so
     * the changed provider takes effect. It then saves the current selection.
     */
    @Override
    protected void resetStep() {
        if(getActivity() != null && getActivity().getApplication() instanceof TvSideView){
            TvSideView application = (TvSideView) getActivity().getApplication();
            if (application != null) {
                AppSettings appSettings = application.getSettings();
                if ( appSettings != null ){
                    EpgChannelPreLangCache epgPreLang = new EpgChannelPreLangCache(getActivity());
                    epgPreLang.clearMapping();
                    epgPreLang.clear();
                    appSettings.setProviderSettingUpdated(true);
                    saveSelectedSettings();
                }
            }
        }
    }

    /**
     * During initial setup, moving on from this step is done as a back press on the activity.
     */
    @Override
    protected void onStepNext(){
        if (isInitialSetupActive()) {
            getActivity().onBackPressed();
        }
    }

    /**
     * First half of the task callback pair: it only stores the list. Checking and display wait for
     * onServiceProviderResult.
     */
    @Override
    public void onServiceProvidersReceived(List<DradaTecServiceProvider> providers) {
        providerList = providers;
    }

    @Override
    public void onServiceProviderResult(ResultCode resultcode) {
        handleProviderResponse(resultcode);
    }

    /**
     * Gathers the activity's selected region and provider, plus its zip code and the current
     * providerList, and saves them through ChannelsUtils.
     */
    private void saveSelectedSettings() {
        // Save the selected region and provider
        if (getActivity() instanceof InitialSetupActivity) {
            InitialSetupActivity activity = (InitialSetupActivity) getActivity();

            if (activity != null) {
                String regionId = null;
                String regionName = null;
                String providerId = null;
                String providerName = null;

                if (activity.getSelectedRegion() != null) {
                    regionId = activity.getSelectedRegion().id;
                    regionName = activity.getSelectedRegion().name;
                }

                if (activity.getSelectedProvider() != null) {
                    providerId = activity.getSelectedProvider().id;
                    providerName = activity.getSelectedProvider().name;

                    // In provider-by-country countries the provider id is also saved as the region
                    // id. Example: region r1 with provider p9 saves region id p9.
                    if (RegionUtils.isProviderByCountry(activity.getCountryCode())) {
                        regionId = activity.getSelectedProvider().id;
                    }
                }

                ChannelsUtils.saveProviderSettings(activity, activity.getCountryCode(), activity.getZipCode(), regionId, regionName, providerId, providerName, providerList);
            }
        }
    }

    @Override
    public String getStepId() {
        return "step_fragment_id_provider";
    }

    /**
     * Attached by showRefreshButton; a tap repeats the country-wide provider fetch.
     */
    private final OnClickListener tapToRefreshListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            refreshProviders();
        }
    };

    /**
     * Region results follow the same two-step order as providers: the list is stored first, then
     * the result code is handled.
     */
    private final GetServiceProviderRegionTask.Callback regionCallback = new GetServiceProviderRegionTask.Callback() {
        @Override
        public void onRegionsReceived(List<MetaServiceProviderRegion> regions) {
            regionList = regions;
        }

        @Override
        public void onRegionResult(ResultCode resultCode) {
            handleRegionResponse(resultCode);
        }
    };

    /**
     * Hides the refresh text before refetching, so it reappears only if this attempt fails too.
     */
    final void refreshProviders() {
        if (getView() != null) {
            TextView tapToRefreshView = (TextView) getView().findViewById(R.id.tap_to_refresh_view);
            tapToRefreshView.setVisibility(View.GONE);

            fetchProviders(null, null);
        }
    }

    /**
     * Restores or starts the zip code flow. The saved zip is ignored when empty, and also during
     * initial setup in zip-lookup regions, so the user starts from a blank code there.
     */
    private void bindZipCodeButton(View view) {
        Button button = (Button) view.findViewById(R.id.zip_code_button);

        String zipCode = ChannelsUtils.getSavedZipCode(getActivity());
        if (TextUtils.isEmpty(zipCode)) {
            zipCode = null;
        }
        if (isInitialSetupActive() && RegionUtils.isZipCodeLookupRegion()) {
            zipCode = null;
        }

        // If the selection was not reset and the activity still holds a zip code and a provider
        // list, those are shown again without a fetch. Otherwise a non-empty saved zip triggers a
        // new lookup.
        if (!hasProviderSelection() && !TextUtils.isEmpty(getSavedZipCode()) && getProviderList() != null) {
            button.setTextColor(getResources().getColor(com.draratro.beamly.R.color.ui_common_color_c4));
            zipCode = getSavedZipCode();
            providerList = getProviderList();
            populateProviderSpinner();
        } else if (!TextUtils.isEmpty(zipCode)) {
            applyZipCode(zipCode);
        }
        // A null zip code leaves the button empty, so the hint below is shown.
        button.setText(zipCode);

        if (getCountryCode().equals("us")) {
            button.setHint(com.draratro.beamly.R.string.IDMR_TEXT_SET_ZIPCODE_MESSAGE);
        } else {
            button.setHint(com.draratro.beamly.R.string.IDMR_TEXT_SET_POSTALCODE_MESSAGE);
        }

        // The click listener captures the zip code, so it has to be bound again whenever the code
        // changes.
        bindZipClickListener(zipCode);
    }

    /**
     * Captures the current country code and the given zip code as finals, so the dialog opens with
     * the values from binding time.
     */
    private void bindZipClickListener(String zipCode) {
        if (getView() != null) {
            Button button = (Button) getView().findViewById(R.id.zip_code_button);
            final String regionCodeStr = this.getCountryCode();
            final String zipCodeStr = zipCode;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProviderStepFragment.this.showZipCodeDialog(regionCodeStr, zipCodeStr);
                }
            });
        }
    }

    /**
     * Opens the zip entry dialog through a transaction. commitAllowingStateLoss lets this commit
     * even after the activity state is saved, at the cost of the dialog possibly not coming back
     * after a restore.
     */
    final void showZipCodeDialog(String region, String zipCode) {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(RefreshFromZipCodeDialog.newInstance((InitialSetupActivity) getActivity(), region, zipCode),
                    RefreshFromZipCodeDialog.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the new zip code, starts a provider lookup for it, stores it in the activity and
     * rebinds the button so the dialog reopens with it. It is ignored while detached.
     */
    public void applyZipCode(String zipCode) {
        if (getView() == null || getActivity() == null) {
            return;
        }

        Button button = (Button) getView().findViewById(R.id.zip_code_button);
        button.setTextColor(getResources().getColor(com.draratro.beamly.R.color.ui_common_color_c4));
        button.setText(zipCode);

        fetchProviders(zipCode, null);
        saveZipCode(zipCode);
        bindZipClickListener(zipCode);
    }

    public void onZipCodeDialogClosed() {
    }

    /**
     * Reads the zip code held by the activity, not the one saved in settings.
     */
    private String getSavedZipCode() {
        return getActivity() == null ? null : ((InitialSetupActivity) getActivity()).getZipCode();
    }

    private void saveZipCode(String zipCode) {
        if (getActivity() != null) {
            ((InitialSetupActivity) getActivity()).setZipCode(zipCode);
        }
    }

    private MetaServiceProviderRegion getSelectedRegion() {
        return getActivity() == null ? null : ((InitialSetupActivity) getActivity()).getSelectedRegion();
    }

    private void pushRegions(List<MetaServiceProviderRegion> regions) {
        if (getActivity() != null) {
            ((InitialSetupActivity) getActivity()).setRegionList(regions);
        }
    }

    private void pushRegion(MetaServiceProviderRegion region) {
        if (getActivity() != null) {
            ((InitialSetupActivity) getActivity()).setSelectedRegion(region);
        }
    }

    /**
     * Called after a failed provider result. It clears the zip code (stored as empty, not null)
     * and hides the provider unit and the progress. It offers tap-to-refresh only in
     * provider-by-country mode, where there is no zip code to re-enter.
     */
    private void resetProviderSelection() {
        if (getView() != null && getActivity() != null) {
            Button button = (Button) getView().findViewById(R.id.zip_code_button);
            button.setText(null);
            saveZipCode("");
            bindZipClickListener("");
            LinearLayout providerUnit = (LinearLayout) getView().findViewById(R.id.provider_unit);

            providerUnit.setVisibility(View.GONE);
            setProgressVisible(false);
            if (RegionUtils.isProviderByCountry(getCountryCode())) {
                showRefreshButton();
            }
        }
    }

    /**
     * Expects a non-null view; both callers check getView first.
     */
    private void showRefreshButton() {
        TextView tapToRefreshView = (TextView) getView().findViewById(R.id.tap_to_refresh_view);
        tapToRefreshView.setVisibility(View.VISIBLE);
        tapToRefreshView.setOnClickListener(tapToRefreshListener);
    }

    /**
     * When the region result fails, the region unit is hidden and refresh is offered; otherwise
     * the region spinner is filled.
     */
    private void handleRegionResponse(Response.ResultCode resultCode) {
        if (getView() != null) {
            if (!handleProviderResult(getActivity(), false, resultCode, regionList)) {
                LinearLayout regionUnit = (LinearLayout) getView().findViewById(R.id.region_unit);

                regionUnit.setVisibility(View.GONE);
                showRefreshButton();
            } else {
                populateRegionSpinner();
            }
        }
    }

    /**
     * Fills the region spinner. With exactly one region, it is recorded and its providers are
     * fetched at once, while the unit stays hidden.
     */
    private void populateRegionSpinner() {
        if (getView() != null) {
            LinearLayout regionUnit = (LinearLayout) getView().findViewById(R.id.region_unit);

            // auto select if single region available
            if (regionList != null && regionList.size() == 1) {
                regionUnit.setVisibility(View.GONE);
                pushRegions(regionList);
                pushRegion(regionList.get(0));
                fetchProviders(null, regionList.get(0).id);
            } else {
                regionUnit.setVisibility(View.VISIBLE);
            }

            // Region names follow regionList order, so spinner position n maps to
            // regionList.get(n).
            final String[] regionNames = RegionListUtils.getRegionNames(regionList);
            int pos = getSelectedRegionIndex();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), com.draratro.beamly.R.layout.ui_common_spinner_a_item, regionNames);
            Spinner regionspinner = (Spinner) getView().findViewById(R.id.region_spinner);
            regionspinner.setAdapter(adapter);
            regionspinner.setSelection(pos);
            regionspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> view, View arg1, int pos2, long id) {
                    String regionName = regionNames[pos2];
                    Logger.info(logTag, "selected service provider: " + regionName);
                    pushRegions(regionList);
                    pushRegion(regionList.get(pos2));

                    // Each region choice starts a provider fetch for that region id, which ends in
                    // populateProviderSpinner.
                    fetchProviders(null, regionList.get(pos2).id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Auto-setup uses the pre-selected index here, not the first entry as the provider
            // path does, and then fetches that region's providers.
            if(AppRuntimeState.autoSetupData!= null){
                String regionName = regionNames[pos];
                Logger.info(logTag, "selected service provider: " + regionName);
                pushRegions(regionList);
                pushRegion(regionList.get(pos));

                fetchProviders(null, regionList.get(pos).id);
            }
        }
    }

}
