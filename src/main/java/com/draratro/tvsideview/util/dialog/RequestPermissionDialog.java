package com.draratro.tvsideview.util.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a Dialog for requesting a permission or multiple permissions.
 * <p>
 * The following is the processing flow.
 *
 * 1. When a permission is requested, an instance of RequestPermissionDialog is placed.
 * 2. When already given a permission and return a callback.
 * 　and remove RequestPermissionDialog from the active.
 * 3. No permission is granted, requestPermissions occur.
 * 4. If the runtime permission dialog displayed from last call
 * 　then call onRequestPermissionsResult and return a callback.
 * 　and remove RequestPermissionDialog from the active.
 *
 *　Use in conjunction with the requestPermissionList.
 */
public class RequestPermissionDialog extends Fragment {

    private static final String TAG = RequestPermissionDialog.class.getSimpleName();

    /**
     * Receives the result broadcast of the permission dialog.
     */
    public interface PermissionResultListener {
        public void onAllowed();

        public void onSomeAllowed(List<String> permissions);

        public void onDisallowed();

        public void onCancelled();
    }

    private static final String ACTION_ALLOWED = "com.draratro.tvsideview.util.dialog.RequestPermissionDialog.ACTION_ALLOWED";
    private static final String ACTION_SOME_ALLOWED = "com.draratro.tvsideview.util.dialog.RequestPermissionDialog.ACTION_SOME_ALLOWED";
    private static final String ACTION_DISALLOWED = "com.draratro.tvsideview.util.dialog.RequestPermissionDialog.ACTION_DISALLOWED";
    private static final String ACTION_CANCEL = "com.draratro.tvsideview.util.dialog.RequestPermissionDialog.ACTION_CANCEL";

    private static final String ARG_PERMISSION_LIST = "ARG_KEY_PERMISSION_LIST";
    private static final String ARG_ALLOWED_PERMISSION_LIST = "ARG_FINISH_KEY_ALLOWED_PERMISSION_LIST";
    private static final String ARG_REQUEST_ID = "ARG_KEY_REQUEST_ID";
    private static final String EXTRA_RELEASE_ONLY = "EXTRA_RELEASE_ONLY";

    private static int sNextRequestId = 0;

    private boolean mNotified = false;

    private static final int REQUEST_CODE = 100;

    /**
     * Unregisters itself on the first matching action, so each request delivers at most one
     * callback. Every registered receiver hears each broadcast, but each one acts only on
     * results carrying its own request id.
     */
    private static class PermissionResultReceiver extends BroadcastReceiver {
        private final PermissionResultListener listener;
        private final int requestId;

        PermissionResultReceiver(PermissionResultListener l, int id) {
            listener = l;
            requestId = id;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(TAG, "action : " + action);
            if (intent.getIntExtra(ARG_REQUEST_ID, -1) != requestId) {
                return;
            }

            if (ACTION_ALLOWED.equals(action)) {
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                manager.unregisterReceiver(this);
                if (null != listener) {
                    listener.onAllowed();
                }
                return;
            }
            if (ACTION_SOME_ALLOWED.equals(action)) {
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                manager.unregisterReceiver(this);

                List<String> list = new ArrayList<String>();
                // For this action, notifySomeAllowed always fills this extra.
                list = intent.getStringArrayListExtra(ARG_ALLOWED_PERMISSION_LIST);
                if (null != listener) {
                    listener.onSomeAllowed(list);
                }
                return;
            }
            if (ACTION_DISALLOWED.equals(action)) {
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                manager.unregisterReceiver(this);

                if (null != listener) {
                    listener.onDisallowed();
                }
                return;
            }
            if (ACTION_CANCEL.equals(action)) {
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                manager.unregisterReceiver(this);

                if (null != listener && !intent.getBooleanExtra(EXTRA_RELEASE_ONLY, false)) {
                    listener.onCancelled();
                }
                return;
            }
        }
    }

