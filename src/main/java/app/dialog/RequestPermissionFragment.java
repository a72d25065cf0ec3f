/*
 * Requests Android runtime permissions from a headless fragment and reports the outcome to a
 * PermissionListener through local broadcasts keyed by a per-request id. requestPermissions2 takes
 * the next id, registers a PermissionResultReceiver for it, and adds the fragment with the
 * permission list and id as arguments. onCreate drops permissions that are already granted, then
 * either answers at once or calls requestPermissions. onRequestPermissionsResult classifies the
 * grants. Each send method broadcasts an intent carrying the id and removes the fragment. The
 * receiver unregisters itself on the first matching action. If the activity finishes before any
 * result is sent, onDestroy sends a release-only cancel that unregisters the receiver without
 * calling onCancel.
 */
package app.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that requests runtime permissions and reports the result
 * to a {@link PermissionListener} through a local broadcast.
 */
public class RequestPermissionFragment extends Fragment {

    public static final String                      FRAGMENT_TAG                   = "i";

    public static final String                      ACTION_ALLOWED                 = "com.draratro.tvsideview.util.dialog.RequestPermissionDialog.ACTION_ALLOWED";

    public static final String                      ACTION_SOME_ALLOWED            = "com.draratro.tvsideview.util.dialog.RequestPermissionDialog.ACTION_SOME_ALLOWED";

    public static final String                      ACTION_DISALLOWED              = "com.draratro.tvsideview.util.dialog.RequestPermissionDialog.ACTION_DISALLOWED";

    public static final String                      ACTION_CANCEL                  = "com.draratro.tvsideview.util.dialog.RequestPermissionDialog.ACTION_CANCEL";

    public static final String                      ARG_KEY_PERMISSION_LIST        = "ARG_KEY_PERMISSION_LIST";

    public static final String                      ARG_FINISH_KEY_ALLOWED_PERMISSION_LIST = "ARG_FINISH_KEY_ALLOWED_PERMISSION_LIST";

    /**
     * Only results carrying this code are classified here; any other code goes to the superclass.
     */
    public static final int REQUEST_CODE            = 100;

    /**
     * The same key names the request id in the fragment arguments and in every result intent.
     */
    private static final String ARG_KEY_REQUEST_ID = "ARG_KEY_FRAGMENT_REQUEST_ID";

    /**
     * Marks a cancel broadcast that exists only to unregister the receiver; the receiver then
     * skips onCancel.
     */
    private static final String EXTRA_RELEASE_ONLY = "EXTRA_RELEASE_ONLY";

    /**
     * Static, so ids keep counting across activities for the life of the process; it starts at 0
     * and advances by one per request.
     */
    private static int sNextRequestId = 0;

    /**
     * Set inside resultIntent, so any result already sent stops onDestroy from sending another.
     */
    private boolean mNotified = false;

    public static String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    /**
     * Wraps a single permission in a one-element list.
     */
    public static void requestPermission(FragmentActivity activity, String permission, PermissionListener listener) {
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(permission);
        requestPermissions2(activity, permissionList, listener);
    }

