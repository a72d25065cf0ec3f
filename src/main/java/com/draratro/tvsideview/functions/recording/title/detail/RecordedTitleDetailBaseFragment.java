/*
 * Abstract base for the recorded-title detail screen. onCreateView reads the content id and device
 * uuid from the arguments, looks up the content in the application's RecordingFacade, wraps it as
 * titleInfo, resolves the DeviceRecord, then sets up the function bar, protect toggle and pager
 * before calling the subclass's loadTitleData. Function-bar clicks lead to protecting
 * (ProtectTitleAction), deleting (a confirmation dialog whose ConfirmCallback either runs
 * ProtectTitleAction and then shows the dialog again, or runs DeleteTitleTask), or the subclass's
 * selectDevice. Dialog callbacks hold only weak references to the fragment and activity. While
 * progressHelper's dialog is showing, clicks are ignored.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import app.detail.DetailFragment;
import app.detail2.DetailFragmentFactory;
import app.dialog.ProgressHelper;
import app.recording.core.Callbacks;
import app.recording.core.RecordingFacade;
import app.recording.core.RecordingKey;
import app.recording.errors.RecordingPagerAdapter;
import app.recording3.RecordedContentWrapper;
import app.ixmevo.DeleteTitleTask;
import app.ixmevo.ProtectTitleAction;
import app.ixmevo.TaskListener;
import app.ui.pager.FragmentPageChangeListener;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.util.MessageUtils;

import java.lang.ref.WeakReference;

public abstract class RecordedTitleDetailBaseFragment extends DetailFragment implements View.OnClickListener {
    public static final String TAG = RecordedTitleDetailBaseFragment.class.getSimpleName();
    public static final int PAGE_FIRST = 0;
    public static final int PAGE_SECOND = 1;

    /**
     * Assigned in onCreateView from the application object's RecordingFacade.
     */
    public RecordingFacade recordingRepository;
    /**
     * Stays null when the content lookup fails; in that case the function bar is never wired, so
     * the click paths that dereference it are not set up.
     */
    public RecordedContentWrapper titleInfo;
    /**
     * Created in onCreate; its dialog also acts as a busy flag that canHandleClick checks.
     */
    public ProgressHelper progressHelper;
    public DeviceRecord deviceRecord;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs the
     * fragment.
     */
    public final Handler handler = new Handler();

    /**
     * Attached to the view pager in setAdapter; it only delegates to FragmentPageChangeListener.
     */
    public class PageChangeListener extends FragmentPageChangeListener {
        public PageChangeListener(PagerAdapter adapter) {
            super(adapter);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }
    }

    public abstract void onDeleteResult(RecordingKey deleteResultCode);

    public abstract void onDeleteError(RecordingKey titleUuid);

    public abstract void loadTitleData();

    public abstract class ResultCallback implements Callbacks.Callback1<RecordingKey> {
        public final String deviceUuid;

        public ResultCallback(String deviceUuid) {
            this.deviceUuid = deviceUuid;
        }

        @Override
        public void onResult(RecordingKey titleUuid) {
            // Results that arrive after the fragment has detached are dropped before any dialog or
            // logging work is done.
            if (getActivity() == null) {
                return;
            }
            progressHelper.dismissDialog();
            RecordedTitleUtil.logDetailContentAction(getActivity(), titleInfo);

            // 0 means the request succeeded
            if (titleUuid.getChannelId().intValue() == 0) {
                // On success the order is: log the device, let the subclass react, then send the
                // content to the device.
                RecordedTitleUtil.logActivity(getActivity(), deviceUuid);
                onResultSuccess();
                RecordedTitleUtil.sendContentToDevice(getActivity(), titleInfo);
            } else {
                onResultError(titleUuid);
            }
        }

        public abstract void onResultSuccess();

        public abstract void onResultError(RecordingKey titleUuid);
    }

    /**
     * A weak reference keeps a dialog that is still open from holding the activity alive; the
     * positive button finishes the activity only if it still exists.
     */
    public static class FinishCallback implements MessageUtils.DialogCallback {
        public WeakReference<FragmentActivity> activityRef;

        public FinishCallback(FragmentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPositive() {
            FragmentActivity activity = activityRef.get();
            if (activity == null) return;
            activity.finish();
        }

        @Override
        public void onNegative() {
        }
    }

    /**
     * Same pattern as FinishCallback, but the positive button triggers a back press instead.
     */
    public static class BackPressCallback implements MessageUtils.DialogCallback {
        public WeakReference<FragmentActivity> activityRef;

        public BackPressCallback(FragmentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPositive() {
            FragmentActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onBackPressed();
        }

        @Override
        public void onNegative() {
        }
    }

    public static class ConfirmCallback implements MessageUtils.DialogCallback {
        public WeakReference<RecordedTitleDetailBaseFragment> fragmentRef;
        public WeakReference<FragmentActivity> activityRef;
        /**
         * Receives titleInfo.isLocked() as it was when showToggleDialog opened the dialog, and
         * chooses the branch taken on confirm.
         */
        public boolean isNasne;

        public ConfirmCallback(RecordedTitleDetailBaseFragment fragment, FragmentActivity saveActiviity, boolean isNasne) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.activityRef = new WeakReference<>(saveActiviity);
            this.isNasne = isNasne;
        }

        @Override
        public void onPositive() {
            RecordedTitleDetailBaseFragment fragment = fragmentRef.get();
            // Both the fragment and the activity must still be alive; otherwise the confirmation
            // does nothing.
            if (fragment == null) return;

            FragmentActivity activity = activityRef.get();
            if (activity == null) return;

            // A protected title is unprotected first and the confirmation is shown again
            if (isNasne) {
                fragment.progressHelper.show(R.string.channel_setup_progress);
                // Passes the local path as the callback's titleId, and showDialogAfter true makes
                // a successful run reopen the toggle dialog.
                ProtectTitleAction.protectTitle(activity, fragment.titleInfo, fragment.new DeleteActionCallback(fragment.titleInfo.getLocalPath(), true));
            } else {
                fragment.progressHelper.show(R.string.queue_task_progress);
                // DeleteTitleTask reports back through actionCallback, which on success closes the
                // screen.
                DeleteTitleTask.deleteOne(activity, fragment.titleInfo, fragment.actionCallback);
            }
        }

        @Override
        public void onNegative() {
        }
    }


    /**
     * On completion it dismisses progress, records the device choice, shows a toast and finishes
     * the inherited activity; errors are passed to the subclass's onDeleteError.
     */
    public final TaskListener actionCallback = new TaskListener() {
        @Override
        public void onAllDone() {
            progressHelper.dismissDialog();
            sendToDeviceOrMobile();
            MessageUtils.showToastResource(getActivity(), R.string.queue_task_done);
            activity.finish();
        }

        @Override
        public void onError(String taskId, RecordingKey titleUuid) {
            progressHelper.dismissDialog();
            onDeleteError(titleUuid);
        }

        @Override
        public void onCancelled() {
            progressHelper.dismissDialog();
        }
    };

    public abstract void selectDevice(boolean showTabInADevice, int showTabPosition, boolean isLastSelectDeviceId);

    /**
     * Routes the protect, delete and send-to-device buttons to this fragment's onClick.
     */
    public void initFunctionBar(View view) {
        functionBar.showProtectButton();
        functionBar.setProtectClickListener(this);
        functionBar.showDeleteButton();
        functionBar.setDeleteClickListener(this);
        functionBar.showSendToDeviceButton();
        functionBar.setSendToDeviceClickListener(this);
    }

    /**
     * Does nothing until both titleInfo and functionBar exist; titleInfo stays null when no
     * content was found.
     */
    public void updateToggleState() {
        if (titleInfo == null || functionBar == null) {
            return;
        }
        // The selected and checked states both mirror isLocked, so the button always matches the
        // title's lock state.
        if (titleInfo.isLocked()) {
            functionBar.setProtectSelected(true);
            functionBar.setProtectChecked(true);
        } else {
            functionBar.setProtectSelected(false);
            functionBar.setProtectChecked(false);
        }
    }

    @Override
    public PagerAdapter getPagerAdapter() {
        // Created lazily once; onDestroy clears it, so the next call builds it again with the
        // current child fragment manager.
        if (pagerAdapter == null) {
            pagerAdapter = new RecordingPagerAdapter(getChildFragmentManager(), getActivity(), new DetailFragmentFactory(), getArguments());
        }
        return pagerAdapter;
    }

    @Override
    public void onFunctionBarShown(View view) {
        if (isViewDestroyed()) return;

        // Opens the bar and reloads devices only when a device uuid is known and the bar's state
        // equals 0.
        if (uuid != null && functionBar.getState() == 0) {
            functionBar.open();
            refreshDeviceList();
        }
    }

    public boolean canHandleClick() {
        // progressHelper is created in onCreate, so it already exists by the time the view
        // receives clicks.
        if (getActivity() == null || isViewDestroyed() || progressHelper.isDialogShowing()) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (!canHandleClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.function_protected) {
            // The progress dialog shown here is dismissed by DeleteActionCallback;
            // showConfirmDelete passes showDialogAfter false, so success only updates the toggle.
            progressHelper.show(R.string.channel_setup_progress);
            showConfirmDelete();
        } else if (id == R.id.function_send_to_device || id == R.id.detail_header_play) {
            // The play button (the subclasses set this fragment as its listener) plays on the
            // selected device, as send-to-device does.
            selectDevice(false, 0, false);
        } else if (id == R.id.function_delete) {
            // Delete always goes through the confirmation dialog first.
            showToggleDialog();
        }
    }

    /**
     * Receives the outcome of a ProtectTitleAction run started either from the protect button or
     * from a confirmed delete of a locked title.
     */
    public class DeleteActionCallback implements ProtectTitleAction.ProtectListener {
        public final String titleId;
        public final boolean showDialogAfter;

        public DeleteActionCallback(String titleId, boolean showDialogAfter) {
            this.titleId = titleId;
            this.showDialogAfter = showDialogAfter;
        }

        @Override
        public void onSuccess() {
            progressHelper.dismissDialog();
            sendToDeviceOrMobile();
            // Hidden is set to the opposite of the lock state: a locked title becomes not hidden,
            // and an unlocked title becomes hidden.
            titleInfo.setHidden(!titleInfo.isLocked());
            updateToggleState();
            if (this.showDialogAfter) {
                showToggleDialog();
            }
        }

        @Override
        public void onCancel2() {
            progressHelper.dismissDialog();
        }

        @Override
        public void onError(RecordingKey key) {
            progressHelper.dismissDialog();
            // After dismissing progress, errors are passed to the subclass only while the fragment
            // is still attached.
            if (getActivity() == null) {
                return;
            }
            onDeleteResult(key);
        }
    }

    public void showConfirmDelete() {
        ProtectTitleAction.protectTitle(getActivity(), titleInfo, new DeleteActionCallback(titleInfo.getLocalPath(), false));
    }

    public void showToggleDialog() {
        // A locked title chooses the nasne message and makes ConfirmCallback take the
        // ProtectTitleAction path; an unlocked title is deleted directly.
        final boolean isNasne = titleInfo.isLocked();
        int dialogMessage = isNasne ? R.string.delete_confirm_nasne : R.string.genre_all;
        MessageUtils.showResourceDialog(getActivity(), dialogMessage, new ConfirmCallback(this, getActivity(), isNasne));
    }

    public void showErrorMessage(String errorMessage) {
        // Uses the inherited activity field for the callback, while the dialog itself is built
        // with getActivity.
        MessageUtils.showMessageWithCallback(getActivity(), errorMessage, new FinishCallback(activity));
    }

    public SelectDeviceItem.ItemType getDeviceItemType() {
        if (getActivity() == null) {
            return SelectDeviceItem.ItemType.Mobile;
        }
        LastControlDeviceStore store = new LastControlDeviceStore(getActivity());
        String lastControlDevice = store.getLastControlDeviceForType(LastControlDeviceStore.TYPE_REC_DETAIL);
        // The stored string is mapped this way: null or "Mobile" gives Mobile, "Dmr" gives
        // Renderer, and any other value gives Device. A detached fragment also gives Mobile.
        if (lastControlDevice == null) {
            return SelectDeviceItem.ItemType.Mobile;
        } else if (lastControlDevice.equals("Mobile")) {
            return SelectDeviceItem.ItemType.Mobile;
        } else if (lastControlDevice.equals("Dmr")) {
            return SelectDeviceItem.ItemType.Renderer;
        }
        return SelectDeviceItem.ItemType.Device;
    }

    public void sendToDeviceOrMobile() {
        SelectDeviceItem.ItemType lastControlDeviceType = getDeviceItemType();
        String deviceId;
        switch (lastControlDeviceType) {
            // A renderer choice is saved as the last DMR and returns without logging; the Device
            // and Mobile choices fall through to logActivity.
            case Renderer:
                RecordedTitleUtil.saveLastDmrDevice(getActivity(), functionBar.getDisplayedUuid(), functionBar.getDeviceText());
                return;
            case Device:
                deviceId = uuid;
                break;
            default:
                deviceId = "Mobile";
                break;
        }
        RecordedTitleUtil.logActivity(getActivity(), deviceId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, so the click handling and callbacks can rely on it.
        progressHelper = new ProgressHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        pageIndex = 0;
        Bundle args = getArguments();
        // The argument keys are string literals, separate from the constants used by
        // DownloadProgressFragment.
        int contentDbId = args.getInt("ARG_INFO_ID");
        uuid = args.getString("ARG_UUID");
        recordingRepository = ((TvSideView) getActivity().getApplicationContext()).getRecordingFacade();

        RecContentInfo recContentInfo = recordingRepository.findContentInfo(uuid, contentDbId);
        // Returning here leaves titleInfo null and skips the function bar and pager setup.
        if (recContentInfo == null) {
            return rootView;
        }

        titleInfo = new RecordedContentWrapper(recContentInfo);
        title = titleInfo.getPath();

        // A season number of -1 makes the image URL serve as contentId instead.
        if (titleInfo.getSeasonNumber() != -1) {
            contentId = Integer.toString(titleInfo.getSeasonNumber());
        } else {
            contentId = titleInfo.getImageUrl();
        }

        try {
            deviceRecord = ((TvSideView) getActivity().getApplication()).getDeviceRecordManager().getRecord(uuid);
        } catch (IllegalArgumentException e) {
            // If the device record lookup throws, the cached recordings for this uuid are cleared
            // and a message is shown whose OK button goes back.
            recordingRepository.clearRecording(uuid);
            MessageUtils.showMessageResourceWithCallback(getActivity(), R.string.recorded_title_protected, new BackPressCallback(getActivity()));
            return rootView;
        }

        // The function bar must be wired before updateToggleState, which returns early while
        // functionBar is null.
        initFunctionBar(rootView);
        updateToggleState();

        PagerAdapter adapter = getPagerAdapter();
        setAdapter(adapter);

        showEmptyState(false);
        // The subclass loads its data only after the adapter is attached to the pager.
        loadTitleData();
        // This cast requires the host activity to be a ToolbarActivity.
        View tabLayout = ((ToolbarActivity) getActivity()).getTabLayout();
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void requestContent() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the adapter makes getPagerAdapter build a new one when the view is created
        // again.
        pagerAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        functionBar.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // An offscreen limit of 1 keeps one page on each side of the current page alive.
        viewPager.setOnPageChangeListener(new PageChangeListener(adapter));
        viewPager.setOffscreenPageLimit(1);
        // Notifies the adapter so the pager picks up its pages right after being attached.
        adapter.notifyDataSetChanged();
    }


}
