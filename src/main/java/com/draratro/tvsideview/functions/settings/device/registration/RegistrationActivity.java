/*
 * Hosts the device registration flow as a series of scenes, each a fragment that switchScene
 * places in one container. onCreate takes the selected device from SelectedDeviceHolder. If the
 * device is already registered for remote clients, it jumps straight to a completion scene;
 * otherwise it picks the first scene from the device's client type. Fragments read the shared
 * deviceRecord and irccClient through the getters and move the flow on with the showScene methods.
 * The activity result starts at 16384 and becomes 20480, with the device UUID, once
 * setDeviceResult is called.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.epg.EpgPreferences;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.settings.device.SelectedDeviceHolder;
import com.draratro.tvsideview.util.RecordingPermissionUtil;

import java.util.Objects;

public class RegistrationActivity extends ToolbarActivity {

    public static final String TAG = RegistrationActivity.class.getSimpleName();

    public enum AnimDirection {
        LeftToRight,
        RightToLeft
    }

    public enum RegistSceneType {
        RecorderInitial,
        GeneralComplete,
        NonRecorderInitial,
        NonRecorderPin,
        WolSetting,
        PostRegistration,
        RemoteRegistration
    }

    /**
     * Set in onCreate; createSceneArgs and setDeviceResult read its UUID.
     */
    public DeviceRecord deviceRecord;

    /**
     * currentScene keeps switchScene from re-showing the same scene; previousScene keeps the one
     * it replaced.
     */
    public RegistSceneType previousScene;

    public RegistSceneType currentScene;

    public IrccController irccClient;

    @Override
    public void onBackPressed() {
        performBackPressed();
    }

    /**
     * Single path to the default back handling, used by onBackPressed and by the API 33 callback
     * through finishFromBack.
     */
    private void performBackPressed() {
        super.onBackPressed();
    }

    /**
     * Carries the device UUID under settings_device_uuid, the same key setDeviceResult uses.
     */
    public final Bundle createSceneArgs() {
        Bundle args = new Bundle();
        args.putString("settings_device_uuid", deviceRecord.getUuid());
        return args;
    }

    public DeviceRecord getDeviceRecord() {
        return deviceRecord;
    }

    public IrccController getIrccClient() {
        return irccClient;
    }

    /**
     * Scalar devices get PostRegistration; all other types get GeneralComplete with the UUID.
     */
    public final void showCompletionScene(DeviceRecord record) {
        switch (record.getClientType()) {
            case DEDICATED_SCALAR: {
                showSceneBackward(RegistSceneType.PostRegistration);
                break;
            }
            case DEDICATED_UNR:
            default: {
                showSceneBackwardWithArgs(RegistSceneType.GeneralComplete, createSceneArgs());
                break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default result until a device is recorded; setDeviceResult replaces it.
        setResult(16384);

        setContentView(R.layout.share_empty_container);

        initToolbarAndTabs();

        setTitle(R.string.registration_activity_title);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        deviceRecord = SelectedDeviceHolder.getSelected();

        // Without a selected device the activity closes before any scene is shown.
        if (deviceRecord == null) {
            finish();
            return;
        }

        // The device is already registered, so the UUID is recorded as the result and the flow
        // skips to the completion scene.
        if (((TvSideView) getApplication()).getRemoteClientManager().isRegistered(deviceRecord.getUuid())) {
            setDeviceResult(deviceRecord.getUuid());
            showCompletionScene(deviceRecord);
            return;
        }

        // DEDICATED_XSRS opens the recorder flow, scalar and UNR devices open the non-recorder
        // flow, and any other type closes the activity.
        switch (deviceRecord.getClientType()) {
            case DEDICATED_XSRS: {
                showSceneBackward(RegistSceneType.RecorderInitial);
                break;
            }
            case DEDICATED_SCALAR:
            case DEDICATED_UNR: {
                showSceneBackward(RegistSceneType.NonRecorderInitial);
                break;
            }
            default: {
                finish();
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, and the event is still passed to super, whose return
        // value is used.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Example: with currentScene NonRecorderInitial, a call for NonRecorderPin sets previousScene
     * to NonRecorderInitial, creates a NonRecorderPinFragment with args (possibly null), and
     * replaces the container content using the chosen slide animation.
     */
    public void switchScene(RegistSceneType switchTarget, Bundle args, AnimDirection dir) {
        Objects.toString(switchTarget);

        // Repeating the current scene is ignored, so no fragment is rebuilt.
        if (switchTarget == currentScene) {
            return;
        }

        previousScene = currentScene;
        currentScene = switchTarget;

        Fragment nextFragment = null;

        switch (currentScene) {
            case PostRegistration: {
                nextFragment = new RegistrationFragment2();
                break;
            }
            case GeneralComplete: {
                nextFragment = new RegistrationInfoFragment();
                break;
            }
            case WolSetting: {
                nextFragment = new UnregisterFragment();
                break;
            }
            case RemoteRegistration: {
                nextFragment = new RemoteConnectFragment();
                break;
            }
            case RecorderInitial: {
                nextFragment = new DeviceRegistrationFragment();
                break;
            }
            case NonRecorderInitial: {
                nextFragment = new RegistrationFragment();
                break;
            }
            case NonRecorderPin: {
                nextFragment = new NonRecorderPinFragment();
                break;
            }
            default: {
                return;
            }
        }

        nextFragment.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (dir) {
            case LeftToRight: {
                ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
            case RightToLeft: {
                ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
                break;
            }
        }

        // replace removes whatever fragment held the container; commitAllowingStateLoss lets the
        // switch run even after state was saved, but such a change may not be restored.
        ft.replace(R.id.empty_container, nextFragment);
        ft.commitAllowingStateLoss();
        return;
    }

    /**
     * The forward variants slide with the push_left animations and the backward ones with
     * push_right; the variants without args pass null arguments.
     */
    public void showSceneForward(RegistSceneType nextScene) {
        switchScene(nextScene, null, AnimDirection.LeftToRight);
    }

    public void showSceneForwardWithArgs(RegistSceneType nextScene, Bundle args) {
        switchScene(nextScene, args, AnimDirection.LeftToRight);
    }

    public void showSceneBackward(RegistSceneType nextScene) {
        switchScene(nextScene, null, AnimDirection.RightToLeft);
    }

    public void showSceneBackwardWithArgs(RegistSceneType targetScene, Bundle args) {
        switchScene(targetScene, args, AnimDirection.RightToLeft);
    }

    public void setDeviceRecord(final DeviceRecord deviceRecord) {
        this.deviceRecord = deviceRecord;
    }

    public void setIrccClient(final IrccController ircc) {
        this.irccClient = ircc;
    }

    /**
     * Result code 20480, with the UUID under settings_device_uuid.
     */
    public void setDeviceResult(final String uuid) {
        Intent data = new Intent();
        data.putExtra("settings_device_uuid", uuid);
        this.setResult(20480, data);
    }

    @Override
    @TargetApi(33)
    public OnBackInvokedCallback getBackCallback() {
        // Unregisters itself before acting, so a later back gesture is not routed here again, then
        // runs the default back handling.
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                finishFromBack(RegistrationActivity.this);
            }
        };
    }

    /**
     * Static bridge that lets the callback reach the private performBackPressed.
     */
    public static void finishFromBack(RegistrationActivity act) {
        act.performBackPressed();
    }

    /**
     * True while a device that can be reached from outside home has not been registered for
     * remote access yet.
     */
    public static boolean needsRemoteRegistration(Activity activity, DeviceRecord deviceData) {
        // The activity parameter is not read, and a null record gives false.
        return deviceData != null && deviceData.isTelepathySupported() && !deviceData.isRemotePlayRegistered();
    }

    /**
     * False when recording is unsupported for the device, or when the device's major type is
     * CORETV and the EPG country is not a Japan code; true otherwise.
     */
    public static boolean isRegistrationAllowed(Activity activity, DeviceRecord deviceData) {
        if (!RecordingPermissionUtil.isRecordingSupported(activity, deviceData)) {
            return false;
        }
        boolean isJPCountry = CountryChecks.isJapanCode(EpgPreferences.getCountry());
        if (MajorDeviceType.CORETV.equals(deviceData.getDeviceType().getMajorType()) &&
                !isJPCountry) {
            return false;
        }
        return true;
    }
}
