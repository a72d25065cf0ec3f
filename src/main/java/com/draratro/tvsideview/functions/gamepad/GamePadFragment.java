/*
 * Hosts an on-screen gamepad that controls a remote device over a network connection. onCreate
 * reads the address, port, name and device id from the fragment arguments and builds a
 * GamePadController, and onCreateView stacks a GamePadView, wired to that controller and to a
 * touch listener, under a centred label that shows the device name. Each onResume writes the
 * stored mode, vibration and key-code preferences into the view and then connects the controller,
 * and onPause disconnects it and pauses the view, so the connection is held only while the
 * fragment is resumed. The options menu opens SettingsDialog, whose close listener holds this
 * fragment.
 */
package com.draratro.tvsideview.functions.gamepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.MainActivity;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.common.util.ViewUtil;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ToastUtil;

public class GamePadFragment extends Fragment {

    /**
     * Argument keys read in onCreate; the caller must store the port as an int, and the other
     * three values as strings.
     */
    public static final String EXTRA_IP_ADDRESS = "gamepad_INTENT_EXTRA_KEY_IP_ADDRESS";

    public static final String EXTRA_RDIS_PORT = "gamepad_INTENT_EXTRA_KEY_RDIS_PORT";

    public static final String EXTRA_NAME = "gamepad_INTENT_EXTRA_KEY_NAME";

    public static final String EXTRA_DEVICE_ID = "gamepad_INTENT_EXTRA_KEY_DEVICE_ID";

    private static final String LOG_TAG = "GAMEPAD";

    private static final String MEDIA_REMOTE_NAME = "MediaRemote";

    private static final String RDIS_GAMEPAD_CLASS = "com.draratro.rdis.gamepad.GamePad";

    /**
     * Slot indices for GamePadView.setKeyCode: 0 to 3 are the directions and 4 to 7 are buttons A
     * to D, all of which applyControllerSettings fills.
     */
    private static final int BUTTON_LEFT_INDEX = 0;

    private static final int BUTTON_UP_INDEX = 1;

    private static final int BUTTON_RIGHT_INDEX = 2;

    private static final int BUTTON_DOWN_INDEX = 3;

    private static final int BUTTON_A_INDEX = 4;

    private static final int BUTTON_B_INDEX = 5;

    private static final int BUTTON_C_INDEX = 6;

    private static final int BUTTON_D_INDEX = 7;

    private static final int BUTTON_EXTRA_INDEX = 8;

    private static final String USER_COLOR_KEY = "usercolor";

    private static final String KEY_FIELD = "key";

    private static final String CODE_FIELD = "code";

    private static final String ANALOG_FIELD = "analog";

    private static final String ERROR_FIELD = "error";

    private static final String TOAST_FIELD = "toast";

    private static final int TOAST_DELAY_MS = 3000;

    TextView nameLabel;

    String ipAddress;

    int rdisPort;

    String deviceName;

    String deviceId;

    GamePadController controller;

    /**
     * Owned by this fragment: created in onCreateView and recycled both before it is replaced and
     * in onDestroyView.
     */
    Bitmap backgroundBitmap = null;

    Handler handler;

    GamePadView gamePadView;

    boolean resumed = false;

    /**
     * When true, the next applyControllerSettings call skips resetState on the view; every call
     * clears the flag again.
     */
    boolean needsSync = false;

    /**
     * Cleared in onCreate and again before each connect attempt in onResume.
     */
    boolean connectionFailed = false;

    public static final String MAIN_TAG = "gamepad_main";

    /**
     * True unless the application reports a tablet; it decides whether the name label is scaled,
     * and it is passed to both the controller and the view.
     */
    private boolean phoneLayout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DevLog.debug(LOG_TAG, "FRAGMENT::onCreate:  ");
        super.onCreate(savedInstanceState);

        // Must be set before the controller is built below, because the constructor receives its
        // value.
        phoneLayout = isPhoneLayout(getActivity());

        setHasOptionsMenu(true);
        needsSync = false;
        connectionFailed = false;

        // With no arguments this stays null, and onResume then never tries to connect.
        ipAddress = null;

        Bundle args = this.getArguments();
        if (args != null) {
            ipAddress = args.getString(EXTRA_IP_ADDRESS);
            // Bundle.getInt returns 0 when the key is absent.
            rdisPort = args.getInt(EXTRA_RDIS_PORT);
            deviceName = args.getString(EXTRA_NAME);
            deviceId = args.getString(EXTRA_DEVICE_ID);
            DevLog.debug(LOG_TAG, "    mUserIpAddress = " + ipAddress);
            DevLog.debug(LOG_TAG, "    mUserPort = " + rdisPort);
            DevLog.debug(LOG_TAG, "    mName = " + deviceName);
            DevLog.debug(LOG_TAG, "    mDeviceId = " + deviceId);
        }