    /**
     * Show the permission dialog.
     * The result is delivered to the listener through a local broadcast.
     *
     * @param activity   FragmentActivity
     * @param permList   A list of permissions to show in the permission dialog.
     * @param permResult A listener that receives the broadcast result. @see PermissionResultListener
     */
    static public void requestPermissionList(FragmentActivity activity, ArrayList<String> permList, PermissionResultListener permResult) {
        // Registered before the fragment is added, so no result can be sent before the receiver is
        // in place.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ALLOWED);
        filter.addAction(ACTION_SOME_ALLOWED);
        filter.addAction(ACTION_DISALLOWED);
        filter.addAction(ACTION_CANCEL);

        // LocalBroadcastManager is a per-process singleton. This call and getInstance(activity) in
        // the notify methods therefore reach the same manager.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        int requestId = sNextRequestId++;
        manager.registerReceiver(new PermissionResultReceiver(permResult, requestId), filter);
        // Headless fragment with no view. It exists only to call requestPermissions and receive
        // the result.
        RequestPermissionDialog dummy = new RequestPermissionDialog();

        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PERMISSION_LIST, permList);
        args.putInt(ARG_REQUEST_ID, requestId);
        dummy.setArguments(args);

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dummy, null);
        // The commit runs asynchronously, so onCreate and any permission request happen after this
        // method returns.
        ft.commitAllowingStateLoss();
    }


    /**
     * Show the permission dialog.
     *
     * @param activity   FragmentActivity
     * @param perm       The permission to be displayed in the permission dialog.
     * @param permResult A listener that receives the broadcast result. @see PermissionResultListener
     */
    static public void requestPermission(FragmentActivity activity, String perm, PermissionResultListener permResult) {
        Logger.debug(TAG, "in requestPermission() permission: " + perm);
        ArrayList<String> permList = new ArrayList<String>();
        permList.add(perm);

        requestPermissionList(activity, permList, permResult);
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> permList = getArguments().getStringArrayList(ARG_PERMISSION_LIST);

        // An empty or missing list is reported as cancelled, not as allowed.
        if (permList == null || permList.size() == 0) {
            notifyCancelled();
            return;
        }

        final List<String> list = new ArrayList<String>();
        for (String perm : permList) {
            Logger.verbose(TAG, "permission : " + perm);

            // Only permissions not yet held are requested.
            if (!PermissionUtil.isPermissionGranted(getActivity(), perm)) {
                Logger.verbose(TAG, "this permission is not allowed");
                list.add(perm);
            }
        }

        // When everything is already granted, this reports allowed without showing the system
        // prompt.
        if (list.size() == 0) {
            notifyAllowed();
            return;
        }

        Logger.verbose(TAG, "start requestPermissions");
        // REQUEST_CODE lets onRequestPermissionsResult tell this request apart from other results
        // delivered to the fragment.
        requestPermissions(list.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = getActivity();
        if (!mNotified && null != activity && activity.isFinishing()) {
            Intent intent = resultIntent(ACTION_CANCEL);
            intent.putExtra(EXTRA_RELEASE_ONLY, true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * A result broadcast for this request: it carries the request id, and the request counts as
     * answered from then on.
     */
    private Intent resultIntent(String action) {
        mNotified = true;
        Intent intent = new Intent(action);
        intent.putExtra(ARG_REQUEST_ID, getArguments().getInt(ARG_REQUEST_ID));
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.verbose(TAG, "onRequestPermissionsResult call");

        Logger.verbose(TAG, "requestCode : " + requestCode);
        if (requestCode != REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // permissions holds only what onCreate requested, not the permissions already held.
        // Example: asking for A, B and C with A already held, the prompt covers B and C. Granting
        // only B then reports onSomeAllowed([B]).
        ArrayList<String> allowedList = new ArrayList<String>();
        for (int i = 0; i < grantResults.length; i++) {
            int result = grantResults[i];
            if (result == PackageManager.PERMISSION_GRANTED) {
                allowedList.add(permissions[i]);
            }
        }

        // An empty grantResults, as when the prompt is interrupted, also lands here and is
        // reported as disallowed.
        if (allowedList.size() == 0) {
            Logger.verbose(TAG, "all disallow");
            notifyDisallowed();
        } else if (allowedList.size() == permissions.length) {
            Logger.verbose(TAG, "all allow");
            notifyAllowed();
        } else {
            Logger.verbose(TAG, "some allow");
            notifySomeAllowed(allowedList);
        }
    }

    /**
     * Broadcasts first, then removes this fragment. If the fragment is detached, nothing is sent
     * or removed here. sendBroadcast is asynchronous, so the listener
     * runs after this method returns.
     */
    private void notifyAllowed() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        Intent intent = resultIntent(ACTION_ALLOWED);
        manager.sendBroadcast(intent);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    /**
     * Sends only the granted subset under ARG_ALLOWED_PERMISSION_LIST. Same order and detach rule
     * as notifyAllowed.
     */
    private void notifySomeAllowed(ArrayList<String> list) {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        Intent intent = resultIntent(ACTION_SOME_ALLOWED);
        intent.putExtra(ARG_ALLOWED_PERMISSION_LIST, list);
        manager.sendBroadcast(intent);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    private void notifyDisallowed() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        Intent intent = resultIntent(ACTION_DISALLOWED);
        manager.sendBroadcast(intent);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    /**
     * Same pattern as notifyAllowed; reached only for an empty or missing request list.
     */
    private void notifyCancelled() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        Intent intent = resultIntent(ACTION_CANCEL);
        manager.sendBroadcast(intent);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

}
