package com.draratro.tvsideview;

import com.draratro.tvsideview.common.ConnectionServiceKiller;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.SingleDeviceDiscoveryTask;
import com.draratro.tvsideview.functions.remote.fullremote.FullRemoteBaseFragment;
import com.draratro.tvsideview.ui.sequence.ConnectionDialogs;
import com.draratro.tvsideview.ui.sequence.UpdateSequence;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.TestLifecycleApplication;

import app.dialog.QueuedDialogFragment;
import app.recording.errors.DeviceListBaseFragment;
import app.recording.query.RecordingSettings;
import app.recording2.TitleManager;
import app.recording3.RecordingUpdateManager;
import app.sync.SyncManager;
import devicecontrol2.RemoteDeviceManager;
import standin.csx.DradaTecServiceStandIn;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The Application of the tests (Robolectric uses Test&lt;name&gt; of the manifest's Application):
 * the app as it is, whose device detection is shut down at each test's end as when the app leaves
 * the screen for good. Otherwise the detection of every earlier test's app keeps running (the
 * LocalBroadcastManager outlives them), finds the next test's TV stand-in and connects to it too.
 * Likewise the process-wide single-device discovery, which works with the detection of the app
 * that last set it up and goes on searching for a while after its device was found: its search is
 * ended and the next test's app gets its own, as in a new process (else the earlier search, now
 * on the next app's detection, tries its old device's address there and the next test's TV seems
 * powered off; the screens' connection waits on it post their outcome before this test's main
 * looper is dropped, not into the next test's set-up). The recording sync manager, the recording
 * list's filter settings and its update
 * state (an update the test left running holds the next test's list back), the running update
 * sequences' flags (a sequence whose end was never delivered keeps the next test's timer and error
 * tabs loading), also process-wide and
 * kept from the app that first made them, are dropped too, and so is the queue of the launch
 * dialogs (a dialog a test left in it, never dismissed, holds back each later test's dialogs of
 * a lower rank, such as the auto-start prompt behind the EULA), and so is the full remote's cache of
 * button layouts (keyed by the device's uuid, which every test's TV shares, and emptied when the
 * remote screen is destroyed: a test leaves its screen open, and the next test's remote would get
 * the earlier app's buttons, whose keys go to that app's released client and never reach the TV).
 * The metadata client (DradaTecApi) reads its host and API key once a process, at its first
 * request, whichever test's app makes it: every app is pointed at the shared metadata stand-in
 * before it starts through the app's settings (its key too, unless a test gives its own), so that
 * first request never fixes the vendor's host.
 * The screens a test leaves open are finishing once it ends, as when the app leaves them for good:
 * a result that arrives late on the main thread from the test's own work (a connection to its TV,
 * stopped by then, that fails) finds its screen finishing and shows no dialog in a later test.
 */
public class TestTvSideView extends TvSideView implements TestLifecycleApplication {

    private boolean detection;

    private final List<Activity> screens = new ArrayList<>();