        // One controller is created per fragment instance, so it outlives view re-creation; the
        // callback keeps a reference to this fragment.
        controller = new GamePadController(getActivity(), deviceName, new GamePadCallback(this),phoneLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DevLog.debug(LOG_TAG, "FRAGMENT::onCreateView:  ");
        FrameLayout root = new FrameLayout(getActivity());

        // These defaults (analog off, vibration on) match the ones applyControllerSettings uses,
        // so the first layout and the first resume agree.
        boolean isAnalog = GamePadPreferences.getBoolean(getActivity(), GamePadSetting.ANALOG_MODE, false);
        boolean isVibration = GamePadPreferences.getBoolean(getActivity(), GamePadSetting.VIBRARTION, true);

        // OutOfMemoryError from building the view or the bitmaps is caught here; the user sees a
        // dialog and the partly filled root is still returned, and handler may be left unset.
        try {
            gamePadView = new GamePadView(getActivity(), isAnalog, isVibration, true, phoneLayout);

            if (gamePadView != null) {
                gamePadView.setController(controller);
                gamePadView.setOnTouchListener(new GamePadTouchListener(this));
                root.addView(gamePadView);
            }

            LinearLayout vertical = new LinearLayout(getActivity());
            vertical.setOrientation(LinearLayout.VERTICAL);

            nameLabel = new TextView(getActivity());

            // Read only the size of the background image
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.gamepad_textbox_bg, opt);


            // The label takes the raw pixel size of the background image, so the text box and its
            // image line up; on tablets it is scaled below.
            int w = opt.outWidth;
            int h = opt.outHeight;

            // Frees a bitmap left over from an earlier view before a new one replaces it.
            if(backgroundBitmap != null){
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }

            backgroundBitmap = TextBoxBitmapFactory.create(getResources(), Color.WHITE, R.drawable.gamepad_textbox_bg, R.drawable.gamepad_textbox_bg_color);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
            ViewUtil.setBackground(nameLabel, bitmapDrawable);
            nameLabel.setGravity(Gravity.CENTER);
            nameLabel.setHorizontallyScrolling(true);
            nameLabel.setEllipsize(TextUtils.TruncateAt.END);
            nameLabel.setMaxLines(1);
            // Padding is 15 px on the left and right and 12 px at the bottom, in raw pixels rather
            // than dp.
            nameLabel.setPadding(15,0,15,12);
            nameLabel.setTextColor(Color.WHITE);

            if (deviceName != null){
                nameLabel.setText(deviceName);
            }

            // Tablet example: on a 1280x800 display the factor is min(1.6, 1.67) = 1.6, so a
            // 200x60 image gives a 320x96 label; phones keep the raw size.
            if(!phoneLayout){
                float sc = getScaleFactor();
                w = (int)( w * sc);
                h = (int)( h * sc);
            }
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(w, h);
            params2.gravity = Gravity.CENTER_HORIZONTAL;
            nameLabel.setLayoutParams(params2);
            vertical.addView(nameLabel);
            root.addView(vertical);
            // Created last, so it exists only when every step above succeeded.
            handler = new GamePadHandler(this);

        } catch (OutOfMemoryError e) {
            DevLog.printStackTrace(e);
            MainActivity.createOutOfMemoryDialog(getActivity()).show();
        }

