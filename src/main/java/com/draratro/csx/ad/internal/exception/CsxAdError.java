package com.draratro.csx.ad.internal.exception;

/**
 * This enum represents all the possible core error types of internal exceptions that could be raised.
 * 
 */
public enum CsxAdError {

    // -------------------------------------------------------------------------
    // InvalidParamError
    // -------------------------------------------------------------------------

    /**
     * The listener not exist.
     * 
     */
    CSXADERR_LISTENER_NOT_EXIST(0x00010101, "listener not exist."),

    /**
     * The listener is null.
     */
    CSXADERR_LISTENER_IS_NULL(0x00010102, "listener is null."),

    /**
     * The entity id is unexpected value.
     * 
     */
    CSXADERR_ENTITY_ID_IS_UNEXPECTED(0x00010103, "entityId is unexpected value."),

    /**
     * The window id is unexpected value.
     * 
     */
    CSXADERR_WINDOW_ID_IS_UNEXPECTED(0x00010104, "windowId is unexpected value."),

    /**
     * The CsxAdParams is null.
     * 
     */
    CSXADERR_PARAM_IS_NULL(0x00010105, "CsxAdParams is null."),

    // -------------------------------------------------------------------------
    // LoadParamsError
    // -------------------------------------------------------------------------

    /**
     * The lang code is unexpected value.
     * 
     */
    CSXADERR_LANG_CODE_IS_UNEXPECTED(0x00010201, "lang_code is unexpected value."),

    /**
     * The country code is unexpected value.
     * 
     */
    CSXADERR_COUNTRY_CODE_IS_UNEXPECTED(0x00010202, "country_code is unexpected value."),

    /**
     * The CsxAdLoadParams is null.
     * 
     */
    CSXADERR_LOAD_PARAM_IS_NULL(0x00010203, "CsxAdLoadParams is null."),

    // -------------------------------------------------------------------------
    // WindowInfoError
    // -------------------------------------------------------------------------

    /**
     * The getWindowInfo failed.
     * 
     */
    CSXADERR_WINDOW_INFO_GET_FAILURE(0x00020101, "getWindowInfo failed."),

    /**
     * The windowInfo json exception occurred.
     * 
     */
    CSXADERR_WIN_JSON_EXCEPTION(0x00020102, "windowInfo json exception occurred."),

    // -------------------------------------------------------------------------
    // EncodingError
    // -------------------------------------------------------------------------
    /**
     * The CsxAdLoadParams contains unsupported encoding value.
     * 
     */
    CSXADERR_UNSUPPORTED_ENCODING_VALUE_CONTAIN(0x00030101, "CsxAdLoadParams contains unsupported encoding value."),

    // -------------------------------------------------------------------------
    // DecodingError
    // -------------------------------------------------------------------------
    /**
     * The CsxAdLoadParams contains unsupported decoding value.
     * 
     */
    CSXADERR_UNSUPPORTED_DECODING_VALUE_CONTAIN(0x00030201, "CsxAdLoadParams contains unsupported decoding value."),

    // -------------------------------------------------------------------------
    // GetAdResponseError
    // -------------------------------------------------------------------------

    /**
     * No ad response.
     * 
     */
    CSXADERR_NO_AD_RESPONSE(0x00040101, "no ad response."),

    /**
     * Invalid ad response.
     * 
     */
    CSXADERR_INVALID_AD_RESPONSE(0x00040102, "invalid ad response."),

    /**
     * The getAd json exception occurred on sam adnetwork.
     * 
     */
    CSXADERR_SAM_GET_AD_JSON_EXCEPTION(0x00040103, "getAd json exception occurred on sam adnetwork."),

    /**
     * The getAd failed.
     * 
     */
    CSXADERR_GET_AD_FAILURE(0x00040104, "getAd failed."),

    /**
     * The ad kind is invalid.
     * 
     */
    CSXADERR_INVALID_ADKIND(0x00040105, "invalid adKind."),

    /**
     * The icon url is invalid.
     * 
     */
    CSXADERR_INVALID_ICON_URL(0x00040106, "invalid iconUrl."),

