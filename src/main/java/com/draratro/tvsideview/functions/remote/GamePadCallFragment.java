/*
 * Remote-control tab that offers to open the game pad screen for the selected device. Its button's
 * click listener calls startGamePad. That method passes the selected device's address, port and
 * id, along with the app's device name, to GamePadActivity through intent extras.
 */
package com.draratro.tvsideview.functions.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.analytics.ActionLogPlacement;
import com.draratro.tvsideview.common.devicerecord.DeviceCategory;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.gamepad.GamePadActivity;
import com.draratro.tvsideview.phone.R;

@SuppressLint("ValidFragment")
public class GamePadCallFragment extends RemoteTabFragment {

    private final String TAG = GamePadCallFragment.class.getSimpleName();

    private Button gamePadButton;

    public GamePadCallFragment() {
        super();
    }

    /**
     * The context goes to the tab base class; startGamePad later casts it to Activity to reach the
     * application.
     */
    public GamePadCallFragment(final Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.verbose(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Logger.verbose(TAG, "onCreateView");

        final View view = inflater.inflate(R.layout.remote_game_pad_call_layout, null);

        final TextView messageTexView = (TextView)view.findViewById(R.id.message);
        messageTexView.setText(R.string.IDMR_TEXT_PRESS_OK_FOR_GAME_PAD);

        gamePadButton = (Button)view.findViewById(R.id.remote_game_pad_call_button);
        gamePadButton.setText(R.string.IDMR_TEXT_COMMON_OK_STRING);
        // GamePadClickListener gets this fragment so that a click can call startGamePad.
        gamePadButton.setOnClickListener(new GamePadClickListener(this));

        return view;
    }

    /**
     * start GamePadActivity.
     */
    final void startGamePad() {
        sendActionLog();
        final Intent intent = new Intent(context, GamePadActivity.class);

        final DeviceRecord record = SelectedDeviceManager.getInstance(context).getSelectedDeviceRecord();
        if (record == null) {
            Logger.debug(TAG, "mSelectedDeviceRecord is Null");
        } else {
            final String deviceId = SelectedDeviceManager.getInstance(context).getDeviceId();
            final TvSideView tvSideView = (TvSideView)((Activity)context).getApplication();
            final String name = tvSideView.getAppSettings().getDeviceName();

            intent.putExtra("gamepad_INTENT_EXTRA_KEY_IP_ADDRESS", record.getIpAddress());
            intent.putExtra("gamepad_INTENT_EXTRA_KEY_NAME", name);
            intent.putExtra("gamepad_INTENT_EXTRA_KEY_DEVICE_ID", deviceId);
            intent.putExtra("gamepad_INTENT_EXTRA_KEY_RDIS_PORT", Integer.parseInt(record.getRdisPort()));

            context.startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.verbose(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.verbose(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose(TAG, "onDestroy");
        // The button reference is dropped when the fragment is destroyed.
        gamePadButton = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.verbose(TAG, "onDestroyView");
    }

    @Override
    public RemoteTabType getTabType() {
        return RemoteTabType.GAMEPAD;
    }

    @Override
    public ActionLogPlacement getActionLogPlacement() {
        return ActionLogPlacement.TOOLBAR_REMOTE_GAMEPAD_RDIS;
    }

    @Override
    protected int getHeaderIconResId() {
        return R.drawable.ic_remote_headergamecontroller;
    }

    /**
     * True only when a record is given and its model's category equals DeviceCategory.BTV; a null
     * record gives false. Calling equals on the constant means a null category also gives false.
     */
    static boolean isBtvDevice(final DeviceRecord record) {
        final boolean chk = (record != null && DeviceCategory.BTV.equals(record.getModel().getCategory()));
        return chk;
    }

}
