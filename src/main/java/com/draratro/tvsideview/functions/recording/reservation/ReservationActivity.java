/*
 * Hosts the reservation flow as fragment scenes swapped into R.id.main_layout. From the launch
 * intent it picks either the properties scene, for adding or modifying one reservation, or the
 * selection scene, for a batch. The scene type travels as an enum ordinal and is turned back into
 * a constant by indexing values(), and the reminder flag read in onCreate is passed on to every
 * properties fragment. Each scene goes onto the back stack, so Back and the OnBackInvokedCallback
 * both go back one scene until one remains, then close the activity.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.window.OnBackInvokedCallback;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.common.recording.timer.ReservationData;

public class ReservationActivity extends ToolbarActivity {

    /**
     * Constants are passed between components by ordinal, so reordering them changes what stored
     * or in-flight intents select.
     */
    public enum ReservationSceneType {
        Add,
        Modify,
        Select;

        public static ReservationSceneType [] getAll() {
            return new ReservationSceneType [] {
                    Add,
                    Modify,
                    Select
            };
        }
    }

    public static final String TAG = "ReservationActivity";

    /**
     * Set in onCreate from the launch intent and copied into each properties fragment's arguments,
     * so it must be read before any scene is shown.
     */
    public boolean fromRecordingReminder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reservation);

        initToolbarAndTabs();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent startIntent = getIntent();

        if (startIntent == null) {
            finish();
            return;
        }

        // A missing type extra falls back to Add; an ordinal outside 0 to 2 makes the values()
        // lookup throw ArrayIndexOutOfBoundsException.
        int scene = startIntent.getIntExtra(ReservationIntents.EXTRA_TYPE, ReservationSceneType.Add.ordinal());
        fromRecordingReminder = startIntent.getBooleanExtra(ReservationIntents.EXTRA_FROM_REMINDER, false);

        ReservationSceneType type = ReservationSceneType.values()[scene];
        // Add and Modify read the single reservation extra; only Select reads the batch extra, so
        // the other extra is ignored.
        if (type != ReservationSceneType.Select) {
            showScene(type, (ReservationData) startIntent.getSerializableExtra(ReservationIntents.EXTRA_DATA));
        } else {
            showSelectScene((ReservationSelectData) startIntent.getSerializableExtra(ReservationIntents.EXTRA_SELECT_DATA));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public OnBackInvokedCallback getBackCallback() {
        return new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                // Unregistered before handling, so this callback fires at most once per
                // registration.
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                handleBackInvoked(ReservationActivity.this);
            }
        };
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // With one scene left the activity closes instead of popping it; deeper stacks go back one
        // scene.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void finishAndNotify() {
        sendStatusUpdateBroadcast();
        finish();
    }

    public void showScene(ReservationSceneType type, ReservationData data) {

        // Only Add and Modify build a fragment; Select falls through the switch and does nothing
        // here, as the select scene has its own method.
        switch(type) {
            case Add:
            case Modify:
                ReservationPropertiesFragment fragment = new ReservationPropertiesFragment();
                Bundle bundle = new Bundle();
                bundle.putInt(ReservationIntents.EXTRA_TYPE, type.ordinal());
                bundle.putSerializable(ReservationIntents.EXTRA_DATA, data);
                bundle.putBoolean(ReservationIntents.EXTRA_FROM_REMINDER, fromRecordingReminder);
                fragment.setArguments(bundle);

                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.main_layout, fragment);
                transaction.addToBackStack(null);
                // Allowed to commit after state is saved, in which case the transaction can be
                // lost if the activity is recreated.
                transaction.commitAllowingStateLoss();
                break;
        }
    }

    public void showSelectScene(ReservationSelectData data) {
        ReservationSelectFragment fragment = new ReservationSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ReservationIntents.EXTRA_SELECT_DATA, data);
        fragment.setArguments(bundle);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.main_layout, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public final void sendStatusUpdateBroadcast() {
        Intent intent = new Intent("com.draratro.tvsideview.epg.detail.action.UPDATE_RESERVATION_STATUS");
        // Restricts delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        ReservationActivity.this.sendBroadcast(intent);
    }

    public static void showSceneIfActive(BaseActivity baseActivity, ReservationSceneType type, ReservationData data) {
        // A no-op for any activity that is not a ReservationActivity.
        if (baseActivity instanceof ReservationActivity) {
            ((ReservationActivity) baseActivity).showScene(type, data);
        }
    }

    public static void handleBackInvoked(ReservationActivity activity) {
        activity.handleBack();
    }
}
