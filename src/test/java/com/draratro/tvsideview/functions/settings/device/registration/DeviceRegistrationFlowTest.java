package com.draratro.tvsideview.functions.settings.device.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.dialog.ProgressDialog2;
import app.dialog.RequestPermissionFragment;
import app.epg2.GuideFunctionTest;
import app.settings.SettingsFragment;
import app.settings.SettingsKeys;

import com.draratro.huey.dlna.DmsProvider;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceIdentity;
import com.draratro.tvsideview.common.connection.UpnpObserver;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.functions.settings.device.SelectedDeviceHolder;
import com.draratro.tvsideview.ui.sequence.SearchTelepathyDeviceSequence;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.squareup.picasso.PicassoProvider;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.BindException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.Supplier;

import com.draratro.telepathy.anytime.core.ShadowRemoteAccessEngine;
import com.draratro.tvsideview.common.crypto.ShadowNativeCipher;
import com.draratro.tvsideview.common.recorder.RecorderPairingTest;
import com.draratro.tvsideview.common.remoteaccess.ShadowSleepingSystemClock;

import standin.remoteaccess.RemoteAccessStandIn;
import standin.scalar.TvStandIn;

/**
 * Registering a TV: from the device settings, the TV found on the network is picked and registered
 * with the PIN it shows; a failed attempt reaches the registration screen, which says why.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationFlowTest {

    private final TvStandIn tv = new TvStandIn();

    /** The last dialog shown before the registration screen opened (e.g. the launcher's). */
    private Dialog shownBefore;

    @After
    public void tearDown() {
        RecorderPairingTest.leaveApp();
        tv.stop();
    }

    @Test
    public void aTvFoundOnTheNetworkIsRegisteredWithThePinItShows() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        NonRecorderPinFragment pin = pinSceneOfTheTvFound(app);
        RegistrationActivity registration = (RegistrationActivity) pin.getActivity();
        // The PIN the TV shows is typed in.
        pin.pinView.pinField.setText(tv.getPin());
        pin.pinView.okButton.performClick();
        await(() -> app.getRemoteClientManager().isRegistered(TvStandIn.UDN) ? Boolean.TRUE : null);

        assertTrue("not registered", app.getRemoteClientManager().isRegistered(TvStandIn.UDN));
        assertTrue(tv.isRegistered(app.getPreferences().getClientId()));
        DeviceDbAccessor db = DeviceDbAccessor.getInstance();
        db.executor.submit(() -> { }).get();
        // (beside the demo device that the app stored at its start)
        assertTrue(db.getRecords(DeviceDbAccessor.DeviceType.IP).stream().anyMatch(r -> TvStandIn.UDN.equals(r.getUuid())));
        assertEquals(20480, shadowOf(registration).getResultCode());
    }

    /** A PIN the TV does not show is refused: the screen says so and nothing is registered. */
    @Test
    public void aWrongPinIsRefusedAndNothingIsRegistered() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        NonRecorderPinFragment pin = pinSceneOfTheTvFound(app);
        RegistrationActivity registration = (RegistrationActivity) pin.getActivity();
        Dialog before = ShadowDialog.getLatestDialog();
        pin.pinView.pinField.setText("0000");
        pin.pinView.okButton.performClick();
        AlertDialog error = await(() -> ShadowDialog.getLatestDialog() != before ? (AlertDialog) ShadowDialog.getLatestDialog() : null);

        assertNotNull("no error shown", error);
        assertEquals(registration.getString(R.string.IDMR_TEXT_INVALID_PIN), shadowOf(error).getMessage().toString());
        assertFalse(app.getRemoteClientManager().isRegistered(TvStandIn.UDN));
        assertFalse(tv.isRegistered(app.getPreferences().getClientId()));
    }

    /**
     * A TV whose Wake-on-LAN is off: once registered, the registration screen asks to turn it on
     * (so the app can power the TV on); Yes turns it on at the TV and the screen goes on to the
     * registration's end.
     */
    @Test
    public void aTvRegisteredWithWakeOnLanOffIsAskedToTurnItOn() throws Exception {
        tv.offerWolMode(false);
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        NonRecorderPinFragment pin = pinSceneOfTheTvFound(app);
        RegistrationActivity registration = (RegistrationActivity) pin.getActivity();
        Dialog before = ShadowDialog.getLatestDialog();
        pin.pinView.pinField.setText(tv.getPin());
        pin.pinView.okButton.performClick();
        AlertDialog ask = await(() -> ShadowDialog.getLatestDialog() != before
                && registration.getSupportFragmentManager().findFragmentById(R.id.empty_container) instanceof UnregisterFragment
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull("not asked to turn Wake-on-LAN on", ask);

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RegistrationActivity.RegistSceneType end = await(() -> registration.currentScene
                == RegistrationActivity.RegistSceneType.GeneralComplete ? registration.currentScene : null);
        assertNotNull("registration not ended", end);
        assertTrue(tv.isWolEnabled());
    }

    /**
     * A BD recorder found on the network: picked from the list, the registration screen shows its
     * recorder scene (RecorderInitial), which registers it over XSRS and goes on to the
     * registration's end once the user cancels the remote access set-up it offers next. (The set-up
     * asks the recorder's API at port 64210 of its host, this machine, where another program's
     * recorder stand-in may be answering; then it searches for the recorder's remote access, a wait
     * the user leaves, and says it was not found.) A search that finds the recorder leaves it its
     * address: the set-up's first check, which may follow the end of the search the registration
     * started, reads it there.
     */
    @Test
    public void aRecorderFoundOnTheNetworkIsRegisteredInItsRecorderScene() throws Exception {
        tv.offerScheduledRecording();
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        RegistrationActivity registration = registrationOfTheDeviceFound(app);
        answerUntilItEnds(registration, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(RegistrationActivity.RegistSceneType.RecorderInitial, registration.previousScene);
        assertTrue("not registered", app.getRemoteClientManager().isRegistered(TvStandIn.UDN));
        assertEquals(ClientType.DEDICATED_XSRS, app.getRemoteClientManager().getRecord(TvStandIn.UDN).getClientType());
        assertEquals(20480, shadowOf(registration).getResultCode());
        DeviceRecord recorder = app.getRemoteClientManager().getRecord(TvStandIn.UDN);
        recorder.setTelepathyDeviceId("05010000-0000-0000-0000-0000000000a1"); // as the relay names it
        String[] found = new String[1];
        SearchTelepathyDeviceSequence.start(registration, recorder,
                (record, result) -> found[0] = result + " " + DeviceRecordUtils.getServerUrl(record), true);
        assertEquals("success 0.0.0.0", found[0]);
    }

    /**
     * The same recorder, with its API answering at its port (this stand-in's, or another start's on
     * this machine): its remote access set-up succeeds, and the recorder scene searches for its
     * remote access, a wait the user leaves; the scene's own progress (which the user cannot close)
     * goes with it, and the scene says it was not found.
     */
    @Test
    public void aRecordersRemoteAccessSearchClosesTheScenesProgress() throws Exception {
        tv.offerScheduledRecording();
        try {
            tv.listenAtApiPort();
        } catch (BindException e) {
            // another start on this machine answers there in its place
        }
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        RegistrationActivity registration = registrationOfTheDeviceFound(app);
        DeviceRegistrationFragment scene = await(() -> {
            Fragment shown = registration.getSupportFragmentManager().findFragmentById(R.id.empty_container);
            Dialog asked = ShadowDialog.getLatestDialog();
            if (asked instanceof ProgressDialog2 && asked.isShowing() && shadowOf(asked).isCancelable()
                    && app.getRemoteClientManager().isRegistered(TvStandIn.UDN)) {
                asked.cancel(); // the search's wait
            }
            return shown instanceof DeviceRegistrationFragment && ((DeviceRegistrationFragment) shown).messageDialog != null
                    && ((DeviceRegistrationFragment) shown).messageDialog.isShowing() ? (DeviceRegistrationFragment) shown : null;
        });

        assertNotNull("not found not said", scene);
        assertFalse("the scene's progress stays up", scene.progressDialog != null && scene.progressDialog.isShowing());
    }

    /**
     * A Japanese TV that takes remote access: once registered with its PIN, the registration screen
     * goes on to its remote registration (RemoteConnectFragment), which finds the TV through the
     * remote access engine and registers this phone with it there, and ends the registration.
     */
    @Test
    @Config(instrumentedPackages = {"com.draratro.telepathy", "com.draratro.tvsideview.common.crypto"}, shadows = {
            ShadowRemoteAccessEngine.Core.class, ShadowRemoteAccessEngine.Listener.class,
            ShadowRemoteAccessEngine.Containers.class, ShadowNativeCipher.class, ShadowSleepingSystemClock.class})
    public void aTvTakingRemoteAccessIsRegisteredForItAfterItsPin() throws Exception {
        tv.offerRemoteAccess();
        tv.setArea("JPN");
        tv.offerWolMode(true);
        tv.receive("tv:isdbt?trip=32736.32736.1024&srvName=Channel%201", "011", "Channel 1");
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        RemoteAccessStandIn.Device relayed = RemoteAccessStandIn.get().addDevice("05010000-0000-0000-0000-0000000000b1",
                "TV", "KJ", TvStandIn.UDN, "Telepathy:2.0");
        relayed.gcmRegistrationId = "tv-push-id";
        RecorderPairingTest.runRemoteAccessService(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NonRecorderPinFragment pin = pinSceneOfTheTvFound(app);
        RegistrationActivity registration = (RegistrationActivity) pin.getActivity();
        pin.pinView.pinField.setText(tv.getPin());
        pin.pinView.okButton.performClick();
        await(() -> app.getRemoteClientManager().isRegistered(TvStandIn.UDN) ? Boolean.TRUE : null);
        DeviceRecord record = app.getRemoteClientManager().getRecord(TvStandIn.UDN);
        // It asks whether to register this phone for remote access, and says when it is done: yes to both.
        AlertDialog done = answerUntilItEnds(registration, DialogInterface.BUTTON_POSITIVE);

        assertEquals(registration.getString(R.string.remote_registration_complete), shadowOf(done).getMessage().toString());
        assertEquals(RegistrationActivity.RegistSceneType.RemoteRegistration, registration.previousScene);
        assertTrue("not captured", relayed.captured);
        assertTrue(record.isRemoteRecRegistered());
        assertEquals("tv-push-id", record.getDecryptedGcmRegistrationId());
    }

    /**
     * A Japanese TV registered in Japan: the registration asks whether to set the guide's channels up
     * from the TV's; yes: its channel search runs, and the guide's channels are the metadata
     * service's that match those the TV receives, each with the TV's URI (a timer on one names it).
     */
    @Test
    public void aJapaneseTvsChannelSetUpGivesTheGuidesChannelsTheirUris() throws Exception {
        String nhk = "tv:isdbt?trip=32736.32736.1024&srvName=NHK%20General";
        tv.setArea("JPN");
        tv.offerWolMode(true);
        tv.receive(nhk, "011", "NHK General");
        TvSideView app = GuideFunctionTest.startIn("jp");
        NonRecorderPinFragment pin = pinSceneOfTheTvFound(app);
        RegistrationActivity registration = (RegistrationActivity) pin.getActivity();
        pin.pinView.pinField.setText(tv.getPin());
        pin.pinView.okButton.performClick();
        answerUntilItEnds(registration, DialogInterface.BUTTON_POSITIVE);

        EpgChannelList channels = new EpgChannelCache(app).getEpgChannelListFromDb();
        assertEquals(1, channels.size());
        assertEquals("jp1", channels.get(0).getChannelId());
        assertEquals(nhk, channels.get(0).getUri());
        assertTrue(channels.get(0).getFavorite());
    }

    /**
     * A TV that registers by auto pairing, on a phone with Bluetooth LE whose Bluetooth access is
     * not granted: the registration screen asks for it first, and its OK asks the system for
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
     */
    @Test
    public void anAutoPairingTvAsksForBluetoothAccessFirst() throws Exception {
        tv.setInterfaceVersion("3.0.0");
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        RegistrationActivity registration = registrationOfTheDeviceFound(app);

        RequestBluetoothPermissionDialog ask = await(() -> (RequestBluetoothPermissionDialog) registration
                .getSupportFragmentManager().findFragmentByTag(RegistrationFragment.PERMISSION_DIALOG_TAG));
        assertNotNull("Bluetooth access not asked", ask);
        AlertDialog dialog = (AlertDialog) ask.getDialog();
        assertEquals(registration.getString(R.string.msg_request_approvals_registration), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.PermissionsRequest asked = await(() -> shadowOf(registration).getLastRequestedPermission());
        assertNotNull("no permission asked", asked);
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
                Arrays.asList(asked.requestedPermissions));
    }

    /**
     * The same, with Bluetooth on, and the user allows the access: the app then looks for the
     * TV's Bluetooth advertisement (which carries its registration ID) before it registers, not
     * registering without the ID at once.
     */
    @Test
    public void anAutoPairingTvIsLookedForOverBluetoothOnceAccessIsGranted() throws Exception {
        tv.setInterfaceVersion("3.0.0");
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        RegistrationActivity registration = registrationOfTheDeviceFound(app);

        RequestBluetoothPermissionDialog ask = await(() -> (RequestBluetoothPermissionDialog) registration
                .getSupportFragmentManager().findFragmentByTag(RegistrationFragment.PERMISSION_DIALOG_TAG));
        assertNotNull("Bluetooth access not asked", ask);
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.PermissionsRequest asked = await(() -> shadowOf(registration).getLastRequestedPermission());
        assertNotNull("no permission asked", asked);
        // The user allows both.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        RequestPermissionFragment system = await(() -> {
            for (Fragment f : registration.getSupportFragmentManager().getFragments()) {
                if (f instanceof RequestPermissionFragment) {
                    return (RequestPermissionFragment) f;
                }
            }
            return null;
        });
        system.onRequestPermissionsResult(RequestPermissionFragment.REQUEST_CODE, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertNotNull("the TV is not looked for over Bluetooth", await(() ->
                shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().isEmpty() ? null : Boolean.TRUE));
    }

    /**
     * From Settings, Devices, the registration list: the TV discovery finds is picked, and the
     * registration screen comes to its PIN scene.
     */
    private NonRecorderPinFragment pinSceneOfTheTvFound(TvSideView app) throws Exception {
        // The TV asks for its PIN.
        return awaitPinScene(registrationOfTheDeviceFound(app));
    }

    /** From Settings, Devices, the registration list: the device discovery finds is picked. */
    private RegistrationActivity registrationOfTheDeviceFound(TvSideView app) throws Exception {
        // Discovery lists a TV it does not know only at a LAN or "this machine" address.
        tv.setAnnouncedHost("0.0.0.0");
        tv.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        if (WorkManagerImpl.getInstance() == null) { // started once for the process, as on a device
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        onWifi(app);

        // With no device registered, the Devices page of the settings offers registration.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        // (in a guide country it opens on top picks: the settings are opened from there)
        launcher.launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.launcher);
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_DEVICE);
        idle();
        settings.getView().findViewById(R.id.btn_unregistered_devices).performClick();
        SettingsDetailedActivity list = Robolectric.buildActivity(SettingsDetailedActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();

        // The device is listed once discovery finds it; picking it opens the registration screen.
        View card = await(() -> findCard(list.getWindow().getDecorView()));
        assertNotNull("device not listed", card);
        card.performClick();
        shownBefore = ShadowDialog.getLatestDialog();
        return Robolectric.buildActivity(RegistrationActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * The phone is on Wi-Fi, as at home: Wi-Fi is its active network, connected (Robolectric's is
     * mobile data), and its address names the interface searched, the stand-in's loopback.
     */
    public static void onWifi(TvSideView app) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities onWifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(onWifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), onWifi);
    }

    /** The registration screen's PIN scene, once the TV has asked for the PIN. */
    public static NonRecorderPinFragment awaitPinScene(RegistrationActivity registration) throws InterruptedException {
        NonRecorderPinFragment pin = await(() -> {
            Fragment shown = registration.getSupportFragmentManager().findFragmentById(R.id.empty_container);
            return shown instanceof NonRecorderPinFragment && shown.isResumed() ? (NonRecorderPinFragment) shown : null;
        });
        assertNotNull("no PIN asked", pin);
        return pin;
    }

    /** The card the device list shows for the stand-in TV. */
    public static View findCard(View view) {
        if (view.getTag() instanceof DeviceRecord && TvStandIn.UDN.equals(((DeviceRecord) view.getTag()).getUuid())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findCard(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each dialog shown since the registration screen opened is answered with its button which,
     * until the registration ends; the last dialog answered. (The screen's setup runs the main
     * looper: the registration may have shown its first dialog before this is called.) A user who
     * cancels (BUTTON_NEGATIVE) takes note of a message that has only OK, and once the device is
     * registered, leaves a wait that may be left (back).
     */
    private AlertDialog answerUntilItEnds(RegistrationActivity registration, int which) throws InterruptedException {
        Dialog[] answered = {shownBefore};
        TvSideView app = (TvSideView) registration.getApplication();
        RegistrationActivity.RegistSceneType end = await(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != answered[0] && shown instanceof AlertDialog && shown.isShowing()) {
                View button = shownButton((AlertDialog) shown, which);
                if (button == null && which == DialogInterface.BUTTON_NEGATIVE) {
                    button = shownButton((AlertDialog) shown, DialogInterface.BUTTON_POSITIVE);
                    if (button == null && shadowOf(shown).isCancelable() && app.getRemoteClientManager().isRegistered(TvStandIn.UDN)) {
                        answered[0] = shown;
                        shown.cancel();
                    }
                }
                if (button != null) {
                    answered[0] = shown;
                    button.performClick();
                }
            }
            return registration.currentScene == RegistrationActivity.RegistSceneType.GeneralComplete ? registration.currentScene : null;
        });
        assertNotNull("registration not ended", end);
        return (AlertDialog) answered[0];
    }

    /** The dialog's button which, if it shows one. */
    private static View shownButton(AlertDialog dialog, int which) {
        View button = dialog.getButton(which);
        return button != null && button.getVisibility() == View.VISIBLE ? button : null;
    }

    /** Runs the main looper until found gives a value (at most 15 s); the value or null. */
    public static <T> T await(Supplier<T> found) throws InterruptedException {
        T value = found.get();
        for (long end = System.currentTimeMillis() + 60000; value == null && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
            value = found.get();
        }
        return value;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeringOffWifiTellsTheUserTheWifiIsWeak() throws Exception {
        tv.start();
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The TV picked from the list, made from its description; the phone is not on Wi-Fi.
        DeviceDetectionAssistant detection = app.getConnectionHelper().assistant;
        DeviceIdentity found = UpnpObserver.createDevice(TvStandIn.UDN, "127.0.0.1", tv.location());
        DeviceRecord record = detection.createRecord(detection.parseDeviceDescription(found), ClientType.DEDICATED_SCALAR, null);
        SelectedDeviceHolder.setSelected(record);

        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        AlertDialog error = null;
        final long end = System.currentTimeMillis() + 60000;
        while (error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            error = (AlertDialog) ShadowDialog.getLatestDialog();
        }

        assertNotNull("no error shown", error);
        assertEquals(activity.getString(R.string.IDMR_TEXT_WIFI_IS_WEAK), shadowOf(error).getMessage().toString());
        assertFalse(app.getRemoteClientManager().isRegistered(record.getUuid()));
    }
}
