/*
 * Sorts services into kinds for filtering. Two checks read the service's install-check parameter,
 * and three look for a fixed substring inside the service id. A service that has an install-check
 * parameter gets true from exactly one of the two install-check methods. With a null service or no
 * parameter, both return false.
 */
package com.draratro.sel.espresso.io.service.csx;

import com.draratro.csx.meta.entity.installcheck.InstallCheckParam;
import com.draratro.csx.meta.entity.installcheck.clientcapability.ClientCapabilityCheckParam;
import com.draratro.csx.meta.entity.service.response.Service;

public class ServiceUtil {
    private static final String INSTALL_CHECK_XPERIA_2016_OR_LATER = "XPERIA_2016_OR_LATER";

    private static final String CRACKLE_SERVICE_CLASSIFIER = "crackle";

    public static final String FEED_AND_MOST_POPULAR_VIDEOS_SERVICE_CLASSIFIER = "type=feed&name=most-popular-videos";

    public static final String RECOMMENDED_SERVICE_CLASSIFIER = "type=recommended";

    /**
     * Returns true when an install-check parameter exists but is not a ClientCapabilityCheckParam,
     * or is one whose model differs from INSTALL_CHECK_XPERIA_2016_OR_LATER. A null model counts
     * as differing, because equals is called on the constant and not on the model.
     */
    public static boolean isUnknownValidCapabilityInstallCheckParam(Service service) {
        if (service == null) {
            return false;
        }

        InstallCheckParam param = service.getInstallCheck();

        if (param == null) {
            return false;
        }

        //Now there is only "ClientCapabilityCheckParam".
        if (!(param instanceof ClientCapabilityCheckParam)) {
            //Unknown Install Check
            return true;
        }

        ClientCapabilityCheckParam clientCapabilityCheckParam = (ClientCapabilityCheckParam) param;
        String model = clientCapabilityCheckParam.model;
        if (!INSTALL_CHECK_XPERIA_2016_OR_LATER.equals(model)) {
            //Unknown Model
            return true;
        }
        return false;
    }

    /**
     * Returns true only for the case that the method above rejects: a ClientCapabilityCheckParam
     * whose model equals INSTALL_CHECK_XPERIA_2016_OR_LATER.
     */
    public static boolean isServiceForXperia2016OrLater(Service service) {
        if (service == null) {
            return false;
        }

        InstallCheckParam param = service.getInstallCheck();

        if (param == null) {
            return false;
        }

        if (!(param instanceof ClientCapabilityCheckParam)) {
            return false;
        }

        ClientCapabilityCheckParam clientCapabilityCheckParam = (ClientCapabilityCheckParam) param;
        String model = clientCapabilityCheckParam.model;
        if (!INSTALL_CHECK_XPERIA_2016_OR_LATER.equals(model)) {
            return false;
        }
        return true;
    }

    public static boolean isCrackleService(Service service) {
        return (service != null && service.id != null && service.id.indexOf(CRACKLE_SERVICE_CLASSIFIER) >= 0);
    }

    public static boolean isRecommendedService(Service service) {
        return (service != null && service.id != null && service.id.indexOf(RECOMMENDED_SERVICE_CLASSIFIER) >= 0);
    }

    public static boolean isTypeFeedAndNameMostPopularVideosService(Service service) {
        return (service != null && service.id != null && service.id.indexOf(FEED_AND_MOST_POPULAR_VIDEOS_SERVICE_CLASSIFIER) >= 0);
    }
}