    /**
     * Registers a one-shot receiver for the result, then adds this fragment with no view and no
     * tag so it can call requestPermissions. Each call registers its own receiver, and every
     * registered receiver hears every result action but acts only on its own request id.
     */
    public static void requestPermissions2(FragmentActivity activity, ArrayList<String> permissionList, PermissionListener listener) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ALLOWED);
        filter.addAction(ACTION_SOME_ALLOWED);
        filter.addAction(ACTION_DISALLOWED);
        filter.addAction(ACTION_CANCEL);
        // Post-increment: the first request gets id 0, the next gets 1.
        int requestId = sNextRequestId++;
        // Registered on the application context, so the receiver is not tied to this activity and
        // stays registered until a matching result arrives.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(new
                PermissionResultReceiver(listener, requestId), filter);

        // Create Instance
        Fragment requestPermissionFragment = new RequestPermissionFragment();

        Bundle args = new Bundle();
        args.putStringArrayList(ARG_KEY_PERMISSION_LIST, permissionList);
        args.putInt(ARG_KEY_REQUEST_ID, requestId);
        requestPermissionFragment.setArguments(args);
        // A null tag lets several requests run at once, each as its own fragment instance matched
        // to its receiver only by id.
        activity.getSupportFragmentManager().beginTransaction().add(requestPermissionFragment, null).commitAllowingStateLoss();
    }

    public interface PermissionListener {
        void onAllowed();
        void onSomeAllowed(List<String> permissions);
        void onDisallowed();
        void onCancel();
    }

    public static class PermissionResultReceiver extends BroadcastReceiver {

        public final PermissionListener listener;
        public final int requestId;

        public PermissionResultReceiver(PermissionListener listener, int requestId) {
            this.listener = listener;
            this.requestId = requestId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            RequestPermissionFragment.getFragmentTag();
            // Broadcasts for other requests are ignored, and this receiver stays registered for
            // its own.
            if (intent.getIntExtra(ARG_KEY_REQUEST_ID, -1) != requestId) {
                return;
            }
            if (ACTION_ALLOWED.equals(action)) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                if (listener != null) {
                    listener.onAllowed();
                }
            } else if (ACTION_SOME_ALLOWED.equals(action)) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                List<String> permissions = new ArrayList<>();
                // The listener gets the granted subset exactly as the fragment put it into the
                // broadcast.
                permissions = intent.getStringArrayListExtra(ARG_FINISH_KEY_ALLOWED_PERMISSION_LIST);
                if (listener != null) {
                    listener.onSomeAllowed(permissions);
                }
            } else if (ACTION_DISALLOWED.equals(action)) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                if (listener != null) {
                    listener.onDisallowed();
                }
            } else if (ACTION_CANCEL.equals(action)) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // A release-only cancel still unregisters, but the listener hears nothing because
                // no answer was ever given.
                if (listener != null && !intent.getBooleanExtra(EXTRA_RELEASE_ONLY, false)) {
                    listener.onCancel();
                }
            }
        }
    }

    /**
     * Since its possible to use this class as fragment, we should declare this
     * constructor without any parameters.
     */
    public RequestPermissionFragment() {
    }

    /**
     * With no activity attached, nothing is sent and the fragment is not removed, so the receiver
     * stays registered.
     */
    public final void sendAllowedAndDismiss() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(resultIntent(ACTION_ALLOWED));
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public final void sendDisallowedAndDismiss() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(resultIntent(ACTION_DISALLOWED));
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public final void sendCancelAndDismiss() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(resultIntent(ACTION_CANCEL));
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * allowedList travels as an ArrayList extra and reaches the receiver's onSomeAllowed.
     */
    public final void sendSomeAllowedAndDismiss(ArrayList<String> allowedList) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = resultIntent(ACTION_SOME_ALLOWED);
        intent.putExtra(ARG_FINISH_KEY_ALLOWED_PERMISSION_LIST, allowedList);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Every outgoing result passes through here, including the one from onDestroy, so building an
     * intent is what marks this fragment as notified.
     */
    private Intent resultIntent(String action) {
        mNotified = true;
        // Relies on the arguments set in requestPermissions2; they also come back when the system
        // recreates the fragment.
        return new Intent(action).putExtra(ARG_KEY_REQUEST_ID, getArguments().getInt(ARG_KEY_REQUEST_ID));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = getActivity();
        // Sends only when the activity is finishing and no result went out; a destroy for any
        // other reason sends nothing and leaves the receiver registered.
        if (!mNotified && activity != null && activity.isFinishing()) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(resultIntent(ACTION_CANCEL).putExtra(EXTRA_RELEASE_ONLY, true));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check PermissionList
        ArrayList<String> permissionList = getArguments().getStringArrayList(ARG_KEY_PERMISSION_LIST);
        // A missing or empty list is answered as a cancel, so the listener gets onCancel.
        if (permissionList == null || permissionList.size() == 0) {
            sendCancelAndDismiss();
            return;
        }

        // Remove already allowed permission.
        List<String> filteredList = new ArrayList<>();
        for (String permission : permissionList) {
            // For example, with [CAMERA, RECORD_AUDIO] requested and CAMERA already granted, only
            // RECORD_AUDIO is asked for.
            if (!PermissionUtil.isPermissionGranted(getActivity(), permission)) {
                // Not yet allowed.
                filteredList.add(permission);
            }
        }
        // If everything is already granted, the result is allowed and no system prompt appears.
        if (filteredList.size() == 0) {
            // Already allowed all permission.
            sendAllowedAndDismiss();
            return;
        }
        String[] array = filteredList.toArray(new String[0]);
        // The fragment's own requestPermissions sends the answer back to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(array, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            ArrayList<String> allowedList = new ArrayList<>();
            // grantResults matches permissions index by index; empty arrays leave allowedList
            // empty and report disallowed.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allowedList.add(permissions[i]);
                }
            }
            // Counts are taken against the requested, already filtered permissions: of 2 asked, 0
            // granted is disallowed, 2 is allowed, and 1 is some allowed with that one.
            if (allowedList.size() == 0) {
                // Disallowed all permissions.
                sendDisallowedAndDismiss();
            } else if (allowedList.size() == permissions.length) {
                // Allowed all permissions.
                sendAllowedAndDismiss();
            } else {
                // Allowed SOME permissions.
                sendSomeAllowedAndDismiss(allowedList);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
