/*
 * Builds the Intent that starts the UpnpServiceCp control-point service, with discovery settings
 * and client identity extras: fixed version and manufacturer strings plus this app's label and
 * version name. startServiceWhenReady first asks the application's WifiInterfaceManager for
 * network interfaces. When some exist, their names are joined into one CSV string under
 * NETWORK_INTERFACE; otherwise that extra is left out. In both cases the finished Intent goes to
 * the IntentCallback.
 */
package peltefen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.tvsideview.common.util.CsvUtil;

import java.util.Set;

/**
 * Creates the Intent for starting the UPnP service.
 */
public class UpnpServiceIntents {

    public static final String CLIENT_VERSION = "5.0";
    public static final String CLIENT_MANUFACTURER = "Example Vendor";

    /**
     * Sent as SOAP_NUM and INITIAL_MSEARCH_TIME in every built Intent.
     */
    public static final int SOAP_MAX = 8;
    public static final int INITIAL_SEARCH_TIME = 2;

    /**
     * Address of a callback for communicating the created Intent.
     */
    public interface IntentCallback {

        /**
         * 作成したIntentを受け取るcallback.
         *
         * @param toSend 作成されたIntent
         */
        void onIntentReady(Intent toSend);

    }

    /**
     * Plain alias for buildIntent.
     */
    public static Intent createIntent(Context context) {
        return buildIntent(context);
    }
    /**
     * Retrieve the network interfaces to use for communication and provide an Intent for starting the service
     * to the specified callback.
     */
    public static void startServiceWhenReady(final Context context, final IntentCallback callback) {
        ((TvSideViewApplication) context).getWifiInterfaceManager().listInterfaces(new WifiInterfaceManager.InterfaceListCallback() {
            // The listener is registered on context cast to TvSideViewApplication, so callers must
            // pass that application object or the cast throws ClassCastException; with no
            // interfaces the Intent carries no NETWORK_INTERFACE extra.
            @Override
            public void onNoInterfaces() {
                Intent intent = createIntent(context);
                callback.onIntentReady(intent);
            }

            @Override
            public void onInterfaces(Set<String> networkInterfaces) {
                Intent intent = createIntent(context);
                // CsvUtil.joinSet flattens the set into a single string extra.
                intent.putExtra(UpnpServiceCp.NETWORK_INTERFACE, CsvUtil.joinSet(networkInterfaces));
                callback.onIntentReady(intent);
            }
        });
    }

    public static Intent buildIntent(Context context) {
        Intent toSend = new Intent(context, UpnpServiceCp.class);

        // May be null when the package lookup fails, in which case getAppLabel falls back to an
        // empty label.
        PackageInfo packageInfo = getPackageInfo(context);
        toSend.putExtra(UpnpServiceCp.DEVICE_LISTUP_MODE, UpnpServiceCp.UNMASK_OFFLINE_DEVICE);
        toSend.putExtra(UpnpServiceCp.CONTROL_POINT_TYPE, 3);
        toSend.putExtra(UpnpServiceCp.SOAP_NUM, SOAP_MAX);
        toSend.putExtra(UpnpServiceCp.INITIAL_MSEARCH_TIME, INITIAL_SEARCH_TIME);
        toSend.putExtra(UpnpServiceCp.XAV_CLIENT_INFO_AV, CLIENT_VERSION);
        toSend.putExtra(UpnpServiceCp.XAV_CLIENT_INFO_CN, CLIENT_MANUFACTURER);
        toSend.putExtra(UpnpServiceCp.XAV_CLIENT_INFO_MN, getAppLabel(packageInfo, context));
        toSend.putExtra(UpnpServiceCp.XAV_CLIENT_INFO_MV, getAppVersion(context));
        return toSend;
    }

    public static String getAppLabel(PackageInfo pkgInfo, Context context) {
        // Stays empty when the package info or its ApplicationInfo is missing; otherwise the label
        // resource is resolved through context.
        String label = "";
        if (pkgInfo != null) {
            ApplicationInfo applicationInfo = pkgInfo.applicationInfo;
            if (applicationInfo != null) {
                label = context.getString(applicationInfo.labelRes);
            }
        }
        return label;
    }

    public static String getAppVersion(Context context) {
        String versionName = "";
        // Any RuntimeException from AppPackageUtil yields an empty version instead of failing
        // Intent creation.
        try {
            versionName = AppPackageUtil.getVersionName(context);
        } catch (RuntimeException ignore) {
        }
        return versionName;
    }

    public static PackageInfo getPackageInfo(Context context) {
        String pkgName = context.getPackageName();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 request only the basic PackageInfo, and a NameNotFoundException leaves info
            // null.
            info = manager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return info;
    }

}
