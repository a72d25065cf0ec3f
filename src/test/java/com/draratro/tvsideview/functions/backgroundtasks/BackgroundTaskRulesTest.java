/*
 * Checks the rules behind the background checks, one test each. The channel merge is called
 * directly on two lists. BackgroundNetworkTasksImpl is built with stored preferences and then
 * started, with no host or with a bare FragmentActivity as host. A failure is forced through
 * executeTask with an AsyncTask that throws. State is read back through AppPreferences, the host's
 * fragment manager and isDue.
 */
package com.draratro.tvsideview.functions.backgroundtasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.dialog.QueuedDialogFragment;
import app.epg.EpgPreferences;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.PreferenceHolder;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules and branches the background checks rest on: the channel list merge, the hand-over to
 * the profile setup, the terms update dialog offline, and the retry after a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskRulesTest {

    /**
     * Builds a channel with the same signal on all of them, so only id, broadcast type, number and
     * favourite flag differ between cases.
     */
    private static EpgChannel channel(String id, String type, String num, boolean favorite) {
        EpgChannel channel = new EpgChannel(id);
        channel.setSignal("sig");
        channel.setBroadcastingType(type);
        channel.setChannelNum(num);
        channel.setFavorite(favorite);
        return channel;
    }

    @Test
    public void channelUpdateKeepsTheStoredChoicesOnTheDownloadedLineup() {
        EpgChannelList downloaded = new EpgChannelList();
        downloaded.add(channel("a", "GR", "1", true));
        downloaded.add(channel("b", "BS", "101", false));
        downloaded.add(channel("c", "GR", "3", false));
        EpgChannelList stored = new EpgChannelList();
        stored.add(channel("a", "GR", "5", false));
        EpgChannel manual = channel("d", "GR", "9", true);
        manual.setManualAdd(true);
        stored.add(manual);
        stored.add(channel("e", "GR", "7", true)); // no longer broadcast

        // in the order refreshChannels passes them
        EpgChannelList merged = ChannelListUpdateTask.mergeChannelLists(downloaded, stored);

        List<String> ids = new ArrayList<>();
        for (EpgChannel ch : merged) ids.add(ch.getChannelId());
        assertEquals(List.of("a", "d", "b", "c"), ids);
        assertFalse(merged.get(0).getFavorite());
        assertEquals("5", merged.get(0).getChannelNum());
        // a channel new to the lineup is a favourite when terrestrial
        assertFalse(merged.get(2).getFavorite());
        assertTrue(merged.get(3).getFavorite());
    }

    @Test
    public void japanWithoutProfileHandsOverToTheLauncherInsteadOfChecking() {
        AppPreferences prefs = ((TvSideView) RuntimeEnvironment.getApplication()).getPreferences();
        prefs.setEulaAccepted(true);
        prefs.setPrivacyPolicyAccepted(true);
        // The country is written to the default preferences as well as passed to the constructor.
        PreferenceHolder.getDefaultPreferences().edit().putString(EpgPreferences.KEY_COUNTRY, "jp").commit();
        boolean[] handedOver = {false};
        // The last argument is the hand-over callback, and the flag records whether startChecks
        // called it.
        BackgroundNetworkTasksImpl tasks = new BackgroundNetworkTasksImpl(null, prefs, null, "jp", null, () -> handedOver[0] = true);
        tasks.scheduleEulaCheck();

        tasks.startChecks(false);

        assertTrue(handedOver[0]);
        // no check ran, so it stays due for the next start
        assertEquals(0, prefs.getEulaCheckTime());
    }

    @Test
    public void offlineTermsUpdateCannotBeAcceptedUnread() {
        AppPreferences prefs = ((TvSideView) RuntimeEnvironment.getApplication()).getPreferences();
        prefs.setEulaAccepted(false); // the back office raised the EULA version
        // A check time of now keeps a fresh back-office check from running, so the dialog rests
        // only on stored state.
        prefs.setEulaCheckTime(System.currentTimeMillis());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the checks treat the phone as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the process-wide dialog queue starts empty (other tests' dialogs stay in it)
        QueuedDialogFragment.queue.clear();

        // This time there is a host and a fragment manager, so the checks can show the terms
        // dialog.
        new BackgroundNetworkTasksImpl(host, prefs, host.getSupportFragmentManager(), "us", null, null).startChecks(false);
        shadowOf(Looper.getMainLooper()).idle();

        EulaPpDialogFragment eula = (EulaPpDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(EulaPpDialogFragment.getFragmentTag(EulaPpDialogFragment.EulaPpFlag.EULA));
        AlertDialog dialog = (AlertDialog) eula.getDialog();
        assertTrue(dialog.isShowing());
        assertFalse(eula.isCancelable());
        // Offline, the terms cannot load. The web view is gone, the fallback text shows, and
        // accept stays disabled, so the user cannot agree to terms they have not read.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.web_view).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.eula_pp_dialog_fragment_id1).getVisibility());
        assertFalse(prefs.isEulaAgreed());
        eula.dismissAllowingStateLoss(); // leaves the queue
    }

    @Test
    public void failedCheckIsDueAgainAfterTheRetryDelay() throws Exception {
        AppPreferences prefs = ((TvSideView) RuntimeEnvironment.getApplication()).getPreferences();
        BackgroundNetworkTasksImpl tasks = new BackgroundNetworkTasksImpl(null, prefs, null, "us", null, null);
        CountDownLatch failed = new CountDownLatch(1);
        AsyncTask<Void, Void, Void> failing = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The throw makes executeTask take its failure path and call onFailure.
                throw new IllegalStateException("back office unreachable");
            }
        };
        long before = System.currentTimeMillis();
        tasks.executeTask(failing, BackgroundNetworkTasksImpl.TaskIndex.TASK_CHECK_EULA_PP_AND_BACKOFFICE_CONF,
                new BackgroundNetworkTasksImpl.TaskCallback() {
                    @Override
                    public void onFailure() {
                        failed.countDown();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        // The task runs on a real background thread, so the test waits up to 60 s for onFailure.
        assertTrue(failed.await(60, TimeUnit.SECONDS));
        // If the failure happened at time T, the stored check time plus ten hours must fall about
        // ten minutes after T, within the window between the start of the run plus ten minutes and
        // now plus ten minutes.
        long retryAt = prefs.getEulaCheckTime() + TimeUnit.HOURS.toMillis(10);
        assertTrue(retryAt >= before + TimeUnit.MINUTES.toMillis(10));
        assertTrue(retryAt <= System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10));
        // Right after the failure, the retry delay keeps the check from being due.
        assertFalse(tasks.isDue(BackgroundNetworkTasksImpl.TaskIndex.TASK_CHECK_EULA_PP_AND_BACKOFFICE_CONF));
    }
}
