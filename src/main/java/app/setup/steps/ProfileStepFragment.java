/*
 * Collects the Japan-only profile during initial setup: a gender spinner, a birth-year spinner and
 * a table of service checkboxes filled by ServiceCheckBoxBinder. Each spinner change and checkbox
 * toggle is written straight into InitialSetupActivity, which also supplies the saved values that
 * restore the screen, and onNextClicked writes the final selection again. The binder works through
 * the ServiceListView callbacks, reading the table and status text and storing the service array
 * here. The next button starts disabled and is enabled only when neither spinner is on its
 * adapter's default position.
 */
package app.setup.steps;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import app.profile.ProfilePreferences;
import app.setup.StepFragment;

import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.settings.general.ServiceCheckBoxBinder;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;
import com.draratro.util.ScreenUtil;

import java.util.List;

// 프로필 설정 단계 Fragment
public class ProfileStepFragment extends StepFragment implements ServiceCheckBoxBinder.ServiceListView {

    private Spinner primarySpinner;
    private Spinner secondarySpinner;
    private TableLayout serviceTable;
    private TextView summaryText;
    /**
     * Set by the binder through setServices and read back through getServices.
     */
    private Service[] services;

    /* 현재 Step Fragment 의 고유 식별자 */
    @Override
    public String getStepId() {
        return "step_fragment_id_profile";
    }

    @Override
    public ScreenID getScreenId() {
        return ScreenID.INITIAL_PROFILE;
    }

    // ==== 생명 주기 메서드 ====

    /* 해당 단계가 실제로 표시되어야 하는지 여부 역할: 초기 설정 미완료 상태이고 일본인 경우에만 표시 */
    @Override
    public boolean isAvailableFor(Activity activity) {
        TvSideView app = (TvSideView) activity.getApplication();
        // The step is shown only while setup is not complete and CountryChecks.isJapan() is true.
        return shouldShowProfileStep(app);
    }

    /* 해당 단계를 완료할 때 호출 역할: 선택한 성별, 연령, 서비스를 Activity 에 저장 */
    @Override
    public void onNextClicked() {
        // The host must be InitialSetupActivity; every activity access in this class casts to it.
        InitialSetupActivity act = (InitialSetupActivity) getActivity();
        // The selected gender item is stored through setProviderId and the birth-year item through
        // setAreaId.
        String gender = (String) primarySpinner.getSelectedItem();
        String age = (String) secondarySpinner.getSelectedItem();
        List<String> genreList = ServiceCheckBoxBinder.collectSelectedIds(this);
        act.setProviderId(gender);
        act.setAreaId(age);
        // A null id list leaves the activity's earlier channel ids unchanged.
        if (genreList != null) {
            act.setChannelIds(genreList);
        }
    }

    /* 이전 단계로 돌아갈 때 역할: 특별한 동작 없음 */
    @Override
    public void onBackClicked() {
    }

