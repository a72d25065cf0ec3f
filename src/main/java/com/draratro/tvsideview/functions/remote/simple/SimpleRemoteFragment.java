/*
 * Builds the simple remote screen: the layout is chosen from the current device record, and two
 * flickable views route touches to seven buttons. Each flickable hit-tests a touch's raw screen
 * position against the buttons, pressing the one beneath on touch down and passing the event to it
 * on tap. A flick up on the upper view sends the DUX key, and a flick down on the lower one the
 * ActionMenu key, through the IRCC client when it supports them; otherwise the flick counts as a
 * tap. The client is fetched only for dedicated-scalar devices in onCreate, and onDestroy releases
 * the zone and drops every view and listener.
 */
package com.draratro.tvsideview.functions.remote.simple;

import app.remote.RemoteLayoutResolver;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.functions.remote.FlickableView;
import com.draratro.tvsideview.functions.remote.RemoteButton;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.functions.remote.RemoteScreenFragment;
import com.draratro.tvsideview.functions.remote.RemoteTabLayout;

import res.R;

@SuppressLint("ValidFragment")
public class SimpleRemoteFragment extends RemoteScreenFragment {
    public static final String TAG = "e";

    public static final String DUX_KEY = "DUX";
    public static final String ACTION_MENU_KEY = "ActionMenu";

    public FlickableView upFlickable;
    public FlickableView downFlickable;
    public RemoteButton buttonOne;
    public RemoteButton buttonTwo;
    public RemoteButton buttonThree;
    public RemoteButton buttonFour;
    public RemoteButton buttonFive;
    public RemoteButton buttonSix;
    public RemoteButton buttonSeven;
    public SimpleOperationZone zone;
    /**
     * Set only for DEDICATED_SCALAR devices; while null, every flick falls back to tap handling.
     */
    public IrccController ircClient;
    /**
     * True when RemoteLayoutResolver.isCoreTvV3Plus accepts the device; only then does a sent
     * flick key also trigger the zone's onFiveWayCancelled trail.
     */
    public boolean dedicatedDevice;

    public SimpleRemoteFragment() {

    }

    @Override
    public int getTabIndex() {
        return R.drawable.simple_remote_fragment_drawable1;
    }

    @Override
    public ScreenID getScreenId() {
        return ScreenID.REMOTE_SIMPLE;
    }