    @Override
    public void onCreate() {
        // As on a device, unbinding a service does not call its connection's onServiceDisconnected
        // (Robolectric's does, and RAManager's unbinds again there, without end).
        org.robolectric.Shadows.shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        boolean keyGiven = System.getProperty(CSX_API_KEY_SETTING) != null;
        try {
            System.setProperty(CSX_METADATA_URL_SETTING, DradaTecServiceStandIn.shared().baseUrl());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (!keyGiven) {
            System.setProperty(CSX_API_KEY_SETTING, DradaTecServiceStandIn.SHARED_API_KEY);
        }
        // The recording sync manager, the recorders' device manager and the title manager, one a
        // process, keep the app that first asks for them: this app makes them as it starts, as in
        // a new process. Else work of an earlier test whose result reaches the main thread late
        // (its timer list's update sequence ending, a device init or registration) asks first,
        // with its finished app, and this test's syncs and recorder reads go to that app's clients
        // and its stopped TV.
        SyncManager.INSTANCE = new SyncManager(this);
        drop(RemoteDeviceManager.class, "instance");
        drop(TitleManager.class, "instance");
        RemoteDeviceManager.getInstance(this);
        TitleManager.getInstance(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { screens.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { screens.remove(activity); }
        });
        try {
            super.onCreate();
        } finally {
            System.clearProperty(CSX_METADATA_URL_SETTING);
            if (!keyGiven) {
                System.clearProperty(CSX_API_KEY_SETTING);
            }
        }
    }

    @Override
    public synchronized DeviceConnectionManager getConnectionHelper() {
        detection = true;
        return super.getConnectionHelper();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Marked as Activity.finish marks it; the screens' own finish (the launcher's ends the app)
        // is not run. Their fragment managers are marked destroyed, as the app leaving them for
        // good has them: a check a screen started that ends after the test (the launcher's terms
        // check, its policy config answering late) then shows no dialog there. Else that dialog,
        // never dismissed, sits in the queue of the launch dialogs and holds back the next test's
        // dialogs of a lower rank (its promotion dialog behind the terms).
        try {
            Field finished = Activity.class.getDeclaredField("mFinished");
            Field destroyed = FragmentManager.class.getDeclaredField("mDestroyed");
            finished.setAccessible(true);
            destroyed.setAccessible(true);
            for (Activity screen : screens) {
                finished.setBoolean(screen, true);
                if (screen instanceof FragmentActivity) {
                    destroyed.setBoolean(((FragmentActivity) screen).getSupportFragmentManager(), true);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SyncManager.INSTANCE = null;
        UpdateSequence.activeSequences.clear();
        RecordingSettings.instance = null;
        RecordingUpdateManager.instance = null;
        QueuedDialogFragment.queue.clear();
        // The timer lists' edit mode is one for the process (a static): a test that ended in it
        // (its delete not done) left the next test's timer list in it, which then never loads.
        DeviceListBaseFragment.editMode = false;
        FullRemoteBaseFragment.layoutCache.clear();
        if (detection) {
            ConnectionServiceKiller.getInstance().kill();
            getConnectionHelper().assistant.upnpObserver.stop();
            try {
                Field instance = SingleDeviceDiscoveryTask.class.getDeclaredField("instance");
                Field executor = SingleDeviceDiscoveryTask.class.getDeclaredField("executor");
                instance.setAccessible(true);
                executor.setAccessible(true);
                ExecutorService search = (ExecutorService) executor.get(instance.get(null));
                if (search != null) {
                    // (a search not yet begun is cancelled: nothing waits for it any more)
                    for (Runnable waiting : search.shutdownNow()) {
                        ((Future<?>) waiting).cancel(true);
                    }
                    search.awaitTermination(5, TimeUnit.SECONDS);
                }
                instance.set(null, new SingleDeviceDiscoveryTask());
                // The screens' connection sequences wait for these searches on threads of their
                // own and post the outcome to the main looper: it is posted now, and dropped with
                // this test's queue. Else it runs in the next test's set-up, before that test's
                // app exists, and the error dialog of a failure fails it there.
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    for (StackTraceElement frame : thread.getValue()) {
                        if (frame.getClassName().startsWith(ConnectionDialogs.class.getName())) {
                            thread.getKey().join(5000);
                            break;
                        }
                    }
                }
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The recorders' device manager keeps the context it was first made with: the next test's
        // app makes its own.
        drop(RemoteDeviceManager.class, "instance");
        // The title manager, one a process, keeps the app that first made it and a title syncer a
        // device uuid (every test's recorder has the stand-in's): the next test's app gets its own.
        // Else a sync left unfinished (its client's answer posted to the main looper after the
        // test's end, and dropped with its queue) stays pending for good, each later sync of the
        // uuid waits on it, and the recording list, which loads when the update's sync ends, never
        // loads.
        drop(TitleManager.class, "instance");
        // The LocalBroadcastManager is one a process: the next test's app gets its own, as a new
        // process would (else its receivers are handed this app as their context).
        drop(LocalBroadcastManager.class, "mInstance");
    }

    /** Empties the static field that holds a process-wide object, as a new process has it. */
    private static void drop(Class<?> owner, String field) {
        try {
            Field instance = owner.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