    /* 화면 설정 변경 시 호출 역할: 수평 분할선 표시/숨김 처리 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View root = getView();
        // Applies the phone-landscape divider rule again with the new orientation.
        updateDividerVisibility(root, newConfig.orientation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_initialsetup_setprofile2, container, false);
        setActionBarTitle(R.string.IDMR_TEXT_INITIAL_SETUP_LBL);
        setBackText(R.string.IDMR_TEXT_BACK);
        setConfirmText(R.string.IDSH_BUTTON_SETUP_NEXT_BTN);
        // Stays disabled until updateNextEnabled sees both spinners moved off their defaults.
        setConfirmEnabled(false);
        bindTitles(root);
        primarySpinner = (Spinner) root.findViewById(R.id.spinner_id_setprofile_gender);
        secondarySpinner = (Spinner) root.findViewById(R.id.spinner_id_setprofile_age);
        setupSpinners();
        serviceTable = (TableLayout) root.findViewById(R.id.table_id_genre_list);
        // Runs after bindTitles and the serviceTable lookup, because the binder reads the table
        // and status text through the callbacks.
        loadServices();
        int orientation = getResources().getConfiguration().orientation;
        updateDividerVisibility(root, orientation);
        return root;
    }

    /* 화면(View)이 다시 표시될 때 호출 역할: 다음 버튼 활성화 상태 갱신 */
    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the button state on each return, since the spinners may have been restored
        // from the activity.
        updateNextEnabled();
    }

    // ==== ServiceCheckBoxBinder 콜백 ====

    @Override
    public TextView getStatusText() {
        // The binder writes its status into this text, which bindTitles assigns.
        return summaryText;
    }

    @Override
    public void setServices(Service[] svcs) {
        services = svcs;
    }

    @Override
    public TableLayout getServiceTable() {
        return serviceTable;
    }

    @Override
    public Service[] getServices() {
        return services;
    }

    @Override
    public void onServiceToggled() {
        // Keeps the activity's channel ids in step with each toggle, so the activity holds the
        // current choice before next is pressed.
        InitialSetupActivity act = (InitialSetupActivity) getActivity();
        List<String> genreIds = ServiceCheckBoxBinder.collectSelectedIds(this);
        if (genreIds != null) {
            act.setChannelIds(genreIds);
        }
    }

    // ==== Spinner 설정 ====

    public static boolean shouldShowProfileStep(TvSideViewApplication app) {
        AppPreferences prefs = app.getPreferences();
        // Equivalent to !isSetupComplete() && isJapan().
        return !(prefs.isSetupComplete() || !CountryChecks.isJapan());
    }

    private void setupSpinners() {
        InitialSetupActivity act = (InitialSetupActivity) getActivity();
        ProfilePreferences.ProfileSpinnerAdapter genderAdapter = new ProfilePreferences.ProfileSpinnerAdapter(getContext(), ProfilePreferences.buildSexOptions(getContext(), true));
        primarySpinner.setAdapter(genderAdapter);
        // Restores the saved gender, or uses the adapter's default position when none is saved;
        // false sets the selection without animation.
        String savedGender = act.getProviderId();
        if (TextUtils.isEmpty(savedGender)) {
            primarySpinner.setSelection(genderAdapter.getDefaultPosition(), false);
        } else {
            primarySpinner.setSelection(genderAdapter.getPosition(savedGender), false);
        }
        primarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                act.setProviderId((String) primarySpinner.getSelectedItem());
                updateNextEnabled();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The birth-year options follow the same steps as gender and are restored from getAreaId.
        ProfilePreferences.ProfileSpinnerAdapter ageAdapter = new ProfilePreferences.ProfileSpinnerAdapter(getContext(), ProfilePreferences.buildBirthYearOptions(getContext(), true));
        secondarySpinner.setAdapter(ageAdapter);
        String savedAge = act.getAreaId();
        if (TextUtils.isEmpty(savedAge)) {
            secondarySpinner.setSelection(ageAdapter.getDefaultPosition(), false);
        } else {
            secondarySpinner.setSelection(ageAdapter.getPosition(savedAge), false);
        }
        secondarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                act.setAreaId((String) secondarySpinner.getSelectedItem());
                updateNextEnabled();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void updateNextEnabled() {
        ProfilePreferences.ProfileSpinnerAdapter genderAdapter = (ProfilePreferences.ProfileSpinnerAdapter) primarySpinner.getAdapter();
        // Example: a chosen gender with the age still at its default gives false; both moved off
        // their defaults gives true.
        boolean ok = primarySpinner.getSelectedItemPosition() != genderAdapter.getDefaultPosition();
        ProfilePreferences.ProfileSpinnerAdapter ageAdapter = (ProfilePreferences.ProfileSpinnerAdapter) secondarySpinner.getAdapter();
        if (ok && secondarySpinner.getSelectedItemPosition() == ageAdapter.getDefaultPosition()) {
            ok = false;
        }
        setConfirmEnabled(ok);
    }

    // ==== UI 헬퍼 메서드 ====

    private void bindTitles(View root) {
        ((TextView) root.findViewById(R.id.text_id_table_main_training).findViewById(R.id.training_main_text)).setText(getString(R.string.IDMR_TEXT_GENDER_LBL));
        ((TextView) root.findViewById(R.id.text_id_table_sub_training).findViewById(R.id.training_main_text)).setText(getString(R.string.IDMR_TEXT_YOUR_AGE_LBL));
        ((TextView) root.findViewById(R.id.text_id_genre_title)).setText(getString(R.string.IDMR_TXT_TUNEDIN_SERVICECHOICE));
        // summaryText is the status text that getStatusText hands to the binder.
        summaryText = (TextView) root.findViewById(R.id.text_id_genre_title2).findViewById(R.id.training_main_text);
        summaryText.setText(getString(R.string.IDMR_TEXT_CHANNEL_SETTINGS_CHECK_CHANNEL_SETTINGS_MSG));
    }

    private void loadServices() {
        InitialSetupActivity act = (InitialSetupActivity) getActivity();
        List<String> savedIds = act.getChannelIds();
        // Only a null list falls back to the stored favorite genres; an empty saved list is kept
        // as it is.
        if (savedIds == null) {
            savedIds = ProfilePreferences.getFavoriteGenres();
        }
        ServiceCheckBoxBinder.populateServiceRows(getLayoutInflater(), this, savedIds);
    }

    private void updateDividerVisibility(View root, int orientation) {
        ImageView divider = (ImageView) root.findViewById(R.id.image_id_table_common_divider);
        // The divider is hidden only on a phone in landscape; any other screen or orientation
        // shows it.
        if (ScreenUtil.isPhoneScreen(getContext()) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }
}
