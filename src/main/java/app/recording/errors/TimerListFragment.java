/*
 * Hosts up to three tabs (user timers, automatic recordings and recording errors), each created
 * only when a matching device exists. On create, it registers a device-state listener and starts a
 * silent update of playable devices. Update results are split into initialized and failed devices
 * and synced through SyncManager. Scalar clients are also connected through RemoteDeviceManager.
 * Each path has an error notifier that shows failures only while its tab is selected. Device
 * registration changes mark the tabs dirty, and they are rebuilt on the next resume.
 */
package app.recording.errors;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.recording.core.RecordingKey;
import app.sync.SyncManager;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.util.DeviceRecordFilters;
import detail.pager.DetailPagerFragment;
import devicecontrol2.RemoteDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerListFragment extends DetailPagerFragment {
    public static String TAG = "h";

    public DeviceStateController.DeviceStateListener deviceListener;
    /**
     * Set by listener callbacks and consumed in onResume, so tab rebuilding waits until the
     * fragment resumes.
     */
    public boolean refreshPending = false;

    public TimerListFragment() {
        // Only registration and unregistration matter here; the other callbacks are left empty.
        deviceListener = new DeviceStateController.DeviceStateListener() {
            @Override
            public void onDeviceRegistered(DeviceRecord record) {
                markDirty();
            }

            @Override
            public void onDeviceInitialized(DeviceRecord record) {
            }

            @Override
            public void onServiceDetected(DeviceRecord record, String serviceName, SsdpServiceType serviceType) {
            }

            @Override
            public void onDeviceUpdated(DeviceRecord record) {
            }

            @Override
            public void onDeviceUnregistered(String deviceId) {
                markDirty();
            }
        };
    }

    public void markDirty() {
        refreshPending = true;
    }

    /**
     * Skips starting a new sequence when the selected tab is a DeviceListBaseFragment and a
     * timer-list sequence is already active. Otherwise it shows that tab's refresh indicator and
     * starts the sequence quietly over all playable devices. If another tab type is selected, the
     * active-sequence check is not made.
     */
    public final void refreshTimerList() {
        Fragment fragment = null;
        int i = selectedIndex;
        if (!tabs.isEmpty() && (fragment = tabs.get(i).getFragment()) != null && fragment instanceof DeviceListBaseFragment) {
            UpdateSequence.SequenceType type = UpdateSequence.SequenceType.TimerList;
            UpdateSequence.isActive(type);
            if (UpdateSequence.isActive(type)) {
                getActivity();
                return;
            }
            ((DeviceListBaseFragment) fragment).showRefreshIfLoading();
        }
        List<DeviceRecord> devices = DeviceRecordFilters.getPlayableDevices(getActivity());

        UpdateSequence.startSilently(getActivity(), devices, new UpdateSequence.SequenceCallback() {
            @Override
            public void onCancel() {
                // On cancel, only the refresh indicator is closed and no notifier is created.
                if (!tabs.isEmpty()) {
                    Fragment fragment = tabs.get(selectedIndex).getFragment();
                    if (fragment != null && fragment instanceof DeviceListBaseFragment) {
                        ((DeviceListBaseFragment) fragment).finishRefreshIfDone();
                    }
                }
            }

            @Override
            public void onComplete() {
                TimerListFragment.this.getContext();
            }

            @Override
            public void onResult(List<UpdateSequence.DeviceEntry> entries) {
                List<String> registered = new ArrayList<String>();
                List<String> dedicatedScalar = new ArrayList<String>();
                Map<DeviceRecord, RecordingKey> failed = new HashMap<>();
                // Initialized devices go to registered, and scalar ones also go to
                // dedicatedScalar, so a scalar device is both synced and connected. Failed devices
                // are kept only when they carry a result code.
                for (UpdateSequence.DeviceEntry entry : entries) {
                    if (entry.finalState == UpdateSequence.DeviceState.Initialized) {
                        DeviceRecord current = entry.record;
                        registered.add(current.getUuid());
                        if (current.getClientType() == ClientType.DEDICATED_SCALAR) {
                            dedicatedScalar.add(current.getUuid());
                        }
                    } else {
                        RecordingKey result = entry.resultCode;
                        if (result != null) {
                            failed.put(entry.record, result);
                        }
                    }
                }

                // With no devices in any group, only the refresh indicator of a selected
                // DeviceListBaseFragment is closed.
                if (registered.isEmpty() && dedicatedScalar.isEmpty() && failed.isEmpty()) {
                    if (!tabs.isEmpty()) {
                        Fragment fragment = tabs.get(selectedIndex).getFragment();
                        if (fragment != null && fragment instanceof DeviceListBaseFragment) {
                            ((DeviceListBaseFragment) fragment).finishRefreshIfDone();
                            return;
                        }
                    }
                } else {
                    if (registered.isEmpty() && failed.isEmpty()) {
                        if (!tabs.isEmpty()) {
                            Fragment fragment = tabs.get(selectedIndex).getFragment();
                            if (fragment != null && fragment instanceof TimerListFragment2) {
                                ((TimerListFragment2) fragment).finishRefreshIfDone();
                            }
                        }
                    } else {
                        // The notifier's count is registered plus failed. For example, 2
                        // initialized and 1 failed give 3, so the grouped multi-device message is
                        // used.
                        SyncManager.getInstance(TimerListFragment.this.getActivity()).syncDevicesWithResults(registered, failed, new RecordingErrorNotifier(registered.size() + failed.size(), TimerListFragment.this.getActivity()));
                    }
                    // When scalar clients exist, they are connected with their own notifier, and
                    // the method returns before the error tab's refresh indicator is closed below.
                    if (!dedicatedScalar.isEmpty()) {
                        RemoteDeviceManager.getInstance(TimerListFragment.this.getActivity()).connectAll(dedicatedScalar, new ReminderErrorNotifier(dedicatedScalar.size(), TimerListFragment.this.getActivity()));
                        return;
                    }

                    if (!tabs.isEmpty()) {
                        Fragment fragment = tabs.get(selectedIndex).getFragment();
                        if (fragment != null && fragment instanceof ErrorListFragment) {
                            ((ErrorListFragment) fragment).finishRefreshIfDone();
                        }
                    }
                }
            }
        }, UpdateSequence.SequenceType.TimerList);
    }

    @Override
    public String getFunctionId() {
        // Without an activity, the recording-timer id is returned. With one, the reminder id is
        // chosen when the device filter check holds.
        if (getActivity() == null) {
            return "service:sony.com:tvsideview:rectimer";
        }
        if (DeviceRecordFilters.isJapanOrNonBraviaOnly(getActivity())) {
            return "service:sony.com:tvsideview:reminder";
        }
        return "service:sony.com:tvsideview:rectimer";
    }

    @Override
    public int getLayoutResource() {
        return R.layout.support_fragment_tabs_title;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ((TvSideView) getActivity().getApplication()).getDeviceStateController().addListener(deviceListener);
        refreshTimerList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((TvSideView) getActivity().getApplication()).getDeviceStateController().removeListener(deviceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so a later device change triggers another reload
        // on a later resume.
        if (refreshPending) {
            refreshPending = false;
            reloadTabs();
        }
    }

    @Override
    public boolean usesHostToolbar() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        // Counts the same three device checks that createTabs uses to add tabs, so this is true
        // when at least two tabs would be created. For example, recordable and scalar devices give
        // 2, so it returns true.
        int i = 0;
        if (DeviceRecordFilters.hasRecordableDevice(activity)) {
            i++;
        }
        if (DeviceRecordFilters.hasXsrsTransferDevice(activity)) {
            i++;
        }
        if (DeviceRecordFilters.hasScalarRecordDevice(activity)) {
            i++;
        }
        return 2 <= i;
    }

    @Override
    public void createTabs() {
        // Tabs are added in a fixed order, and both timer tabs forward edit-mode changes to
        // updatePaging.
        FragmentActivity target = getActivity();
        if (target == null) {
            return;
        }
        if (DeviceRecordFilters.hasRecordableDevice(target)) {
            TimerListFragment2 listBaseFragment = new UserTimerListFragment();
            listBaseFragment.setSelectionListener(new TimerListFragment2.EditModeListener() {
                @Override
                public void onEditModeChanged(boolean flag) {
                    TimerListFragment.this.updatePaging(flag);
                }

            });
            addTab(listBaseFragment, getString(R.string.IDMR_TEXT_TIMER_TAB_FOR_RECORDING_DEVICE1));
        }
        if (DeviceRecordFilters.hasXsrsTransferDevice(target)) {
            TimerListFragment2 listBaseFragment = new OmakaseListFragment();
            listBaseFragment.setSelectionListener(new TimerListFragment2.EditModeListener() {

                @Override
                public void onEditModeChanged(boolean flag) {
                    TimerListFragment.this.updatePaging(flag);
                }
            });
            addTab(listBaseFragment, getString(R.string.IDMR_TEXT_AUTO_RECORDED_PROGRAM_LIST_TITLE));
        }
        if (DeviceRecordFilters.hasScalarRecordDevice(target)) {
            addTab(new ErrorListFragment(), getString(R.string.IDMR_TEXT_REC_ERROR_TAB));
        }
    }

    /**
     * Error notifier for the sync path. It is busy while any sync runs and is the owner when a
     * timer tab (user or automatic) is selected. resetErrors leaves collected items in place.
     */
    public class RecordingErrorNotifier extends ReservationErrorHandler {

        public RecordingErrorNotifier(int size, Activity activity) {
            super(size, activity);
        }

        @Override
        public void resetErrors() {
        }

        @Override
        public boolean isBusy() {
            return SyncManager.getInstance(TimerListFragment.this.getActivity()).isAnySyncing();
        }

        @Override
        public boolean isCurrentPageOwner() {
            boolean isOwner = false;
            if (!tabs.isEmpty()) {
                Fragment fragment = tabs.get(selectedIndex).getFragment();
                isOwner = fragment instanceof TimerListFragment2;
            }
            return isOwner;
        }
    }

    /**
     * Error notifier for scalar connections. It is busy while RemoteDeviceManager reports any
     * connected client and is the owner only when the error tab is selected.
     */
    public class ReminderErrorNotifier extends ReservationErrorHandler {

        public ReminderErrorNotifier(int size, Activity activity) {
            super(size, activity);
        }

        @Override
        public void resetErrors() {
        }

        @Override
        public boolean isBusy() {
            return RemoteDeviceManager.getInstance(TimerListFragment.this.getActivity()).hasConnectedClient();
        }

        @Override
        public boolean isCurrentPageOwner() {
            boolean result = false;
            if (!tabs.isEmpty()) {
                Fragment fragment = tabs.get(selectedIndex).getFragment();
                result = fragment instanceof ErrorListFragment;
            }
            return result;
        }
    }
}
