/*
 * Shows the saved-contents screen as a ListView of recording device records backed by
 * DeviceRecordAdapter. onCreate loads the records and registers a title listener, onCreateView
 * builds the adapter, onDestroyView drops it and onDestroy removes the listener. Between onResume
 * and onPause a connectivity receiver is registered. Both the receiver and the title listener
 * redraw the list through notifyDataSetChanged, which refreshes sizes, counts and dimming.
 */
package app.recording3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.recording.core.RecordingCallback;
import app.recording.core.RecordingKey;
import app.recording2.TitleManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.util.DeviceRecordUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecordingListFragment extends Fragment {

    public static final String TAG = "j";

    public static String getLogTag() {
        return TAG;
    }

    public static DeviceRecordAdapter getAdapter(RecordingListFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Holds the activity and the fragment weakly, so registering with TitleManager does not keep
     * them reachable through this listener. onStart and onFinish do nothing.
     */
    public static class WeakRecordingListener implements RecordingCallback {

        public WeakReference<FragmentActivity> activityRef;
        public WeakReference<RecordingListFragment> fragmentRef;


        public WeakRecordingListener(FragmentActivity activity, RecordingListFragment fragment) {
            this.activityRef = new WeakReference<FragmentActivity>(activity);
            this.fragmentRef = new WeakReference<RecordingListFragment>(fragment);
        }


        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }


        @Override
        public void onRecordingChanged(RecordingKey key, final DeviceRecord record) {
            if (record == null) {
                return;
            }

            RecordingListFragment.getLogTag();
            record.getClientAliasName();
            FragmentActivity resolvedActivity = activityRef.get();
            if (resolvedActivity == null) {
                // The listener is built before the fragment is attached, so take the activity from the fragment
                RecordingListFragment owner = fragmentRef.get();
                resolvedActivity = owner != null ? owner.getActivity() : null;
            }
            final FragmentActivity activity = resolvedActivity;
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final TitleManager manager = TitleManager.getInstance(activity);
                    if (manager.isPending(record.getUuid())) {
                        return;
                    }

                    // By the time this runs, the fragment may be gone or its view destroyed. A
                    // null adapter left by onDestroyView means there is no list to redraw.
                    RecordingListFragment fragment = fragmentRef.get();
                    if (fragment == null) {
                        return;
                    }

                    DeviceRecordAdapter adapter = RecordingListFragment.getAdapter(fragment);
                    if (adapter == null) {
                        // no data
                        return;
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }


    public List<DeviceRecord> recordings;
    public DeviceRecordAdapter adapter;
    /**
     * The same instance is added in onCreate and removed in onDestroy, so removal matches the
     * registration.
     */
    public final RecordingCallback listener = new WeakRecordingListener(getActivity(), this);
    /**
     * Registered in onResume and unregistered in onPause. Only connectivity actions redraw the
     * list, and only while an adapter exists.
     */
    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                getLogTag();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per fragment creation and shared by reference with each adapter built in
        // onCreateView.
        recordings = DeviceRecordUtil.getRecordsForCategory(getActivity(), DeviceRecordUtil.FuntionCategory.RECORDING_TITLE);
        TitleManager.getInstance(getActivity()).addListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.IDMR_TEXT_SAVED_CONTENTS);
        }

        if (container != null) {
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.app_screen, container, false);

        // A new adapter is built for each view creation. onDestroyView nulls it, so the listeners
        // stop redrawing a list that is gone.
        adapter = new DeviceRecordAdapter(getActivity(), recordings);
        ListView recordingList = (ListView) view.findViewById(R.id.ListView);
        recordingList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        TitleManager.getInstance(getActivity()).removeListener(listener);
        recordings = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        // Must pair with the registration in onResume, which uses the same activity check, because
        // unregistering a receiver that was never registered throws.
        if (getActivity() != null) {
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
        if (adapter == null) {
            return;
        }
        // Redraws on resume so the dimming reflects connectivity changes missed while the receiver
        // was unregistered.
        adapter.notifyDataSetChanged();
    }
}
