/*
 * Runs a runtime permission request through a Fragment and routes the answer to a callback.
 * requestPermission calls onGranted at once when PermissionUtil reports the permission as held.
 * Otherwise it stores the callback in callbacks under a code derived from the permission and asks
 * the fragment for the permission. The owner must forward the fragment's result to
 * onRequestPermissionsResult, which looks up the stored callback by that code.
 */
package app.permission;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.common.util.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

public class PermissionRequester {

    public Fragment fragment;

    public Map<Integer, PermissionCallback> callbacks = new HashMap<Integer, PermissionCallback>();

    public interface PermissionCallback {
        void onDenied();
        void onGranted();
    }

    public PermissionRequester(Fragment fragment) {
        this.fragment = fragment;
    }

    public void onRequestPermissionsResult(int requestCode, int[] results) {
        if (callbacks == null) {
            return;
        }
        // Only the first entry decides; an empty results array counts as denied.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            callbacks.get(requestCode).onGranted();
        } else {
            callbacks.get(requestCode).onDenied();
        }
    }

    public void requestPermission(String permission, PermissionCallback callback) {

        if (PermissionUtil.isPermissionGranted(fragment.getActivity(), permission)) {
            // すでに許可されている
            callback.onGranted();
        } else {
            // Masking keeps codes in 0–255, e.g. a hash of 0x1234 gives 0x34 = 52. Two permissions
            // with the same low byte share a code, and the later put replaces the earlier
            // callback.
            int requestCode = permission.hashCode() & 0xFF;
            callbacks.put(requestCode, callback);
            requestPermissionsInternal(permission, requestCode);
        }
    }

    public final void requestPermissionsInternal(String permission, int requestCode) {
        fragment.requestPermissions(new String[] {permission}, requestCode);
    }

}