        return root;
    }

    // Scale relative to an 800x480 screen, never below 0.8
    private float getScaleFactor()
    {
    	final int WIDTH_PX = 800;
    	final int HEIGHT_PX = 480;
    	float scale_w = 1.0f;
    	float scale_h = 1.0f;
    	getActivity();
    	WindowManager wM = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);



    	// The float cast avoids integer division, which would give 0 for any display narrower than
    	// 800 px.
    	scale_w = ((float)ViewUtil.getDisplayWidth(wM))/WIDTH_PX;
    	scale_h = ((float)ViewUtil.getDisplayHeight(wM))/HEIGHT_PX;

        final float MIN_SCALE = 0.8f;
    	// Taking the smaller ratio keeps the result within both dimensions; for example 640x480
    	// gives 0.8 and 1.0, so 0.8, and 480x320 gives 0.6, which is raised to 0.8.
    	float scale = (scale_w < scale_h) ? scale_w : scale_h;
    	if (scale <= MIN_SCALE){
    		scale = MIN_SCALE;
    	}

    	return scale;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DevLog.debug(LOG_TAG, "FRAGMENT::onDestroyView:  ");

        // Releases the bitmap and the view's resources together with the view hierarchy; the
        // controller is left alone because onPause has already disconnected it.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if (gamePadView != null) {
            gamePadView.stop();
            gamePadView.release();
        }
    }

    final void showToast(String message, int duration) {
        ToastUtil.showToast(getActivity(), message, duration);
    }

    @Override
    public void onResume() {
        DevLog.debug(LOG_TAG, "FRAGMENT::onResume:  ");
        resumed = true;
        // Preferences are reapplied on every resume, so values saved while the fragment was away
        // take effect before the connection opens.
        applyControllerSettings();
        super.onResume();

        // Connects only when arguments supplied an address, and clears the failure flag for each
        // new attempt.
        if (controller != null && ipAddress != null) {
            connectionFailed = false;
            controller.connect(getActivity(), ipAddress, rdisPort, MEDIA_REMOTE_NAME, RDIS_GAMEPAD_CLASS, deviceId);
        }
    }

    @Override
    public void onPause() {
        DevLog.debug(LOG_TAG, "FRAGMENT::onPause:  ");
        resumed = false;

        if (controller != null) {
            controller.disconnect();
        }

        if (gamePadView != null) {
            gamePadView.pause();
        }

        if (controller != null) {
            controller.disconnect();
        }

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gamepad_main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.gamepad_settings:
                showSettingsDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Any dialog already shown under the same tag is removed in the same transaction, so only one
     * settings dialog exists; adding the transaction to the back stack lets Back dismiss the
     * dialog by popping it.
     */
    void showSettingsDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(SettingsDialog.SETTINGS_DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        SettingsDialog dialog = new SettingsDialog();
        dialog.setListener(new SettingsDismissHandler(this));
        dialog.show(ft, SettingsDialog.SETTINGS_DIALOG_TAG);
    }

    @Override
    public void onDestroy() {
        DevLog.debug(LOG_TAG, "FRAGMENT::onDestroy:  ");
        super.onDestroy();
    }

    /**
     * Does nothing until onCreateView has built the view. Buttons A to D are read from the
     * *_ANALOG or *_DIGITAL preferences according to the mode, each with its own fallback; up,
     * down, left and right use the same keys and defaults in both modes.
     */
    final void applyControllerSettings() {
        if (gamePadView != null) {
            boolean isAnalog = GamePadPreferences.getBoolean(getActivity(), GamePadSetting.ANALOG_MODE, false);

            gamePadView.setAnalogMode(isAnalog);
            // Resets the view unless needsSync was set; because the flag is cleared just after,
            // one skip lasts for one call only.
            if (!needsSync) {
                gamePadView.resetState(true);
            }
            needsSync = false;

            boolean isVibration = GamePadPreferences.getBoolean(getActivity(), GamePadSetting.VIBRARTION, true);
            gamePadView.setVibrationEnabled(isVibration);

            if (isAnalog) {
                int keyA = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_A_ANALOG, 98989898);
                gamePadView.setKeyCode(BUTTON_A_INDEX, keyA);

                int keyB = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_B_ANALOG, KeyEvent.KEYCODE_BACK);
                gamePadView.setKeyCode(BUTTON_B_INDEX, keyB);

                int keyC = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_C_ANALOG, KeyEvent.KEYCODE_MENU);
                gamePadView.setKeyCode(BUTTON_C_INDEX, keyC);

                int keyD = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_D_ANALOG, KeyEvent.KEYCODE_HOME);
                gamePadView.setKeyCode(BUTTON_D_INDEX, keyD);

                int keyUp = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_UP, KeyEvent.KEYCODE_DPAD_UP);
                gamePadView.setKeyCode(BUTTON_UP_INDEX, keyUp);
            } else {
                int keyA = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_A_DIGITAL, KeyEvent.KEYCODE_DPAD_CENTER);
                gamePadView.setKeyCode(BUTTON_A_INDEX, keyA);

                int keyB = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_B_DIGITAL, KeyEvent.KEYCODE_BACK);
                gamePadView.setKeyCode(BUTTON_B_INDEX, keyB);

                int keyC = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_C_DIGITAL, KeyEvent.KEYCODE_MENU);
                gamePadView.setKeyCode(BUTTON_C_INDEX, keyC);

                int keyD = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_D_DIGITAL, KeyEvent.KEYCODE_HOME);
                gamePadView.setKeyCode(BUTTON_D_INDEX, keyD);

                int keyUp = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_UP, KeyEvent.KEYCODE_DPAD_UP);
                gamePadView.setKeyCode(BUTTON_UP_INDEX, keyUp);
            }

            int keyDown = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
            gamePadView.setKeyCode(BUTTON_DOWN_INDEX, keyDown);
            int keyLeft = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
            gamePadView.setKeyCode(BUTTON_LEFT_INDEX, keyLeft);
            int keyRight = GamePadPreferences.getInt(getActivity(), GamePadSetting.BUTTON_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
            gamePadView.setKeyCode(BUTTON_RIGHT_INDEX, keyRight);
        }
    }

    /**
     * Requires the application object to be a TvSideView; any other application class makes the
     * cast throw ClassCastException.
     */
    private boolean isPhoneLayout(Context context)
    {
        TvSideView appContext = (TvSideView) context.getApplicationContext();
        return !appContext.isTablet();
    }

}
