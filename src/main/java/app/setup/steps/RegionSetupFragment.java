/*
 * Runs the setup step where the user picks a TV service provider; outside Japan a postal code or
 * region is entered first. Providers load through ServiceProviderLoadTask, which hands the list to
 * onProvidersLoaded and the result code to onFinished. handleResult checks both with
 * validateResult, then either fills the spinner or resets the view. The chosen provider, provider
 * list, postal code and done flag live on the hosting InitialSetupActivity, so each accessor casts
 * getActivity() and returns early when it is null. An info dialog, tracked by two static flags,
 * may let the step advance by itself when only one provider exists.
 */
package app.setup.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.EndpointConfig;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.MetaGetServiceProvider.DradaTecServiceProvider;
import com.draratro.txp.csx.dradatec.MetaServiceProviderRegion;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.data.epg.db.EpgChannelPreLangCache;
import com.draratro.util.ThreadPoolExecutorWrapper;

import app.setup.StepFragment;
import channelsettings.ChannelRegionUtils;
import dialogs.ZipCodeDialogFragment;
import loader.tasks.ServiceProviderLoadTask;

import java.util.ArrayList;
import java.util.List;

public class RegionSetupFragment extends StepFragment implements ServiceProviderLoadTask.ServiceProviderListener {
    public static final String TAG = "e";

    /**
     * Replaced wholesale by onProvidersLoaded, or in onActivityCreated by the list stored on the
     * activity. Spinner positions index straight into it, so it must stay in step with the names
     * built from it.
     */
    public List<DradaTecServiceProvider> providers = new ArrayList<DradaTecServiceProvider>();
    public List<MetaServiceProviderRegion> regions = new ArrayList<MetaServiceProviderRegion>();
    /**
     * Static, so it outlives fragment re-creation and is shared by every instance. It is set once
     * the info dialog is shown and cleared only when onDestroyView dismisses a dialog that is
     * still open.
     */
    public static boolean dialogShown;
    /**
     * Set by the dialog's OK button and never cleared in this class. Once true, tryAutoSelect may
     * advance even while setup is pending.
     */
    public static boolean confirmed;

    /**
     * Held so onDestroyView can dismiss the dialog along with the view.
     */
    private Dialog infoDialog;

