/*
 * Shows a filter screen for the recording list: a checkable row for each recording device,
 * transfer options, recording options, a new-only option and a marking-id switch with a grid.
 * initViews binds the rows, builds the device list and restores saved values. It then hides
 * sections that no device supports and enables rows for the checked devices. Each device row click
 * runs updateEnabledStates again, which also recomputes the capability flags saved with the
 * settings. Leaving by the up button, the back key or the back callback runs saveSettings, which
 * writes the device choice, option flags and those capability flags to RecordingSettings.
 */
package com.draratro.tvsideview.functions.recording;

import app.recording.query.RecordingSettings;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.ActionBar;

import app.recording.RecordingFlags;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;
import com.draratro.tvsideview.functions.recording.reservation.MarkingIdValues;
import com.draratro.tvsideview.functions.recording.reservation.ReservationCapabilities;
import com.draratro.tvsideview.functions.recording.reservation.select.MarkingIdGridLayout;
import com.draratro.tvsideview.functions.recording.reservation.select.MarkingIdGridLayoutWithHeader;
import com.draratro.tvsideview.util.DeviceRecordUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.fragmentevents.FragmentEventsActivity;

public class RecordingListFilterActivity extends FragmentEventsActivity {
    /**
     * Maps device uuid to its row; populateDeviceList fills it, and updateEnabledStates and
     * saveSettings expect an entry for every record.
     */
    public HashMap<String, NewSettingsItemCommon> deviceItemMap;
    /**
     * Rows bound to option1 and option3; they are enabled and hidden together as the XSRS
     * recording group.
     */
    public final NewSettingsItemCommon[] subItems = new NewSettingsItemCommon[2];
    public NewSettingsItemCommon primaryItem;
    public NewSettingsItemCommon secondaryItem;
    public RelativeLayout gridContainer;
    public NewSettingsItemCommon optionItem;
    public NewSettingsItemCommon filterSwitch;
    public MarkingIdGridLayoutWithHeader markingIdGrid;

    public List<DeviceRecord> deviceRecords;

    /**
     * Set just before a programmatic check of filterSwitch so the change listener skips its grid
     * handling once and then clears the flag.
     */
    public boolean suppressCheckEvent = false;


    /**
     * Capability flags written by updateEnabledStates from the checked devices and passed to
     * settings.load when saving.
     */
    public boolean nasneEnabled;
    public boolean wirelessEnabled;
    public boolean xsrsEnabled;
    public boolean hasMarkingIdRecord;

