/*
 * Profile settings screen where the user picks sex and birth year from spinners and checks
 * favorite genre services. onCreate requires a screen type extra, binds the labels, the OK button
 * and spinners initialized from ProfilePreferences, then starts the asynchronous service load
 * through ServiceCheckBoxBinder, acting as its ServiceListView. saveProfile writes both spinner
 * values and, once the service rows exist, the checked ids, then logs an OK click. It runs from
 * back, Up and the OK button. Intent extras decide whether back is allowed, whether back saves and
 * whether a "not yet" option is offered.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.ActionBar;

import app.profile.ProfilePreferences;

import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.util.ScreenUtil;

import java.util.List;

public class SettingsProfileScreenActivity extends ToolbarActivity implements ServiceCheckBoxBinder.ServiceListView {
    @Override
    public TextView getStatusText() {
        return statusText;
    }
    @Override
    public void setServices(Service[] services) {
        this.services = services;
    }
    @Override
    public TableLayout getServiceTable() {
        return serviceTable;
    }
    @Override
    public Service[] getServices() {
        return services;
    }
    /**
     * Nothing happens on a toggle; the check boxes are read only when saveProfile runs.
     */
    @Override
    public void onServiceToggled() {
    }
    /**
     * Defaults to true. When false, the Up arrow is hidden and back calls finishAffinity, which
     * closes this activity together with those below it that share its affinity.
     */
    public static final String EXTRA_ENABLE_BACK = "profile_settings_enable_back";
    public static final String EXTRA_ADD_NOT_YET_OPTION = "profile_settings_add_not_yet_option";
    /**
     * Defaults to true. When true, back saves the profile before leaving.
     */
    public static final String EXTRA_SHOW_OK_BUTTON = "profile_settings_show_ok_button";
    /**
     * Required: it must hold a serializable ActionLogUtil.ScreenId, or onCreate throws
     * NullPointerException.
     */
    public static final String EXTRA_SCREEN_TYPE = "profile_settings_screen_type";
    public final ActionLogManager actionLog = ActionLogManager.getInstance();
    public ActionLogUtil.ScreenId screenId;
    public Spinner sexSpinner;
    public Spinner birthSpinner;
    public Service[] services;
    public Button okButton;
    public TableLayout serviceTable;
    public TextView statusText;
    /**
     * Used on API 33 and up. The callback unregisters itself before handling, so it runs once,
     * then takes the same path as onBackPressed.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public OnBackInvokedCallback getBackCallback() {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                handleBack();
            }
        };
    }
    private void handleBack() {
        if (getIntent().getBooleanExtra(EXTRA_ENABLE_BACK, true)) {
            if (getIntent().getBooleanExtra(EXTRA_SHOW_OK_BUTTON, true)) {
                saveProfile();
            }
            super.onBackPressed();
        } else {
            finishAffinity();
        }
    }
    /**
     * OK is enabled only when neither spinner sits at its adapter's default position. It is
     * re-evaluated on every selection and in onResume.
     */
    public final void updateOkEnabled() {
        boolean enabled = sexSpinner.getSelectedItemPosition() != ((ProfilePreferences.ProfileSpinnerAdapter) sexSpinner.getAdapter()).getDefaultPosition() && birthSpinner.getSelectedItemPosition() != ((ProfilePreferences.ProfileSpinnerAdapter) birthSpinner.getAdapter()).getDefaultPosition();
        okButton.setEnabled(enabled);
    }
    public final void setupOkButton() {
        okButton.setText(R.string.IDMR_TEXT_OK);
        // Starts disabled until updateOkEnabled runs.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okButton.isEnabled()) {
                    saveProfile();
                    finish();
                }
            }
        });
        if (getIntent().getBooleanExtra(EXTRA_SHOW_OK_BUTTON, true)) {
            okButton.setVisibility(View.GONE);
        }
    }
    /**
     * Each label is found through its included layout's id and then option_name. The status text
     * field is assigned here, before populateServiceRows reads it through getStatusText.
     */
    public final void bindLabels() {
        ((TextView)findViewById(R.id.profile_setting_settings_sex_option).findViewById(R.id.option_name)).setText(getString(R.string.IDSP_TEXT_PROFILE_SET_SEX));
        ((TextView) findViewById(R.id.profile_setting_settings_birth_year_option).findViewById(R.id.option_name)).setText(getString(R.string.IDSP_TEXT_PROFILE_SET_BIRTH));
        ((TextView)findViewById(R.id.profile_setting_favorites_description)).setText(getString(R.string.IDSP_TEXT_PROFILE_SET_FAVGEN));
        final TextView statusText = (TextView)findViewById(R.id.checking_service_status).findViewById(R.id.option_name);
        statusText.setText(getString(R.string.IDMR_TEXT_CASTLIB_PLEASE_WAIT));
        this.statusText = statusText;
    }
    /**
     * A missing saved value is accepted only when the "not yet" option is offered; the spinner
     * then starts at the adapter's default position. Otherwise this throws, and onCreate does not
     * catch the exception.
     */
    public final void setupSpinners() throws IndexOutOfBoundsException {
        boolean shouldShowNotYet = getIntent().getBooleanExtra(EXTRA_ADD_NOT_YET_OPTION, false);
        ProfilePreferences.ProfileSpinnerAdapter sexAdapter = new ProfilePreferences.ProfileSpinnerAdapter(this, ProfilePreferences.buildSexOptions(this, shouldShowNotYet));
        sexSpinner.setAdapter(sexAdapter);
        String sex = ProfilePreferences.getSex();
        if (TextUtils.isEmpty(sex)) {
            if (!shouldShowNotYet)
                throw new IndexOutOfBoundsException("No saved value for 'Sex' and 'Not yet' option unavailable");
            sexSpinner.setSelection(sexAdapter.getDefaultPosition());
        } else {
            int sexPos = sexAdapter.getPosition(sex);
            sexSpinner.setSelection(sexPos, false);
        }
        // The listener is attached after the initial selection, and every later change re-checks
        // whether OK can be enabled.
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateOkEnabled();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ProfilePreferences.ProfileSpinnerAdapter yearAdapter = new ProfilePreferences.ProfileSpinnerAdapter(this, ProfilePreferences.buildBirthYearOptions(this, shouldShowNotYet));
        birthSpinner.setAdapter(yearAdapter);
        String birthYear = ProfilePreferences.getBirth();
        if (TextUtils.isEmpty(birthYear)) {
            if (!shouldShowNotYet)
                throw new IndexOutOfBoundsException("No saved value for 'Birth' and 'Not yet' option unavailable");
            birthSpinner.setSelection(yearAdapter.getDefaultPosition());
        } else {
            int yearPos = yearAdapter.getPosition(birthYear);
            birthSpinner.setSelection(yearPos, false);
        }
        birthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateOkEnabled();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * The selected items are cast to String, so the adapters must hold strings. Favorite genres
     * are overwritten only when collectSelectedIds returns a list, so saving before the rows are
     * built keeps the stored genres. With the rows built and nothing checked, an empty list is
     * written.
     */
    public final void saveProfile() {
        String sex = (String) sexSpinner.getSelectedItem();
        String birthYear = (String) birthSpinner.getSelectedItem();
        List<String> checkedServices = ServiceCheckBoxBinder.collectSelectedIds(this);
        ProfilePreferences.setSex(sex);
        ProfilePreferences.setBirth(birthYear);
        if (checkedServices != null) {
            ProfilePreferences.setFavoriteGenres(checkedServices);
        }
        // An OK click is logged on every save path, including back and Up.
        actionLog.reportButtonClick(screenId, ActionLogUtil.ButtonId.OK_BTN);
    }
    public final void setupActionBar() {
        initToolbarAndTabs();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra(EXTRA_ENABLE_BACK, true));
            actionBar.setTitle(getString(R.string.IDMR_TEXT_PROFILE_SETTING));
        }
    }
    /**
     * Hides the preset image on phone-sized screens in landscape and shows it otherwise. Both
     * onCreate and configuration changes call it.
     */
    public final void updateImageVisibility(final int orientation) {
        final ImageView profilePresetImage = (ImageView) findViewById(R.id.setting_preset_image);
        if (ScreenUtil.isPhoneScreen(SettingsProfileScreenActivity.this) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            profilePresetImage.setVisibility(View.GONE);
        } else {
            profilePresetImage.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onBackPressed() {
        handleBack();
    }
    /**
     * The framework calls this only for changes the activity handles itself. The image is then
     * updated for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        int orientation = config.orientation;
        updateImageVisibility(orientation);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_setting_screen);
        setupActionBar();
        // Checked before any logging, because reportScreenViewSimple needs the screen id.
        screenId = (ActionLogUtil.ScreenId) getIntent().getSerializableExtra(EXTRA_SCREEN_TYPE);
        if (screenId == null) {
            throw new NullPointerException("Screen type not set.");
        }
        actionLog.reportScreenViewSimple(screenId);
        bindLabels();
        okButton = (Button)findViewById(R.id.btn_ok);
        setupOkButton();
        sexSpinner = (Spinner)findViewById(R.id.profile_setting_settings_sex_choice);
        birthSpinner = (Spinner)findViewById(R.id.profile_setting_settings_birth_year_choice);
        // The spinners must be looked up before this call, because it assigns their adapters and
        // selections.
        setupSpinners();
        // Assigned before populateServiceRows, because the posted ServiceRowBuilder adds its rows
        // through getServiceTable.
        serviceTable = (TableLayout)findViewById(R.id.profile_setting_services);
        // The stored genres become the initial checked set; bindServiceCheckBox calls contains on
        // this list.
        List<String> checkedServices = ProfilePreferences.getFavoriteGenres();
        ServiceCheckBoxBinder.populateServiceRows(this.getLayoutInflater(), this, checkedServices);
        int orientation = getResources().getConfiguration().orientation;
        updateImageVisibility(orientation);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int identifier = item.getItemId();
        // Up saves and finishes whatever the intent extras say, and the item still goes on to
        // super.
        if (identifier == android.R.id.home) {
            saveProfile();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs after the spinners get their initial selections, so the OK button matches the
        // loaded values.
        updateOkEnabled();
    }
}