    /**
     * Attached to the retry text, which in this class resetView shows only for Japan after a
     * failed or empty load.
     */
    public final View.OnClickListener retryListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Without EPG for the saved country there is nothing to fetch, so the tap is ignored.
            if (isEpgEnabled())
                resetAndFetch();
        }
    };

    public RegionSetupFragment() {
    }

    @Override
    public ScreenID getScreenId() {
        return ScreenID.INITIAL_REGION;
    }

    @Override
    public boolean isAvailableFor(Activity a) {
        // Casts the application to the app's own application class; any other Application type
        // throws ClassCastException here.
        return needsProviderSetup((TvSideView) a.getApplication());
    }

    /**
     * The step is skipped for the United States, for countries without EPG, and for countries that
     * need no provider. Otherwise it is shown only while setup is pending.
     */
    public static boolean needsProviderSetup(TvSideViewApplication app) {
        if (CountryChecks.isUnitedStates()) {
            return false;
        }

        // if epg is not enabled in this country, skip the provider selection
        if (!CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
            return false;
        }

        AppPreferences prefs = app.getPreferences();

        // if country code does not need a provider to be chosen, skip the fragment
        if (!CountryConfiguration.isSetupRequireProvider(MiscUtils.getSavedCountryCode())) {
            return false;
        }

        // show only while setup is not yet finished
        return prefs.isSetupPending();
    }

    @Override
    public String getStepId() {
        return "step_fragment_id_provider";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.epg_country_selection, container, false);

        setConfirmText(R.string.initial_provider_selection_ok);
        setBackText(R.string.initial_back);

        // OK stays disabled until selectProvider runs, so the step can't be left without a
        // provider.
        setConfirmEnabled(false);

        // Only a step with a predecessor gets a working back button; the first step hides it.
        if (hasPreviousStep()) {
            showNextButton();
            setBackEnabled(true);
        } else {
            hideBackButton();
        }

        // These three calls work on the freshly inflated view passed in, because getView() still
        // returns null until this method returns.
        bindLabels(view);
        updateLayoutVisibility(view);
        updateRegionView(view);

        return view;
    }

    public final void updateRegionView(View v){

        TextView regionTitle = (TextView) v.findViewById(R.id.select_region_layout).findViewById(R.id.select_region_txt);
        RelativeLayout regionLayout = (RelativeLayout)v.findViewById(R.id.enter_zip_layout);
        // Japan picks a provider directly with no postal code, so the zip entry row is hidden and
        // the titles speak of providers. Other countries keep the row and use the region titles.
        if (CountryChecks.isJapanCode(getCountry())) {
            regionLayout.setVisibility(View.GONE);
            setActionBarTitle(R.string.initial_title_other);
            regionTitle.setText(R.string.initial_provider_selection_title);
        } else {
            setActionBarTitle(R.string.initial_region_title);
            regionTitle.setText(R.string.initial_select_region_title);
        }
    }

    public final void tryAutoSelect() {

        // continue automatically if there is only one provider, unless setup is pending and the dialog was not confirmed
        if (!isSetupPending() || confirmed) {
            // Auto-advance needs exactly one provider, and either no pending setup or a confirmed
            // dialog. Example: setup is pending, the dialog is unconfirmed, one provider is
            // loaded. Nothing happens until the dialog's OK calls this again.
            if ((providers != null)
                    && (providers.size() == 1)) {
                // continue automatically
                onNextClicked();
                // onNextClicked saves first, so the selection is stored before the step is left.
                moveToNextStep();
            }
        }
    }

    public final String getCountry() {
        return ChannelsUtils.getCurrentCountry();
    }

    public final int getSelectedIndex() {

        // if no region is set but a provider is selected, show the current provider
        if (!isRegionSet() && getSelectedProvider() != null) {
            // When a provider is kept on the activity but no region is set, the spinner opens on
            // that provider's position. Otherwise ChannelRegionUtils searches the list for the
            // account id.
            return ChannelRegionUtils.findDefaultProviderIndex(getSelectedProvider().id, providers);
        }

        // otherwise fall back to the account's default provider
        return ChannelRegionUtils.findDefaultProviderIndex(ChannelsUtils.getAccountId(getActivity()), providers);
    }

    @Override
    public void onProvidersLoaded(List<DradaTecServiceProvider> providers) {
        // Only stores the list. handleResult reads this field, so the list must arrive before
        // onFinished for validation to see it.
        this.providers = providers;
        // the view is populated once loading has finished
    }

    @Override
    public void onFinished(Response.ResultCode result) {
        handleResult(result);
    }

    @Override
    public void onNextClicked() {
        // when next is clicked, save the settings
        if(getActivity() == null || false == getActivity().getApplication() instanceof TvSideView){
            // Each guard returns silently if the fragment is detached or the application is not
            // the app's own class, leaving caches and preferences untouched.
            return;
        }

        TvSideViewApplication app = (TvSideView) getActivity().getApplication();
        if(null == app){
            return;
        }

        AppPreferences pref = app.getPreferences();

        if(null == pref){
            return;
        }

        // delete previous country cache on new region setup.
        EpgChannelPreLangCache channelCache = new EpgChannelPreLangCache(getActivity());
        channelCache.clearMapping();
        channelCache.clear();
        // The flag is stored before saveSelection writes the country settings.
        pref.setRegionSetupDone(true);

        // saveSelection reads the provider and region from the activity, which selectProvider and
        // setActivityRegion filled earlier.
        saveSelection();
    }

    @Override
    public void onBackClicked() {
    }

    public void onProviderSetupDone() {
    }

    public final void handleResult(Response.ResultCode result) {
        // showSpecificError is always true here, so an OK result with no providers shows the
        // missing-region-data message rather than the no-providers one.
        if (!validateResult(getActivity(), true, result, providers)) {
            // A failed or empty load clears the postal code, hides the provider list and disables
            // OK; in Japan a retry link also appears.
            resetView();
            return;
        }

        // populate the spinner
        setupSpinner();
    }

    public final void setButtonClick(final String region) {
        if(getView() == null){
            return;
        }

        Button zipCode = (Button) getView().findViewById(R.id.select_region_btn);
        final String country = getCountry();
        // Replaces any earlier listener. The captured region, empty after a reset, is what the zip
        // code dialog receives.
        zipCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFragment(country, region);
            }
        });
    }

    public void setRegionText(String regionText){
        if(getView() == null || getActivity() == null){
            return;
        }

        Button zipCode = (Button) getView().findViewById(R.id.select_region_btn);
        // getColor with a theme argument needs API 23 or later. The button text turns black once a
        // region is set.
        zipCode.setTextColor(getResources().getColor(R.color.black, null));
        zipCode.setText(regionText);
        // The entered text is sent as the postal code with no region id; the outcome comes back
        // through onFinished.
        fetchProviders(regionText, null);
        setActivityRegion(regionText);
        setButtonClick(regionText);
    }

    public final void resetView(){

        if(getView() == null || getActivity() == null){
            return;
        }

        Button zipCode = (Button) getView().findViewById(R.id.select_region_btn);
        zipCode.setText(null);
        setActivityRegion("");
        setButtonClick("");
        LinearLayout providerLayout = (LinearLayout) getView().findViewById(R.id.select_provider_layout);
        providerLayout.setVisibility(View.GONE);
        setConfirmEnabled(false);
        if (CountryChecks.isJapanCode(getCountry())) {
            showRetryButton();
        }
    }

    public final void showRetryButton()
    {
        // Assumes the view exists. In this class it is called only from resetView, which has
        // already checked getView().
        TextView retryText = (TextView)getView().findViewById(R.id.retry);
        retryText.setVisibility(View.VISIBLE);
        retryText.setOnClickListener(retryListener);
    }

    public final void resetAndFetch(){
        if(getView() == null){
            return;
        }

        TextView retryText = (TextView)getView().findViewById(R.id.retry);
        retryText.setVisibility(View.GONE);
        // The retry reloads by country alone, with both postal code and region id null.
        fetchProviders(null, null);
    }

    public final void fetchProviders(String postalCode, String regionId) {
        String country = getCountry();

        // Each call builds a new task, runs it on the shared executor and registers this fragment
        // for its callbacks.
        ServiceProviderLoadTask task = new ServiceProviderLoadTask(getActivity(), postalCode, regionId, country, this);
        task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
    }

    public final DradaTecServiceProvider getSelectedProvider(){

        if(getActivity() == null){
            return null;
        }

        // The cast assumes the host is InitialSetupActivity; the same holds for each accessor
        // below, and any other host throws ClassCastException.
        InitialSetupActivity initialSetupActivity = (InitialSetupActivity)getActivity();
        return initialSetupActivity.getServiceProvider();
    }

    public final void selectProvider(DradaTecServiceProvider provider){

        if(getActivity() == null){
            return;
        }

        InitialSetupActivity initialSetupActivity = (InitialSetupActivity)getActivity();
        initialSetupActivity.setServiceProvider(provider);
        // A provider is chosen: the step's OK, disabled until then, can go on.
        setConfirmEnabled(true);
    }

    public final void setActivityProviders(List<DradaTecServiceProvider> providers){

        if(getActivity() == null){
            return;
        }

        InitialSetupActivity initialSetupActivity = (InitialSetupActivity)getActivity();
        initialSetupActivity.setServiceProviders(providers);
    }

    public final List<DradaTecServiceProvider> getActivityProviders() {
        if(getActivity() == null){
            return null;
        }

        InitialSetupActivity initialSetupActivity = (InitialSetupActivity)getActivity();
        return initialSetupActivity.getServiceProviders();
    }

    public final MetaServiceProviderRegion getSelectedRegion(){

        if(getActivity() == null){
            return null;
        }

        InitialSetupActivity initialSetupActivity = (InitialSetupActivity)getActivity();
        return initialSetupActivity.getRegion();
    }

    public final void setActivityRegion(String region){
        if(getActivity() == null){
            return;
        }

        InitialSetupActivity initialSetupActivity = (InitialSetupActivity)getActivity();
        // The region text is stored as the activity's postal code. saveSelection takes its region
        // from getRegion instead.
        initialSetupActivity.setPostalCode(region);
    }

    private void markSetupDone(){

        // don't do anything, if the activity was not found
        if(getActivity() == null){
            return;
        }

        InitialSetupActivity initialSetupActivity = (InitialSetupActivity)getActivity();
        // Called whenever a provider is stored: by the single-entry path, by a spinner pick or by
        // the override path.
        initialSetupActivity.setProviderSetupDone(true);
    }

    public final void updateLayoutVisibility(View v){

        // Retry always starts hidden; only resetView shows it again.
        v.findViewById(R.id.retry).setVisibility(View.GONE);

        if (isEpgEnabled()) {
            v.findViewById(R.id.no_epg_support_layout).setVisibility(View.GONE);
            v.findViewById(R.id.loading_layout).setVisibility(View.GONE);
            v.findViewById(R.id.select_provider_layout).setVisibility(View.VISIBLE);
        }

        if (isEpgEnabled()) {
            v.findViewById(R.id.no_epg_support_layout).setVisibility(View.GONE);
            v.findViewById(R.id.loading_layout).setVisibility(View.GONE);
            v.findViewById(R.id.select_provider_layout).setVisibility(View.VISIBLE);
        }
    }

    public final void bindLabels(View parent) {
        RelativeLayout titleLayout;

        // setup the header text
        titleLayout = (RelativeLayout) parent.findViewById(R.id.epg_title_layout);
        TextView epgTitle = (TextView) titleLayout.findViewById(R.id.left_txt);
        // The header uses the US wording only when getCountry returns exactly "us".
        if (getCountry().equals("us")) {
            epgTitle.setText(R.string.initial_setup_epg_title_us);
        } else {
            epgTitle.setText(R.string.initial_setup_epg_title_other);
        }

        // The same left_txt id sits in each titled section, so each lookup is scoped to its
        // container first.
        titleLayout = (RelativeLayout) parent.findViewById(R.id.loading_title_layout);
        TextView loadingTitle = (TextView) titleLayout.findViewById(R.id.left_txt);
        loadingTitle.setText(R.string.initial_provider_loading_title);

        titleLayout = (RelativeLayout) parent.findViewById(R.id.enter_zip_layout);
        TextView enterZipCode = (TextView) titleLayout.findViewById(R.id.left_txt);
        enterZipCode.setText(R.string.initial_enter_zip_code_title);
    }

    public final void setupSpinner() {
        if(getView() == null){
            return;
        }

        // find the layout for the selection, hide it, if there is only one entry
        LinearLayout providerLayout = (LinearLayout) getView().findViewById(R.id.select_provider_layout);
        // With exactly one provider the list is hidden, and that provider is stored and selected
        // at once, which also enables OK. The spinner is still filled below.
        if ((providers != null) && (providers.size() == 1)) {
            providerLayout.setVisibility(View.GONE);
            markSetupDone();
            setActivityProviders(providers);
            selectProvider(providers.get(0));
        } else {
            providerLayout.setVisibility(View.VISIBLE);
        }

        // Display names and providers share positions, so spinner position n maps to
        // providers.get(n).
        final String[] providerNames = ChannelRegionUtils.getProviderDisplayNames(getCountry(), providers);
        // Must run after providers is set, since the index is searched within that list.
        int selectedIndex = getSelectedIndex();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, providerNames);

        Spinner chooseSource = (Spinner) getView().findViewById(R.id.choose_source);
        chooseSource.setAdapter(adapter);
        chooseSource.setSelection(selectedIndex);
        chooseSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long duration) {
                String value = providerNames[position];
                // store the selected provider in the activity
                markSetupDone();
                // The whole list is stored with the pick, so onActivityCreated can rebuild the
                // spinner from the activity later.
                setActivityProviders(providers);
                selectProvider(providers.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing selected
            }
        });

        // provider is pre-selected, so depending on the settings, may continue automatically
        if (EndpointConfig.DEVICE_TYPE_OVERRIDE == null) {
            tryAutoSelect();
        }

        // With the device type override set, neither the dialog nor tryAutoSelect is consulted.
        // The first provider is stored, then the step saves and moves on at once.
        if (EndpointConfig.DEVICE_TYPE_OVERRIDE != null) {
            // always choose the first option
            String value = providerNames[0];
            // store the selected provider in the activity
            markSetupDone();
            setActivityProviders(providers);
            selectProvider(providers.get(0));
            onNextClicked();
            moveToNextStep();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // show a info notification about the provider selection
        showConfirmDialog();

        // Only Japan loads providers as soon as the activity is ready; in this class other
        // countries fetch only from setRegionText.
        if (CountryChecks.isJapanCode(getCountry())) {

            boolean fetchRequired = false;

            if (!isRegionSet()) {

                // if no region is set but a provider is, show the known providers
                if (getSelectedProvider() != null) {
                    // Reuses the list kept on the activity instead of asking the server again.
                    providers = getActivityProviders();
                    setupSpinner();
                } else {
                    // fetch the providers from the server
                    fetchRequired = true;
                }
            } else {
                // fetch the providers from the server
                fetchRequired = true;
            }

            // fetch providers from the server
            if (fetchRequired) {
                fetchProviders(null, null);
            }
        }
    }

    /**
     * Reads the saved country code rather than getCountry(); the two come from different helpers.
     */
    public final boolean isEpgEnabled() {
        return CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode());
    }

    @Override
    public void onDestroyView() {
        // Dismissing a dialog that is still open keeps its window from outliving the view.
        // Clearing dialogShown lets the next view show it again. A dialog already closed with OK
        // leaves the flag set.
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
            dialogShown = false;
        }
        infoDialog = null;
        super.onDestroyView();
    }

    public final void saveSelection() {
        // Returns without saving when the host is not InitialSetupActivity.
        if(!(getActivity() instanceof InitialSetupActivity)){
            return;
        }

        InitialSetupActivity initialSetupActivity = (InitialSetupActivity)getActivity();
        if(initialSetupActivity == null){
            return;
        }

        String countryCode = initialSetupActivity.getCountryCode();
        // The activity's provider name is what applyCountrySettings receives as the selected
        // country.
        String selectedCountry = initialSetupActivity.getProviderName();
        String regionId = null;
        String regionName = null;
        String providerId = null;
        String providerName = null;

        if (initialSetupActivity.getRegion() != null) {
            regionId = initialSetupActivity.getRegion().id;
            regionName = initialSetupActivity.getRegion().name;
        }
        if (initialSetupActivity.getServiceProvider() != null) {
            providerId = initialSetupActivity.getServiceProvider().id;
            providerName = initialSetupActivity.getServiceProvider().name;
            if(CountryChecks.isJapanCode(initialSetupActivity.getCountryCode())) {
                // For Japan the provider id replaces the region id. Example: region id R and
                // provider id P give regionId P.
                regionId = initialSetupActivity.getServiceProvider().id;
            }
        }

        // The full provider list is passed along with the chosen ids and names.
        ChannelsUtils.applyCountrySettings(initialSetupActivity, countryCode, selectedCountry, regionId, regionName, providerId, providerName, providers);
    }

    public final boolean isSetupPending() {

        if(getActivity() == null){
            return false;
        }

        if(getActivity().getApplicationContext() == null){
            return false;
        }

        // A null preferences object counts as not pending.
        AppPreferences prefs = ((TvSideViewApplication) getActivity().getApplicationContext()).getPreferences();
        return (prefs != null) && prefs.isSetupPending();
    }

    public final boolean isRegionSet(){

        if(getActivity() == null){
            return false;
        }

        InitialSetupActivity initialSetupActivity = (InitialSetupActivity)getActivity();
        return initialSetupActivity.isRegionSet();
    }

    public final void showFragment(String country, String region) {

        if(getActivity() == null){
            return;
        }

        // getActivity() on an androidx Fragment returns a FragmentActivity, which supplies the
        // support fragment manager.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = ZipCodeDialogFragment.newInstance((InitialSetupActivity)getActivity(), country, region);
        ft.add(prev, ZipCodeDialogFragment.class.getSimpleName());
        // Allows the dialog to be added even after the activity has saved its state; the dialog is
        // then lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns true only for an OK result with a non-empty list. Every false path except a null
     * activity or a non-US bad request shows a short toast. Example: an OK result with an empty
     * list and showSpecificError false shows the no-providers message.
     */
    public static boolean validateResult(Activity activity, boolean showSpecificError, Response.ResultCode result, final List<?> list) {
        if (activity == null) {
            return false;
        }

        final Context app = activity.getApplicationContext();

        if (result == null) {
            ToastUtil.showToast(app, R.string.application_technical_problem, Toast.LENGTH_SHORT);
            return false;
        } else if (result == Response.ResultCode.BadRequestError) {
            // Outside the United States a bad request returns false with no toast.
            if (CountryChecks.isUnitedStates()) {
                ToastUtil.showToast(app, R.string.initial_setup_zip_code_not_valid, Toast.LENGTH_SHORT);
            }
            return false;
        } else if (result != Response.ResultCode.OK) {
            // Any other non-OK code is turned into a message by ErrorMessages.
            String error = ErrorMessages.getResponseErrorMessage(app, result);
            ToastUtil.showToast(app, error, Toast.LENGTH_SHORT);
            return false;
        }

        if ((list == null) || (list.size() == 0)) {
            if (showSpecificError) {
                ToastUtil.showToast(app, R.string.noxmltv_region_data, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(app, R.string.initial_setup_no_providers, Toast.LENGTH_SHORT);
            }
            return false;
        }

        return true;
    }

    public final void showConfirmDialog() {

        // if setup is not pending, don't show an info dialog
        if (!isSetupPending()) {
            return;
        }

        // if the dialog was shown, don't show it again
        if (dialogShown) {
            return;
        }

        // The US gets the disclaimer text; every other country gets the provider selection
        // description.
        boolean unitedState = CountryChecks.isUnitedStatesCode(getCountry());

        String title = unitedState ? getResources().getString(R.string.initial_disclaimer_description) :
                getResources().getString(R.string.initial_provider_selection_description);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(title);

        // OK sets the shared confirmed flag and retries auto-select, so a single provider loaded
        // before the tap now advances the step.
        builder.setPositiveButton(R.string.rc_input_pairing_panel_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmed = true;
                tryAutoSelect();
            }
        });

        Dialog dialog = builder.create();
        // Outside taps don't close it. The back key still can, and then confirmed stays false.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        infoDialog = dialog;

        // Set after show, so a later call skips the dialog while the flag stays set.
        dialogShown = true;
    }

}
