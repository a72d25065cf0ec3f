/*
 * Names the error kinds that an integer error code can denote, grouped by source: parameter
 * validation, communication, Facebook, Twitter, the part component and the intention platform.
 * getCode is the only path from a number to a constant. The constants carry no numbers themselves,
 * so their order and ordinals have no bearing on the mapping. Any code not listed in the switch
 * comes back as CommunicationException_Error_RemoteRequest.
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph;

public enum UGraphErrorCode {
    // common
    PartValidatorException_Error_RequiredParameterNotFound,
    PartValidatorException_Error_InvalidParameter,

    CommunicationException_Error_RemoteRequest, // ﾃﾞﾌｫﾙﾄ
    CommunicationException_Error_UnsupportedCommand,
    CommunicationException_Error_TargetServiceNotFound,
    CommunicationException_Error_IllegalTargetService,

    // facebook
    FacebookException_Error_TokenExpired,
    FacebookException_Error_TokenNotFound,
    FacebookException_Error_LimitExceeded,
    FacebookException_Error_PasswordChanged,
    FacebookException_Error_SessionError,
    FacebookException_Error_AuthError,
    FacebookException_Error_NotExist,

    // twitter
    TwitterException_Error_TokenExpired,
    TwitterException_Error_TokenNotFound,
    TwitterException_Error_LimitExceeded,
    TwitterException_Error_Duplicated,
    TwitterException_Error_InternalError,
    TwitterException_Error_NotExist,
    TwitterException_Error_OverCapacity,
    TwitterException_Error_Unsupported,
    TwitterException_Error_Suspended,
    TwitterException_Error_AuthError,
    TwitterException_Error_NetworkError,
    TwitterException_Error_ParameterError,
    TwitterException_Error_ResponseInvalid,

    // part component
    PartComponentException_Error_CommandExecuteError, // コマンドの実行に失敗

    // intention platform
    IntentionPlatformException_Error_InternalError,
    IntentionPlatformException_Error_ParameterError,
    IntentionPlatformException_Error_SubsystemError,

    /**
     * The lone semicolon closes the constant list so that the static method can follow. A new
     * constant goes above it and needs its own case in getCode.
     */
    ;
    public static UGraphErrorCode getCode(final int errorCode) {
        // Each case returns directly, so nothing falls through between cases; the case order
        // differs from the declaration order and has no effect.
        switch(errorCode){
            case 587268353:
                return IntentionPlatformException_Error_InternalError;
            case 587268354:
                return IntentionPlatformException_Error_ParameterError;
            case 587268355:
                return IntentionPlatformException_Error_SubsystemError;
            case 33620994:
                return PartComponentException_Error_CommandExecuteError;
            // Twitter codes lie between 67437057 and 67437072; values in that range with no case,
            // namely 67437059, 67437061 and 67437062, reach the default.
            case 67437067:
                return TwitterException_Error_NotExist;
            case 67437060:
                return TwitterException_Error_LimitExceeded;
            case 67437057:
                return TwitterException_Error_TokenExpired;
            case 67437058:
                return TwitterException_Error_TokenNotFound;
            case 67437064:
                return TwitterException_Error_Duplicated;
            case 67437066:
                return TwitterException_Error_InternalError;
            case 67437068:
                return TwitterException_Error_OverCapacity;
            case 67437069:
                return TwitterException_Error_Unsupported;
            case 67437065:
                return TwitterException_Error_Suspended;
            case 67437063:
                return TwitterException_Error_AuthError;
            case 67437070:
                return TwitterException_Error_NetworkError;
            case 67437071:
                return TwitterException_Error_ParameterError;
            case 67437072:
                return TwitterException_Error_ResponseInvalid;
            case 33621250:
                return PartValidatorException_Error_RequiredParameterNotFound;
            case 33621251:
                return PartValidatorException_Error_InvalidParameter;
            // 520159488 and the default both give RemoteRequest, so a caller cannot tell that
            // exact code from an unknown one by the result alone.
            case 520159488:
                return CommunicationException_Error_RemoteRequest;
            case 520159489:
                return CommunicationException_Error_UnsupportedCommand;
            case 520159490:
                return CommunicationException_Error_TargetServiceNotFound;
            case 520159491:
                return CommunicationException_Error_IllegalTargetService;
            // Facebook codes run from 67436801 to 67436811; 67436803 and 67436808 through 67436810
            // have no case and reach the default.
            case 67436801:
                return FacebookException_Error_TokenExpired;
            case 67436802:
                return FacebookException_Error_TokenNotFound;
            case 67436804:
                return FacebookException_Error_LimitExceeded;
            case 67436805:
                return FacebookException_Error_PasswordChanged;
            case 67436806:
                return FacebookException_Error_SessionError;
            case 67436807:
                return FacebookException_Error_AuthError;
            case 67436811:
                return FacebookException_Error_NotExist;
            default:
                // Unknown codes, including 0 and negative values, map to RemoteRequest instead of
                // null, so callers never receive null from this method.
                return CommunicationException_Error_RemoteRequest;
        }
    }
}