    @Override
    public RemoteTabLayout.TabType getTabType() {
        return RemoteTabLayout.TabType.SIMPLE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips the lookup if a client is already held; when the device record is missing, both
        // fields keep their defaults.
        if (ircClient == null) {
            RemoteManager remoteManager = RemoteManager.getRemoteManager(getActivity());

            DeviceRecord mDevice = remoteManager.getDeviceRecord();
            if (mDevice != null && mDevice.getClientType() == ClientType.DEDICATED_SCALAR) {
                ircClient = remoteManager.getRemoteClient();
                dedicatedDevice = RemoteLayoutResolver.isCoreTvV3Plus(mDevice);
            }
        }
        logScreenEvent(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The layout varies per device, so the button and flickable lookups are null-checked
        // wherever they are used.
        View view = inflater.inflate(getLayoutResId(), null);

        zone = (SimpleOperationZone) view.findViewById(R.id.simple_zone);

        buttonOne = (RemoteButton) view.findViewById(R.id.btn_key_one);
        buttonTwo = (RemoteButton) view.findViewById(R.id.btn_key_two);
        buttonThree = (RemoteButton) view.findViewById(R.id.btn_key_three);
        buttonFour = (RemoteButton) view.findViewById(R.id.btn_key_four);
        buttonFive = (RemoteButton) view.findViewById(R.id.btn_key_five);
        buttonSix = (RemoteButton) view.findViewById(R.id.btn_key_six);
        buttonSeven = (RemoteButton) view.findViewById(R.id.btn_key_seven);

        upFlickable = (FlickableView) view.findViewById(R.id.simple_flickable_up);
        if (upFlickable != null) {
            upFlickable.setFlickListener(new FlickableView.FlickListener() {
                @Override
                public void onTouchDown(MotionEvent e) {
                    // Raw coordinates are screen-based, matching the getLocationOnScreen values
                    // isPointInView compares against.
                    RemoteButton button = findButton(e.getRawX(), e.getRawY());
                    if (button != null) {
                        // The button is shown pressed and receives the down event, so it reacts as
                        // though touched directly.
                        button.setPressed(true);
                        button.onTouch(button, e);
                    }
                }

                @Override
                public void onFlickUp(MotionEvent e) {
                    // With no client, or a device that lacks DUX, the flick is handled exactly
                    // like a tap on the button under the finger.
                    if (ircClient == null || !ircClient.isCommandSupported(DUX_KEY)) {
                        onTap(e);
                        return;
                    }

                    // Touch down may have pressed a button, and no tap will release it on this
                    // path, so all pressed states are cleared before the key is sent.
                    resetPressedState();
                    ircClient.sendKey(DUX_KEY, Control.HIT, 1);
                    if (dedicatedDevice) {
                        // On dedicated devices the zone draws its upward secondary locus animation
                        // after the key is sent.
                        zone.onFiveWayCancelled(FiveWayConfig.FiveWay.UP);
                    }
                }

                @Override
                public void onFlickDown(MotionEvent e) {
                    onTap(e);
                }

                @Override
                public void onTap(MotionEvent e) {
                    // Clears every pressed flag first, so the button pressed on touch down is
                    // released even if the finger lifted elsewhere.
                    resetPressedState();
                    RemoteButton button = findButton(e.getRawX(), e.getRawY());
                    if (button != null) {
                        button.onTouch(button, e);
                    }
                }
            });
        }

        downFlickable = (FlickableView) view.findViewById(R.id.simple_flickable_down);
        if (downFlickable != null) {
            downFlickable.setFlickListener(new FlickableView.FlickListener() {
                @Override
                public void onTouchDown(MotionEvent e) {
                    RemoteButton button = findButton(e.getRawX(), e.getRawY());
                    if (button != null) {
                        button.setPressed(true);
                        button.onTouch(button, e);
                    }
                }

                @Override
                public void onTap(MotionEvent e) {
                    resetPressedState();
                    RemoteButton button = findButton(e.getRawX(), e.getRawY());
                    if (button != null) {
                        button.onTouch(button, e);
                    }
                }

                @Override
                public void onFlickUp(MotionEvent e) {
                    onTap(e);
                }

                @Override
                public void onFlickDown(MotionEvent e) {
                    // Mirror of the upper view's flick up: ActionMenu is sent only when a client
                    // supports it, otherwise the flick is a tap.
                    if (ircClient == null || !ircClient.isCommandSupported(ACTION_MENU_KEY)) {
                        onTap(e);
                        return;
                    }

                    resetPressedState();
                    ircClient.sendKey(ACTION_MENU_KEY, Control.HIT, 1);
                    if (dedicatedDevice) {
                        zone.onFiveWayCancelled(FiveWayConfig.FiveWay.DOWN);
                    }

                }
            });
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the zone's locus view and images before dropping it; super.onDestroy runs last,
        // after all references are cleared.
        if (zone != null) {
            zone.resetZone();
            zone = null;
        }
        buttonOne = null;
        buttonTwo = null;
        buttonThree = null;
        buttonFour = null;
        buttonFive = null;
        buttonSix = null;
        buttonSeven = null;
        if (upFlickable != null) {
            // The listeners are detached before the views are dropped, since as anonymous inner
            // classes they capture this fragment.
            upFlickable.setFlickListener(null);
            upFlickable = null;
        }

        if (downFlickable != null) {
            downFlickable.setFlickListener(null);
            downFlickable = null;
        }

        ircClient = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void resetPressedState() {

        if (buttonOne != null) {
            buttonOne.setPressed(false);
        }
        if (buttonTwo != null) {
            buttonTwo.setPressed(false);
        }
        if (buttonThree != null) {
            buttonThree.setPressed(false);
        }
        if (buttonFour != null) {
            buttonFour.setPressed(false);
        }
        if (buttonFive != null) {
            buttonFive.setPressed(false);
        }
        if (buttonSix != null) {
            buttonSix.setPressed(false);
        }
        if (buttonSeven != null) {
            buttonSeven.setPressed(false);
        }
    }

    public final RemoteButton findButton(float rawX, float rawY) {

        // Tests buttons in a fixed order from one to seven, so if bounds overlap the earliest
        // match wins; null when none contains the point.
        if (buttonOne != null && isPointInView(buttonOne, rawX, rawY)) {
            return buttonOne;
        } else if (buttonTwo != null && isPointInView(buttonTwo, rawX, rawY)) {
            return buttonTwo;
        } else if (buttonThree != null && isPointInView(buttonThree, rawX, rawY)) {
            return buttonThree;
        } else if (buttonFour != null && isPointInView(buttonFour, rawX, rawY)) {
            return buttonFour;
        } else if (buttonFive != null && isPointInView(buttonFive, rawX, rawY)) {
            return buttonFive;
        } else if (buttonSix != null && isPointInView(buttonSix, rawX, rawY)) {
            return buttonSix;
        } else if (buttonSeven != null && isPointInView(buttonSeven, rawX, rawY)) {
            return buttonSeven;
        }

        return null;
    }

    private int getLayoutResId() {
        // Without an attached activity simple_remote_fragment_t1 is the fallback; otherwise
        // RemoteLayoutResolver maps the device record to a layout.
        if (getActivity() == null) {
            return R.layout.simple_remote_fragment_t1;
        }
        RemoteManager manager = RemoteManager.getRemoteManager(getActivity());
        DeviceRecord device = manager.getDeviceRecord();
        return RemoteLayoutResolver.getRemoteLabelId(device);
    }

    public final boolean isPointInView(View v, float x, float y) {
        int[] position = new int[2];
        v.getLocationOnScreen(position);
        int left = position[0];
        int right = left + v.getWidth();
        int top = position[1];
        int bottom = top + v.getHeight();
        // Rect.contains includes the left and top edges but not the right and bottom: a 50x40 view
        // at (100, 200) contains (100, 200) but not (150, 210). The float coordinates are
        // truncated first, so 149.9 counts as 149.
        Rect rect = new Rect(left, top, right, bottom);
        return rect.contains((int) x, (int) y);
    }
}