    // -------------------------------------------------------------------------
    // GetAdResponseContentsError
    // -------------------------------------------------------------------------

    /**
     * The external json exception occurred.
     * 
     */
    CSXADERR_EXTERNAL_JSON_EXCEPTION(0x00050101, "external json exception occurred."),

    /**
     * The external is unexpected value.
     * 
     */
    CSXADERR_EXTERNAL_VALUE_UNEXPECTED(0x00050102, "external is unexpected value."),

    // -------------------------------------------------------------------------
    // AdNetworkError
    // -------------------------------------------------------------------------

    /**
     * No ads.
     * 
     */
    CSXADERR_NO_ADS(0x00060101, "no ads."),

    /**
     * The all getAd failed.
     * 
     */
    CSXADERR_ALL_GET_AD_FAILURE(0x00060102, "all getAd failed."),

    /**
     * The windowInfo doesn't have available function.
     * 
     */
    CSXADERR_WINDOW_INFO_NO_FUNCTION(0x00060103, "windowInfo doesn't have available function."),

    // -------------------------------------------------------------------------
    // CsxAdTimeoutError
    // -------------------------------------------------------------------------

    /**
     * timeout occurred.
     * 
     */
    CSXADERR_TIME_OUT(0x00060201, "timeout occurred."),

    // -------------------------------------------------------------------------
    // HttpRequestError
    // -------------------------------------------------------------------------

    /**
     * The http_get threw IOException.
     * 
     */
    CSXADERR_HTTP_GET_IO_EXCEPTION(0x00070101, "http_get threw IOException."),

    /**
     * The http_get failed.
     * 
     */
    CSXADERR_HTTP_GET_FAILURE(0x00070102, "http_get failed."),

    // -------------------------------------------------------------------------
    // QueryStringError
    // -------------------------------------------------------------------------

    /**
     * api_key is required.
     * 
     */
    CSXADERR_API_KEY_NOT_SET(0x00080101, "api_key is required."),

    /**
     * The key is empty.
     * 
     */
    CSXADERR_KEY_IS_EMPTY(0x00090101, "key is empty."),



    /**
     * The key contains getAd request param.
     * 
     */
    CSXADERR_KEY_CONTAIN_GET_AD_REQUEST_PARAM(0x00090102, "key contains getAd request param."),

    // -------------------------------------------------------------------------
    // ProviderMediaInfoError
    // -------------------------------------------------------------------------
    /**
     * The ProviderMediaInfo json exception occurred.
     * 
     */
    CSXADERR_PROVIDER_MEDIA_INFO_JSON_EXCEPTION(0x00100101, "ProviderMediaInfo json exception occurred."),
    
    /**
     * The displayPosition is not defined in ProviderMediaInfo.
     * 
     */
    CSXADERR_PROVIDER_DISPLAY_POSITION_FAIL(0x00100201, "There is no displayPosition in ProviderMediaInfo.");


    /**
     * The error code.
     * 
     */
    public final int code;

    /**
     * The string message as user understandable and readable explanation of above error code.
     * 
     */
    public final String message;

    /**
     * CTOR, it's used to construct an Error containing the code and message.
     * 
     * @param pCode The error code.
     * @param pMessage The error message.
     */
    CsxAdError(int pCode, String pMessage) {
        // Stored as given and never checked, so two constants could share a code. The literals are
        // hex: 0x00010101 is 65793 and 0x00100101 is 1048833 in decimal. Logging with %d shows
        // these decimal values, and 0x00100101 sorts after 0x00090102 (590082) because 0x10 is
        // sixteen, not ten.
        code = pCode;
        // This text becomes the exception message when AdException is built from the error alone.
        // It is fixed per constant and not localized.
        message = pMessage;
    }

    /**
     * Get the error code.
     * 
     * @return The error code.
     * 
     */
    public final int getCode() {
        // Returns the raw int. Compare against the constants' codes or the constants themselves
        // rather than decimal digits copied from hex.
        return code;
    }

    /**
     * Get the error message.
     * 
     * @return The error message.
     * 
     */
    public final String getMessage() {
        // Returns the same fixed text each time; none of the shown constants has a null message.
        return message;
    }
}
