/*
 * Runs the Wi-Fi registration screen for the device record held by RegistrationDeviceHolder.
 * onCreate fills the shared fields inherited from DeviceRegistrationActivity: application,
 * connection manager, inflater, flipper and layout stack. setupRegistrationView then builds one
 * page whose message, image and controls depend on the record's registration type, and adds it to
 * the flipper. Each onResume either shows the register button for LEGACY or calls registerDevice
 * for the other types while no irccKeyClient exists. onPause cancels registration under that same
 * irccKeyClient condition, and onDestroy nulls the references.
 */
package com.draratro.tvsideview.functions.settings.device.legacy;

import android.app.Activity;
import android.app.Service;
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
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.phone.R;

import app.sideview.core.common.log.DebugLog;
import app.sideview.core.functions.settings.device.RegistrationDeviceHolder;
import app.sideview.core.functions.settings.device.legacy.RegisterClickListener;
import app.sideview.core.functions.settings.device.legacy.WifiRegistrationTouchListener;

import java.util.ArrayList;

public class WifiDeviceRegistrationActivity extends DeviceRegistrationActivity {

    public static final String TAG2 = WifiDeviceRegistrationActivity.class.getSimpleName();
    /**
     * Attached to the page button only when the registration type is LEGACY.
     */
    public final View.OnClickListener registerClickListener = new RegisterClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d(TAG2, "onCreate");

        super.onCreate(savedInstanceState);
        // Set first so that leaving before any later result is set reports cancellation.
        setResult(Activity.RESULT_CANCELED);

        // セットアップ
        tvSideView = (TvSideView) getApplication();
        setContentView(R.layout.add_registration_base);

        W();

        P().d(true);
        connectionManager = tvSideView.getConnectionManager();
        deviceRecord = RegistrationDeviceHolder.getDeviceRecord();
        layoutInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        viewFlipper = (ViewFlipper) findViewById(R.id.registration_viewflipper);
        layoutStack = new ArrayList<LayoutType>();
        // The stack starts with Connecting as its only entry.
        layoutStack.add(LayoutType.Connecting);

        // Stays null when no device record is held, and onResume then returns before doing
        // anything.
        registrationType = setupRegistrationView();

        RelativeLayout registLayout = (RelativeLayout) findViewById(R.id.add_registration_base_layout);
        registLayout.setOnTouchListener(new WifiRegistrationTouchListener(this));

    }

    private RegistrationType setupRegistrationView() {

        // With no record, no page is added and the caller gets null.
        if (deviceRecord == null) {
            return null;
        }

        updateActionBarTitle();

        RegistrationType registType = connectionManager.getRegistrationType(deviceRecord);
        DebugLog.log(TAG2, ">> RegisterType : " + registType);
        int resMsg = 0, resImg = 0;
        // PIN and AUTO_PARING share one message and image. A type with no case leaves both ids at
        // 0, which hides the text and image below.
        switch (registType) {
            case LEGACY:
                resMsg = R.string.IDMR_TEXT_IPHONE_NORMAL_REGISTRATION_MESSAGE_STRING;
                resImg = R.drawable.illust_popover_registration_normal;
                break;
            case PIN:
            case AUTO_PARING:
                resMsg = R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING;
                resImg = R.drawable.illust_popover_registration_pin;
                break;
            case DIRECT:
                resMsg = R.string.IDMR_TEXT_SETTINGS_DIRECT_REGISTRATION_MESSAGE_STRING;
                resImg = R.drawable.illust_popover_registration_direct;
                break;
        }

        // View全体をインフレートさせる
        RelativeLayout registLayout = (RelativeLayout) layoutInflater.inflate(R.layout.add_registration_base_layout, null);

        // 説明文を抜き出す
        TextView text = (TextView) registLayout.findViewById(R.id.add_registration_base_layout_message);
        // An id of 0 means no resource was chosen, so the view is hidden and not filled.
        if (resMsg == 0) {
            text.setVisibility(View.INVISIBLE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(resMsg);
        }

        // インジケータ画像を抜き出す
        ImageView img = (ImageView) registLayout.findViewById(R.id.add_registration_base_layout_image);
        if (resImg == 0) {
            img.setVisibility(View.INVISIBLE);
        } else {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(resImg);
        }

        // 登録ボタンを抜き出す
        if (cancelButton == null) {
            // Looked up only while the field is still null; once set, the field keeps that earlier
            // reference and is not replaced by this page's view.
            cancelButton = (Button) registLayout.findViewById(R.id.add_registration_base_layout_button);
        }
        cancelButton.setText(R.string.IDMR_TEXT_SETTINGS_REGISTRATION_STRING);
        cancelButton.setVisibility(View.INVISIBLE);

        // プログレスバーを抜き出す
        if (progressBar == null) {
            progressBar = (ProgressBar) registLayout.findViewById(R.id.add_registration_base_layout_progressbar);
        }

        // Non-LEGACY types show the progress bar and keep the button hidden. LEGACY shows the
        // button wired to registerClickListener and waits for a tap.
        if (!RegistrationType.LEGACY.equals(registType)) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(registerClickListener);
        }

        // Appended to the flipper without calling showNext.
        viewFlipper.addView(registLayout);

        return registType;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.d(TAG2, "onDestroy");

        // 参照解放
        tvSideView = null;
        deviceRecord = null;
        connectionManager = null;
        viewFlipper = null;
        pinInputView = null;
        cancelButton = null;
        progressBar = null;
        registrationType = null;
        pinInputTask = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.d(TAG2, "onPause");

        isVisible = false;
        isPaused = true;

        // Cancels only while no irccKeyClient exists; once one is present, a pause leaves
        // registration alone.
        if (irccKeyClient == null) {
            connectionManager.cancelRegistration();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.d(TAG2, "onResume : " + registrationType);

        isVisible = true;
        isPaused = false;
        if (deviceRecord == null) {
            DebugLog.log(TAG2, "DeviceRecord is null");
            return;
        }

        // After registration finishes, resuming never starts it again.
        if (registrationFinished) {
            return;
        }

        // 方式が選択されていない場合は何もしない
        if (registrationType == null) {
            DebugLog.log(TAG2, "CurrentType is null");
            return;
        }

        // LEGACY does not register on its own: the spinner is hidden and the button shown until
        // the user taps it.
        if (RegistrationType.LEGACY.equals(registrationType)) {
            progressBar.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            return;
        }

        // 未登録の場合のみ登録を開始
        if (!RegistrationType.LEGACY.equals(registrationType) && irccKeyClient == null) {
            registerDevice();
        }
    }

}
