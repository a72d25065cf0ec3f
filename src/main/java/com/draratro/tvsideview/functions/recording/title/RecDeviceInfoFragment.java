/*
 * Shows the device records used for recorded titles in a ListView and sets the action bar title.
 * Records are loaded once in onCreate and handed to a new adapter each time the view is created. A
 * connectivity receiver is registered in onResume and unregistered in onPause, and the list is
 * refreshed on each resume. RecordObserver, registered with RecordingManager in onCreate, forwards
 * sync notifications to the UI thread.
 */
package com.draratro.tvsideview.functions.recording.title;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.RecTitleNotification;
import com.draratro.tvsideview.common.recording.RecordingEventListener;
import com.draratro.tvsideview.common.recording.manager.RecordingManager;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.util.DeviceRecordUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecDeviceInfoFragment extends Fragment {

    /**
     * Package-visible so the static RecordObserver can log with it.
     */
    static final String TAG = RecDeviceInfoFragment.class.getSimpleName();

    private List<DeviceRecord> records;
    RecDeviceInfoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same list object is passed to the adapter in onCreateView and released in onDestroy.
        records = DeviceRecordUtil.getDeviceRecords(getActivity(), DeviceRecordUtil.FuntionCategory.RECORDING_TITLE);

        RecordingManager.getInstance(getActivity()).addListener(observer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppCompatActivity act = (AppCompatActivity) getActivity();
        ActionBar actBar = act.getSupportActionBar();

        if (actBar != null) {
            actBar.setTitle(R.string.IDMR_TEXT_DEVICE_INFO);
        }

        // Any views already in the container are removed before this fragment's view is inflated.
        if (container != null) {
            container.removeAllViews();
        }

        // Not attached here; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(com.draratro.tvsideview.phone.R.layout.help_fragment, container, false);
        adapter = new RecDeviceInfoAdapter(getActivity(), records);

        ListView mHelpList = (ListView) (view.findViewById(com.draratro.tvsideview.phone.R.id.help_list));
        mHelpList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            // Pairs with the registration in onResume, so the receiver is registered only while
            // the fragment is resumed.
            getActivity().unregisterReceiver(connectivityReceiver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(connectivityReceiver, intentFilter);
        }

        if (adapter != null) {
            // The adapter is null when no view exists, and then the refresh is skipped.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter with the view makes onResume skip its refresh until onCreateView
        // builds a new one.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        records = null;
        super.onDestroy();
    }

    /**
     * Field initializers run when the fragment object is constructed, before onCreate registers
     * this observer.
     */
    private final RecordingEventListener observer = new RecordObserver(getActivity(), this);

    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);


    // 録画同期リスナー
    static class RecordObserver implements RecordingEventListener {

        /**
         * Both references are weak, so the observer does not keep the activity or fragment alive.
         */
        private WeakReference<FragmentActivity> activityRef;

        WeakReference<RecDeviceInfoFragment> fragmentRef;

        public RecordObserver(FragmentActivity fragment, RecDeviceInfoFragment context) {
            activityRef = new WeakReference<FragmentActivity>(fragment);
            fragmentRef = new WeakReference<RecDeviceInfoFragment>(context);
        }

        @Override
        public void onSyncStarted() {

        }

        @Override
        public void onSyncFinished() {

        }

        @Override
        public void onSyncNotify(RecTitleNotification notification, DeviceRecord record) {
            if (record != null) {

                Logger.i(TAG, "observe: sync notify" + record.getClientSideAliasName());

                final RecDeviceInfoFragment fragment = fragmentRef.get();
                // Prefers the fragment's current activity and falls back to the activity stored at
                // construction.
                final FragmentActivity activity = fragment != null ? fragment.getActivity() : activityRef.get();
                if (activity != null) {
                    // Notifications without a record are ignored; others are handled by a
                    // SyncRunnable posted to the UI thread.
                    activity.runOnUiThread(new SyncRunnable(this, activity, record));
                }
            }
        }

    }

}
