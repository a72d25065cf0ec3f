/*
 * Builds a tabbed pager of recording lists, with a page for user timers, one for automatic timers
 * and one for recording errors, each added only when its feature is supported. On creation it
 * registers a device connection listener and starts a timer-list update sequence unless one is
 * already running. The listener is removed again in onDestroy. setCurrentPage does not reload by
 * itself; it sets a flag that the next onResume consumes. The inner notifier classes tell whether
 * their kind of list is the current page and whether its helper reports data available.
 */
package com.draratro.tvsideview.functions.recording;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceDiscovery;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.error.ErrorRecordingHelper;
import com.draratro.tvsideview.common.recording.timer.TimerRecordingHelper;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;
import com.draratro.tvsideview.ui.viewpagertabsfragment.ViewPagerTabsFragment;
import com.draratro.tvsideview.util.RecordingFeatureUtils;

import java.util.List;

public class RecordingSelectorTabsFragment extends ViewPagerTabsFragment {

    private static String TAG = RecordingSelectorTabsFragment.class.getSimpleName();
    /**
     * Set by setCurrentPage and cleared in onResume, so one request causes at most one reloadPages
     * call, made only when the fragment resumes.
     */
    boolean pendingResume = false;

    /**
     * One instance per fragment; onDestroy must remove this same object that onCreate added.
     */
    DeviceDiscovery.DeviceConnectionListener deviceListener = new ConnectionWatcher(this);

