/*
 * Runs two periodic background checks: one for EULA and PP with the back-office configuration, and
 * one for EPG country and channel lists. Each check runs at most once per TASK_INTERVAL_HOURS, and
 * the results decide what to show. Last-run times live in AppPreferences, and runTask compares
 * them through isDue. executeTask stores the start time, starts the AsyncTask and waits for it on
 * a separate thread. A failure or timeout stores a time that makes the task due again after
 * RETRY_DELAY_MINUTES. startChecks drives the EULA path, whose callbacks and defaultCallback end
 * in checkEulaOrUpdate; that shows an agreement dialog, starts the update activity, or queues
 * checkPromotions on a one-thread executor.
 */
package com.draratro.tvsideview.functions.backgroundtasks;

import promotion.banner.PromotionBannerSelector;
import com.draratro.tvsideview.functions.epg.RootEpgFragment;
import app.profile.ProfilePreferences;
import devicedialog.PromotionDialogFragment;
import app.policy.PolicyConfig;
import channelsettings.ChannelRegionUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.tvsideview.common.backoffice.promotion.PromotionDialog;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFragment;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.net.HttpURLConnection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BackgroundNetworkTasksImpl {
    public static final String TAG = "BackgroundNetworkTasksImpl";
    /**
     * Longest wait in executeTask, in seconds, before the task counts as failed.
     */
    public static final int TIMEOUT_SECONDS = 30;
    /**
     * A task is due once more than 10 hours have passed since its stored time; a failed task is
     * stored so that it becomes due again after RETRY_DELAY_MINUTES, see saveRetryTime.
     */
    public static final int TASK_INTERVAL_HOURS = 10;
    public static final int RETRY_DELAY_MINUTES = 10;

    @Nullable public final Activity hostActivity;
    public final AppPreferences preferences;
    @Nullable public final FragmentManager fragmentManager;

    /**
     * Set by startChecks; checkEulaOrUpdate only queues checkPromotions while this is true.
     */
    public boolean retryPending;
    /**
     * Becomes true when runTask reports the EULA check as not due; tryShowUpdate then only starts
     * an update when a force update is stored. runEulaCheck resets it to false.
     */
    public boolean skipInitialCheck;
    public String region;
    @Nullable public EulaPpDialogFragment.EulaPpListener eulaListener;
    @Nullable public LauncherActivity.BackgroundTaskCallback launcherListener;

    public BackgroundNetworkTasksImpl(@Nullable final Activity hostActivity, @NonNull final AppPreferences preferences,
                                      @Nullable final FragmentManager fragmentManager, @Nullable final EulaPpDialogFragment.EulaPpListener eulaListener, @Nullable final LauncherActivity.BackgroundTaskCallback launcherListener) {
        // The region defaults to the current country code from ChannelRegionUtils and is only
        // passed on to the EULA and PP dialog.
        this(hostActivity, preferences, fragmentManager, ChannelRegionUtils.getCurrentCountryCode(), eulaListener, launcherListener);
    }

    public BackgroundNetworkTasksImpl(@Nullable final Activity hostActivity, @NonNull final AppPreferences preferences,@Nullable final FragmentManager fragmentManager, final String region,
                                      @Nullable final EulaPpDialogFragment.EulaPpListener eulaListener, @Nullable final LauncherActivity.BackgroundTaskCallback launcherListener) {
        this.hostActivity = hostActivity;
        this.preferences = preferences;
        this.fragmentManager = fragmentManager;
        this.region = region;
        this.eulaListener = eulaListener;
        this.launcherListener = launcherListener;
    }

    public static long hoursToMillis(int hours) {
        // Cast to long before multiplying so large counts do not overflow int; 10 hours gives
        // 36,000,000 ms.
        return (long) hours * 60 * 60 * 1000;
    }

    public static long minutesToMillis(int minutes) {
        return (long) minutes * 60 * 1000;
    }

    public static long secondsToMillis(int seconds) {
        return (long) seconds * 1000;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public enum TaskIndex {
        TASK_CHECK_EULA_PP_AND_BACKOFFICE_CONF,
        TASK_CHECK_EPG_COUNTRIES_CHANNELS
    }

    /**
     * One core thread, one maximum thread and an unbounded queue, so queued promotion checks run
     * one at a time in order.
     */
    public final ThreadPoolExecutor taskExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Handed to BackgroundLoadTask by createTask; null until startChecks assigns defaultCallback.
     */
    public PolicyConfig.UpdateCallback taskCallback;
    /**
     * Either outcome of the configuration update leads to the same checkEulaOrUpdate decision.
     */
    public PolicyConfig.UpdateCallback defaultCallback = new PolicyConfig.UpdateCallback() {
        @Override
        public void onUpdated() {
            checkEulaOrUpdate();
        }

        @Override
        public void onNotUpdated() {
            checkEulaOrUpdate();
        }
    };

    public final ChannelListUpdateTask.OnTaskFinishedListener epgCallback = new ChannelListUpdateTask.OnTaskFinishedListener() {
        @Override
        public void onFinished() {
            // nothing to do when the EPG task has finished
        }
    };

    public interface TaskCallback {
        void onFailure();

        void onComplete();
    }

    /**
     * A stored time of 08:00 makes the task due only after 18:00, a stored 0 makes it due at once,
     * and an unknown index is never due.
     */
    public final boolean isDue(final TaskIndex index) {
        long timestamp;
        switch (index) {
            case TASK_CHECK_EPG_COUNTRIES_CHANNELS:
                timestamp = preferences.getEpgCheckTime();
                break;
            case TASK_CHECK_EULA_PP_AND_BACKOFFICE_CONF:
                timestamp = preferences.getEulaCheckTime();
                break;
            default:
                return false;
        }
        return currentTime() > timestamp + hoursToMillis(TASK_INTERVAL_HOURS);
    }

    public final void saveTaskTime(final TaskIndex index, final long timestamp) {
        if (preferences != null) {
            switch (index) {
                case TASK_CHECK_EPG_COUNTRIES_CHANNELS:
                    preferences.setEpgCheckTime(timestamp);
                    break;
                case TASK_CHECK_EULA_PP_AND_BACKOFFICE_CONF:
                    preferences.setEulaCheckTime(timestamp);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * save the current time when a task is started
     *
     * @param index the corresponding background task
     */
    public final void saveCurrentTime(final TaskIndex index) {
        saveTaskTime(index, currentTime());
    }

    /**
     * save a time for a failed task so that it becomes due again after the retry delay
     *
     * @param index the corresponding background task
     */
    public final void saveRetryTime(final TaskIndex index) {
        // The stored value is now minus 10 hours plus 10 minutes, so isDue's test, later now
        // greater than stored plus 10 hours, becomes true 10 minutes after the failure instead of
        // 10 hours.
        saveTaskTime(index, currentTime() - hoursToMillis(TASK_INTERVAL_HOURS) + minutesToMillis(RETRY_DELAY_MINUTES));
    }

    /**
     * create a task for the given index
     *
     * @param index the index of the task
     * @return the task object
     */
    public final AsyncTask<Void, Void, Void> createTask(final TaskIndex index) {
        switch (index) {
            case TASK_CHECK_EPG_COUNTRIES_CHANNELS:
                // The EPG task reports to epgCallback, which does nothing; the EULA task reports
                // to taskCallback, which startChecks sets before running it.
                return new ChannelListUpdateTask(hostActivity, epgCallback);
            case TASK_CHECK_EULA_PP_AND_BACKOFFICE_CONF:
                return new BackgroundLoadTask(hostActivity, taskCallback);
            default:
                return null;
        }
    }

    /**
     * execute an async task in a background thread
     *
     * @param task the task to execute
     * @param index the task index
     * @param callback notified when the task has failed
     */
    public final void executeTask(final AsyncTask<Void, Void, Void> task, final TaskIndex index, final TaskCallback callback) {
        // A separate thread is used because task.get blocks until the task ends or the timeout
        // passes.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The start time is saved before execution, so another runTask during this run
                    // sees the task as not due.
                    saveCurrentTime(index);
                    task.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
                    // This only waits: on timeout the AsyncTask is not cancelled here and keeps
                    // running, while its stored time is set for a retry.
                    task.get(secondsToMillis(TIMEOUT_SECONDS), TimeUnit.MILLISECONDS);
                } catch (InterruptedException | ExecutionException | IllegalStateException | TimeoutException e) {
                    // IllegalStateException covers executeOnExecutor on a task that was already
                    // started.
                    onFailure(e, index);
                }
            }

            public final void onFailure(@NonNull final Exception e, @NonNull final TaskIndex index) {
                saveRetryTime(index);
                // Through this callback only failures are reported; success never calls it from
                // here.
                if (callback != null) callback.onFailure();
            }
        });
        thread.start();
    }

    public final void runTask(final TaskIndex index, final TaskCallback callback) {
        // A task that is not due counts as complete without running.
        if (!isDue(index)) {
            if (callback != null) callback.onComplete();
            return;
        }

        // EULA and PP are already agreed: hand over to the launcher instead of running the check
        if (index == TaskIndex.TASK_CHECK_EULA_PP_AND_BACKOFFICE_CONF && preferences.isEulaAgreed() && preferences.isPpAgreed()
                && !ProfilePreferences.isProfileComplete() && CountryChecks.isJapan() && launcherListener != null) {
            // In Japan, with both agreements given and an incomplete profile, control passes to
            // the launcher; no time is saved and the callback is not called, so the check stays
            // due.
            launcherListener.onBackgroundTasksDone();
            return;
        }

        final AsyncTask<Void, Void, Void> task = createTask(index);
        executeTask(task, index, callback);
    }

    public final void showEulaPp(final EulaPpDialogFragment.EulaPpFlag flag) {
        showEulaPpDialog(flag, false, null);
    }

    public final void startUpdateActivity() {
        if (hostActivity == null) return;
        final Intent intent = new Intent(hostActivity, UpdateDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        hostActivity.startActivity(intent);
    }

    /**
     * start the update dialog if possible
     *
     * @return true if update has started
     */
    public final boolean tryShowUpdate() {
        // Requires skipInitialCheck to be false or a stored force update; UpdateDialogActivity
        // then decides whether an update is required.
        if (preferences != null && hostActivity != null
                && (!skipInitialCheck || preferences.isForceUpdate())
                && UpdateDialogActivity.isUpdateRequired(hostActivity)) {
            startUpdateActivity();
            return true;
        }
        return false;
    }

    public final void showPromotionDialog(final PromotionDialog dialog) {
        if (hostActivity == null) return;
        // Dialogs are shown on the UI thread because callers such as checkPromotions run on the
        // executor thread.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // show can throw IllegalStateException after the activity state is saved; the
                    // promotion is then dropped.
                    PromotionDialogFragment.newInstance(dialog).show(fragmentManager, PromotionDialogFragment.class.getSimpleName());
                } catch (IllegalStateException e) {
                    // the dialog cannot be shown in the current state
                }
            }
        });
    }

    public final void showEulaPpDialog(EulaPpDialogFragment.EulaPpFlag flag, boolean isEulaUpdate, @Nullable BackgroundTaskCallback dialogCallback) {
        // Skips when there is no manager, it is destroyed, or a dialog with the same flag's tag is
        // already showing, so repeated checks do not stack dialogs.
        if (fragmentManager == null || fragmentManager.isDestroyed()) return;
        final String fragmentTag = EulaPpDialogFragment.getFragmentTag(flag);

        if (fragmentManager.findFragmentByTag(fragmentTag) != null) return;

        FragmentManager fm = fragmentManager;
        final DialogFragment eulaDialog = EulaPpDialogFragment.newInstanceWithOptions(eulaListener, flag, region, false, dialogCallback, isEulaUpdate);
        eulaDialog.show(fm, fragmentTag);
    }

    /**
     * <ul>
     * <li>show the EULA/PP dialog</li>
     * <li>or start the update activity</li>
     * <li>or check for a promotion dialog</li>
     * </ul>
     */
    public final void checkEulaOrUpdate() {
        if (preferences == null) {
            return;
        }
        boolean started = false;
        // Japan needs both agreements: neither given shows EULA_PP, only PP given shows EULA, and
        // only EULA given shows PP. Elsewhere only the EULA is asked for.
        if (CountryChecks.isJapan()) {
            if (!preferences.isEulaAgreed()) {
                if (!preferences.isPpAgreed()) {
                    showEulaPp(EulaPpDialogFragment.EulaPpFlag.EULA_PP);
                } else {
                    showEulaPp(EulaPpDialogFragment.EulaPpFlag.EULA);
                }
                started = true;
            } else if (!preferences.isPpAgreed()) {
                showEulaPp(EulaPpDialogFragment.EulaPpFlag.PP);
                started = true;
            } else {
                started = tryShowUpdate();
            }
        } else {
            if (!preferences.isEulaAgreed()) {
                showEulaPp(EulaPpDialogFragment.EulaPpFlag.EULA);
                started = true;
            } else {
                started = tryShowUpdate();
            }
        }

        // Promotions are checked only when nothing else was started, startChecks asked for it, and
        // no earlier check is running on the executor.
        if (!started && retryPending && taskExecutor.getActiveCount() == 0) {
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    checkPromotions();
                }
            });
        }
    }

    /**
     * fetch and possibly show promotion dialog
     */
    public final void checkPromotions() {
        // a promotion dialog is only shown over Top Picks or the EPG, and never over another dialog
        FragmentManager fragmentManager = this.fragmentManager;
        if (fragmentManager == null) return;
        boolean found = false;
        // getFragments lists only the fragments added to this manager, not child fragments nested
        // inside them.
        for(Fragment fragment: fragmentManager.getFragments()){
            if (fragment instanceof TopPicksFragment || fragment instanceof RootEpgFragment) found = true;
            else if(fragment instanceof DialogFragment) return;
        }
        if(!found) return;

        // A refresh is requested first, and the selected dialog then arrives through the callback,
        // possibly null.
        PromotionBannerSelector.getInstance().refreshPromotion(false);
        PromotionBannerSelector.getInstance().selectDialog(new PromotionBannerSelector.DialogSelectCallback() {
            @Override
            public void onDialogSelected(PromotionDialog dialog) {
                if (dialog == null) {
                    return;
                }
                // do not show a promotion whose content cannot be loaded
                final int code = getResponseCode(dialog.content);
                // A 4xx or 5xx response, or any exception (code 999), drops the dialog; for
                // example 404 is skipped and 200 is shown.
                if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    return;
                }
                showPromotionDialog(dialog);
            }

            public final int getResponseCode(final String url) {
                int code;
                try {
                    // Both timeouts are 30000 and are passed as they are to NetworkUtil.
                    code = NetworkUtil.getHttpResponseCode(url, 30000, 30000);
                } catch (Exception e) {
                    code = 999;
                }
                return code;
            }
        });
    }

    /**
     * check EULA/PP and the back office configuration, then show what is needed
     */
    public void startChecks(boolean retryPending) {
        // taskCallback has to be set before runEulaCheck, since createTask hands it to
        // BackgroundLoadTask.
        this.taskCallback = this.defaultCallback;

        this.retryPending = retryPending;

        runEulaCheck(new TaskCallback() {
            @Override
            public void onFailure() {
                checkEulaOrUpdate();
            }

            @Override
            public void onComplete() {
                // A check that was not due still runs checkEulaOrUpdate, but with skipInitialCheck
                // set an update is only started when preferences hold a force update.
                skipInitialCheck = true;
                checkEulaOrUpdate();
            }
        });
    }

    public final void runEulaCheck(final TaskCallback callback) {
        skipInitialCheck = false;
        runTask(TaskIndex.TASK_CHECK_EULA_PP_AND_BACKOFFICE_CONF, callback);
    }

    public void scheduleEulaCheck() {
        // A time of 0 makes the EULA check due on the next runTask, since any current time exceeds
        // 0 plus 10 hours.
        saveTaskTime(TaskIndex.TASK_CHECK_EULA_PP_AND_BACKOFFICE_CONF, 0);
    }

    /**
     * start a task to fetch a country / channel list
     */
    public void startEpgCheck() {
        // No callback is given, so the result is only recorded in the stored time.
        runTask(TaskIndex.TASK_CHECK_EPG_COUNTRIES_CHANNELS, null);
    }
}
