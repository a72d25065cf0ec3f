/*
 * Shows the detail screen for one recorded title, with tabs and a function bar whose watch,
 * protect and delete buttons act on that title. In onCreateView it looks up the title by the
 * "ARG_INFO_ID" and "ARG_UUID" arguments in the application's recorded-content repository, then
 * resolves the source device, builds the views, syncs the protect state and attaches a lazily
 * created pager adapter. Protecting and deleting each show a progress dialog. isActionAllowed
 * blocks further clicks while that dialog is up. Results come back through ProtectCallback and
 * DeleteResultHandler, which dismiss the dialog, refresh the title list and pass errors to
 * abstract hooks for subclasses.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.beamly.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.TvSideViewActivity;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.RecTitleNotification;
import com.draratro.tvsideview.common.recording.RecordedContentRepository;
import com.draratro.tvsideview.common.recording.RecordingNotifier;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.DeviceStore;
import com.draratro.tvsideview.functions.detail.DetailFragmentFactory;
import com.draratro.tvsideview.functions.detail.ui.DetailPageChangeListener;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem;
import com.draratro.tvsideview.functions.recording.RecordingPagerAdapter;
import com.draratro.tvsideview.functions.recording.title.RecordedTitleInfo;
import com.draratro.tvsideview.functions.recording.title.action.DeleteAction;
import com.draratro.tvsideview.functions.recording.title.action.ProtectAction;
import com.draratro.tvsideview.functions.recording.title.action.RecordingActionCallback;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.functions.search.detail.VideoTabsDetailFragment;
import com.draratro.tvsideview.util.DialogUtil;
import com.draratro.tvsideview.util.dialog.ProgressDialogController;

import java.lang.ref.WeakReference;

public abstract class RecordedContentTabsFragment extends VideoTabsDetailFragment implements View.OnClickListener {

    private static final String LOG_TAG = RecordedContentTabsFragment.class.getSimpleName();

    /**
     * Declared state flags. The code shown here does not read them.
     */
    private static final int FLAG_DISABLED = 0;
    private static final int FLAG_ENABLED = 1;

    // 録画番組情報
    protected RecordedTitleInfo recordedTitle;

    // Delete中ダイアログ
    protected ProgressDialogController progressDialog;

    protected RecordedContentRepository recordingManager;

    protected DeviceRecord device;

    /**
     * Handler created on the thread that constructs the fragment and shared with subclasses.
     * Nothing in this class posts to it.
     */
    protected final Handler handler3 = new Handler();

    @Override
    protected PagerAdapter createPagerAdapter3() {
        // The adapter is built once and reused on later calls. onDestroy clears it, so a recreated
        // fragment builds a new adapter with the current arguments.
        if (null == pagerAdapter) {
            pagerAdapter = new RecordingPagerAdapter(getChildFragmentManager(), getActivity(), new DetailFragmentFactory(), getArguments());
        }
        return pagerAdapter;
    }

    @Override
    protected void loadContent() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the function bar on each resume, so the button state reflects changes made
        // while the fragment was paused.
        functionBar.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pagerAdapter = null;
        Logger.verbose(LOG_TAG, "onDestroy call ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialogController(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Each new view starts on the first tab. Any page index kept from an earlier view is
        // discarded.
        currentPageIndex = 0;

        Bundle bundle = getArguments();
        int recordedTitleItemId = bundle.getInt("ARG_INFO_ID");
        uuid = bundle.getString("ARG_UUID");

        recordingManager = ((TvSideView)getActivity().getApplicationContext()).getRecordedContentRepository();
        RecContentInfo recordedTitleItem = recordingManager.getRecContentInfo(uuid, recordedTitleItemId);
        // If the title is no longer in the repository, the bare root view is returned: no buttons,
        // pager or listeners are set up, and recordedTitle stays null.
        if (recordedTitleItem == null) {
            return rootView;
        }

        recordedTitle = new RecordedTitleInfo(recordedTitleItem);

        detailTitle = recordedTitle.getTitle();
        // A title number of -1 means there is none, so the title id string is used instead. For
        // example, number 12 gives detailId "12".
        if (recordedTitle.getTitleNumber() != -1) {
            detailId = Integer.toString(recordedTitle.getTitleNumber());
        } else {
            detailId = recordedTitle.getTitleId();
        }

        FragmentActivity activity = getActivity();

        // Looking up an unknown uuid throws IllegalArgumentException. The cached contents for that
        // device are then dropped, and a notice is shown whose OK button goes back from this
        // screen.
        try {
            device = ((TvSideView) getActivity().getApplication()).getDeviceRecordManager().getDeviceRecord(uuid);
        } catch (IllegalArgumentException e) {
            Logger.printStackTrace(e);

            recordingManager.removeContents(uuid);

            DialogUtil.showNoticeDialog(activity, R.string.IDMR_TEXT_RELOAD_LIST, new BackPressedCallback(activity));
            return rootView;
        }

        // Order matters: the function bar must exist before updateProtectState sets its protect
        // button, and the pager is attached only after the device lookup has succeeded.
        initViews(rootView);
        updateSearchInfo();
        updateProtectState();
        setupPager(createPagerAdapter3());

        dispatchOnUi(false);
        refreshView();

        TvSideViewActivity tvsideviewActivity = (TvSideViewActivity)getActivity();
        TabLayout tabLayout = tvsideviewActivity.getTabLayout();
        // The activity's tab strip is hidden while this detail screen is shown, since the fragment
        // has its own pager.
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // 録画一覧では「シェア」項目を表示しない
        menu.removeItem(com.draratro.tvsideview.phone.R.id.menu_id_share);
    }

    /**
     * Static class holding the activity only weakly, so a notice dialog that outlives the screen
     * does not keep the activity in memory. If the activity has been collected, OK does nothing.
     */
    private static class BackPressedCallback implements DialogUtil.Listener {

        private WeakReference <FragmentActivity> activityRef;

        public BackPressedCallback(FragmentActivity activity) {
            activityRef = new WeakReference<FragmentActivity>(activity);
        }

        @Override
        public void onPositive() {
            FragmentActivity activity = activityRef.get();
            if (null != activity) {
                activity.onBackPressed();
            }
        }

        @Override
        public void onNegative() {
        }
    }

    @Override
    protected void setupPager(PagerAdapter pagerAdapter) {
        Logger.verbose(LOG_TAG, "initViewPager call ");
        super.setupPager(pagerAdapter);
        // Recreating the listener here ties page-change handling to the adapter just attached.
        viewPager.setOnPageChangeListener(new PageChangeListener(pagerAdapter));
        // Keeps one page on each side of the current page alive, so tabs next to the current one
        // are not rebuilt on swipe.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Like BackPressedCallback, but OK finishes the whole activity instead of going back one step.
     * showMessageDialog uses it for error dialogs.
     */
    private static class ActivityFinisher implements DialogUtil.Listener {

        private WeakReference <FragmentActivity> activityRef;

        public ActivityFinisher(FragmentActivity activity) {
            activityRef = new WeakReference<FragmentActivity>(activity);
        }

        @Override
        public void onPositive() {
            FragmentActivity activity = activityRef.get();
            if (null != activity) {
                activity.finish();
            }
        }

        @Override
        public void onNegative() {
        }
    }

    private class PageChangeListener extends DetailPageChangeListener {

        public PageChangeListener(PagerAdapter pagerAdapter) {
            super(pagerAdapter);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }
    }

    /**
     * Wires the delete and protect buttons to this fragment's onClick. The watch button is shown
     * here but gets no listener in this class.
     */
    protected void initViews(View v) {
        functionBar.showDeleteButton();
        functionBar.setDeleteButtonListener(this);

        functionBar.showProtectButton();
        functionBar.setProtectButtonListener(this);

        functionBar.showWatchButton();
        functionBar.setupDeviceSelector();
    }

    @Override
    protected void updateRemoteState(View v) {

        // The early returns skip the footer update when the view is gone or no device uuid has
        // been read yet.
        if (isViewDestroyed()) {
            return;
        }

        if (uuid == null) {
            return;
        }

        // Pending menu actions run only while the footer is visible, right after the footer has
        // been updated.
        if (functionBar.getFooterVisibility() == View.VISIBLE) {
            functionBar.updateFooter();
            runPendingMenuActions();
        }
    }

    protected void updateProtectState() {

        // Either field can still be null, for example when onCreateView returned early because the
        // title was missing.
        if (null == recordedTitle || null == functionBar) {
            return;
        }

        if (recordedTitle.isProtected()) {
            functionBar.setProtectState(true);
        } else {
            functionBar.setProtectState(false);
        }
    }

    @Override
    public void onClick(View v) {

        // Ignores taps once the fragment is detached or its view is destroyed, and while a protect
        // or delete dialog is running, so two operations cannot overlap.
        if (!isActionAllowed()) {
            return;
        }

        switch (v.getId()) {

            case com.draratro.tvsideview.phone.R.id.program_detail_watch_button:
                startPlayback(false, 0, false);
                break;

            case com.draratro.tvsideview.phone.R.id.program_detail_protect_button:
                progressDialog.show(R.string.IDMR_TEXT_UPDATING);
                // A plain protect click passes deleteAfterProtect false, so on success the protect
                // state is only toggled.
                ProtectAction.execute(getActivity(), recordedTitle, new ProtectCallback(recordedTitle.getContentId(), false));
                break;

            case com.draratro.tvsideview.phone.R.id.program_detail_delete_button:
                onDownloadStopped();
                break;
            default:
                break;
        }

    }

    /**
     * Despite its name, this asks the user to confirm a delete. A protected title cannot be
     * deleted directly, so it first gets an unprotect prompt instead of the delete prompt.
     */
    private void onDownloadStopped() {

        int msgid;

        boolean protect = recordedTitle.isProtected();
        if (protect) {
            msgid = R.string.IDMR_TEXT_MSG_UNPROTECT_CONFIRM;
        } else {
            msgid = R.string.IDMR_TEXT_DELETE_CONTENTS_CONFIRMATION;
        }

        DialogUtil.showConfirmDialog(getActivity(), msgid, new DeleteConfirmCallback(this, getActivity(), protect));
    }

    /**
     * Holds the fragment and activity weakly because the confirm dialog can outlive both. The
     * protected flag is captured when the dialog opens, not when OK is pressed.
     */
    private static class DeleteConfirmCallback implements DialogUtil.Listener {

        private WeakReference<RecordedContentTabsFragment> fragmentRef;
        private WeakReference<FragmentActivity> activityRef;
        private boolean isProtected;

        public DeleteConfirmCallback(RecordedContentTabsFragment fragment, FragmentActivity activity, boolean isProtected) {
            fragmentRef = new WeakReference<RecordedContentTabsFragment>(fragment);
            activityRef = new WeakReference<FragmentActivity>(activity);
            this.isProtected = isProtected;
        }

        @Override
        public void onPositive() {
            RecordedContentTabsFragment fragment = fragmentRef.get();
            FragmentActivity activity = activityRef.get();
            if (null == fragment || null == activity) {
                return;
            }

            // For a protected title, OK first toggles protection with deleteAfterProtect true.
            // When that succeeds, ProtectCallback opens the delete confirmation again, and this
            // time the title is unprotected.
            if (isProtected) {
                fragment.progressDialog.show(R.string.IDMR_TEXT_UPDATING);
                ProtectAction.execute(activity, fragment.recordedTitle, fragment.new ProtectCallback(fragment.recordedTitle.getContentId(), true));
            } else {
                fragment.progressDialog.show(R.string.IDMR_TEXT_MSG_DELETING);
                DeleteAction.execute(activity, fragment.recordedTitle, fragment.deleteListener);
            }
        }

        @Override
        public void onNegative() {
        }
    }

    protected void showMessageDialog(String errorMessage) {
        DialogUtil.showErrorDialog(getActivity(), errorMessage, new ActivityFinisher(hostActivity));
    }

    protected boolean isActionAllowed() {

        // Protect and delete both show progressDialog before starting, so a showing dialog means
        // an operation is still in flight.
        return getActivity() != null && !isViewDestroyed() && !progressDialog.isShowing();
    }

    protected void openRecordedTitle() {

        SelectDeviceItem.ItemType typeItem = getDeviceType();

        // Starts as "Mobile" and is replaced by the fragment's own uuid only in the Device case.
        String deviceUuid = "Mobile";
        switch (typeItem) {
            case Renderer:
                RecordedTitleUtil.requestRendererUpdate(getActivity(), functionBar.getRendererUuid(), functionBar.getRendererName());
                break;

            // No break here on purpose: the Device case falls through to the shared requestUpdate
            // call, now with this title's device uuid in place of "Mobile".
            case Device:
                deviceUuid = uuid;
            case Mobile:
            default:
                RecordedTitleUtil.requestUpdate(getActivity(), deviceUuid);
                break;
        }
    }

    protected SelectDeviceItem.ItemType getDeviceType() {

        // Falls back to Mobile when there is no activity or no value is stored. Otherwise "Mobile"
        // maps to Mobile, "Dmr" to Renderer, and any other string to Device.
        if (getActivity() == null) {
            return SelectDeviceItem.ItemType.Mobile;
        }

        DeviceStore deviceStore = new DeviceStore(getActivity());
        String currentDevice = deviceStore.getValue(4);
        if (null == currentDevice) {
            return SelectDeviceItem.ItemType.Mobile;
        }

        return currentDevice.equals("Mobile") ? SelectDeviceItem.ItemType.Mobile :
            currentDevice.equals("Dmr") ? SelectDeviceItem.ItemType.Renderer : SelectDeviceItem.ItemType.Device;
    }

    /**
     * Inner class, so it reads the fragment's fields when the result arrives. contentId is stored
     * but not read in this class.
     */
    private class ProtectCallback implements ProtectAction.Callback {

        private final String contentId;
        private final boolean deleteAfterProtect;

        public ProtectCallback(String contentId, boolean deleteAfterProtect) {
            this.contentId = contentId;
            this.deleteAfterProtect = deleteAfterProtect;
        }

        @Override
        public void onSuccess() {

            // Dismissing first makes isActionAllowed pass again, even if the activity is gone by
            // the time the result comes back.
            progressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            openRecordedTitle();

            // ローカル情報だけ更新
            recordedTitle.setProtected(!recordedTitle.isProtected());
            // Example: a protected title being deleted becomes unprotected here, so
            // onDownloadStopped below now shows the delete confirmation rather than the unprotect
            // one.
            updateProtectState();

            if (deleteAfterProtect) {
                onDownloadStopped();
            }
        }

        @Override
        public void onCancelled() {
            progressDialog.dismiss();
        }

        @Override
        public void onError(RecTitleNotification notification) {
            progressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }

            // Error handling is left to the subclass, which receives the notification from the
            // protect action.
            onProtectResult(notification);
        }
    }

    protected abstract void onProtectResult(RecTitleNotification notification);

    protected abstract void startPlayback(boolean append, int position, boolean start);

    protected abstract void onDeleteError(RecTitleNotification status);

    /**
     * Handles the delete notification. A result of 0 counts as success: the title list is
     * refreshed, the subclass's onDeleted runs, and the deletion is then broadcast. Any other
     * value goes to onDeleteFailed. Nothing runs if the fragment is detached, and the progress
     * dialog is then not dismissed here.
     */
    protected abstract class DeleteResultHandler implements RecordingNotifier.Subscriber<RecTitleNotification> {

        protected final String contentId;

        public DeleteResultHandler(String contentId) {
            this.contentId = contentId;
        }

        @Override
        public void onNotify(RecTitleNotification v) {

            Logger.debug(LOG_TAG, "onNotify call");

            if (getActivity() != null) {
                progressDialog.dismiss();

                RecordedTitleUtil.notifyOperationFinished(getActivity(), recordedTitle);

                if (v.getResult().intValue() != 0) {
                    onDeleteFailed(v);
                } else {
                    RecordedTitleUtil.requestUpdate(getActivity(), uuid);
                    onDeleted();
                    RecordedTitleUtil.notifyTitleDeleted(getActivity(), recordedTitle);
                }
            }
        }

        protected abstract void onDeleted();

        protected abstract void onDeleteFailed(RecTitleNotification v);
    }

    /**
     * Built along with the fragment, with a reference to it, and handed to DeleteAction when a
     * delete is confirmed.
     */
    private final RecordingActionCallback deleteListener = new RecordedContentDeleteCallback(this);

    protected abstract void refreshView();

    protected abstract PlayerControllerProxy clearViews();
}
