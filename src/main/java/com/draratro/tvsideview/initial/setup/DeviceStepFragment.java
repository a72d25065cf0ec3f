/*
 * Setup step that lists devices, both registered and unregistered, and offers a way to register
 * more. The view is inflated once, but the list and the footer label are rebuilt on each onResume,
 * so devices added in SettingsDetailedActivity appear when the user returns. The step is shown
 * only on a fresh setup: not an upgrade and setup not yet completed.
 */
package com.draratro.tvsideview.initial.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.report.ReportEvent;
import com.draratro.tvsideview.common.AppServices;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.functions.settings.device.DeviceListHelper;
import com.draratro.tvsideview.functions.settings.view.NoDeviceView;
import com.draratro.tvsideview.initial.common.AbstractStepFragment;
import com.draratro.tvsideview.initial.common.StepHelper;
import com.draratro.tvsideview.phone.R;

public class DeviceStepFragment extends AbstractStepFragment {

    private static final String TAG = DeviceStepFragment.class.getSimpleName();

    private LinearLayout scrollRootView;
    private LinearLayout addDeviceButton;

    @Override
    public String getStepId() {
        // Fixed id for this step.
        return "step_fragment_id_device";
    }

    @Override
    public View onCreateStepView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DevLog.d(TAG, "onCreateView");

        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        setStepTitle(R.string.IDMR_TEXT_SETTINGS_ITEM_DEVICE_SETTINGS);
        setPrevButtonVisible(true);
        setPrevButtonText(R.string.IDMR_TEXT_PREV_STRING);

        final View v = inflater.inflate(R.layout.device_step_fragment, container, false);
        initViews(v);

        return v;
    }

    private void initViews(View v) {
        scrollRootView = (LinearLayout) v.findViewById(R.id.scroll_root_view);

        addDeviceButton = (LinearLayout) v.findViewById(R.id.add_device_button);
        addDeviceButton.setOnClickListener(new AddDeviceClickListener(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared so that the register item is the only entry this step shows.
        menu.clear();
        MenuItem item = menu.add(Menu.NONE, R.id.menu_id_refresh, 0, R.string.IDMR_TEXT_REGIST_DEVICE);
        item.setIcon(R.drawable.ic_actionbar_add);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_id_refresh: {
                // Opens the settings detail screen on its unregistered devices page.
                Intent i = new Intent(getActivity(), SettingsDetailedActivity.class);
                i.putExtra("settings_tag_detail_activity", "settings_detail_unreg_devices");
                startActivity(i);
                break;
            }
            default:
                break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The footer label is updated before the list is rebuilt; both depend on the current
        // device data.
        updateFooterButton();
        refreshDeviceList();
    }

    private void refreshDeviceList() {
        if (scrollRootView != null && addDeviceButton != null) {

            if (scrollRootView.getChildCount() > 0) {
                // Clears old rows so that repeated resumes do not duplicate entries.
                scrollRootView.removeAllViews();
            }

            // The add button is hidden first and shown again only when no device was added.
            addDeviceButton.setVisibility(View.GONE);
            boolean hasDevices = DeviceListHelper.addRegisteredDevices(getActivity(), scrollRootView);
            // The non-short-circuit |= makes both helpers run; e.g. registered false and
            // unregistered true gives true.
            hasDevices |= DeviceListHelper.addUnregisteredDevices(getActivity(), scrollRootView);
            if (!hasDevices) {
                scrollRootView.addView(new NoDeviceView(getActivity()));
                addDeviceButton.setVisibility(View.VISIBLE);
            }
        } else {
            // The views are null until onCreateStepView has run initViews.
            DevLog.e(TAG, "ASSERT: LAYOUT is null");
        }
    }

    @Override
    protected void reportStep() {
        StepHelper.reportStep(getActivity(), ReportEvent.INITIAL_DEVICE);
    }

    @Override
    protected void onStepFinished() {
    }

    private void updateFooterButton() {

        // Label choice: Next when a registered device exists, Skip when none does, and Finish when
        // this is the last step.
        if (hasNextStep()) {
            if (DeviceListHelper.hasRegisteredDevice(getActivity())) {
                setNextButtonText(R.string.IDMR_TEXT_NEXT_STRING);
            } else {
                setNextButtonText(R.string.IDMR_TEXT_SKIP);
            }
        } else {
            setNextButtonText(R.string.IDMR_TEXT_FINISH);
        }
    }

    @Override
    public boolean shouldShow(final TvSideView app) {
        // Casts the app to AppServices, so the TvSideView passed in must also implement it.
        return shouldShowStep((AppServices) app);
    }

    public static boolean shouldShowStep(AppServices app) {
        com.draratro.tvsideview.common.settings.AppSettings service = app.getSettings();
        // True only when this is not an upgrade and setup is not yet completed.
        return !StepHelper.isUpgrade(service) && !service.isSetupCompleted();
    }
}
