/*
 * Hosts the pager page for one transferred record and drives two actions from the function bar.
 * The remote button opens a confirmation, and its OK either asks for the write permission or shows
 * a non-cancelable progress dialog and starts DeviceTransferTask. transferListener then closes
 * that dialog and reports the outcome. The watch click calls startTransferInternal, which logs the
 * play and adds a player fragment through BaseDtcpPlayerFragment. progressDialog is the shared
 * state: isDialogShowing blocks a second remote tap and a playback start while a transfer runs,
 * and onCreateView must set contentInfo2 before the function bar and adapter are wired.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.util.PermissionUtil;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.transferred.TransferredContentData;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.dialog.MessageDialogFragment;
import app.detail.DetailFragment;
import app.dialog.ProgressDialog2;
import app.dialog.RequestPermissionFragment;
import app.detail2.DetailFragmentFactory;
import app.recording.core.RecordingKey;
import app.recording.errors.RecordingPagerAdapter;
import app.ixmevo.TaskListener;
import app.transfer2.DeviceTransferTask;
import app.ui.pager.FragmentPageChangeListener;
import dtcp.player.BaseDtcpPlayerFragment;

import java.util.List;

public class TelvaLinFragment extends DetailFragment {

    public static final String TAG = "d";
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int MODE_ALTERNATE = 1;
    public static final int MODE_DEFAULT = 0;
    public TelvaLinContent contentInfo2;
    public ProgressDialog2 progressDialog;
    public final View.OnClickListener remoteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps after the view is destroyed, or while a progress dialog is up, are dropped, so
            // this button starts one transfer at a time.
            if (!TelvaLinFragment.this.isViewDestroyed()) {
                if (!TelvaLinFragment.this.isDialogShowing()) {
                    TelvaLinFragment.this.showConfirmationDialog();
                } else {
                    return;
                }
            }
        }
    };
    public final TaskListener transferListener = new TaskListener() {

        @Override
        public void onAllDone() {
            // The activity is finished after the toast, closing this screen once every queued task
            // is done.
            TelvaLinFragment.this.dismissDialog();
            ToastUtil.showToast(TelvaLinFragment.this.getActivity(), R.string.queue_task_done, 1);
            TelvaLinFragment.this.activity.finish();
        }

        @Override
        public void onError(String parentServerUuid, RecordingKey key) {
            TelvaLinFragment.this.dismissDialog();
            // A failed key with channel id 10001 shows the transfer_started message instead of the
            // failure message. The progress dialog is closed in both cases.
            if (key.getChannelId().intValue() != 10001) {
                ToastUtil.showToast(TelvaLinFragment.this.getActivity(), R.string.recorded_list_update_failed, 1);
            } else {
                ToastUtil.showToast(TelvaLinFragment.this.getActivity(), R.string.transfer_started, 1);
            }
        }

        @Override
        public void onCancelled() {
            TelvaLinFragment.this.dismissDialog();
        }
    };
    public final View.OnClickListener startTransferClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A plain watch click is not a table-of-contents jump: start second 0 is ignored on
            // this path, and alternate mode is off.
            TelvaLinFragment.this.startTransferInternal(false, 0, false);
        }
    };

    private boolean isDialogShowing() {
        return this.progressDialog != null && this.progressDialog.isShowing();
    }

    /**
     * The field is cleared even when the dialog was not showing, so isDialogShowing reports false
     * afterwards.
     */
    private void dismissDialog() {
        if (isDialogShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    private void showProgressDialog(int messageId) {
        // Overwrites progressDialog, so dismissDialog can close only the newest dialog.
        this.progressDialog = new ProgressDialog2(getActivity());
        this.progressDialog.setMessage(getResources().getString(messageId));
        this.progressDialog.setProgressStyle(0);
        // The dialog is not cancelable, so only transferListener's callbacks close it, through
        // dismissDialog.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    private void showConfirmationDialog() {
        MessageDialogFragment.showWithPositiveNegative(getActivity(), R.string.genre_all, R.string.dialog_ok_label,
                R.string.dialog_cancel_label, new MessageDialogFragment.ButtonListener() {

                    @Override
                    public void onPositive() {
                        // Moving content to storage that needs the write permission asks for it first.
                        if (TelvaLinFragment.this.contentInfo2.getContentType() != RecContentInfo.ContentType.move || TelvaLinFragment.this.contentInfo2.isProtected() ||
                                TelvaLinFragment.this.contentInfo2.getSourceIndex() != 0 ||
                                PermissionUtil.isPermissionGranted(TelvaLinFragment.this.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            // Example: a move record that is unprotected, has source index 0 and
                            // lacks the granted permission fails all four tests and goes to the
                            // request below. The same record with source index 1 starts the
                            // transfer at once.
                            TelvaLinFragment.this.showProgressDialog(R.string.queue_task_progress);
                            DeviceTransferTask.startTransfer(TelvaLinFragment.this.getActivity(), TelvaLinFragment.this.contentInfo2, TelvaLinFragment.this.transferListener);
                            return;
                        }
                        // Once access is given, the permission listener continues with the same
                        // progress dialog and transfer start.
                        RequestPermissionFragment.requestPermission(TelvaLinFragment.this.activity, "android.permission.WRITE_EXTERNAL_STORAGE", this.permissionListener);
                    }

                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    // It is initialised with the anonymous ButtonListener itself, so it exists
                    // before onPositive can refer to it.
                    private final RequestPermissionFragment.PermissionListener permissionListener = new RequestPermissionFragment.PermissionListener() {
                        @Override
                        public void onAllowed() {
                            TelvaLinFragment.this.showProgressDialog(R.string.queue_task_progress);
                            DeviceTransferTask.startTransfer(TelvaLinFragment.this.activity, TelvaLinFragment.this.contentInfo2, TelvaLinFragment.this.transferListener);
                        }

                        @Override
                        public void onDisallowed() {
                            String label = PermissionUtil.getPermissionLabel(TelvaLinFragment.this.activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                            // A denial shows a toast only when the permission has a readable
                            // label, and shows nothing otherwise.
                            if (label != null) {
                                ToastUtil.showToast(TelvaLinFragment.this.activity, TelvaLinFragment.this.getString(R.string.permission_required, new Object[]{label}), 1);
                            }
                        }

                        @Override
                        public void onSomeAllowed(List<String> list) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                }, true);
    }

    @Override
    public void requestContent() {
    }

    @Override
    public PagerAdapter getPagerAdapter() {
        // Built lazily and cleared in onStop, so returning after a stop creates a new
        // RecordingPagerAdapter with the current child FragmentManager and arguments.
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new RecordingPagerAdapter(getChildFragmentManager(), getActivity(), new DetailFragmentFactory(), getArguments());
        }
        return this.pagerAdapter;
    }

    @Override
    public void onFunctionBarShown(View view) {
        refreshDeviceList();
    }

    @Override
    public void refreshDeviceList() {
        // Always sets the Play state and mobile-device mode, and reads no device list.
        this.functionBar.setWatchButtonState(DetailFunctionBar.WatchButtonState.Play);
        this.functionBar.setMobileDevice(true);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // One offscreen page is kept on each side of the current one. The adapter is told to
        // refresh after the listener is set.
        this.viewPager.setOnPageChangeListener(new PageChangeListener(adapter));
        this.viewPager.setOffscreenPageLimit(1);
        adapter.notifyDataSetChanged();
    }

    private void initFunctionBar(View view) {
        this.functionBar.showRemoteButton();
        this.functionBar.setRemoteClickListener(this.remoteClickListener);
        setupActionButtons();
        // The remote listener and action buttons are set before onFunctionBarShown applies the
        // watch state.
        onFunctionBarShown(view);
    }

    public final void setupActionButtons() {
        // The watch click listener is what triggers startTransferInternal. The primary button is
        // shown while the watch, secondary and detail buttons are hidden.
        this.functionBar.setWatchClickListener(this.startTransferClickListener);
        this.functionBar.showPrimaryButton();
        this.functionBar.hideWatchButton();
        this.functionBar.hideSecondaryButton();
        this.functionBar.hideDetailButton();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onCreateView resets pageIndex to 0, so the current page is read before the rebuild and
        // restored once the new view is in place.
        int position = getCurrentPage();
        ViewGroup view = (ViewGroup) getView();
        ((ViewGroup) this.rootView).removeAllViews();
        this.rootView = onCreateView((LayoutInflater) getActivity().getSystemService("layout_inflater"), view, null);
        view.removeAllViewsInLayout();
        view.addView(this.rootView);
        setCurrentPage(position, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.pageIndex = 0;
        getFragmentManager().findFragmentById(getId()).onAttach(this.activity);
        int contentNumber = getArguments().getInt("ARG_INFO_ID");
        RecContentInfo recContentInfo = ((TvSideView) getActivity().getApplicationContext()).getRecordingFacade().findContentInfo("00000000-0000-0000-0000-000000000000", contentNumber);
        // Without a record, the bare view is returned: contentInfo2 stays null and neither the
        // function bar nor the adapter is wired.
        if (recContentInfo == null) {
            return this.rootView;
        }
        this.contentInfo2 = new TelvaLinContent(recContentInfo);
        this.title = this.contentInfo2.getPath();
        // contentId is the record's season number in decimal, for example 42 becomes "42".
        this.contentId = Integer.toString(this.contentInfo2.getSeasonNumber());
        initFunctionBar(this.rootView);
        setAdapter(getPagerAdapter());
        showEmptyState(false);
        // The toolbar's tab layout is hidden only when the activity provides one.
        View v = ((ToolbarActivity) getActivity()).getTabLayout();
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        this.rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.functionBar.showBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.pagerAdapter = null;
    }

    public final void startTransferInternal(boolean afterwards, int start, boolean flamencoTransferMode) {
        // Does nothing without an activity, without a displayed item type on the function bar, or
        // while a transfer's progress dialog is showing.
        if (getActivity() != null && this.functionBar.getDisplayedItemType() != null && !isDialogShowing()) {
            ActionLogUtil.Placement tempPlacement = ActionLogUtil.Placement.TRANSFERRED_CONTENT;
            // Table-of-contents jumps are logged under TOC_JUMP, and every other play under
            // TRANSFERRED_CONTENT.
            if (afterwards) {
                tempPlacement = ActionLogUtil.Placement.TOC_JUMP;
            }
            ((TvSideView) this.activity.getApplicationContext()).getActionLogger().reportPlayRecordedContent(tempPlacement, null, null,
                    this.contentInfo2.getPath(), this.contentInfo2.getSubtitle(),
                    RecordedTitleUtil.parseDate(this.contentInfo2.getRecordedDate()),
                    ChannelTypeMapper.typeToUri(this.contentInfo2.getChannel()),
                    ActionLogUtil.getOdekakeFormatValue(this.contentInfo2.isProtected()));
            TransferredContentData data;
            // A table-of-contents jump starts playback at the given second, otherwise at the default position.
            if (afterwards) {
                // Example: start 90 gives 90000 ms. The product is an int, so start must stay at
                // or below 2147483 seconds.
                data = new TransferredContentData(this.contentInfo2, start * MILLIS_PER_SECOND, flamencoTransferMode);
            } else {
                data = new TransferredContentData(this.contentInfo2, -1, flamencoTransferMode);
            }
            BaseDtcpPlayerFragment.addPlayerFragment(getActivity(), data);
        }
    }

    /**
     * Only delegates to FragmentPageChangeListener, and is the listener type that setAdapter
     * installs on the pager.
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
}
