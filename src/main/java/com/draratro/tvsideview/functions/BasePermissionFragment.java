/*
 * Shares permission-request handling across fragments: a PermissionRequester is made on the first
 * getPermissionHelper call and then reused. Permission results that reach the fragment are passed
 * to it by request code and grant results, but only once it exists.
 */
package com.draratro.tvsideview.functions;

import androidx.fragment.app.Fragment;

import app.permission.PermissionRequester;

/**
 * 権限要求の結果処理など、Fragmentで毎回同じように必要になる共通処理をそろえたクラス<br>
 */
public abstract class BasePermissionFragment extends Fragment {

    public PermissionRequester permissionHelper;

    /**
     * 権限ヘルパーを取得する
     */
    public PermissionRequester getPermissionHelper() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(this);
        }
        return permissionHelper;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequester permissionHelper = this.permissionHelper;
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
        }
    }
}
