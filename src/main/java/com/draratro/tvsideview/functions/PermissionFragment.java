/*
 * Creates one PermissionHelper per fragment on first use and forwards permission results to it;
 * results that arrive before getPermissionHelper is first called are dropped.
 */
package com.draratro.tvsideview.functions;

import android.support.v4.app.Fragment;

import com.draratro.tvsideview.util.permission.PermissionHelper;

public abstract class PermissionFragment extends Fragment {

    private PermissionHelper permissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code and grant results reach the helper; the permissions array is not
        // forwarded.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    /**
     * 必要に応じて初期化しPermissionHelperを返します。
     *
     * @return PermissionHelper
     */
    public PermissionHelper getPermissionHelper() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }
        return permissionHelper;
    }
}
