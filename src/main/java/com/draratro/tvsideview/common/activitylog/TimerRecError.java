/*
 * Holds the string keys for timer-recording error records and two enums, one for protocols and one
 * for operations. Each enum constant carries in its value field the string form to use. The class
 * holds no state and no behavior beyond these constants.
 */
package com.draratro.tvsideview.common.activitylog;

import androidx.annotation.NonNull;

public final class TimerRecError {

    public static final String PROTOCOL_KEY = "protocol";
    public static final String DEVICE_TYPE_NAME_KEY = "deviceTypeName";
    public static final String STATUS_KEY = "status";
    public static final String DURATION_KEY = "duration";
    public static final String RESPONSE_CODE_KEY = "responseCode";
    public static final String RESPONSE_CODE_1_KEY = "responseCode1";
    public static final String RESPONSE_CODE_2_KEY = "responseCode2";
    public static final String RESPONSE_CODE_3_KEY = "responseCode3";

    public enum Protocol {
        ChanToru("chantoru"),
        Xsrs("xsrs"),
        Scalar("scalar"),
        ScalarTelepathy("scalar_telepathy"),
        ;

        /**
         * Use value rather than name(): ScalarTelepathy maps to "scalar_telepathy" and ChanToru to
         * "chantoru".
         */
        @NonNull
        public final String value;
        Protocol(@NonNull String value) {
            this.value = value;
        }
    }

    public enum OperationCode {
        Add("add"),
        Modify("modify"),
        Delete("delete"),
        Login("login"),
        Logout("logout"),
        Register("register"),
        Unregister("unregister"),
        GetTimerList("getTimerList"),
        ;

        /**
         * The strings keep camel case where the constant has it, so GetTimerList maps to
         * "getTimerList".
         */
        @NonNull
        public final String value;
        OperationCode(@NonNull String value) {
            this.value = value;
        };
    }
}