    public static final String TAG = "RecordingListFilterActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_options_screen_new);
        initToolbarAndTabs();
        ActionBar aB = getSupportActionBar();
        aB.setDisplayHomeAsUpEnabled(true);
        aB.setTitle(getString(R.string.recording_filter_title));
        initViews();

    }

    /**
     * The callback unregisters itself before saving, so a second back gesture gets default
     * handling and does not save again.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public OnBackInvokedCallback getBackCallback() {
        OnBackInvokedCallback callback = new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                saveAndExit();
            }
        };
        return callback;
    }

    /**
     * Handles the action which happens when the user selects an item in the option menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Settings are saved before finish; the call to super below still runs afterwards.
                saveSettings();
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * If no device is checked, every device counts as checked, so the options reflect all devices
     * rather than none.
     */
    public final void updateEnabledStates() {
        wirelessEnabled = false;
        xsrsEnabled = false;
        nasneEnabled = false;
        hasMarkingIdRecord = false;
        boolean NoDevicesChecked = true;
        for(DeviceRecord deviceRecord : deviceRecords) {
            NewSettingsItemCommon deviceItem = deviceItemMap.get(deviceRecord.getUuid());
            if(deviceItem.isChecked()) {
                NoDevicesChecked = false;
                break;
            }
        }
        // Stays true until a considered DEDICATED_XSRS device that is not a NASNE is seen.
        // Example: with only a NASNE checked, nasneEnabled is set and then cleared below, so the
        // primary row stays disabled.
        boolean hasNon_XSRS = true;
        for(DeviceRecord deviceRecord : deviceRecords) {
            NewSettingsItemCommon deviceItem = deviceItemMap.get(deviceRecord.getUuid());
            if (deviceItem.isChecked() || NoDevicesChecked) {
                if (ReservationCapabilities.isXsrsReservable(deviceRecord)) {
                    hasMarkingIdRecord = true;
                }
                if (deviceRecord.getClientType().equals(ClientType.DEDICATED_XSRS)) {
                    // A NASNE can only raise nasneEnabled, and only when the TV feature is
                    // available; continue skips the transfer checks and the hasNon_XSRS update.
                    if (deviceRecord.getDeviceType() == DeviceType.NASNE) {
                        if (AndroidCompatUtil.isTvFeatureAvailable(this)) {
                            nasneEnabled = true;
                        }
                        continue;
                    }
                    // A device that can transfer enables both the wireless and the recording
                    // options; an XSRS device that cannot transfer enables only the recording
                    // options.
                    if (TelvaLinUtil.canTransfer(deviceRecord)) {
                        wirelessEnabled = true;
                        xsrsEnabled = true;
                        if (AndroidCompatUtil.isTvFeatureAvailable(this) && TelvaLinUtil.isTransferable(deviceRecord)) {
                            nasneEnabled = true;

                        }
                    } else {
                        xsrsEnabled = true;
                    }
                    hasNon_XSRS = false;
                }
            }
        }
        if(hasNon_XSRS) {
            nasneEnabled = false;
        }
        secondaryItem.setViewsEnabled(wirelessEnabled);
        primaryItem.setViewsEnabled(nasneEnabled);
        for(NewSettingsItemCommon item : subItems) {
            item.setViewsEnabled(xsrsEnabled);
        }
        filterSwitch.setViewsEnabled(hasMarkingIdRecord);
        // The grid is enabled only when a marking-id capable device is considered and the switch
        // is on.
        markingIdGrid.setEnabled(hasMarkingIdRecord && filterSwitch.isChecked());
    }

    /**
     * Looks at all devices, checked or not, so the marking-id section is hidden only when no
     * listed device is XSRS reservable.
     */
    public final void hideUnusedSections() {
        boolean hasMarkingIds = false;
        for(DeviceRecord deviceRecord : deviceRecords) {
            if (ReservationCapabilities.isXsrsReservable(deviceRecord)) {
                hasMarkingIds = true;
                break;
            }
        }
        if (!hasMarkingIds) {
            gridContainer.setVisibility(View.GONE);
            findViewById(R.id.filter_divider3).setVisibility(View.GONE);
            filterSwitch.setVisibility(View.GONE);
            markingIdGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike updateEnabledStates, this ignores the checks and looks at every device; CORETV
     * devices are skipped, and a NASNE counts only when the TV feature is available.
     */
    public final void updateVisibilities() {
        boolean hasXsrs = false;
        boolean hasNasne = false;
        boolean hasTransferable = false;
        for (DeviceRecord deviceRecord : deviceRecords) {

            if (MajorDeviceType.CORETV.equals(deviceRecord.getDeviceType().getMajorType())) {
                continue;
            }
            if(deviceRecord.getDeviceType() == DeviceType.NASNE) {
                if(AndroidCompatUtil.isTvFeatureAvailable(this)) {
                    hasNasne = true;
                }
                continue;
            }
            if (deviceRecord.getClientType().equals(ClientType.DEDICATED_XSRS)) {

                if(TelvaLinUtil.canTransfer(deviceRecord)) {
                    hasXsrs = true;
                    hasTransferable = true;
                    if(AndroidCompatUtil.isTvFeatureAvailable(this) && TelvaLinUtil.isTransferable(deviceRecord)) {
                        hasNasne = true;
                    }
                }
                else {
                    hasXsrs = true;
                }

            }
        }
        // No transferable device hides the whole transfer section, even when a NASNE exists.
        // Transfer without a NASNE hides the primary row and retitles the secondary for TV.
        // Otherwise both rows show, with the home-network title.
        if(!hasTransferable) {
            ((RelativeLayout)findViewById(R.id.recording_filter_transfer)).setVisibility(View.GONE);
            primaryItem.setVisibility(View.GONE);
            secondaryItem.setVisibility(View.GONE);
        }
        else if(!hasNasne) {
            primaryItem.setVisibility(View.GONE);
            secondaryItem.setTitle(R.string.option_transfer_to_tv);
        }
        else {
            primaryItem.setVisibility(View.VISIBLE);
            secondaryItem.setTitle(R.string.option_transfer_within_home_network);
        }
        // Without any XSRS device the recording section header, both rows and its divider are
        // hidden.
        if(!hasXsrs) {
            ((RelativeLayout)findViewById(R.id.recording_filter_options)).setVisibility(View.GONE);
            for(NewSettingsItemCommon item : subItems) {
                item.setVisibility(View.GONE);
            }
            findViewById(R.id.filter_divider4).setVisibility(View.GONE);
        }

    }


    /**
     * When the settings report a reset, the legacy path gives every row one shared checked state,
     * checkAll. Otherwise each row is checked when isDeviceSelected is false for its uuid.
     */
    public final void populateDeviceList(LinearLayout deviceList) {
        RecordingSettings settings = RecordingSettings.getInstance(getApplicationContext());
        boolean legacy = false;
        boolean checkAll = false;
        if(settings.isReset()) {
            // Example: active ids {a, b} with removed list [a] pick b, so every row gets
            // !isDeviceSelected(b). With no active ids, or all of them removed, every row starts
            // unchecked.
            if(settings.getDeviceIds().size() != 0) {
                Set<String> activeDeviceIds = settings.getDeviceIds();
                List<String> removedDeviceIds = settings.getNotCheckedDeviceIds();
                for(String id : activeDeviceIds) {
                    if(!removedDeviceIds.contains(id)) {
                        checkAll = !settings.isDeviceSelected(id);
                        legacy = true;
                        break;
                    }
                }
                if(!legacy) {
                    legacy = true;
                    checkAll = false;
                }
            }
            else {
                legacy = true;
                checkAll = false;
            }




        }
        int deviceCounter = 0;
        LinearLayout thickDivider = findViewById(R.id.no_devices_view);
        thickDivider.setVisibility(View.GONE);
        for (DeviceRecord deviceRecord : deviceRecords) {
            deviceCounter++;
            LayoutInflater inflater = LayoutInflater.from(this);
            NewSettingsItemCommon deviceItem = (NewSettingsItemCommon) inflater.inflate(R.layout.drawer_option_item, null);
            deviceItem.setTitleText(deviceRecord.getClientAliasName());
            // The row toggles its checkbox before this listener runs, so updateEnabledStates reads
            // the new state.
            deviceItem.setAdditionalOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateEnabledStates();
                }
            });
            deviceList.addView(deviceItem);
            String uuid = deviceRecord.getUuid();
            deviceItemMap.put(uuid, deviceItem);
            deviceItem.setChecked(!settings.isDeviceSelected(uuid));
            if (legacy) {
                deviceItem.setChecked(checkAll);
            } else {
                deviceItem.setChecked(!settings.isDeviceSelected(uuid));
            }
            // Adds a thin divider between rows; after the last record no divider is added and the
            // loop ends.
            if (deviceCounter != deviceRecords.size()) {
                LinearLayout thinDivider = (LinearLayout) inflater.inflate(R.layout.thin_divider_line, null);
                deviceList.addView(thinDivider);
            } else
                break;
        }
    }

    public final void restoreSettings() {
        RecordingSettings settings = RecordingSettings.getInstance(getApplicationContext());
        primaryItem.setChecked(settings.isOdekakeHd());
        secondaryItem.setChecked(settings.isOdekake());
        subItems[0].setChecked(settings.isOmakaseRecording());
        subItems[1].setChecked(settings.isUserRecording());
        optionItem.setChecked(settings.isNewOnly());
        String markingId = settings.getMarkingId();
        // A null marking id means no marking filter, so both the switch and the grid start off.
        if (markingId == null) {
            filterSwitch.setChecked(false);
            markingIdGrid.setEnabled(false);
        } else {
            // Skip the switch's change handling for this programmatic check.
            suppressCheckEvent = true;
            filterSwitch.setChecked(true);
            markingIdGrid.setEnabled(true);
            markingIdGrid.selectItem(markingId);
        }
    }

    /**
     * Order matters. The rows must be bound and titled before restoreSettings checks them, and
     * deviceItemMap must exist before populateDeviceList. updateEnabledStates runs last because it
     * reads the restored checks.
     */
    public final void initViews() {
        deviceRecords = DeviceRecordUtil.getRecordsForCategory(this, DeviceRecordUtil.FuntionCategory.RECORDING_TITLE);
        int size = deviceRecords.size();
        for(DeviceRecord device : deviceRecords) {
            String name = device.getClientAliasName();
        }

        TextView headerText = ((RelativeLayout) findViewById(R.id.title_header_layout)).findViewById(R.id.section_header_text);
        headerText.setText(R.string.title_update_options);
        headerText = ((RelativeLayout) findViewById(R.id.recording_filter_transfer)).findViewById(R.id.section_header_text);
        headerText.setText(R.string.tab_tvmokan);
        headerText = ((RelativeLayout) findViewById(R.id.recording_filter_options)).findViewById(R.id.section_header_text);
        headerText.setText(R.string.tab_recorder_recording);
        headerText = ((RelativeLayout)findViewById(R.id.tv_options_new_old_programs)).findViewById(R.id.section_header_text);
        headerText.setText(R.string.filter);
        headerText = ((RelativeLayout)findViewById(R.id.tv_options_chooseProgramGenre_beta)).findViewById(R.id.section_header_text);
        headerText.setText(R.string.source_device);


        primaryItem = (NewSettingsItemCommon) findViewById(R.id.recording_filter_transfer_primary);
        primaryItem.setTitleResId(R.string.option_transfer_quality_cho);

        secondaryItem = (NewSettingsItemCommon) findViewById(R.id.recording_filter_transfer_secondary);
        secondaryItem.setTitleResId(R.string.option_transfer_within_home_network);



        subItems[0] = (NewSettingsItemCommon) findViewById(R.id.recording_filter_option1);
        subItems[0].setTitleResId(R.string.recorder_option_automatic_recording);
        subItems[1] = (NewSettingsItemCommon) findViewById(R.id.recording_filter_option3);
        subItems[1].setTitleResId(R.string.todo_option);

        optionItem = (NewSettingsItemCommon) findViewById(R.id.recording_filter_option2);
        optionItem.setTitleResId(R.string.show_only_new);

        gridContainer = (RelativeLayout) findViewById(R.id.tv_options_chooseProgramGenre_beta);

        filterSwitch = (NewSettingsItemCommon) findViewById(R.id.recording_filter_marking_id);
        filterSwitch.setTitleResId(R.string.by_title);
        filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On user changes the grid's enabled state and visibility follow the switch;
                // restoreSettings enables the grid itself while this handler is suppressed.
                if (suppressCheckEvent) {
                    suppressCheckEvent = false;
                } else {
                    if (isChecked) {
                        markingIdGrid.setEnabled(true);
                        markingIdGrid.setGridVisibility(View.VISIBLE);
                    } else {
                        markingIdGrid.setEnabled(false);
                        markingIdGrid.setGridVisibility(View.GONE);
                    }
                }
            }
        });

        markingIdGrid = findViewById(R.id.grid_container);
        markingIdGrid.setup(MarkingIdValues.getMarkIds(), getLayoutInflater());

        // When the grid becomes visible, the view scrolls to the top of its section; it returns
        // early if the layout has no such scroll view.
        markingIdGrid.setOnVisibleListener(new MarkingIdGridLayout.OnVisibleListener() {
            @Override
            public void onVisible() {
                ScrollView sv = findViewById(R.id.recorder_filter_scroll_view);
                if (sv == null) return;
                sv.scrollTo(0, gridContainer.getTop());
            }
        });
        // Starts disabled; restoreSettings enables it only when a marking id was saved.
        markingIdGrid.setEnabled(false);

        LinearLayout deviceList = (LinearLayout) findViewById((R.id.device_name_options));
        deviceItemMap = new HashMap<>();
        populateDeviceList(deviceList);
        restoreSettings();
        updateVisibilities();
        hideUnusedSections();
        updateEnabledStates();

    }

    /**
     * Stores remove = true for each unchecked device, the inverse of the row's state. The
     * capability flags saved are those from the last updateEnabledStates run.
     */
    public final void saveSettings() {
        RecordingSettings settings = RecordingSettings.getInstance(getApplicationContext());
        RecordingSettings.DeviceSelection tempDeviceSelection = new RecordingSettings.DeviceSelection();
        for (DeviceRecord deviceRecord : deviceRecords) {
            String uuid = deviceRecord.getUuid();
            NewSettingsItemCommon deviceItem = deviceItemMap.get(uuid);
            boolean remove = !deviceItem.isChecked();
            tempDeviceSelection.putDevice(uuid, remove);
        }
        // A marking id is saved only while the switch is on; otherwise null is stored.
        String markingId = filterSwitch.isChecked() ? markingIdGrid.getSelectedItem() : null;
        settings.load(tempDeviceSelection,
                new RecordingFlags(primaryItem.isChecked(), secondaryItem.isChecked(), subItems[0].isChecked(), subItems[1].isChecked(), optionItem.isChecked(), markingId),
                nasneEnabled, wirelessEnabled, xsrsEnabled, hasMarkingIdRecord);
    }

    /**
     * Calls super.onBackPressed directly, because this class's onBackPressed would call
     * saveAndExit again.
     */
    private void saveAndExit(){
        saveSettings();
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }
}
