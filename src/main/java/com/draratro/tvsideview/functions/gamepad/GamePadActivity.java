/*
 * Activity hosting GamePadFragment, the gamepad screen. onCreate reads the target's address, port,
 * name and device id from the launching intent, substitutes fixed fallback values when the intent
 * carries no extras, and passes them to the fragment as arguments under the same keys. The
 * fragment is tagged gamepad_main, and the options menu finds it by that tag to open its settings
 * dialog. The other lifecycle overrides only log and defer to the superclass.
 */
package com.draratro.tvsideview.functions.gamepad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.phone.R;

public class GamePadActivity extends BaseActivity {
    private static final String TAG = "GAMEPAD";
    /**
     * These keys name both the intent extras read here and the fragment arguments passed on.
     */
    public static final String EXTRA_IP_ADDRESS = "gamepad_INTENT_EXTRA_KEY_IP_ADDRESS";
    public static final String EXTRA_RDIS_PORT = "gamepad_INTENT_EXTRA_KEY_RDIS_PORT";
    public static final String EXTRA_NAME = "gamepad_INTENT_EXTRA_KEY_NAME";
    public static final String EXTRA_DEVICE_ID = "gamepad_INTENT_EXTRA_KEY_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "ACTIVITY::onCreate:  ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamepad_activity);
        String ip = null;
        String myName = null;
        int port = -1;
        boolean argsGood = false;
        String deviceId = null;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                ip = b.getString(EXTRA_IP_ADDRESS);
                port = b.getInt(EXTRA_RDIS_PORT);
                myName = b.getString(EXTRA_NAME);
                deviceId = b.getString(EXTRA_DEVICE_ID);
                // Set as soon as an extras bundle exists, even if some keys are absent; then
                // Bundle yields null for a missing string and 0 for a missing port.
                argsGood = true;
            }
        }
        // Fallbacks apply only when there is no intent or no extras bundle at all.
        if (!argsGood) {
            ip = new String("0.0.0.0");
            port = 9999;
            myName = new String("BTV");
            deviceId = new String("ACME");
        }
        Bundle args = new Bundle();
        args.putString(EXTRA_IP_ADDRESS, ip);
        args.putInt(EXTRA_RDIS_PORT, port);
        Logger.debug(TAG, "myName:" + myName);
        args.putString(EXTRA_NAME, myName);
        args.putString(EXTRA_DEVICE_ID, deviceId);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Any fragment already under this tag, such as one the fragment manager restored, is
        // removed in the same transaction so only the new one remains.
        Fragment frag = fm.findFragmentByTag("gamepad_main");
        if (frag != null) {
            fragmentTransaction.remove(frag);
        }
        GamePadFragment mainFragment = new GamePadFragment();
        mainFragment.setArguments(args);
        fragmentTransaction.add(R.id.gamepadpad_view, mainFragment, "gamepad_main");
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        Logger.verbose(TAG, "ACTIVITY::onDestroy:  ");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.verbose(TAG, "ACTIVITY::onPause:  ");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.verbose(TAG, "ACTIVITY::onResume:  ");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Logger.verbose(TAG, "ACTIVITY::onStart:  ");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.verbose(TAG, "ACTIVITY::onStop:  ");
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        // Both menu resources are inflated into the same menu, so items from both appear together.
        menuInflater.inflate(R.menu.gamepad_main_menu, menu);
        menuInflater.inflate(R.menu.gamepad_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.gamepad_functions:
                finish();
                break;
            case R.id.gamepad_settings:
                Fragment frag = getSupportFragmentManager().findFragmentByTag("gamepad_main");
                // The type check guards the cast; if no GamePadFragment is found the item is still
                // reported as handled.
                if (frag != null && (frag instanceof GamePadFragment)) {
                    ((GamePadFragment) frag).showSettingsDialog();
                }
                break;
            default:
                // Items not listed here go to the base activity, which decides the return value.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