    /**
     * Only records the request; the reload happens on the next onResume.
     */
    protected void setCurrentPage() {
        this.pendingResume = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TvSideView) getActivity().getApplication()).getDeviceDiscovery().addConnectionListener(deviceListener);

        // Runs on every onCreate, after the connection listener is registered.
        initPages();
    }

    private void initPages() {
        // With no pages yet, the current-page check is skipped and the sequence starts directly.
        if (!pages.isEmpty()) {
            Fragment frag = pages.get(currentPage).getFragment();
            if (frag != null && frag instanceof RecordingListFragmentBase) {
                Logger.debug(TAG, "UpdateSequence.isUpdating : " + UpdateSequence.isUpdating(UpdateSequence.SequenceType.TimerList));
                // If a TimerList sequence is already running, return before prepareForUpdate so a
                // second sequence is not started.
                if (UpdateSequence.isUpdating(UpdateSequence.SequenceType.TimerList)) {
                    Logger.debug(TAG, "updating now.");
                    Logger.debugToast(getActivity(), "updating...");
                    return;
                }
                ((RecordingListFragmentBase) frag).prepareForUpdate();
            }
        }
        // Every recorder device from RecordingFeatureUtils is handed to the sequence, with a
        // callback that holds this fragment.
        List<DeviceRecord> list = RecordingFeatureUtils.getRecorderDevices(getActivity());
        UpdateSequence.start(
            getActivity(),
            list,
            new RecordingUpdateCallback(this),
            UpdateSequence.SequenceType.TimerList
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.pendingResume) {
            // Cleared before reloading so later resumes do not reload again without a new request.
            this.pendingResume = false;
            reloadPages();
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed after the superclass call, so this still relies on getActivity
        // returning an activity here.
        super.onDestroy();

        ((TvSideView) getActivity().getApplication()).getDeviceDiscovery().removeConnectionListener(deviceListener);
    }

    @Override
    protected boolean hasActivityPager() {
        //
        // depend on RecordingFeatureUtils
        //
        boolean ret = false;
        FragmentActivity activity = getActivity();
        // A detached fragment (no activity) reports false.
        if (activity != null) {
            int attendPageNum = 0;
            if (RecordingFeatureUtils.isUserTimerListSupported(activity)) attendPageNum++;
            if (RecordingFeatureUtils.isOmakaseTimerListSupported(activity)) attendPageNum++;
            if (RecordingFeatureUtils.isRecordingErrorListSupported(activity)) attendPageNum++;

            // Counts the supported lists. For example, user timers plus errors gives 2, so this
            // returns true. A single supported list gives 1, so it returns false.
            if (attendPageNum >= 2) ret = true;
        }
        return ret;
    }

    @Override
    protected void createPages() {
        //
        // depend on RecordingFeatureUtils
        //
        FragmentActivity activity = getActivity();

        // Without an activity no pages are added.
        if (activity != null) {
            // The order of these checks sets the page order. An unsupported list shifts later
            // pages forward; with auto timers unsupported, the error list becomes the second page.
            if (RecordingFeatureUtils.isUserTimerListSupported(activity)) {
                TimerAbstractListFragment page1 = new TimerUserListFragment();
                // The edit-mode callback keeps a reference to the outer fragment.
                page1.setEditModeListener(new UserTimerListCallback(RecordingSelectorTabsFragment.this));
                addPage(page1, getString(R.string.IDMR_TEXT_PROGRAMGUIDE_TIMER));
            }

            if (RecordingFeatureUtils.isOmakaseTimerListSupported(activity)) {
                TimerAbstractListFragment page2 = new TimerOmakaseListFragment();
                page2.setEditModeListener(new OmakaseTimerListCallback(RecordingSelectorTabsFragment.this));
                addPage(page2, getString(R.string.IDMR_TEXT_AUTO_TIMER_LIST));
            }

            if (RecordingFeatureUtils.isRecordingErrorListSupported(activity)) {
                addPage(new ErrorListFragment(), getString(R.string.IDMR_TEXT_RECORDING_ERROR));
            }
        }
    }

    @Override
    protected String getTitle() {
        // With no activity the timer identifier is the default. With an activity, reminder-only
        // mode selects the reminder identifier instead.
        if (getActivity() == null) {
            return "service:sony.com:tvsideview:rectimer";
        } else {
            return RecordingFeatureUtils.isReminderOnly(getActivity()) ? "service:sony.com:tvsideview:reminder" : "service:sony.com:tvsideview:rectimer";
        }
    }

    @Override
    protected int getLayoutResId() {
        return com.draratro.tvsideview.phone.R.layout.recording_selector_tabs_fragment;
    }

    /**
     * Reports the timer tab as showing when the current page's fragment is any
     * TimerAbstractListFragment, so both the user and automatic timer pages count.
     */
    class TimerTab extends RecordingNotifier {

        public TimerTab(int tabIndex, Activity activity) {
            super(tabIndex, activity);
        }

        @Override
        protected boolean isTabShowing() {
            // return true if timer list tab is showing.
            if (!pages.isEmpty()) {
                Fragment frag = pages.get(currentPage).getFragment();
                return frag != null && frag instanceof TimerAbstractListFragment;
            }
            return false;
        }

        @Override
        protected boolean isAvailable() {
            // return true if timer is available..
            return TimerRecordingHelper.getInstance(RecordingSelectorTabsFragment.this.getActivity()).isAvailable();
        }

        @Override
        protected void onTabShown() {
            // Do nothing now.
        }
    }

    /**
     * Reports the error tab as showing only when the current page holds an ErrorListFragment.
     */
    class ErrorTab extends RecordingNotifier {

        public ErrorTab(int tabIndex, Activity activity) {
            super(tabIndex, activity);
        }

        @Override
        protected boolean isTabShowing() {
            // return true if error list tab is showing.
            if (!pages.isEmpty()) {
                Fragment frag = pages.get(currentPage).getFragment();
                return frag != null && frag instanceof ErrorListFragment;
            }
            return false;
        }

        @Override
        protected boolean isAvailable() {
            // return true if error list is available..
            return ErrorRecordingHelper.getInstance(RecordingSelectorTabsFragment.this.getActivity()).isAvailable();
        }

        @Override
        protected void onTabShown() {
            // Do nothing now.
        }
    }
}
