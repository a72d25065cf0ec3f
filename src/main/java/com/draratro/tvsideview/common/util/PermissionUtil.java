/*
 * Looks up display text for permissions through PackageManager and checks whether the app holds a
 * permission. The text lookups return null for a null context or an unknown permission, while
 * isPermissionGranted throws an exception instead.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import androidx.core.content.ContextCompat;

public class PermissionUtil {
    public static final String TAG = "r";

    public static String getPermissionLabel(Context context, String permission) {
        if (context == null) {
            return null;
        }
        String label = null;
        try {
            PackageManager pkgMgr = context.getPackageManager();
            PermissionInfo permissionInfo = pkgMgr.getPermissionInfo(permission,PackageManager.GET_META_DATA);
            String group = permissionInfo.group;
            // On API 29 and later the permission's own label is used; on earlier releases the
            // label of its permission group is used.
            if (DeviceCapabilities.isApi29OrLater()) {
                Object object = permissionInfo.loadLabel(pkgMgr);


                label = permissionInfo.loadLabel(pkgMgr).toString();
            } else {
                PermissionGroupInfo permissionGroupInfo = pkgMgr.getPermissionGroupInfo(permissionInfo.group, PackageManager.GET_META_DATA);
                String groupName = permissionGroupInfo.name;
                Object object2 = permissionGroupInfo.loadLabel(pkgMgr);
                label = permissionGroupInfo.loadLabel(pkgMgr).toString();
            }
        } catch (PackageManager.NameNotFoundException nnfEx) {
        }
        return label;
    }

    /**
     * The returned text is the permission's label, or null when the context is null or the
     * permission is not found.
     */
    public static String getPermissionDescription(Context context, String permission) {
        if (context == null) {
            return null;
        }
        String description = null;
        try {
            PackageManager pkgMgr = context.getPackageManager();
            PermissionInfo permInfo = pkgMgr.getPermissionInfo(permission,PackageManager.GET_META_DATA);
            String name = permInfo.name;
            Object object1 = permInfo.loadDescription(pkgMgr);
            Object object = permInfo.loadLabel(pkgMgr);
            description = permInfo.loadLabel(pkgMgr).toString();
        } catch (PackageManager.NameNotFoundException nnfEx) {
        }
        return description;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not valid");
        }
        // Returns true only when ContextCompat reports PERMISSION_GRANTED for this app.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
