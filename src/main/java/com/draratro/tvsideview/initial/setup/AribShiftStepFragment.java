/*
 * Setup step that updates the channel list for the ARIB shift. On activity creation it hides the
 * navigation buttons and shows a non-cancelable info dialog whose OK button goes to
 * `OkClickListener`. `startUpdate` shows progress, checks the network, and runs
 * `RefreshChannelsTask` with `refreshListener`. On failure the user sees a toast and a
 * retry-or-exit dialog. On success `completeSetup` marks the shift done in `AppSettings`, shows a
 * toast, and goes back. The package-private fields and methods are reached through helper callback
 * objects that hold this fragment.
 */
package com.draratro.tvsideview.initial.setup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.AppContext;
import com.draratro.tvsideview.common.epg.channelinfo.ChannelInfo;
import com.draratro.tvsideview.common.epg.channelinfo.ChannelInfoSaver;
import com.draratro.tvsideview.common.epg.db.ChannelDatabase;
import com.draratro.tvsideview.common.epg.model.Channel2;
import com.draratro.tvsideview.common.epg.model.ProgramList;
import com.draratro.tvsideview.common.epg.util.EpgUtils;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.settings.AppSettings;
import com.draratro.tvsideview.common.webapi.service.ChannelSource;
import com.draratro.tvsideview.initial.common.StepFragment;
import com.draratro.tvsideview.newsettings.channels.ChannelSettings;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.task.RefreshCallback;
import com.draratro.tvsideview.newsettings.channels.refreshchannels.task.RefreshChannelsTask;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.tvsideview.util.TvUtils;
import com.draratro.tvsideview.util.dialog.ProgressDialogFactory;

import java.util.List;

/**
 * `isRequired` decides whether this step runs at all, based on app settings and the stored channel
 * selection.
 */
public class AribShiftStepFragment extends StepFragment {

    /**
     * Candidate channels searched by `matchAndApplyChannel`. While null, nothing matches.
     */
    List<ChannelSource> channelItems;

    /**
     * Created lazily by `showProgress` and then reused for every later show and dismiss.
     */
    private ProgressDialog progressDialog;

    /**
     * Both callbacks hold this fragment, so their results come back to its methods.
     */
    private final RefreshCallback refreshListener = new RefreshChannelsCallback(this);
    private final ChannelUpdateCallback updateCallback = new ChannelUpdateListener(this);

