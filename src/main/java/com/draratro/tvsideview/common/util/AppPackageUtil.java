package com.draratro.tvsideview.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Package, signature and version queries about the running app.
 */
public class AppPackageUtil {

    public static final String TAG = "q";

    public static final int NO_VERSION = -1;
    /**
     * Process-wide and mutable. -1 (NO_VERSION) means unset.
     */
    public static int requiredVersion = NO_VERSION;
    public static final int VERSION_THRESHOLD = 103000000;

    /**
     * Two uppercase hex digits per byte, so {0x0A, (byte) 0xFF} gives "0AFF". An empty array gives
     * an empty string.
     */
    public static String toHex(byte[] messageDigest) {
        if (messageDigest == null) {
            return null;
        }

        StringBuilder hexString = new StringBuilder();
        for (byte b : messageDigest) {
            hexString.append(String.format("%02X", b));
        }
         return hexString.toString();
    }

    /**
     * {@link PackageManager#getInstalledApplications(int)} returns
     * all applications that have been installed on the device.
     *
     * @param context Application context.
     * @return installed application package names
     */
    public static List<String> getInstalledPackageNames(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }

        PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<String> installedAppsList = new ArrayList<>();

        for (ApplicationInfo packageInfo : packages) {
            installedAppsList.add(packageInfo.packageName);
        }

        return installedAppsList;
    }

    /**
     * Returns the SHA-256 of the first signing certificate's char string plus appIdentifier,
     * encoded as UTF-8, as 64 uppercase hex characters. The signature is this app's, whatever
     * appIdentifier is. A null appIdentifier is appended as the text "null".
     */
    public static String computeSignatureHash(Context context, String appIdentifier) {
        if (context == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        Signature[] signatures;
        try {
            signatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // Assumes the signature array has at least one element.
        if (signatures[0] == null) {
            return null;
        }

        String rawSignature = signatures[0].toCharsString() + appIdentifier;
        byte[] signatureBytes;
        try {
            signatureBytes = rawSignature.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        byte[] digest = md.digest();

        return toHex(digest);
    }

    /**
     * Epoch milliseconds, or 0 when the context is null or the package is not found.
     */
    public static long getFirstInstallTime(Context context) {
        int flags = PackageManager.GET_META_DATA;
        if (context == null) {
            return 0;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
    /**
     * Get the launcher activity name of the application.
     *
     * @param context
     *            Application context.
     * @return Launcher activity name.
     */
    public static String getLauncherActivityName(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }

        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (appIntent != null && appIntent.getComponent() != null) {
            return appIntent.getComponent().getClassName();
        } else {
            return null;
        }
    }

    /**
     * Get the required version.
     *
     * @return The required version. -1 if not set.
     *
     * @see #getVersionCode(Context)
     */
    public static int getRequiredVersion() {
        return requiredVersion;
    }

    /**
     * A null context leads to an IllegalArgumentException in getVersionCodeForPackage.
     */
    public static int getVersionCode(Context context) {
        String packageName = null;
        if (context != null) {
            packageName = context.getPackageName();
        }
        return getVersionCodeForPackage(context, packageName);
    }

    /**
     * Get version code of specified package name.
     *
     * @param context application context.
     * @param packageName package name.
     * @return version code of specified package name.
     * @see #getVersionCode(Context)
     */
    public static int getVersionCodeForPackage(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }

        PackageManager manager = context.getPackageManager();
        PackageInfo info;

        try {
            info = manager.getPackageInfo(packageName, 0);

            long longVersionCode = PackageInfoCompat.getLongVersionCode(info);
            String versionName = info.versionName;

            // The cast keeps only the low 32 bits, which drops any major version code.
            return (int) longVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }

        PackageManager manager = context.getPackageManager();
        PackageInfo info;

        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            String versionNameString = info.versionName;
            // Removes ASCII letters only, so "1.2.3b" becomes "1.2.3" and "7.0-beta" becomes
            // "7.0-".
            return versionNameString.replaceAll("[a-zA-Z]", "");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Check if the application has the system flag set.
     *
     * @param context application context.
     * @return true if the system flag is set, otherwise false.
     */
    @Deprecated
    public static boolean isApplicationDebuggable(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }

        PackageManager manager = context.getPackageManager();
        ApplicationInfo info = null;

        try {
            info = manager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        // Tests FLAG_SYSTEM, not FLAG_DEBUGGABLE.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Check if the required version is set and below the threshold.
     *
     * @return true if the required version is set and below the threshold
     */
    public static boolean isBelowThreshold() {
        // The set check comes first because the unset value -1 is also below the threshold.
        return AppPackageUtil.isRequiredVersionSet()
                && AppPackageUtil.getRequiredVersion() < VERSION_THRESHOLD;
    }

    /**
     * Check if the device can handle the uri.
     *
     * @return true if the device can handle the uri
     */
    public static boolean canHandleUri(Context context, String uri) {
        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }

        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        final Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Flag 0 also counts activities without the DEFAULT category. The result is true when at
        // least one activity resolves.
        List<ResolveInfo> shareIntentApps = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        return shareIntentApps.size() > 0;
    }

    /**
     * Check if the required version is set.
     *
     * @return true if required version is set, otherwise false.
     *
     * @see #getRequiredVersion()
     */
    public static boolean isRequiredVersionSet() {
        return requiredVersion != NO_VERSION;
    }

    /**
     * Set the required version
     *
     * @param version - the required version
     */
    public static void setRequiredVersion(int version) {
        requiredVersion = version;
    }
}
