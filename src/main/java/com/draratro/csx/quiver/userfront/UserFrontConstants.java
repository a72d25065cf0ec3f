/*
 * Shared names, numeric codes and request defaults for the UserFront library, grouped in nested
 * holder classes.
 */
package com.draratro.csx.quiver.userfront;

import com.draratro.csx.quiver.core.http.HttpConstants;

public class UserFrontConstants {

    public static final String ROOT_PACKAGE_NAME = "com.draratro.csx.quiver.userfront";
    public static final String PRODUCT_NAME = "UserFront";

    public static class SubGroupCodes {
        public static final int COMMON = 0;
    }

    /**
     * Codes 0 to 3 tell apart the four exception kinds.
     */
    public static class ExceptionCodes {
        public static final int ILLEGAL_ARGUMENT= 0;
        public static final int ILLEGAL_STATE = 1;
        public static final int EXECUTION = 2;
        public static final int CANCELLATION = 3;
    }

    public static class Defaults {
        /**
         * Matches the 60-second default written into UserFrontBasicClientConfig.Builder.
         */
        public static final int HTTP_TIMEOUT_SEC = 60;
        /**
         * UserFrontClientRequest.Builder starts with this method, so requests use GET unless set
         * otherwise.
         */
        public static final HttpConstants.HttpMethod HTTP_METHOD = HttpConstants.HttpMethod.GET;
    }
}
