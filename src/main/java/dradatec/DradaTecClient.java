package dradatec;

import android.content.Context;

import com.draratro.csx.meta.entity.kds.DTCPCommonKey;
import com.draratro.csx.meta.entity.kds.DeviceInfo;
import com.draratro.csx.meta.entity.kds.ValidationInfo;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.txp.csx.CsxConfig;

/**
 * The key distribution calls the DTCP player's initialization makes: validating this app (which
 * gives the trusted time), registering a device id and fetching the DTCP common key. Each call
 * runs on the caller's thread through the metadata client's KeyDistribution service.
 */
public class DradaTecClient {

    public static final String OS_NAME = "Android";

    public ValidationInfo getValidationInfo(final String deviceKey, final String packageName) throws DradaTecException {
        return new DradaTecApi<ValidationInfo>() {
            @Override
            public ValidationInfo doRequest() {
                return getAccessor().getKeyDistribution().validateApplication(deviceKey, null, packageName, OS_NAME, appVersion());
            }
        }.execute();
    }

    public DeviceInfo getDeviceInfo() throws DradaTecException {
        return new DradaTecApi<DeviceInfo>() {
            @Override
            public DeviceInfo doRequest() {
                return getAccessor().getKeyDistribution().createDeviceId();
            }
        }.execute();
    }

    public DTCPCommonKey getCommonKey(final String deviceId, final String packageName) throws DradaTecException {
        return new DradaTecApi<DTCPCommonKey>() {
            @Override
            public DTCPCommonKey doRequest() {
                return getAccessor().getKeyDistribution().getDtcpCommonKey(deviceId, packageName, OS_NAME, appVersion());
            }
        }.execute();
    }

    private static String appVersion() {
        Context context = CsxConfig.getAppContext();
        return AppPackageUtil.getVersionName(context);
    }
}
