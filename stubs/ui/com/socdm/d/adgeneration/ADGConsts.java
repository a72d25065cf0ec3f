package com.socdm.d.adgeneration;

/**
 * STAND-IN (see {@link ADG}): the SDK's constants.
 */
public class ADGConsts {

    /** Why no ad was delivered. */
    public enum ADGErrorCode {
        UNKNOWN, COMMUNICATION_ERROR, RECEIVED_FILLER, NO_AD, NEED_CONNECTION, EXCEED_LIMIT, TEMPLATE_FAILED
    }
}
