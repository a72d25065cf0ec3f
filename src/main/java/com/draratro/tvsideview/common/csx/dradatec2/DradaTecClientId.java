/*
 * Builds the client ids sent with service requests: a prefix picked by whether ScreenUtil reports
 * the app context as a phone or a tablet, followed by the app's version name. Both id methods read
 * the shared context from CsxConfig and throw DradaTecException with ApplicationException when it
 * is null, before any prefix is chosen. addClientParam puts the cross-search id on a URL, while
 * the top-picks id is returned as a plain string for callers to pass along.
 */
package com.draratro.tvsideview.common.csx.dradatec2;

import android.content.Context;
import android.net.Uri;

import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.txp.csx.CsxConfig;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.util.ScreenUtil;

public final class DradaTecClientId {

    /**
     * Every prefix ends in "_v", so appending a version name V gives, for example,
     * "AndroidPhone_TVSideView_TopPicks_vV".
     */
    public static final String topPicksPhonePrefix = "AndroidPhone_TVSideView_TopPicks_v";
    public static final String topPicksTabletPrefix = "AndroidTablet_TVSideView_TopPicks_v";

    public static final String crossSearchPhonePrefix = "AndroidPhone_TVSideView_CrossServiceSearch_v";
    public static final String crossSearchTabletPrefix = "AndroidTablet_TVSideView_CrossServiceSearch_v";

    /**
     * Appends a "client" query parameter holding the cross-search id, keeping the rest of url.
     * Throws DradaTecException when that id cannot be built.
     */
    public static String addClientParam(String url) throws DradaTecException {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // appendQueryParameter encodes the value and adds it without replacing an existing
        // "client" parameter, so a URL that already carries one ends up with two.
        builder.appendQueryParameter("client", crossSearchClientId());
        return builder.build().toString();
    }

    public static String topPicksClientId() throws DradaTecException {
        String prefix;
        Context ctx = CsxConfig.getAppContext();
        // Without a context neither the device class nor the version name can be read, so the call
        // fails here with ApplicationException.
        if (ctx == null) {
            throw new DradaTecException(Response.ResultCode.ApplicationException);
        }

        boolean isPhone = ScreenUtil.isPhoneDevice(ctx);
        if (isPhone) {
            prefix = topPicksPhonePrefix;
        } else {
            prefix = topPicksTabletPrefix;
        }

        return prefix + appVersionSuffix(ctx);
    }

    public static String crossSearchClientId() throws DradaTecException {
        String prefix;
        Context ctx = CsxConfig.getAppContext();

        if (ctx == null) {
            throw new DradaTecException(Response.ResultCode.ApplicationException);
        }

        // Any device that isPhoneDevice does not report as a phone gets the tablet prefix.
        boolean isPhone = ScreenUtil.isPhoneDevice(ctx);

        if (isPhone) {
            prefix = crossSearchPhonePrefix;
        } else {
            prefix = crossSearchTabletPrefix;
        }

        return prefix + appVersionSuffix(ctx);
    }

    /**
     * Any RuntimeException from the version lookup is rethrown as DradaTecException, so callers
     * handle one exception type.
     */
    public static String appVersionSuffix(Context ctx) throws DradaTecException {
        String suffix;
        try {
            suffix = AppPackageUtil.getVersionName(ctx);
        } catch (RuntimeException e) {
            throw new DradaTecException(Response.ResultCode.ApplicationException);
        }
        return  suffix;
    }
}
