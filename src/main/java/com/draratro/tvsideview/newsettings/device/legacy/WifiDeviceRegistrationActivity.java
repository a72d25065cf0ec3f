/*
 * Shows the registration page for a device record taken from DeviceRecordHolder and drives
 * registration through the app's connection manager. onCreate prepares the inflater, the view
 * flipper and the page stack. getDeviceRecordStore then asks for the device's RegisterType, adds a
 * page that matches it, and returns the type, which is kept in deviceRecordStore. onResume either
 * waits for the user to tap Register (LEGACY) or calls registerDevice itself. onPause stops a
 * registration that is still running, and onDestroy drops the held references.
 */
package com.draratro.tvsideview.newsettings.device.legacy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.RegisterType;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.newsettings.device.DeviceRecordHolder;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;

public class WifiDeviceRegistrationActivity extends DeviceRegistrationActivity {
    private static final String TAG = WifiDeviceRegistrationActivity.class.getSimpleName();

    private final View.OnClickListener registerClickListener = new RegisterClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The result stays CANCELED unless something replaces it later, so leaving the screen
        // early reports a cancellation to the caller.
        setResult(RESULT_CANCELED);
        tvSideView = (TvSideView) getApplication();
        setContentView(R.layout.add_registration_base);

        connectionManager = tvSideView.getConnectionManager();
        deviceRecord = DeviceRecordHolder.getDeviceRecord();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewFlipper = (ViewFlipper) findViewById(R.id.registration_viewflipper);

        pageStack = new ArrayList<>();
        pageStack.add(RegistrationState.Connecting);

        animationProvider = new AnimationProvider(this);

        // This call must come after connectionManager, deviceRecord, layoutInflater and
        // viewFlipper are set above, because getDeviceRecordStore uses all four.
        deviceRecordStore = getDeviceRecordStore();

        View base = (RelativeLayout) findViewById(R.id.add_registration_base_layout);
        base.setOnTouchListener(new BaseLayoutTouchListener(this));
    }

    @Override
    protected RegisterType getDeviceRecordStore() {

        updateTitle();

        int explanationId = 0;
        // Each type picks an illustration and an explanation string. NOT_SUPPORTED leaves
        // registrationMode at its current value and uses no message. For example, PIN selects the
        // PIN illustration and the connect text, keeps the button hidden and shows the progress
        // bar.
        RegisterType type = connectionManager.getRegisterType(deviceRecord);
        Logger.debug(TAG, ">> RegisterType : " + type);
        switch (type) {
        case NOT_SUPPORTED:
            explanationId = 0;
            break;
        case LEGACY:
            registrationMode = R.drawable.illust_popover_registration_normal;
            explanationId = R.string.IDMR_TEXT_IPHONE_NORMAL_REGISTRATION_MESSAGE_STRING;
            break;
        case DIRECT:
            registrationMode = R.drawable.illust_popover_registration_direct;
            explanationId = R.string.IDMR_TEXT_SETTINGS_DIRECT_REGISTRATION_MESSAGE_STRING;
            break;
        case PIN:
            registrationMode = R.drawable.illust_popover_registration_pin;
            explanationId = R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING;
            break;
        case XSRS:
            registrationMode = R.drawable.illust_popover_registration_direct;
            explanationId = 0;
            break;
        }

        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.add_registration_base_layout, null);

        TextView message = (TextView) layout.findViewById(R.id.add_registration_base_layout_message);
        // XSRS hides both the message and the image. For other types an explanationId of 0 leaves
        // the text the layout already has.
        if (RegisterType.XSRS.equals(type)) {
            message.setVisibility(View.INVISIBLE);
        } else {
            message.setVisibility(View.VISIBLE);
            if (explanationId != 0) {
                message.setText(explanationId);
            }
        }

        ImageView modeImage = (ImageView) layout.findViewById(R.id.add_registration_base_layout_image);
        if (RegisterType.XSRS.equals(type)) {
            modeImage.setVisibility(View.INVISIBLE);
        } else {
            modeImage.setVisibility(View.VISIBLE);
            modeImage.setImageResource(registrationMode);
        }

        // The button and progress bar are looked up only while they are unset, so references that
        // already exist are reused.
        if (okButton == null) {
            okButton = (Button) layout.findViewById(R.id.add_registration_base_layout_button);
        }
        okButton.setText(R.string.IDMR_TEXT_SETTINGS_REGISTRATION_STRING);
        okButton.setVisibility(View.INVISIBLE);

        if (progressBar == null) {
            progressBar = (ProgressBar) layout.findViewById(R.id.add_registration_base_layout_progressbar);
        }
        // Only LEGACY waits for a tap on Register. Every other type shows the progress bar,
        // because onResume starts registration without any user input.
        if (RegisterType.LEGACY.equals(type)) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(registerClickListener);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        viewFlipper.addView(layout);

        return type;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");

        isResumed = true;
        isSyncing = false;

        // Nothing restarts once registration is complete. A non-null irccKeyClient also prevents a
        // second registerDevice call.
        if (!isComplete) {
            if (RegisterType.LEGACY.equals(deviceRecordStore)) {
                progressBar.setVisibility(View.INVISIBLE);
                okButton.setVisibility(View.VISIBLE);
            } else if (!RegisterType.LEGACY.equals(deviceRecordStore) && irccKeyClient == null) {
                registerDevice();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");

        isResumed = false;
        isSyncing = true;
        // stopRegistration is skipped once irccKeyClient is set, so pausing only interrupts a
        // registration that has not yet produced a client.
        if (irccKeyClient == null) {
            connectionManager.stopRegistration();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");

        // Clearing these fields leaves the destroyed activity holding no application, views,
        // manager or device record.
        tvSideView = null;
        deviceRecord = null;
        connectionManager = null;
        viewFlipper = null;
        pinInputView = null;
        okButton = null;
        progressBar = null;
        deviceRecordStore = null;

        registrationTask = null;
    }

}