    ProgramList channelList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.IDMR_TEXT_APPLICATION_NAME);

        // The buttons are hidden before the dialog appears, so the user can proceed only through
        // the dialog.
        showUpdateScreen();
        showUpdateInfoDialog();
    }

    private void showUpdateScreen() {
        hideNextButton();
        hideBackButton();
    }

    private void showUpdateInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.IDMR_TEXT_MSG_CHUPDATE_INFO_UPDATE);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new OkClickListener(this));
        // Not cancelable, so the back key can't dismiss it and only OK closes it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Progress is shown before the network check, so the failure path has a dialog to dismiss.
     * Without a connection the task is never started.
     */
    final void startUpdate() {
        showProgress();
        if (!isNetworkConnected()) {
            onUpdateFailed(ChannelUpdateError.NetworkError);
            return;
        }

        new RefreshChannelsTask(getActivity(), refreshListener, false).execute();
    }

    /**
     * Returns false when detached or when there is no active network.
     */
    private boolean isNetworkConnected() {
        boolean isConnected = false;

        if (getActivity() != null) {
            ConnectivityManager cManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null) {
                isConnected = activeNetworkInfo.isConnected();
            }
        }

        return isConnected;
    }

    /**
     * Saves the first item whose code equals the stored selected code and returns true. For a
     * selected code "101" and item codes ["100", "101"], the second item is saved. A null selected
     * code or a null item list returns false.
     */
    final boolean matchAndApplyChannel() {
        String channelNo = ChannelSettings.getSelectedCode(getActivity());

        if (channelNo == null) {
            return false;
        }

        if (channelItems != null) {
            for (ChannelSource item : channelItems) {
                if (channelNo.equals(item.code)) {
                    saveChannelSetting(item);
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * The service type comes from `ChannelSettings`, and code, id and name come from the matched
     * item.
     */
    private void saveChannelSetting(ChannelSource item) {
        ChannelInfo info = new ChannelInfo();
        info.serviceType = ChannelSettings.getServiceType();
        info.code = item.code;
        info.id = item.id;
        info.name = item.name;
        ChannelInfoSaver saver = new ChannelInfoSaver();
        saver.save(info);
    }

    /**
     * If the list was fetched before, the stored channels are applied and setup finishes right
     * away. Otherwise `ChannelFetchTask` runs and reports to `updateCallback`.
     */
    final void loadOrFetchChannels() {
        if (ChannelSettings.isChannelListFetched(getActivity())) {
            finishChannelSetup();
        } else {
            new ChannelFetchTask(this, updateCallback).execute();
        }
    }

    private void finishChannelSetup() {
        EpgUtils.applyStoredChannels(getActivity());

        completeSetup();
    }

    /**
     * Order: dismiss progress, record completion, show a toast, then `goBack`. `goBack` exits the
     * flow when no previous step exists.
     */
    final void completeSetup() {
        dismissProgress();

        setChannelUpdateFlag(true);
        showUpdateFinished();
        goBack();
    }

    /**
     * Dismisses progress, then shows the toast for this error, then offers retry or exit.
     */
    private void onUpdateFailed(ChannelUpdateError error) {
        dismissProgress();

        showUpdateError(error);
        showUpdateFailedDialog();
    }

    /**
     * Records the shift as done in `AppSettings`. Nothing happens when detached or when the
     * application isn't an `AppContext`.
     */
    private void setChannelUpdateFlag(boolean updated) {
        if (getActivity() != null && getActivity().getApplication() instanceof AppContext) {
            AppContext application = (AppContext) getActivity().getApplication();
            if (application != null) {
                AppSettings appSettings = application.getAppSettings();
                if (appSettings != null) {
                    appSettings.setAribShiftDone(true);
                }
            }
        }
    }

    /**
     * Merges the fetched list with the stored channels. An empty or null merge result is not saved
     * and triggers no notification.
     */
    private void saveMergedChannels(ProgramList fetchedProgramList) {
        ChannelDatabase chDb = new ChannelDatabase(getActivity());
        ProgramList chList = chDb.loadChannels();
        ProgramList mergedProgramList = mergeChannelLists(fetchedProgramList, chList);

        if (mergedProgramList == null || mergedProgramList.isEmpty()) {
            return;
        }

        chDb.saveChannels(mergedProgramList);
        TvUtils.notifyChannelListUpdated(getActivity());
    }

    /**
     * Each stored channel `b` with a key takes every fetched channel of the same key from `src`.
     * It clones that channel, copies `b`'s visibility and any non-empty display name, and appends
     * the clone. The fetched channels left over are made visible and appended after. For stored [X
     * hidden, named "News"] and fetched [X, Y], the result is [X hidden named "News", Y visible].
     * `src` is changed in place.
     */
    private static ProgramList mergeChannelLists(ProgramList src, ProgramList diff) {
        ProgramList merged = new ProgramList();

        try {
            for (Channel2 b : diff) {
                if (b == null || b.getChannelKey() == null) {
                    continue;
                }
                for (Channel2 a : src.findByChannelKey(b.getChannelKey())) {
                    Channel2 clonedA = (Channel2) a.clone();
                    src.remove(a);
                    clonedA.setVisible(b.isVisible());
                    if (!TextUtils.isEmpty(b.getDisplayName())) {
                        clonedA.setDisplayName(b.getDisplayName());
                    }
                    merged.add(clonedA);
                }
            }
        } catch (CloneNotSupportedException e) {
            Logger.logException(e);
        }

        for (Channel2 p : src) {
            p.setVisible(true);
        }

        merged.addAll(src);

        return merged;
    }

    /**
     * Shown only while the activity is alive. Retry and exit are handled by `RetryClickListener`
     * and `ExitClickListener`.
     */
    private void showUpdateFailedDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.IDMR_CAUTION_UPDATE_CHANNELLIST_FAIL_STRING);
            builder.setPositiveButton(R.string.IDMR_TEXT_RETRY, new RetryClickListener(this));
            builder.setNegativeButton(R.string.IDMR_TEXT_ANDROID_DTB_EXIT_STRING, new ExitClickListener(this));
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Finishes the host activity, which ends the whole setup flow, not just this step.
     */
    public void closeSetup() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Only `NetworkError` and `TaskFailError` show a toast. Any other value shows nothing.
     */
    private void showUpdateError(ChannelUpdateError error) {
        switch (error) {
        case NetworkError:
            showToast(R.string.IDMR_TEXT_CAUTION_NETWORK_STRING);
            break;
        case TaskFailError:
            showToast(R.string.IDMR_CAUTION_UPDATE_CHANNELLIST_FAIL_STRING);
            break;
        default:
            break;
        }
    }

    private void showUpdateFinished() {
        showToast(R.string.IDMR_TEXT_MSG_UPDATE_CHANNELLIST_FINISH);
    }

    /**
     * Skipped when detached or when the activity is finishing.
     */
    private void showToast(int resId) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ToastUtil.show(getActivity(), resId, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public String getStepId() {
        return null;
    }

    /**
     * Requires settings, the required flag and shift availability. With no selected channel code,
     * it marks the shift skipped and returns false. Otherwise it returns true only when the shift
     * was neither cancelled nor done. So a call can change settings.
     */
    @Override
    public boolean isRequired(TvSideView app) {
        if (app == null) {
            return false;
        }
        AppSettings appSettings = app.getAppSettings();

        if ((appSettings != null) && appSettings.isAribShiftRequired() && ChannelSettings.isAribShiftAvailable(app)) {
            if (TextUtils.isEmpty(ChannelSettings.getSelectedCode(app))) {
                appSettings.setAribShiftSkipped(true);
            } else if (!appSettings.isAribShiftCancelled() && !appSettings.isAribShiftDone()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accept and decline do nothing for this step; its flow runs through the dialogs.
     */
    @Override
    protected void onAccepted() {
    }

    @Override
    protected void onDeclined() {
    }

    /**
     * Dismisses only when the dialog exists, is showing, and the activity is alive.
     */
    public void dismissProgress() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The dialog and its message are created once. Later calls only show it again.
     */
    public void showProgress() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (progressDialog == null) {
            Context ctx = getActivity();

            if (ctx == null) {
                return;
            }

            progressDialog = ProgressDialogFactory.create(ctx);
            progressDialog.setMessage(ctx.getText(R.string.IDMR_TEXT_UPDATING));
        }

        progressDialog.show();
    }

}
